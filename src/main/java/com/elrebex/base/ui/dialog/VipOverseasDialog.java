/*
 * Full-screen paywall DialogFragment with pay, more-options, restore, terms, privacy and cancel
 * actions. The owner calls setActivity and then showDialog, which adds it to that activity's
 * fragment manager. The shouldShowPaywall flag decides what happens on dismissal. Purchase and
 * more-options clear it, while cancel, a mask tap and other dismissals leave it set, so onDismiss
 * sends a follow-up event for non-VIP users. Pay, more and cancel hide the cancel view at once and
 * act 100ms later; the cancel view itself is made visible 300ms after the view is created.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.UrlConfig;

import java.lang.reflect.Field;

/**
 * Paywall
 */
public class VipOverseasDialog extends DialogFragment implements View.OnClickListener {
    private FragmentActivity activity;
    private View contentView;
    private ImageView cancelView;

    /**
     * True lets onDismiss send a follow-up event. onCreateView sets it back to true for each
     * showing, and only purchaseYearlyPlan and openMoreOptions clear it, just before they dismiss.
     */
    private boolean shouldShowPaywall = true;

    public void closeWithoutPurchase(){
        // Leaves the flag set, so this dismissal counts as a close without purchase and onDismiss
        // may send its event.
        shouldShowPaywall = true;
        this.dismissAllowingStateLoss();
    }

    public void openMoreOptions(){
        // Opens login and clears the flag, so no follow-up event is sent when the dialog closes.
        LoginNavigator.startLogin(activity);
        shouldShowPaywall = false;
        this.dismissAllowingStateLoss();
    }

    public void purchaseYearlyPlan(){
        BaseApplication.getInstance().onPageEnter(activity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID);
        shouldShowPaywall = false;
        this.dismissAllowingStateLoss();
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showDialog(@Nullable String tag) {
        // Sets DialogFragment's private mDismissed and mShownByMe on this instance through
        // reflection, as show() would, because the add below does not go through show(). Any
        // exception inside the try is printed, and the add still runs.
        try {
            DialogFragment df = (DialogFragment)DialogFragment.class.getConstructor().newInstance();
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // activity must already be set. commitAllowingStateLoss lets the paywall be added even
        // after the host has saved its state.
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        if (R.id.txt_pay == v.getId()){
            // The Handler is created on the click thread, so the delayed call runs on that
            // thread's looper 100ms after the cancel view is hidden.
            cancelView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    purchaseYearlyPlan();
                }
            }, 100);
        }else if (R.id.txt_more == v.getId()){
            cancelView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMoreOptions();
                }
            }, 100);
        }
        else if (R.id.txt_terms_of_use == v.getId()){
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
        }else if (R.id.txt_privary_policy == v.getId()){
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
        }
        else if (R.id.txt_restore == v.getId()){
            // A progress dialog stays up until BaseApplication.preloadData calls back; the paywall
            // stays open and the flag is unchanged.
            ProgressDialogUtils.show(this.getContext(), "Restoring", 1);
            BaseApplication.getInstance().preloadData(()->{
                ProgressDialogUtils.dismiss();
            });
        }
        else if (R.id.txt_cancel == v.getId() || R.id.maskView == v.getId()){
            cancelView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeWithoutPurchase();
                }
            }, 100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Height uses the real screen height, so the window covers the whole display from the
        // bottom.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.getRealScreenHeight(getContext());
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        contentView = inflater.inflate(R.layout.dialog_vip_overseas, container, false);
        TextView txtDesc = contentView.findViewById(R.id.txt_product_desc);

        // The price is a literal substituted into the format string's placeholder, not a value
        // read at runtime.
        txtDesc.setText(String.format(getString(R.string.vip_overseas_yearly_free_end_format), "$36.99"));

        contentView.findViewById(R.id.txt_pay).setOnClickListener(this);

        contentView.findViewById(R.id.txt_more).setOnClickListener(this);
        contentView.findViewById(R.id.txt_terms_of_use).setOnClickListener(this);
        contentView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);
        contentView.findViewById(R.id.txt_restore).setOnClickListener(this);
        cancelView = contentView.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(this);
        contentView.findViewById(R.id.maskView).setOnClickListener(this);

        // The cancel view is made visible only 300ms after the content view is built, so the close
        // option appears after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelView.setVisibility(View.VISIBLE);
            }
        }, 300);

        // Set again for each created view, so a flag cleared during an earlier showing does not
        // suppress the event this time.
        shouldShowPaywall = true;

        return contentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only for a non-VIP user who left without purchase or login. If VipPromotionManager says
        // a discount should show, event 19 is sent. Otherwise event 20 is sent, unless
        // BaseApplication still requires the agreement, in which case nothing is sent.
        if (shouldShowPaywall && (!UserCache.getInstance().isVip())){
            if (VipPromotionManager.getInstance().shouldShowDiscount()){
                EventBroadcaster.getInstance().sendEvent(new Intent(), 19);
            }else if (!BaseApplication.getInstance().isAgreementRequired()){
                EventBroadcaster.getInstance().sendEvent(new Intent(), 20);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
