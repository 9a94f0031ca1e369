/*
 * Loads the library's product keys from LibraryDao on a background thread, groups them into
 * library sections, and writes shelf ordering back. Each public loader creates a Promise, submits
 * its work to one shared single-thread executor and stores the returned Future on the promise.
 * Queued jobs therefore run one at a time in submission order, and queryProducts2 work can detect
 * its own cancellation. A load reads a cursor into ProductDTOKey objects, gives each a sort
 * character, warms ProductCache, and passes the keys to MediaGroupedProducts.createGrouped, which
 * splits them by section through getMediaType. Optional per-section CharSectionIndex maps are then
 * built and the result is posted, while ProductPrefetcher keeps warming the cache around the
 * scroll position on the main thread.
 */
package com.lorvoro.lib.library

import android.content.Context
import android.database.Cursor
import android.database.CursorWrapper
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.async.Promise
import app.product.cursor.ProductCache
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.util.LaunchUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.library.stack.LibraryViewModel
import com.lorvoro.library.common.dao.LibraryDao
import com.lorvoro.library.common.dao.LimitedCursor
import com.peldavex.entity.ProductDTOKey
import app.cursor.StackCursor
import app.entitlements.ProfileManager
import app.shelf2.CharSectionIndex
import sorting.isAuthorSort
import sorting.isTitleSort
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Holds no mutable state besides the executor. Callers get a Promise back at once, and results
 * arrive later through postChained or postValue.
 */
object LibraryProductRepository {
    /**
     * One worker thread serves library loads, stack loads, queries and shelf updates. They run
     * strictly one after another in submission order, so a slow query delays a shelf update queued
     * after it.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Maps a key to its library section, or to null when the product type is not listed; callers
     * skip null sections. With feature 59 on, downloadRestrictionCause 7 is checked before the
     * product type, so such a key is UNSUPPORTED whatever its type. A null key returns null.
     */
    fun getMediaType(key: ProductDTOKey?): LibrarySection? {
        key ?: return null

        if (NookApplication.hasFeature(59)) {
            if (key.downloadRestrictionCause == 7) {
                return LibrarySection.UNSUPPORTED
            }
        }

        return when (key.productType) {
            // Type 1 is split by categoryHint bits, with a null hint counting as 0. The kids bit
            // is tested first, so a hint of 0x44 gives KIDS, 0x04 gives COMICS and 0x00 gives
            // BOOKS.
            1 -> {
                when {
                    ((key.categoryHint ?: 0) and KID_HINT_BIT) > 0 -> LibrarySection.KIDS
                    ((key.categoryHint ?: 0) and COMICS_HINT_BIT) > 0 -> LibrarySection.COMICS
                    else -> LibrarySection.BOOKS
                }
            }
            2 -> LibrarySection.MAGAZINES
            3 -> LibrarySection.NEWSPAPERS
            7 -> LibrarySection.CATALOGS
            8 -> LibrarySection.AUDIOBOOKS
            // Five product types share the DOCS section.
            1500,
            1501,
            1800,
            4096,
            4097 -> LibrarySection.DOCS

            else -> null
        }
    }

    /**
     * Returns at once while the work runs on the executor. The Future is stored on the promise
     * after submit, but loadLibraryPage never checks it for cancellation.
     */
    fun loadLibrary(
        context: Context?,
        sortType: SortOrder?,
        supportAlphabetScroll: Boolean
    ): Promise<SortedProductResult> {
        val promise = Promise<SortedProductResult>()
        val future = executor.submit {
            runLoadLibraryPage(
                context = context,
                sortType = sortType,
                supportAlphabetScroll = supportAlphabetScroll,
                promise = promise,
            )
        }
        promise.future = future
        return promise
    }

    /**
     * Adds nothing to loadLibraryPage. Unlike runQueryProducts it catches no exception, so a
     * failure during the load is captured by the executor's Future and never reaches the promise.
     */
    private fun runLoadLibraryPage(
        context: Context?,
        sortType: SortOrder?,
        supportAlphabetScroll: Boolean,
        promise: Promise<SortedProductResult>,
    ) {
        loadLibraryPage(
            context = context,
            sortType = sortType,
            supportAlphabetScroll = supportAlphabetScroll,
            promise = promise
        )
    }

    /**
     * Reads every product for the current profile, stacks included, with an entitlement filter
     * that also covers shop and archived items. It then groups all keys under the sections in
     * LibraryViewModel.mediaTypes. Because createGrouped gets isFromLibrary true, the result lists
     * every desired section, even those with no keys.
     */
    private fun loadLibraryPage(
        context: Context?,
        sortType: SortOrder?,
        supportAlphabetScroll: Boolean,
        promise: Promise<SortedProductResult>,
    ) {
        if (context == null) return
        val profileId = ProfileManager.getCurrentProfileInfo2(context.contentResolver).profileId
        val libraryDao = LibraryDao(context, true)

        val cursor = libraryDao.queryProducts(
            LibraryDao.MediaType.EVERYTHING, sortType?.daoSortType,
            LibraryDao.StackFilter.WITH_STACKS,
            LibraryDao.ProfileIdFilter(profileId),
            LibraryDao.EntitlementFilter.ALL_PLUS_SHOP_AND_LIBRARY_AND_ARCHIVED,
            LibraryDao.EntitlementFilter.DTO_KEY_ONLY
        )
        libraryDao.open()

        // Keys come back in cursor order, each with a sort character computed for sortType.
        // effectiveCount is read before the cursor is closed; a null cursor gives an empty key
        // list and a count of 0.
        val keys = readProductKeys(context, cursor, profileId, sortType)
        val totalCount = cursor?.effectiveCount ?: 0
        cursor?.close()

        // Warms ProductCache with the arguments 0 and 16, the same offset and page size that
        // ProductPrefetcher.start uses by default.
        ProductCache.prefetch(context, keys, 0, 16, profileId)

        val allGrouped = MediaGroupedProducts.createGrouped(
            keys = keys,
            totalCount = totalCount,
            desiredMediaType = LibraryViewModel.mediaTypes,
            sortType = sortType,
            isAuthorStack = false,
            isFromLibrary = true,
        )

        // A LinkedHashMap keeps the sections in the order getMediaTypes returns them. A section
        // without a key list maps to null, and the map stays empty when alphabet scrolling is off.
        val charIndexMap: MutableMap<LibrarySection, CharSectionIndex?> = linkedMapOf()
        if (supportAlphabetScroll) {
            for (mediaType in allGrouped.getMediaTypes()) {
                val mediaTypeKeys = allGrouped.getKeysForMediaType(mediaType)
                charIndexMap[mediaType] = mediaTypeKeys?.let { keysForMediaType ->
                    CharSectionIndex.create(sortType?.daoSortType, keysForMediaType)
                }
            }
        }

        val result = SortedProductResult(
            result = allGrouped,
            profileId = profileId,
            sortType = sortType,
            mSortedCharMapByMediaType = charIndexMap
        )
        promise.postChained(result)
    }

