package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasMarkElement;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.popupWindow.MarkPaintPopup;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Toolbox "mark": the picked photo becomes a design of its size with the photo as the canvas's picture (as for
 * every picture tool, PS photo included), and the editor opens with the mark pen ready; a stroke on the photo
 * becomes a mark on the canvas.
 */
public class MarkToolTest extends ToolScreens {

    @Test
    public void aStrokeOnThePhotoIsAddedAsAMark() throws Exception {
        Robolectric.buildActivity(EditActivity.class, openToolWithPicture(5, writePicture("photo.jpg", 600, 400))).setup();
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        View pen = canvas.getMarkDrawView();
        idleUntil(() -> pen.getVisibility() == View.VISIBLE);
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel instanceof MarkPaintPopup);
        assertTrue(panel.isShowing());
        CanvasModel.CanvasData design = canvas.getCanvasModel().data;
        assertEquals(600, design.width);
        assertEquals(400, design.height);
        BitmapFactory.Options picture = new BitmapFactory.Options();
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(canvas.getDesignPath() + design.background.texture.uri, picture);
        assertEquals(600, picture.outWidth);
        assertEquals(400, picture.outHeight);
        assertEquals(0, canvas.getElementList().size());

        long t = SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 60, 0));
        idleUntil(() -> canvas.getElementList().size() == 1);

        assertEquals(1, canvas.getElementList().size());
        assertTrue(canvas.getElementList().get(0) instanceof CanvasMarkElement);
        // the copy button makes no copy of a mark
        assertNull(canvas.duplicateElement(canvas.getElementList().get(0)));
        assertEquals(1, canvas.getElementList().size());
    }
}
