/*
 * Shows a 60dp bottom bar with a seek bar and a label for picking a thickness between minValue and
 * maxValue, and reports each value through ThicknessListener. The seek bar runs from 0 to
 * maxValue. onProgressChanged maps its progress onto the minValue..maxValue range and setValue
 * maps a value back, both using the factor 1 - min/max.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class ThicknessPopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener {
    private Activity activity = null;

    private SeekBar seekBar;
    private TextView valueText;

    private int progressValue = 0;
    private int maxValue = 100;
    private int minValue = 0;

    private ThicknessListener listener = null;

    public ThicknessPopup(Context context, Activity activity) {
        super(context);
        this.activity = activity;

        View rootView = View.inflate(context, R.layout.view_edit_thickness, null);
        setContentView(rootView);

        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtil.dp2px(60f));

        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));

        setAnimationStyle(R.style.BottomDialogStyle);

        seekBar = rootView.findViewById(R.id.sb_thickness);
        valueText = rootView.findViewById(R.id.txt_thickness_value);

        // Defaults to 0..100. setMin only stores the bound, while setMax also resizes the seek
        // bar.
        setMin(0);
        setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

    }

    public void setMax(int maxValue) {
        this.maxValue = maxValue;

        if (seekBar != null) {
            seekBar.setMax(maxValue);
        }
    }

    public void setMin(int minValue) {
        this.minValue = minValue;
    }

    public void setValue(int progressValue) {
        // The value is clamped to [minValue, maxValue] before it is shown.
        this.progressValue = progressValue;
        if (progressValue < minValue) {
            this.progressValue = minValue;
        }
        if (this.progressValue > maxValue) {
            this.progressValue = maxValue;
        }

        if (seekBar != null) {
            // Inverse of onProgressChanged: with min 10 and max 100, f is 0.9 and value 55 becomes
            // progress round(45 / 0.9) = 50. A changed progress also runs onProgressChanged, which
            // reports the value to the listener.
            float f = 1f - minValue / (float) maxValue;
            int progress = Math.round((this.progressValue - minValue) / f);
            seekBar.setProgress(progress);
        }

        if (valueText != null) {
            valueText.setText(this.progressValue + "");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float f = 1f - minValue / (float) maxValue;
        // With min 10 and max 100, progress 0 gives 10, 50 gives 55 and 100 gives 100.
        progressValue = Math.round(progress * f + minValue);

        if (valueText != null) {
            valueText.setText(progressValue + "");
        }

        if (listener != null) {
            listener.onThicknessChanged(progressValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnEditThicknessListener(ThicknessListener listener) {
        this.listener = listener;
    }

    public interface ThicknessListener {
        void onThicknessChanged(int progress);
    }
}
