/*
 * Runs archive and unarchive-or-download requests on one worker thread, in the order they are
 * submitted. archive and download are shorthands that pass true as the final flag to
 * archiveProduct and downloadProduct. Each call queues a lambda and returns at once, and the
 * listener goes to the task unchanged. All callers share the single companion instance, which is
 * created on first use and holds the queue and the executor.
 */
package com.lorvoro.lib.library.stack

import android.content.Context
import com.bn.nook.model.product.ProductModel
import app.library.recent.ArchiveProductTask
import app.library.recent.TaskCallback
import app.library.recent.UnarchiveProductTask
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

/**
 * Executes Archive and download requests one at a time.
 */
class ArchiveTaskExecutor {

    /**
     * The unbounded LinkedBlockingQueue holds requests while the worker is busy, so submissions
     * are never rejected for capacity.
     */
    private val taskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    /**
     * Core and maximum size are both poolSize (1), so only one task runs at a time; core threads
     * do not time out by default, so the worker stays alive.
     */
    private val executor: ExecutorService = ThreadPoolExecutor(
        poolSize, poolSize, 0, TimeUnit.MILLISECONDS, taskQueue
    )

    fun archive(product: ProductModel, listener: TaskCallback?) {
        archiveProduct(product, true, listener)
    }

    fun archiveProduct(
        product: ProductModel,
        doesFinalArchive: Boolean,
        listener: TaskCallback?
    ) {
        // queue the task to run later
        executor.execute {
            // execute() runs on the worker thread, so the next queued request starts only after
            // this call returns.
            ArchiveProductTask(
                product,
                doesFinalArchive,
                listener
            ).execute()
        }
    }

    fun download(
        context: Context,
        product: ProductModel,
        downloadPath: String?,
        triggerDownload: Boolean,
        listener: TaskCallback?
    ) {
        // Fixes doesFinalUnarchive to true; SelectDownloadDelegate calls downloadProduct directly
        // to pass false.
        downloadProduct(context, product, downloadPath, triggerDownload, true, listener)
    }

    fun downloadProduct(
        context: Context,
        product: ProductModel,
        downloadPath: String?,
        triggerDownload: Boolean,
        doesFinalUnarchive: Boolean,
        listener: TaskCallback?
    ) {
        // queue the task to run later
        executor.execute {
            UnarchiveProductTask(
                context,
                product,
                downloadPath,
                triggerDownload,
                doesFinalUnarchive,
                listener
            ).execute()
        }
    }

    companion object {

        private const val poolSize = 1

        private var instance: ArchiveTaskExecutor? = null

        @JvmStatic
        fun getInstance(): ArchiveTaskExecutor {
            // The first call creates the instance, and later calls return that same object.
            if (instance == null) {
                instance = ArchiveTaskExecutor()
            }

            return instance!!
        }
    }
}
