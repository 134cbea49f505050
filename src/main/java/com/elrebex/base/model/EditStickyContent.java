package com.elrebex.base.model;

/**
 * A sticker: its image and the category it belongs to.
 */
public class EditStickyContent {
    public long stickyId;
    public long stickyTagId;
    public String imgUrl;
    public int isVip;
}
