/*
 * Implements BaseApplication's hooks for the app module by handing them to SDKs and helpers:
 * OneKeyLoginHelper, PayHelper, DouYinShareHelper, BaiduAction, UMShareAPI, SplashAD and
 * ExitAdDialog. Sharing follows one path. saveShareBitmap first writes a bitmap to a JPEG file.
 * sendToPlatform then maps a platform number to a package, checks that the package is installed,
 * turns file paths into FileProvider URIs and starts an ACTION_SEND or ACTION_SEND_MULTIPLE intent
 * aimed at that package. Platform 4 is handled separately by DouYinShareHelper in shareVideos and
 * shareImages.
 */
package com.elrebex.design;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mobads.action.BaiduAction;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.DualCallback;
import com.elrebex.base.PairCallback;
import com.elrebex.base.SimpleCallback;
import com.elrebex.base.TripleCallback;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.design.thirdparty.BaiduActionHelper;
import com.elrebex.design.thirdparty.DouYinShareHelper;
import com.elrebex.design.thirdparty.OneKeyLoginHelper;
import com.elrebex.design.thirdparty.PayHelper;
import com.elrebex.design.ui.dialog.ExitAdDialog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 应用入口：BaseApplication 的钩子交给应用模块的第三方助手（一键登录、支付、抖音分享、百度转化、退出广告）
 */
public class DesignApplication extends BaseApplication {
    private static final String TAG = "DesignApplication";

    // 分享平台：0 微信 1 朋友圈 2 QQ 3 QQ空间（4 抖音走 DouYinShareHelper）
    private static String getPlatformPackage(int platform) {
        // Platforms 0 and 1 share one package, and 2 and 3 share another. Any other number,
        // including 4, returns null, which sendToPlatform and isPlatformInstalled both treat as
        // not installed.
        switch (platform) {
            case 0:
            case 1:
                return "com.tencent.mm";
            case 2:
            case 3:
                return "com.tencent.mobileqq";
            default:
                return null;
        }
    }

    @Override
    public void onInit() {
        OneKeyLoginHelper.initOneKeyLogin(this);
        DouYinShareHelper.initDouYinSdk(this);
        BaiduActionHelper.initBaiduAction(this);
    }

    /**
     * 下单广告埋点：金额（分）和商品ID
     */
    @Override
    public void reportOrderConversion(int amount, String productId) {
        // Reported as a COMPLETE_ORDER action, with the product id attached when it is non-empty.
        reportConversion("COMPLETE_ORDER", amount, productId);
    }

    @Override
    public void showToast(String content) {
        ToastHelper.showToastTextApp(content);
    }

    @Override
    public void clearUserData() {
        UserCache.getInstance().clearUserInfo();
    }

