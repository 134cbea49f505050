/*
 * Shows a full-width dialog at the bottom of the screen for editing template text, and hands the
 * result to a TextEditListener when the confirm view is tapped. The constructor inflates the
 * layout and sets the window so the soft keyboard stays visible and the window resizes above it.
 * setInitialText seeds the field, and show moves focus into it. Confirming always dismisses the
 * dialog, with or without a listener.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.elrebex.base.R;

/**
 * 编辑模板文本对话框
 */
public class TemplateTextEditDialog extends Dialog {
    private EditText inputView = null;
    private TextEditListener listener = null;

    public TemplateTextEditDialog(@NonNull Context context) {
        this(context, R.style.dialog_transparent_notitle);
    }

    public TemplateTextEditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // 加载文本编辑对话框的布局
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_text_edit, null);
        setContentView(dialogLayout);
        inputView = dialogLayout.findViewById(R.id.et_template_text_edit_content);
        dialogLayout.findViewById(R.id.txt_template_text_edit_confirm).setOnClickListener(v -> {
            onConfirmClicked(v);
        });

        // Without a window the layout is still set and the confirm handler is still wired; only
        // the sizing and keyboard settings are skipped.
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void onConfirmClicked(View view) {
        // The text reaches the listener only when one is set, and the listener runs before the
        // dialog is dismissed.
        if(listener != null && inputView.getText() != null) {
            listener.onTextConfirmed(inputView.getText().toString());
        }
        dismiss();
    }

    public void setInitialText(String text) {
        if(text != null) {
            inputView.setText(text);
            // Puts the cursor after the last character so typing appends; for example, "Hello"
            // gives selection 5.
            inputView.setSelection(text.length());
            inputView.requestFocus();
        }
    }

    public void setListener(TextEditListener listener) {
        // A null argument is ignored rather than clearing the listener, so a listener set once
        // cannot be removed through this method.
        if(listener == null) {
            return;
        }

        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();

        // Focus is requested after super.show() so the field has it once the window is showing;
        // with SOFT_INPUT_STATE_ALWAYS_VISIBLE this brings up the keyboard.
        inputView.requestFocus();
    }

    public interface TextEditListener {
        void onTextConfirmed(String text);
    }
}
