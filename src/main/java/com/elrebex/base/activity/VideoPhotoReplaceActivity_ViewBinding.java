/*
 * Binds the media pool view and the back button of VideoPhotoReplaceActivity, forwarding debounced
 * back clicks to onBackClick. unbind clears the field and the listener, and throws if called a
 * second time.
 */
package com.elrebex.base.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.ui.MediaSelectionView;
import com.pinma.poster.R;

public class VideoPhotoReplaceActivity_ViewBinding implements Unbinder {
  private VideoPhotoReplaceActivity target;

  private View backView;

  @UiThread
  public VideoPhotoReplaceActivity_ViewBinding(final VideoPhotoReplaceActivity target,
      View source) {
    this.target = target;

    View view;
    target.mMediaSelectionCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_photo_replace_media_pool, "field 'mMediaSelectionCtrl'", MediaSelectionView.class);
    // The back button is bound only for its click handler, so backView is kept solely to detach
    // that listener in unbind.
    view = Utils.findRequiredView(source, R.id.imgv_photo_replace_back, "method 'onBackClick'");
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
    VideoPhotoReplaceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaSelectionCtrl = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
