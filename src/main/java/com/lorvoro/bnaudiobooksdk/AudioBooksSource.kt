/*
 * Loads the library's audiobooks on a background thread and publishes them as playable media items
 * through a small state machine. refresh starts a coroutine that queries the library on the IO
 * dispatcher and builds one item per cursor row, then stores the list and moves the state to
 * initialized or error. setState calls the single stored listener only on those two end states.
 * registerListener either stores the listener while the state is still created, or answers it at
 * once from the current state. reset returns the state to created so that later registrations wait
 * for the next load.
 */
package com.lorvoro.bnaudiobooksdk

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductCursor
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import com.lorvoro.library.common.dao.LibraryDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioBooksSource {

    /**
     * One slot only: a later registration made while the state is created replaces the earlier
     * listener.
     */
    private var listener: ((Boolean) -> Unit)? = null

    /**
     * SupervisorJob keeps one failed load from cancelling the scope, and the Main dispatcher makes
     * items and state change on the main thread once the IO work returns.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Holds one of the companion STATE_ constants and starts as created.
     */
    private var state = STATE_CREATED
    /**
     * Last published list; it is set to empty when a load fails or finds no rows.
     */
    private var items: List<MediaItem> = emptyList()

    /**
     * Returns null when the query throws, and the caller treats that the same as an empty library.
     */
    private fun queryAudioBooks(): ProductCursor? {
        return try {
            LibraryDao(NookApplication.getContext(), true)
                .queryProducts(
                    LibraryDao.MediaType.AUDIOBOOKS,
                    LibraryDao.SortOrder.MOST_RECENT,
                    LibraryDao.StackFilter.WITHOUT_STACKS
                )
        } catch (e: java.lang.Exception) {
            Log.e(AUDIOBOOK_SOURCE, "Exception fetching audio books from library: $e")
            null
        }
    }

    /**
     * Gives Uri.EMPTY when the product or its imageUrl is null.
     */
    private fun getCoverUri(product: ProductModel?) =
        product?.let { it.imageUrl?.let { Uri.parse(it) } } ?: Uri.EMPTY

    /**
     * Returns null instead of an empty list when the query failed or found no rows, so both cases
     * end in STATE_ERROR. For example, three rows give a list of three items in most-recent-first
     * order.
     */
    private suspend fun loadMediaItems(): List<MediaItem>? = withContext(Dispatchers.IO) {
        val mediaItems = mutableListOf<MediaItem>()
        queryAudioBooks()?.let { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val product = ProductUtils.productAtPosition(cursor, cursor.position)
                    val filePath = product.localFilePath
                    // The value is 0 when the product has no local file path and 2 when it has
                    // one.
                    val downloadStatus = if (filePath.isNullOrEmpty()) 0L else 2L

                    val extras = Bundle().apply {
                        putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2)
                        putLong("android.media.extra.DOWNLOAD_STATUS", downloadStatus)
                    }

                    val mediaDescription = MediaDescriptionCompat.Builder()
                        .setTitle(product.title)
                        .setSubtitle(product.brand)
                        .setMediaId(product.path)
                        .setExtras(extras)
                        .setIconUri(AndroidAutoCoverImageProvider.provideImageUri(getCoverUri(product)))
                        .build()

                    // Each item is flagged only as playable, not browsable.
                    mediaItems.add(MediaItem(mediaDescription, MediaItem.FLAG_PLAYABLE))
                } while (cursor.moveToNext())
            }
            // The cursor is closed whether or not it had rows.
            cursor.close()
        }
        mediaItems.takeIf { it.size > 0 }
    }

    private suspend fun loadAndPublish() {
        loadMediaItems()?.let {
            items = it
            // items is assigned before setState, so a listener that calls getItems already sees
            // the new list.
            setState(STATE_INITIALIZED)
        } ?: run {
            items = emptyList()
            setState(STATE_ERROR)
        }
    }

    /**
     * Each call starts a separate load, and the one that finishes last decides items and state.
     */
    fun refresh() {
        scope.launch { loadAndPublish() }
    }

    fun getItems(): List<MediaItem> {
        return items
    }

    /**
     * Only the state changes; items keeps the previous list.
     */
    fun reset() {
        setState(STATE_CREATED)
    }

    /**
     * Only the initialized and error states reach the listener, which gets true for initialized
     * and false for error.
     */
    fun setState(state: Int) {
        this.state = state
        if (state == STATE_INITIALIZED || state == STATE_ERROR) {
            with(listener) {
                this?.invoke(state == STATE_INITIALIZED)
            }
        }
    }

    // Returns false when the listener is kept for a later load result, true when it was answered at once.
    fun registerListener(listener: (Boolean) -> Unit): Boolean {
        return when (state) {
            STATE_CREATED -> {
                this.listener = listener
                false
            }
            else -> {
                listener.invoke(state != STATE_ERROR)
                true
            }
        }
    }

    private companion object {
        private const val AUDIOBOOK_SOURCE = "AudioBooksSource"

        private const val STATE_CREATED = 1
        private const val STATE_INITIALIZED = 2
        private const val STATE_ERROR = 3
    }
}
