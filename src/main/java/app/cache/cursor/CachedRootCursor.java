/*
 * Wraps one CrossProcessCursor so several readers can share it, counting holders with acquireRef
 * and releaseRef. Both close and tryCloseRoot close the wrapped cursor only when that count is
 * zero; otherwise it stays open and a later attempt must close it. Column reads and the count
 * changes all lock on this object, so a close cannot start while a read through this wrapper is
 * running. Every move and position query throws, so this wrapper never changes the wrapped
 * cursor's row.
 */
package app.cache.cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.bn.nook.cloud.iface.Log;

public final class CachedRootCursor implements Cursor
{
    private final String tag = "CachedRootCursor";
    
    /**
     * Number of live holders. acquireRef and releaseRef change it, and close and tryCloseRoot read
     * it, all under this object's lock, so no ref can be taken between the zero check and the
     * close.
     */
    private int refCount = 0;    
    private CrossProcessCursor cursor = null;
    /**
     * Only decides whether a refused close writes a debug log line; it has no effect on whether
     * the cursor is closed.
     */
    private boolean warnOnClose = false;
    
    public CachedRootCursor(CrossProcessCursor cursor)
    {
        this.cursor = cursor;
    }
    
    public void acquireRef()
    {
        synchronized(this)
        {                   
            refCount++;
        }
    }

    /**
     * With refs still held this returns without closing and without telling the caller; use
     * tryCloseRoot when the outcome matters.
     */
    public void close()
    {
        synchronized(this)
        {                   
            if (refCount != 0)
            {
                if (warnOnClose)
                {
                    Log.d(tag, "Can't close " + this.hashCode() 
                            + ", someone still refs to this cursor" 
                            + ", ref count:" + refCount);
                }
            }
            else
            {
                cursor.close();
            }
        }
    }

    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer)
    {
        // Taking the same lock as close and tryCloseRoot means a read cannot overlap a close made
        // through this wrapper.
        synchronized(this)
        {
            cursor.copyStringToBuffer(columnIndex, buffer);     
        }
    }

    public void deactivate()
    {
        cursor.deactivate();
    }
    
    /**
     * Runs regardless of refCount: if the wrapped cursor is still open when this wrapper is
     * collected, it is closed here.
     */
    protected void finalize()
    {
        if (!cursor.isClosed())
        {
            Log.d(tag, "Finalize is called, but root cursor not closed:" + this.hashCode());
            cursor.close();
        }
    }

    public byte[] getBlob(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getBlob(columnIndex);
        }
    }

    public int getColumnCount()
    {
        synchronized(this)
        {   
            return cursor.getColumnCount();
        }
    }

    public int getColumnIndex(String columnName)
    {
        synchronized(this)
        {           
            return cursor.getColumnIndex(columnName);
        }
    }

    public int getColumnIndexOrThrow(String columnName)
    {
        synchronized(this)
        {   
            return cursor.getColumnIndexOrThrow(columnName);
        }
    }

    public String getColumnName(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getColumnName(columnIndex);
        }
    }

    public String[] getColumnNames()
    {
        synchronized(this)
        {   
            return cursor.getColumnNames();
        }
    }

    /**
     * Unlike the column reads, this delegates without taking the lock.
     */
    public int getCount()
    {
        return cursor.getCount();
    }

    public double getDouble(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getDouble(columnIndex);
        }
    }

    public Bundle getExtras()
    {
        return cursor.getExtras();
    }

    public float getFloat(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getFloat(columnIndex);
        }
    }

    public int getInt(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getInt(columnIndex);
        }
    }

    public long getLong(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getLong(columnIndex);
        }
    }

    public Uri getNotificationUri()
    {
        return cursor.getNotificationUri();
    }

    /**
     * All positioning throws, so nothing can move the wrapped cursor's row through this wrapper;
     * each SharedWindowCursor keeps its own position over the shared window instead.
     */
    public int getPosition()
    {
        throw new UnsupportedOperationException();
    }

    public short getShort(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getShort(columnIndex);
        }
    }

    public String getString(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getString(columnIndex);
        }
    }

    public int getType(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.getType(columnIndex);
        }
    }

    public boolean getWantsAllOnMoveCalls()
    {
        return cursor.getWantsAllOnMoveCalls();
    }
    
    /**
     * Returns the count at the moment of the call; another thread may change it as soon as the
     * lock is released.
     */
    public int getRefCount()
    {
        synchronized(this)
        {                       
            return refCount;
        }
    }
    
    /**
     * This same CursorWindow is what every SharedWindowCursor built on this root reads from.
     */
    public CursorWindow getWindow()
    {
        return cursor.getWindow();
    }

    public boolean isAfterLast()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isBeforeFirst()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isClosed()
    {
        return cursor.isClosed();
    }

    public boolean isFirst()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isLast()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isNull(int columnIndex)
    {
        synchronized(this)
        {   
            return cursor.isNull(columnIndex);
        }
    }

    /**
     * Same zero-ref rule as close, but the result is reported: true means the wrapped cursor is
     * now closed, false means refs remain and it is still open. CursorLruCache calls it when an
     * entry is removed, and again from releasePending for roots left on the pending list.
     */
    public boolean tryCloseRoot()
    {
        synchronized(this)
        {       
            if (refCount != 0)
            {
                if (warnOnClose)
                {
                    Log.d(tag, "Can't internal close " + this.hashCode() 
                            + ", someone still refs to this cursor" 
                            + ", ref count:" + refCount);
                }
                return false;
            }
            cursor.close();
            return true;
        }
    }

    public boolean move(int offset)
    {
        throw new UnsupportedOperationException();
    }

    public boolean moveToFirst()
    {
        throw new UnsupportedOperationException();
    }

    public boolean moveToLast()
    {
        throw new UnsupportedOperationException();
    }

    public boolean moveToNext()
    {
        throw new UnsupportedOperationException();
    }

    public boolean moveToPosition(int position)
    {
        throw new  UnsupportedOperationException();
    }

    public boolean moveToPrevious()
    {
        throw new UnsupportedOperationException();
    }

    public void registerContentObserver(ContentObserver observer)
    {
        cursor.registerContentObserver(observer);
    }

    public void registerDataSetObserver(DataSetObserver observer)
    {
        cursor.registerDataSetObserver(observer);
    }

    public boolean requery()
    {
        return cursor.requery();
    }

    public Bundle respond(Bundle extras)
    {
        return cursor.respond(extras);
    }

    public void setExtras(Bundle extras)
    {
        cursor.setExtras(extras);
    }

    public void setNotificationUri(ContentResolver cr, Uri uri)
    {
        cursor.setNotificationUri(cr,  uri);
    }

    /**
     * Reaching zero does not close anything by itself; the wrapped cursor stays open until close
     * or tryCloseRoot is called again.
     */
    public void releaseRef()
    {
        synchronized(this)
        {
            refCount--;
        }
    }

    public void unregisterContentObserver(ContentObserver observer)
    {
        cursor.unregisterContentObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
       cursor.unregisterDataSetObserver(observer);
    }
}
