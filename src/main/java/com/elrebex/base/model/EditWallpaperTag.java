package com.elrebex.base.model;

/**
 * A wallpaper category.
 */
public class EditWallpaperTag {
    public long wallpaperCategoryId;
    public String name;
}
