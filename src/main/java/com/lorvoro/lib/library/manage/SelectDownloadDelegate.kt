/*
 * Sets up a library selection screen that lists entitled items not yet downloaded and queues a
 * download for each one the user picks. queryItems asks LibraryDao for unstacked rows, filtered by
 * the list from buildQueryFilters. getItemData then reads the _size column from each row, so that
 * column must stay in the filter list. The selection title totals the sizes of the current edit
 * selection. saveChanges hands every added EAN to the shared ArchiveTaskExecutor. Most other
 * interface hooks return fixed values: multi-select on, a sort menu defaulting to file size, and
 * no shelf or bulk behaviour.
 */
package com.lorvoro.lib.library.manage

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import com.bn.nook.util.DeviceUtils
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor
import com.lorvoro.library.common.dao.LibraryDao
import com.peldavex.entity.ProductDTOKey
import app.entitlements.ProfileManager
import app.library.LibraryViewModel2
import app.resources4.StringResources

/**
 * A content manager for selecting items to download.
 */
class SelectDownloadDelegate : ManageContentInterface {
    override fun getLaunchIntent(): Intent? =
        null

    override fun getAllowedMediaTypes(): Array<LibrarySection> =
        arrayOf(
            LibrarySection.ALL,
            LibrarySection.AUDIOBOOKS,
            LibrarySection.BOOKS,
            LibrarySection.CATALOGS,
            LibrarySection.COMICS,
            LibrarySection.KIDS,
            LibrarySection.MAGAZINES,
            LibrarySection.NEWSPAPERS
        )

    /**
     * Several rows can be picked at once, and getMaxItems supplies -1 instead of a count.
     */
    override fun allowsMultiSelect(): Boolean {
        return true
    }

    override fun isBulkAction(): Boolean {
        return false
    }

    override fun isCreatingShelf(): Boolean {
        return false
    }

    override fun getIntentFilter(): IntentFilter? =
        null

    override fun showLimitMessage(isMax: Boolean, size: Int) {
        // do nothing
    }

    override fun getScreenType(): LibraryViewModel2.ViewType =
        LibraryViewModel2.ViewType.ALL

    /**
     * Always 0, whatever selected count is passed in.
     */
    override fun getRemainingCount(initSelectedCount: Int): Int {
        return 0
    }

    override fun onSelectionChanged() {
        // Do nothing
    }

    override fun isInShelf(key: ProductDTOKey?): Boolean {
        return false
    }

    /**
     * Returns false for every key, null included.
     */
    override fun canSelect(key: ProductDTOKey?): Boolean {
        return false
    }

    override fun queryItems(dao: LibraryDao?, profileInfo: ProfileManager.ProfileInfo?,
                            mediaType: LibrarySection?, sortType: SortOrder?): Cursor? {
        // Either null argument yields a null cursor and skips the query; dao gets no such check,
        // and dao!! below throws NullPointerException when it is null.
        if (mediaType == null || sortType == null) {
            return null
        }

        // The list becomes an array so it can be spread with * into the vararg filter parameter of
        // query.
        val filters = buildQueryFilters().toTypedArray()

        return dao!!.query(mediaType.daoMediaType,
            sortType.daoSortType, LibraryDao.StackFilter.WITHOUT_STACKS, *filters)
    }

    /**
     * Builds a new list on every call, holding six or seven filters: four entitlement filters, the
     * stackTitle expression, NO_AUDIOBOOKS only when the feature check fails, and the _size column
     * last.
     */
    fun buildQueryFilters(): ArrayList<LibraryDao.Filter> {
        val filters: ArrayList<LibraryDao.Filter> = ArrayList()

        filters.add(LibraryDao.EntitlementFilter.DTO_KEY_ONLY)

        // with file not downloaded
        filters.add(LibraryDao.EntitlementFilter.FILE_NOT_DOWNLOADED)

        // filter out any preorders
        filters.add(LibraryDao.EntitlementFilter.NOT_PREORDER_ITEM)

        filters.add(LibraryDao.EntitlementFilter.HIDE_UNSUPPORTED)

        // add a stackTitle column: the subscription title for subscriptions, else the title
        filters.add(
            LibraryDao.ExpressionFilter(
                null,
                "(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle"
            )
        )

        // filter out audiobooks unless feature 65 is available
        if (!NookApplication.hasFeature(65)) {
            filters.add(LibraryDao.EntitlementFilter.NO_AUDIOBOOKS)
        }

        // add the _size column
        filters.add(LibraryDao.ExpressionFilter(null, "_size"))
        // getItemData looks up _size by name, so removing it makes getColumnIndex return -1 there.
        return filters
    }

    override fun getMaxItems(): Int {
        return -1
    }

    override fun getSortTypes(): Array<SortOrder> =
        arrayOf(
            SortOrder.FILE_SIZE,
            SortOrder.MOST_RECENT,
            SortOrder.TITLE,
            SortOrder.AUTHOR
        )

    /**
     * Starts on FILE_SIZE, the first entry that getSortTypes offers.
     */
    override fun getDefaultSort(): SortOrder =
        SortOrder.FILE_SIZE

    override fun hasSortMenu(): Boolean {
        return true
    }

    override fun onAddClicked(
        context: Context?,
        product: ProductModel?,
        clickListener: DialogInterface.OnClickListener?
    ) {
        // Do nothing
    }

    /**
     * Returns a boxed Long byte count from the cursor's current row; the caller positions the
     * cursor, and a null cursor gives null.
     */
    override fun getItemData(
        cursor: Cursor?,
        mediaType: LibrarySection?,
        sortType: SortOrder?
    ): Any? {
        // the item's file size
        if (cursor == null) {
            return null
        }

        return cursor.getLong(cursor.getColumnIndex("_size"))
    }

    override fun saveChanges(
        context: Context?,
        dao: LibraryDao?,
        profileInfo: ProfileManager.ProfileInfo?,
        initMap: Map<String, ProductDTOKey>?,
        editMap: Map<String, ProductDTOKey>?,
        adds: Set<String>?,
        deletes: Set<String>?
    ): Int {
        // We only care about what we're adding
        // go through the 'adds' and queue a download
        for (ean in adds!!) {
            val tag = ean
            // If the lookup returns null, product!! throws, and EANs later in the loop are not
            // queued.
            val product = ProductUtils.getProductByEan(context, tag)
            // Passes no download path, triggerDownload true and doesFinalUnarchive false; the call
            // returns at once, and the single worker runs the downloads one after another in the
            // set's iteration order.
            ArchiveTaskExecutor.getInstance().downloadProduct(context!!, product!!, null, true, false) { b, t ->
                Log.d("SelectDownloadInterface", "success: $b")
                // Runs after the task reports back and activates the product whatever the success
                // flag b is; t is not used.
                product.activate()
            }
        }

        // Returns 0 no matter how many downloads were queued; initMap, editMap and deletes are not
        // read.
        return 0
    }

    /**
     * sumTags is given editMap, so the title reflects the current selection rather than the
     * initial one.
     */
    override fun getSelectionTitle(editMap: Map<String, ProductDTOKey>?): String {
        // The byte total is formatted by humanReadableByteCount, with true as its second argument,
        // and inserted into the bulk_manage_total_space string.
        return NookApplication.getContext().getString(
            StringResources.bulk_manage_total_space, DeviceUtils.humanReadableByteCount(
                sumTags(editMap), true
            )
        )
    }

    override fun getActionLabel(count: Int): String {
        // The count fills the manage_download_btn format string.
        return NookApplication.getContext().getString(StringResources.manage_download_btn, count)
    }
}
