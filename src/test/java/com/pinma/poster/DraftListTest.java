/*
 * Logs a user in and opens a home template in the editor through TemplatePreviewTest's helpers. It
 * then stops the test server, saves, and reads the draft list in the personal space. The save is
 * expected to leave the design in state 2.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.PersonalSpaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Job 8: a design saved while the server cannot be reached stays on the device and is listed among the drafts. */
public class DraftListTest extends AppTest {

    @Test
    public void aDesignWhoseUploadFailedIsListedAmongTheDrafts() {
        login("13800000008");
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        Activity editor = TemplatePreviewTest.openHomeTemplateInEditor(app, main);
        // The server is stopped only after the editor has loaded the template, so just the save
        // meets an unreachable server.
        server.stop();
        assertEquals(2, TemplatePreviewTest.saveDesign(editor).state);

        main.findViewById(R.id.cardv_personal_space).performClick();
        // The personal space is built from the intent that the card click queued on the main
        // activity's shadow.
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(500);
        space.findViewById(R.id.txt_drafts).performClick();
        assertEquals(Arrays.asList("夏日促销海报"), TemplateSearchTest.shownDesigns(space, R.id.recyv_draft_list));
    }
}
