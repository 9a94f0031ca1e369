/*
 * Bridges the shared download manager and the sync broadcast to a web page through
 * DownloadListener2. The constructor builds a selection callback for progress and state changes
 * and a receiver for the synced-data action, then registers both against a weakly held context.
 * dispose, which calls unregister, removes them again. The query methods read the manager's state
 * for one EAN, and events for the 'ota' EAN are never forwarded.
 */
package web;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.cloud.CloudUtils;
import app.cursor.PurchaseDownloadInstallManager;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import java.lang.ref.WeakReference;

public class WebDownloader {

    public interface DownloadListener2 {
        void onProgress(String ean, int percent);
        void onStateChanged(String ean, String state);
        void onSynced();
    }

    /**
     * Held weakly so this object does not keep the context alive; register, unregister and
     * onDownloadProgress do nothing once the context has been collected.
     */
    private WeakReference contextRef;
    private PurchaseDownloadInstallManager downloadManager;
    private SelectionListener downloadCallback;
    private BroadcastReceiver syncReceiver;
    private DownloadListener2 listener;

    public WebDownloader(Context context, final DownloadListener2 listener) {
        contextRef = new WeakReference(context);
        this.listener = listener;
        downloadManager = PurchaseDownloadInstallManager.getInstance();
        downloadCallback = new SelectionListener() {
            @Override
            public void onCountChanged(String ean, int percent) {
                Log.d("Web_Downloader", "ean="+ean+" prog="+percent);
                if(!"ota".equals(ean)) {
                    listener.onProgress(ean, percent);
                }
            }

            @Override
            public void onStateUpdate(String ean, DownloadState state) {
                // percent is used only in the log line; the listener receives just the state's
                // enum name.
                int percent =  downloadManager.getProgress(ean);
                Log.d("Web_Downloader", "ean="+ean+" state="+state+" prog="+percent);
                if(!"ota".equals(ean)) {
                    listener.onStateChanged(ean, state.name());
                }
            }

        };
        downloadCallback.selectAll();

        syncReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean productsSynced = intent.getBooleanExtra("com.bn.nook.intent.extra.synced.products", false);
                boolean entSynced = intent.getBooleanExtra("com.bn.nook.intent.extra.synced.entitlements", false);
                Log.d("Web_Downloader", "Synced products=" + productsSynced + " ent=" + entSynced);
                // Either extra set to true triggers a single onSynced call. Both extras default to
                // false, so a broadcast carrying neither is ignored.
                if(productsSynced || entSynced) listener.onSynced();
            }
        };
        // register runs last so that both callbacks and the listener are in place before the
        // manager or the system can invoke them.
        register();
    }

    public void dispose() {
        unregister();
    }

    /**
     * Returns early while the EAN is in any state that isDownloading counts as active, so a sync
     * is requested only for items that are not mid-download.
     */
    public void onDownloadProgress(String ean, int percent) {

        if(isDownloading(ean)) {
            return;
        }
        Context context = (Context)contextRef.get();
        if(context == null) return;
        CloudUtils.syncProductType(context, ean, percent);


    }

    public String getDownloadStatus(String ean) {
        return downloadManager.getPackageName(ean);
    }

    // returns 100 once the download or install has succeeded
    public int getProgressPercent(String ean) {
        // Any other state, including a failure, reports the manager's raw progress value.
        DownloadState state = downloadManager.getState(ean);
        if(state == DownloadState.DOWNLOAD_SUCCEEDED || state == DownloadState.APP_INSTALL_SUCCEEDED) return 100;
        return downloadManager.getProgress(ean);
    }

    public String getProgressText(String ean) {
       return downloadManager.getFilePath(ean);
    }

    /**
     * Uses the same rule as getProgressPercent, so a raw progress of exactly 100 also counts as
     * complete in any state.
     */
    public boolean isComplete(String ean) {
        return (getProgressPercent(ean) == 100);
    }

    /**
     * Paused, requested and app-installing states all count as downloading, not just active
     * transfer.
     */
    public boolean isDownloading(String ean) {
        DownloadState state = downloadManager.getState(ean);
        return (state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOAD_PAUSE || state == DownloadState.DOWNLOAD_REQUESTED || state == DownloadState.APP_INSTALLING);
    }

    public boolean isPurchased2(String ean) {
        DownloadState state = downloadManager.getState(ean);
        return state.isPurchased();
    }

    /**
     * With an Activity context the callback removal is queued while the receiver is removed at
     * once. An IllegalArgumentException, such as the one raised for a receiver that is no longer
     * registered, is ignored, so repeated calls do not throw.
     */
    public void unregister() {
        Context context = (Context)contextRef.get();
        if(context != null) {
            try {
                // The callback is removed on the UI thread only for an Activity context. With any
                // other context it is removed on the calling thread.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadManager.unregisterCallback(downloadCallback);
                        }
                    });
                } else {
                    downloadManager.unregisterCallback(downloadCallback);
                }
                context.unregisterReceiver(syncReceiver);
            } catch (IllegalArgumentException e) {}
        }
    }

    public void register() {
        Context context = (Context)contextRef.get();
        if(context != null) {
            downloadManager.registerCallback(context, downloadCallback);
            IntentUtils.registerReceiver(context, syncReceiver, new IntentFilter("com.bn.nook.intent.action.synced.data"));
        }
    }
}
