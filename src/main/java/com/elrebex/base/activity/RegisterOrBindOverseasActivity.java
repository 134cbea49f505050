/*
 * Drives one email-based screen that, depending on the "EXTRA_VALIDATE_CODE_TYPE" intent extra,
 * registers a new account, binds an email to the current account, or resets a password. initView
 * reads that type once and shapes the layout, and later steps branch on the stored string. The
 * user first requests an email verification code. On success the returned ValidateCodeModel is
 * stored and a 60-second resend countdown starts. submit refuses to proceed until that model
 * exists, then sends its validate id with the typed code. The code request and registration go
 * through RequestHelper with this activity as callback and are matched back by Call identity in
 * onResponse and onFailure, while bind and reset use Rx subscriptions with their own success and
 * error handlers.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ErrorCode;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.Md5Util;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

public class RegisterOrBindOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback
{
    /**
     * Holds "bind", "register" or "reset" as read from the intent; submit, onValidateCodeError and
     * the code request all branch on or forward this value.
     */
    private String validateCodeType;
    /**
     * Kept so startCountdown can tell whether a countdown is still running and skip starting a
     * second one.
     */
    private Subscription countdownSubscription;

    // 控件
    private EditText passwordEdit;
    private EditText emailEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private ImageView passwordVisibilityView;
    private TextView confirmView;
    private View tipContainer;
    private TitleBar titleBar;
    private LinearLayout protocolLayout;
    private CheckBox protocolCheckBox;
    private TextView agreementView;

    // 接口请求相关
    private Call validateCodeCall;
    private Call submitCall;
    private Call updateCall;
    /**
     * Null until a code request succeeds; submit rejects submission while it is null and reads the
     * validate id from it.
     */
    private ValidateCodeModel validateCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_bind_overseas);

        initView();
    }

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight()
    {
        return true;
    }

    /**
     * 初始化以及根据传过来的参数加载不同状态
     */
    public void initView()
    {
        passwordEdit = findViewById(R.id.et_password);
        emailEdit = findViewById(R.id.et_email_address);
        codeEdit = findViewById(R.id.et_verification_code);
        getCodeView = findViewById(R.id.tv_get_validate_code);
        passwordVisibilityView = findViewById(R.id.iv_password_visibility);
        confirmView = findViewById(R.id.tv_confirm);
        tipContainer = findViewById(R.id.tip_container);
        titleBar = findViewById(R.id.title_bar);
        protocolLayout = findViewById(R.id.llayout_protocol_content);
        protocolCheckBox = findViewById(R.id.cb_protocol);
        agreementView = findViewById(R.id.txt_agreement_and_policy);

        getCodeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        passwordVisibilityView.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        titleBar.setOnBackBtnClickListener(new TitleBar.BackClickListener()
        {
            @Override
            public void onBackClick()
            {
                finish();
            }
        });

        Intent intent = getIntent();
        validateCodeType = intent.getStringExtra("EXTRA_VALIDATE_CODE_TYPE");
        // A missing or empty type toasts and finishes; the return stops the rest of setup from
        // running on a finishing activity.
        if (TextUtils.isEmpty(validateCodeType))
        {
            ToastHelper.showToastResId(R.string.param_error);
            finish();
            return;
        }

        // The agreement text is built for every type, though only the register case makes its
        // layout visible.
        setupAgreementText();

        // Strings outside the three cases match nothing, leaving the views as the layout file
        // declares them.
        switch ( validateCodeType )
        {
            case "bind":// 绑定
            {
                boolean alreadyBind = intent.getBooleanExtra("EXTRA_ALREADY_BIND", false);
                // Binding needs only email and code, so the password field and its eye icon are
                // hidden.
                passwordEdit.setVisibility(View.GONE);
                passwordVisibilityView.setVisibility(View.GONE);

                // With an existing binding the screen becomes a change-binding screen with a mail
                // hint and no tip; otherwise it shows the tip block.
                if(alreadyBind)
                {
                    titleBar.setTitle(R.string.change_bind);
                    confirmView.setText(R.string.change_bind);
                    tipContainer.setVisibility(View.GONE);
                    emailEdit.setHint(R.string.input_mail_address_please);
                }else
                {
                    boolean bindAfterLogin = intent.getBooleanExtra("EXTRA_BIND_AFTER_LOGIN", false);
                    titleBar.setTitle(R.string.bind_phone);
                    confirmView.setText(R.string.bind);
                    tipContainer.setVisibility(View.VISIBLE);
                }
                protocolLayout.setVisibility(View.GONE);

                break;
            }
            case "register":// 注册
            {
                titleBar.setTitle(R.string.register);
                passwordEdit.setVisibility(View.VISIBLE);
                passwordVisibilityView.setVisibility(View.VISIBLE);
                confirmView.setText(R.string.register);
                // Pre-fills the email passed by the caller, if any, so the user need not retype
                // it.
                String emailAddress = intent.getStringExtra("EXTRA_EMAIL_ADDRESS");
                if (!TextUtils.isEmpty(emailAddress))
                {
                    emailEdit.setText(emailAddress);
                }
                protocolLayout.setVisibility(View.VISIBLE);

                break;
            }
            case "reset":// 重置密码
            {
                titleBar.setTitle(R.string.reset_password);
                passwordEdit.setVisibility(View.VISIBLE);
                passwordVisibilityView.setVisibility(View.VISIBLE);
                passwordEdit.setHint(R.string.input_new_password);
                confirmView.setText(R.string.reset_password);
                protocolLayout.setVisibility(View.GONE);

                break;
            }
        }
    }

    /**
     * 获取验证码
     */
    void sendValidateCode()
    {
        // Validates the address locally before any network call; an invalid address only toasts
        // and sends nothing.
        String emailAddress = emailEdit.getText().toString();
        if( !LoginUtils.isValidEmail(emailAddress) )
        {
            ToastHelper.showToastResId(R.string.incorrect_email_address);
            return;
        }

        // The request is enqueued first and the progress dialog shown right after;
        // onValidateCodeReceived or onValidateCodeError dismiss it.
        requestValidateCode(emailAddress, validateCodeType);

        ProgressDialogUtils.show(this, getString(R.string.verification_code_sending), 0);
    }

    /**
     * 提交
     */
    void submit()
    {
        // Checks run in order: email, code, existing validate model, password, agreement. The
        // first failure toasts and returns, so validation failures show no progress dialog.
        String emailAddress = emailEdit.getText().toString();
        if ( ! LoginUtils.isValidEmail(emailAddress) )
        {
            ToastHelper.showToastResId(R.string.incorrect_email_address);
            return;
        }

        String verificationCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(verificationCode))
        {
            ToastHelper.showToastTextApp(getString(R.string.verification_code_is_not_empty));
            return;
        }
        // A non-empty code is not enough: a successful code request in this activity must have
        // produced validateCode, whose id is sent together with the typed code.
        if (validateCode == null)
        {
            ToastHelper.showToastTextApp(getString(R.string.verification_code_error));
            return;
        }

        // Only register and reset set a password; bind hides the field, so its contents are
        // ignored there.
        boolean checkPassword = false;
        if (TextUtils.equals(validateCodeType, "register") || TextUtils.equals(validateCodeType, "reset"))
        {
            checkPassword = true;
        }

        String password = passwordEdit.getText().toString();
        if (checkPassword && ! LoginUtils.isValidPassword(password))
        {
            ToastHelper.showToastResId(R.string.please_input_password2);
            return;
        }

        if (TextUtils.equals(validateCodeType, "register"))// 注册
        {
            if( ! protocolCheckBox.isChecked())
            {
                ToastHelper.showToastResId(R.string.please_click_agree_agreement);
                return;
            }
            ProgressDialogUtils.show(this, getString(R.string.registering), 0);
            // The password is sent only as its MD5 hash, here and for reset; bind sends no
            // password.
            password = Md5Util.md5(password);
            register(validateCode.getValidateId(), verificationCode, password);
        }else if(TextUtils.equals(validateCodeType, "bind"))// 绑定
        {
            // Bind shows its dialog after starting the request, while register and reset show it
            // before; in each case the matching success or error handler dismisses it.
            bindAccount(validateCode.getValidateId(), verificationCode);
            ProgressDialogUtils.show(this, getString(R.string.binding), 0);
        }else if(TextUtils.equals(validateCodeType, "reset"))// 重置密码
        {
            ProgressDialogUtils.show(this, getString(R.string.reseting), 0);
            password = Md5Util.md5(password);
            resetPassword(validateCode.getValidateId(), verificationCode, password);
        }
    }

    /**
     * 切换密码可见性
     */
    void togglePasswordVisibility()
    {
        // The icon's selected state doubles as the current visibility flag, so each tap flips it.
        if (passwordVisibilityView.isSelected())
        {
            setPasswordVisible(false);
        }else
        {
            setPasswordVisible(true);
        }
    }

    /**
     * 切换是否同意协议复选框
     */
    void toggleProtocolChecked()
    {
        protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on view id to the four clickable views wired in initView; any other id does
        // nothing.
        int id = v.getId();
        if (R.id.tv_get_validate_code == id)
        {
            sendValidateCode();
            // 获取验证码
        }else if (R.id.tv_confirm == id)
        {
            submit();
            // 提交
        }else if(R.id.iv_password_visibility == id)
        {
            togglePasswordVisibility();
            // 切换密码可见性
        }else if (R.id.llayout_protocol_content == id)
        {
            // 切换是否同意协议复选框
            toggleProtocolChecked();
        }
    }

    /**
     * 请求验证码
     */
    private void requestValidateCode(String emailAddress, String type)
    {
        // 加盐后计算签名
        String sign = Md5Util.md5(emailAddress + "SIGN_SALT_PLACEHOLDER").toLowerCase();

        // The sign is the lowercase MD5 hex of the email joined with a constant suffix, sent with
        // address and type. The Call is stored before RequestHelper delivers its result to
        // onResponse or onFailure.
        RequestHelper.enqueue(validateCodeCall = ApiManager.getInstance().getApiService().getEmailValidateCode(emailAddress, type, sign), this);
    }

    /**
     * 设置协议文字显示（隐私协议，用户协议）
     */
    private void setupAgreementText()
    {
        // Each span covers its whole string, so the full label is one link opening WebViewActivity
        // with that title and URL.
        SpannableString useAgreement = new SpannableString(getString(R.string.user_agreement));
        ClickableSpan useAgreementClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                WebViewActivity.start(RegisterOrBindOverseasActivity.this, getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                super.updateDrawState(ds);
                // Draws the link in a set color without underline, overriding what super applied.
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        };
        useAgreement.setSpan(useAgreementClickableSpan, 0, useAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString privacy = new SpannableString(getString(R.string.privacy_policy));
        ClickableSpan privacyClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                WebViewActivity.start(RegisterOrBindOverseasActivity.this, getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        };
        privacy.setSpan(privacyClickableSpan, 0, privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Composes read_and_agree, space, user agreement link, space, "and" text, space, privacy
        // link; appending SpannableStrings keeps their spans.
        agreementView.setText(getString(R.string.read_and_agree));
        agreementView.append(" ");
        agreementView.append(useAgreement);
        agreementView.append(" ");
        agreementView.append(getString(R.string.and));
        agreementView.append(" ");
        agreementView.append(privacy);
        // Without LinkMovementMethod the ClickableSpans receive no taps; long clicks are also
        // turned off on this view.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setLongClickable(false);
    }

    @Override
    public void onResponse(Call call, Response response, Object body, Object extra)
    {
        // body is cast per request: a ValidateCodeModel for the code request and a UserInfo for
        // registration. Only registration uses submitCall, as bind and reset run through their own
        // subscriptions.
        if (call == validateCodeCall)
        {
            onValidateCodeReceived((ValidateCodeModel) body);
        }else if(call == submitCall)
        {
            onRegisterSucceed((UserInfo) body);
        }else if(call == updateCall)
        {
            // After the user-name update succeeds, UserCache is told to update its user info.
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable, Object extra)
    {
        // Only the code request and registration have failure handling here.
        if(call == validateCodeCall)//验证码
        {
            onValidateCodeError(throwable);
        }else if(call == submitCall)//提交
        {
            onRegisterError(throwable);
        }
    }

    /**
     * 将用户名修改成默认昵称
     */
    private void updateRemoteUserName()
    {
        // Sends the cached user name, which bindAccount sets just before calling this, as the body
        // with a multipart/form-data media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), UserCache.getInstance().getUserName());
        RequestHelper.enqueue(updateCall = ApiManager.getInstance().getApiService().updateUserInfo(requestBody), this, true);
    }

    /**
     * 密码可见性
     * @param visible
     */
    private void setPasswordVisible(boolean visible)
    {
        if (visible)
        {
            // The VISIBLE_PASSWORD variation shows plain characters; the PASSWORD variation masks
            // them.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else
        {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        passwordVisibilityView.setSelected(visible);
        // Puts the cursor back at the end after the input type change. The typeface is reset
        // because the password variation switches the field to a monospace font, so both modes
        // keep the same font.
        passwordEdit.setSelection(passwordEdit.length());
        passwordEdit.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 发送验证码成功回调
     * @param validateCodeModel
     */
    private void onValidateCodeReceived(ValidateCodeModel validateCodeModel)
    {
        ToastHelper.showToastResId(R.string.verification_code_sended);
        // A second successful request while a countdown runs keeps the old countdown but replaces
        // validateCode, so submit uses the newest validate id.
        startCountdown(getCodeView);

        validateCode = validateCodeModel;

        ProgressDialogUtils.dismiss();
    }

    /**
     * 开启定时器
     * @param countdownView 每秒显示时间
     */
    private void startCountdown(final TextView countdownView)
    {
        // Returns early while a countdown is active, so only one timer drives the view.
        if (countdownSubscription != null && ! countdownSubscription.isUnsubscribed())
        {
            return;
        }

        // interval with zero initial delay emits 0, 1, 2 and so on each second. take(60) stops
        // after 0 to 59, and the map turns these into 60 down to 1: the first tick shows 60, the
        // last shows 1, then onCompleted restores the label. observeOn runs these callbacks on the
        // main thread so they can touch the view.
        countdownSubscription = rx.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>()
                {
                    @Override
                    public Long call(Long elapsedSeconds)
                    {
                        return 60L - elapsedSeconds;
                    }
                })
                .subscribe(new Subscriber<Long>()
                {
                    @Override
                    public void onNext(Long secondsLeft)
                    {
                        if (secondsLeft != null)
                        {
                            countdownView.setText(String.format(getString(R.string.resend_format), secondsLeft));
                        }

                        // The view stays unclickable on every tick, so the code cannot be
                        // requested again until completion or error.
                        countdownView.setClickable(false);
                    }

                    @Override
                    public void onCompleted()
                    {
                        countdownView.setClickable(true);
                        countdownView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        e.printStackTrace();
                        countdownView.setClickable(true);
                        countdownView.setText(R.string.send_verification_code);
                    }
                });

        // Handed to addSubscription, as the bind and reset requests are.
        addSubscription(countdownSubscription);
    }

    /**
     * 获取验证码失败
     *
     * @param throwable
     */
    public void onValidateCodeError(Throwable throwable)
    {
        // Dismisses the progress dialog first, on every failure path.
        ProgressDialogUtils.dismiss();
        if (throwable instanceof HttpException)
        { // 如果发生错误
            // For an HTTP error whose status equals the PHONE_ALREADY_REGISTER code, types other
            // than register get a confirm dialog. For register, and for any other HTTP status,
            // nothing further is shown, while non-HTTP failures toast with the throwable's
            // message.
            if (((HttpException) throwable).code() == ErrorCode.PHONE_ALREADY_REGISTER.getCode())
            { // 如果是该手机已经注册了
                if (!TextUtils.equals(validateCodeType, "register"))
                { // 如果验证码请求类型不是注册, 弹出提示, 提示用户该手机号已注册
                    ConfirmDialog confirmDialog = new ConfirmDialog(RegisterOrBindOverseasActivity.this);
                    confirmDialog.setContent(getString(R.string.bind_prompt), null, getString(R.string.confirm));
                    confirmDialog.show();
                }
            }
        } else
        {
            ToastHelper.showToastTextApp(getString(R.string.verification_code_send_failed) + ":" + throwable.getMessage());
        }
    }

    /**
     * 请求注册
     */
    private void register(long validateId, String account, String password)
    {
        // The validate id is sent as a string; the second argument receives the verification code
        // from submit and the third the MD5-hashed password.
        RequestHelper.enqueue(submitCall = ApiManager.getInstance().getApiService().registerByEmail(validateId + "", account, password), this);
    }

    /**
     * 注册失败
     *
     * @param throwable
     */
    public void onRegisterError(Throwable throwable)
    {
        // 注册失败
        ProgressDialogUtils.dismiss();
        // Only non-HTTP failures surface a toast with the throwable message.
        if (throwable instanceof HttpException)
        {
        } else
        {
            ToastHelper.showToastTextApp(throwable.getMessage());
        }
    }

    /**
     * 注册成功
     * @param userInfo
     */
    public void onRegisterSucceed(UserInfo userInfo)
    {
        // 注册成功
        ProgressDialogUtils.dismiss();
        // Saves the returned user through LoginUtils, then reports RESULT_OK so the caller can
        // tell registration finished before the screen closes.
        LoginUtils.saveUserInfo(this, userInfo);

        setResult(Activity.RESULT_OK);

        finish();
    }

    /**
     * 绑定操作
     */
    public void bindAccount(long validateId, String verificationCode)
    {
        // The visitor flag is sent to the server as 1 or 0.
        int isVisitor = UserCache.getInstance().isVisitor() ? 1 : 0;
        addSubscription(ApiManager.getInstance().getApiService().bindEmail(validateId, verificationCode, isVisitor)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                        onBindError(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        // A response marked as failed is routed into onError with its message.
                        // onBindError then toasts that message, since a plain Exception is not an
                        // HttpException.
                        if (!response.isSucceed()) {
                            onError(new Exception(response.getMsg()));
                            return;
                        }
                        // For visitors, the name is set locally before updateRemoteUserName reads
                        // it from the cache, and only then is the account switched to normal. The
                        // remote update sends whatever name the cache holds at that moment, so
                        // this order matters.
                        if( UserCache.getInstance().isVisitor())
                        {//绑定成功后游客转正式用户
                            UserCache.getInstance().getUserInfo().setUserName(getString(R.string.little_qingning));
                            updateRemoteUserName();
                            UserCache.getInstance().changeVisitorToNormal();
                        }
                        onBindSucceed();
                    }
                }));
    }

    /**
     * 绑定成功调用
     */
    public void onBindSucceed()
    {
        // Dismisses the progress dialog from submit, toasts and closes without setting a result,
        // unlike registration.
        ProgressDialogUtils.dismiss();
        ToastHelper.showToastResId(R.string.bind_succeed);
        finish();
    }

    /**
     * 绑定失败调用
     */
    public void onBindError(Throwable throwable)
    {
        ProgressDialogUtils.dismiss();
        if (throwable instanceof HttpException)
        {

        }else
        {
            ToastHelper.showToastTextApp(throwable.getMessage());
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword(long validateId, String verificationCode, String password)
    {
        // Follows the bindAccount pattern: the password arrives already MD5-hashed from submit,
        // and a non-success response becomes an error carrying the server message.
        addSubscription(ApiManager.getInstance().getApiService().resetPassword(validateId, verificationCode, password)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                        onResetError(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        if (!response.isSucceed()) {
                            onError(new Exception(response.getMsg()));
                            return;
                        }
                        onResetSucceed();
                    }
                }));
    }

    /**
     * 重置密码失败调用
     */
    public void onResetError(Throwable throwable)
    {
        ProgressDialogUtils.dismiss();
        // As with bind, a server-reported failure reaches here as a plain Exception and is shown
        // as a toast.
        if (throwable instanceof HttpException)
        {

        } else
        {
            ToastHelper.showToastTextApp(throwable.getMessage());
        }
    }

    /**
     * 重置密码成功调用
     */
    public void onResetSucceed()
    {
        // Dismisses the dialog from submit, confirms by toast and closes without setting a result.
        ProgressDialogUtils.dismiss();
        ToastHelper.showToastResId(R.string.password_reset_succeed);
        finish();
    }
}
