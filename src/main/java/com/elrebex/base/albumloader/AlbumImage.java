package com.elrebex.base.albumloader;

/**
 * One picture of an album: its media store id and file path. Id -1 marks the camera entry.
 */
public class AlbumImage {
    private final long id;
    private final String path;

    public AlbumImage(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
