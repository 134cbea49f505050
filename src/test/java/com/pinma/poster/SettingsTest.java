/*
 * Drives the main screen's drawer through a login and then a logout from the settings screen. It
 * checks that the drawer's name label and team row follow the login state both ways.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.SettingsActivity;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.user.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    @Test
    public void logOutEndsTheLoginClosesSettingsAndTheDrawerShowsNoUser() {
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        View drawer = find(main.getSupportFragmentManager(), MineFragment.class).getView();
        TextView name = drawer.findViewById(R.id.txt_name);
        View team = drawer.findViewById(R.id.llayout_team_dispatch);
        String noUser = app.getString(R.string.unlogin);
        assertEquals(noUser, name.getText().toString());

        login("13800000012");
        // The drawer's label changes after the login is handled, not at once, so the looper runs
        // until the label matches the cached user name.
        idleUntil(() -> UserCache.getInstance().getUserName().contentEquals(name.getText()));
        assertEquals(UserCache.getInstance().getUserName(), name.getText().toString());
        assertEquals(View.VISIBLE, team.getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View logout = settings.findViewById(R.id.tvLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Waiting for the settings screen to finish lets the logout's queued work run before the
        // login state is checked.
        idleUntil(settings::isFinishing);
        assertFalse(UserCache.getInstance().isUserLogin());
        assertTrue(settings.isFinishing());
        // The drawer belongs to the main screen, a separate activity, so its label is awaited on
        // its own.
        idleUntil(() -> noUser.contentEquals(name.getText()));
        assertEquals(noUser, name.getText().toString());
        assertEquals(View.GONE, team.getVisibility());
    }
}
