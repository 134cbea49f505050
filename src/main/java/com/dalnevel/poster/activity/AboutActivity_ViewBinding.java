/*
 * Connects AboutActivity's annotated fields and click handlers to the views of an inflated layout,
 * and later undoes that. The constructor finds each required view by id, casts and assigns it to
 * the matching activity field, and installs a DebouncingOnClickListener that calls the matching
 * activity method. It keeps every clicked view in a field of its own. unbind clears the activity's
 * fields, removes every listener and drops the kept views, and it can succeed only once per
 * instance.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.widget.AboutItemView;
import com.pinma.poster.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind; unbind uses its null state to refuse a second
   * call.
   */
  private AboutActivity target;

  /**
   * These view fields exist only so unbind can remove the listeners installed on them.
   */
  private View viewNewVersion;

  private View viewAppUpdate;

  private View viewQqGroup;

  private View viewWechat;

  private View viewWeibo;

  private View viewEmail;

  private View viewUserAgreement;

  private View viewPrivacyPolicy;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
    // This id serves both a field and update(), so one lookup supplies the cast for the field and
    // the view for the listener.
    view = Utils.findRequiredView(source, R.id.tv_app_new_version, "field 'mTvNewAppVersion' and method 'update'");
    target.mTvNewAppVersion = Utils.castView(view, R.id.tv_app_new_version, "field 'mTvNewAppVersion'", TextView.class);
    viewNewVersion = view;
    // The debouncing listener ignores clicks that follow too closely on a handled one, so a double
    // tap does not open two update dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.update();
      }
    });
    // The update button shares update() with the new-version label, so either view opens the same
    // dialog.
    view = Utils.findRequiredView(source, R.id.tv_app_update, "field 'mtvAppUpdate' and method 'update'");
    target.mtvAppUpdate = Utils.castView(view, R.id.tv_app_update, "field 'mtvAppUpdate'", TextView.class);
    viewAppUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.update();
      }
    });
    // The four contact items follow the same pattern: one lookup, a cast to AboutItemView for the
    // field, and a listener calling that item's click method.
    view = Utils.findRequiredView(source, R.id.item_qq_group, "field 'mItemQqGroup' and method 'clickQqGroup'");
    target.mItemQqGroup = Utils.castView(view, R.id.item_qq_group, "field 'mItemQqGroup'", AboutItemView.class);
    viewQqGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQqGroup();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_wechat, "field 'mItemWechat' and method 'clickWechat'");
    target.mItemWechat = Utils.castView(view, R.id.item_wechat, "field 'mItemWechat'", AboutItemView.class);
    viewWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWechat();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_weibo, "field 'mItemWeibo' and method 'clickWeibo'");
    target.mItemWeibo = Utils.castView(view, R.id.item_weibo, "field 'mItemWeibo'", AboutItemView.class);
    viewWeibo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWeibo();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_email, "field 'mItemEmail' and method 'clickEmail'");
    target.mItemEmail = Utils.castView(view, R.id.item_email, "field 'mItemEmail'", AboutItemView.class);
    viewEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEmail();
      }
    });
    // The agreement and privacy links have no activity field, so only the view is kept, for unbind
    // to detach its listener.
    view = Utils.findRequiredView(source, R.id.txt_user_agreement, "method 'clickUserAgree'");
    viewUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUserAgree();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_privacy_policy, "method 'clickPrivacyPolicy'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrivacyPolicy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first makes a second unbind throw
    // IllegalStateException instead of clearing again.
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from reaching views of a layout that is no longer
    // bound.
    target.mTvAppVersion = null;
    target.mTvNewAppVersion = null;
    target.mtvAppUpdate = null;
    target.mItemQqGroup = null;
    target.mItemWechat = null;
    target.mItemWeibo = null;
    target.mItemEmail = null;

    // The listeners hold the activity as target, so removing them stops the views from keeping it
    // reachable after unbind.
    viewNewVersion.setOnClickListener(null);
    viewNewVersion = null;
    viewAppUpdate.setOnClickListener(null);
    viewAppUpdate = null;
    viewQqGroup.setOnClickListener(null);
    viewQqGroup = null;
    viewWechat.setOnClickListener(null);
    viewWechat = null;
    viewWeibo.setOnClickListener(null);
    viewWeibo = null;
    viewEmail.setOnClickListener(null);
    viewEmail = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
  }
}
