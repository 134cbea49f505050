/*
 * Binds the views of an image-edit layout into VideoImageEditFragment's fields, routes clicks on
 * the replace image to onReplaceClick, and undoes both in unbind. The constructor finds each view
 * by id under the given source view and assigns it to the target fragment. unbind clears those
 * fields and the single click listener, and it may succeed only once per binding object.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.InnerAlphaView;
import com.pinma.poster.R;

public class VideoImageEditFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the fragment's fields. Setting it to null marks this binding as
   * cleared.
   */
  private VideoImageEditFragment target;

  /**
   * Holds the view that received the click listener, so unbind can detach that listener later.
   */
  private View replaceClickView;

  @UiThread
  public VideoImageEditFragment_ViewBinding(final VideoImageEditFragment target, View source) {
    this.target = target;

    View view;
    target.mEditImageCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_image_edit_content, "field 'mEditImageCtrl'", GestureImageView.class);
    target.mEditMaskCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_image_edit_mask, "field 'mEditMaskCtrl'", InnerAlphaView.class);
    target.mEditBgImgView = Utils.findRequiredViewAsType(source, R.id.imgv_image_edit_background, "field 'mEditBgImgView'", ImageView.class);
    target.mEditFrameView = Utils.findRequiredView(source, R.id.view_image_edit_frame, "field 'mEditFrameView'");
    // One lookup serves both the field and the click handler. A required lookup throws if the id
    // is absent, so a layout missing this view fails here at bind time.
    view = Utils.findRequiredView(source, R.id.imgv_image_edit_replace, "field 'mEditReplaceImgView' and method 'onReplaceClick'");
    target.mEditReplaceImgView = Utils.castView(view, R.id.imgv_image_edit_replace, "field 'mEditReplaceImgView'", ImageView.class);
    replaceClickView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap does not run onReplaceClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReplaceClick();
      }
    });
    target.mAnimMaskView = Utils.findRequiredView(source, R.id.view_image_edit_anim_mask, "field 'mAnimMaskView'");
    target.mEditDescTxtView = Utils.findRequiredViewAsType(source, R.id.txt_image_edit_desc, "field 'mEditDescTxtView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoImageEditFragment target = this.target;
    // A second unbind call on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditImageCtrl = null;
    target.mEditMaskCtrl = null;
    target.mEditBgImgView = null;
    target.mEditFrameView = null;
    target.mEditReplaceImgView = null;
    target.mAnimMaskView = null;
    target.mEditDescTxtView = null;

    // Removing the listener means the view no longer reaches the fragment through the anonymous
    // click handler.
    replaceClickView.setOnClickListener(null);
    replaceClickView = null;
  }
}
