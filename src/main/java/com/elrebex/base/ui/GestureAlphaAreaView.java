/*
 * Crop-frame view laid over a content rect that the caller must set first. setContentRect and
 * setAreaRatio both rebuild the frame through fitArea, so either one discards any user adjustment.
 * On DOWN, findDragTarget picks a corner within touchSlop or a move inside the frame. MOVE events
 * then offset the frame through moveArea or resize it through dragCorner. setAreaMode affects only
 * later corner drags, and getAreaRect hands out a copy, so callers cannot change the frame through
 * it.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.DensityUtil;

/**
 * Crop frame over the canvas content. Outside the frame the content is dimmed. The frame is moved
 * by dragging inside it and resized by its corners, and always stays inside the content rect. Mode
 * 0 keeps the frame at areaRatio (width / height); mode 1 lets the corners change it freely.
 */
public class GestureAlphaAreaView extends View {
    public static final int MODE_FIXED_RATIO = 0;
    public static final int MODE_FREE = 1;

    /**
     * Drag targets: 0 to 3 are the corner indices from findDragTarget, DRAG_MOVE drags the whole
     * frame and DRAG_NONE means no drag, so DRAG_MOVE must stay outside 0..3.
     */
    private static final int DRAG_NONE = -1;
    private static final int DRAG_MOVE = 4;

    private final RectF contentRect = new RectF();
    private final RectF areaRect = new RectF();
    private float areaRatio = 1.0f;
    private int areaMode = MODE_FIXED_RATIO;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    /**
     * A corner is grabbed when the touch is within this distance of it on both axes, giving a
     * square grab area of twice this side, centred on the corner.
     */
    private final float touchSlop = DensityUtil.dp2px(24.0f);
    /**
     * Smallest width and height that a corner drag sets before the fit steps. In fixed-ratio mode,
     * the later clamp to the content can still shrink the frame below it.
     */
    private final float minSize = DensityUtil.dp2px(40.0f);
    private final float cornerLength = DensityUtil.dp2px(16.0f);

    private int dragTarget = DRAG_NONE;
    private float lastX;
    private float lastY;

    public GestureAlphaAreaView(Context context) {
        this(context, null);
    }

