package com.pinma.poster;

import static com.pinma.poster.BackgroundGalleryTest.assertBackground;
import static com.pinma.poster.BackgroundGalleryTest.openGallery;
import static com.pinma.poster.BackgroundGalleryTest.shown;
import static com.pinma.poster.BackgroundGalleryTest.tapItem;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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

import java.nio.file.Files;

import stubserver.ApiStubServer;

/** The gallery's search: the photo found by a typed keyword becomes the canvas's background, also when the network dropped it and the empty page sent it again. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundSearchTest extends AppTest {

    @Test
    public void aPhotoFoundByKeywordBecomesTheBackground() throws Exception {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        BackgroundPopup gallery = openGallery(editor);

        gallery.getContentView().findViewById(R.id.ivSearch).performClick();
        PhotoSearchPopup search = shown(PhotoSearchPopup.class);
        // it opens with the gallery's photos (the server's three), then the typed keyword narrows them
        RecyclerView found = search.getContentView().findViewById(R.id.rvStickyList);
        idleUntil(() -> found.getAdapter().getItemCount() == 3);
        EditText keyword = search.getContentView().findViewById(R.id.etSearch);
        // the network is down when the keyword is sent: the empty page says so, and once it is back a tap on that page searches again
        int port = server.port();
        server.stop();
        keyword.setText("蛋糕");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = search.getContentView().findViewById(R.id.emptyPageView);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        server = ApiStubServer.start(port, Files.createTempDirectory("stub-server").toFile(), 0);
        CreateDesignTest.layout(search.getContentView());
        View retry = empty.findViewById(R.id.tvContent);
        float x = empty.getLeft() + retry.getLeft() + retry.getWidth() / 2f, y = empty.getTop() + retry.getTop() + retry.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ((View) empty.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) empty.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        tapItem(found, 1, 0);
        assertFalse(search.isShowing());
        assertFalse(gallery.isShowing());
        assertBackground(canvas, 0xffb74d);
    }
}
