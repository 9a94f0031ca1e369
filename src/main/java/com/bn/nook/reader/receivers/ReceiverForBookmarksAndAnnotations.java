/*
 * Reacts to sync and migration broadcasts. A sync that reports annotations or bookmarks sets a
 * static flag that other code reads. A finished migration makes the given UgcTasks reload the
 * matching data and, when the success extra is false or missing, show the migration failed dialog.
 */
package com.bn.nook.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;

import reader.annotation.UgcTasks;

public class ReceiverForBookmarksAndAnnotations extends BroadcastReceiver {
    /**
     * Static, so one flag is shared by all receiver instances and outlives each of them.
     */
    private static boolean annotationsSynced;
    private UgcTasks syncHandler;

    public ReceiverForBookmarksAndAnnotations(UgcTasks syncHandler) {
        this.syncHandler = syncHandler;
    }

    public static boolean isSynced() {
        return annotationsSynced;
    }

    public static boolean consumeSynced() {
        // Reads and resets the flag: it returns true once after a sync, then false until the next
        // sync broadcast.
        boolean synced = annotationsSynced;
        annotationsSynced = false;
        return synced;
    }

    public void onReceive(Context context, Intent intent) {
        Log.d("ReceiverForBookmarksAndAnnotations", "onReceive: " + intent.getAction());
        if("com.bn.nook.intent.action.synced.data".equals(intent.getAction())) {
            if(intent.getBooleanExtra("com.bn.nook.intent.extra.synced.annotations", false) || intent.getBooleanExtra("com.bn.nook.intent.extra.synced.bookmarks", false)) {
                // The flag is only ever set here, never cleared, so a later sync that reports
                // neither kind of data leaves an earlier true in place.
                annotationsSynced = true;
            }
        } else if("com.bn.nook.intent.action.migrate.bookmarks.complete".equals(intent.getAction())) {
            this.syncHandler.reloadBookmarks(false);
            if(!intent.getBooleanExtra("com.bn.intent.extra.migrate.bookmarks.success", false)) {
                // The dialog gets true in the bookmark branch and false in the annotation branch.
                this.syncHandler.showMigrationFailedDialog(true);
            }
        } else if("com.bn.nook.intent.action.migrate.annotations.complete".equals(intent.getAction())) {
            this.syncHandler.reloadAnnotations(false);
            if(!intent.getBooleanExtra("com.bn.intent.extra.migrate.annotations.success", false)) {
                this.syncHandler.showMigrationFailedDialog(false);
            }
        }

    }
}
