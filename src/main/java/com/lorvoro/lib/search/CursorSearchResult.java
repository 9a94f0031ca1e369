/*
 * Lets many result objects share one SearchResultCursor: each keeps a row index and moves the
 * cursor to that row whenever its result is asked for.
 */
package com.lorvoro.lib.search;

public class CursorSearchResult extends AudiobookUtils {
    private final SearchResultCursor cursor;
    private final int position;

    public CursorSearchResult(SearchResultCursor cursor) {
        // Captures the cursor's current row now, so later moves of the cursor leave this result
        // pointing at the same row.
        this(cursor, cursor.getPosition());
    }

    public CursorSearchResult(SearchResultCursor cursor, int position) {
        this.cursor = cursor;
        this.position = position;
    }

    // Repositions the shared cursor on this row before handing it out
    @Override
    protected SearchResult getResult() {
        cursor.moveTo(position);
        return cursor;
    }

    @Override
    public String toString() {
        return cursor + ":" + position;
    }
}
