/*
 * Shows a prompt that steers the user toward the VIP page, with a 0.4 dim behind it. initView
 * inflates the layout and sizes the window. The close view only dismisses, while the experience
 * view routes to login or to the VIP page depending on UserCache and then dismisses.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.user.UserCache;
import com.dalnevel.poster.util.DensityUtils;
import com.pinma.poster.R;

public class UnlockPromptWindow extends BasePopupWindow {
    public UnlockPromptWindow(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setDimAmount(0.4f);

        View contentView = View.inflate(context, R.layout.window_unlock_prompt, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        // Width is the screen width minus dip2px(48), so the window never spans the full screen;
        // height follows the content.
        setWidth(DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(48));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @OnClick(R.id.imgv_close)
    public void onCloseClick() {
        this.dismiss();
    }

    @OnClick(R.id.txt_experience)
    public void onExperienceClick() {
        // Logged-out users go to login and others go straight to the VIP page; both calls carry
        // the same source tag, and the window dismisses either way.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(context, "vippage_unlock_pop");
        } else {
            VipActivity.startFromSource(context, "vippage_unlock_pop");
        }
        this.dismiss();
    }
}
