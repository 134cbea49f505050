/*
 * Manages the signed-in user's linked accounts: phone binding, binding and unbinding two
 * third-party login types, and deleting the account. Each onResume reloads the bind state from the
 * server into bindMessage, and updateBindState redraws every item from it. The phone, bind and
 * unbind actions do nothing until that first load has set bindMessage. Binding chains
 * loginThirdParty's authorization result into the bind request, while unbinding asks for
 * confirmation first. Both finish in onBindResult, which patches bindMessage and redraws. Bind and
 * unbind failures go through handleBindError, and each success, failure and error handler of these
 * requests dismisses the progress dialog shown when the action started.
 */
package com.elrebex.base.activity;

import android.app.Activity;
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
import com.elrebex.base.SharePlatforms;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ErrorCode;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.ui.dialog.InputDialog;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.Token;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;

import retrofit2.HttpException;

import java.util.Map;

import rx.Emitter;
import rx.Subscriber;

import rx.schedulers.Schedulers;

public class AccountManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    AccountManagerItemView phoneItem;
    AccountManagerItemView wechatItem;
    AccountManagerItemView qqItem;
    TextView currentAccountText;//当前账户
    TextView unregisterText;//注销

    /**
     * Last bind state received from the server. It is null until loadBindMessage first returns,
     * and onBindResult patches it in place.
     */
    private BindMessageModel bindMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        initViews();
        initData();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so bind state changed on another screen is shown when the user
        // returns here.
        loadBindMessage();
    }

    public void initViews(){
        phoneItem = findViewById(R.id.item_phone);
        wechatItem = findViewById(R.id.item_wechat);
        qqItem = findViewById(R.id.item_qq);
        currentAccountText = findViewById(R.id.tv_current_account);
        unregisterText = findViewById(R.id.tv_unregister_user);
        phoneItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        unregisterText.setOnClickListener(this);
    }

    public void initData(){

    }

    /**
     * 更新绑定状态
     */
    public void updateBindState(BindMessageModel model){
        // A null result keeps the previous bindMessage and leaves the screen unchanged.
        if(model == null){
            return;
        }
        bindMessage = model;
        if(bindMessage.isBindPhone){
            phoneItem.setDesc("更换绑定");
        } else {
            phoneItem.setDesc("绑定手机");
        }
        if(bindMessage.isBindWechat){
            wechatItem.setDesc("解绑");
        } else {
            wechatItem.setDesc("绑定");
        }
        if(bindMessage.isBindQQ){
            qqItem.setDesc("解绑");
        } else {
            qqItem.setDesc("绑定");
        }
        // The user name is the default account label. In the phone case below it may be replaced
        // by the bound number.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if(userInfo != null){
            currentAccountText.setText(userInfo.getUserName());
        }
        //设置当前登录方式
        //隐藏当前的登录方式
        phoneItem.setVisibility(View.VISIBLE);
        qqItem.setVisibility(View.VISIBLE);
        wechatItem.setVisibility(View.VISIBLE);

        Drawable drawable = null;
        // Picks the account icon and hides the item for the current login method. A type other
        // than wechat, qq or phone leaves every item visible and sets no icon.
        switch (model.nowLoginType){
            case "wechat":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_wechat);
                wechatItem.setVisibility(View.GONE);
                break;
            case "qq":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_qq);
                qqItem.setVisibility(View.GONE);
                break;
            case "phone":
                drawable = getResources().getDrawable(R.drawable.settingpage_icon_number);
                if(!TextUtils.isEmpty(bindMessage.phoneNumber)){
                    currentAccountText.setText(bindMessage.phoneNumber);
                }
                phoneItem.setVisibility(View.GONE);
                break;
        }
        if(drawable != null){
            // Puts the icon at the left of the account text at its natural size.
            currentAccountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

    }

    /**
     * 返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void handleBindError(Throwable e){
        // Runs on the main thread from both the bind and unbind error paths, and dismisses the
        // progress dialog before any message is shown.
        ProgressDialogUtils.dismiss();
        // Only a HttpException with the THIRD_ACCOUNT_HAS_BIND code opens a dialog. Every other error
        // shows its message as a toast.
        if(e instanceof HttpException){
            HttpException ex = (HttpException) e;
            if(ex.code() == ErrorCode.THIRD_ACCOUNT_HAS_BIND.getCode()){
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setContent("此账号已被绑定，请登录该账号解绑后方可重新绑定", null, "确定");
                confirmDialog.show();
            } else {
                ToastHelper.showToastTextApp(e.getMessage());
            }
        }else {
            ToastHelper.showToastTextApp(e.getMessage());
        }
    }

    /**
     * 绑定结果
     */
    public void onBindResult(int type, boolean isBind){
        if(isBind) {
            ToastHelper.showToastTextApp("绑定成功");
        } else {
            ToastHelper.showToastTextApp("解绑成功");
        }
        // 2: QQ, 8: 新浪微博, 0: 微信
        if(type == 2){
            bindMessage.isBindQQ = isBind;
        } else if(type == 8){
            bindMessage.isBindSina = isBind;
        } else if(type == 0){
            bindMessage.isBindWechat = isBind;
        }
        // Redraws from the patched model instead of reloading, so no extra request is made. A type
        // outside 0, 2 and 8 changes no flag and only redraws.
        updateBindState(bindMessage);
        ProgressDialogUtils.dismiss();
    }

    public void bindThirdAccount(int type){
        // The authorization result moves to the io scheduler, so token parsing and the bind
        // request run there. Results then come back on the main thread for the views.
        addSubscription(loginThirdParty(this, type).observeOn(Schedulers.io()).flatMap(new rx.functions.Func1<Map<String, String>, rx.Observable<BaseResponse>>() {
            @Override
            public rx.Observable<BaseResponse> call(Map<String, String> infoMap) {
                // A null map becomes a plain error, so handleBindError shows this message as a
                // toast rather than the dialog.
                if(infoMap == null){
                    return rx.Observable.error(new Throwable("第三方数据错误"));
                }

                Token token = LoginUtils.parseToken(infoMap, type);
                // uid is filled only for types 0 and 1. Every other type sends it empty.
                String uid = "";
                if(type == 0 || type == 1){
                    uid = token.getUid();
                }

                return ApiManager.getInstance().getApiService().bindThirdPlatformAccount(token.getUnionid(), token.getOpenId(), uid,
                        token.getSource(), token.getToken());
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                handleBindError(e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // A ret of 0 counts as success. Any other ret dismisses the progress dialog and
                // shows the server message.
                if(baseResponse.getRet() == 0){
                    onBindResult(type, true);
                } else {
                    ProgressDialogUtils.dismiss();
                    ToastHelper.showToastTextApp("操作失败:"+baseResponse.getMsg());
                }
            }
        }));
    }

    /**
     * 绑定或解绑第三方登录
     */
    private void toggleBindThirdAccount(int type, boolean isBind){
        // Binding starts straight away under a progress dialog. Unbinding first needs the user to
        // confirm, and cancelling does nothing.
        if(isBind){
            ProgressDialogUtils.show(this, "绑定中...", 0);
            bindThirdAccount(type);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setContent("解绑帐号后，该手帐账号将无法用此方式登录", "取消", "解绑");
            confirmDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    ProgressDialogUtils.show(AccountManagerActivity.this, "解绑中...", 0);
                    //解绑
                    unbindThirdAccount(type);
                }
            });
            confirmDialog.show();
        }
    }

    private void gotoBindPhone(){
        // Waits for the first bind-state load, because the extra below reads bindMessage.
        if(bindMessage == null){
            return;
        }
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        // Passes the mode bind and whether a phone is already bound to RegisterOrBindActivity as
        // extras.
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        intent.putExtra("EXTRA_ALREADY_BIND", bindMessage.isBindPhone);
        startActivity(intent);
    }

    public void loadBindMessage(){
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // where updateBindState changes views.
        addSubscription(ApiManager.getInstance().getApiService().getBindMessage().subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        BindMessageModel model = response.getResult();
                        updateBindState(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are left to ResponseSubscriber, and the screen keeps its previous
                        // state.
                        super.onError(e);
                    }
                }));
    }

    public void unbindThirdAccount(int type){
        // SharePlatforms maps the numeric type to the platform name that the unbind request takes.
        String mediaName = SharePlatforms.getPlatformName(type);
        addSubscription(ApiManager.getInstance().getApiService().unbindThirdPlatform(mediaName).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // Only a successful response counts as a completed unbind.
                        if(response != null && response.isSucceed()){
                            onBindResult(type, false);
                        } else {
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp(response != null ? response.getMsg() : getString(R.string.unknown_error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first. handleBindError then dismisses the progress
                        // dialog and reports the error.
                        super.onError(e);
                        handleBindError(e);
                    }
                }));
    }

    /**
     * 绑定微信
     */
    private void toggleWechat(){
        if(bindMessage == null){
            return;
        }
        // Inverts the current flag: a bound account goes to the unbind confirmation, and an
        // unbound one goes straight to binding.
        toggleBindThirdAccount(0, !bindMessage.isBindWechat);
    }

    /**
     * 绑定QQ
     */
    private void toggleQq(){
        if(bindMessage == null){
            return;
        }
        // Same toggle as toggleWechat, using type 2 and the isBindQQ flag.
        toggleBindThirdAccount(2, !bindMessage.isBindQQ);
    }

    private void showUnregisterDialog(){
        // Deletion goes ahead only if the typed text equals the confirm_delete_account_text string
        // exactly. equals is case- and whitespace-sensitive.
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.show();
        inputDialog.setOnDialogButtonClickListener(new InputDialog.DialogButtonClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String text) {
                String confirmText = getResources().getString(R.string.confirm_delete_account_text);
                if(confirmText.equals(text)){
                    ProgressDialogUtils.show(AccountManagerActivity.this, "正在注销", 0);
                    ApiManager.getInstance().destroyUserData().subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ProgressDialogUtils.dismiss();
                            ToastHelper.showToastTextApp("注销失败");
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            ProgressDialogUtils.dismiss();
                            // A null or failed response keeps the user signed in and the screen
                            // open.
                            if(response == null || !response.isSucceed()){
                                ToastHelper.showToastTextApp("注销失败");
                                return;
                            }

                            // Only after a successful response is the local session cleared
                            // through LoginUtils.logout and the screen closed.
                            LoginUtils.logout(AccountManagerActivity.this);
                            finish();
                        }
                    });
                }else {
                    ToastHelper.showToastTextApp("请输入:" + confirmText);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes taps. The phone item opens the bind screen, the two third-party items toggle
        // their binding, and the unregister text opens the typed confirmation.
        int i = v.getId();
        if (i == R.id.item_phone) {
            gotoBindPhone();
        } else if (i == R.id.item_qq) {
            toggleQq();
        } else if (i == R.id.item_wechat) {
            toggleWechat();
        } else if (i == R.id.tv_unregister_user) {
            showUnregisterDialog();
        }
    }

    private rx.Observable<Map<String, String>> loginThirdParty(final Activity activity, final int type){
        // Bridges the authorizeThirdParty callback: on success it emits the map and completes, on
        // failure it emits an error carrying the callback message.
        return rx.Observable.create(new rx.functions.Action1<Emitter<Map<String, String>>>() {
            @Override
            public void call(Emitter<Map<String, String>> emitter) {
                // The callback's map reaches the emitter only on success. A failure turns the
                // callback message into an error, which reaches handleBindError through
                // bindThirdAccount's subscriber.
                BaseApplication.getInstance().authorizeThirdParty(activity, type, new TripleCallback<Boolean, String, Map<String, String>>() {
                    @Override
                    public void accept(Boolean isSuccess, String message, Map<String, String> infoMap) {
                        if(isSuccess){
                            emitter.onNext(infoMap);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Throwable(message));
                            emitter.onCompleted();
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }
}
