// Stand-in for com.yarolegovich.discretescrollview.DiscreteScrollView (DiscreteScrollView library),
// which is not served: a horizontal RecyclerView that snaps one item to its centre, can bring any
// item to the centre, and tells its item-changed listeners which item is current.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Snaps a horizontal list to its centred item using RecyclerView's own LinearLayoutManager and
 * PagerSnapHelper, whereas the library lays items out with a layout manager of its own. The
 * library's orientation attribute, setOrientation and setItemTransformer are not offered here, so
 * the list is always horizontal. The library throws when a different layout manager is set, but
 * setLayoutManager is not overridden here and accepts any manager.
 */
public class DiscreteScrollView extends RecyclerView {
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> mOnItemChangedListeners = new ArrayList<>();
    private int mCurrentItem = NO_POSITION;

    public DiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new EdgeCentringDecoration());
        mSnapHelper.attachToRecyclerView(this);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Nullable
    public ViewHolder getViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        mOnItemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public void removeItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        mOnItemChangedListeners.remove(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentItem(position);
        post(this::centreCurrentItem);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View snapView = mSnapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                setCurrentItem(getChildAdapterPosition(snapView));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout with items makes the first one current, as the library does.
        Adapter<?> adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (mCurrentItem == NO_POSITION && count > 0) {
            post(() -> {
                if (mCurrentItem == NO_POSITION) {
                    setCurrentItem(0);
                }
            });
        } else if (count == 0) {
            mCurrentItem = NO_POSITION;
        }
    }

    private void setCurrentItem(int position) {
        if (position == NO_POSITION || position == mCurrentItem) {
            return;
        }
        mCurrentItem = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(mOnItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void centreCurrentItem() {
        LayoutManager layoutManager = getLayoutManager();
        View view = layoutManager == null ? null : layoutManager.findViewByPosition(mCurrentItem);
        if (view == null) {
            return;
        }
        int[] distance = mSnapHelper.calculateDistanceToFinalSnap(layoutManager, view);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            scrollBy(distance[0], distance[1]);
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    /**
     * Pads the first and last items so that they too can stand in the centre.
     */
    private static class EdgeCentringDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            int itemWidth = view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getMeasuredWidth();
            if (position == NO_POSITION || itemWidth <= 0 || itemWidth >= parent.getWidth()) {
                return;
            }
            int edge = (parent.getWidth() - itemWidth) / 2;
            if (position == 0) {
                outRect.left = edge;
            }
            if (position == state.getItemCount() - 1) {
                outRect.right = edge;
            }
        }
    }
}
