/*
 * Cuts an edit short and starts the app again: a home template is opened in the editor and its
 * text typed, then a second main screen is built from the launch intent. That screen shows a
 * confirm dialog with the unsaved-edit message, and its OK button starts an editor whose first
 * element carries the typed text.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.util.LoginNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 5, auto-save: the editor keeps a template's edits as it goes, and the main screen offers to go on with them at the next start. */
public class UnsavedEditTest extends AppTest {

    @Test
    public void anEditCutShortGoesOnFromTheMainScreenAtTheNextStart() {
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        EditActivity editor = LeaveEditorTest.openHomeTemplate(app, main);
        LeaveEditorTest.type(editor, "冬至饺子宴");
        // The typed text is checked on the design manager's current content before the restart, so
        // the later check shows it survived into the new editor.
        assertEquals("冬至饺子宴", LeaveEditorTest.pageText(DesignManager.getInstance().getCurrentContent()));

        FragmentActivity next = Robolectric.buildActivity(MainActivityForPoster.class, LoginNavigator.getLaunchIntent(app, 0)).setup().get();
        Dialog[] ask = new Dialog[1];
        // Polls the dialogs shown so far for a ConfirmDialog still on screen, keeping it in a
        // one-slot array because the lambda cannot assign a local variable.
        idleUntil(() -> (ask[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog && d.isShowing()).findFirst().orElse(null)) != null);
        assertEquals(app.getString(R.string.need_edit_save_failed_content), ((TextView) ask[0].findViewById(R.id.txt_confirm_content)).getText().toString());
        ask[0].findViewById(R.id.txt_confirm_ok).performClick();
        EditActivity goneOn = LeaveEditorTest.startedEditor(next);
        assertEquals("冬至饺子宴", EditorTest.text(goneOn.getEditManager().getElementList().get(0)));
    }
}
