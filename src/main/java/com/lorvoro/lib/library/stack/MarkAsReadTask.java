package com.lorvoro.lib.library.stack;

import android.content.Context;
import android.os.AsyncTask;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.util.RefreshUtils;

import reader.annotation.LrpSyncController;

/**
 * Marks one product finished, or not finished, for a profile in the background, the way the
 * manage screen's read-status action does; then the library is told to refresh, an app sync is
 * asked for, and the callback runs on the main thread.
 */
class MarkAsReadTask extends AsyncTask<Void, Void, Void> {
    private final boolean finished;
    private final String ean;
    private final long profileId;
    private final Runnable onDone;

    MarkAsReadTask(boolean finished, String ean, long profileId, Runnable onDone) {
        this.finished = finished;
        this.ean = ean;
        this.profileId = profileId;
        this.onDone = onDone;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (finished) {
            LrpSyncController.markLrpRead(ean, profileId, false);
        } else {
            LrpSyncController.saveLrp(ean, profileId, false);
        }
        Context context = NookApplication.getContext();
        RefreshUtils.sendRefreshBroadcast(context);
        CloudHandler.triggerAppSync(context, -1);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
