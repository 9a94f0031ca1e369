/*
 * Each method reads one typed value from the cursor's current row by column name.
 * getColumnIndexOrThrow makes a missing column throw IllegalArgumentException instead of reading
 * from a bad index.
 */
package io.audioengine.mobile;

import android.database.Cursor;

abstract class CursorHelper {

    static float getFloatColumn(Cursor cursor, String columnName) {
        return cursor.getFloat(cursor.getColumnIndexOrThrow(columnName));
    }

    static int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    static long getLongColumn(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    static String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }
}
