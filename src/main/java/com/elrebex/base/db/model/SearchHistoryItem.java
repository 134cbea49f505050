package com.elrebex.base.db.model;

/**
 * A row of a search history list: a stored search or a keyword suggestion.
 */
public interface SearchHistoryItem {
    String getHistory();
}
