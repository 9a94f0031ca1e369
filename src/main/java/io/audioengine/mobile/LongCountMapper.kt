/*
 * Maps a query cursor to the sum of the long values in its first column, returning 0 when the
 * cursor has no rows.
 */
package io.audioengine.mobile

import android.database.Cursor
import rx.functions.Func1

class LongCountMapper : Func1<Cursor, Long> {
    private var count = 0L

    override fun call(cursor: Cursor): Long {
        // The field outlives each call, so it is reset before summing.
        count = 0L
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                count += cursor.getLong(0)
                cursor.moveToNext()
            }

            return count
        }

        return 0
    }
}
