/*
 * Broadcast receiver that forwards every received intent to two services. The scanner service gets
 * the original intent and the sync service gets a copy. While a service has not been set, intents
 * meant for it are kept in a list. The list is replayed in arrival order when the matching setter
 * is called. Each forward has its own try block, so a failure delivering to one service does not
 * stop delivery to the other.
 */
package com.lorvoro.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class ScannerIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "ScannerIntentReceiver";

    private IScannerService mScannerService;
    private IExternalStorageSyncService mExternalStorageSyncService;

    /**
     * Raw lists of intents received before each service was set, kept in arrival order.
     */
    private ArrayList mPendingScanIntents = new ArrayList();
    private ArrayList mPendingSyncIntents = new ArrayList();

    /**
     * Replays queued intents in order. A RemoteException stops the replay, but the list is still
     * cleared, so the unsent intents are dropped.
     */
    public void setSyncService(IExternalStorageSyncService service) {
        mExternalStorageSyncService = service;
        if (mPendingSyncIntents.size() > 0) {
            try {
                Iterator iter = mPendingSyncIntents.iterator();
                while (iter.hasNext()) {
                    mExternalStorageSyncService.handleSyncIntent((Intent)iter.next());
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Exception e: " + e);
            }
            mPendingSyncIntents.clear();
        }
    }

    /**
     * Same replay as setSyncService: on a RemoteException the remaining queued intents are cleared
     * unsent.
     */
    public void setScannerService(IScannerService service) {
        mScannerService = service;
        if (mPendingScanIntents.size() > 0) {
            try {
                Iterator iter = mPendingScanIntents.iterator();
                while (iter.hasNext()) {
                    mScannerService.handleScanIntent((Intent)iter.next());
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Exception e: " + e);
            }
            mPendingScanIntents.clear();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Received action: " + intent.getAction());
        // The copy gives the sync service its own Intent object, separate from the one handed to
        // the scanner.
        Intent syncbroadcast = new Intent(intent);
        try {
            if (mScannerService != null) {
                mScannerService.handleScanIntent(intent);
            } else {
                mPendingScanIntents.add(intent);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        try {
            if (mExternalStorageSyncService != null) {
                mExternalStorageSyncService.handleSyncIntent(syncbroadcast);
            } else {
                mPendingSyncIntents.add(syncbroadcast);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }
}
