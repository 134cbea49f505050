/*
 * Bottom-anchored prompt offered when a design is saved, with four tappable areas that route
 * through onClick: a VIP page, a single-purchase page, saving, or cancelling. Saving does not
 * write anything here; saveOrLogin only broadcasts an event through EventBroadcaster, chosen by
 * the current content's state and the login state. The dialog listens for events from onCreateView
 * until onDismiss, and event 17 takes the same path as the save tap. worksId, templateName and
 * showPayLayout arrive through showSavePrompt and decide in onViewCreated whether the purchase
 * area shows and which description appears.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginNavigator;

import java.lang.reflect.Field;

public class DesignSavePromptDialog extends DialogFragment implements View.OnClickListener
        , EventBroadcaster.EventReceiver {
    private View rootView;
    private TextView descText;
    private ConstraintLayout payLayout;

    /**
     * Each is set twice by showSavePrompt, through the setters and through the arguments, and
     * onCreateView overwrites them again from the arguments.
     */
    private boolean showPayLayout;
    private String templateName;
    private long worksId;

    /**
     * Reads the content from DesignManager rather than this dialog's worksId field, and does
     * nothing if there is none. Content with state 4, or any content while a user is logged in,
     * sends event 3; otherwise event 100 is sent, both carrying the content's worksId under
     * EXTRA_WORKS_ID.
     */
    private void saveOrLogin() {
        EditContent content = DesignManager.getInstance().getCurrentContent();
        if (content != null) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID", content.worksId);

            if (4 == content.state) {
                EventBroadcaster.getInstance().sendEvent(intent, 3);
            } else if (UserCache.getInstance().isUserLogin()) {
                EventBroadcaster.getInstance().sendEvent(intent, 3);
            } else {
                EventBroadcaster.getInstance().sendEvent(intent, 100);
            }
        }
    }

    /**
     * A null manager means the dialog is never shown. The values set here are also kept in the
     * arguments, so a recreated dialog reads them back.
     */
    public static void showSavePrompt(FragmentManager fragmentManager, long worksId, String templateName, boolean showPayLayout) {
        if (fragmentManager == null) {
            return;
        }
        DesignSavePromptDialog dialog = new DesignSavePromptDialog();
        Bundle args = new Bundle();
        args.putLong("worksId", worksId);
        args.putString("templateName", templateName);
        args.putBoolean("showPayLayout", showPayLayout);
        dialog.setArguments(args);
        dialog.setWorksId(worksId);
        dialog.setTemplateName(templateName);
        dialog.setShowPayLayout(showPayLayout);
        dialog.showAllowingStateLoss(fragmentManager, "");
    }

    /**
     * Dismisses first, then asks an EditActivity host to drop its edits; any other host only sees
     * the dialog close.
     */
    public void closeDialog() {
        dismissAllowingStateLoss();
        if (getActivity() instanceof EditActivity) {
            ((EditActivity) getActivity()).dropEdits();
        }
    }

    /**
     * Builds the product name from a fixed prefix plus templateName, so a null name ends up as the
     * text null through Java string concatenation, and passes worksId with the current discount
     * state. The dialog stays open behind the payment page.
     */
    public void openBuyPage() {
        String productName = "模板:" + templateName;
        PaymentMethodActivity.start(getContext(), productName, "10",
                worksId, 2, 1, VipPromotionManager.getInstance().getDiscountState(),
                "", "direct_design_save_pop_buy_singer", "");
    }

    /**
     * Opens the VIP page with this prompt's source tag; the dialog stays open.
     */
    public void openHdVipPage() {
        LoginNavigator.openVipPage(getContext(), "vippage_design_save_pop_hd");
    }

    /**
     * Same steps as event 17 in onEvent: broadcast first, then dismiss, since the save itself
     * happens in whoever receives the event.
     */
    public void confirmSave() {
        saveOrLogin();
        dismissAllowingStateLoss();
    }

    public void setShowPayLayout(boolean showPayLayout) {
        this.showPayLayout = showPayLayout;
    }

    public void setWorksId(long worksId) {
        this.worksId = worksId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Through reflection, sets DialogFragment's private mDismissed to false and mShownByMe to
     * true, the flags the library's own show sets before adding the fragment. If the fields cannot
     * be reached the exception is only printed and the add still goes ahead;
     * commitAllowingStateLoss lets it run even after the host has saved its state.
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            Object tObj = this;
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(tObj, false);
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(tObj, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the four views given this listener in onCreateView arrive here; any other id does
        // nothing.
        int viewId = v.getId();
        if (R.id.clayout_hd_vip == viewId) {
            openHdVipPage();
        } else if (R.id.clayout_hd_pay == viewId) {
            openBuyPage();
        } else if (R.id.txt_sd_desc == viewId) {
            confirmSave();
        } else if (R.id.txt_cancel == viewId) {
            closeDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args) {
            worksId = args.getLong("worksId");
            templateName = args.getString("templateName");
            showPayLayout = args.getBoolean("showPayLayout");
        }
        // Full width, content height, bottom gravity and the bottom-sheet animation; the
        // colourless ColorDrawable leaves the window background transparent so only the inflated
        // layout is drawn.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());
        // Outside taps do not close it, so tapping closed goes through txt_cancel and its
        // dropEdits call.
        getDialog().setCanceledOnTouchOutside(false);

        rootView = inflater.inflate(R.layout.view_design_save_prompt, container, false);
        ImageView hdVipIcon = rootView.findViewById(R.id.imgv_hd_vip_icon);
        payLayout = rootView.findViewById(R.id.clayout_hd_pay);
        descText = rootView.findViewById(R.id.txt_sd_desc);

        payLayout.setOnClickListener(this);
        descText.setOnClickListener(this);
        rootView.findViewById(R.id.clayout_hd_vip).setOnClickListener(this);
        rootView.findViewById(R.id.txt_cancel).setOnClickListener(this);

        // Paired with the removal in onDismiss, so event 17 is only handled while the dialog is
        // up.
        EventBroadcaster.getInstance().registerEventReceive(this);

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBroadcaster.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The purchase area stays only when all three hold: the caller asked for it, single
        // payment is enabled, and no agreement is required. For example, showPayLayout true with
        // single payment disabled still hides it.
        if (!showPayLayout || !AppConfigManager.getInstance().isSinglePaymentEnabled()
                || BaseApplication.getInstance().isAgreementRequired()) {
            payLayout.setVisibility(View.GONE);
        }

        // A worksId of 0 selects the shorter sd_desc_simple text; any other value, negatives
        // included, selects sd_desc.
        if (0 == worksId) {
            descText.setText(R.string.sd_desc_simple);
        } else {
            descText.setText(R.string.sd_desc);
        }
    }

    @Override
    public void onEvent(int eventType, Intent data) {
        // Any other event type is ignored.
        if (17 == eventType) {
            saveOrLogin();
            dismissAllowingStateLoss();
        }
    }
}
