/*
 * Connects a VipActivity to its inflated view tree. The constructor looks up fourteen views into
 * the activity's fields and attaches debounced click listeners to six views, and each listener
 * forwards to one handler on the activity. The six clicked views are also held here, so unbind can
 * null the activity's fields and detach those listeners. unbind can run only once after the
 * constructor.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VipActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released and makes a second
   * unbind throw.
   */
  private VipActivity target;

  /**
   * The six View fields keep the click targets so unbind can later remove their listeners.
   */
  private View commitOrderView;

  private View backView;

  private View contactUsView;

  private View moreView;

  private View personalVipView;

  private View enterpriseVipView;

  /**
   * Each findRequired call throws an IllegalStateException naming the quoted field or method when
   * the id is absent from source. The AsType variants also check the view's class, so a layout
   * without one of these ids fails here instead of leaving a null field.
   */
  @UiThread
  public VipActivity_ViewBinding(final VipActivity target, View source) {
    this.target = target;

    View view;
    target.mAvatarImgView = Utils.findRequiredViewAsType(source, R.id.imgv_avatar, "field 'mAvatarImgView'", ImageView.class);
    target.mUsernameTxtView = Utils.findRequiredViewAsType(source, R.id.txt_username, "field 'mUsernameTxtView'", TextView.class);
    target.mVipIconImgView = Utils.findRequiredViewAsType(source, R.id.imgv_vip_icon, "field 'mVipIconImgView'", ImageView.class);
    target.mUsefulDateTxtView = Utils.findRequiredViewAsType(source, R.id.txt_useful_date, "field 'mUsefulDateTxtView'", TextView.class);
    target.mPersonalVipTxtView = Utils.findRequiredViewAsType(source, R.id.txt_personal_vip, "field 'mPersonalVipTxtView'", TextView.class);
    target.mPersonalUnderlineView = Utils.findRequiredView(source, R.id.view_personal_underline, "field 'mPersonalUnderlineView'");
    target.mEnterpriseVipTxtView = Utils.findRequiredViewAsType(source, R.id.txt_enterprise_vip, "field 'mEnterpriseVipTxtView'", TextView.class);
    target.mEnterpriseUnderlineView = Utils.findRequiredView(source, R.id.view_enterprise_underline, "field 'mEnterpriseUnderlineView'");
    target.mVipDetailVp = Utils.findRequiredViewAsType(source, R.id.vp_vip_detail, "field 'mVipDetailVp'", ViewPager.class);
    target.mVipDiscountContentLayout = Utils.findRequiredViewAsType(source, R.id.llayout_vip_discount_content, "field 'mVipDiscountContentLayout'", LinearLayout.class);
    target.mVipDiscountDescTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_desc, "field 'mVipDiscountDescTxtView'", TextView.class);
    target.mVipDiscountCountdownTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_countdown, "field 'mVipDiscountCountdownTxtView'", TextView.class);
    target.mVipPriceTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_price, "field 'mVipPriceTxtView'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both; castView then checks the type of the view already found.
    view = Utils.findRequiredView(source, R.id.txt_commit_order, "field 'mCommitOrderTxtView' and method 'onCommitOrderClick'");
    target.mCommitOrderTxtView = Utils.castView(view, R.id.txt_commit_order, "field 'mCommitOrderTxtView'", TextView.class);
    commitOrderView = view;
    // The debouncing listener filters rapid repeated clicks before forwarding, so a fast double
    // tap does not reach onCommitOrderClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommitOrderClick();
      }
    });
    // The remaining five views are bound only for clicks, so they set no activity field, but each
    // is still kept here for unbind.
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_contact_us, "method 'onContactUsClick'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactUsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_more, "method 'onMoreClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clayout_personal_vip, "method 'onPersonalVipClick'");
    personalVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonalVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clayout_enterprise_vip, "method 'onEnterpriseVipClick'");
    enterpriseVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnterpriseVipClick();
      }
    });
  }

  /**
   * The first call clears target and any later call throws. The activity's fields are nulled and
   * every listener is removed, because those anonymous listeners hold the activity and would
   * otherwise keep it reachable from the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    VipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImgView = null;
    target.mUsernameTxtView = null;
    target.mVipIconImgView = null;
    target.mUsefulDateTxtView = null;
    target.mPersonalVipTxtView = null;
    target.mPersonalUnderlineView = null;
    target.mEnterpriseVipTxtView = null;
    target.mEnterpriseUnderlineView = null;
    target.mVipDetailVp = null;
    target.mVipDiscountContentLayout = null;
    target.mVipDiscountDescTxtView = null;
    target.mVipDiscountCountdownTxtView = null;
    target.mVipPriceTxtView = null;
    target.mCommitOrderTxtView = null;

    commitOrderView.setOnClickListener(null);
    commitOrderView = null;
    backView.setOnClickListener(null);
    backView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    personalVipView.setOnClickListener(null);
    personalVipView = null;
    enterpriseVipView.setOnClickListener(null);
    enterpriseVipView = null;
  }
}
