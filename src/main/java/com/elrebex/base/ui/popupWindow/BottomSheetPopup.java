/*
 * Draggable bottom sheet popup that fills the screen height minus 50dp and moves its root content
 * view up and down between a collapsed Y and an expanded Y. Subclasses supply the content, min and
 * max heights that are scaled to the screen width, a scroll view and the RecyclerViews whose
 * scrolling is tracked. The scroll view's height and bottom margin are reshaped for each state.
 * handleTouch, reached through onTouch, drags the content and, on release, expands, collapses,
 * dismisses or snaps back; animateToState animates that move. A touch interceptor, active only
 * while collapsed, passes touches to the EditActivity's center layout and dismisses on taps above
 * the sheet.
 */
package com.elrebex.base.ui.popupWindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.util.DensityUtil;

import java.util.List;

public abstract class BottomSheetPopup extends BasePopupWindow implements View.OnTouchListener {
    /**
     * Both static values are computed once, when the class loads, from the application instance
     * rather than from the popup's context.
     */
    private static final int designWidth = DensityUtil.dp2px(375);
    private static final int screenWidth = DensityUtil.getScreenWidth(BaseApplication.getInstance());

    /**
     * Start of the current drag in raw screen Y; -1 means no start is recorded, and ACTION_MOVE
     * then takes the first move as the start.
     */
    private float dragStartY = -1;
    private final int dragThreshold;
    /**
     * Raw Y of the last press, read by the touch interceptor when deciding whether a release above
     * the sheet dismisses it; reset to -1 on every ACTION_UP in handleTouch.
     */
    private float downRawY = -1;
    protected boolean isExpanded = false;
    private boolean forwardTouches = false;
    protected FrameLayout container;
    private View bodyView;

    protected int collapsedHeight;
    protected int expandedHeight;

    /**
     * Y positions of the root content view inside the popup, computed as popup height minus
     * visible height, so a smaller Y shows more of the sheet.
     */
    protected int collapsedY;
    protected int expandedY;

    private ScrollListener scrollListener;

    /**
     * Running sum of -dy over every registered RecyclerView, which grows more negative as a list
     * scrolls toward its end; scrollDownOffset holds a snapshot of it taken by adjustForScroll,
     * where 0 means no snapshot.
     */
    protected int scrollOffset = 0;
    protected int scrollDownOffset = 0;

    // 缩放比例
    private static final float scaleRatio = (float) screenWidth > designWidth ? 1f * screenWidth / designWidth : 1f;


    public BottomSheetPopup(Context context) {
        super(context);
        // dragThreshold is 100dp in pixels; a release must move farther than this to change state
        // or dismiss.
        this.dragThreshold = DensityUtil.dp2px(100);
    }

