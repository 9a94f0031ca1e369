/*
 * Listens, for as long as the host application runs, for package-install and full-removal
 * broadcasts and for external-storage app availability broadcasts. Package events are retargeted
 * at StallerService and queued as work with a numeric tag. Storage events update the SD card
 * setting and refresh the cached external storage path. onCreate registers one receiver under two
 * filters and onDestroy removes it, so onCreate must run first.
 */
package com.lorvoro.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bn.nook.util.IntentUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.downloads.admin.StallerService;

public class DownloadReceiverApplication implements NookApplication.SubApp {
    private static final String TAG = "DownloadReceiverApplication";
    private Application mApp;
    /**
     * Both filters share this receiver, so it dispatches on the action; the incoming intent itself
     * is reused as the queued work intent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                Log.d(TAG, "ACTION_PACKAGE_ADDED Intent received");
                intent.setClass(context, StallerService.class);
                // Tag 9 here and 10 below are the only difference between the two queued intents.
                intent.putExtra("DOWNLOADED VS INSTALLED", 9);
                StallerService.enqueueWork(context, intent);
            } else if (action.equals("android.intent.action.PACKAGE_FULLY_REMOVED")) {
                Log.d(TAG, "ACTION_PACKAGE_FULLY_REMOVED Intent received");
                intent.setClass(context, StallerService.class);
                intent.putExtra("DOWNLOADED VS INSTALLED", 10);
                StallerService.enqueueWork(context, intent);
            } else if ("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(action)
                    || "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE".equals(action)) {
                boolean sdCardAvailable = false;
                Log.d(TAG, action + " Intent received ");
                String[] changedPackages = intent.getStringArrayExtra("android.intent.extra.changed_package_list");
                // Without a changed-package list the method returns before the storage path is
                // re-cached.
                if (changedPackages == null) {
                    return;
                }
                int i = 0;
                while (true) {
                    if (i >= changedPackages.length) {
                        break;
                    } else if (changedPackages[i].contains("adaptivestoragesupport")) {
                        if (intent.getAction().equals("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE")) {
                            sdCardAvailable = true;
                        }
                        com.bn.nook.util.LaunchUtils.setSdCardEnabled(context, sdCardAvailable, null);
                        break;
                    } else {
                        i++;
                    }
                }
                // Runs for both storage actions whenever a list was present, even if no package
                // matched.
                com.bn.nook.util.LaunchUtils.cacheExternalStoragePath(context);
            }
        }
    };

    private void registerReceiver(Application application) {
        IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so this filter needs the scheme to match
        // them. The storage actions carry no data and get their own filter below, because a filter
        // with a scheme rejects intents that have no data.
        intentFilter.addDataScheme("package");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED");
        // Registered exported, so system broadcasts can reach this receiver.
        IntentUtils.registerReceiver(application, this.mReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
        intentFilter2.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
        IntentUtils.registerReceiver(application, this.mReceiver, intentFilter2);
    }

    @Override
    public void onCreate(Application application) {
        this.mApp = application;
        registerReceiver(this.mApp);
    }

    @Override
    public void onDestroy() {
        // One call removes the receiver from both filters registered in onCreate.
        this.mApp.unregisterReceiver(this.mReceiver);
    }
}
