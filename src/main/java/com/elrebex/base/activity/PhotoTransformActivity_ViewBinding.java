/*
 * Connects a PhotoTransformActivity to its inflated layout and later undoes that. The constructor
 * takes the layout root, looks up each required id, stores the views that back activity fields,
 * and gives every clickable view a listener that forwards to the matching handler. unbind then
 * nulls those activity fields and detaches each listener, using the view references kept for that
 * purpose. ButterKnife.bind(this) in the activity's onCreate creates this binding after
 * setContentView, so every lookup can find the inflated views. A binding is built once and can be
 * unbound once.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.ui.RotateDegreeView;
import com.pinma.poster.R;

/**
 * Wires the activity's view fields and click handlers to the inflated layout, and unbind reverses
 * all of it. Each clickable view is kept so its listener can be detached later.
 */
public class PhotoTransformActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect that the bindings
   * were already cleared.
   */
  private PhotoTransformActivity activity;

  /**
   * These twelve views are held only so unbind can detach their listeners. Any view given a
   * listener in the constructor needs a field here and a matching detach in unbind, or its
   * listener outlives the binding.
   */
  private View confirmView;
  private View cropRatioOriginView;
  private View cropRatioBoundfreeView;
  private View cropRatioSquareView;
  private View cropRatio2x3View;
  private View cropRatio3x2View;
  private View cropRatio3x4View;
  private View cropRatio4x3View;
  private View cropRatio9x16View;
  private View cropRatio16x9View;
  private View backView;
  private View rotate90View;

  /**
   * Runs on the UI thread, so no click can be dispatched before the constructor returns. The
   * handlers therefore see every field assigned, even though listeners are attached one view at a
   * time.
   */
  @UiThread
  public PhotoTransformActivity_ViewBinding(final PhotoTransformActivity activity, View view) {
    // The anonymous listeners capture the final activity parameter, which shadows this field.
    // Nulling the field in unbind therefore does not stop a listener from calling the activity;
    // only detaching the listener does.
    this.activity = activity;

    // findRequiredView throws if the id is absent from the layout. The text names the field and
    // method for that error message.
    View confirm = Utils.findRequiredView(view, R.id.txt_photo_transform_confirm, "field 'mConfirmTxtView' and method 'onConfirmClick'");
    // castView throws if the view found for this id is not a TextView, naming the field in its
    // message.
    activity.mConfirmTxtView = Utils.castView(confirm, R.id.txt_photo_transform_confirm, "field 'mConfirmTxtView'", TextView.class);
    // Kept so unbind can detach the listener set on the next line.
    confirmView = confirm;
    // DebouncingOnClickListener drops further clicks on any debounced view until the main thread
    // re-enables it. This keeps a fast double tap from running onConfirmClick twice.
    confirm.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is dropped because onConfirmClick takes no argument.
        activity.onConfirmClick();
      }
    });
    // These two views have no click binding, so no view reference is kept for them.
    activity.mPhotoEntryCtrl = Utils.findRequiredViewAsType(view, R.id.ctrl_photo_transform_entry, "field 'mPhotoEntryCtrl'", PhotoTransformView.class);
    // Must be assigned before onCreate calls setListener on this control. ButterKnife.bind
    // precedes that call in onCreate, so the order holds.
    activity.mRotateDegreeCtrl = Utils.findRequiredViewAsType(view, R.id.ctrl_photo_rotate_degree, "field 'mRotateDegreeCtrl'", RotateDegreeView.class);

    View cropRatioOrigin = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_origin, "field 'mCropRatioOriginTextView' and method 'onCropRatioClick'");
    activity.mCropRatioOriginTextView = Utils.castView(cropRatioOrigin, R.id.txt_photo_crop_ratio_origin, "field 'mCropRatioOriginTextView'", TextView.class);
    cropRatioOriginView = cropRatioOrigin;
    // All nine ratio views call the same onCropRatioClick with the clicked view, which dispatches
    // by view id.
    cropRatioOrigin.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the view this listener is attached to. onCropRatioClick maps its id to an index,
        // so passing any other view would select the wrong ratio.
        activity.onCropRatioClick(p0);
      }
    });

    // Each remaining ratio block repeats the origin pattern. Adding a ratio button means a lookup
    // block here, a field and an unbind pair, and matching indices in onCropRatioClick and
    // selectCropRatio.
    View cropRatioBoundfree = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_boundfree, "field 'mCropRatioBoundfreeTextView' and method 'onCropRatioClick'");
    activity.mCropRatioBoundfreeTextView = Utils.castView(cropRatioBoundfree, R.id.txt_photo_crop_ratio_boundfree, "field 'mCropRatioBoundfreeTextView'", TextView.class);
    cropRatioBoundfreeView = cropRatioBoundfree;
    cropRatioBoundfree.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    View cropRatioSquare = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_square, "field 'mCropRatioSquareTextView' and method 'onCropRatioClick'");
    activity.mCropRatioSquareTextView = Utils.castView(cropRatioSquare, R.id.txt_photo_crop_ratio_square, "field 'mCropRatioSquareTextView'", TextView.class);
    cropRatioSquareView = cropRatioSquare;
    cropRatioSquare.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    View cropRatio2x3 = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_2x3, "field 'mCropRatio2x3TextView' and method 'onCropRatioClick'");
    activity.mCropRatio2x3TextView = Utils.castView(cropRatio2x3, R.id.txt_photo_crop_ratio_2x3, "field 'mCropRatio2x3TextView'", TextView.class);
    cropRatio2x3View = cropRatio2x3;
    cropRatio2x3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    View cropRatio3x2 = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_3x2, "field 'mCropRatio3x2TextView' and method 'onCropRatioClick'");
    activity.mCropRatio3x2TextView = Utils.castView(cropRatio3x2, R.id.txt_photo_crop_ratio_3x2, "field 'mCropRatio3x2TextView'", TextView.class);
    cropRatio3x2View = cropRatio3x2;
    cropRatio3x2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    View cropRatio3x4 = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_3x4, "field 'mCropRatio3x4TextView' and method 'onCropRatioClick'");
    activity.mCropRatio3x4TextView = Utils.castView(cropRatio3x4, R.id.txt_photo_crop_ratio_3x4, "field 'mCropRatio3x4TextView'", TextView.class);
    cropRatio3x4View = cropRatio3x4;
    cropRatio3x4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    View cropRatio4x3 = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_4x3, "field 'mCropRatio4x3TextView' and method 'onCropRatioClick'");
    activity.mCropRatio4x3TextView = Utils.castView(cropRatio4x3, R.id.txt_photo_crop_ratio_4x3, "field 'mCropRatio4x3TextView'", TextView.class);
    cropRatio4x3View = cropRatio4x3;
    cropRatio4x3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    View cropRatio9x16 = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_9x16, "field 'mCropRatio9x16TextView' and method 'onCropRatioClick'");
    activity.mCropRatio9x16TextView = Utils.castView(cropRatio9x16, R.id.txt_photo_crop_ratio_9x16, "field 'mCropRatio9x16TextView'", TextView.class);
    cropRatio9x16View = cropRatio9x16;
    cropRatio9x16.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    View cropRatio16x9 = Utils.findRequiredView(view, R.id.txt_photo_crop_ratio_16x9, "field 'mCropRatio16x9TextView' and method 'onCropRatioClick'");
    activity.mCropRatio16x9TextView = Utils.castView(cropRatio16x9, R.id.txt_photo_crop_ratio_16x9, "field 'mCropRatio16x9TextView'", TextView.class);
    cropRatio16x9View = cropRatio16x9;
    cropRatio16x9.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onCropRatioClick(p0);
      }
    });

    // Back and rotate are bound to methods only; the activity has no field for these views.
    View back = Utils.findRequiredView(view, R.id.imgv_photo_transform_back, "method 'onBackClick'");
    // Held only for the detach in unbind.
    backView = back;
    back.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onBackClick reports RESULT_CANCELED and finishes the activity.
        activity.onBackClick();
      }
    });

    View rotate90 = Utils.findRequiredView(view, R.id.imgv_photo_rotate_90, "method 'onRotate90Click'");
    rotate90View = rotate90;
    rotate90.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each accepted click adds one quarter turn in onRotate90Click. Because the listener
        // debounces, a fast double tap yields a single turn.
        activity.onRotate90Click();
      }
    });
  }

  /**
   * A subclass that overrides unbind must call this method, or the fields and listeners stay
   * attached.
   */
  @CallSuper
  @Override
  public void unbind() {
    // A local copy is needed because the field is nulled below, before the activity's fields are
    // cleared through this reference.
    PhotoTransformActivity target = this.activity;
    // A second unbind throws, because activity is set to null on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Cleared before anything else, so a repeated call is rejected by the check above.
    this.activity = null;

    // Afterwards the activity's view fields are null. Of the click handlers, only onConfirmClick
    // checks for that.
    target.mConfirmTxtView = null;
    // These two controls had no listener and no kept view, so clearing the field is all that is
    // needed for them.
    target.mPhotoEntryCtrl = null;
    target.mRotateDegreeCtrl = null;
    target.mCropRatioOriginTextView = null;
    target.mCropRatioBoundfreeTextView = null;
    target.mCropRatioSquareTextView = null;
    target.mCropRatio2x3TextView = null;
    target.mCropRatio3x2TextView = null;
    target.mCropRatio3x4TextView = null;
    target.mCropRatio4x3TextView = null;
    target.mCropRatio9x16TextView = null;
    target.mCropRatio16x9TextView = null;

    // The listeners capture the activity, so they are detached from each held view to release it.
    confirmView.setOnClickListener(null);
    // In each pair the listener is detached first, because the held view is needed for that call
    // and is dropped only afterwards.
    confirmView = null;
    cropRatioOriginView.setOnClickListener(null);
    cropRatioOriginView = null;
    cropRatioBoundfreeView.setOnClickListener(null);
    cropRatioBoundfreeView = null;
    cropRatioSquareView.setOnClickListener(null);
    cropRatioSquareView = null;
    cropRatio2x3View.setOnClickListener(null);
    cropRatio2x3View = null;
    cropRatio3x2View.setOnClickListener(null);
    cropRatio3x2View = null;
    cropRatio3x4View.setOnClickListener(null);
    cropRatio3x4View = null;
    cropRatio4x3View.setOnClickListener(null);
    cropRatio4x3View = null;
    cropRatio9x16View.setOnClickListener(null);
    cropRatio9x16View = null;
    cropRatio16x9View.setOnClickListener(null);
    cropRatio16x9View = null;
    // Back and rotate forward to the activity like the other handlers, so their listeners are
    // detached the same way.
    backView.setOnClickListener(null);
    backView = null;
    rotate90View.setOnClickListener(null);
    rotate90View = null;
  }
}
