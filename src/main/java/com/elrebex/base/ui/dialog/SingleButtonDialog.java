/*
 * A plain dialog with a text body and one button that dismisses it, sized to the screen width
 * minus a fixed side margin.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

public class SingleButtonDialog extends Dialog {
    private TextView contentText;
    private Button okButton;

    public SingleButtonDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_single_button, null, false);
        setContentView(rootView);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Leaves 41dp on each side: on a 1080px screen at 3px per dp this is 1080 - 123 * 2 =
            // 834px.
            layoutParams.width = (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(41.0f) * 2);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        contentText = rootView.findViewById(R.id.tvContent);
        okButton = rootView.findViewById(R.id.btnOk);
        // The button has no other action; callers only change its label.
        okButton.setOnClickListener(v -> onOkClick(v));
    }

    private void onOkClick(View view) {
        dismiss();
    }

    public void setButtonText(String okText) {
        okButton.setText(okText);
    }

    /**
     * LinkMovementMethod is set so clickable spans in the content respond to taps.
     */
    public void setContentText(CharSequence content) {
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(content);
    }
}
