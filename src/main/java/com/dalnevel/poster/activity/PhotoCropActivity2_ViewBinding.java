/*
 * Connects the crop screen's views to its fields and wires two click handlers, then releases all
 * of these in unbind(). The constructor looks up each required view in the source hierarchy and
 * assigns it to the target's field. unbind() clears the same fields and listeners, and throws if
 * called a second time.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.PhotoTransformView;
import com.pinma.poster.R;

public class PhotoCropActivity2_ViewBinding implements Unbinder {
  private PhotoCropActivity2 target;

  /**
   * Views kept only so unbind() can detach the listeners attached to them.
   */
  private View confirmView;
  private View backView;

  @UiThread
  public PhotoCropActivity2_ViewBinding(final PhotoCropActivity2 target, View source) {
    this.target = target;

    target.mTransformCustomView = Utils.findRequiredViewAsType(source, R.id.customv_photo_transform, "field 'mTransformCustomView'", PhotoTransformView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.txt_confirm, "field 'mConfirmTxtView' and method 'onConfirmClick'");
    target.mConfirmTxtView = Utils.castView(view, R.id.txt_confirm, "field 'mConfirmTxtView'", TextView.class);
    confirmView = view;
    // DebouncingOnClickListener swallows rapid repeat clicks, so a double tap calls onConfirmClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoCropActivity2 target = this.target;
    // The target is nulled first, so a second unbind() fails here instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTransformCustomView = null;
    target.mConfirmTxtView = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
