/*
 * Counts a book's annotations for the current profile through the annotations content provider and
 * keeps each result in a process-wide map keyed by ean. Entries persist until clearCache empties
 * the map.
 */
package app.annotations2

import android.content.Context
import app.entitlements.ProfileManager
import com.bn.nook.cloud.iface.Log
import nook.data.AnnotationsContract

object AnnotationsCountCache {
    private val countCache = mutableMapOf<String, Int>()

    fun clearCache() {
        countCache.clear()
    }

    fun getAnnotationCount(context: Context?, ean: String?): Int {
        if (context == null) return 0
        if (ean == null) return 0

        // Keys hold only the ean, so a cached count ignores any later change of profile.
        countCache[ean]?.let { return it }

        try {
            val profileId = ProfileManager.getCurrentProfileInfo2(context.contentResolver).getProfileId()
            context.contentResolver?.query(
                AnnotationsContract.CLIENT_URI,
                arrayOf("COUNT(*)"),
                "ean=? AND profileId=?",
                arrayOf(ean, profileId.toString()),
                null
            )?.use {
                // An empty cursor or a caught exception caches nothing, so 0 is returned and the
                // next call queries again.
                if (it.moveToFirst()) {
                    countCache[ean] = it.getInt(0)
                }
            }
        } catch (e: Exception) {
            Log.e("AnnotationsCountCache", "load", e)
        }
        return countCache[ean] ?: 0
    }
}
