/*
 * A full-width text-edit dialog anchored to the bottom of the screen, with the keyboard kept up.
 * The caller fills it through setContent and sets a listener. Tapping confirm passes the current
 * text to that listener and closes the dialog.
 */
package com.dalnevel.poster.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pinma.poster.R;

public class VideoTemplateTextEditDialog extends Dialog {
    /**
     * Filled in by ButterKnife.bind in the constructor, so it is usable from then on.
     */
    @BindView(R.id.et_template_text_edit_content)
    EditText mEditText = null;

    private OnTextEditListener listener = null;

    public VideoTemplateTextEditDialog(@NonNull Context context) {
        this(context, R.style.dialog_transparent_notitle);
    }

    public VideoTemplateTextEditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Inflated with no parent, so the root's layout params are not applied; width and gravity
        // are set on the window below instead.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_text_edit, null);
        setContentView(root);
        ButterKnife.bind(this, root);
        Window window = getWindow();
        // Without a window the content is still bound, but the sizing and keyboard settings are
        // skipped.
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // Asks for the keyboard whenever the dialog's window has focus. ADJUST_RESIZE shrinks the
        // window so the bottom-anchored field sits above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setContent(String content) {
        // Null leaves the field as it was; an empty string clears it.
        if (content == null) return;
        mEditText.setText(content);
        // Puts the cursor after the last character; for "abc" the selection is 3.
        mEditText.setSelection(content.length());
        mEditText.requestFocus();
    }

    @OnClick(R.id.txt_template_text_edit_confirm)
    public void onOkClick() {
        // With no listener the text is dropped, but the dialog still closes.
        if (listener != null && mEditText.getText() != null) {
            listener.onTextConfirm(mEditText.getText().toString());
        }
        dismiss();
    }

    public void setListener(OnTextEditListener listener) {
        // Null is ignored, so a listener, once set, cannot be cleared.
        if (listener == null) return;
        this.listener = listener;
    }

    public interface OnTextEditListener {
        /**
         * 用户确认编辑的文字
         *
         * @param text 编辑之后的文字
         */
        void onTextConfirm(String text);
    }

    @Override
    public void show() {
        super.show();
        // Focus is asked for again after the window appears, so the field gets the keyboard.
        mEditText.requestFocus();
    }
}
