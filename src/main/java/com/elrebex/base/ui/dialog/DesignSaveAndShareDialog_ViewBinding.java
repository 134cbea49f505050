/*
 * Binds the dialog's DesignSaveAndShareView field to its layout view and clears it again on
 * unbind.
 */
package com.elrebex.base.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrebex.base.ui.DesignSaveAndShareView;
import com.pinma.poster.R;

public class DesignSaveAndShareDialog_ViewBinding implements Unbinder {
  private DesignSaveAndShareDialog target;

  @UiThread
  public DesignSaveAndShareDialog_ViewBinding(DesignSaveAndShareDialog target, View source) {
    this.target = target;

    // Throws if the layout has no such id or the view found is not a DesignSaveAndShareView.
    target.mSaveAndShareView = Utils.findRequiredViewAsType(source, R.id.customv_save_and_design, "field 'mSaveAndShareView'", DesignSaveAndShareView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignSaveAndShareDialog target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveAndShareView = null;
  }
}
