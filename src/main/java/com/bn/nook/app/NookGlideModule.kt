/*
 * Configures Glide: applyOptions sets the sizes of its in-memory caches, and registerComponents
 * sends each GlideUrl load through a Volley request queue. Glide calls both methods when it
 * initializes. The queue is started once and shared by all image loads, and its subclass attaches
 * a fixed retry policy to each request as it is added.
 */
package com.bn.nook.app

import android.content.Context
import com.bn.nook.cloud.iface.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.volley.VolleyUrlLoader
import java.io.File
import java.io.InputStream
import com.bumptech.glide.module.AppGlideModule
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl

class NookGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Converting 1024 to Long makes the product 10 * 1024 * 1024 = 10,485,760 bytes, computed
        // as a Long.
        val cacheSizeInBytes = 10 * 1024 * 1024.toLong()
        // The bitmap pool gets the same budget, so the two caches together can hold about 20 MiB.
        val poolSize = cacheSizeInBytes
        Log.d("NookGlideModule", "applyOptions memory cache size: $cacheSizeInBytes, bitmap pool size: $poolSize")
        builder.setMemoryCache(LruResourceCache(cacheSizeInBytes))
        builder.setBitmapPool(LruBitmapPool(poolSize))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val cache = DiskBasedCache(File(context.cacheDir, "volley"))
        val network = BasicNetwork(HurlStack())
        val queue: RequestQueue = RetryingRequestQueue(cache, network)
        // The queue is started before the loader is registered, so it is already dispatching by
        // the time Glide hands it requests.
        queue.start()
        registry.replace(
            GlideUrl::class.java, InputStream::class.java,
            VolleyUrlLoader.Factory(queue)
        )
    }

    /**
     * Request queue that gives every added request a 10 s timeout with 3 retries.
     */
    internal class RetryingRequestQueue(cache: DiskBasedCache, network: BasicNetwork) :
        RequestQueue(cache, network) {
        override fun <T> add(request: Request<T>): Request<T> {
            // Each request gets up to four attempts: the first one plus 3 retries.
            request.setRetryPolicy(
                DefaultRetryPolicy(
                    10000,
                    3,
                    1f
                )
            )
            // The retry policy is attached before the request is handed to super.add, so the queue
            // always receives it already set.
            return super.add(request)
        }
    }
}
