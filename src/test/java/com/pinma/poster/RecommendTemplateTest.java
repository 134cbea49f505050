/*
 * Opens a template in the editor and taps its template function, then waits for the recommend
 * popup and for its list to fill. It checks which design heads the list and that one named design
 * is not offered. It then lays out the list until the birthday card's row exists and taps it
 * through the list's touch handling, waiting for the preview dialog. Start design launches a new
 * editor, which is built from the started intent and checked through the shared DesignManager's
 * current content.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.popupWindow.RecommendTemplatePopup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The editor's template function on a template's design: the server's templates recommended for that template
 * (its own category first); the one picked is previewed, and "start design" opens it in the editor.
 */
public class RecommendTemplateTest extends AppTest {

    /**
     * Looks only at attached child views and maps each one to its data through its view holder's
     * adapter position. Unbound or removed holders report -1 and are skipped. Returns null when no
     * laid-out row carries the name, so callers must lay out the list and try again.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition();
            if (position >= 0 && ((DesignContent) ((DesignContentListAdapter) list.getAdapter()).getContents().get(position)).getName().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aRecommendedTemplateIsPreviewedAndOpensInTheEditor() {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        editor.findViewById(R.id.txt_function_template).performClick();
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() instanceof RecommendTemplatePopup);
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyv_template_content);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        List<?> offered = ((DesignContentListAdapter) list.getAdapter()).getContents();
        assertEquals("双十一促销海报", ((DesignContent) offered.get(0)).getName());
        assertTrue(offered.stream().noneMatch(template -> ((DesignContent) template).getName().equals("夏日促销海报")));

        // the birthday card
        // the birthday card, as the sheet shows it
        View[] card = new View[1];
        // The list is laid out again on every poll, because rows exist as children only after
        // measure and layout and the data may arrive later. The one-element array carries the
        // found row out of the lambda.
        idleUntil(() -> {
            CreateDesignTest.layout(list);
            return (card[0] = row(list, "生日快乐贺卡")) != null;
        });
        View row = card[0];
        // The tap lands at the row's centre in the list's coordinates. It is sent to the list
        // rather than the row, so the list's own touch handling decides the click.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> find(editor.getSupportFragmentManager(), DesignContentPreviewDialog.class) != null);
        DialogFragment preview = find(editor.getSupportFragmentManager(), DesignContentPreviewDialog.class);
        preview.requireView().findViewById(R.id.txt_start_design).performClick();

        // The started editor is a fresh activity, built from the intent the old editor launched.
        EditActivity opened = Robolectric.buildActivity(EditActivity.class, nextStarted(editor)).setup().get();
        // Its elements fill in after setup, so the test waits until the list is non-empty before
        // reading the first one.
        idleUntil(() -> opened.getEditManager() != null && !opened.getEditManager().getElementList().isEmpty());
        assertEquals(1004, DesignManager.getInstance().getCurrentContent().templateId);
        assertEquals("生日快乐", EditorTest.text(opened.getEditManager().getElementList().get(0)));
    }
}
