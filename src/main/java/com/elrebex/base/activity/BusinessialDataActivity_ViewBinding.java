/*
 * Connects BusinessialDataActivity's view fields and click handlers to views found under a source
 * view, and releases them on unbind. The screen has twelve clickable rows: brand name, merchant
 * name, logo, QR code, contact person, contact address, mobile phone, fixed phone, website, email,
 * WeChat and QQ. Each row has a LinearLayout that takes the click and a TextView or ImageView for
 * its value. A back image has a click handler but no field. The constructor wires everything in
 * row order, and unbind then clears every activity field and detaches all thirteen listeners.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class BusinessialDataActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind, which is how a second call is detected.
   */
  private BusinessialDataActivity activity;

  /**
   * Each row's clickable layout is kept here as a plain View, separate from the activity's
   * LinearLayout field. This lets unbind remove the listener even after that field has been
   * cleared.
   */
  private View brandNameLayout;

  private View merchantNameLayout;

  private View logoLayout;

  private View qrCodeLayout;

  private View contactPersonLayout;

  private View contactAddressLayout;

  private View mobilePhoneLayout;

  private View fixedPhoneLayout;

  private View websiteLayout;

  private View emailLayout;

  private View wechatLayout;

  private View qqLayout;

  /**
   * The back image is found only so that its click can be wired, so this field is the only
   * reference held to it.
   */
  private View backButton;

  /**
   * Runs on the UI thread. The activity field is set before any lookup so that every listener
   * created below can call into the same activity.
   */
  @UiThread
  public BusinessialDataActivity_ViewBinding(final BusinessialDataActivity activity, View source) {
    this.activity = activity;

    // One local variable is reused for each clickable view in turn; each one is copied into its
    // own field before the next lookup overwrites it.
    View view;
    // A row layout is found first as a plain View and then cast in a second step, because the same
    // view serves both as the activity's LinearLayout field and as the click target. Both steps
    // throw if the id is missing or the type does not match.
    view = Utils.findRequiredView(source, R.id.llayout_brandname, "field 'mBrandNameLayout' and method 'onBrandNameClick'");
    activity.mBrandNameLayout = Utils.castView(view, R.id.llayout_brandname, "field 'mBrandNameLayout'", LinearLayout.class);
    brandNameLayout = view;
    // The debouncing listener ignores a second tap that arrives while the first is still pending,
    // so one tap opens at most one edit action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onBrandNameClick();
      }
    });
    // Value views are only read or filled by the activity, so they are found and type-checked in
    // one step and get no listener.
    activity.mBrandNameTxtView = Utils.findRequiredViewAsType(source, R.id.txt_brandname, "field 'mBrandNameTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_merchantname, "field 'mMerchantNameLayout' and method 'onMerchantNameClick'");
    activity.mMerchantNameLayout = Utils.castView(view, R.id.llayout_merchantname, "field 'mMerchantNameLayout'", LinearLayout.class);
    merchantNameLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onMerchantNameClick();
      }
    });
    activity.mMerchantNameTxtView = Utils.findRequiredViewAsType(source, R.id.txt_merchantname, "field 'mMerchantNameTxtView'", TextView.class);
    // The logo row pairs its layout with an ImageView instead of a TextView. The same holds for
    // the QR code row below.
    view = Utils.findRequiredView(source, R.id.llayout_logo, "field 'mLogoLayout' and method 'onLogoClick'");
    activity.mLogoLayout = Utils.castView(view, R.id.llayout_logo, "field 'mLogoLayout'", LinearLayout.class);
    logoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onLogoClick();
      }
    });
    // A lookup fails here if the layout puts a non-ImageView under this id.
    activity.mLogoImgView = Utils.findRequiredViewAsType(source, R.id.imgv_logo, "field 'mLogoImgView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llayout_qrcode, "field 'mQRCodeLayout' and method 'onQRCodeClick'");
    activity.mQRCodeLayout = Utils.castView(view, R.id.llayout_qrcode, "field 'mQRCodeLayout'", LinearLayout.class);
    qrCodeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onQRCodeClick();
      }
    });
    activity.mQRCodeImgView = Utils.findRequiredViewAsType(source, R.id.imgv_qrcode, "field 'mQRCodeImgView'", ImageView.class);
    // Note the name mismatch: the contact person row's value view is bound to the field
    // mContactNameTxtView, not to a contact-person name.
    view = Utils.findRequiredView(source, R.id.llayout_contact_person, "field 'mContactPersonLayout' and method 'onContactPersonClick'");
    activity.mContactPersonLayout = Utils.castView(view, R.id.llayout_contact_person, "field 'mContactPersonLayout'", LinearLayout.class);
    contactPersonLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onContactPersonClick();
      }
    });
    activity.mContactNameTxtView = Utils.findRequiredViewAsType(source, R.id.txt_contact_name, "field 'mContactNameTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_contact_address, "field 'mContactAddressLayout' and method 'onContactAddressClick'");
    activity.mContactAddressLayout = Utils.castView(view, R.id.llayout_contact_address, "field 'mContactAddressLayout'", LinearLayout.class);
    contactAddressLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onContactAddressClick();
      }
    });
    activity.mContactAddressTxtView = Utils.findRequiredViewAsType(source, R.id.txt_contact_address, "field 'mContactAddressTxtView'", TextView.class);
    // The phone, website, email, WeChat and QQ rows repeat the same three steps: cast the layout,
    // remember it for unbind, wire its click, then bind the value TextView.
    view = Utils.findRequiredView(source, R.id.llayout_mobile_phone, "field 'mMobilePhoneLayout' and method 'onMobilePhoneClick'");
    activity.mMobilePhoneLayout = Utils.castView(view, R.id.llayout_mobile_phone, "field 'mMobilePhoneLayout'", LinearLayout.class);
    mobilePhoneLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onMobilePhoneClick();
      }
    });
    activity.mMobilePhoneTxtView = Utils.findRequiredViewAsType(source, R.id.txt_mobile_phone, "field 'mMobilePhoneTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_fixed_phone, "field 'mFixedPhoneLayout' and method 'onFixedPhoneClick'");
    activity.mFixedPhoneLayout = Utils.castView(view, R.id.llayout_fixed_phone, "field 'mFixedPhoneLayout'", LinearLayout.class);
    fixedPhoneLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onFixedPhoneClick();
      }
    });
    activity.mFixedPhoneTxtView = Utils.findRequiredViewAsType(source, R.id.txt_fixed_phone, "field 'mFixedPhoneTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_website, "field 'mWebsiteLayout' and method 'onWebsiteClick'");
    activity.mWebsiteLayout = Utils.castView(view, R.id.llayout_website, "field 'mWebsiteLayout'", LinearLayout.class);
    websiteLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onWebsiteClick();
      }
    });
    activity.mWebsiteTxtView = Utils.findRequiredViewAsType(source, R.id.txt_website, "field 'mWebsiteTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_email, "field 'mEmailLayout' and method 'onEmailClick'");
    activity.mEmailLayout = Utils.castView(view, R.id.llayout_email, "field 'mEmailLayout'", LinearLayout.class);
    emailLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onEmailClick();
      }
    });
    activity.mEmailTxtView = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'mEmailTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_wechat, "field 'mWechatLayout' and method 'onWechatClick'");
    activity.mWechatLayout = Utils.castView(view, R.id.llayout_wechat, "field 'mWechatLayout'", LinearLayout.class);
    wechatLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onWechatClick();
      }
    });
    activity.mWechatTxtView = Utils.findRequiredViewAsType(source, R.id.txt_wechat, "field 'mWechatTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout_qq, "field 'mQQLayout' and method 'onQQClick'");
    activity.mQQLayout = Utils.castView(view, R.id.llayout_qq, "field 'mQQLayout'", LinearLayout.class);
    qqLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onQQClick();
      }
    });
    activity.mQQTxtView = Utils.findRequiredViewAsType(source, R.id.txt_qq, "field 'mQQTxtView'", TextView.class);
    // The back image is bound last and only to onBackClick. No activity field references it.
    view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onBackClick();
      }
    });
  }

  /**
   * Throws IllegalStateException when called a second time. After it returns, the activity's view
   * fields are null, so activity code must not touch them afterwards.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and cleared before any other work, so a failure partway
    // through still leaves this binding marked as cleared.
    BusinessialDataActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Nulls all 24 activity view fields, two for each of the twelve rows, so the activity no
    // longer holds references to the layout's views.
    target.mBrandNameLayout = null;
    target.mBrandNameTxtView = null;
    target.mMerchantNameLayout = null;
    target.mMerchantNameTxtView = null;
    target.mLogoLayout = null;
    target.mLogoImgView = null;
    target.mQRCodeLayout = null;
    target.mQRCodeImgView = null;
    target.mContactPersonLayout = null;
    target.mContactNameTxtView = null;
    target.mContactAddressLayout = null;
    target.mContactAddressTxtView = null;
    target.mMobilePhoneLayout = null;
    target.mMobilePhoneTxtView = null;
    target.mFixedPhoneLayout = null;
    target.mFixedPhoneTxtView = null;
    target.mWebsiteLayout = null;
    target.mWebsiteTxtView = null;
    target.mEmailLayout = null;
    target.mEmailTxtView = null;
    target.mWechatLayout = null;
    target.mWechatTxtView = null;
    target.mQQLayout = null;
    target.mQQTxtView = null;

    // Listeners are removed through the locally kept Views because the matching activity fields
    // were nulled just above. Each is set to null afterwards so that the views are no longer
    // referenced from here.
    brandNameLayout.setOnClickListener(null);
    brandNameLayout = null;
    merchantNameLayout.setOnClickListener(null);
    merchantNameLayout = null;
    logoLayout.setOnClickListener(null);
    logoLayout = null;
    qrCodeLayout.setOnClickListener(null);
    qrCodeLayout = null;
    contactPersonLayout.setOnClickListener(null);
    contactPersonLayout = null;
    contactAddressLayout.setOnClickListener(null);
    contactAddressLayout = null;
    mobilePhoneLayout.setOnClickListener(null);
    mobilePhoneLayout = null;
    fixedPhoneLayout.setOnClickListener(null);
    fixedPhoneLayout = null;
    websiteLayout.setOnClickListener(null);
    websiteLayout = null;
    emailLayout.setOnClickListener(null);
    emailLayout = null;
    wechatLayout.setOnClickListener(null);
    wechatLayout = null;
    qqLayout.setOnClickListener(null);
    qqLayout = null;
    // The back image is detached last, completing all thirteen listeners set in the constructor.
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
