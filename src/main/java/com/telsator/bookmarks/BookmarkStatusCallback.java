/*
 * Receives IsBookmarkedTask's Boolean and passes its inverse to the owner's view, so
 * onToggle(true) means not bookmarked.
 */
package com.telsator.bookmarks;

import com.telsator.executor.ResultCallback;

final class BookmarkStatusCallback implements ResultCallback {

    private ArticleBookmarkToggle owner;

    BookmarkStatusCallback(ArticleBookmarkToggle o) 
    {
        this.owner = o;
    }

    @Override
    public final void onResult(Object result) 
    {
        Boolean isBookmarked = (Boolean) result;
        owner.view.onToggle(!isBookmarked.booleanValue());
    }
}
