/*
 * Shows a centered trial-offer popup, added to a host activity through a manual fragment
 * transaction. setActivity must run before showWindow, since the activity's fragment manager is
 * used to add it. The accept button hands a product id to the application's page handler and
 * closes the popup.
 */
package com.elrebex.base.ui.popupWindow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.DensityUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Function: 试用3天弹窗
 */
public class Vip3DayTrialWindow extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView moreText;
    /**
     * Also used by onClick, so it must remain set while the popup is visible.
     */
    private FragmentActivity activity;


    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Mirrors what DialogFragment.show does but commits with state loss allowed, so it can be
     * called after the activity has saved its state.
     */
    public void showWindow(@Nullable String tag) {
        try {
            Constructor<DialogFragment> constructor = DialogFragment.class.getConstructor();
            Object object = this;

            // Marks the fragment as not dismissed so a later dismiss is processed.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(object, false);

            // Marks the dialog as shown by this fragment, which is what lets dismiss remove it.
            // Reflection failures are only printed and the add still proceeds.
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(object, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Throws NullPointerException if setActivity was never called.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Uses dismiss, not dismissAllowingStateLoss, so closing after state is saved can throw.
        if (R.id.imgv_vip_discount_close == id) {
            this.dismiss();
        } else if (R.id.txt_vip_discount_use == id) {
            // True for any non-null activity; with none set, the tap does nothing and the popup
            // stays open.
            if (activity instanceof FragmentActivity) {
                BaseApplication.getInstance().onPageEnter(activity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID);
                this.dismiss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置窗口的位置
        Window window = getDialog().getWindow();
        // Same window setup as the other popups: no decor padding, 287dp width, wrapped height,
        // centered, animated, transparent background.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // 此处可以设置dialog显示的位置
        params.width = DensityUtil.dp2px(287.0f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // 设置动画
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // 设置dialog背景
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.view_vip_3day_trial, container, false);
        TextView valueText = rootView.findViewById(R.id.txt_vip_discount_value);
        moreText = rootView.findViewById(R.id.txt_vip_discount_more);
        // The price string is formatted into the resource's placeholder; the resource must contain
        // a matching format specifier.
        moreText.setText(String.format(getString(R.string.year_after_trial_ends), "$36.99"));

        // 关闭
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        // 立即使用
        rootView.findViewById(R.id.txt_vip_discount_use).setOnClickListener(this);

        return rootView;
    }
}
