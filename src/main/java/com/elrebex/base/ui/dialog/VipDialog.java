/*
 * Shows a full-height bottom sheet offering a one-year membership, either the regular or the
 * professional combo as chosen by setComboType, with an optional time-limited discount. Callers
 * set the activity, combo type and tracking parameters, then call showFragment. onCreateView sets
 * the texts, starts fetchCombos to find the combo by a fixed id and label the pay button, and
 * starts a countdown when the discount state is 1; when the countdown reaches zero it fetches the
 * combos again. Pay and "more" hand off to payment, login or the VIP page and clear
 * shouldTrackDismiss, so onDismiss sends a close event only for non-VIP users who closed the sheet
 * without such a hand-off.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VipDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView descText;
    private TextView moreText;
    private TextView professionDesc;

    private LinearLayout discountLayout;
    private TextView discountDesc;
    private TextView countdownText;
    private ImageView closeView;

    private FragmentActivity activity;

    /**
     * Created lazily in startCountdown on the main thread; timer ticks run on the Timer's
     * background thread and post their UI updates through it.
     */
    private Handler handler = null;
    private Timer timer = null;
    /**
     * 0 selects the regular combo and 3 the professional one; any other value leaves the heading
     * untouched and matches no combo.
     */
    private int comboType = 0;

    /**
     * Filled by fetchCombos. It is not cleared before a refetch, so a response with no matching id
     * keeps the previous combo. startPayment does nothing while it is null.
     */
    private VipComboContent combo;

    private String trackChannel;
    private String trackSource;
    /**
     * Reset to true in onCreateView and dismissKeepingState, and cleared by goToMore and
     * startPayment just before they dismiss.
     */
    private boolean shouldTrackDismiss = true;

    /**
     * Shows the discount banner and replaces any running timer with one that ticks every second.
     */
    private void startCountdown(String discountValue, long discountEndTimestamp) {
        // 显示标题，设置折扣值
        if (discountLayout != null) {
            discountLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discountValue) && discountDesc != null) {
            if (!BaseApplication.getInstance().isAgreementRequired()) {
                // The discount value is a fraction: "0.8" becomes 8 for the format. When the
                // agreement is required, the raw format resource is set without arguments.
                int discount = (int) (Float.parseFloat(discountValue) * 10);
                discountDesc.setText(String.format(getString(R.string.vip_time_limit_discount_format), discount));
            } else {
                discountDesc.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // 启动定时器
        if (timer != null) {
            // Cancelling the previous timer keeps repeated calls from leaving two tickers updating
            // the same views.
            timer.cancel();
            timer = null;
        }

        if (handler == null) {
            handler = new Handler();
        }

        // A delay of 0 means the first tick runs immediately, so the countdown text appears
        // without a one-second gap.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Whole seconds remaining, from the wall clock. If the stored end timestamp is the
                // -1 default, the value is negative and the first tick ends the discount.
                final long countdown = (discountEndTimestamp - System.currentTimeMillis()) / 1000;
                if (handler != null) {
                    handler.post(() -> {
                        updateCountdown(countdown);
                    });
                }
            }

            private void updateCountdown(long countdown) {
                // At zero or below, the timer stops, the banner hides, and the combos are fetched
                // again with whatever discount state is current.
                if (countdown <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    if (discountLayout != null) {
                        discountLayout.setVisibility(View.GONE);
                    }

                    // 更新常规价格
                    fetchCombos();
                } else {
                    long hours = countdown / 3600;
                    long minutes = countdown / 60 % 60;
                    long seconds = countdown % 60;

                    if (countdownText != null) {
                        // Each part is padded to two digits with full-width colons between them.
                        // Hours are not capped: 3725 seconds show as 01：02：05 and 360000 seconds
                        // show hours as 100.
                        countdownText.setText(String.format("%s：%s：%s", hours < 10 ? ("0" + hours) : ("" + hours)
                                , minutes < 10 ? ("0" + minutes) : ("" + minutes)
                                , seconds < 10 ? ("0" + seconds) : ("" + seconds)
                        ));
                    }
                }

            }
        }, 0, 1000);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //放置在底部，全屏显示
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext());
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_vip, container, false);
        descText = rootView.findViewById(R.id.desc);
        moreText = rootView.findViewById(R.id.txt_more);
        professionDesc = rootView.findViewById(R.id.txt_profession_desc);

        discountLayout = rootView.findViewById(R.id.llayout_vip_discount_content);
        discountDesc = rootView.findViewById(R.id.txt_vip_discount_desc);
        countdownText = rootView.findViewById(R.id.txt_vip_discount_countdown);

        rootView.findViewById(R.id.btn_pay).setOnClickListener(this);
        moreText.setOnClickListener(this);
        rootView.findViewById(R.id.txt_terms_of_use).setOnClickListener(this);
        rootView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);
        closeView = rootView.findViewById(R.id.txt_cancel);
        closeView.setOnClickListener(this);
        rootView.findViewById(R.id.maskView).setOnClickListener(this);

        // The combo type picks the heading and whether the "more" link or the professional
        // description is visible.
        if (comboType == 0) {
            descText.setText("开通会员解锁所有权益");
            moreText.setVisibility(View.VISIBLE);
            professionDesc.setVisibility(View.INVISIBLE);
        } else if (3 == comboType) {
            descText.setText("开通专业版会员解锁所有权益");
            moreText.setVisibility(View.INVISIBLE);
            professionDesc.setVisibility(View.VISIBLE);
        }
        fetchCombos();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeView.setVisibility(View.VISIBLE);
            }
        }, 300);

        // 存在折扣，启动定时器
        if (VipPromotionManager.getInstance().getDiscountState() == 1) {
            // The discount end time is read from preferences, with -1 when none is stored.
            long discountEndTimestamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1);
            startCountdown(VipPromotionManager.getInstance().getDiscountValue(), discountEndTimestamp);
        }

        // A sheet shown again starts out counting an ordinary close as trackable.
        shouldTrackDismiss = true;
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stopping the timer here keeps ticks from posting updates for a dismissed view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Only non-VIP users produce an event. While a discount shows, event 19 is sent unless the
        // channel is "vippage_unlock_pop"; without a discount, event 20 is sent.
        if (shouldTrackDismiss && !UserCache.getInstance().isVip()) {
            // 当前存在折扣
            if (VipPromotionManager.getInstance().shouldShowDiscount()) {
                if (!TextUtils.equals(trackChannel, "vippage_unlock_pop")) {
                    // 发送弹窗关闭事件
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 19);
                }
            } else {
                // 发送弹窗关闭事件
                EventBroadcaster.getInstance().sendEvent(new Intent(), 20);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Pay, "more" and cancel all hide the close button first, then act 100 ms later on the
        // main looper.
        if (R.id.btn_pay == v.getId()) {
            closeView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPayment();
                }
            }, 100);
        } else if (R.id.txt_more == v.getId()) {
            closeView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMore();
                }
            }, 100);
        } else if (R.id.txt_terms_of_use == v.getId()) {
            // Terms and privacy links open a web page but leave the sheet open.
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == v.getId()) {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
        } else if (R.id.txt_cancel == v.getId() || R.id.maskView == v.getId()) {
            closeView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissKeepingState();
                }
            }, 100);
        }
    }

    /**
     * Marks the close as trackable before dismissing, so onDismiss may send its close event.
     */
    public void dismissKeepingState() {
        shouldTrackDismiss = true;
        dismissAllowingStateLoss();
    }

    /**
     * Opens the VIP page with an empty source and clears the tracking flag before dismissing, so
     * onDismiss sends no event.
     */
    public void goToMore() {
        LoginNavigator.openVipPage(activity, "");
        shouldTrackDismiss = false;
        dismissAllowingStateLoss();
    }

    public void startPayment() {
        // Without a matched combo the pay click does nothing and the sheet stays open.
        if (combo == null) {
            return;
        }

        String amount = combo.price;
        // The discount price takes precedence over the regular price under the rule by which the
        // pay button shows it: a discount value and discount state 1.
        if (!TextUtils.isEmpty(combo.discountPrice) && !TextUtils.isEmpty(combo.discount)
                && VipPromotionManager.getInstance().getDiscountState() == 1) {
            amount = combo.discountPrice;
        }

        // 尚未登陆，跳转到提示性登录界面
        if (!UserCache.getInstance().isUserLogin()) {
            // A user who is not logged in gets a pending code and the payment parameters as JSON
            // stored in LoginPendingManager, then the login screen opens for result with request
            // code 3012's neighbour 3013; these use the same name, amount, id and discount state
            // as the direct path below.
            LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_VIP_DIALOG_PAYMENT);

            String payParamsJson = PaymentMethodActivity.buildPayParamsJson(combo.name, amount, combo.id, 1, 1, VipPromotionManager.getInstance().getDiscountState(), "", trackChannel, trackSource);
            LoginPendingManager.getInstance().setPendingPath(payParamsJson);
            LoginActivity.launchForResult(activity, 3013, null);

            shouldTrackDismiss = false;
            dismissAllowingStateLoss();
            return;
        }

        // A logged-in user goes straight to the payment screen for result with request code 3012,
        // carrying the chosen amount, the current discount state and the tracking parameters.
        PaymentMethodActivity.startForResult(activity, 3012
                , combo.name, amount
                , combo.id, 1, 1, VipPromotionManager.getInstance().getDiscountState()
                , "", trackChannel, trackSource);

        shouldTrackDismiss = false;
        dismissAllowingStateLoss();
    }

    public void fetchCombos() {
        // The request passes the current discount state, so after the countdown ends the refetch
        // asks with whatever state VipPromotionManager reports then.
        ApiManager.getInstance().listVipCombos(comboType, VipPromotionManager.getInstance().getDiscountState()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (null == response) {
                    return;
                }

                if(response.isSucceed()) {
                    List<VipComboContent> resultList = response.getResultList().getList();
                    if (null == resultList || resultList.isEmpty()) {
                        return;
                    }
                    // 按套餐类型匹配固定的套餐 id
                    for (VipComboContent comboContent : resultList) {
                        if (null == comboContent) {
                            continue;
                        }

                        // Only the fixed id for the current combo type is accepted, and the first
                        // match wins.
                        if ((comboType == 0 && comboContent.id == 4024594574704704L)
                                || (3 == comboType && comboContent.id == 4024599196270660L)) {
                            combo = comboContent;
                            break;
                        }
                    }

                    if (null != combo) {
                        // The discount label needs a non-empty discount and state 1. Discount
                        // "0.75" gives (int) 7.5 = 7, shown with the 折 suffix, and the button
                        // shows discountPrice.
                        if (!TextUtils.isEmpty(combo.discount) && VipPromotionManager.getInstance().getDiscountState() == 1) { // 有折扣，显示折扣价格
                            if (comboType == 0) {
                                ((TextView) rootView.findViewById(R.id.txt_pay)).setText(String.format("一年个人会员 (¥%s)", combo.discountPrice));
                            } else if (3 == comboType) {
                                ((TextView) rootView.findViewById(R.id.txt_pay)).setText(String.format("一年专业版会员 (¥%s)", combo.discountPrice));
                            }
                            ((TextView) rootView.findViewById(R.id.txt_pay_desc)).setText(String.format("%s折", (int) (Float.parseFloat(combo.discount) * 10)));
                        } else { // 不显示 ---- 常规版给出“热销”等标识
                            if (comboType == 0) {
                                ((TextView) rootView.findViewById(R.id.txt_pay)).setText(String.format("一年个人会员 (¥%s)", combo.price));
                            } else if (3 == comboType) {
                                ((TextView) rootView.findViewById(R.id.txt_pay)).setText(String.format("一年专业版会员 (¥%s)", combo.price));
                            }
                            ((TextView) rootView.findViewById(R.id.txt_pay_desc)).setText("热销");
                        }
                    }

                } else if(!TextUtils.isEmpty(response.getMsg())) {
                    // A failure with an empty message shows nothing, and network errors in onError
                    // are silent as well.
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void setTrackParams(String trackChannel, String trackSource) {
        this.trackChannel = trackChannel;
        this.trackSource = trackSource;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setComboType(int comboType) {
        this.comboType = comboType;
    }

    /**
     * Sets the same private DialogFragment flags as show(), then adds the fragment only if it is
     * not already added, so repeated calls do not add it twice. setActivity must be called first,
     * because the transaction uses activity's fragment manager.
     */
    public void showFragment(@Nullable String tag) {
        try {
            Object object = this;

            Field dismissField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(object, false);

            Field field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(object, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }
}