    @Override
    protected final void initView() {
        // 设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Every sheet position below is measured inside this popup height.
        setHeight(DensityUtil.getScreenHeight(context) - DensityUtil.dp2px(50));
        // 创建自定义主视图（根布局）
        container = new FrameLayout(context);
        // 添加实际内容视图
        bodyView = createContentView();
        container.addView(bodyView);
        setContentView(container);

        // 初始化高度和位置
        collapsedHeight = (int) (getMinHeight() * scaleRatio);
        // Heights are scaled only on screens wider than the 375dp design width, e.g. a ratio of
        // 1.2 turns a 500px minimum into 600px; the expanded height is then capped at the popup
        // height.
        expandedHeight = (int) (getMaxHeight() * scaleRatio);
        if (expandedHeight > getHeight()) {
            expandedHeight = getHeight();
        }
        // Example: popup height 2000, collapsed 600 and expanded 1500 give collapsedY 1400 and
        // expandedY 500.
        collapsedY = getHeight() - collapsedHeight;
        expandedY = getHeight() - expandedHeight;
        getContentView().setY(collapsedY);

        // 布局完成后重设内容高度并恢复收起状态
        bodyView.post(this::resetContentLayout);
        // 初始化子视图
        initChildViews();

        // 设置recycleView的监听
        scrollListener = new ScrollListener();
        // Must run after scrollListener is created, because registerScrollListener hands that
        // listener to each RecyclerView.
        registerScrollListener();
        // 设置触摸监听器
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While expanded the interceptor does nothing, leaving every event to normal popup
                // dispatch.
                if (isExpanded) {
                    return false;
                }
                float x = event.getX();
                float y = event.getY();
                float rawY = event.getRawY();
                int[] location = new int[2];
                getContentView().getLocationOnScreen(location);

                EditActivity editActivity = null;
                if (getContentView().getContext() instanceof EditActivity) {
                    editActivity = (EditActivity)getContentView().getContext();
                }

                // With forwarding on, every event goes to the center layout with its Y rebased
                // from raw screen Y to that layout's top, and is then still dispatched to the
                // popup.
                if (forwardTouches) {
                    // 透传给中心布局
                    if (editActivity != null && editActivity.getCenterLayout() != null) {
                        int[] loc = new int[2];
                        editActivity.getCenterLayout().getLocationOnScreen(loc);
                        event.setLocation(x, rawY - loc[1]);
                        editActivity.getCenterLayout().dispatchTouchEvent(event);
                    }
                } else {
                    // 弹窗上方区域，按下和抬起都在上方时关闭弹窗
                    if (rawY < location[1]) {
                        // Dismiss only on a release above the sheet whose recorded press was also
                        // above it, so a drag that ends above the sheet does not close it.
                        if (MotionEvent.ACTION_UP == event.getAction() && downRawY < location[1] && canDismissOnOutsideTouch()) {
                            dismiss();
                        }

                        // Touches above the sheet are sent to the center layout and consumed here,
                        // so the popup does not receive them.
                        if (editActivity != null && editActivity.getCenterLayout() != null) {
                            int[] loc = new int[2];
                            editActivity.getCenterLayout().getLocationOnScreen(loc);
                            event.setLocation(x, rawY - loc[1]);
                            editActivity.getCenterLayout().dispatchTouchEvent(event);
                            return true;
                        }
                    } else {
                        // On the sheet itself, only the release is copied to the center layout;
                        // the popup still receives the whole gesture.
                        if (MotionEvent.ACTION_UP == event.getAction() && editActivity != null && editActivity.getCenterLayout() != null) {
                            int[] loc = new int[2];
                            editActivity.getCenterLayout().getLocationOnScreen(loc);
                            event.setLocation(x, rawY - loc[1]);
                            editActivity.getCenterLayout().dispatchTouchEvent(event);
                        }
                    }
                }

                // Restores the popup-local coordinates that setLocation changed, before the popup
                // dispatches the event.
                event.setLocation(x, y);
                return false;
            }
        });
    }

    /**
     * 获取最大高度
     */
    public abstract int getMaxHeight();

    /**
     * 获取最小高度
     */
    public abstract int getMinHeight();

    /**
     * 获取主内容视图
     */
    protected abstract View createContentView();

    @NonNull
    protected abstract View getScrollView();

    /**
     * Gap taken from the collapsed height when sizing the scroll view; e.g. collapsed 600px and a
     * 180px offset (60dp at density 3) leave a 420px scroll view.
     */
    protected int getBottomOffset() {
        return DensityUtil.dp2px(60);
    }

    protected void registerScrollListener() {
        List<RecyclerView> recyclerViewList = getScrollableViews();
        // A null list skips registration; removing before adding keeps at most one copy of
        // scrollListener per view if this runs again.
        if (recyclerViewList == null) {
            return;
        }
        for (RecyclerView recyclerView : recyclerViewList) {
            // 先移除再添加，避免重复注册
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    protected abstract List<RecyclerView> getScrollableViews();


    /**
     * 初始化子视图
     */
    protected abstract void initChildViews();


    /**
     * 状态切换时更新布局
     *
     * @param isExpanded 是否展开状态
     */
    protected void updateLayoutForState(boolean isExpanded) {
        // 展开状态重置滚动视图的底部边距
        if (isExpanded) {
            // Clears any bottom margin that adjustForScroll added during a collapsed drag.
            resetBottomMargin();
        }
    }

    /**
     * Subclasses can return false to keep the sheet open on taps above it.
     */
    protected boolean canDismissOnOutsideTouch() {
        return true;
    }

    /**
     * Runs after the first layout pass: sets the height in bodyView's layout params to the
     * unscaled getMaxHeight(), applies those params to the root content view, then restores the
     * collapsed scroll view height.
     */
    private void resetContentLayout() {
        // 内容视图高度设为最大高度
        ViewGroup.LayoutParams layoutParams = bodyView.getLayoutParams();
        layoutParams.height = getMaxHeight();
        getContentView().setLayoutParams(layoutParams);

        updateLayoutForState(false);
        resetToCollapsed();
    }

    public void setExpanded(boolean expanded) {
        // A call for the current state returns without animating or reshaping the scroll view.
        if (isExpanded == expanded) {
            return;
        }
        animateToState(expanded);
    }

    /**
     * 动画切换到指定状态
     */
    public void animateToState(boolean expanded) {
        // The scroll view is resized at once while the sheet animates: collapsing shrinks it to
        // the collapsed height minus the bottom offset, and expanding makes it MATCH_PARENT with
        // no bottom margin; isExpanded changes only after that.
        if (!expanded) {
            // 收起状态
            animateContentY(collapsedY);
            resetToCollapsed();
        } else {
            animateContentY(expandedY);
            adjustForScroll(false);
        }
        isExpanded = expanded;
        updateLayoutForState(expanded);
    }

    /**
     * 重置到收起状态
     */
    protected void resetToCollapsed() {
        // getScrollView must return a view with MarginLayoutParams, or this cast throws.
        View scrollView = getScrollView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        layoutParams.height = collapsedHeight - getBottomOffset();
        scrollView.setLayoutParams(layoutParams);
        scrollDownOffset = 0;
    }


    /**
     * Raw screen Y is used so that the drag distance does not change as the sheet moves under the
     * finger.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getRawY();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDraggable()) {
                    return false;
                }
                // 处理拖动逻辑
                if (dragStartY == -1) {
                    // With no start recorded, the first move becomes the start and is consumed
                    // without moving the sheet.
                    dragStartY = event.getRawY();
                    return true;
                }

                // A positive distance is a downward drag.
                int distance = (int) (event.getRawY() - dragStartY);
                // Example: with collapsedY 1400 and expandedY 500, a drag of -1000 gives 400, so
                // the collapsed branch pins the sheet at 500; when expanded, any upward drag pins
                // it at expandedY.
                if (isExpanded) {
                    // 展开状态只允许向下拖动
                    if (expandedY + distance < expandedY) {
                        getContentView().setY(expandedY);
                    } else {
                        getContentView().setY(expandedY + distance);
                    }
                } else {
                    if (collapsedY + distance < expandedY) {
                        // 如果向上拖动，则最多拖动到expandedY
                        getContentView().setY(expandedY);
                    } else {
                        getContentView().setY(collapsedY + distance);
                        // Only collapsed drags that stay below expandedY reshape the scroll view,
                        // and they call adjustForScroll with canShrink true.
                        if (shouldAdjustOnScroll()) {
                            adjustForScroll(true);
                        }
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                // Cleared on every release, even when dragging is disabled.
                downRawY = -1;
                if (!isDraggable()) {
                    return false;
                }
                // 处理拖动结束逻辑
                if (isExpanded) {
                    // Example: expandedHeight 1500 and collapsedHeight 600; a release 1000px below
                    // expandedY leaves 500px visible, under 600, so it dismisses; a release 300px
                    // below with a 300px threshold (100dp at density 3) snaps back, because 300 is
                    // not greater than 300.
                    int scrollDown = (int) (getContentView().getY() - expandedY);
                    if (expandedHeight - scrollDown < collapsedHeight) {
                        dismiss();
                        return true;
                    }
                    // 展开状态根据滑动距离决定切换
                    if (Math.abs(scrollDown) > dragThreshold) {
                        animateToState(false);
                        return true;
                    }
                } else {
                    // 收起状态根据滑动距离决定切换
                    int scroll = (int) (getContentView().getY() - collapsedY);
                    if (scroll < 0 && Math.abs(scroll) > dragThreshold) {
                        animateToState(true);
                        return true;

                    } else if (scroll > 0 && scroll > dragThreshold) {
                        dismiss();
                        return true;
                    }
                }
                // Re-running the current state animates Y back to it and reapplies that state's
                // scroll view layout.
                animateToState(isExpanded); // 回到原来状态
                break;
        }
        return false;
    }

    /**
     * 是否支持拖拽
     */
    protected abstract boolean isDraggable();

    // 拖动收起状态的弹窗时是否调整滚动视图
    protected boolean shouldAdjustOnScroll() {
        // Returning false keeps the scroll view layout fixed during collapsed drags.
        return true;
    }

    /**
     * 根据列表滚动位置调整滚动视图的底部边距，并将高度设为MATCH_PARENT
     *
     * @param canShrink 是否处于收起状态下的拖动中
     */
    protected void adjustForScroll(boolean canShrink) {
        // With canShrink, canScrollVertically(1) is false once the list cannot scroll further
        // toward its end; the first such call snapshots scrollOffset and sets the bottom margin to
        // expandedHeight minus collapsedHeight (e.g. 1500 - 600 = 900). The margin is kept while
        // scrollOffset stays within 20px of the snapshot, and cleared together with the snapshot
        // otherwise.
        View scrollView = getScrollView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        if (canShrink) {
            boolean scrollAtBottom = scrollView.canScrollVertically(1);

            if (!scrollAtBottom && scrollDownOffset == 0) {
                scrollDownOffset = scrollOffset;
                layoutParams.bottomMargin = expandedHeight - collapsedHeight;
            } else if (Math.abs(scrollOffset - scrollDownOffset) < 20 && canShrink) {
                // 滚动偏移接近记录值时保持底部边距
                layoutParams.bottomMargin = expandedHeight - collapsedHeight;
            } else {
                layoutParams.bottomMargin = 0;
                scrollDownOffset = 0;
            }

        } else {
            layoutParams.bottomMargin = 0;
            scrollDownOffset = 0;
        }
        Log.d("ScrollViewMatchHeight", "layoutParams.bottomMargin:" + layoutParams.bottomMargin);
        Log.d("ScrollViewMatchHeight", "getScrollY:" + scrollOffset + "   scrolldownOffset:" + scrollDownOffset);
        // The height always ends as MATCH_PARENT, so the margin, not the height, limits the
        // visible part.
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        }
        scrollView.setLayoutParams(layoutParams);
    }


    /**
     * Layout params that are not margin params are left untouched.
     */
    private void resetBottomMargin() {
        View scrollView = getScrollView();
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            scrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 动画控制内容视图位置
     */
    private void animateContentY(int targetY) {
        // Starts from the current Y, so a sheet left mid-drag or mid-animation moves from where it
        // is to the target over 150 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(
                getContentView().getY(),
                targetY
        );
        animator.setDuration(150);
        animator.addUpdateListener(animation -> updateContentY(animation));
        animator.start();
    }

    private void updateContentY(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        getContentView().setY(animatedValue);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouch(v, event);
    }

    /**
     * Takes effect on the next intercepted event, and only while the sheet is collapsed.
     */
    public void setForwardTouches(boolean canForwardTouches) {
        this.forwardTouches = canForwardTouches;
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy is positive when the content scrolls toward its end, so scrollOffset decreases;
            // all registered lists add to this one field.
            scrollOffset -= dy;
        }
    }
}
