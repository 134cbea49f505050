package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Toolbox "text": a photo becomes a design that opens with the editor's text sheet; its keyboard button puts a
 * new text on the canvas with the text bar and its input up, and the typed words go on the canvas.
 */
public class TextToolTest extends ToolScreens {

    @Test
    public void theSheetsKeyboardGivesANewTextThatTakesTheTypedWords() throws Exception {
        Activity editor = Robolectric.buildActivity(EditActivity.class, openToolWithPicture(7, writePicture("photo.jpg", 600, 400))).setup().get();
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() instanceof EditQuickInputWindow);
        EditQuickInputWindow sheet = (EditQuickInputWindow) shadowOf(app).getLatestPopupWindow();
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        assertTrue(canvas.getElementList().isEmpty());

        sheet.getContentView().findViewById(R.id.ivKeyBoard).performClick();
        assertFalse(sheet.isShowing());
        View textBar = editor.findViewById(R.id.customv_edit_textbar);
        assertEquals(View.VISIBLE, textBar.getVisibility());
        assertEquals(1, canvas.getElementList().size());
        assertEquals(editor.getString(R.string.input_text_content), EditorTest.text(canvas.getElementList().get(0)));
        // it shows: its box is scaled to the canvas, not to nothing
        assertTrue(canvas.getElementList().get(0).getContentData().transform.scaleX > 0);
        EditText input = textBar.findViewById(R.id.editInput);
        assertEquals(View.VISIBLE, input.getVisibility());
        idle(200);
        assertTrue("the input and the bar's buttons are on screen", input.getGlobalVisibleRect(new Rect()) && textBar.findViewById(R.id.ebStyle).getGlobalVisibleRect(new Rect()));

        input.setText("周末特价");
        textBar.findViewById(R.id.ivConfirm).performClick();
        idleUntil(() -> "周末特价".equals(EditorTest.text(canvas.getElementList().get(0))));
        assertEquals("周末特价", EditorTest.text(canvas.getElementList().get(0)));
    }
}
