/*
 * Binds the login screen's views to LoginActivity's fields and attaches its click handlers, all
 * inside the constructor, and undoes both in unbind. Each lookup goes through ButterKnife's Utils,
 * which throws if the id is missing from the source view or the view has the wrong type. The
 * description string passed with each lookup only feeds that error message. Each clickable view is
 * also kept in a private field so unbind can detach its listener later. Build one instance per
 * source view on the UI thread, and call unbind at most once.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.widget.ThirdAccountLayout;
import com.pinma.poster.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity being bound. unbind sets it to null, which marks the binding as cleared and
   * makes a second unbind fail.
   */
  private LoginActivity target;

  /**
   * This field and the nine view fields below it only keep the clickable views so unbind can
   * remove their listeners. They are not exposed to the activity.
   */
  private View viewPasswordVisibility;

  private View viewVerificationCode;

  private View viewCheckoutLoginType;

  private View viewLogin;

  private View viewRegister;

  private View viewForgetPassword;

  private View viewUserAgreement;

  private View viewPrivacyPolicy;

  private View viewBack;

  private View viewProtocolContent;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the view and casts it in one step, and suits views that are
    // bound as fields but have no click method.
    target.mContentWrapperLayout = Utils.findRequiredViewAsType(source, R.id.llayout_content_wrapper, "field 'mContentWrapperLayout'", LinearLayout.class);
    // A view that is both a field and a click target is looked up once. It is then cast for the
    // field and kept in the local for the listener.
    view = Utils.findRequiredView(source, R.id.tv_checkout_login_type, "field 'mTvCheckoutLoginType' and method 'clickLoginType'");
    target.mTvCheckoutLoginType = Utils.castView(view, R.id.tv_checkout_login_type, "field 'mTvCheckoutLoginType'", TextView.class);
    viewCheckoutLoginType = view;
    // The debouncing listener drops rapid repeated clicks before it forwards a click to the
    // activity method. Every click handler below uses the same pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLoginType();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_password_visibility, "field 'mIvPasswordVisibility' and method 'clickPasswordVisibility'");
    target.mIvPasswordVisibility = Utils.castView(view, R.id.iv_password_visibility, "field 'mIvPasswordVisibility'", ImageView.class);
    viewPasswordVisibility = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPasswordVisibility();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verification_code, "field 'mTvVerificationCode' and method 'clickValidateCode'");
    target.mTvVerificationCode = Utils.castView(view, R.id.tv_verification_code, "field 'mTvVerificationCode'", TextView.class);
    viewVerificationCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickValidateCode();
      }
    });
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    target.mThirdAccountLayout = Utils.findRequiredViewAsType(source, R.id.account_layout, "field 'mThirdAccountLayout'", ThirdAccountLayout.class);
    target.mProtocolCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_protocol, "field 'mProtocolCheckBox'", CheckBox.class);
    // From here on, the views are bound only for clicks, so no activity field is set for them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'clickRegister'");
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'clickConfirm'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConfirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'clickForgetPassword'");
    viewForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickForgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.llayout_protocol_content, "method 'onProtocolLayoutClick'");
    viewProtocolContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProtocolLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_user_agreement, "method 'onUserAgreementClick'");
    viewUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserAgreementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_privacy_policy, "method 'onPrivacyPolicyClick'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyPolicyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Reading target into a local first lets the method clear this.target before it releases the
    // views, so a repeated unbind throws instead of reaching null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields stops the activity from keeping references to views of a
    // released layout.
    target.mContentWrapperLayout = null;
    target.mTvCheckoutLoginType = null;
    target.mIvPasswordVisibility = null;
    target.mTvVerificationCode = null;
    target.mEtPassword = null;
    target.mEtPhoneNumber = null;
    target.mThirdAccountLayout = null;
    target.mProtocolCheckBox = null;

    // Each listener is removed before its view reference is dropped, because the anonymous
    // listeners hold the activity as target.
    viewCheckoutLoginType.setOnClickListener(null);
    viewCheckoutLoginType = null;
    viewPasswordVisibility.setOnClickListener(null);
    viewPasswordVisibility = null;
    viewVerificationCode.setOnClickListener(null);
    viewVerificationCode = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewForgetPassword.setOnClickListener(null);
    viewForgetPassword = null;
    viewProtocolContent.setOnClickListener(null);
    viewProtocolContent = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
  }
}
