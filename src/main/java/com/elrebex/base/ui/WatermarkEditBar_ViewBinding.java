/*
 * Links WatermarkEditBar's fields to the views in its layout by id and attaches click handlers.
 * The three tab views call onEditEntryClick and the close image calls onCloseClick. Each view is
 * required, so a missing id fails with a message naming the field or method. unbind clears the
 * fields and detaches the handlers, and calling it a second time throws.
 */
package com.elrebex.base.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class WatermarkEditBar_ViewBinding implements Unbinder {
  private WatermarkEditBar target;

  /**
   * The clicked views are kept here so unbind can remove their click listeners, even the close
   * view, which has no field on the bar.
   */
  private View contentTabView;

  private View styleTabView;

  private View tileTabView;

  private View closeView;

  @UiThread
  public WatermarkEditBar_ViewBinding(final WatermarkEditBar target, View source) {
    this.target = target;

    View view;
    // Each tab view is both stored in its field and wired to onEditEntryClick, which tells the
    // tabs apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.txt_watermark_edit_content, "field 'mContentTxtView' and method 'onEditEntryClick'");
    target.mContentTxtView = Utils.castView(view, R.id.txt_watermark_edit_content, "field 'mContentTxtView'", TextView.class);
    contentTabView = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditEntryClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_watermark_edit_style, "field 'mStyleTxtView' and method 'onEditEntryClick'");
    target.mStyleTxtView = Utils.castView(view, R.id.txt_watermark_edit_style, "field 'mStyleTxtView'", TextView.class);
    styleTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditEntryClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_watermark_edit_tile, "field 'mTileTxtView' and method 'onEditEntryClick'");
    target.mTileTxtView = Utils.castView(view, R.id.txt_watermark_edit_tile, "field 'mTileTxtView'", TextView.class);
    tileTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditEntryClick(v);
      }
    });
    target.mContentEditCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_watermark_content_edit, "field 'mContentEditCtrl'", WatermarkContentEditView.class);
    target.mStyleEditCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_watermark_style_edit, "field 'mStyleEditCtrl'", WatermarkStyleEditView.class);
    target.mTileEditCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_watermark_tile_edit, "field 'mTileEditCtrl'", WatermarkTileEditView.class);
    // The close image is looked up only to attach onCloseClick.
    view = Utils.findRequiredView(source, R.id.imgv_watermark_edit_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WatermarkEditBar target = this.target;
    // Clearing target first makes a second unbind fail here instead of working on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentTxtView = null;
    target.mStyleTxtView = null;
    target.mTileTxtView = null;
    target.mContentEditCtrl = null;
    target.mStyleEditCtrl = null;
    target.mTileEditCtrl = null;

    contentTabView.setOnClickListener(null);
    contentTabView = null;
    styleTabView.setOnClickListener(null);
    styleTabView = null;
    tileTabView.setOnClickListener(null);
    tileTabView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
