/*
 * Connects DesignDetailActivity's five text-view fields and its back-image click to views found
 * under a source view, and undoes both on unbind. The constructor runs on the UI thread once the
 * layout exists. unbind may run only once per instance.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class DesignDetailActivity_ViewBinding implements Unbinder {
  private DesignDetailActivity target;

  /**
   * Kept so that unbind can detach the click listener. The back image has no field of its own in
   * the activity.
   */
  private View backButton;

  @UiThread
  public DesignDetailActivity_ViewBinding(final DesignDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView, so a mismatched
    // layout fails at bind time rather than on first use.
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTitleTxtView'", TextView.class);
    target.mNameTxtView = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'mNameTxtView'", TextView.class);
    target.mCreateTimeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_create_time, "field 'mCreateTimeTxtView'", TextView.class);
    target.mFileSizeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_file_size, "field 'mFileSizeTxtView'", TextView.class);
    target.mDimensionTxtView = Utils.findRequiredViewAsType(source, R.id.txt_dimension, "field 'mDimensionTxtView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onCancelClick'");
    backButton = view;
    // The debouncing listener drops a click that arrives while an earlier click is still pending.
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
    // Clearing target before anything else makes a second unbind throw instead of nulling the
    // fields twice.
    DesignDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxtView = null;
    target.mNameTxtView = null;
    target.mCreateTimeTxtView = null;
    target.mFileSizeTxtView = null;
    target.mDimensionTxtView = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
