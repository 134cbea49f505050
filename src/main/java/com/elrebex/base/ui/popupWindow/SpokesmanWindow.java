/*
 * Shows a centered promotional popup as a DialogFragment, with part of its tip text colored. The
 * action button sends logged-out users to login and leaves the popup open; logged-in users get the
 * popup closed and, when a URL is configured, a web page opened. All window sizing and view wiring
 * happen in onCreateView.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.UrlConfig;
import com.elrebex.base.user.UserCache;

/**
 * Function:推广弹窗
 */
public class SpokesmanWindow extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView tipText;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // dismissAllowingStateLoss is used so closing after the activity saved its state does not
        // throw.
        if (R.id.imgv_spokesman_close == id) {
            // 关闭
            this.dismissAllowingStateLoss();
        } else if (R.id.txt_become_spokesman == id) {
            // Logged-out users go to login and the popup stays visible for a second attempt.
            if (!UserCache.getInstance().isUserLogin()) {
                LoginNavigator.startLogin(getContext());
            } else {
                this.dismissAllowingStateLoss();
                String spokesmanUrl = UrlConfig.getSpokesmanUrl();
                // An empty URL closes the popup without opening anything.
                if (!TextUtils.isEmpty(spokesmanUrl)) {
                    WebViewActivity.startWithOptions(getContext(), "", spokesmanUrl, false, true, "", "");
                }
            }
        }
    }

    /**
     * Assumes getDialog() is non-null here, as it is when shown as a dialog.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置窗口的位置
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Removes decor padding, fixes the width at 256dp with wrapped height, centers the window,
        // applies the animation style, and replaces the background with a default ColorDrawable,
        // whose color 0 is transparent, so only the inflated layout's own shape shows.
        WindowManager.LayoutParams params = window.getAttributes();
        // 此处可以设置dialog显示的位置
        params.width = DensityUtil.dp2px(256.0f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // 设置动画
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // 设置dialog背景
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.view_spokesman, container, false);
        tipText = rootView.findViewById(R.id.txt_spokesman_content);
        // 关闭
        rootView.findViewById(R.id.imgv_spokesman_close).setOnClickListener(this);
        // 成为推广员
        rootView.findViewById(R.id.txt_become_spokesman).setOnClickListener(this);

        SpannableString spannableString = new SpannableString(getString(R.string.spokesman_tip_content));
        // Colors characters at indices 11 through 14; the string resource must be at least 15
        // characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.parseColor("#E90401")), 11, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
