/*
 * Picks the API base URL from a preference override or, failing that, from the test or production
 * server. Each page URL is that server's root plus "h5/". Helpers add the user token, an invite
 * code or image-resize settings as query parameters through Uri.Builder, which encodes the values.
 */
package com.elrebex.base.util;

import android.net.Uri;
import android.text.TextUtils;

import com.elrebex.base.user.UserCache;

import okhttp3.HttpUrl;

/**
 * 接口地址与网页地址。接口地址取设置里切换的服务器（PREF_BASE_URL），未设置时按测试/正式服务器；
 * 网页都在接口服务器的根地址下。
 */
public class UrlConfig {
    private static final String API_BASE_URL = "https://api.appservice.example/api/";
    private static final String TEST_API_BASE_URL = "https://api.studio.example/api/";
    private static final String UPGRADE_BASE_URL = "https://upgrade.appservice.example";

    public static String getApiBaseUrl() {
        // A non-empty PREF_BASE_URL wins over the test/production choice and is returned exactly
        // as stored.
        String baseUrl = PreferenceUtils.getString("PREF_BASE_URL", "");
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        return DeviceUtils.isTestServer() ? TEST_API_BASE_URL : API_BASE_URL;
    }

    /**
     * 升级接口的地址，切换过服务器时为该服务器的根地址
     */
    public static String getUpgradeBaseUrl() {
        // Without an override, the separate upgrade host is used. With one, upgrade calls go to
        // the override server's root.
        return TextUtils.isEmpty(PreferenceUtils.getString("PREF_BASE_URL", "")) ? UPGRADE_BASE_URL : getWebBaseUrl();
    }

    /**
     * 接口服务器的根地址，如 "https://api.appservice.example/"
     */
    public static String getWebBaseUrl() {
        // HttpUrl.get parses the API URL, and resolve("/") drops its path, so a base ending in
        // "/api/" becomes the host root with a trailing slash. HttpUrl.get throws
        // IllegalArgumentException if the stored override is not a valid http or https URL.
        return HttpUrl.get(getApiBaseUrl()).resolve("/").toString();
    }

    private static String page(String path) {
        // getWebBaseUrl ends with "/", so parts are joined with exactly one slash.
        return getWebBaseUrl() + "h5/" + path;
    }

    public static String getUserAgreementUrl() {
        return page("agreement.html");
    }

    public static String getPrivacyPolicyUrl() {
        return page("privacy.html");
    }

    public static String getVipAgreementUrl() {
        return page("vipAgreement.html");
    }

    public static String getAIMakePolicyUrl() {
        return page("aiPolicy.html");
    }

    public static String getCC0LicenseUrl() {
        return page("cc0.html");
    }

    public static String getQuestionUrl() {
        return page("question.html");
    }

    public static String getHelpCenterUrl() {
        return page("help.html");
    }

    public static String getCollegeUrl() {
        return page("college.html");
    }

    public static String getEnterpriseCustomizationUrl() {
        return page("enterprise.html");
    }

    public static String getSpokesmanUrl() {
        return page("spokesman.html");
    }

    public static String getMomentMaterialUrl() {
        return page("moment.html");
    }

    public static String getDailySigninUrl() {
        return page("signin.html");
    }

    public static String getOtherProductsUrl() {
        return page("products.html");
    }

    /**
     * 服务器下发跳转（ActivityJumper）打开的网页首页
     */
    public static String getWebUrl() {
        return page("index.html");
    }

    public static String getTeamSpaceUrl() {
        return page("team/space.html");
    }

    public static String getTeamInfoPanelUrl() {
        return page("team/info.html");
    }

    public static String getTeamDesignShareUrl() {
        return page("team/designShare.html");
    }

    public static String getJoinTeamUrl() {
        return page("team/join.html");
    }

    /**
     * 团队分享页，链接带 code 参数（团队邀请码）
     */
    public static String getSharePageUrl() {
        return page("share.html");
    }

    /**
     * 邀请好友领会员页
     */
    public static String getInviteUrl() {
        return page("invite.html");
    }

    public static String getInviteUrl(String inviteCode) {
        return Uri.parse(getInviteUrl()).buildUpon().appendQueryParameter("code", inviteCode).build().toString();
    }

    /**
     * 企业会员开通结果页，后接 "?vipState=套餐"
     */
    public static String getVipStateBaseUrl() {
        return page("vipState.html");
    }

    /**
     * 网页地址加上当前用户的token参数
     */
    public static String appendToken(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String token = UserCache.getInstance().getToken();
        // A missing token is sent as an empty value, so the token parameter is always present.
        // Existing query parameters are kept, and this one is added after them.
        return Uri.parse(url).buildUpon().appendQueryParameter("token", token == null ? "" : token).build().toString();
    }

    /**
     * 图片缩略图地址：按宽高等比缩放并指定质量（OSS图片处理参数）
     */
    public static String getThumbnailUrl(String url, int width, int height, int quality) {
        // Empty strings and values not starting with "http", such as local paths, are returned
        // unchanged.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        // Width and height are clamped to at least 1; quality is passed as given. For 200x100 at
        // quality 80 this gives image/resize,m_lfit,w_200,h_100/quality,q_80.
        String process = String.format("image/resize,m_lfit,w_%d,h_%d/quality,q_%d", Math.max(width, 1), Math.max(height, 1), quality);
        return Uri.parse(url).buildUpon().appendQueryParameter("x-oss-process", process).build().toString();
    }

    /**
     * 按显示宽度取缩略图，高度由内容宽高比算出
     */
    public static String getThumbnailUrl(String url, int width, int contentWidth, int contentHeight, int quality) {
        // Height follows the content's aspect ratio: width 300 for 1200x800 content gives
        // round(300 * 800 / 1200) = 200. A contentWidth of zero or less falls back to a square.
        int height = contentWidth > 0 ? Math.round((float) width * contentHeight / contentWidth) : width;
        return getThumbnailUrl(url, width, height, quality);
    }
}
