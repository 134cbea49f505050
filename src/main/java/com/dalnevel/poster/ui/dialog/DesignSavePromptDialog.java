/*
 * Shows a bottom-anchored prompt when a design is saved, offering a one-time HD purchase, a VIP
 * upgrade or a plain SD save. showPrompt stores the product id, template name and HD flag in the
 * fragment arguments and in fields, and onCreateView reads them back from the arguments before the
 * layout is bound. onViewCreated then hides the HD purchase row and the VIP icon as those values
 * and an app-wide switch require. While shown, the dialog listens on the app EventBus and closes
 * on event type 17; on any dismissal it stops listening and posts event type 3.
 */
package com.dalnevel.poster.ui.dialog;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.PaymentMethodActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.k.AppConfig;
import com.dalnevel.poster.k.AppInitManager;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.model.EditContent;
import com.pinma.poster.R;

import java.lang.reflect.Field;

public class DesignSavePromptDialog extends DialogFragment implements EventBus.EventReceiver{
    private View rootView;
    private String templateName; //模板名称
    private long productId;
    private boolean supportHdPay; //是否显示HD一次性付费

    @BindView(R.id.txt_sd_desc)
    TextView mSDDescTxtView;
    @BindView(R.id.clayout_hd_pay)
    ConstraintLayout mHDPayLayout;
    @BindView(R.id.imgv_hd_vip_icon)
    ImageView mHDVipIconImgView;

    /**
     * Returns without showing anything when fragmentManager is null. The values go into the
     * arguments because those are restored when the fragment is recreated; the setter calls only
     * fill this instance's fields.
     */
    public static void showPrompt(FragmentManager fragmentManager, long productId, String templateName, boolean supportHdPay) {
        if (null == fragmentManager) {
            return;
        }

        DesignSavePromptDialog promptDialog = new DesignSavePromptDialog();
        Bundle args = new Bundle();
        args.putLong("productId", productId);
        args.putString("templateName", templateName);
        args.putBoolean("supportHdPay", supportHdPay);
        promptDialog.setArguments(args);
        promptDialog.setProductId(productId);
        promptDialog.setTemplateName(templateName);
        promptDialog.setSupportHdPay(supportHdPay);
        promptDialog.showAllowingStateLoss(fragmentManager, "");
    }

    public void setSupportHdPay(boolean supportHdPay) {
        this.supportHdPay = supportHdPay;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Adds the dialog through a transaction committed with state loss allowed, so it can be shown
     * after the host has saved its state, where a plain show() would throw. Beforehand it sets, by
     * reflection, the same two private DialogFragment flags that show() sets; if that reflection
     * fails, the trace is printed and the transaction still runs.
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            DialogFragment dialogFragment = this;
            Field dismissField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(dialogFragment,false);
            Field shownField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownField.setAccessible(true);
            shownField.set(dialogFragment,true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Event type 17 closes the dialog; every other event type is ignored.
     */
    @Override
    public void onResult(int eventType, Intent data) {
        switch (eventType) {
            case 17:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.txt_cancel)
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments win over the fields set by showPrompt; when there are no arguments the fields
        // keep their setter values.
        Bundle args = getArguments();
        if (null != args) {
            productId = args.getLong("productId");
            templateName = args.getString("templateName");
            supportHdPay = args.getBoolean("supportHdPay");
        }
        // Stretches the window to full width and content height, pins it to the bottom edge with
        // the bottom-sheet animation, and drops the default padding and background.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;
        attr.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.view_design_save_prompt, container, false);
        ButterKnife.bind(this, rootView);
        // Registered here and unregistered in onDismiss, so events reach the dialog from view
        // creation until dismissal.
        EventBus.getInstance().registerEventReceive(this);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // After the base dismissal, stops listening and, when an edit is in progress, posts event
        // type 3 with its works id; with no EditContent nothing is posted.
        super.onDismiss(dialog);
        EventBus.getInstance().unregisterEventReceive(this);
        EditContent editContent = AppConfig.getInstance().getEditContent();
        if (null != editContent) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
            EventBus.getInstance().post(intent, 3);
        }
    }

    @OnClick(R.id.clayout_hd_pay)
    public void onHDPayClick() {
        // The payment title is the template name behind a fixed prefix; the other arguments are
        // fixed values for this entry point.
        String name = "模板:" + templateName;
        PaymentMethodActivity.start(getContext(), name, "10", productId, 2, "", "direct_design_save_pop_buy_singer");
    }

    @OnClick(2131230904)
    public void onHDVipClick() {
        VipActivity.startFromSource(getContext(), "vippage_design_save_pop_hd");
    }

    @OnClick(R.id.txt_sd_desc)
    public void onSDClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The HD purchase row stays visible only when both the caller's supportHdPay and the
        // app-wide HD pay switch are true; either one false hides it.
        if (!supportHdPay ||!AppInitManager.getInstance().isHdPayEnabled()) {
            mHDPayLayout.setVisibility(View.GONE);
        }

        // A productId of 0 hides the VIP icon and swaps the SD description for its simpler text.
        if (0 == productId) {
            mHDVipIconImgView.setVisibility(View.GONE);
            mSDDescTxtView.setText(R.string.sd_desc_simple);
        }
    }
}