    /**
     * Loads the items inside one stack, selected by stackType, stackSelector and the author names.
     * It posts them as a flat key list with no section grouping and no character index.
     */
    fun loadStack(
        context: Context?,
        parentSortType: LibraryDao.SortOrder,
        stackType: Int,
        stackSelector: String?,
        isPublisherStack: Boolean,
        authorFirstName: String?,
        authorLastName: String?,
        sortType: LibraryDao.SortOrder?,
    ): Promise<ProductKeysResult> {
        val promise = Promise<ProductKeysResult>()
        val future = executor.submit {
            runLoadStackPage(
                context = context,
                parentSortType = parentSortType,
                stackType = stackType,
                stackSelector = stackSelector,
                isPublisherStack = isPublisherStack,
                authorFirstName = authorFirstName,
                authorLastName = authorLastName,
                sortType = sortType,
                promise = promise,
            )
        }
        promise.future = future
        return promise
    }

    /**
     * Plain pass-through to loadStackPage with no exception handling of its own.
     */
    private fun runLoadStackPage(
        context: Context?,
        parentSortType: LibraryDao.SortOrder,
        stackType: Int,
        stackSelector: String?,
        isPublisherStack: Boolean,
        authorFirstName: String?,
        authorLastName: String?,
        sortType: LibraryDao.SortOrder?,
        promise: Promise<ProductKeysResult>,
    ) {
        loadStackPage(
            context = context,
            parentSortType = parentSortType,
            stackType = stackType,
            stackSelector = stackSelector,
            isPublisherStack = isPublisherStack,
            authorFirstName = authorFirstName,
            authorLastName = authorLastName,
            sortType = sortType,
            promise = promise,
        )
    }

    private fun loadStackPage(
        context: Context?,
        parentSortType: LibraryDao.SortOrder,
        stackType: Int,
        stackSelector: String?,
        isPublisherStack: Boolean,
        authorFirstName: String?,
        authorLastName: String?,
        sortType: LibraryDao.SortOrder?,
        promise: Promise<ProductKeysResult>,
    ) {
        if (context == null) return
        val profileId = ProfileManager.getCurrentProfileInfo2(context.contentResolver).profileId
        val libraryDao = LibraryDao(context, true)

        val cursor = libraryDao.queryStackDetails(
            LibraryDao.MediaType.EVERYTHING,
            parentSortType,
            null,
            stackType,
            stackSelector,
            sortType,
            isPublisherStack,
            authorFirstName,
            authorLastName,
            LibraryDao.ProfileIdFilter(profileId),
            LibraryDao.EntitlementFilter.ALL_PLUS_SHOP_AND_LIBRARY_AND_ARCHIVED,
            LibraryDao.EntitlementFilter.DTO_KEY_ONLY,
        )
        libraryDao.open()

        // Passing null as the sort order makes computeSortChar return a space for every key.
        val keys = readProductKeys(context, cursor, profileId, null)
        val totalCount = cursor?.effectiveCount ?: 0
        cursor?.close()

        ProductCache.prefetch(context, keys, 0, 16, profileId)

        promise.postChained(
            ProductKeysResult(
                keys = keys,
                profileId = profileId,
                sortType = sortType,
                totalCount = totalCount,
            )
        )
    }

    /**
     * Collects, in cursor order, every key that forEachProductKey accepts into a new list. No tag
     * getter is passed.
     */
    private fun readProductKeys(
        context: Context,
        cursor: LimitedCursor?,
        profileId: Long,
        sortOrder: SortOrder?,
    ): MutableList<ProductDTOKey> = mutableListOf<ProductDTOKey>().also {
        forEachProductKey(
            context = context,
            cursor = cursor,
            profileId = profileId,
            sortOrder = sortOrder,
            getTag = null,
        ) { key ->
            it += key
        }
    }

    /**
     * Walks the cursor from its first row and calls action for each row that yields a key with a
     * non-empty EAN. A null or empty cursor calls action zero times.
     */
    private fun forEachProductKey(
        context: Context,
        cursor: LimitedCursor?,
        profileId: Long,
        sortOrder: SortOrder?,
        getTag: ((Cursor) -> Any?)?,
        action: (ProductDTOKey) -> Unit,
    ) {
        if (cursor == null) return
        if (!cursor.moveToFirst()) return
        do {
            val character: Char = computeSortChar(context, cursor, sortOrder)
            // In a do-while, continue jumps to the moveToNext check, so a skipped row still
            // advances the cursor. The sort character is computed first so that it can be stored
            // in the key.
            val key = ProductDTOKey.from(cursor, profileId, character, getTag) ?: continue
            if (key.ean.isNullOrEmpty()) continue
            action(key)
        } while (cursor.moveToNext())
    }

