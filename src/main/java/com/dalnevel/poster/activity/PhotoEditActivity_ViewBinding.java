/*
 * Binds the photo edit screen's layout to PhotoEditActivity: four plain view fields, ten text
 * views that each get a click handler, and two clickable views that only get a handler. The
 * constructor requires every id to exist under the source view. Each click is routed through a
 * debouncing listener to the matching on...Click method on the target. unbind() reverses all of it
 * in the same grouping: field references first, then listeners, so the activity and its views can
 * be released.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.edit.view.CanvasEditLayout;
import com.dalnevel.poster.ui.GestureAlphaAreaView;
import com.pinma.poster.R;

public class PhotoEditActivity_ViewBinding implements Unbinder {
  private PhotoEditActivity target;

  /**
   * One reference per view that received a listener (twelve in total), kept only so unbind() can
   * detach those listeners.
   */
  private View confirmView;
  private View previewView;
  private View moveOrZoomView;
  private View eraseView;
  private View repairView;
  private View backgroundView;
  private View strokeView;
  private View cropView;
  private View undoView;
  private View redoView;
  private View cancelView;
  private View manualMattingView;

  @UiThread
  public PhotoEditActivity_ViewBinding(final PhotoEditActivity target, View source) {
    this.target = target;

    // These four views are assigned to fields but get no click listener.
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.customv_canvas_edit_layout, "field 'mEditLayout'", CanvasEditLayout.class);
    target.mAlphaAreaCustomView = Utils.findRequiredViewAsType(source, R.id.customv_gesture_alpha_area, "field 'mAlphaAreaCustomView'", GestureAlphaAreaView.class);
    target.mBottomEditBarLayout = Utils.findRequiredViewAsType(source, R.id.llayout_bottom_editbar, "field 'mBottomEditBarLayout'", LinearLayout.class);
    target.mEditSnapshotImgView = Utils.findRequiredViewAsType(source, R.id.imgv_edit_snapshot, "field 'mEditSnapshotImgView'", ImageView.class);
    // From here each view is looked up once, cast into its field, remembered for unbind() and
    // given a debouncing listener that calls the matching handler on the target.
    View view;
    view = Utils.findRequiredView(source, R.id.txt_confirm, "field 'mConfirmTxtView' and method 'onConfirmClick'");
    target.mConfirmTxtView = Utils.castView(view, R.id.txt_confirm, "field 'mConfirmTxtView'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    // Same pattern as confirm: the field and the click handler share one view.
    view = Utils.findRequiredView(source, R.id.txt_preview, "field 'mPreviewTxtView' and method 'onPreviewClick'");
    target.mPreviewTxtView = Utils.castView(view, R.id.txt_preview, "field 'mPreviewTxtView'", TextView.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_move_or_zoom, "field 'mMoveOrZoomTxtView' and method 'onMoveOrZoomClick'");
    target.mMoveOrZoomTxtView = Utils.castView(view, R.id.txt_move_or_zoom, "field 'mMoveOrZoomTxtView'", TextView.class);
    moveOrZoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoveOrZoomClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_erase, "field 'mEraseTxtView' and method 'onEraseClick'");
    target.mEraseTxtView = Utils.castView(view, R.id.txt_erase, "field 'mEraseTxtView'", TextView.class);
    eraseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraseClick();
      }
    });
    // The erase and repair buttons are bound the same way and call separate handlers on the
    // target.
    view = Utils.findRequiredView(source, R.id.txt_repair, "field 'mRepairTxtView' and method 'onRepairClick'");
    target.mRepairTxtView = Utils.castView(view, R.id.txt_repair, "field 'mRepairTxtView'", TextView.class);
    repairView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepairClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_background, "field 'mBackgroundTxtView' and method 'onBackgroundClick'");
    target.mBackgroundTxtView = Utils.castView(view, R.id.txt_background, "field 'mBackgroundTxtView'", TextView.class);
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_stroke, "field 'mStrokeTxtView' and method 'onStrokeClick'");
    target.mStrokeTxtView = Utils.castView(view, R.id.txt_stroke, "field 'mStrokeTxtView'", TextView.class);
    strokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStrokeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_crop, "field 'mCropTxtView' and method 'onCropClick'");
    target.mCropTxtView = Utils.castView(view, R.id.txt_crop, "field 'mCropTxtView'", TextView.class);
    cropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCropClick();
      }
    });
    // Undo and redo each have their own field and handler; no enabled state is set here.
    view = Utils.findRequiredView(source, R.id.txt_undo, "field 'mUndoTxtView' and method 'onUndoClick'");
    target.mUndoTxtView = Utils.castView(view, R.id.txt_undo, "field 'mUndoTxtView'", TextView.class);
    undoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_redo, "field 'mRedoTxtView' and method 'onRedoClick'");
    target.mRedoTxtView = Utils.castView(view, R.id.txt_redo, "field 'mRedoTxtView'", TextView.class);
    redoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedoClick();
      }
    });
    // The cancel view has no field on the target; only its click is bound, and the reference is
    // kept solely to detach the listener later.
    view = Utils.findRequiredView(source, R.id.imgv_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    // Manual matting is click-only as well, and is the last of the twelve listeners.
    view = Utils.findRequiredView(source, R.id.txt_manual_matting, "method 'onManualMattingClick'");
    manualMattingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualMattingClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoEditActivity target = this.target;
    // A second unbind() throws, because the target is cleared just below before any field is
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all fourteen view fields on the activity. The two click-only views never had fields,
    // so they appear only in the listener cleanup below.
    target.mEditLayout = null;
    target.mAlphaAreaCustomView = null;
    target.mBottomEditBarLayout = null;
    target.mEditSnapshotImgView = null;
    target.mConfirmTxtView = null;
    target.mPreviewTxtView = null;
    target.mMoveOrZoomTxtView = null;
    target.mEraseTxtView = null;
    target.mRepairTxtView = null;
    target.mBackgroundTxtView = null;
    target.mStrokeTxtView = null;
    target.mCropTxtView = null;
    target.mUndoTxtView = null;
    target.mRedoTxtView = null;

    // Detaching each listener drops the anonymous classes' references to the target, then the held
    // view is released.
    confirmView.setOnClickListener(null);
    confirmView = null;
    previewView.setOnClickListener(null);
    previewView = null;
    moveOrZoomView.setOnClickListener(null);
    moveOrZoomView = null;
    eraseView.setOnClickListener(null);
    eraseView = null;
    repairView.setOnClickListener(null);
    repairView = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    strokeView.setOnClickListener(null);
    strokeView = null;
    cropView.setOnClickListener(null);
    cropView = null;
    undoView.setOnClickListener(null);
    undoView = null;
    redoView.setOnClickListener(null);
    redoView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    manualMattingView.setOnClickListener(null);
    manualMattingView = null;
  }
}
