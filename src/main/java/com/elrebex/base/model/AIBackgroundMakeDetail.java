package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * One slot of an AI background run: the request it was made with and its result.
 */
public class AIBackgroundMakeDetail {
    public static final int MAKE_STATUS_PROCESSING = 1;
    public static final int MAKE_STATUS_SUCCEED = 2;
    public static final int MAKE_STATUS_FAILED = 3;

    public String name;
    public long styleId;
    public String prompt;
    public String negativePrompt;
    /** Width / height of the result. */
    public float ratio;
    public int status = MAKE_STATUS_PROCESSING;
    public String resultUrl;
    public Bitmap resultPreviewBitmap;
    public boolean isUnsafeResult;

    public AIBackgroundMakeDetail(String name, long styleId, String prompt, String negativePrompt, float ratio) {
        this.name = name;
        this.styleId = styleId;
        this.prompt = prompt;
        this.negativePrompt = negativePrompt;
        this.ratio = ratio;
    }
}
