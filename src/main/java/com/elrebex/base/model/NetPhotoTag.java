package com.elrebex.base.model;

/**
 * A category of the online photo library.
 */
public class NetPhotoTag {
    public long photoCategoryId;
    public String name;
}
