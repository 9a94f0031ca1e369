/*
 * Reads and changes per-profile entitlement rows through a ContentResolver, against three provider
 * URIs: the entitlement URI and the client and base client entitlement URIs. Removing an
 * entitlement is a soft update that sets isEntitled to 0, and granting one sets it back to 1; rows
 * are deleted nowhere. Every count goes through countRows, which asks the provider for a single
 * count(*) value. Reading-progress and last-access writes funnel into updateEntitlement, which
 * touches only entitled rows and then evicts ProductCache so readers reload. Side-loaded books are
 * managed by updating existing rows first, then inserting rows for profile/EAN pairs the update
 * did not reach.
 */
package app.entitlements

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.net.Uri
import android.text.TextUtils
import app.cloud.CloudUtils
import app.cloud.SyncHost
import app.library.model.AudiobooksManager
import app.product.cursor.ProductCache
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.FormatUtils
import com.lorvoro.library.common.dao.LibraryDao
import entitlement.ClientEntitlementUris
import entitlement.EntitlementUris

object Entitlements {

    /**
     * Read once when the object is initialised; getDefaultUri hands back this stored value, not a
     * fresh read of the getter.
     */
    private val defaultUri: Uri = clientEntitlementUri

    /**
     * "isSubscription IS NOT 1" also matches rows where isSubscription is NULL, which "!= 1" would
     * drop.
     */
    @JvmStatic
    fun countUnentitled(cr: ContentResolver): Int =
            countRows(cr, entitlementUri,
                    selection = "isEntitled=0 AND isSubscription IS NOT 1", selectionArgs = null, sortOrder = null)

    @JvmStatic
    private fun countSideLoadedUnentitled(cr: ContentResolver): Int =
            countRows(cr, baseEntitlementUri,
                    selection = "isSideLoaded=1 AND isEntitled=0", selectionArgs = null, sortOrder = null)

    /**
     * Timestamp arrives in milliseconds and is stored in seconds by integer division, e.g. 5500
     * becomes 5. A non-null id means only that EAN's row is updated.
     */
    @JvmStatic
    fun updateReadingProgress(
            cr: ContentResolver,
            id: String, profileId: Long,
            ts: Long, pageNum: Int, markAsRead: Boolean,
            offset: String) {
        val values = ContentValues()
        values.put("last_accessed_date", ts / 1000)
        values.put("pagenumber", pageNum)
        values.put("markasread", markAsRead)
        values.put("offsetrmsdk", offset)
        for (key in values.keySet()) {
            Log.d(TAG, "key = $key, value = ${values.get(key)}")
        }
        updateEntitlement(cr, id, profileId, values)
    }

    /**
     * With a null id every entitled row of the profile gets the values; otherwise only the row
     * matching the EAN. Both branches require isEntitled=1, so unentitled rows keep their old
     * values. The cache is evicted in both cases, with id possibly null, and the updated row count
     * is returned.
     */
    private fun updateEntitlement(
            cr: ContentResolver, id: String?, profileId: Long, values: ContentValues
    ): Int {

        // Update entitlements values
        val uri = clientEntitlementUri
        val changed: Int
        if (id == null) {
            // Set all entitlements of the profile
            changed = cr.update(uri, values,
                    "profileId=? AND "
                            + "isEntitled=1",
                    arrayOf(profileId.toString())
            )
        } else {
            // Set one entitlement
            changed = cr.update(uri, values,
                    "profileId=" + profileId + " AND "
                            + "ean=? AND "
                            + "isEntitled=1",
                    arrayOf(id))
            // Zero rows means the profile has no entitled row for this EAN; this is only logged,
            // never thrown.
            if (changed == 0) {
                Log.w(TAG, "!!! updateLastAccessedDate():" +
                        " bad state: profile " + profileId +
                        " had no entitlement to EAN=" + id + " !!!")
            }
        }
        // Evict from cache, to force a refresh
        ProductCache.evictWithProfile(id, profileId)
        return changed
    }

