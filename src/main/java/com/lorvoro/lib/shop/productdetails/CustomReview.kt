/*
 * Models one customer review read from a database cursor and supplies display forms of its fields.
 * fromCursor builds an instance from a cursor position. The accessors then URL-decode the text,
 * HTML-encode the source, format the date and choose between the source and a self-review label.
 */
package com.lorvoro.lib.shop.productdetails

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import app.resources4.StringResources
import app.shop.product.InStoreSessionHelper
import com.bn.nook.app.NookApplication
import java.io.Serializable
import java.net.URLDecoder

data class CustomReview(
        val reviewId: Int,
        val review: String,
        val rating: Int,
        val productType: Int,
        val source: String,
        val date: Long,
        val headline: String) : Serializable {
    val formattedDate: String
        get() = InStoreSessionHelper.getFormattedDateString(NookApplication.getContext(), date, false, false, "MM/dd/yyyy")

    /**
     * An empty source gives an empty string; otherwise characters such as < and & are
     * HTML-escaped.
     */
    fun getEncodedSource(): String {
        return if (TextUtils.isEmpty(source)) "" else TextUtils.htmlEncode(source)
    }

    /**
     * When selfpriv equals this reviewId, the localized self-review label replaces the encoded
     * source, or an empty string if no context is given.
     */
    fun getDisplayReview(context: Context?, selfpriv: Int): String {
        return if (selfpriv == reviewId) if (context != null) context.getString(StringResources.pd_customer_self_review) else "" else getEncodedSource()
    }
    
    val ratingText: String get() = "$rating stars out of 5 stars"
    val ratingFloat: Float get() = rating.toFloat()

    /**
     * Decodes as UTF-8, so "Great%20read+here" becomes "Great read here"; a malformed escape
     * throws and the raw text is returned.
     */
    fun getDecodedReview(): String {
        return try {
            URLDecoder.decode(review, "utf-8")
        } catch (e: Exception) {
            review
        }
    }

    fun getDecodedHeadline(): String {
        return try {
            URLDecoder.decode(headline, "utf-8")
        } catch (e: Exception) {
            headline
        }
    }

    companion object ReviewFactory {
        /**
         * Returns null for a null cursor, a position outside 0 until count, or a failed move; a
         * missing column throws instead. A successful call leaves the cursor at pos.
         */
        fun fromCursor(cursor: Cursor?, pos: Int): CustomReview? {
            if (cursor == null || pos < 0 || pos >= cursor.count || !cursor.moveToPosition(pos)) return null
            return CustomReview(
                    cursor.getInt(cursor.getColumnIndexOrThrow("review_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("review")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("rating")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("product_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("author")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("date")),
                    cursor.getString(cursor.getColumnIndexOrThrow("header"))
            )
        }
    }
}
