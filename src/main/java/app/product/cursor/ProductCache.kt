/*
 * Keeps LRU caches of product, doc and entitlement rows read from the catalog content provider,
 * and merges them into a ProductDtoWrapper on request. Loaders build an SQL `IN` list only for
 * keys that are not cached yet, run it through CatalogProvider's content URI, and put each
 * returned row into its cache. getCached reads only from memory, so a caller either calls prefetch
 * first or uses fetchAsync or prefetchAsync. Those two run on separate single-thread executors
 * whose queues start the newest waiting task first.
 */
package app.product.cursor

import android.content.Context
import androidx.collection.LruCache
import app.async.Promise
import com.bn.nook.model.product.ProductDtoWrapper
import com.bn.nook.model.product.ProductModel
import com.peldavex.entity.DocDTO
import com.peldavex.entity.EntitlementDTO
import com.peldavex.entity.ProductDTO
import com.peldavex.entity.ProductDTOKey
import entitlement.CatalogProvider
import java.util.concurrent.FutureTask
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * LRU cache for rows of the local `products`, `docs` and `entitlements` tables.
 * Uses androidx.collection.LruCache, which is thread-safe.
 */
object ProductCache {

    // 2048 entries per type.
    private val productCache = LruCache<String, ProductDTO>(2048)
    /**
     * Docs are keyed by ean, like products.
     */
    private val docCache = LruCache<String, DocDTO>(2048)
    /**
     * Keyed by buildEntitlementKey, so one ean can hold a separate row for each profile.
     */
    private val entitlementCache = LruCache<String, EntitlementDTO>(2048)

    // Tasks enqueued later sort first.
    private val comparator = Comparator<Runnable> { r1, r2 ->
        val t1 = (r1 as? PrioritizedTask)?.enqueueTime ?: 0L
        // A Runnable that is not a PrioritizedTask counts as time 0, so it sorts after every timed
        // task.
        val t2 = (r2 as? PrioritizedTask)?.enqueueTime ?: 0L
        when {
            // Equal times compare as 0, and PriorityBlockingQueue gives no fixed order between
            // ties. For times 1000 and 1005 the result puts the 1005 task at the head.
            t2.compareTo(t1) == 0 -> 0
            t2.compareTo(t1) > 0 -> 1
            else -> -1
        }
    }

    /**
     * fetchAsync and prefetchAsync use separate executors, so a long bulk prefetch does not hold
     * back single-item fetches.
     */
    private val fetchExecutor = PriorityExecutor(PriorityBlockingQueue(10, comparator))
    private val bulkExecutor = PriorityExecutor(PriorityBlockingQueue(10, comparator))

