/*
 * Drives the about page's update check against the stub server, from a server version that is
 * newer than the installed one to the package installer. The settings page's about row starts the
 * about page, which must show the update entry and the server's version name. Tapping that entry
 * opens the update dialog, whose progress button downloads the apk and opens the installer. A
 * second tap, made after the server's copy is deleted, must still open the installer.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;

public class AppUpdateTest extends AppTest {

    @Test
    public void aNewerServerVersionIsOfferedInTheUpdateDialog() throws Exception {
        // The file sits under serverDir at files/app.apk, the same path that setLatestVersion
        // gives as the download URL, so the stub server serves this file.
        File apk = new File(serverDir, "files/app.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // The server's version code is one above the installed code, for example 13 against 12, so
        // the check sees a newer build.
        server.setLatestVersion(DeviceUtils.getVersionCode() + 1, "9.9.9", server.baseUrl() + "files/app.apk");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_about).performClick();
        // The about page is built from the intent that the settings click started, so it receives
        // whatever extras settings passed.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        View update = about.findViewById(R.id.tv_app_update);
        // The update check is asynchronous; the entry only becomes visible after the server's
        // answer has been processed on the looper.
        idleUntil(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertTrue(((TextView) about.findViewById(R.id.tv_app_new_version)).getText().toString().endsWith("9.9.9"));

        update.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog);
        assertEquals("发现新版本 9.9.9", ((TextView) dialog.findViewById(R.id.txt_update_version)).getText().toString());

        // the apk is downloaded and handed to the installer; once it is there, the button opens the installer again
        View install = dialog.findViewById(R.id.progress_update);
        install.performClick();
        assertTrue(installerOpened());
        // delete returns true only if the file existed; with the server's copy gone, the next tap
        // can only succeed from the downloaded file.
        assertTrue(apk.delete());
        install.performClick();
        assertTrue(installerOpened());
    }

    /**
     * getNextStartedActivity consumes each intent, so each call sees only activities started since
     * the last call; the one-element array lets the lambda store the intent, and the result
     * requires the package-archive MIME type.
     */
    private boolean installerOpened() {
        Intent[] opened = {null};
        idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return opened[0] != null && "application/vnd.android.package-archive".equals(opened[0].getType());
    }
}
