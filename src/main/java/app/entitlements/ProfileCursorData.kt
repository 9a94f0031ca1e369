package app.entitlements

import android.database.Cursor
import android.util.Log

/**
 * Simple wrapper around a profile row of a cursor
 */
class ProfileCursorData(
        val profileId: Long,
        val type: Int,
        val firstName: String,
        val avatarLocalUrl: String,
        private val gender: String,
        val birthDate: Long,
        val luid: String,
        val userId: Long
) {
    companion object Factory {

        /**
         * Create a data object from a cursor.
         * @param cursor Cursor to copy the fields from
         * @param cursorPosition      Set to null to leave as current
         * 						  position, else set to the new cursor
         * 						  position
         * @return Returns a cursor data object.
         */
        @JvmStatic
        fun fromCursor(cursor: Cursor?, cursorPosition: Int?): ProfileCursorData? {

            // Sanity
            if (cursor == null || cursor.isClosed) {
                return null
            }

            // Maybe request a move to a position
            if (cursorPosition == null) {
                // With no position requested, the cursor must already sit on a row. Before-first
                // (-1) or after-last gives null.
                if (cursor.position < 0 || cursor.position >= cursor.count) {
                    return null
                }
            } else {
                // The cursor is only moved when needed. A failed move gives null instead of
                // reading a wrong row.
                if (cursorPosition != cursor.position) {
                    if (!cursor.moveToPosition(cursorPosition)) {
                        return null
                    }
                }
            }

            // Create the cursor data
            try {
                // Null string columns become "". A missing column makes getColumnIndexOrThrow
                // throw, which is caught below and turned into null.
                return ProfileCursorData(
                        cursor.getLong(cursor.getColumnIndexOrThrow("profileId")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("firstName"))
                                ?: "",
                        cursor.getString(cursor.getColumnIndexOrThrow("avatarLocalUrl"))
                                ?: "",
                        cursor.getString(cursor.getColumnIndexOrThrow("gender"))
                                ?: "",
                        cursor.getLong(cursor.getColumnIndexOrThrow("birthDate")),
                        cursor.getString(cursor.getColumnIndexOrThrow("luid"))
                                ?: "",
                        cursor.getLong(cursor.getColumnIndexOrThrow("userid"))
                )
            } catch (t: Throwable) {
                // Not sure if this can really happen
                Log.d("ProfileCursorData", "fromCursor: $t")
                return null
            }
        }
    }
}
