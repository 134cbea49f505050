/*
 * Decides when to show VIP promotion, discount, trial and purchase windows to non-VIP users, and
 * records each showing in preferences. Time gates compare System.currentTimeMillis with stored
 * values: a separate-show timestamp shared by the discount and trial windows, a promotion counter
 * and timestamp, and a discount end time that getDiscountState checks.
 * BaseApplication.isAgreementRequired switches most entry points to the trial and overseas
 * dialogs. Showing a discount window applies the discount 100 ms later by enabling it, storing an
 * end time one hour ahead and sending event 21 through EventBroadcaster.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.VipDialog;
import com.elrebex.base.ui.dialog.VipExpendOverseasDialog;
import com.elrebex.base.ui.dialog.VipOverseasDialog;
import com.elrebex.base.ui.popupWindow.Vip3DayTrialWindow;
import com.elrebex.base.ui.popupWindow.VipDiscountWindow;
import com.elrebex.base.ui.popupWindow.VipOpenPopup;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;

import java.util.List;

/**
 * Lazily created singleton, so the window references and flags below are shared by every screen
 * that calls it.
 */
public class VipPromotionManager {
    private static VipPromotionManager instance = null;
    public static VipPromotionManager getInstance() {
        if (null == instance) {
            synchronized (VipPromotionManager.class) {
                if (null == instance) {
                    instance = new VipPromotionManager();
                }
            }
        }

        return instance;
    }

    /**
     * Window and dialog instances are kept so a later call can dismiss a showing one and reuse it,
     * or, for the promotion pair, skip showing.
     */
    private VipOpenPopup promotionPopup = null;
    private VipDiscountWindow discountWindow = null;
    private Vip3DayTrialWindow trialWindow = null;
    /**
     * Starts true and is set true again whenever a discount window applies its discount.
     */
    private boolean discountEnabled = true;
    private boolean discountAllowed = false;
    private VipOverseasDialog overseasVipDialog = null;
    private VipDialog vipDialog = null;
    private VipExpendOverseasDialog expendOverseasDialog = null;
    private boolean comboRequested = false;

    /**
     * Returns the discount saved by requestVipCombos, or an empty string before one has been
     * saved.
     */
    public String getDiscountValue() {
        return PreferenceUtils.getString("PREF_VIP_DISCOUNT_VALUE", "");
    }

    /**
     * Besides the VIP check, an active discount (getDiscountState returning 1) suppresses the
     * window. The 24-hour gate reads the timestamp that both onDiscountWindowShown and
     * showVipTrial write, so showing either one delays the other.
     */
    public boolean shouldShowDiscount() {
        // 是VIP用户则返回
        if (UserCache.getInstance().isVip()) {
            return false;
        }

        if (1 == getDiscountState()) {
            return false;
        }
        // 独立弹窗：距上次显示满一天才再次显示
        long lastShowSeparateTimeStamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", -1);
        if (-1 == lastShowSeparateTimeStamp ||
                System.currentTimeMillis() - lastShowSeparateTimeStamp >= (24*60*60*1000)) {
            return true;
        }
        return false;
    }

    /**
     * A VIP user is let through only when isAgreementRequired is true. The show counter picks the
     * interval: a count of 3 with a last show 25 hours ago returns true, while a count of 6 with
     * 48 hours returns false until 72 hours pass.
     */
    public boolean shouldShowPromotion() {
        // 是VIP用户则返回
        if (UserCache.getInstance().isVip()){
            if (!BaseApplication.getInstance().isAgreementRequired()) {
                return false;
            }
        }

        int count = PreferenceUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        long timeStamp = PreferenceUtils.getLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", -1);
        // 第一次显示
        if (-1 == timeStamp) {
            return true;
        }

        // 前六次每天最多显示一次
        // 之后三天显示一次
        if (count < 6){
            if (System.currentTimeMillis() - timeStamp >= (24*60*60*1000)) {
                return true;
            }
        } else {
            if ((System.currentTimeMillis() - timeStamp >= (72*60*60*1000))) {
                return true;
            }
        }

        return false;

    }

    /**
     * getPromotionWindowType indexes this by show count: at count 0 type 1 (VipOpenPopup) is
     * chosen and at count 1 type 2 (VipDiscountWindow). The two alternate as showPromotion
     * increments the count.
     */
    public static final int[] PROMOTION_CYCLE = new int[] {1, 2};
    public int getPromotionWindowType() {
        int index = PreferenceUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        return PROMOTION_CYCLE[index % PROMOTION_CYCLE.length];
    }

