/*
 * Shows a bottom popup with two custom seek bars that adjust a photo frame's width and opacity.
 * Labels show the current values, and a listener receives live updates. show() records the current
 * width and opacity. The close button sends those recorded values back through the listener before
 * dismissing, so a caller that applies the reported values reverts its preview. The confirm button
 * just dismisses, and the last values sent during dragging remain in effect.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.ui.CustomSeekBar;
import com.pinma.poster.R;

public class PhotoFrameAdjustWindow extends PopupWindow implements
        CustomSeekBar.OnCustomSeekBarChangeListener {

    /**
     * Start and end mark one drag on either bar; the change callbacks fire for every progress step
     * in between.
     */
    public interface FrameChangeListener {

        void onWidthChanged(int width);

        void onOpacityChanged(int opacity);

        void onFrameAdjustStart();

        void onFrameAdjustEnd();
    }

    @BindView(R.id.ctrl_frame_width_seekbar)
    CustomSeekBar mWidthSeekbarCtrl = null;
    @BindView(R.id.txt_frame_width_value)
    TextView mWidthValueTextView = null;
    @BindView(R.id.ctrl_frame_opacity_seekbar)
    CustomSeekBar mOpacitySeekbarCtrl = null;
    @BindView(R.id.txt_frame_opacity_value)
    TextView mOpacityValueTextView = null;

    private Activity mActivity = null;
    private FrameChangeListener mListener = null;

    /**
     * The saved values are snapshots taken in show(), and the close button replays them; the
     * others track the bars' live values.
     */
    private int mSavedWidth = 0;
    private int mWidth = 0;
    private int mSavedOpacity = 100;
    private int mOpacity = 100;

    public PhotoFrameAdjustWindow(Context context, Activity activity) {
        super(context);
        mActivity = activity;

        View rootView = View.inflate(context, R.layout.view_photo_frame_adjust, null);
        ButterKnife.bind(this, rootView);
        setContentView(rootView);

        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dp2px(280.0F));
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        mWidthSeekbarCtrl.setMiniProgress(0.0F);
        // Both bars report to this same listener, so each callback compares the bar it receives by
        // identity to tell width from opacity.
        mWidthSeekbarCtrl.setOnSeekBarChangeListener(this);
        mOpacitySeekbarCtrl.setMiniProgress(0.0F);
        mOpacitySeekbarCtrl.setOnSeekBarChangeListener(this);


    }

    @Override
    public void onSeekBarStartTracking(CustomSeekBar seekBar) {
        // Calls from any bar other than these two are ignored.
        if (mWidthSeekbarCtrl == seekBar || mOpacitySeekbarCtrl == seekBar) {
            if (mListener != null) {
                mListener.onFrameAdjustStart();
            }
        }
    }

    @Override
    public void onSeekBarProgress(CustomSeekBar seekBar, int progress) {
        // Only the moved bar's value and label change.
        if (mWidthSeekbarCtrl == seekBar) {
            mWidth = progress;
            mWidthValueTextView.setText(String.valueOf(progress));
        } else if (mOpacitySeekbarCtrl == seekBar) {
            mOpacity = progress;
            mOpacityValueTextView.setText(String.valueOf(progress));
        }

        // Both values are always reported, even though only one bar moved; the listener gets an
        // unchanged value for the other.
        if (mListener != null) {
            mListener.onWidthChanged(mWidth);
            mListener.onOpacityChanged(mOpacity);
        }

    }

    @Override
    public void onSeekBarStopTracking(CustomSeekBar seekBar) {
        if (mWidthSeekbarCtrl == seekBar || mOpacitySeekbarCtrl == seekBar) {
            if (mListener != null) {
                mListener.onFrameAdjustEnd();
            }
        }
    }

    /**
     * Only negative input is clamped, to 0; no upper bound is applied here.
     */
    public void setOpacity(int opacity) {
        mOpacity = opacity;
        if (mOpacity < 0) {
            mOpacity = 0;
        }

        // The null checks let this be called safely even if the fields have been cleared by
        // unbinding.
        if (mOpacitySeekbarCtrl != null) {
            mOpacitySeekbarCtrl.setProgress(mOpacity);
        }

        if (mOpacityValueTextView != null) {
            mOpacityValueTextView.setText(String.valueOf(mOpacity));
        }
    }

    /**
     * Like setOpacity, negatives become 0 and larger values pass through to the bar unchanged.
     */
    public void setFrameWidth(int width) {
        mWidth = width;
        if (mWidth < 0) {
            mWidth = 0;
        }

        if (mWidthSeekbarCtrl != null) {
            mWidthSeekbarCtrl.setProgress(mWidth);
        }

        if (mWidthValueTextView != null) {
            mWidthValueTextView.setText(String.valueOf(mWidth));
        }
    }

    /**
     * Call the setters before show() so the saved snapshot matches what the bars display.
     */
    public void show() {
        // Remember the values so that closing the window can restore them
        mSavedWidth = mWidth;
        mSavedOpacity = mOpacity;

        // Anchored to the activity's decor view, so the popup appears at the bottom of the whole
        // window.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The restored values go only to the listener; the fields and bars keep their edited positions
     * until the setters are called again.
     */
    @OnClick(R.id.imgv_close)
    public void onCloseClick(View view) {
        if (mListener != null) {
            mListener.onWidthChanged(mSavedWidth);
            mListener.onOpacityChanged(mSavedOpacity);
        }
        dismiss();
    }

    @OnClick(R.id.imgv_confirm)
    public void onConfirmClick(View view) {
        dismiss();
    }

    public void setOnFrameChangedListener(FrameChangeListener listener) {
        mListener = listener;
    }
}
