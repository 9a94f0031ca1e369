/*
 * Builds the BookmarkDatabase on the manager's executor, stores it in manager.database for the
 * tasks queued after it, and adds it to PersistentStorage, from which the manager's finalize
 * removes it.
 */
package com.telsator.bookmarks;

import android.content.Context;

import com.telsator.repositories.PersistentStorage;

final class OpenDatabaseTask implements Runnable 
{
    private BookmarkManager manager;
    private Context context;
    private PersistentStorage storage;

    OpenDatabaseTask(BookmarkManager manager, Context context, PersistentStorage storage) 
    {
        this.manager = manager;
        this.context = context;
        this.storage = storage;
    }

    @Override
    public final void run() 
    {
        manager.database = new BookmarkDatabase(context);
        storage.addObject(manager.database);
    }
}
