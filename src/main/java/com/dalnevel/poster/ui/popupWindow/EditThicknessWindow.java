/*
 * Shows a bottom popup with a seek bar for picking a thickness and a label showing the current
 * value. The seek bar's progress always runs from 0 to the maximum, and it is mapped linearly onto
 * thickness between a configurable minimum and that maximum. setThickness maps a value the other
 * way to position the bar. Each progress change, including one caused by setThickness, recomputes
 * the thickness, updates the label and notifies the registered listener.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.util.DensityUtils;
import com.pinma.poster.R;

public class EditThicknessWindow extends PopupWindow implements SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.sb_thickness)
    SeekBar mThicknessSeekbar = null;
    @BindView(R.id.txt_thickness_value)
    TextView mThicknessValueTextView = null;

    private Activity mActivity = null;
    /**
     * Current thickness, clamped by setThickness to lie between the minimum and maximum below.
     */
    private int mThickness = 0;
    private int mMaxThickness = 100;
    private int mMinThickness = 0;
    private ThicknessChangeListener mListener = null;

    /**
     * Binding happens before setContentView and before the limits are set, so the seek bar field
     * is already filled when setMaxThickness runs.
     */
    public EditThicknessWindow(Context context, Activity activity) {
        super(context);
        mActivity = activity;
        View view = View.inflate(context, R.layout.view_edit_thickness, null);
        ButterKnife.bind(this, view);
        setContentView(view);

        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dp2px(60.0F));
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        // Starts with the range 0 to 100, which makes the mapping coefficient 1, so progress and
        // thickness are equal until either limit changes.
        setMinThickness(0);
        setMaxThickness(100);

        mThicknessSeekbar.setOnSeekBarChangeListener(this);
    }

    /**
     * Also becomes the seek bar's own maximum, so progress runs from 0 to max.
     */
    public void setMaxThickness(int max) {
        mMaxThickness = max;
        if (mThicknessSeekbar != null) {
            mThicknessSeekbar.setMax(mMaxThickness);
        }
    }

    /**
     * Only stored; it affects the next setThickness call or progress change, and the bar itself is
     * not moved.
     */
    public void setMinThickness(int min) {
        mMinThickness = min;
    }

    public void setThickness(int thickness) {
        mThickness = thickness;
        // Out-of-range input is clamped rather than rejected; with a range of 0 to 100, 150
        // becomes 100 and -5 becomes 0.
        if (mThickness < mMinThickness) {
            mThickness = mMinThickness;
        }
        if (mThickness > mMaxThickness) {
            mThickness = mMaxThickness;
        }

        if (mThicknessSeekbar != null) {
            // Inverse of the mapping in onProgressChanged: thickness in [min, max] back to progress in [0, max]
            float coefficient = 1.0f - (float)mMinThickness / (float)mMaxThickness;
            // Example with min 20 and max 100: the coefficient is 0.8, so a thickness of 60 gives
            // (60 - 20) / 0.8 = 50 as progress.
            int prog = Math.round((mThickness - mMinThickness) / coefficient);
            // Setting progress makes the bar call onProgressChanged, which recomputes the
            // thickness and notifies the listener as well.
            mThicknessSeekbar.setProgress(prog);
        }
        if (mThicknessValueTextView != null) {
            mThicknessValueTextView.setText(String.valueOf(mThickness));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Map progress in [0, max] linearly onto thickness in [min, max]
        float coefficient = 1.0f - (float)mMinThickness / (float)mMaxThickness;
        // Example with min 20 and max 100: progress 50 gives round(50 * 0.8 + 20) = 60, and
        // progress 100 gives 100, so the bar's end always maps to the maximum.
        mThickness = Math.round(progress * coefficient + mMinThickness);
        if (mThicknessValueTextView != null) {
            mThicknessValueTextView.setText(String.valueOf(mThickness));
        }
        // Called for user drags and for programmatic changes alike; the fromUser flag is not
        // checked.
        if (mListener != null) {
            mListener.onThicknessChanged(mThickness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnEditThicknessListener(ThicknessChangeListener listener) {
        mListener = listener;
    }


    public interface ThicknessChangeListener {

        void onThicknessChanged(int thickness);
    }
}
