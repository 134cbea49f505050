// Stand-in for com.bytedance.sdk.open.douyin.DouYinOpenApiFactory of the DouYin open SDK, which is
// not served. The DouYin app is absent here: the api it creates says DouYin is not installed and
// sends no share request. handleIntent still turns a share response in the intent into onResp, and
// anything else into onErrorIntent, as the SDK does.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.common.constants.ParamKeyConstants;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig sConfig;

    private DouYinOpenApiFactory() {
    }

    public static boolean init(DouYinOpenConfig config) {
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            return false;
        }
        sConfig = config;
        return true;
    }

    /**
     * Returns null until init has been given a client key.
     */
    public static DouYinOpenApi create(Activity activity) {
        if (sConfig == null) {
            return null;
        }
        return new AbsentDouYinOpenApi();
    }

    private static class AbsentDouYinOpenApi implements DouYinOpenApi {
        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler eventHandler) {
            if (eventHandler == null) {
                return false;
            }
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt(ParamKeyConstants.BaseParams.TYPE) != Share.Response.TYPE) {
                eventHandler.onErrorIntent(intent);
                return false;
            }
            eventHandler.onResp(new Share.Response(extras));
            return true;
        }

        @Override
        public boolean isAppInstalled() {
            return false;
        }

        @Override
        public boolean share(Share.Request request) {
            return false;
        }
    }
}
