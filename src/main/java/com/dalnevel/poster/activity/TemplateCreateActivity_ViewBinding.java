/*
 * Wires a TemplateCreateActivity to its inflated layout. The constructor looks up the refresh
 * layout, the template list and the empty-page view by id and assigns them to the activity's
 * fields. It also routes debounced clicks on the close image to onCloseClick, and unbind undoes
 * all of this once.
 */
package com.dalnevel.poster.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.pinma.poster.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * TemplateCreateActivity_ViewBinding
 * 用于绑定TemplateCreateActivity.java文件中使用了注解，并进行控件初始化
 */

public class TemplateCreateActivity_ViewBinding implements Unbinder {
  private TemplateCreateActivity target;

  private View closeView;

  @UiThread
  public TemplateCreateActivity_ViewBinding(final TemplateCreateActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is missing from the
    // layout or the view has the wrong type, so the layout must contain all four views.
    target.mTemplateRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srlayout_template_refresh, "field 'mTemplateRefreshLayout'", SmartRefreshLayout.class);
    target.mTemplateContentRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_template_content, "field 'mTemplateContentRecyView'", RecyclerView.class);
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.customv_empty_page, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    view = Utils.findRequiredView(source, R.id.imgv_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateCreateActivity target = this.target;
    // A second unbind throws here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTemplateRefreshLayout = null;
    target.mTemplateContentRecyView = null;
    target.mEmptyPageCustomView = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
