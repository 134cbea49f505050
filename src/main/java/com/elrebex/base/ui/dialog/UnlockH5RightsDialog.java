/*
 * Shows a full-height bottom sheet that offers H5 design rights through one of three actions,
 * chosen from the cached user's quota and VIP state. The static entry point builds the fragment,
 * passes it the host activity, optional button text and listener through setters, then adds it
 * with showFragment. onCreateView sizes the window, wires the clicks and starts fetchPrice, which
 * fills the pay area when the price arrives. onViewCreated then decides which of the unlock, pay
 * and VIP areas is visible. A click either calls the listener, opens the payment screen with the
 * fetched combo, or opens the VIP page, and the sheet then closes after a short delay.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ToastHelper;

import java.lang.reflect.Field;

public class UnlockH5RightsDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private ImageView closeButton;
    private TextView descText;

    private ConstraintLayout unlockLayout;
    private ConstraintLayout payLayout;
    private ConstraintLayout vipLayout;

    private TextView payPriceText;
    private TextView payDescText;
    private TextView unlockText;

    /**
     * Set through setActivity rather than read from getActivity(); the pay and VIP clicks do
     * nothing while it is null.
     */
    private FragmentActivity activity;
    private UnlockListener listener;
    /**
     * Stays null until fetchPrice succeeds, so a pay click before then, or after a failed request,
     * is ignored.
     */
    private VipComboContent vipCombo;

    /**
     * Replaces the unlock area's text only when non-empty; the layout's own text stays for null or
     * "".
     */
    private String desc;

    /**
     * Passes an empty description, so onViewCreated keeps the layout's default unlock text.
     */
    public static void showUnlockDialog(FragmentActivity activity, UnlockListener listener) {
        showUnlockDialogWithText(activity, "", listener);
    }

    /**
     * Without an activity nothing is shown; the sheet is always added under an empty tag.
     */
    public static void showUnlockDialogWithText(FragmentActivity activity, String desc, UnlockListener listener) {
        if (activity == null) {
            return;
        }

        UnlockH5RightsDialog unlockH5RightsDialog = new UnlockH5RightsDialog();
        unlockH5RightsDialog.setActivity(activity);
        unlockH5RightsDialog.setDesc(desc);
        unlockH5RightsDialog.setOnUnlockH5RightsListener(listener);
        unlockH5RightsDialog.showFragment(activity.getSupportFragmentManager(), "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //放置在底部，全屏显示
        Dialog dialog = getDialog();
        // The dialog already exists here because DialogFragment creates it while supplying the
        // layout inflater, before onCreateView runs.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height leaves room for the status bar, and Gravity.BOTTOM anchors the sheet below
        // it; for example, a 2400 px screen with an 80 px status bar gives a 2320 px window.
        params.height = DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext());
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // An empty ColorDrawable is transparent, so only the inflated layout's own background is
        // visible instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_unlock_h5rights, container, false);
        closeButton = rootView.findViewById(R.id.imgv_close);
        descText = rootView.findViewById(R.id.txt_desc);

        unlockLayout = rootView.findViewById(R.id.clayout_unlock);
        payLayout = rootView.findViewById(R.id.clayout_pay);
        vipLayout = rootView.findViewById(R.id.clayout_vip);

        payPriceText = rootView.findViewById(R.id.txt_pay_price);
        payDescText = rootView.findViewById(R.id.txt_pay_desc);
        unlockText = rootView.findViewById(R.id.txt_unlock);

        closeButton.setOnClickListener(this);
        // The mask area around the card is wired to the same handler as the close button, so
        // tapping outside also closes the sheet.
        rootView.findViewById(R.id.llayout_mask).setOnClickListener(this);
        unlockLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);

        // The price request starts before the view is attached, so its callback checks isAdded
        // before it touches any view.
        fetchPrice();
        // Handler() with no argument uses the main looper here, so the close button becomes
        // visible 300 ms after the view is created; close and mask clicks hide it again before
        // dismissing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }, 300);
        return rootView;
    }

    /**
     * The pay click later passes the same leading values 0, 10, 1 to PaymentMethodActivity.start,
     * together with the price fetched here.
     */
    public void fetchPrice() {
        ApiManager.getInstance().getOrderPrice(0, 10, 1, "", 0).subscribe(new ResponseSubscriber<BaseResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<VipComboContent> response) {
                // A dialog closed before the price arrived has no views or resources to fill.
                if (null == response || !isAdded()) {
                    return;
                }

                // On success the combo is kept for the pay click; on failure only the server
                // message is shown and vipCombo stays null.
                if(response.isSucceed()) {
                    vipCombo = response.getResult();

                    // VIP users see the price next to double that amount. With price "9", the
                    // format receives 9 and 18. The price must be an integer string for parseInt.
                    if (UserCache.getInstance().isVip()) {
                        payLayout.setBackgroundResource(R.drawable.bg_rounded_corner_8dp);
                        String priceText = String.format(getString(R.string.single_payment_format2), response.getResult().price, Integer.parseInt(response.getResult().price) * 2);
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(priceText);
                        // Characters 0–9 keep normal size, and the range from index 10 up to the
                        // last character is shrunk to 0.6 and struck through; the final character
                        // is left unstyled. This needs a formatted text longer than 10 characters.
                        spannableStringBuilder.setSpan(new RelativeSizeSpan(1f), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.6f), 10, priceText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new StrikethroughSpan(), 10, priceText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        payPriceText.setText(spannableStringBuilder);
                        payPriceText.setTextColor(Color.WHITE);
                    } else {
                        // Non-VIP users get the plain single-payment text on a different
                        // background and text colour.
                        payLayout.setBackgroundResource(R.drawable.bg_rounded_corner_8dp_2);
                        payPriceText.setText(String.format(getString(R.string.single_payment_format), response.getResult().price));
                        payPriceText.setTextColor(getResources().getColor(R.color.vip_per_text_color2));
                    }

                    // descr1 is shown only when non-empty; otherwise the view is set to GONE so it
                    // takes no space.
                    if (!TextUtils.isEmpty(response.getResult().descr1)) {
                        payDescText.setVisibility(View.VISIBLE);
                        payDescText.setText(response.getResult().descr1);
                    } else {
                        payDescText.setVisibility(View.GONE);
                    }
                } else {
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any request failure shows a fixed toast and leaves vipCombo null, so the pay
                // click stays inert.
                super.onError(e);
                ToastHelper.showToastResId(R.string.get_price_failed);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The quota ceiling is 3 by default and 10 for enterprise VIPs, and it appears only in the
        // VIP description text.
        int maxH5Quota = 3;
        if (UserCache.getInstance().isEnterpriseVip()) {
            maxH5Quota = 10;
        }
        // A positive remaining quota shows only the direct unlock area. For example, an enterprise
        // VIP with 4 left sees the description built from 10 and 4.
        int h5Quota = UserCache.getInstance().getUserInfo().getH5DesignQuota();
        if (h5Quota > 0) {
            if (UserCache.getInstance().isVip()) {
                descText.setText(String.format(getString(R.string.h5_vip_quota_desc_format), maxH5Quota, h5Quota));
            } else {
                descText.setText(String.format(getString(R.string.h5_not_vip_quota_desc_format), h5Quota));
            }

            unlockLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
        } else {
            // With no quota left (zero or negative), the pay area is shown. VIPs see their ceiling
            // and remaining count; non-VIPs get a generic text and the VIP offer area.
            if (UserCache.getInstance().isVip()) {
                descText.setText(String.format(getString(R.string.h5_vip_quota_desc_format), maxH5Quota, h5Quota));
                vipLayout.setVisibility(View.GONE);
            } else {
                descText.setText(R.string.h5_quota_desc);
                vipLayout.setVisibility(View.VISIBLE);
            }

            unlockLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.VISIBLE);
        }

        // This runs after the layout choice, so a custom text is set on the unlock view even when
        // that area is hidden.
        if (!TextUtils.isEmpty(desc)) {
            unlockText.setText(desc);
        }
    }

    @Override
    public void onClick(View v) {
        // Close and mask clicks hide the close button right away and dismiss after the delay.
        if (R.id.imgv_close == v.getId() || R.id.llayout_mask == v.getId()) {
            closeButton.setVisibility(View.GONE);
            dismissDelayed();
        } else if (R.id.clayout_unlock == v.getId()) {
            if (listener != null) {
                listener.onUnlock();
            }
            dismissDelayed();
        } else if (R.id.clayout_pay == v.getId()) {
            // The sheet stays open when the activity is missing or no price has been fetched yet.
            if (activity != null && null != vipCombo) {
                PaymentMethodActivity.start(activity, getString(R.string.unlock_h5_rights), vipCombo.price,
                        0, 10, 1,
                        0, "", "direct_unlock_h5_rights", "");
                dismissDelayed();
            }
        } else if (R.id.clayout_vip == v.getId()) {
            // The VIP page is opened with this sheet's fixed source tag.
            if (activity != null) {
                LoginNavigator.openVipPage(activity, "vippage_unlock_h5_rights_dlg");
                dismissDelayed();
            }
        } 
    }

    /**
     * The dismissal is posted 100 ms later on the main looper. The state-loss variant avoids an
     * exception if the host has already saved its state.
     */
    private void dismissDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 100);
    }

    /**
     * Called only for the direct unlock action; pay, VIP and close clicks never invoke it.
     */
    public interface UnlockListener {
        void onUnlock();
    }

    public void setOnUnlockH5RightsListener(UnlockListener listener) {
        this.listener = listener;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Sets the private mDismissed and mShownByMe flags of DialogFragment the way its show() does,
     * then commits with state loss allowed, so showing after the host saved state does not throw.
     * If a field lookup fails, the exception is only printed and the fragment is still added.
     */
    public void showFragment(@NonNull FragmentManager manager, @Nullable String tag) {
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

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
