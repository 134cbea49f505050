/*
 * Shows the about screen: the installed version, a newer version fetched from the update service,
 * contact items that copy their value to the clipboard, and links to the user agreement and
 * privacy policy pages. onCreate calls initViews, which inflates the layout, binds the annotated
 * views, starts loadLatestVersion and hides the new-version label and update button. The update
 * request's onNext stores the model and reveals those two views, and update() hands that stored
 * model to the update dialog. subscriptionBag ties the request to the activity so onDestroy can
 * drop it.
 */
package com.dalnevel.poster.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.util.AppInfoUtil;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.response.AppUpdateModel;
import com.dalnevel.poster.response.BaseResponseAppUpdate;
import com.dalnevel.poster.ui.dialog.AppUpdateDialog;
import com.dalnevel.poster.ui.widget.AboutItemView;
import com.pinma.poster.R;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class AboutActivity extends BaseFragmentActivity {

    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.tv_app_new_version)
    TextView mTvNewAppVersion;
    @BindView(R.id.tv_app_update)
    TextView mtvAppUpdate;
    @BindView(R.id.item_qq_group)
    AboutItemView mItemQqGroup;
    @BindView(R.id.item_wechat)
    AboutItemView mItemWechat;
    @BindView(R.id.item_weibo)
    AboutItemView mItemWeibo;
    @BindView(R.id.item_email)
    AboutItemView mItemEmail;

    /**
     * Written only by the update request's onNext and read by update() to build the dialog; it
     * stays null until a response arrives.
     */
    private AppUpdateModel appUpdateModel;

    /**
     * Holds the update request so onDestroy can cancel it; an RxJava CompositeSubscription that is
     * already unsubscribed also unsubscribes anything added to it later.
     */
    private final CompositeSubscription subscriptionBag = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy keeps a late onNext from writing into the views of
        // a destroyed activity.
        subscriptionBag.unsubscribe();
        super.onDestroy();
    }

    /**
     * Sends the package name, a fixed string, the current version code and 1 to the update API;
     * onError and onCompleted do nothing, so on failure both update views keep the visibility
     * initViews gave them.
     */
    private void loadLatestVersion(){
        subscriptionBag.add(PosterApi.getInstance().checkAppUpdate(getPackageName(),"vivo_pmCom.pinma.poster",AppInfoUtil.getVersionCode(),1)
                .subscribe(new Subscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onNext(BaseResponseAppUpdate<AppUpdateModel> updateApp) {
                        appUpdateModel = updateApp.getData();
                        SpannableString spannableString = new SpannableString(getString(R.string.new_version)+appUpdateModel.getVersionName());
                        // Both spans start at the length of the new_version prefix, so only the
                        // appended version name is colored and underlined; with a 5-character
                        // prefix and "2.1.0" they cover indices 5 to 10.
                        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.parseColor("#3FB59D")), getString(R.string.new_version).length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                        spannableString.setSpan(new UnderlineSpan(), getString(R.string.new_version).length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvNewAppVersion.setText(spannableString);
                        mTvNewAppVersion.setVisibility(View.VISIBLE);
                        mtvAppUpdate.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    /**
     * TextUtils.isEmpty treats null like "", so a null or empty value does nothing; a missing
     * clipboard service also returns without a toast.
     */
    private void copyToClipboard(String text) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (manager == null) {
                return;
            }
            // The clip gets an empty label and holds the text as plain text.
            ClipData clip = ClipData.newPlainText("", text);
            manager.setPrimaryClip(clip);
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    public void initViews() {
        setContentView(R.layout.activity_about);
        // Binding has to follow setContentView, because the views it looks up only exist once the
        // layout is inflated.
        ButterKnife.bind(this);

        loadLatestVersion();
        String versionName = AppInfoUtil.getVersionName();
        // Debug builds carry a "-debug" suffix that is not shown to the user
        if (versionName.contains("-debug")) {
            versionName = versionName.replace("-debug", "");
        }
        // The shown text is the version_num prefix plus the cleaned name, e.g. "1.2.0-debug"
        // becomes the prefix followed by "1.2.0".
        mTvAppVersion.setText(getResources().getText(R.string.version_num)+versionName);
        mTvNewAppVersion.setVisibility(View.INVISIBLE);
        mtvAppUpdate.setVisibility(View.INVISIBLE);
    }

    /**
     * The new-version label and the update button both open the dialog with the model stored by
     * onNext and a third argument of false; the listener set after show does nothing.
     */
    @OnClick({R.id.tv_app_new_version,R.id.tv_app_update})
    public void update(){
        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this,appUpdateModel,false);
        appUpdateDialog.show();
        appUpdateDialog.setOnUpdateClickListener(isClick -> {
        });
    }
    /**
     * Each contact item copies its own value through copyToClipboard, which also covers the
     * empty-value case.
     */
    @OnClick(R.id.item_qq_group)
    void clickQqGroup() {
        copyToClipboard(mItemQqGroup.getItemValue());
    }

    @OnClick(R.id.item_wechat)
    void clickWechat() {
        copyToClipboard(mItemWechat.getItemValue());
    }

    @OnClick(R.id.item_weibo)
    void clickWeibo() {
        copyToClipboard(mItemWeibo.getItemValue());
    }

    @OnClick(R.id.item_email)
    void clickEmail() {
        copyToClipboard(mItemEmail.getItemValue());
    }

    @OnClick(R.id.txt_user_agreement)
    void clickUserAgree() {
        // The agreement and privacy links both open WebViewActivity with a fixed title and a URL
        // from UrlConfig.
        WebViewActivity.start(this, "用户协议", UrlConfig.getUserAgreementUrl());
    }

    @OnClick(R.id.txt_privacy_policy)
    void clickPrivacyPolicy() {
        WebViewActivity.start(this, "隐私政策", UrlConfig.getPrivacyPolicyUrl());
    }


}
