/*
 * Shows a 269dp-wide prompt with three tappable views. The close icon and the continue button only
 * dismiss it. Discard dismisses it and then calls UndoEditListener.onDiscard. All three share
 * onClick, which picks the branch by view id.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

/**
 * 模板撤销编辑对话框
 */
public class UndoTemplateEditDialog extends Dialog implements View.OnClickListener {
    private UndoEditListener listener = null;

    public UndoTemplateEditDialog(@NonNull Context context) {
        this(context, R.style.dialog_transparent_notitle);
    }

    public UndoTemplateEditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // 添加undo提示的界面
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_undo_edit_prompt, null);
        setContentView(dialogLayout);

        dialogLayout.findViewById(R.id.imgv_undo_template_edit_close).setOnClickListener(this);
        dialogLayout.findViewById(R.id.btn_undo_template_edit_continue).setOnClickListener(this);
        dialogLayout.findViewById(R.id.txt_undo_template_edit_discard).setOnClickListener(this);

        // 设置界面属性
        Window window = getWindow();
        // Without a window the default width is kept; the click handlers are already attached by
        // this point.
        if(window == null) {
            return;
        }
        WindowManager.LayoutParams lps = window.getAttributes();
        lps.width = DensityUtil.dp2px(269.0F);
        window.setAttributes(lps);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.imgv_undo_template_edit_close == id ||  R.id.btn_undo_template_edit_continue == id){
            // Close and continue make no listener call, so the caller gets no signal for either
            // choice.
            dismiss();
        }
        else if(R.id.txt_undo_template_edit_discard == id) {
            // The dialog is dismissed first, so onDiscard runs after dismissal has started.
            dismiss();
            if(listener != null) {
                listener.onDiscard();
            }
        }
    }

    public void setListener(UndoEditListener listener) {
        // A null argument is ignored, keeping any earlier listener.
        if(listener == null) {
            return;
        }

        this.listener = listener;
    }

    public interface UndoEditListener{
        void onDiscard();
    }
}
