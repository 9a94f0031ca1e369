package com.lorvoro.productview

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.bn.nook.app.NookApplication
import network.d
import request.e_2
import request.i_2
import target.b_2
import imageext.h_2
import java.lang.ref.WeakReference

/**
 * Loads a product cover into a [BoundingBoxView], showing the placeholder until the image arrives.
 */
class CoverLoader(
    view: BoundingBoxView,
    private val coverUrl: String?,
    @DrawableRes private val placeholderRes: Int
) {

    /**
     * A weak reference, so a pending load does not keep a dropped view alive.
     */
    private val viewRef = WeakReference(view)
    private var request: e_2? = null

    companion object {
        /**
         * Built once on first use from the application context and shared by all instances.
         */
        private val defaultLoader = lazy {
            val context = NookApplication.getContext()
            d.a_2(context).b()
        }

        private val loader: d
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
            loader.c().clear()
            val cacheProvider = h_2.a(context)
            val diskCache = cacheProvider.h()
            diskCache.deleteRecursively()
        }
    }

    fun cancel() {
        request?.a()
    }

    fun load() {
        val view = viewRef.get() ?: return
        // The placeholder is set before the URL check, so a null URL leaves the placeholder in
        // place.
        view.setDefaultCoverImage(placeholderRes)

        var url = coverUrl ?: return

        if (url.startsWith("/")) {
            url = "file://$url"
        }

        val req = i_2.a_2(view.context)
            .c(url)
            .k(object : b_2 {
                override fun d(placeholder: Drawable?) {
                    return
                }
                override fun b(result: Drawable) {
                    // The view is read again from the weak reference, so nothing happens if it has
                    // been collected.
                    viewRef.get()?.refreshActionBadgeContent()
                    viewRef.get()?.setCoverDrawable(result)
                }

                override fun c(error: Drawable?) {}
            }).b()

        request = loader.a(req)
    }
}
