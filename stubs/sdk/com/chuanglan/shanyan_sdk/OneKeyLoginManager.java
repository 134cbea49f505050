// Stand-in for com.chuanglan.shanyan_sdk.OneKeyLoginManager of the Shanyan one-key login SDK,
// which is not served. It answers that one-key login is not available on this device: init,
// phone info and opening the authorisation screen all report failure code 1023, on the main
// thread as the SDK does, and no login result (so no token) is ever given.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final int CODE_UNAVAILABLE = 1023;
    private static final String RESULT_UNAVAILABLE = "{\"innerCode\":\"1023\",\"innerDesc\":\"当前设备不支持一键登录\"}";

    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, InitListener listener) {
        onMainThread(() -> listener.getInitStatus(CODE_UNAVAILABLE, RESULT_UNAVAILABLE));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        onMainThread(() -> listener.getPhoneInfoStatus(CODE_UNAVAILABLE, RESULT_UNAVAILABLE));
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
    }

    public void setActionListener(ActionListener listener) {
    }

    /**
     * The authorisation screen cannot open here, so only the open listener answers; the login
     * listener is never called.
     */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openLoginAuthListener, OneKeyLoginListener oneKeyLoginListener) {
        onMainThread(() -> openLoginAuthListener.getOpenLoginAuthStatus(CODE_UNAVAILABLE, RESULT_UNAVAILABLE));
    }

    public void finishAuthActivity() {
    }

    public void removeAllListener() {
    }

    public void setLoadingVisibility(boolean visible) {
    }

    /**
     * No SIM operator is known, so there is no operator agreement to report.
     */
    public String getOperatorInfo(Context context) {
        return null;
    }

    public void setCheckBoxValue(boolean checked) {
    }

    public void performLoginClick() {
    }

    private static void onMainThread(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