    /**
     * Gives the alphabet-index character for the current row. Title sorts use the first letter of
     * the title after a leading article, and author sorts use the first letter of the main
     * author's last name. Any other sort, a null sort order or a null cursor returns a plain
     * space.
     */
    private fun computeSortChar(
        context: Context,
        cursor: LimitedCursor?,
        sortOrder: SortOrder?,
    ): Char = when {
        cursor == null -> ' '
        sortOrder == null -> ' '
        sortOrder.isTitleSort -> {
            // Missing columns read as null. A missing stackItemCount or stackType becomes 0, and a
            // missing isSubscription counts as not a subscription.
            val stackItemCount = cursor.getIntColumn("stackItemCount") ?: 0
            val stackType = cursor.getIntColumn("stackType") ?: 0
            val isSubscription = cursor.getIntColumn("isSubscription") == 1

            val title = when {
                // Stacks are indexed by their stack name. Other rows use subscriptionTitle for
                // subscriptions and title otherwise, the same choice the stackTitle select in
                // buildQueryFilters makes.
                ProductDTOKey.isStack(stackType, stackItemCount) -> {
                    ProductDTOKey.getStackName(context, cursor, stackType)
                }

                else -> if (isSubscription) {
                    cursor.getStringColumn("subscriptionTitle")
                } else {
                    cursor.getStringColumn("title")
                }
            }
            // Example: "  The Hobbit" becomes "THE HOBBIT", loses "THE " and yields 'H'. Only one
            // article is removed, and a title that is just "THE" keeps it because the check needs
            // the trailing space. A null title becomes an empty string and ends up as the fallback
            // character of toSortChar, not a space.
            var sortTitle = title?.uppercase(Locale.getDefault())?.trim() ?: ""
            // leading articles are ignored when indexing titles
            if (sortTitle.startsWith("THE ")) {
                sortTitle = sortTitle.replaceFirst("THE ", "")
            } else if (sortTitle.startsWith("A ")) {
                sortTitle = sortTitle.replaceFirst("A ", "")
            } else if (sortTitle.startsWith("AN ")) {
                sortTitle = sortTitle.replaceFirst("AN ", "")
            }
            sortTitle.toSortChar()
        }

        // The last name is trimmed before its first character is taken. A null or empty name maps
        // to the fallback character.
        sortOrder.isAuthorSort -> cursor.getStringColumn("mainAuthorLastName")?.trim().toSortChar()
        else -> ' '
    }

    /**
     * Uppercases the first character in the default locale and decomposes it with NFD, keeping the
     * base character, so 'é' becomes 'E'. Digits fold to '#' and A to Z stay as they are. Anything
     * else, including the space used for a null or empty string, becomes one shared fallback
     * character.
     */
    private fun String?.toSortChar(): Char {
        val character = when {
            this.isNullOrEmpty() -> " "
            else -> substring(0, 1).uppercase(Locale.getDefault())
        }
        val char = Normalizer.normalize(character, Normalizer.Form.NFD)[0]
        return when (char) {
            in '0'..'9' -> '#' // organize all number values to '#'
            in 'A'..'Z' -> char
            else -> '\u2042'
        }
    }

    /**
     * Builds the section list for a query: ALL first, then each distinct section found among the
     * keys and among the items inside stacks. CATALOGS is dropped on the two EpdUtils models
     * checked, UNSUPPORTED is dropped without feature 59, and DOCS is always added even when there
     * are no documents.
     */
    private fun buildMediaTypeList(
        context: Context,
        keys: List<ProductDTOKey>,
    ): List<LibrarySection> = buildList {
        add(LibrarySection.ALL)
        for (key in keys) {
            if (key.isStack) {
                for (itemIndex in 0 until key.stackItemCount) {
                    val type = getMediaType(key.stackItemAt(itemIndex)) ?: continue
                    if (!contains(type)) {
                        add(type)
                    }
                }
            } else {
                val type = getMediaType(key) ?: continue
                if (!contains(type)) {
                    add(type)
                }
            }
        }

        if (contains(LibrarySection.CATALOGS) && (EpdUtils.isModel1100() || EpdUtils.isModel1000())) {
            remove(LibrarySection.CATALOGS)
        }
        if (!NookApplication.hasFeature(59)) {
            remove(LibrarySection.UNSUPPORTED)
        }

        if (!contains(LibrarySection.DOCS)) {
            add(LibrarySection.DOCS)
        }

        // Sorts on only the first two characters of each section's context string, ALL included,
        // so ALL stays first only if its string sorts first. sortWith is stable, so sections whose
        // first two characters match keep their order.
        sortWith(
            compareBy(
                { it.toStringWithContext(context).first() },
                { it.toStringWithContext(context)[1] },
            )
        )
    }

    /**
     * Runs a filtered library query on the executor. Unlike the other loaders, the query checks
     * the stored Future at three points and, once it is cancelled, stops without posting anything.
     */
    fun queryProducts2(
        context: Context?,
        params: QueryProductsParams,
    ): Promise<ProductQueryResult> {
        val promise = Promise<ProductQueryResult>()
        val future = executor.submit {
            runQueryProducts(
                context = context,
                params = params,
                promise = promise,
            )
        }
        promise.future = future
        return promise
    }

    /**
     * Any exception from the query is logged, and params is posted back through postValue instead
     * of a ProductQueryResult, the same outcome as missing inputs.
     */
    private fun runQueryProducts(
        context: Context?,
        params: QueryProductsParams,
        promise: Promise<ProductQueryResult>,
    ) {
        try {
            queryProductsInternal(context, params, promise)
        } catch (e: Exception) {
            Log.d("LibraryProductRepository", "queryProducts(): $e")
            e.printStackTrace()
            promise.postValue(params)
        }
    }

