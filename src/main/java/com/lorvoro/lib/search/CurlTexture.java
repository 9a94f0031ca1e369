package com.lorvoro.lib.search;

import android.database.Cursor;

/**
 * Search results read from a database cursor, one row each: the subclass answers each result's
 * values from the current row through getColumnString. The query the results were made for is
 * every row's suggestion extra. Closing closes the cursor.
 */
public abstract class CurlTexture implements SearchResultCursor {
    private final String query;
    private final Cursor cursor;

    protected CurlTexture(String query, Cursor cursor) {
        this.query = query;
        this.cursor = cursor;
    }

    /** The value of the named column in the current row; null without a cursor or such a column. */
    protected String getColumnString(String columnName) {
        if (cursor == null) {
            return null;
        }
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? null : cursor.getString(index);
    }

    @Override
    public void moveTo(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
        }
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getPosition() {
        return cursor == null ? -1 : cursor.getPosition();
    }

    @Override
    public boolean moveToNext() {
        return cursor != null && cursor.moveToNext();
    }

    @Override
    public String getSuggestionExtra() {
        return query;
    }

    @Override
    public String getDataUri() {
        return null;
    }

    @Override
    public String getSuggestionTitle() {
        return null;
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
