/*
 * Shows a centred 317dp dialog that welcomes the user by app name and explains the terms. The
 * privacy policy and user agreement titles are embedded as tappable links that open
 * WebViewActivity on the URLs from UrlConfig. OK stores false under the preference key and marks
 * the dialog agreed, while cancel marks it not agreed, and both dismiss. Callers learn the outcome
 * through isAgreed.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.UrlConfig;

public class UserAgreementDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private TextView titleText;
    private TextView contentText;
    /**
     * False until OK is pressed. setWindowParams also resets it during construction.
     */
    private boolean agreed;

    public UserAgreementDialog(@NonNull Context context) {
        super(context);
        initViews();
        setWindowParams();
    }



    private void setWindowParams() {
        agreed = false;
        Window dialogWindow = this.getWindow();
        // Without a window, the width and gravity keep their defaults.
        if (dialogWindow == null) {
            return;
        }
        // Color 0 is fully transparent, so only the layout's own background shows behind the
        // content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置宽
        lp.width = DensityUtil.dp2px(317);
        //设置居中
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private void initViews() {
        rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.popup_window_user_agreement, null);
        this.setContentView(rootView);
        titleText = rootView.findViewById(R.id.txt_user_agreement_title);
        contentText = rootView.findViewById(R.id.txt_user_agreement_content);
        rootView.findViewById(R.id.btn_user_agreement_ok).setOnClickListener(this);
        rootView.findViewById(R.id.txt_user_agreement_cancel).setOnClickListener(this);


        // Each link covers its whole string. The two spans differ only in the title and URL they
        // open.
        SpannableString policySpannableString = new SpannableString(getContext().getString(R.string.privacy_policy));
        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(getContext(), getContext().getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(true);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its edges, so the
        // plain sentences appended around it stay unclickable.
        policySpannableString.setSpan(linkSpan, 0, policySpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userSpannableString = new SpannableString(getContext().getString(R.string.user_agreement));
        linkSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(getContext(), getContext().getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(true);
            }
        };
        userSpannableString.setSpan(linkSpan, 0, userSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleText.setText(getContext().getString(R.string.welcome_use) + " " + getContext().getString(R.string.app_name));
        contentText.setText(getContext().getString(R.string.agreement_desc1));
        contentText.append(policySpannableString);
        contentText.append(getContext().getString(R.string.agreement_desc2));
        contentText.append(userSpannableString);
        contentText.append(getContext().getString(R.string.agreement_desc3));
        // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * True only if OK was the last button pressed in this instance.
     */
    public boolean isAgreed() {
        return agreed;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_user_agreement_ok == viewId) {
            // Only OK writes this key. Cancel leaves it as it was.
            PreferenceUtils.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
            agreed = true;
            dismiss();
        } else if (R.id.txt_user_agreement_cancel == viewId) {
            agreed = false;
            dismiss();
        }
    }
}
