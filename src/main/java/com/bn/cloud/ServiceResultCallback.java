/*
 * Callback tied to one fire-and-forget id. On a result it reports a success flag for that id to
 * the FireAndForgetQueue instance, if there is one, and it provides no binder.
 */
package com.bn.cloud;

import android.os.IBinder;

class ServiceResultCallback extends BlobCallbackBase {
    private long id;

    public ServiceResultCallback(long id) {
        this.id = id;
    }

    /**
     * True only when the status is ok and the given array is null.
     */
    private boolean isSuccessWithoutBody(RequestStatusParcel status, byte[] messageBuffer) {
        if (status.isOk() && messageBuffer == null) {
            return true;
        }
        return false;
    }

    @Override
    public void notifyResult(RequestStatusParcel status, byte[] messageBuffer, byte[] error) {
        boolean responseStatus = isSuccessWithoutBody(status, error);
        if (FireAndForgetQueue.getInstance() != null) {
            FireAndForgetQueue.getInstance().onResult(this.id, responseStatus);
        }
    }

    @Override
    public IBinder getBinder() {
        return null;
    }
}
