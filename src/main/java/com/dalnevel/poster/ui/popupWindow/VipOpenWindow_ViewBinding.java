/*
 * Attaches debounced click listeners to the close icon and the two action views of a
 * VipOpenWindow, and detaches them in unbind. The window has no bound fields, so this class
 * assigns nothing into it and keeps each view only to undo its listener.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VipOpenWindow_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, after which a second unbind call throws.
   */
  private VipOpenWindow target;

  private View closeView;

  private View moreView;

  private View upgradeView;

  @UiThread
  public VipOpenWindow_ViewBinding(final VipOpenWindow target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the inflated layout. A layout change
    // that drops one of these views therefore fails at bind time, not on click.
    view = Utils.findRequiredView(source, R.id.imgv_vip_open_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_vip_open_more, "method 'onFunctionClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_vip_open_upgrade, "method 'onFunctionClick'");
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // There is nothing on the window to reset, so clearing the target and the three listeners is
    // all unbind needs to do.
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
  }
}
