/*
 * Wraps a SearchResult in a fixed value that copies its source, URI, query, suggestion title,
 * product cursor, display name and intent. It also reads product fields such as EAN, data path,
 * title, publisher, authors, narrators and series title from the cursor once, when the object is
 * created. The JvmName annotations give the generated Kotlin getters separate JVM names. This lets
 * the explicit SearchResult getX overrides below use those names without a signature clash.
 */
package com.lorvoro.lib.search

import android.content.Intent
import com.bn.nook.model.product.ProductCursor
import com.bn.nook.model.product.ProductCursor.ProductColumn

/**
 * A search result that also keeps the product details read from its product cursor.
 */
class SearchSuggestion(
    @get:JvmName("sourceValue") val source: SearchSource?,
    @get:JvmName("dataUriValue") val dataUri: String?,
    @get:JvmName("queryValue") val query: String?,
    @get:JvmName("suggestionTitleValue") val suggestionTitle: String?,
    @get:JvmName("productValue") val product: ProductCursor?,
    val ean: String?,
    val path: String?,
    private val title: String?,
    val publisher: String?,
    val author: String?,
    val narrators: String?,
    val seriesTitle: String?,
    @get:JvmName("displayNameValue") val displayName: String?,
    @get:JvmName("intentValue") val intent: Intent?
) : SearchResult {
    override fun getSource(): SearchSource? = source
    override fun getDataUri(): String? = dataUri
    override fun getQuery(): String? = query
    override fun getSuggestionTitle(): String? = suggestionTitle
    override fun getProduct(): ProductCursor? = product
    override fun getDisplayName(): String? = displayName
    override fun getIntent(): Intent? = intent

    companion object FACTORY {
        /**
         * Returns null when there is no cursor or the cursor has no such column, so that field of
         * the suggestion is simply left null.
         */
        private fun readColumn(product: ProductCursor?, column: ProductColumn): String? {
            if (product == null) {
                return null
            }
            return if (product.hasColumn(column)) product.readString(column) else null
        }

        /**
         * Reads the cursor's current row, so callers must position the cursor first, as the
         * adapter's update does with moveTo before each call. The stored product still refers to
         * that same cursor object.
         */
        fun create(suggestion: SearchResult): SearchSuggestion {
            return SearchSuggestion(
                suggestion.source,
                suggestion.dataUri,
                suggestion.query,
                suggestion.suggestionTitle,
                suggestion.product,
                readColumn(suggestion.product, ProductColumn.ean),
                readColumn(suggestion.product, ProductColumn._data),
                readColumn(suggestion.product, ProductColumn.title),
                readColumn(suggestion.product, ProductColumn.publisher),
                readColumn(suggestion.product, ProductColumn.authors),
                readColumn(suggestion.product, ProductColumn.narrators),
                readColumn(suggestion.product, ProductColumn.seriesTitle),
                suggestion.displayName,
                suggestion.intent
            )
        }
    }
}
