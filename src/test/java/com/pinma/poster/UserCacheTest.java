/*
 * Drives UserCache with server-shaped replies parsed by Gson. A reply without a token leaves the
 * user signed out and not VIP, a token signs them in, VIP follows whether vipExpireTime lies ahead
 * of the current time, visitor state follows isVisitor until changeVisitorToNormal, and
 * clearUserInfo resets login, VIP and user id.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.google.gson.Gson;

import org.junit.Test;

/** Login, visitor and VIP state, read only from the user info the server sent (in the server's JSON shape). */
public class UserCacheTest extends AppTest {

    private static UserInfo reply(String json) {
        return new Gson().fromJson(json, UserInfo.class);
    }

    @Test
    public void vipFollowsTheServersExpiryAndLogoutForgetsTheUser() {
        UserCache cache = UserCache.getInstance();
        // One day in milliseconds, 24 × 3600 × 1000 = 86 400 000, so future is an expiry a day
        // ahead and the second reply's expiry lies a day behind.
        long day = 24 * 3600 * 1000L;
        String future = "\"vipExpireTime\":" + (System.currentTimeMillis() + day);
        assertFalse(cache.isUserLogin());

        // without a session token the info makes nobody signed in or VIP
        cache.saveUserInfo(reply("{\"userId\":7," + future + "}"));
        assertFalse(cache.isUserLogin());
        assertFalse(cache.isVip());

        // The past vipExpireTime and a zero companyVipExpireTime make this signed-in user not VIP.
        cache.saveUserInfo(reply("{\"userId\":7,\"token\":\"t1\",\"isVisitor\":0,\"vipExpireTime\":"
                + (System.currentTimeMillis() - day) + ",\"companyVipExpireTime\":0}"));
        assertTrue(cache.isUserLogin());
        assertEquals(7, cache.getUserId());
        assertFalse(cache.isVip());
        assertFalse(cache.isVisitor());

        // Coming after the save with token t1, this tokenless reply with a future expiry and
        // isVisitor 1 makes the user both VIP and a visitor.
        cache.saveUserInfo(reply("{\"userId\":7,\"isVisitor\":1," + future + "}"));
        assertTrue(cache.isVip());
        assertTrue(cache.isVisitor());
        cache.changeVisitorToNormal();
        assertFalse(cache.isVisitor());

        cache.clearUserInfo();
        assertFalse(cache.isUserLogin());
        assertFalse(cache.isVip());
        assertEquals(0, cache.getUserId());
    }
}
