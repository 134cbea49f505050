/*
 * Connects BaseTipDialog's fields and click handlers to views in its inflated layout, and undoes
 * that in unbind. The constructor looks up each id in source, casts it to the field's type and
 * stores it on the target. The two buttons also get click listeners that call clickLeftButton and
 * clickRightButton.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class BaseTipDialog_ViewBinding implements Unbinder {
  private BaseTipDialog target;

  private View giveUpView;

  private View saveView;

  @UiThread
  public BaseTipDialog_ViewBinding(final BaseTipDialog target, View source) {
    this.target = target;

    View view;
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_give_up, "field 'mTvGiveUp' and method 'clickLeftButton'");
    target.mTvGiveUp = Utils.castView(view, R.id.tv_give_up, "field 'mTvGiveUp'", TextView.class);
    // Kept so unbind can still detach the click listener after the target's fields are cleared.
    giveUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLeftButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'mTvSave' and method 'clickRightButton'");
    target.mTvSave = Utils.castView(view, R.id.tv_save, "field 'mTvSave'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRightButton();
      }
    });
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTipDialog target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvContent = null;
    target.mTvGiveUp = null;
    target.mTvSave = null;
    target.mDivider = null;

    giveUpView.setOnClickListener(null);
    giveUpView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