    /**
     * Empty ids do nothing. Any exception from the profile lookup or the update is logged and
     * swallowed, so callers never see a failure.
     */
    @JvmStatic
    fun updateLastAccessDate(cr: ContentResolver, id: String) {
        try {
            if (!TextUtils.isEmpty(id)) {
                val currentProfile: ProfileManager.ProfileInfo = ProfileManager.getCurrentProfileInfo2(cr)
                val profileId = currentProfile.profileId
                touchLastAccessed(cr, id, profileId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "updateLastAccessDate Failed. $id", e)
        }
    }

    /**
     * Set last accessed time to current time
     */
    private fun touchLastAccessed(cr: ContentResolver, ean: String, profileId: Long) {
        val values = ContentValues()
        values.put("last_accessed_date",
                System.currentTimeMillis() / 1000)
        updateEntitlement(cr, ean, profileId, values)
    }

    /**
     * Matches on isSideLoaded=1 regardless of the current isEntitled value, and sets isEntitled to
     * 1, so it also re-entitles a side-loaded row. There is no try/catch here, unlike
     * updateLastAccessDate.
     */
    @JvmStatic
    fun updateLastAccessDateSideLoaded(cr: ContentResolver, ean: String) {
        val currentProfile: ProfileManager.ProfileInfo = ProfileManager.getCurrentProfileInfo2(cr)
        val profileId = currentProfile.profileId
        val values = ContentValues()
        values.put("last_accessed_date",
                System.currentTimeMillis() / 1000)
        values.put("isEntitled", 1)
        val uri = clientEntitlementUri
        val changed = cr.update(uri, values,
                "profileId=" + profileId + " AND "
                        + "ean=? AND "
                        + "isSideLoaded=1",
                arrayOf(ean))
        if (changed == 0) {
            Log.d(TAG, "!!! updateLastAccessedDateSideLoaded():" +
                    " bad state: profile had no entitlement to EAN=" + ean + " !!!")
        }
    }

    /**
     * time_added gets lastAccessedDateMS exactly as passed, with no unit conversion;
     * manageSideLoadedEntitlements passes seconds. last_accessed_date starts at 0, and
     * product_type may be null.
     */
    @JvmStatic
    fun createSideLoadedValues(
            ean: String,
            lastAccessedDateMS: Long,
            profileId: Long,
            isEntitled: Boolean,
            product_type: Int?): ContentValues {
        val values = ContentValues()
        values.put("isSideLoaded", 1)
        values.put("ean", ean)
        values.put("time_added", lastAccessedDateMS)
        values.put("last_accessed_date", 0L)
        values.put("profileId", profileId)
        values.put("isEntitled", if (isEntitled) 1 else 0)
        values.put("product_type", product_type)
        return values
    }

    /**
     * Same as deleteEntitlements with shelf removal turned on.
     */
    @JvmStatic
    fun removeEntitlements(context: Context, profileId: Long, eans: Set<String>) =
            deleteEntitlements(context, profileId, eans, true)

    /**
     * Returning on an empty set keeps the query from being built with an empty "IN ()" list. The
     * EANs are inlined as escaped literals, not bound arguments.
     */
    @JvmStatic
    fun deleteEntitlements(context: Context, profileId: Long, eans: Set<String>, removeFromShelves: Boolean) {
        if (eans.isEmpty()) {
            return
        }
        val cr = context.contentResolver
        val uri = clientEntitlementUri
        val where = ("profileId"
                + "=" + profileId
                + " AND " + "ean" + " IN ("
                + FormatUtils.joinSqlEscaped(eans) + ")")
        val cv = ContentValues()
        cv.put("isEntitled", 0)
        val deleted = cr.update(uri, cv, where, null)
        // Shelves are touched only when at least one row actually changed.
        if (deleted > 0) {
            // Also remove the books from the shelves
            if (removeFromShelves) {
                LibraryDao.removeFromShelves(context, profileId, eans, true)
            }
        }
        Log.d(TAG, "Deleted entitlements for profile=" + profileId +
                ", deleted=" + deleted + ", eans=" + eans + " contentUri " + uri)
    }

    /**
     * Clears isEntitled for one EAN across a set of profiles, then removes the book from those
     * profiles' shelves. The audiobook player is reset only if all of these hold: rows changed,
     * audioBookId is non-null, a book is playing, that book is downloaded, and the current profile
     * is in the set. currentProfileInfo must be non-null when those checks are reached, or the !!
     * throws.
     */
    @JvmStatic
    fun deleteEntitlementsForProfiles(
            context: Context, profileSet: Set<Long>, ean: String,
            audioBookId: String?, currentProfileInfo: ProfileManager.ProfileInfo?
            ) {
        if (TextUtils.isEmpty(ean)) {
            return
        }
        val cr = context.contentResolver
        val uri = clientEntitlementUri
        val where = ("profileId"
                + " IN (" + FormatUtils.joinLongsSqlEscaped(profileSet) + ")"
                + " AND " + "ean" + " = ?")
        val cv = ContentValues()
        cv.put("isEntitled", 0)
        val deleted = cr.update(uri, cv, where, arrayOf(ean))
        if (deleted > 0) {
            LibraryDao.removeFromShelvesForProfiles(context, profileSet, ean, true)
            // If we are playing the books, reset the player
            if (audioBookId != null) {
                if (AudiobooksManager.isPlaying() &&
                        AudiobooksManager.isBookDownloaded(audioBookId)) {
                    if (profileSet.contains(currentProfileInfo!!.profileId)) {
                        AudiobooksManager.resetAll()
                    }
                }
            }
        }
        Log.d(TAG, "Deleted entitlements for profile=" + profileSet +
                ", deleted=" + deleted + ", ean=" + ean + " contentUri " + uri)
    }

    @JvmStatic
    fun getDefaultUri(): Uri = defaultUri

    /**
     * Getters re-read the provider constants on each access.
     */
    private val entitlementUri: Uri
        get() = EntitlementUris.EXTERNAL_CONTENT_URI

    private val clientEntitlementUri: Uri
        get() = ClientEntitlementUris.EXTERNAL_CONTENT_URI_CLIENT

    private val baseEntitlementUri: Uri
        get() = ClientEntitlementUris.EXTERNAL_CONTENT_URI

    /**
     * Returns true once the insert is handed to CloudUtils, without checking its outcome; false
     * only for an empty EAN string.
     */
    @JvmStatic
    fun insertSideLoadedEntitlement(context: Context, eans: String, profileId: Long): Boolean {
        if (TextUtils.isEmpty(eans)) {
            return false
        }
        CloudUtils.insertEntitlements(context, eans, profileId, false, false)
        return true
    }

    /**
     * Does the same as insertEntitlementsQuiet apart from the size log line.
     */
    @JvmStatic
    fun insertEntitlements(context: Context, entitlements: Set<SyncHost.EntitlementInfo>): Boolean {
        // Sanity
        Log.d(TAG, "insertEntitlements size : " + entitlements.size)
        if (entitlements.isEmpty()) {
            return false
        }

        // Add the entitlements
        CloudUtils.insertEntitlementList(context, ArrayList(entitlements), false, false)
        return true
    }

    @JvmStatic
    fun insertEntitlementsQuiet(context: Context, entitlements: Set<SyncHost.EntitlementInfo>): Boolean {
        // Sanity
        if (entitlements.isEmpty()) {
            return false
        }

        // Add the entitlements
        CloudUtils.insertEntitlementList(context, ArrayList(entitlements), false, false)
        return true
    }

    /**
     * Checks if the given profile is entitled to the ean
     *
     * @param cr ContentResolver
     * @return Returns whether the profile is entitled
     */
    @JvmStatic
    fun isEntitledBlocking(cr: ContentResolver, profileId: Long, ean: String): Boolean {
        // Runs synchronously on the caller's thread. Before the count, a second query dumps every
        // matching row for this EAN to the debug file.
        Log.debugFile(NookApplication.getContext(), TAG, "isEntitledBlocking --> Ean: $ean & profileId: $profileId")
        val where = ("profileId=" + profileId +
                " AND " + "ean=?" +
                " AND " + "isEntitled=1")

        // Just for DEBUG
        logEntitlementQuery(cr, clientEntitlementUri, ean)
        return countRows(cr, clientEntitlementUri, where, arrayOf(ean), null) > 0
    }

    @JvmStatic
    fun setSideLoadedEntitlement(enable: Boolean, profileId: Long, ean: String) {
        if (TextUtils.isEmpty(ean)) {
            return
        }
        // Wraps the single EAN and profile in one-element sets for the bulk method.
        val eans = HashSet(setOf(ean))
        val profileIds = HashSet(setOf(profileId))
        manageSideLoadedEntitlements(enable, profileIds, eans)
    }

    /**
     * Selects only rows in the opposite state: enabling matches isEntitled=0 and disabling matches
     * isEntitled=1. Rows already in the target state are not counted in the result.
     */
    @JvmStatic
    fun manageSideLoadedEntitlements(enable: Boolean, profileIds: Set<Long>, eans: Set<String>) {
        val cr = NookApplication.getContext().contentResolver

        // If permission is enabled entitle the unentitled side loaded entries;
        // if permission is disabled unentitle the entitled ones.
        val permission = if (enable) "0" else "1"
        val where = ("isSideLoaded" + "=1"
                + " AND " + "isEntitled" + "=" + permission
                + " AND " + "profileId" + " IN (" + FormatUtils.joinLongsSqlEscaped(profileIds) + ")"
                + " AND " + "ean" + " IN (" + FormatUtils.joinSqlEscaped(eans) + ")")

        // Update entitlement
        val values = ContentValues()
        values.put("isEntitled", if (enable) 1 else 0)
        val uri: Uri = ClientEntitlementUris.EXTERNAL_CONTENT_URI_CLIENT
        val count = cr.update(uri, values, where, null)
        Log.d(TAG, "Manage sideloaded entitlements #" + count +
                " rows for profile=" + profileIds
                + ", ean=" + eans
                + " with permission " + enable)

        // If the update didn't cover every side loaded book, insert new side loaded entries
        if (enable && count != eans.size * profileIds.size) {
            // Seconds, although createSideLoadedValues names the parameter in milliseconds.
            val timeAdded = System.currentTimeMillis() / 1000
            for (profileId in profileIds) {
                for (ean in eans) {
                    try {
                        val newValues = createSideLoadedValues(ean, timeAdded, profileId, enable, null)
                        cr.insert(ClientEntitlementUris.EXTERNAL_CONTENT_URI_CLIENT, newValues)
                        Log.d(TAG, "Manage sideloaded entitlements insert row for profile=" + profileId
                                + ", ean=" + ean
                                + " with permission " + enable)
                    } catch (e: Exception) {
                        // Interested only in the update, PK conflicts can be ignored
                    }
                }
            }
        }
    }

    /**
     * Marking as read leaves pagenumber and the offset alone. Marking as unread resets pagenumber
     * to 0, and stores the offset only if it is non-empty. A ts of zero or less leaves
     * last_accessed_date unchanged.
     */
    @JvmStatic
    fun updateReadingStatus(cr: ContentResolver, id: String, profileId: Long, ts: Long, offsetrmsdk: String?, markAsRead: Boolean) {
        val values = ContentValues()
        values.put("markasread", markAsRead)
        if (ts > 0) {
            values.put("last_accessed_date", ts / 1000)
        }
        if (!markAsRead) {
            values.put("pagenumber", 0)
            if (!TextUtils.isEmpty(offsetrmsdk)) {
                values.put("offsetrmsdk", offsetrmsdk)
            }
        }
        updateEntitlement(cr, id, profileId, values)
    }

    /**
     * Counts entitled, non-side-loaded rows whose EAN has no row in library_items_products.
     */
    @JvmStatic
    private fun countEntitledNotInLibrary(cr: ContentResolver): Int =
            countRows(cr, baseEntitlementUri,
                    selection = ("ean NOT IN (SELECT ean FROM library_items_products) AND " +
                            "isEntitled=1 AND " +
                            "isSideLoaded=0"),
                    selectionArgs = null, sortOrder = null)

    /**
     * Adds up three separate queries on two URIs. No row-level de-duplication is done here.
     */
    @JvmStatic
    fun countAllEntitlements(cr: ContentResolver): Int =
            countEntitled(cr) +
                    countEntitledSideLoaded(cr) +
                    countEntitledNotInLibrary(cr)

    @JvmStatic
    fun countEntitled(cr: ContentResolver): Int =
            countRows(cr, entitlementUri,
                    selection = "isEntitled=1 AND isSubscription IS NOT 1", selectionArgs = null, sortOrder = null)

    @JvmStatic
    fun countEntitledSideLoaded(cr: ContentResolver): Int =
            countRows(cr, baseEntitlementUri,
                    selection = "isSideLoaded=1 AND isEntitled=1", selectionArgs = null, sortOrder = null)

    /**
     * The projection is a single count(*) column, so the first row's first int is the answer. A
     * null cursor or a cursor with no rows gives 0.
     */
    private fun countRows(
            cr: ContentResolver,
            uri: Uri,
            selection: String,
            selectionArgs: Array<String>?,
            sortOrder: String?): Int {
        val cursor = cr.query(
                uri,  /*projection*/
                arrayOf("count(*) AS count"),
                selection,
                selectionArgs,
                sortOrder)
        if (cursor == null) {
            return 0
        }
        val count: Int
        count = if (cursor.moveToFirst()) {
            cursor.getInt(0)
        } else {
            0
        }
        cursor.close()
        Log.d(TAG, "Count : $count")
        return count
    }

    private fun logEntitlementQuery(cr: ContentResolver, uri: Uri, ean: String) {
        // Just for debugging
        Log.debugFile(NookApplication.getContext(), TAG, "queryEntitlement -->  ean: $ean Uri:  $uri")
        val cursor = cr.query(
                uri,  /*projection*/null,
                "ean=?",  /*where*/arrayOf(ean),  /*sortOrder*/null)
        if (cursor != null) {
            Log.debugFile(NookApplication.getContext(), TAG,
                    "queryEntitlement ----> Print Cursor: " + DatabaseUtils.dumpCursorToString(cursor))
            cursor.close()
        }
    }

    /**
     * getEntitled picks isEntitled=1 or isEntitled=0. The result is a set, so repeated EANs
     * collapse, and a null cursor yields an empty set.
     */
    @JvmStatic
    fun getEansForProfile(cr: ContentResolver, getEntitled: Boolean, profileId: Long): Set<String> {
        val uri = clientEntitlementUri
        val selection = ((if (getEntitled) "isEntitled" + "=1" else "isEntitled" + "=0") +
                " AND " + "profileId" + " = " + profileId)
        val cursor = cr.query(uri, arrayOf("ean"), selection, null, null) ?: return emptySet()
        val eans: MutableSet<String> = HashSet()
        val columnIndex = cursor.getColumnIndex("ean")
        Log.d(TAG, "Query entitlements for profileId: " + profileId +
                ", Count: " + cursor.count)
        if (cursor.moveToFirst()) {
            eans.add(cursor.getString(columnIndex))
            while (cursor.moveToNext()) {
                eans.add(cursor.getString(columnIndex))
            }
        }
        cursor.close()
        return eans
    }

    /**
     * profileId is a string bound to "?"; when it is null the count covers all profiles.
     * product_type 4 is excluded in both cases. "IS NOT" still keeps rows whose product_type is
     * NULL.
     */
    @JvmStatic
    fun countEntitlementProducts(cr: ContentResolver, profileId: String?): Int {
        Log.d(TAG, "queryEntitlementProductCount -->  profileId : $profileId")
        val hasFeature = NookApplication.hasFeature(65)
        var where = "isEntitled" + "=1" +
                " AND " + "isSubscription" + " IS NOT 1" +
                " AND " + "product_type" + " IS NOT " + 4
        var profileWhere = "profileId" + "=? AND " +
                "isEntitled" + "=1" +
                " AND " + "isSubscription" + " IS NOT 1" +
                " AND " + "product_type" + " IS NOT " + 4
        // Without feature 65, product type 8 is excluded as well
        if (!hasFeature) {
            profileWhere += (" AND " + "product_type"
                    + " IS NOT " + 8)
            where += (" AND " + "product_type"
                    + " IS NOT " + 8)
        }
        val count: Int
        count = if (profileId != null) {
            countRows(cr, entitlementUri, profileWhere, arrayOf(profileId), null)
        } else {
            countRows(cr, entitlementUri, where, null, null)
        }
        return count
    }

    /**
     * Returns a list, so repeated profileId rows are kept; a null cursor yields an empty list.
     */
    @JvmStatic
    fun getProfileIdsForEan(cr: ContentResolver, ean: String): List<Long> {
        val uri = clientEntitlementUri
        val where = ("ean=?" +
                " AND " + "isEntitled" + "=1")
        val cursor = cr.query(uri, arrayOf("profileId"), where, arrayOf(ean), null)
                ?: return emptyList()
        val ids: MutableList<Long> = ArrayList()
        val columnIndex = cursor.getColumnIndex("profileId")
        Log.d(TAG, "Query entitlements for ean: " + ean +
                ", number: " + cursor.count)
        if (cursor.moveToFirst()) {
            ids.add(cursor.getLong(columnIndex))
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(columnIndex))
            }
        }
        cursor.close()
        return ids
    }

    /**
     * Mirror of countEntitledNotInLibrary for rows with isEntitled=0.
     */
    @JvmStatic
    private fun countUnentitledNotInLibrary(cr: ContentResolver): Int =
            countRows(cr, baseEntitlementUri,
                    selection = ("ean NOT IN (SELECT ean FROM library_items_products) AND " +
                            "isEntitled=0 AND " +
                            "isSideLoaded=0"),
                    selectionArgs = null, sortOrder = null)

    /**
     * Sum of three separate queries, built the same way as countAllEntitlements.
     */
    @JvmStatic
    fun countAllUnentitled(cr: ContentResolver): Int =
            countUnentitled(cr) +
                    countSideLoadedUnentitled(cr) +
                    countUnentitledNotInLibrary(cr)

    private const val TAG = "Entitlements"

}
