/*
 * Checks the toolbox sticker path. A picture written at 600×400 opens the editor through
 * openToolWithPicture, the sticker popup appears, and a tap on its first sticker adds one photo
 * element carrying the server sticker's URL and 200 px width. Reopening the popup then offers that
 * sticker on its recent page, where a second tap adds another copy. Taps are sent as raw down and
 * up touch events at a cell's centre, after the list has been laid out so that its children exist.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Toolbox "sticker": a photo becomes a design that opens with the server's stickers; the one picked goes on the canvas. */
public class StickerToolTest extends ToolScreens {

    @Test
    public void thePickedStickerIsAddedToTheCanvas() throws Exception {
        EditActivity page = Robolectric.buildActivity(EditActivity.class, openToolWithPicture(15, writePicture("photo.jpg", 600, 400))).setup().get();
        // The popup appears only after the editor is set up, so the test waits for the
        // application's latest popup to be a sticker popup.
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() instanceof StickyPopupWindow);
        StickyPopupWindow stickers = (StickyPopupWindow) shadowOf(app).getLatestPopupWindow();
        assertTrue(stickers.isShowing());

        // the first tag's stickers (the server has two under "节日")
        RecyclerView list = stickers.getContentView().findViewById(R.id.rvStickyList);
        // A RecyclerView gets children only through layout, so each round lays the list out again
        // until the server's two stickers are bound.
        idleUntil(() -> {
            CreateDesignTest.layout(list);
            return list.getChildCount() == 2;
        });
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        // The centre is in the list's own coordinates, which is what dispatchTouchEvent on the
        // list expects.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point form a tap that goes through the list's
        // own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        idleUntil(() -> canvas.getElementList().size() == 1);
        assertEquals(1, canvas.getElementList().size());
        CanvasPhotoContent sticker = (CanvasPhotoContent) canvas.getElementList().get(0).getContentData();
        assertEquals(server.baseUrl() + "img/200x200/e53935/st1.png", sticker.imageURI);
        // The third argument is the float tolerance: the width must be exactly 200, the size named
        // in the image URL.
        assertEquals(200, sticker.imageTransform.width, 0);
        assertTrue(EditElementCustomData.create(sticker.customData).isSticky());
        assertFalse(stickers.isShowing());

        // 贴纸 again: the sticker just used is on the 最近 page, and a tap there adds it too
        page.findViewById(R.id.txt_function_sticky).performClick();
        // Requiring a popup other than the first makes sure the reopened sheet is checked, not the
        // one that just closed.
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != stickers && shadowOf(app).getLatestPopupWindow().isShowing());
        StickyPopupWindow again = (StickyPopupWindow) shadowOf(app).getLatestPopupWindow();
        ViewPager pager = again.getContentView().findViewById(R.id.viewPager);
        // Gives the pager time to build its pages before page 0 is selected.
        idle(100);
        pager.setCurrentItem(0);
        RecyclerView recent = null;
        // Each page is a container; the loop keeps the last RecyclerView found among the pages'
        // first children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            recent = child instanceof RecyclerView ? (RecyclerView) child : recent;
        }
        // A final copy is needed so the lambda below can use it.
        RecyclerView recentList = recent;
        idleUntil(() -> {
            CreateDesignTest.layout(recentList);
            return recentList.getChildCount() == 1;
        });
        View used = recentList.getChildAt(0);
        x = used.getLeft() + used.getWidth() / 2f;
        y = used.getTop() + used.getHeight() / 2f;
        t = SystemClock.uptimeMillis();
        recentList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recentList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> canvas.getElementList().size() == 2);
        // The new element reuses the first sticker's image URL, which shows that the recent page
        // offered the sticker just used.
        assertEquals(sticker.imageURI, ((CanvasPhotoContent) canvas.getElementList().get(1).getContentData()).imageURI);
    }
}
