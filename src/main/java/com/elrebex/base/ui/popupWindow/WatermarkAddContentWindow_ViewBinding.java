/*
 * Wires the nine clickable views of a WatermarkAddContentWindow. The eight content items all route
 * to onContentItemClick with the tapped view, and the cancel text routes to onCancelClick. Each
 * view is stored so that unbind can detach its listener. The window has no bound fields, so
 * nothing is assigned into it. The listeners are debounced, which collapses rapid repeat taps.
 */
package com.elrebex.base.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class WatermarkAddContentWindow_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and its null state is what marks the bindings as
   * cleared.
   */
  private WatermarkAddContentWindow target;

  private View textContentView;

  private View wechatContentView;

  private View weiboContentView;

  private View qqContentView;

  private View weidianContentView;

  private View taobaoContentView;

  private View phoneContentView;

  private View mailContentView;

  private View cancelView;

  @UiThread
  public WatermarkAddContentWindow_ViewBinding(final WatermarkAddContentWindow target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing from the inflated layout, so all nine views must
    // exist.
    view = Utils.findRequiredView(source, R.id.flayout_text_content, "method 'onContentItemClick'");
    textContentView = view;
    // Passing the tapped view through lets the single handler tell the items apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flayout_wechat_content, "method 'onContentItemClick'");
    wechatContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flayout_weibo_content, "method 'onContentItemClick'");
    weiboContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flayout_qq_content, "method 'onContentItemClick'");
    qqContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flayout_weidian_content, "method 'onContentItemClick'");
    weidianContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flayout_taobao_content, "method 'onContentItemClick'");
    taobaoContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flayout_phone_content, "method 'onContentItemClick'");
    phoneContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flayout_mail_content, "method 'onContentItemClick'");
    mailContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentItemClick(p0);
      }
    });
    // Cancel is the only view here routed to a handler that takes no argument.
    view = Utils.findRequiredView(source, R.id.txt_watermark_content_canceladd, "method 'onCancelClick'");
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
    // Guards against a second call, which would otherwise reach the nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching each listener drops the view's reference to the window, and nulling the field
    // releases the view.
    textContentView.setOnClickListener(null);
    textContentView = null;
    wechatContentView.setOnClickListener(null);
    wechatContentView = null;
    weiboContentView.setOnClickListener(null);
    weiboContentView = null;
    qqContentView.setOnClickListener(null);
    qqContentView = null;
    weidianContentView.setOnClickListener(null);
    weidianContentView = null;
    taobaoContentView.setOnClickListener(null);
    taobaoContentView = null;
    phoneContentView.setOnClickListener(null);
    phoneContentView = null;
    mailContentView.setOnClickListener(null);
    mailContentView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
