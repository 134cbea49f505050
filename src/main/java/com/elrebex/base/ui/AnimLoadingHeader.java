/*
 * A loading indicator that serves as both the pull-to-refresh header and the load-more footer of a
 * smart refresh layout. The constructor builds a centred ImageView that holds a frame animation
 * loaded from resources. The layout then drives it through the header and footer callbacks:
 * onStartAnimator starts the frames when refreshing or loading begins, and onFinish reports how
 * long to keep the view before it closes. Most other callbacks are empty, so drag progress,
 * colours and state changes have no visual effect.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class AnimLoadingHeader extends LinearLayout implements RefreshHeader, RefreshFooter {
    private ImageView imageView;
    /**
     * The frame animation is shared by onStartAnimator and onFinish. initView must assign it
     * before the layout calls either method.
     */
    private AnimationDrawable animationDrawable;

    public AnimLoadingHeader(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        imageView = new ImageView(getContext());
        // The image is 8dp tall and as wide as its content, centred inside a view that is at least
        // 60dp tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(8));
        layoutParams.gravity = Gravity.CENTER;
        addView(imageView, layoutParams);

        // The cast assumes the resource is an animation list; any other drawable type throws
        // ClassCastException here.
        animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_drawable_loading);
        imageView.setImageDrawable(animationDrawable);
        setMinimumHeight(SmartUtil.dp2px(60f));
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the view move with the content as it is pulled, instead of staying fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean dragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        animationDrawable.start();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        animationDrawable.start();
        // The layout waits this many milliseconds, 500, after loading ends before it retracts the
        // view.
        return 500;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Echoes the flag, so it reports true only when the no-more-data state is being turned on.
        return noMoreData;
    }
}
