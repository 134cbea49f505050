package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CropContent;
import com.elrebex.base.manager.DesignManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo bar's crop: the photo in the canvas's crop mode, framed by the transform panel's ratios and moved in
 * its box under the crop mask; closing the panel keeps the crop as one undo step.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropTest extends AppTest {

    private static float ratio(CanvasTransform t) {
        return t.width * t.scaleX / (t.height * t.scaleY);
    }

    @Test
    public void thePhotoIsCroppedOneToOneAsOneStep() throws Exception {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasBitmapElement photo = PhotoBarTest.addedPhoto(this, editor);
        CanvasPhotoContent content = (CanvasPhotoContent) photo.getContentData();
        View mask = DesignManager.getInstance().getCanvasEditor().getEditLayout().getCropMaskView();
        assertEquals(4 / 3f, ratio(content.transform), 0.01);

        editor.findViewById(R.id.ebShear).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        TextView square = PhotoBarTest.panel(editor).findViewById(R.id.txt_crop_ratio_square);
        assertEquals("1:1", square.getText().toString());
        square.performClick();
        assertEquals(1, ratio(content.transform), 0.01);
        Bitmap shown = photo.getResultBitmap();
        assertEquals(shown.getWidth(), shown.getHeight(), 1);

        // the picture, wider than the square box, is dragged right in it
        CropContent box = photo.getEditView();
        float x = box.getContentPosX() + box.getContentWidth() / 2;
        float y = box.getContentPosY() + box.getContentHeight() / 2;
        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 20, y, 0));
        assertTrue(content.imageTransform.left > 0);
        PhotoBarTest.closePanel();
        assertEquals(View.INVISIBLE, mask.getVisibility());

        // the crop is one step: undone, the photo is as added, and still there
        editor.findViewById(R.id.editRevoke).performClick();
        assertEquals(4 / 3f, ratio(content.transform), 0.01);
        assertEquals(0, content.imageTransform.left, 0.01);
        assertTrue(DesignManager.getInstance().getCanvasEditor().getElementList().contains(photo));
    }
}