    /**
     * One core thread and one max thread. The first task goes straight to a new thread; later
     * tasks wait in the priority queue while that thread is busy. The queue is unbounded, so it
     * never fills and the pool never grows.
     */
    private class PriorityExecutor(queue: PriorityBlockingQueue<Runnable>) : ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, queue)

    /**
     * Handed to execute, not submit, so the queue holds this task itself rather than a FutureTask
     * wrapping it. Being a FutureTask, it keeps an exception the action throws, as submit's would.
     */
    private class PrioritizedTask(action: () -> Unit) : FutureTask<Unit>(action) {
        // Set when the task is constructed, which here is just before execute. Millisecond
        // resolution makes tasks created in the same millisecond tie.
        val enqueueTime: Long = System.currentTimeMillis()
    }

    // ---------------------------------------------------------------------------------------------
    // Internal Helpers
    // ---------------------------------------------------------------------------------------------

    private fun buildEntitlementKey(ean: String?, profileId: Long?): String = "$ean-$profileId"

    /**
     * Walks indices start until start + count and hands each key, with the filter, to appendEan.
     * For start = -2, count = 5 and two keys, indices -2 and -1 are skipped, 0 and 1 are used, and
     * 2 stops the loop. A count of 0 or less gives an empty string.
     */
    private fun buildEanList(keys: List<ProductDTOKey>, start: Int, count: Int, filterPredicate: (String, Boolean) -> Boolean): String {
        val sb = java.lang.StringBuilder()
        for (i in 0 until count) {
            val index = start + i
            if (index < 0) continue
            if (keys.size <= index) break
            
            val key = keys[index]
            key.appendEan(sb, filterPredicate)
        }
        return sb.toString()
    }

    /**
     * If context or key is null, it returns without posting anything to the promise.
     */
    private fun loadAndCache(context: Context?, key: ProductDTOKey?, profileId: Long, needEntitlement: Boolean, promise: Promise<ProductModel>) {
        if (context == null || key == null) return

        // Each query skips rows already cached, so for a fully cached key these calls do not reach
        // the provider.
        queryProducts(context, listOf(key), 0, 1)
        queryDocs(context, listOf(key), 0, 1)
        queryEntitlements(context, listOf(key), 0, 1, profileId)

        val wrapper = getCached(key, profileId, needEntitlement)
        // If the rows are still missing, or postChained returns null, the key itself is posted
        // with postValue.
        if (wrapper == null || promise.postChained(wrapper) == null) {
            promise.postValue(key)
        }
    }

    private fun queryDocs(context: Context, keys: List<ProductDTOKey>, start: Int, count: Int) {
        // Only sideload keys whose doc is not cached yet go into the list.
        val eanList = buildEanList(keys, start, count) { ean, isSideload -> isSideload && docCache.get(ean) == null }
        // An empty list means nothing is missing, so no provider query is made.
        if (eanList.isEmpty()) return

        val query = "SELECT ${DocDTO.projection} FROM docs WHERE ean IN ($eanList)"
        // The whole SQL text goes into the URI as one path segment, and the other query arguments
        // are null.
        val uri = CatalogProvider.contentUri.buildUpon().appendPath(query).build()
        context.contentResolver?.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val dto = DocDTO.from(cursor)
                    if (dto != null) {
                        val ean = dto.ean
                        // A row without an ean is not cached, because it has no key.
                        if (ean != null) {
                            docCache.put(ean, dto)
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
    }

    private fun queryEntitlements(context: Context, keys: List<ProductDTOKey>, start: Int, count: Int, profileId: Long) {
        // Ignores isSideload, so every key in range whose entitlement for this profile is missing
        // gets queried.
        val eanList = buildEanList(keys, start, count) { ean, _ -> entitlementCache.get(buildEntitlementKey(ean, profileId)) == null }
        if (eanList.isEmpty()) return

        val query = "SELECT ${EntitlementDTO.projection} FROM entitlements WHERE profileId=$profileId AND ean IN ($eanList)"
        val uri = CatalogProvider.contentUri.buildUpon().appendPath(query).build()
        context.contentResolver?.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val dto = EntitlementDTO.from(cursor)
                    if (dto != null) {
                        // Keyed from the row's own ean and profileId. For ean X and profile 7 that
                        // is "X-7", the same string getCached looks up.
                        entitlementCache.put(buildEntitlementKey(dto.ean, dto.profileId), dto)
                    }
                } while (cursor.moveToNext())
            }
        }
    }

    private fun queryProducts(context: Context, keys: List<ProductDTOKey>, start: Int, count: Int) {
        // Only non-sideload keys whose product is not cached yet go into the list.
        val eanList = buildEanList(keys, start, count) { ean, isSideload -> !isSideload && productCache.get(ean) == null }
        if (eanList.isEmpty()) return

        val query = "SELECT ${ProductDTO.projection} FROM products WHERE ean IN ($eanList)"
        val uri = CatalogProvider.contentUri.buildUpon().appendPath(query).build()
        context.contentResolver?.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val dto = ProductDTO.from(cursor)
                    if (dto != null) {
                        val ean = dto.ean
                        if (ean != null) {
                            productCache.put(ean, dto)
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------------------------

    fun clearAll() {
        // Empties all three caches. The executor queues are not touched.
        productCache.evictAll()
        docCache.evictAll()
        entitlementCache.evictAll()
    }

    /**
     * Product and entitlement caches are left as they are.
     */
    fun clearDocs() = docCache.evictAll()

    /**
     * Reads memory only. It returns a wrapper only when the base row is cached (the doc for a
     * sideload key, otherwise the product) and, if needEntitlement is set, the entitlement for
     * this profile too. Any missing piece gives null.
     */
    fun getCached(key: ProductDTOKey?, profileId: Long, needEntitlement: Boolean = true): ProductDtoWrapper? {
        if (key == null) return null
        val eanStr = key.ean ?: return null
        
        if (key.isSideload) {
            val doc = docCache.get(eanStr)
            if (doc != null) {
                if (needEntitlement) {
                    entitlementCache.get(buildEntitlementKey(eanStr, profileId))?.let { entitlement ->
                        return ProductDtoWrapper(key, null, doc, entitlement)
                    }
                } else {
                    return ProductDtoWrapper(key, null, doc, null)
                }
            }
        } else {
            val product = productCache.get(eanStr)
            if (product != null) {
                if (needEntitlement) {
                    entitlementCache.get(buildEntitlementKey(eanStr, profileId))?.let { entitlement ->
                        return ProductDtoWrapper(key, product, null, entitlement)
                    }
                } else {
                    return ProductDtoWrapper(key, product, null, null)
                }
            }
        }
        return null
    }

    /**
     * Asynchronously loads one item into the LRU cache using a single-thread executor,
     * completing the returned Promise with the cached model wrapper.
     */
    fun fetchAsync(context: Context?, key: ProductDTOKey?, profileId: Long, needEntitlement: Boolean = true): Promise<ProductModel> {
        // The promise is handed out at once and completed later on the fetch thread.
        val promise = Promise<ProductModel>()
        fetchExecutor.execute(PrioritizedTask {
            loadAndCache(context, key, profileId, needEntitlement, promise)
        })
        return promise
    }

    /**
     * Synchronously prefetch all sub-tables across a range of bounds synchronously.
     * Should only be called if already orchestrating off the main thread.
     */
    fun prefetch(context: Context?, keys: List<ProductDTOKey>?, start: Int, count: Int, profileId: Long) {
        // Runs all three queries on the caller's thread. A null context or key list makes it a
        // no-op.
        if (context == null || keys == null) return
        queryProducts(context, keys, start, count)
        queryDocs(context, keys, start, count)
        queryEntitlements(context, keys, start, count, profileId)
    }

    /**
     * Executes [prefetch] asynchronously on a single-thread background queue that runs the newest task first.
     */
    fun prefetchAsync(context: Context?, keys: List<ProductDTOKey>?, start: Int, count: Int, profileId: Long): Promise<Unit> {
        // This promise is separate from the one fetchAsync returns and is completed on the bulk
        // thread.
        val promise = Promise<Unit>()
        bulkExecutor.execute(PrioritizedTask {
            prefetch(context, keys, start, count, profileId)
            // Posted only after all three queries return. If prefetch throws, the task keeps the
            // exception in its Future and the promise is never posted.
            promise.postChained(Unit)
        })
        return promise
    }

    /**
     * Removes the cached product and doc entries for [ean].
     */
    fun evict(ean: String?) {
        // Entitlement entries stay cached.
        if (ean == null) return
        productCache.remove(ean)
        docCache.remove(ean)
    }

    /**
     * Removes the cached product, doc and entitlement entries for [ean] and [profileId].
     */
    fun evictWithProfile(ean: String?, profileId: Long?) {
        if (ean == null) return
        productCache.remove(ean)
        docCache.remove(ean)
        // A null profileId gives the key "ean-null", which removes only an entry stored under that
        // exact string.
        entitlementCache.remove(buildEntitlementKey(ean, profileId))
    }
}
