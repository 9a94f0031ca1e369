package app.cursor;

import android.content.ContentValues;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.EntryKeyComparator;
import com.bn.nook.util.LruMap;
import debug.DebugConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

/**
 * A simple {@link Cursor} wrapper that allows developers to specify columns by use of information compile-time-checked
 * {@link Enum}s instead of as an {@link String}.
 *
 * @param <T> {@link Enum} type
 */
public abstract class EnumCursor<T extends Enum<T>> extends CursorWrapper {

    // a cache to reduce the need to find the field index of columns for each instance of the cursor.  All queries
    // on the same columns will use the same result
    private static final Map COLUMN_INDEX_CACHE = Collections
            .synchronizedMap(new LruMap<List<String>, int[]>(30));

    private static final EntryKeyComparator COLUMN_NAME_ORDER = new EntryKeyComparator();
    /**
     * Indexed by enum ordinal; each slot holds the projection position or -1. The array is shared
     * through the cache and with copies, so it must not be written.
     */
    @SuppressWarnings("rawtypes")
    private int[] columnIndexes;

    private static final boolean DEBUG_ENABLED = DebugConfig.ENABLED;

    private final String[] columnNames;
    // the position within the base cursor for his set of data.  This should only be != -1 if the EnumCursor was
    // instantiated via copying an existing EnumCursor.
    private final int position;
    private RuntimeException columnError;

    protected abstract Class<T> getColumnClass();

    private static final String TAG="SmartCursor";
    private void logIfClosed(int index) {
        final boolean isClosed = getWrappedCursor().isClosed();
        if (isClosed) {
            Log.e(TAG, " logColumnIfClosed " + index);
        }
    }

    protected EnumCursor(Cursor cursor, String[] projection) {
    	super(cursor);

        // Null checks run only in debug builds. Elsewhere a null projection fails in Arrays.asList
        // with NullPointerException.
        if (DEBUG_ENABLED) {
            if ((cursor == null) || (projection == null)) {
                throw new IllegalArgumentException("Neither cursor nor projection may be null");
            }
        }
        columnNames = projection;
        position = -1;
        List<String> proj = new ArrayList<String>(projection.length + 1);
        proj.add(getColumnClass().getName());
        proj.addAll(Arrays.asList(projection));
        // The key is the enum class name followed by a copy of the projection, so only cursors
        // with the same enum class and an equal projection share the cached array.
        if (null == (this.columnIndexes = (int[]) COLUMN_INDEX_CACHE.get(proj))) {
            this.columnIndexes = buildColumnIndexes(projection);
            COLUMN_INDEX_CACHE.put(proj, this.columnIndexes);
        }
    }

    /**
     * Shares the wrapped cursor and index array with baseCursor. Each read moves the shared cursor
     * to newPosition, so interleaved reads through copies keep repositioning it. columnError is
     * not copied.
     */
    protected EnumCursor(EnumCursor<T> baseCursor, int newPosition) {
        super(baseCursor.getWrappedCursor());
        this.columnNames = baseCursor.columnNames;
        this.columnIndexes = baseCursor.columnIndexes;
        position = newPosition;
    }

    private int[] buildColumnIndexes(String[] projection) {

        // Walks backwards, so a name listed twice keeps its lower position. '.' becomes '_', so
        // "mappings._id" looks up the constant mappings__id. Names containing ':', the string
        // "null", and names with no constant leave -1.
        Enum[] enums = getColumnEnums();
        int[] columnIndexes;
        Class<T> enumClass = getColumnClass();
        columnIndexes = new int[enums.length];
        Arrays.fill(columnIndexes, -1);
        for (int ii = projection.length - 1; ii >= 0; --ii) {
            if (projection[ii] !=null && projection[ii].indexOf(':') == -1 && !projection[ii].equals("null")) { // skip entries containing ':'
                try {
                    // valueOf throws IllegalArgumentException for a name with no constant; the
                    // catch leaves that slot at -1.
                    int index = Enum.valueOf(enumClass, projection[ii].replace('.', '_')).ordinal();
                    columnIndexes[index] = ii;
                } catch (Exception x) {
                    // not one of our enum columns
                }
            }
        }
        return columnIndexes;
    }

    protected abstract Enum<T>[] getColumnEnums();

    /**
     * @param column
     * @return -1 if no such column
     */
    public int getColumnIndexOrMinusOne(Enum<T> column) {
        // Does not throw for absent columns, unlike getColumnIndex.
        return columnIndexes[column.ordinal()];
    }

