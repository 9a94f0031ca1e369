package com.bn.cloud;

import android.content.Context;

import com.bn.cloud.CloudApi.CloudErrorListener;

/**
 * The request of the dummy-data mode: instead of calling the server it answers with the response
 * GpbResponseStore holds for the same command and version, and fails with -3 (empty response) when
 * none was recorded.
 */
class CloudRequestTask extends CloudRequest {
    private final RequestListener listener;

    public CloudRequestTask(Context context, BnCloudRequest requestSpec, RequestListener listener, BlobCallbackBase session, CloudErrorListener sink) {
        super(context, requestSpec, listener, session, sink);
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart(this);
        BnCloudRequest spec = getRequestSpec();
        byte[] response = GpbResponseStore.getResponse(spec.getCommand(), spec.getVersion());
        if (response == null) {
            complete(-3, null, null, null);
        } else {
            complete(0, response, null, null);
        }
    }
}
