/*
 * Drags the photo bar's transparency slider on an added photo with synthetic touch events. It
 * checks that the photo element's opacity and its edit view's alpha follow the finger before
 * release. After release it checks the percentage label, then confirms that one undo brings back
 * full opacity and keeps the photo on the canvas.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.manager.DesignManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The photo bar's transparency panel: the photo's opacity follows the bar while it is dragged, one undo step a drag. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTransparencyTest extends AppTest {

    @Test
    public void aDragOfTheBarSetsTheOpacityAsOneStep() throws Exception {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasBitmapElement photo = PhotoBarTest.addedPhoto(this, editor);

        editor.findViewById(R.id.ebTransparency).performClick();
        View bar = PhotoBarTest.panel(editor).findViewById(R.id.csbTransparency);
        long t = SystemClock.uptimeMillis();
        // The drag starts at 60% of the bar's width and moves to 40%. The y of 5 only needs to
        // land inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.4f, 5, 0));
        // This is checked after the move but before ACTION_UP, so the opacity follows the drag
        // while it happens. The 0.011 tolerance allows a value a hundredth off 0.4.
        assertEquals(0.4f, photo.getOpacity(), 0.011);
        assertEquals(0.4f, photo.getEditView().getAlpha(), 0.011);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.4f, 5, 0));
        // Once the finger lifts, the label shows the same 0.4 as the whole number "40".
        assertEquals("40", ((TextView) PhotoBarTest.panel(editor).findViewById(R.id.tvProgress)).getText().toString());
        PhotoBarTest.closePanel();

        // the drag is one step: undone, the photo is as added, and still there
        editor.findViewById(R.id.editRevoke).performClick();
        // A single undo returns the opacity to 1, so the down, move and up events together were
        // recorded as one step.
        assertEquals(1f, photo.getOpacity(), 0.001);
        assertTrue(DesignManager.getInstance().getCanvasEditor().getElementList().contains(photo));
    }
}
