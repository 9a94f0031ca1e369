package app.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A view over some rows of a wrapped cursor, in a given order: row i of the segment is row
 * positions[i] of the wrapped cursor. A position of -1 stands for a row with no match. Several
 * views may share one cursor (a StackCursor and its stacks): each reads its own row whatever the
 * others moved to, and the cursor is closed with the last view over it.
 */
public class CursorSegment extends CursorWrapper {
    private static final Map<Cursor, Integer> views = new WeakHashMap<>();
    private final int[] positions;
    private final boolean matched;
    private int position = -1;
    private boolean closed;

    public CursorSegment(Cursor cursor, int[] positions) {
        this(cursor, positions, true);
    }

    private CursorSegment(Cursor cursor, int[] positions, boolean matched) {
        super(cursor);
        this.positions = positions;
        this.matched = matched;
        synchronized (views) {
            Integer count = views.get(cursor);
            views.put(cursor, count == null ? 1 : count + 1);
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        boolean last;
        synchronized (views) {
            Integer count = views.get(getWrappedCursor());
            last = count == null || count <= 1;
            if (last) {
                views.remove(getWrappedCursor());
            } else {
                views.put(getWrappedCursor(), count - 1);
            }
        }
        if (last) {
            super.close();
        }
    }

    @Override
    public boolean isClosed() {
        return closed || super.isClosed();
    }

    /** The wrapped cursor, moved back to this view's row where another view moved it. */
    private Cursor row() {
        Cursor cursor = getWrappedCursor();
        if (position >= 0 && position < positions.length && cursor.getPosition() != positions[position]) {
            cursor.moveToPosition(positions[position]);
        }
        return cursor;
    }

    @Override
    public String getString(int columnIndex) {
        return row().getString(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return row().getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return row().getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return row().getShort(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return row().getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return row().getDouble(columnIndex);
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return row().getBlob(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        return row().getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return row().isNull(columnIndex);
    }

    /**
     * Lines the data cursor's rows up with the keys: row i is the first data row whose column holds
     * keys[i], or no row when none does.
     */
    public static CursorSegment create(Cursor data, String column, List<String> keys) {
        Map<String, Integer> rows = new HashMap<>();
        int index = data.getColumnIndexOrThrow(column);
        if (data.moveToFirst()) {
            do {
                String key = data.getString(index);
                if (!rows.containsKey(key)) {
                    rows.put(key, data.getPosition());
                }
            } while (data.moveToNext());
        }
        int[] positions = new int[keys.size()];
        boolean matched = false;
        for (int i = 0; i < positions.length; i++) {
            Integer row = rows.get(keys.get(i));
            positions[i] = row == null ? -1 : row;
            matched |= row != null;
        }
        return new CursorSegment(data, positions, matched);
    }

    /** The cursor's rows in the given order. */
    public static Cursor reorder(Cursor cursor, int[] positions) {
        return new CursorSegment(cursor, positions);
    }

    /** Whether any key found a row when the segment was made. */
    public boolean isMatched() {
        return matched;
    }

    /** The wrapped cursor's row that the current row shows, or -1. */
    public int getWrappedPosition() {
        return position >= 0 && position < positions.length ? positions[position] : -1;
    }

    @Override
    public int getCount() {
        return positions.length;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean moveToPosition(int newPosition) {
        int count = positions.length;
        position = Math.max(-1, Math.min(newPosition, count));
        if (position == -1 || position == count) {
            super.moveToPosition(position == -1 ? -1 : super.getCount());
            return false;
        }
        int wrapped = positions[position];
        if (wrapped < 0) {
            super.moveToPosition(-1);
            return true;
        }
        return super.moveToPosition(wrapped);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(positions.length - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public boolean isFirst() {
        return positions.length > 0 && position == 0;
    }

    @Override
    public boolean isLast() {
        return positions.length > 0 && position == positions.length - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        return positions.length == 0 || position == -1;
    }

    @Override
    public boolean isAfterLast() {
        return positions.length == 0 || position == positions.length;
    }
}
