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
import com.elrebex.base.ui.popupWindow.EditCommonClosePopup;
import com.elrebex.base.ui.popupWindow.PhotoFrameStylePopup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * A photo added in the editor opens the photo bar at once, whose buttons act on it: replace, frame and matting,
 * and the filter, transparency and crop panels shown above it with their close bar.
 */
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

    /** The template in the editor with a 320x240 album photo added by the photo function: its photo bar opens at once. */
    static CanvasBitmapElement addedPhoto(AppTest test, EditActivity editor) throws Exception {
        test.takePhoto(test.writePicture("wide.jpg", 320, 240), 1);
        editor.findViewById(R.id.txt_function_photo).performClick();
        pickNewestPhoto(editor);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        CanvasBitmapElement photo = (CanvasBitmapElement) canvas.getElementList().get(canvas.getElementList().size() - 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_imagebar).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    /** The panel that a photo bar button opened in the editor's frame container. */
    static View panel(EditActivity editor) {
        ViewGroup container = editor.findViewById(R.id.frameContainer);
        CreateDesignTest.layout(editor.getWindow().getDecorView());
        return container.getChildCount() == 1 ? container.getChildAt(0) : null;
    }

    /** Taps the close bar shown under the open panel. */
    static void closePanel() {
        PopupWindow bar = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar instanceof EditCommonClosePopup && bar.isShowing());
        bar.getContentView().findViewById(R.id.imgv_close).performClick();
    }

    @Test
    public void theAddedPhotosBarReplacesFramesAndMattesIt() throws Exception {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasBitmapElement photo = addedPhoto(this, editor);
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
