/*
 * Shares local image or video paths to Douyin through the ByteDance open SDK. initDouYinSdk
 * registers the client key with the SDK factory once. shareToDouYin then creates an API for the
 * calling activity, checks that the app is installed, and sends a share request built from the
 * path list.
 */
package com.elrebex.design.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.ToastHelper;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

public class DouYinShareHelper {

    private static boolean initialized = false;


    /**
     * 获取抖音的client key
     */
    public static String getClientKey() {
        return DeviceUtils.getMetaData("TIKTOK_CLIENT_KEY");
    }

    /**
     * 初始化SDK
     */
    public static void initDouYinSdk(Context context) {
        if(initialized){
            return;
        }

        // A missing or empty key returns without setting the flag, so a later call can still
        // initialise.
        if(TextUtils.isEmpty(getClientKey())){
            return;
        }

        DouYinOpenApiFactory.init(new DouYinOpenConfig(getClientKey()));
        initialized = true;
    }

    /**
     * 分享到抖音
     */
    public static void shareToDouYin(Activity activity, int type, List<String> mediaList) {
        // A null activity, a null list or an empty list returns with no feedback.
        if (activity == null || mediaList == null || mediaList.isEmpty()) {
            return;
        }

        com.bytedance.sdk.open.douyin.api.DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(activity);
        if (douyinOpenApi == null) {
            return;
        }

        // When Douyin is not installed the user gets a toast and no request is sent.
        if (!douyinOpenApi.isAppInstalled()) {
            ToastHelper.showToastResId(R.string.please_install_tiktok);
            return;
        }

        // The paths are copied into a fresh ArrayList that becomes the media object's path list,
        // so the caller's list is not shared with the request.
        ArrayList<String> localMediaList = new ArrayList<>();
        if (mediaList != null && !mediaList.isEmpty()) {
            for (String path : mediaList) {
                localMediaList.add(path);
            }
        }

        com.bytedance.sdk.open.aweme.share.Share.Request req = new com.bytedance.sdk.open.aweme.share.Share.Request();
        req.mMediaContent = new MediaContent();
        // Type 0 wraps the paths as an image object and type 1 as a video object.
        if (type == 0) {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = localMediaList;
            req.mMediaContent.mMediaObject = imageObject;
        } else if (1 == type) {
            VideoObject video = new VideoObject();
            video.mVideoPaths = localMediaList;
            req.mMediaContent.mMediaObject = video;
        }
        douyinOpenApi.share(req);

    }
}
