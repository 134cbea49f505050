/*
 * Connects a CanvasEditLayout to its views with the butterknife library. The constructor looks up
 * each required view in source by id, casts it and assigns it to the layout's field. It also wires
 * the resume-size button and the empty view to the layout's click handlers through debouncing
 * listeners. unbind clears those fields and listeners and may run only once; a second call throws
 * IllegalStateException.
 */
package com.dalnevel.poster.edit.view;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class CanvasEditLayout_ViewBinding implements Unbinder {
  private CanvasEditLayout target;

  /**
   * These views are kept so unbind can remove their click listeners.
   */
  private View viewResumeSize;

  private View viewEmpty;

  @UiThread
  public CanvasEditLayout_ViewBinding(final CanvasEditLayout target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view makes the lookup throw, and the description string names the
    // field or method in that error.
    target.mBGViewCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_canvas_background, "field 'mBGViewCtrl'", CanvasBgView.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.clayout_canvas_content_container, "field 'mContainerLayout'", ConstraintLayout.class);
    target.mCropMaskViewCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_canvas_crop_mask_view, "field 'mCropMaskViewCtrl'", CanvasCropMaskView.class);
    target.mMarkDrawViewCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_canvas_mark_draw_view, "field 'mMarkDrawViewCtrl'", CanvasMarkDrawView.class);
    target.mRepeatGroupContainer = Utils.findRequiredViewAsType(source, R.id.ctrl_canvas_repeat_group_container, "field 'mRepeatGroupContainer'", CanvasRepeatGroupContainer.class);
    target.mCustomContainerLayout = Utils.findRequiredViewAsType(source, R.id.clayout_canvas_custom_topview_container, "field 'mCustomContainerLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_canvas_resume_size, "field 'mResumeSizeBtn' and method 'onResumeSizeClick'");
    target.mResumeSizeBtn = Utils.castView(view, R.id.btn_canvas_resume_size, "field 'mResumeSizeBtn'", Button.class);
    viewResumeSize = view;
    // The debouncing listener drops clicks that arrive right after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onResumeSizeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_canvas_empty, "method 'onEmptyClick'");
    viewEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmptyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields are, so any later call fails the null check.
    CanvasEditLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBGViewCtrl = null;
    target.mContainerLayout = null;
    target.mCropMaskViewCtrl = null;
    target.mMarkDrawViewCtrl = null;
    target.mRepeatGroupContainer = null;
    target.mCustomContainerLayout = null;
    target.mResumeSizeBtn = null;

    // Removing the listeners stops the views from holding references to the layout through these
    // callbacks.
    viewResumeSize.setOnClickListener(null);
    viewResumeSize = null;
    viewEmpty.setOnClickListener(null);
    viewEmpty = null;
  }
}
