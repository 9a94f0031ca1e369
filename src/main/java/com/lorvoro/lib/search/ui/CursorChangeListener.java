/*
 * Callback given the new result cursor when a suggestions adapter switches to it.
 */
package com.lorvoro.lib.search.ui;

import com.lorvoro.lib.search.SearchResultCursor;

public interface CursorChangeListener
{

    public abstract void onCursorChanged(SearchResultCursor searchresultcursor);
}
