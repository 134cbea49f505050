/*
 * Adds a 320x240 album photo to a template in the editor and checks the photo bar's colour button.
 * The button is hidden for a plain photo and shown once a frame style with an outline and shadow
 * is applied. Its panel lists the style's two colours. A palette swatch recolours the outline
 * while the shadow keeps its colour. Confirming and then one undo bring back the white outline, so
 * the recolour is a single history step.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.dialog.PhotoEffectSelectColorDialogFragment;
import com.elrebex.base.ui.popupWindow.PhotoFrameStylePopup;

import org.junit.Test;

/** The photo bar's colour button: shown for a photo whose style has colours, it recolours that style. */
public class PhotoColourTest extends AppTest {

    /** Taps the item of the list at the given position, as a finger does. */
    static void tapItem(RecyclerView list, int position) {
        // getChildAt counts attached children, so the position matches the adapter position only
        // while the list sits at its start.
        View item = list.getChildAt(position);
        // The centre is taken in the list's own frame, because the events are sent to the list,
        // not to the item.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at one point 50 ms apart, with no move, go through the list's own touch
        // handling as a finger tap would, not through performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theColourButtonRecoloursThePhotosStyle() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        takePhoto(writePicture("wide.jpg", 320, 240), 1);
        editor.findViewById(R.id.txt_function_photo).performClick();
        PhotoBarTest.pickNewestPhoto(editor);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        // The added photo is the last element; tapping its view selects it, so the photo bar acts
        // on it.
        EditorTest.tap(canvas.getElementList().get(canvas.getElementList().size() - 1).getEditView());
        CanvasPhotoContent content = (CanvasPhotoContent) canvas.getElementList().get(canvas.getElementList().size() - 1).getContentData();
        View colourButton = editor.findViewById(R.id.ebColor);
        // A plain photo has no style colours to change, so the button is hidden.
        assertEquals(View.GONE, colourButton.getVisibility());

        // the frame list's first tag holds a style with a white outline and a shadow
        editor.findViewById(R.id.ebFrame).performClick();
        PhotoFrameStylePopup frames = (PhotoFrameStylePopup) shadowOf(app).getLatestPopupWindow();
        RecyclerView styles = frames.getContentView().findViewById(R.id.recyv_frame_style_list);
        idleUntil(() -> {
            CreateDesignTest.layout(styles);
            // Two children: the no-style entry at index 0 and the tag's one style at index 1.
            return styles.getChildCount() == 2;
        });
        styles.getChildAt(1).performClick();
        // The style is applied after the tap; the stroke appearing on the content marks it as
        // done.
        idleUntil(() -> content.imageStroke != null);
        frames.getContentView().findViewById(R.id.imgv_close).performClick();
        // The photo now has a stroked style, so the colour button is shown.
        assertEquals(View.VISIBLE, colourButton.getVisibility());

        // the colour panel lists the style's colours, the outline's first; a palette colour recolours it
        colourButton.performClick();
        // Idling lets the dialog fragment be added before it is looked up in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        PhotoEffectSelectColorDialogFragment panel = find(editor.getSupportFragmentManager(), PhotoEffectSelectColorDialogFragment.class);
        RecyclerView styleColours = panel.requireView().findViewById(R.id.rvColorListSelected);
        // Two entries, the outline's colour and the shadow's.
        assertEquals(2, styleColours.getAdapter().getItemCount());
        RecyclerView palette = panel.requireView().findViewById(R.id.rvColorList);
        idleUntil(() -> {
            CreateDesignTest.layout(palette);
            return palette.getChildCount() > 3;
        });
        // Index 3 is the fourth attached swatch; the wait above made sure more than three were
        // laid out.
        tapItem(palette, 3);
        // Both sides go through parseColor, so the check compares colour values, not the case or
        // form of the stored string.
        assertEquals(Color.parseColor("#009CAA"), Color.parseColor(content.imageStroke.color));
        // The shadow's colour is left exactly as it was by the palette tap.
        assertEquals("#66000000", content.imageShadow.color);
        panel.requireView().findViewById(R.id.ivConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // one step undoes it
        editor.findViewById(R.id.editRevoke).performClick();
        // One undo returns the outline to white, so the palette change and confirm were recorded
        // as a single step.
        assertEquals(Color.WHITE, Color.parseColor(content.imageStroke.color));
    }
}
