/*
 * Used as build, then set listener, then show. Confirm reads the text when it is clicked. The same
 * EditText is kept between shows, so text typed earlier is still there if the dialog is shown
 * again.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

/**
 * Asks the user to type a confirmation text. Confirm passes the trimmed text to the listener;
 * both buttons close the dialog.
 */
public class InputDialog extends Dialog implements View.OnClickListener {
    private final EditText inputEdit;
    private final TextView cancelText;
    private final TextView confirmText;
    private DialogButtonClickListener listener;

    public InputDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input, null);
        setContentView(view);
        inputEdit = view.findViewById(R.id.edt_input_content);
        cancelText = view.findViewById(R.id.txt_input_cancel);
        confirmText = view.findViewById(R.id.txt_input_confirm);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the screen width less 41dp on each side.
            lp.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(41.0f) * 2;
            window.setAttributes(lp);
        }
    }

    public void setOnDialogButtonClickListener(DialogButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, and it closes even with no listener set.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == confirmText) {
            // Only leading and trailing spaces are trimmed, so "  yes " becomes "yes". Empty input
            // still calls onConfirm with "", and the caller must check it.
            listener.onConfirm(inputEdit.getText().toString().trim());
        } else if (v == cancelText) {
            listener.onCancel();
        }
    }

    public interface DialogButtonClickListener {
        void onCancel();

        void onConfirm(String text);
    }
}
