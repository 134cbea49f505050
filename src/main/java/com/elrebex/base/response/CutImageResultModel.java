package com.elrebex.base.response;

/**
 * Poll result of a matting or inpaint task: code 0 done (imageUrl is the result), above 0 still
 * running, below 0 failed.
 */
public class CutImageResultModel {
    private int code;
    private String imageUrl;

    public int getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
