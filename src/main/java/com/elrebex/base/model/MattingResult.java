package com.elrebex.base.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A cut-out image and the area of the source it covers.
 */
public class MattingResult {
    public Bitmap resultBitmap;
    public Rect cropArea;
}