    /**
     * Return the index in the wrapped cursor for the column specified by {@code column}.
     *
     * @throws NoSuchElementException if this cursor does not contain the requested column and no column error was set
     */
    public int getColumnIndex(Enum<T> column) {
        int index = columnIndexes[column.ordinal()];
        if (index == -1) {
            // A set column error replaces the default NoSuchElementException for every missing
            // column.
            if (columnError != null)
                throw columnError;
            throw new NoSuchElementException("Could not obtain column index for column = " + column);
        }

        return index;
    }

    /**
     * Obtain the {@code float} value for the specified {@code column}.
     *
     * @throws NoSuchElementException if no column with the specified name can be found
     */
    public float readFloat(Enum<T> column) {
        return getFloat(getColumnIndex(column));
    }

    public int readInt(Enum<T> column) {
        return getInt(getColumnIndex(column));
    }

    public int readIntOrDefault(Enum<T> column, int defaultValue) {
        // The default covers only SQL NULL. A column absent from the projection still throws here.
        int index = getColumnIndex(column);
        ensureValidPosition();
	if (getWrappedCursor().isNull(index)) {
            return defaultValue;
        }
        return getWrappedCursor().getInt(index);
    }

    public long readLong(Enum<T> column) {
        return getLong(getColumnIndex(column));
    }

    public long readLongOrDefault(Enum<T> column, long defaultValue) {
        int index = getColumnIndex(column);
        ensureValidPosition();
        if (getWrappedCursor().isNull(index)) {
            return defaultValue;
        }
        return getWrappedCursor().getLong(index);
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        ensureValidPosition();
        getWrappedCursor().copyStringToBuffer(columnIndex, buffer);
    }

    public String readString(Enum<T> column) {
        return getString(getColumnIndex(column));
    }

    public boolean hasColumn(Enum<T> column) {
        return getColumnIndexOrMinusOne(column) >= 0;
    }

    public void setColumnError(RuntimeException e) {
        columnError = e;
    }

    // -------- overrides --------

    @Override
    public byte[] getBlob(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().getBlob(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        // Returns the array given at construction, shared with copies, not the wrapped cursor's
        // names.
        return columnNames;
    }

    @Override
    public double getDouble(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        // A read on a closed cursor is only logged; the wrapped cursor is still called.
        logIfClosed(columnIndex);
        ensureValidPosition();
        return getWrappedCursor().getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().getType(columnIndex);
    }

    public byte[] readBlob(Enum<T> column) {
        return getBlob(getColumnIndex(column));
    }

    @Override
    public boolean isNull(int columnIndex) {
        ensureValidPosition();
        return getWrappedCursor().isNull(columnIndex);
    }

    /**
     * Override {@link #toString()} for enhanced debugging output.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public String toString() {
        try {
            // Any failure, including a bad position in debug builds, returns "SmartCursor: " plus
            // the message instead of throwing.
            ensureValidPosition();
            Cursor c = getWrappedCursor();
            String cursorName = this.getClass().getSimpleName();
            int position = c.getPosition();

            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);

            Set<Map.Entry<String, Object>> set = new TreeSet<Map.Entry<String, Object>>(COLUMN_NAME_ORDER);
            set.addAll(values.valueSet());

            return cursorName + " Row: " + position + " Values: " + set.toString();
        } catch (Exception e) {
            return "SmartCursor: " + e.getMessage();
        }
    }

    // ----- helpers -----
    private void ensureValidPosition() {
        if (DEBUG_ENABLED) {
            checkNotClosed();
        }

        boolean success = true;
        Cursor cursor = getWrappedCursor();
        // Copies (position >= 0) move the shared cursor back to their row in all builds. Plain
        // cursors are checked only in debug builds, where a position before the first row fails.
        if (position >= 0) {
            // ensure the cursor is in the correct position
            if (position != cursor.getPosition()) {
                success = cursor.moveToPosition(position);
            }
        } else if (DEBUG_ENABLED) {
            if (cursor.getPosition() < 0) {
                success = false;
            }
        }

        // Outside debug builds a failed move is ignored and the read uses wherever the cursor is.
        if (DEBUG_ENABLED) {
            if (!success) {
                throw new NoSuchElementException("Unable to ensure valid cursor position");
            }
        }
    }

    /**
     * Called only in debug builds.
     */
    private void checkNotClosed() {
        if (getWrappedCursor().isClosed()) {
            throw new IllegalStateException("This cursor has been closed");
        }
    }
}
