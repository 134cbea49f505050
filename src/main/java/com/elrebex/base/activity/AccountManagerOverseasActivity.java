/*
 * Shows which sign-in methods (email, Google, Facebook) are linked to the current account and lets
 * the user link, unlink or delete the account. onResume fetches the binding state into
 * bindMessage, and updateBindViews redraws the rows from it. Clicks on the rows go through toggle
 * methods that do nothing until that state has loaded. Google linking starts a sign-in with
 * request code 8002 and finishes in onActivityResult. Successful link or unlink results go through
 * onBindResult, failures through handleBindError, and both dismiss the progress dialog that the
 * toggle opened.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ErrorCode;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.ui.dialog.InputDialog;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

public class AccountManagerOverseasActivity extends BaseFragmentActivity implements View.OnClickListener ,RequestHelper.RequestCallback{
    AccountManagerItemView accountEmailItem;
    AccountManagerItemView accountGoogleItem;
    AccountManagerItemView accountFacebookItem;
    TextView currentAccountText;
    TextView unregisterText;
    /**
     * Last binding state received from the server, replaced by each non-null result in
     * updateBindViews and patched locally by onBindResult; null until the first load succeeds, so
     * the bind and unbind rows ignore taps until then.
     */
    private BindMessageModel bindMessage;
    /**
     * Kept so onResponse can tell the name-upload call apart from any other call sent with this
     * activity as the RequestHelper callback.
     */
    private Call userNameRequest;

    /**
     * When bind is true, shows the binding progress dialog and starts the provider sign-in; when
     * false, asks for confirmation first and only shows the unbinding progress and calls the
     * server after the user confirms.
     */
    private void toggleThirdPartyBinding(final String thirdType, boolean bind) {
        if (bind) {
            // 第三方绑定
            ProgressDialogUtils.show(this, getString(R.string.binding), 0);
            if (TextUtils.equals("facebook", thirdType)) {
                loginFacebook();
            } else if (TextUtils.equals("google", thirdType)) {
                loginGoogle();
            }
        } else {
            // 第三方解绑
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setContent(R.string.unbind_prompt, R.string.cancel, R.string.unbind);
            confirmDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    ProgressDialogUtils.show(AccountManagerOverseasActivity.this, getString(R.string.unbinding), 0);
                    unbindThirdAccount(thirdType);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Sends the cached user name as a multipart/form-data body. The call is stored before it is
     * queued so the reference comparison in onResponse can match it and refresh the cached user
     * info.
     */
    private void uploadUserName() {
        String userName=UserCache.getInstance().getUserName();

        RequestBody requestUserName = RequestBody.create(MediaType.parse("multipart/form-data"), userName);
        userNameRequest = ApiManager.getInstance().getApiService().updateUserInfo(requestUserName);

        RequestHelper.enqueue(userNameRequest, this, true);
    }

    /**
     * Opens the email bind screen in "bind" mode and tells it whether an email is already linked.
     */
    private void goToBindEmail() {
        if (null == bindMessage){
            return;
        }
        // 绑定邮箱
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        intent.putExtra("EXTRA_ALREADY_BIND", bindMessage.isBindEmail);
        startActivity(intent);
    }

    /**
     * Passes the opposite of the current state, so a linked Facebook account (isBindFacebook true)
     * leads to the unbind confirmation and an unlinked one starts a login.
     */
    private void toggleFacebookBinding() {
        if (null == bindMessage){
            return;
        }
        toggleThirdPartyBinding("facebook", !bindMessage.isBindFacebook);
    }

    private void toggleGoogleBinding() {
        if (null == bindMessage){
            return;
        }
        toggleThirdPartyBinding("google", !bindMessage.isBindGoogle);
    }

    /**
     * Account deletion needs the user to type the exact confirmation string from resources. Only a
     * server response that reports success logs the user out and closes this screen; an error or a
     * failed response shows the delete-failed toast.
     */
    private void showDeleteAccountDialog() {
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.show();
        inputDialog.setOnDialogButtonClickListener(new InputDialog.DialogButtonClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String content) {
                String confirmText = getResources().getString(R.string.confirm_delete_account_text);
                // Exact, case-sensitive comparison; any difference, even extra spaces, rejects the
                // input.
                if (confirmText.equals(content)) {
                    ProgressDialogUtils.show(AccountManagerOverseasActivity.this, getString(R.string.deleting), 0);
                    ApiManager.getInstance().destroyUserData().subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastResId(R.string.delete_failed);
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            ProgressDialogUtils.dismiss();
                            if (response != null && response.isSucceed()) {
                                LoginUtils.logout(AccountManagerOverseasActivity.this);
                                finish();
                            } else {
                                ToastHelper.showToastResId(R.string.delete_failed);
                            }
                        }
                    });
                } else {
                    // On a mismatch the toast shows the text that the user is expected to type.
                    ToastHelper.showToastTextApp("input:" + confirmText);
                }
            }
        });
    }

    public void loginFacebook() {
        BaseApplication.getInstance().onAppBackground();
    }

    /**
     * 8002 is the request code that onActivityResult checks to pick up the Google sign-in result.
     */
    public void loginGoogle() {
        BaseApplication.getInstance().startGoogleSignIn(8002);
    }

    /**
     * Dismisses progress in every case. A HttpException with THIRD_ACCOUNT_HAS_BIND opens a dialog, and any
     * other throwable shows its message as a toast.
     */
    public void handleBindError(Throwable e) {
        ProgressDialogUtils.dismiss();
        if (e instanceof HttpException) {
            HttpException apiException = (HttpException) e;
            if (ErrorCode.THIRD_ACCOUNT_HAS_BIND.getCode() == apiException.code()) {
                // 第三方账号已经绑定其他平台账号
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setContent(getString(R.string.bind_prompt), null, getString(R.string.confirm));
                confirmDialog.show();
            } else {
                ToastHelper.showToastTextApp(e.getMessage());
            }
        } else {
            ToastHelper.showToastTextApp(e.getMessage());
        }
    }

    /**
     * Updates only the affected flag in the cached bindMessage instead of reloading from the
     * server, then redraws the rows and closes the progress dialog opened by the toggle.
     */
    public void onBindResult(String loginType, boolean bind) {
        if (bind) {
            ToastHelper.showToastResId(R.string.bind_succeed);
        } else {
            ToastHelper.showToastResId(R.string.unbind_succeed);
        }

        if (TextUtils.equals("google", loginType)) {
            bindMessage.isBindGoogle = bind;
        } else if (TextUtils.equals("facebook", loginType)) {
            bindMessage.isBindFacebook = bind;
        }
        updateBindViews(bindMessage);
        ProgressDialogUtils.dismiss();
    }


    /**
     * super runs first; because 8002 is neither 8001 nor 64206, the base class also passes this
     * result to BaseApplication.handleThirdPartyResult before the Google binding below runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (8002 == requestCode) {

            String loginToken = BaseApplication.getInstance().getGoogleIdToken(data);
            String name = BaseApplication.getInstance().getShareText(data);

            // An empty or missing ID token goes to handleBindError as a plain Throwable, so the
            // user sees the unknown-error text as a toast.
            if (!TextUtils.isEmpty(loginToken)) {
                // The server receives the visitor status as 1 or 0.
                final int isVisitor = UserCache.getInstance().isVisitor() ? 1 : 0;

                ApiManager.getInstance().bindThirdPlatform(loginToken,"google", isVisitor).subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleBindError(e);
                        ProgressDialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.isSucceed()) {
                            // A visitor who links Google takes the Google display name: it is
                            // cached, uploaded, and the cached user is switched to a normal user.
                            // Only then is the success shown.
                            if (UserCache.getInstance().isVisitor()) {
                                UserCache.getInstance().getUserInfo().setUserName(name);
                                uploadUserName();
                                UserCache.getInstance().changeVisitorToNormal();
                            }
                            onBindResult("google",true);
                        } else {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp(response.getMsg());
                        }
                    }
                });
            } else {
                handleBindError(new Throwable(getString(R.string.unknown_error)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.item_facebook == id) {
            toggleFacebookBinding();
        } else if (R.id.item_google == id) {
            toggleGoogleBinding();
        } else if (R.id.item_email == id) {
            goToBindEmail();
        } else if (R.id.tv_unregister_user == id) {
            showDeleteAccountDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_manager_overseas);

        initViews();

        registerLoginListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBindMessage();
    }

    /**
     * Identity comparison with the stored Call; responses for other calls are ignored.
     */
    @Override
    public void onResponse(Call call, Response response, Object result, @Nullable Object extra) {
        if (call == userNameRequest) {
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable, @Nullable Object extra) {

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
     * Runs on every resume, so returning from the email bind screen shows the new state. The
     * request runs on the IO scheduler, results are delivered on the main thread, and the
     * subscription is added to the base class set that is cleared in onDestroy.
     */
    public void loadBindMessage() {
        addSubscription(ApiManager.getInstance().getApiService().getBindMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        // A null result is ignored by updateBindViews, which keeps the rows as
                        // they were.
                        updateBindViews(response.getResult());
                    }
                }));
    }

    public void registerLoginListener(){
        BaseApplication.getInstance().onActivityEnter(this);
    }


    /**
     * Binds the views and routes their clicks to onClick, which dispatches by view id; onCreate
     * calls it right after setContentView so the views exist.
     */
    public void initViews() {
        accountEmailItem = findViewById(R.id.item_email);
        accountEmailItem.setOnClickListener(this);
        accountGoogleItem = findViewById(R.id.item_google);
        accountGoogleItem.setOnClickListener(this);
        accountFacebookItem = findViewById(R.id.item_facebook);
        accountFacebookItem.setOnClickListener(this);
        currentAccountText = findViewById(R.id.tv_current_account);
        unregisterText = findViewById(R.id.tv_unregister_user);
        unregisterText.setOnClickListener(this);

        BaseApplication.getInstance().onActivityExit(this);
    }

    /**
     * Stores the new state, then sets each row's label. Email shows "change bind" or "bind email";
     * Google and Facebook show "unbind" or "bind".
     */
    public void updateBindViews(BindMessageModel bindMessage) {
        if (null == bindMessage){
            return;
        }
        this.bindMessage = bindMessage;
        if (bindMessage.isBindEmail) {
            accountEmailItem.setDesc(getString(R.string.change_bind));
        } else {
            accountEmailItem.setDesc(getString(R.string.bind_email));
        }

        if (bindMessage.isBindGoogle) {
            accountGoogleItem.setDesc(getString(R.string.unbind));
        } else {
            accountGoogleItem.setDesc(getString(R.string.bind));
        }

        if (bindMessage.isBindFacebook) {
            accountFacebookItem.setDesc(getString(R.string.unbind));
        } else {
            accountFacebookItem.setDesc(getString(R.string.bind));
        }

        // 当前账号状态
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (null != userInfo) {
            currentAccountText.setText(userInfo.getUserName());
        }

        // Both third-party rows are made visible again before the switch, so a row hidden by an
        // earlier call comes back if the login type has changed.
        accountFacebookItem.setVisibility(View.VISIBLE);
        accountGoogleItem.setVisibility(View.VISIBLE);

        String login = bindMessage.nowLoginType;
        Drawable drawable = null;
        // The row for the provider used to sign in is hidden, and its icon is placed before the
        // account text. Example: nowLoginType "google" shows the Google icon and hides the Google
        // row.
        switch (login) {
            case "email":
                drawable = getResources().getDrawable(R.drawable.ic_email);
                if (!TextUtils.isEmpty(bindMessage.email)) {
                    currentAccountText.setText(bindMessage.email);
                }
                break;
            case "facebook":
                drawable = getResources().getDrawable(R.drawable.ic_facebook);
                accountFacebookItem.setVisibility(View.GONE);
                break;
            case "google":
                drawable = getResources().getDrawable(R.drawable.ic_google);
                accountGoogleItem.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // For any other login type no icon is set, and any icon left from an earlier call is
        // removed.
        if (drawable != null) {
            currentAccountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            currentAccountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Asks the server to unlink the given provider. A success is handled as an unbind result
     * (onBindResult with false). A failed or null response closes the progress dialog and shows
     * the server message, or the unknown-error text when there is no response.
     */
    public void unbindThirdAccount(final String loginType) {
        addSubscription(ApiManager.getInstance().getApiService().unbindThirdPlatform(loginType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleBindError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response != null && response.isSucceed()) {
                            onBindResult(loginType, false);
                        } else {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp(response != null ? response.getMsg() : getString(R.string.unknown_error));
                        }
                    }
                }));
    }
}
