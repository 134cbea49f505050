/*
 * Binding class for EmptyPageView's three @BindView fields, used by ButterKnife.bind. The
 * constructor finds each view in source and assigns it to the target. unbind clears the fields and
 * can only succeed once.
 */
package com.elrebex.base.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class EmptyPageView_ViewBinding implements Unbinder {
  private EmptyPageView target;

  @UiThread
  public EmptyPageView_ViewBinding(EmptyPageView target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws when the id is missing or the view has another
    // type. The description string names the field in that error.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", Button.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyPageView target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.btnAction = null;
    target.ivImage = null;
  }
}
