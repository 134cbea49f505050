/*
 * Shows a bottom sheet with two seek bars that adjust a frame's width and opacity and pushes every
 * change live to an OnFrameChangedListener. The seek bar callbacks update the current values and
 * labels; the setters do the same from code. show snapshots the current values, so the setters
 * must be called before show for the snapshot to hold them. Confirm keeps whatever was already
 * delivered live. Close undoes the adjustment by reporting the snapshot back to the listener.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.ui.CustomSeekBar;
import com.elrebex.base.util.DensityUtil;

public class FrameAdjustPopup extends PopupWindow implements View.OnClickListener, CustomSeekBar.CustomSeekBarListener
{
    private Activity activity = null;
    private OnFrameChangedListener frameListener = null;
    /**
     * Snapshot taken in show; the close button reports it back to undo live changes.
     */
    private int savedWidth = 0;
    /**
     * Current values, written by the seek bars and by the setters and reported live to the
     * listener.
     */
    private int frameWidth = 0;
    private int savedOpacity = 100;
    private int frameOpacity = 100;

    private CustomSeekBar widthSeekBar;
    private TextView widthValueText;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityValueText;

    public FrameAdjustPopup(Context mContext, Activity activity)
    {
        super(mContext);
        this.activity = activity;
        View view = View.inflate(mContext, R.layout.view_photo_frame_adjust, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtil.dp2px(280.0f));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        widthSeekBar = view.findViewById(R.id.ctrl_frame_width_seekbar);
        widthValueText = view.findViewById(R.id.txt_frame_width_value);
        opacitySeekBar = view.findViewById(R.id.ctrl_frame_opacity_seekbar);
        opacityValueText = view.findViewById(R.id.txt_frame_opacity_value);
        View confirmImgv = view.findViewById(R.id.imgv_confirm);
        View closeImgv = view.findViewById(R.id.imgv_close);
        confirmImgv.setOnClickListener(this);
        closeImgv.setOnClickListener(this);

        widthSeekBar.setMiniProgress(0.0f);
        widthSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setMiniProgress(0.0f);
        opacitySeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStopTracking(CustomSeekBar seekBar)
    {
        // Both bars share one start/end callback pair, so the listener cannot tell from these
        // which bar is being dragged.
        if(widthSeekBar == seekBar || opacitySeekBar == seekBar)
        {
            if(frameListener != null)
                frameListener.onAdjustEnd();
        }
    }

    @Override
    public void onStartTracking(CustomSeekBar seekBar)
    {
        if(widthSeekBar == seekBar || opacitySeekBar == seekBar)
        {
            if(frameListener != null)
                frameListener.onAdjustStart();
        }
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress)
    {
        // Only the field of the moved bar changes, but both values are then reported. For example,
        // moving opacity to 40 while width is 12 sends 12 and then 40, so the listener always
        // holds a full pair.
        if(widthSeekBar == seekBar)
        {
            frameWidth = progress;
            widthValueText.setText(String.valueOf(progress));
        }
        else if(opacitySeekBar == seekBar)
        {
            frameOpacity = progress;
            opacityValueText.setText(String.valueOf(progress));
        }

        if(frameListener != null)
        {
            frameListener.onWidthChanged(frameWidth);
            frameListener.onOpacityChanged(frameOpacity);
        }
    }

    public void setOnFrameChangedListener(OnFrameChangedListener listener)
    {
        frameListener = listener;
    }

    public void setFrameOpacity(int opacity)
    {
        frameOpacity = opacity;
        // Negative input is clamped, e.g. -5 becomes 0; no upper bound is applied here.
        if(frameOpacity < 0)
        {
            frameOpacity = 0;
        }

        if(opacitySeekBar != null)
        {
            opacitySeekBar.setProgress(frameOpacity);
        }

        if(opacityValueText != null)
        {
            opacityValueText.setText(String.valueOf(frameOpacity));
        }
    }

    public void setFrameWidth(int width)
    {
        frameWidth = width;
        // Same clamp as setFrameOpacity: negative widths become 0 before reaching the bar and the
        // label.
        if(frameWidth < 0)
        {
            frameWidth = 0;
        }

        if(widthSeekBar != null)
        {
            widthSeekBar.setProgress(frameWidth);
        }

        if(widthValueText != null)
        {
            widthValueText.setText(String.valueOf(frameWidth));
        }
    }

    public void show()
    {
        // Because the snapshot is taken here, values set through setFrameWidth or setFrameOpacity
        // before show are the ones close restores.
        savedWidth = frameWidth;
        savedOpacity = frameOpacity;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // 确定点击
    private void onConfirmClick()
    {
        // Confirm only dismisses, because onProgressChanged already delivered the adjusted values.
        dismiss();
    }

    // 取消点击
    private void onCancelClick()
    {
        // 回调函数
        if(frameListener != null)
        {
            // Restores the values from show through the listener. frameWidth and frameOpacity
            // themselves keep the adjusted values.
            frameListener.onWidthChanged(savedWidth);
            frameListener.onOpacityChanged(savedOpacity);
        }
        dismiss();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if(R.id.imgv_confirm == id)
        {
            onConfirmClick();
        }
        else if(R.id.imgv_close == id)
        {
            onCancelClick();
        }
    }

    public interface OnFrameChangedListener
    {
        void onAdjustStart();

        void onAdjustEnd();

        void onOpacityChanged(int opacity);

        void onWidthChanged(int pixelWidth);
    }
}
