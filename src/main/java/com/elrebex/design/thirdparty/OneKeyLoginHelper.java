/*
 * Drives phone-number one-key login through the ShanYan SDK. initOneKeyLogin initialises the SDK
 * once with the app id and, from the init callback, requests phone info, logging both results.
 * startOneKeyLogin applies a screen config from buildAuthConfig, registers an action listener,
 * opens the auth screen and forwards login status codes to the caller's callback. The static
 * privacyAlertView ties these together: buildAuthConfig creates it along with its agree handler,
 * and the action listener shows it. Agreeing ticks the privacy checkbox, triggers the login click
 * and hides the alert.
 */
package com.elrebex.design.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrebex.base.PairCallback;
import com.elrebex.base.ui.PrivacyAlertView;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.google.gson.Gson;
import com.pinma.poster.R;

import org.json.JSONObject;

/**
 * 一键登录Helper
 */
public class OneKeyLoginHelper {
    private static final String TAG = "e";

    /**
     * Replaced by every buildAuthConfig call, so the action listener and the agree handler act on
     * the view from the most recent login screen.
     */
    private static PrivacyAlertView privacyAlertView;
    /**
     * Set as soon as init is requested, not when its callback reports a result, so later calls
     * return even if that init did not succeed.
     */
    private static boolean sInitialized = false;
    /**
     * 开始SDK请求预取号操作
     */
    public static void initOneKeyLogin(Context context) {
        if(sInitialized){
            return;
        }

        String appId = DeviceUtils.getMetaData("SHANYAN_APP_ID");
        // With no app id the method returns before setting the flag, so a later call can still
        // initialise.
        if(TextUtils.isEmpty(appId)){
            return;
        }

        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.i(TAG, "initStatus：code == " + code + ", result == " + result);
                // Phone info is requested whatever init code came back, and both outcomes are just
                // logged.
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {

                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        Log.i(TAG, "phoneInfo：code == " + code + ", result == " + result);
                    }
                });
            }
        });
        sInitialized = true;
    }

    /**
     * 创建一键登录界面
     */
    public static void startOneKeyLogin(Activity activity, PairCallback<Integer, String> callback) {
        // Building the config also creates the new privacyAlertView, so it exists before the
        // action listener below can show it.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(buildAuthConfig(activity, callback), null);
        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int action, int code, String result) {
                // Action 3 with code 0 shows the privacy alert; other actions are ignored.
                if (action == 3&&code==0){
                    if (privacyAlertView != null){
                        privacyAlertView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // For any code other than 1000, the result is parsed as JSON and its innerDesc
                // text is toasted; a result that is not JSON just prints a stack trace.
                if (code != 1000) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String innerCode = jsonObject.optString("innerDesc");
                        ToastHelper.showToastText(activity, innerCode);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // Code 1000 closes the auth screen and drops all listeners. Codes other than 1000,
                // 1011 and 10000 turn off the loading indicator, while 1011 and 10000 leave it as
                // it is.
                if (code == 1000) {
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    OneKeyLoginManager.getInstance().removeAllListener();
                }else if (code != 1011 && code != 10000){
                    OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                }
                // The callback receives every status, including 1000, after the SDK state above is
                // updated; a null callback is skipped.
                if(callback != null){
                    callback.accept(code, result);
                }
            }
        });
    }

    /**
     * 构建一键登录界面配置
     */
    private static ShanYanUIConfig buildAuthConfig(Activity activity, PairCallback<Integer, String> callback) {
        // Drawables for the back icon, logo, login button, the two checkbox states and the
        // other-login label, all handed to the builder below.
        Drawable backDrawable = activity.getDrawable(R.drawable.ic_back);
        Drawable logoDrawable = activity.getDrawable(R.drawable.ic_logout_no_avatar);
        Drawable loginBtnBackground = activity.getDrawable(R.drawable.bg_login_and_register_button);
        Drawable uncheckedDrawable = activity.getDrawable(R.drawable.ic_uncheck2);
        Drawable checkedDrawable = activity.getDrawable(R.drawable.ic_check2);
        Drawable otherLoginBtnBg = activity.getDrawable(R.drawable.bg_rounded_corner_15dp_3);
        privacyAlertView=new PrivacyAlertView(activity);
        try {
            // Operator info from the SDK is parsed with Gson into OperatorInfo. The agreement link
            // is set only when both fields are non-empty, and any lookup or parse exception is
            // ignored so the config is still built.
            OperatorInfo operatorInfo = new Gson().fromJson(OneKeyLoginManager.getInstance().getOperatorInfo(activity), OperatorInfo.class);
            if (operatorInfo != null && !TextUtils.isEmpty(operatorInfo.a) && !TextUtils.isEmpty(operatorInfo.b)) {
                privacyAlertView.setAgreementLink(operatorInfo.a,operatorInfo.b);
            }
        }catch (Exception e){

        }
        // Agreeing sets the privacy checkbox to true before performing the login click, so the
        // click is made with the box already ticked; the alert is hidden afterwards.
        privacyAlertView.setOnPrivacyAlertListener(new PrivacyAlertView.PrivacyAlertListener() {
            @Override
            public void onAgree() {
                OneKeyLoginManager.getInstance().setCheckBoxValue(true);
                OneKeyLoginManager.getInstance().performLoginClick();
                privacyAlertView.setVisibility(View.GONE);
            }
        });
        // Hint text centred horizontally, placed 205 dp from the top through dp2px.
        TextView textView = new TextView(activity);
        textView.setText("未注册手机认证后自动注册");
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dp2px(205.0f),0,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(params);

        // A 113 by 30 dp label anchored to the bottom centre, 75 dp above the bottom edge.
        TextView textView_1 = new TextView(activity);
        textView_1.setText("其它方式登录");
        textView_1.setTextColor(Color.parseColor("#333333"));
        textView_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView_1.setBackground(otherLoginBtnBg);
        textView_1.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DensityUtil.dp2px(113.0f), DensityUtil.dp2px(30.0f));
        params2.setMargins(0, 0,0,DensityUtil.dp2px(75.0f));
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView_1.setLayoutParams(params2);

        // A label at the top right, 13 dp down and 10 dp in from the right edge; its builder click
        // handler reports code 10000 to the caller.
        TextView textView_2 = new TextView(activity);
        textView_2.setText(R.string.not_for_time_being);
        textView_2.setTextColor(Color.parseColor("#333333"));
        textView_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView_2.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(0, DensityUtil.dp2px(13.0f),DensityUtil.dp2px(10.0f),0);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textView_2.setLayoutParams(params3);
        // 授权界面UI配置
        return new ShanYanUIConfig.Builder()
                .addCustomPrivacyAlertView(privacyAlertView)
                .setAuthBGImgPath(new ColorDrawable(Color.parseColor("#F5F5F5")))
                .setNavText(activity.getResources().getString(R.string.login)) // 导航栏文字
                .setNavTextColor(Color.parseColor("#333333"))  // 导航栏文字颜色
                .setNavTextSize(18) //导航栏标题文字大小
                .setNavReturnImgPath(backDrawable) //返回按钮图标
                .setNavReturnBtnWidth(30)
                .setNavReturnBtnHeight(30)
                .setNavReturnBtnOffsetX(6)
                .setNavReturnBtnOffsetY(0)
                .setLogoWidth(107)
                .setLogoHeight(107)
                .setLogoOffsetY(40)
                .setLogoImgPath(logoDrawable)
                .setNumberSize(25) //手机号字体大小
                .setNumFieldOffsetY(165)   //号码栏top相对布局偏移量
                .setSloganHidden(true)
                .addCustomView(textView,false,false,null)
                .setLogBtnWidth(267)
                .setLogBtnHeight(42)
                .setLogBtnOffsetY(284)  //登录按钮top相对布局偏移量
                .setLogBtnImgPath(loginBtnBackground)
                .setLogBtnTextSize(18)
                .setLogBtnTextBold(true)
                .setCheckedImgPath(checkedDrawable) // 隐私栏按钮选中的图片
                .setUncheckedImgPath(uncheckedDrawable)  // 隐私栏按钮关闭的图片
                .setCheckBoxWH(15, 15) //隐私栏复选框宽高(dp)
                .setcheckBoxOffsetXY(0, 5)
                .setCheckBoxMargin(20, 20, 5,20)
                .setAppPrivacyOne("用户协议", UrlConfig.getUserAgreementUrl())
                .setAppPrivacyTwo("隐私政策", UrlConfig.getPrivacyPolicyUrl())
                .setPrivacyText("同意 ", "、", " 和 ", "", "")
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#61A5EA"))
                .setPrivacySmhHidden(true)
                .setPrivacyTextSize(13) //隐私栏字体大小
                .setPrivacyOffsetY(340)
                .setPrivacyState(false) //默认隐私栏checkBox状态
                .setPrivacyOffsetGravityLeft(true) // 隐私栏字内容居左边
                .setCheckBoxTipDisable(true)
                .addCustomView(textView_1,true,false,new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {

                    }
                })
                .addCustomView(textView_2,true,true, new ShanYanCustomInterface() {
                    // Sends 10000 with a fixed message straight to the caller, bypassing the SDK's
                    // login listener, so the caller receives it like any other status code.
                    @Override
                    public void onClick(Context context, View view) {
                        if(callback != null){
                            callback.accept(10000, "点击暂不按钮");
                        }
                    }
                })
                .build();
    }

    // 字段名即Gson解析时使用的JSON键
    private class OperatorInfo {
        /**
         * Filled by Gson from the operator info JSON and passed together to setAgreementLink.
         */
        public String a;
        public String b;
    }
}
