/*
 * Binds the media pool, description text, slot list and Next button of
 * VideoPhotoSelectionActivity, and forwards debounced clicks on Next and back to onNextClick and
 * onBackClick. Each view is looked up by id in the source view and must exist. unbind clears the
 * fields and both listeners, and throws if called again.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.ui.MediaSelectionView;
import com.pinma.poster.R;

public class VideoPhotoSelectionActivity_ViewBinding implements Unbinder {
  private VideoPhotoSelectionActivity target;

  private View nextView;

  private View backView;

  @UiThread
  public VideoPhotoSelectionActivity_ViewBinding(final VideoPhotoSelectionActivity target,
      View source) {
    this.target = target;

    View view;
    target.mMediaSelectionCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_photo_selection_media_pool, "field 'mMediaSelectionCtrl'", MediaSelectionView.class);
    target.mUploadDescTxtView = Utils.findRequiredViewAsType(source, R.id.txt_photo_selection_upload_desc, "field 'mUploadDescTxtView'", TextView.class);
    target.mHandleRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyv_photo_selection_handle_content, "field 'mHandleRecyclerView'", RecyclerView.class);
    // The Next button is both a field and a click source, so it is found once, cast for the field,
    // and the plain view is kept in nextView for unbinding.
    view = Utils.findRequiredView(source, R.id.btn_photo_selection_next, "field 'mNextBtn' and method 'onNextClick'");
    target.mNextBtn = Utils.castView(view, R.id.btn_photo_selection_next, "field 'mNextBtn'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    // The back button has no field in the activity; backView exists only so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.imgv_photo_selection_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPhotoSelectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes any later unbind fail at the check above.
    this.target = null;

    target.mMediaSelectionCtrl = null;
    target.mUploadDescTxtView = null;
    target.mHandleRecyclerView = null;
    target.mNextBtn = null;

    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
