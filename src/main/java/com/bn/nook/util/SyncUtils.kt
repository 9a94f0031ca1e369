/*
 * Starts a cloud sync on a background thread and broadcasts a request to scan sideloaded content.
 * triggerCloudSync is synchronized and checks the volatile syncInProgress flag, so at most one
 * sync thread runs at a time. That thread polls for a Wi-Fi, cellular or Ethernet network, asks
 * CloudHandler for a user sync once one is found, and then clears the flag. syncAll fires both
 * triggers.
 */
package com.bn.nook.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.CloudHandler
import com.bn.nook.cloud.iface.Log

object SyncUtils {
    private const val TAG = "SyncUtils"

    @Volatile
    private var syncInProgress = false

    @JvmStatic
    @Synchronized
    fun triggerCloudSync() {
        // Skips while an earlier sync thread is still running. The flag is set here, before that
        // thread starts.
        if (syncInProgress) {
            Log.d(TAG, "cloud is syncing, so skip")
            return
        }
        // The flag is set before the thread starts, so a second caller waiting on the lock sees
        // true and returns.
        syncInProgress = true
        Thread { runCloudSyncWithRetry() }.start()
    }

    // Waits for a network connection up to four times before triggering the sync
    private fun runCloudSyncWithRetry() {
        syncInProgress = true
        var retries = 0
        var success = false
        // Trace with no network: checks at retries 0 through 3 each sleep 5000 ms, so the loop
        // gives up after about 20 seconds without syncing. Any exception, including an interrupted
        // sleep, ends the loop at once.
        while ((retries < 4) && !success) {
            try {
                Log.d(
                    TAG,
                    "retryTimes = $retries, " +
                            "!isNetworkConnectionAvailable() = ${!isNetworkAvailable()}"
                )
                if (!isNetworkAvailable()) {
                    Thread.sleep(5000L)
                    retries++
                    continue
                }
                Log.d(TAG, "cloudSync -> CloudHandler.triggerUserInitiatedSync")
                CloudHandler.triggerUserSync(NookApplication.getContext())
                success = true
            } catch (e: Exception) {
                Log.d(TAG, "Failed to launch cloudSync : $e")
                break
            }
        }
        // The flag is cleared on every exit from the loop; until then, every triggerCloudSync call
        // is skipped.
        syncInProgress = false
    }

    private fun isNetworkAvailable(): Boolean {
        val manager = NookApplication.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork
        val networkCapabilities = manager.getNetworkCapabilities(network)
        // Returns false when there is no active network (null capabilities), and a network on any
        // other transport also counts as unavailable.
        return (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            ?: false) or (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            ?: false) or (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            ?: false)
    }

    @JvmStatic
    fun triggerSideloadScan() {
        Log.d(TAG, "sideloadSync -> INTENT_FORCE_SCAN_SIDELOAD_CONTENT")
        val intent = Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT")
        IntentUtils.sendBroadcast(NookApplication.getContext(), intent)
    }

    @JvmStatic
    fun syncAll() {
        // triggerCloudSync returns as soon as its thread starts, so the sideload scan broadcast
        // does not wait for the cloud sync.
        triggerCloudSync()
        triggerSideloadScan()
    }
}
