/*
 * Shows the about screen: the installed version, a new-version line that appears only after the
 * update check responds, contact items whose values copy to the clipboard on tap, and links to the
 * agreement pages. initViews inflates the layout, starts the update request, binds the views and
 * sends their clicks to onClick. The update response is stored in appUpdateModel, and the update
 * dialog reads it when the new-version or update text is tapped. The request's subscription is
 * held in subscriptions and dropped in onDestroy.
 */
package com.elrebex.base.activity;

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

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.ui.widget.AboutItemView;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.UrlConfig;

import rx.Subscriber;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    // 版本号显示
    TextView versionText;
    // 最新版本显示
    TextView newVersionText;
    // 去更新
    TextView updateText;
    // QQ群
    AboutItemView qqGroupItem;
    // 微信公众号
    AboutItemView wechatItem;
    // 官方微博
    AboutItemView weiboItem;
    // 官方邮箱
    AboutItemView emailItem;

    // 应用更新信息
    private AppUpdateModel appUpdateModel;

    /**
     * Holds the update-check subscription so onDestroy can cancel it.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // After unsubscribe() the composite is closed, so a late update response no longer reaches
        // the subscriber and anything added afterwards is unsubscribed at once.
        subscriptions.unsubscribe();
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
        setContentView(R.layout.activity_about);

        // Starts the update check. Nothing appears for it until onNext runs, and a failed check
        // leaves the new-version views invisible as set below.
        loadAppUpdate();
        versionText = findViewById(R.id.tv_app_version);
        newVersionText = findViewById(R.id.tv_app_new_version);
        updateText = findViewById(R.id.tv_app_update);
        qqGroupItem = findViewById(R.id.item_qq_group);
        wechatItem = findViewById(R.id.item_wechat);
        weiboItem = findViewById(R.id.item_weibo);
        emailItem = findViewById(R.id.item_email);

        // 设置点击事件
        versionText.setOnClickListener(this);
        newVersionText.setOnClickListener(this);
        updateText.setOnClickListener(this);

        qqGroupItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        weiboItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);

        this.findViewById(R.id.txt_user_agreement).setOnClickListener(this);
        this.findViewById(R.id.txt_privacy_policy).setOnClickListener(this);

        //设置版本号显示
        String versionName = DeviceUtils.getVersionName();
        final String VERSION_DEBUG = "-debug";
        // Strips the debug suffix so a build named 1.2.0-debug shows as 1.2.0. replace removes
        // every occurrence, not just the first.
        if(versionName.contains(VERSION_DEBUG)){
            versionName = versionName.replace(VERSION_DEBUG, "");
        }
        versionText.setText(getResources().getText(R.string.version_num) + versionName);
        // INVISIBLE rather than GONE keeps their space in the layout, so the row does not shift
        // when onNext makes them visible.
        newVersionText.setVisibility(View.INVISIBLE);
        updateText.setVisibility(View.INVISIBLE);
        //指定包名下隐藏微信公众号和微博
        String packageName = getPackageName();
        if(TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")){
            wechatItem.setVisibility(View.GONE);
            weiboItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The four contact items copy their shown value, the two agreement
        // links open WebViewActivity with a title and URL, and both update views open
        // AppUpdateDialog with the last fetched appUpdateModel.
        int i = v.getId();
        if (i == R.id.item_qq_group) {
            copyToClipboard(qqGroupItem.getItemValue());
        } else if (i == R.id.item_wechat) {
            copyToClipboard(wechatItem.getItemValue());
        } else if (i == R.id.item_weibo) {
            copyToClipboard(weiboItem.getItemValue());
        } else if (i == R.id.item_email) {
            copyToClipboard(emailItem.getItemValue());
        } else if (i == R.id.txt_user_agreement) {//用户协议
            WebViewActivity.start(this, "用户协议", UrlConfig.getUserAgreementUrl());
        } else if (i == R.id.txt_privacy_policy) {//隐私政策
            WebViewActivity.start(this, "隐私政策", UrlConfig.getPrivacyPolicyUrl());
        } else if (i == R.id.tv_app_new_version || i == R.id.tv_app_update) {
            AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, appUpdateModel, false);
            appUpdateDialog.show();
            // The listener ignores the dialog's result, so nothing on this screen changes after
            // the dialog reports back.
            appUpdateDialog.setListener(result -> {});
        }
    }

    /**
     * 请求应用更新
     */
    private void loadAppUpdate(){
        // Sends the package name, app channel, version code and the value 1 to the update API.
        // onCompleted and onError are empty, so a failed check only leaves the new-version views
        // hidden.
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
                        // Kept for the update dialog opened from onClick.
                        appUpdateModel = baseResponse.getData();
                        SpannableString span = new SpannableString(getString(R.string.new_version) + appUpdateModel.getVersionName());
                        // Both spans start at the label's length and end at the string's end, so
                        // only the version name is colored and underlined. With a 5-character
                        // label and version 2.3.0 they cover indices 5 to 10.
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
     * Copies the item's value as plain text and confirms with a toast, but only when a copy was
     * actually made.
     */
    private void copyToClipboard(String content){
        //内容是空，直接返回
        if(TextUtils.isEmpty(content)) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        //系统服务为空直接返回
        if(cmb == null){
            return;
        }
        cmb.setPrimaryClip(ClipData.newPlainText("", content));
        Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
    }
}
