/*
 * Builds and starts the intents that open the app's screens and system settings pages. For the
 * guide, login, VIP, account manager and about pages, it chooses between an overseas and a
 * domestic activity using DeviceUtils.isOverseas. Where a Context-taking method builds the intent
 * itself, it adds FLAG_ACTIVITY_NEW_TASK for a non-Activity context, either through start or
 * directly in getLaunchIntent. Domestic login and VIP pages are handed to LoginActivity.launch and
 * VipActivity.start. startSystemCamera also prepares a FileProvider output URI and returns the
 * path the camera will write to.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.activity.AboutActivity;
import com.elrebex.base.activity.AboutOverseasActivity;
import com.elrebex.base.activity.AccountManagerActivity;
import com.elrebex.base.activity.AccountManagerOverseasActivity;
import com.elrebex.base.activity.GuideActivity;
import com.elrebex.base.activity.GuideOverseasActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.LoginOverseasActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.RegisterOrBindOverseasActivity;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.activity.VipOverseasActivity;
import com.elrebex.base.manager.VipPromotionManager;

import java.io.File;
import java.util.UUID;

/**
 * 页面跳转：主页、引导页、登录、会员页、账号、系统设置等
 */
public class LoginNavigator {
    /**
     * 打开主页面的Intent
     *
     * @param appUpdateType 主页面启动时检查更新的方式（EXTRA_APP_UPDATE）
     */
    public static Intent getLaunchIntent(Context context, int appUpdateType) {
        Intent intent = new Intent(context, MainActivityForPoster.class);
        intent.putExtra("EXTRA_APP_UPDATE", appUpdateType);
        // The new-task flag is added only when the context is not an Activity, because starting an
        // activity from such a context requires it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startMainActivity(Activity activity, int appUpdateType) {
        activity.startActivity(getLaunchIntent(activity, appUpdateType));
    }

    public static void startGuideActivity(Activity activity) {
        Class<?> guideClass = DeviceUtils.isOverseas() ? GuideOverseasActivity.class : GuideActivity.class;
        activity.startActivity(new Intent(activity, guideClass));
    }

    public static void startLogin(Context context) {
        if (DeviceUtils.isOverseas()) {
            start(context, new Intent(context, LoginOverseasActivity.class));
        } else {
            LoginActivity.launch(context);
        }
    }

    /**
     * 登录后继续打开来源指定的页面（来源为会员页时打开会员页）
     */
    public static void navigateToLaunchSource(Activity activity, String launchSource) {
        // Only sources beginning with "vippage" are resumed; any other or empty source does
        // nothing.
        if (!TextUtils.isEmpty(launchSource) && launchSource.startsWith("vippage")) {
            openVipPage(activity, launchSource);
        }
    }

    public static void openVipPage(Context context, String launchSource) {
        // Page index 0 and no extra data are used.
        openVipPage(context, 0, launchSource, null);
    }

    public static void openVipPage(Context context, int pageIndex, String launchSource, String extraData) {
        if (DeviceUtils.isOverseas()) {
            // The overseas page receives its index and source as the EXTRA_PAGE_INDEX and
            // EXTRA_LAUNCH_SOURCE extras.
            Intent intent = new Intent(context, VipOverseasActivity.class);
            intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
            intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
            start(context, intent);
        } else {
            VipActivity.start(context, pageIndex, launchSource, extraData);
        }
    }

    /**
     * 会员弹窗，需要在 FragmentActivity 中展示，否则打开会员页
     */
    public static void showVipDialog(Context context, int comboType, String launchSource, String params) {
        // Any context other than a FragmentActivity falls back to the VIP page, with comboType
        // passed as the page index and params as the extra data.
        if (context instanceof FragmentActivity) {
            VipPromotionManager.getInstance().showVipDialog((FragmentActivity) context, comboType, launchSource, params);
        } else {
            openVipPage(context, comboType, launchSource, params);
        }
    }

    /**
     * 海外版首次进入主页时的会员引导
     */
    public static void showVipGuide(FragmentActivity activity) {
        VipPromotionManager.getInstance().showOverseasExpendDialog(activity);
    }

    public static void launchAccountManager(Context context) {
        Class<?> managerClass = DeviceUtils.isOverseas() ? AccountManagerOverseasActivity.class : AccountManagerActivity.class;
        start(context, new Intent(context, managerClass));
    }

    /**
     * 绑定邮箱/第三方账号
     */
    public static void startBindAccount(Context context) {
        Intent intent = new Intent(context, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        start(context, intent);
    }

    public static void startAboutActivity(Activity activity) {
        Class<?> aboutClass = DeviceUtils.isOverseas() ? AboutOverseasActivity.class : AboutActivity.class;
        activity.startActivity(new Intent(activity, aboutClass));
    }

    /**
     * 打开应用市场的本应用详情页（评分、下载正版）
     */
    public static void openAppRating(Context context) {
        // The market: scheme needs an installed app store. Without one, startActivity throws
        // ActivityNotFoundException, which the catch prints instead of crashing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            start(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        // From Android 8.0 there is a per-app notification settings screen addressed by
        // EXTRA_APP_PACKAGE. Older versions open the app details screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        start(context, intent);
    }

    public static void openPermissionSettings(Activity activity) {
        // The app details screen is where the user can change permissions. It is started straight
        // from the Activity, so no new-task flag is needed.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * 打开系统相机拍照
     *
     * @return 照片将要保存的路径
     */
    public static String startSystemCamera(Activity activity, int requestCode) {
        // A random UUID gives each capture its own file name, so earlier photos are not
        // overwritten.
        String imagePath = StorageUtils.getImagePath(UUID.randomUUID().toString(), false);
        File imageFile = new File(imagePath);
        File parent = imageFile.getParentFile();
        // The directory must exist before the camera app opens the output file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A content URI from FileProvider, together with the read and write grant flags below,
        // lets the camera app write the photo into this app's file.
        Uri imageUri = FileProvider.getUriForFile(activity, FileUtils.getFileProviderAuthority(activity), imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        // The path is returned at once. The file only holds a photo after the result for
        // requestCode reports success.
        return imagePath;
    }

    private static void start(Context context, Intent intent) {
        // A non-Activity context has no task to join, so the intent must ask for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
