/*
 * Keeps an in-memory set of EAN strings: those returned by NEW_BOOK_EAN_URI minus those returned
 * by LastReadingContract.CONTENT_URI. init creates the single instance once and starts an
 * asynchronous load on a single-thread executor, and getInstance returns null until init has run.
 * contains and remove lock the map, and reloadFromProvider holds that same lock while it rebuilds,
 * so callers wait for a reload to finish.
 */
package com.bn.nook.util;

import nook.data.LastReadingContract;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NewBookEanCache
{
    private static NewBookEanCache instance;
    Executor executor = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Used as a set: each key maps to itself and only the keys are read.
     */
    HashMap eanMap;


    private NewBookEanCache(Context context)
    {
        this.context = context;
        eanMap = new HashMap();
        reloadAsync();
    }

    public static NewBookEanCache getInstance()
    {
        return instance;
    }

    public static void init(Context context)
    {
        // Later calls are ignored, even those that pass a different context.
        if (instance == null)
            instance = new NewBookEanCache(context);
    }

    /**
     * Removes the column-0 value of every row; a null or empty cursor changes nothing.
     */
    private synchronized void removeEntriesFromCursor(Cursor cursor, HashMap hashmap)
    {
        if (cursor == null)
            return;
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                hashmap.remove(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }
    }

    /**
     * Adds the column-0 value of every row as both key and value; a null or empty cursor changes
     * nothing.
     */
    private synchronized void putEntriesFromCursor(Cursor cursor, HashMap hashmap)
    {
        if (cursor == null)
            return;
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                hashmap.put(cursor.getString(0), cursor.getString(0));
            }
            while (cursor.moveToNext());
        }
    }

    public boolean contains(String ean)
    {
        synchronized(eanMap)
        {
            return eanMap.containsKey(ean);
        }
    }

    public synchronized void reloadFromProvider()
    {
        Log.d("NewBookEanCache", "queryNewBookEan id = " + Thread.currentThread().getId());
        synchronized (eanMap) {
            Cursor cursor = null;
            try {
                // Cleared first, so if a query throws, the map keeps only what was added before
                // the failure.
                eanMap.clear();
                cursor = context.getContentResolver().query(LastReadingContract.NEW_BOOK_EAN_URI, null, null, null, null);
                if (cursor != null) {
                    putEntriesFromCursor(cursor, eanMap);
                    cursor.close();
                }
                // Drops every EAN that this second query also returns.
                cursor = context.getContentResolver().query(LastReadingContract.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    removeEntriesFromCursor(cursor, eanMap);
                    cursor.close();
                }
            } catch (Exception e) {

            } finally {
                // Closes a cursor left open when an exception skipped the close above.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }
        }

    }

    public synchronized void reloadAsync()
    {
        // The Thread object serves only as a Runnable; the executor's single worker runs reloads
        // one at a time, in the order they were submitted.
        executor.execute(new Thread() {
            @Override
            public void run()
            {
                super.run();               
                NewBookEanCache.this.reloadFromProvider();
            }
        }
        );
    }

    public void remove(String ean) {
        synchronized(eanMap)
        {
            eanMap.remove(ean);
        }
    }
}
