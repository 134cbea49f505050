/*
 * Covers phone-code login against the server, and the privacy alert that a WeChat tap brings up
 * before the terms are agreed.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void phoneAndCodeLogInWithTheServersUser() {
        LoginActivity page = login("13800000001");
        // A successful login finishes the page and leaves a logged-in, non-VIP user.
        assertTrue(page.isFinishing());
        assertTrue(UserCache.getInstance().isUserLogin());
        // The user name is a fixed prefix followed by the user's id.
        assertEquals("用户" + UserCache.getInstance().getUserId(), UserCache.getInstance().getUserName());
        assertFalse(UserCache.getInstance().isVip());
    }

    @Test
    public void thePrivacyAlertShowsWhenWechatLoginIsTappedBeforeAgreeing() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The pause lets the page settle before the alert's starting state is read.
        idle(1100);
        View alert = page.findViewById(R.id.customv_privacy_alert);
        assertEquals(View.GONE, alert.getVisibility());

        // the WeChat icon, drawn left of the centre by the account row
        View icons = page.findViewById(R.id.account_layout);
        // Drawing the row once into a bitmap of its own size runs its drawing code before the
        // touch is sent.
        icons.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(icons.getWidth(), icons.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // The x is the row's centre minus 56 dp minus one pixel. For example, a 1080-pixel row
        // with dp2px(56) = 168 gives 540 - 168 - 1 = 371.
        float x = icons.getWidth() / 2f - DensityUtil.dp2px(56) - 1;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap at y=1, near the row's top.
        icons.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        icons.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(View.VISIBLE, alert.getVisibility());

        // Agreeing both hides the alert and checks the terms box.
        alert.findViewById(R.id.txt_agree_and_use).performClick();
        assertEquals(View.GONE, alert.getVisibility());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_protocol)).isChecked());
    }
}
