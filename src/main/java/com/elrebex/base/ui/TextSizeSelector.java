/*
 * Holds a clamped text size shown between a minus label and a plus label. Taps change it by STEP
 * and notify the listener, while setTextSize only updates the shown value.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrebex.base.util.DensityUtil;

/**
 * Text size stepper of the text input bar: "-", the current size, "+". Each tap moves the size by
 * one step within 6..260, the range of the size slider, and reports it.
 */
public class TextSizeSelector extends LinearLayout {
    private static final int MIN_SIZE = 6;
    private static final int MAX_SIZE = 260;
    private static final int STEP = 2;

    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(int textSize);
    }

    private final TextView sizeText;
    /**
     * Starts at MIN_SIZE until a caller sets a size, and the label is first built from this value.
     */
    private int textSize = MIN_SIZE;
    private OnTextSizeChangeListener listener;

    public TextSizeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minusText = createText("-");
        sizeText = createText(String.valueOf(textSize));
        TextView plusText = createText("+");
        addView(minusText);
        addView(sizeText);
        addView(plusText);
        // The lambdas read textSize at tap time, so each tap steps from the latest value.
        minusText.setOnClickListener(v -> changeTextSize(textSize - STEP));
        plusText.setOnClickListener(v -> changeTextSize(textSize + STEP));
    }

    private TextView createText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(DensityUtil.dp2px(28));
        return view;
    }

    private void changeTextSize(int size) {
        setTextSize(size);
        if (listener != null) {
            // Reports even when nothing changed: a plus tap at 260 gives 262, which is clamped
            // back to 260, and 260 is reported again.
            listener.onTextSizeChanged(textSize);
        }
    }

    /**
     * Shows the size without reporting it.
     */
    public void setTextSize(int size) {
        // Clamps into MIN_SIZE..MAX_SIZE, so 4 becomes 6 and 300 becomes 260.
        textSize = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
        sizeText.setText(String.valueOf(textSize));
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        this.listener = listener;
    }
}
