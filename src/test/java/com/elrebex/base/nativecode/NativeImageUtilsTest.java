/*
 * Checks NativeImageUtils' colour mask, dilation, bounding box of visible pixels and transparency
 * check on tiny ARGB_8888 bitmaps built in memory, so each expected pixel can be worked out by
 * hand. Every input starts from clear, which gives all-transparent pixels. Each test then paints a
 * few pixels with setPixel or setPixels and reads the routine's output back with getPixel.
 */
package com.elrebex.base.nativecode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Java image routines, on bitmaps as the inpaint, matting and cut-out screens hand them over. */
@RunWith(RobolectricTestRunner.class)
public class NativeImageUtilsTest {

    /**
     * A freshly created ARGB_8888 bitmap has every pixel at 0, which is Color.TRANSPARENT, so the
     * tests treat this as the empty background.
     */
    private static Bitmap clear(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void theColourMaskTakesOnlyVisiblePixelsNearThePickedColourAndDilationGrowsIt() {
        Bitmap photo = clear(4, 1);
        // The four pixels are exact red, a near red differing by 15, 10 and 10 per channel, pure
        // blue, and red with alpha 0, so colour distance and alpha can each be seen to decide a
        // pixel.
        photo.setPixels(new int[]{Color.RED, Color.rgb(240, 10, 10), Color.BLUE, Color.argb(0, 255, 0, 0)}, 0, 4, 0, 0, 4, 1);
        Bitmap mask = clear(4, 1);
        // Red is the picked colour with tolerance 30, and the assertions below show that matches
        // come out white and misses stay transparent.
        NativeImageUtils.generateMaskByColor(photo, mask, 255, 0, 0, 30.0f, 255, 255, 255, 1.0f);
        assertEquals(Color.WHITE, mask.getPixel(0, 0));
        assertEquals(Color.WHITE, mask.getPixel(1, 0));
        assertEquals(Color.TRANSPARENT, mask.getPixel(2, 0));
        // This pixel has red's exact RGB but alpha 0, so it stays out of the mask; transparency
        // excludes a pixel whatever its colour.
        assertEquals(Color.TRANSPARENT, mask.getPixel(3, 0));

        Bitmap spot = clear(5, 5);
        spot.setPixel(2, 2, Color.WHITE);
        // The source and destination are the same bitmap, so dilation runs in place. With radius 1
        // the lone white pixel at (2,2) grows to the 3x3 square (1,1)..(3,3), diagonals included.
        // Pixels two steps away, such as (0,0) and (4,2), stay transparent.
        NativeImageUtils.dilateBitmap(spot, spot, 1);
        assertEquals(Color.WHITE, spot.getPixel(1, 1));
        assertEquals(Color.WHITE, spot.getPixel(3, 3));
        assertEquals(Color.TRANSPARENT, spot.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, spot.getPixel(4, 2));
    }

    @Test
    public void theContourBoxSpansTheVisiblePixelsAndTransparencyIsFound() {
        Bitmap cutout = clear(10, 8);
        int[] roi = new int[4];
        // A fully transparent bitmap has no contour, so the box search reports false, while the
        // transparency check reports true.
        assertFalse(NativeImageUtils.getWholeCoutoursROI(cutout, roi));
        assertTrue(NativeImageUtils.hasTransparentPixels(cutout));

        cutout.setPixel(2, 3, Color.BLACK);
        cutout.setPixel(6, 5, Color.argb(40, 0, 0, 0));
        assertTrue(NativeImageUtils.getWholeCoutoursROI(cutout, roi));
        // The visible pixels at (2,3) and (6,5) give x=2, y=3, width 6-2+1=5 and height 5-3+1=3,
        // so roi holds left, top, width and height with both ends counted. The pixel with alpha 40
        // still counts as visible.
        assertArrayEquals(new int[]{2, 3, 5, 3}, roi);

        Bitmap opaque = clear(3, 3);
        opaque.eraseColor(Color.GREEN);
        assertFalse(NativeImageUtils.hasTransparentPixels(opaque));
        // A single half-transparent pixel is enough to turn the opaque bitmap's answer to true.
        opaque.setPixel(1, 1, Color.argb(128, 0, 255, 0));
        assertTrue(NativeImageUtils.hasTransparentPixels(opaque));
    }
}
