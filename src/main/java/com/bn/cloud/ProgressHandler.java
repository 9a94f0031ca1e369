/*
 * Adapts the CloudErrorListener progress callback to a remote IProgressCallback, sending the
 * request id and the stage name as a string; with a null callback it does nothing, and remote
 * failures are logged, not rethrown.
 */
package com.bn.cloud;

import android.os.RemoteException;

import com.bn.nook.cloud.iface.Log;

import com.bn.cloud.CloudApi.CloudErrorListener;

class ProgressHandler implements CloudErrorListener{

    private IProgressCallback callback;

    ProgressHandler(IProgressCallback cb) {
        callback = cb;
    }

    @Override
    public void onProgress(BnCloudRequestProgress rischeduleProgress) {
        if(null == callback) {
            return;
        }
        Log.d("BnCloudRequest-PrgHndler", "BnCloudRequestProgress[" +
            rischeduleProgress +"]");
        try {
            callback.onProgress(rischeduleProgress.getId(), rischeduleProgress.getStage().toString());
        } catch (RemoteException e) {
            Log.d("BnCloudRequest-PrgHndler", "Unexpected", e);
        }
    }
}
