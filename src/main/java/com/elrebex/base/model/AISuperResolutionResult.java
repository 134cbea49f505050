package com.elrebex.base.model;

/**
 * Poll result of a super-resolution task: code 0 done; data stays null while the task runs.
 */
public class AISuperResolutionResult {
    public int code;
    public ResultData data;

    public static class ResultData {
        public String upsample_image;
    }
}
