/*
 * Callable returning a boxed Boolean that is true only when exactly one bookmark row matches the
 * issue path and article index.
 */
package com.telsator.bookmarks;

import java.util.concurrent.Callable;

final class IsBookmarkedTask implements Callable 
{
    private BookmarkManager manager;
    private String issuePath;
    private int articleIndex;
   
    IsBookmarkedTask(BookmarkManager manager, String issuePath, int articleIndex) 
    {
        this.manager = manager;
        this.issuePath = issuePath;
        this.articleIndex = articleIndex;
    }
   
    @Override
    public final Object call() 
    {
        return manager.database.isBookmarked(issuePath, articleIndex);
    }
}
