/*
 * Connects EditPhotoEffectStyleWindow's four bound view fields and its close handler to views
 * under the inflated content root, and clears them again in unbind. Every lookup is required, so a
 * layout that lacks one of these ids, or holds a view of another type, fails at construction
 * instead of later. The window's constructor uses these fields right after binding, so binding has
 * to come first.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class EditPhotoEffectStyleWindow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then throws.
   */
  private EditPhotoEffectStyleWindow target;

  private View viewClose;

  @UiThread
  public EditPhotoEffectStyleWindow_ViewBinding(final EditPhotoEffectStyleWindow target,
      View source) {
    this.target = target;

    target.mStyleContentListRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_style_content_list, "field 'mStyleContentListRecyView'", RecyclerView.class);
    target.mStyleColorListRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_style_color_list, "field 'mStyleColorListRecyView'", RecyclerView.class);
    target.mStyleThicknessContentLayout = Utils.findRequiredViewAsType(source, R.id.llayout_style_thickness_content, "field 'mStyleThicknessContentLayout'", LinearLayout.class);
    target.mStyleThicknessSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_style_thickness, "field 'mStyleThicknessSeekbar'", SeekBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imgv_close, "method 'onCloseClick'");
    viewClose = view;
    // The debounced listener passes the tap on to onCloseClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPhotoEffectStyleWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null; resetState checks each one and skips the views that are
    // gone.
    target.mStyleContentListRecyView = null;
    target.mStyleColorListRecyView = null;
    target.mStyleThicknessContentLayout = null;
    target.mStyleThicknessSeekbar = null;

    // Removing the listener drops the view's reference to the anonymous listener that captures
    // target.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
