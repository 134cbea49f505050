package com.elrebex.base.model;

import org.litepal.crud.LitePalSupport;

/**
 * A font offered for text: its file name (the font id, also the downloaded file's name), the
 * font name PSD templates use for it and a preview image. Fonts the user picked are kept
 * locally, newest first by time.
 */
public class TypefaceDetail extends LitePalSupport {
    public String typefaceFileName;
    public String psdTypefaceName;
    public String imgUrl;
    /** Download url of the font file. */
    public String fileUrl;
    public long time;

    public String getTypefaceFileName() {
        return typefaceFileName;
    }

    public boolean saveToDB() {
        time = System.currentTimeMillis();
        return saveOrUpdate("typefaceFileName=?", typefaceFileName);
    }
}
