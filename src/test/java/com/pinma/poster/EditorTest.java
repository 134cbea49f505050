/*
 * openTemplateInEditor gathers the steps from the size sheet to an open editor, and other tests
 * call it. It reuses CreateDesignTest's sheet, clicks the first preset card and waits for the
 * template grid. It clicks a template, starts design from the preview, and builds EditActivity
 * from the intent the template list queued. text reads an element's text content, and tap sends a
 * down and an up event. The test edits the title through the text bar, then undoes and redoes with
 * the editor's buttons.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.TemplateCreateActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: a server template → preview → "start design" → editor; the user retypes its text, undoes and redoes. */
public class EditorTest extends AppTest {

    /** Home "+" → the phone-poster size → its first template 1001 (text "夏日促销") → preview → start design; returns the editor. */
    static EditActivity openTemplateInEditor(android.app.Application app) {
        // Delegates with grid position 1.
        return openTemplateInEditor(app, 1);
    }

    /** As openTemplateInEditor(app), with the template at the given position of the phone-poster size's list. */
    static EditActivity openTemplateInEditor(android.app.Application app, int position) {
        DesignSizeSelectionDialog sheet = CreateDesignTest.openSizeSheet(app);
        Activity main = sheet.requireActivity();
        // Card 1 is the first server preset, after the custom-size card at 0.
        CreateDesignTest.sizeCard(sheet, 1).performClick();
        FragmentActivity list = Robolectric.buildActivity(TemplateCreateActivity.class,
                CreateDesignTest.started(main, TemplateCreateActivity.class)).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyv_template_content);
        // The count must exceed position, so position 1 needs at least two items before the grid
        // is laid out and clicked.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > position);
        CreateDesignTest.layout(grid);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleUntil(() -> find(list.getSupportFragmentManager(), DesignContentPreviewDialog.class) != null
                && find(list.getSupportFragmentManager(), DesignContentPreviewDialog.class).getView() != null);

        DialogFragment preview = find(list.getSupportFragmentManager(), DesignContentPreviewDialog.class);
        preview.requireView().findViewById(R.id.txt_start_design).performClick();
        // The preview must be removed before the editor is built from the list activity's queued
        // intent.
        idleUntil(() -> !preview.isAdded());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, CreateDesignTest.started(list, EditActivity.class)).setup().get();
        // The editor is ready once DesignManager holds a canvas editor with at least one element.
        idleUntil(() -> DesignManager.getInstance().getCanvasEditor() != null && !DesignManager.getInstance().getCanvasEditor().getElementList().isEmpty());
        idle(1500);
        return editor;
    }

    static String text(CanvasElement element) {
        // Casts the content to CanvasTextContent, so this only suits text elements; other content
        // throws ClassCastException.
        return ((CanvasTextContent) element.getContentData()).text;
    }

    static void tap(View view) {
        // Both events share one down time. The up event is stamped 50 ms later, at the same point
        // (10, 10) in the view's own coordinates, with no meta state.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void retypingATemplateTextCanBeUndoneAndRedone() {
        Activity editor = openTemplateInEditor(app);
        // the function bar shows its 文字 whole on screen, where a user taps it
        View word = editor.findViewById(R.id.txt_function_text);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false for a view that is not visible at all, and equal
        // width and height mean no part of it is clipped.
        assertTrue(word.getGlobalVisibleRect(shown) && shown.width() == word.getWidth() && shown.height() == word.getHeight());
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        assertEquals(1, canvas.getElementList().size());
        CanvasElement title = canvas.getElementList().get(0);
        assertEquals("夏日促销", text(title));

        // Tapping the element's edit view brings up the text bar that the next lines check and
        // use.
        tap(title.getEditView());
        View textBar = editor.findViewById(R.id.customv_edit_textbar);
        assertEquals(View.VISIBLE, textBar.getVisibility());
        textBar.findViewById(R.id.ebkeyBoard).performClick();
        ((EditText) textBar.findViewById(R.id.editInput)).setText("开业大吉");
        textBar.findViewById(R.id.ivConfirm).performClick();
        idle(300);
        assertEquals("开业大吉", text(title));

        // editRevoke undoes and editRedo redoes the text change, each restoring the text asserted
        // next.
        editor.findViewById(R.id.editRevoke).performClick();
        assertEquals("夏日促销", text(title));
        editor.findViewById(R.id.editRedo).performClick();
        assertEquals("开业大吉", text(title));
    }
}
