/*
 * Launches an installed app by its package from the application context, and shows a toast when
 * the package has no launch intent.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.Intent;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;

public class WechatHelper {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 打开微信，未安装时提示
     */
    public static void openWechat() {
        Context context = BaseApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            ToastHelper.showToastResId(R.string.wechat_not_installed);
            return;
        }
        // The application context is not an Activity, so the intent needs the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