    private fun queryProductsInternal(
        context: Context?,
        params: QueryProductsParams,
        promise: Promise<ProductQueryResult>,
    ) {
        val mediaType = params.mediaType
        val sortType = params.sortType
        val secondSortType = params.secondSortType
        // A null context, media type or either sort type ends the query at once with params posted
        // back. The QueryProductsParams defaults leave all three of these values null.
        if (context == null || mediaType == null || sortType == null || secondSortType == null) {
            promise.postValue(params)
            return
        }

        // check if we canceled the query before we got here
        promise.future?.let { existingFuture ->
            if (existingFuture.isCancelled) return
        }

        val stackProduct = params.stackProduct
        val secondStackProduct = params.secondStackProduct
        val activeProfile = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
        // The DAO's profile is set from the current profile before any query runs, so every query
        // below targets the active profile.
        params.libraryDao.setProfile(activeProfile.profileId, activeProfile.type)

        // The base query uses only the broad filters, and its keys feed buildMediaTypeList. The
        // section list therefore reflects everything under the base filters, not the narrower
        // download, unread, sample or shelf filters applied to the main query.
        val baseFilters: Array<LibraryDao.LibraryFilter> = buildBaseFilters(params).toTypedArray()
        val cursorBase = params.libraryDao.queryProducts(
            mediaType.daoMediaType,
            sortType.daoSortType,
            *baseFilters
        )
        val productKeysBase = readProductKeys(
            context = context,
            cursor = cursorBase,
            profileId = activeProfile.profileId,
            sortOrder = sortType
        )
        cursorBase?.close()

        var cursor: LimitedCursor? = null
        // Four cases pick the main cursor. No stack product means a top-level list: shelves for
        // MY_SHELVES, filtered products otherwise. A shelf lists its items, or one item set inside
        // it when there is a second product. A stack or series lists its details, and anything
        // else posts params and stops.
        if (stackProduct === null) { // top-level query
            cursor = if (params.mediaType == LibrarySection.MY_SHELVES) {
                params.libraryDao.queryShelves(
                    mediaType.daoMediaType, sortType.daoSortType,
                    secondSortType.daoSortType,
                    LibraryDao.EntitlementFilter.DTO_KEY_ONLY
                )
            } else {
                val filters: Array<LibraryDao.LibraryFilter> = buildQueryFilters(
                    params = params,
                    selectStackTitle = false,
                ).toTypedArray()
                params.libraryDao.queryProducts(
                    mediaType.daoMediaType, sortType.daoSortType,
                    *filters
                )
            }
        } else if (stackProduct.isShelf) { // shelf
            cursor = if (secondStackProduct === null) {
                params.libraryDao.queryStackItems(
                    stackProduct.shelfId,
                    sortType.daoSortType,
                    secondSortType.daoSortType
                )
            } else {
                params.libraryDao.queryShelfItems(
                    LibrarySection.SHELF_ITEM_SET.daoMediaType,
                    sortType.daoSortType,
                    stackProduct.shelfId,
                    secondStackProduct.stackSelector
                )
            }
        } else if (stackProduct.isStack || stackProduct.isSeries) { // general stack or series
            val filters: Array<LibraryDao.LibraryFilter> = buildQueryFilters(
                params = params,
                selectStackTitle = true,
            ).toTypedArray()
            // With a second stack product, the nested stack is queried by its own stack type,
            // selector and author names, while the publisher flag still comes from the outer
            // product. The sort arguments shift: sortType goes in the first sort slot and
            // secondSortType in the second.
            cursor = if (secondStackProduct === null){
                params.libraryDao.queryStackDetails(
                    mediaType.daoMediaType,
                    secondSortType.daoSortType,
                    null,
                    stackProduct.stackType,
                    stackProduct.stackSelector,
                    sortType.daoSortType,
                    stackProduct.isPublisherStack || stackProduct.isPublisherSeries,
                    stackProduct.authorFirstName,
                    stackProduct.authorLastName,
                    *filters
                )
            } else {
                params.libraryDao.queryStackDetails(
                    mediaType.daoMediaType,
                    sortType.daoSortType,
                    secondSortType.daoSortType,
                    secondStackProduct.stackType,
                    secondStackProduct.stackSelector,
                    sortType.daoSortType,
                    stackProduct.isPublisherStack || stackProduct.isPublisherSeries,
                    secondStackProduct.authorFirstName,
                    secondStackProduct.authorLastName,
                    *filters
                )
            }
        } else {
            Log.d("LibraryProductRepository", "queryProducts(): stackProduct is not a stack")
            promise.postValue(params)
            return
        }

        // check if we canceled the query before we got here
        promise.future?.let { existingFuture ->
            if (existingFuture.isCancelled) {
                cursor?.close()
                return
            }
        }

        val profileId = activeProfile.profileId
        val keys = readProductKeys(
            context = context,
            cursor = cursor,
            profileId = profileId,
            sortOrder = sortType
        )
        // Sections come from the base keys, while the grouped keys below come from the main
        // cursor.
        val mediaTypes = buildMediaTypeList(context, productKeysBase)
        val totalCount = cursor?.effectiveCount ?: 0
        cursor?.close()

        ProductCache.prefetch(context, keys, 0, 16, profileId)

        // Unwraps two cursor layers to reach a StackCursor. If either layer has another type, the
        // result is null and isAuthorBibleStack stays false; only stackType 5 sets it.
        val result: StackCursor? =
            ((cursor?.wrappedCursor as? CursorWrapper)?.wrappedCursor as? StackCursor)
        val isAuthorBibleStack = (result !== null && result.stackType == 5)
        // For a single section, filterMediaTypes yields a one-element array, so createGrouped puts
        // all keys under it unfiltered. For ALL the full section list is used, minus DOCS for
        // archived-only queries.
        val grouped = MediaGroupedProducts.createGrouped(
            keys = keys,
            totalCount = totalCount,
            desiredMediaType = mediaTypes.toTypedArray().filterMediaTypes(mediaType, params.archivedOnly),
            sortType = sortType,
            isAuthorStack = isAuthorBibleStack,
            isFromLibrary = true,
        )

        // Built only when alphabet scrolling is requested, keyed the same way as in
        // loadLibraryPage.
        val charIndexMap: MutableMap<LibrarySection, CharSectionIndex?> = linkedMapOf()
        if (params.supportAlphabetScroll) {
            for (type in grouped.getMediaTypes()) {
                val mediaTypeKeys = grouped.getKeysForMediaType(type)
                charIndexMap[type] = mediaTypeKeys?.let { mediaTypeKeysForType ->
                    CharSectionIndex.create(sortType.daoSortType, mediaTypeKeysForType)
                }
            }
        }

        // Last cancellation check, made after all work is done, so a query cancelled at this point
        // posts nothing.
        promise.future?.let { existingFuture ->
            if (existingFuture.isCancelled) return
        }

        promise.postChained(
            ProductQueryResult(
                result = grouped,
                profileId = profileId,
                sortType = sortType,
                mSortedCharMapByMediaType = charIndexMap,
            )
        )
    }

