/*
 * Wraps a remote IBlobCallback so that a result is delivered at most once: notifyResult forwards
 * to onBlob and then drops the reference, so later calls return at once and getBinder then yields
 * null.
 */
package com.bn.cloud;

import android.os.IBinder;
import android.os.RemoteException;

class BlobCallbackBinder extends BlobCallbackBase {

    private volatile IBlobCallback callback;

    public BlobCallbackBinder(IBlobCallback callback) {
        super();
        this.callback = callback;
    }

    public IBinder getBinder() {
        synchronized(this) {
            return (callback == null) ? null : callback.asBinder();
        }
    }

    public synchronized void notifyResult(
            RequestStatusParcel status,
            byte[] body, byte[] extra) {
        if (callback == null) {
            return;
        }
        try {
            callback.onBlob(status, body, extra);
        } catch (RemoteException e) {
        } finally {
            callback = null;
        }
    }
}
