/*
 * Draws three login icons as bitmaps in a row along the bottom edge instead of using child views.
 * A marker is drawn above the icon matching the last login type. Taps are mapped to listener
 * callbacks by comparing the x coordinate with the drawn positions. Positions are computed lazily
 * on the first draw from the view's size, and touch handling relies on them.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elrebex.base.util.DensityUtil;
import com.pinma.poster.R;

public class ThirdAccountLayout extends LinearLayout {
    private Bitmap qqIcon, wechatIcon, phoneIcon, lastLoginIcon;
    private Paint paint;
    /**
     * Pixel positions filled by computePositions. A value of 0 for qqX or iconY means not yet
     * computed.
     */
    private int qqX, wechatX, phoneX, iconY, iconWidth, iconHeight;
    /**
     * x of the last ACTION_DOWN, tested against the icon ranges on ACTION_UP.
     */
    private float touchX;
    private OnThirdAccountIconClickListener listener;

    public ThirdAccountLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadIcons();
    }

    private static final int INVALID_LAST_LOGIN = -1;
    /**
     * Types 1, 2 and 8 place the marker over the middle, left and right icons. 0 hides it, and
     * other values such as this -1 draw nothing.
     */
    private int lastLoginType = INVALID_LAST_LOGIN;

    private void computePositions() {
        // At width 1080, icon width 120 and 56dp = 168px: left = 540 - 120 - 168 = 252, middle =
        // 540 - 60 = 480, right = 540 + 168 = 708. That leaves equal 108px gaps on each side of
        // the middle icon.
        wechatX = getWidth() / 2 - iconWidth - DensityUtil.dp2px(56);
        qqX = getWidth() / 2 - iconWidth / 2;
        phoneX = getWidth() / 2 + DensityUtil.dp2px(56);
        iconY = getHeight() - iconHeight;
        // Clamped so a view shorter than the icon draws from the top.
        iconY = Math.max(iconY, 0);
    }

    private void loadIcons() {
        // Needed because a LinearLayout skips onDraw by default.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        qqIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_qq);
        wechatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_wechat);
        phoneIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_phone);
        lastLoginIcon = BitmapFactory.decodeResource(getResources(), R.drawable.last_login);
        // All three icons are laid out using the middle icon's size.
        iconWidth = qqIcon.getWidth();
        iconHeight = qqIcon.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Positions are computed on the first draw and then kept while both values are nonzero.
        if (qqX == 0 || iconY == 0) {
            computePositions();
        }
        canvas.drawBitmap(wechatIcon, wechatX, iconY, paint);
        canvas.drawBitmap(qqIcon, qqX, iconY, paint);
        canvas.drawBitmap(phoneIcon, phoneX, iconY, paint);

        if (lastLoginType == 0) {
            return;
        }
        // The marker sits directly above the icon row, with its left edge at the chosen icon's
        // center.
        int lastIconTop = iconY - lastLoginIcon.getHeight();
        int lastIconX = 0;
        switch (lastLoginType) {
            case 8:
                lastIconX = phoneX + iconWidth / 2;
                break;
            case 2:
                lastIconX = wechatX + iconWidth / 2;
                break;
            case 1:
                lastIconX = qqX + iconWidth / 2;
                break;
        }
        // Unmatched types leave lastIconX at 0, so no marker is drawn.
        if (lastIconX > 0) {
            canvas.drawBitmap(lastLoginIcon, lastIconX, lastIconTop, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width follows the spec size. Height ignores the spec and fits the icon row plus the
        // marker above it.
        int height = qqIcon.getHeight() + lastLoginIcon.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the default handling applies and taps are not mapped.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Only x is tested, in left, middle, right order. A tap in the gap between icons
                // matches none of them.
                if (touchX >= wechatX && touchX <= wechatX + wechatIcon.getWidth()) {
                    listener.onWechatLoginClick();
                } else if (touchX >= qqX && touchX <= qqX + qqIcon.getWidth()) {
                    listener.onQqLoginClick();
                } else if (touchX >= phoneX && touchX <= phoneX + phoneIcon.getWidth()) {
                    listener.onPhoneClick();
                }
                break;
        }
        // Every event is consumed while a listener is set.
        return true;
    }

    public void setLastLoginType(int lastLoginType) {
        this.lastLoginType = lastLoginType;
        // Redraws so the marker moves to the new icon.
        invalidate();
    }

    public void setOnThirdAccountIconClickListener(OnThirdAccountIconClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every method has an empty default: the domestic login page handles the WeChat and QQ taps,
     * the overseas page handles its Google sign-in and the third-party login progress.
     */
    public interface OnThirdAccountIconClickListener {
        /**
         * QQ按钮点击事件
         */
        default void onQqLoginClick() {}

        /**
         * Wechat按钮点击事件
         */
        default void onWechatLoginClick() {}

        /**
         * 手机号按钮点击事件
         */
        default void onPhoneClick() {}

        default void startGoogleSignIn() {}

        default void onThirdLoginStart() {}

        default void onThirdLoginEnd() {}

        default void onThirdLoginCancel() {}

        default void signOutThirdAccount() {}
    }
}
