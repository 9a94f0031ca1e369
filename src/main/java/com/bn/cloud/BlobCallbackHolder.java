/*
 * Pairs a client-side CloudRequestListener with a binder stub handed to the service. When the
 * service calls onBlob, the status is wrapped with this holder's key and passed to the listener
 * once, and the holder then removes itself from its BnCloudRequestClient. fail lets the client end
 * a request locally through the same one-shot path.
 */
package com.bn.cloud;

import com.bn.nook.cloud.iface.Log;

import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.CloudApi.CloudResponse;

/**
 * Used by BnCloudRequest client to maintain callback objects.
 *
 */
public class BlobCallbackHolder {

    private IBlobCallback callbackStub;
    private BnCloudRequestClient service;
    private final String key;
    private CloudRequestListener callback;

    protected BlobCallbackHolder(CloudRequestListener cb,
            BnCloudRequestClient svc, String reqkey) {
        super();
        service = svc;
        key = reqkey;
        callback = cb;
        callbackStub = new IBlobCallback.Stub () {
            @Override
            public void onBlob(RequestStatusParcel status, byte[] responseBody,
                    byte[] extra) {
                complete(new RequestStatusAdapter(getKey(), status),
                        responseBody, extra);
            }
        };
    }

    public String getKey() {
        return key;
    }

    public IBlobCallback getCallback() {
        return callbackStub;
    }

    /**
     * Synchronized so that a remote onBlob and a local fail racing each other deliver only one
     * response; whichever runs first clears callback and the other returns early.
     */
    private synchronized void complete(CloudResponse response,
            byte[] body, byte[]extra) {
        if (callback == null) {
            return;
        }

        // Set callback to null in any case, even if the callback throws
        try {
            callback.onResponse(response, body, extra);
        } catch (Throwable t) {
            Log.d("BlobCallbackHolder", "handle() exception", t);
        }
        service.removeSubscriber(this);
        callback = null;
    }

    public void fail(CloudResponse response) {
        complete(response, null, null);
    }

}
