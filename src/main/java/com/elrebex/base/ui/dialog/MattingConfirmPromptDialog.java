/*
 * Bottom sheet offering a VIP option, a daily free matting option and a cancel option. The VIP and
 * free options dismiss the sheet and then call the MattingPromptListener if one is set. When the
 * view is built, it reads a stored first-show timestamp. If that timestamp falls on an earlier
 * calendar day than now, it resets the stored usage count to 0, then shows how many free uses
 * remain. The free option is disabled once the count reaches 1.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elrebex.base.R;
import com.elrebex.base.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MattingConfirmPromptDialog extends DialogFragment implements View.OnClickListener{
    private View mRootView;
    private TextView descView;

    private MattingPromptListener mPromptListener;

    public void onCancelClicked() {
        dismissAllowingStateLoss();
    }

    public void onVipClicked() {
        dismissAllowingStateLoss();
        if (mPromptListener != null) {
            mPromptListener.onVip();
        }
    }

    public void onFreeMattingClicked() {
        dismissAllowingStateLoss();
        if (mPromptListener != null) {
            mPromptListener.onFreeMatting();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. Only the three views wired at the end of onCreateView reach here.
        int viewId = v.getId();
        if(R.id.clayout_hd_vip == viewId) {
            onVipClicked();
        } else if (R.id.txt_sd_free_matting_desc == viewId) {
            onFreeMattingClicked();
        } else if (R.id.txt_cancel == viewId) {
            onCancelClicked();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去掉padding,使dialog宽度占满屏幕
        Window window = getDialog().getWindow();
        // Clearing the decor padding and using MATCH_PARENT width with BOTTOM gravity makes the
        // sheet span the screen width and sit at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        mRootView = inflater.inflate(R.layout.dialog_matting_confirm_prompt, container, false);
        descView = mRootView.findViewById(R.id.txt_sd_free_matting_desc);

        // Defaults to -1 when nothing is stored. The formatters below treat the value as epoch
        // milliseconds.
        long firstShowTime = PreferenceUtils.getLong("PREF_FREE_MATTING_FIRST_SHOW_TIMESTAMP", -1);
        SimpleDateFormat dformat = new SimpleDateFormat("dd");
        SimpleDateFormat mformat = new SimpleDateFormat("MM");
        SimpleDateFormat yformat = new SimpleDateFormat("yyyy");
        int fYear = Integer.valueOf(yformat.format(firstShowTime));
        int fMonth = Integer.valueOf(mformat.format(firstShowTime));
        int fDay = Integer.valueOf(dformat.format(firstShowTime));
        // Resets the used count when the stored day is earlier than today, comparing year, then
        // month, then day. Calendar.MONTH is zero-based, hence the +1. With stored month 3 and
        // Calendar.MONTH 2, 3 == 2 + 1, so the day decides, and a stored day of 5 against today's
        // 6 resets the count.
        if (fYear < Calendar.getInstance().get(Calendar.YEAR)) {
            PreferenceUtils.putInt("PREF_FREE_MATTING_TIMES", 0);
        } else if (fYear == Calendar.getInstance().get(Calendar.YEAR)) {
            if (fMonth < Calendar.getInstance().get(Calendar.MONTH) + 1) {
                PreferenceUtils.putInt("PREF_FREE_MATTING_TIMES", 0);
            } else if (fMonth == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                if (fDay < Calendar.getInstance().get(Calendar.DATE)) {
                    PreferenceUtils.putInt("PREF_FREE_MATTING_TIMES", 0);
                }
            }
        }
        int usedTimes = PreferenceUtils.getInt("PREF_FREE_MATTING_TIMES", 0);
        // Allows one free use per day: used 0 leaves 1, and used 1 leaves 0.
        int leftTimes = 1 - usedTimes;
        descView.setText(String.format(getString(R.string.sd_no_watermark_format), leftTimes));
        // A count of exactly 1 disables the free option and makes it non-clickable, so onClick
        // cannot route it. Any other count leaves it enabled.
        if(usedTimes == 1) {
            descView.setEnabled(false);
            descView.setClickable(false);
            descView.setTextColor(Color.parseColor("#FF666666"));
        } else {
            descView.setEnabled(true);
            descView.setClickable(true);
            descView.setTextColor(Color.parseColor("#FF333333"));
        }

        mRootView.findViewById(R.id.clayout_hd_vip).setOnClickListener(this);
        descView.setOnClickListener(this);
        mRootView.findViewById(R.id.txt_cancel).setOnClickListener(this);
        return mRootView;
    }

    public void setOnSavePromptListener(MattingPromptListener listener) {
        mPromptListener = listener;
    }

    public interface MattingPromptListener{
        void onVip();
        void onFreeMatting();
    }
}
