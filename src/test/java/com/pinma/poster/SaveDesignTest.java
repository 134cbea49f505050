/*
 * Logs in, opens a template, saves it from the title bar, and waits for the save to finish. It
 * then checks the page JSON and thumbnail on disk and reads the uploaded data.json back from the
 * test server.
 */
package com.pinma.poster;

import static org.junit.Assert.assertTrue;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 6: a signed-in user saves a template's design: the page and its thumbnail are written and the work reaches the server. */
public class SaveDesignTest extends AppTest {

    @Test
    public void savingWritesThePageAndThumbnailAndUploadsTheWork() throws Exception {
        login("13800000006");
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        EditContent content = DesignManager.getInstance().getCurrentContent();
        EditContentItem page = content.itemList.get(0);
        // The page JSON is deleted first, so finding it later proves the save wrote it and not the
        // template opening.
        new File(page.jsonPath).delete();

        editor.findViewById(R.id.txt_title_bar_right).performClick();
        idle(3000);

        assertTrue(new String(Files.readAllBytes(Paths.get(page.jsonPath)), StandardCharsets.UTF_8).contains("夏日促销"));
        assertTrue(new File(page.thumbURI).length() > 0);
        // The upload is read back at works/worksId/designId/data.json. Its text must hold the same
        // template text as the local file.
        try (InputStream in = new URL(server.baseUrl() + "works/" + content.worksId + "/" + page.designId + "/data.json").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("夏日促销"));
        }
    }
}
