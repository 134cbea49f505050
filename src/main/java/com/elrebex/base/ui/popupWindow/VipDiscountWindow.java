/*
 * Shows a centered discount popup with a live hours-minutes-seconds countdown that closes it when
 * time runs out. A java.util.Timer ticks once a second on its own thread and posts each update
 * through a Handler to the thread that started the countdown, where the text views change.
 * showWindow adds the fragment to the activity given by setActivity, and onDismiss cancels the
 * timer. setDiscountValue and setBackgroundStyle write views created in onCreateView, so they only
 * work after the view exists.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Function: 会员折扣弹窗
 */
public class VipDiscountWindow extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView valueText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private ImageView backgroundImage;
    private FragmentActivity activity;

    /**
     * Created lazily on the thread that first calls startCountdown and reused by later calls.
     */
    private Handler handler = null;
    private Timer timer = null;

    /**
     * Each call replaces any running countdown, so at most one timer ticks at a time.
     */
    public void startCountdown(long endTimeSecond) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The Handler binds to the calling thread's looper, so this must run on a looper thread,
        // normally the main thread.
        if (handler == null) {
            handler = new Handler();
        }

        timer = new Timer();
        // First tick runs immediately (delay 0), then every 1000ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Remaining whole seconds from the end value minus the current epoch milliseconds;
                // a difference of 3,725,400 gives 3725.
                long remainSecond = (endTimeSecond - System.currentTimeMillis()) / 1000;
                if (handler != null) {
                    // Views are touched only in the posted update, never on the timer thread.
                    handler.post(() -> updateCountdown(remainSecond));
                }
            }

            private void updateCountdown(long remainSecond) {
                // Once the remainder goes negative the timer stops and the popup closes.
                if (remainSecond < 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // 倒计时结束，想办法把弹窗关闭掉
                    dismissAllowingStateLoss();
                    return;
                } else {
                    // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01", "02",
                    // "05"; hours are not capped at 24.
                    int hourValue = (int) (remainSecond / 3600);
                    int minuteValue = (int) (remainSecond % 3600 / 60);
                    int secondValue = (int) (remainSecond % 60);
                    // The countdown may start before onCreateView, so ticks before the views exist
                    // are skipped.
                    if (hourText != null && minuteText != null && secondText != null) {
                        hourText.setText(hourValue < 10 ? "0" + hourValue : String.valueOf(hourValue));
                        minuteText.setText(minuteValue < 10 ? "0" + minuteValue : String.valueOf(minuteValue));
                        secondText.setText(secondValue < 10 ? "0" + secondValue : String.valueOf(secondValue));
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * An empty value is ignored; a non-numeric one throws NumberFormatException.
     */
    public void setDiscountValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // Multiplies by ten and truncates: "0.8" shows 8 and "0.85" also shows 8.
        valueText.setText(String.valueOf((int) (Float.parseFloat(value) * 10)));
    }

    public void setBackgroundStyle(boolean isRedStyle) {
        if (isRedStyle) {
            backgroundImage.setImageResource(R.drawable.bg_vip_discount2);
        } else {
            backgroundImage.setImageResource(R.drawable.bg_vip_discount);
        }
    }

    public void setActivity(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    /**
     * Same manual add as in the trial popup: reflection marks the fragment as shown and not
     * dismissed, then a transaction adds it with state loss allowed; activity must already be set.
     */
    public void showWindow(@Nullable String tag) {
        try {
            Constructor<DialogFragment> constructor = DialogFragment.class.getConstructor();
            Object object = this;

            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(object, false);

            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(object, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_vip_discount_close == id) {
            dismissAllowingStateLoss();
        } else if (R.id.txt_vip_discount_use == id || R.id.txt_vip_discount_more == id) {
            // Accepting and "learn more" both open the same page with the same source tag, then
            // close the popup.
            LoginNavigator.openVipPage(activity, "vippage_vip_discount_pop");
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置窗口的位置
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // 此处可以设置dialog显示的位置
        params.width = DensityUtil.dp2px(287.0f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // 设置动画
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // 设置dialog背景
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.view_vip_discount, container, false);
        valueText = rootView.findViewById(R.id.txt_vip_discount_value);
        hourText = rootView.findViewById(R.id.txt_vip_discount_remaining_time_hour);
        minuteText = rootView.findViewById(R.id.txt_vip_discount_remaining_time_minute);
        secondText = rootView.findViewById(R.id.txt_vip_discount_remaining_time_second);
        backgroundImage = rootView.findViewById(R.id.imgv_vip_discount_bg);
        // 关闭
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        // 立即使用
        rootView.findViewById(R.id.txt_vip_discount_use).setOnClickListener(this);
        // 了解更多
        rootView.findViewById(R.id.txt_vip_discount_more).setOnClickListener(this);

        // The discount value is hidden whenever the application reports that an agreement is
        // required.
        valueText.setVisibility(BaseApplication.getInstance().isAgreementRequired() ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here stops further ticks after any dismissal, including the one the countdown
        // itself triggers.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
