/*
 * Calls reload on each Reloadable in the manager's listeners; BookmarkManager runs one shared
 * instance after every add and delete.
 */
package com.telsator.bookmarks;

import java.util.Iterator;

final class NotifyListenersTask implements Runnable 
{
    private BookmarkManager manager;
    
    NotifyListenersTask(BookmarkManager manager) 
    {
        this.manager = manager;
    }

    @Override
    public final void run() 
    {
        Iterator<Reloadable> it = manager.listeners.iterator();
        while(it.hasNext())
        {
            Reloadable r = it.next();
            r.reload();
        }
    }
}
