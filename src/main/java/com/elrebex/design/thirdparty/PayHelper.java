/*
 * Starts Alipay and WeChat payments. payWithAlipay reads reporting fields from a JSON extra and
 * runs the Alipay payV2 call on a background thread. When the status is 9000 it reports analytics
 * and ad conversions, may open a VIP page, refreshes user info and broadcasts events.
 * payWithWeChat registers the app with the WeChat API and sends a PayReq filled from the caller's
 * fields.
 */
package com.elrebex.design.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.PayResult;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.EventTracker;
import com.elrebex.base.util.UrlConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.umcrash.UMCrash;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    /**
     * 使用支付宝付款
     */
    public static void payWithAlipay(Activity activity, String orderInfo, String eventExtra) {
        // These defaults apply when eventExtra is empty or not JSON. Once it parses, missing keys
        // take the opt defaults instead, so JSON without productId yields 0, not -1.
        String eventSource = "";
        String price = "";
        int combo = 0;
        long productId = -1;
        if (!TextUtils.isEmpty(eventExtra)) {
            try {
                JSONObject objectJson = new JSONObject(eventExtra);
                eventSource = objectJson.optString("paysource");
                price = objectJson.optString("payprice");
                combo = objectJson.optInt("enterprisecombo");
                productId = objectJson.optLong("productId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Effectively final copies so the lambda below can capture them.
        String finalEventSource = eventSource;
        String finalPrice = price;
        long finalProductId = productId;
        int finalCombo = combo;
        // payV2 blocks until the Alipay flow returns, so it runs through runInBackground instead
        // of on the calling thread.
        BaseApplication.getInstance().runInBackground(() -> {
            try {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                PayResult payResult = new PayResult(result);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    EventTracker.reportPaymentEvent(finalEventSource, finalPrice);

                    //付费广告埋点
                    try {
                        // The price must parse as a whole number. For example, "30" reports 3000
                        // to both conversion calls, while "9.9" or an empty price throws and skips
                        // both, with no message.
                        int price1 = Integer.parseInt(finalPrice);
                        BaseApplication.getInstance().reportPurchaseConversion(price1 * 100);
                        BaseApplication.getInstance().reportOrderConversion(price1 * 100, String.valueOf(finalProductId));  // 下单广告
                    } catch (Exception e){
                    }

                    EventTracker.reportPaymentTiming(finalPrice);

                    // Combos 1 and 2 open the VIP state page with the combo appended; for example,
                    // combo 2 gives the base URL followed by ?vipState=2.
                    if (1 == finalCombo || 2 == finalCombo) {
                        /*需要跳转h5*/
                        String defaultUrl  = UrlConfig.getVipStateBaseUrl() + "?vipState=";
                        WebViewActivity.startWithOptions(activity, "", defaultUrl+finalCombo, false, true, "",""); //启动
                    }

                    // After status 9000, events 14 and 17 are sent. Event 23 follows unless the
                    // source is one of the four h5-rights or AI-avatar sources listed below.
                    UserCache.getInstance().updateUserInfo();
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 14);
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 17);

                    // 来源不是h5权益或AI头像支付时，发送刷新事件
                    if (!(TextUtils.equals("vippage_unlock_h5_rights_dlg", finalEventSource) ||
                            TextUtils.equals("direct_unlock_h5_rights", finalEventSource) ||
                            TextUtils.equals("vippage_ai_avatar_payment", finalEventSource) ||
                            TextUtils.equals("direct_buy_ai_avatar", finalEventSource)
                    )) {
                        EventBroadcaster.getInstance().sendEvent(new Intent(), 23);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UMCrash.generateCustomLog(e, "支付宝支付时的崩溃");
            }
        });
    }

    /**
     * 使用微信支付
     */
    public static void payWithWeChat(Activity activity, String appId, String nonceStr, String timeStamp, String packageValue, String sign, String prepayId, String partnerId, String extData) {
        // The API is created and registered with ThirdPartyHelper's app id, while the request
        // carries the appId passed in by the caller.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ThirdPartyHelper.getWeChatAppId());
        if (api == null) {
            return;
        }

        api.registerApp(ThirdPartyHelper.getWeChatAppId());
        PayReq req = new PayReq();
        req.appId = appId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.prepayId = prepayId;
        req.partnerId = partnerId;
        // extData is set only when non-empty; otherwise the PayReq keeps its own default.
        if (!TextUtils.isEmpty(extData)) {
            req.extData = extData;
        }

        api.sendReq(req);
    }
}
