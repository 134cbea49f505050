/*
 * Wires MineFragment2 to its layout for ButterKnife: the constructor looks up each required view
 * under source, assigns the typed ones to the fragment's fields and attaches click listeners that
 * call the fragment's handlers. Every clickable view is also kept in a field of this class so
 * unbind can remove its listener. unbind may run once; it clears the fragment's fields and then
 * each listener.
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

import com.dalnevel.poster.ui.widget.SettingItemView;
import com.pinma.poster.R;

public class MineFragment2_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private MineFragment2 target;

  /**
   * Clickable views kept only so unbind can detach their listeners; some, such as the works and
   * collect items, have no field in the fragment at all.
   */
  private View avatarView;

  private View nameView;

  private View introduceView;

  private View openVipBgView;

  private View openVipView;

  private View aboutView;

  private View workItemView;

  private View collectItemView;

  private View settingItemView;

  private View questionItemView;

  private View encourageItemView;

  @UiThread
  public MineFragment2_ViewBinding(MineFragment2 target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, using the description string in its message,
    // and castView fails if the view has another type, so a layout mismatch shows at bind time
    // rather than on a click.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'mAvatarImgView' and method 'onUserInfoClick'");
    target.mAvatarImgView = Utils.castView(view, R.id.ivAvatar, "field 'mAvatarImgView'", ImageView.class);
    avatarView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap
    // does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    // Avatar, name and description all route to the same onUserInfoClick handler.
    view = Utils.findRequiredView(source, R.id.tvName, "field 'mNameTxtView' and method 'onUserInfoClick'");
    target.mNameTxtView = Utils.castView(view, R.id.tvName, "field 'mNameTxtView'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvIntroduce, "field 'mIntroduceTxtView' and method 'onUserInfoClick'");
    target.mIntroduceTxtView = Utils.castView(view, R.id.tvIntroduce, "field 'mIntroduceTxtView'", TextView.class);
    introduceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    // Background and text of the VIP banner both call onOpenVipClick.
    view = Utils.findRequiredView(source, R.id.ivOpenVipBg, "field 'mOpenVipBgImgView' and method 'onOpenVipClick'");
    target.mOpenVipBgImgView = Utils.castView(view, R.id.ivOpenVipBg, "field 'mOpenVipBgImgView'", ImageView.class);
    openVipBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOpenVip, "field 'mOpenVipTxtView' and method 'onOpenVipClick'");
    target.mOpenVipTxtView = Utils.castView(view, R.id.tvOpenVip, "field 'mOpenVipTxtView'", TextView.class);
    openVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenVipClick();
      }
    });
    // These two views get fields but no listener, so they are looked up with
    // findRequiredViewAsType and not kept in this class.
    target.mVipMarkImgView = Utils.findRequiredViewAsType(source, R.id.ivVipIcon, "field 'mVipMarkImgView'", ImageView.class);
    target.mWorksRecyView = Utils.findRequiredViewAsType(source, R.id.rvWorksPreview, "field 'mWorksRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.item_about, "field 'mAboutCustomView' and method 'onAboutClick'");
    target.mAboutCustomView = Utils.castView(view, R.id.item_about, "field 'mAboutCustomView'", SettingItemView.class);
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAboutClick();
      }
    });
    // The remaining items have handlers but no field in the fragment; only their listener is
    // attached.
    view = Utils.findRequiredView(source, R.id.itemWork, "method 'onWorksClick'");
    workItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWorksClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemCollect, "method 'onCollectClick'");
    collectItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_setting, "method 'onSettingClick'");
    settingItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_question, "method 'onQuestionClick'");
    questionItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuestionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_encourage, "method 'onEncourageClick'");
    encourageItemView = view;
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
    // The target is read into a local and the field nulled before anything else, so a second call
    // throws instead of clearing twice.
    MineFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImgView = null;
    target.mNameTxtView = null;
    target.mIntroduceTxtView = null;
    target.mOpenVipBgImgView = null;
    target.mOpenVipTxtView = null;
    target.mVipMarkImgView = null;
    target.mWorksRecyView = null;
    target.mAboutCustomView = null;

    // Removing each listener drops the view's reference to the anonymous listener, which captures
    // the fragment, so views that outlive the fragment do not keep it reachable.
    avatarView.setOnClickListener(null);
    avatarView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    introduceView.setOnClickListener(null);
    introduceView = null;
    openVipBgView.setOnClickListener(null);
    openVipBgView = null;
    openVipView.setOnClickListener(null);
    openVipView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    workItemView.setOnClickListener(null);
    workItemView = null;
    collectItemView.setOnClickListener(null);
    collectItemView = null;
    settingItemView.setOnClickListener(null);
    settingItemView = null;
    questionItemView.setOnClickListener(null);
    questionItemView = null;
    encourageItemView.setOnClickListener(null);
    encourageItemView = null;
  }
}
