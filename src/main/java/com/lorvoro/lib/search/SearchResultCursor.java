/*
 * Adds row movement to a search result, so one object can present many hits.
 */
package com.lorvoro.lib.search;

import util.ListCursor;

public interface SearchResultCursor extends SearchResult, ListCursor {
    void moveTo(int position);

    int getCount();

    int getPosition();

    boolean moveToNext();

    String getSuggestionExtra();
}
