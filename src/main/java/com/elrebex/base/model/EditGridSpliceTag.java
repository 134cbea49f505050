package com.elrebex.base.model;

/**
 * A category of splice (collage) templates. ID_ALL is the local "all" entry.
 */
public class EditGridSpliceTag {
    public static final long ID_ALL = -1;

    public long spliceTemplateTagId;
    public String name;
}
