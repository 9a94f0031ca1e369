/*
 * Sets up the scanner side of the app at application start. It binds the scanner service and the
 * external storage sync service, hands each bound interface to one shared ScannerIntentReceiver,
 * and registers that receiver for sideload, sample, guide, sync and storage broadcasts. onCreate
 * has to run before onDestroy, which unbinds both connections and unregisters the receiver through
 * the stored Application.
 */
package com.lorvoro.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.scanner.ExternalStorageSyncService;
import com.lorvoro.scanner.IExternalStorageSyncService;
import com.lorvoro.scanner.IScannerService;
import com.lorvoro.scanner.ScannerIntentReceiver;
import com.lorvoro.scanner.ScannerService;

/**
 * The application class used to start the scanner service.
 */
public class ScannerServiceApplication implements NookApplication.SubApp {

    public static final String TAG = "ScannerServiceApplication";

    private Application mApp;

    private ScannerIntentReceiver mReceiver = new ScannerIntentReceiver();

    /**
     * Once bound, the receiver gets the scanner service interface; disconnection is only logged
     * and the receiver is given no replacement or null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mReceiver.setScannerService(IScannerService.Stub.asInterface(service));
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Same pattern for the sync service; both callbacks log the same text, so the log alone
     * doesn't show which service connected.
     */
    private ServiceConnection mExternalStorageSyncServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mReceiver.setSyncService(IExternalStorageSyncService.Stub.asInterface(service));
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
        }
    };

    @Override
    public void onCreate(Application app) {

        // Bind to the scanner service.
        Intent serviceIntent = new Intent();
        // BIND_AUTO_CREATE starts each service if it is not running and keeps it alive while
        // bound; the same Intent is retargeted by setClass for the second bind.
        serviceIntent.setClass(app, ScannerService.class);
        app.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Bind to the external storage sync service.
        serviceIntent.setClass(app, ExternalStorageSyncService.class);
        app.bindService(serviceIntent, mExternalStorageSyncServiceConnection, Context.BIND_AUTO_CREATE);

        // Stored for onDestroy, which unbinds and unregisters through this same Application.
        mApp = app;

        // Register the intent receiver to fire intents in the scanner service.
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.bn.nook.intent.GUIDE_DOWNLOAD_COMPLETED");
        receiverFilter.addAction("com.bn.nook.intent.SAMPLE_DOWNLOAD_COMPLETED");
        receiverFilter.addAction("com.bn.nook.intent.SAMPLE_DELETED");
        receiverFilter.addAction("com.bn.nook.intent.SCAN_SIDELOAD_FILE");
        receiverFilter.addAction("com.lorvoro.action.PROVISIONED");
        receiverFilter.addAction("com.bn.nook.intent.action.init.sync");
        receiverFilter.addAction("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
        receiverFilter.addAction("com.bn.nook.intent.GUIDE_GENERATE_GUIDE_COVER");
        receiverFilter.addAction("com.lorvoro.intent.ACTION_ADE_ACSM_EXTRACT");
        receiverFilter.addAction("com.bn.nook.intent.UPDATE_FILE_DOWNLOAD_TIME");
        // The custom actions share a filter with no data scheme, since a filter with a scheme
        // would not match intents that carry no data URI.
        IntentUtils.registerReceiver(app, mReceiver, receiverFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: URI for the volume, so this filter needs the file scheme
        // to match them.
        filter.addDataScheme("file");
        IntentUtils.registerReceiver(app, mReceiver, filter);

        // Mount and unmount get separate filters, all registered on the same receiver, so one
        // receiver sees every storage event.
        IntentFilter sdCardFilter = new IntentFilter();
        sdCardFilter.addDataScheme("file");
        sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        IntentUtils.registerReceiver(app, mReceiver, sdCardFilter);

        IntentFilter sdCardMountedFilter = new IntentFilter();
        sdCardMountedFilter.addDataScheme("file");
        sdCardMountedFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        IntentUtils.registerReceiver(app, mReceiver, sdCardMountedFilter);

        // External-applications broadcasts carry no data URI, so this filter sets no scheme.
        IntentFilter externalAppsFilter = new IntentFilter();
        externalAppsFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        IntentUtils.registerReceiver(app, mReceiver, externalAppsFilter);

        com.bn.nook.cloud.iface.Log.i(TAG, "register scan receiver");
    }

    @Override
    public void onDestroy() {
        // Each connection is nulled only after a successful unbind, so a failed unbind is logged
        // and a later onDestroy tries again.
        if (mServiceConnection != null) {
            try {
                mApp.unbindService(mServiceConnection);
                mServiceConnection = null;
            } catch (Exception e) {
                com.bn.nook.cloud.iface.Log.e(TAG, "unbindFailed e " + e.toString());
            }
        }
        if (mExternalStorageSyncServiceConnection != null) {
            try {
                mApp.unbindService(mExternalStorageSyncServiceConnection);
                mExternalStorageSyncServiceConnection = null;
            } catch (Exception e) {
                com.bn.nook.cloud.iface.Log.e(TAG, "unbindFailed e " + e.toString());
            }
        }
        // Cleared after unregistering, so a repeated onDestroy skips this step instead of
        // unregistering twice.
        if (mReceiver != null) {
            mApp.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

}
