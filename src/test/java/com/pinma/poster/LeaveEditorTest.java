/*
 * Checks the prompt shown when leaving the editor, with static helpers that other tests also use.
 * A template from the home screen is opened in the editor, its text is retyped, and back is
 * pressed. The test then taps one of the prompt's choices. Keeping the design marks the stored
 * content and holds the new text. Dropping it deletes the design's JSON file and its database row,
 * looked up by works id.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.DesignSavePromptDialog;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;

import java.io.File;

/** Job 5, leaving the editor: back asks whether to keep the design, and keeps it in the cloud or drops it as the user chooses. */
public class LeaveEditorTest extends AppTest {

    /** The editor the screen opens, once it has asked for it and the page is on the canvas. */
    static EditActivity startedEditor(Activity from) {
        // Each pass drains the started-activity queue, skipping intents for other activities,
        // until an EditActivity intent is seen or the queue runs out. A skipped intent is
        // consumed, not put back.
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            for (Intent next; started[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                started[0] = EditActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return started[0] != null;
        });
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, started[0]).setup().get();
        // The editor is returned only once its edit manager exists and holds at least one element,
        // because the callers index element 0.
        idleUntil(() -> editor.getEditManager() != null && !editor.getEditManager().getElementList().isEmpty());
        return editor;
    }

    /** The first home template ("夏日促销") through its preview's "start design". */
    static EditActivity openHomeTemplate(Application app, FragmentActivity main) {
        // Storage permissions are granted first, because starting the design may need them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The one-slot array passed here is not read afterwards.
        TemplatePreviewTest.previewFirstHomeTemplate(main, new String[1]).findViewById(R.id.txt_start_design).performClick();
        return startedEditor(main);
    }

    /** Retypes the page's text through the text bar. */
    static void type(EditActivity editor, String words) {
        // The first element is tapped before the text bar's keyboard button is clicked, and the
        // typed text is confirmed. The method returns only when that element's text equals the
        // words.
        EditorTest.tap(editor.getEditManager().getElementList().get(0).getEditView());
        View textBar = editor.findViewById(R.id.customv_edit_textbar);
        textBar.findViewById(R.id.ebkeyBoard).performClick();
        ((EditText) textBar.findViewById(R.id.editInput)).setText(words);
        textBar.findViewById(R.id.ivConfirm).performClick();
        idleUntil(() -> words.equals(EditorTest.text(editor.getEditManager().getElementList().get(0))));
    }

    /** Taps the given choice of the prompt that the back press brings up; waits until the editor is gone. */
    static void leave(EditActivity editor, Runnable back, int choice) {
        back.run();
        DesignSavePromptDialog[] prompt = new DesignSavePromptDialog[1];
        // The prompt counts as found only once its view exists, so requireView below does not
        // throw.
        idleUntil(() -> (prompt[0] = find(editor.getSupportFragmentManager(), DesignSavePromptDialog.class)) != null && prompt[0].getView() != null);
        prompt[0].requireView().findViewById(choice).performClick();
        // The caller sees the editor already finishing, so the state of the stored design can be
        // checked right away.
        idleUntil(editor::isFinishing);
    }

    static String pageText(EditContent content) {
        // Reads the first item's JSON file and casts its first content to text. It throws if that
        // content is not a text content.
        return ((CanvasTextContent) CanvasModel.parseFromJsonFile(content.itemList.get(0).jsonPath).data.contents.get(0)).text;
    }

    @Test
    public void backSavesTheDesignToTheCloudOrDropsIt() {
        login("13800000017");
        FragmentActivity main = TemplatePreviewTest.openMain(app);

        EditActivity editor = openHomeTemplate(app, main);
        // The current content is captured before leaving. The assertions after leave read this
        // same object, so they see changes made to it in place.
        EditContent saved = DesignManager.getInstance().getCurrentContent();
        type(editor, "小满的草稿");
        // The title-bar back arrow and the prompt's description choice keep the design.
        leave(editor, editor.findViewById(R.id.imgv_title_bar_back)::performClick, R.id.txt_sd_desc);
        assertEquals(4, saved.state);
        assertEquals("小满的草稿", pageText(saved));

        EditActivity second = openHomeTemplate(app, main);
        EditContent dropped = DesignManager.getInstance().getCurrentContent();
        type(second, "第二份草稿");
        // The system back press and the prompt's cancel choice drop the design.
        leave(second, second::onBackPressed, R.id.txt_cancel);
        assertFalse(new File(dropped.itemList.get(0).jsonPath).exists());
        // An empty query result for the works id means the database row was removed.
        assertTrue(LitePal.where("worksId=?", String.valueOf(dropped.worksId)).find(EditContent.class).isEmpty());
    }
}
