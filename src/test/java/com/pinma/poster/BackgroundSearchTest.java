package com.pinma.poster;

import static com.pinma.poster.BackgroundGalleryTest.assertBackground;
import static com.pinma.poster.BackgroundGalleryTest.openGallery;
import static com.pinma.poster.BackgroundGalleryTest.shown;
import static com.pinma.poster.BackgroundGalleryTest.tapItem;
import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.popupWindow.BackgroundPopup;
import com.elrebex.base.ui.popupWindow.PhotoSearchPopup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The gallery's search: the photo found by a typed keyword becomes the canvas's background. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundSearchTest extends AppTest {

    @Test
    public void aPhotoFoundByKeywordBecomesTheBackground() {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        BackgroundPopup gallery = openGallery(editor);

        gallery.getContentView().findViewById(R.id.ivSearch).performClick();
        PhotoSearchPopup search = shown(PhotoSearchPopup.class);
        // it opens with the gallery's photos (the server's three), then the typed keyword narrows them
        RecyclerView found = search.getContentView().findViewById(R.id.rvStickyList);
        idleUntil(() -> found.getAdapter().getItemCount() == 3);
        EditText keyword = search.getContentView().findViewById(R.id.etSearch);
        keyword.setText("蛋糕");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapItem(found, 1, 0);
        assertFalse(search.isShowing());
        assertFalse(gallery.isShowing());
        assertBackground(canvas, 0xffb74d);
    }
}
