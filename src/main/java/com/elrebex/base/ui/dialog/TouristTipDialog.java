/*
 * Shows a prompt dialog with a title, a message, a save button and an optional give-up button,
 * sized to the screen width minus a margin on each side. Texts come from setTexts or its
 * resource-id variant. An empty give-up text hides that button and its divider, leaving only save.
 * Both buttons go through onClick to onGiveUp or onSave, which cancel the dialog first while
 * cancelOnButtonClick is true and then notify the TipDialogListener if one is set.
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

public class TouristTipDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView saveView;
    private TextView giveUpView;
    private View dividerView;

    private TipDialogListener listener;
    /**
     * Starts as true and has no setter in this class, so each button press cancels the dialog
     * before the listener is called.
     */
    private boolean cancelOnButtonClick =true;

    public TouristTipDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        // This local holds the whole inflated layout and shadows the TextView field of the same
        // name, so the message view is assigned through this.contentView.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip_tourist, null);
        setContentView(contentView);

        titleView = contentView.findViewById(R.id.tv_title);
        this.contentView = contentView.findViewById(R.id.tv_content);
        giveUpView = contentView.findViewById(R.id.tv_give_up);
        saveView = contentView.findViewById(R.id.tv_save);
        dividerView = contentView.findViewById(R.id.divider);

        giveUpView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Leaves a 41dp margin on each side; for example, on a 1080px-wide screen where
            // dp2px(41) returns 123, the width is 1080 - 246 = 834px.
            params.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(41.0F) * 2;
            window.setAttributes(params);
        }
    }

    void onGiveUp() {
        if (cancelOnButtonClick) {
            // cancel() is used, so any cancel listener on the Dialog also fires, and it runs
            // before the TipDialogListener callback.
            cancel();
        }
        if (listener != null) {
            listener.onGiveUp();
        }
    }

    void onSave() {
        if (cancelOnButtonClick) {
            cancel();
        }
        if (listener != null) {
            listener.onSave();
        }
    }

    public void setTextResources(@StringRes int titleTextResId,
                                 @StringRes int contentTextResId,
                                 @StringRes int giveUpTextResId,
                                 @StringRes int saveTextResId)
    {
        setTexts(getContext().getString(titleTextResId), getContext().getString(contentTextResId),
                getContext().getString(giveUpTextResId), getContext().getString(saveTextResId));
    }

    /**
     * The arguments are ordered cancel text, then confirm text; confirmText goes to saveView and
     * canelText to giveUpView.
     */
    public void setTexts(String title, String content, String canelText, String confirmText) {
        titleView.setText(title);
        contentView.setText(content);
        saveView.setText(confirmText);
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the give-up
        // button together with its divider.
        if (TextUtils.isEmpty(canelText)) {
            giveUpView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            giveUpView.setText(canelText);
            giveUpView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        if (R.id.tv_give_up == v.getId()) {
            onGiveUp();
        } else if (R.id.tv_save == v.getId()) {
            onSave();
        }
    }

    public void setOnButtonClickListener(TipDialogListener listener) {
        // Unlike the setters in the template dialogs, this one accepts null and so clears the
        // listener.
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface TipDialogListener {

        void onGiveUp();

        void onSave();
    }
}
