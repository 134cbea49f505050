/*
 * Checks that a wrong login code shows the server's message as a toast, leaves the login page
 * open, and keeps the user logged out.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.user.UserCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginErrorTest extends AppTest {

    @Test
    public void aWrongCodeShowsTheServersMessageAndStaysLoggedOut() {
        // The second argument overrides the code that login sends.
        LoginActivity page = login("13800000002", "00000");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(UserCache.getInstance().isUserLogin());
    }
}
