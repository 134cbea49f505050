/*
 * Connects PhotoFormatConvertActivity's view fields and click handlers to the views under an
 * inflated layout. The constructor looks up each view under source by id, stores it in the
 * activity's fields, and installs click listeners on the save, PNG, JPEG and back views that call
 * the matching activity methods. unbind reverses this by nulling the fields and removing those
 * four listeners, and it can run only once per binding.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class PhotoFormatConvertActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value means the bindings were already cleared, which unbind checks
   * first.
   */
  private PhotoFormatConvertActivity target;

  /**
   * The four clickable views are kept only so unbind can detach their listeners; the back view has
   * no activity field at all.
   */
  private View viewSave;

  private View viewPng;

  private View viewJpeg;

  private View viewBack;

  @UiThread
  public PhotoFormatConvertActivity_ViewBinding(final PhotoFormatConvertActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field and method that need this view, and it is used in the
    // error raised when the id is absent under source.
    view = Utils.findRequiredView(source, R.id.txt_save, "field 'mSaveTxtView' and method 'onSaveClick'");
    target.mSaveTxtView = Utils.castView(view, R.id.txt_save, "field 'mSaveTxtView'", TextView.class);
    viewSave = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap calls onSaveClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    target.mPhotoImgView = Utils.findRequiredViewAsType(source, R.id.imgv_photo, "field 'mPhotoImgView'", ImageView.class);
    target.mPhotoSizeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_photo_size, "field 'mPhotoSizeTxtView'", TextView.class);
    target.mPhotoResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.txt_photo_resolution, "field 'mPhotoResolutionTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_png, "field 'mPngTxtView' and method 'onPngClick'");
    target.mPngTxtView = Utils.castView(view, R.id.txt_png, "field 'mPngTxtView'", TextView.class);
    viewPng = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPngClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_jpeg, "field 'mJpegTxtView' and method 'onJpegClick'");
    target.mJpegTxtView = Utils.castView(view, R.id.txt_jpeg, "field 'mJpegTxtView'", TextView.class);
    viewJpeg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJpegClick();
      }
    });
    target.mFormatQualityLayout = Utils.findRequiredViewAsType(source, R.id.llayout_format_quality, "field 'mFormatQualityLayout'", LinearLayout.class);
    target.mQualitySpinner = Utils.findRequiredViewAsType(source, R.id.spinner_quality, "field 'mQualitySpinner'", Spinner.class);
    target.mConvertedPredictSizeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_converted_predict_size, "field 'mConvertedPredictSizeTxtView'", TextView.class);
    target.mConvertedResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.txt_converted_resolution, "field 'mConvertedResolutionTxtView'", TextView.class);
    // Only a listener is attached here: the back view is looked up for onCancelClick and never
    // stored in the activity.
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onCancelClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoFormatConvertActivity target = this.target;
    // A second call to unbind fails here, before anything else is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveTxtView = null;
    target.mPhotoImgView = null;
    target.mPhotoSizeTxtView = null;
    target.mPhotoResolutionTxtView = null;
    target.mPngTxtView = null;
    target.mJpegTxtView = null;
    target.mFormatQualityLayout = null;
    target.mQualitySpinner = null;
    target.mConvertedPredictSizeTxtView = null;
    target.mConvertedResolutionTxtView = null;

    // Removing the listeners drops the anonymous classes' hold on target, so the views no longer
    // reach the activity after unbind.
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewPng.setOnClickListener(null);
    viewPng = null;
    viewJpeg.setOnClickListener(null);
    viewJpeg = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
