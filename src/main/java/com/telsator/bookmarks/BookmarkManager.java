/*
 * Sends all bookmark database work through one SerialExecutor built on a Handler. The constructor
 * queues the database open before any other work, so later tasks find database set. Reads deliver
 * their result to a ResultCallback. Adds and deletes are given to executeThenPost together with
 * the shared notifier, which reloads every Reloadable in listeners. listeners and database are
 * package-visible so that the tasks and ArticleBookmarkToggle can reach them.
 */
package com.telsator.bookmarks;

import android.content.Context;
import android.os.Handler;

import com.telsator.executor.ResultCallback;
import com.telsator.executor.SerialExecutor;
import com.telsator.repositories.PersistentStorage;
import com.telsator.util.WeakSet;

public final class BookmarkManager 
{
    private PersistentStorage storage;
    private SerialExecutor executor;
    /**
     * ArticleBookmarkToggle adds and removes itself here; NotifyListenersTask goes through this
     * set.
     */
    WeakSet<Reloadable> listeners;
    BookmarkDatabase database;
    private NotifyListenersTask notifier;

    public BookmarkManager(Context context, PersistentStorage storage) 
    {
        // Stays null until OpenDatabaseTask runs on the executor.
        this.database = null;
        this.listeners = new WeakSet<Reloadable>();
        this.notifier = new NotifyListenersTask(this);

        this.storage = storage;
        // new Handler() binds to the constructing thread's Looper, so the manager must be built on
        // a thread that has one.
        this.executor = new SerialExecutor(new Handler());
        executor.execute(new OpenDatabaseTask(this, context, storage));
    }

    @Override
    protected final void finalize() throws Throwable 
    {
        try {
            // Closes the database and removes from storage the same object OpenDatabaseTask added
            // there.
            database.close();
            storage.removeObject(database);
        } finally {
            super.finalize();
        }
    }
    
    public final void loadBookmarks(ResultCallback<BookmarkCursor> callback)
    {
    	// The callback receives a BookmarkCursor over all bookmarks.
    	executor.executeCallable(new QueryBookmarksTask(this), callback);
    }
   
    public final void deleteBookmark(String issuePath, int articleIndex)
    {
    	executor.executeThenPost(new DeleteBookmarkTask(this, issuePath, articleIndex), notifier);
    }

    public final void isBookmarked(String issuePath, int articleIndex, ResultCallback<Boolean> isBookmarked)
    {
    	executor.executeCallable(new IsBookmarkedTask(this, issuePath, articleIndex), isBookmarked);
    }

    public final void addBookmark(String issuePath, String issueName, int articleIndex, String articleTitle, String articleDescription, String thumbnailUrl) 
    {
    	executor.executeThenPost(new AddBookmarkTask(this, issuePath, issueName, articleIndex, articleTitle, articleDescription, thumbnailUrl), notifier);
    }
}
