package app.cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.bn.nook.util.CollectionUtils;

import java.util.ArrayList;

/**
 * Represents the joining of a primary cursor with one or more other cursors,
 * based on a column each Cursor shares.
 */
public class JoinedCursor implements Cursor {
    /**
     * Maps one column index of the joined cursor to the cursor that owns it and that column's
     * index within that cursor.
     */
    private static class ColumnSource {
        private ColumnSource(int columnIndex, Cursor cursor) {
            this.columnIndex = columnIndex;
            this.cursor = cursor;
        }

        Cursor cursor;
        int columnIndex;
    }

    /**
     * Indexed by joined column index, in the same order as columnNames: primary columns first,
     * then each data cursor's columns in argument order.
     */
    private final ColumnSource[] columnSources;
    private final CursorSegment[] joinedCursors;
    private final Cursor primaryCursor;
    private final String[] columnNames;

    /**
     * Joins together the data cursors with the primary cursor. This works like a SQL join, mapping
     * rows from the data cursors to the primary cursor on equality of the join column.
     * @param column column name in the primary cursor used for mapping rows
     * @param cursor primary cursor
     * @param columnNames the join column name to use in each data cursor
     * @param data array of cursors to map to the join column
     */
    public JoinedCursor(String column, Cursor cursor, String[] columnNames, Cursor... data) {
        // Without at least one data cursor there is nothing to join.
        if (data.length == 0) {
            throw new IllegalArgumentException("No cursors to join");
        }
        primaryCursor = cursor;
        String[] ids = primaryCursor.getColumnNames();

        // Join keys are collected in primary row order and read as strings, so keys are matched as
        // text.
        ArrayList<String> idList = new ArrayList<String>(primaryCursor.getCount());

        int idIndex;
        // The join column is looked up only if the primary cursor has rows, so an empty primary
        // cursor never checks that the column exists. The primary cursor is returned to before its
        // first row afterwards, so callers start from the initial position.
        if (primaryCursor.moveToFirst()) {
            idIndex = primaryCursor.getColumnIndexOrThrow(column);
            do {
                idList.add(primaryCursor.getString(idIndex));
            } while (primaryCursor.moveToNext());
        }
        primaryCursor.moveToPosition(-1);
        joinedCursors = new CursorSegment[data.length];

        for (int i = 0; i < data.length; i++) {
            Cursor dataCursor = data[i];
            // columnNames[i] is the join column for data[i], so columnNames needs at least
            // data.length entries.
            joinedCursors[i] = CursorSegment.create(dataCursor, columnNames[i], idList);
            ids = CollectionUtils.concat(ids, dataCursor.getColumnNames());
        }

        //once the primary cursor and the data cursors have been joined, set up this
        //JoinedCursor to map from a column value in our new JoinedCursor to
        //the appropriate source cursor & column in that cursor;    
        this.columnNames = ids;
        // Assumes each segment reports the same column count as its data cursor. Otherwise the
        // fill loops below either overrun this array or leave null entries.
        columnSources = new ColumnSource[getColumnCount()];
        int columnCount = 0;
        int i;
        
        for (i = 0; i < primaryCursor.getColumnCount(); i++) {
            columnSources[columnCount++] = new ColumnSource(i, primaryCursor);
        }
        
        // Example: with 3 primary columns and data cursors of 2 and 4 columns, joined index 5 maps
        // to data[1] column 0.
        for (Cursor tempCursor : data) {
            for (i = 0; i < tempCursor.getColumnCount(); i++) {
                // Entries hold the data cursor itself, not its segment, so getters read whatever
                // row that data cursor is currently on.
                columnSources[columnCount++] = new ColumnSource(i, tempCursor);
            }
        }
    }

    /**
     * Closes the primary cursor but does not close this
     * <code>JoinedCursor</code> or any of the joined cursors.
     */
    public void closePrimary() {
        primaryCursor.close();
    }

    @Override
    public void close() {
        // Also closes every joined segment; use closePrimary() to close only the primary cursor.
        primaryCursor.close();

        for (CursorSegment segment : joinedCursors) {
            segment.close();
        }
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        ColumnSource columnSource = columnSources[columnIndex];
        columnSource.cursor.copyStringToBuffer(columnSource.columnIndex, buffer);
    }

    @Override
    public void deactivate() {
        primaryCursor.deactivate();

        for (CursorSegment segment : joinedCursors) {
            segment.deactivate();
        }
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getBlob(columnSource.columnIndex);
    }

    @Override
    public int getColumnCount() {
        int result = primaryCursor.getColumnCount();
        for (CursorSegment segment : joinedCursors) {
            result += segment.getColumnCount();
        }
        return result;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // do a linear search on whole list
        int result = primaryCursor.getColumnIndex(columnName);

        // When a name is duplicated, the primary cursor wins, then the earliest data cursor.
        if (result == -1) {
            // search joined cursors
            int prevSize = primaryCursor.getColumnCount();
            for (CursorSegment segment : joinedCursors) {
                int indx = segment.getColumnIndex(columnName);
                if (indx != -1) {
                    // The offset is the sum of all columns before this segment, which matches the
                    // order used in columnSources.
                    return prevSize + indx;
                }
                prevSize += segment.getColumnCount();
            }
        }
        return result;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int result = getColumnIndex(columnName);
        if (result == -1) {
            throw new IllegalArgumentException("Column " + columnName  + " not found in main or joined cursors");
        }
        return result;
    }

