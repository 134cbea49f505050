package com.elrebex.base.ui.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List inside a draggable bottom popup. The popup registers itself through setOnTouchListener.
 * While the list can still scroll in the finger's direction it scrolls itself; once it cannot
 * (at the top and dragged down, or at the bottom and dragged up), the rest of the gesture goes to
 * the popup, which then moves the sheet.
 */
public class SwipePopupRecyclerView extends RecyclerView {
    private OnTouchListener swipeListener;
    private boolean sheetDragging = false;
    private float lastRawY;

    public SwipePopupRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SwipePopupRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipePopupRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Kept here instead of on the view, so it is consulted only when the list hands over.
        this.swipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeListener == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sheetDragging = false;
                lastRawY = event.getRawY();
                // The popup records where the press started.
                swipeListener.onTouch(this, event);
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - lastRawY;
                lastRawY = event.getRawY();
                if (!sheetDragging && dy != 0 && !canScrollVertically(dy > 0 ? -1 : 1)) {
                    sheetDragging = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // A fresh press at the hand-over point, so the sheet does not jump.
                    MotionEvent down = MotionEvent.obtain(event);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    swipeListener.onTouch(this, down);
                    down.recycle();
                }
                if (sheetDragging) {
                    swipeListener.onTouch(this, event);
                    return true;
                }
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sheetDragging) {
                    sheetDragging = false;
                    swipeListener.onTouch(this, event);
                    return true;
                }
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }
}
