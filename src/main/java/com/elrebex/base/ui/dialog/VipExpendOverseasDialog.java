/*
 * Paywall DialogFragment that hosts a VipOverseasFragment in its container and handles purchase,
 * restore, terms, privacy and cancel clicks by view id. The owner must call setActivity before
 * showDialog, which adds the dialog to that activity's fragment manager. onCreateView sizes the
 * window below the status bar with margins, anchors it to the bottom, and installs the child
 * fragment with this dialog as its listener, so the child can close it through onDismiss2.
 * Purchasing starts the yearly product flow through BaseApplication and then closes the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.fragment.VipOverseasFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.UrlConfig;

import java.lang.reflect.Field;

/**
 * 付费弹窗
 */
public class VipExpendOverseasDialog extends DialogFragment
        implements View.OnClickListener, VipOverseasFragment.VipPersonalDetailListener
{
    /**
     * Host activity used for the fragment transaction and the purchase flow; it is null until
     * setActivity is called.
     */
    private FragmentActivity activity;
    private View contentView;
    private VipOverseasFragment overseasFragment;

    @Override
    public void onDismiss2() {
        // Called by the hosted VipOverseasFragment. Dismissal that allows state loss also works
        // after the host has saved its state.
        this.dismissAllowingStateLoss();
    }

    public void dismissDialog(){
        this.dismissAllowingStateLoss();
    }

    public void purchaseYearlyPlan(){
        BaseApplication.getInstance().onPageEnter(activity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID);
        this.dismissAllowingStateLoss();
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showDialog(@Nullable String tag) {
        try {
            DialogFragment df = this;
            // Sets DialogFragment's private mDismissed to false and mShownByMe to true through
            // reflection, as show() would, because the fragment is added below without show(). If
            // a field cannot be found, the exception is printed and the add still proceeds.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(df, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(df, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Throws if setActivity was not called first. commitAllowingStateLoss lets the add go
        // through even after the activity has saved its state.
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        if (R.id.btn_continue == v.getId()){
            purchaseYearlyPlan();
        }else if (R.id.txt_terms_of_use == v.getId()){
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
        }else if (R.id.txt_privary_policy == v.getId()){
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
        }
        else if (R.id.txt_restore == v.getId())
        {
            // A progress dialog stays up while BaseApplication.preloadData runs and is hidden in
            // its completion callback; the paywall itself stays open.
            ProgressDialogUtils.show(this.getContext(), "Restoring", 1);
            BaseApplication.getInstance().preloadData(()->{
                ProgressDialogUtils.dismiss();
            });
        }
        else if (R.id.txt_cancel == v.getId()){
            dismissDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width leaves 25dp per side and height subtracts the status bar and 100dp. For example,
        // with a 1080x2340 screen, a 72px status bar and dp2px of 150 and 300, the window is 930 x
        // (2340 - 72 - 300) = 1968px.
        lp.width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(50.0F);
        lp.height = DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext()) - DensityUtil.dp2px(100.0F);
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        // An empty ColorDrawable is transparent, so it replaces the theme's dialog background and
        // only the inflated layout shows.
        window.setBackgroundDrawable(new ColorDrawable());

        contentView = inflater.inflate(R.layout.dialog_vip_expend_overseas, container, false);

        overseasFragment = new VipOverseasFragment();
        overseasFragment.setOnVipPersonalDetailListener(this);
        overseasFragment.setShowYearly(false);
        // The child fragment manager ties the hosted fragment to this dialog's lifecycle, and
        // replace on the container removes any fragment already there before adding this one under
        // tag "Sub".
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.flayout_container, overseasFragment, "Sub")
                .commit();

        return contentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (overseasFragment != null)
        {
            // Runs on every resume, and the null check covers a resume before onCreateView has
            // created the child.
            overseasFragment.showDismissDelayed();
            overseasFragment.resumeBannerScroll();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onComboSelected(VipComboContent combo) {

    }
}