    /**
     * Runs at most once per instance: the flag is set as soon as the request is subscribed,
     * whatever its outcome, so a failed request is not retried by later calls.
     */
    public void requestVipCombos(){
        if(comboRequested)
            return;

        ApiManager.getInstance().listVipCombos(0, 1)
            .subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>> (){
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseListResponse<VipComboContent> response) {
                    if (null == response) {
                        return;
                    }

                    if (!response.isSucceed()) {
                        return;
                    }

                    List<VipComboContent> list = response.getResultList().getList();
                    if (null == list || list.isEmpty()) {
                        return;
                    }

                    // Only the first combo with a non-empty discount is saved; if none has one,
                    // the stored value stays as it was.
                    for (VipComboContent item : list) {
                        // Find combo has discount
                        if (TextUtils.isEmpty(item.discount)) {
                            continue;
                        }

                        saveDiscountValue(item.discount);
                        break;
                    }
                }
            });
        comboRequested = true;
    }

    /**
     * Returns 1 only while the stored end time is more than 2000 ms ahead, so a discount about to
     * expire already counts as inactive. The agreement case always returns 0.
     */
    public int getDiscountState() {
        if (BaseApplication.getInstance().isAgreementRequired()){
            return 0;
        }
        long time = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1);
        if (time > System.currentTimeMillis() + 2000) {
            return 1;
        } else {
            return 0;
        }
    }

    public void saveDiscountValue(String discount) {
        if (!TextUtils.isEmpty(discount)) {
            PreferenceUtils.putString("PREF_VIP_DISCOUNT_VALUE", discount);
        }
    }

    public void setDiscountEnabled(boolean enabled) {
        discountEnabled = enabled;
        return ;
    }

    public boolean isDiscountEnabled() {
        return discountEnabled;
    }

    public void setDiscountAllowed(boolean flag) {
        discountAllowed = flag;
    }


    /**
     * Does nothing when AppConfigManager disables the prompt. Uses the context when it is a
     * FragmentActivity, otherwise the top activity, and returns if neither is one.
     */
    public void showVipPromotion(Context context, View parent) {

        if (!AppConfigManager.getInstance().isVipUnlockPromptEnabled()) {
            return;
        }

        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        else {
            Activity topActivity = BaseApplication.getInstance().getTopActivity();
            if (topActivity instanceof FragmentActivity) {
                activity = (FragmentActivity) topActivity;
            }
        }

        if (activity == null) {
            return;
        }
        // The agreement case shows the trial window. Otherwise the discount window is tried only
        // when no discount is active, and showDiscountWindow still applies its own daily gate.
        if (BaseApplication.getInstance().isAgreementRequired()) {
            showVipTrial(activity);
        }

        else {
            int state = getDiscountState();
            if (1 != state) {
                showDiscountWindow(activity);
            }
        }
    }

    /**
     * Returns early if either promotion window is still showing. It then drops both references
     * before picking the window type from the show counter.
     */
    public void showPromotion(FragmentActivity activity) {
        if (activity == null)
            return;
        if (BaseApplication.getInstance().isAgreementRequired()){
            showVipTrial(activity);
            return;
        }

        if (promotionPopup != null && promotionPopup.isShowing())
            return;

        if (discountWindow != null && discountWindow.getDialog() != null &&
                discountWindow.getDialog().isShowing()) {
            return;
        }

        promotionPopup = null;
        discountWindow = null;
        int windowType = getPromotionWindowType();
        if (1 == windowType) {
            promotionPopup = new VipOpenPopup(activity);
            // The popup is anchored to the decor view and skipped when there is none, although the
            // counter and timestamp below are still updated.
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                promotionPopup.showAt(activity.getWindow().getDecorView());
            }
        } else {
            discountWindow = new VipDiscountWindow();
            discountWindow.setActivity(activity);
            discountWindow.showWindow("");
            // Apply discount after the window is shown
            new Handler().postDelayed(() -> {
                onPromotionWindowShown();
            }, 100);
        }
        // shouldShowPromotion and getPromotionWindowType read this count and timestamp on the next
        // call; the early returns above leave them unchanged.
        PreferenceUtils.putInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES",
                PreferenceUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0) + 1);

        PreferenceUtils.putLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP",
                System.currentTimeMillis());
    }

    /**
     * Shown at most once per 24 hours, using the same separate-show timestamp as the discount
     * window. An existing trial window that is showing is dismissed and shown again with the new
     * activity.
     */
    public void showVipTrial(FragmentActivity activity) {
        // 是VIP用户则返回
        if (UserCache.getInstance().isVip()) {
            return;
        }

        long lastShowSeparateTimeStamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", -1);
        if (-1 == lastShowSeparateTimeStamp || System.currentTimeMillis() - lastShowSeparateTimeStamp >= (24*60*60*1000)) {
            if (trialWindow == null){
                trialWindow = new Vip3DayTrialWindow();
            }
            else {
                if (trialWindow.getDialog() != null && trialWindow.getDialog().isShowing()) {
                    trialWindow.dismissAllowingStateLoss();
                }
            }
            trialWindow.setActivity(activity);
            trialWindow.showWindow("");
            PreferenceUtils.putLong(("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP"), System.currentTimeMillis());
        }
    }


    /**
     * The agreement case reuses an overseas dialog; otherwise a VipDialog is reused with the combo
     * type and tracking parameters. Any showing instance is dismissed before it is shown again.
     */
    public void showVipDialog(FragmentActivity activity, int comboType, String channel, String credit) {
        if (activity == null)
            return;
        if (BaseApplication.getInstance().isAgreementRequired()){
            if (overseasVipDialog == null){
                overseasVipDialog = new VipOverseasDialog();
            }
            else {
                if (overseasVipDialog.getDialog() != null && overseasVipDialog.getDialog().isShowing()) {
                    overseasVipDialog.dismissAllowingStateLoss();
                }
            }
            overseasVipDialog.setActivity(activity);
            overseasVipDialog.showDialog("");

        } else {
            if (vipDialog == null){
                vipDialog = new VipDialog();
            } else {
                if (vipDialog.getDialog() != null && vipDialog.getDialog().isShowing()) {
                    vipDialog.dismissAllowingStateLoss();
                }
            }
            vipDialog.setActivity(activity);
            vipDialog.setComboType(comboType);
            vipDialog.setTrackParams(channel, credit);
            vipDialog.showFragment("");
        }
    }

    /**
     * Acts only when isAgreementRequired is true, reusing one dialog instance as the other dialog
     * methods do.
     */
    public void showOverseasExpendDialog(FragmentActivity activity) {
        if (activity == null)
            return;
        if (!BaseApplication.getInstance().isAgreementRequired())
            return;
        if (expendOverseasDialog == null){
            expendOverseasDialog = new VipExpendOverseasDialog();
        } else {
            if (expendOverseasDialog.getDialog() != null && expendOverseasDialog.getDialog().isShowing()) {
                expendOverseasDialog.dismissAllowingStateLoss();
            }
        }
        expendOverseasDialog.setActivity(activity);
        expendOverseasDialog.showDialog("");

    }

    /**
     * The first call only stores 0 and returns. Since 0 is more than an hour in the past, the next
     * call opens the VIP page, and later calls open it at most once per hour.
     */
    public void showVipPageIfDue(Activity activity) {
        // 是VIP用户则返回
        if (UserCache.getInstance().isVip()) {
            return;
        }

        long lastShowSeparateTimeStamp = PreferenceUtils.getLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", -1);
        if (-1 == lastShowSeparateTimeStamp) {
            PreferenceUtils.putLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", 0);
            return;
        }

        if (System.currentTimeMillis() - lastShowSeparateTimeStamp >= (60*60*1000)) {
            LoginNavigator.openVipPage(activity, "vippage_main_page_check");
            PreferenceUtils.putLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
        }
    }

    /**
     * Applies the discount for a window opened by showPromotion: a fixed background style and a
     * one-hour countdown whose end time is stored for getDiscountState. Unlike
     * onDiscountWindowShown, it leaves the separate-show timestamp untouched, so it does not delay
     * shouldShowDiscount.
     */
    private void onPromotionWindowShown() {
        if (discountWindow == null) {
            return;
        }
        discountWindow.setBackgroundStyle(false);
        discountWindow.setDiscountValue(getDiscountValue());
        long time = System.currentTimeMillis() + (60*60*1000);
        discountWindow.startCountdown(time);
        // Enable discount
        VipPromotionManager.getInstance().setDiscountEnabled(true);
        PreferenceUtils.putLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", time);
        // Send event
        EventBroadcaster.getInstance().sendEvent(new Intent(), 21);
    }



    /**
     * Runs 100 ms after showDiscountWindow on the window that method stored. The background style
     * follows setDiscountAllowed, and the end time is stored before the countdown starts.
     */
    private void onDiscountWindowShown() {
        discountWindow.setBackgroundStyle(discountAllowed);
        discountWindow.setDiscountValue(getDiscountValue());
        long endTimeStamp = System.currentTimeMillis() + (60*60*1000);
        PreferenceUtils.putLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", endTimeStamp);
        discountWindow.startCountdown(endTimeStamp);
        // Enable discount
        VipPromotionManager.getInstance().setDiscountEnabled(true);
        // Send event
        EventBroadcaster.getInstance().sendEvent(new Intent(), 21);
        // Starts the 24-hour gate checked by shouldShowDiscount and showVipTrial.
        PreferenceUtils.putLong(("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP"), System.currentTimeMillis());
    }


    /**
     * A showing instance is dismissed and reused. The Handler post runs onDiscountWindowShown on
     * the calling thread's looper after showWindow has been called.
     */
    public void showDiscountWindow(FragmentActivity activity) {
        // Show this dialog at most once a day
        boolean isShowDiscount = shouldShowDiscount();
        if (!isShowDiscount) {
            return;
        }

        if (discountWindow == null){
            discountWindow = new VipDiscountWindow();
        }
        else {
            if (discountWindow.getDialog() != null && discountWindow.getDialog().isShowing()) {
                discountWindow.dismissAllowingStateLoss();
            }
        }
        discountWindow.setActivity(activity);
        discountWindow.showWindow("");
        // Apply discount after the window is shown
        new Handler().postDelayed(() -> {
            onDiscountWindowShown();
        }, 100);

    }

    public void onVipChanged(boolean isVip) {

    }
}
