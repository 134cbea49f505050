/*
 * A fixed-width prompt asking whether to throw away template edits. The close icon and the
 * continue button only dismiss it, which keeps the edits. The discard choice dismisses it and then
 * calls the listener's onDiscard.
 */
package com.dalnevel.poster.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.utils.DensityUtils;
import com.pinma.poster.R;

/**
 * 撤销编辑提示框
 */
public class VideoTemplateUndoEditPrompt extends Dialog {
    /**
     * Stays null unless a non-null listener is passed to setListener; while null, discard only
     * closes the prompt.
     */
    private OnUndoEditListener listener = null;

    public VideoTemplateUndoEditPrompt(@NonNull Context context) {
        this(context, R.style.dialog_transparent_notitle);
    }

    public VideoTemplateUndoEditPrompt(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_undo_edit_prompt, null);
        setContentView(root);
        ButterKnife.bind(this, root);
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the width to 269 dp through DensityUtils; the height comes from the window's
        // default layout params.
        lp.width = DensityUtils.dp(269.0F);
        window.setAttributes(lp);
    }

    @OnClick(R.id.imgv_undo_template_edit_close)
    public void onCloseClick() {
        dismiss();
    }

    @OnClick(R.id.txt_undo_template_edit_discard)
    public void onDiscardClick() {
        // Closes first, then reports the discard; without a listener, discard acts like close.
        dismiss();
        if (listener != null) {
            listener.onDiscard();
        }
    }

    @OnClick(R.id.btn_undo_template_edit_continue)
    public void onContinueClick() {
        // Acts exactly like the close icon; the edits are kept simply because nothing is reported.
        dismiss();
    }


    public void setListener(OnUndoEditListener listener) {
        // Null is ignored, so a listener, once set, stays in place.
        if (listener == null) return;
        this.listener = listener;
    }

    public interface OnUndoEditListener {
        void onDiscard();
    }
}
