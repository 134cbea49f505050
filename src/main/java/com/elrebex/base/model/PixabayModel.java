/*
 * Maps a search reply: hit counts plus, for each hit, a preview URL, a large image URL and the
 * image's pixel size.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * Reply of the Pixabay image search.
 */
public class PixabayModel {
    public int total;
    public int totalHits;
    public List<Hit> hits;

    public static class Hit {
        public String previewURL;
        public String largeImageURL;
        public int imageWidth;
        public int imageHeight;
    }
}
