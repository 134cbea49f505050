package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.PhotoPickerAndImportActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.adapter.EditCommonTemplateListAdapter;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.model.DesignTemplateContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 21: two album photos picked for a picture puzzle open in the editor in the cells of the server's
 * default two-photo collage template, with the panel's frame as the spacing between them; the editor's
 * splice template panel offers the other two-photo collage, which lays the same photos out side by side.
 * The canvas stays above the open panel, and its frame entry widens the spacing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleTest extends ToolScreens {

    /** The editor's photos, in the order of the page, once all of them are shown. */
    private static List<CanvasBitmapElement> photos(EditActivity editor, int count) {
        List<CanvasBitmapElement> shown = new ArrayList<>();
        idleUntil(() -> {
            shown.clear();
            if (editor.getEditManager() != null) {
                for (CanvasElement element : editor.getEditManager().getElementList()) {
                    if (element instanceof CanvasBitmapElement && ((CanvasBitmapElement) element).getResultBitmap() != null) {
                        shown.add((CanvasBitmapElement) element);
                    }
                }
            }
            return shown.size() == count;
        });
        assertEquals(count, shown.size());
        return shown;
    }

    private static int corner(CanvasBitmapElement photo) {
        return photo.getResultBitmap().getPixel(2, 2) | 0xFF000000;
    }

    @Test
    public void twoAlbumPhotosOpenInTheCellsOfTheServersCollageTemplate() throws Exception {
        takePhoto(writePicture("white.jpg", 300, 400), 2);
        takePhoto(writePicture("green.jpg", 400, 300, new java.awt.Color(0x9CCC65)), 1);
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        ToolManager.getInstance().openTool(toolbox, 9);
        Intent importIntent = shadowOf(toolbox).getNextStartedActivity();
        assertEquals(PhotoPickerAndImportActivity.class.getName(), importIntent.getComponent().getClassName());

        // the album opens for several photos: the white one, then the green one, and confirm
        PhotoPickerAndImportActivity importer = Robolectric.buildActivity(PhotoPickerAndImportActivity.class, importIntent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(importer).getNextStartedActivityForResult();
        shadowOf(importer).getNextStartedActivity(); // the album itself, also among the started screens
        PhotoPickerActivity album = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyv_photo_list);
        idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        album.findViewById(R.id.txt_confirm).performClick();
        shadowOf(importer).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // the server's default collage for two photos opens in the editor with the photos in its cells
        idleUntil(() -> shadowOf(importer).peekNextStartedActivity() != null);
        Intent editIntent = shadowOf(importer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editIntent.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        List<CanvasBitmapElement> cells = photos(editor, 2);
        assertEquals(Color.WHITE, corner(cells.get(0)));
        assertGreen(corner(cells.get(1)));
        // frame 2: 18 px (a sixtieth of the canvas's width) round and between the cells
        assertEquals("stacked", 729, cells.get(1).getContentData().transform.top, 0.01);
        assertEquals(18, cells.get(0).getContentData().transform.left, 0.01);
        assertEquals(1080 - 36, cells.get(0).getContentData().transform.width, 0.01);

        // the splice template panel lists the server's two-photo collages; the side-by-side one takes the same photos
        RecyclerView collages = editor.findViewById(R.id.recyv_grid_splice_template_content);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.customv_edit_splice_template).getVisibility());
        List<String> offered = List.of("两图拼图", "左右拼图");
        idleUntil(() -> offered.equals(names(collages)));
        assertEquals(offered, names(collages));
        collages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        collages.layout(0, 0, 1080, 1000);
        // the frame entry heads the list: frame 3 doubles the spacing
        tapRow(collages, 0);
        assertEquals(738, cells.get(1).getContentData().transform.top, 0.01);
        assertEquals(36, cells.get(0).getContentData().transform.left, 0.01);

        // closing the panel gives the canvas the room down to the panel's tab row; the grid tab opens it again
        View canvasArea = editor.findViewById(R.id.customv_edit_layout);
        int besidePanel = canvasArea.getHeight();
        editor.findViewById(R.id.customv_edit_splice_template).findViewById(R.id.imgv_close).performClick();
        idleUntil(() -> canvasArea.getHeight() > besidePanel);
        assertTrue(canvasArea.getHeight() > besidePanel);
        editor.findViewById(R.id.txt_grid_splice_tab).performClick();
        idleUntil(() -> canvasArea.getHeight() == besidePanel);
        assertEquals(besidePanel, canvasArea.getHeight());

        collages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        collages.layout(0, 0, 1080, 1000);
        tapRow(collages, 2);
        idleUntil(() -> editor.getEditManager() != null && editor.getEditManager().getCanvasWidth() == 1440);
        cells = photos(editor, 2);
        assertEquals(Color.WHITE, corner(cells.get(0)));
        assertGreen(corner(cells.get(1)));
        assertEquals("side by side", 738, cells.get(1).getContentData().transform.left, 0.01);
    }

    private static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertGreen(int color) {
        assertEquals(0x9C, Color.red(color), 8);
        assertEquals(0xCC, Color.green(color), 8);
        assertEquals(0x65, Color.blue(color), 8);
    }

    /** The names of the templates a template list offers (the frame entry at its head has none). */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (DesignTemplateContent template : ((EditCommonTemplateListAdapter) list.getAdapter()).getTemplateList()) {
            if (template.name != null) {
                names.add(template.name);
            }
        }
        return names;
    }
}
