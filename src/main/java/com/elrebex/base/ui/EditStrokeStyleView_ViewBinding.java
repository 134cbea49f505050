/*
 * Binds EditStrokeStyleView's five fields to children of source. It also attaches debounced click
 * listeners to the switch and the color container, which call onStrokeSwitchClick and
 * onStrokeColorClick. unbind nulls the fields, removes both listeners and the stored views, and
 * throws if it is called twice.
 */
package com.elrebex.base.ui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class EditStrokeStyleView_ViewBinding implements Unbinder {
  private EditStrokeStyleView target;

  /**
   * This field and viewStrokeColor are kept only so unbind can remove their listeners.
   */
  private View viewStrokeSwitch;

  private View viewStrokeColor;

  @UiThread
  public EditStrokeStyleView_ViewBinding(final EditStrokeStyleView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, so the panel cannot be
    // built from a layout that lacks the switch.
    view = Utils.findRequiredView(source, R.id.txt_stroke_switch, "field 'mStrokeSwitchTxtView' and method 'onStrokeSwitchClick'");
    target.mStrokeSwitchTxtView = Utils.castView(view, R.id.txt_stroke_switch, "field 'mStrokeSwitchTxtView'", TextView.class);
    viewStrokeSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStrokeSwitchClick();
      }
    });
    target.mStrokeWidthSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_stroke_width, "field 'mStrokeWidthSeekBar'", SeekBar.class);
    target.mStrokeWidthTxtView = Utils.findRequiredViewAsType(source, R.id.txt_stroke_width_value, "field 'mStrokeWidthTxtView'", TextView.class);
    target.mStrokeColorView = Utils.findRequiredView(source, R.id.view_color_value, "field 'mStrokeColorView'");
    target.mStrokeDisableView = Utils.findRequiredView(source, R.id.view_stroke_disable, "field 'mStrokeDisableView'");
    // The color container is bound only for its click and has no field on the target. This private
    // reference is the only handle unbind has to it.
    view = Utils.findRequiredView(source, R.id.clayout_stroke_color, "method 'onStrokeColorClick'");
    viewStrokeColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStrokeColorClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditStrokeStyleView target = this.target;
    // After the first unbind, target is null and any further call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStrokeSwitchTxtView = null;
    target.mStrokeWidthSeekBar = null;
    target.mStrokeWidthTxtView = null;
    target.mStrokeColorView = null;
    target.mStrokeDisableView = null;

    // Removing the listeners stops the views from keeping the target reachable through the
    // anonymous classes.
    viewStrokeSwitch.setOnClickListener(null);
    viewStrokeSwitch = null;
    viewStrokeColor.setOnClickListener(null);
    viewStrokeColor = null;
  }
}
