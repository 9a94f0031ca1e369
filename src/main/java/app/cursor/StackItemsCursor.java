/*
 * Adds computed columns after those of a wrapped cursor, with values that StackItem objects supply
 * instead of stored rows. Column indexes below the wrapped cursor's column count go to the wrapped
 * cursor, and each later index maps to an item in array order. Name lookups, types and value
 * getters all use the same arithmetic: an item's index is the wrapped column count plus its place
 * in the array.
 */
package app.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/** A cursor with computed columns added after the wrapped cursor's own. */
public class StackItemsCursor extends CursorWrapper {

    /** A computed column: its name, its type and its value at the current row. */
    public abstract static class StackItem {
        private final String name;

        public StackItem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** One of Cursor.FIELD_TYPE_*. */
        public abstract int getColumnClass();

        public abstract String getStringValue();

        /**
         * Text from getStringValue is parsed as a decimal int, so an item whose text is not an
         * integer throws NumberFormatException here.
         */
        public int getIntValue() {
            String value = getStringValue();
            // A null value reads as 0, the same case in which isNull reports the column as null.
            return value == null ? 0 : Integer.parseInt(value);
        }
    }

    private final StackItem[] items;

    public StackItemsCursor(Cursor cursor, StackItem[] items) {
        super(cursor);
        this.items = items;
    }

    private StackItem item(int columnIndex) {
        // With 5 wrapped columns, index 5 is items[0] and index 7 is items[2]. An index below 5 or
        // past the last item gives null, and the caller then falls back to the wrapped cursor.
        int i = columnIndex - super.getColumnCount();
        return i >= 0 && i < items.length ? items[i] : null;
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + items.length;
    }

    @Override
    public String[] getColumnNames() {
        String[] own = super.getColumnNames();
        String[] names = new String[own.length + items.length];
        System.arraycopy(own, 0, names, 0, own.length);
        for (int i = 0; i < items.length; i++) {
            names[own.length + i] = items[i].getName();
        }
        return names;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Items are searched before the wrapped cursor's columns, so an item with the same name as
        // a wrapped column hides that column and its index is the one returned.
        for (int i = 0; i < items.length; i++) {
            if (items[i].getName().equals(columnName)) {
                return super.getColumnCount() + i;
            }
        }
        return super.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        // This goes through this class's getColumnIndex, so item names are found too. Only a -1
        // from both lookups becomes the exception.
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        StackItem item = item(columnIndex);
        return item != null ? item.getName() : super.getColumnName(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        StackItem item = item(columnIndex);
        return item != null ? item.getColumnClass() : super.getType(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        StackItem item = item(columnIndex);
        return item != null ? item.getStringValue() : super.getString(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        StackItem item = item(columnIndex);
        return item != null ? item.getIntValue() : super.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        StackItem item = item(columnIndex);
        // Items are read as longs through getIntValue, so an item's value must fit in an int.
        return item != null ? item.getIntValue() : super.getLong(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        StackItem item = item(columnIndex);
        return item != null ? item.getStringValue() == null : super.isNull(columnIndex);
    }
}
