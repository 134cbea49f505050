/*
 * Shows a full-height bottom login sheet with two login buttons, a close button and a mask, and
 * records whether the user picked a login. showLogin adds this same instance through a fragment
 * transaction after setActivity has supplied the host, and isShowing blocks a second add until a
 * dismiss or destroy resets it. The button order follows the stored last login type, and each tap
 * acts after a 100 ms delay. Dismissing without a login choice calls LoginUtils.cancelLogin in
 * onDismiss.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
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
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.PreferenceUtils;

import java.lang.reflect.Field;

public class LoginDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read in onCreateView. Types 10 and 11 show the labels, and 10 also changes the button
     * resources; any other value, including the default -1, hides the labels.
     */
    private int lastLoginType;
    private View rootView;
    private TextView titleView;
    private ImageView closeView;
    private ImageView firstIconView;
    private TextView firstTextView;
    private ImageView secondIconView;
    private TextView secondTextView;


    private boolean loginCompleted = false;//是否完成登录操作，如果不是完成登录操作，取消复原登录状态
    /**
     * Host that showLogin adds the dialog to; unless setActivity has set it, showLogin returns
     * without showing.
     */
    private FragmentActivity activity;
    private boolean isShowing = false;//是否正在显示

    /**
     * Dismisses with loginCompleted still false, so onDismiss calls LoginUtils.cancelLogin.
     */
    private void cancelLogin(){
        dismissAllowingStateLoss();
    }

    private void loginWithPrimary(){
        BaseApplication.getInstance().onAppBackground();
        // Set before dismissing so onDismiss, which follows, skips cancelLogin.
        loginCompleted = true;
        dismissAllowingStateLoss();
    }

    private void loginWithSecondary(){
        // Follows the same order as loginWithPrimary, setting loginCompleted before the dismiss;
        // sign-in starts under request code 8001.
        BaseApplication.getInstance().startGoogleSignIn(8001);
        loginCompleted = true;
        dismissAllowingStateLoss();
    }

    /**
     * Clears isShowing so a later showLogin can add the dialog again.
     */
    @Override
    public void dismissAllowingStateLoss() {
        isShowing = false;
        super.dismissAllowingStateLoss();
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;

        if(this.activity != null){
            //注册登录
            BaseApplication.getInstance().onActivityEnter(this.activity);
            BaseApplication.getInstance().onActivityExit(this.activity);
        }
    }

    public void showLogin(@Nullable String tag){
        if(isShowing){
            return;
        }

        if(activity == null || activity.getSupportFragmentManager() == null){
            return;
        }

        // Reset for each showing, so a login chosen last time does not suppress the cancel in
        // onDismiss.
        loginCompleted = false;

        // Sets the private DialogFragment flags mDismissed and mShownByMe as show() does, because
        // the dialog is added by a hand-made transaction instead; a failed lookup is only printed,
        // and the add still goes ahead.
        try {
            Class fragmentClazz = DialogFragment.class;
            Object object = this;

            Field mDismissedField = fragmentClazz.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(object, false);

            Field mShownByMeField = fragmentClazz.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(object, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
        isShowing = true;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        // The close button is hidden at once, and the chosen action runs 100 ms later through a
        // Handler on the clicking thread's looper.
        closeView.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // With lastLoginType 10, btn_first runs loginWithPrimary and btn_second runs
                // loginWithSecondary; any other value reverses this.
                if(R.id.btn_first == id) {//第一个登录按钮
                    if(lastLoginType == 10){
                        loginWithPrimary();
                    } else {
                        loginWithSecondary();
                    }
                } else if(R.id.btn_second == id) {//第二个登录按钮
                    if(lastLoginType == 10){
                        loginWithSecondary();
                    } else {
                        loginWithPrimary();
                    }
                } else if (R.id.imgv_cancel == id || R.id.maskView == id){
                    cancelLogin();
                }
            }
        }, 100);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is the real screen height less the status bar, e.g. 2400 - 80 = 2320 px, so the
        // sheet fills the screen below the status bar.
        params.height = DensityUtil.getRealScreenHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext());
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_login, container, false);

        titleView = rootView.findViewById(R.id.txt_title);
        closeView = rootView.findViewById(R.id.imgv_cancel);
        firstIconView = rootView.findViewById(R.id.iv_btn_first);
        firstTextView = rootView.findViewById(R.id.tv_btn_first);
        secondIconView = rootView.findViewById(R.id.iv_btn_second);
        secondTextView = rootView.findViewById(R.id.tv_btn_second);

        rootView.findViewById(R.id.btn_first).setOnClickListener(this);
        rootView.findViewById(R.id.btn_second).setOnClickListener(this);
        rootView.findViewById(R.id.maskView).setOnClickListener(this);
        closeView.setOnClickListener(this);

        //获取上次登录方式
        lastLoginType = PreferenceUtils.getInt("PREF_LAST_LOGIN_TYPE", -1);

        // Both labels get 18 dp for types 11 and 10; only type 10 also sets the icon and text
        // resources of both buttons.
        if (lastLoginType == 11){
            rootView.findViewById(R.id.tv_last_used).getLayoutParams().height = DensityUtil.dp2px(18.0F);
            rootView.findViewById(R.id.tv_other_options).getLayoutParams().height = DensityUtil.dp2px(18.0F);
        } else if (lastLoginType == 10){
            rootView.findViewById(R.id.tv_last_used).getLayoutParams().height = DensityUtil.dp2px(18.0F);
            rootView.findViewById(R.id.tv_other_options).getLayoutParams().height = DensityUtil.dp2px(18.0F);

            firstIconView.setImageResource(R.drawable.ic_login_facebook);
            firstTextView.setText(R.string.facebook_login);
            secondIconView.setImageResource(R.drawable.ic_login_google);
            secondTextView.setText(R.string.google_login);
        } else {
            // Height 0 hides both labels for any other type.
            rootView.findViewById(R.id.tv_last_used).getLayoutParams().height = 0;
            rootView.findViewById(R.id.tv_other_options).getLayoutParams().height = 0;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reached through cancelLogin, a tap on maskView or any other dismissal; the two login
        // methods set loginCompleted first and so skip this.
        if(!loginCompleted){
            //如果不是完成登录
            LoginUtils.cancelLogin();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DeviceUtils.isOverseas()){
            titleView.setText(String.format("Sign in to %s", getString(R.string.app_name)));
        } else {
            titleView.setText(R.string.login);
        }

        // The close button becomes visible only 300 ms after the view is created.
        closeView.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeView.setVisibility(View.VISIBLE);
            }
        }, 300);
    }
}