    /**
     * Chooses the sections to group by. Example: mediaType BOOKS gives [BOOKS]; ALL with
     * archivedOnly turns [ALL, BOOKS, DOCS] into [ALL, BOOKS]; ALL otherwise returns the receiver
     * unchanged.
     */
    private fun Array<LibrarySection>.filterMediaTypes(
        mediaType: LibrarySection,
        archivedOnly: Boolean,
    ): Array<LibrarySection> = if (mediaType !== LibrarySection.ALL){
        arrayOf(mediaType)
    } else if (archivedOnly){
        this.toMutableList().filterArchiveMediaTypes().toTypedArray()
    } else {
        this
    }

    /**
     * Removes DOCS in place from the list it is called on and returns that same list.
     */
    private fun MutableList<LibrarySection>.filterArchiveMediaTypes():MutableList<LibrarySection>{
        return this.apply { remove(LibrarySection.DOCS) }
    }

    /**
     * Filters for the base query that decides which sections exist. The list starts with
     * DTO_KEY_ONLY, and unsupported items are hidden when EpdUtils is disabled. The archive and
     * sideload switches follow params, audiobooks are excluded without feature 65, and
     * SHOW_EVERYTHING_ELSE is added with feature 59.
     */
    private fun buildBaseFilters(
        params: QueryProductsParams,
    ): MutableList<LibraryDao.LibraryFilter> {
        val filters = mutableListOf<LibraryDao.LibraryFilter>()
        filters.add(LibraryDao.EntitlementFilter.DTO_KEY_ONLY)

        if (!EpdUtils.isEnabled()) {
            filters.add(LibraryDao.EntitlementFilter.HIDE_UNSUPPORTED)
        }

        if (params.archivedOnly){
            filters.add(LibraryDao.EntitlementFilter.ARCHIVED_ONLY)
        }

        if (params.showOnlySideloaded){
            filters.add(LibraryDao.EntitlementFilter.ONLY_SIDELOADED)
        }

        if (!NookApplication.hasFeature(65)) {
            filters.add(LibraryDao.EntitlementFilter.NO_AUDIOBOOKS)
        }

        if (NookApplication.hasFeature(59)) {
            filters.add(LibraryDao.EntitlementFilter.SHOW_EVERYTHING_ELSE)
        }

        return filters
    }

    /**
     * Filters for the main query. It repeats the archive, sideload, feature 65 and feature 59
     * rules of buildBaseFilters, but hides unsupported items according to params.showUnsupported
     * instead of EpdUtils. It also adds the download, annotation, unread, sample and shelf
     * switches.
     */
    private fun buildQueryFilters(
        params: QueryProductsParams,
        selectStackTitle: Boolean,
    ): MutableList<LibraryDao.LibraryFilter> {
        val filters = mutableListOf<LibraryDao.LibraryFilter>()
        filters.add(LibraryDao.EntitlementFilter.DTO_KEY_ONLY)

        // The download-only filter is skipped for the UNSUPPORTED section. IN_DEVICE is chosen
        // when an external storage path is reported or EpdUtils is enabled, IN_DEVICE_INTERNAL
        // otherwise. The path is looked up once for the log and again for the choice.
        if (params.showDownloadItemsOnly && params.mediaType != LibrarySection.UNSUPPORTED) {
            Log.d(
                "LibraryProductRepository",
                " Is External Sdcard Present? " + !TextUtils.isEmpty(
                    LaunchUtils.getExternalStoragePath(NookApplication.getContext())
                )
            )

            when {
                !TextUtils.isEmpty(LaunchUtils.getExternalStoragePath(NookApplication.getContext())) || EpdUtils.isEnabled() ->
                    filters.add(LibraryDao.EntitlementFilter.IN_DEVICE)

                else -> filters.add(LibraryDao.EntitlementFilter.IN_DEVICE_INTERNAL)
            }
        }

        // The annotated-only switch adds a filter for the current profile, read through the
        // application context rather than a passed-in one.
        if (params.showAnnotatedItemsOnly) {
            val activeProfile =
                ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().contentResolver)
            filters.add(LibraryDao.ProfileIdFilter(activeProfile.profileId))
        }

        if (params.showUnreadItemsOnly && params.mediaType != LibrarySection.UNSUPPORTED) {
            filters.add(LibraryDao.EntitlementFilter.SHOW_UNREAD)
        }

        if (!params.showSamples) {
            filters.add(LibraryDao.EntitlementFilter.HIDE_SAMPLE)
        }

        if (!params.showUnsupported) {
            filters.add(LibraryDao.EntitlementFilter.HIDE_UNSUPPORTED)
        }

        if (!params.showShelvesItem) {
            filters.add(LibraryDao.EntitlementFilter.HIDE_SHELVES_ITEM)
        }

        if (params.archivedOnly){
            filters.add(LibraryDao.EntitlementFilter.ARCHIVED_ONLY)
        }

        if (params.showOnlySideloaded){
            filters.add(LibraryDao.EntitlementFilter.ONLY_SIDELOADED)
        }

        // Adds a computed stackTitle column, so stack detail rows expose subscriptionTitle for
        // subscriptions and title otherwise.
        if (selectStackTitle) {
            filters.add(
                LibraryDao.CustomSelectFilter(
                    null,
                    "(CASE WHEN isSubscription=1 " +
                        "THEN subscriptionTitle " +
                        "ELSE title " +
                        "END) AS stackTitle",
                )
            )
        }

        if (!NookApplication.hasFeature(65)) {
            filters.add(LibraryDao.EntitlementFilter.NO_AUDIOBOOKS)
        }

        if (NookApplication.hasFeature(59)) {
            filters.add(LibraryDao.EntitlementFilter.SHOW_EVERYTHING_ELSE)
        }

