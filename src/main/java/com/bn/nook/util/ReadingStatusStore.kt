package com.bn.nook.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.bn.nook.cloud.CloudHandler
import nook.data.LastReadingContract
import app.entitlements.ProfileManager
import app.product.cursor.ProductCache

abstract class ReadingStatusStore {
    companion object {
        /**
         * Returns the number of rows in a uri which are owned by the given profile.
         *
         * @param ean optional eans the count is restricted to
         * @return number of rows
         */
        private fun countRows(
            context: Context,
            profileId: Long,
            uri: Uri,
            vararg ean: String
        ): Int {
            // The profile id is bound as an argument. The eans are escaped and inlined because the
            // number of IN values varies.
            var selection = "profileId=?"
            if (ean.isNotEmpty()) {
                selection += " AND ean IN (${ean.toList().joinSqlEscaped()})"
            }
            val cursor = context.contentResolver.query(
                uri, arrayOf("count(*) AS count"),
                selection, arrayOf(profileId.toString()), null
            )
            var itemCount = 0
            // A null cursor or an empty result counts as zero.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    itemCount = cursor.getInt(0)
                }
                cursor.close()
            }
            return itemCount
        }

        /**
         * Returns the number of rows in the local reading progress table for the
         * specified profileId, falling back to the DRP table when there are none.
         *
         * @return number of rows
         */
        @JvmStatic
        fun getLocalBookCount(context: Context, profileId: Long): Int {
            // The DRP table is counted only when the local table has no rows for the profile. The
            // two counts are never added together.
            return countRows(
                context,
                profileId,
                LastReadingContract.LOCAL_CLIENT_URI
            ).let { value ->
                if (value == 0) {
                    countRows(
                        context,
                        profileId,
                        LastReadingContract.DRP_LOCAL_CLIENT_URI
                    )
                } else {
                    value
                }
            }
        }

        private fun hasProgressRow(context: Context, uri: Uri, profileId: Long, ean: String): Boolean {
            // A row counts as progress only if offsetrmsdk is non-empty and the offset or the page
            // number is not '0'. For example, offset 0 with page 0 does not count, but offset 0
            // with page 1 does.
            val cursor = context.contentResolver.query(
                uri,
                arrayOf("count(*) AS count"),
                "ean =? AND profileId=$profileId AND offsetrmsdk NOT LIKE '' " +
                        "AND (offsetrmsdk NOT LIKE '0' OR pagenumber NOT LIKE '0')",
                arrayOf(ean),
                null
            )
            var itemCount = 0
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    itemCount = cursor.getInt(0)
                }
                cursor.close()
            }
            return itemCount != 0
        }

        /**
         * @param ean the book ean
         * @param profileId the profile id
         * @return true if the local or DRP local table holds a reading position for the book
         */
        @JvmStatic
        fun isBookInLocalLibrary(context: Context, profileId: Long, ean: String): Boolean {
            return hasProgressRow(
                context,
                LastReadingContract.LOCAL_CLIENT_URI,
                profileId,
                ean
            ).let { result ->
                if (!result) {
                    hasProgressRow(
                        context,
                        LastReadingContract.DRP_LOCAL_CLIENT_URI,
                        profileId,
                        ean
                    )
                } else result
            }
        }

        /**
         * @param ean the book ean
         * @param profileId the profile id
         * @return true if the client table holds a reading position for the book
         */
        @JvmStatic
        fun isBookInClientLibrary(context: Context, profileId: Long, ean: String): Boolean {
            return hasProgressRow(context, LastReadingContract.CLIENT_URI, profileId, ean)
        }

        private fun uploadReadingProgress(
            context: Context,
            ean: String,
            profileID: Long,
            curPageOffset: Int,
            curPageNum: Int,
            bookDna: Int,
            markAsFinished: Boolean,
            lastUpdated: Long
        ) {
            // Skipped without a network connection. Any exception is swallowed, so recording a
            // book open never fails because of the cloud call.
            try {
                if (!NookSystemUtils.isNetworkConnected()) return
                CloudHandler.setReadPosition(
                    context,
                    ean,
                    profileID,
                    curPageOffset.toString(),
                    curPageNum,
                    bookDna,
                    markAsFinished,
                    lastUpdated,
                    0
                )
            } catch (e: Exception) {
            }
        }

        /**
         * Records that a book has been opened.
         *
         * - Stores the initial reading progress to the cloud.
         * - Stores the initial reading progress to the content provider.
         *
         * @param ean the identifier of the book
         * @param isSideloaded true if the book is sideloaded
         */
        @JvmStatic
        fun recordBookOpened(context: Context, ean: String, isSideloaded: Boolean) {
            val contentResolver = context.contentResolver
            val profileId = ProfileManager.getCurrentProfileInfo2(contentResolver).profileId
            // If the book is already in the client library, then there is nothing to do:
            if (isBookInClientLibrary(context, profileId, ean)) return
            val lastUpdated = System.currentTimeMillis()
            val book_dna = if (isSideloaded) 1 else 0
            // The cloud upload runs before the local checks, so it is sent even when a local
            // position exists. The starting position is offset 0, page 1.
            uploadReadingProgress(
                context,
                ean,
                profileId,
                0,
                1,
                book_dna,
                false,
                lastUpdated
            )
            // If the book is already in the local library, then there is nothing to do
            if (isBookInLocalLibrary(context, profileId, ean)) return
            var values: ContentValues
            val uri: Uri = LastReadingContract.LOCAL_CLIENT_URI
            // Reached only when no row holds progress. An existing row without progress is reset
            // instead of a second row being inserted.
            val rowCount = countRows(context, profileId, uri, ean)
            if (rowCount == 0) {
                values = ContentValues()
                values.put("offsetrmsdk", 0)
                values.put("pagenumber", 1)
                values.put("lastupdated", lastUpdated)
                values.put("bookdna", book_dna)
                values.put("markAsRead", false)
                values.put("ean", ean)
                values.put("profileId", profileId)
                contentResolver.insert(uri, values)
            } else {
                // The update leaves the existing row's bookdna and markAsRead values as they were.
                values = ContentValues()
                values.put("offsetrmsdk", 0)
                values.put("pagenumber", 1)
                values.put("lastupdated", lastUpdated)
                val where = String.format("profileId=? AND %s=?", "ean")
                contentResolver.update(
                    uri,
                    values,
                    where,
                    arrayOf(profileId.toString(), ean)
                )
            }
            // Evicts this book's cached product for the profile after the write.
            ProductCache.evictWithProfile(ean, profileId)
        }
    }
}

/** The values as a comma-separated list of escaped SQL string literals, for an IN (...) clause. */
private fun List<String>.joinSqlEscaped(): String =
    joinToString(",") { android.database.DatabaseUtils.sqlEscapeString(it) }