    public GestureAlphaAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 0x99, 153 of 255, which is 60 percent.
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtil.dp2px(1.0f));
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(DensityUtil.dp2px(3.0f));
    }

    /**
     * The frame is reset to the largest rect of the current ratio centered in the content.
     */
    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
        fitArea();
        invalidate();
    }

    public void setAreaRatio(float ratio) {
        // Ratios of 0 or below are ignored, because fitArea divides the width by the ratio.
        if (ratio <= 0) {
            return;
        }
        areaRatio = ratio;
        fitArea();
        invalidate();
    }

    public void setAreaMode(int mode) {
        // Applies from the next corner drag. The frame keeps its current shape, so a frame resized
        // freely stays off-ratio until fitArea runs again.
        areaMode = mode;
    }

    /**
     * A copy of the frame in this view's coordinates.
     */
    public RectF getAreaRect() {
        return new RectF(areaRect);
    }

    private void fitArea() {
        if (contentRect.isEmpty()) {
            // An empty content rect also empties the frame, which turns off both drawing and touch
            // handling.
            areaRect.setEmpty();
            return;
        }
        // Tries the full content width first. Example: content 300x200 with ratio 1 gives height
        // 300, which is too tall, so height becomes 200 and width 200, and left lands 50 px from
        // the content's left edge.
        float width = contentRect.width();
        float height = width / areaRatio;
        if (height > contentRect.height()) {
            height = contentRect.height();
            width = height * areaRatio;
        }
        float left = contentRect.centerX() - width / 2;
        float top = contentRect.centerY() - height / 2;
        areaRect.set(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (areaRect.isEmpty()) {
            return;
        }
        maskPath.reset();
        // With EVEN_ODD, points inside both rects are covered twice and left unfilled, so the
        // frame becomes a hole and only content outside it is dimmed.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(contentRect, Path.Direction.CW);
        maskPath.addRect(areaRect, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(areaRect, framePaint);

        // Each corner gets two strokes of cornerLength, running inward along its two edges.
        float l = areaRect.left;
        float t = areaRect.top;
        float r = areaRect.right;
        float b = areaRect.bottom;
        canvas.drawLine(l, t, l + cornerLength, t, cornerPaint);
        canvas.drawLine(l, t, l, t + cornerLength, cornerPaint);
        canvas.drawLine(r, t, r - cornerLength, t, cornerPaint);
        canvas.drawLine(r, t, r, t + cornerLength, cornerPaint);
        canvas.drawLine(l, b, l + cornerLength, b, cornerPaint);
        canvas.drawLine(l, b, l, b - cornerLength, cornerPaint);
        canvas.drawLine(r, b, r - cornerLength, b, cornerPaint);
        canvas.drawLine(r, b, r, b - cornerLength, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (areaRect.isEmpty()) {
            // With no frame the touch is declined, so it falls to the views underneath.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragTarget = findDragTarget(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a touch outside the frame and its corners gives up the
                // gesture, so the later MOVE and UP events go elsewhere.
                return dragTarget != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragTarget == DRAG_MOVE) {
                    moveArea(x - lastX, y - lastY);
                } else if (dragTarget != DRAG_NONE) {
                    dragCorner(dragTarget, x, y);
                }
                // The last position is updated even when the drag was clamped, so each delta is
                // measured from the previous event.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTarget = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Corners are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
     */
    private int findDragTarget(float x, float y) {
        // Corners are checked in order 0 to 3. On a frame narrower than twice touchSlop, the first
        // corner in that order wins over a neighbour that is also in reach.
        float[][] corners = {
                {areaRect.left, areaRect.top}, {areaRect.right, areaRect.top},
                {areaRect.left, areaRect.bottom}, {areaRect.right, areaRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchSlop && Math.abs(y - corners[i][1]) <= touchSlop) {
                return i;
            }
        }
        return areaRect.contains(x, y) ? DRAG_MOVE : DRAG_NONE;
    }

    private void moveArea(float dx, float dy) {
        // Clamps the delta so the frame stops at the content edges. Example: with the frame's left
        // edge 10 px inside the content's, a drag of -25 becomes -10.
        dx = Math.max(contentRect.left - areaRect.left, Math.min(dx, contentRect.right - areaRect.right));
        dy = Math.max(contentRect.top - areaRect.top, Math.min(dy, contentRect.bottom - areaRect.bottom));
        areaRect.offset(dx, dy);
    }

    private void dragCorner(int corner, float x, float y) {
        boolean left = corner == 0 || corner == 2;
        boolean top = corner == 0 || corner == 1;
        // The corner opposite the dragged one stays put.
        float anchorX = left ? areaRect.right : areaRect.left;
        float anchorY = top ? areaRect.bottom : areaRect.top;
        // The finger is clamped into the content first, so a size measured from the anchor cannot
        // reach past the content.
        x = Math.max(contentRect.left, Math.min(x, contentRect.right));
        y = Math.max(contentRect.top, Math.min(y, contentRect.bottom));
        // If the finger crosses the anchor, the raw size goes negative and minSize takes over, so
        // the frame never flips.
        float width = Math.max(minSize, left ? anchorX - x : x - anchorX);
        float height = Math.max(minSize, top ? anchorY - y : y - anchorY);
        if (areaMode == MODE_FIXED_RATIO) {
            // The larger change decides, then the frame is shrunk until it fits the content.
            if (width / height > areaRatio) {
                height = width / areaRatio;
            } else {
                width = height * areaRatio;
            }
            // Example with ratio 2, a top-left drag, anchor at right 300 and bottom 200, and
            // content from 0,0: width 200 and height 160 become 320 by 160, then maxWidth 300 cuts
            // the frame to 300 by 150.
            float maxWidth = left ? anchorX - contentRect.left : contentRect.right - anchorX;
            float maxHeight = top ? anchorY - contentRect.top : contentRect.bottom - anchorY;
            if (width > maxWidth) {
                width = maxWidth;
                height = width / areaRatio;
            }
            if (height > maxHeight) {
                height = maxHeight;
                width = height * areaRatio;
            }
        } else {
            // Free mode clamps each side on its own, so the ratio follows the finger.
            width = Math.min(width, left ? anchorX - contentRect.left : contentRect.right - anchorX);
            height = Math.min(height, top ? anchorY - contentRect.top : contentRect.bottom - anchorY);
        }
        // Rebuilds the rect from the anchor: for a left corner the anchor is the right edge, and
        // for a top corner it is the bottom edge.
        float newLeft = left ? anchorX - width : anchorX;
        float newTop = top ? anchorY - height : anchorY;
        areaRect.set(newLeft, newTop, newLeft + width, newTop + height);
    }
}
