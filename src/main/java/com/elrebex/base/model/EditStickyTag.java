package com.elrebex.base.model;

/**
 * A sticker category.
 */
public class EditStickyTag {
    public long stickyTagId;
    public String name;
}
