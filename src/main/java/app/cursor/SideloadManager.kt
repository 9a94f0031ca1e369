/*
 * Keeps per-profile entitlement rows and read-position rows in step with sideloaded documents,
 * using content-provider queries, inserts and updates. The public "post" methods and the three
 * update...Entitlement methods hand their work to one background executor, so queued jobs run one
 * after another in the order they were submitted. Each job starts from the profile table, which
 * loadProfileEntitlements or buildProfileEntitled turns into a ProductTypeEntitled; that object
 * decides the isEntitled flag for each product type. The entitlement writers are @Synchronized on
 * the single instance. migrateLibraryPreferences and startScan run on the caller's thread.
 */
package app.cursor

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.preference.PreferenceManager
import app.entitlements.Entitlements
import app.entitlements.ProfileHelper
import app.entitlements.ProfileManager
import app.entitlements.ProfileUris
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.DeviceUtils
import com.bn.nook.util.IntentUtils
import com.bn.nook.util.NookSystemUtils
import drm.SideLoadingUtils
import entitlement.ClientEntitlementUris
import entitlement.DocUris
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import nook.data.LastReadingContract

/**
 * Handles entitlements and read positions for sideloaded items.
 * Methods starting with "post" queue work to a background thread.
 *
 * Entitlements are stored as one row per book and profile.
 */
class SideloadManager private constructor() {

