package com.bn.nook.app

import android.content.Context
import com.bn.nook.cloud.iface.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.volley.VolleyUrlLoader
import java.io.File
import java.io.InputStream
import u4.a_2
import y.e_2
import y.m_2
import y.n_2
import z.b_2
import z.d
import z.h_2

class NookGlideModule : a_2() {
    override fun b(context: Context, builder: GlideBuilder) {
        // 10 * 1024 * 1024 = 10,485,760 bytes. The trailing toLong() makes the whole product a
        // Long.
        val cacheSizeInBytes = 10 * 1024 * 1024.toLong()
        // The pool gets the same byte count as the cache, so the log line reports two equal
        // numbers.
        val poolSize = cacheSizeInBytes
        Log.d("NookGlideModule", "applyOptions memory cache size: $cacheSizeInBytes, bitmap pool size: $poolSize")
        builder.c(j4.g_2(cacheSizeInBytes))
        builder.b(i4.j_2(poolSize))
    }

    override fun a(context: Context, glide: Glide, registry: Registry) {
        // Cached responses go under a "volley" folder in the app cache directory.
        val cache = d(File(context.cacheDir, "volley"))
        val network = b_2(h_2())
        val queue: n_2 = RetryingRequestQueue(cache, network)
        queue.g()
        registry.r(
            l4.g_2::class.java, InputStream::class.java,
            VolleyUrlLoader.Factory(queue)
        )
    }

    /**
     * Request queue that gives every added request a 10 s timeout with 3 retries.
     */
    internal class RetryingRequestQueue(cache: d, network: z.b_2) :
        n_2(cache, network) {
        override fun <T> a(request: m_2<T>): m_2<T> {
            request.K(
                e_2(
                    10000,
                    3,
                    1f
                )
            )
            // The retry policy is attached before the request is handed to super.a, so the queue
            // always receives it already set.
            return super.a(request)
        }
    }
}
