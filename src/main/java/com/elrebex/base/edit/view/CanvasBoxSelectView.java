/*
 * Draws a rubber-band selection box from touches and reports it in canvas units. A press starts a
 * box with no size, each move resets it to the rectangle spanned by the press point and the
 * current point, and a release clears it and reports it divided by contentScale; a cancel clears
 * it without reporting. Every event is consumed, so while shown nothing underneath gets touches.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * While visible, a drag draws a selection box; on release the box is reported in canvas units.
 */
public class CanvasBoxSelectView extends View {
    /**
     * Receives left, top, right and bottom already divided by contentScale, with left ≤ right and
     * top ≤ bottom.
     */
    public interface BoxSelectListener {
        void onBoxSelect(float left, float top, float right, float bottom);
    }

    private BoxSelectListener listener = null;
    /**
     * View pixels per canvas unit, used to divide the reported box.
     */
    private float contentScale = 1f;
    private final RectF box = new RectF();
    private float downX;
    private float downY;
    private final Paint paint;
    private final Paint fillPaint;

    public CanvasBoxSelectView(Context context) {
        this(context, null);
    }

    public CanvasBoxSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#FF3D7EFF"));
        paint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#223D7EFF"));
    }

    public void setOnBoxSelectListener(BoxSelectListener listener) {
        this.listener = listener;
    }

    public void setContentScale(float contentScale) {
        // Zero or negative values fall back to 1, so the divisions in onTouchEvent never divide by
        // zero or flip the box.
        this.contentScale = contentScale <= 0 ? 1 : contentScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A box with no size counts as empty, so nothing is drawn until the finger moves.
                box.set(downX, downY, downX, downY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Min and max keep the box ordered whichever way the drag goes.
                box.set(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                        Math.max(downX, event.getX()), Math.max(downY, event.getY()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Copied before clearing, because the listener is called after the box is emptied.
                RectF r = new RectF(box);
                box.setEmpty();
                invalidate();
                if (listener != null) {
                    // Example: with contentScale 2, a box from 100 to 300 is reported as 50 to
                    // 150. A tap with no move reports a box of zero size.
                    listener.onBoxSelect(r.left / contentScale, r.top / contentScale, r.right / contentScale, r.bottom / contentScale);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                box.setEmpty();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A drag along one axis only stays empty and is not drawn.
        if (!box.isEmpty()) {
            canvas.drawRect(box, fillPaint);
            canvas.drawRect(box, paint);
        }
    }
}
