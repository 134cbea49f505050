/*
 * Drives one screen that registers an account, binds a phone number, or resets a password by SMS
 * verification code, picking the mode from the launching intent. The flow runs in a fixed order:
 * the user requests a code, the returned model is stored, then submit checks the inputs and sends
 * the action request using that model's id. Code and registration requests go through
 * RequestHelper, and their callbacks are routed by comparing the call objects. Bind and reset use
 * Rx subscriptions. The countdown subscription, the stored code model and the mode string are
 * shared across these steps.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ErrorCode;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.Md5Util;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

/**
 * Serves as its own click listener for the code, confirm, password-eye and protocol views, and as
 * the RequestHelper callback for the code and register calls.
 */
public class RegisterOrBindActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback
{
    private TitleBar titleBar;
    private EditText etPassword;
    private EditText etPhoneNumber;
    private EditText etVerificationCode;
    private TextView tvGetValidateCode;
    private ImageView ivPasswordVisibility;
    private TextView tvConfirm;
    private View tipContainer;
    //注册时的用户协议和隐私政策内容
    private LinearLayout llayoutProtocolContent;
    private CheckBox cbProtocol;
    private TextView txtAgreementAndPolicy;

    /**
     * Held so startCountdown can tell whether a countdown is still running and refuse to start a
     * second one.
     */
    private Subscription countdownSubscription;
    /**
     * Stays null until a code request succeeds, and submit refuses to continue while it is null,
     * because its validate id is sent with every register, bind or reset request.
     */
    private ValidateCodeModel validateCodeModel;
    /**
     * Holds the mode read from the intent. Only "register", "bind" and "reset" change the layout
     * or the submit branch. The same string is sent as the code type when requesting a code.
     */
    private String validateCodeType;

    /**
     * Kept so onResponse and onFailure can match an incoming callback to this request by identity.
     * A newer request replaces it, so callbacks from the older call no longer match.
     */
    private Call validateCodeCall;
    private Call registerCall;

    private void requestValidateCode(String phoneNumber, String validateType)
    {
        // The request signature is the MD5 of the phone number joined to a fixed suffix,
        // lowercased before sending.
        String sign = Md5Util.md5(phoneNumber + "SIGN_SALT_PLACEHOLDER").toLowerCase();
        validateCodeCall = ApiManager.getInstance().getApiService().getPhoneValidateCode(phoneNumber, validateType, sign);
        RequestHelper.enqueue(validateCodeCall, this);
    }

