package com.elrebex.base.model;

import java.util.List;

/**
 * Poll result of an AI painting task: code 0 done; data stays null while the task runs.
 */
public class AIPaintingResult {
    public int code;
    public AIPaintingData data;

    public static class AIPaintingData {
        public List<ResultImage> result_images;
    }

    /**
     * A generated image; isUnsafe is set when the content check rejected it.
     */
    public static class ResultImage {
        public String imageUrl;
        public int isUnsafe;
    }
}
