/*
 * Binds WorksRenameActivity's title bar and name field by id, and throws if either view is missing
 * or of the wrong type. No click handlers are bound here. unbind clears both fields and throws if
 * it is called twice.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.TitleBar;
import com.pinma.poster.R;

public class WorksRenameActivity_ViewBinding implements Unbinder {
  private WorksRenameActivity target;

  @UiThread
  public WorksRenameActivity_ViewBinding(WorksRenameActivity target, View source) {
    this.target = target;

    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.customv_titlebar, "field 'mTitlebar'", TitleBar.class);
    target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mNameEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorksRenameActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTitlebar = null;
    target.mNameEditText = null;
  }
}
