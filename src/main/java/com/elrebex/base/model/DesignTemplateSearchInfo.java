package com.elrebex.base.model;

import com.elrebex.base.db.model.SearchHistoryItem;

/**
 * A keyword suggestion for template search.
 */
public class DesignTemplateSearchInfo implements SearchHistoryItem {
    public String keyword;

    @Override
    public String getHistory() {
        return keyword;
    }
}
