package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.activity.SettingsActivity;
import com.elrebex.base.user.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    @Test
    public void logOutEndsTheLoginAndClosesSettings() {
        login("13800000012");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View logout = settings.findViewById(R.id.tvLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        idleUntil(settings::isFinishing);
        assertFalse(UserCache.getInstance().isUserLogin());
        assertTrue(settings.isFinishing());
    }
}
