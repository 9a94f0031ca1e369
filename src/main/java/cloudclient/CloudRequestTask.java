package cloudclient;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.CloudApi.CloudResponse;
import com.bn.gpb.GpbCommons;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.cloud.sync.SyncManager;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud.CloudServiceHandler;
import app.devicecontent.LocalCloudServiceHandler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends the cloud requests of one owner (the sync manager, the location manager, ...) through the
 * cloud request client and hands each answer back: the body of a successful request to
 * onResponse, a failed request with the server's error (when it sent one) to onRequestError, which
 * returns true when the user is to be told (a toast of getErrorTitle and getErrorMessage, or the
 * server's error text). The device stays awake from beginRequest (or acquire) to the matching
 * endRequest (or release).
 */
public abstract class CloudRequestTask {
    private static final AtomicLong requestCounter = new AtomicLong();

    private final Context context;
    private final BnCloudRequestClient client;
    private final String tag;
    private final PowerManager.WakeLock wakeLock;
    private CloudServiceHandler serviceHandler;

    public CloudRequestTask(Context context, BnCloudRequestClient client, String tag) {
        this.context = context;
        this.client = client;
        this.tag = tag;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm != null ? pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag) : null;
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(true);
        }
    }

    /** A failed request; true when the user is to be told of it. */
    protected abstract boolean onRequestError(long requestId, CloudResponse response, GpbCommons.Error error);

    /** The body of a successful request, with the identifier the request was sent under. */
    protected abstract void onResponse(long requestId, String requestIdStr, byte[] payload);

    /** Sends the request; returns the id the service gave it, or a value <= 0 when it was not sent. */
    public long sendRequest(final BnCloudRequest request) throws BnCloudServiceException {
        final String requestIdStr = request.getTag();
        return client.execute3(request, new CloudRequestListener() {
            @Override
            public void onResponse(CloudResponse response, byte[] body, byte[] errorBody) {
                deliver(response, requestIdStr, body, errorBody);
            }
        });
    }

    private void deliver(CloudResponse response, String requestIdStr, byte[] body, byte[] errorBody) {
        if (errorBody == null && response.isSuccess()) {
            onResponse(response.getId(), requestIdStr, body);
            return;
        }
        GpbCommons.Error error = null;
        if (errorBody != null) {
            try {
                error = GpbCommons.Error.parseFrom(errorBody);
            } catch (InvalidProtocolBufferException e) {
                Log.d(tag, "unparsable error body for " + response.command, e);
            }
        }
        logErrorResponse(response, error);
        if (onRequestError(response.getId(), response, error)) {
            showError(error);
        }
    }

    /** Title of the error shown to the user; none by default. */
    protected String getErrorTitle() {
        return null;
    }

    /** Text of the error shown to the user; the server's error text by default. */
    protected String getErrorMessage() {
        return null;
    }

    protected void logErrorResponse(CloudResponse response, GpbCommons.Error error) {
        Log.e(tag, "request failed: " + response + (error != null ? ", error " + error.getErrorCode() + ": " + error.getErrorDesc() : ""));
    }

    /** True for a failure status (non-zero), which the task reports to the user. */
    public boolean isHandledError(int status) {
        return status != 0;
    }

    private void showError(GpbCommons.Error error) {
        String title = getErrorTitle();
        String message = getErrorMessage();
        if (TextUtils.isEmpty(message) && error != null) {
            message = error.getErrorDesc();
        }
        final String text = TextUtils.isEmpty(title) ? message : TextUtils.isEmpty(message) ? title : title + ": " + message;
        if (!TextUtils.isEmpty(text)) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
        }
    }

    /** A new identifier for a request, unique in this process. */
    public String newRequestId() {
        return tag + "_" + requestCounter.incrementAndGet();
    }

    public void acquire() {
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void beginRequest() {
        acquire();
    }

    public void endRequest() {
        release();
    }

    /** Marks a sync as running for every cloud service handler. */
    public void beginSync() {
        CloudServiceHandler.isSyncing = true;
    }

    public void endSync() {
        CloudServiceHandler.isSyncing = false;
    }

    public Context getContext() {
        return context;
    }

    public ContentResolver getResolver() {
        return context.getContentResolver();
    }

    /** The cloud service this task runs in, or null when it runs elsewhere. */
    public CloudService getCloudService() {
        return context instanceof CloudService ? (CloudService) context : null;
    }

    public synchronized CloudServiceHandler getCloudServiceHandler() {
        if (serviceHandler == null) {
            serviceHandler = new LocalCloudServiceHandler();
        }
        return serviceHandler;
    }

    public BnCloudRequestClient getCloudClient() {
        return client;
    }

    /** The cloud service's sync manager, or null outside the service or before it has one. */
    public SyncManager getSyncManager() {
        CloudService service = getCloudService();
        return service != null ? service.getSyncManager() : null;
    }

    public boolean isOnUnmeteredNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()
                && !cm.isActiveNetworkMetered();
    }
}
