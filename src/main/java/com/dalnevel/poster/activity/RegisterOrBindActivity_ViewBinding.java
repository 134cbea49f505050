/*
 * Connects RegisterOrBindActivity's annotated fields and click handlers to the views under a given
 * root view. The constructor looks up each view by id, assigns it to the activity's field, and
 * installs debouncing click listeners that call the matching handler. Each view that gets a
 * listener is also kept in this object's own fields, so unbind can later detach it. unbind may run
 * only once: it clears every view field on the activity and every listener installed here.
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

import com.dalnevel.poster.ui.TitleBar;
import com.pinma.poster.R;

public class RegisterOrBindActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private RegisterOrBindActivity target;

  /**
   * This and the next five fields hold each view that received a listener, kept only so unbind can
   * remove it; the last two have no matching field on the activity.
   */
  private View viewGetValidateCode;

  private View viewPasswordVisibility;

  private View viewConfirm;

  private View viewProtocolLayout;

  private View viewUserAgreement;

  private View viewPrivacyPolicy;

  @UiThread
  public RegisterOrBindActivity_ViewBinding(final RegisterOrBindActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field in its message, when the id is missing from the
    // layout or the view has the wrong type, instead of leaving the field null.
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    target.mEtValidateCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mEtValidateCode'", EditText.class);
    // A view that serves both a field and a click method is looked up once, then cast, stored for
    // unbinding and given its listener.
    view = Utils.findRequiredView(source, R.id.tv_get_validate_code, "field 'mTvGetValidateCode' and method 'clickGetValidateCode'");
    target.mTvGetValidateCode = Utils.castView(view, R.id.tv_get_validate_code, "field 'mTvGetValidateCode'", TextView.class);
    viewGetValidateCode = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables, so a quick
    // double tap reaches clickGetValidateCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickGetValidateCode();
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
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'clickConfirm'");
    target.mTvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConfirm();
      }
    });
    // Assigned without a cast because the field's declared type is View.
    target.mTipContainer = Utils.findRequiredView(source, R.id.tip_container, "field 'mTipContainer'");
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.llayout_protocol_content, "field 'mProtocolLayout' and method 'onProtocolLayoutClick'");
    target.mProtocolLayout = Utils.castView(view, R.id.llayout_protocol_content, "field 'mProtocolLayout'", LinearLayout.class);
    viewProtocolLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProtocolLayoutClick();
      }
    });
    target.mProtocolCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_protocol, "field 'mProtocolCheckBox'", CheckBox.class);
    // The agreement and policy links only need a click method, so they are stored here but not on
    // the activity.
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
    RegisterOrBindActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to the views.
    target.mEtPassword = null;
    target.mEtPhoneNumber = null;
    target.mEtValidateCode = null;
    target.mTvGetValidateCode = null;
    target.mIvPasswordVisibility = null;
    target.mTvConfirm = null;
    target.mTipContainer = null;
    target.titleBar = null;
    target.mProtocolLayout = null;
    target.mProtocolCheckBox = null;

    // Removing the listeners drops the views' references back to the activity.
    viewGetValidateCode.setOnClickListener(null);
    viewGetValidateCode = null;
    viewPasswordVisibility.setOnClickListener(null);
    viewPasswordVisibility = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewProtocolLayout.setOnClickListener(null);
    viewProtocolLayout = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
  }
}
