/*
 * Lists the user's collected designs in a two-column staggered grid, fetched from
 * ApiManager.listCollects at 30 per page. Pull-to-refresh reloads from page 1, and load-more
 * fetches the next page. initData checks login first; logged-out users see a login prompt on the
 * empty page, with refresh and load-more disabled. pageIndex is the shared cursor: reloadCollects
 * resets it to 1, and each non-empty response moves it past the page the server reports. Taps open
 * a preview or an operations dialog, and removeCollect and updateCollectTitle let other code patch
 * single items in place.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class CollectListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.OnDesignContentListener
{
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyPageView emptyView;
    private DesignContentListAdapter adapter;
    /**
     * Next page to request, counted from 1. reloadCollects resets it, and it advances only when a
     * response brings items.
     */
    private int pageIndex = 1;

    @Override
    public void initView()
    {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_collects_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_collect_list);
        emptyView = rootView.findViewById(R.id.customv_empty_page);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DesignContentListAdapter();
        adapter.setDisplayType(4);
        adapter.setOnDesignContentListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets each item 6dp on the left and top and 3dp on the right and bottom, so
                // neighbours end up 9dp apart both across and down.
                outRect.set(DensityUtil.dp2px(6.0F), DensityUtil.dp2px(6.0F), DensityUtil.dp2px(3.0F), DensityUtil.dp2px(3.0F));
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Reacts only when the width changes, so a layout pass that changes only the
                // height leaves the item width alone.
                if ((right - left) != (oldRight - oldLeft))
                {
                    // 设置Item宽度
                    int itemWidth = (right - left) / 2 - DensityUtil.dp2px(22.0F);
                    adapter.setItemWidth(itemWidth);
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_collect_list;
    }

    @Override
    public void initData() {
        super.initData();
        // 根据登录状态显示列表或登录提示
        if (UserCache.getInstance().isUserLogin()) {
            showLoggedInState(); // 登录状态显示列表并加载数据
        } else {
            showLoginPrompt(); // 未登录状态隐藏列表，并显示登录提示
        }
    }

    /**
     * Restores list mode and enables both refresh and load-more, then reloads from page 1.
     */
    public void showLoggedInState() {
        // 显示状态，允许刷新和加载
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true); // 允许加载更多
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE); // 显示列表
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE); // 隐藏空页面
        }
        reloadCollects(); // 加载数据
    }

    // 显示未登录状态的UI
    public void showLoginPrompt() {
        // 隐藏刷新和加载
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false); // 禁用加载更多
        }

        // 隐藏列表，显示空页面，提示用户登录
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setIsError(false);
            emptyView.setContent(getResources().getString(R.string.please_login_first));
        }
    }

    @Override
    public void onContentPreviewClick(DesignContent content, int position)
    {
        if (content == null){
            return;
        }
        // Only DesignCollectContent items are previewed; any other type is ignored. The detail is
        // converted only to read its design type, passed as a flag comparing it with 1, while the
        // preview itself receives the original collect item.
        if (content instanceof DesignCollectContent) {
            DesignCollectContent designCollectContent = (DesignCollectContent) content;
            DesignContent designContent = designCollectContent.detailToDesignContent();
            DesignManager.getInstance().showPreviewDialogWithMode(getChildFragmentManager(), content, 2, 0, true, 1 == designContent.getDesignType(), null);
        }
    }

    @Override
    public void onContentAction(DesignContent designContent, int position, int action)
    {
        if (designContent == null) {
            return;
        }

        // Only action 0 is handled. It opens the operations dialog with a fixed set of flags;
        // other action ids do nothing.
        if (action == 0) {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager(),
                    designContent,
                    false,
                    false,
                    false,
                    false,
                    false,
                    true,
                    false
            );
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        reloadCollects();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        // Loads whatever page pageIndex currently points to, without resetting it.
        loadCollects();
    }

    private void loadCollects()
    {
        // Requests page pageIndex with a page size of 30.
        ApiManager.getInstance().listCollects(pageIndex, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignCollectContent>>()
        {
            @Override
            public void onResponse(BaseListResponse<DesignCollectContent> response)
            {
                // A failed or malformed response changes neither the list nor pageIndex; the
                // spinners are stopped in onCompleted and onError, not here.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }

                List<DesignCollectContent> contentList = response.getResultList().getList();
                if (contentList != null)
                {
                    // 获取分页信息
                    BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                    // More pages are judged only by whether this page had items. An empty page
                    // leaves pageIndex unchanged, so the next load-more asks for the same page
                    // again.
                    boolean hasMore = !contentList.isEmpty();

                    if (adapter != null)
                    {
                        // When the server reports page 1, the list is replaced; any other page, or
                        // a missing pageInfo, is appended. For example, reloadCollects sends page
                        // 1, the server echoes pageNum 1, and the old items are dropped.
                        if (pageInfo != null && 1 == pageInfo.getPageNum())
                        {
                            adapter.setContents(contentList);
                        } else
                        {
                            adapter.appendContents(contentList);
                        }
                        // Emptiness is judged from the adapter's full contents, so an empty later
                        // page does not hide items that are already shown.
                        boolean isEmpty = (adapter.getContents() == null || adapter.getContents().isEmpty());
                        if (recyclerView != null)
                        {
                            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        }

                        if (emptyView != null)
                        {
                            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                            if (isEmpty)
                            {
                                emptyView.setIsError(false);
                                emptyView.setContent(getResources().getString(R.string.nothing));
                            }
                        }
                    }

                    if (hasMore) {
                        if (pageInfo != null) {
                            // Follows the server's page number when it has one; for example,
                            // pageNum 3 sets pageIndex to 4.
                            pageIndex = pageInfo.getPageNum() + 1;
                        } else {
                            pageIndex++;
                        }
                    }
                }
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
                if (refreshLayout != null)
                {
                    // Both finish calls are made because the same loader serves refresh and
                    // load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                if (refreshLayout != null)
                {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    public void removeCollect(long collectId) {
        if (adapter != null) {
            // Patches the adapter by id without reloading from the server.
            adapter.removeContentById(collectId);
        }
    }

    public void updateCollectTitle(long collectId, String title) {
        if (adapter != null) {
            // Renames the item by id in place, without a server round trip.
            adapter.setContentName(collectId, title);
        }
    }

    public void reloadCollects() {
        // Resetting the cursor first makes the request ask for page 1, which the response handler
        // treats as a full replacement.
        pageIndex = 1;
        loadCollects();
    }
}
