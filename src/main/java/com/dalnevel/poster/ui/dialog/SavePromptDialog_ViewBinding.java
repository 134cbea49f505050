/*
 * Connects the three tappable views in SavePromptDialog's layout to its click handlers, and can
 * take those connections away again. The constructor looks each view up by id under source; a
 * missing id throws, with the handler's name in the message. Each view is kept so that unbind can
 * clear its listener.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class SavePromptDialog_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are active; unbind uses it as a guard so the bindings are cleared
   * only once.
   */
  private SavePromptDialog target;

  private View hdVipView;

  private View sdView;

  private View cancelView;

  @UiThread
  public SavePromptDialog_ViewBinding(final SavePromptDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.txt_hd_vip_desc, "method 'onHDVipClick'");
    hdVipView = view;
    // The debouncing listener filters out a rapid repeat tap, so onHDVipClick runs once per tap,
    // not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHDVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_sd_desc, "method 'onSDClick'");
    sdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSDClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onCancelClick'");
    cancelView = view;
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
    // A second call throws. Removing the click listeners drops the references the views held
    // through them to the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    hdVipView.setOnClickListener(null);
    hdVipView = null;
    sdView.setOnClickListener(null);
    sdView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
