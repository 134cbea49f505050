/*
 * Maps share-platform codes to name strings. Codes 8, 0 and 2 each have a name, and any other code
 * yields an empty string.
 */
package com.elrebex.base;

public class SharePlatforms {

    public static String getPlatformName(int platform) {
        String platformName = "";
        if (8 == platform) {
            platformName = "sina";
        } else if (0 == platform) {
            //微信
            platformName = "wechat";
        } else if (2 == platform) {
            //QQ
            platformName = "qq";
        }
        return platformName;
    }
}
