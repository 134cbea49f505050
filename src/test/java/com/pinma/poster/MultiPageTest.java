package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.EditContent;

import org.junit.Test;

import java.io.File;

/**
 * A design of several pages (the server's two-page brochure): the function bar's pages button saves the page
 * and shows the strip of the design's pages; swiping it to the next page opens that page, and a tap on it
 * closes the strip.
 */
public class MultiPageTest extends AppTest {

    @Test
    public void thePageStripOpensThePageSwipedTo() {
        // the phone-poster size's third template, the brochure
        EditActivity editor = EditorTest.openTemplateInEditor(app, 3);
        EditContent design = DesignManager.getInstance().getCurrentContent();
        assertEquals(2, design.itemList.size());
        assertEquals("盛大开业", EditorTest.text(editor.getEditManager().getElementList().get(0)));

        View pages = editor.findViewById(R.id.imgv_multi_page);
        assertEquals(View.VISIBLE, pages.getVisibility());
        pages.performClick();
        View strip = editor.findViewById(R.id.dsv_edit_multi_page);
        idleUntil(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue("the page shown is saved with its preview", new File(design.itemList.get(0).thumbURI).length() > 0);

        // a swipe from right to left
        long t = SystemClock.uptimeMillis();
        float y = strip.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, strip.getWidth() * 0.9f, y, 0));
        for (int step = 1; step <= 8; step++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, strip.getWidth() * (0.9f - step * 0.1f), y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, strip.getWidth() * 0.1f, y, 0));
        idleUntil(() -> editor.getEditManager() != null && !editor.getEditManager().getElementList().isEmpty()
                && "欢迎光临".equals(EditorTest.text(editor.getEditManager().getElementList().get(0))));
        assertEquals("欢迎光临", EditorTest.text(editor.getEditManager().getElementList().get(0)));

        EditorTest.tap(strip);
        assertEquals(View.GONE, strip.getVisibility());
    }
}
