/*
 * Runnable that captures one bookmark's fields when built and, when run, writes them through the
 * manager's database; BookmarkManager hands it to its serial executor along with the shared
 * notifier, so listeners reload after the write.
 */
package com.telsator.bookmarks;

final class AddBookmarkTask implements Runnable {
    private BookmarkManager manager;
    private String issuePath;
    private String issueName;
    private int articleIndex;
    private String articleTitle;
    private String articleDescription;
    private String thumbnailUrl;

    AddBookmarkTask(BookmarkManager manager, String issuePath, String issueName, int articleIndex, String articleTitle, String articleDescription, String thumbnailUrl) {
        this.manager = manager;
        this.issuePath = issuePath;
        this.issueName = issueName;
        this.articleIndex = articleIndex;
        this.articleTitle = articleTitle;
        this.articleDescription = articleDescription;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public final void run() 
    {
        // Reads manager.database, which OpenDatabaseTask sets and which the manager queues first;
        // the insert adds nothing if this issue path and article index are already stored.
        manager.database.addBookmark(issuePath, issueName, articleIndex, articleTitle, articleDescription, thumbnailUrl);
    }
}
