/*
 * Walks the ID photo tool from the toolbox through to the editor with a real server. The tool
 * opens a template search, and the single result is previewed and its design is started. That
 * opens the photo picker, where an album item is chosen. The resulting editor intent is opened,
 * and the bitmap element's pixels are sampled. Native graphics mode is used so that bitmaps hold
 * real pixel data that getPixel can read.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Job 20: the ID photo tool searches the ID photo templates; the chosen one takes a photo from the album,
 * which the server turns into a portrait on a plain background, and the editor opens with it in the template.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdPhotoTest extends ToolScreens {

    /**
     * Depth-first search over a manager's fragments and their child managers. It returns the first
     * DesignContentPreviewDialog found at any depth, or null if there is none. This lets the
     * dialog be found even when a nested fragment shows it.
     */
    private static DesignContentPreviewDialog preview(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            DesignContentPreviewDialog found = f instanceof DesignContentPreviewDialog ? (DesignContentPreviewDialog) f : preview(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPhotoFromTheAlbumOpensInTheIdPhotoTemplateAsAPortraitOnAPlainBackground() throws Exception {
        // a photo on a plain green background
        takePhoto(writePicture("me.jpg", 300, 400, new java.awt.Color(0x9CCC65)), 1);
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        // The tool is chosen by its numeric id. The only thing checked here is that it starts a
        // template search.
        ToolManager.getInstance().openTool(toolbox, 16);
        Intent searchIntent = shadowOf(toolbox).getNextStartedActivity();
        assertEquals(TemplateSearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        // the search for "证件照" finds the catalogue's ID photo template; it is previewed and used
        TemplateSearchActivity search = Robolectric.buildActivity(TemplateSearchActivity.class, searchIntent).setup().get();
        // The wait ends only when the result list equals this one-name list exactly, not merely
        // when it contains the name. The assertEquals repeats the check so that a timeout fails
        // with both lists shown.
        List<String> found = List.of("证件照一寸");
        TemplatePreviewTest.waitFor(() -> search.findViewById(R.id.recyv_template_content) != null
                && found.equals(TemplateSearchTest.designNames(search.findViewById(R.id.recyv_template_content))));
        assertEquals(found, TemplateSearchTest.designNames(search.findViewById(R.id.recyv_template_content)));
        ((RecyclerView) search.findViewById(R.id.recyv_template_content)).getChildAt(0).performClick();
        idleUntil(() -> preview(search.getSupportFragmentManager()) != null);
        DialogFragment dialog = preview(search.getSupportFragmentManager());
        // Clicking the dialog's start-design button is what starts the photo picker read below.
        dialog.getDialog().findViewById(R.id.txt_start_design).performClick();

        // the photo is picked in the album the template opened
        Intent pickIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pickIntent.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickIntent).setup().get();
        RecyclerView album = picker.findViewById(R.id.recyv_photo_list);
        // The album must list two items before the layout pass. The second laid-out child is the
        // one clicked.
        idleUntil(() -> album.getAdapter().getItemCount() == 2);
        // Laying out the album gives it attached children, so getChildAt(1) is not null.
        album.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        album.layout(0, 0, 1080, 2000);
        album.getChildAt(1).performClick();

        // the server cuts the person from the photo onto the ID photo background; the editor opens with it
        idleUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent editIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editIntent.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        // A one-slot array lets the lambda store its find, because captured locals must be
        // effectively final.
        CanvasBitmapElement[] photo = new CanvasBitmapElement[1];
        idleUntil(() -> {
            if (editor.getEditManager() != null) {
                for (CanvasElement element : editor.getEditManager().getElementList()) {
                    // Only a bitmap element that already has a result bitmap counts. If several
                    // match, the last one in list order is kept.
                    if (element instanceof CanvasBitmapElement && ((CanvasBitmapElement) element).getResultBitmap() != null) {
                        photo[0] = (CanvasBitmapElement) element;
                    }
                }
            }
            return photo[0] != null;
        });
        Bitmap portrait = photo[0].getResultBitmap();
        // OR-ing in 0xFF000000 forces full alpha, so only RGB is compared. For example, a pixel of
        // 0x80FFFFFF becomes 0xFFFFFFFF, which equals Color.WHITE.
        assertEquals("the background is the ID photo's white", Color.WHITE, portrait.getPixel(2, 2) | 0xFF000000);
        int person = portrait.getPixel(portrait.getWidth() / 2, portrait.getHeight() / 2);
        // The centre pixel's channel average must be within 8 of 0x40 (64). For example, (60, 64,
        // 70) averages 64 and passes, while (90, 90, 90) fails.
        assertEquals("the dark block of the photo", 0x40, (Color.red(person) + Color.green(person) + Color.blue(person)) / 3, 8);
    }
}
