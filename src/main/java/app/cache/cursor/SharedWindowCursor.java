/*
 * Gives each reader an independent cursor over the CursorWindow of one CachedRootCursor. The
 * constructor takes a ref on the root, and close gives it back after unregistering any observers
 * this cursor added. The row position is kept here, from -1 before the first row to rowCount after
 * the last. Typed getters read the shared window at that position, while column names,
 * notification and observer calls go to the root. Extras, respond and deactivate throw.
 */
package app.cache.cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;

import java.util.ArrayList;
import java.util.Iterator;

public final class SharedWindowCursor implements Cursor
{
    private final String tag = "SharedWindowCursor";
    
    /**
     * Fixed when the cursor is built, so rows added to the window later are not counted.
     */
    private final int rowCount;
    
    /**
     * Starts at -1, before the first row, as any fresh Cursor does.
     */
    private int position = -1;
    private boolean closed = false;
    
    /**
     * Set to null by close; the methods that check it for null do nothing, or return false, after
     * that.
     */
    private CachedRootCursor rootCursor = null;
    /**
     * Created on first registration. They record only the observers added through this cursor, so
     * close can unregister exactly those from the root.
     */
    private ArrayList contentObservers;
    private ArrayList dataSetObservers;
    private final CursorWindow window;
    
    /**
     * The ref is taken before the window is read. With a null window the count is 0, so every move
     * returns false.
     */
    public SharedWindowCursor(CachedRootCursor cursor)
    {
        rootCursor = cursor;
        rootCursor.acquireRef();
        window = rootCursor.getWindow();
        if (window != null)
            rowCount = window.getNumRows();
        else
            rowCount = 0;
    }

    /**
     * A second close only logs an error. Observers are unregistered before releaseRef and the
     * nulling of rootCursor, because the unregister methods reach the root only while it is
     * non-null.
     */
    public void close()
    {
        if (closed)
        {
            Log.e(tag, "Cursor is already closed. Looks like it's a duplicate close.");
        }
        else
        {
            if (null != contentObservers)
            {
                //Iterate over a copy, unregistering removes from the list.
                Iterator observers = new ArrayList(contentObservers).iterator();
                while (observers.hasNext())
                {
                    ContentObserver obs = (ContentObserver)observers.next();
                    unregisterContentObserver(obs);
                }
                contentObservers = null;
            }
            
            // Copied before iterating, for the same reason as the content observer list above.
            if (null != dataSetObservers)
            {
                Iterator observers = new ArrayList(dataSetObservers).iterator();
                while (observers.hasNext())
                {
                    DataSetObserver obs = (DataSetObserver)observers.next();
                    unregisterDataSetObserver(obs);
                }
                dataSetObservers = null;
            }
            
            // Giving back this ref may let the cache's next tryCloseRoot on the root succeed once
            // no other cursor holds one.
            rootCursor.releaseRef();
            closed = true;
            rootCursor = null;
        }
    }

