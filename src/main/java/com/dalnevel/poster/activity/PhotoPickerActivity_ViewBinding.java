/*
 * Connects PhotoPickerActivity to its layout. The constructor looks up each view by id in source,
 * stores it in the activity's fields, and attaches debouncing click listeners that call
 * onConfirmClick, onBackClick and onPhotoListClick. unbind must be called once, after which it
 * nulls those fields and removes the listeners.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class PhotoPickerActivity_ViewBinding implements Unbinder {
  private PhotoPickerActivity target;

  /**
   * Clickable views are kept here so unbind can remove their listeners, including the back image,
   * which has no field in the activity.
   */
  private View confirmTxtView;

  private View backImgView;

  private View photoListTxtView;

  @UiThread
  public PhotoPickerActivity_ViewBinding(PhotoPickerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.txt_confirm, "field 'mConfirmTxtView' and method 'onConfirmClick'");
    target.mConfirmTxtView = Utils.castView(view, R.id.txt_confirm, "field 'mConfirmTxtView'", TextView.class);
    confirmTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
    target.mPhotoListRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_photo_list, "field 'mPhotoListRecyView'", RecyclerView.class);
    target.mAlbumListRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_album_list, "field 'mAlbumListRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_photo_list, "method 'onPhotoListClick'");
    photoListTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhotoListClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoPickerActivity target = this.target;
    // Target is cleared on the first call, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirmTxtView = null;
    target.mPhotoListRecyView = null;
    target.mAlbumListRecyView = null;

    // Removing the listeners drops the anonymous classes that hold the activity.
    confirmTxtView.setOnClickListener(null);
    confirmTxtView = null;
    backImgView.setOnClickListener(null);
    backImgView = null;
    photoListTxtView.setOnClickListener(null);
    photoListTxtView = null;
  }
}
