/*
 * Drives one screen that handles three phone-number flows, chosen by an intent extra: registering
 * a new account, binding or rebinding a phone, and resetting a password. initView reads the flow
 * type and shapes the form to match it. The user first requests an SMS code; a successful reply is
 * kept in validateCode and starts a 60-second resend countdown. The confirm button then validates
 * the input and dispatches to register, bind or reset. Register and code requests go through
 * ApiCaller with this activity as the callback, while bind and reset use Rx subscriptions, and
 * each success path dismisses the loading dialog and finishes the activity.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.g.ApiCaller;
import com.dalnevel.poster.g.ErrorCode;
import com.dalnevel.poster.g.PosterApi;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.l.AccountUtils;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.Md5Util;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.UrlConfig;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.response.ValidateCodeModel;
import com.dalnevel.poster.ui.TitleBar;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.pinma.poster.R;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * 注册、绑定手机及重置密码
 */
public class RegisterOrBindActivity extends BaseFragmentActivity implements ApiCaller.ApiCallback {
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.et_verification_code)
    EditText mEtValidateCode;
    @BindView(R.id.tv_get_validate_code)
    TextView mTvGetValidateCode;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.iv_password_visibility)
    ImageView mIvPasswordVisibility;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    /**
     * Tip area that initView shows only for a first-time bind and hides for a rebind.
     */
    @BindView(R.id.tip_container)
    View mTipContainer;

    // 协议布局
    @BindView(R.id.llayout_protocol_content)
    LinearLayout mProtocolLayout;
    /**
     * Must be checked before a register request is sent; tapping the whole protocol row also
     * toggles it.
     */
    @BindView(R.id.cb_protocol)
    CheckBox mProtocolCheckBox;

    // 验证码类型
    private String validateCodeType;
    // 已获取的验证码
    private ValidateCodeModel validateCode;

    // 注册请求
    private Call registerCall;
    // 获取验证码请求
    private Call validateCodeCall;

    /**
     * Held so startCountdown can tell whether a countdown is still running and refuse to start a
     * second one.
     */
    private Subscription countdownSubscription;

    /**
     * 发送验证码请求
     * token 为 md5(手机号 + 盐值) 的小写形式
     */
    private void sendValidateCode(String phone, String type) {
        String authString = phone + "YOUR_TOKEN_SALT";
        String token = Md5Util.md5(authString).toLowerCase();
        // The Call is stored before it is enqueued so onResponse and onFailure can recognise its
        // result by identity; a newer request replaces it, and a late reply to an older one then
        // matches neither branch.
        validateCodeCall = PosterApi.getInstance().getAccountService().getValidateCode(phone, type, token);
        ApiCaller.enqueue(validateCodeCall, this);
    }

    /**
     * Starts the resend countdown and keeps the returned model, whose validate id clickConfirm
     * later sends with the typed code; until this has run once, clickConfirm refuses to confirm.
     */
    private void onValidateCodeSuccess(ValidateCodeModel data) {
        ToastUtils.show("验证码已发送");
        startCountdown(mTvGetValidateCode);
        validateCode = data;
        LoadingDialogUtil.dismiss();
    }

    /**
     * Only an HTTP error carrying the already-registered code outside the register flow shows a
     * dialog; other HTTP errors show nothing here, and non-HTTP failures show a toast with the
     * exception message; no countdown starts, so the button stays tappable.
     */
    public void onValidateCodeError(Throwable throwable) {
        LoadingDialogUtil.dismiss();
        if (throwable instanceof HttpException) {
            if (((HttpException) throwable).code() == ErrorCode.PHONE_ALREADY_REGISTER.getCode() &&
                    !TextUtils.equals(validateCodeType, "register")) {
                BaseTipDialog baseTipDialog = new BaseTipDialog(this);
                baseTipDialog.setTexts("此手机号已被绑定，请登录帐号解绑后方可重新绑定", null, "确定");
                baseTipDialog.show();
            }
        } else {
            ToastUtils.show("验证码发送失败:" + throwable.getMessage());
        }
    }

    /**
     * validateId is sent as its decimal string, and password arrives already MD5-hashed from
     * clickConfirm.
     */
    private void registerUser(long validateId, String validateCode, String password) {
        registerCall = PosterApi.getInstance().getAccountService().register(validateId + "", validateCode, password);
        ApiCaller.enqueue(registerCall, this);
    }

    /**
     * Saves the returned user through AccountUtils and reports RESULT_OK to the caller before
     * closing.
     */
    public void onRegisterSuccess(UserInfo user) {
        LoadingDialogUtil.dismiss();
        AccountUtils.saveUserInfo(this, user);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * An HttpException shows no toast in this method; any other failure shows its message.
     */
    public void onRegisterError(Throwable error) {
        LoadingDialogUtil.dismiss();
        if (error instanceof HttpException) {
            // do nothing
        } else {
            ToastUtils.show(error.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response httpResponse, Object result, Object tag) {
        // Each result is cast to the type its request returns: ValidateCodeModel for the code
        // request, UserInfo for registration.
        if (call == validateCodeCall) {
            onValidateCodeSuccess((ValidateCodeModel) result);
        }
        if (call == registerCall) {
            onRegisterSuccess((UserInfo) result);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Object tag) {
        // Mirrors onResponse: the failing Call is matched by identity against the two stored calls
        // and routed to the matching error handler.
        if (call == validateCodeCall) {
            onValidateCodeError(t);
        }
        if (call == registerCall) {
            onRegisterError(t);
        }
    }

    /**
     * 设置密码可见还是不可见
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            // The visible-password variant shows plain text while the field stays a single-line
            // text input.
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The icon's selected state doubles as the current visibility flag that
        // clickPasswordVisibility reads.
        mIvPasswordVisibility.setSelected(visible);
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        mEtPassword.setSelection(mEtPassword.length());
    }

    /**
     * 发送验证码倒计时
     *
     * @param countdownTx 倒计时文本控件
     */
    private void startCountdown(final TextView countdownTx) {
        // A countdown that is still running means the previous send is inside its 60-second
        // window, so no second timer is started.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            return;
        }
        // interval fires at once and then every second; take(60) keeps ticks 0 to 59, which the
        // map turns into 60 down to 1, so the label reads 60s first and 1s last before onCompleted
        // restores it.
        countdownSubscription = rx.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 60 - aLong;
                    }
                })
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        if (aLong != null) {
                            // For example, tick 0 is mapped to 60 and shows 重新发送(60s).
                            countdownTx.setText(String.format("重新发送(%ss)", aLong));
                        }
                        // Disabled on every tick so the button cannot be tapped while the
                        // countdown runs.
                        countdownTx.setClickable(false);
                    }

                    @Override
                    public void onCompleted() {
                        countdownTx.setClickable(true);
                        countdownTx.setText("发送验证码");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On error the button is re-enabled just as on completion, so the user can
                        // request a code again.
                        countdownTx.setClickable(true);
                        countdownTx.setText("发送验证码");
                    }
                });
        addSubscription(countdownSubscription);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_bind);
        initView();
    }

    public void initView() {
        // Binding must come first, since every later step here uses the bound views.
        ButterKnife.bind(this);
        titleBar.setOnBackBtnClickListener(new TitleBar.OnBackBtnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        Intent intent = getIntent();
        // A missing or empty type closes the screen; a value other than register, bind or reset
        // matches no case and leaves the layout as inflated.
        validateCodeType = intent.getStringExtra("EXTRA_VALIDATE_CODE_TYPE");
        if (TextUtils.isEmpty(validateCodeType)) {
            ToastUtils.show("参数错误");
            finish();
            return;
        }
        switch (validateCodeType) {
            case "register":
                titleBar.setTitle("注册");
                mEtPassword.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mTvConfirm.setText("注册");
                // An optional phone number from the caller pre-fills the field.
                String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    mEtPhoneNumber.setText(phoneNumber);
                }
                mProtocolLayout.setVisibility(View.VISIBLE);
                break;
            case "bind":
                // This extra picks between rebinding to a new number and a first-time bind; bind
                // has no password field.
                final boolean isAlreadyBind = intent.getBooleanExtra("EXTRA_ALREADY_BIND", false);
                mEtPassword.setVisibility(View.GONE);
                mIvPasswordVisibility.setVisibility(View.GONE);
                if (isAlreadyBind) {
                    titleBar.setTitle("更换绑定");
                    mTvConfirm.setText("更换绑定");
                    mTipContainer.setVisibility(View.GONE);
                    mEtPhoneNumber.setHint("输入新手机号");
                } else {
                    final boolean bindAfterLogin = intent.getBooleanExtra("EXTRA_BIND_AFTER_LOGIN", false);
                    titleBar.setTitle("绑定手机");
                    mTvConfirm.setText("绑定");
                    mTipContainer.setVisibility(View.VISIBLE);
                }
                mProtocolLayout.setVisibility(View.GONE);
                break;
            case "reset":
                // Reset shows the password field like register but hides the protocol row, which
                // only registration requires.
                titleBar.setTitle("重置密码");
                mEtPassword.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mEtPassword.setHint("输入新密码");
                mTvConfirm.setText("重置密码");
                mProtocolLayout.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick(R.id.tv_get_validate_code)
    void clickGetValidateCode() {
        String phoneNumber = mEtPhoneNumber.getText().toString();
        if (!AccountUtils.isPhoneNumberValid(phoneNumber)) {
            ToastUtils.show("手机号码格式不正确");
            return;
        }
        // The current flow type is sent as the code type; the loading dialog shown next is
        // dismissed by the success or error handler.
        sendValidateCode(phoneNumber, validateCodeType);
        LoadingDialogUtil.show(this, "验证码发送中...", 0);
    }

    @OnClick(R.id.iv_password_visibility)
    void clickPasswordVisibility() {
        // Toggles based on the icon's selected state, which setPasswordVisible keeps in sync.
        if (mIvPasswordVisibility.isSelected()) {
            setPasswordVisible(false);
        } else {
            setPasswordVisible(true);
        }
    }

    @OnClick(R.id.tv_confirm)
    void clickConfirm() {
        // Checks run in order: phone format, non-empty code, a code already obtained, password
        // rules for register and reset, then the protocol box for register; the first failure
        // shows a toast and stops.
        String phone = mEtPhoneNumber.getText().toString();
        if (!AccountUtils.isPhoneNumberValid(phone)) {
            ToastUtils.show("手机号码格式不正确");
            return;
        }
        String code = mEtValidateCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return;
        }
        // validateCode stays null until a code request has succeeded in this activity, so
        // confirming before that is refused.
        if (validateCode == null) {
            ToastUtils.show("验证码错误");
            return;
        }
        // Bind has no password field, so its password is never checked or sent.
        boolean needCheckPassword = TextUtils.equals(validateCodeType, "register") ||
                TextUtils.equals(validateCodeType, "reset");
        String password = mEtPassword.getText().toString();
        if (needCheckPassword && !AccountUtils.isPasswordValid(password)) {
            ToastUtils.show("请输入6-12位密码");
            return;
        }
        if (TextUtils.equals(validateCodeType, "register")) {
            if (!mProtocolCheckBox.isChecked()) {
                ToastUtils.show("请点击同意协议");
                return;
            }
            LoadingDialogUtil.show(this, "注册中...", 0);
            // Only the MD5 of the password is sent, for both register and reset.
            String md5pwd = Md5Util.md5(password);
            registerUser(validateCode.getValidateId(), code, md5pwd);
        } else if (TextUtils.equals(validateCodeType, "bind")) {
            // Bind sends only the validate id and the typed code.
            bindPhone(validateCode.getValidateId(), code);
            LoadingDialogUtil.show(this, "绑定中...", 0);
        } else if (TextUtils.equals(validateCodeType, "reset")) {
            LoadingDialogUtil.show(this, "重置中...", 0);
            String md5pwd = Md5Util.md5(password);
            resetPassword(validateCode.getValidateId(), code, md5pwd);
        }
    }

    public void bindPhone(long validateId, String validateCode) {
        // Subscribes on the IO scheduler and delivers on the main thread, so the success and error
        // handlers can touch views.
        addSubscription(PosterApi.getInstance().getUserService().bindPhone(validateId, validateCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's onError runs first, then onBindError dismisses the
                        // dialog.
                        super.onError(e);
                        onBindError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        onBindSuccess();
                    }
                }));
    }

    /**
     * Finishes without setting a result, unlike registration.
     */
    public void onBindSuccess() {
        LoadingDialogUtil.dismiss();
        ToastUtils.show("绑定成功");
        finish();
    }

    /**
     * Same handling as onRegisterError: HTTP errors show nothing here, others show their message.
     */
    public void onBindError(Throwable error) {
        LoadingDialogUtil.dismiss();
        if (error instanceof HttpException) {
            // do nothing
        } else {
            ToastUtils.show(error.getMessage());
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword(long validateId, String validateCode, String password) {
        // Same threading as bindPhone; the password argument is already MD5-hashed.
        addSubscription(PosterApi.getInstance().getAccountService().resetPassword(validateId, validateCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onResetError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        onResetSuccess();
                    }
                }));
    }

    /**
     * Also finishes without setting a result.
     */
    public void onResetSuccess() {
        LoadingDialogUtil.dismiss();
        ToastUtils.show("密码重置成功");
        finish();
    }

    public void onResetError(Throwable error) {
        LoadingDialogUtil.dismiss();
        if (error instanceof HttpException) {
            // do nothing
        } else {
            ToastUtils.show(error.getMessage());
        }
    }

    @OnClick(R.id.llayout_protocol_content)
    void onProtocolLayoutClick() {
        // Tapping anywhere in the protocol row flips the checkbox.
        mProtocolCheckBox.setChecked(!mProtocolCheckBox.isChecked());
    }

    @OnClick(R.id.txt_user_agreement)
    void onUserAgreementClick() {
        // Opens the agreement page in WebViewActivity under the given title.
        WebViewActivity.start(this, "用户协议", UrlConfig.getUserAgreementUrl());
    }

    @OnClick(R.id.txt_privacy_policy)
    void onPrivacyPolicyClick() {
        WebViewActivity.start(this, "隐私权政策", UrlConfig.getPrivacyPolicyUrl());
    }
}
