package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.design.ui.dialog.ExitAdDialog;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Back on the poster main screen, for a non-VIP user with the server's exit ad on: the exit dialog comes without an ad and its exit button closes the screen. */
public class ExitAdTest extends AppTest {

    @Test
    public void backShowsTheExitDialogWithoutAnAdAndExitClosesTheMainScreen() {
        FragmentActivity main = Robolectric.buildActivity(MainActivityForPoster.class, LoginNavigator.getLaunchIntent(app, 0)).setup().get();
        // the server's app config names the exit ad placement
        idleUntil(() -> "gdt-exit-stub".equals(AppConfigManager.getInstance().getGdtExitAdId()));
        assertTrue(AppConfigManager.getInstance().getExitAdState());

        main.onBackPressed();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ExitAdDialog") != null);
        DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExitAdDialog");
        assertTrue(exit instanceof ExitAdDialog);
        View dialog = exit.getDialog().getWindow().getDecorView();
        // no ad: the dialog switches to its exit-only layout with a back button
        idleUntil(() -> dialog.findViewById(R.id.txt_back).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_back).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.flayout_ad_exit).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.imgv_poster).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_view_or_download).getVisibility());
        assertFalse(main.isFinishing());

        dialog.findViewById(R.id.txt_exit).performClick();
        assertTrue(main.isFinishing());
    }
}
