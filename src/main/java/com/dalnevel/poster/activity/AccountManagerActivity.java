/*
 * Manages the logged-in account's bindings: it shows whether a phone, WeChat and QQ are linked,
 * binds or unbinds a third-party login, and deletes the account after a typed confirmation.
 * onResume calls loadBindMessage, whose result goes to updateBindState, which stores bindMessage
 * and redraws the items; the phone, QQ and WeChat click handlers return early while bindMessage is
 * null. Binding runs fetchPlatformInfo for the platform's user data through UMShareAPI, turns it
 * into a token and posts it to the bind API. Unbinding first asks for confirmation, then calls the
 * unbind API. Both paths show a loading dialog and end in onBindResult, onBindError or a failure
 * toast, each of which dismisses it.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.api.ErrorCode;
import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.util.AccountUtils;
import com.dalnevel.poster.util.LoadingDialogUtil;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.BindMessageModel;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.InputConfirmDialog;
import com.dalnevel.poster.ui.widget.AccountManagerItemView;
import com.dalnevel.poster.user.Token;
import com.dalnevel.poster.user.UmengSdk;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import retrofit2.HttpException;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.Map;

import rx.schedulers.Schedulers;

public class AccountManagerActivity extends BaseFragmentActivity {

    @BindView(R.id.tv_current_account)
    TextView mTvCurrentAccount;
    @BindView(R.id.item_phone)
    AccountManagerItemView mItemPhone;
    @BindView(R.id.item_wechat)
    AccountManagerItemView mItemWechat;
    @BindView(R.id.item_qq)
    AccountManagerItemView mItemQQ;
    @BindView(R.id.tv_unregister_user)
    TextView mTvUnregister;

    /**
     * Set in onCreate by initShareApi and used by bindThirdAccount to request platform info.
     */
    private UMShareAPI shareApi;
    /**
     * Latest binding state; null until updateBindState receives a non-null result, and
     * onBindResult then changes its flags in place.
     */
    private BindMessageModel bindMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to UMShareAPI lets the platform authorization started in
        // fetchPlatformInfo report back to its UMAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * isBind true binds at once behind a loading dialog; false first shows a confirmation dialog
     * whose right button starts the unbind and whose left button does nothing.
     */
    private void handleThirdPartyBinding(SHARE_MEDIA media, boolean isBind){
        if(isBind){
            LoadingDialogUtil.show(this, "绑定中...", 0);
            bindThirdAccount(media);
        }else{
            BaseTipDialog baseTipDialog = new BaseTipDialog(this);
            baseTipDialog.setTexts("解绑帐号后，该手帐账号将无法用此方式登录",
                    "取消","解绑");
            baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onRightClick() {
                    LoadingDialogUtil.show(AccountManagerActivity.this, "解绑中...", 0);
                    unbindThirdAccount(media);
                }

                @Override
                public void onLeftClick() {

                }
            });
            baseTipDialog.show();
        }
    }

    /**
     * Wraps the callback-based getPlatformInfo in an Observable: a completed authorization emits
     * the user map and completes, while an error or a user cancel emits an error, which
     * bindThirdAccount routes to onBindError. Each subscription starts a new request, and
     * BackpressureMode.NONE applies since at most one value is emitted.
     */
    private Observable<Map<String, String>> fetchPlatformInfo(Activity activity, UMShareAPI shareApi, SHARE_MEDIA media){
        return Observable.create(new Action1<Emitter<Map<String, String>>>() {
            @Override
            public void call(Emitter<Map<String, String>> emitter) {
                shareApi.getPlatformInfo(activity, media, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        emitter.onNext(map);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        emitter.onError(throwable);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        emitter.onError(new Throwable("取消操作"));
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * Only the already-bound code of HttpException opens a dialog. Any other throwable is toasted with its
     * message.
     */
    public void onBindError(Throwable throwable){
        // Every bind and unbind error path ends here, so the loading dialog is dismissed before
        // any message is shown.
        LoadingDialogUtil.dismiss();
        if (throwable instanceof HttpException) {
            // The already-bound case is recognized by comparing the HTTP status code with the code
            // of ErrorCode.THIRD_ACCOUNT_HAS_BIND.
            if (((HttpException) throwable).code() == ErrorCode.THIRD_ACCOUNT_HAS_BIND.getCode()){
                BaseTipDialog baseTipDialog = new BaseTipDialog(this);
                baseTipDialog.setTexts("此账号已被绑定，请登录该账号解绑后方可重新绑定", null, "确定");
                baseTipDialog.show();
            }else{
                ToastUtils.show(throwable.getMessage());
            }
        }else{
            ToastUtils.show(throwable.getMessage());
        }
    }

    /**
     * isSuccess is also the new bound flag: a bind success passes true and an unbind success
     * passes false. Unbinding QQ passes (QQ, false), toasts the unbind message, sets isBindQQ to
     * false and redraws the QQ item with the bind label; any other media changes no flag.
     */
    public void onBindResult(SHARE_MEDIA media, boolean isSuccess){
        if (isSuccess){
            ToastUtils.show("绑定成功");
        }else{
            ToastUtils.show("解绑成功");
        }
        if (media == SHARE_MEDIA.QQ) {
            bindMessage.isBindQQ = isSuccess;
        }else if (media == SHARE_MEDIA.SINA) {
            bindMessage.isBindSina = isSuccess;
        }else if (media == SHARE_MEDIA.WEIXIN) {
            bindMessage.isBindWechat = isSuccess;
        }
        updateBindState(this.bindMessage);
        LoadingDialogUtil.dismiss();
    }

    public void bindThirdAccount(SHARE_MEDIA media){
        // The platform callback arrives on whatever thread UMShareAPI uses; the first observeOn
        // moves token building and the bind request to the IO scheduler, and the second brings the
        // result back to the main thread for the views.
        addSubscription(fetchPlatformInfo(this, shareApi, media)
                .observeOn(Schedulers.io())
                .flatMap(new rx.functions.Func1<Map<String, String>, Observable<BaseResponse>>() {

                    @Override
                    public Observable<BaseResponse> call(Map<String, String> stringStringMap) {
                        // A null map becomes an error, so onBindError dismisses the loading dialog
                        // and toasts its message.
                        if (stringStringMap == null) {
                            return Observable.error(new Throwable("第三方数据错误"));
                        }
                        Token token = AccountUtils.createToken(stringStringMap, media);
                        // Only WeChat logins carry a uid
                        String uid = "";
                        if(media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE){
                            uid = token.getUid();
                        }
                        return PosterApi.getInstance().getUserApi().bindThirdAccount(
                                token.getUnionid(),token.getOpenId(),uid,token.getSource(),token.getToken());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        // ret 0 means success; any other value dismisses the dialog and toasts the
                        // server message, e.g. ret 1 with msg "x" shows "操作失败:x".
                        if (response.getRet() == 0) {
                            onBindResult(media, true);
                        } else {
                            LoadingDialogUtil.dismiss();
                            ToastUtils.show("操作失败:"+response.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onBindError(e);
                    }
                }));
    }

    /**
     * Runs on each resume, so the state is reloaded after returning from RegisterOrBindActivity; a
     * result is handed to updateBindState, which ignores null, and errors go only to
     * ResponseSubscriber's own handling.
     */
    public void loadBindMessage(){
        addSubscription(PosterApi.getInstance().getUserApi()
                .getBindMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        updateBindState(response.getResult());
                    }
                }));
    }
    @OnClick(R.id.item_phone)
    void clickItemPhone(){
        if (bindMessage == null){
            return;
        }
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE","bind");
        intent.putExtra("EXTRA_ALREADY_BIND", bindMessage.isBindPhone);
        startActivity(intent);
    }
    @OnClick(R.id.item_qq)
    void clickItemQQ(){
        if (bindMessage == null){
            return;
        }
        // The inverse of the current flag picks the flow: a bound account goes to unbind
        // confirmation, an unbound one to binding.
        handleThirdPartyBinding(SHARE_MEDIA.QQ, !bindMessage.isBindQQ);
    }
    @OnClick(R.id.item_wechat)
    void clickItemWechat(){
        if (bindMessage == null){
            return;
        }
        handleThirdPartyBinding(SHARE_MEDIA.WEIXIN, !bindMessage.isBindWechat);
    }


    public void initShareApi(){
        shareApi = UMShareAPI.get(this);
    }

    public void bindViews(){
        ButterKnife.bind(this);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since binding looks up views in it.
        setContentView(R.layout.activity_account_manager);
        bindViews();
        initShareApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBindMessage();
    }

    /**
     * A null model returns early, so a missing result leaves the last shown state and the stored
     * bindMessage unchanged.
     */
    public void updateBindState(BindMessageModel bindMessage){
        if (bindMessage == null){
            return;
        }
        this.bindMessage = bindMessage;
        if (bindMessage.isBindPhone){
            mItemPhone.setDesc("更换绑定");
        }else{
            mItemPhone.setDesc("绑定手机");
        }
        if (bindMessage.isBindWechat){
            mItemWechat.setDesc("解绑");
        }else{
            mItemWechat.setDesc("绑定");
        }
        if (bindMessage.isBindQQ){
            mItemQQ.setDesc("解绑");
        }else{
            mItemQQ.setDesc("绑定");
        }

        // The account line first shows the cached user name; for a phone login the switch below
        // replaces it with the phone number when that is non-empty.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null){
            mTvCurrentAccount.setText(userInfo.getUserName());
        }
        // Both items are made visible before the switch, so an item hidden on an earlier call
        // shows again when the login type changes.
        mItemQQ.setVisibility(View.VISIBLE);
        mItemWechat.setVisibility(View.VISIBLE);
        // The item of the current login type is hidden
        Drawable drawable = null;
        // The item of the current login type is hidden and its icon goes on the account line; the
        // phone item is never hidden, and a type matching no case sets no icon and hides nothing.
        switch (bindMessage.nowLoginType){
            case "wechat":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_wechat);
                mItemWechat.setVisibility(View.GONE);
                break;
            case "qq":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_qq);
                mItemQQ.setVisibility(View.GONE);
                break;
            case "phone":
                drawable = getResources().getDrawable(R.drawable.settingpage_icon_number);
                if (!TextUtils.isEmpty(bindMessage.phoneNumber)){
                    mTvCurrentAccount.setText(bindMessage.phoneNumber);
                }
                break;
        }
        // The icon is only replaced when a case chose one, so an unmatched login type keeps
        // whatever icon the view had.
        if (drawable != null){
            mTvCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void unbindThirdAccount(SHARE_MEDIA shareMedia){
        // UmengSdk.getPlatformSource turns the media into the source string the unbind API
        // expects.
        String loginSource = UmengSdk.getPlatformSource(shareMedia);
        addSubscription(PosterApi.getInstance().getUserApi()
                .unbindThirdAccount(loginSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onBindError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        // Success needs a non-null response whose isSucceed is true; a null
                        // response toasts "操作失败:" with an empty message.
                        if (response != null && response.isSucceed()) {
                            onBindResult(shareMedia, false);
                        } else {
                            LoadingDialogUtil.dismiss();
                            ToastUtils.show("操作失败:" + (response != null ? response.getMsg() : ""));
                        }
                    }
                }));
    }

    @OnClick(R.id.tv_unregister_user)
    void clickUnregisterUser(){
        InputConfirmDialog inputConfirmDialog = new InputConfirmDialog(this);
        inputConfirmDialog.show();
        inputConfirmDialog.setOnDialogButtonClickListener(new InputConfirmDialog.InputConfirmListener() {
            @Override
            public void onConfirm(String inputValue) {
                String confirmText = getResources().getString(R.string.confirm_delete_account_text);
                if (confirmText.equals(inputValue)){
                    LoadingDialogUtil.show(AccountManagerActivity.this, "正在注销",0 );
                    // Deletion starts only after a matching input, with a loading dialog that
                    // every outcome below dismisses.
                    PosterApi.getInstance().deleteAccount()
                            .subscribe(new ResponseSubscriber<BaseResponse>() {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    LoadingDialogUtil.dismiss();
                                    ToastUtils.show("注销失败");
                                }

                                @Override
                                public void onResponse(BaseResponse response) {
                                    LoadingDialogUtil.dismiss();
                                    // A null or failed response toasts a failure and keeps the
                                    // user logged in; only a success logs out through AccountUtils
                                    // and closes this screen.
                                    if (response == null || !response.isSucceed()){
                                        ToastUtils.show("注销失败");
                                        return;
                                    }
                                    AccountUtils.logout(AccountManagerActivity.this);
                                    finish();
                                }
                            });
                }else{
                    ToastUtils.show("请输入:"+confirmText);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
