/*
 * A stroke editor panel that inflates its own layout, binds its children with ButterKnife and
 * keeps the enabled flag, width and color in fields. The setters update those fields and the
 * widgets together. User actions arrive through the seek bar callbacks, the switch and color click
 * handlers and the color popup callback. Each one updates the state and then notifies the optional
 * OnStrokeEditListener. The color swatch opens the popup only after setParentActivity has supplied
 * an activity.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.ui.popupWindow.ColorSelectorPopup;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel for editing a stroke: an on/off switch, a width from 0 to 1 shown as 0-100 on the seek
 * bar, and a color swatch that opens ColorSelectorPopup.
 */
public class EditStrokeStyleView extends FrameLayout implements
        SeekBar.OnSeekBarChangeListener, ColorSelectorPopup.OnColorSelectListener {

  @BindView(R.id.txt_stroke_switch)
  TextView mStrokeSwitchTxtView = null;
  @BindView(R.id.sb_stroke_width)
  SeekBar mStrokeWidthSeekBar = null;
  @BindView(R.id.txt_stroke_width_value)
  TextView mStrokeWidthTxtView = null;
  @BindView(R.id.view_color_value)
  View mStrokeColorView = null;
  @BindView(R.id.view_stroke_disable)
  View mStrokeDisableView = null;

  /**
   * Lies in [0, 1] once setStrokeWidth has run, and is kept when the switch is turned off.
   */
  private float strokeWidth;
  /**
   * Passed to Color.parseColor, so it must be in a form that method accepts, such as the default
   * "#FFFFFF".
   */
  private String strokeColor;
  private Activity parentActivity = null;
  private OnStrokeEditListener onStrokeEditListener = null;
  private ColorSelectorPopup colorSelectorWindow = null;

  private boolean strokeEnabled = false;

  public EditStrokeStyleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EditStrokeStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Inflating must come before bind, because bind looks the children up in this view's
    // hierarchy.
    LayoutInflater.from(context).inflate(R.layout.view_stroke_edit, this);
    ButterKnife.bind(this);

    // The listener is registered before the defaults are set. The echo from setStrokeWidth's
    // setProgress therefore reaches onProgressChanged, where it stops at the equality check.
    mStrokeWidthSeekBar.setOnSeekBarChangeListener(this);

    setStrokeEnable(false);
    setStrokeWidth(0.5f);
    setStrokeColor("#FFFFFF");
  }

  public void setStrokeEnable(boolean enable) {
    strokeEnabled = enable;

    mStrokeSwitchTxtView.setSelected(enable);
    // When the stroke is off, the disable overlay is visible over the controls.
    mStrokeDisableView.setVisibility(enable ? GONE : VISIBLE);
  }

  /**
   * Width is clamped to [0, 1]. The bar and label show it rounded to a percent, e.g. 0.5 gives
   * 50 and 0.257 gives 26.
   */
  public void setStrokeWidth(float width) {
    strokeWidth = width;

    if (strokeWidth < 0) {
      strokeWidth = 0;
    }

    if (strokeWidth > 1) {
      strokeWidth = 1;
    }
    // The field is set before setProgress. If that call calls back into onProgressChanged,
    // progress/100 already equals strokeWidth, so nothing is reported twice.
    mStrokeWidthSeekBar.setProgress(Math.round(strokeWidth * 100));
    mStrokeWidthTxtView.setText(String.valueOf(Math.round(strokeWidth * 100)));
  }

  public void setStrokeColor(String color) {
    // Null or empty input leaves the previous color in place. A non-empty string that parseColor
    // rejects throws instead.
    if (TextUtils.isEmpty(color)) {
      return;
    }

    strokeColor = color;

    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(Color.parseColor(strokeColor));
    // The swatch is drawn as a filled rectangle with 16dp rounded corners.
    drawable.setCornerRadius(DensityUtil.dp2px(16.0f));
    drawable.setShape(GradientDrawable.RECTANGLE);
    mStrokeColorView.setBackground(drawable);
  }

  public void setOnStrokeEditListener(OnStrokeEditListener l) {
    onStrokeEditListener = l;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (mStrokeWidthSeekBar == seekBar) {
      // For example, progress 37 gives width 0.37. The listener receives this value as it is,
      // while the label shows Math.round(0.37 * 100) = 37.
      float width = progress / 100.0f;
      if (width != strokeWidth) {
        setStrokeWidth(width);
        if (onStrokeEditListener != null) {
          onStrokeEditListener.onStrokeWidthChanged(width);
        }
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Touch start and end are only forwarded. The width itself changes through onProgressChanged.
    if (mStrokeWidthSeekBar == seekBar) {
      if (onStrokeEditListener != null) {
        onStrokeEditListener.onStrokeWidthTouchStart();
      }
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (mStrokeWidthSeekBar == seekBar) {
      if (onStrokeEditListener != null) {
        onStrokeEditListener.onStrokeWidthTouchEnd();
      }
    }
  }

  @OnClick(R.id.clayout_stroke_color)
  public void onStrokeColorClick() {
    showColorSelector();
  }

  @OnClick(R.id.txt_stroke_switch)
  public void onStrokeSwitchClick() {
    // The toggle reads the switch's selected state, which setStrokeEnable keeps equal to
    // strokeEnabled.
    setStrokeEnable(!mStrokeSwitchTxtView.isSelected());

    if (onStrokeEditListener != null) {
      if (strokeEnabled) {
        onStrokeEditListener.onStrokeStyleChanged(true, strokeWidth, strokeColor);
      } else {
        // Turning the stroke off reports width 0 and a null color, but the stored width and color
        // stay. Turning it back on reports the earlier values again.
        onStrokeEditListener.onStrokeStyleChanged(false, 0, null);
      }
    }
  }

  private void showColorSelector() {
    // Without a parent activity, a click on the color swatch does nothing.
    if (parentActivity == null) {
      return;
    }

    // The popup is created once and reused. The listener and colors are set again on each show.
    if (colorSelectorWindow == null) {
      colorSelectorWindow = new ColorSelectorPopup(getContext(), parentActivity);
    }

    colorSelectorWindow.setOnColorSelectListener(this);
    List<EditColorInfoModel> colors = new ArrayList<>();
    // The popup is seeded with one entry, the current color, and that entry is selected at index
    // 0.
    EditColorInfoModel color = new EditColorInfoModel(Color.parseColor(strokeColor));
    colors.add(color);
    colorSelectorWindow.setColors(colors, 0);

    if (parentActivity.getWindow() != null && parentActivity.getWindow().getDecorView() != null) {
      colorSelectorWindow.showAtLocation(parentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
  }

  public void setParentActivity(Activity activity) {
    parentActivity = activity;
  }

  @Override
  public void onColorsChanged(List<EditColorInfoModel> colors) {
    if (colors == null || colors.isEmpty()) {
      return;
    }

    EditColorInfoModel colorInfoModel = colors.get(0);
    // The comparison is made on parsed int values, so different spellings of the same color do not
    // count as a change and send no notification.
    if (Color.parseColor(strokeColor) != colorInfoModel.color) {
      // The listener then receives the string produced by ColorUtils.toColorString, not the raw
      // int.
      setStrokeColor(ColorUtils.toColorString(colorInfoModel.color, true));
      if (onStrokeEditListener != null) {
        onStrokeEditListener.onStrokeColorChanged(strokeColor);
      }
    }
  }

  /**
   * Only the three abstract methods must be implemented. The touch start and end callbacks default
   * to doing nothing.
   */
  public interface OnStrokeEditListener {

    default void onStrokeWidthTouchStart() {}

    default void onStrokeWidthTouchEnd() {}

    void onStrokeWidthChanged(float width);

    void onStrokeColorChanged(String color);

    void onStrokeStyleChanged(boolean isOpen, float width, String color);
  }
}
