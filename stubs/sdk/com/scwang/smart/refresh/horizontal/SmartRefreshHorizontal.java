// Stand-in for SmartRefreshHorizontal, the horizontal add-on of SmartRefreshLayout, which is not
// served. It is the served SmartRefreshLayout 2.1.0 around a horizontally scrolling list: it never
// starts a vertical pull, and when the list reaches its right end with load-more (and auto
// load-more) enabled it calls the load-more listener once, until finishLoadMore or
// setEnableLoadMore is called.
package com.scwang.smart.refresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

/**
 * Turns the right end of a horizontal list into a load-more trigger instead of a drag: the
 * library's class lets a sideways drag at either end pull out a header or footer, while here no
 * drag pulls one out. Only the first RecyclerView found among the children when the layout is
 * inflated is watched.
 */
public class SmartRefreshHorizontal extends SmartRefreshLayout {
    private boolean mLoadingMore;

    public SmartRefreshHorizontal(Context context) {
        this(context, null);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                return false;
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView list = findList(this);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dx > 0 && !recyclerView.canScrollHorizontally(1)) {
                        loadMoreAtEnd();
                    }
                }
            });
        }
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView list = findList((ViewGroup) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void loadMoreAtEnd() {
        if (mLoadingMore || !mEnableLoadMore || !mEnableAutoLoadMore || mFooterNoMoreData
                || mLoadMoreListener == null || mState != RefreshState.None) {
            return;
        }
        mLoadingMore = true;
        mLoadMoreListener.onLoadMore(this);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        mLoadingMore = false;
        return super.finishLoadMore(delayed, success, noMoreData);
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mLoadingMore = false;
        return super.setEnableLoadMore(enabled);
    }
}
