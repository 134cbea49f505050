/*
 * Builds analytics events and passes them to BaseApplication.trackEvent. The public static strings
 * are the event names and parameter keys. Payment reports map a source string to an event name, or
 * report the time since first open in the 24-hour and 72-hour windows. Failure reports pack the
 * user agent, user id, error text and a timestamp into one parameter. Each report method is
 * self-contained and needs no set-up call.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.user.UserCache;

import java.util.HashMap;

public class EventTracker {
    /**
     * These fields are not final, so any code can reassign an event name or parameter key at run
     * time.
     */
    public static String APP_INSTALL_FIRST = "app_install_first";
    public static String PAYMENT_UNKNOWN = "payment_unknow";
    public static String PAYMENT_VIPPAGE_EDIT_TITLE_BAR = "payment_vippage_edit_title_bar";
    public static String PAYMENT_VIPPAGE_EDIT_BOTTOM_BAR = "payment_vippage_edit_bottom_bar";
    public static String PAYMENT_VIPPAGE_MINE_PAGE = "payment_vippage_mine_page";
    public static String PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_REMOVEWMK = "payment_vippage_design_detail_pop_removewmk";
    public static String PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_RESIZE = "payment_vippage_design_detail_pop_resize";
    public static String PAYMENT_VIPPAGE_DESIGN_SAVE_POP_HD = "payment_vippage_design_save_pop_hd";
    public static String PAYMENT_VIPPAGE_DESIGN_CLOUD_LIMIT_POP = "payment_vippage_design_cloud_limit_pop";
    public static String PAYMENT_VIPPAGE_VIP_OPEN_POP = "payment_vippage_vip_open_pop";
    public static String PAYMENT_VIPPAGE_VIP_DISCOUNT_POP = "payment_vippage_vip_discount_pop";
    public static String PAYMENT_VIPPAGE_TEAM = "payment_vippage_team";
    public static String PAYMENT_VIPPAGE_HOME_DISCOUNT_COUNTDOWN_TIP = "payment_vippage_home_discount_countdown_tip";
    public static String PAYMENT_VIPPAGE_SAVE_POP_HD = "payment_vippage_save_pop_hd";
    public static String PAYMENT_VIPPAGE_COPY_ELEMENT_TO_OTHER = "payment_vippage_copy_element_to_other";
    public static String PAYMENT_VIPPAGE_GUIDE = "payment_vippage_guide";
    public static String PAYMENT_VIPPAGE_UNLOCK_H5_RIGHTS_DLG = "payment_vippage_unlock_h5_rights_dlg";
    public static String PAYMENT_VIPPAGE_AI_AVATAR_PAY = "payment_vippage_ai_avatar_pay";
    public static String PAYMENT_DIRECT_DESIGN_SAVE_POP_BUY_SINGER = "payment_direct_design_save_pop_buy_singer";
    public static String PAYMENT_DIRECT_UNLOCK_H5_RIGHTS = "payment_direct_unlock_h5_rights";
    public static String PAYMENT_DIRECT_BUY_AI_AVATAR = "payment_direct_buy_ai_avatar";
    public static String PAYMENT_IN_24HOUR = "payment_in_24hour";
    public static String PAYMENT_BETWEEN_24HOUR_72HOUR = "payment_between_24hour-72hour";
    public static String SAVE_DESIGN_START = "save_design_start";
    public static String SAVE_DESIGN_FAILED = "save_design_failed";
    public static String LOGIN_START = "login_start";
    public static String LOGIN_FAILED = "login_failed";
    public static String CLICK_TOOLBOX_CONTENT = "click_toolbox_content";
    public static String APPLY_BUSINESSINFO_FROM_POP_FIRST = "apply_businessinfo_from_pop_first";
    public static String PARAM_PAYMENT_AMOUNT = "payment_amount";
    public static String PARAM_FAIL_INFO = "fail_info";
    public static String PARAM_TOOL_TYPE = "tool_type";
    public static String PARAM_PURPOSE = "purpose";
    public static String PARAM_IS_VIP_USER = "is_vip_user";
    public static String PARAM_BUSINESSINFO_APPLY_STATUS = "businessinfo_apply_status";

    /**
     * 上报APP安装事件
     */
    public static void reportAppInstallFirst() {
        // Sends no parameters; null is passed as the parameter map.
        BaseApplication.getInstance().trackEvent(APP_INSTALL_FIRST, null);
    }

    /**
     * 上报充会员时间统计
     */
    public static void reportPaymentTiming(String amount) {
        // -1 means no first-open time is known, and nothing is reported.
        long time = BaseApplication.getInstance().getFirstOpenTime();
        if (-1L == time) {
            return;
        }

        // 当前时间
        long now = System.currentTimeMillis();
        String du = null;
        // 86400000 ms is 24 hours and 259200000 ms is 72 hours. A payment made 30 hours after
        // first open reports PAYMENT_BETWEEN_24HOUR_72HOUR, and one made after 72 hours reports
        // nothing because du stays null.
        if (now - time < 86400000L) {
            // 24小时内
            du = PAYMENT_IN_24HOUR;
        } else if (now - time < 259200000L) {
            // 24-72小时
            du = PAYMENT_BETWEEN_24HOUR_72HOUR;
        }

        // du is set only in the two windows above, so this check is what skips the event for older
        // installs.
        if (!TextUtils.isEmpty(du)) {
            HashMap<String, String> hashMap = new HashMap<>();
            try {
                hashMap.put(PARAM_PAYMENT_AMOUNT, amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseApplication.getInstance().trackEvent(du, hashMap);
        }
    }

    public static void reportBusinessInfoApply(String status) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // The status string is sent as given, with no mapping or default.
            hashMap.put(PARAM_BUSINESSINFO_APPLY_STATUS, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().trackEvent(APPLY_BUSINESSINFO_FROM_POP_FIRST, hashMap);
    }

    /**
     * 上报工具箱点击事件
     *
     * @param toolType
     */
    public static void reportToolboxClick(String toolType) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            hashMap.put(PARAM_TOOL_TYPE, toolType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().trackEvent(CLICK_TOOLBOX_CONTENT, hashMap);
    }

    public static void reportLoginFailed(String fail) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // 错误信息
            fail = "UserAgent = " + DeviceUtils.getUserAgent() + "; UserId = " + UserCache.getInstance().getUserId() + "; error = " + (TextUtils.isEmpty(fail) ? "unknown error" : fail) + "; timestamp = " + System.currentTimeMillis();
            hashMap.put(PARAM_FAIL_INFO, fail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().trackEvent(LOGIN_FAILED, hashMap);
    }

    public static void reportLoginStart() {
        BaseApplication.getInstance().trackEvent(LOGIN_START, null);
    }

    /**
     * 上报支付事件
     *
     * @param source 来源
     * @param amount 支付金额
     */
    public static void reportPaymentEvent(String source, String amount) {
        // Any source that matches none of the strings below keeps PAYMENT_UNKNOWN, so an event is
        // always reported.
        String event = PAYMENT_UNKNOWN;

        // Each source is its event name minus the "payment_" prefix, except
        // "vippage_ai_avatar_payment", which maps to an event ending in "_pay".
        if (TextUtils.equals("unknown", source)) {
            event = PAYMENT_UNKNOWN;
        } else if (TextUtils.equals("vippage_edit_title_bar", source)) {
            event = PAYMENT_VIPPAGE_EDIT_TITLE_BAR;
        } else if (TextUtils.equals("vippage_edit_bottom_bar", source)) {
            event = PAYMENT_VIPPAGE_EDIT_BOTTOM_BAR;
        } else if (TextUtils.equals("vippage_mine_page", source)) {
            event = PAYMENT_VIPPAGE_MINE_PAGE;
        } else if (TextUtils.equals("vippage_design_detail_pop_removewmk", source)) {
            event = PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_REMOVEWMK;
        } else if (TextUtils.equals("vippage_design_detail_pop_resize", source)) {
            event = PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_RESIZE;
        } else if (TextUtils.equals("vippage_design_save_pop_hd", source)) {
            event = PAYMENT_VIPPAGE_DESIGN_SAVE_POP_HD;
        } else if (TextUtils.equals("vippage_design_cloud_limit_pop", source)) {
            event = PAYMENT_VIPPAGE_DESIGN_CLOUD_LIMIT_POP;
        } else if (TextUtils.equals("vippage_vip_open_pop", source)) {
            event = PAYMENT_VIPPAGE_VIP_OPEN_POP;
        } else if (TextUtils.equals("vippage_vip_discount_pop", source)) {
            event = PAYMENT_VIPPAGE_VIP_DISCOUNT_POP;
        } else if (TextUtils.equals("direct_design_save_pop_buy_singer", source)) {
            event = PAYMENT_DIRECT_DESIGN_SAVE_POP_BUY_SINGER;
        } else if (TextUtils.equals("vippage_team", source)) {
            event = PAYMENT_VIPPAGE_TEAM;
        } else if (TextUtils.equals("vippage_home_discount_countdown_tip", source)) {
            event = PAYMENT_VIPPAGE_HOME_DISCOUNT_COUNTDOWN_TIP;
        } else if (TextUtils.equals("vippage_save_pop_hd", source)) {
            event = PAYMENT_VIPPAGE_SAVE_POP_HD;
        } else if (TextUtils.equals("vippage_copy_element_to_other", source)) {
            event = PAYMENT_VIPPAGE_COPY_ELEMENT_TO_OTHER;
        } else if (TextUtils.equals("vippage_guide", source)) {
            event = PAYMENT_VIPPAGE_GUIDE;
        } else if (TextUtils.equals("vippage_unlock_h5_rights_dlg", source)) {
            event = PAYMENT_VIPPAGE_UNLOCK_H5_RIGHTS_DLG;
        } else if (TextUtils.equals("direct_unlock_h5_rights", source)) {
            event = PAYMENT_DIRECT_UNLOCK_H5_RIGHTS;
        } else if (TextUtils.equals("vippage_ai_avatar_payment", source)) {
            event = PAYMENT_VIPPAGE_AI_AVATAR_PAY;
        } else if (TextUtils.equals("direct_buy_ai_avatar", source)) {
            event = PAYMENT_DIRECT_BUY_AI_AVATAR;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        try {
            hashMap.put(PARAM_PAYMENT_AMOUNT, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // event is always one of the non-empty constants, so this check only matters if a field
        // has been reassigned to empty.
        if (!TextUtils.isEmpty(event)) {
            BaseApplication.getInstance().trackEvent(event, hashMap);
        }
    }

    public static void reportSaveDesignFailed(String fail) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // 错误信息
            fail = "UserAgent = " + DeviceUtils.getUserAgent() + "; UserId = " + UserCache.getInstance().getUserId() + "; error = " + (TextUtils.isEmpty(fail) ? "unknown error" : fail) + "; timestamp = " + System.currentTimeMillis();
            hashMap.put(PARAM_FAIL_INFO, fail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().trackEvent(SAVE_DESIGN_FAILED, hashMap);
    }

    /**
     * 上报保存设计开始事件
     *
     * @param purpose
     */
    public static void reportSaveDesignStart(int purpose) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // Only 0 means a design; any other value, including negative numbers, is reported as
            // "PURPOSE_PS".
            String pu = purpose == 0 ? "PURPOSE_DESIGN" : "PURPOSE_PS";
            hashMap.put(PARAM_PURPOSE, pu);
            // VIP status is sent as the text "true" or "false", not as a boolean.
            hashMap.put(PARAM_IS_VIP_USER, UserCache.getInstance().isVip() ? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().trackEvent(SAVE_DESIGN_START, hashMap);
    }
}
