package com.elrebex.design.thirdparty;

import com.elrebex.base.util.DeviceUtils2;

public class ThirdPartyHelper {

    /**
     * 获取微信开放平台的AppID（AndroidManifest 的 meta-data）
     */
    public static String getWeChatAppId() {
        return DeviceUtils2.getMetaData("WECHAT_APP_ID");
    }
}
