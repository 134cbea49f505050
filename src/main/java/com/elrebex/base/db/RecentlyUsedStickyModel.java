/*
 * Local record of one sticker the user picked, stored through LitePal. The four-argument
 * constructor fills the sticker fields, while time is set separately through setTime.
 */
package com.elrebex.base.db;

import org.litepal.crud.LitePalSupport;

/**
 * A sticker the user picked, kept locally for the "recent" list.
 */
public class RecentlyUsedStickyModel extends LitePalSupport {
    private long stickyTagId;
    private long stickyId;
    private String imgUrl;
    private int isVip;
    private long time;

    public RecentlyUsedStickyModel() {
    }

    /**
     * Leaves time at 0 until setTime is called.
     */
    public RecentlyUsedStickyModel(long stickyTagId, long stickyId, String imgUrl, int isVip) {
        this.stickyTagId = stickyTagId;
        this.stickyId = stickyId;
        this.imgUrl = imgUrl;
        this.isVip = isVip;
    }

    public long getStickyTagId() {
        return stickyTagId;
    }

    public long getStickyId() {
        return stickyId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
