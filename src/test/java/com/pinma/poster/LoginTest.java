package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.user.UserCache;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void phoneAndCodeLogInWithTheServersUser() {
        LoginActivity page = login("13800000001");
        assertTrue(page.isFinishing());
        assertTrue(UserCache.getInstance().isUserLogin());
        assertEquals("用户" + UserCache.getInstance().getUserId(), UserCache.getInstance().getUserName());
        assertFalse(UserCache.getInstance().isVip());
    }
}
