/*
 * Runnable that deletes the bookmark rows for one issue path and article index; afterwards the
 * manager's notifier reloads listeners.
 */
package com.telsator.bookmarks;

final class DeleteBookmarkTask implements Runnable {
    private BookmarkManager manager;
    private String issuePath;
    private int articleIndex;

    DeleteBookmarkTask(BookmarkManager manager, String issuePath, int articleIndex) {
        this.manager = manager;
        this.issuePath = issuePath;
        this.articleIndex = articleIndex;
    }

    @Override
    public final void run() 
    {
        manager.database.deleteBookmark(issuePath, articleIndex);
    }
}
