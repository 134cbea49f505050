/*
 * Shows a full-screen privacy consent panel whose description text embeds tappable links that open
 * the user agreement and privacy policy in WebViewActivity. The constructor inflates the layout,
 * wires the mask, close icon and agree button to onClick, and builds the linked text.
 * setAgreementLink rebuilds that same text with one extra link at the front. Tapping the mask or
 * close icon hides the panel, while agreeing only notifies the registered PrivacyAlertListener and
 * does not hide the panel itself.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.UrlConfig;

/**
 * 隐私政策弹窗
 */
public class PrivacyAlertView extends LinearLayout implements View.OnClickListener {
    /**
     * Holds the linked description; both the constructor and setAgreementLink rewrite it in full.
     */
    private TextView mTxtPrivacyDesc;

    /**
     * Built once in the constructor and appended again by setAgreementLink, so both text layouts
     * use the same link spans.
     */
    private SpannableString mSpanUserAgreement;
    private SpannableString mSpanPrivacyPolicy;

    /**
     * Null until setOnPrivacyAlertListener is called; onClick checks for null, so agreeing without
     * a listener does nothing.
     */
    private PrivacyAlertListener mPrivacyAlertListener;

    public PrivacyAlertView(Context context) {
        this(context, null);
    }

    public PrivacyAlertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout with this view as parent, so the findViewById calls below search the
        // inflated children.
        inflate(context, R.layout.view_privacy_alert, this);
        // Match-parent in both directions so the panel fills its parent.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTxtPrivacyDesc = findViewById(R.id.txt_privacy_desc);

        // 遮罩
        findViewById(R.id.llayout_mask).setOnClickListener(this);
        // 关闭
        findViewById(R.id.imgv_close).setOnClickListener(this);
        // 同意并使用
        findViewById(R.id.txt_agree_and_use).setOnClickListener(this);

        mSpanUserAgreement = new SpannableString(getContext().getString(R.string.user_agreement));
        // The span runs from 0 to length, so the whole title is tappable; the same string is
        // passed to WebViewActivity as the page title.
        mSpanUserAgreement.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                WebViewActivity.start(getContext(), getContext().getString(R.string.user_agreement), UrlConfig.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link styling first, then the colour is replaced and
                // the underline removed, so links show as plain coloured text.
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, mSpanUserAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSpanPrivacyPolicy = new SpannableString(getContext().getString(R.string.privacy_policy));
        mSpanPrivacyPolicy.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                WebViewActivity.start(getContext(), getContext().getString(R.string.privacy_policy), UrlConfig.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, mSpanPrivacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText clears old content, then the pieces are appended in order: desc1, user-agreement
        // link, desc2, privacy-policy link, full stop.
        mTxtPrivacyDesc.setText(getContext().getString(R.string.agreement_new_desc1));
        mTxtPrivacyDesc.append(mSpanUserAgreement);
        mTxtPrivacyDesc.append(getContext().getString(R.string.agreement_new_desc2));
        mTxtPrivacyDesc.append(mSpanPrivacyPolicy);
        mTxtPrivacyDesc.append("。");
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so the
        // links would not open.
        mTxtPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces the whole description rather than adding to it: the given title becomes a link
     * opening url, placed first and joined to the user-agreement link with "、". Calling it twice
     * keeps only the latest extra link.
     */
    public void setAgreementLink(String title, String url) {
        SpannableString spanTitle = new SpannableString(title);
        spanTitle.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // title and url are captured by this span, so a later call creates a new span and
                // leaves this one unchanged.
                WebViewActivity.start(getContext(), title, url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorUtils.parseColor("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, spanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        mTxtPrivacyDesc.setText(getContext().getString(R.string.agreement_new_desc1));
        mTxtPrivacyDesc.append(spanTitle);
        mTxtPrivacyDesc.append("、");
        mTxtPrivacyDesc.append(mSpanUserAgreement);
        mTxtPrivacyDesc.append(getContext().getString(R.string.agreement_new_desc2));
        mTxtPrivacyDesc.append(mSpanPrivacyPolicy);
        mTxtPrivacyDesc.append("。");
        mTxtPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Mask and close only hide the panel with GONE; the listener gets no callback for a
        // dismissal.
        if (R.id.llayout_mask == id || R.id.imgv_close == id) {
            setVisibility(View.GONE);
        } else if (R.id.txt_agree_and_use == id) {
            if (null != mPrivacyAlertListener) {
                mPrivacyAlertListener.onAgree();
            }
        }
    }

    public void setOnPrivacyAlertListener(PrivacyAlertListener l) {
        mPrivacyAlertListener = l;
    }

    public interface PrivacyAlertListener {
        void onAgree();
    }
}
