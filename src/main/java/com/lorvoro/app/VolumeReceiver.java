/*
 * Keeps the cached external storage state in step with storage broadcasts. On mount it saves the
 * volume name, re-caches the path and asks for SD card folder access when needed; on unmount it
 * clears the name, the path and the stored SD card content URI. App init re-caches the path, and a
 * change to the adaptive storage package sets the SD card flag and then re-caches it.
 */
package com.lorvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.settings.SettingsAccessor;

public class VolumeReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // Volume URIs containing emulated are skipped, and the name is saved only while
            // EpdUtils reports disabled.
            if ((intent.getDataString() != null)
                    && !intent.getDataString().contains("emulated")) {
                if (!EpdUtils.isEnabled()) {
                    LaunchUtils.saveMountedVolumeName(intent.getDataString());
                }
            }

            LaunchUtils.cacheExternalStoragePath(context);

            // Ask for access to the SD card folder when it is still missing.
            if (!EpdUtils.isEnabled() &&
                    NookSystemUtils.needsSdCardFolderAccess(context, intent.getDataString())) {

                IntentUtils.requestSdCardAccess(context,
                        false,
                        "launch_sideload");
            }

        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            LaunchUtils.clearMountedVolumeName();
            LaunchUtils.setExternalStoragePath(context, null);
            // An empty string, not null, is stored for the SD card folder content URI.
            SettingsAccessor.setStringSetting(context, "contentUriNookFolderSDCard", "");
        } else if ("com.lorvoro.action.APP_INIT".equals(action)) {
            LaunchUtils.cacheExternalStoragePath(context);
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action) ||
                Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            // the adaptive storage package became available or unavailable
            String[] pkgList = intent.getStringArrayExtra(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // A broadcast without a package list is ignored and does not re-cache the path.
            if (pkgList == null) {
                return;
            }
            for (int i = 0; i < pkgList.length; i++) {
                // Matching is by substring and the loop stops at the first match, so one broadcast
                // sets the SD card flag at most once.
                if (pkgList[i].contains("adaptivestoragesupport")) {
                    if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
                        LaunchUtils.setSdCardEnabled(context, true, null);
                    } else if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
                        LaunchUtils.setSdCardEnabled(context, false, null);
                    }
                    break;
                }
            }
            LaunchUtils.cacheExternalStoragePath(context);
        }
    }
}
