/*
 * Shows a VIP discount popup that counts down the hours, minutes and seconds to an end time, and
 * opens the VIP page from its action buttons. onCreate inflates and binds the layout, which fills
 * the text-view fields that setDiscountValue and the countdown write to, so both must run after
 * binding. startCountdown runs a java.util.Timer that ticks once a second on its own thread. Each
 * tick passes the remaining seconds to a Handler, so the text views are only touched on the
 * Handler's thread. The Timer field is shared by startCountdown, the tick and the dismiss
 * listener, and whichever one ends the countdown cancels it and sets it to null.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.util.DensityUtils;
import com.pinma.poster.R;

import java.util.Timer;
import java.util.TimerTask;

public class VipDiscountWindow extends BasePopupWindow{

    @BindView(R.id.txt_vip_discount_remaining_time_hour)
    TextView mRemainingHourTxtView;
    @BindView(R.id.txt_vip_discount_remaining_time_minute)
    TextView mRemainingMinuteTxtView;
    @BindView(R.id.txt_vip_discount_remaining_time_second)
    TextView mRemainingSecondTxtView;
    @BindView(R.id.txt_vip_discount_value)
    TextView mDiscountValueTxtView;

    private Handler mHandler = null;
    private Timer mTimer = null;

    public VipDiscountWindow(Context context) {
        super(context);
    }

    /**
     * Scales the fraction by ten and truncates, so 0.85 gives 8.5 and shows as 8.
     * mDiscountValueTxtView is null until the layout is bound, so call this after onCreate.
     */
    public void setDiscountValue(float discount) {
        mDiscountValueTxtView.setText(String.valueOf((int)(discount * 10.0F)));
    }

    @Override
    protected void onCreate() {
        setBackgroundAlpha(0.4f);
        View view = View.inflate(context, R.layout.view_vip_discount, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        setWidth(DensityUtils.dpToPx(287.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // Stops the ticking however the popup closes, whether from the close icon, an action
        // button or the end of the countdown.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
    }

    @OnClick(R.id.imgv_vip_discount_close)
    public void onCloseClick() {
        dismiss();
    }

    @OnClick({R.id.txt_vip_discount_use, R.id.txt_vip_discount_more})
    public void onFunctionClick(View view) {
        VipActivity.startFromSource(context, "vippage_vip_discount_pop");
        dismiss();
    }

    /**
     * A second call replaces any running countdown instead of adding another timer.
     */
    public void startCountdown(final long endTimestamp) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The Handler binds to the Looper of the thread that first calls this method, and every
        // text update later runs there. The no-argument constructor throws on a thread without a
        // Looper.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mTimer = new Timer();
        // The first tick fires at once, with delay 0, and then every 1000 ms.
        mTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Integer division truncates toward zero, so the value stays 0 from 999 ms before
                // the end to 999 ms after it. It only turns negative once the end is a full second
                // past.
                final long remainingTime = (endTimestamp - System.currentTimeMillis()) / 1000;
                if (mHandler != null) {
                    mHandler.post(() -> updateRemainingTime(remainingTime));
                }
            }

            private void updateRemainingTime(long remainingTime) {
                // On expiry the timer is cancelled and nulled before dismiss, so the dismiss
                // listener finds nothing left to cancel.
                if (remainingTime < 0) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    dismiss();
                }else {
                    // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as
                    // 01, 02 and 05. Hours are not wrapped at 24, so 100 hours shows as 100.
                    int remainingHour = (int)(remainingTime / 3600);
                    int remainingMinute = (int)(remainingTime / 60 % 60);
                    int remainingSecond = (int)(remainingTime % 60);
                    // The fields become null once the bindings are cleared, and a tick posted
                    // before that can still run afterwards.
                    if (mRemainingHourTxtView != null && mRemainingMinuteTxtView != null && mRemainingSecondTxtView != null) {
                        mRemainingHourTxtView.setText(remainingHour < 10 ? "0" + remainingHour : String.valueOf(remainingHour));
                        mRemainingMinuteTxtView.setText(remainingMinute < 10 ? "0" + remainingMinute : String.valueOf(remainingMinute));
                        mRemainingSecondTxtView.setText(remainingSecond < 10 ? "0" + remainingSecond : String.valueOf(remainingSecond));
                    }
                }
            }
        }, 0, 1000);
    }
}
