/*
 * A RecyclerView drives a horizontal LinearLayoutManager over an inner adapter whose count is
 * Integer.MAX_VALUE, so positions map back to the bitmap list by modulo, and setBitmaps starts
 * near the middle. A self-reposting Runnable, posted on the view's own handler, performs each step
 * with a LinearSmoothScroller. Apart from run itself, updateAutoScroll is the only place that
 * schedules that Runnable; attach, detach, touch, the bound ViewPager and setAutoScrollable all go
 * through it or cancel the Runnable. Touch can be switched off and fling speed capped by
 * overriding the touch and fling hooks.
 */
package com.elrebex.base.ui.recyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Endless horizontal banner of full-width images, each with an optional caption from setSubs. When
 * auto scroll is on it moves to the next image every few seconds at the set milliseconds per inch.
 * init must run before anything else.
 */
public class AutoScrollRecycleView extends RecyclerView {
    /**
     * Delay in milliseconds between auto steps, and before the first step after each touch release
     * or resume.
     */
    private static final long AUTO_SCROLL_INTERVAL = 3000;

    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<String> subs = new ArrayList<>();
    private final BannerAdapter adapter = new BannerAdapter();
    private LinearLayoutManager layoutManager;
    /**
     * Off until setAutoScrollable(true) is called; the task is scheduled only while this is set,
     * the pager is not being dragged, init has run and the view is attached.
     */
    private boolean autoScrollable = false;
    private boolean touchScrollable = true;
    private boolean pagerDragging = false;
    /**
     * -1 leaves fling to the framework; 0 and positive values are handled in fling.
     */
    private int maxFlingVelocity = -1;
    private float millisecondsPerInch = 25f;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (adapter.getItemCount() > 1) {
                int current = layoutManager.findFirstVisibleItemPosition();
                LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel: at 25 ms per inch and 480 dpi this is about
                        // 0.052, so a 1080-pixel page scrolls in about 56 ms.
                        return millisecondsPerInch / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getHorizontalSnapPreference() {
                        // Aligns the target's left edge with the list start, so a full-width page
                        // lands exactly in view.
                        return SNAP_TO_START;
                    }
                };
                scroller.setTargetPosition(current + 1);
                layoutManager.startSmoothScroll(scroller);
            }
            // Reposts even with one item or none, so steps begin on their own once a second bitmap
            // is set.
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public AutoScrollRecycleView(@NonNull Context context) {
        super(context);
    }

    public AutoScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // Until this runs, updateAutoScroll never schedules and setBitmaps skips the jump to the
        // middle; init itself does not start auto scroll.
        setAdapter(adapter);
    }

    public void setAutoScrollable(boolean autoScrollable) {
        this.autoScrollable = autoScrollable;
        updateAutoScroll();
    }

    public void setTouchScrollable(boolean touchScrollable) {
        this.touchScrollable = touchScrollable;
    }

    /**
     * 0 turns flinging off, so a drag stops where the finger leaves.
     */
    public void setMaxFlingVelocity(int maxFlingVelocity) {
        this.maxFlingVelocity = maxFlingVelocity;
    }

    public void setMillsecondsPreInch(float millisecondsPerInch) {
        this.millisecondsPerInch = millisecondsPerInch;
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmaps(bitmap == null ? null : Collections.singletonList(bitmap));
    }

    public void setBitmaps(List<Bitmap> bitmapList) {
        bitmaps.clear();
        if (bitmapList != null) {
            bitmaps.addAll(bitmapList);
        }
        adapter.notifyDataSetChanged();
        // Starts in the middle, so the banner can be dragged back as well as forward.
        if (layoutManager != null && !bitmaps.isEmpty()) {
            int middle = BannerAdapter.ENDLESS_COUNT / 2;
            // Rounds down to a multiple of the list size so the first shown item is bitmap 0: with
            // 4 bitmaps, 1073741823 becomes 1073741820.
            layoutManager.scrollToPositionWithOffset(middle - middle % bitmaps.size(), 0);
        }
    }

    /**
     * Captions, matched to the bitmaps by index.
     */
    public void setSubs(List<String> subList) {
        subs.clear();
        if (subList != null) {
            subs.addAll(subList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Auto scroll pauses while the pager is dragged and resumes when it settles.
     */
    public void bindViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the dragging state pauses; the settling and idle states both let
                // updateAutoScroll reschedule.
                pagerDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
                updateAutoScroll();
            }
        });
    }

    private void updateAutoScroll() {
        // Cancels first, so repeated calls leave a single pending task and the 3-second wait
        // starts over.
        removeCallbacks(autoScrollTask);
        if (autoScrollable && !pagerDragging && layoutManager != null && isAttachedToWindow()) {
            postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the reposting task so it does not keep running against a detached view.
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (maxFlingVelocity < 0) {
            return super.fling(velocityX, velocityY);
        }
        if (maxFlingVelocity == 0) {
            return false;
        }
        // Clamps each axis to plus or minus the cap: with 2000, a velocity of -5000 becomes -2000
        // and 1500 stays.
        velocityX = Math.max(-maxFlingVelocity, Math.min(maxFlingVelocity, velocityX));
        velocityY = Math.max(-maxFlingVelocity, Math.min(maxFlingVelocity, velocityY));
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With touch off the list never intercepts, so its children still receive events.
        return touchScrollable && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!touchScrollable) {
            // Returning false on ACTION_DOWN leaves the whole gesture to the parent.
            return false;
        }
        // Auto scroll waits while touched and restarts after release, so the banner does not move under the finger.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoScrollTask);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            updateAutoScroll();
        }
        return super.onTouchEvent(e);
    }

    private class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int ENDLESS_COUNT = Integer.MAX_VALUE;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout item = new FrameLayout(parent.getContext());
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView caption = new TextView(parent.getContext());
            caption.setTextColor(Color.WHITE);
            caption.setTextSize(16);
            caption.setGravity(Gravity.CENTER);
            // 12 dp in pixels, for example 36 at density 3.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            caption.setPadding(padding, padding, padding, padding);
            item.addView(caption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Child 0 is the image and child 1 the caption, matching the order in which
            // onCreateViewHolder adds them.
            FrameLayout item = (FrameLayout) holder.itemView;
            // Modulo maps the huge position back to a bitmap: position 1073741821 with 4 bitmaps
            // is bitmap 1. The count is 0 when the list is empty, so size is never 0 here.
            int index = position % bitmaps.size();
            ((ImageView) item.getChildAt(0)).setImageBitmap(bitmaps.get(index));
            TextView caption = (TextView) item.getChildAt(1);
            if (index < subs.size()) {
                caption.setText(subs.get(index));
                caption.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because recycled holders keep the previous caption's
                // visibility; bitmaps past the end of the caption list show no caption.
                caption.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Zero when empty, so nothing is bound and auto steps are skipped.
            return bitmaps.isEmpty() ? 0 : ENDLESS_COUNT;
        }
    }
}
