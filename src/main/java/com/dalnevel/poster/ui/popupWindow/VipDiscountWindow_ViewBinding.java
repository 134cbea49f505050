/*
 * Connects a VipDiscountWindow to its inflated layout. The constructor looks up the four text
 * views and assigns them into the window's fields, then attaches debounced click listeners that
 * call the window's close and action handlers. unbind reverses this, clearing the fields, the
 * listeners and the saved target.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VipDiscountWindow_ViewBinding implements Unbinder {
  /**
   * Held so that unbind can reach the window; null means the bindings have already been cleared.
   */
  private VipDiscountWindow target;

  private View closeView;

  private View useView;

  private View moreView;

  @UiThread
  public VipDiscountWindow_ViewBinding(final VipDiscountWindow target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not a TextView, so the layout must
    // contain all four.
    target.mDiscountValueTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_value, "field 'mDiscountValueTxtView'", TextView.class);
    target.mRemainingHourTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_remaining_time_hour, "field 'mRemainingHourTxtView'", TextView.class);
    target.mRemainingMinuteTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_remaining_time_minute, "field 'mRemainingMinuteTxtView'", TextView.class);
    target.mRemainingSecondTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_remaining_time_second, "field 'mRemainingSecondTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgv_vip_discount_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // Both action views route to the same handler, which receives the clicked view as p0.
    view = Utils.findRequiredView(source, R.id.txt_vip_discount_use, "method 'onFunctionClick'");
    useView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_vip_discount_more, "method 'onFunctionClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VipDiscountWindow target = this.target;
    // A second call throws, because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDiscountValueTxtView = null;
    target.mRemainingHourTxtView = null;
    target.mRemainingMinuteTxtView = null;
    target.mRemainingSecondTxtView = null;

    // Removing each listener drops the view's reference to the window, and nulling the field
    // releases the view.
    closeView.setOnClickListener(null);
    closeView = null;
    useView.setOnClickListener(null);
    useView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
