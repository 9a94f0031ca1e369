package app.cache.cursor;

import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.util.LruCache;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CursorCacheManager
{
    /**
     * LRU cache of root cursors. Removed roots that are still referenced are kept in a pending list.
     */
    private final CursorLruCache cache;  
    
    public CursorCacheManager()
    {
        // CursorLruCache does not override sizeOf, so each entry counts as 1 and at most 24 root
        // cursors are held.
        cache = new CursorLruCache(24);
    }
    
    /**
     * Cache a cursor with specified key.
     * Nothing is cached when the cursor has fewer than two rows, is not a CrossProcessCursor,
     * or its window doesn't hold all of its rows.
     * If all conditions are passed, then return a cached cursor that will share window with root cursor. 
     * 
     * @param key lookup key for the cursor. 
     * @param cursor cursor to be cached.
     * @return newly created cursor which has to be closed by the caller, or null when nothing was cached.
     */
    public Cursor cacheCursor(Integer key, Cursor cursor)
    {          
        //Always release pending root first. 
        cache.releasePending();
                    
        //Fewer than two results, no need to cache. 
        if (cursor.getCount() < 2)
            return null;
                           
        //We need a cross process cursor to implement copy / cache. 
        if (!(cursor instanceof CrossProcessCursor))
            return null;
        
        // Cursors that are not cross-process returned above, so this cast cannot fail.
        CrossProcessCursor crossProcessCursor = (CrossProcessCursor)cursor;
        
        //Only cache when one window holds every row. 
        if (crossProcessCursor.getWindow().getNumRows() != cursor.getCount())
        {     
            //Set the cursor window size from the rows that fit, rounded down to hundreds.
            int newSize = (crossProcessCursor.getWindow().getNumRows()/100)*100;
            // Example: if 1234 rows fit in the window, newSize is 1200. The flag is true only when
            // the whole result has more than 1200 rows.
            NookSystemUtils.setMaxRowLimit(NookApplication.getMainContext(), newSize, cursor.getCount() > 1200);
            return null;
        }
        
        // The root starts with no refs. The SharedWindowCursor returned below takes the first one.
        CachedRootCursor rootCursor = new CachedRootCursor(crossProcessCursor);
        // Putting under an existing key sends the old root through entryRemoved, which closes it
        // or moves it to the pending list.
        cache.put(key, rootCursor);                              
        
        Log.d("CacheCursorManager", "Add cursor:" + rootCursor.hashCode() 
                + " with key:" + key 
                + " to cache, cache size:" + cache.size());
        
        //The returned cursor holds a ref to the root. 
        return new SharedWindowCursor(rootCursor);        
    }       
    
    public int cachedCount() 
    {
        return cache.size();
    }
    
    public void clearCache() 
    {    	
		// evictAll sends every root through entryRemoved. Roots still referenced land in the
		// pending list, and releasePending retries those.
		cache.evictAll();
		cache.releasePending();
    }
    
    /**
     * Get cached cursor for specified key. If it's a valid cursor, ref for root will be added.  
     * Note: The cursor has to be closed by caller. 
     * 
     * @param key lookup key for the cursor.
     * 
     * @return cached cursor to be consumed, or null when none is cached.
     */
    public Cursor getCachedCursor(Integer key)
    {
        
        //Always release pending root first. 
        cache.releasePending();
        
        // A closed root counts as a miss but stays in the cache until it is replaced or evicted.
        synchronized (cache)
        {
            CachedRootCursor rootCursor = cache.get(key);
            if ((rootCursor == null) || (rootCursor.isClosed()))
                return null;
            // Each returned cursor adds a ref that only its close() releases. Until then an evicted
            // root cannot close and stays pending.
            return new SharedWindowCursor(rootCursor);
        }
    }
    
    private static class CursorLruCache extends LruCache<Integer, CachedRootCursor>
    {
        /**
         * Guarded by its own monitor. entryRemoved and releasePending both lock it.
         */
        private final ArrayList pendingList = new ArrayList();
        
        public CursorLruCache(int maxSize) 
        {
            super(maxSize);
        }                    
        
        /**
         * Closes pending roots whose refs have dropped to zero and drops roots that are already
         * closed. Roots still referenced stay pending until a later call.
         */
        public void releasePending()
        {
            //Check if anyone released 
            synchronized (pendingList)
            {
                ArrayList objectsToRemove = new ArrayList();
                
                for (Iterator iter = pendingList.iterator(); iter.hasNext();)
                {
                    CachedRootCursor cursor = (CachedRootCursor)iter.next();
                    if ((cursor == null) || (cursor.isClosed()))
                    {
                        objectsToRemove.add(cursor);
                    }
                    else if (cursor.tryCloseRoot())
                    {
                        objectsToRemove.add(cursor);
                    }
                }
                                               
                //and remove from pending list                
                pendingList.removeAll(objectsToRemove);
                if (objectsToRemove.size() > 0)
                {
                    Log.d("CacheCursorManager","Remove #" + objectsToRemove.size() + " from pending list"                             
                            + ", current pending size:" + pendingList.size());
                }
                objectsToRemove.clear();                                
            }
        }
        
        @Override
        protected void entryRemoved(boolean evicted, Integer key, CachedRootCursor oldValue, 
                                                                 CachedRootCursor newValue) 
        {
            super.entryRemoved(evicted, key, oldValue, newValue);
                        
            //Close the removed root if nobody refs it, otherwise keep it pending.
            boolean closed;
            synchronized (this)
            {
                closed = oldValue.tryCloseRoot();
            }
            if (closed)
            {
                Log.d("CacheCursorManager","Remove cache cursor:" + oldValue.hashCode() 
                        + " with key:" + key 
                        + ", current cache size:" + size());
            }
            else
            {
                synchronized(pendingList)
                {
                    pendingList.add(oldValue);                
                    Log.d("CacheCursorManager","Move cache cursor:" + oldValue.hashCode() 
                                                    + "(key:" + key 
                                                    + ", refcount:" + oldValue.getRefCount() 
                                                    + ") to pending list" 
                                                    + ", evicted:" + evicted 
                                                    + ", list size:" + pendingList.size());
                }
            }
        }    
        
        /**
         * Gives pending roots one more chance to close when the cache itself is collected.
         */
        protected void finalize() throws Throwable
        {
            releasePending();                
            super.finalize();
        }
    }
    
 }
