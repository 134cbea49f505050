/*
 * Draws a status caption centred over a horizontal progress bar whose range is fixed at 0–100.
 * setState picks which caption is painted and setText supplies a custom one. setProgress and
 * setState both trigger a redraw.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class AppUpdateProgressBar extends ProgressBar {

    private Paint paint;
    private String text = "";
    private int state;

    public AppUpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void drawStateText(Canvas canvas, int state, boolean hasBg) {

        // Centring subtracts the text bounds' centre from the view's centre; bounds are measured
        // from the baseline, so rect.centerY() is usually negative. For example, a glyph box
        // centred at -8 in a 60-pixel-tall view gives y = 30 - (-8) = 38.
        String text = resolveText(state);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(text, x, y, paint);
    }

    /**
     * State 101 shows the custom text, falling back to the new-version string and caching it in
     * text when none was set. State 102 always shows the updating string. Any other state returns
     * text as it is, which may be empty.
     */
    private String resolveText(int state) {
        switch (state) {
            case 101:
                if(TextUtils.isEmpty(text)) {
                    text = getResources().getString(R.string.new_version_update);
                }
                break;
            case 102:
                return getResources().getString(R.string.app_version_updating);
        }
        return text;
    }

    private void initPaint() {
        setIndeterminate(false);
        // Max is fixed at 100, so setProgress values act as percentages.
        setMax(100);
        paint = new Paint();
        // 抗抖动
        paint.setDither(true);
        paint.setAntiAlias(true);
        // 填充
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 居左对齐
        paint.setTextAlign(Paint.Align.LEFT);
        // 字体大小
        paint.setTextSize(DensityUtil.sp2px(16));
        // 字体类型
        paint.setTypeface(Typeface.MONOSPACE);
        // 颜色
        paint.setColor(0xFFFFFFFF);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // States 103 and 104 draw whatever text holds; any unknown state, including the initial 0,
        // is drawn as 101.
        switch (state) {
            case 101:
                drawStateText(canvas, 101, true);
                break;
            case 102:
                drawStateText(canvas, 102, false);
                break;
            case 103:
                drawStateText(canvas, 103, false);
                break;
            case 104:
                drawStateText(canvas, 104, true);
                break;
            default:
                drawStateText(canvas, 101, false);
                break;
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }

    public synchronized void setState(int state) {
        this.state = state;
        invalidate();
    }

    /**
     * No invalidate here, so a new caption appears only on the next redraw, such as one caused by
     * setState or setProgress.
     */
    public void setText(String string) {
        this.text = string;
    }
}
