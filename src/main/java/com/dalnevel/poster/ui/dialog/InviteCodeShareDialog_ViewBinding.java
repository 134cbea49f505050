/*
 * Connects an InviteCodeShareDialog's four share layouts to its click handlers, one for each share
 * target. No view is stored on the dialog itself. The views are kept here only so unbind() can
 * detach their listeners at most once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class InviteCodeShareDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(), which uses null to tell that the bindings are already gone.
   */
  private InviteCodeShareDialog target;

  private View wechatShareView;

  private View momentShareView;

  private View qqShareView;

  private View qzoneShareView;

  /**
   * Must run on the UI thread after inflation; each missing id makes Utils throw, naming the
   * quoted handler method.
   */
  @UiThread
  public InviteCodeShareDialog_ViewBinding(final InviteCodeShareDialog target, View source) {
    this.target = target;

    View view;
    // Each layout gets a debouncing listener that ignores a repeat click until the first has been
    // handled, so one tap starts one share.
    view = Utils.findRequiredView(source, R.id.llayout_wechat_share, "method 'onShareWechatClick'");
    wechatShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareWechatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_moment_share, "method 'onShareMomentClick'");
    momentShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareMomentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_qq_share, "method 'onShareQQClick'");
    qqShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareQQClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_qzone_share, "method 'onShareQZoneClick'");
    qzoneShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareQZoneClick();
      }
    });
  }

  /**
   * Must be called at most once, after which the dialog gets no more click calls.
   */
  @Override
  @CallSuper
  public void unbind() {
    InviteCodeShareDialog target = this.target;
    // A second call throws instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing each listener before dropping the view keeps the views from holding anonymous
    // classes tied to the dialog.
    wechatShareView.setOnClickListener(null);
    wechatShareView = null;
    momentShareView.setOnClickListener(null);
    momentShareView = null;
    qqShareView.setOnClickListener(null);
    qqShareView = null;
    qzoneShareView.setOnClickListener(null);
    qzoneShareView = null;
  }
}
