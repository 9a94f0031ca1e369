/*
 * Runs the app's scheduled daily sync as a one-time WorkManager job that schedules the next one
 * itself. doWork first asks the cloud service to sync through an explicit intent. If starting that
 * service throws, it syncs in-process instead: it binds the cloud request client, builds a
 * SyncManager, and blocks the worker thread until a sync-event broadcast reports an end state.
 * Both paths then call scheduleSync with one day, which records the next sync time in settings and
 * enqueues unique work under one name. The companion keeps the Operation returned by the latest
 * enqueue so callers can observe it.
 */
package com.bn.nook.cloud.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.sync.SyncGPB
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.IntentUtils
import com.lorvoro.usage.AnalyticsManager
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.settings.SettingsAccessor
import packages.AppPackages

class AutoSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        Log.d(TAG, "doWork@AutoSyncWorker")

        try {
            startCloudService()
        } catch (e: Exception) {
            Log.d(TAG, "startCloudService(): $e")
            Log.d(TAG, "Could not start foreground service. Fallback to backgroundSync()")
            // Runs on the worker thread, which stays blocked until the fallback sync ends or stops
            // early.
            runBackgroundSync()
        }

        // One day is 86,400,000 ms.
        val intervalInMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)
        // Rescheduling happens on every path, and doWork reports success even when the fallback
        // stopped early, so the daily chain keeps going.
        scheduleSync(applicationContext, intervalInMillis)

        Log.d(TAG, "doWork: return success. ($id)")
        return Result.success()
    }


    private fun runBackgroundSync() {
        // runBlocking lets the synchronous doWork call the suspend helpers below.
        runBlocking {
            Log.d(TAG, "Background sync start.")


            val cloudRequestManager = awaitCloudRequestManager()
            if (cloudRequestManager == null) {
                Log.d(TAG, "Could not bind cloud-request service. Stop background sync.")
                // This leaves only the runBlocking block; doWork still reschedules afterwards.
                return@runBlocking
            }

            val syncManager = SyncManager.createSyncManager(NookApplication.getContext(), cloudRequestManager)
            if (syncManager.isInitialSync) {
                Log.d(TAG, "Initial sync NOT complete yet. Stop background sync.")
                return@runBlocking
            }

            // Reached only when the client is bound and the initial sync is already complete.
            AnalyticsManager.uploadErrorOccurredEvents()

            waitForSyncComplete(syncManager)

            Log.d(TAG, "Background sync complete.")

        }
    }


    private suspend fun waitForSyncComplete(syncManager: SyncManager) {
        // Registers the receiver before calling doSync so that an early event is not missed. The
        // coroutine resumes when the sync ends, with status 0 (done) or 1 (error).
        return suspendCoroutine { continuation ->
            val broadcastReceiver = SyncEventBroadcastReceiver(continuation)
            val intentFilter = IntentFilter("com.bn.nook.intent.action.sync.event")
            IntentUtils.registerReceiver(NookApplication.getContext(), broadcastReceiver, intentFilter)

            // Category -1 and the SCHEDULED type match the extras sent by startCloudService, so
            // both paths request the same sync.
            syncManager.doSync(-1, SyncGPB.SyncType.SCHEDULED.number)
        }
    }

    private suspend fun awaitCloudRequestManager(): BnCloudRequestClient? {
        // Suspends until the listener hands over the client; if connect throws, it resumes with
        // null and the caller gives up.
        return suspendCoroutine { continuation ->
            try {
                val connection = CloudServiceConnection(continuation)
                BnCloudRequestClient.connect(applicationContext, connection)
            } catch (e: Exception) {
                continuation.resume(null)
            }
        }
    }

    /**
     * Only a successful connection resumes the continuation; the disconnect callback does nothing,
     * because a Continuation may be resumed only once.
     */
    private class CloudServiceConnection(private val continuation: Continuation<BnCloudRequestClient?>) : BnCloudRequestClient.ServiceListener {
        override fun onServiceConnectedBnCloudRequestSvc(cloudRequestManager: BnCloudRequestClient) {
            continuation.resume(cloudRequestManager)
        }

        override fun onServiceDisconnectedBnCloudRequestSvc() {}
    }

    private fun startCloudService() {
        val intent = Intent("com.bn.nook.intent.action.do_sync")
        // The explicit class name means only CloudService in this app's package receives the
        // request.
        intent.setClassName(AppPackages.PACKAGE_NAME, "com.bn.nook.cloud.service.CloudService")
        intent.putExtra("com.bn.nook.intent.extra.do_sync_category", -1)
        intent.putExtra(
            "com.bn.nook.intent.extra.do_sync_type",
            SyncGPB.SyncType.SCHEDULED.number
        )
        intent.putExtra(
            "com.bn.nook.app.extra.read.position.resync.required",
            false
        )
        IntentUtils.startService(applicationContext, intent)
    }

    // Resumes the waiting coroutine once a sync event with status 0 (done) or 1 (error) arrives.
    class SyncEventBroadcastReceiver(private val mContinuation: Continuation<Unit>) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives a null status and a missing extra gives -1; neither matches
            // below, so the receiver keeps waiting.
            val status = intent?.getIntExtra("com.bn.intent.extra.sync.event.status", -1)

            Log.d(TAG, "Background sync status: $status")
            if (status == 0 || status == 1) {
                // Unregistering before resuming keeps later sync events from reaching this
                // receiver again.
                context?.unregisterReceiver(this)
                mContinuation.resume(Unit)
            }
        }
    }

    companion object {
        private const val TAG = "AutoSyncWorker"

        /**
         * Null until scheduleSync first runs in this process; it then holds the Operation from the
         * most recent enqueue.
         */
        private var lastOperation: Operation? = null

        @JvmStatic
        val scheduledOperation: Operation?
            get() = lastOperation

        // Stores the next sync time and replaces any pending auto-sync work.
        @JvmStatic
        fun scheduleSync(context: Context, intervalMillis: Long) {
            // With the daily interval this stores the current time plus 86,400,000 ms.
            SettingsAccessor.setLongSetting(context, "NextSyncDate", System.currentTimeMillis() + intervalMillis)

            val workRequest = OneTimeWorkRequest.Builder(AutoSyncWorker::class.java)
                .setInitialDelay(intervalMillis, TimeUnit.MILLISECONDS)
                .build()

            // The fixed unique name with REPLACE drops any earlier request still queued under that
            // name, so only the newest delay applies.
            lastOperation = WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                "AutoSyncWorker",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }
}
