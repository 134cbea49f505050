/*
 * Supplies BaseDialogFragment's hooks for layout, theme, width and gravity, and adds a static
 * showDialog entry point. Both buttons close the fragment. Only the VIP button then opens the VIP
 * page.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

/**
 * Explains that the watermark goes away with VIP and offers the VIP page. It changes nothing by
 * itself: only a VIP purchase removes the watermark.
 */
public class DesignRemoveWatermarkDialog extends BaseDialogFragment implements View.OnClickListener {

    public static void showDialog(FragmentManager fragmentManager) {
        // A null manager shows nothing, so callers need no check of their own.
        if (fragmentManager == null) {
            return;
        }
        new DesignRemoveWatermarkDialog().showAllowingStateLoss(fragmentManager, "DesignRemoveWatermarkDialog");
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.txt_remove_watermark_vip).setOnClickListener(this);
        view.findViewById(R.id.txt_remove_watermark_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The fragment is dismissed first. The VIP page opens only for the VIP button's id, and
        // only while the fragment still has a context.
        dismissAllowingStateLoss();
        if (R.id.txt_remove_watermark_vip == v.getId() && getContext() != null) {
            LoginNavigator.openVipPage(getContext(), "vippage_remove_watermark");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_design_remove_watermark;
    }

    @Override
    public int getThemeStyle() {
        return R.style.dialog;
    }

    @Override
    public int getDialogWidth() {
        // The width is the screen width less 41dp on each side, the same as the other centered
        // dialogs here.
        return DensityUtil.getScreenWidth(requireContext()) - DensityUtil.dp2px(41.0f) * 2;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }
}
