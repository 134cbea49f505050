package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.ui.ShapeImageCropView;
import com.elrebex.base.ui.popupWindow.CropImagePopup;
import com.elrebex.base.ui.popupWindow.FrameAdjustPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's background tools on a photo made into a design (the toolbox's PS photo): the function bar's and
 * the title bar's crop frame the canvas's picture anew; the function bar's frame puts one of the server's
 * background frames round the canvas, with its width and opacity adjusted.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundToolsTest extends ToolScreens {

    private EditActivity openPhotoDesign() throws Exception {
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, openToolWithPicture(1, writePicture("photo.jpg", 800, 600))).setup().get();
        idleUntil(() -> editor.getEditManager() != null && editor.getEditManager().getCanvasModel().data.background.texture != null);
        return editor;
    }

    private static <T extends PopupWindow> T shown(Class<T> type) {
        idleUntil(() -> type.isInstance(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                && shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return type.cast(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The canvas's background as shown, at canvas size. */
    private static Bitmap background(CanvasEditManager canvas) {
        Bitmap shown = canvas.captureBackground(true);
        return Bitmap.createScaledBitmap(shown, canvas.getCanvasWidth(), canvas.getCanvasHeight(), false);
    }

    private static void assertColor(int expected, int actual) {
        assertEquals(Integer.toHexString(actual), Color.red(expected), Color.red(actual), 24);
        assertEquals(Integer.toHexString(actual), Color.green(expected), Color.green(actual), 24);
        assertEquals(Integer.toHexString(actual), Color.blue(expected), Color.blue(actual), 24);
    }

    @Test
    public void theCanvasPictureIsCroppedAndFramed() throws Exception {
        EditActivity editor = openPhotoDesign();
        CanvasEditManager canvas = editor.getEditManager();
        // the picture's dark block starts a quarter in: x 200 of 800
        assertColor(Color.DKGRAY, background(canvas).getPixel(250, 300));

        editor.findViewById(R.id.txt_function_crop).performClick();
        CropImagePopup crop = shown(CropImagePopup.class);
        ShapeImageCropView picture = crop.getContentView().findViewById(R.id.cropView);
        idleUntil(() -> picture.getImage() != null);
        // the picture is dragged right by an eighth of the crop box
        float box = picture.getWidth() - 2 * 24 * picture.getResources().getDisplayMetrics().density;
        drag(picture, 100, 100, 100 + box / 8, 100);
        crop.getContentView().findViewById(R.id.tvConfirmCrop).performClick();

        CanvasBackground framed = canvas.getCanvasModel().data.background;
        assertEquals(100, framed.transform.left, 2);
        assertEquals(0, framed.transform.top, 0.5);
        assertEquals(1, framed.transform.scaleX, 0.01);
        idleUntil(() -> background(canvas).getPixel(250, 300) != background(canvas).getPixel(350, 300));
        assertColor(Color.WHITE, background(canvas).getPixel(250, 300));
        assertColor(Color.DKGRAY, background(canvas).getPixel(350, 300));
        editor.findViewById(R.id.editRevoke).performClick();
        assertEquals(0, canvas.getCanvasModel().data.background.transform.left, 0.01);

        // the title bar offers crop once the canvas's picture is selected
        canvas.selectBackground();
        View titleCrop = editor.findViewById(R.id.editCrop);
        assertEquals(View.VISIBLE, titleCrop.getVisibility());
        titleCrop.performClick();
        CropImagePopup again = shown(CropImagePopup.class);
        assertTrue(again != crop);
        again.getContentView().findViewById(R.id.tvCancel).performClick();

        // the function bar's frame: the server's background frames
        editor.findViewById(R.id.txt_function_bgframe).performClick();
        ViewGroup frames = editor.findViewById(R.id.frameContainer);
        RecyclerView list = (RecyclerView) frames.getChildAt(0);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("no frame and the server's two background frames", 3, list.getAdapter().getItemCount());
        CreateDesignTest.layout(list);
        list.getChildAt(2).performClick();

        FrameAdjustPopup adjust = shown(FrameAdjustPopup.class);
        assertEquals(server.baseUrl() + "img/400x400/ffca28/frame5.png", framed.frame.uri);
        // a style made for a 1080 wide canvas on an 800 wide one: its 40 px border becomes 30
        assertEquals(800 / 1080f, framed.frame.scaleX, 0.001);
        idleUntil(() -> (background(canvas).getPixel(5, 300) | 0xFF000000) != Color.WHITE);
        assertColor(0xFFFFCA28, background(canvas).getPixel(5, 300));

        // the width bar: all the way right is a 100 px border
        View width = adjust.getContentView().findViewById(R.id.ctrl_frame_width_seekbar);
        drag(width, 10, 5, width.getWidth(), 5);
        adjust.getContentView().findViewById(R.id.imgv_confirm).performClick();
        assertEquals(100 / 40f, canvas.getCanvasModel().data.background.frame.scaleX, 0.001);
        editor.findViewById(R.id.editRevoke).performClick();
        assertEquals(800 / 1080f, canvas.getCanvasModel().data.background.frame.scaleX, 0.001);

        // "no frame" takes it off
        list.getChildAt(0).performClick();
        assertEquals("", canvas.getCanvasModel().data.background.frame.uri);
    }
}
