/*
 * Connects views from a layout to fields of VideoMultiPhotoEditActivity, forwards their focus and
 * click events to its handler methods, and reverses all of it in unbind. The constructor finds
 * each required view by id in the given source view, casts it to the field's type and assigns it.
 * Each view that carries a listener is also kept in a private field here, so unbind can detach the
 * listener after the activity's own field is cleared. unbind clears the activity fields and the
 * listeners, and works only once; a second call throws.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VideoMultiPhotoEditActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private VideoMultiPhotoEditActivity target;

  /**
   * Kept only so unbind can remove the listener attached to this view; the same holds for the
   * other View fields below.
   */
  private View imageEditView;

  private View textEditView;

  private View makeView;

  private View closeView;

  private View textModifyEditView;

  private View textModifyClickView;

  /**
   * Runs on the UI thread, as the annotation requires, because it touches views and sets
   * listeners. Every lookup is required: a missing id makes the Utils lookup throw, and the quoted
   * description names the field or method in the message.
   */
  @UiThread
  public VideoMultiPhotoEditActivity_ViewBinding(final VideoMultiPhotoEditActivity target,
      View source) {
    this.target = target;

    View view;
    target.mImageContainerLayout = Utils.findRequiredViewAsType(source, R.id.flayout_multi_photo_edit_image_container, "field 'mImageContainerLayout'", FrameLayout.class);
    target.mTextContentLayout = Utils.findRequiredViewAsType(source, R.id.llayout_multi_photo_edit_text_content, "field 'mTextContentLayout'", LinearLayout.class);
    target.mTextPreviewImgView = Utils.findRequiredViewAsType(source, R.id.imgv_multi_photo_edit_text_preview, "field 'mTextPreviewImgView'", ImageView.class);
    // The lookup and the cast are split so the plain View can be kept in textModifyEditView and
    // given a listener, while the activity receives the EditText-typed field.
    view = Utils.findRequiredView(source, R.id.et_multi_photo_edit_text_modify, "field 'mTextModifyEditText' and method 'onEditTextFocusChange'");
    target.mTextModifyEditText = Utils.castView(view, R.id.et_multi_photo_edit_text_modify, "field 'mTextModifyEditText'", EditText.class);
    textModifyEditView = view;
    // Forwards both gaining and losing focus, with the view and the new focus state.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEditTextFocusChange(v, hasFocus);
      }
    });
    target.mImageRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyv_multi_photo_edit_image_list, "field 'mImageRecyclerView'", RecyclerView.class);
    target.mTextRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyv_multi_photo_edit_text_list, "field 'mTextRecyclerView'", RecyclerView.class);
    target.mEditSelectorLayout = Utils.findRequiredViewAsType(source, R.id.llayout_multi_photo_edit_selector, "field 'mEditSelectorLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_multi_photo_edit_image, "field 'mImageTxtView' and method 'onImageEditClick'");
    target.mImageTxtView = Utils.castView(view, R.id.txt_multi_photo_edit_image, "field 'mImageTxtView'", TextView.class);
    imageEditView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap calls onImageEditClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_multi_photo_edit_text, "field 'mTextTxtView' and method 'onTextEditClick'");
    target.mTextTxtView = Utils.castView(view, R.id.txt_multi_photo_edit_text, "field 'mTextTxtView'", TextView.class);
    textEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextEditClick();
      }
    });
    target.mAnimMaskView = Utils.findRequiredView(source, R.id.view_multi_photo_edit_anim_mask, "field 'mAnimMaskView'");
    // The close button has no field in the activity; only its click handler is bound, so closeView
    // is the only reference to it here.
    view = Utils.findRequiredView(source, R.id.imgv_multi_photo_edit_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_multi_photo_edit_make, "method 'onMakeClick'");
    makeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMakeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_multi_photo_edit_text_modify, "method 'onEditTextClick'");
    textModifyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMultiPhotoEditActivity target = this.target;
    // Stops a second unbind, which would otherwise call into the listener fields that were already
    // set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageContainerLayout = null;
    target.mTextContentLayout = null;
    target.mTextPreviewImgView = null;
    target.mTextModifyEditText = null;
    target.mImageRecyclerView = null;
    target.mTextRecyclerView = null;
    target.mEditSelectorLayout = null;
    target.mImageTxtView = null;
    target.mTextTxtView = null;
    target.mAnimMaskView = null;

    // Removing the listeners drops the anonymous listeners, each of which holds the activity
    // through the captured target.
    textModifyEditView.setOnFocusChangeListener(null);
    textModifyEditView = null;
    imageEditView.setOnClickListener(null);
    imageEditView = null;
    textEditView.setOnClickListener(null);
    textEditView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    makeView.setOnClickListener(null);
    makeView = null;
    textModifyClickView.setOnClickListener(null);
    textModifyClickView = null;
  }
}
