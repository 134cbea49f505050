/*
 * Binds MineFragment to its layout with ButterKnife: the constructor looks up each view by id in
 * source, assigns the typed ones to the fragment's fields and attaches click listeners that call
 * the fragment's handler methods, and unbind undoes both steps. Several views share a handler, so
 * the avatar, name and introduction all open user info, the menu icon and the settings row both
 * call onMenuClick, and three cards go to onTeamSpaceClick. The private View fields keep a
 * reference to each clickable view so unbind can detach its listener. The constructor must run
 * first, and unbind can succeed only once.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in; unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private MineFragment target;

  /**
   * Each of the fifteen private View fields holds one clickable view solely so unbind can clear
   * its listener, including views the fragment itself has no field for.
   */
  private View viewAvatar;

  private View viewName;

  private View viewIntroduce;

  private View viewMenu;

  private View viewOpenVipBg;

  private View viewOpenVip;

  private View viewTeamInfoPanel;

  private View viewTeamDesignShare;

  private View viewOtherProducts;

  private View viewHelpCenter;

  private View viewSetting;

  private View viewPersonalSpace;

  private View viewTeamSpace;

  private View viewBusiness;

  private View viewEncourage;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // The quoted string only feeds the error message: findRequiredViewAsType throws if the id is
    // missing from source or the view is not the requested class.
    target.mUserInfoLayout = Utils.findRequiredViewAsType(source, R.id.clayout_userinfo, "field 'mUserInfoLayout'", ConstraintLayout.class);
    View view;
    // Avatar, name and introduction all call onUserInfoClick, so tapping anywhere in that block
    // behaves the same; the description names both the field and the method so a lookup failure
    // reports what depended on the view.
    view = Utils.findRequiredView(source, R.id.imgv_avatar, "field 'mAvatarImgView' and method 'onUserInfoClick'");
    target.mAvatarImgView = Utils.castView(view, R.id.imgv_avatar, "field 'mAvatarImgView'", ImageView.class);
    viewAvatar = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not run the handler
    // twice; it captures the final constructor parameter rather than this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_name, "field 'mNameTxtView' and method 'onUserInfoClick'");
    target.mNameTxtView = Utils.castView(view, R.id.txt_name, "field 'mNameTxtView'", TextView.class);
    viewName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_introduce, "field 'mIntroduceTxtView' and method 'onUserInfoClick'");
    target.mIntroduceTxtView = Utils.castView(view, R.id.txt_introduce, "field 'mIntroduceTxtView'", TextView.class);
    viewIntroduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    // The VIP mark is display only, so it is bound without a listener and gets no private View
    // field.
    target.mVipMarkImgView = Utils.findRequiredViewAsType(source, R.id.imgv_vip_mark, "field 'mVipMarkImgView'", ImageView.class);
    // The menu icon here and the settings row further down both route to onMenuClick.
    view = Utils.findRequiredView(source, R.id.imgv_menu, "field 'mMenuImgView' and method 'onMenuClick'");
    target.mMenuImgView = Utils.castView(view, R.id.imgv_menu, "field 'mMenuImgView'", ImageView.class);
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick();
      }
    });
    // The VIP background image and the open-VIP text both route to onVipInfoClick, widening the
    // tap area for the same action.
    view = Utils.findRequiredView(source, R.id.imgv_open_vip_bg, "field 'mOpenVipBgImgView' and method 'onVipInfoClick'");
    target.mOpenVipBgImgView = Utils.castView(view, R.id.imgv_open_vip_bg, "field 'mOpenVipBgImgView'", ImageView.class);
    viewOpenVipBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_open_vip, "field 'mOpenVipTxtView' and method 'onVipInfoClick'");
    target.mOpenVipTxtView = Utils.castView(view, R.id.txt_open_vip, "field 'mOpenVipTxtView'", TextView.class);
    viewOpenVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipInfoClick();
      }
    });
    target.mVipDescTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_description, "field 'mVipDescTxtView'", TextView.class);
    target.mWorksListRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_works_list, "field 'mWorksListRecyView'", RecyclerView.class);
    target.mTeamDispatchLayout = Utils.findRequiredViewAsType(source, R.id.llayout_team_dispatch, "field 'mTeamDispatchLayout'", LinearLayout.class);
    // onTeamSpaceClick is the only handler given the tapped view, since this card, the
    // design-share card and the team-space card all call it and only v tells them apart.
    view = Utils.findRequiredView(source, R.id.cardv_team_info_panel, "field 'mTeamInfoPanelCardView' and method 'onTeamSpaceClick'");
    target.mTeamInfoPanelCardView = Utils.castView(view, R.id.cardv_team_info_panel, "field 'mTeamInfoPanelCardView'", CardView.class);
    viewTeamInfoPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTeamSpaceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardv_team_design_share, "field 'mTeamDesignShareCardView' and method 'onTeamSpaceClick'");
    target.mTeamDesignShareCardView = Utils.castView(view, R.id.cardv_team_design_share, "field 'mTeamDesignShareCardView'", CardView.class);
    viewTeamDesignShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTeamSpaceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.clayout_other_products, "field 'mOtherProductsLayout' and method 'onOtherProductsClick'");
    target.mOtherProductsLayout = Utils.castView(view, R.id.clayout_other_products, "field 'mOtherProductsLayout'", ConstraintLayout.class);
    viewOtherProducts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOtherProductsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clayout_help_center, "field 'mHelpCenterLayout' and method 'onHelpCenterClick'");
    target.mHelpCenterLayout = Utils.castView(view, R.id.clayout_help_center, "field 'mHelpCenterLayout'", ConstraintLayout.class);
    viewHelpCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpCenterClick();
      }
    });
    // From here on each view is bound for its click alone: the fragment gets no field, so the
    // private View field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.clayout_setting, "method 'onMenuClick'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cardv_personal_space, "method 'onPersonalSpaceClick'");
    viewPersonalSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonalSpaceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cardv_team_space, "method 'onTeamSpaceClick'");
    viewTeamSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTeamSpaceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.clayout_business, "method 'onBusinessClick'");
    viewBusiness = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBusinessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clayout_encourage, "method 'onEncourageClick'");
    viewEncourage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEncourageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // Calling unbind twice throws rather than silently repeating the work; target is read into a
    // local first so it can be nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field that the constructor assigned on the fragment, so it keeps no
    // references to these views after unbinding.
    target.mUserInfoLayout = null;
    target.mAvatarImgView = null;
    target.mNameTxtView = null;
    target.mIntroduceTxtView = null;
    target.mVipMarkImgView = null;
    target.mMenuImgView = null;
    target.mOpenVipBgImgView = null;
    target.mOpenVipTxtView = null;
    target.mVipDescTxtView = null;
    target.mWorksListRecyView = null;
    target.mTeamDispatchLayout = null;
    target.mTeamInfoPanelCardView = null;
    target.mTeamDesignShareCardView = null;
    target.mOtherProductsLayout = null;
    target.mHelpCenterLayout = null;

    // Removing each listener breaks the link from the view back to the fragment, since every
    // listener captured target; the reference is then dropped as well.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewName.setOnClickListener(null);
    viewName = null;
    viewIntroduce.setOnClickListener(null);
    viewIntroduce = null;
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewOpenVipBg.setOnClickListener(null);
    viewOpenVipBg = null;
    viewOpenVip.setOnClickListener(null);
    viewOpenVip = null;
    viewTeamInfoPanel.setOnClickListener(null);
    viewTeamInfoPanel = null;
    viewTeamDesignShare.setOnClickListener(null);
    viewTeamDesignShare = null;
    viewOtherProducts.setOnClickListener(null);
    viewOtherProducts = null;
    viewHelpCenter.setOnClickListener(null);
    viewHelpCenter = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewPersonalSpace.setOnClickListener(null);
    viewPersonalSpace = null;
    viewTeamSpace.setOnClickListener(null);
    viewTeamSpace = null;
    viewBusiness.setOnClickListener(null);
    viewBusiness = null;
    viewEncourage.setOnClickListener(null);
    viewEncourage = null;
  }
}
