package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.manager.DesignManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Toolbox "text": a photo becomes a design that opens with a new text on it and the text bar up; the typed words go on the canvas. */
public class TextToolTest extends ToolScreens {

    @Test
    public void theNewTextOnThePhotoTakesTheTypedWords() throws Exception {
        Activity editor = Robolectric.buildActivity(EditActivity.class, openToolWithPicture(7, writePicture("photo.jpg", 600, 400))).setup().get();
        View textBar = editor.findViewById(R.id.customv_edit_textbar);
        idleUntil(() -> textBar.getVisibility() == View.VISIBLE);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        assertEquals(1, canvas.getElementList().size());
        assertTrue(canvas.getElementList().get(0) instanceof CanvasEditTextElement);
        assertEquals(editor.getString(R.string.input_text_content), EditorTest.text(canvas.getElementList().get(0)));

        textBar.findViewById(R.id.ebkeyBoard).performClick();
        ((EditText) textBar.findViewById(R.id.editInput)).setText("周末特价");
        textBar.findViewById(R.id.ivConfirm).performClick();
        idleUntil(() -> "周末特价".equals(EditorTest.text(canvas.getElementList().get(0))));

        assertEquals("周末特价", EditorTest.text(canvas.getElementList().get(0)));
    }
}
