package com.elrebex.base.model;

/**
 * Reply of an image upload for the AI tools: the stored image's url.
 */
public class AIUploadResult {
    public String imgUrl;
}
