/*
 * Routes three broadcast actions to background work and ignores any other action. A download
 * request is passed on only if it carries a base URL extra. Download requests and download control
 * intents go to DownloadAdminService, tagged 0 and 6 under "DOWNLOAD VS MEDIASCANNED".
 * Installation intents are redirected to StallerService, tagged 11 under "DOWNLOADED VS
 * INSTALLED", the key that StallerService dispatches on.
 */
package com.bn.nook.downloads.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;

public class DownloadNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("DownloadNotificationReceiver", "onReceive: " + action);
        if (action.equals("com.bn.nook.download.DOWNLOAD_REQUEST")) {
            if (!intent.hasExtra("com.bn.nook.download.req_base_url")) {
                Log.e("DownloadNotificationReceiver", "intent is missing Url");
                return;
            }
            // The tag is added to the received intent itself, so the service gets all of the
            // broadcast's original extras along with it.
            intent.putExtra("DOWNLOAD VS MEDIASCANNED", 0);
            DownloadAdminService.enqueueWork(context, intent);
        } else if (action.equals("com.bn.nook.download.DOWNLOAD_CONTROL")) {
            Log.d("DownloadNotificationReceiver", "Download control Intent received");
            intent.putExtra("DOWNLOAD VS MEDIASCANNED", 6);
            DownloadAdminService.enqueueWork(context, intent);
        } else if (action.equals("com.bn.nook.download.INSTALLATION")) {
            Log.d("DownloadNotificationReceiver", "ACTION_INSTALLATION Intent received");
            // The same intent is reused as the work item, with its target class and dispatch tag
            // rewritten.
            intent.setClass(context, StallerService.class);
            intent.putExtra("DOWNLOADED VS INSTALLED", 11);
            StallerService.enqueueWork(context, intent);
        }
    }
}
