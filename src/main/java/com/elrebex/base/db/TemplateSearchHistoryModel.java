/*
 * Local record of one template search keyword, stored through LitePal. Its fields are named
 * keyWord and searchTime, and getHistory returns keyWord.
 */
package com.elrebex.base.db;

import com.elrebex.base.db.model.SearchHistoryItem;

import org.litepal.crud.LitePalSupport;

/**
 * A template search keyword the user entered, kept locally.
 */
public class TemplateSearchHistoryModel extends LitePalSupport implements SearchHistoryItem {
    private String keyWord;
    private long searchTime;

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    @Override
    public String getHistory() {
        return keyWord;
    }
}
