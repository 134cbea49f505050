/*
 * Sends a tap on the close-ad control to the VIP page, forwarding launchSource unchanged.
 */
package com.elrebex.base.util;

import android.app.Activity;

public class AdHelper {
    /**
     * 点击"关闭广告"：打开会员页（会员免广告）
     */
    public static void onCloseAdClicked(Activity activity, String launchSource) {
        LoginNavigator.openVipPage(activity, launchSource);
    }
}
