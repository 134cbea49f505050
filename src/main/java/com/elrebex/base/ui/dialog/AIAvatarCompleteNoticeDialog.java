/*
 * A notice dialog that tells the user how many hours an AI avatar job takes and whether they will
 * be notified when it completes. showNotice creates the dialog, stores the hour count and shows
 * it. initViews then formats the description with that count and picks the prompt from the current
 * notification permission. The OK button opens notification settings only when notifications are
 * off, and both buttons dismiss the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

public class AIAvatarCompleteNoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Defaults to 1 and is read only in initViews, so setTakeHours must run before the view is
     * created, as showNotice does.
     */
    private int takeHours = 1;

    private TextView descText;
    private TextView promptText;

    public static void showNotice(FragmentManager fragmentManager, int takeHours) {
        // A null manager makes the call do nothing.
        if (fragmentManager == null) {
            return;
        }

        AIAvatarCompleteNoticeDialog dialog = new AIAvatarCompleteNoticeDialog();
        dialog.setTakeHours(takeHours);
        dialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public int getDialogWidth() {
        return DensityUtil.dp2px(297);
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        descText = view.findViewById(R.id.txt_take_hour_desc);
        promptText = view.findViewById(R.id.txt_prompt);
        view.findViewById(R.id.imgv_close).setOnClickListener(this);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);

        descText.setText(String.format(getString(R.string.ai_avatar_take_hour_desc_format), takeHours));
        // The permission is checked when the view is built, so enabling notifications while the
        // dialog is open does not change this prompt.
        boolean enabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        if (enabled) {
            promptText.setText(R.string.complete_notice_prompt2);
        } else {
            promptText.setText(R.string.complete_notice_prompt);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ai_avatar_complete_notice;
    }

    @Override
    public int getThemeStyle() {
        return R.style.BottomDialogStyle;
    }

    public void setTakeHours(int takeHours) {
        this.takeHours = takeHours;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.imgv_close == viewId) {
            dismissAllowingStateLoss();
        } else if (R.id.txt_ok == viewId) {
            // Checked again at click time instead of reusing the result from initViews, so a
            // change made since then is seen.
            boolean enabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            if (!enabled) {
                LoginNavigator.openNotificationSettings(getContext());
            }
            dismissAllowingStateLoss();
        }
    }
}
