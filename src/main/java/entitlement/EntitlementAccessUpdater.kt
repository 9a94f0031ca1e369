/*
 * Copies reading progress from the last-reading provider into matching rows of the local
 * entitlements table, then sets the shared preference "update_last_date_accessed_v4" so the copy
 * is not repeated. startAccessDateUpdate reads that flag and, while it is unset, sends an empty
 * update to a content URI on a new thread. updateEntitlementsLastAccessed does the row-by-row copy
 * inside one database transaction and then writes the flag.
 */
package entitlement

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.preference.PreferenceManager
import nook.data.LastReadingContract

object EntitlementAccessUpdater {
    @JvmStatic
    fun startAccessDateUpdate(context: Context?) {
        if (isUpdateNeeded(context)) {
            // Only updateEntitlementsLastAccessed sets the flag, so every call made before then
            // starts another thread.
            Thread { touchAccessDate(context) }.start()
        }
    }

    private fun touchAccessDate(context: Context?) {
        val cr = context?.contentResolver ?: return
        // The update carries no columns; the URI alone names the action.
        val noupdate = ContentValues()
        cr.update(ClientEntitlementUris.UPDATE_LAST_ACCESSED_URI, noupdate, null, null)
    }

    private fun isUpdateNeeded(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A null context gives false. Otherwise this stays true until the flag is written true.
        return !prefs.getBoolean("update_last_date_accessed_v4", false)
    }

    // Copies reading positions into the entitlements table once; the preference flag set at the end stops later runs.
    @JvmStatic
    fun updateEntitlementsLastAccessed(context: Context?, writableDb: SQLiteDatabase): Int {
        Log.d("PeldaVexEntitlements", "updateLastAccessedDate")
        val cr: ContentResolver? = context?.contentResolver
        if (context == null || cr == null) {
            return 0
        }
        // Reads all columns of every last-reading row, with no filter or ordering.
        val lastreads = cr.query(LastReadingContract.CONTENT_URI, null, null, null, null)

        var updated = 0
        lastreads.use { lr ->
            if (lr != null && lr.moveToFirst()) {
                // One ContentValues is reused for every row. Each matching row overwrites the same
                // five keys, so no values carry over.
                val cv = ContentValues()
                writableDb.beginTransaction()
                while (true) {
                    try {
                        var accessed =
                            lr.getLong(lr.getColumnIndexOrThrow("lastupdated"))
                        // Scales lastupdated down by 1000, e.g. 1500 becomes 1. A value of 999
                        // becomes 0 and is skipped by the check below.
                        accessed /= 1000L
                        // rows without a positive date are skipped
                        if (accessed > 0) {
                            val pgNum =
                                lr.getInt(lr.getColumnIndexOrThrow("pagenumber"))
                            val markAsRead =
                                lr.getInt(lr.getColumnIndexOrThrow("markasread")) == 1
                            val offsetPipe =
                                lr.getString(lr.getColumnIndexOrThrow("offsetrmsdk")) ?: ""
                            cv.put("last_accessed_date", accessed)
                            cv.put("pagenumber", pgNum)
                            cv.put("markasread", markAsRead)
                            cv.put("offsetrmsdk", offsetPipe)
                            cv.put("sync_status", 2)
                            val profileId =
                                lr.getLong(lr.getColumnIndexOrThrow("profileId"))
                            val ean =
                                lr.getString(lr.getColumnIndexOrThrow("ean"))
                            // Changes only entitled rows with the same profileId and ean whose
                            // sync_status is not 1, 4, 3 or 6. Each changed row gets sync_status
                            // 2, and the count adds to the total.
                            val rows = writableDb.update(
                                "entitlements", cv,
                                "profileId=? AND " +
                                    "ean=? AND " +
                                    "isEntitled=1" + " AND " +
                                    "sync_status" + " NOT IN (" + "?," + "?," + "?," + "?)",
                                arrayOf(
                                    java.lang.Long.toString(profileId),
                                    ean,
                                    "1",
                                    "4",
                                    "3",
                                    "6",
                                )
                            )
                            updated += rows
                        }
                    } catch (e: Throwable) {
                        // A failure on a row, such as a missing column, is logged and skips only
                        // that row.
                        Log.d("PeldaVexEntitlements", "updateLastAccessedDate: $e")
                    }
                    // The transaction is committed and ended only after the last row, so all row
                    // updates land together.
                    if (!lr.moveToNext()) {
                        writableDb.setTransactionSuccessful()
                        writableDb.endTransaction()
                        break
                    }
                }
            }
        }
        // The flag is written even when the cursor is null or empty, or no rows matched, so later
        // checks treat the copy as done.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
            .putBoolean("update_last_date_accessed_v4", true)
            .apply()
        return updated
    }
}
