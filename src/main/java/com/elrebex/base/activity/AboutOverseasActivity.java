/*
 * Shows the overseas about screen: the installed version, a new-version line filled in after an
 * update check, and one text line holding tappable user-agreement and privacy-policy links.
 * initViews inflates the layout, starts the check, binds the views and builds the link line.
 * onClick opens the update dialog from either update view. The update response is kept in
 * appUpdateModel for that dialog, and the request's subscription is held in subscriptions until
 * onDestroy.
 */
package com.elrebex.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.UrlConfig;

import rx.Subscriber;

public class AboutOverseasActivity extends BaseFragmentActivity implements View.OnClickListener {
    // 版本号显示
    TextView versionText;
    // 最新版本显示
    TextView newVersionText;
    // 去更新
    TextView updateText;

    /**
     * Holds the combined agreement and policy line built by setAgreementText.
     */
    TextView agreementText;

    // 应用更新信息
    private AppUpdateModel appUpdateModel;

    /**
     * Tracks the update-check request so onDestroy can drop it.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // clear() unsubscribes the held request but leaves the composite open. unsubscribe() would
        // also cancel anything added to it later.
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    public void initViews() {
        setContentView(R.layout.activity_about_overseas);

        // Fires the update check. The new-version views stay invisible unless onNext runs.
        loadAppUpdate();
        versionText = findViewById(R.id.tv_app_version);
        newVersionText = findViewById(R.id.tv_app_new_version);
        updateText = findViewById(R.id.tv_app_update);
        agreementText = findViewById(R.id.txt_agreement_and_policy);

        // 设置点击事件
        versionText.setOnClickListener(this);
        newVersionText.setOnClickListener(this);
        updateText.setOnClickListener(this);

        //设置版本号显示
        String versionName = DeviceUtils.getVersionName();
        final String VERSION_DEBUG = "-debug";
        // A version name such as 1.2.0-debug is shown as 1.2.0. Every occurrence of the suffix is
        // removed.
        if(versionName.contains(VERSION_DEBUG)){
            versionName = versionName.replace(VERSION_DEBUG, "");
        }
        versionText.setText(getResources().getText(R.string.version_num) + versionName);
        // INVISIBLE keeps the layout space, so the row does not jump when a response makes these
        // views visible.
        newVersionText.setVisibility(View.INVISIBLE);
        updateText.setVisibility(View.INVISIBLE);

        setAgreementText();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the two update views have an action here. Taps on other views that share this
        // listener do nothing.
        if (i == R.id.tv_app_new_version || i == R.id.tv_app_update) {
            showUpdateDialog();
        }
    }

    /**
     * 请求应用更新
     */
    private void loadAppUpdate(){
        subscriptions.add(ApiManager.getInstance()
                .checkAppUpdate(getPackageName(), BaseApplication.getInstance().getAppChannel(), DeviceUtils.getVersionCode(), 1)
                .subscribe(new Subscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResponseAppUpdate<AppUpdateModel> baseResponse) {
                        // Stored so showUpdateDialog can pass it to AppUpdateDialog.
                        appUpdateModel = baseResponse.getData();
                        SpannableString span = new SpannableString(getString(R.string.new_version) + appUpdateModel.getVersionName());
                        // Both spans run from the label's length to the end, so only the version
                        // name is colored and underlined. With a 5-character label and version
                        // 2.3.0 they cover indices 5 to 10.
                        span.setSpan(new ForegroundColorSpan(ColorUtils.parseColor("#3FB59D")), getString(R.string.new_version).length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //下划线
                        UnderlineSpan us = new UnderlineSpan();
                        span.setSpan(us,getString(R.string.new_version).length(),span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        newVersionText.setText(span);
                        newVersionText.setVisibility(View.VISIBLE);
                        updateText.setVisibility(View.VISIBLE);
                    }
                }));
    }

    /**
     * Builds the line from string resources as agreement, space, the and text, space, policy. Each
     * link is a ClickableSpan over its whole string that opens WebViewActivity with the link's own
     * text as the title.
     */
    private void setAgreementText(){
        //用户协议
        SpannableString userAgreement = new SpannableString(getString(R.string.user_agreement));
        userAgreement.setSpan(new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                // Uses the outer activity as the context, since this inside the span refers to the
                // span itself.
                WebViewActivity.start(AboutOverseasActivity.this, getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super sets the default link color and underline, then the next two calls replace
                // both, so the link is drawn in a fixed color with no underline.
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#2d6077"));
                ds.setUnderlineText(false);
            }
        }, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私政策
        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
        privacyPolicy.setSpan(new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                WebViewActivity.start(AboutOverseasActivity.this, getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#2d6077"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText takes the first span, and each later append keeps the spans of what it adds, so
        // both links stay tappable in the one view.
        agreementText.setText(userAgreement);
        agreementText.append(" ");
        agreementText.append(getString(R.string.and));
        agreementText.append(" ");
        agreementText.append(privacyPolicy);

        agreementText.setMovementMethod(LinkMovementMethod.getInstance());//此行代码使点击生效
    }

    private void showUpdateDialog(){
        // appUpdateModel is whatever the last update response held, or null if none has arrived.
        // The empty listener ignores the dialog's result.
        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, appUpdateModel, false);
        appUpdateDialog.show();
        appUpdateDialog.setListener(result -> {});
    }
}
