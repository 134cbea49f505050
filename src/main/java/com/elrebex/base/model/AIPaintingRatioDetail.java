package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * An aspect ratio offered for AI painting.
 */
public class AIPaintingRatioDetail {
    /** The ratio of the reference image itself. */
    public static final int ORIGIN_RATIO_ID = 0;

    public int id;
    /** Width / height. */
    public float aspect;
    public String name;
    public Bitmap icon;

    public AIPaintingRatioDetail(int id, float aspect, String name, Bitmap icon) {
        this.id = id;
        this.aspect = aspect;
        this.name = name;
        this.icon = icon;
    }
}
