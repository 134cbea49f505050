/*
 * Shows a prompt with a message and up to two buttons, sized to the screen width less a fixed
 * margin on each side. Callers build it, set the texts with setTexts or setTextsFromResIds,
 * register an OnButtonClickListener and call show. A tap on either button first cancels the dialog
 * and then reports which side was tapped to the listener. The views are filled in by
 * ButterKnife.bind in the constructor, so the text setters depend on the constructor having run.
 */
package com.dalnevel.poster.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.util.DensityUtils;
import com.pinma.poster.R;

/**
 * 提示对话框，包含内容文字和左右两个按钮
 */
public class BaseTipDialog extends Dialog {

    /**
     * Receives button taps, and each callback runs after cancel() has already been called on the
     * dialog.
     */
    public interface OnButtonClickListener {
        /**
         * 左侧按钮被点击
         */
        void onLeftClick();

        /**
         * 右侧按钮被点击
         */
        void onRightClick();
    }

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_give_up)
    TextView mTvGiveUp;
    @BindView(R.id.tv_save)
    TextView mTvSave;
    @BindView(R.id.divider)
    View mDivider;

    /**
     * Nothing in this class changes it, so both buttons always cancel the dialog.
     */
    private boolean dismissOnButtonClick = true;

    private OnButtonClickListener buttonListener;

    public BaseTipDialog(@NonNull Context context) {
        super(context, R.style.dialog);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip_base, null);
        // Binding must happen here because setTexts writes straight into these bound fields.
        ButterKnife.bind(this, view);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is the screen width minus 41 dp on each side. For example, on a 1080 px
            // screen where 41 dp is 123 px, the width is 1080 - 246 = 834 px.
            layoutParams.width = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(41.0f) * 2;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 设置文字
     *
     * @param contentId  内容文字Id
     * @param giveUpId   左侧按钮文字Id
     * @param confirmId 右侧按钮文字Id
     */
    public void setTextsFromResIds(@StringRes int contentId, @StringRes int giveUpId, @StringRes int confirmId) {
        // Strings are resolved through the application context, not the dialog's own context.
        Context context = DesignApplication.getAppContext();
        String content = context.getString(contentId);
        String giveUp = context.getString(giveUpId);
        String confirm = context.getString(confirmId);
        setTexts(content, giveUp, confirm);

    }

    /**
     * 设置文字
     * @param content   内容文字
     * @param giveUp    左侧按钮文字，如果该参数为空则不显示左侧按钮
     * @param confirm  右侧按钮文字
     */
    public void setTexts(String content, String giveUp, String confirm) {
        mTvContent.setText(content);
        mTvSave.setText(confirm);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the left button together
        // with its divider. The right button's visibility is not touched here.
        if (TextUtils.isEmpty(giveUp)) {
            mTvGiveUp.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            mTvGiveUp.setText(giveUp);
            mTvGiveUp.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_give_up)
    void clickLeftButton() {
        // cancel() is called before the callback, so the dialog is already being closed when
        // onLeftClick runs.
        if (dismissOnButtonClick) {
            cancel();
        }
        if (buttonListener != null) {
            buttonListener.onLeftClick();
        }
    }

    @OnClick(R.id.tv_save)
    void clickRightButton() {
        if (dismissOnButtonClick) {
            cancel();
        }
        if (buttonListener != null) {
            buttonListener.onRightClick();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }
}
