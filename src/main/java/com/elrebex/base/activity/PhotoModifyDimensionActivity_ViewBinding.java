/*
 * Connects PhotoModifyDimensionActivity to its layout. The constructor finds each view by id in
 * source, assigns the activity's fields, and wires the handlers. The save and lock views get a
 * debounced click. The width and height inputs share one focus handler, and the 300, 150 and 72
 * dpi labels share one click handler. The back image calls onCancelClick. unbind nulls every field
 * and detaches every listener, and may run only once.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.ui.PhotoTransformView;
import com.pinma.poster.R;

public class PhotoModifyDimensionActivity_ViewBinding implements Unbinder {
  private PhotoModifyDimensionActivity target;

  /**
   * Only views that get a listener are kept, so unbind can detach them; views that are only
   * assigned need no reference here.
   */
  private View saveTxtView;

  private View widthEditText;

  private View heightEditText;

  private View lockImgView;

  private View dpi300TxtView;

  private View dpi150TxtView;

  private View dpi72TxtView;

  private View backImgView;

  @UiThread
  public PhotoModifyDimensionActivity_ViewBinding(PhotoModifyDimensionActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, findRequiredView throws, and this description goes in
    // the message.
    view = Utils.findRequiredView(source, R.id.txt_save, "field 'mSaveTxtView' and method 'onSaveClick'");
    target.mSaveTxtView = Utils.castView(view, R.id.txt_save, "field 'mSaveTxtView'", TextView.class);
    saveTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    target.mMainContentScrollView = Utils.findRequiredViewAsType(source, R.id.scrollv_main_content, "field 'mMainContentScrollView'", ScrollView.class);
    target.mPhotoImgView = Utils.findRequiredViewAsType(source, R.id.imgv_photo, "field 'mPhotoImgView'", ImageView.class);
    target.mPhotoSizeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_photo_size, "field 'mPhotoSizeTxtView'", TextView.class);
    target.mPhotoResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.txt_photo_resolution, "field 'mPhotoResolutionTxtView'", TextView.class);
    target.mWidthLayout = Utils.findRequiredViewAsType(source, R.id.llayout_width, "field 'mWidthLayout'", LinearLayout.class);
    target.mHeightLayout = Utils.findRequiredViewAsType(source, R.id.llayout_height, "field 'mHeightLayout'", LinearLayout.class);
    // The focus listener is not debounced and fires both when focus is gained and when it is lost;
    // hasFocus is passed through unchanged.
    view = Utils.findRequiredView(source, R.id.et_input_width, "field 'mWidthEditText' and method 'onFocusChange'");
    target.mWidthEditText = Utils.castView(view, R.id.et_input_width, "field 'mWidthEditText'", EditText.class);
    widthEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    // Shares onFocusChange with the width input; the handler tells them apart by the view it
    // receives.
    view = Utils.findRequiredView(source, R.id.et_input_height, "field 'mHeightEditText' and method 'onFocusChange'");
    target.mHeightEditText = Utils.castView(view, R.id.et_input_height, "field 'mHeightEditText'", EditText.class);
    heightEditText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_lock, "field 'mLockImgView' and method 'onLockClick'");
    target.mLockImgView = Utils.castView(view, R.id.imgv_lock, "field 'mLockImgView'", ImageView.class);
    lockImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLockClick();
      }
    });
    target.mDimUnitSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_dim_unit, "field 'mDimUnitSpinner'", Spinner.class);
    target.mDimDpiLayout = Utils.findRequiredViewAsType(source, R.id.llayout_dim_dpi, "field 'mDimDpiLayout'", LinearLayout.class);
    // All three dpi labels call onPxUnitClick with the clicked view, so the handler must compare v
    // with the three fields to know which one was chosen.
    view = Utils.findRequiredView(source, R.id.txt_300dpi, "field 'm300dpiTxtView' and method 'onPxUnitClick'");
    target.m300dpiTxtView = Utils.castView(view, R.id.txt_300dpi, "field 'm300dpiTxtView'", TextView.class);
    dpi300TxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPxUnitClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_150dpi, "field 'm150dpiTxtView' and method 'onPxUnitClick'");
    target.m150dpiTxtView = Utils.castView(view, R.id.txt_150dpi, "field 'm150dpiTxtView'", TextView.class);
    dpi150TxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPxUnitClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_72dpi, "field 'm72dpiTxtView' and method 'onPxUnitClick'");
    target.m72dpiTxtView = Utils.castView(view, R.id.txt_72dpi, "field 'm72dpiTxtView'", TextView.class);
    dpi72TxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPxUnitClick(v);
      }
    });
    target.mMaxDimPromptTxtView = Utils.findRequiredViewAsType(source, R.id.txt_max_dim_prompt, "field 'mMaxDimPromptTxtView'", TextView.class);
    target.mPhotoTransformCustomView = Utils.findRequiredViewAsType(source, R.id.customv_photo_transform, "field 'mPhotoTransformCustomView'", PhotoTransformView.class);
    target.mConvertedPredictSizeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_converted_predict_size, "field 'mConvertedPredictSizeTxtView'", TextView.class);
    target.mConvertedResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.txt_converted_resolution, "field 'mConvertedResolutionTxtView'", TextView.class);
    // The back image is not stored in the activity, so only this binding holds it, for unbind.
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onCancelClick'");
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoModifyDimensionActivity target = this.target;
    // Target is nulled on the first call, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveTxtView = null;
    target.mMainContentScrollView = null;
    target.mPhotoImgView = null;
    target.mPhotoSizeTxtView = null;
    target.mPhotoResolutionTxtView = null;
    target.mWidthLayout = null;
    target.mHeightLayout = null;
    target.mWidthEditText = null;
    target.mHeightEditText = null;
    target.mLockImgView = null;
    target.mDimUnitSpinner = null;
    target.mDimDpiLayout = null;
    target.m300dpiTxtView = null;
    target.m150dpiTxtView = null;
    target.m72dpiTxtView = null;
    target.mMaxDimPromptTxtView = null;
    target.mPhotoTransformCustomView = null;
    target.mConvertedPredictSizeTxtView = null;
    target.mConvertedResolutionTxtView = null;

    // Views with listeners are detached after the fields are cleared, so the listeners stop
    // holding the activity; focus listeners are removed with setOnFocusChangeListener rather than
    // setOnClickListener.
    saveTxtView.setOnClickListener(null);
    saveTxtView = null;
    widthEditText.setOnFocusChangeListener(null);
    widthEditText = null;
    heightEditText.setOnFocusChangeListener(null);
    heightEditText = null;
    lockImgView.setOnClickListener(null);
    lockImgView = null;
    dpi300TxtView.setOnClickListener(null);
    dpi300TxtView = null;
    dpi150TxtView.setOnClickListener(null);
    dpi150TxtView = null;
    dpi72TxtView.setOnClickListener(null);
    dpi72TxtView = null;
    backImgView.setOnClickListener(null);
    backImgView = null;
  }
}
