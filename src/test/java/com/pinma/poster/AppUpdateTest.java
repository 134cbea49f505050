package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AboutActivity;
import com.elrebex.base.activity.SettingsActivity;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.util.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppUpdateTest extends AppTest {

    @Test
    public void aNewerServerVersionIsOfferedInTheUpdateDialog() {
        server.setLatestVersion(DeviceUtils.getVersionCode() + 1, "9.9.9", server.baseUrl() + "app.apk");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        View update = about.findViewById(R.id.tv_app_update);
        idleUntil(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertTrue(((TextView) about.findViewById(R.id.tv_app_new_version)).getText().toString().endsWith("9.9.9"));

        update.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog);
        assertEquals("发现新版本 9.9.9", ((TextView) dialog.findViewById(R.id.txt_update_version)).getText().toString());
    }
}
