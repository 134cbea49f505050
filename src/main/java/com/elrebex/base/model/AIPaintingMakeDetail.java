package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * One slot of an AI painting or photo-to-cartoon run and its result.
 */
public class AIPaintingMakeDetail {
    public static final int MAKE_STATUS_PROCESSING = 1;
    public static final int MAKE_STATUS_SUCCEED = 2;
    public static final int MAKE_STATUS_FAILED = 3;

    /** Width / height of the result. */
    public float ratio;
    public int status = MAKE_STATUS_PROCESSING;
    public String resultUrl;
    public Bitmap resultBitmap;
    public boolean isUnsafeResult;
    public boolean isSelected;

    public AIPaintingMakeDetail(float ratio) {
        this.ratio = ratio;
    }
}
