package com.elrebex.base.albumloader;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture folder of the device (media store bucket); the album with id and name "ALL" holds
 * every picture. Pictures are newest first.
 */
public class Album {
    public static final String ALL_ALBUM_ID = "ALL";

    private final String id;
    private final String name;
    private final List<AlbumImage> imageList = new ArrayList<>();

    public Album(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<AlbumImage> getImageList() {
        return imageList;
    }

    /**
     * Path of the newest picture, or null for an empty album.
     */
    public String getCoverPath() {
        return imageList.isEmpty() ? null : imageList.get(0).getPath();
    }
}
