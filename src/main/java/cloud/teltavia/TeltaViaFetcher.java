/*
 * Fetches and tracks the TeltaVia request. fetch queues the retry and claims the fetch under the
 * object's lock, then sends from a new thread. The answer arrives through the base task's
 * onResponse or onRequestError, and both of these, like a send that never started, end in
 * finishFetch. finishFetch clears the claim, records success and continues every queued download.
 * The pending list and both flags are only touched while holding this.
 */
package cloud.teltavia;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudResponse;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbPurchase.TeltaViaRequestV1;
import com.bn.gpb.account.GpbPurchase.TeltaViaResponseV1;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.google.protobuf.InvalidProtocolBufferException;

import app.drm.DrmResult;
import cloudclient.CloudRequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the account's hashes that unlock protected books (the TeltaVia command). A download
 * that failed for want of them comes with its retry info, and is continued once the fetch is over,
 * whatever its outcome, so that a second failure is reported to the user.
 */
public class TeltaViaFetcher extends CloudRequestTask {
    private static final String TAG = "TeltaViaFetcher";
    /**
     * Downloads to continue after the running fetch ends; it is guarded by this.
     */
    private final List<DrmResult> pendingRetries = new ArrayList<>();
    /**
     * Set only by a successful fetch and never cleared, so later calls skip unless forceFetch is
     * given.
     */
    private boolean fetched;
    /**
     * True from the claim in fetch until finishFetch, which keeps at most one request in flight.
     */
    private boolean fetching;

    private TeltaViaFetcher(CloudService service, BnCloudRequestClient client) {
        super(service, client, TAG);
    }

    public static TeltaViaFetcher create(CloudService service, BnCloudRequestClient client) {
        return new TeltaViaFetcher(service, client);
    }

    /**
     * Sends the request, unless one is running or, without forceFetch, one has already succeeded.
     */
    public void fetch(boolean forceFetch, DrmResult retryInfo) {
        synchronized (this) {
            if (retryInfo != null && !retryInfo.isEanEmpty()) {
                pendingRetries.add(retryInfo);
            }
            // The retry is queued before this check, so a fetch that is already running continues
            // it when it finishes.
            if (fetching || (fetched && !forceFetch)) {
                Log.d(TAG, "fetch: skipped, fetching = " + fetching + ", fetched = " + fetched);
                return;
            }
            fetching = true;
        }
        new Thread("TeltaViaFetchThread") {
            @Override
            public void run() {
                BnCloudRequest request = new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "TeltaVia", "1",
                        TeltaViaRequestV1.newBuilder().build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH);
                try {
                    beginRequest();
                    // A result of zero or less means no answer will ever arrive, so finishFetch is
                    // called here to release the claim.
                    if (sendRequest(request) <= 0) {
                        finishFetch(false);
                    }
                } catch (BnCloudServiceException e) {
                    Log.e(TAG, "fetch: request failed", e);
                    finishFetch(false);
                } finally {
                    // This releases the wake lock as soon as sendRequest returns, not when the
                    // answer arrives.
                    endRequest();
                }
            }
        }.start();
    }

    @Override
    protected void onResponse(long requestId, String requestIdStr, byte[] payload) {
        try {
            // The response is parsed only to check that it is well-formed; its contents are not
            // used here.
            TeltaViaResponseV1.parseFrom(payload);
            finishFetch(true);
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "onResponse: unparsable response", e);
            finishFetch(false);
        }
    }

    @Override
    protected boolean onRequestError(long requestId, CloudResponse response, GpbCommons.Error error) {
        finishFetch(false);
        // Returning false means no toast is shown; a second failure of the continued download is
        // what the user sees.
        return false;
    }

    private void finishFetch(boolean success) {
        List<DrmResult> retries;
        synchronized (this) {
            fetching = false;
            // The OR keeps an earlier success when a later forced fetch fails.
            fetched |= success;
            // The list is copied and cleared under the lock, but downloads are continued outside
            // it, so a new fetch can queue retries meanwhile.
            retries = new ArrayList<>(pendingRetries);
            pendingRetries.clear();
        }
        Log.d(TAG, "finishFetch: success = " + success + ", continuing " + retries.size() + " download(s)");
        for (DrmResult retry : retries) {
            CloudHandler.continueDownload(getContext(), retry.getEan());
        }
    }
}
