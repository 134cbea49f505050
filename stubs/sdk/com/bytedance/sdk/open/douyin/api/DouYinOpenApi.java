// Stand-in for com.bytedance.sdk.open.douyin.api.DouYinOpenApi of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public interface DouYinOpenApi {
    boolean handleIntent(Intent intent, IApiEventHandler eventHandler);

    boolean isAppInstalled();

    boolean share(Share.Request request);
}
