/*
 * Receives WeChat payment results through the Umeng WeChat callback activity. On success it reads
 * order details from the response's extData JSON, reports payment and conversion events, may open
 * a VIP status web page, refreshes the cached user, broadcasts app events and finishes; on failure
 * or cancel it only shows a toast.
 */
package com.elrebex.design.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.EventTracker;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends WXCallbackActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        // Only pay responses are handled; other types get the superclass handling alone.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // state starts at 1, so every errCode other than 0 and -2, including -1, ends in the
            // failure toast.
            int state = 1;
            switch (baseResp.errCode) {
                case 0:
                    state = 0;
                    PayResp payResp = (PayResp) baseResp;
                    String paySource = "";
                    String payPrice = "";
                    int enterpriseCombo = 0;
                    // -1 survives only when extData is not valid JSON, since optLong returns 0 for
                    // a missing key.
                    long productId = -1;
                    if (!TextUtils.isEmpty(payResp.extData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(payResp.extData);
                            paySource = jsonObject.optString("paysource");
                            payPrice = jsonObject.optString("payprice");
                            enterpriseCombo = jsonObject.optInt("enterprisecombo");
                            productId = jsonObject.optLong("productId");
                        } catch (JSONException e) {
                            // On malformed JSON every field keeps its default, so no payment
                            // events are reported and no VIP page opens.
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(paySource) && !TextUtils.isEmpty(payPrice)) {
                            EventTracker.reportPaymentEvent(paySource, payPrice);
                            try {
                                // The price must be a whole-number string: "30" reports 3000 to
                                // both conversions, while "29.9" throws and is swallowed, skipping
                                // only the conversions; the timing event below still goes out.
                                int payEventId = Integer.parseInt(payPrice);
                                BaseApplication.getInstance().reportPurchaseConversion(payEventId * 100);
                                BaseApplication.getInstance().reportOrderConversion(payEventId * 100, String.valueOf(productId));
                            } catch (Exception e) {
                            }
                            EventTracker.reportPaymentTiming(payPrice);
                        }
                        // enterpriseCombo 1 or 2 opens the VIP page with that value in the query,
                        // e.g. base + "?vipState=2", from the top activity if there is one, else
                        // from the application.
                        if (1 == enterpriseCombo || 2 == enterpriseCombo) {
                            String vipStateBaseUrl = UrlConfig.getVipStateBaseUrl();
                            String vipStateUrl = vipStateBaseUrl + "?vipState=" + enterpriseCombo;
                            Activity activity = BaseApplication.getInstance().getTopActivity();
                            if (activity != null) {
                                WebViewActivity.startWithOptions(activity, "", vipStateUrl, false, true, "", "");
                            } else {
                                WebViewActivity.startWithOptions(BaseApplication.getInstance(), "", vipStateUrl, false, true, "", "");
                            }
                        }
                    }
                    // These steps run on every successful payment, even with empty extData.
                    UserCache.getInstance().updateUserInfo();
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 14);
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 17);
                    // Event 23 is skipped only for these four sources; with empty or unparsed
                    // extData paySource is "" and the event is sent.
                    if (!(TextUtils.equals("vippage_unlock_h5_rights_dlg", paySource)
                            || TextUtils.equals("direct_unlock_h5_rights", paySource)
                            || TextUtils.equals("vippage_ai_avatar_payment", paySource)
                            || TextUtils.equals("direct_buy_ai_avatar", paySource))) {
                        EventBroadcaster.getInstance().sendEvent(new Intent(), 23);
                    }
                    finish();
                    break;
                case -1:
                    break;
                case -2:
                    state = 2;
                    ToastHelper.showToastTextApp("用户取消");
                    break;
            }
            // Only state 1 gets a toast here; cancellation was already reported above.
            switch (state) {
                case 0:
                    break;
                case 1:
                    ToastHelper.showToastTextApp("支付失败");
                    break;
                case 2:

                    break;
            }
        }
    }
}
