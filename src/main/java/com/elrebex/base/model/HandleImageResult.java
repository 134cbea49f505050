package com.elrebex.base.model;

/**
 * Poll result of an image placement task (code 0 done): the resulting image and how to move
 * and scale it onto the canvas.
 */
public class HandleImageResult {
    public int code;
    public ResultData data;

    public static class ResultData {
        public String result_image;
        public float trans_x;
        public float trans_y;
        public float scale;
    }
}
