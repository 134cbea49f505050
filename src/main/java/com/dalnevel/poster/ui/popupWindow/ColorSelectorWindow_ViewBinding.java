/*
 * Binds ColorSelectorWindow's two RecyclerView fields and its cancel and confirm click handlers to
 * views found under a given root, and undoes this in unbind. Every lookup is required, so the
 * constructor fails at once if the inflated layout lacks one of these ids. A binding can be
 * unbound only once, because a second call throws.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class ColorSelectorWindow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private ColorSelectorWindow target;

  private View viewCancel;

  private View viewConfirm;

  @UiThread
  public ColorSelectorWindow_ViewBinding(final ColorSelectorWindow target, View source) {
    this.target = target;

    target.mSelectedColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyv_selected_color_list, "field 'mSelectedColorRecyclerView'", RecyclerView.class);
    target.mTotalColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyv_total_color_list, "field 'mTotalColorRecyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imgv_cancel, "method 'onCancelClick'");
    viewCancel = view;
    // The debounced listener passes the tap straight on to the window's cancel handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_confirm, "method 'onConfirmClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorSelectorWindow target = this.target;
    // Throws instead of returning quietly, so a double unbind is reported.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectedColorRecyclerView = null;
    target.mTotalColorRecyclerView = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // anonymous listeners that capture target.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
