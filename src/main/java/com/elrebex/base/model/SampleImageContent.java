package com.elrebex.base.model;

/**
 * A sample photo offered by the AI tools, with the md5 the server knows it by.
 */
public class SampleImageContent {
    public String oriImgUrl;
    public String oriImgUrlMd5;
}
