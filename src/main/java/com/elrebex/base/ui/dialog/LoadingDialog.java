/*
 * Shows a fixed-size loading popup whose window width is computed from the prompt text and whose
 * frame animation runs only between showLoading and dismissLoading. A cancel row starts hidden;
 * showCancelDelayed can reveal it later, growing the dialog, and a tap on it runs the stored
 * callback. setStyle swaps between two color schemes on the same views.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

/**
 * Function: loading框
 */
public class LoadingDialog extends Dialog {
    private TextView promptText;
    private ImageView loadingImage;
    private AnimationDrawable animationDrawable;
    private LinearLayout contentLayout;
    private TextView cancelText;
    private View dividerLine;
    /**
     * Set only when the cancel option is shown, cleared by dismissLoading; a cancel tap does
     * nothing while it is null.
     */
    private Runnable callback;

    /**
     * The prompt is measured at 15sp with a fresh TextPaint, so the window can be sized before
     * layout has run.
     */
    public LoadingDialog(@NonNull Context context, String prompt) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);

        contentLayout = this.findViewById(R.id.llayout_content);
        loadingImage = this.findViewById(R.id.imgv_loading);
        promptText = this.findViewById(R.id.txt_prompt);

        dividerLine = this.findViewById(R.id.view_line);
        cancelText = this.findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(view -> onCancelClick(view));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // An empty or null prompt keeps this at 0, which leaves the width at its 96dp minimum.
        int promptWidth = 0;
        if (!TextUtils.isEmpty(prompt)) {
            TextPaint paint = new TextPaint();
            paint.setTextSize(DensityUtil.sp2px(15.0f));
            promptWidth = (int) paint.measureText(prompt);
        }

        // Width is the prompt width plus 48dp of padding, never below 96dp. At 2px per dp, a
        // prompt measuring 120px gives max(120 + 96, 192) = 216px; a 60px prompt gives max(156,
        // 192) = 192px.
        params.width = Math.max(promptWidth + DensityUtil.dp2px(48.0f), DensityUtil.dp2px(96.0f));
        // 固定dialog大小
        params.height = DensityUtil.dp2px(96.0f);
        getWindow().setAttributes(params);
        // Empty prompts leave whatever text the layout already supplies.
        if (!TextUtils.isEmpty(prompt)) {
            promptText.setText(prompt);
        }

        // The drawable is loaded here but not started; showLoading starts it.
        animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_drawable_loading);
        loadingImage.setImageDrawable(animationDrawable);
    }

    private void onCancelClick(View view) {
        if (callback != null) {
            callback.run();
        }
    }

    // 显示取消选项
    private void showCancelOption(Runnable callback) {
        // Content layout and window are both raised from 96dp to 120dp so the divider and cancel
        // text fit below the spinner.
        this.callback = callback;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = DensityUtil.dp2px(120.0f);
        contentLayout.setLayoutParams(layoutParams);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 固定dialog大小
        params.height = DensityUtil.dp2px(120.0f);
        getWindow().setAttributes(params);

        dividerLine.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the animation before closing, so it does not keep running while hidden.
     */
    public void dismissLoading() {
        if (null != animationDrawable) {
            animationDrawable.stop();
        }
        callback = null;
        // dismiss can throw IllegalArgumentException when the window is no longer attached; it is
        // printed and swallowed so callers need not guard.
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only 0 and 1 are handled; any other value leaves the current background and colors
     * unchanged.
     */
    public void setStyle(int style) {
        if (style == 0) {
            contentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_shape));
            promptText.setTextColor(Color.parseColor("#ff999999"));
            dividerLine.setBackgroundColor(Color.parseColor("#ff999999"));
            cancelText.setTextColor(Color.parseColor("#ff999999"));
        } else if (1 == style) {
            contentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_shape_2));
            promptText.setTextColor(Color.parseColor("#ffffffff"));
            dividerLine.setBackgroundColor(Color.parseColor("#ff999999"));
            cancelText.setTextColor(Color.parseColor("#ffffffff"));
        }
    }

    // 延迟一定时间显示取消选项
    public void showCancelDelayed(int delayMillis, Runnable callback) {
        // Negative delays are ignored. Otherwise a Handler tied to the calling thread's looper
        // reveals the cancel row after the delay, so this must be called from a thread with a
        // looper.
        if (delayMillis < 0) {
            return;
        }

        // 延迟一定时间显示
        new Handler().postDelayed(() -> showCancelOption(callback), delayMillis);
    }

    /**
     * The animation is started before show so the first visible frame is already animating.
     */
    public void showLoading() {
        if (null != animationDrawable) {
            animationDrawable.start();
        }
        show();
    }

}
