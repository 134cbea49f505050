/*
 * Opens settings and follows the feedback item to FeedbackActivity through the intent queued on
 * the settings shadow. It fills the description and contact fields and sends. After the page
 * finishes, it checks the server's recorded feedback texts.
 */
package com.pinma.poster;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elrebex.base.R;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTest {

    @Test
    public void sentFeedbackIsStoredByTheServer() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_feedback).performClick();
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.et_feedback_desc)).setText("模板太少了");
        ((EditText) page.findViewById(R.id.et_contact_info)).setText("13800000018");
        page.findViewById(R.id.txt_send_feedback).performClick();
        idleUntil(page::isFinishing);
        // singletonList makes the check exact: one entry, holding the description and not the
        // contact.
        assertEquals(singletonList("模板太少了"), server.feedbackTexts());
        assertTrue(page.isFinishing());
    }
}