    /**
     * This call goes through the root and its lock. An out-of-bounds index is logged to the crash
     * tracker and is not rethrown.
     */
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer)
    {
        try
        {
            rootCursor.copyStringToBuffer(columnIndex, buffer);
        }
        catch (CursorIndexOutOfBoundsException e)
        {
           CrashTracker.logException(tag,  "copyStringToBuffer error: " + e, e);
        }
    }

    public void deactivate()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * If a caller never closed this cursor, closing it here still gives back the ref on the root.
     */
    protected void finalize()
    {
        if (!this.isClosed())
        {
            Log.d(tag, "finalize is called, root cursor:" + rootCursor.hashCode());
            close();
        }
    }

    /**
     * The typed getters read the shared window directly at this cursor's own position, without
     * going through the root or its lock.
     */
    public byte[] getBlob(int columnIndex)
    {
        return window.getBlob(position, columnIndex);
    }

    /**
     * Column metadata comes from the root, which reads it under its own lock.
     */
    public int getColumnCount()
    {
        return rootCursor.getColumnCount();
    }

    public int getColumnIndex(String columnName)
    {
        return rootCursor.getColumnIndex(columnName);
    }

    public int getColumnIndexOrThrow(String columnName)
    {
        return rootCursor.getColumnIndexOrThrow(columnName);
    }

    public String getColumnName(int columnIndex)
    {
        return rootCursor.getColumnName(columnIndex);
    }

    public String[] getColumnNames()
    {
       return rootCursor.getColumnNames();
    }

    public int getCount()
    {
        return rowCount;
    }

    public double getDouble(int columnIndex)
    {
        return window.getDouble(position, columnIndex);
    }

    public Bundle getExtras()
    {
        throw new UnsupportedOperationException();
    }

    public float getFloat(int columnIndex)
    {
        return window.getFloat(position, columnIndex);
    }

    /**
     * If the window throws IllegalStateException, a breadcrumb is left and 0 is returned instead
     * of throwing.
     */
    public int getInt(int columnIndex)
    {
        try {
            return window.getInt(position, columnIndex);
        } catch (IllegalStateException e) {
            Log.d(tag, "Exception while trying to Integer value from db " +
                    " position :" + position + " columnIndex " + columnIndex);
            CrashTracker.leaveBreadcrumb("Failed to get Integer value from db. Position: " + position + " ColumnIndex: " + columnIndex);
            return 0;
        }
    }

    public long getLong(int columnIndex)
    {
        return window.getLong(position, columnIndex);
    }

    public Uri getNotificationUri()
    {
        return rootCursor.getNotificationUri();
    }

    public int getPosition()
    {
        return position;
    }

    public short getShort(int columnIndex)
    {
        return window.getShort(position, columnIndex);
    }

    /**
     * If the window throws IllegalStateException, this returns an empty string instead of
     * throwing, after leaving a breadcrumb.
     */
    public String getString(int columnIndex)
    {
        try {
            return window.getString(position, columnIndex);
        } catch (IllegalStateException e) {
            Log.d(tag, "Exception while trying to get String value from db " +
                    " position :" + position + " columnIndex " + columnIndex);
            CrashTracker.leaveBreadcrumb("Failed to get String value from db. Position: " + position + " ColumnIndex: " + columnIndex);
            return "";
        }
    }

    public int getType(int columnIndex)
    {
        return window.getType(position, columnIndex);
    }

    /**
     * After close the root is null, so this returns false.
     */
    public boolean getWantsAllOnMoveCalls()
    {
        if (rootCursor != null)
            return rootCursor.getWantsAllOnMoveCalls();
        return false;
    }

    /**
     * For example, with 5 rows, position 5 after moving past the end gives true. With 0 rows and
     * position -1 it gives false, while isBeforeFirst gives true.
     */
    public boolean isAfterLast()
    {
        return position >= rowCount;
    }

    public boolean isBeforeFirst()
    {
        return position < 0;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public boolean isFirst()
    {
        return position == 0;
    }

    public boolean isLast()
    {
        // With no rows, isLast() is true at the starting position -1.
        return position == (rowCount - 1);
    }

    public boolean isNull(int columnIndex)
    {
        return window.isNull(position, columnIndex);
    }

    /**
     * Bounds are handled by moveToPosition. For example, from position 3 with 5 rows, move(2) asks
     * for row 5, which sets position to 5 and returns false.
     */
    public boolean move(int offset)
    {
        return moveToPosition(position + offset);
    }

    public boolean moveToFirst()
    {
        position = 0;
        return rowCount > 0;
    }

    public boolean moveToLast()
    {
        // With no rows the position is left as it was.
        if (rowCount > 0)
        {
            position = rowCount - 1;
            return true;
        }
        return false;
    }

    public boolean moveToNext()
    {
        return moveToPosition(position + 1);
    }

    /**
     * We have our top level window cursor implementation which
     * will move position between -1 and [0, rowCount-1], return
     * true if move in our range. Position will be rowCount/-1 when
     * out of bound.  
     */
    public boolean moveToPosition(int position)
    {
        //Check if out of bound. 
        if (position >= rowCount)
        {
            // For example, with 5 rows, moveToPosition(7) leaves position at 5 and returns false,
            // and moveToPosition(-3) leaves it at -1.
            this.position = rowCount;
            return false;
        }
        else if (position < 0)
        {
            this.position = -1;
            return false;
        }
        //In bound, just change or stay.
        else
        {
            // Moving to the current row is a no-op that still reports success.
            if (this.position == position)
               return true;
            this.position = position;
            return true;            
        }         
    }

    public boolean moveToPrevious()
    {
        return moveToPosition(position - 1);
    }

    /**
     * After close the root is null, and the observer is neither recorded nor registered.
     */
    public void registerContentObserver(ContentObserver observer)
    {
        if (null != rootCursor) {
            if (null == contentObservers) {
                contentObservers = new ArrayList();
            }
            contentObservers.add(observer);
            rootCursor.registerContentObserver(observer);
        }
    }

    public void registerDataSetObserver(DataSetObserver observer)
    {
        if (null != rootCursor) {
            if (null == dataSetObservers) {
                dataSetObservers = new ArrayList();
            }
            dataSetObservers.add(observer);
            rootCursor.registerDataSetObserver(observer);
        }
    }

    /**
     * Returns false after this cursor is closed, or once the root is closed.
     */
    public boolean requery()
    {
        if (null != rootCursor && !rootCursor.isClosed()) {
            return rootCursor.requery();
        }
        return false;
    }

    public Bundle respond(Bundle extras)
    {
        throw new UnsupportedOperationException();
    }

    public void setExtras(Bundle extras)
    {
        throw new UnsupportedOperationException();
    }

    public void setNotificationUri(ContentResolver cr, Uri uri)
    {
        if (null != rootCursor)
            rootCursor.setNotificationUri(cr,  uri);
    }

    /**
     * The local record is cleaned up even after close, when the root is no longer reachable.
     */
    public void unregisterContentObserver(ContentObserver observer)
    {
        if (null != rootCursor)
            rootCursor.unregisterContentObserver(observer);
        if (null != contentObservers)
            contentObservers.remove(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        if (null != rootCursor)
            rootCursor.unregisterDataSetObserver(observer);

        if (null != dataSetObservers)
            dataSetObservers.remove(observer);
    }

}
