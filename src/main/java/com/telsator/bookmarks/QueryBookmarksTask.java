/*
 * Callable returning a BookmarkCursor over every bookmark row, sorted by sortOrder.
 */
package com.telsator.bookmarks;

import java.util.concurrent.Callable;

final class QueryBookmarksTask implements Callable 
{
    private BookmarkManager manager;

    QueryBookmarksTask(BookmarkManager manager) 
    {
        this.manager = manager;
    }

    @Override
    public final Object call() 
    {
        return manager.database.queryBookmarks();
    }
}
