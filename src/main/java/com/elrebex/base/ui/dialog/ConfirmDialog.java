/*
 * Used as build, then setContent, then setOnButtonClickListener, then show. A button click
 * dismisses the dialog first and then picks the callback by comparing the clicked view with the
 * two buttons. With no listener, the buttons only close the dialog. Back or other cancels call
 * neither callback.
 */
package com.elrebex.base.ui.dialog;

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

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

/**
 * Prompt with a message and two buttons: the left one cancels and the right one confirms. An
 * empty left text hides the left button. Either button closes the dialog before the listener
 * runs.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final TextView contentText;
    private final TextView cancelText;
    private final TextView confirmText;
    private final View divider;
    private ButtonClickListener listener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        setContentView(view);
        contentText = view.findViewById(R.id.txt_confirm_content);
        cancelText = view.findViewById(R.id.txt_confirm_cancel);
        confirmText = view.findViewById(R.id.txt_confirm_ok);
        divider = view.findViewById(R.id.view_confirm_divider);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The screen width less 41dp on each side.
            lp.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(41.0f) * 2;
            window.setAttributes(lp);
        }
    }

    /**
     * All three ids are resolved with getString, so each must be a real string resource. To hide
     * the cancel button, use the CharSequence overload with a null or empty cancel.
     */
    public void setContent(@StringRes int contentId, @StringRes int cancelId, @StringRes int confirmId) {
        Context context = getContext();
        setContent(context.getString(contentId), context.getString(cancelId), context.getString(confirmId));
    }

    public void setContent(CharSequence content, CharSequence cancel, CharSequence confirm) {
        contentText.setText(content);
        confirmText.setText(confirm);
        // A null or empty cancel hides both the cancel button and its divider, leaving confirm
        // alone. A later call with text shows them again, so the same dialog can be reused.
        if (TextUtils.isEmpty(cancel)) {
            cancelText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            cancelText.setText(cancel);
            cancelText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before either callback runs, and it closes even when no listener is
        // set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Buttons are told apart by view identity, not by id.
        if (v == confirmText) {
            listener.onConfirm();
        } else if (v == cancelText) {
            listener.onCancel();
        }
    }

    public interface ButtonClickListener {
        void onConfirm();

        void onCancel();
    }
}
