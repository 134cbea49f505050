/*
 * Drives undo and redo directly on the CanvasEditManager after EditorTest opens the template whose
 * single text element reads "夏日促销". The steps run in order on one shared history, so each
 * assertion depends on the edits and undos before it.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.manager.DesignManager;

import org.junit.Test;

import java.util.ArrayList;

/** The editor's undo rules: undo restores, redo repeats, a new edit drops the redo, a batch goes as one step. */
public class EditCommandTest extends AppTest {

    @Test
    public void undoRedoAndBatchRules() {
        EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        CanvasEditTextElement title = (CanvasEditTextElement) canvas.getElementList().get(0);

        title.setText("开业大吉", true, true);
        canvas.undo();
        assertEquals("夏日促销", EditorTest.text(title));
        canvas.redo();
        assertEquals("开业大吉", EditorTest.text(title));

        canvas.undo();
        // A new edit after an undo drops the redo history, so the redo below leaves the text at
        // "新品上市".
        title.setText("新品上市", true, true);
        assertFalse(canvas.canRedo());
        canvas.redo();
        assertEquals("新品上市", EditorTest.text(title));

        // Each copy duplicates every current element, so the count goes from 1 to 2 and then to 4.
        // A single undo removes the whole second copy, taking 4 back to 2.
        canvas.copyElementList(new ArrayList<>(canvas.getElementList()), true, true);
        canvas.copyElementList(new ArrayList<>(canvas.getElementList()), true, true);
        assertEquals(4, canvas.getElementList().size());
        canvas.undo();
        assertEquals(2, canvas.getElementList().size());
        canvas.redo();
        assertEquals(4, canvas.getElementList().size());
        // The last of the four is a copy that carries the edited text.
        assertEquals("新品上市", EditorTest.text(canvas.getElementList().get(3)));
    }
}
