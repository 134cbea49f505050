/*
 * Static helpers for device identity, app version, locale, feature switches and system services. A
 * stable device id is resolved in layers: the cached preference, then a file on storage, then a
 * fresh MD5 of the Android id, or of a random UUID when that id is empty, which is then written
 * back to the file and the preference. Several switches only pass on values from BaseApplication,
 * AppConfigManager or preferences, and PermissionUtils uses isIllustrateShown to decide whether to
 * show its explanation dialog. Most lookups catch their exceptions and return 0, "", null or
 * false.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.manager.AppConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {
    /**
     * 字节数组转十六进制字符串
     *
     * @param data
     * @param isUpperCase 是否大写
     * @return
     */
    public static String bytesToHex(byte[] data, boolean isUpperCase) {
        // Each byte becomes exactly two hex digits, so a 16-byte MD5 digest yields 32 characters.
        StringBuffer buffer = new StringBuffer();
        int val;
        for (int i = 0; i < data.length; i++) {
            val = data[i];
            // Java bytes are signed, so -1 is first mapped to 255, which gives "ff" instead of a
            // negative hex string.
            if (val < 0) {
                val += 256;
            }
            // Values below 16 need a leading zero, so 10 becomes "0a" and not "a".
            if (val < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(val));
        }
        String value = buffer.toString();
        return isUpperCase ? value.toUpperCase() : value.toLowerCase();
    }

    // 获取安卓id
    public static String getAndroidId() {
        String result = "";
        try {
            // An empty string comes back if the lookup throws, and generateDeviceId then falls
            // back to a UUID.
            result = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取版本号 例：3
    public static int getVersionCode() {
        Context context = BaseApplication.getInstance();
        int versionCode = 0;
        try {
            // Returns 0 if the package lookup fails, so callers cannot tell 0 apart from a
            // failure.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 获取版本号 例：1.2
    public static String getVersionName() {
        Context context = BaseApplication.getInstance();
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 返回设备唯一Id
    public static String getDeviceId() {
        // The preference is checked first, so the file and the hashing in generateDeviceId only
        // run when it is empty.
        String DEVICE_ID = PreferenceUtils.getString("PREF_DEVICE_ID", "");

        if (!TextUtils.isEmpty(DEVICE_ID)) {
            return DEVICE_ID;
        }

        DEVICE_ID = generateDeviceId();
        // Caching here means later calls return the same id without touching storage.
        PreferenceUtils.putString("PREF_DEVICE_ID", DEVICE_ID);

        return DEVICE_ID;
    }

    // 设备型号信息
    public static String getDeviceModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String generateDeviceId() {
        String devId = null;

        Context appContext = BaseApplication.getInstance().getApplicationContext();
        // A null result from a read failure and an empty file both lead to a new id below.
        devId = readDeviceIdFile(appContext);
        if (TextUtils.isEmpty(devId)) {
            String tmpid = getAndroidId();
            if (TextUtils.isEmpty(tmpid)) {
                // The UUID's hyphens are removed before hashing; either way the stored id is the
                // 32-character lowercase MD5 hex of tmpid.
                tmpid = UUID.randomUUID().toString().replace("-", "");
            }
            devId = md5(tmpid, false);

            // md5 returns "" on failure, and an empty id is never written, so the next call tries
            // again.
            if (!TextUtils.isEmpty(devId)) {
                writeDeviceIdFile(devId, appContext);
            }
        }

        return devId;
    }

    private static File getDeviceIdFile(Context context) {
        // The file is named after the package with a ".DEVICES" suffix, for example
        // "<package>.DEVICES".
        final String id_filename = BaseApplication.getInstance().getPackageName() + ".DEVICES";

        String state = "";
        // A null pointer exception here leaves state empty, which selects the internal fallback
        // below.
        try {
            state = android.os.Environment.getExternalStorageState();
        } catch (NullPointerException npe) {
            // 暂不处理
        }

        File id_dir;
        // Shared external storage is used only when it is mounted; otherwise the file sits in an
        // "Android/data" folder inside the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            id_dir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        } else {
            id_dir = new File(context.getFilesDir(), "Android/data");
        }

        if (!id_dir.exists()) {
            // The mkdirs result is not checked; a failure shows up later as an IOException when
            // the file is read or written.
            id_dir.mkdirs();
        }
        return new File(id_dir, id_filename);
    }

    public static String md5(String rawPwd, boolean isUpperCase) {
        String encryPwd = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII input.
            byte[] md5 = messageDigest.digest(rawPwd.getBytes());
            encryPwd = bytesToHex(md5, isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryPwd;
    }

    // 操作系统版本号
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 获取User-Agent
    public static String getUserAgent() {
        Context context = BaseApplication.getInstance();
        String versionName = DeviceUtils.getVersionName();
        int versionCode = DeviceUtils.getVersionCode();
        // For version name 1.2 and code 3 this gives "Design/1.2(<package>;build:3;<brand>
        // <model>;Android <release>)".
        return "Design/" + versionName + "(" + context.getPackageName() + ";" + "build:" + versionCode + ";" + DeviceUtils.getDeviceModel() + ";Android " + DeviceUtils.getOsVersion() + ")";
    }

    /**
     * 检查App是否在前台正在运行中
     *
     * @return
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager acm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Any exception, including a null process list, is caught below and the method returns
            // false.
            List<ActivityManager.RunningAppProcessInfo> infos = acm.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                // Only this app's own process counts, and only at IMPORTANCE_FOREGROUND; a visible
                // but lower-ranked process returns false.
                if (info.processName.equals(context.getPackageName())
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 读取deviceID文件
     *
     * @param context
     * @return
     */
    private static String readDeviceIdFile(Context context) {
        File file = getDeviceIdFile(context);
        FileInputStream inputStream = null;
        StringBuffer buffer = new StringBuffer();
        try {
            inputStream = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            Reader bufferedReader = new BufferedReader(reader);

            int charInt;
            // Reads one char at a time until read returns -1 at end of stream; the whole file
            // content becomes the id.
            while ((charInt = bufferedReader.read()) > -1) {
                buffer.append((char) charInt);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // null is returned, not "", so callers must treat both as missing.
            return null;
        }

        return buffer.toString();
    }

    /**
     * 写入deviceID的文件
     *
     * @param id
     * @param context
     */
    private static void writeDeviceIdFile(String id, Context context) {
        File file = getDeviceIdFile(context);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // The id is written as UTF-8, the same encoding readDeviceIdFile uses, so the read
            // gives back the same string.
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            writer.write(id);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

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
        // A language the user chose in the app takes priority over the system locale.
        String language = LocaleUtil.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            // Chinese counts as traditional when the script is "Hant" or the country is TW, HK or
            // MO; for example zh_HK gives "zh-TW", zh_SG gives "zh-CN", and en_US gives "en".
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
        // A smallest width of 600dp or more counts as a tablet, whatever the current orientation.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isLowEndDevice() {
        ActivityManager activityManager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // A null ActivityManager is treated as not low-end.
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
        // Always false here, so features that check it stay visible.
        return false;
    }

    /**
     * AI结果反馈入口是否关闭，本应用开放
     */
    public static boolean isFeedbackDisabled() {
        // Always false here, so the feedback entry stays available.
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
            // getPackageInfo throws NameNotFoundException when the package is missing, and that is
            // what makes the result false.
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
            // String.valueOf turns non-string meta-data values, such as numbers or booleans, into
            // text.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void sendEmail(Activity activity) {
        // A bare "mailto:" URI opens a mail app with no recipient; only the subject, the app name
        // plus the version name, is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + getVersionName());
        // resolveActivity guards against devices with no mail app, where startActivity would
        // otherwise throw.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void showSoftInput(Activity activity, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The keyboard attaches to the focused view; hiding does nothing when no view has focus.
        View view = activity.getCurrentFocus();
        if (show) {
            if (view != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // With no focused view a forced toggle is the only way to show the keyboard, and
                // it can hide it instead if it is already showing.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
