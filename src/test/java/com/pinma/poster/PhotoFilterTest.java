package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.adapter.FilterListAdapter;
import com.elrebex.base.edit.CanvasBitmapElement;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The photo bar's filter panel: the filter a user picks by name colours the photo on the canvas. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFilterTest extends AppTest {

    /** The centre pixel of the photo as the canvas shows it (its view, without the selection frame). */
    private static int shownCentre(CanvasBitmapElement photo) {
        View shown = photo.getEditView().getContentView();
        Bitmap bitmap = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps the filter of the given name in the filter list. */
    private static void tapFilter(RecyclerView list, String name) {
        FilterListAdapter filters = (FilterListAdapter) list.getAdapter();
        int position = 0;
        while (!filters.getItem(position).getName().equals(name)) {
            position++;
        }
        list.scrollToPosition(position);
        CreateDesignTest.layout(list);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) item.findViewById(R.id.txt_filter_name)).getText().toString());
        long t = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theFilterPickedByNameColoursThePhoto() throws Exception {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasBitmapElement photo = PhotoBarTest.addedPhoto(this, editor);
        int grey = shownCentre(photo);
        assertEquals(Color.red(grey), Color.green(grey), 4);

        editor.findViewById(R.id.ebFilter).performClick();
        RecyclerView filters = PhotoBarTest.panel(editor).findViewById(R.id.recyclerFilterList);
        assertEquals(9, filters.getAdapter().getItemCount());
        tapFilter(filters, "粉粉女生");
        // the dark grey turns a light pink: red and blue above green
        int pink = shownCentre(photo);
        assertTrue(Integer.toHexString(pink), Color.red(pink) > Color.green(pink) + 8 && Color.blue(pink) > Color.green(pink) + 8);
        assertTrue(Color.green(pink) > Color.green(grey));

        // a second tap on the checked filter, a moment later, takes it off
        idle(400);
        tapFilter(filters, "粉粉女生");
        assertEquals(grey, shownCentre(photo));
        PhotoBarTest.closePanel();
        assertNull(PhotoBarTest.panel(editor));
    }
}
