package com.elrebex.base.model;

/**
 * Reply of a file upload.
 */
public class UploadResult {
    public String imageUrl;
}
