/*
 * Calls the login navigator's static routes from a bare activity and reads each intent it starts
 * from that activity's shadow.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.util.LoginNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The router's choices in this (domestic) build: the poster main screen, the phone login, the domestic VIP page. */
public class LoginNavigatorTest extends AppTest {

    @Test
    public void theRouterOpensThisBuildsMainLoginAndVipPages() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity started = shadowOf(from);

        // The number given to startMainActivity must arrive unchanged as the EXTRA_APP_UPDATE
        // extra. The default of 0 makes a missing extra fail.
        LoginNavigator.startMainActivity(from, 2);
        Intent main = started.getNextStartedActivity();
        assertEquals(MainActivityForPoster.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("EXTRA_APP_UPDATE", 0));
        // The launch intent is checked for FLAG_ACTIVITY_NEW_TASK with a bit mask, since other
        // flags may also be set.
        assertTrue((LoginNavigator.getLaunchIntent(app, 0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LoginNavigator.startLogin(from);
        assertEquals(LoginActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());

        // after a login, only a VIP-page source reopens the VIP page
        LoginNavigator.navigateToLaunchSource(from, "vippage_mine_page");
        Intent vip = started.getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("vippage_mine_page", vip.getStringExtra("EXTRA_LAUNCH_SOURCE"));
        LoginNavigator.navigateToLaunchSource(from, "home_banner");
        // A null intent shows that the non-VIP source started no activity at all.
        assertNull(started.getNextStartedActivity());
    }
}
