/*
 * A SeekBar that moves only when a touch starts on or near its thumb: each down decides from the
 * thumb's bounds whether this gesture drags, and that decision holds until up or cancel.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 只能拖动滑块的进度条：点在滑块以外的位置不会跳转进度，未允许拖动时不响应触摸
 */
public class OnlyDragSeekBar extends AppCompatSeekBar {
    private boolean dragEnabled = true;
    private boolean dragging = false;

    public OnlyDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // With no thumb the rect stays zero wide after the inset, so contains is false and no
            // drag starts.
            Rect thumbBounds = getThumb() == null ? new Rect() : new Rect(getThumb().getBounds());
            // 滑块的触摸范围左右各放宽一个滑块宽度
            thumbBounds.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumbBounds.inset(-thumbBounds.width(), -getHeight());
            dragging = thumbBounds.contains((int) event.getX(), (int) event.getY());
        }
        // Returning false on a down leaves the touch to other views, and the rest of that gesture
        // is not sent here.
        if (!dragging) {
            return false;
        }
        boolean handled = super.onTouchEvent(event);
        // The flag is cleared only after super has seen the up or cancel, so the bar still ends
        // its own tracking.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return handled;
    }
}
