/*
 * Connects a DesignSavePromptDialog to the views inside its inflated layout: three views are
 * stored into the dialog's fields, and four views get click listeners that call the dialog's
 * onHDPayClick, onSDClick, onHDVipClick and onCancelClick handlers. The constructor does all the
 * lookups at once. unbind() later clears both the fields and the listeners. It must be called at
 * most once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class DesignSavePromptDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog while bound; unbind() sets it to null and uses that as its "already cleared"
   * marker.
   */
  private DesignSavePromptDialog target;

  private View hdPayView;

  private View sdDescView;

  private View hdVipView;

  private View cancelView;

  /**
   * Must run on the UI thread after the layout is inflated; any missing id makes Utils throw, and
   * the quoted field or method text names the culprit in the error.
   */
  @UiThread
  public DesignSavePromptDialog_ViewBinding(final DesignSavePromptDialog target, View source) {
    this.target = target;

    View view;
    target.mHDVipIconImgView = Utils.findRequiredViewAsType(source, R.id.imgv_hd_vip_icon, "field 'mHDVipIconImgView'", ImageView.class);
    // The pay layout is both a stored field and a click source, so it is looked up once and then
    // cast to ConstraintLayout.
    view = Utils.findRequiredView(source, R.id.clayout_hd_pay, "field 'mHDPayLayout' and method 'onHDPayClick'");
    target.mHDPayLayout = Utils.castView(view, R.id.clayout_hd_pay, "field 'mHDPayLayout'", ConstraintLayout.class);
    hdPayView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap cannot run onHDPayClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHDPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_sd_desc, "field 'mSDDescTxtView' and method 'onSDClick'");
    target.mSDDescTxtView = Utils.castView(view, R.id.txt_sd_desc, "field 'mSDDescTxtView'", TextView.class);
    sdDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSDClick();
      }
    });
    // This view and the cancel view only carry click handlers; they are kept in fields just so
    // unbind() can detach their listeners.
    view = Utils.findRequiredView(source, R.id.clayout_hd_vip, "method 'onHDVipClick'");
    hdVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHDVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onCancelClick'");
    cancelView = view;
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
    DesignSavePromptDialog target = this.target;
    // A second unbind() fails fast instead of silently clearing already-null state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHDVipIconImgView = null;
    target.mHDPayLayout = null;
    target.mSDDescTxtView = null;

    // The listeners are removed before the references are dropped, so the views stop holding
    // anonymous classes that point back at the dialog.
    hdPayView.setOnClickListener(null);
    hdPayView = null;
    sdDescView.setOnClickListener(null);
    sdDescView = null;
    hdVipView.setOnClickListener(null);
    hdVipView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
