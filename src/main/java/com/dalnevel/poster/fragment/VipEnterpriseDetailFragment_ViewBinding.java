/*
 * Binds the agreement text, price list and right-detail image of VipEnterpriseDetailFragment into
 * its fields, and sends agreement clicks to onAgreementClick. unbind clears the fields and the
 * click listener, and it may succeed only once.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VipEnterpriseDetailFragment_ViewBinding implements Unbinder {
  private VipEnterpriseDetailFragment target;

  /**
   * Kept so unbind can remove the click listener set on the agreement text.
   */
  private View agreementClickView;

  @UiThread
  public VipEnterpriseDetailFragment_ViewBinding(final VipEnterpriseDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // This single required lookup feeds both the field and the click handler, and it throws if the
    // id is missing from the layout.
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
    target.mVipRightDetailImgView = Utils.findRequiredViewAsType(source, R.id.imgv_vip_right_detail, "field 'mVipRightDetailImgView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipEnterpriseDetailFragment target = this.target;
    // Calling unbind twice throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgreementTxtView = null;
    target.mPriceListRecyView = null;
    target.mVipRightDetailImgView = null;

    // Detaching the listener drops the view's path back to the fragment.
    agreementClickView.setOnClickListener(null);
    agreementClickView = null;
  }
}