    /**
     * The queue is unbounded, so execute never rejects work for lack of capacity. Tasks wait here
     * while the one worker is busy.
     */
    private val queue: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>()
    /**
     * Core and maximum size are both 1, so queued jobs never run in parallel. By default the
     * one-second keep-alive does not apply to core threads, so the worker stays alive once it has
     * started.
     */
    private val executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue)

    /**
     * Resolves a luid for the given ean and profileId. The primary profile
     * uses the plain ean, and the other profiles use the primary profile's
     * LUID followed by "_ProfileId".
     */
    private fun resolveLuid(ean: String, profileId: Long, primaryProfileId: Long): String {
        // Example: with primary profile 1 and profile 5, if the primary's read-position row for
        // this ean has luid L, the result is L_5. With no such row, the ean itself gets the
        // suffix. For the primary profile the ean is returned unchanged and no query runs.
        var luid = ean
        if (profileId != primaryProfileId) {
            val contentResolver = NookApplication.getContext().contentResolver
            val where = "ean=? AND profileId=?"
            val args = arrayOf(ean, primaryProfileId.toString())
            val c = contentResolver.query(
                LastReadingContract.CLIENT_URI,
                arrayOf("luid"),
                where,
                args,
                null
            )
            // Only the first matching row is used. A null or empty cursor leaves luid as the ean.
            if (c != null && c.count > 0) {
                if (c.moveToFirst()) {
                    luid = c.getString(0)
                }
            }
            c?.close()
            // The suffix is appended even when the lookup found nothing, so every non-primary luid
            // ends in _profileId.
            luid += "_$profileId"
        }
        return luid
    }

    /**
     * Assembles one read-position row for the item and profile. For a non-primary profile the luid
     * lookup queries the provider once per call. currentTime is in seconds and is shared by every
     * row in a batch.
     */
    private fun buildReadPositionValues(
        item: SideloadedItem,
        currentTime: Long,
        profileId: Long,
        primaryProfileId: Long
    ): ContentValues {
        val values = ContentValues()
        values.put("ean", item.ean)
        values.put("lastupdated", currentTime)
        values.put("bookdna", 1)
        values.put("markAsRead", false)
        values.put("fileVersion", 0)
        values.put("deviceModel", DeviceUtils.getModelName())
        values.put("luid", resolveLuid(item.ean, profileId, primaryProfileId))
        values.put("sync_status", 1)
        values.put("profileId", profileId)
        return values
    }

    /**
     * Returns true only when insert yields a non-null Uri. Failures are only logged, and the
     * caller counts successes only for the primary profile.
     */
    private fun insertReadPosition(item: SideloadedItem, values: ContentValues): Boolean {
        var success = false
        val contentResolver = NookApplication.getContext().contentResolver
        if (contentResolver.insert(LastReadingContract.CLIENT_URI, values) != null) {
            Log.d(TAG, "createRPForSideloadedItems Inserted row for new item $item")
            success = true
        } else {
            Log.e(TAG, "createRPForSideloadedItems Failure inserting row for new item $item")
        }
        return success
    }

    /**
     * Create a read-position for each item, for each profile that is entitled to it.
     *
     * @param sideloadedItems
     */
    private fun createRpForSideloadedItems(sideloadedItems: ArrayList<SideloadedItem>) {
        // Runs on the executor through postCreateRpForSideloadedItems. The first pass writes rows
        // for the primary profile, skipping items that already have a row. The second pass covers
        // every other profile, skipping items the profile is not entitled to by product type or
        // that already have a row. The method returns early on an empty list or when the profiles
        // cannot be read.
        if (sideloadedItems.isEmpty()) {
            return
        }

        val profileMap = loadProfileEntitlements() ?: return
        var numItemsInserted = 0
        val primaryProfileId = ProfileManager.getPrimaryProfileInfo(NookApplication.getContext().contentResolver).profileId
        // Seconds since the epoch, the same unit as the currentTimeSeconds used for entitlement
        // rows.
        val currentTime = System.currentTimeMillis() / 1000
        for (item in sideloadedItems) {
            if (hasEntitlement(item.ean, primaryProfileId)) {
                Log.d(TAG, "createRPForSideloadedItems: Item not entitled or row already exists for item $item");
            } else {
                val values = buildReadPositionValues(item, currentTime, primaryProfileId, primaryProfileId)
                // Only primary-profile inserts are counted, so the broadcast below depends solely
                // on the first pass.
                if (insertReadPosition(item, values)) {
                    numItemsInserted++
                }
            }
        }
        for ((key, value) in profileMap) {
            val profileId = key
            val profileEntitled = value
            // The primary profile was already handled in the first pass.
            if (profileId == primaryProfileId) {
                continue
            }
            for (item in sideloadedItems) {
                if (!profileEntitled.isEntitledFor(item.productType) ||
                    hasEntitlement(item.ean, profileId)) {
                    Log.d(TAG, "createRPForSideloadedItems: Item not entitled or row already exists for item $item");
                } else {
                    val values = buildReadPositionValues(item, currentTime, profileId, primaryProfileId)
                    insertReadPosition(item, values)
                }
            }
        }

        Log.e(TAG, "createRPForSideloadedItems Inserted $numItemsInserted new items")
        // The broadcast goes out only when at least one primary-profile row was inserted.
        if (numItemsInserted > 0) {
            IntentUtils.sendBroadcast(
                NookApplication.getContext(),
                Intent("com.bn.nook.intent.action.do_add_read_position_for_sideloads")
            )
        }
    }

    /**
     * Checks the read-position table, not the entitlement table: true when any row exists for the
     * ean and profile, false when the cursor is null or empty. Callers use it to avoid duplicate
     * read positions.
     */
    private fun hasEntitlement(
        ean: String,
        profileId: Long
    ): Boolean {
        val contentResolver = NookApplication.getContext().contentResolver
        val where = "ean=? AND profileId=?"
        val args = arrayOf(ean, profileId.toString())
        val c = contentResolver.query(
            LastReadingContract.CLIENT_URI,
            null,
            where,
            args,
            null
        )
        val hasEntitlement = c != null && c.count > 0
        c?.close()
        return hasEntitlement
    }

    /**
     * Inserts sideloaded entitlements for each new item and profileId into the database.
     *
     * @param sideloadedItems the new sideloaded items.
     */
    @Synchronized
    private fun createNewSideloadedEntitlements(sideloadedItems: ArrayList<SideloadedItem>) {
        // Builds one entitlement row per profile and item, so 2 profiles and 3 items give 6 rows.
        // Each row is flagged by isEntitledFor for the item's product type, and all of them are
        // bulk-inserted. A null profile map aborts, and an empty one yields no rows.
        if (sideloadedItems.isEmpty()) {
            return
        }

        val profileMap = loadProfileEntitlements() ?: return
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        val entitlements = ArrayList<ContentValues>()
        for ((profileId, profileEntitled) in profileMap) {
            for (item in sideloadedItems) {
                entitlements.add(
                    Entitlements.createSideLoadedValues(
                        item.ean,
                        currentTimeSeconds,
                        profileId,
                        profileEntitled.isEntitledFor(item.productType),
                        item.productType
                    )
                )
            }
        }

        // Insert the entitlements into the database.
        val contentResolver = NookApplication.getContext().contentResolver
        val numRowsInserted = contentResolver.bulkInsert(
            ClientEntitlementUris.CLIENT_URI, entitlements.toTypedArray<ContentValues>()
        )

        Log.d(TAG, "createNewSideloadedEntitlements #$numRowsInserted rows for new item $sideloadedItems")
        // A count below profiles × items means some rows were not inserted. The fallback then
        // grants the existing rows through manageSideLoadedEntitlements, only for sideload-enabled
        // profiles and only for items whose product type is below 4096.
        if (numRowsInserted != profileMap.size * sideloadedItems.size) {
            // Not every row was inserted: update the existing entitlements of the
            // non-download items for the profiles that may see sideloaded items.
            val enabledProfileIds = HashSet<Long>()
            for ((profileId, profileEntitled) in profileMap) {
                if (profileEntitled.sideload) {
                    enabledProfileIds.add(profileId)
                }
            }
            val newEans = HashSet<String>()
            for (item in sideloadedItems) {
                if (item.productType < 4096) {
                    newEans.add(item.ean)
                }
            }

            Log.d(
                TAG,
                "createNewSideloadedEntitlements new items $newEans exist. Enable profile list $enabledProfileIds"
            )
            // Nothing is granted when no profile has sideload access, even if eans were collected.
            if (!enabledProfileIds.isEmpty()) {
                Entitlements.manageSideLoadedEntitlements(
                    true,
                    enabledProfileIds,
                    newEans
                )
            }
        }
    }

    /**
     * First inserts entitlement rows for every doc for every profile, then revokes them for
     * profiles without sideload access. SIDELOADED.needUpdate is always true, and its selection
     * for a revoke is empty, so that update has no HAVING filter.
     */
    @Synchronized
    private fun updateSideloadEntitlements() {
        val profileMap = loadProfileEntitlements() ?: return

        // Add entitlements for all sideloaded books for every profile.
        createProfileEntitlements(profileMap)

        for ((profileId, profileEntitled) in profileMap) {
            val hasAccess = profileEntitled.sideload
            val type = EntitledType.SIDELOADED
            if (!hasAccess &&
                type.needUpdate(hasAccess, profileEntitled)) {
                val selection = type.getSelectionString(hasAccess, profileEntitled)
                updateProfileEntitlements(profileId, hasAccess, selection)
            }
        }
    }

    /**
     * Flips isEntitled for one profile's sideloaded rows whose current value differs from
     * hasAccess and whose ean has a doc outside the sideload books directory. When
     * productTypeSelection is non-empty, it becomes a HAVING clause on the docs grouped by ean.
     */
    @Synchronized
    private fun updateProfileEntitlements(
        profileId: Long,
        hasAccess: Boolean,
        productTypeSelection: String
    ) {
        val context = NookApplication.getContext()
        val contentResolver = context.contentResolver
        // Only rows whose entitlement differs from the new permission are updated.
        var hasEntitlementSelection = " AND isEntitled="
        // Granting matches rows currently 0 and revoking matches rows currently 1, so a repeated
        // call changes no rows.
        hasEntitlementSelection += if (hasAccess) "0" else "1"

        // Example: hasAccess true, profile 7 and selection product_type=4096 give isSideLoaded=1
        // AND isEntitled=0 AND profileId=7 AND EXISTS (docs grouped by ean HAVING
        // product_type=4096), with isEntitled set to 1. The subquery is tied to each entitlement
        // row through ean=entitlements.ean.
        val selection = "isSideLoaded=1" +
                hasEntitlementSelection +
                " AND profileId=" + profileId +
                " AND EXISTS (SELECT ean,MIN(product_type)" +
                " FROM docs" +
                " WHERE _data NOT LIKE '%" +
                SideLoadingUtils.booksDirName +
                "%'" +
                " AND ean=entitlements.ean" +
                " GROUP BY ean" +
                (if (TextUtils.isEmpty(productTypeSelection)) "" else " HAVING $productTypeSelection") +
                ")"

        val values = ContentValues()
        values.put("isEntitled", if (hasAccess) 1 else 0)

        // update returns the number of rows changed, which both log lines report.
        val numRowsInserted = contentResolver.update(
            ClientEntitlementUris.CLIENT_URI, values, selection, null
        )
        Log.d(
            TAG,
            "updateProfileEntitlements #$numRowsInserted rows for profile $profileId " +
                    "with permission changed to $hasAccess, $productTypeSelection"
        )

        Log.debugFile(
            NookApplication.getContext(),
            TAG,
            "updateProfileEntitlements #$numRowsInserted rows for profile $profileId " +
                    "with permission changed to $hasAccess, $productTypeSelection");
    }

    /**
     * Returns null when the resolver or the profile cursor is unavailable, an empty map when there
     * are no profiles, and otherwise one entry per profileId. A repeated profileId keeps the
     * values of the last row read.
     */
    private fun loadProfileEntitlements(): HashMap<Long, ProductTypeEntitled>? {
        val context = NookApplication.getContext()
        val contentResolver = context.contentResolver ?: return null

        val cursor = contentResolver.query(
            ProfileUris.CLIENT_URI,
            ProfileUris.PROFILE_COLUMNS,
            null,
            null,
            null
        ) ?: return null
        val profileMap = HashMap<Long, ProductTypeEntitled>()
        if (!cursor.moveToFirst()) {
            cursor.close()
            return profileMap
        }
        val profileIdColumn = cursor.getColumnIndex("profileId")
        val typeColumn = cursor.getColumnIndex("type")
        do {
            // profileId, type

            val profileId = cursor.getLong(profileIdColumn)
            val type = cursor.getInt(typeColumn)
            // Each profile's flags come from buildProfileEntitled, which reads that profile's
            // current settings.
            profileMap.put(profileId, buildProfileEntitled(context, profileId, type))
        } while (cursor.moveToNext())
        cursor.close()
        return profileMap
    }

    /**
     * Evaluates needUpdate and builds the selection on the calling thread from the profile's
     * current settings, then queues only the database update. Example: EPUB_DOWNLOAD with enable
     * true, for a profile that cannot view sideloaded items, queues nothing.
     */
    private fun requestEntitlementUpdate(
        hasAccess: Boolean,
        profileId: Long,
        profileType: Int,
        type: EntitledType
    ) {
        val context = NookApplication.getContext()
        val profileEntitled = buildProfileEntitled(context, profileId, profileType)
        if (!type.needUpdate(hasAccess, profileEntitled)) {
            return
        }

        val selection = type.getSelectionString(hasAccess, profileEntitled)
        executor.execute(
            Runnable { updateProfileEntitlements(profileId, hasAccess, selection) }
        )
    }

    /**
     * Copies the two global download preferences into per-profile keys in LibraryPreferences, once
     * per profile row, with defaults of true for EPUB and false for PDF. It stops at once when the
     * EPUB key is absent, even if the PDF key exists. The old keys are not removed here, so a
     * later call repeats the copy.
     */
    fun migrateLibraryPreferences(context: Context) {
        if (!getDefaultPreferences(context).contains("pref_lib_enable_show_epub_downloads")) {
            Log.d(
                TAG,
                "since old pref doesn't exit no need to migrate"
            )
            return
        }
        val contentResolver = context.contentResolver ?: return

        val cursor = contentResolver.query(
            ProfileUris.CLIENT_URI,
            ProfileUris.PROFILE_COLUMNS,
            null,
            null,
            null
        ) ?: return
        if (!cursor.moveToFirst()) {
            cursor.close()
            return
        }

        val profileIdColumn = cursor.getColumnIndex("profileId")
        do {
            val profileId = cursor.getLong(profileIdColumn)
            // migration to per profile prefs
            // check if the old pref exist and set it on the new profile pref.
            if (getDefaultPreferences(context).contains("pref_lib_enable_show_epub_downloads")) {
                val prefValue = getDefaultPreferences(context).getBoolean(
                    "pref_lib_enable_show_epub_downloads",
                    true
                )
                // apply() writes asynchronously, and each key gets its own editor.
                getLibraryPreferences(context).edit()
                    .putBoolean(
                        NookSystemUtils.getProfilePrefix(profileId) + "pref_lib_enable_show_epub_downloads",
                        prefValue
                    ).apply()
            }
            if (getDefaultPreferences(context).contains("pref_lib_enable_show_pdf_downloads")) {
                val prefValue = getDefaultPreferences(context).getBoolean(
                    "pref_lib_enable_show_pdf_downloads",
                    false
                )
                getLibraryPreferences(context).edit()
                    .putBoolean(
                        NookSystemUtils.getProfilePrefix(profileId) + "pref_lib_enable_show_pdf_downloads",
                        prefValue
                    ).apply()
            }

        } while (cursor.moveToNext())
        cursor.close()
    }

    /**
     * Builds a one-profile map in which sideload and EPUB follow the permission and PDF is false.
     * It then queues creation of entitlement rows for every doc for that profile.
     */
    fun postProfileEntitlement(profileId: Long, hasSideloadPermission: Boolean) {
        val profileMap = HashMap<Long, ProductTypeEntitled>(
            mapOf(
                profileId to ProductTypeEntitled(hasSideloadPermission, hasSideloadPermission, false)
            )
        )

        executor.execute(
            Runnable { createProfileEntitlements(profileMap) }
        )
    }

    /**
     * Reads each distinct non-null ean with its lowest product type from docs. For each one it
     * adds a row per profile, flagged by isEntitledFor on that product type.
     */
    @Synchronized
    private fun createProfileEntitlements(profileMap: HashMap<Long, ProductTypeEntitled>) {
        val contentResolver = NookApplication.getContext().contentResolver

        // Lowest product type per ean.
        val groupName = "min(" + "product_type" + ")"
        val docProjection = arrayOf("ean", groupName)

        // Retrieve all the sideloaded items from the Docs table and store the
        // sideloaded items per book.
        val entitlements = ArrayList<ContentValues>()
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        // The selection closes and reopens a parenthesis so that, placed inside a provider's WHERE
        // ( ... ), it reads WHERE (ean IS NOT NULL) GROUP BY (ean). Together with the MIN
        // projection, this yields one row per ean.
        val c = contentResolver.query(
            DocUris.CONTENT_URI, docProjection,
            "ean" + " IS NOT NULL) GROUP BY (" + "ean",
            null,
            null
        )
        if (c == null) {
            Log.d(
                TAG,
                "createProfileEntitlements with NULL cursor for profiles $profileMap"
            )
            return
        }

        var numRowsInserted = 0
        if (c.moveToFirst()) {
            do {
                // Create an entitlement per profile for each book.
                // For Library Sharing support, check entitlements per profile.
                val ean = c.getString(0)
                for ((profileId, profileEntitled) in profileMap) {
                    entitlements.add(
                        Entitlements.createSideLoadedValues(
                            ean,
                            currentTimeSeconds,
                            profileId,
                            profileEntitled.isEntitledFor(
                                c.getInt(1) // product type
                            ),
                            c.getInt(1)  // product type
                        )
                    )
                }

                // Flushes once the batch exceeds 200 rows. Each ean adds one row per profile, so
                // with 3 profiles the first flush happens after 67 eans, at 201 rows.
                if (entitlements.size > 200) {
                    numRowsInserted += contentResolver.bulkInsert(
                        ClientEntitlementUris.CLIENT_URI, entitlements.toTypedArray<ContentValues>()
                    )
                    entitlements.clear()
                }
            } while (c.moveToNext())
        }
        c.close()

        // Sends whatever is left after the last full batch.
        if (!entitlements.isEmpty()) {
            numRowsInserted += contentResolver.bulkInsert(
                ClientEntitlementUris.CLIENT_URI, entitlements.toTypedArray<ContentValues>()
            )
        }
        Log.d(
            TAG,
            "createProfileEntitlements #$numRowsInserted rows for profile $profileMap"
        )
    }

    /**
     * Queues a grant or revoke of EPUB download entitlements. A revoke always applies; a grant
     * applies only if the profile can view sideloaded items.
     */
    fun updateEpubDownloadEntitlement(
        enable: Boolean,
        profileId: Long,
        profileType: Int
    ) {
        requestEntitlementUpdate(
            enable,
            profileId,
            profileType,
            EntitledType.EPUB_DOWNLOAD
        )
    }

    /**
     * Works like the EPUB variant, but for PDF download entitlements matching product_type=4097.
     */
    fun updatePdfDownloadEntitlement(
        enable: Boolean,
        profileId: Long,
        profileType: Int
    ) {
        requestEntitlementUpdate(
            enable,
            profileId,
            profileType,
            EntitledType.PDF_DOWNLOAD
        )
    }

    /**
     * Uses SIDELOADED, whose needUpdate is always true. On a grant, its selection depends on the
     * profile's EPUB and PDF settings.
     */
    fun updateSideloadedEntitlement(
        enable: Boolean,
        profileId: Long,
        profileType: Int
    ) {
        requestEntitlementUpdate(
            enable,
            profileId,
            profileType,
            EntitledType.SIDELOADED
        )
    }

    /**
     * The worker thread reads the same list instance later, so changing the list after posting
     * changes what is inserted.
     */
    fun postNewSideloadedItems(sideloadedItems: ArrayList<SideloadedItem>) {
        executor.execute(
            Runnable { createNewSideloadedEntitlements(sideloadedItems) }
        )
    }

    /**
     * Queues a full rebuild: rows are inserted for all docs, then revoked for profiles without
     * sideload access.
     */
    fun postUpdateSideloadEntitlements() {
        executor.execute(
            Runnable { updateSideloadEntitlements() }
        )
    }

    /** Asks the scanner service to rescan the sideloaded content. */
    fun startScan(activity: Activity) {
        IntentUtils.sendBroadcast(activity, Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT"))
    }

    /**
     * Queues read-position creation on the same worker as the entitlement jobs, so it runs after
     * any entitlement work posted earlier.
     */
    fun postCreateRpForSideloadedItems(sideloadedItems: ArrayList<SideloadedItem>) {
        executor.execute(
            Runnable { createRpForSideloadedItems(sideloadedItems) }
        )
    }

    /**
     * The EPUB and PDF download flags are true only when the profile can view sideloaded items and
     * its own setting is on. A profile without sideload access gets all three flags false.
     */
    private fun buildProfileEntitled(
        context: Context,
        profileId: Long,
        profileType: Int
    ): ProductTypeEntitled {
        val hasSharedLibrary =
            ProfileHelper.canViewSideloaded(NookApplication.getContext(), profileId, profileType)
        return ProductTypeEntitled(
            hasSharedLibrary,
            hasSharedLibrary && NookSystemUtils.getEpubDownloadsSetting(context, profileId),
            hasSharedLibrary && NookSystemUtils.getPdfDownloadsSetting(context, profileId)
        )
    }

    private fun getDefaultPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    private fun getLibraryPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "LibraryPreferences",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Within this code, data is used only by toString for logging, while ean and productType drive
     * the inserts.
     */
    class SideloadedItem(val data: String, val ean: String, val productType: Int) {

        override fun toString(): String {
            return "SideloadedItem {" + this.data + ", " + this.ean + ", " + this.productType + "}";
        }
    }

    /**
     * Helper class to store sideloaded entitlement permissions.
     */
    class ProductTypeEntitled(
        val sideload: Boolean,
        val epubDownload: Boolean,
        val pdfDownload: Boolean
    ) {
        /**
         * Product type 1 is always entitled, 4096 follows epubDownload, 4097 follows pdfDownload,
         * and every other type follows sideload. Example: a sideload-only profile gets false for
         * 4096 and true for 2.
         */
        fun isEntitledFor(productType: Int): Boolean {
            when (productType) {
                1 -> return true
                4096 -> return epubDownload
                4097 -> return pdfDownload
            }
            return sideload
        }

        override fun toString(): String {
            return "ProductTypeEntitled {"+ sideload +", epub "+ epubDownload +", pdf "+ pdfDownload +"}"
        }
    }

    /**
     * Each constant supplies the HAVING filter and the needUpdate decision used by
     * requestEntitlementUpdate and updateSideloadEntitlements. The open defaults return an empty
     * selection and always update.
     */
    enum class EntitledType {
        SIDELOADED {

            override fun getSelectionString(enable: Boolean, entitled: ProductTypeEntitled): String {
                if (enable) {
                    // An empty string means no HAVING filter, so every product type is granted.
                    if (entitled.epubDownload && entitled.pdfDownload)
                        return ""

                    if (entitled.epubDownload)
                        return "product_type<=4096"

                    // Example: EPUB off and PDF on give every type below 4096 plus 4097; both off
                    // give only types below 4096.
                    return if (entitled.pdfDownload) "product_type<4096 OR product_type=4097" else "product_type<4096"

                }
                else {
                    // A revoke falls back to the empty default, which matches every product type.
                    return super.getSelectionString(enable, entitled)
                }
            }
        },
        EPUB_DOWNLOAD {

            override fun getSelectionString(enable: Boolean, entitled: ProductTypeEntitled): String {
                // The filter is the same for grant and revoke; needUpdate decides whether it runs.
                return "product_type=4096"
            }

            override fun needUpdate(enable: Boolean, entitled: ProductTypeEntitled): Boolean {
                // Revoking always applies; granting only when the profile may view sideloaded items.
                return !enable || entitled.sideload
            }
        },
        PDF_DOWNLOAD {

            override fun getSelectionString(enable: Boolean, entitled: ProductTypeEntitled): String {
                return "product_type=4097"
            }

            override fun needUpdate(enable: Boolean, entitled: ProductTypeEntitled): Boolean {
                // Revoking always applies; granting only when the profile may view sideloaded items.
                return !enable || entitled.sideload
            }
        };

        open fun getSelectionString(enable: Boolean, entitled: ProductTypeEntitled) : String {
            return ""
        }
        open fun needUpdate(enable: Boolean, entitled: ProductTypeEntitled): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Created eagerly when the companion loads. With the private constructor, getInstance is
         * the only way to reach it.
         */
        private val INSTANCE = SideloadManager()

        @JvmStatic
        fun getInstance(): SideloadManager {
            return INSTANCE
        }

        private const val TAG = "SideloadManager"
    }
}
