/*
 * Attaches debounced click listeners for EditCopyWindow's two copy actions to views under its
 * content root, and detaches them in unbind. The window has no bound fields, so only the listeners
 * and the view references are kept here.
 */
package com.elrebex.base.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class EditCopyWindow_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second call throws IllegalStateException.
   */
  private EditCopyWindow target;

  private View viewCopyToCurrPage;

  private View viewCopyToOtherPage;

  @UiThread
  public EditCopyWindow_ViewBinding(final EditCopyWindow target, View source) {
    this.target = target;

    View view;
    // A required lookup, so the layout must contain this id or construction fails.
    view = Utils.findRequiredView(source, R.id.customv_copy_to_curr_page, "method 'onCopyToCurrPageClick'");
    viewCopyToCurrPage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyToCurrPageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.customv_copy_to_other_page, "method 'onCopyToOtherPageClick'");
    viewCopyToOtherPage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyToOtherPageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Removing the listeners drops the views' references to the anonymous listeners, which capture
    // target.
    viewCopyToCurrPage.setOnClickListener(null);
    viewCopyToCurrPage = null;
    viewCopyToOtherPage.setOnClickListener(null);
    viewCopyToOtherPage = null;
  }
}
