/*
 * Saves a template's design without logging in and expects the local-save toast and state 2. It
 * then asks the test server for the work's data.json to show that nothing was uploaded. Finally it
 * types unsaved text, leaves through back with the cancel answer, and checks that the state, the
 * page file and the page text are as saved.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.EditContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

/** Job 6, not signed in: the design is kept as a local draft and nothing is uploaded; edits dropped after it leave it as saved. */
public class SaveDesignGuestTest extends AppTest {

    @Test
    public void aGuestsDesignIsSavedOnlyOnTheDevice() throws Exception {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        EditContent content = DesignManager.getInstance().getCurrentContent();

        editor.findViewById(R.id.txt_title_bar_right).performClick();
        idle(2000);

        assertEquals(app.getString(R.string.edit_saved_locally), ShadowToast.getTextOfLatestToast());
        assertEquals(2, content.state);
        // For an HTTP 404, URL.openStream throws FileNotFoundException, which is the expected
        // path. Any readable reply fails the test.
        try {
            new URL(server.baseUrl() + "works/" + content.worksId + "/" + content.itemList.get(0).designId + "/data.json").openStream();
            throw new AssertionError("the guest's design reached the server");
        } catch (FileNotFoundException expected) {
            // the server has no such work
        }

        // The page text is taken right after saving, as the baseline the discarded edit must not
        // change.
        String saved = LeaveEditorTest.pageText(content);
        LeaveEditorTest.type(editor, "没保存的字");
        LeaveEditorTest.leave(editor, editor::onBackPressed, R.id.txt_cancel);
        assertEquals(2, content.state);
        assertTrue(new File(content.itemList.get(0).jsonPath).exists());
        assertEquals(saved, LeaveEditorTest.pageText(content));
    }
}