    @Override
    public String getColumnName(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getColumnName(columnSource.columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public int getCount() {
        // Row count and position come from the primary cursor alone.
        return primaryCursor.getCount();
    }

    @Override
    public double getDouble(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getDouble(columnSource.columnIndex);
    }

    @Override
    public Bundle getExtras() {
        return primaryCursor.getExtras();
    }

    @Override
    public float getFloat(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getFloat(columnSource.columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getInt(columnSource.columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getLong(columnSource.columnIndex);
    }

    @Override
    public Uri getNotificationUri() {
        // This method is in the interface, but added in API 19. So, we can't use this. 
        final String msg = "cannot call mPrimaryCursor.getNotificationUri(); requires API 19.";
        // Always throws, even though the primary cursor could be asked.
        throw new UnsupportedOperationException(msg);
    }

    @Override
    public int getPosition() {
        return primaryCursor.getPosition();
    }

    @Override
    public short getShort(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getShort(columnSource.columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getString(columnSource.columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.getType(columnSource.columnIndex);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return primaryCursor.getWantsAllOnMoveCalls();
    }

    /**
     * i follows the order of the data cursors passed to the constructor.
     */
    public Cursor getJoinedCursor(int i) {
        return joinedCursors[i].getWrappedCursor();
    }

    public Cursor getPrimaryCursor() {
        return primaryCursor;
    }

    @Override
    public boolean isAfterLast() {
        return primaryCursor.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return primaryCursor.isBeforeFirst();
    }

    @Override
    public boolean isClosed() {
        boolean result = primaryCursor.isClosed();
        for (CursorSegment segment : joinedCursors) {
            // Non-short-circuit &, so every segment is checked. The result is true only when the
            // primary cursor and all segments are closed.
            result = result & segment.isClosed();
        }

        return result;
    }

    @Override
    public boolean isFirst() {
        return primaryCursor.isFirst();
    }

    @Override
    public boolean isLast() {
        return primaryCursor.isLast();
    }

    @Override
    public boolean isNull(int columnIndex) {
        ColumnSource columnSource = columnSources[columnIndex];
        return columnSource.cursor.isNull(columnSource.columnIndex);
    }

    /**
     * Returns true if key of the specified joined cursor
     * was found in the primary cursor at the time the {@link JoinedCursor} was created.
     * @param cursor one of the joined cursors
     * @return whether the joined cursor was matched
     */
    public boolean wasCursorMatched(Cursor cursor) {
        for (CursorSegment segment : joinedCursors) {
            // Compares by identity, so only the exact instance passed to the constructor matches.
            if (segment.getWrappedCursor() == cursor) {
                return segment.isMatched();
            }
        }
        throw new IllegalArgumentException("Given cursor not used in this JoinedCursor");
    }

    @Override
    public boolean move(int offset) {
        boolean result = primaryCursor.move(offset);

        for (CursorSegment segment : joinedCursors) {
            // Non-short-circuit & moves every segment even after an earlier move fails, keeping
            // all cursors in step. The result is true only if every move succeeded. The other move
            // methods follow the same rule.
            result = result & segment.move(offset);
        }
        return result;
    }

    @Override
    public boolean moveToFirst() {
        boolean result = primaryCursor.moveToFirst();

        for (CursorSegment segment : joinedCursors) {
            result = result & segment.moveToFirst();
        }
        return result;
    }

    @Override
    public boolean moveToLast() {
        boolean result = primaryCursor.moveToLast();

        for (CursorSegment segment : joinedCursors) {
            result = result & segment.moveToLast();
        }
        return result;
    }

    @Override
    public boolean moveToNext() {
        boolean result = primaryCursor.moveToNext();

        for (CursorSegment segment : joinedCursors) {
            result = result & segment.moveToNext();
        }
        return result;
    }

    @Override
    public boolean moveToPosition(int position) {
        boolean result = primaryCursor.moveToPosition(position);

        for (CursorSegment segment : joinedCursors) {
            result = result & segment.moveToPosition(position);
        }
        return result;
    }

    @Override
    public boolean moveToPrevious() {
        boolean result = primaryCursor.moveToPrevious();

        for (CursorSegment segment : joinedCursors) {
            result = result & segment.moveToPrevious();
        }
        return result;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // The same observer is registered on the primary cursor and on every segment, so one
        // change may notify it more than once.
        primaryCursor.registerContentObserver(observer);

        for (CursorSegment segment : joinedCursors) {
            segment.registerContentObserver(observer);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        primaryCursor.registerDataSetObserver(observer);

        for (CursorSegment segment : joinedCursors) {
            segment.registerDataSetObserver(observer);
        }
    }

    @Override
    public boolean requery() {
        // Always throws; call sites must not rely on requery.
        throw new UnsupportedOperationException("requery() is currently not supported.");
    }

    @Override
    public Bundle respond(Bundle extras) {
        // Extras are handled only by the primary cursor.
        return primaryCursor.respond(extras);
    }

    @Override
    public void setExtras(Bundle extras) {
        // Only the primary cursor stores extras; segments are not updated.
        primaryCursor.setExtras(extras);
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        primaryCursor.setNotificationUri(cr, uri);
        for (CursorSegment segment : joinedCursors) {
            segment.setNotificationUri(cr, uri);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        primaryCursor.unregisterContentObserver(observer);

        for (CursorSegment segment : joinedCursors) {
            segment.unregisterContentObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        primaryCursor.unregisterDataSetObserver(observer);

        for (CursorSegment segment : joinedCursors) {
            segment.unregisterDataSetObserver(observer);
        }
    }
}
