/*
 * Loads a cover image with Coil into a weakly held BoundingBoxView. create builds a loader and
 * starts it at once. load shows the placeholder first, then enqueues a request on one shared
 * ImageLoader and stores the Disposable that cancel disposes. That shared loader is built from the
 * application context on first use, and clearCache empties its memory cache.
 */
package com.lorvoro.productview

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.bn.nook.app.NookApplication
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.Target
import coil.util.CoilUtils
import java.lang.ref.WeakReference

/**
 * Loads a product cover into a [BoundingBoxView], showing the placeholder until the image arrives.
 */
class CoverLoader(
    view: BoundingBoxView,
    private val coverUrl: String?,
    @DrawableRes private val placeholderRes: Int
) {

    private val viewRef = WeakReference(view)
    private var request: Disposable? = null

    companion object {
        /**
         * Built once, on first access to loader, so every request and clearCache use the same
         * instance and memory cache.
         */
        private val defaultLoader = lazy {
            val context = NookApplication.getContext()
            ImageLoader.Builder(context).build()
        }

        private val loader: ImageLoader
            get() = defaultLoader.value

        @JvmStatic
        fun cancelFor(target: CoverLoader?) {
            target?.cancel()
        }

        @JvmStatic
        fun create(
            view: BoundingBoxView?,
            coverUrl: String?,
            @DrawableRes placeholder: Int
        ): CoverLoader? {
            val v = view ?: return null
            return CoverLoader(v, coverUrl, placeholder).also { it.load() }
        }

        @JvmStatic
        fun clearCache(context: Context) {
            loader.memoryCache.clear()
            // The disk side is cleared by deleting the directory of the cache that CoilUtils
            // creates for the given context.
            val cacheProvider = CoilUtils.createDefaultCache(context)
            val diskCache = cacheProvider.directory
            diskCache.deleteRecursively()
        }
    }

    fun cancel() {
        request?.dispose()
    }

    fun load() {
        val view = viewRef.get() ?: return
        view.setDefaultCoverImage(placeholderRes)

        var url = coverUrl ?: return

        if (url.startsWith("/")) {
            url = "file://$url"
        }

        val req = ImageRequest.Builder(view.context)
            .data(url)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                    return
                }
                override fun onSuccess(result: Drawable) {
                    // The weak reference is read again here, so a view collected during the load
                    // is skipped.
                    viewRef.get()?.refreshActionBadgeContent()
                    viewRef.get()?.setCoverDrawable(result)
                }

                override fun onError(error: Drawable?) {}
            }).build()

        request = loader.enqueue(req)
    }
}
