package com.elrebex.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.manager.AppConfigManager;

import java.util.Locale;

public class DeviceUtils2 {
    /**
     * 海外版（不弹隐私协议的版本）：isAgreementRequired() 为 true 的是海外版，SplashActivity 见到它就不弹协议
     */
    public static boolean isOverseas() {
        return BaseApplication.getInstance().isAgreementRequired();
    }

    /**
     * 设置里切换到测试服务器后为true
     */
    public static boolean isTestServer() {
        return PreferenceUtils.getBoolean("PREF_TEST_MODE", false);
    }

    public static boolean isAppInitialized() {
        return ApplicationInitializer.isInitialized();
    }

    /**
     * 当前语言：用户选择的语言，未选择时为系统语言（中文区分 "zh-CN"/"zh-TW"）
     */
    public static String getLanguage() {
        String language = LocaleUtil.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? "zh-TW" : "zh-CN";
        }
        return locale.getLanguage();
    }

    public static boolean isChineseLocale() {
        return getLanguage().startsWith("zh");
    }

    /**
     * 非中文时标签文字较长，需要加宽
     */
    public static boolean needsWideLabel() {
        return !isChineseLocale();
    }

    public static boolean isTablet() {
        Configuration configuration = BaseApplication.getInstance().getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isLowEndDevice() {
        ActivityManager activityManager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isLowRamDevice();
    }

    /**
     * 审核模式：隐藏H5模板，不请求H5数据
     */
    public static boolean isRestrictedMode() {
        return AppConfigManager.getInstance().isExamining();
    }

    /**
     * 不能购买会员时不提供去水印入口
     */
    public static boolean isRemoveWatermarkDisabled() {
        return !AppConfigManager.getInstance().isVipPaymentEnabled();
    }

    /**
     * 精简版（隐藏团队空间、其他产品），本应用为完整版
     */
    public static boolean isLiteEdition() {
        return false;
    }

    /**
     * AI结果反馈入口是否关闭，本应用开放
     */
    public static boolean isFeedbackDisabled() {
        return false;
    }

    /**
     * 权限说明弹窗只在国内版展示：返回 true（海外版）时 PermissionUtils 不弹
     */
    public static boolean isIllustrateShown() {
        return isOverseas();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有时返回空串
     */
    public static String getMetaData(String key) {
        Context context = BaseApplication.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void sendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + DeviceUtils.getVersionName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void showSoftInput(Activity activity, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (show) {
            if (view != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
