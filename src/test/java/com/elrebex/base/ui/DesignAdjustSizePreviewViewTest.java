package com.elrebex.base.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesignAdjustSizePreviewViewTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void draggingKeepsTheDesignInsideTheCanvasAndReportsWhereItStands() {
        DesignAdjustSizePreviewView view = new DesignAdjustSizePreviewView(
                RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        float[] reported = new float[2];
        view.setOnAdjustTransformListener((x, y) -> { reported[0] = x; reported[1] = y; });

        // nothing to move until both pictures are there
        assertEquals(false, view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10)));

        view.setBackgroundBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.setContentBitmap(Bitmap.createBitmap(50, 300, Bitmap.Config.ARGB_8888));
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(30f, reported[0], 0f);   // narrower than the canvas: free inside it
        assertEquals(0f, reported[1], 0f);    // taller than the canvas: may not leave a gap at the top

        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 500, -500));
        assertEquals(150f, reported[0], 0f);  // right edge of the canvas
        assertEquals(-200f, reported[1], 0f); // bottom of the design at the bottom of the canvas
    }
}
