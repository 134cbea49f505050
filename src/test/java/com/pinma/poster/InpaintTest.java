/*
 * Opens the inpaint tool with a written picture and strokes the canvas with a short horizontal
 * drag. It then checks that saving is enabled only after the erase request is answered, and that
 * saving leads to login and then to the VIP page.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PhotoInpaintActivity;
import com.elrebex.base.activity.VipActivity;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InpaintTest extends ToolScreens {

    @Test
    public void aScribbledAreaIsErasedByTheServerAndSavingStaysBehindLoginAndVip() throws Exception {
        PhotoInpaintActivity page = Robolectric.buildActivity(PhotoInpaintActivity.class, openToolWithPicture(3, writePicture("photo.jpg", 300, 200))).setup().get();
        // The pause gives the canvas time to lay out, so getWidth and getHeight below are not
        // zero.
        idle(500);

        View canvas = page.findViewById(R.id.customv_inpaint_view);
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The stroke runs 60 pixels through the canvas centre, from x-30 to x+30, at 0, 50 and 100
        // ms after t.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 30, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 30, y, 0));
        idle(300);
        View save = page.findViewById(R.id.llayout_save);
        // A stroke alone does not enable saving; only the erase step below does.
        assertFalse(save.isEnabled());

        page.findViewById(R.id.llayout_inpaint).performClick();
        // The save button turns on once the erase answer comes back, which may take several idle
        // cycles.
        idleUntil(save::isEnabled);
        assertTrue(save.isEnabled());

        save.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        login("13800000003");
        // Earlier queued intents are cleared, so the next read returns only what the second save
        // click started.
        shadowOf(page).clearNextStartedActivities();
        save.performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
