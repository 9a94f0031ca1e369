/*
 * Subclasses SyncManager, passing the context and cloud request client to its constructor, and
 * supplies a fixed retry interval.
 */
package cloudsync

import android.content.Context
import com.bn.cloud.CloudApi.CloudResponse
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.GpbCommons
import com.bn.nook.cloud.sync.SyncManager

class StoreSyncManager(context: Context?, bncrSvcManager: BnCloudRequestClient) :
    SyncManager(context, bncrSvcManager) {

    /**
     * 15 * 60 * 1000 = 900,000 ms, which is 15 minutes.
     */
    private val shortSyncIntervalMs: Long = 15 * 60 * 1000L
    private val longSyncIntervalMs: Long = 30 * 60 * 1000L
    /**
     * Always 900,000 ms, no matter which request failed or how often.
     */
    override fun getRetryIntervalMillis(): Long = shortSyncIntervalMs

    override fun handleRequestResponse(
        requestId: Long,
        status: CloudResponse?,
        error: GpbCommons.Error?
    ): Boolean {
        TODO("Not yet implemented")
    }

    override fun onCloudResponse(requestId: Long, requestStrId: String?, responseBuffer: ByteArray?) {
        TODO("Not yet implemented")
    }
}
