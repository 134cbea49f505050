/*
 * Links an inpainting screen's layout to its activity. The constructor looks up each required view
 * by resource id in the source hierarchy and writes typed references into the activity's fields.
 * It also attaches debounced click listeners that forward to the activity's handler methods. It
 * keeps its own reference to every view that got a listener, fourteen in all, so that unbind can
 * detach them later. The constructor must run first; unbind then clears the activity fields,
 * removes the listeners and drops the stored views, and any further unbind call throws.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.PhotoInpaintView;
import com.pinma.poster.R;

public class PhotoInpaintActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value here is how unbind detects that
   * bindings were already cleared.
   */
  private PhotoInpaintActivity target;

  /**
   * This and the following view fields are kept only so unbind can remove each click listener;
   * some of these views, such as the cancel and confirm controls, have no matching activity field.
   */
  private View undoView;

  private View redoView;

  private View editSaveView;

  private View scribbleMarkView;

  private View rectMarkView;

  private View fetchColorView;

  private View eraserView;

  private View moveOrZoomView;

  private View inpaintView;

  private View inpaintDirectlyView;

  private View inpaintSmartlyView;

  private View editCancelView;

  private View previewCancelView;

  private View previewConfirmView;

  @UiThread
  public PhotoInpaintActivity_ViewBinding(PhotoInpaintActivity target, View source) {
    this.target = target;

    // Combines lookup and cast, so a layout element of a different class for this id fails here
    // instead of at first use.
    target.mEditContainerLayout = Utils.findRequiredViewAsType(source, R.id.clayout_edit_container, "field 'mEditContainerLayout'", ConstraintLayout.class);
    target.mPreviewContainerLayout = Utils.findRequiredViewAsType(source, R.id.clayout_preview_container, "field 'mPreviewContainerLayout'", ConstraintLayout.class);
    // One scratch variable is reused for every lookup; each result is copied into its own field
    // before the next reassignment, otherwise unbind could not reach the earlier views.
    View view;
    view = Utils.findRequiredView(source, R.id.txt_undo, "field 'mUndoTxtView' and method 'onUndoClick'");
    target.mUndoTxtView = Utils.castView(view, R.id.txt_undo, "field 'mUndoTxtView'", TextView.class);
    undoView = view;
    // The debouncing listener ignores clicks that arrive before its posted reset runs, so a fast
    // double tap on undo calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The captured constructor parameter is used here, not the field that unbind nulls, which
        // is why unbind must also remove this listener.
        target.onUndoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_redo, "field 'mRedoTxtView' and method 'onRedoClick'");
    target.mRedoTxtView = Utils.castView(view, R.id.txt_redo, "field 'mRedoTxtView'", TextView.class);
    redoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRedoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_edit_save, "field 'mSaveTxtView' and method 'onEditSaveClick'");
    target.mSaveTxtView = Utils.castView(view, R.id.txt_edit_save, "field 'mSaveTxtView'", TextView.class);
    editSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditSaveClick();
      }
    });
    // The inpaint drawing view is bound as a field only; no click handler is attached, so it is
    // not tracked for unbind.
    target.mInpaintCustomView = Utils.findRequiredViewAsType(source, R.id.customv_inpaint_view, "field 'mInpaintCustomView'", PhotoInpaintView.class);
    target.mEditBottomBarLayout = Utils.findRequiredViewAsType(source, R.id.llayout_edit_bottombar, "field 'mEditBottomBarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_scribble_mark, "field 'mScribbleMarkTxtView' and method 'onScribbleMarkClick'");
    target.mScribbleMarkTxtView = Utils.castView(view, R.id.txt_scribble_mark, "field 'mScribbleMarkTxtView'", TextView.class);
    scribbleMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScribbleMarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_rect_mark, "field 'mRectMarkTxtView' and method 'onRectMarkClick'");
    target.mRectMarkTxtView = Utils.castView(view, R.id.txt_rect_mark, "field 'mRectMarkTxtView'", TextView.class);
    rectMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRectMarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_fetch_color, "field 'mFetchColorTxtView' and method 'onFetchColorClick'");
    target.mFetchColorTxtView = Utils.castView(view, R.id.txt_fetch_color, "field 'mFetchColorTxtView'", TextView.class);
    fetchColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFetchColorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_eraser, "field 'mEraserTxtView' and method 'onEraserClick'");
    target.mEraserTxtView = Utils.castView(view, R.id.txt_eraser, "field 'mEraserTxtView'", TextView.class);
    eraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_move_or_zoom, "field 'mMoveOrZoomTxtView' and method 'onMoveOrZoomClick'");
    target.mMoveOrZoomTxtView = Utils.castView(view, R.id.txt_move_or_zoom, "field 'mMoveOrZoomTxtView'", TextView.class);
    moveOrZoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveOrZoomClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_inpaint, "field 'mInpaintImgView' and method 'onInpaintClick'");
    target.mInpaintImgView = Utils.castView(view, R.id.imgv_inpaint, "field 'mInpaintImgView'", ImageView.class);
    inpaintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInpaintClick();
      }
    });
    // The preview view is likewise field-only, with no listener.
    target.mPreviewCustomView = Utils.findRequiredViewAsType(source, R.id.customv_preview_view, "field 'mPreviewCustomView'", GestureImageView.class);
    view = Utils.findRequiredView(source, R.id.txt_inpaint_directly, "field 'mInpaintDirectlyTxtView' and method 'onInpaintDirectlyClick'");
    target.mInpaintDirectlyTxtView = Utils.castView(view, R.id.txt_inpaint_directly, "field 'mInpaintDirectlyTxtView'", TextView.class);
    inpaintDirectlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInpaintDirectlyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_inpaint_smartly, "field 'mInpaintSmartlyTxtView' and method 'onInpaintSmartlyClick'");
    target.mInpaintSmartlyTxtView = Utils.castView(view, R.id.txt_inpaint_smartly, "field 'mInpaintSmartlyTxtView'", TextView.class);
    inpaintSmartlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInpaintSmartlyClick();
      }
    });
    // This view is bound only for its click handler and never written into an activity field, so
    // this class holds the only reference the binding keeps.
    view = Utils.findRequiredView(source, R.id.imgv_edit_cancel, "method 'onEditCancelClick'");
    editCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_preview_cancel, "method 'onPreviewCancelClick'");
    previewCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_preview_confirm, "method 'onPreviewConfirmClick'");
    previewConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewConfirmClick();
      }
    });
  }

  /**
   * CallSuper obliges any subclass that overrides unbind to call this version, or listeners and
   * references would stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    PhotoInpaintActivity target = this.target;
    // A second unbind throws because the next line has already set the field to null on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a repeated call fails at the check above even if a later
    // step throws.
    this.target = null;

    // After these assignments, activity code that touches a bound view throws a
    // NullPointerException, so handlers must not run past unbind.
    target.mEditContainerLayout = null;
    target.mPreviewContainerLayout = null;
    target.mUndoTxtView = null;
    target.mRedoTxtView = null;
    target.mSaveTxtView = null;
    target.mInpaintCustomView = null;
    target.mEditBottomBarLayout = null;
    target.mScribbleMarkTxtView = null;
    target.mRectMarkTxtView = null;
    target.mFetchColorTxtView = null;
    target.mEraserTxtView = null;
    target.mMoveOrZoomTxtView = null;
    target.mInpaintImgView = null;
    target.mPreviewCustomView = null;
    target.mInpaintDirectlyTxtView = null;
    target.mInpaintSmartlyTxtView = null;

    // Each anonymous listener holds the activity, so it is detached before the reference is
    // dropped; otherwise a click on a still-attached view could reach a torn-down activity. These
    // fields cannot be null here, since required lookups in the constructor throw rather than
    // return null.
    undoView.setOnClickListener(null);
    undoView = null;
    redoView.setOnClickListener(null);
    redoView = null;
    editSaveView.setOnClickListener(null);
    editSaveView = null;
    scribbleMarkView.setOnClickListener(null);
    scribbleMarkView = null;
    rectMarkView.setOnClickListener(null);
    rectMarkView = null;
    fetchColorView.setOnClickListener(null);
    fetchColorView = null;
    eraserView.setOnClickListener(null);
    eraserView = null;
    moveOrZoomView.setOnClickListener(null);
    moveOrZoomView = null;
    inpaintView.setOnClickListener(null);
    inpaintView = null;
    inpaintDirectlyView.setOnClickListener(null);
    inpaintDirectlyView = null;
    inpaintSmartlyView.setOnClickListener(null);
    inpaintSmartlyView = null;
    // The three views bound only for clicks are released the same way as the others, even though
    // the activity never saw them.
    editCancelView.setOnClickListener(null);
    editCancelView = null;
    previewCancelView.setOnClickListener(null);
    previewCancelView = null;
    // After this last pair the binding holds no views and no target.
    previewConfirmView.setOnClickListener(null);
    previewConfirmView = null;
  }
}
