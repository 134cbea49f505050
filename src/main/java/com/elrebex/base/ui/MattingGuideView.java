/*
 * Shows a fixed list of string resources one at a time. The index picks the text drawn in the
 * middle of a dimmed screen, with a smaller tap hint below it. Each finger lift either advances
 * the index and redraws, or, on the last step, calls the listener. Because the index stays on the
 * last step, every later tap calls the listener again. setIndex lets a caller start partway
 * through.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

/**
 * Full-screen guide of the matting screen: a dimmed layer with the hint of the current step. A tap
 * moves to the next step; after the last step the listener is told the guide has finished.
 */
public class MattingGuideView extends View {
    /**
     * The array order is the step order, and setIndex clamps to its bounds.
     */
    private static final int[] STEP_TEXTS = {
            R.string.matting_guide_step_keep,
            R.string.matting_guide_step_erase,
            R.string.matting_guide_step_save
    };

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int index = 0;
    private OnGuideFinishListener listener;

    public MattingGuideView(Context context) {
        this(context, null);
    }

    public MattingGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.sp2px(18));
        // White at alpha 0xCC, 204 of 255, which is 80 percent.
        hintPaint.setColor(0xCCFFFFFF);
        hintPaint.setTextSize(DensityUtil.sp2px(13));
    }

    /**
     * An index past the last step is clamped to it.
     */
    public void setIndex(int index) {
        // Clamped at both ends: with three steps, -1 becomes 0 and 5 becomes 2.
        this.index = Math.max(0, Math.min(index, STEP_TEXTS.length - 1));
        invalidate();
    }

    public void setOnGuideFinishListener(OnGuideFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Black at alpha 0xB3, 179 of 255, about 70 percent, over the whole view.
        canvas.drawColor(0xB3000000);
        int margin = DensityUtil.dp2px(32.0f);
        // Keeps the layout width positive even when the view is narrower than its two margins.
        int width = Math.max(1, getWidth() - margin * 2);
        // Layouts are rebuilt on every draw, so a new index or size shows on the next invalidate.
        StaticLayout stepLayout = new StaticLayout(getResources().getString(STEP_TEXTS[index]), textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.2f, 0, false);
        StaticLayout hintLayout = new StaticLayout(getResources().getString(R.string.matting_guide_tap_next), hintPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        // Only the step text is centred vertically; the hint hangs 16 dp below it.
        float top = (getHeight() - stepLayout.getHeight()) / 2.0f;
        canvas.save();
        canvas.translate(margin, top);
        stepLayout.draw(canvas);
        canvas.translate(0, stepLayout.getHeight() + DensityUtil.dp2px(16.0f));
        hintLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (index < STEP_TEXTS.length - 1) {
                index++;
                invalidate();
            } else if (listener != null) {
                listener.onGuideFinish();
            }
        }
        // Returning true for every action keeps the whole gesture here, so views below the guide
        // get none of it.
        return true;
    }

    public interface OnGuideFinishListener {
        void onGuideFinish();
    }
}
