/*
 * Bookmark actions: detach, add current article, remove or open by position.
 */
package com.telsator.bookmarks;

public interface BookmarkListener 
{
    void detach();
    void addBookmark();
    void removeBookmark(int position);
    void openBookmark(int position);
}
