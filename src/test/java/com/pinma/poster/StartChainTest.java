/*
 * Follows the app's start from the manifest's launcher entry under Robolectric. In the first test,
 * the user agreement on the splash either closes the app or leads to the poster main screen, whose
 * home fragment must be resumed. The second test presses back during the splash's wait and checks
 * that nothing opens afterwards. The two helpers share one order: launch the splash from the real
 * launch intent, tap an agreement button found by its resource name, then advance the main looper
 * two seconds so delayed navigation runs.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.SplashActivity;
import com.elrebex.base.fragment.HomeFragmentForPoster;
import com.elrebex.base.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry is not the splash, since every later step assumes the
        // start begins there.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static void clickAgreement(String buttonId) {
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        // The id is looked up by name at run time: a missing name gives 0, findViewById then
        // returns null, and the click fails here.
        agreement.findViewById(app.getResources().getIdentifier(buttonId, "id", app.getPackageName())).performClick();
        // Two seconds of looper time pass the splash's 1 s wait, so its delayed follow-up has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void decliningClosesTheAppAndAgreeingLeadsToThePosterMainScreen() {
        Activity splash = launch();
        clickAgreement("txt_user_agreement_cancel");
        assertTrue(splash.isFinishing());
        // Declining must close the splash without starting any activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // the next start asks again
        splash = launch();
        // The declined agreement was not remembered, so the dialog shows again on this launch.
        clickAgreement("btn_user_agreement_ok");
        assertTrue(splash.isFinishing());
        Intent main = null;
        // The splash may start more than one activity; the loop drains them all and keeps the last
        // one aimed at the poster main screen.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (MainActivityForPoster.class.getName().equals(started.getComponent().getClassName())) {
                main = started;
            }
        }
        assertNotNull(main);
        // declared in the manifest, as a device requires to start it
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0));

        // The main screen is built from the very intent the splash sent, so it gets the extras a
        // real start would carry.
        FragmentActivity mainScreen = Robolectric.buildActivity(MainActivityForPoster.class, main).setup().get();
        // Lets fragment work posted during setup finish, so the home fragment can reach the
        // resumed state.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = null;
        for (Fragment fragment : mainScreen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragmentForPoster) {
                home = fragment;
            }
        }
        assertNotNull(home);
        assertTrue(home.isResumed());
        assertFalse(mainScreen.isFinishing());

        // turning the device keeps the open screens; a new system language starts the app anew
        Application app = RuntimeEnvironment.getApplication();
        // Drains starts left over from earlier steps, so the checks below see only what the
        // configuration changes start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(turned);
        // An orientation change alone must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        turned.setLocale(Locale.JAPANESE);
        app.onConfigurationChanged(turned);
        // A locale change must start the poster main screen again.
        assertEquals(MainActivityForPoster.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashBeforeItsWaitIsOverOpensNoScreenLater() {
        PreferenceUtils.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false); // agreed at an earlier start
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The controller is kept so the splash can later be taken through pause, stop and destroy
        // as a real back press would.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Activity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle(); // the splash's 1 s wait has started
        assertFalse(splash.isFinishing());

        // the user presses back within that second: the splash closes
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
        // Two seconds pass the splash's 1 s wait, so a callback still posted from it would have
        // run and its start would show up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertNull("opened after back: " + started, started);
    }
}