    /**
     * Builds "read and agree" text followed by two tappable spans, one per document, each opening
     * that document's URL in WebViewActivity with the same string as its title.
     */
    private void setupAgreementText()
    {
        String userAgreement = getString(R.string.user_agreement);
        SpannableString agreementSpannable = new SpannableString(userAgreement);
        // The span covers the whole agreement string, from 0 to its length, so the entire phrase
        // is tappable.
        agreementSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(RegisterOrBindActivity.this, RegisterOrBindActivity.this.getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, agreementSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicy = getString(R.string.privacy_policy);
        SpannableString privacyPolicySpannable = new SpannableString(privacyPolicy);
        privacyPolicySpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(RegisterOrBindActivity.this, RegisterOrBindActivity.this.getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicySpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText starts fresh and the appends keep each span attached only to its own words, so a
        // tap on the policy words never opens the agreement.
        txtAgreementAndPolicy.setText(getString(R.string.read_and_agree));
        txtAgreementAndPolicy.append(" ");
        txtAgreementAndPolicy.append(agreementSpannable);
        txtAgreementAndPolicy.append(" ");
        txtAgreementAndPolicy.append(getString(R.string.and));
        txtAgreementAndPolicy.append(" ");
        txtAgreementAndPolicy.append(privacyPolicySpannable);

        // 设置链接可点击
        txtAgreementAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Success path for the code request: toast, start the resend countdown, keep the model whose
     * id submit needs, then close the progress dialog opened by onGetCodeClick.
     */
    private void onValidateCodeSent(ValidateCodeModel responseValidate)
    {
        ToastHelper.showToastResId(R.string.verification_code_sended);

        // If a countdown is already running it is left alone, but the newer model still replaces
        // the old one below.
        startCountdown(tvGetValidateCode);
        validateCodeModel = responseValidate;
        ProgressDialogUtils.dismiss();
    }

    /**
     * The caller passes the password already MD5-hashed. The validate id is sent as a decimal
     * string.
     */
    private void registerAccount(long validateId, String validateCode, String password)
    {
        registerCall = ApiManager.getInstance().getApiService().registerByPhone(validateId + "", validateCode, password);
        RequestHelper.enqueue(registerCall, this);
    }

    /**
     * Also flips the eye icon's selected state, which onPasswordVisibilityClick reads to decide
     * the next toggle.
     */
    private void setPasswordVisible(boolean visible)
    {
        if (visible)
        {
            etPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            etPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }

        ivPasswordVisibility.setSelected(visible);

        // Changing the input type can move the cursor, so it is put back at the end of the text.
        etPassword.setSelection(etPassword.length());
        // Password input types can switch the field to a monospace face, so the default typeface
        // is set again to keep the look the same in both states.
        etPassword.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Counts down once per second and keeps the text view unclickable until the count ends. The
     * subscription is registered through addSubscription so the base activity can manage it.
     */
    private void startCountdown(final TextView textView)
    {
        // A second tap while the countdown is live does nothing, so the timer is never restarted
        // or run twice.
        if(countdownSubscription != null && !countdownSubscription.isUnsubscribed())
        {
            return;
        }

        int maxValue = 60;
        // interval starts at once and take(60) keeps ticks 0 to 59, which the map turns into 60,
        // 59, ... 1. The last shown value is therefore 1, after which onCompleted restores the
        // button.
        addSubscription(countdownSubscription = rx.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(maxValue)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long elapsedSeconds) {
                        return maxValue - elapsedSeconds;
                    }
                })
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        // Runs after the sixtieth tick, about a minute after the start, and makes
                        // the view usable again for a resend.
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long secondsLeft) {
                        // Each tick shows the remaining seconds through the resend format string.
                        // For example, the third tick (elapsed 2) shows 58.
                        if (secondsLeft != null) {
                            textView.setText(String.format(RegisterOrBindActivity.this.getString(R.string.resend_format), secondsLeft));
                        }
                        // 倒计时中不可点击
                        textView.setClickable(false);
                    }
                }));
    }

    /**
     * Closes the progress dialog in every case, but shows a toast only for non-HTTP errors, such
     * as the Exception built from a failed response message in bindPhone.
     */
    public void onBindError(Throwable err)
    {
        ProgressDialogUtils.dismiss();
        if(err instanceof HttpException)
        {
            return;
        }

        ToastHelper.showToastTextApp(err.getMessage());
    }

    /**
     * Called only when the bind response reports success. It closes the screen with no result code
     * set.
     */
    public void onBindSucceed()
    {
        ProgressDialogUtils.dismiss();
        ToastHelper.showToastResId(R.string.bind_succeed);
        finish();
    }

    /**
     * Checks run in order: phone format, non-empty code, code already requested, then password
     * where needed, then the agreement box for register. The first failure shows a toast and
     * returns without a request.
     */
    void submit() {
        final String phoneNumber = this.etPhoneNumber.getText().toString();
        if (!LoginUtils.isPhoneNumber(phoneNumber)) {
            ToastHelper.showToastResId(R.string.incorrect_mobile_number);
            return;
        }
        final String validateCode = this.etVerificationCode.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            ToastHelper.showToastResId(R.string.verification_code_is_not_empty);
            return;
        }
        // Guards against confirming before any code request has succeeded, since the validate id
        // comes from this model.
        if (this.validateCodeModel == null) {
            ToastHelper.showToastResId(R.string.verification_code_error);
            return;
        }
        // 注册和重置密码时需要输入密码
        int needPassword = 1;
        // Only register and reset need a password. For "bind" both checks fail, needPassword
        // becomes 0, and the password field, hidden in that mode, is ignored.
        if (!TextUtils.equals(this.validateCodeType, "register")) {
            if (!TextUtils.equals(this.validateCodeType, "reset")) {
                needPassword = 0;
            }
        }
        final String password = this.etPassword.getText().toString();
        if (needPassword != 0) {
            if (!LoginUtils.isValidPassword(password)) {
                ToastHelper.showToastResId(R.string.please_input_password2);
                return;
            }
        }
        // Branch choice follows the mode. For example, "reset" skips the agreement check and the
        // first two branches and sends the hashed new password through resetPassword.
        if (TextUtils.equals(this.validateCodeType, "register")) {
            if (!this.cbProtocol.isChecked()) {
                ToastHelper.showToastResId(R.string.please_click_agree_agreement);
                return;
            }
            ProgressDialogUtils.show(this, this.getString(R.string.registering), 0);
            // The password is sent as its MD5 hash, never as the typed text.
            this.registerAccount(this.validateCodeModel.getValidateId(), validateCode, Md5Util.md5(password));
        }
        else if (TextUtils.equals(this.validateCodeType, "bind")) {
            // Here the request is started before the progress dialog is shown, the opposite order
            // to the other two branches.
            this.bindPhone(this.validateCodeModel.getValidateId(), validateCode);
            ProgressDialogUtils.show(this, this.getString(R.string.binding), 0);
        }
        else if (TextUtils.equals(this.validateCodeType, "reset")) {
            ProgressDialogUtils.show(this, this.getString(R.string.reseting), 0);
            this.resetPassword(this.validateCodeModel.getValidateId(), validateCode, Md5Util.md5(password));
        }
    }

    /**
     * Needs only a valid phone number. The mode string doubles as the code type, so the server can
     * tell register, bind and reset codes apart.
     */
    void onGetCodeClick() {
        final String phoneNumber = this.etPhoneNumber.getText().toString();
        if (!LoginUtils.isPhoneNumber(phoneNumber)) {
            ToastHelper.showToastResId(R.string.incorrect_mobile_number);
            return;
        }
        // The progress dialog opened next is closed by onValidateCodeSent or onValidateCodeError.
        this.requestValidateCode(phoneNumber, this.validateCodeType);
        ProgressDialogUtils.show(this, this.getString(R.string.verification_code_sending), 0);
    }

    /**
     * Toggles on the icon's selected flag rather than on the field's input type, so the two must
     * stay in step through setPasswordVisible.
     */
    void onPasswordVisibilityClick() {
        if (this.ivPasswordVisibility.isSelected()) {
            this.setPasswordVisible(false);
            return;
        }
        this.setPasswordVisible(true);
    }

    /**
     * Must run after setContentView, since it looks up every view in that layout. It then wires
     * the listeners and adapts the screen to the intent's mode.
     */
    public void initViews()
    {
        etPassword = findViewById(R.id.et_password);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etVerificationCode = findViewById(R.id.et_verification_code);
        tvGetValidateCode = findViewById(R.id.tv_get_validate_code);
        ivPasswordVisibility = findViewById(R.id.iv_password_visibility);
        tvConfirm = findViewById(R.id.tv_confirm);
        tipContainer = findViewById(R.id.tip_container);
        titleBar = findViewById(R.id.title_bar);
        llayoutProtocolContent = findViewById(R.id.llayout_protocol_content);
        cbProtocol = findViewById(R.id.cb_protocol);
        txtAgreementAndPolicy = findViewById(R.id.txt_agreement_and_policy);

        // All four views share this activity's onClick, which dispatches on view id.
        tvGetValidateCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivPasswordVisibility.setOnClickListener(this);
        llayoutProtocolContent.setOnClickListener(this);
        titleBar.setOnBackBtnClickListener(new TitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                RegisterOrBindActivity.this.finish();
            }
        });

        // A missing or empty mode extra ends the activity at once, before the agreement text is
        // built or any mode layout is applied.
        Intent intent = getIntent();
        validateCodeType = intent.getStringExtra("EXTRA_VALIDATE_CODE_TYPE");
        //为空则不可进入
        if(TextUtils.isEmpty(validateCodeType))
        {
            ToastHelper.showToastResId(R.string.param_error);
            finish();
            return;
        }

        // Built in every mode, though the protocol row is shown only for "register".
        setupAgreementText();

        // A mode string outside the three cases still passes the empty check but leaves the layout
        // as inflated.
        switch (validateCodeType)
        {
            case "register":
                titleBar.setTitle(R.string.register);

                etPassword.setVisibility(View.VISIBLE);
                ivPasswordVisibility.setVisibility(View.VISIBLE);
                tvConfirm.setText(R.string.register);

                String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
                if (!TextUtils.isEmpty(phoneNumber))
                {
                    etPhoneNumber.setText(phoneNumber);
                }

                llayoutProtocolContent.setVisibility(View.VISIBLE);
                break;
            case "bind":
                // An already-bound account gets the change-binding title and button, with the tip
                // hidden. Otherwise the bind title and the tip are shown.
                boolean alreadyBind = intent.getBooleanExtra("EXTRA_ALREADY_BIND", false);

                etPassword.setVisibility(View.GONE);
                ivPasswordVisibility.setVisibility(View.GONE);
                if (alreadyBind)
                {
                    titleBar.setTitle(R.string.change_bind);
                    tvConfirm.setText(R.string.change_bind);

                    tipContainer.setVisibility(View.GONE);

                    etPhoneNumber.setHint(R.string.input_phone_number_please);
                }
                else
                {
                    boolean bindAfterLogin = intent.getBooleanExtra("EXTRA_BIND_AFTER_LOGIN", false);
                    titleBar.setTitle(R.string.bind_phone);
                    tvConfirm.setText(R.string.bind);
                    tipContainer.setVisibility(View.VISIBLE);
                }
                llayoutProtocolContent.setVisibility(View.GONE);
                break;
            case "reset":
                titleBar.setTitle(R.string.reset_password);

                etPassword.setVisibility(View.VISIBLE);
                ivPasswordVisibility.setVisibility(View.VISIBLE);
                etPassword.setHint(R.string.input_new_password);
                tvConfirm.setText(R.string.reset_password);

                llayoutProtocolContent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Lets a tap anywhere on the protocol row toggle the checkbox, not only on the box itself.
     */
    void onProtocolClick() {
        cbProtocol.setChecked(!cbProtocol.isChecked());
    }

    /**
     * Closes the progress dialog, then handles HTTP errors without a toast and other errors with
     * the failure text plus the message.
     */
    public void onValidateCodeError(Throwable err)
    {
        ProgressDialogUtils.dismiss();
        int errorCode;
        // The HTTP status code is compared with the phone-already-registered code.
        if (err instanceof HttpException)
        {
            errorCode = ((HttpException) err).code();
            if (errorCode == ErrorCode.PHONE_ALREADY_REGISTER.getCode())
            {
                // A dialog about the existing account appears only outside register mode. In
                // register mode this error stays silent.
                if (!TextUtils.equals(validateCodeType, "register"))
                {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setContent(getString(R.string.bind_prompt),
                            null,
                            getString(R.string.confirm));
                    confirmDialog.show();
                }
            }
            // Every HTTP error returns here, so only non-HTTP failures reach the toast below.
            return;
        }

        ToastHelper.showToastTextApp(getString(R.string.verification_code_send_failed) + ":" + err.getMessage());
    }

    /**
     * Subscribes on the IO scheduler and delivers on the main thread, so the success and error
     * handlers may touch views.
     */
    public void bindPhone(long validateId, String validateCode)
    {
        addSubscription(ApiManager.getInstance().getApiService().bindPhone(validateId, validateCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        RegisterOrBindActivity.this.onBindError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        // A reply the server marks as failed is turned into an Exception carrying
                        // its message, so it follows the same error path as a transport failure.
                        if (!response.isSucceed()) {
                            onError(new Exception(response.getMsg()));
                            return;
                        }
                        RegisterOrBindActivity.this.onBindSucceed();
                    }
                }));
    }

    /**
     * Like the other error handlers, HTTP errors only close the dialog, while other errors show
     * their message.
     */
    public void onRegisterError(Throwable err)
    {
        ProgressDialogUtils.dismiss();
        if (err instanceof HttpException)
        {
            return;
        }

        ToastHelper.showToastTextApp(err.getMessage());
    }

    /**
     * Saves the returned user through LoginUtils before finishing with RESULT_OK, so the caller
     * can tell a completed registration from a back press.
     */
    public void onRegisterSucceed(UserInfo userInfo)
    {
        ProgressDialogUtils.dismiss();
        LoginUtils.saveUserInfo(RegisterOrBindActivity.this, userInfo);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Same flow as bindPhone, with onResetError and onResetSucceed as the handlers. The password
     * arrives already hashed from submit.
     */
    public void resetPassword(long validateId, String validateCode, String password)
    {
        addSubscription(ApiManager.getInstance().getApiService().resetPassword(validateId, validateCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        RegisterOrBindActivity.this.onResetError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        // As in bindPhone, a failed reply is routed through onError with the
                        // server message.
                        if (!response.isSucceed()) {
                            onError(new Exception(response.getMsg()));
                            return;
                        }
                        RegisterOrBindActivity.this.onResetSucceed();
                    }
                }));
    }

    public void onResetError(Throwable err)
    {
        ProgressDialogUtils.dismiss();
        if (err instanceof HttpException)
        {
            return;
        }

        ToastHelper.showToastTextApp(err.getMessage());
    }

    /**
     * Closes the screen with no result code set, unlike onRegisterSucceed.
     */
    public void onResetSucceed()
    {
        ProgressDialogUtils.dismiss();
        ToastHelper.showToastResId(R.string.password_reset_succeed);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // Ids not listed here fall through with no action.
        int id = view.getId();
        if (R.id.tv_get_validate_code == id)
        {
            onGetCodeClick();
        }
        else if (R.id.tv_confirm == id)
        {
            submit();
        }
        else if (R.id.iv_password_visibility == id)
        {
            onPasswordVisibilityClick();
        }
        else if(R.id.llayout_protocol_content == id)
        {
            onProtocolClick();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
    @Override
    protected boolean isStatusBarLight() {
        return true;
    }
    /**
     * The layout must be set before initViews, because that method finds its views in it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_bind);
        initViews();
    }

    /**
     * Dispatch is by call identity, since both requests share this one callback. A call that is
     * neither stored field is ignored.
     */
    @Override
    public void onFailure(Call apiCall, Throwable throwable, Object requestData) {
        if(apiCall == validateCodeCall)
        {
            onValidateCodeError(throwable);
        }
        if(apiCall == registerCall)
        {
            onRegisterError(throwable);
        }
    }

    @Override
    public void onResponse(Call apiCall, Response apiResponse, Object body, Object requestData) {
        if(apiCall == validateCodeCall)
        {
            // The body is cast to the type expected for each call, so the API must return a
            // ValidateCodeModel for the code request and a UserInfo for registration.
            onValidateCodeSent((ValidateCodeModel) body);
        }
        if(apiCall == registerCall)
        {
            onRegisterSucceed((UserInfo) body);
        }
    }
}
