/*
 * Runs the launch screen: it makes the window full screen, then either enters directly or first
 * shows a user agreement dialog whose dismissal decides between entering and closing. Entering
 * starts app services, then either hands the launch intent's extras to the application's restore
 * path and closes, or waits one second, optionally shows a splash ad, and routes to the guide,
 * main or VIP pages. isPaused and pendingRoute let an ad cancel that arrives while the screen is
 * in the background wait until onResume. The delayed task is dropped in onDestroy.
 */
package com.elrebex.base.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DualCallback;
import com.elrebex.base.R;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.ui.popupWindow.UserAgreementDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.EventTracker;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;

public class SplashActivity extends FragmentActivity {
    /**
     * Kept as a field so onAgreementDismissed can ask it whether the user agreed.
     */
    private UserAgreementDialog agreementDialog = null;

    private FrameLayout adContainer;
    /**
     * Set by onPause and cleared by onResume; read only by the ad's cancel callback.
     */
    private boolean isPaused = false;
    /**
     * Set when routing was postponed because the screen was paused; onResume then routes.
     */
    private boolean pendingRoute = false;
    /**
     * Holds the one-second entry delay posted by enterHome; onDestroy removes its pending task.
     */
    private final Handler delayHandler = new Handler();

    private void showAgreementOrEnter() {
        //显示用户协议弹窗
        boolean needShow = PreferenceUtils.getBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", true);
        // The preference reads as true when never written, so the dialog appears until something
        // sets it to false; nothing in this class writes it.
        if (needShow) {
            agreementDialog = new UserAgreementDialog(this);
            if (agreementDialog != null) {
                // Cancelable by back press but not by touches outside, and every dismissal,
                // including a back press, goes through onAgreementDismissed.
                agreementDialog.setCancelable(true);
                agreementDialog.setCanceledOnTouchOutside(false);
                agreementDialog.show();
                agreementDialog.setOnDismissListener(dialog -> {
                    onAgreementDismissed(dialog);
                });
            }
        } else {
            enterHome();
        }
    }

    private void enterHome() {
        BaseApplication.getInstance().initServices();
        EventTracker.reportAppInstallFirst();
        // Restore is taken only when all three conditions hold; the null check keeps getExtras
        // from being called on a missing intent. On that path the application takes over and this
        // screen closes without the delay or the ad.
        if (DeviceUtils.isAppInitialized() && getIntent() != null && BaseApplication.getInstance().shouldRestore(getIntent().getExtras())) {
            BaseApplication.getInstance().onPreInit(this, getIntent().getExtras());
            finish();
        } else {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ad is shown only when the agreement flag is false, the splash ad setting
                    // is on and the user is not VIP; otherwise routing starts right after the
                    // delay.
                    if (!BaseApplication.getInstance().isAgreementRequired() && AppConfigManager.getInstance().getSplashAdState() && !UserCache.getInstance().isVip()) {
                        BaseApplication.getInstance().showAdView(SplashActivity.this, adContainer, new DualCallback() {
                            @Override
                            public void onConfirm() {
                                // Unlike onCancel, this path routes at once even while the screen
                                // is paused.
                                routeNext();
                            }

                            @Override
                            public void onCancel() {
                                // 页面在后台时延后到 onResume 再跳转
                                if (isPaused) {
                                    pendingRoute = true;
                                } else {
                                    routeNext();
                                }
                            }
                        });
                    } else {
                        routeNext();
                    }
                }
            }, 1000L);
        }
    }

    private void routeNext() {
        // The guide preference reads as true when never written. For a non-VIP user in that state,
        // two specific package names go straight to the main page instead of the guide, and the
        // VIP page is opened after either one.
        if (PreferenceUtils.getBoolean("PREF_NEED_SPLASH_GUIDE", true) && !UserCache.getInstance().isVip()) { //没有Vip
            if (TextUtils.equals(getPackageName(), "com.dalnevel.poster") || TextUtils.equals(getPackageName(), "com.pinma.poster")) {
                openMain();
            } else {
                openGuide();
            }
            BaseApplication.getInstance().openVipPage();
        } else {
            openMain();
        }
    }

    /**
     * Called in onCreate before setContentView. KitKat and later get sticky immersive mode; older
     * versions use low profile instead, with the same fullscreen and layout flags.
     */
    private void setFullScreenFlags() {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN      // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN      // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        // 针对刘海屏手机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later, content may extend into the display cutout on the short
            // edges.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    private void openGuide() {
        LoginNavigator.startGuideActivity(this);
        finish();
    }

    private void openMain() {
        LoginNavigator.startMainActivity(SplashActivity.this, 0);
        finish();
    }

    /**
     * Enters only if the dialog reports agreement; otherwise the app closes at the splash.
     */
    private void onAgreementDismissed(DialogInterface dialog) {
        if (agreementDialog.isAgreed()) {
            enterHome();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全面屏
        setFullScreenFlags();

        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.flayout_ad_container);

        if (BaseApplication.getInstance().isAgreementRequired()) {
            enterHome(); //无协议弹窗，直接进入
        } else {
            showAgreementOrEnter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Runs the route that was postponed while paused, now that the screen is in front again.
        if (pendingRoute) {
            routeNext();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending one-second task so routing cannot start after the screen is gone, for
        // example when it closes during the delay.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