    /**
     * 未登录时打开登录页
     */
    @Override
    public void openLoginPage(FragmentActivity activity) {
        // Users who are already logged in get no page, so repeated calls do not open more login
        // screens.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(activity);
        }
    }

    @Override
    public void openVipPage() {
        Activity activity = getTopActivity();
        // Uses the foreground activity when there is one. Otherwise the application context is
        // passed, and on the overseas branch LoginNavigator.start adds the new-task flag.
        LoginNavigator.openVipPage(activity != null ? activity : this, "vippage_splash");
    }

    /**
     * 付费广告埋点：金额（分）
     */
    @Override
    public void reportPurchaseConversion(int amount) {
        // The null product id makes reportConversion leave product_id out, so only the amount is
        // sent.
        reportConversion("PURCHASE", amount, null);
    }

    @Override
    public void onLogout() {
        clearUserData();
    }

    @Override
    public void handleThirdPartyResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // Forwards activity results to UMShareAPI, which needs them to finish authorizations
        // started through getPlatformInfo.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestAuth(Activity activity, PairCallback<Integer, String> result) {
        OneKeyLoginHelper.startOneKeyLogin(activity, result);
    }

    @Override
    public String getAppChannel() {
        String channel = DeviceUtils.getMetaData("UMENG_CHANNEL");
        // Falls back to "official" when the UMENG_CHANNEL meta-data is missing or empty.
        return TextUtils.isEmpty(channel) ? "official" : channel;
    }

    /**
     * 第三方授权（0 微信，2 QQ），成功时返回授权信息
     */
    @Override
    public void authorizeThirdParty(Activity activity, int loginType, TripleCallback<Boolean, String, Map<String, String>> result) {
        // Only 2 selects QQ; every other loginType, not just 0, authorizes with WEIXIN.
        SHARE_MEDIA platform = loginType == 2 ? SHARE_MEDIA.QQ : SHARE_MEDIA.WEIXIN;
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // Success passes an empty message and the raw map, whose keys such as unionid and
                // openid are the ones LoginUtils.parseToken reads.
                result.accept(true, "", map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                // Errors and cancellations both report false with a null map; only the message
                // differs.
                result.accept(false, throwable.getMessage(), null);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                result.accept(false, getString(com.pinma.poster.R.string.auth_cancelled), null);
            }
        });
    }

    /**
     * 开屏广告，无广告或广告结束后回调
     */
    @Override
    public void showAdView(FragmentActivity activity, ViewGroup viewContainer, DualCallback dualCallback) {
        // The ad slot id comes from AppConfigManager. Only two listener callbacks act: dismissal
        // maps to onCancel and no ad maps to onConfirm, so the caller can tell the two endings
        // apart.
        SplashAD splashAD = new SplashAD(activity, AppConfigManager.getInstance().getGdtSplashAdId(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                dualCallback.onCancel();
            }

            @Override
            public void onNoAD(AdError adError) {
                dualCallback.onConfirm();
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
            }
        });
        // fetchAndShowIn loads the ad into viewContainer. The listener callbacks above arrive
        // later, not during this call.
        splashAD.fetchAndShowIn(viewContainer);
    }

    @Override
    public void showLoginDialog(FragmentActivity activity) {
        LoginPendingManager.getInstance().showLoginDialog(activity);
    }

    /**
     * 退出弹窗（含广告），确认退出后回调
     */
    @Override
    public void showExitDialog(FragmentActivity activity, SimpleCallback simpleCallback) {
        ExitAdDialog exitAdDialog = new ExitAdDialog(activity);
        exitAdDialog.setExitListener(simpleCallback);
        exitAdDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "ExitAdDialog");
    }

    @Override
    public void shareToPlatform(Activity activity, int platform, String webPageUrl, Bitmap bitmap, String shareTitle, String shareDesc) {
        List<String> paths = new ArrayList<>();
        // A bitmap that fails to save ends the share here; saveShareBitmap has already shown the
        // failure toast.
        String imagePath = saveShareBitmap(bitmap);
        if (imagePath == null) {
            return;
        }
        paths.add(imagePath);
        // The page URL and the description go out as one text on two lines, together with the
        // single saved image.
        sendToPlatform(activity, platform, webPageUrl + "\n" + shareDesc, paths);
    }

    /**
     * 微信支付
     */
    @Override
    public void payWithWeChat(Activity activity, String appId, String nonceStr, String timeStamp, String packageValue, String sign, String prepayId, String partnerId, String extData) {
        PayHelper.payWithWeChat(activity, appId, nonceStr, timeStamp, packageValue, sign, prepayId, partnerId, extData);
    }

    @Override
    public void shareImage(Activity activity, String title, String desc, String content, Bitmap bitmap, String shareTitle, String shareDesc) {
        List<String> paths = new ArrayList<>();
        String imagePath = saveShareBitmap(bitmap);
        if (imagePath == null) {
            return;
        }
        paths.add(imagePath);
        // Always targets platform 0, with title, desc and content joined by newlines as the text.
        sendToPlatform(activity, 0, title + "\n" + desc + "\n" + content, paths);
    }

    @Override
    public void doShare(Activity activity, int platform, String shareUrl) {
        // With no images, the intent is plain text carrying only the URL.
        sendToPlatform(activity, platform, shareUrl, new ArrayList<>());
    }

    /**
     * 支付宝支付
     */
    @Override
    public void pay(Activity activity, String orderInfo, String eventExtra) {
        PayHelper.payWithAlipay(activity, orderInfo, eventExtra);
    }

    /**
     * 分享平台的应用（0 微信，2 QQ）是否已安装
     */
    @Override
    public boolean isPlatformInstalled(Activity activity, int platform) {
        String packageName = getPlatformPackage(platform);
        // Platforms without a mapped package, including 4, report not installed.
        return packageName != null && DeviceUtils.isAppInstalled(activity, packageName);
    }

    /**
     * 分享视频到平台
     */
    @Override
    public void shareVideos(Activity activity, int platform, List<String> videoPaths, String shareTitle, String shareDesc) {
        if (platform == 4) {
            // Platform 4 passes the paths to DouYinShareHelper with type 1 and skips the system
            // share. Other platforms get the video paths only as lines of text, with no attached
            // files.
            DouYinShareHelper.shareToDouYin(activity, 1, videoPaths);
            return;
        }
        sendToPlatform(activity, platform, shareTitle + "\n" + shareDesc + "\n" + TextUtils.join("\n", videoPaths), new ArrayList<>());
    }

    /**
     * 分享多张图片到平台
     */
    @Override
    public void shareImages(Activity activity, int platform, List<String> imagePaths, String shareTitle, String shareDesc, BitmapUtils.WatermarkType watermarkType) {
        if (platform == 4) {
            // Platform 4 passes type 0 for images. Other platforms attach every path as a stream,
            // so several images produce ACTION_SEND_MULTIPLE.
            DouYinShareHelper.shareToDouYin(activity, 0, imagePaths);
            return;
        }
        sendToPlatform(activity, platform, shareTitle + "\n" + shareDesc, imagePaths);
    }

    @Override
    public void trackEvent(String eventType, Map<String, String> eventParams) {
        // Events are only written to logcat at info level.
        Log.i(TAG, "event " + eventType + " " + eventParams);
    }

    private void reportConversion(String actionType, int money, String productId) {
        try {
            // purchase_money is sent in the unit the hooks document (cents), and product_id only
            // when it is non-empty. A JSONException is caught and printed, and then nothing is
            // reported.
            JSONObject param = new JSONObject();
            param.put("purchase_money", money);
            if (!TextUtils.isEmpty(productId)) {
                param.put("product_id", productId);
            }
            BaiduAction.logAction(actionType, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String saveShareBitmap(Bitmap bitmap) {
        // Each share writes a new JPEG under a random UUID name from StorageUtils, at quality 90.
        File file = new File(StorageUtils.getImagePath(UUID.randomUUID().toString(), false));
        boolean saved = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails. An exception while opening or writing
            // the stream is treated the same way.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        }
        if (!saved) {
            // On failure, the partial file is deleted and a toast is shown. Returning null tells
            // the caller to stop.
            file.delete();
            ToastHelper.showToastResId(com.pinma.poster.R.string.save_failed);
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 通过系统分享把文字和本地图片交给平台应用
     */
    private void sendToPlatform(Activity activity, int platform, String text, List<String> localPaths) {
        String packageName = getPlatformPackage(platform);
        // A missing package mapping and an uninstalled app both end in the same toast, and nothing
        // is started.
        if (packageName == null || !DeviceUtils.isAppInstalled(activity, packageName)) {
            ToastHelper.showToastResId(com.pinma.poster.R.string.share_app_not_installed);
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : localPaths) {
            // Each path becomes a content URI under the FileUtils authority, so the target app can
            // read this app's files once the read grant below is added.
            uris.add(FileProvider.getUriForFile(activity, FileUtils.getFileProviderAuthority(activity), new File(path)));
        }
        // Two or more URIs use ACTION_SEND_MULTIPLE with a list extra, one URI uses ACTION_SEND
        // with a single stream, and none sends text only.
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        // setPackage limits delivery to the chosen app.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (uris.isEmpty()) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            if (uris.size() > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            // The read grant lets the receiving app open the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(intent);
    }
}
