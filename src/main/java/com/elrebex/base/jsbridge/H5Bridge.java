/*
 * Exposes native app actions to JavaScript running in a WebView page. Each @JavascriptInterface
 * method takes plain strings and ints from page script, checks them, and hands the work to app
 * managers: opening or previewing designs, saving media to the album, sharing, picking photos,
 * login and VIP navigation, and event broadcasts. The one piece of shared state is the activity
 * set through setActivity. Many methods silently do nothing while it is null, while the navigation
 * methods fall back to the top activity or the application context. Slow work shows a progress
 * dialog, which the completion callback dismisses.
 */
package com.elrebex.base.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.InviteCodeShareDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileExtUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.WechatHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class H5Bridge {
    /**
     * Host activity for dialogs, pickers and shares. It is null until setActivity is called, and
     * every guard in this class reads it again on each call.
     */
    protected FragmentActivity activity;

    /**
     * Turns page JSON into a DesignContent chosen by contentType. Types 1 and 4 are read as raw
     * design detail, type 3 is deserialized as a template, and any other type returns null. A
     * parse failure for type 3 is caught and also gives null. For types 1 and 4 nothing is caught,
     * so malformed JSON or a non-object value throws from the JsonParser or getAsJsonObject call
     * back to the caller.
     */
    private DesignContent parseDesignContent(int contentType, String jsonContent) {
        DesignContent designContent = null;
        if (1 == contentType || 4 == contentType) {
            // Raw design detail is wrapped as a collected design so it can be opened like a saved one
            DesignCollectContent collectContent = new DesignCollectContent();
            designContent = collectContent;
            // Every wrapped detail gets the same fixed collectId of -1 and type of 2, whatever its
            // content.
            collectContent.collectId = -1L;
            collectContent.type = 2;

            collectContent.detail = new JsonParser().parse(jsonContent).getAsJsonObject();
            DesignContent tempContent = collectContent.detailToDesignContent();
            // typeId is copied only when the detail converts to a concrete design; otherwise it
            // keeps its default value.
            if (null != tempContent) {
                collectContent.typeId = tempContent.getConcreteID();
            }
        } else if (3 == contentType) {
            try {
                designContent = new Gson().fromJson(jsonContent, DesignTemplateContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return designContent;
    }

    /**
     * Must be called before page script uses the activity-dependent methods. Passing null turns
     * those methods back into no-ops.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void closeActivePage() {
        if (activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public String getClientInfos() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", UserCache.getInstance().getToken());
        jsonObject.addProperty("ua", DeviceUtils.getDeviceId());
        jsonObject.addProperty("User-Agent", DeviceUtils.getUserAgent());
        jsonObject.addProperty("deviceId", PreferenceUtils.getString("PREF_PUSH_DEVICE_TOKEN", ""));
        jsonObject.addProperty("versionCode", String.valueOf(DeviceUtils.getVersionCode()));
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("packageName", BaseApplication.getInstance().getPackageName());
        jsonObject.addProperty("channel", BaseApplication.getInstance().getAppChannel());
        return jsonObject.toString();
    }

    @JavascriptInterface
    public String getNotificationsEnable() {
        // Returns the text "true" or "false". It asks the application context, so it works with no
        // host activity.
        return String.valueOf(NotificationManagerCompat.from(BaseApplication.getInstance()).areNotificationsEnabled());
    }

    @JavascriptInterface
    public void launchAccountManagerActivity() {
        if (activity != null) {
            LoginNavigator.launchAccountManager(activity);
        } else {
            Activity topActivity = BaseApplication.getInstance().getTopActivity();
            if (topActivity != null) {
                LoginNavigator.launchAccountManager(topActivity);
            } else {
                LoginNavigator.launchAccountManager(BaseApplication.getInstance());
            }
        }
    }

    @JavascriptInterface
    public void launchEditActivity(int contentType, String jsonContent) {
        if (activity != null && !TextUtils.isEmpty(jsonContent)) {
            DesignContent designContent = parseDesignContent(contentType, jsonContent);
            if (null != designContent) {
                // The dialog is shown before the asynchronous open starts, and only the callback
                // dismisses it. A false result adds a failure toast.
                ProgressDialogUtils.show(activity, "", 0);
                DesignManager.getInstance().openDesignContent(activity, 0, designContent, true, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean value) {
                        ProgressDialogUtils.dismiss();
                        if (!value) {
                            ToastHelper.showToastResId(R.string.open_failed);
                        }
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void launchLoginActivity() {
        if (activity != null) {
            LoginNavigator.startLogin(activity);
        } else {
            LoginNavigator.startLogin(BaseApplication.getInstance());
        }
    }

    @JavascriptInterface
    public void launchVipActivity(int vipType, String from) {
        launchVipActivity(vipType, from, "");
    }

    @JavascriptInterface
    public void launchVipActivity(int vipType, String from, String biRd) {
        if (activity != null) {
            LoginNavigator.openVipPage(activity, vipType, from, biRd);
        } else {
            LoginNavigator.openVipPage(BaseApplication.getInstance(), vipType, from, biRd);
        }
    }

    @JavascriptInterface
    public void launchVipActivityFromTeam(String biRd) {
        launchVipActivity(1, "vippage_team", biRd);
    }

    @JavascriptInterface
    public void notifySaveH5DesignResult(String jsonParam, String resultCode) {
        if (activity == null || TextUtils.isEmpty(jsonParam) || TextUtils.isEmpty(resultCode)) {
            return;
        }

        Intent intent = new Intent();
        if (TextUtils.equals("1", resultCode)) {
            intent.putExtra("EXTRA_H5_DESIGN_CODE", jsonParam);
        }
        EventBroadcaster.getInstance().sendEvent(intent, 3);
    }

    @JavascriptInterface
    public void notifyTokenInvalid() {
        // The cached user is cleared before event 6666 is sent, so listeners of that event already
        // see the logged-out state; the login screen opens last.
        UserCache.getInstance().clearUserInfo();

        EventBroadcaster.getInstance().sendEvent(new Intent(), 6666);

        launchLoginActivity();
    }

    @JavascriptInterface
    public void openAppDetailSettings() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openWechat() {
        WechatHelper.openWechat();
    }

    @JavascriptInterface
    public void saveDesignContentToAlbum(int contentType, String contentId) {
        if (activity == null || TextUtils.isEmpty(contentId)) {
            return;
        }

        ProgressDialogUtils.show(activity, activity.getString(R.string.saving), 0);

        if (1 == contentType) {
            ApiManager.getInstance().getDesignTemplate(Long.parseLong(contentId)).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (null != response && response.isSucceed()) {
                        DesignExporter.saveDesignToAlbum(activity, response.getResult(), false);
                    }
                }
            });
        } else {
            ApiManager.getInstance().getDesignWorks(Long.parseLong(contentId)).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> response) {
                    if (null != response && response.isSucceed()) {
                        DesignExporter.saveDesignToAlbum(activity, response.getResult(), false);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void saveMultiImageToAlbum(String jsonImages, int original) {
        if (activity == null || TextUtils.isEmpty(jsonImages)) {
            return;
        }

        List<String> pathList = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(jsonImages).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            pathList.add(jsonArray.get(i).getAsString());
        }
        DesignExporter.saveImagesToAlbum(activity, pathList, false, 0 != original);
    }

    @JavascriptInterface
    public void saveSingleImageToAlbum(String imagePath, int original) {
        if (activity == null || TextUtils.isEmpty(imagePath)) {
            return;
        }

        DesignExporter.saveImagesToAlbum(activity, Collections.singletonList(imagePath), false, 0 != original);
    }

    @JavascriptInterface
    public void saveToAlbum(String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }

        String extension = FileExtUtils.getExtension(url);
        String savePath;
        if (TextUtils.equals(extension, "png") || TextUtils.equals(extension, "jpg") || TextUtils.equals(extension, "jpeg")) {
            savePath = StorageUtils.getPicturesAppDir() + File.separator + UUID.randomUUID().toString() + "." + extension;
        } else if (TextUtils.equals(extension, "mp4")) {
            savePath = StorageUtils.getMoviesAppDir() + File.separator + UUID.randomUUID().toString() + ".mp4";
        } else {
            savePath = "";
        }
        if (TextUtils.isEmpty(savePath)) {
            return;
        }

        ProgressDialogUtils.show(activity, activity.getString(R.string.saving), 0);

        DownloadHelper.downloadFile(url, savePath, new DownloadHelper.ProgressCallback() {
            @Override
            public void onComplete(boolean success) {
                // The dialog is dismissed first, whatever the outcome, before the success or
                // failure toast.
                ProgressDialogUtils.dismiss();
                if (success) {
                    ToastHelper.showToastResId(R.string.save_succeed);
                    // Asks the media scanner to index the new file so the gallery can list it. The
                    // MIME types and the scan callback are left null.
                    MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[]{savePath}, null, null);
                } else {
                    ToastHelper.showToastResId(R.string.save_failed);
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    @JavascriptInterface
    public void selectAndCropPhotoForH5Design(String shapeId, String type, String ratio) {
        if (activity == null || TextUtils.isEmpty(ratio)) {
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cropId", shapeId);
        jsonObject.addProperty("cropType", type);
        jsonObject.addProperty("cropRatio", ratio);
        String param = jsonObject.toString();

        PhotoPickerActivity.launchForResultDefaultCamera(activity, 3011, false, 0, param);
    }

    @JavascriptInterface
    public void selectAndUploadPhotosToMoment(String momentId, String teamId, int maxCount) {
        if (activity == null || TextUtils.isEmpty(momentId)) {
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("momentId", momentId);
        jsonObject.addProperty("teamId", teamId);
        String param = jsonObject.toString();

        PhotoPickerActivity.launchForResultDefaultCamera(activity, 3008, true, maxCount, param);
    }

    @JavascriptInterface
    public void selectAndUploadPhotosToTeamAlbum(String teamId, String albumId, int maxCount) {
        if (activity == null || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(albumId)) {
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("teamId", teamId);
        jsonObject.addProperty("teamAlbumId", albumId);
        String param = jsonObject.toString();

        PhotoPickerActivity.launchForResultDefaultCamera(activity, 3009, true, maxCount, param);
    }

    @JavascriptInterface
    public void selectSinglePhoto() {
        if (activity == null) {
            return;
        }

        PhotoPickerActivity.launchForResultDefaultCamera(activity, 3007, false, 0, "");
    }

    @JavascriptInterface
    public void shareDesignContent(int shareType, int contentType, String contentId, String title, String description) {
        if (activity == null || TextUtils.isEmpty(contentId)) {
            return;
        }

        ProgressDialogUtils.show(activity, activity.getString(R.string.sharing), 0);

        if (1 == contentType) {
            ApiManager.getInstance().getDesignTemplate(Long.parseLong(contentId)).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (null != response && response.isSucceed()) {
                        ShareManager.getInstance().share(activity, shareType, response.getResult(), title, description);
                    }
                }
            });
        } else {
            ApiManager.getInstance().getDesignWorks(Long.parseLong(contentId)).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ProgressDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> response) {
                    if (null != response && response.isSucceed()) {
                        ShareManager.getInstance().share(activity, shareType, response.getResult(), title, description);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void shareImage(int shareType, String jsonImages, String title, String description, int showLogoMarker, int showLineImageMarker) {
        if (activity == null || TextUtils.isEmpty(jsonImages)) {
            return;
        }

        List<String> imagePaths = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(jsonImages).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            imagePaths.add(jsonArray.get(i).getAsString());
        }

        BitmapUtils.WatermarkType watermarkType = BitmapUtils.getWatermarkType(showLogoMarker > 0, showLineImageMarker > 0);
        ShareManager.getInstance().shareImages(activity, shareType, imagePaths, title, description, watermarkType);
    }

    @JavascriptInterface
    public void shareText(int shareType, String text) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }

        ShareManager.getInstance().shareLink(activity, shareType, text);
    }

    @JavascriptInterface
    public void shareToGetVip(String jsonParam) {
        Activity topActivity = BaseApplication.getInstance().getTopActivity();
        if(topActivity == null || !(topActivity instanceof FragmentActivity)) {
            return;
        }

        InviteCodeShareDialog.showDialog(((FragmentActivity)topActivity).getSupportFragmentManager());
    }

    @JavascriptInterface
    public void shareToWechat(String imagePath, String title, String description) {
        if (activity == null || TextUtils.isEmpty(imagePath)) {
            return;
        }

        List<String> pathList = new ArrayList<>();
        pathList.add(imagePath);

        String extension = FileExtUtils.getExtension(imagePath);
        if (TextUtils.equals(extension, "png") || TextUtils.equals(extension, "jpg") || TextUtils.equals(extension, "jpeg")) {
            BaseApplication.getInstance().shareImages(activity, 0, pathList, title, description, BitmapUtils.WatermarkType.NONE_MARKER);
        } else if (TextUtils.equals(extension, "mp4")) {
            BaseApplication.getInstance().shareVideos(activity, 0, pathList, title, description);
        }
    }

    @JavascriptInterface
    public void shareVideo(int shareType, String videoPath, String title, String description) {
        if (activity == null || TextUtils.isEmpty(videoPath)) {
            return;
        }

        ShareManager.getInstance().shareVideo(activity, shareType, videoPath, title, description);
    }

    @JavascriptInterface
    public void shareWXMiniProgram(String miniProgramId, String pagePath, String title, String description, String imagePath, String webPageUrl) {
        if (activity == null || TextUtils.isEmpty(miniProgramId) || TextUtils.isEmpty(pagePath)) {
            return;
        }

        ShareManager.getInstance().shareWithCover(activity, miniProgramId, pagePath, title, description, imagePath, webPageUrl);
    }

    @JavascriptInterface
    public void shareWeb(int shareType, String url, String imagePath, String title, String description) {
        if (activity == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(imagePath)) {
            return;
        }

        ShareManager.getInstance().shareLinkWithThumbnail(activity, shareType, url, imagePath, title, description);
    }

    @JavascriptInterface
    public void showDesignContentPreviewDialog(int contentType, String jsonContent) {
        if (activity == null || TextUtils.isEmpty(jsonContent)) {
            return;
        }

        DesignContent designContent = parseDesignContent(contentType, jsonContent);
        if (null == designContent || !(activity instanceof FragmentActivity)) {
            return;
        }

        DesignManager.getInstance().showPreviewDialogWithMode(activity.getSupportFragmentManager(), designContent, 0, 0, false, true, null);
    }

    @JavascriptInterface
    public void startVipDialog(int vipType, String from, String params) {
        if (activity != null) {
            LoginNavigator.showVipDialog(activity, vipType, from, params);
        } else {
            LoginNavigator.showVipDialog(BaseApplication.getInstance(), vipType, from, params);
        }
    }

    @JavascriptInterface
    public void startVipDialogFromTeam(String params) {
        startVipDialog(3, "vippage_team", params);
    }

    @JavascriptInterface
    public void updateUserInfo() {
        EventBroadcaster.getInstance().sendEvent(new Intent(), 6666);
    }

}
