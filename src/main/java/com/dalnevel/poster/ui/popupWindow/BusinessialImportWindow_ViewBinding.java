/*
 * Puts the checkbox into BusinessialImportWindow's mNotAskingCheckBox field and routes taps on the
 * close icon and the import button to their handlers. unbind reverses all three links, once.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class BusinessialImportWindow_ViewBinding implements Unbinder {
  private BusinessialImportWindow target;

  private View closeView;

  private View goImportView;

  @UiThread
  public BusinessialImportWindow_ViewBinding(final BusinessialImportWindow target, View source) {
    this.target = target;

    View view;
    // Assigns the field directly, which needs a non-private field. It throws if the id is missing
    // or the view is not a CheckBox.
    target.mNotAskingCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_not_asking, "field 'mNotAskingCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.imgv_close, "method 'onCloseClick'");
    closeView = view;
    // The debouncing listener filters out a rapid repeat tap, so one quick double tap runs the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_go_import, "method 'onGoImportClick'");
    goImportView = view;
    // The same guard keeps a double tap from reporting onImportConfirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoImportClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessialImportWindow target = this.target;
    // A second unbind throws. Clearing the listeners and the field releases what the views and the
    // window held.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotAskingCheckBox = null;

    closeView.setOnClickListener(null);
    closeView = null;
    goImportView.setOnClickListener(null);
    goImportView = null;
  }
}
