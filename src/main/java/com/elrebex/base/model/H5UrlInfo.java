package com.elrebex.base.model;

/**
 * Reply of an H5 image upload.
 */
public class H5UrlInfo {
    public String url;
}
