/*
 * Binds WebViewActivity's title bar and ActiveWebView from the inflated view tree, and throws if
 * either id is absent or has the wrong type. unbind nulls both fields and can run only once, since
 * a second call throws.
 */
package com.dalnevel.poster.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.ActiveWebView;
import com.dalnevel.poster.ui.TitleBar;
import com.pinma.poster.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
    target.mActiveWebView = Utils.findRequiredViewAsType(source, R.id.customv_active_webview, "field 'mActiveWebView'", ActiveWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mActiveWebView = null;
  }
}
