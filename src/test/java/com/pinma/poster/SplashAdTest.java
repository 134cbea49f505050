package com.pinma.poster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.SplashActivity;
import com.elrebex.base.manager.AppConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A start after the agreement was accepted, for a non-VIP user with the server's splash ad on: the splash ad answers "no ad" and the app goes on to the poster main screen. */
public class SplashAdTest extends AppTest {

    @Test
    public void theSplashAdAnswersNoAdAndTheAppGoesOnToThePosterMainScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // the server's app config arrives before the splash's 1 s wait is over (the clock stands still meanwhile)
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && !"gdt-splash-stub".equals(AppConfigManager.getInstance().getGdtSplashAdId()); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppConfigManager.getInstance().getSplashAdState());
        assertFalse(splash.isFinishing());

        idleUntil(splash::isFinishing);
        assertTrue(splash.isFinishing());
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MainActivityForPoster.class.getName()));
    }
}
