/*
 * Defines the client contract for running requests, plus a Builder that assembles the default
 * implementation. The Builder holds optional overrides. build fills each missing one with a
 * default: a cache created from the size settings, a call factory wrapping an OkHttpClient, the
 * default dispatcher and a new ComponentRegistry. It then passes these, with the application
 * context, to Animation2.
 */
package network

import android.content.Context
import cache.DefaultLocalStorage
import cache.DeviceInfo
import cache.DictionaryText
import cache.EmptyLocalStorage
import cache.NotificationStore
import imageext.BaseRequest
import imageext.ConnectionSpec
import imageext.ImageCacheHelper
import imageext.RequestHelper
import memory.BoundedMemoryStorage
import memory.DefaultMemoryCache
import memory.EmptyMemoryCache
import memory.EmptyMemoryStorage
import memory.MemoryStorage
import okhttp3.OkHttpClient
import request.Cancellable
import request.CurlPage
import request.CustomerId
import request.Result2

interface NetworkClient {
    /**
     * Returns a [Cancellable] for the given request.
     */
    fun newCall(request: CustomerId): Cancellable

    /**
     * Performs the given request and returns its [Result2].
     */
    suspend fun execute(request: CustomerId): Result2

    /**
     * The [DeviceInfo] of this client.
     */
    val client: DeviceInfo

    class Builder(context: Context) {
        /**
         * Stores the application context rather than whatever context was passed in.
         */
        private val context: Context = context.applicationContext
        private var config: CurlPage = CurlPage.DEFAULT

        private var callFactory: okhttp3.e_2.a_2? = null

        private var dispatcher: Events.Dispatcher? = null
        private var retryPolicy: ComponentRegistry? = null

        private var connectionSpec = ConnectionSpec()
        private var cachedCore: DictionaryText? = null
        private var cacheBaseSize: Double = ImageCacheHelper.defaultCacheBaseSize(this.context)
        private var memoryCacheFraction: Double = ImageCacheHelper.defaultMemoryCacheFraction()

        // default cache is enabled.
        private var memoryCacheEnabled: Boolean = true
        private var diskCacheEnabled: Boolean = true

        /**
         * Builds the OkHttpClient inside a lambda handed to RequestHelper.lazyCallFactory instead
         * of constructing it here.
         */
        private fun createCallFactory(): okhttp3.e_2.a_2 {
            return RequestHelper.lazyCallFactory {
                OkHttpClient.Builder()
                    .d(BaseRequest.create(context))
                    .build()
            }
        }

        private fun createCache(): DictionaryText {
            // diskSize is the whole budget. The memory share is carved out of it, and the
            // remainder goes to the disk store.
            val diskSize = ImageCacheHelper.cacheSize(context, cacheBaseSize)
            // Example: with diskSize 100 and fraction 0.25, memorySize is 25 and localMemorySize
            // is 75. With the memory cache disabled the fraction counts as 0, so memorySize is 0
            // and all 100 go to the store.
            val memorySize = ((if (memoryCacheEnabled) memoryCacheFraction else 0.0) * diskSize).toInt()
            val localMemorySize = (diskSize - memorySize).toInt()
            // A memorySize of 0, from a disabled memory cache or a small budget rounding down,
            // selects the empty storage.
            val memoryStorage: MemoryStorage = if (memorySize == 0
            ) EmptyMemoryStorage()
            else BoundedMemoryStorage(memorySize, logger = null)
            // The disk flag and the memory flag pick real or empty stores independently, so either
            // layer can be turned off alone.
            val localStorage = if (diskCacheEnabled) DefaultLocalStorage(null) else EmptyLocalStorage
            val memoryCache =
                if (memoryCacheEnabled) DefaultMemoryCache(localStorage, memoryStorage, null) else EmptyMemoryCache
            val diskCache: NotificationStore =
                NotificationStore.create(localStorage, memoryCache, localMemorySize, null)
            return DictionaryText(diskCache, localStorage, memoryCache, memoryStorage)
        }

        fun build(): NetworkClient {
            // A cache is created only when cachedCore is null, and it reads the size fields and
            // flags as they stand at build time.
            val cache = cachedCore ?: createCache()
            val callFactory = callFactory ?: createCallFactory()
            val dispatcher = dispatcher ?: Events.Dispatcher.DEFAULT
            return Animation2(
                context,
                config,
                cache.storage(),
                cache,
                callFactory,
                dispatcher,
                retryPolicy ?: ComponentRegistry(),
                connectionSpec,
                null)
        }
    }
}
