/*
 * Draws a circular progress indicator: a grey full circle as the track, a white arc whose sweep
 * follows the progress, and a small white rounded square in the middle. onSizeChanged derives
 * every geometry field from the view's smaller side, onDraw paints only from those fields, and
 * setProgress stores the value and requests a redraw.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;

public class RingProgressBar extends View {
    private final float cornerRadius = DensityUtil.dp2px(1.0f);
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint whitePaint;
    /**
     * Set in onSizeChanged; after the half-stroke shrink it is the radius of the grey track
     * circle.
     */
    private int radius;
    private int center;
    private int strokeWidth = DensityUtil.dp2px(4.0f);
    private RectF arcRect;
    private float progress;
    private int innerLeft;
    private int innerTop;
    private int innerSize;

    public RingProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        //中心白色区域
        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(ColorUtils.parseColor("#ffffff"));

        //灰色区域
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ColorUtils.parseColor("#666666"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        //进度条
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ColorUtils.parseColor("#ffffff"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画中心
        canvas.drawRoundRect(innerLeft, innerTop, innerLeft + innerSize, innerTop + innerSize, cornerRadius, cornerRadius, whitePaint);
        //画灰色区域
        canvas.drawCircle(center, center, radius, trackPaint);
        //画进度条
        canvas.drawArc(arcRect, 0, progress * 3.6f, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //取x、y方向上的最短长度
        if (w < h) {
            radius = w / 2;

        } else {
            radius = h / 2;
        }
        // Taken before the radius shrinks and used for both x and y, so the drawing sits in the
        // top-left square whose side is min(w, h).
        center = radius;
        // Inset by half the stroke because strokes are drawn centred on the outline; with side 100
        // and stroke 12 the arc rect spans 6 to 94, keeping the stroke inside the square.
        arcRect = new RectF(strokeWidth / 2, strokeWidth / 2, radius * 2 - strokeWidth / 2, radius * 2 - strokeWidth / 2);

        // Shrinks by the same half stroke so the grey circle lines up with the arc: 50 becomes 44
        // in that example.
        radius -= strokeWidth / 2;

        // With radius 44 this gives 88 * 0.227 = 19.98, truncated to 19, and innerLeft = 50 - 9 =
        // 41.
        innerSize = (int) (radius * 2 * 0.227f);
        innerLeft = innerTop = center - innerSize / 2;
    }

    public void setProgress(float progress) {
        // Capped above at 100; lower values are stored unchanged.
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }
}
