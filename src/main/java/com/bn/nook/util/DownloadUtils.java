/*
 * Download helpers that remove entries from the downloads provider and map product types to folder
 * paths under "/B&N Downloads/". A static flag defers a download-blocked error dialog until
 * showPendingError is called with a context.
 */
package com.bn.nook.util;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;

import downloads.DownloadsContract;

import app.resources5.StringResources;

import folders.AppFolder;

public abstract class DownloadUtils {
    /**
     * Set by setErrorPending and cleared once the dialog is shown, so a pending error is shown at
     * most once.
     */
    private static boolean errorPending;

    public static void showPendingError(Context context) {
        if (errorPending) {
            showDownloadBlockedDialog(context);
            errorPending = false;
        }
    }

    public static void removeDownloadEntry(Context context, String downloadPath, String ean) {
        String where = "_data = ?";
        int count = context.getContentResolver().delete(DownloadsContract.allDownloadsUri, where, new String[]{downloadPath});
        if (count <= 0) {
            Log.d("DownloadUtils", "Can't find entry in downloadDB (path): " + downloadPath);
            // Fallback when no row has this file path: rows whose title is ean followed by a dot
            // and any suffix are deleted, such as "123.epub" for ean "123".
            String ean2 = ean + ".%";
            String where2 = "title LIKE ?";
            int count2 = context.getContentResolver().delete(DownloadsContract.allDownloadsUri, where2, new String[]{ean2});
            if (count2 == 0) {
                Log.d("DownloadUtils", "Can't find entry in downloadDB (ean): " + ean);
            }
        }
    }

    public static String getDefaultDownloadPath() {
        return getDownloadPath(1);
    }

    /**
     * Only types 1, 2, 3 and 8 map to a folder; any other type returns null, so callers must
     * handle null.
     */
    public static String getDownloadPath(int productType) {
        if (productType == 1) {
            return "/B&N Downloads/" + AppFolder.type1Folder;
        }
        if (productType == 2) {
            return "/B&N Downloads/" + AppFolder.type2Folder;
        }
        if (productType == 3) {
            return "/B&N Downloads/" + AppFolder.type3Folder;
        }
        if (productType == 8) {
            return "/B&N Downloads/" + AppFolder.type8Folder;
        }
        return null;
    }

    public static void setErrorPending(boolean errorPending2) {
        errorPending = errorPending2;
    }

    public static void showDownloadBlockedDialog(Context context) {
        LaunchUtils.showErrorDialogWithFeedback(context, null, context.getString(StringResources.dialog_error_download_title), context.getString(StringResources.dialog_error_network_status_blocked_message), 0, "com.bn.DownloadAdminService.ErrorDomain #498", "", false);
    }
}
