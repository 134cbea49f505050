/*
 * Exposes one static lookup that passes the WECHAT_APP_ID key to DeviceUtils.getMetaData and
 * returns its value unchanged.
 */
package com.elrebex.design.thirdparty;

import com.elrebex.base.util.DeviceUtils;

public class ThirdPartyHelper {

    /**
     * 获取微信开放平台的AppID（AndroidManifest 的 meta-data）
     */
    public static String getWeChatAppId() {
        return DeviceUtils.getMetaData("WECHAT_APP_ID");
    }
}
