package io.audioengine.mobile

import android.database.Cursor
import java.util.Date

/**
 * Booleans are stored as integer columns holding BOOLEAN_FALSE or BOOLEAN_TRUE.
 */
class Db {
    companion object {
        val BOOLEAN_FALSE = 0

        val BOOLEAN_TRUE = 1

        /**
         * Get a String value from a cursor or null if one does not exist.
         */
        @JvmStatic
        fun getString(cursor: Cursor, columnName: String): String? {
            return try {
                cursor.getString(cursor.getColumnIndexOrThrow(columnName))
            } catch (e: IllegalArgumentException) {
                // The column does not exist, which is generally considered expected
                return null
            }
        }

        /**
         * Get a String value from a cursor or null if one does not exist.
         */
        @JvmStatic
        fun getString(cursor: Cursor, column: Int): String? {
            return try {
                cursor.getString(column)
            } catch (e: IllegalArgumentException) {
                // The column does not exist, which is generally considered expected
                return null
            }
        }

        @JvmStatic
        fun getDate(cursor: Cursor, columnName: String): Date {
            // The stored long is taken as milliseconds since the epoch, so 1000 gives one second
            // past it.
            return Date(getLong(cursor, columnName))
        }

        @JvmStatic
        fun getLong(cursor: Cursor, columnName: String): Long {
            // Unlike getString, a missing column is not caught here; getColumnIndexOrThrow throws
            // IllegalArgumentException to the caller.
            return cursor.getLong(cursor.getColumnIndexOrThrow(columnName))
        }

        @JvmStatic
        fun getBoolean(cursor: Cursor, columnName: String): Boolean {
            // Only a stored 1 reads as true; 0, 2 or -1 all read as false.
            return getInt(cursor, columnName) == BOOLEAN_TRUE
        }

        @JvmStatic
        fun getInt(cursor: Cursor, columnName: String): Int {
            return cursor.getInt(cursor.getColumnIndexOrThrow(columnName))
        }
    }
}