        return filters
    }

    /**
     * Writes each shelf's position on the executor. The promise gets false for an empty list or a
     * thrown exception, and true once every update has been issued.
     */
    fun updateShelfPositions(updateShelfPositionParams: UpdateShelfPositionParams): Promise<Boolean> {
        val promise = Promise<Boolean>()

        val future = executor.submit {
            runApplyShelfPositions(
                params = updateShelfPositionParams,
                promise = promise,
            )
        }
        promise.future = future
        return promise
    }

    private fun runApplyShelfPositions(
        params: UpdateShelfPositionParams,
        promise: Promise<Boolean>,
    ) {
        try {
            applyShelfPositions(
                params = params,
                promise = promise,
            )
        } catch (e: Exception) {
            Log.d("LibraryProductRepository", "updateShelvesPosition(): $e")
            e.printStackTrace()
            promise.postValue(false)
        }
    }

    /**
     * Updates run one by one in list order with no commit step. An exception stops the loop and
     * runApplyShelfPositions posts false; updates issued before it are not undone here.
     */
    private fun applyShelfPositions(
        params: UpdateShelfPositionParams,
        promise: Promise<Boolean>,
    ) {
        if (params.shelfPositionList.isEmpty()) {
            promise.postChained(false)
            return
        }

        for (shelfPosition in params.shelfPositionList) {
            params.libraryDao.updateShelfPosition(
                shelfPosition.shelfId,
                shelfPosition.position,
            )
        }

        promise.postChained(true)
    }

    /**
     * Writes item positions within one shelf on the executor. The promise always receives Unit,
     * whether the writes succeed, throw or there are none.
     */
    fun updateShelfItemPositions(updateShelfItemPositionParams: UpdateShelfItemPositionParams): Promise<Unit> {
        val promise = Promise<Unit>()
        val future = executor.submit {
            runApplyShelfItemPositions(
                params = updateShelfItemPositionParams,
                promise = promise,
            )
        }
        promise.future = future
        return promise
    }

    private fun runApplyShelfItemPositions(
        params: UpdateShelfItemPositionParams,
        promise: Promise<Unit>,
    ) {
        try {
            applyShelfItemPositions(
                params = params,
                promise = promise,
            )
        } catch (e: Exception) {
            Log.d("LibraryProductRepository", "updateShelvesPosition(): $e")
            e.printStackTrace()
            promise.postValue(Unit)
        }
    }

    /**
     * Each item is updated by its EAN within params.shelfId, and commitShelf runs once after the
     * loop. An empty list returns before the commit, so nothing is committed.
     */
    private fun applyShelfItemPositions(
        params: UpdateShelfItemPositionParams,
        promise: Promise<Unit>,
    ) {
        if (params.shelfItemsPositionList.isEmpty()) {
            promise.postValue(Unit)
            return
        }

        for (shelfItemPosition in params.shelfItemsPositionList) {
            params.libraryDao.updateShelfItemPosition(
                params.shelfId,
                shelfItemPosition.shelfItemEan,
                shelfItemPosition.position,
            )
        }

        params.libraryDao.commitShelf(params.shelfId)
        promise.postValue(Unit)
    }

    /**
     * Returns null instead of throwing when the column is absent, that is, when getColumnIndex
     * gives -1. This lets computeSortChar read cursors that lack some columns.
     */
    private fun Cursor.getStringColumn(column: String): String? {
        val index = getColumnIndex(column).takeIf { it != -1 } ?: return null
        return getString(index)
    }

    /**
     * Applies the same absent-column rule as getStringColumn to int columns.
     */
    private fun Cursor.getIntColumn(column: String): Int? {
        val index = getColumnIndex(column).takeIf { it != -1 } ?: return null
        return getInt(index)
    }

    /**
     * Inputs for queryProducts2. mediaType, sortType and secondSortType must all be set for a
     * query to run. By default samples and shelf items are shown and unsupported items are hidden.
     * stackProduct and secondStackProduct choose between a top-level, shelf or stack query.
     */
    data class QueryProductsParams(
        val libraryDao: LibraryDao,
        val mediaType: LibrarySection? = null,
        val sortType: SortOrder? = null,
        val secondSortType: SortOrder? = null,
        val showDownloadItemsOnly: Boolean = false,
        val showAnnotatedItemsOnly: Boolean = false,
        val showUnreadItemsOnly: Boolean = false,
        val showSamples: Boolean = true,
        val showUnsupported: Boolean = false,
        val showShelvesItem: Boolean = true,
        val supportAlphabetScroll: Boolean = false,
        val archivedOnly: Boolean = false,
        val showOnlySideloaded: Boolean = false,
        val stackProduct: ProductModel? = null,
        val secondStackProduct: ProductModel? = null,
    )

    /**
     * Each entry is applied through libraryDao in list order.
     */
    data class UpdateShelfPositionParams(
        val libraryDao: LibraryDao,
        val shelfPositionList: List<ShelfPosition>,
    )

    /**
     * All items share shelfId, which is also the shelf committed after the updates.
     */
    data class UpdateShelfItemPositionParams(
        val libraryDao: LibraryDao,
        val shelfId: String,
        val shelfItemsPositionList: List<ShelfItemPosition>,
    )

    /**
     * Flat result of loadStack: keys in cursor order and totalCount taken from effectiveCount.
     * keys.size counts only rows that gave a key with an EAN.
     */
    class ProductKeysResult(
        val keys: List<ProductDTOKey>,
        val profileId: Long,
        private val sortType: LibraryDao.SortOrder?,
        val totalCount: Int,
    )

    /**
     * Lightweight non-observable container for query results.
     */
    open class MediaGroupedProducts constructor(
        private val mediaTypes: List<LibrarySection>,
        private val mKeysByMediaType: Map<LibrarySection, List<ProductDTOKey>>,
        private val mTotalCountByMediaType: Map<LibrarySection, Int>,
    ) {
        /**
         * Reuses the source's list and maps, so the result subclasses can wrap a grouping built by
         * createGrouped.
         */
        constructor(result: MediaGroupedProducts) : this(
            result.mediaTypes,
            result.mKeysByMediaType,
            result.mTotalCountByMediaType,
        )

        companion object {
            // Splits keys by section. With one desired section, a quick path puts all keys under
            // it, unfiltered, with the given totalCount. Otherwise ALL, when it comes first, gets
            // the downloadable-filtered full list. Each other desired section gets the single
            // products of its type and, for each stack, the stack's items of that type.
            fun createGrouped(
                keys: List<ProductDTOKey>,
                totalCount: Int,
                desiredMediaType: Array<LibrarySection>,
                sortType: SortOrder?,
                isAuthorStack: Boolean,
                isFromLibrary: Boolean,
            ): MediaGroupedProducts {
                val singularMediaType = desiredMediaType.firstOrNull()
                // If only one media type was desired, create a quick map
                if (desiredMediaType.size == 1 && singularMediaType !== null) {
                    return MediaGroupedProducts(
                        mediaTypes = listOf(singularMediaType),
                        mKeysByMediaType = mapOf(singularMediaType to keys),
                        mTotalCountByMediaType = mapOf(singularMediaType to totalCount),
                    )
                }

                val mediaTypes = mutableListOf<LibrarySection>()
                val keysByMediaType = mutableMapOf<LibrarySection, List<ProductDTOKey>>()
                val totalCountByMediaType = mutableMapOf<LibrarySection, Int>()


                // add the ALL media type when it comes first, holding the filtered incoming list
                if (singularMediaType == LibrarySection.ALL){
                    mediaTypes += LibrarySection.ALL
                    val filtered = filterDownloadable(keys.toMutableList(), LibrarySection.ALL)
                    keysByMediaType[LibrarySection.ALL] = filtered
                    // ALL's count is the sum of the kept keys' totalCount, so the totalCount
                    // argument is used only on the quick path.
                    totalCountByMediaType[LibrarySection.ALL] = filtered.sumOf { it.totalCount }
                }

                // group all media-types together. A product may have multiple
                // media types included if it is a stack.
                val mediaTypesToUse = desiredMediaType.toMutableList().apply {
                    remove(LibrarySection.ALL)
                }

                // maintain a map so we have the data handy in order to
                // readily populate keysByMediaType and totalCountsByMediaType
                // when we are done building the initial keys
                val unsortedKeysMap = mutableMapOf<LibrarySection, MutableList<ProductDTOKey>>()
                // Only desired sections get entries. A key whose section has no entry is dropped
                // below, because the null-safe add does nothing.
                val unsortedCountMap = mutableMapOf<LibrarySection, Int>()
                mediaTypesToUse.forEach { mediaType ->
                    unsortedKeysMap[mediaType] = mutableListOf()
                    unsortedCountMap[mediaType] = 0
                }

                // stacks are split by media type; single products are sorted in with getMediaType()
                keys.forEach { key ->
                    when (key.isStack) {
                        // Example: a stack of two books and one magazine adds a two-item filtered
                        // stack to BOOKS and the lone magazine to MAGAZINES, tagged with
                        // TitleSortTag under TITLE sort. In an author stack even a single item
                        // stays wrapped in a filtered stack.
                        true -> {
                            for (mediaType in mediaTypesToUse) {
                                val stackedProducts = filterStackByMediaType(key, mediaType)
                                if (stackedProducts.isNotEmpty()) {
                                    if (stackedProducts.size == 1 && !isAuthorStack) {
                                        // a lone stack item sorted by title gets a tag
                                        val productKey = when (sortType) {
                                            SortOrder.TITLE -> ProductDTOKey.copyWithTag(stackedProducts[0], TitleSortTag())
                                            else -> stackedProducts[0]
                                        }
                                        unsortedKeysMap[mediaType]?.add(productKey)
                                        // Counts are added before filterDownloadable runs, so a
                                        // section's count can include items later dropped from its
                                        // key list.
                                        unsortedCountMap[mediaType]?.let { unsortedCountMap[mediaType] = it + stackedProducts[0].totalCount }
                                    } else {
                                        val productKey =
                                            ProductDTOKey.filterStack(key, stackedProducts)
                                        unsortedKeysMap[mediaType]?.add(productKey)
                                        unsortedCountMap[mediaType]?.let { unsortedCountMap[mediaType] = it + productKey.totalCount }
                                    }
                                }
                            }
                        }

                        false -> {
                            // A product whose section is null, or not among the desired sections,
                            // is dropped here.
                            getMediaType(key)?.also { mediaType ->
                                unsortedKeysMap[mediaType]?.add(key)
                                unsortedCountMap[mediaType]?.let { unsortedCountMap[mediaType] = it + key.totalCount }
                            }
                        }
                    }
                }

                // keep the media types that have products (DOCS always), with their downloadable keys
                mediaTypesToUse.forEach { mediaType ->
                    unsortedKeysMap[mediaType]?.let { productKeys ->
                        if (productKeys.isNotEmpty() || mediaType == LibrarySection.DOCS) {
                            mediaTypes += mediaType
                            keysByMediaType[mediaType] = filterDownloadable(
                                products = productKeys,
                                mediaType = mediaType,
                            )
                            totalCountByMediaType[mediaType] = unsortedCountMap[mediaType] ?: 0
                        }
                    }
                }

                // With isFromLibrary, the returned section list is the desired array as given, ALL
                // and empty sections included, and getKeysForMediaType returns null for sections
                // that were not kept. Otherwise only kept sections are listed.
                return MediaGroupedProducts(
                    mediaTypes = if (isFromLibrary){
                        desiredMediaType.toMutableList()
                    } else {
                        mediaTypes
                    },
                    mKeysByMediaType = keysByMediaType,
                    mTotalCountByMediaType = totalCountByMediaType,
                )
            }

            // Without feature 59, or for the UNSUPPORTED section, products pass through unchanged,
            // with null becoming an empty list. Otherwise items with downloadRestrictionCause 7
            // are dropped, and stacks are rebuilt from their remaining items; a stack left with
            // none is dropped.
            private fun filterDownloadable(
                products: List<ProductDTOKey>?,
                mediaType: LibrarySection,
            ): List<ProductDTOKey> {
                if (!NookApplication.hasFeature(59) || mediaType == LibrarySection.UNSUPPORTED) {
                    return products ?: emptyList()
                } else {
                    return mutableListOf<ProductDTOKey>().apply {
                        products?.forEach { product ->
                            when (product.isStack) {
                                true -> {
                                    val subProducts = mutableListOf<ProductDTOKey>()
                                    for (i in 0 until product.stackItemCount) {
                                        val subProduct = product.stackItemAt(i) ?: continue
                                        when (subProduct.downloadRestrictionCause) {
                                            7 -> continue
                                            else -> subProducts += subProduct
                                        }
                                    }
                                    if (subProducts.isNotEmpty()) {
                                        this += ProductDTOKey.filterStack(
                                            product,
                                            subProducts
                                        )
                                    }
                                }

                                false -> when (product.downloadRestrictionCause) {
                                    7 -> {}
                                    else -> add(product)
                                }
                            }
                        }
                    }
                }
            }

            // Returns, in stack order, the stack's items whose getMediaType equals mediaType. A
            // non-stack product, or items with a null section, contribute nothing.
            private fun filterStackByMediaType(
                product: ProductDTOKey,
                mediaType: LibrarySection,
            ): List<ProductDTOKey> = mutableListOf<ProductDTOKey>().also { mediaTypeList ->
                if (!product.isStack) return@also
                for (i in 0 until product.stackItemCount) {
                    val aProduct = product.stackItemAt(i) ?: continue
                    val subType = getMediaType(aProduct) ?: continue
                    if (mediaType != subType) continue
                    mediaTypeList.add(aProduct)
                }
            }
        }

        fun getMediaTypes(): List<LibrarySection> = mediaTypes

        fun getKeysForMediaType(mediaType: LibrarySection): List<ProductDTOKey>? =
            mKeysByMediaType[mediaType]

        /**
         * Null for a section that createGrouped did not keep.
         */
        fun getTotalCount3(mediaType: LibrarySection): Int? = mTotalCountByMediaType[mediaType]
    }

    /**
     * Result of loadLibrary: the grouping plus the profile, sort order and per-section character
     * indexes it was built with.
     */
    class SortedProductResult(
        result: MediaGroupedProducts,
        private val profileId: Long,
        private val sortType: SortOrder?,
        private val mSortedCharMapByMediaType: Map<LibrarySection, CharSectionIndex?>,
    ) : MediaGroupedProducts(result) {
        fun getProfileId(): Long = profileId
        fun getSortType(): SortOrder? = sortType
        /**
         * Null when alphabet scrolling was off or the section had no key list.
         */
        fun getCharIndex(mediaType: LibrarySection): CharSectionIndex? = mSortedCharMapByMediaType[mediaType]
    }

    /**
     * Result of queryProducts2, shaped like SortedProductResult. Its sort order is non-null
     * because the query stops earlier when the sort order is null.
     */
    class ProductQueryResult(
        result: MediaGroupedProducts,
        private val profileId: Long,
        private val sortType: SortOrder,
        private val mSortedCharMapByMediaType: Map<LibrarySection, CharSectionIndex?>,
    ) : MediaGroupedProducts(result)  {
        fun getProfileId(): Long = profileId
        fun getSortType(): SortOrder = sortType
        fun getCharIndex(mediaType: LibrarySection): CharSectionIndex? = mSortedCharMapByMediaType[mediaType]
    }

    /**
     * Warms ProductCache in pages around a scroll position. start stores the key list and profile
     * and prefetches the first page; schedulePrefetch later posts page prefetches to the main
     * thread. Page size and frequency must be non-zero, since both are used as divisors.
     */
    class ProductPrefetcher(
        private val mPageSize: Int,
        private val mFrequency: Int,
    ) {
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Null and -1 until start runs; a prefetch scheduled before then passes these values to
         * ProductCache as they are.
         */
        private var keys: List<ProductDTOKey>? = null
        private var profileId: Long = -1

        /**
         * Default: pages of 16 keys, with work triggered every 32 positions.
         */
        constructor() : this(16, 32)

        fun schedulePrefetch(
            context: Context,
            position: Int,
        ) {
            // Example with the defaults: position 64 passes the check and gives page 4, while
            // position 70 does nothing. Because the frequency is twice the page size, only every
            // second page start triggers work.
            if (position % mFrequency != 0) return
            val page = position / mPageSize
            // Runs on the main looper. The posted block captures context and this prefetcher until
            // it runs.
            handler.post {
                runPrefetch(context, this, page)
            }
        }

        fun start(context: Context, keys: List<ProductDTOKey>, profileId: Long): Promise<Unit> {
            this.keys = keys
            this.profileId = profileId
            return ProductCache.prefetchAsync(context, keys, 0, mPageSize, profileId)
        }

        companion object {
            /**
             * Prefetches the current page, then pairs of pages below and above it; i = 0 repeats
             * the current page twice. With EpdUtils enabled only that first pair runs. Otherwise
             * offsets span page-4 to page+4, so page 4 with size 16 covers offsets 0 to 128. Near
             * the start, page - i drops below zero and the negative offset is passed on unchanged.
             */
            private fun runPrefetch(
                context: Context,
                prefetcher: ProductPrefetcher,
                page: Int,
            ) {
                ProductCache.prefetchAsync(
                    context,
                    prefetcher.keys,
                    page * prefetcher.mPageSize,
                    prefetcher.mPageSize,
                    prefetcher.profileId,
                )
                val pageRange = if (EpdUtils.isEnabled()) 1 else 5
                for (i in 0 until pageRange) {
                    ProductCache.prefetchAsync(
                        context,
                        prefetcher.keys,
                        (page - i) * prefetcher.mPageSize,
                        prefetcher.mPageSize,
                        prefetcher.profileId,
                    )

                    ProductCache.prefetchAsync(
                        context,
                        prefetcher.keys,
                        (page + i) * prefetcher.mPageSize,
                        prefetcher.mPageSize,
                        prefetcher.profileId,
                    )
                }
            }
        }
    }

    /**
     * Bits tested on categoryHint for type-1 products in getMediaType.
     */
    private const val KID_HINT_BIT = 0x40
    private const val COMICS_HINT_BIT = 0x4

    /**
     * One shelf's new position, applied by updateShelfPositions.
     */
    data class ShelfPosition(
        val shelfId: String,
        val position: Int,
    )

    /**
     * One item's new position within a shelf, matched by its EAN.
     */
    data class ShelfItemPosition(
        val shelfItemEan: String,
        val position: Int,
    )

    /**
     * Marker with no members, attached by copyWithTag to a lone stack item kept under TITLE sort
     * in createGrouped.
     */
    class TitleSortTag
}
