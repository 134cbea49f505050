/*
 * Connects WatermarkTileEditView's fields to views found by id in its layout, and clears them
 * again in unbind. The constructor stores each seek bar, label, the scroll container and the
 * disable view on the target. It also gives the tile switch a click listener that calls
 * onTileSwitchClick. The seek bars get no listener here, because the view's own constructor
 * attaches their change listeners.
 */
package com.elrebex.base.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class WatermarkTileEditView_ViewBinding implements Unbinder {
  private WatermarkTileEditView target;

  /**
   * Held so unbind can remove the switch's click listener after the target field is set to null.
   */
  private View tileSwitchView;

  @UiThread
  public WatermarkTileEditView_ViewBinding(final WatermarkTileEditView target, View source) {
    this.target = target;

    View view;
    target.mContainerScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_watermark_tile_container, "field 'mContainerScrollView'", ScrollView.class);
    // A missing id makes findRequiredView throw, and the quoted field and method names appear in
    // the message.
    view = Utils.findRequiredView(source, R.id.txt_watermark_tile_switch, "field 'mTileSwitchTxtView' and method 'onTileSwitchClick'");
    target.mTileSwitchTxtView = Utils.castView(view, R.id.txt_watermark_tile_switch, "field 'mTileSwitchTxtView'", TextView.class);
    tileSwitchView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap does not toggle the switch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTileSwitchClick();
      }
    });
    target.mWatermarkScaleSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_watermark_scale, "field 'mWatermarkScaleSeekBar'", SeekBar.class);
    target.mWatermarkScaleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_watermark_scale_value, "field 'mWatermarkScaleTxtView'", TextView.class);
    target.mWatermarkSpacingSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_watermark_spacing, "field 'mWatermarkSpacingSeekBar'", SeekBar.class);
    target.mWatermarkSpacingTxtView = Utils.findRequiredViewAsType(source, R.id.txt_watermark_spacing_value, "field 'mWatermarkSpacingTxtView'", TextView.class);
    target.mWatermarkCrisscrossSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_watermark_crisscross, "field 'mWatermarkCrisscrossSeekBar'", SeekBar.class);
    target.mWatermarkCrisscrossTxtView = Utils.findRequiredViewAsType(source, R.id.txt_watermark_crisscross_value, "field 'mWatermarkCrisscrossTxtView'", TextView.class);
    target.mWatermarkRotateSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_watermark_rotate, "field 'mWatermarkRotateSeekBar'", SeekBar.class);
    target.mWatermarkRotateTxtView = Utils.findRequiredViewAsType(source, R.id.txt_watermark_rotate_value, "field 'mWatermarkRotateTxtView'", TextView.class);
    target.mTileEditDisableView = Utils.findRequiredView(source, R.id.view_tile_edit_disable, "field 'mTileEditDisableView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WatermarkTileEditView target = this.target;
    // Calling unbind twice fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, any later setter or click handler on the view would dereference a null
    // field, so unbind belongs only at the end of the view's use.
    target.mContainerScrollView = null;
    target.mTileSwitchTxtView = null;
    target.mWatermarkScaleSeekBar = null;
    target.mWatermarkScaleTxtView = null;
    target.mWatermarkSpacingSeekBar = null;
    target.mWatermarkSpacingTxtView = null;
    target.mWatermarkCrisscrossSeekBar = null;
    target.mWatermarkCrisscrossTxtView = null;
    target.mWatermarkRotateSeekBar = null;
    target.mWatermarkRotateTxtView = null;
    target.mTileEditDisableView = null;

    tileSwitchView.setOnClickListener(null);
    tileSwitchView = null;
  }
}
