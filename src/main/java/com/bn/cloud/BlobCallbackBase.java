package com.bn.cloud;

import android.os.IBinder;

/**
 * Target that a request's status and response body are delivered to.
 */
abstract class BlobCallbackBase {
    /**
     * May return null once the result has been delivered, as BlobCallbackBinder does.
     */
    public abstract IBinder getBinder();

    public abstract void notifyResult(
            RequestStatusParcel status,
            byte[]body,
            byte[]extra);
}
