/*
 * Listener interface receiving bookmark cursor changes, bookmark listener selections and expand or
 * collapse toggles.
 */
package com.telsator.reader.gui.callbacks;

import com.telsator.bookmarks.BookmarkCursor;
import com.telsator.bookmarks.BookmarkListener;

public interface ValueListener {
    void onChange(BookmarkCursor newCurrentBookmarkId);
    void onSelect(BookmarkListener bookmarkListener);
    void onToggle(boolean isExpanded);
}
