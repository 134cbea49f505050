/*
 * Validates login input (phone number, email, password length) and drives the login state changes.
 * It saves the user and then broadcasts completion, clears pending work on cancel, clears the
 * cache on logout, and turns third-party authorization values into a Token.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.SharePlatforms;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.Token;
import com.elrebex.base.user.UserCache;

import java.util.Map;
import java.util.regex.Pattern;

public class LoginUtils {
    /**
     * Matches exactly 11 digits, starting with 1 and then a digit from 3 to 9. The anchors reject
     * any extra characters.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 中国大陆手机号
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && PHONE_PATTERN.matcher(phoneNumber).matches();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 密码6~20位
     */
    public static boolean isValidPassword(String password) {
        // Length is counted in UTF-16 chars. Null fails, and both 6 and 20 are accepted.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    /**
     * 保存登录成功的用户，并通知登录结果（处理登录前暂存的操作）
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        UserCache.getInstance().saveUserInfo(userInfo);
        // The user is cached before the event is sent, so anything reacting to the event already
        // sees the logged-in user.
        completeLogin();
    }

    /**
     * 登录流程结束（登录页关闭），发出登录结果事件
     */
    public static void completeLogin() {
        // The event carries an empty Intent with code 0.
        EventBroadcaster.getInstance().sendEvent(new Intent(), 0);
    }

    /**
     * 放弃登录，清除登录后要继续的操作
     */
    public static void cancelLogin() {
        // Both the pending code, reset to pendingCodeDefault, and its arguments are cleared, so a
        // later login finds no stored action.
        LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
        LoginPendingManager.getInstance().setPendingArgs(null);
    }

    public static void logout(Context context) {
        UserCache.getInstance().clearUserInfo();
        BaseApplication.getInstance().onLogout();
    }

    /**
     * 第三方授权结果（unionid、openid、uid、accessToken）转为登录凭证
     */
    public static Token parseToken(Map<String, String> values, int platform) {
        // Missing keys give null fields. The platform number is turned into a name through
        // SharePlatforms.
        return new Token(values.get("unionid"), values.get("openid"), values.get("uid"),
                SharePlatforms.getPlatformName(platform), values.get("accessToken"));
    }
}
