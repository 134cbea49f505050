/*
 * Local record of one photo search keyword, stored through LitePal; getHistory hands the keyword
 * to search history lists, and time holds whatever value the caller sets.
 */
package com.elrebex.base.db;

import com.elrebex.base.db.model.SearchHistoryItem;

import org.litepal.crud.LitePalSupport;

/**
 * A photo search keyword the user entered, kept locally.
 */
public class PhotoSearchHistoryModel extends LitePalSupport implements SearchHistoryItem {
    private String history;
    private long time;

    @Override
    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
