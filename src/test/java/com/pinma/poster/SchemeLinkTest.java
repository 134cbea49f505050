/*
 * Checks that a bkdesign link from outside resolves, through the manifest's intent filters, to the
 * main screen. The main screen is started with that link, and among the screens it starts one must
 * be the editor.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.MainActivityForPoster;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SchemeLinkTest extends AppTest {

    @Test
    public void aBkdesignLinkFromOutsideOpensItsTemplateInTheEditor() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // every screen the link leads to is declared in the manifest, as a device requires
        shadowOf(app).checkActivities(true);
        // The BROWSABLE category makes the intent match only filters that accept links from a
        // browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bkdesign://type=template&id=1003")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull(target);
        assertEquals(MainActivityForPoster.class.getName(), target.activityInfo.name);

        // The link is sent to the resolved class explicitly, keeping its data, so the main screen
        // reads it in onCreate.
        MainActivityForPoster main = Robolectric.buildActivity(MainActivityForPoster.class, link.setClassName(app, target.activityInfo.name)).setup().get();
        Intent[] editor = new Intent[1];
        // Each poll drains every intent started so far and keeps only the editor's. Other started
        // screens are skipped, and the array carries the match out of the lambda.
        idleUntil(() -> {
            for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (EditActivity.class.getName().equals(started.getComponent().getClassName())) {
                    editor[0] = started;
                }
            }
            return editor[0] != null;
        });
        assertNotNull(editor[0]);
    }
}
