package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.popupWindow.BackgroundPopup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The background bar's gallery: a photo of the server's categories becomes the canvas's background, undoably. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundGalleryTest extends AppTest {

    /** The latest popup once it is of the type given and showing. */
    static <T extends PopupWindow> T shown(Class<T> type) {
        idleUntil(() -> type.isInstance(latestPopup()) && latestPopup().isShowing());
        return type.cast(latestPopup());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The template in the editor, its background tapped and the bar's gallery opened. */
    static BackgroundPopup openGallery(EditActivity editor) {
        editor.findViewById(R.id.txt_function_background).performClick();
        idle(100);
        editor.findViewById(R.id.ebBgGallery).performClick();
        BackgroundPopup gallery = shown(BackgroundPopup.class);
        assertFalse("undo waits while the gallery is open", editor.findViewById(R.id.editRevoke).isEnabled());
        return gallery;
    }

    /** Taps the item at position once the list holds count items. */
    static void tapItem(RecyclerView list, int count, int position) {
        idleUntil(() -> {
            CreateDesignTest.layout(list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > position;
        });
        assertEquals(count, list.getAdapter().getItemCount());
        View item = list.getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The colour in the middle of the canvas's background as shown. */
    static int middle(CanvasEditManager canvas) {
        Bitmap shown = canvas.captureBackground(true);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Waits for the photo's colour in the middle of the canvas's background. */
    static void assertBackground(CanvasEditManager canvas, int rgb) {
        idleUntil(() -> Math.abs(Color.red(middle(canvas)) - Color.red(rgb)) + Math.abs(Color.green(middle(canvas)) - Color.green(rgb)) < 30);
        int c = middle(canvas);
        assertEquals(Integer.toHexString(c), Color.red(rgb), Color.red(c), 30);
        assertEquals(Integer.toHexString(c), Color.green(rgb), Color.green(c), 30);
        assertEquals(Integer.toHexString(c), Color.blue(rgb), Color.blue(c), 30);
    }

    @Test
    public void aGalleryPhotoBecomesTheBackground() {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        int before = middle(canvas);
        BackgroundPopup gallery = openGallery(editor);

        // the first category (风景) holds the server's photos 1 and 2; the second is picked
        tapItem(gallery.getContentView().findViewById(R.id.rvWallpaperList), 2, 1);
        assertFalse(gallery.isShowing());
        assertBackground(canvas, 0x4db6ac);
        View undo = editor.findViewById(R.id.editRevoke);
        assertTrue(undo.isEnabled());
        undo.performClick();
        idleUntil(() -> middle(canvas) == before);
        assertEquals(before, middle(canvas));
    }
}
