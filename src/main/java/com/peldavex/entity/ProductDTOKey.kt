package com.peldavex.entity

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import app.cursor.StackCursor
import app.resources5.StringResources
import com.lorvoro.library.common.dao.LimitedCursor
import kotlin.math.min

/**
 * Lightweight key of a library entry (single item, stack or shelf) read from a cursor row.
 */
data class ProductDTOKey(
    val ean: String?,
    val lockerStatus: Int?,
    val sortChar: Char,
    val productType: Int?,
    val categoryHint: Int?,
    val downloadRestrictionCause: Int?,
    val stackItemCount: Int,
    val stackType: Int?,
    val stackSelector: String?,
    private val mStackItemKeys: List<ProductDTOKey>?,
    val shelfId: String?,
    val shelfName: String?,
    val tag: Any?,
) {

    val isStack: Boolean = isStack(stackType, stackItemCount)

    val isShelfStack: Boolean = isShelfStack(stackType)
    val isAuthorStack: Boolean = isAuthorStack(stackType)

    /**
     * - A book's manage key is its EAN;
     * - A stack's manage key is its stack selector;
     * - A shelf's manage key is its shelf ID;
     */
    val manageKey: String? = when {
        // Shelf stacks are checked before isStack because type 3 also counts as a stack there, so
        // swapping these would return the selector instead of the shelf ID.
        isShelfStack -> shelfId
        isStack -> stackSelector
        else -> ean
    }

    /**
     * Number of single items: 1 for a single item, the sum over the stack items for a stack
     */
    val totalCount: Int = if (isStack) {
        var totalCount = 0
        // This iterates over stackItemCount, not the loaded list, and items beyond the list add 0.
        // For example, a count of 5 with 3 loaded single items gives 3.
        for (i in 0 until stackItemCount) {
            totalCount += stackItemAt(i)?.totalCount ?: 0
        }
        totalCount
    } else {
        1
    }

    /**
     * Appends the SQL-escaped EAN, comma separated, to provided StringBuilder if it passes the
     * filter, recursively unwrapping the first [STACK_PRELOAD_COUNT] items if it's a stack
     */
    fun appendEan(builder: StringBuilder, filterPredicate: (String, Boolean) -> Boolean) {
        // The entry's own EAN is offered to the filter before any nested ones, and empty EANs are
        // skipped.
        ean?.let { if (it.isNotEmpty() && filterPredicate(it, isSideload)) {
            if (builder.isNotEmpty())
                builder.append(',')
            builder.append(DatabaseUtils.sqlEscapeString(it))
        }}
        // An author stack with one item is not a stack by isStack, but this condition still
        // descends into its items.
        if (isStack || isShelfStack || isAuthorStack) {
            // At most STACK_PRELOAD_COUNT items are visited per level, and each one recurses. A
            // stack of 12 contributes its own EAN plus those of its first 9 items.
            for (i in 0 until min(STACK_PRELOAD_COUNT, mStackItemKeys?.size ?: 0)) {
                mStackItemKeys?.get(i)?.let { it.appendEan(builder, filterPredicate) }
            }
        }
    }

    /**
     * True when the locker status is 0
     */
    val isSideload: Boolean
        get() = lockerStatus != null && lockerStatus == 0

    /**
     * Returns the key of stack item at the specified `position`.
     * Returns null if stack item retrieval or the item at the specified position is unavailable.
     */
    fun stackItemAt(position: Int): ProductDTOKey? {
        val stackItemKeys = mStackItemKeys ?: return null
        return if (position < 0 || position >= stackItemKeys.size) null else stackItemKeys[position]
    }

    companion object {
        /**
         * Returns whether the stack type groups items into a stack: types 2 and 3 always do,
         * types 1, 4, 5 and 6 only with more than one item.
         */
        fun isStack(stackType: Int?, stackItemCount: Int?): Boolean =
            when (stackType ?: 0) {
                // A null item count counts as 0, so these types are never stacks without a count
                // above 1.
                1, 4, 5, 6 -> (stackItemCount ?: 0) > 1
                2, 3 -> true
                else -> false
            }

        fun isShelfStack(stackType: Int?): Boolean = stackType == 3
        fun isAuthorStack(stackType: Int?) = stackType == 5

        /**
         * Returns the display name of a stack of the given type at the cursor's current row
         */
        fun getStackName(context: Context?, cursor: Cursor?, stackType: Int): String? {
            cursor ?: return null
            when (stackType) {
                1, 4 -> return getSeriesTitle(context, cursor)
                5 -> {
                    val productType = getInt(cursor, "product_type")
                    if (productType == 1
                        || productType == 1500
                        || productType == 4096
                    ) {
                        val affix1 = getString(cursor, "mainAuthorFirstName") ?: ""
                        val affix2 = getString(cursor, "mainAuthorLastName") ?: ""
                        // Trimming drops the separator when one name part is missing, so only
                        // "Smith" yields "Smith". With both missing the result is empty, not null.
                        return "$affix1 $affix2".trim()
                    }
                    return getString(cursor, "publisher")
                }
                2 -> return getUserReadableCategory(context, cursor)
                3 -> return getString(cursor, "shelf_name")
                else -> return null
            }
        }

        /**
         * Returns 'seriesTitle' with the series suffix, else a non-empty 'subscriptionTitle',
         * else 'stacktitle'.
         */
        private fun getSeriesTitle(context: Context?, cursor: Cursor?): String? {
            var title = getString(cursor, "seriesTitle")
            if (title != null) {
                val afp_extra_text = context?.getString(StringResources.series_title_suffix) ?: ""
                // The suffix is compared trimmed, so a title already ending in it is not extended
                // twice. With no context the suffix is empty and the title is returned unchanged.
                return if (!title.endsWith(afp_extra_text.trim())) {
                    "$title$afp_extra_text"
                } else {
                    title
                }
            }

            title = getString(cursor, "subscriptionTitle")
            // An empty subscription title falls through to 'stacktitle' just like a missing one.
            return if (title != null && title.isNotEmpty()) {
                title
            } else getString(cursor, "stacktitle")
        }

        private fun getUserReadableCategory(context: Context?, cursor: Cursor?): String? {
            var category = getString(cursor, "category")
            if (category != null) {
                category = category.trim()
                // A blank category becomes the localized "uncategorized" text, or null without a
                // context. A missing category stays null.
                if (category.isEmpty()) {
                    category = context?.getString(StringResources.uncategorized)
                } else {
                    category = category.replace(" - NOOKapps", "")
                }
            }
            return category
        }

        /**
         * Creates a copy of the given [ProductDTOKey] but with the specified tag
         */
        fun copyWithTag(key: ProductDTOKey, tag: Any?) =
            ProductDTOKey(
                key.ean,
                key.lockerStatus,
                key.sortChar,
                key.productType,
                key.categoryHint,
                key.downloadRestrictionCause,
                key.stackItemCount,
                key.stackType,
                key.stackSelector,
                key.mStackItemKeys,
                key.shelfId,
                key.shelfName,
                tag,
            )

        /**
         * Creates a copy of the given [ProductDTOKey] but with the nested contents retaining only
         * the specified stackItemKeys
         */
        fun filterStack(key: ProductDTOKey, stackItemKeys: List<ProductDTOKey>?) =
            if (stackItemKeys == null || stackItemKeys.isEmpty()) {
                // A null or empty list returns the same instance rather than a copy.
                key // nothing filtered
            } else {
                // Item fields come from the first retained item. Stack-level fields such as type,
                // selector, shelf and tag stay with the original key.
                val item0 = stackItemKeys[0]
                ProductDTOKey(
                    ean = item0.ean,
                    lockerStatus = item0.lockerStatus,
                    sortChar = key.sortChar,
                    productType = item0.productType,
                    categoryHint = item0.categoryHint,
                    downloadRestrictionCause = item0.downloadRestrictionCause,
                    stackItemCount = stackItemKeys.size,
                    stackType = key.stackType,
                    stackSelector = key.stackSelector,
                    mStackItemKeys = stackItemKeys,
                    shelfId = key.shelfId,
                    shelfName = key.shelfName,
                    tag = key.tag,
                )
            }

        /**
         * Builds a key from the cursor's current row; for stacks, the nested items are read
         * from the wrapped cursor of a [LimitedCursor]. Returns null without an EAN.
         */
        fun from(
            cursor: Cursor,
            profileId: Long,
            sortChar: Char,
            getTag: ((Cursor) -> Any?)?,
        ): ProductDTOKey? {
            val ean = getString(cursor, "ean")
            if (ean == null || ean.isEmpty()) {
                // don't allow null or empty ean
                return null
            }
            val lockerStatus = getInt(cursor, "locker_status")
            val productType = getInt(cursor, "product_type")
            val categoryHint = getInt(cursor, "category_hint")
            // Missing count or type columns default to 0, and type 0 is never a stack.
            val stackItemCount = getInt(cursor, "stackItemCount") ?: 0
            val stackType: Int = getInt(cursor, "stackType") ?: 0
            // Shelf and author stacks read their nested items even when isStack is false for them.
            if (isStack(stackType, stackItemCount) || isShelfStack(stackType) || isAuthorStack(stackType)) {
                val stackSelector = getString(cursor, "stackSelector")
                val stackItemKeys: MutableList<ProductDTOKey> = ArrayList()
                if (cursor is LimitedCursor) {
                    // The nested cursor is closed by use once read. Items are only read when the
                    // row comes through a LimitedCursor.
                    val ic: Cursor? = StackCursor.unwrapCurrentCursor(cursor.wrappedCursor)
                    if (ic != null) {
                        ic.use {
                            if (ic.moveToFirst()) {
                                do {
                                    // Nested items get a blank sort char. Items without an EAN are
                                    // dropped, so the list may be shorter than stackItemCount.
                                    val ndk = from(ic, profileId, ' ', getTag)
                                    if (ndk != null) {
                                        stackItemKeys.add(ndk)
                                    }
                                } while (ic.moveToNext())
                            }
                        }
                    }
                }
                val downloadRestrictionCause = getInt(cursor, "downloadRestrictionCause")
                // Falls back to '_id' when the row has no 'shelf_id' column or value.
                val shelfId = getString(cursor, "shelf_id") ?: getString(cursor, "_id")
                val shelfName = getString(cursor, "shelf_name")
                // An empty item list is stored as null, so stackItemAt returns null for every
                // position.
                val pdk = ProductDTOKey(
                    ean,
                    lockerStatus,
                    sortChar,
                    productType,
                    categoryHint,
                    downloadRestrictionCause,
                    stackItemCount,
                    stackType,
                    stackSelector,
                    if (stackItemKeys.isEmpty()) null else stackItemKeys,
                    shelfId,
                    shelfName,
                    getTag?.invoke(cursor)
                )
                return pdk
            }

            val downloadRestrictionCause = getInt(cursor, "downloadRestrictionCause")
            // A non-stack key stores count 0 and a null type, so isStack is false and totalCount
            // is 1.
            val pdk = ProductDTOKey(
                ean,
                lockerStatus,
                sortChar,
                productType,
                categoryHint,
                downloadRestrictionCause,
                0,
                null,
                null,
                null,
                null,
                null,
                getTag?.invoke(cursor)
            )
            return pdk
        }

        /**
         * Returns the int value at the specified column in a ProductDTO cursor
         */
        private fun getInt(cursor: Cursor?, column: String): Int? {
            return if (cursor == null) {
                null
            } else {
                val idxVal = cursor.getColumnIndex(column)
                // A missing column yields null instead of an exception.
                if (idxVal != -1) cursor.getInt(idxVal) else null
            }
        }

        /**
         * Returns the String value at the specified column in a ProductDTO cursor
         */
        private fun getString(cursor: Cursor?, column: String): String? {
            return if (cursor == null) {
                null
            } else {
                val idxVal = cursor.getColumnIndex(column)
                if (idxVal != -1) cursor.getString(idxVal) else null
            }
        }

        private const val STACK_PRELOAD_COUNT = 9
    }
}
