/*
 * Shows a centered, fixed-width dialog asking the user to accept the privacy policy and the user
 * agreement, whose titles appear in the body as underlined links that open WebViewActivity. The
 * constructor builds the views before it sizes the window. Tapping agree writes false under the
 * PREF_NEED_USER_AGREEMENT_POPUPWINDOW preference, sets agreed and dismisses, while tapping cancel
 * clears agreed and dismisses. Callers read the outcome through isAgreed once the dialog closes.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.PrefUtil;
import com.dalnevel.poster.util.UrlConfig;
import com.pinma.poster.R;

public class UserAgreementPopupWindow extends Dialog {

    private View contentView;
    /**
     * Outcome of the dialog: true only after the agree button, false otherwise.
     */
    private boolean agreed;
    @BindView(R.id.txt_user_agreement_title)
    TextView mTitleTxtView;

    @BindView(R.id.txt_user_agreement_content)
    TextView mTxtView;

    public UserAgreementPopupWindow(@NonNull Context context) {
        super(context);
        initViews();
        setupWindow();
    }

    private void setupWindow() {
        // agreed starts false, so closing the dialog by any way other than the agree button reads
        // as not agreed.
        agreed = false;
        Window window = getWindow();
        // Without a window, the dialog keeps its default size and background.
        if (window == null) {
            return;
        }

        // A transparent background keeps the default dialog background from being drawn behind the
        // layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixed width of dp2px(317), centered; the height is left as the window attributes already
        // have it.
        layoutParams.width = DensityUtils.dp2px(317);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_user_agreement, null);
        setContentView(contentView);
        // Binding follows setContentView and looks the fields up in contentView directly.
        ButterKnife.bind(this,contentView);

        // The span covers the whole title string, from 0 to its length, so every character opens
        // the policy page.
        SpannableString policy = new SpannableString("隐私权政策");
        policy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(UserAgreementPopupWindow.this.getContext(), "隐私权政策", UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Link colour and underline are set after super so they override the paint
                // defaults.
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(true);
            }
        }, 0, policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString agreement = new SpannableString("用户协议");
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(UserAgreementPopupWindow.this.getContext(), "用户协议", UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(true);
            }
        }, 0, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The title joins a fixed greeting with the app_name string resource.
        mTitleTxtView.setText("欢迎使用"+ getContext().getString(com.umeng.R.string.app_name));
        mTxtView.setText("为了加强对您个人信息的保护，请阅读并确认“");
        // Appending the SpannableString keeps its ClickableSpan in the text view's content, so the
        // link stays tappable in the middle of the sentence.
        mTxtView.append(policy);
        mTxtView.append("”和“");
        mTxtView.append(agreement);
        mTxtView.append("”，我们将严格按照政策内容使用和保护您的个人信息，为您提供更好的服务。");
        // ClickableSpan receives taps only when the text view uses a link movement method.
        mTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public boolean isAgreed() {
        return agreed;
    }

    @OnClick(R.id.btn_user_agreement_ok)
    void clickAgreeTxtView() {
        // The preference is written before dismissing, so it is stored even if the caller never
        // checks isAgreed.
        PrefUtil.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        agreed = true;
        dismiss();
    }

    @OnClick(R.id.txt_user_agreement_cancel)
    void clickDisAgreeTxtView() {
        // Reset explicitly so a dialog shown again after an earlier agree reports the new choice.
        agreed = false;
        dismiss();
    }
}
