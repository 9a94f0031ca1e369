/*
 * Runs library page loads, stack loads, searches and save actions for a content-management screen
 * on one shared single-thread executor, and hands each result back through a Promise. The loaders
 * read rows from a LibraryDao cursor through forEachKey, which turns each row into a ProductDTOKey
 * tagged with a section character derived from the sort order. The loaders then group the keys by
 * media type with MediaGroupedProducts. When selection applies, collectKeys splits keys into those
 * already in the shelf and those that could be added. execute later diffs those two maps and hands
 * the additions and removals to the manager to save, while countChanges reports how far a
 * selection has moved from its starting set.
 */
package com.lorvoro.lib.library

import android.content.Context
import android.database.Cursor
import app.async.Promise
import app.entitlements.ProfileManager
import app.library.ShelfSnapshot
import app.library.ui.LibraryUtils
import app.product.cursor.ProductCache
import app.shelf2.CharSectionIndex
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.lorvoro.lib.library.LibraryProductRepository.MediaGroupedProducts
import com.lorvoro.lib.library.manage.ManageContentInterface
import com.lorvoro.lib.library.manage.ProfileAssignAction
import com.lorvoro.library.common.dao.LibraryDao
import com.lorvoro.library.common.dao.LimitedCursor
import com.peldavex.entity.ProductDTOKey
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object PasswordLockedErrorBody {

    private const val LOG_TAG = "ManageContentRepository"

    /**
     * Every public entry point submits to this one thread, so loads, searches, saves and counts
     * never overlap and run in the order they were submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Saves the difference between the two key maps: adds are suggestion keys not in the selected
     * keys, and deletes are selected keys not in the suggestions. Example: selected {a, b} and
     * suggestion {b, c} give adds {c} and deletes {a}. If either map is null, adds and deletes
     * stay empty, but both maps are still passed to saveChanges.
     */
    private fun runAction(context: Context?, params: ActionParams, promise: Promise<ActionResult>) {
        val manager = params.manager
        Log.d(LOG_TAG, "ActionExecute: context = $context, manager = $manager")
        if (context != null && manager != null) {
            val profileInfo = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val currentKeys = params.selectedKeys
            val suggestKeys = params.suggestionKeys
            var adds: Set<String?> = emptySet<String?>()
            var deletes: Set<String?> = emptySet<String?>()
            if (currentKeys != null && suggestKeys != null) {
                adds = suggestKeys.keys.toMutableSet().apply { removeAll(currentKeys.keys) }
                deletes = currentKeys.keys.toMutableSet().apply { removeAll(suggestKeys.keys) }
            }
            Log.d(LOG_TAG, "ActionExecute: adds.size = " + adds.size + ", deletes.size = " + deletes.size)
            // The value returned by saveChanges is forwarded unchanged as ActionResult.delay.
            val delay = manager.saveChanges(
                context, params.libraryDao, profileInfo, currentKeys, suggestKeys, adds, deletes
            )
            promise.postChained(ActionResult(delay))
        } else {
            // Without a context or manager nothing is saved, and the params object itself is
            // posted to the promise instead of an ActionResult.
            promise.postValue(params)
        }
    }

    /**
     * Walks the whole cursor from its first row, building one key per row along with its section
     * character. A null or empty cursor produces no callbacks.
     */
    private fun forEachKey(
        context: Context?, result: Cursor?, profileId: Long,
        sortType: SortOrder?,
        dataExtractor: (Cursor) -> Any?,
        iterator: (ProductDTOKey) -> Unit
    ) {
        if (result == null || !result.moveToFirst()) {
            return
        }
        do {
            val sortChar = sortCharFor(context, result, sortType)
            val productKey = ProductDTOKey.from(result, profileId, sortChar, dataExtractor)
            // In a do-while, continue jumps to the moveToNext condition, so a skipped row (no key,
            // or an empty EAN) still advances the cursor.
            if (productKey == null || productKey.ean.isNullOrEmpty()) {
                continue
            }
            iterator(productKey)
        } while (result.moveToNext())
    }

    /**
     * Returns null when the cursor is null or lacks the column, so callers supply their own
     * default with ?:.
     */
    private fun getIntColumn(cursor: Cursor?, column: String): Int? {
        val index = cursor?.getColumnIndex(column) ?: -1
        return if (cursor != null && index != -1)
            cursor.getInt(index) else null
    }

    /**
     * Only title and author sorts get a real section character. A null cursor, a null sort or any
     * other sort gives a blank.
     */
    private fun sortCharFor(context: Context?, cursor: Cursor?, sortType: SortOrder?): Char {
        if (cursor == null)
            return ' '
        if (sortType == null)
            return ' '
        if (LibraryUtils.isTitleSort(sortType)) {
            val itemCount = getIntColumn(cursor, "stackItemCount") ?: 0
            val type = getIntColumn(cursor, "stackType") ?: 0
            // A missing isSubscription column gives null, which is not 1, so the row is treated as
            // a non-subscription.
            val isSubscription = getIntColumn(cursor, "isSubscription") == 1
            val title = when {
                ProductDTOKey.isStack(type, itemCount) -> ProductDTOKey.getStackName(context, cursor, type)
                isSubscription -> getStringColumn(cursor, "subscriptionTitle")
                else -> getStringColumn(cursor, "title")
            }
            // leading articles are ignored when grouping by title
            var sortTitle = title?.uppercase(Locale.getDefault())?.trim() ?: ""
            // At most one leading article is removed, checked in this order. Example: "The Hobbit"
            // becomes "THE HOBBIT", then "HOBBIT", giving 'H'. "AN ..." is not caught by the "A "
            // test because its second character is N.
            when {
                sortTitle.startsWith("THE ") -> sortTitle = sortTitle.replaceFirst("THE ", "")
                sortTitle.startsWith("A ") -> sortTitle = sortTitle.replaceFirst("A ", "")
                sortTitle.startsWith("AN ") -> sortTitle = sortTitle.replaceFirst("AN ", "")
            }
            return titleToSortChar(sortTitle)
        } else if (LibraryUtils.isAuthorSort(sortType)) {
            // Author sort groups by the main author's trimmed last name. A missing column gives
            // null, which lands in the catch-all group.
            return titleToSortChar(getStringColumn(cursor, "mainAuthorLastName")?.trim())
        }
        return ' '
    }

    private fun titleToSortChar(sortTitle: String?): Char {
        // uppercase can return more than one character for some letters; only the first character
        // after normalization is used.
        val s = if (sortTitle.isNullOrEmpty()) " " else sortTitle.substring(0, 1).uppercase(Locale.getDefault())
        val normalizedChar = Normalizer.normalize(s, Normalizer.Form.NFD)[0]
        return when (normalizedChar) {
            in '0'..'9' -> '#' // any numeric is grouped by '#'
            in 'A'..'Z' -> normalizedChar
            else -> '\u2042' // anything that is not a digit or A-Z
        }
    }

    /**
     * Same lookup as getIntColumn, but for text. It returns null for a null cursor or an absent
     * column.
     */
    private fun getStringColumn(cursor: Cursor?, column: String): String? {
        val index = cursor?.getColumnIndex(column) ?: -1
        return if (cursor != null && index != -1)
            cursor.getString(index) else null
    }

    /**
     * Puts the key (and, for a stack, each of its items) into the selected keys when it is in the shelf,
     * or into the suggestion keys when it can be selected.
     */
    private fun collectKeys(
        selectedKeys: MutableMap<String, ProductDTOKey>?,
        suggestionKeys: MutableMap<String, ProductDTOKey>?,
        manager: ManageContentInterface?,
        productKey: ProductDTOKey?,
        profileId: Long,
        mediaType: LibrarySection?,
        sortType: SortOrder?
    ) {
        if (manager == null)
            return
        if (productKey == null)
            return
        // Stack items are classified recursively first. The stack key itself is then also
        // classified below when it has a manageKey.
        if (productKey.isStack) {
            val itemCount = productKey.stackItemCount
            for (i in 0 until itemCount) {
                collectKeys(
                    selectedKeys, suggestionKeys, manager,
                    productKey.stackItemAt(i),
                    profileId, mediaType, sortType
                )
            }
        }
        // Keys without a manageKey are never placed in either map. Entries sharing a manageKey
        // overwrite each other, so the last one seen wins.
        val manageKey = productKey.manageKey ?: return
        // Being in the shelf takes precedence, so such a key goes only to selectedKeys even if
        // canSelect would also accept it. A null map simply drops the entry.
        if (manager.isInShelf(productKey)) {
            selectedKeys?.put(manageKey, productKey)
        } else if (manager.canSelect(productKey)) {
            suggestionKeys?.put(manageKey, productKey)
        }
    }

    /**
     * Loads one page of the shelf for the manager. A missing context, manager, media type or sort
     * type short-circuits the load and posts the params object back instead of a result.
     */
    private fun buildPage(context: Context?, params: LoadParams, promise: Promise<LibraryPageResult>) {
        val manager = params.manager
        val mediaType = params.mediaType
        val sortType = params.sortType
        if (context == null || manager == null || mediaType == null || sortType == null) {
            promise.postValue(params)
        } else {
            // A profile-assign manager supplies its own profile; any other manager works on the
            // current profile.
            val profileInfo = if (manager is ProfileAssignAction) manager.profile else ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val cursor = manager.queryItems(params.libraryDao, profileInfo, mediaType, sortType)
            var selectedKeys: MutableMap<String, ProductDTOKey>? = null
            var suggestionKeys: MutableMap<String, ProductDTOKey>? = null
            // The maps stay null when selection is off, and LibraryPageResult then exposes null
            // selected and suggestion keys.
            if (params.isSelectionEnabled) {
                selectedKeys = mutableMapOf()
                suggestionKeys = mutableMapOf()
            }
            val keys = mutableListOf<ProductDTOKey>()
            forEachKey(
                context,
                cursor,
                profileInfo.profileId,
                sortType,
                { c: Cursor -> manager.getItemData(c, mediaType, params.sortType) }
            ) { productKey: ProductDTOKey ->
                keys.add(productKey)
                if (params.isSelectionEnabled) {
                    collectKeys(selectedKeys, suggestionKeys, params.manager, productKey, profileInfo.profileId, mediaType, sortType)
                }
            }
            // The total only comes from a LimitedCursor; any other cursor, or null, gives 0. It
            // must be read before the cursor is closed.
            val totalCount = if (cursor is LimitedCursor) cursor.getEffectiveCount() else 0
            cursor?.close()
            // Prefetch works on the collected key list, so it can run after the cursor is closed.
            ProductCache.prefetch(context, keys, 0, 16, profileInfo.profileId)

            val result = MediaGroupedProducts.createGrouped(
                keys, totalCount, manager.getAllowedMediaTypes(), sortType, false, false
            )

            // Section indices are only built for archived-only pages. Otherwise the map stays
            // empty and toSnapshot passes a null index; a media type whose key list is null is
            // stored with a null index.
            val charSectionIndices = mutableMapOf<LibrarySection, CharSectionIndex?>()
            if (params.isArchivedOnly) {
                for (mt in result.getMediaTypes()) {
                    val groupedKeys = result.getKeysForMediaType(mt)
                    val charSectionIndex: CharSectionIndex? =
                        if (groupedKeys == null) null else CharSectionIndex.create(sortType.daoSortType, groupedKeys)
                    charSectionIndices[mt] = charSectionIndex
                }
            }
            promise.postChained(LibraryPageResult(result, profileInfo.profileId, sortType, null,
                selectedKeys, suggestionKeys, charSectionIndices))
        }
    }

    /**
     * Loads the items of one stack, identified by the product kind and sub-product of
     * params.product, across all media types. If context, manager, sortType, targetSortType or
     * product is null, the params object is posted back instead.
     */
    private fun buildStack(context: Context?, params: QueryParams, promise: Promise<StackPageResult>) {
        val manager = params.manager
        val mediaType = LibrarySection.ALL
        val sortType = params.sortType
        val screenSortType = params.targetSortType
        val product = params.product
        if (context == null || manager == null || sortType == null || screenSortType == null || product == null) {
            promise.postValue(params)
        } else {
            val profileInfo = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = profileInfo.profileId
            val searchText = params.searchText
            val isProfileAssign = manager is ProfileAssignAction
            // A null or empty search text means no text filter is applied.
            val filter = if (searchText.isNullOrEmpty()) null
                else LibraryDao.buildSearchFilter(searchText,
                    params.libraryDao.toSearchPattern(searchText)) as LibraryDao.LibraryFilter
            val extras = if (isProfileAssign)
                LibraryDao.ExtraColumns(null, *ProfileAssignAction.profileColumns)
                else null
            // isArchived only matters when isDeleted is set. Then it chooses between archived-only
            // and unarchived-only; otherwise only entries that are not deleted are queried.
            val deleted = if (params.isDeleted)
                if (params.isArchived) LibraryDao.EntitlementFilter.ARCHIVED_ONLY
                else LibraryDao.EntitlementFilter.UNARCHIVED_ONLY
            else LibraryDao.EntitlementFilter.NOT_DELETED
            // Stacks are excluded, so the query lists individual items. sortType is passed as the
            // query sort and targetSortType as the limited sort, and the section characters and
            // grouping below use targetSortType.
            val cursor = params.libraryDao.queryDtoKeys(
                mediaType.daoMediaType, // MediaType
                sortType.daoSortType, // SortType
                null,
                isProfileAssign, // showProfileAssign
                product.getProductKind(), // ProductKind
                product.getSubProductEan(), //subProduct
                screenSortType.daoSortType, // Limited SortType
                LibraryDao.StackFilter.WITHOUT_STACKS,
                0,
                product.isMagazine()||product.isNewspaper(),
                product.getCoverThumbnail(),
                product.getCreatorName(),
                deleted,
                extras, filter, LibraryDao.EntitlementFilter.DTO_KEY_ONLY)

            val keys = mutableListOf<ProductDTOKey>()
            forEachKey(
                context,
                cursor,
                profileId,
                screenSortType,
                { c: Cursor -> manager.getItemData(c, mediaType, params.targetSortType) }) { productKey: ProductDTOKey ->
                keys.add(productKey)
            }
            // Unlike buildPage, the count is read straight from the returned cursor; a null cursor
            // gives 0.
            val totalCount = cursor?.getEffectiveCount() ?: 0
            cursor?.close()
            ProductCache.prefetch(context, keys, 0, 16, profileId)

            val result = MediaGroupedProducts.createGrouped(
                keys, totalCount, manager.getAllowedMediaTypes(), screenSortType, false, false
            )
            // The sub-product EAN is returned as stackSelector, together with the search text
            // used.
            promise.postChained(StackPageResult(result, profileId, screenSortType, product.getSubProductEan(), searchText))
        }
    }

    /**
     * Searches the current profile's library across all media types. Unlike buildPage, the
     * selection maps are always filled whatever isSelectionEnabled says, no section indices are
     * built and no prefetch is done.
     */
    private fun buildSearch(context: Context?, params: LoadParams, searchText: String,
                            promise: Promise<LibraryPageResult>) {
        val manager = params.manager
        val mediaType = LibrarySection.ALL
        val sortType = params.sortType
        if (context == null || manager == null || sortType == null) {
            promise.postValue(params)
        } else {
            val profileInfo = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = profileInfo.profileId
            // The extra stackTitle column takes subscriptionTitle for subscription rows and title
            // for all other rows.
            val cursor = params.libraryDao.searchWithLimit(
                mediaType.daoMediaType, // MediaType
                sortType.daoSortType, // SortType
                LibraryDao.StackFilter.WITHOUT_STACKS,
                searchText,
                100,
                LibraryDao.EntitlementFilter.NOT_DELETED,
                LibraryDao.EntitlementFilter.SHOW_EVERYTHING_ELSE,
                LibraryDao.ProfileFilter(profileId), //Profile filter
                LibraryDao.EntitlementFilter.DTO_KEY_ONLY,// DTO key only
                LibraryDao.ExtraColumns(null,
                    "(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle"))

            val keys = mutableListOf<ProductDTOKey>()
            val selectedKeys = mutableMapOf<String, ProductDTOKey>()
            val suggestionKeys = mutableMapOf<String, ProductDTOKey>()
            forEachKey(
                context,
                cursor,
                profileId,
                sortType,
                { c: Cursor -> manager.getItemData(c, mediaType, params.sortType) }) { productKey: ProductDTOKey ->
                keys.add(productKey)
                collectKeys(selectedKeys, suggestionKeys, manager, productKey, profileId, mediaType, sortType) }
            val totalCount = cursor?.getEffectiveCount() ?: 0
            cursor?.close()
            val result = MediaGroupedProducts.createGrouped(
                keys, totalCount, manager.getAllowedMediaTypes(), sortType, false, false
            )
            val charSectionIndices = mutableMapOf<LibrarySection, CharSectionIndex?>()
            promise.postChained(LibraryPageResult(result, profileId, sortType, searchText,
                selectedKeys, suggestionKeys, charSectionIndices))
        }
    }


    /**
     * Input for execute. Both key maps must be set for any adds or deletes to be computed.
     */
    class ActionParams(
        val libraryDao: LibraryDao,
        val manager: ManageContentInterface?
    ) {
        var selectedKeys: Map<String, ProductDTOKey>? = null
        var suggestionKeys: Map<String, ProductDTOKey>? = null
    }


    /**
     * Carries the value returned by the manager's saveChanges.
     */
    class ActionResult(
        val delay: Int
    )

    /**
     * Output of countChanges: the number of changed keys and the manager's selection title.
     */
    class CountResult(
        val updateCount: Int,
        val extraInfo: String?
    )

    /**
     * Parameters taken by {@link #loadPage} method.
     */
    class LoadParams(
        val libraryDao: LibraryDao,
        val manager: ManageContentInterface?
    ) {
        /**
         * loadPage needs mediaType and sortType set, while search only needs sortType. A missing
         * value makes the load post the params back.
         */
        var mediaType: LibrarySection? = null
        var sortType: SortOrder? = null
        var extraKeys: Map<String, Any?>? = null
        var isSelectionEnabled = false // Add suggestions
        var isArchivedOnly = false
    }

    /**
     * Result produced by {@link #loadPage} and {@link #search}.
     */
    class LibraryPageResult internal constructor(
        result: MediaGroupedProducts,
        private val profileId: Long,
        val sortType: SortOrder,
        val searchText: String?,
        val selectedKeys: MutableMap<String, ProductDTOKey>?,
        // keys NOT in the shelf (can be added); null if IsSelectionEnabled=false only
        val suggestionKeys: MutableMap<String, ProductDTOKey>?,
        private val mSortedCharMapByMediaType: MutableMap<LibrarySection, CharSectionIndex?>
    ) : MediaGroupedProducts(result) {
        private fun charSectionFor(mediaType: LibrarySection): CharSectionIndex? = mSortedCharMapByMediaType[mediaType]

        /**
         * Returns null for a null media type. A media type with no keys gives an empty list and a
         * total of 0, and its section index is null unless buildPage built one.
         */
        fun toSnapshot(mediaType: LibrarySection?): ShelfSnapshot? =
            mediaType?.let { mt ->
                ShelfSnapshot(getKeysForMediaType(mt) ?: emptyList(), profileId, mt, sortType,
                    charSectionFor(mt), getTotalCount3(mt) ?: 0)
            }
    }

    /**
     * Like LibraryPageResult but without selection maps, so its snapshots never carry a section
     * index.
     */
    class StackPageResult internal constructor(
        result: MediaGroupedProducts,
        private val profileId: Long,
        val sortType: SortOrder,
        val stackSelector: String?,
        val searchText: String?
    ) : MediaGroupedProducts(result) {
        fun toSnapshot(mediaType: LibrarySection?): ShelfSnapshot? =
            mediaType?.let { mt ->
                ShelfSnapshot(getKeysForMediaType(mt) ?: emptyList(), profileId, mt, sortType, null, getTotalCount3(mt) ?: 0)
            }
    }

    /**
     * Input for loadStack. sortType, targetSortType and product must all be set.
     */
    class QueryParams(
        val libraryDao: LibraryDao,
        val manager: ManageContentInterface?
    ) {
        var sortType: SortOrder? = null
        var targetSortType: SortOrder? = null
        var searchText: String? = null
        var product: ProductModel? = null
        var isDeleted = false
        var isArchived = false
    }

    /**
     * Queues the save on the shared executor, and the returned promise also holds the task's
     * Future.
     */
    fun execute(context: Context?, params: ActionParams): Promise<ActionResult> {
        val promise = Promise<ActionResult>()
        promise.future = executor.submit { runAction(context, params, promise) }
        return promise
    }

    /**
     * Produces in the background the information needed to create the list of cover images.
     * Only keys with a non-empty EAN are kept.
     * @param params Parameters required to build the information for displaying list of cover images.
     * @return An object that contains the information for building this page.
     */
    fun loadPage(context: Context?, params: LoadParams): Promise<LibraryPageResult> {
        val promise = Promise<LibraryPageResult>()
        // The page is built on the executor thread, behind any earlier queued work.
        promise.future = executor.submit { buildPage(context, params, promise) }
        return promise
    }

    fun loadStack(context: Context?, params: QueryParams): Promise<StackPageResult> {
        val promise = Promise<StackPageResult>()
        // Queues buildStack behind any earlier work on the shared executor.
        promise.future = executor.submit { buildStack(context, params, promise) }
        return promise
    }

    fun search(context: Context?, params: LoadParams, searchText: String): Promise<LibraryPageResult> {
        val promise = Promise<LibraryPageResult>()
        // LoadParams.mediaType is not used here because the search always covers all media types.
        promise.future = executor.submit { buildSearch(context, params, searchText, promise) }
        return promise
    }

    /**
     * Counts how many items were added and/or removed
     * based on user interaction (ie. adding/removing cover images to/from list of cover images)
     * @param manager Manager for this context.
     * @param originKeys The initial media key collection before the user interacts.
     * @param currentKeys The new media key collection after the user interacts.
     * @return The number of keys that are in only one of the two collections (0 if either is null),
     * together with the manager's selection title.
     */
    fun countChanges(
        manager: ManageContentInterface,
        originKeys: Set<String>?, currentKeys: MutableMap<String, ProductDTOKey>?): Promise<CountResult> {
        val promise = Promise<CountResult>()
        executor.submit {
            // The title is fetched on the executor thread before the null check, so it is reported
            // even when the count is 0.
            val extraInfo = manager.getSelectionTitle(currentKeys)
            if (originKeys != null && currentKeys != null) {
                val keys = currentKeys.keys
                // An empty origin gives the same result the formula would: every current key
                // counts as one change.
                val updates = if (originKeys.isEmpty()) {
                    keys.size
                } else {
                    val d = keys.toMutableSet()
                    d.removeAll(originKeys)
                    // This is the size of the symmetric difference, where keys.size - d.size is
                    // the number of current keys already in originKeys. Example: current {a, b, c}
                    // and origin {b, d} give d = {a, c} and an overlap of 1, so 3 + 2 - 2 = 3 (a,
                    // c and d).
                    keys.size + originKeys.size - 2*(keys.size - d.size)
                }
                promise.postChained(CountResult(updates, extraInfo))
            } else {
                promise.postChained(CountResult(0, extraInfo))
            }
        }
        return promise
    }
}
