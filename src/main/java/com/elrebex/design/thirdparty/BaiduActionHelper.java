/*
 * Sets up the Baidu action SDK. initBaiduAction enables logging, turns clipboard reading off and
 * initialises, and a static flag makes repeat calls return at once. enablePrivacyMode later turns
 * clipboard reading back on and sets privacy status 1.
 */
package com.elrebex.design.thirdparty;

import android.content.Context;

import com.baidu.mobads.action.BaiduAction;

public class BaiduActionHelper {

    private static boolean initialized = false;

    public static void initBaiduAction(Context context){
        if(initialized){
            return;
        }
        BaiduAction.setPrintLog(true); //true 输出日志，false 关闭输出
        // 点击转化配置--粘贴板
        BaiduAction.enableClip(false); // true 开启，false 关闭
        BaiduAction.init(context, 0L, "YOUR_BAIDU_ACTION_SECRET_KEY"); //初始化
        BaiduAction.setActivateInterval(context, 7);
        initialized = true;
    }

    /**
     * 开启粘贴板并设置隐私状态
     */
    public static void enablePrivacyMode() {
        BaiduAction.enableClip(true);
        BaiduAction.setPrivacyStatus(1);
    }
}
