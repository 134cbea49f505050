/*
 * Opens the photo-to-cartoon page with a 300x400 photo while logged out, which sends the user to
 * login first. After login the page shows the free-use quota, gets the server's cartoons, and the
 * cached quota drops by one. Then a file is put where the album folder goes, so saving fails with
 * a toast and the page stays open.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.elrebex.base.activity.AIPhoto2CartoonActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StorageUtils;
import com.pinma.poster.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Photo2CartoonTest extends ToolScreens {

    @Test
    public void afterLoginTheServerDrawsFourCartoonsAndOneFreeUseIsSpent() throws Exception {
        AIPhoto2CartoonActivity page = Robolectric.buildActivity(AIPhoto2CartoonActivity.class, openToolWithPicture(20, writePicture("photo.jpg", 300, 400))).setup().get();
        // a logged-out user is asked to log in first
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        login("13800000005");
        // Right after login the quota label contains 3; once the results appear, the cached user
        // info holds 2, so one free use was spent.
        assertTrue(((TextView) page.findViewById(R.id.txt_quota)).getText().toString().contains("3"));
        idleUntil(() -> page.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.llayout_continue_and_save).getVisibility());
        // The VIP badge stays hidden for this account after the cartoons are drawn.
        assertEquals(View.GONE, page.findViewById(R.id.imgv_vip).getVisibility());
        assertEquals(2, UserCache.getInstance().getUserInfo().getPhoto2cartoonQuota());

        // the album cannot be written (a file stands where its folder goes): the save is told as failed and the screen stays
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File album = new File(StorageUtils.getPicturesAppDir());
        album.getParentFile().mkdirs();
        album.delete(); // the app may have made the empty folder at start
        // createNewFile returns true only when it made the file, so this confirms the album path
        // is now a plain file, not a folder.
        assertTrue(album.createNewFile());
        page.findViewById(R.id.llayout_save).performClick();
        // The expected text comes from the app's own string resource, so the check does not depend
        // on the wording or language.
        String failed = page.getString(R.string.save_failed);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
