/*
 * Provides an edit panel for rounded corners: an on/off switch, a slider for a radius from 0 to 1
 * in steps of 0.01, and four toggles for which corners are rounded. Each control's state is kept
 * in a private field and also in the view's selected state or slider progress. A change from any
 * control reports the radius and all four flags through one OnRoundCornerEditListener. The
 * constructor sets its defaults before a listener can be attached, so they produce no callbacks.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pinma.poster.R;

public class EditRoundCornerStyleView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    public EditRoundCornerStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditRoundCornerStyleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_round_corner_edit, this);
        ButterKnife.bind(this);

        // Registered before the defaults, so setRoundCornerRadius(0.5f) below passes through
        // onProgressChanged. Progress 50 gives 0.5, equal to the stored radius, so nothing more
        // happens.
        mRadiusSeekBar.setOnSeekBarChangeListener(this);

        // Defaults: switch off with the cover view shown, radius 0.5 shown as 50, and all four
        // corners selected.
        setRoundCornerEnable(false);
        setRoundCornerRadius(0.5f);
        setLeftTopEnable(true);
        setRightTopEnable(true);
        setLeftBottomEnable(true);
        setRightBottomEnable(true);
    }

    public void setParentActivity(Activity parent) {
    }

    /**
     * These null initializers run right after the super call, before the constructor body, so
     * ButterKnife.bind still fills the fields afterwards.
     */
    @BindView(R.id.txt_switch)
    TextView mSwitchTxtView = null;
    @BindView(R.id.sb_radius)
    SeekBar mRadiusSeekBar = null;
    @BindView(R.id.txt_radius_value)
    TextView mRadiusTxtView = null;
    @BindView(R.id.llayout_left_top)
    LinearLayout mLeftTopLayout = null;
    @BindView(R.id.llayout_right_top)
    LinearLayout mRightTopLayout = null;
    @BindView(R.id.llayout_left_bottom)
    LinearLayout mLeftBottomLayout = null;
    @BindView(R.id.llayout_right_bottom)
    LinearLayout mRightBottomLayout = null;
    @BindView(R.id.view_content_disable)
    View mDisableView = null;

    private OnRoundCornerEditListener listener = null;

    private boolean roundCornerEnabled = false;
    private boolean leftTopEnabled = false;
    private boolean rightTopEnabled = false;
    private boolean leftBottomEnabled = false;
    private boolean rightBottomEnabled = false;
    /**
     * Radius in 0..1, kept while the switch is off so turning it on again restores it.
     */
    private float cornerRadius;

    /**
     * onSwitchClick reads the switch back through isSelected, so the field and the selected state
     * must be changed together, as here. The cover view is shown only while rounding is off.
     */
    public void setRoundCornerEnable(boolean enable) {
        roundCornerEnabled = enable;

        mSwitchTxtView.setSelected(roundCornerEnabled);
        mDisableView.setVisibility(roundCornerEnabled ? GONE : VISIBLE);
    }

    public void setLeftTopEnable(boolean enable) {
        leftTopEnabled = enable;

        mLeftTopLayout.setSelected(leftTopEnabled);
    }

    public void setRightTopEnable(boolean enable) {
        rightTopEnabled = enable;

        mRightTopLayout.setSelected(rightTopEnabled);
    }

    public void setLeftBottomEnable(boolean enable) {
        leftBottomEnabled = enable;

        mLeftBottomLayout.setSelected(leftBottomEnabled);
    }

    public void setRightBottomEnable(boolean enable) {
        rightBottomEnabled = enable;

        mRightBottomLayout.setSelected(rightBottomEnabled);
    }

    /**
     * The radius is clamped to 0..1 and shown as a rounded whole percent, so 0.557 becomes 56.
     * If that moves the slider, onProgressChanged stores 0.56 and reports it.
     */
    public void setRoundCornerRadius(float radius) {
        cornerRadius = radius;
        if (cornerRadius < 0.0f) {
            cornerRadius = 0.0f;
        }
        if (cornerRadius > 1.0f) {
            cornerRadius = 1.0f;
        }

        mRadiusSeekBar.setProgress(Math.round(cornerRadius * 100.0f));
        mRadiusTxtView.setText(String.valueOf(Math.round(cornerRadius * 100.0f)));
    }

    @OnClick(R.id.txt_switch)
    public void onSwitchClick() {
        // Toggles from the view's selected state. When switched off it reports radius 0 but leaves
        // cornerRadius alone. Example: with radius 0.3, switching off reports 0 and switching on
        // again reports 0.3.
        setRoundCornerEnable(!mSwitchTxtView.isSelected());

        if (null != listener) {
            if (roundCornerEnabled) {
                listener.onRoundCornerChanged(cornerRadius, leftTopEnabled, rightTopEnabled, leftBottomEnabled, rightBottomEnabled);
            } else {
                listener.onRoundCornerChanged(0, leftTopEnabled, rightTopEnabled, leftBottomEnabled, rightBottomEnabled);
            }
        }
    }

    @OnClick({R.id.llayout_left_top,
            R.id.llayout_right_top,
            R.id.llayout_left_bottom,
            R.id.llayout_right_bottom
    })
    public void onFourCornersEnableClick(View view) {
        // Flips only the tapped corner, then reports the stored radius and all four flags whether
        // or not the switch is on.
        int viewId = view.getId();
        if (R.id.llayout_left_top == viewId) {
            setLeftTopEnable(!mLeftTopLayout.isSelected());
        } else if (R.id.llayout_right_top == viewId) {
            setRightTopEnable(!mRightTopLayout.isSelected());
        } else if (R.id.llayout_left_bottom == viewId) {
            setLeftBottomEnable(!mLeftBottomLayout.isSelected());
        } else if (R.id.llayout_right_bottom == viewId) {
            setRightBottomEnable(!mRightBottomLayout.isSelected());
        }

        if (null != listener) {
            listener.onRoundCornerChanged(cornerRadius, leftTopEnabled, rightTopEnabled, leftBottomEnabled, rightBottomEnabled);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mRadiusSeekBar == seekBar) {
            // Example: progress 37 gives 0.37, which differs from the stored radius, so it is
            // stored and reported. When setRoundCornerRadius moves the slider, cornerRadius is
            // already set, so the equal value skips the report.
            float value = progress / 100.0f;
            if (value != cornerRadius) {
                setRoundCornerRadius(value);

                if (null != listener) {
                    listener.onRoundCornerChanged(cornerRadius, leftTopEnabled, rightTopEnabled, leftBottomEnabled , rightBottomEnabled);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Drag start and stop are passed on only for the radius slider. Both interface methods
        // default to doing nothing, so a listener may ignore them.
        if (mRadiusSeekBar == seekBar) {
            if (null != listener) {
                listener.onRoundCornerTrackingStart();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mRadiusSeekBar == seekBar) {
            if (null != listener) {
                listener.onRoundCornerTrackingStop();
            }
        }
    }

    public void setOnRoundCornerEditListener(OnRoundCornerEditListener listener) {
        this.listener = listener;
    }

    public interface OnRoundCornerEditListener {
        void onRoundCornerChanged(float radius, boolean leftTopEnable, boolean rightTopEnable, boolean leftBottomEnable, boolean rightBottomEnable);

        default void onRoundCornerTrackingStart() {}

        default void onRoundCornerTrackingStop() {}
    }

}
