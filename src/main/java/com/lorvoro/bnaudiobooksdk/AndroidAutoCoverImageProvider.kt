package com.lorvoro.bnaudiobooksdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * Hands audiobook covers to media browsers (the car screen) under content:// URIs, which they
 * may open where they cannot read the app's files: the cover's own URI rides in the "src"
 * parameter and openFile opens the local file it names.
 */
class AndroidAutoCoverImageProvider : ContentProvider() {

    companion object {
        const val AUTHORITY = "com.lorvoro.bnaudiobooksdk.covers"

        /** The content URI that serves the cover at [coverUri]. */
        @JvmStatic
        fun buildCoverUri(coverUri: Uri): Uri = Uri.Builder()
                .scheme("content")
                .authority(AUTHORITY)
                .appendPath("cover")
                .appendQueryParameter("src", coverUri.toString())
                .build()

        /** Like [buildCoverUri], but an empty cover stays empty. */
        @JvmStatic
        fun provideImageUri(coverUri: Uri): Uri =
                if (coverUri == Uri.EMPTY) Uri.EMPTY else buildCoverUri(coverUri)
    }

    override fun onCreate(): Boolean = true

    /** Opens the cover file read-only; a cover that is not a local image file gives null. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val source = Uri.parse(uri.getQueryParameter("src") ?: return null)
        val path = when (source.scheme) {
            null, "file" -> source.path
            else -> null
        } ?: return null
        val file = File(path)
        if (!file.isFile) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        return if (bounds.outWidth > 0) ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY) else null
    }

    override fun getType(uri: Uri): String = "image/*"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int = 0
}
