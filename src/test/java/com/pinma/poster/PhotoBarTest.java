package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.PhotoMattingActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.ShapeImageCropView;
import com.elrebex.base.ui.popupWindow.CropImagePopup;
import com.elrebex.base.ui.popupWindow.PhotoFrameStylePopup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Issue 16 parts 1 and 3: a photo added in the editor and tapped opens the photo bar, whose buttons act on it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBarTest extends AppTest {

    @Before
    public void albumAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picks the album's newest photo in the picker the editor opened, and hands the pick back to the editor. */
    static void pickNewestPhoto(EditActivity editor) {
        Intent pick = nextStarted(editor);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        RecyclerView album = picker.findViewById(R.id.recyv_photo_list);
        idleUntil(() -> album.getAdapter().getItemCount() > 1);
        CreateDesignTest.layout(album);
        album.getChildAt(1).performClick();
        idleUntil(picker::isFinishing);
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The template in the editor with a 320x240 album photo added by the photo function, tapped. */
    private CanvasBitmapElement tappedPhoto(EditActivity editor) throws Exception {
        takePhoto(writePicture("wide.jpg", 320, 240), 1);
        editor.findViewById(R.id.txt_function_photo).performClick();
        pickNewestPhoto(editor);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        CanvasBitmapElement photo = (CanvasBitmapElement) canvas.getElementList().get(canvas.getElementList().size() - 1);
        assertEquals(View.GONE, editor.findViewById(R.id.edit_imagebar).getVisibility());
        EditorTest.tap(photo.getEditView());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_imagebar).getVisibility());
        return photo;
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Where the dark block of the picture lies, as fractions of the bitmap's width and height. */
    private static float[] darkCentre(Bitmap bitmap) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 128 && Color.red(c) < 128) {
                    sx += x + 0.5f;
                    sy += y + 0.5f;
                    n++;
                }
            }
        }
        return new float[]{sx / n / bitmap.getWidth(), sy / n / bitmap.getHeight()};
    }

    @Test
    public void theTappedPhotosBarReplacesCropsFramesAndMattesIt() throws Exception {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasBitmapElement photo = tappedPhoto(editor);
        CanvasPhotoContent content = (CanvasPhotoContent) photo.getContentData();
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();

        // replace: another album photo takes the element, copied into the design
        takePhoto(writePicture("tall.png", 200, 300, java.awt.Color.ORANGE), 2);
        String added = content.imageURI;
        editor.findViewById(R.id.ebReplace).performClick();
        pickNewestPhoto(editor);
        assertNotEquals(added, content.imageURI);
        assertTrue(new File(canvas.getDesignPath() + content.imageURI).exists());
        assertEquals(200, BitmapFactory.decodeFile(canvas.getDesignPath() + content.imageURI).getWidth());

        // crop: the photo dragged right in the crop popup moves as far right in its box
        float[] shownBefore = darkCentre(photo.getResultBitmap());
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.ebShear).performClick();
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() instanceof CropImagePopup);
        PopupWindow crop = shadowOf(app).getLatestPopupWindow();
        ShapeImageCropView cropView = crop.getContentView().findViewById(R.id.cropView);
        idleUntil(() -> cropView.getImage() != null);
        float[] croppedBefore = darkCentre(cropView.getCroppedBitmap(false));
        drag(cropView, cropView.getWidth() / 2f, cropView.getHeight() / 2f, 60, 0);
        float[] croppedAfter = darkCentre(cropView.getCroppedBitmap(false));
        crop.getContentView().findViewById(R.id.tvConfirmCrop).performClick();
        assertTrue(content.imageTransform.left > 0);
        assertEquals(0, content.imageTransform.top, 0.01);
        float[] shownAfter = darkCentre(photo.getResultBitmap());
        assertEquals(croppedAfter[0] - croppedBefore[0], shownAfter[0] - shownBefore[0], 0.04);
        assertEquals(0, shownAfter[1] - shownBefore[1], 0.04);
        editor.findViewById(R.id.editRevoke).performClick();
        assertEquals(0, content.imageTransform.left, 0.01);

        // frame: the server's frame styles, by tag; the picked one goes on the photo, the first entry takes it off
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.ebFrame).performClick();
        PhotoFrameStylePopup frames = (PhotoFrameStylePopup) shadowOf(app).getLatestPopupWindow();
        ViewGroup tags = frames.getContentView().findViewById(R.id.llayout_frame_style_tags);
        idleUntil(() -> tags.getChildCount() == 3);
        assertEquals("相框", ((TextView) tags.getChildAt(2)).getText().toString());
        tags.getChildAt(2).performClick();
        RecyclerView styles = frames.getContentView().findViewById(R.id.recyv_frame_style_list);
        idleUntil(() -> {
            CreateDesignTest.layout(styles);
            return styles.getChildCount() == 3;
        });
        // after the "no style" entry, the two frames of the tag
        styles.getChildAt(2).performClick();
        idleUntil(() -> content.imageFrame != null);
        assertTrue(content.imageFrame.uri.endsWith("/img/120x120/1e88e5/f5.png"));
        assertEquals(java.util.List.of(24f, 24f, 96f, 96f), content.imageFrame.displayArea);
        // the style was made for a 600-wide photo, and is sized to this one
        assertEquals(content.transform.width * content.transform.scaleX / 600f, content.imageFrame.scaleX, 0.001);

        styles.getChildAt(0).performClick();
        assertNull(content.imageFrame);
        styles.getChildAt(1).performClick();
        idleUntil(() -> content.imageFrame != null);
        assertTrue(content.imageFrame.uri.endsWith("/f4.png"));
        frames.getContentView().findViewById(R.id.imgv_close).performClick();

        // closing the list records the change as one step
        editor.findViewById(R.id.editRevoke).performClick();
        assertNull(content.imageFrame);
        editor.findViewById(R.id.editRedo).performClick();
        assertTrue(content.imageFrame.uri.endsWith("/f4.png"));
        editor.findViewById(R.id.editRevoke).performClick();

        // matting: the server's cut-out becomes the photo's matte, so its background goes
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.ebMatting).performClick();
        PhotoMattingActivity matting = Robolectric.buildActivity(PhotoMattingActivity.class, nextStarted(editor)).setup().get();
        idleUntil(() -> matting.findViewById(R.id.txt_origin_image).getVisibility() == View.VISIBLE);
        matting.findViewById(R.id.imgv_confirm).performClick();
        idleUntil(() -> content.imageMaskURI != null);
        assertTrue(matting.isFinishing());
        Bitmap matted = photo.getResultBitmap();
        assertEquals(0, Color.alpha(matted.getPixel(1, 1)));
        assertEquals(0xFF404040, matted.getPixel(matted.getWidth() / 2, matted.getHeight() / 2));
    }
}
