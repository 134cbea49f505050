/*
 * Turns each single-finger stroke into a smoothed quadratic Path, previews it in onDraw, and on
 * release renders only the stroke's bounding box into a bitmap shrunk by contentScale. A down
 * event resets the path and the point list and reports progress 0. Each move extends the path,
 * appends the point and sends a copy of all points to the listener. Up adds a closing segment and
 * calls finishStroke, which clears the path so onDraw stops previewing. Width and colour are
 * reapplied through setupPaint before every render, because the mark settings can change between
 * strokes.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger painting over the content. Mark types: 5 mosaic and 6 blur (the stroke shows the blend
 * bitmap), 7 erase and 8 restore of a mask, any other type a plain coloured pen. When a stroke
 * ends, its bitmap (in canvas units) and its left/top position are reported.
 */
public class CanvasMarkDrawView extends View {
    public interface MarkDrawListener {
        void onMarkDrawn(int markType, Bitmap bitmap, float left, float top);

        /**
         * offset is half the mark width, the stroke's radius in view pixels; points are the
         * stroke's raw touch positions so far.
         */
        void onMarkMagnifier(int markType, float offset, List<PointF> points);

        void onMarkProgress(int markType, float offset, int progress);
    }

    private MarkDrawListener listener = null;
    private int markType = 1;
    private float markWidth = 20;
    private int markColor = Color.RED;
    private Bitmap markBlendBitmap = null;
    /**
     * View pixels per canvas unit; finishStroke divides sizes and positions by it to report in
     * canvas units.
     */
    private float contentScale = 1f;

    private Path path = null;
    private final List<PointF> points = new ArrayList<>();
    private final Paint strokePaint;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CanvasMarkDrawView(Context context) {
        this(context, null);
    }

    public CanvasMarkDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnMarkDrawListener(MarkDrawListener listener) {
        this.listener = listener;
    }

    public void setContentScale(float contentScale) {
        // A zero or negative scale falls back to 1, so finishStroke never divides by zero.
        this.contentScale = contentScale <= 0 ? 1 : contentScale;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public void setMarkWidth(float markWidth) {
        this.markWidth = markWidth;
    }

    public void setMarkColor(String color) {
        // A null or empty string leaves the previous colour in place.
        if (color != null && !color.isEmpty()) {
            markColor = ColorUtils.parseColor(color);
        }
    }

    public void setMarkBlendBitmap(Bitmap bitmap) {
        markBlendBitmap = bitmap;
        invalidate();
    }

    private boolean usesBlend() {
        return markType == 5 || markType == 6 || markType == 7 || markType == 8;
    }

    private void setupPaint() {
        strokePaint.setStrokeWidth(markWidth);
        // Blend types are stroked in opaque black, so only the stroke's shape and alpha matter,
        // not its colour.
        strokePaint.setColor(usesBlend() ? Color.BLACK : markColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(x, y);
                points.clear();
                points.add(new PointF(x, y));
                if (listener != null) {
                    listener.onMarkProgress(markType, markWidth / 2f, 0);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (path == null) {
                    // A move with no preceding down, or one after a cancel, is ignored.
                    return true;
                }
                PointF last = points.get(points.size() - 1);
                // The previous point is the control point and the midpoint is the end point, so
                // the curve runs through the midpoints between samples; the last stretch to the
                // real finger position is added on ACTION_UP.
                path.quadTo(last.x, last.y, (x + last.x) / 2f, (y + last.y) / 2f);
                points.add(new PointF(x, y));
                if (listener != null) {
                    // A fresh list is passed because points is cleared and refilled on the next
                    // stroke.
                    listener.onMarkMagnifier(markType, markWidth / 2f, new ArrayList<>(points));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(x, y);
                    finishStroke();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                path = null;
                points.clear();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void finishStroke() {
        setupPaint();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Half the stroke width plus one pixel, so round caps and anti-aliased edges fit inside
        // the bitmap.
        float half = markWidth / 2f + 1;
        bounds.inset(-half, -half);
        // The box is clipped to the view; a stroke lying wholly outside it is dropped without a
        // report.
        if (!bounds.intersect(0, 0, getWidth(), getHeight())) {
            path = null;
            invalidate();
            return;
        }
        // Example: contentScale 2 and bounds 200×100 give a 100×50 bitmap, and a left of 40 is
        // reported as 20. The floor of 1 keeps createBitmap from getting a zero size.
        int w = Math.max(1, Math.round(bounds.width() / contentScale));
        int h = Math.max(1, Math.round(bounds.height() / contentScale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scale then translate maps a view point p to (p − bounds.left) / contentScale, so the
        // box's top-left lands at the bitmap origin.
        canvas.scale(1f / contentScale, 1f / contentScale);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(path, strokePaint);
        Path done = path;
        path = null;
        points.clear();
        invalidate();
        if (listener != null && done != null) {
            listener.onMarkDrawn(markType, bitmap, bounds.left / contentScale, bounds.top / contentScale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path == null) {
            return;
        }
        setupPaint();
        if (usesBlend() && markBlendBitmap != null) {
            // An offscreen layer keeps the SRC_IN blend limited to the stroke, not to whatever is
            // already on the window.
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawPath(path, strokePaint);
            // SRC_IN keeps the blend bitmap only where the stroke has alpha, so the preview shows
            // the mosaic or blur through the brush shape.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The blend bitmap is stretched over the whole view, so it must match the view's area
            // to line up with the content.
            canvas.drawBitmap(markBlendBitmap, null, new RectF(0, 0, getWidth(), getHeight()), bitmapPaint);
            bitmapPaint.setXfermode(null);
            canvas.restoreToCount(save);
        } else {
            if (usesBlend()) {
                // With no blend bitmap, blend types preview as translucent white.
                strokePaint.setColor(Color.parseColor("#80FFFFFF"));
            }
            canvas.drawPath(path, strokePaint);
        }
    }
}
