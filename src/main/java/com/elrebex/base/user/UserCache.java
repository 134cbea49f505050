package com.elrebex.base.user;

import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.api.ApiManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.util.PreferenceUtils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Subscriber;

/**
 * The signed-in account, kept across starts in the preferences: the session token, the user
 * info and the brand profile as the server last reported them. Login and VIP state are read from
 * these; only the server's user info can make a user VIP. A change of the user info is announced
 * with event 6666 (the screens showing the user redraw), a fetched brand profile with event 8888.
 */
public class UserCache {
    private static final String PREF_KEY_USER_TOKEN = "PREF_KEY_USER_TOKEN";
    private static final String PREF_KEY_USER_INFO = "PREF_KEY_USER_INFO";
    private static final String PREF_KEY_USER_BUSINESS_INFO = "PREF_KEY_USER_BUSINESS_INFO";

    private static volatile UserCache instance;

    private String token;
    private UserInfo userInfo;
    private UserBusinessInfo businessInfo;

    public static UserCache getInstance() {
        if (instance == null) {
            synchronized (UserCache.class) {
                if (instance == null) {
                    instance = new UserCache();
                }
            }
        }
        return instance;
    }

    private UserCache() {
        token = PreferenceUtils.getString(PREF_KEY_USER_TOKEN, "");
        userInfo = fromJson(PreferenceUtils.getString(PREF_KEY_USER_INFO, ""), UserInfo.class);
        businessInfo = fromJson(PreferenceUtils.getString(PREF_KEY_USER_BUSINESS_INFO, ""), UserBusinessInfo.class);
    }

    private static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the account of a successful login or registration. A reply without a token keeps
     * the current one.
     */
    public synchronized void saveUserInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getToken())) {
            token = info.getToken();
            PreferenceUtils.putString(PREF_KEY_USER_TOKEN, token);
        }
        userInfo = info;
        String json = new Gson().toJson(info);
        boolean changed = !json.equals(PreferenceUtils.getString(PREF_KEY_USER_INFO, ""));
        PreferenceUtils.putString(PREF_KEY_USER_INFO, json);
        if (changed) {
            EventBroadcaster.getInstance().sendEvent(new Intent(), 6666);
        }
    }

    /**
     * Forgets the account (logout, account deletion or a token the server no longer accepts).
     */
    public synchronized void clearUserInfo() {
        boolean changed = !TextUtils.isEmpty(token) || userInfo != null;
        token = "";
        userInfo = null;
        businessInfo = null;
        PreferenceUtils.remove(PREF_KEY_USER_TOKEN);
        PreferenceUtils.remove(PREF_KEY_USER_INFO);
        PreferenceUtils.remove(PREF_KEY_USER_BUSINESS_INFO);
        if (changed) {
            EventBroadcaster.getInstance().sendEvent(new Intent(), 6666);
        }
    }

    public boolean isUserLogin() {
        return !TextUtils.isEmpty(token) && userInfo != null;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserBusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public long getUserId() {
        return isUserLogin() ? userInfo.getUserId() : 0;
    }

    public String getUserName() {
        return isUserLogin() ? userInfo.getUserName() : "";
    }

    /**
     * An overseas account made from the device id alone (user/uaLogin), not yet bound to an email
     * or a third-party account.
     */
    public boolean isVisitor() {
        return isUserLogin() && userInfo.getIsVisitor() != 0;
    }

    /**
     * Called once a visitor has bound a real account; the new state is kept.
     */
    public synchronized void changeVisitorToNormal() {
        if (userInfo == null) {
            return;
        }
        userInfo.setIsVisitor(0);
        PreferenceUtils.putString(PREF_KEY_USER_INFO, new Gson().toJson(userInfo));
        EventBroadcaster.getInstance().sendEvent(new Intent(), 6666);
    }

    public boolean isVip() {
        return isPersonalVip() || isEnterpriseVip();
    }

    public boolean isPersonalForeverVip() {
        return isUserLogin() && userInfo.getIsForeverVip() != 0;
    }

    public boolean isPersonalVip() {
        return isPersonalForeverVip() || (isUserLogin() && isActive(userInfo.getVipExpireTime()));
    }

    /**
     * Company, team or professional membership that has not expired.
     */
    public boolean isEnterpriseVip() {
        return isUserLogin() && (isActive(userInfo.getCompanyVipExpireTime())
                || isActive(userInfo.getTeamVipExpireTime())
                || isActive(userInfo.getProfessionalVipExpireTime()));
    }

    private static boolean isActive(Long expireTime) {
        return expireTime != null && expireTime > System.currentTimeMillis();
    }

    public boolean getIsSubscribing() {
        return isUserLogin() && userInfo.getIsSubscribing() != 0;
    }

    /**
     * Reloads the user info from the server (user/getUserInfo) and keeps it. Nothing happens
     * while logged out; a failed request keeps the cached info.
     */
    public void updateUserInfo() {
        if (!isUserLogin()) {
            return;
        }
        final String requestToken = token;
        ApiManager.getInstance().getApiService().getUserInfo().enqueue(new Callback<BaseResponse<UserInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserInfo>> call, Response<BaseResponse<UserInfo>> response) {
                BaseResponse<UserInfo> body = response.body();
                // A reply that arrives after a logout or a new login belongs to the old session.
                if (body == null || !body.isSucceed() || body.getResult() == null || !TextUtils.equals(requestToken, token)) {
                    return;
                }
                saveUserInfo(body.getResult());
            }

            @Override
            public void onFailure(Call<BaseResponse<UserInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * Reloads the brand profile (user/getUserProfile) and keeps it.
     */
    public void updateBusinessialInfo() {
        if (!isUserLogin()) {
            return;
        }
        final String requestToken = token;
        ApiManager.getInstance().getUserBusinessInfo().subscribe(new Subscriber<BaseResponse<UserBusinessInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BaseResponse<UserBusinessInfo> response) {
                if (response == null || !response.isSucceed() || !TextUtils.equals(requestToken, token)) {
                    return;
                }
                synchronized (UserCache.this) {
                    businessInfo = response.getResult();
                    if (businessInfo == null) {
                        PreferenceUtils.remove(PREF_KEY_USER_BUSINESS_INFO);
                    } else {
                        PreferenceUtils.putString(PREF_KEY_USER_BUSINESS_INFO, new Gson().toJson(businessInfo));
                    }
                }
                EventBroadcaster.getInstance().sendEvent(new Intent(), 8888);
            }
        });
    }
}
