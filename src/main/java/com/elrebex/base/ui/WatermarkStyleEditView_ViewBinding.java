/*
 * Links WatermarkStyleEditView's colour grid, opacity slider, opacity label and two typeface
 * images to its fields by id. It also wires the typeface row to onTypefaceClick through a
 * debouncing click listener. Each lookup is required, so a missing id fails with a message naming
 * the field or method. unbind clears the fields and the row's listener, and throws if it is called
 * again.
 */
package com.elrebex.base.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class WatermarkStyleEditView_ViewBinding implements Unbinder {
  private WatermarkStyleEditView target;

  /**
   * Kept so unbind can detach the typeface row's click listener.
   */
  private View typefaceView;

  @UiThread
  public WatermarkStyleEditView_ViewBinding(final WatermarkStyleEditView target, View source) {
    this.target = target;

    View view;
    target.mStyleColorRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_watermark_style_color, "field 'mStyleColorRecyView'", RecyclerView.class);
    target.mWatermarkOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.sb_watermark_opacity, "field 'mWatermarkOpacitySeekBar'", SeekBar.class);
    target.mWatermarkOpacityTextView = Utils.findRequiredViewAsType(source, R.id.txt_watermark_opacity_value, "field 'mWatermarkOpacityTextView'", TextView.class);
    target.mWatermarkTypefacePreviewImgView = Utils.findRequiredViewAsType(source, R.id.ivTypefacePreview, "field 'mWatermarkTypefacePreviewImgView'", ImageView.class);
    target.mWatermarkTypefaceDetailImgView = Utils.findRequiredViewAsType(source, R.id.ivTypefaceDetail, "field 'mWatermarkTypefaceDetailImgView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llayout_watermark_typeface, "method 'onTypefaceClick'");
    typefaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypefaceClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WatermarkStyleEditView target = this.target;
    // Clearing target first makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStyleColorRecyView = null;
    target.mWatermarkOpacitySeekBar = null;
    target.mWatermarkOpacityTextView = null;
    target.mWatermarkTypefacePreviewImgView = null;
    target.mWatermarkTypefaceDetailImgView = null;

    typefaceView.setOnClickListener(null);
    typefaceView = null;
  }
}
