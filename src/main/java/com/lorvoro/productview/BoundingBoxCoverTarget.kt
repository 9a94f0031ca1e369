/*
 * Loads a cover bitmap with Glide into a weakly held BoundingBoxView and retries loads that have
 * not finished within a minute. CoverLoader.load creates the target, registers it with one shared
 * RetryScheduler and then starts the request. The ready, cleared and failed callbacks each
 * unregister the target. If none of them arrives in time, the scheduler calls retry, which asks
 * the view to load the URL again. On failure, the title is refreshed and the cover is fetched
 * download-only into a CacheDeleteTarget, which deletes the downloaded file.
 */
package com.lorvoro.productview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.annotation.DrawableRes
import com.bn.nook.app.GlideHelper
import com.bn.nook.cloud.iface.Log
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.lang.ref.WeakReference

internal class BoundingBoxCoverTarget(
    view: BoundingBoxView,
    private val coverUrl: String?,
    @DrawableRes private val placeholderRes: Int,
) : CustomTarget<Bitmap>() {

    /**
     * Held weakly so that the pending request or the shared retry set does not keep the view
     * alive; each callback re-reads it and skips its work once the view is gone.
     */
    private val targetView = WeakReference(view)

    override fun onLoadStarted(placeholder: Drawable?) {
        targetView.get()?.setDefaultCoverDrawable(placeholder)
    }

    /**
     * Unscheduling first stops the one-minute retry for a load that already succeeded; the view is
     * read twice, so either call can be skipped on its own.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        retryScheduler.unschedule(this)
        targetView.get()?.refreshActionBadgeContent()
        targetView.get()?.setCoverImage(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        retryScheduler.unschedule(this)
        targetView.get()?.setDefaultCoverDrawable(placeholder)
    }

    /**
     * Once unscheduled, this target gets no automatic retry; only the title refresh and the
     * download-only fetch follow.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        retryScheduler.unschedule(this)
        targetView.get()?.refreshTitle()
        loadCover(targetView.get(), coverUrl)
    }

    /**
     * Returns quietly when the view is gone, and logs any exception from Glide instead of passing
     * it on.
     */
    fun clear() {
        val ctx = targetView.get()?.context ?: return
        try {
            GlideHelper.getRequestManager(ctx).clear(this)
        } catch (t: Throwable) {
            Log.d("BoundingBoxGlideTarget", "clear: $t")
        }
    }

    internal fun retry() {
        Log.d("BoundingBoxGlideTarget", "retry: url=$coverUrl")
        targetView.get()?.loadCoverUrl(coverUrl, placeholderRes)
    }

    companion object CoverLoader {
        private val retryScheduler = RetryScheduler()

        @JvmStatic
        fun load(
            view: BoundingBoxView?,
            productType: ProductView2.ProductType,
            coverUrl: String?,
            @DrawableRes placeholder: Int,
        ): BoundingBoxCoverTarget? {
            // Returns null only without a view; a target is returned even when starting the
            // request threw.
            if (view == null) return null
            val target = BoundingBoxCoverTarget(view, coverUrl, placeholder)
            // Registered before into() runs, so a callback delivered during that call still finds
            // the target to remove.
            retryScheduler.schedule(target)
            try {
                GlideHelper.getRequestManager(view.context)
                    .asBitmap()
                    .load(coverUrl)
                    .placeholder(placeholder)
                    .apply(buildRequest(isShelfType(productType)))
                    .into(target)
            } catch (t: Throwable) {
                // A request that never started reports nothing, so it must leave the retry set
                // here.
                retryScheduler.unschedule(target)
                Log.d("BoundingBoxGlideTarget", "load: $t")
            }
            return target
        }

        @JvmStatic
        fun cancel(target: BoundingBoxCoverTarget?) {
            target?.clear()
        }

        private fun buildRequest(needRatioTransformation: Boolean): RequestOptions {
            return if (needRatioTransformation) {
                RequestOptions().transform(AspectRatioCrop)
            } else {
                RequestOptions()
            }
        }

        // Downloads the cover into the cache and deletes the cached file again
        private fun loadCover(view: BoundingBoxView?, coverUrl: String?) {
            val ctx = view?.context ?: return
            GlideHelper.getRequestManager(ctx)
                .downloadOnly()
                .load(coverUrl)
                .into(CacheDeleteTarget(coverUrl))
        }

        /**
         * Shelf, newspaper and stack types get the crop transform; every other type loads
         * untransformed.
         */
        private fun isShelfType(productType: ProductView2.ProductType): Boolean {
            return when (productType) {
                ProductView2.ProductType.SHELF,
                ProductView2.ProductType.NEWSPAPER,
                ProductView2.ProductType.STACK -> true
                else -> false
            }
        }
    }

    class CacheDeleteTarget(
        private val coverUrl: String?,
    ) : CustomTarget<File>() {
        override fun onLoadCleared(placeholder: Drawable?) = Unit

        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            try {
                // delete() reports failure by returning false rather than throwing, so both paths
                // log.
                if (!resource.delete()) {
                    Log.d(
                        "BoundingBoxGlideTarget",
                        "DeleteTarget: Failed to delete cache file " +
                            "(${resource.absolutePath}) of $coverUrl",
                    )
                }
            } catch (e: Exception) {
                Log.d(
                    "BoundingBoxGlideTarget",
                    "DeleteTarget Failed to delete cache file " +
                        "(${resource.absolutePath}) of $coverUrl: $e",
                )
            }
        }
    }

    /**
     * One timer serves all targets: each schedule or unschedule restarts the 60-second countdown.
     * Example: A scheduled at 0 s, B at 30 s, A ready at 40 s; the runnable then fires at 100 s
     * and retries only B.
     */
    class RetryScheduler {
        private val handler = Handler(Looper.getMainLooper())
        private val pendingTargets = mutableSetOf<BoundingBoxCoverTarget>()
        private val retryRunnable = Runnable {
            retryAll()
        }

        fun schedule(target: BoundingBoxCoverTarget) {
            pendingTargets.add(target)
            handler.removeCallbacks(retryRunnable)
            handler.postDelayed(retryRunnable, COVER_LOAD_RETRY_DELAY_MS)
        }

        fun unschedule(target: BoundingBoxCoverTarget) {
            pendingTargets.remove(target)
            handler.removeCallbacks(retryRunnable)
            // Reposts only while targets remain, so an empty set leaves no callback pending.
            if (pendingTargets.isNotEmpty()) {
                handler.postDelayed(retryRunnable, COVER_LOAD_RETRY_DELAY_MS)
            }
        }

        private fun retryAll() {
            // Iterates a copy because each target is removed from the set inside the loop.
            pendingTargets.toList().forEach { target ->
                pendingTargets.remove(target)
                target.retry()
            }
        }

        companion object {
            private const val COVER_LOAD_RETRY_DELAY_MS = 60000L
        }
    }
}
