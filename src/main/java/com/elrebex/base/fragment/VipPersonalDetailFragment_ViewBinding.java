package com.elrebex.base.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

/**
 * Binds the agreement text and price list of VipPersonalDetailFragment into its fields and sends
 * agreement clicks to onAgreementClick. unbind clears both fields and the listener, and it may
 * succeed only once.
 */
public class VipPersonalDetailFragment_ViewBinding implements Unbinder {
  private VipPersonalDetailFragment target;

  /**
   * Kept so unbind can remove the click listener from the agreement text.
   */
  private View agreementClickView;

  @UiThread
  public VipPersonalDetailFragment_ViewBinding(final VipPersonalDetailFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup that throws if the layout lacks this id. The same view serves the field
    // and the click handler.
    view = Utils.findRequiredView(source, R.id.txt_vip_agreement, "field 'mAgreementTxtView' and method 'onAgreementClick'");
    target.mAgreementTxtView = Utils.castView(view, R.id.txt_vip_agreement, "field 'mAgreementTxtView'", TextView.class);
    agreementClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
    target.mPriceListRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_vip_price, "field 'mPriceListRecyView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipPersonalDetailFragment target = this.target;
    // A second unbind throws, because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgreementTxtView = null;
    target.mPriceListRecyView = null;

    // Removing the listener cuts the view's link back to the fragment.
    agreementClickView.setOnClickListener(null);
    agreementClickView = null;
  }
}
