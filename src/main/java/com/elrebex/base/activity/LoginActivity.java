/*
 * Runs the phone login screen. A user can sign in with a phone number plus either an SMS code or
 * an MD5-hashed password, through third-party authorization from the platform buttons, or through
 * a one-key login requested from the application object. Every route ends in onLoginSuccess or
 * onLoginError; success stores the user, may open the launch source, sets RESULT_OK and finishes.
 * The Retrofit calls all report back to this activity, and onResponse and onFailure tell them
 * apart by comparing them with the stored call fields. The login mode and last login type are kept
 * in preferences and decide, at start, which mode shows and whether one-key login starts at once.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.PairCallback;
import com.elrebex.base.R;
import com.elrebex.base.SharePlatforms;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ErrorCode;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.EventTracker;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.Md5Util;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.PrivacyAlertView;
import com.elrebex.base.ui.widget.ThirdAccountLayout;
import com.elrebex.base.user.Token;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback, ThirdAccountLayout.OnThirdAccountIconClickListener, PrivacyAlertView.PrivacyAlertListener {
    /**
     * Request code checked in onRequestPermissionsResult, which then navigates and finishes
     * without looking at the grant results.
     */
    private static final int REQUESt_CODE_PERMISSION = 10100;
    /**
     * Request code for the register screen; a RESULT_OK returned under it is handled like a
     * completed login.
     */
    private static final int REQUEST_CODE_REGISTER = 1022;

    /**
     * Values of mLoginMode, also stored under PREF_PASSWORD_OR_VERIFY_LOGIN; in code mode the
     * password field holds the SMS code.
     */
    private static final int LOGIN_MODE_VALIDATE_CODE = 1;
    private static final int LOGIN_MODE_PASSWORD = 2;

    // 登录方式，密码（LOGIN_MODE_PASSWORD），验证码（LOGIN_MODE_VALIDATE_CODE）
    private int mLoginMode = LOGIN_MODE_VALIDATE_CODE;
    /**
     * Shared input for both modes: the password in password mode, the SMS code in code mode.
     */
    private EditText mPasswordEdit;
    private EditText mPhoneEdit;
    private TextView mLoginTypeText;
    private ImageView mPasswordVisibilityIcon;
    private TextView mVerificationCodeText;
    private CheckBox mProtocolCheckBox;
    private TextView mAgreementText;
    private ThirdAccountLayout mThirdAccountLayout;

    /**
     * Shown when a platform button is tapped while the protocol box is unchecked; its agree
     * callback resumes the pending login.
     */
    private PrivacyAlertView mPrivacyAlertView;
    /**
     * Hidden at start when one-key login is launched automatically, and shown again one second
     * later.
     */
    private LinearLayout mContentWrapper;

    /**
     * 验证码获取返回的model
     */
    private ValidateCodeModel mValidateCodeModel;

    /**
     * 密码登录请求
     */
    private Call mPasswordLoginCall;

    /**
     * 验证码登录请求
     */
    private Call mValidateLoginCall;

    /**
     * 请求验证码
     */
    private Call mSendCodeCall;

    /**
     * 验证码倒计时订阅者
     */
    private Subscription mCountDownSubScription;

    /**
     * Time of the last accepted startOneKeyLogin call, used to drop calls made less than 1100 ms
     * later; its initial 0 lets the first call through.
     */
    private long mLastClickTime;
    /**
     * Optional target passed by launchWithSource or launchForResult; when non-empty,
     * LoginNavigator opens it after a successful login or registration.
     */
    private String mLaunchSource;

    /**
     * Set by onCancelled; once true, one-key callback codes 1011 and 10000 no longer finish the
     * activity.
     */
    private boolean mIsUserCancel = false;
    /**
     * Read in onDestroy: true calls LoginUtils.completeLogin, false clears the pending code and
     * arguments in LoginPendingManager.
     */
    private boolean skipLogin = false;
    /**
     * 记录下待处理的loginType（微信 或者 QQ）
     * 协议没有被选中时，需要用户先同意协议，同意后再继续这个待处理的登录
     */
    private int mPendingLoginType;

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pendingClipboardCheck = false;

        initViews();

        if (getIntent() != null) {
            // The key matches the one written by launchWithSource and launchForResult.
            mLaunchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }

        initAgreementText();
    }

    /**
     * Binds the views, routes every clickable view to onClick, restores the stored login mode and
     * last login type, and decides whether one-key login starts straight away.
     */
    public void initViews() {
        setContentView(R.layout.activity_login);
        mContentWrapper = findViewById(R.id.llayout_content_wrapper);
        mLoginTypeText = findViewById(R.id.tv_checkout_login_type);
        mPasswordVisibilityIcon = findViewById(R.id.iv_password_visibility);
        mVerificationCodeText = findViewById(R.id.tv_verification_code);
        mPasswordEdit = findViewById(R.id.et_password);
        mPhoneEdit = findViewById(R.id.et_phone_number);
        mThirdAccountLayout = findViewById(R.id.account_layout);
        mProtocolCheckBox = findViewById(R.id.cb_protocol);
        mAgreementText = findViewById(R.id.txt_agreement_and_policy);
        mPrivacyAlertView = findViewById(R.id.customv_privacy_alert);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.llayout_protocol_content).setOnClickListener(this);
        findViewById(R.id.tv_not_now).setOnClickListener(this);

        mLoginTypeText.setOnClickListener(this);
        mPasswordVisibilityIcon.setOnClickListener(this);
        mVerificationCodeText.setOnClickListener(this);

        mPrivacyAlertView.setOnPrivacyAlertListener(this);

        // 取上一次登录的方式
        int mode = PreferenceUtils.getInt("PREF_PASSWORD_OR_VERIFY_LOGIN", LOGIN_MODE_VALIDATE_CODE);
        // Falls back to code mode when nothing is stored; a stored value other than 1 or 2 leaves
        // the views as the layout built them, because switchLoginMode ignores it.
        switchLoginMode(mode);
        mThirdAccountLayout.setOnThirdAccountIconClickListener(this);

        // 取上一次的登录方式
        int loginType = PreferenceUtils.getInt("PREF_LAST_LOGIN_TYPE", -1);
        // 显示上一次的登录方式
        saveLastLoginType(loginType);

        // 没有记录或者上次是一键登录时，先隐藏内容并拉起一键登录
        if (-1 == loginType || 8 == loginType) {
            // With no stored type (-1) or type 8, which startOneKeyLogin saves after a success,
            // the form stays hidden while the one-key flow comes up; the handler shows it after
            // 1000 ms whatever that flow returns.
            mContentWrapper.setVisibility(View.GONE);

            new Handler().postDelayed(() -> showContent(), 1000L);
            startOneKeyLogin();//拉起一键登录
        }
    }

    private void showContent() {
        mContentWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration that returned RESULT_OK counts as a login: the result is passed on, the
        // launch source is opened, and onDestroy clears the pending state because skip is false.
        if (REQUEST_CODE_REGISTER == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            if (!TextUtils.isEmpty(mLaunchSource)) {
                LoginNavigator.navigateToLaunchSource(this, mLaunchSource);
            }
            finishLogin(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this request code is handled, and the activity finishes even if permissions were
        // denied.
        if (requestCode == REQUESt_CODE_PERMISSION) {
            if (!TextUtils.isEmpty(mLaunchSource)) {
                LoginNavigator.navigateToLaunchSource(this, mLaunchSource);
            }
            finish();
        }
    }

    /**
     * 打开登录页面
     */
    public static void launch(Context context) {
        // Same as launchWithSource with no source, so no EXTRA_LAUNCH_SOURCE is added.
        launchWithSource(context, null);
    }

    /**
     * 打开登录页面，带入口参数
     *
     * @param source launch source
     */
    public static void launchWithSource(Context context, String source) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("EXTRA_LAUNCH_SOURCE", source);
        }
        // An Application context has no task of its own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode, String source) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("EXTRA_LAUNCH_SOURCE", source);
        }
        // The caller's onActivityResult receives RESULT_OK after a login, which onLoginSuccess and
        // onActivityResult set before finishing.
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishLogin(boolean skip) {
        // skip must be stored before finish so onDestroy reads it; exits that call finish directly
        // leave skipLogin at its last value.
        skipLogin = skip;
        finish();
    }

    private void switchLoginMode(int mode) {
        // Clearing the field on every switch keeps text typed in one mode from being submitted as
        // the secret of the other mode.
        mPasswordEdit.setText("");
        mLoginMode = mode;
        switch (mode) {
            case LOGIN_MODE_VALIDATE_CODE:
                mLoginTypeText.setText(R.string.password_login);
                mVerificationCodeText.setVisibility(View.VISIBLE);
                mPasswordVisibilityIcon.setVisibility(View.GONE);
                mPasswordEdit.setHint(R.string.please_input_verification_code);
                // Code mode always masks the field and deselects the eye icon; password mode does
                // not change the input type, so after a switch from code mode the password starts
                // masked.
                setPasswordVisible(false);
                break;

            case LOGIN_MODE_PASSWORD:
                mLoginTypeText.setText(R.string.verification_code_login);
                mVerificationCodeText.setVisibility(View.GONE);
                mPasswordVisibilityIcon.setVisibility(View.VISIBLE);
                mPasswordEdit.setHint(R.string.please_input_password);
                break;

            // Unknown modes still set mLoginMode and clear the field but leave the views
            // unchanged.
            default:
                break;
        }
    }

    private void setPasswordVisible(boolean visible) {
        if (visible) {
            // The variation is combined with TYPE_CLASS_TEXT because a variation alone does not
            // form a text input type.
            mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        mPasswordVisibilityIcon.setSelected(visible);
        // Changing the input type moves the cursor, so it goes back to the end of the text; the
        // default typeface is set because password input types can switch the field to a monospace
        // font.
        mPasswordEdit.setSelection(mPasswordEdit.length());
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
    }

    private void initAgreementText() {
        final SpannableString userAgreement = new SpannableString(this.getString(R.string.user_agreement));
        // Each span covers its whole string, so any tap on the link text opens the page;
        // updateDrawState colours it and removes the underline.
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(LoginActivity.this, getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        };
        userAgreement.setSpan(userAgreementSpan, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableString privacyPolicy = new SpannableString(this.getString(R.string.privacy_policy));
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(LoginActivity.this, getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        };
        privacyPolicy.setSpan(privacyPolicySpan, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Builds "read_and_agree user_agreement and privacy_policy" with single spaces between
        // parts; only the two appended SpannableStrings are clickable.
        mAgreementText.setText(this.getString(R.string.read_and_agree));
        mAgreementText.append(" ");
        mAgreementText.append(userAgreement);
        mAgreementText.append(" ");
        mAgreementText.append(this.getString(R.string.and));
        mAgreementText.append(" ");
        mAgreementText.append(privacyPolicy);
        // A ClickableSpan only receives taps when the TextView has a movement method such as
        // LinkMovementMethod.
        mAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press finishes through the superclass without finishLogin, so skipLogin stays false
        // and onDestroy clears the pending state.
        LoginUtils.cancelLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the "not now" button and one-key code 10000 set skipLogin to true.
        if (skipLogin) {
            LoginUtils.completeLogin();
        } else {
            LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
            LoginPendingManager.getInstance().setPendingArgs(null);
        }
    }

    private void toggleLoginMode() {
        if (LOGIN_MODE_PASSWORD == mLoginMode) {
            switchLoginMode(LOGIN_MODE_VALIDATE_CODE);
        } else {
            switchLoginMode(LOGIN_MODE_PASSWORD);
        }
    }

    private void toggleProtocolCheck() {
        // Tapping anywhere on the protocol row toggles the box.
        mProtocolCheckBox.setChecked(!mProtocolCheckBox.isChecked());
    }

    private void togglePasswordVisibility() {
        // The icon's selected state mirrors the field's visibility, since setPasswordVisible sets
        // both.
        if (mPasswordVisibilityIcon.isSelected()) {
            setPasswordVisible(false);
        } else {
            setPasswordVisible(true);
        }
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        // Opens registration for a result; the same key with "reset" opens the reset flow below,
        // whose result is not awaited.
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    private void openForgetPassword() {
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "reset");
        startActivity(intent);
    }

    private void submitLogin() {
        // Checks run in this order: agreement, phone format, then a non-empty field; each failure
        // shows one toast and stops.
        if (!mProtocolCheckBox.isChecked()) {
            ToastHelper.showToastResId(R.string.please_click_agree_agreement);
            return;
        }

        String phoneNumber = mPhoneEdit.getText().toString();
        if (!LoginUtils.isPhoneNumber(phoneNumber)) {
            ToastHelper.showToastResId(R.string.incorrect_mobile_number);
            return;
        }

        String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            if (mLoginMode == LOGIN_MODE_VALIDATE_CODE) {
                ToastHelper.showToastResId(R.string.please_input_verification_code);
            } else {
                ToastHelper.showToastResId(R.string.please_input_password);
            }
            return;
        }

        // Password mode sends only the MD5 of the password; code mode sends the id from the last
        // send-code response with the typed code.
        if (LOGIN_MODE_PASSWORD == mLoginMode) {
            // 密码登录，就要进行MD5转换
            loginWithPassword(phoneNumber, Md5Util.md5(password));
        } else {
            // 验证码登录，先做非空的判断
            if (mValidateCodeModel == null) {
                // 没有验证码返回，说明没发验证码
                ToastHelper.showToastResId(R.string.verification_code_error);
            } else {
                // The phone number is not passed here, only the validate id from the last
                // successful send-code response and the typed code.
                loginWithValidateCode(mValidateCodeModel.getValidateId(), password);
            }
        }
    }

    private void requestValidateCode() {
        String phoneNumber = mPhoneEdit.getText().toString();
        // Uses the same phone check as submitLogin, so no code request goes out for a malformed
        // number.
        if (!LoginUtils.isPhoneNumber(phoneNumber)) {
            ToastHelper.showToastResId(R.string.incorrect_mobile_number);
            return;
        }

        sendValidateCode(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back finishes without skip and cancels the login; "not now" finishes with skip and does
        // not call LoginUtils.cancelLogin.
        if (R.id.iv_back == viewId) {
            finishLogin(false);
            LoginUtils.cancelLogin();
        } else if (R.id.tv_register == viewId) {
            openRegister();
        } else if (R.id.tv_checkout_login_type == viewId) {
            toggleLoginMode();
        } else if (R.id.iv_password_visibility == viewId) {
            togglePasswordVisibility();
        } else if (R.id.tv_login == viewId) {
            submitLogin();
        } else if (R.id.tv_verification_code == viewId) {
            requestValidateCode();
        } else if (R.id.tv_forget_password == viewId) {
            openForgetPassword();
        } else if (R.id.llayout_protocol_content == viewId) {
            toggleProtocolCheck();
        } else if (R.id.tv_not_now == viewId) {
            finishLogin(true);
        }
    }

    /**
     * 通过phoneNumber和validateCode进行登录
     *
     * @param validateId   验证码ID
     * @param securityCode 验证码
     */
    private void loginWithValidateCode(long validateId, String securityCode) {
        EventTracker.reportLoginStart();
        mValidateLoginCall = ApiManager.getInstance().getApiService().validateCodeLogin(validateId, securityCode);
        // The call is kept in mValidateLoginCall so onResponse and onFailure can recognise it by
        // reference.
        RequestHelper.enqueue(mValidateLoginCall, this, true);
    }

    private void loginWithPassword(String phoneNumber, String securityCode) {
        EventTracker.reportLoginStart();
        mPasswordLoginCall = ApiManager.getInstance().getApiService().loginWithPassword(phoneNumber, securityCode);
        RequestHelper.enqueue(mPasswordLoginCall, this, true);
    }

    @Override
    public void onFailure(Call call, Throwable error, Object data) {
        // Dispatch compares by reference with the latest stored calls; a call whose field a newer
        // request has replaced matches none, and its result is dropped.
        if (call == mPasswordLoginCall) {
            onLoginError(error);
        } else if (call == mSendCodeCall) {
            onSendCodeError(error);
        } else if (call == mValidateLoginCall) {
            onLoginError(error);
        }
    }

    @Override
    public void onResponse(final Call call, Response resp, Object data, Object param) {
        if (call == mPasswordLoginCall) {
            onLoginSuccess((UserInfo) data);
            // Password and SMS code logins both record type 4; the mode saved next decides which
            // mode initViews restores next time.
            saveLastLoginType(4);
            PreferenceUtils.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", LOGIN_MODE_PASSWORD);
        } else if (call == mSendCodeCall) {
            this.onSendCodeSuccess((ValidateCodeModel) data);
        } else if (call == mValidateLoginCall) {
            onLoginSuccess((UserInfo) data);
            saveLastLoginType(4);
            PreferenceUtils.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", LOGIN_MODE_VALIDATE_CODE);
        }
    }

    public void onLoginSuccess(UserInfo userInfo) {
        // The user info is saved before the dialog is dismissed and before navigation to the
        // launch source.
        LoginUtils.saveUserInfo(this, userInfo);
        ProgressDialogUtils.dismiss();

        // 处理登录成功后待访问的界面
        if (!TextUtils.isEmpty(mLaunchSource)) {
            LoginNavigator.navigateToLaunchSource(this, mLaunchSource);
        }
        // RESULT_OK is set before finishLogin so a caller that used launchForResult receives it.
        setResult(RESULT_OK);
        finishLogin(false);
    }

    public void onLoginError(Throwable throwable) {
        ProgressDialogUtils.dismiss();
        String errorMessage = "";
        // An HTTP status equal to PHONE_NO_REGISTER's code opens registration with the typed phone
        // number, returns early and reports no failure event.
        if (throwable != null && throwable instanceof HttpException) {
            HttpException apiException = (HttpException) throwable;
            if (apiException.code() == ErrorCode.PHONE_NO_REGISTER.getCode()) {
                ToastHelper.showToastResId(R.string.please_register_first);
                // 去注册
                Intent intent = new Intent(this, RegisterOrBindActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                intent.putExtra("EXTRA_PHONE_NUMBER", mPhoneEdit.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                return;
            }
        }

        // Other errors toast the throwable's message, or "unknown error." when it has none, and
        // report the same text.
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            errorMessage = throwable.getMessage();
        } else {
            errorMessage = "unknown error.";
        }
        ToastHelper.showToastTextApp(errorMessage);

        EventTracker.reportLoginFailed(errorMessage);
    }

    /**
     * 验证码发送成功
     *
     * @param validateCodeModel
     */
    public void onSendCodeSuccess(ValidateCodeModel validateCodeModel) {
        ToastHelper.showToastResId(R.string.verification_code_sended);
        // The countdown starts before the model is stored and does nothing if a countdown is still
        // running.
        startCountdown(mVerificationCodeText);
        // Read by submitLogin; each successful send replaces the previous model.
        mValidateCodeModel = validateCodeModel;
        ProgressDialogUtils.dismiss();
    }

    /**
     * 验证码发送失败
     *
     * @param throwable
     */
    public void onSendCodeError(Throwable throwable) {
        ProgressDialogUtils.dismiss();
        // Errors that are not HttpException show the generic send-failed toast.
        if (throwable instanceof HttpException) {
            // Same redirect as onLoginError for the unregistered status, but the phone number is
            // not passed to the register screen; any other status or any non-HTTP error shows the
            // send-failed toast.
            HttpException apiException = (HttpException) throwable;
            if (apiException.code() == ErrorCode.PHONE_NO_REGISTER.getCode()) {
                ToastHelper.showToastResId(R.string.please_register_first);
                Intent intent = new Intent(this, RegisterOrBindActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
            } else {
                ToastHelper.showToastResId(R.string.verification_code_send_failed);
            }
        } else {
            ToastHelper.showToastResId(R.string.verification_code_send_failed);
        }
    }

    private void sendValidateCode(String phoneNumber) {
        // The dialog is dismissed in onSendCodeSuccess or onSendCodeError.
        ProgressDialogUtils.show(this, getString(R.string.verification_code_sending), 0);

        String mysteryCode = "YOUR_SIGN_SALT";
        String unSecurityCode = phoneNumber + mysteryCode;
        // The signature is the lowercase MD5 hex of the phone number with the fixed string
        // appended; for "13800000000" it is md5 of "13800000000" followed by that string.
        String securityCode = Md5Util.md5(unSecurityCode).toLowerCase();

        mSendCodeCall = ApiManager.getInstance().getApiService().getPhoneValidateCode(phoneNumber, "login", securityCode);
        RequestHelper.enqueue(mSendCodeCall, this);
    }

    public void onCancelled() {
        // After the flag is set the one-key flow is requested again, unless the 1100 ms guard in
        // startOneKeyLogin drops the call.
        mIsUserCancel = true;
        startOneKeyLogin();
    }

    @Override
    public void onAgree() {
        // Agreeing checks the box, then resumes the platform whose button was tapped last;
        // mPendingLoginType starts at 0.
        mProtocolCheckBox.setChecked(true);
        mPrivacyAlertView.setVisibility(View.GONE);
        loginWithThirdParty(mPendingLoginType);
    }

    public void onPrivacyDisagreed() {
    }

    public void onPrivacyAlertClosed() {
    }

    @Override
    public void onWechatLoginClick() {
        // The type is stored whether or not the box is checked, so onAgree knows which login to
        // resume.
        mPendingLoginType = 0;
        // The type is recorded before the check so that onAgree can resume this login once
        // the user agrees.
        if (!mProtocolCheckBox.isChecked()) {
            mPrivacyAlertView.setVisibility(View.VISIBLE);
        } else {
            loginWithThirdParty(0);
        }
    }

    @Override
    public void onQqLoginClick() {
        mPendingLoginType = 2;
        if (!mProtocolCheckBox.isChecked()) {
            mPrivacyAlertView.setVisibility(View.VISIBLE);
        } else {
            loginWithThirdParty(2);
        }
    }

    /**
     * 第三方授权，成功时发出授权返回的数据
     */
    private Observable<Map<String, String>> createThirdPartyLoginObservable(Activity activity, int loginType) {
        // Wraps the callback-based authorization in an Observable; authorization starts only on
        // subscribe, then emits the returned map and completes, or errors with the callback's
        // message.
        return Observable.create(new Action1<rx.Emitter<Map<String, String>>>() {
            @Override
            public void call(rx.Emitter<Map<String, String>> emitter) {
                BaseApplication.getInstance().authorizeThirdParty(activity, loginType, new TripleCallback<Boolean, String, Map<String, String>>() {
                    @Override
                    public void accept(Boolean success, String message, Map<String, String> values) {
                        if (success) {
                            emitter.onNext(values);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Throwable(message));
                            emitter.onCompleted();
                        }
                    }
                });
            }
        }, rx.Emitter.BackpressureMode.NONE);
    }

    /**
     * 第三方授权登陆
     *
     * @param loginType 0-微信，2-QQ
     */
    public void loginWithThirdParty(int loginType) {
        // Types 0 and 2 must each pass isPlatformInstalled before authorization starts. Other types skip
        // both checks.
        if (loginType == 0 && !BaseApplication.getInstance().isPlatformInstalled(this, loginType)) {
            ToastHelper.showToastResId(R.string.please_install_wechat_first);
            return;
        }

        if (loginType == 2 && !BaseApplication.getInstance().isPlatformInstalled(this, loginType)) {
            ToastHelper.showToastResId(R.string.please_install_qq);
            return;
        }

        // The start event is reported before platform authorization begins.
        EventTracker.reportLoginStart();

        createThirdPartyLoginObservable(this, loginType)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when subscribe is called, on the calling thread, which is the main
                        // thread for button taps and onAgree.
                        ProgressDialogUtils.show(LoginActivity.this, getString(R.string.logining), 0);
                    }
                })
                .observeOn(Schedulers.newThread())
                .flatMap(new Func1<Map<String, String>, Observable<BaseResponse<LoginUserInfo>>>() {
                    @Override
                    public Observable<BaseResponse<LoginUserInfo>> call(Map<String, String> values) {
                        // A null map from authorization becomes an error that reaches
                        // onLoginError.
                        if (values == null) {
                            return Observable.error(new Throwable("data error"));
                        }

                        // LoginUtils.parseToken builds the token from the map for this type; the
                        // platform name is looked up from the same type.
                        Token token = LoginUtils.parseToken(values, loginType);
                        return ApiManager.getInstance().getApiService().loginWithThirdParty(token.getUnionid(),
                                token.getOpenId(),
                                token.getUid(),
                                SharePlatforms.getPlatformName(loginType),
                                token.getToken());

                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<LoginUserInfo>>() {
                    @Override
                    public void onNext(BaseResponse<LoginUserInfo> loginInfoBaseResponse) {
                        // Any non-zero ret is a failure; the appended space keeps the message
                        // non-empty, so onLoginError toasts it instead of "unknown error."
                        if (loginInfoBaseResponse.getRet() != 0) {
                            onLoginError(new Throwable(loginInfoBaseResponse.getMsg() + " "));
                            return;
                        }
                        // Saved types differ from the request types: type 2 is saved as 1 and type
                        // 0 as 2; other types save nothing.
                        if (loginType == 2) {
                            saveLastLoginType(1);
                        } else if (loginType == 0) {
                            saveLastLoginType(2);
                        }
                        onLoginSuccess(loginInfoBaseResponse.getResult());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // onLoginError also dismisses the progress dialog shown in doOnSubscribe.
                        onLoginError(throwable);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

    }

    /**
     * 启动倒计时
     */
    public void startCountdown(TextView textView) {
        // A running countdown is left alone, so another successful send within the 60 seconds does
        // not restart it.
        if (mCountDownSubScription != null && !mCountDownSubScription.isUnsubscribed()) {
            return;
        }

        // 倒计时60秒
        int totalTime = 60;
        // interval with take(60) emits 0 to 59, one per second, and the map turns them into 60
        // down to 1; the first tick shows 60, the last shows 1, and then onCompleted restores the
        // button text.
        Subscription s = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(totalTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return totalTime - aLong;
                    }
                }).subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long time) {
                        if (time != null) {
                            textView.setText(String.format(getString(R.string.resend_format), time));
                        }
                        // Every tick keeps the view unclickable, so no new code can be requested
                        // until completion or error.
                        textView.setClickable(false);
                    }

                    @Override
                    public void onCompleted() {
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }
                });

        // The subscription is kept in the field for the running check above and also handed to
        // addSubscription.
        addSubscription(mCountDownSubScription = s);
    }

    public void saveLastLoginType(int loginType) {
        // Negative types, such as the -1 default read in initViews, are ignored, so they neither
        // highlight a platform nor overwrite the stored type.
        if (loginType >= 0) {
            mThirdAccountLayout.setLastLoginType(loginType);
            PreferenceUtils.putInt("PREF_LAST_LOGIN_TYPE", loginType);
        }
    }

    /**
     * 拉起一键登录
     */
    public void startOneKeyLogin() {
        long now = System.currentTimeMillis();
        // Calls within 1100 ms of the last accepted one are dropped; with calls at 5000 ms and
        // 5900 ms only the first runs, because 900 is below 1100.
        if (now - mLastClickTime < 1100) {
            return;
        }
        mLastClickTime = now;

        //一键登录
        BaseApplication.getInstance().requestAuth(this, new PairCallback<Integer, String>() {
            @Override
            public void accept(Integer code, String result) {
                try {
                    // Code 1000 carries JSON whose token field is exchanged through
                    // loginByFlashToken; an empty token goes straight to onLoginError.
                    if (1000 == code) {
                        EventTracker.reportLoginStart();
                        String token = new JSONObject(result).optString("token");
                        if (!TextUtils.isEmpty(token)) {

                            ProgressDialogUtils.show(LoginActivity.this, getString(R.string.logining), 0);
                            //使用token进行登录
                            ApiManager.getInstance().loginByFlashToken(token).subscribe(new ResponseSubscriber<BaseResponse<LoginUserInfo>>() {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    onLoginError(e);
                                }

                                @Override
                                public void onResponse(BaseResponse<LoginUserInfo> loginInfoBaseResponse) {
                                    // A null response is ignored.
                                    if (loginInfoBaseResponse == null) {
                                        return;
                                    }

                                    if (loginInfoBaseResponse.isSucceed()) {
                                        onLoginSuccess(loginInfoBaseResponse.getResult());
                                        // After success the type is saved as 8, so the next
                                        // initViews hides the form and starts one-key login again.
                                        saveLastLoginType(8);
                                    } else {
                                        onLoginError(new Throwable(loginInfoBaseResponse.getMsg() + " "));
                                    }
                                }
                            });
                        } else {
                            onLoginError(new Throwable("shanyan token is empty"));
                        }
                    } else if (1011 == code) {
                        // Codes 1011 and 10000 close the screen only while mIsUserCancel is false:
                        // 1011 without skip and with cancelLogin, 10000 with skip.
                        if (!mIsUserCancel) {
                            finishLogin(false);
                            LoginUtils.cancelLogin();
                        }
                    } else if (10000 == code) {
                        if (!mIsUserCancel) {
                            finishLogin(true);
                        }
                    } else {
                        // Any other code reports a start event and then fails with the result's
                        // innerDesc field as the message.
                        EventTracker.reportLoginStart();
                        String innerDesc = new JSONObject(result).optString("innerDesc");
                        onLoginError(new Throwable(innerDesc));
                    }
                } catch (Exception e) {
                    // JSON parse errors and any other exception in the block are only printed, so
                    // no toast or dialog change follows.
                    e.printStackTrace();
                }
            }
        });
    }
}
