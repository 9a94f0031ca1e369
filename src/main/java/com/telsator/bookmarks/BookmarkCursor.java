/*
 * Wraps the bookmarks query cursor and looks up each column index once in the constructor, so that
 * each getter reads the current row by its stored index. Callers move to a row with
 * getCursor().moveToPosition before calling the getters. isLocalPath is a standalone helper for
 * telling a local path from an http or https address.
 */
package com.telsator.bookmarks;

import android.database.Cursor;

/**
    Convenience class for retrieval of values from the cursor
    that alleviates the need for repeated use of
    cursor.getColumnIndex()
*/
public final class BookmarkCursor {
    private Cursor cursor;

    /**
     * Leaves cursor and columnIndexes null: getCursor returns null and the getters fail.
     */
    public BookmarkCursor() {}

    public final Cursor getCursor() { return cursor; }

    private int[] columnIndexes;
    BookmarkCursor(Cursor cursor) {
        // Slots 0 to 6 follow the query's columns; getColumnIndex gives -1 for an absent column,
        // and sortOrder in slot 6 has no getter.
        columnIndexes = new int[7];
        this.cursor = cursor;

        columnIndexes[0] = cursor.getColumnIndex("issuePath");
        columnIndexes[1] = cursor.getColumnIndex("issueName");
        columnIndexes[2] = cursor.getColumnIndex("articleIndex");
        columnIndexes[3] = cursor.getColumnIndex("articleTitle");
        columnIndexes[4] = cursor.getColumnIndex("articleDescription");
        columnIndexes[5] = cursor.getColumnIndex("thumbnailUrl");
        columnIndexes[6] = cursor.getColumnIndex("sortOrder");
    }

    public final static boolean isLocalPath(String path) {
        boolean result = path.startsWith("file://");
        if (result) {
            return result;
        }

        return !(path.startsWith("http://") || path.startsWith("https://"));

    }

    public final String getIssuePath() {
        return cursor.getString(columnIndexes[0]);
    }

    public final String getIssueName() {
        return cursor.getString(columnIndexes[1]);
    }

    /**
     * The column's int value is boxed into an Integer.
     */
    public final Integer getArticleIndex() {
        return cursor.getInt(columnIndexes[2]);
    }

    public final String getArticleTitle() {
        return cursor.getString(columnIndexes[3]);
    }

    public final String getArticleDescription() {
        return cursor.getString(columnIndexes[4]);
    }

    public final String getThumbnailUrl() {
        return cursor.getString(columnIndexes[5]);
    }
}
