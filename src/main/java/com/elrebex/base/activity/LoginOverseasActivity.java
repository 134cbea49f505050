/*
 * Runs a login screen that signs a user in by email with a one-time code or a password, as a
 * tourist, or through Google. Button clicks go through onClick to the login helpers, which build a
 * Retrofit call, keep it in a field and enqueue it with this activity as the callback. onResponse
 * and onFailure then find the request by comparing the returned call with those fields. Every
 * successful path ends in onLoginSuccess, which saves the user, may open the launch source and
 * closes the screen. The chosen login mode and the last login type are kept in preferences and
 * read back when the views are set up.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ErrorCode;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.dialog.TouristTipDialog;
import com.elrebex.base.ui.widget.ThirdAccountLayout;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.EventTracker;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.Md5Util;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 登录页
 */
public class LoginOverseasActivity extends BaseFragmentActivity
        implements View.OnClickListener, RequestHelper.RequestCallback, ThirdAccountLayout.OnThirdAccountIconClickListener {

    /**
     * Request code for the three register screens started with startActivityForResult;
     * onActivityResult finishes this screen only when that screen returns RESULT_OK.
     */
    private static final int REQ_CODE_REGISTER = 1022;

    private TextView mTxtAgreementAndPolicy;
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    /**
     * Each call field holds the latest request of its kind. Callbacks are matched by identity, so
     * a reply from an older call that has since been replaced matches no field and is ignored.
     */
    private Call<BaseResponse<ValidateCodeModel>> mValidateCodeCall;
    private Call<BaseResponse<UserInfo>> mVerifyCodeLoginCall;
    private Call<BaseResponse<UserInfo>> mPasswordLoginCall;
    private Call<BaseResponse<UserInfo>> mTouristLoginCall;
    private TextView mTxtVerificationCode;
    private ImageView mImgViewPasswordVisible;
    /**
     * Filled in by onValidateCodeSent; code login needs its id and refuses to start while it is
     * null.
     */
    private ValidateCodeModel mValidateCodeModel;
    /**
     * Kept so startCountdown can tell whether a countdown is still running.
     */
    private Subscription mCountdownSubscription;
    private CheckBox mCbProtocol;
    private TextView mTxtLoginType;
    /**
     * 1 means verification-code login and 2 means password login. The same EditText takes the code
     * or the password, depending on this value.
     */
    private int mLoginMode = 1;
    private ThirdAccountLayout mAccountLayout;
    /**
     * Read from the EXTRA_LAUNCH_SOURCE extra; when it is non-empty, successful logins go to it
     * before finishing.
     */
    private String mLaunchSource;

    private TextView mTouristView;
    private boolean mIsShowTourist;

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * Finds and wires the views, then restores the saved state. The mode falls back to 1 (code
     * login) when no preference is stored. The last-type lookup falls back to -1, which
     * saveLastLoginType ignores, so a fresh install shows no last-login hint.
     */
    public void initViews() {
        setContentView(R.layout.activity_login_overseas);
        LinearLayout contentWrapper = findViewById(R.id.llayout_content_wrapper);
        mTxtLoginType = findViewById(R.id.tv_checkout_login_type);
        mImgViewPasswordVisible = findViewById(R.id.iv_password_visibility);
        mTxtVerificationCode = findViewById(R.id.tv_verification_code);
        mEditTextPassword = findViewById(R.id.et_password);
        mEditTextEmail = findViewById(R.id.et_email_address);
        mAccountLayout = findViewById(R.id.account_layout);

        mCbProtocol = findViewById(R.id.cb_protocol);
        mTxtAgreementAndPolicy = findViewById(R.id.txt_agreement_and_policy);
        mTouristView = findViewById(R.id.tv_tourist);

        mTxtLoginType.setOnClickListener(this);
        mImgViewPasswordVisible.setOnClickListener(this);
        mTxtVerificationCode.setOnClickListener(this);
        mTouristView.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.llayout_protocol_content).setOnClickListener(this);

        // 默认设置为验证码登录模式
        int mode = PreferenceUtils.getInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 1);
        setLoginType(mode);
        // 第三方登录监听
        mAccountLayout.setOnThirdAccountIconClickListener(this);
        // 上次登录类型提示
        int lastLoginType = PreferenceUtils.getInt("PREF_LAST_LOGIN_TYPE", -1);
        // Passes the stored value back through saveLastLoginType so the account layout shows it;
        // this also writes the same value back to preferences.
        saveLastLoginType(lastLoginType);
    }

    private void close() {
        finish();
    }

    /**
     * 登录
     */
    private void submitLogin() {
        if (!mCbProtocol.isChecked()) {
            ToastHelper.showToastResId(R.string.please_click_agree_agreement);
            return;
        }

        String email = mEditTextEmail.getText().toString();
        if (!LoginUtils.isValidEmail(email)) {
            ToastHelper.showToastResId(R.string.incorrect_email_address);
            return;
        }

        String password = mEditTextPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            // The empty-field message follows the mode because the field holds either a code or a
            // password.
            if (mLoginMode == 1) {
                ToastHelper.showToastResId(R.string.please_input_verification_code);
            } else {
                ToastHelper.showToastResId(R.string.please_input_password);
            }
            return;
        }

        if (mLoginMode == 2) {
            loginWithPassword(email, Md5Util.md5(password));
        } else {
            // 验证码登录
            if (mValidateCodeModel == null) {
                ToastHelper.showToastResId(R.string.verification_code_error);
                return;
            }

            loginWithVerifyCode(mValidateCodeModel.getValidateId(), password);
        }
    }

    /**
     * 忘记密码
     */
    private void openResetPassword() {
        // Reuses the register/bind screen with type "reset" and does not wait for a result, unlike
        // the register paths.
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "reset");
        startActivity(intent);
    }

    /**
     * 切换登录类型
     */
    private void toggleLoginType() {
        // Any mode other than 2, including unexpected values, switches to password mode.
        if (mLoginMode == 2) {
            setLoginType(1);
        } else {
            setLoginType(2);
        }
    }

    /**
     * 设置登录类型
     *
     * @param type 1-验证码登录 2-密码登录
     */
    private void setLoginType(int type) {
        mEditTextPassword.setText("");
        mLoginMode = type;
        switch (type) {
            case 2:
                // The label shows the mode the user can switch to, not the current one: password
                // mode offers code login.
                mTxtLoginType.setText(R.string.verification_code_login);
                mTxtVerificationCode.setVisibility(View.GONE);
                mImgViewPasswordVisible.setVisibility(View.VISIBLE);
                mEditTextPassword.setHint(R.string.please_input_password);
                break;

            case 1:
                mTxtLoginType.setText(R.string.password_login);
                mTxtVerificationCode.setVisibility(View.VISIBLE);
                mImgViewPasswordVisible.setVisibility(View.GONE);
                mEditTextPassword.setHint(R.string.please_input_verification_code);
                setPasswordVisible(false);
                break;
        }
    }

    /**
     * 切换隐藏密码
     */
    private void togglePasswordVisibility() {
        // The icon's selected state records whether the password is shown and is set by
        // setPasswordVisible.
        if (mImgViewPasswordVisible.isSelected()) {
            setPasswordVisible(false);
        } else {
            setPasswordVisible(true);
        }
    }

    /**
     * 设置是否显示密码
     */
    private void setPasswordVisible(boolean isVisible) {
        // Adding TYPE_TEXT_VARIATION_VISIBLE_PASSWORD displays the characters; leaving it out
        // masks them again.
        if (isVisible) {
            mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT);
        }
        mImgViewPasswordVisible.setSelected(isVisible);
        // 重置光标位置
        mEditTextPassword.setSelection(mEditTextPassword.length());
        // 重置字体
        mEditTextPassword.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 注册
     */
    private void openRegister() {
        // Started for a result so a completed registration can close this screen too.
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
        startActivityForResult(intent, REQ_CODE_REGISTER);
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode() {
        // Only the email format is checked here; the agreement box is checked only when logging
        // in.
        String email = mEditTextEmail.getText().toString();
        if (!LoginUtils.isValidEmail(email)) {
            ToastHelper.showToastResId(R.string.incorrect_email_address);
            return;
        }

        sendVerificationCode(email);
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode(String email) {
        // The progress dialog stays up until onValidateCodeSent or handleSendCodeError dismisses
        // it.
        ProgressDialogUtils.show(this, getString(R.string.verification_code_sending), 0);
        // The sign is the lowercase MD5 hex of the email followed by a fixed suffix, and it is
        // sent with the "login" purpose.
        String sign = Md5Util.md5(email + "YOUR_SIGN_SALT").toLowerCase();
        mValidateCodeCall = ApiManager.getInstance().getApiService().getEmailValidateCode(email, "login", sign);
        RequestHelper.enqueue(mValidateCodeCall, this);
    }

    @Override
    public void onFailure(Call call, Throwable t, Object extra) {
        if (call == mPasswordLoginCall) {
            handleLoginError(t);

        } else if (call == mValidateCodeCall) {
            handleSendCodeError(t);

        } else if (call == mVerifyCodeLoginCall) {
            handleLoginError(t);

        } else if (call == mTouristLoginCall) {
            handleLoginError(t);
        }
    }

    @Override
    public void onResponse(Call call, Response response, Object data, Object extra) {
        if (call == mPasswordLoginCall) {
            onLoginSuccess((UserInfo) data);
            saveLastLoginType(5);
            // 记住此次登录是通过密码登录
            PreferenceUtils.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 2);

        } else if (call == mValidateCodeCall) {
            onValidateCodeSent((ValidateCodeModel) data);

        } else if (call == mVerifyCodeLoginCall) {
            onLoginSuccess((UserInfo) data);
            saveLastLoginType(5);
            // 记住此次登录是通过验证码登录
            PreferenceUtils.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 1);

        } else if (call == mTouristLoginCall) {
            onLoginSuccess((UserInfo) data);
        }
    }

    /**
     * 用户同意协议的hint
     */
    private void setupAgreementText() {
        SpannableString userAgreement = new SpannableString(getString(R.string.user_agreement));
        ClickableSpan userAgreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(LoginOverseasActivity.this, getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Link color is set and the underline removed on each draw, overriding the default
                // link style.
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        };
        userAgreement.setSpan(userAgreementClickSpan, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
        ClickableSpan privacyPolicyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(LoginOverseasActivity.this, getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        };
        privacyPolicy.setSpan(privacyPolicyClickSpan, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtAgreementAndPolicy.setText(getString(R.string.read_and_agree));
        mTxtAgreementAndPolicy.append(" ");
        mTxtAgreementAndPolicy.append(userAgreement);
        mTxtAgreementAndPolicy.append(" ");
        mTxtAgreementAndPolicy.append(getString(R.string.and));
        mTxtAgreementAndPolicy.append(" ");
        mTxtAgreementAndPolicy.append(privacyPolicy);
        // Clickable spans get touches only with LinkMovementMethod; long click is turned off so a
        // press is not treated as a text selection.
        mTxtAgreementAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtAgreementAndPolicy.setLongClickable(false);
    }

    /**
     * 用户同意协议
     */
    private void toggleAgreement() {
        // The whole protocol row flips the checkbox, so users do not have to hit the small box
        // itself.
        mCbProtocol.setChecked(!mCbProtocol.isChecked());
    }

    /**
     * 通过密码登录，
     */
    private void loginWithPassword(String email, String password) {
        EventTracker.reportLoginStart();
        mPasswordLoginCall = ApiManager.getInstance().getApiService().loginWithEmailPassword(email, password);
        RequestHelper.enqueue(mPasswordLoginCall, this, true);
    }

    /**
     * Shared failure path for password, code, tourist and Google logins. When the error is an HTTP
     * error whose status equals the PHONE_NO_REGISTER code, the register screen opens with the
     * typed email filled in and nothing is reported. Every other error shows the exception
     * message, or "unknown error." when it is null or empty, and is reported as a login failure.
     */
    public void handleLoginError(Throwable throwable) {
        ProgressDialogUtils.dismiss();
        if (throwable != null && throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            if (exception.code() == ErrorCode.PHONE_NO_REGISTER.getCode()) {
                ToastHelper.showToastResId(R.string.please_register_first);
                Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                intent.putExtra("EXTRA_EMAIL_ADDRESS", mEditTextEmail.getText().toString());
                startActivityForResult(intent, REQ_CODE_REGISTER);
                return;
            }
        }

        String errorMsg = "unknown error.";
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            errorMsg = throwable.getMessage();
        }

        ToastHelper.showToastTextApp(errorMsg);
        // 上报登录失败
        EventTracker.reportLoginFailed(errorMsg);
    }

    /**
     * Saves the user before dismissing the dialog and navigating, so the next screen can read the
     * stored login. Without a launch source the screen just finishes.
     */
    public void onLoginSuccess(UserInfo userInfo) {
        LoginUtils.saveUserInfo(this, userInfo);
        ProgressDialogUtils.dismiss();

        if (!TextUtils.isEmpty(mLaunchSource)) {
            LoginNavigator.navigateToLaunchSource(this, mLaunchSource);
        }
        finish();
    }

    /**
     * Unlike handleLoginError, this opens the register screen without passing the typed email. Any
     * other failure, HTTP or not, shows the generic send-failed toast.
     */
    public void handleSendCodeError(Throwable throwable) {
        ProgressDialogUtils.dismiss();
        if (throwable instanceof HttpException) {
            HttpException apiException = (HttpException) throwable;
            if (apiException.code() == ErrorCode.PHONE_NO_REGISTER.getCode()){
                ToastHelper.showToastResId(R.string.please_register_first);
                Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                startActivityForResult(intent, REQ_CODE_REGISTER);
            } else {
                ToastHelper.showToastResId(R.string.verification_code_send_failed);
            }
        } else {
            ToastHelper.showToastResId(R.string.verification_code_send_failed);
        }
    }

    /**
     * 验证码发送成功回调
     */
    public void onValidateCodeSent(ValidateCodeModel result) {
        // The countdown starts and the id is stored only after the server replies, so a failed
        // request leaves the send button clickable.
        ToastHelper.showToastResId(R.string.verification_code_sended);

        startCountdown(mTxtVerificationCode);
        mValidateCodeModel = result;
        ProgressDialogUtils.dismiss();
    }

    /**
     * 通过验证码登录
     */
    private void loginWithVerifyCode(long validateId, String verifyCode) {
        EventTracker.reportLoginStart();
        mVerifyCodeLoginCall = ApiManager.getInstance().getApiService().validateCodeLogin(validateId, verifyCode);
        RequestHelper.enqueue(mVerifyCodeLoginCall, this, true);
    }

    /**
     * 开启验证码倒计时
     */
    public void startCountdown(final TextView countdownTextView) {
        // 正在倒计时一律返回
        if (mCountdownSubscription != null && !mCountdownSubscription.isUnsubscribed()) {
            // A running countdown is left as is, so repeated successful sends do not start
            // overlapping timers.
            return;
        }

        // 开启60s计时
        addSubscription(mCountdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return (60L - aLong);
                    }
                })
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        countdownTextView.setClickable(true);
                        countdownTextView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        countdownTextView.setClickable(true);
                        countdownTextView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (aLong != null) {
                            countdownTextView.setText(String.format(getString(R.string.resend_format), aLong));
                        }
                        countdownTextView.setClickable(false);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the helper for each button; ids not listed are ignored.
        int id = v.getId();
        if (R.id.iv_back == id) { // 关闭
            close();

        } else if (R.id.tv_register == id) { // 注册
            openRegister();

        } else if (R.id.tv_checkout_login_type == id) { // 切换登录模式
            toggleLoginType();

        } else if (R.id.iv_password_visibility == id) { // 密码可见
            togglePasswordVisibility();

        } else if (R.id.tv_login == id) { // 登录
            submitLogin();

        } else if (R.id.tv_verification_code == id) { // 获取验证码
            requestVerificationCode();

        } else if (R.id.tv_forget_password == id) { // 忘记密码
            openResetPassword();

        } else if (R.id.llayout_protocol_content == id) { // 是否同意
            toggleAgreement();

        } else if (R.id.tv_tourist == id) {
            showTouristDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_overseas);
        // Cleared before the views are set up, as shown here.
        pendingClipboardCheck = false;
        initViews();

        // The launch source is read before any login can finish, because every success path checks
        // it.
        if (getIntent() != null) {
            mLaunchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }
        mIsShowTourist = getIntent().getBooleanExtra("EXTRA_IS_SHOW_TOURIST", false);
        // The tourist entry appears only when the caller asks for it; the extra defaults to false.
        if (mIsShowTourist) {
            mTouristView.setVisibility(View.VISIBLE);
        } else {
            mTouristView.setVisibility(View.GONE);
        }

        // Runs after initViews, which assigned the agreement TextView it writes to.
        setupAgreementText();

        // Calls exit and then enter for this activity, in that order.
        BaseApplication.getInstance().onActivityExit(this);
        BaseApplication.getInstance().onActivityEnter(this);
    }

    /**
     * 游客模式下的dialog
     */
    private void showTouristDialog() {
        // The four string resources set the dialog's title, message and two button labels.
        TouristTipDialog dialog = new TouristTipDialog(this);
        dialog.setTextResources(R.string.tourist_title, R.string.tourist_tip, R.string.continue_tourist_buy, R.string.go_to_login);
        dialog.setOnButtonClickListener(new TouristTipDialog.TipDialogListener() {
            @Override
            public void onGiveUp() {
                // onGiveUp starts the tourist login. onSave does nothing here.
                loginAsTourist();
            }

            @Override
            public void onSave() {

            }
        });
        dialog.show();
    }

    /**
     * 以游客的身份登录
     */
    private void loginAsTourist() {
        EventTracker.reportLoginStart();

        // The UA, the device id plus "v", is set on ApiManager before the call is built; uaLogin
        // itself takes no arguments.
        String ua = DeviceUtils.getDeviceId() + "v";
        ApiManager.getInstance().setUa(ua);

        mTouristLoginCall = ApiManager.getInstance().getApiService().uaLogin();
        RequestHelper.enqueue(mTouristLoginCall, this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A register screen returning RESULT_OK counts as a login: the launch source opens and
        // this screen finishes. Any other result keeps the user here.
        if (REQ_CODE_REGISTER == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (!TextUtils.isEmpty(mLaunchSource)) {
                    LoginNavigator.navigateToLaunchSource(this, mLaunchSource);
                }
                finish();
            }
        } else if (requestCode == 8001){
            // Google 登录回调
            String idToken = BaseApplication.getInstance().getGoogleIdToken(data);
            if (TextUtils.isEmpty(idToken)){
                handleLoginError(new Throwable(getString(R.string.unknown_error)));
            } else {
                ApiManager.getInstance().loginByAccount(idToken, "google").
                        subscribe(new ResponseSubscriber<BaseResponse<LoginUserInfo>>(){
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleLoginError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<LoginUserInfo> baseResponse) {
                        // An unsuccessful response becomes a Throwable built from the server
                        // message plus a space. That string is never empty, so the "unknown
                        // error." fallback never applies here. Success records last login type 11
                        // before finishing.
                        if (!baseResponse.isSucceed()) {
                            handleLoginError(new Throwable(baseResponse.getMsg() + " "));
                        } else {
                            saveLastLoginType(11);
                            onLoginSuccess(baseResponse.getResult());
                        }
                    }
                });
            }
        }
        // Runs for every request code, including the two handled above, after this class's own
        // handling.
        BaseApplication.getInstance().onActivityResultReceived(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 10100 is handled, and the grant results are not inspected. Any reply
        // to that request navigates and finishes.
        if (requestCode == 10100) {
            if (!TextUtils.isEmpty(mLaunchSource)) {
                LoginNavigator.navigateToLaunchSource(this, mLaunchSource);
            }
            finish();
        }
    }

    /**
     * The start, end and cancel callbacks do nothing here.
     */
    @Override
    public void onThirdLoginStart() {

    }

    @Override
    public void onThirdLoginEnd() {

    }

    @Override
    public void onThirdLoginCancel() {

    }

    @Override
    public void signOutThirdAccount() {
        // Leaving a third-party account is handed to the application's background hook.
        BaseApplication.getInstance().onAppBackground();
    }

    /**
     * 保存上一次登录的类型
     */
    public void saveLastLoginType(int loginType) {
        // Negative values, such as the -1 default read in initViews, change neither the layout nor
        // the stored preference.
        if (loginType >= 0) {
            mAccountLayout.setLastLoginType(loginType);
            PreferenceUtils.putInt("PREF_LAST_LOGIN_TYPE", loginType);
        }
    }

    @Override
    public void startGoogleSignIn() {
        // Uses the request code that onActivityResult checks to pick up the Google ID token.
        BaseApplication.getInstance().startGoogleSignIn(8001);
    }
}
