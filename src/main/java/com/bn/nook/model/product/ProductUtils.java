/*
 * Static helpers that move library products between the cloud, the device and the screen. They
 * look products up by EAN, cursor row or file path; start, pause, resume and cancel downloads;
 * remove local copies; change locker and archive status; and start audiobook playback. Without
 * Wi-Fi, the download entry points can first ask the user in a dialog, whose buttons call back
 * into startStoreDownload or downloadAudiobook. Consent for an EAN is stored as a row in the
 * downloads provider's user-trigger table. Most other work is done by broadcasting intents and by
 * content-provider updates keyed by EAN, file path and profile. Static state is shared by every
 * caller: two cursor-row caches, the downloadStarted flag and the one restriction dialog.
 */
package com.bn.nook.model.product;

import nook.data.DownloadState;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;
import android.widget.Toast;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.sideloaded.SideLoadedItem;
import com.bn.nook.util.BookDirectories;
import com.bn.nook.util.ContentUtil;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.DownloadUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.LruMap;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ReadingStatusStore;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.view.NookAlertDialog;

import app.resources5.StringResources;
import app.cursor.PurchaseDownloadInstallManager;
import app.product.cursor.ProductCache;
import app.entitlements.ProfileManager;
import app.cloud.CloudUtils;
import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksManager;
import app.support.FileUtils2;
import downloads.DownloadsContract;
import drm.SideLoadingUtils;
import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;
import packages.AppPackages;
import debug.DebugConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

// Shared helper methods for NOOK product operations.
public abstract class ProductUtils {

    /**
     * Caches LockerProduct snapshots by cursor and row for getCachedParcelableProduct, holding at
     * most 512 entries. clearCachedProducts drops only the entries whose cursor is null or closed,
     * and every access is made while holding this map's lock.
     */
    private static LruMap<CursorKey, ParcelableProduct> productCache = new LruMap<CursorKey, ParcelableProduct>(512);
    /**
     * Caches PurchasableProduct snapshots by cursor and row for getCachedProduct, holding at most
     * 512 entries. clearProductDataCache empties it completely.
     */
    private static LruMap<CursorKey, ParcelableProduct> productDataCache = new LruMap<CursorKey, ParcelableProduct>(512);
    /**
     * Set to false at the start of startDownloadChecked and triggerDownloadWithUserConfirm. Set to
     * true only when startStoreDownload runs, or when downloadAudiobook passes its limit check.
     * The dialog helpers return it, so their result is whatever the flag holds when the dialog has
     * been shown.
     */
    private static boolean downloadStarted;
    /**
     * The restriction dialog that is on screen, or null. showDownloadLimitDialog reads and writes
     * it only from main-thread runnables, so at most one such dialog is shown at a time.
     */
    private static NookAlertDialog restrictionDialog = null;

    /**
     * Inserts a row for the EAN with allow_using_cell_net set into the user-trigger table.
     * triggerDownloadWithCellularCheck counts these rows, so after one insert later large
     * downloads of that EAN skip the dialog.
     */
    private static void allowCellularForEan(Context context, String ean) {
        ContentValues values = new ContentValues();
        values.put("ean", ean);
        values.put("allow_using_cell_net", true);
        context.getContentResolver().insert(DownloadsContract.userTriggerInfoUri, values);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The dialog's "just once" button. It records consent before sending the pause control and
     * then calling the listener, so the consent row exists before the caller's follow-up runs.
     */
    private static void confirmCellularDownload(Context context, String ean, OnCellularDownloadListener listener, DialogInterface dialog, int which) {
        allowCellularForEan(context, ean);
        pauseDownload(context, ean);
        listener.onDownloadConfirmed();
    }

    /**
     * Only non-audiobooks get a consent row. Audiobooks then go to downloadAudiobook and
     * everything else goes to startStoreDownload. Any exception is logged rather than thrown,
     * because this runs inside a dialog click handler.
     */
    private static void confirmWifiDownload(ProductModel product, Context context, String ean, String filePath, DialogInterface dialog, int which) {
        if (!product.isAudiobook()) {
            allowCellularForEan(context, ean);
        }
        try {
            if (product.isAudiobook()) {
                downloadAudiobook(context, product, filePath);
            } else {
                startStoreDownload(context, ean, product, filePath);
            }
        } catch (Exception exception) {
            Log.d("Products", "download()", exception);
        }
    }

    /**
     * Download button of the cellular dialog. Every product is passed to downloadAudiobook here,
     * whatever its type, and failures are only logged.
     */
    private static void downloadAfterConfirm(Context context, ProductModel product, String filePath, DialogInterface dialog, int which) {
        try {
            downloadAudiobook(context, product, filePath);
        } catch (Exception exception) {
            Log.d("Products", "download()", exception);
        }
    }

    /**
     * Sets downloadStarted before syncing. Samples and bundled items trigger a full device-content
     * sync, which ignores filePath. Other products are synced one by one with their format and
     * filePath.
     */
    public static void startStoreDownload(Context context, String ean, ProductModel product, String filePath) {
        downloadStarted = true;
        if (product.isSampleOrBundled()) {
            CloudUtils.syncDeviceContent(context);
        } else {
            CloudUtils.syncProductWithOptions(context, ean, product.getFormat(), false, filePath);
        }
    }

    /**
     * Enforces a limit of three concurrent audiobook downloads. The count covers EANs in the
     * downloaded list whose state is DOWNLOAD_REQUESTED or DOWNLOADING. For example, two
     * DOWNLOADING plus one DOWNLOAD_REQUESTED gives 3, so the limit dialog is shown and no intent
     * is sent.
     */
    public static void downloadAudiobook(Context context, ProductModel product, String filePath) {
        int downloadCount = 0;
        List<String> downloadedEanList = AudioBookUtils.getDownloadedEanList(context);
        for (String ean : downloadedEanList) {
            DownloadState state = PurchaseDownloadInstallManager.getInstance().getState(ean);
            Log.d("Products", "state = " + state);
            if (DownloadState.DOWNLOAD_REQUESTED == state || DownloadState.DOWNLOADING == state) {
                downloadCount = downloadCount + 1;
            }
        }
        Log.d("Products", " Current Download Count = " + downloadCount);
        if (downloadCount >= 3) {
            Log.d("Products", " Download limit reached. Show download restriction dialog");
            showDownloadLimitDialog(context);
        } else {
            Log.d("Products", "Download limit not reached. Going ahead with download");
            // The flag is set only on this branch, so a blocked download leaves it false for
            // callers that return it.
            downloadStarted = true;
            // Two broadcasts go out, in this order: a download event with code 0 for the EAN taken
            // from getPath(), then the download request. The request carries the product, part
            // number 0 and the content path. The cast to ParcelableProduct throws
            // ClassCastException for any other ProductModel.
            Intent eventIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event");
            eventIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", product.getPath());
            eventIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", 0);
            IntentUtils.sendIntent(context, eventIntent);
            Intent downloadIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
            downloadIntent.putExtra("extra_product", (ParcelableProduct) product);
            downloadIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", 0);
            downloadIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.content.path", filePath);
            IntentUtils.sendIntent(context, downloadIntent);
        }
    }

    /**
     * Common sender for pause (control 0), resume (1) and cancel (2). A null EAN is passed through
     * unchanged; that is how pauseAllDownloads and resumeAllDownloads address every download.
     */
    private static void sendDownloadControl(Context context, String ean, int control) {
        Intent controlIntent = new Intent("com.bn.nook.download.DOWNLOAD_CONTROL");
        controlIntent.putExtra("com.bn.nook.download.ean", ean);
        controlIntent.putExtra("com.bn.nook.download.EXTRA_CONTROL", control);
        IntentUtils.sendIntent(context, controlIntent);
    }

    /**
     * Tested by class-name substring, so any Activity whose class name contains
     * ManageStorageActivity counts. A non-Activity context always yields false.
     */
    private static boolean isComingFromManageStorage(Context context) {
        if (context instanceof Activity) {
            String className = ((Activity) context).getClass().getName();
            Log.d("Products", " ClassName: " + className);
            if (className.contains("ManageStorageActivity")) {
                return true;
            }
        } else {
            Log.d("Products", "isComingFromManageDownload : context is not activity");
        }
        return false;
    }

    private static boolean isPartiallyDownloadedAudiobook(ProductModel product) {
        return product.isAudiobook() && product.isPartDownloaded();
    }

    /**
     * Reads the password_protect preference from the shop package's preferences with mode 4. If
     * that package can't be found, the method falls back to true, so unlockProduct refuses and
     * shows the permission dialog.
     */
    private static boolean isPasswordProtected(Context context) {
        boolean protectedFlag = true;
        try {
            protectedFlag = context.createPackageContext(AppPackages.SHOP_PACKAGE, 0).getSharedPreferences("ShopPreferences", 4).getBoolean("password_protect", false);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.w("Products", exception);
        }
        return protectedFlag;
    }

    private static boolean showCellularConfirmDialog(Context context, String ean, ProductModel product, String filePath, Activity activity) {
        // With no context there is nothing to show, so the method just reports the current flag.
        if (context == null) {
            return downloadStarted;
        }
        // A length of zero or less selects the Wi-Fi-only message. Otherwise the message includes
        // the size formatted by Formatter.formatFileSize.
        long fileLength = product.getFileLength();
        String message = fileLength <= 0 ? context.getString(StringResources.wifi_only_dialog_message) : context.getString(StringResources.cellular_only_dialog_message, new Object[]{Formatter.formatFileSize(context, fileLength)});

        // Only an Activity can host the dialog. Any other context opens the size-limit activity
        // with the product instead, which throws ClassCastException if the product isn't a
        // ParcelableProduct.
        if (context instanceof Activity) {
            try {
                // The negative button starts the download through downloadAfterConfirm, and the
                // positive button only cancels. Either way, dismissing finishes the optional
                // activity, so the calling screen closes whether the user agrees or not.
                new NookAlertDialog.Builder(context).setTitle5(StringResources.cellular_only_dialog_title).setMessage2(message).setNegativeButton(StringResources.btn_download, (dialog, which) -> downloadAfterConfirm(context, product, filePath, dialog, which)).setPositiveButton(StringResources.wifi_only_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }).show3();
            } catch (WindowManager.BadTokenException exception) {
                Log.d("Products", "Can't find window token, looks like activity is finished");
            }
        } else {
            LaunchUtils.openSizeLimitActivity(context, (ParcelableProduct) product);
        }
        return downloadStarted;
    }

    /**
     * isLargeFile only picks the message text: the normal Wi-Fi-only message, or the variant for
     * an unknown file size. The "just once" button hands off to confirmWifiDownload, the other
     * button cancels, and dismissal finishes the optional activity.
     */
    private static boolean showWifiConfirmDialog(Context context, String ean, ProductModel product, String filePath, Activity activity, boolean isLargeFile) {
        int messageResId = isLargeFile ? StringResources.wifi_only_dialog_message : StringResources.wifi_only_dialog_message_file_size_unknown;
        try {
            new NookAlertDialog.Builder(context).setTitle5(StringResources.wifi_only_dialog_title).setMessageResource(messageResId).setNeutralButton(StringResources.wifi_only_dialog_just_once, (dialog, which) -> confirmWifiDownload(product, context, ean, filePath, dialog, which)).setPositiveButton(StringResources.wifi_only_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }).show3();
        } catch (WindowManager.BadTokenException exception) {
            Log.d("Products", "Can't find window token, looks like activity is finished");
        }
        return downloadStarted;
    }

    /**
     * Shows nothing when the caller is the manage-storage screen. Otherwise the work is posted to
     * the main looper, because downloadAudiobook may run on any thread.
     */
    private static void showDownloadLimitDialog(Context context) {
        if (isComingFromManageStorage(context)) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted runnable, on the main thread, so two limit hits in a
                // row produce only one dialog.
                if (getRestrictionDialog() != null) {
                    return;
                }

                NookAlertDialog dialog = new NookAlertDialog.Builder(context).setTitle4(context.getString(StringResources.audiobook_download_error_title)).setMessage2(context.getString(StringResources.audiobook_download_restriction_dialog)).setNegativeButton(context.getString(StringResources.ok), (dialog1, which) -> dialog1.cancel()).show3();
                // Clearing the field on dismissal lets the next limit hit show a new dialog.
                dialog.setOnDismissListener(dialog1 -> setRestrictionDialog(null));
                setRestrictionDialog(dialog);
            }
        });
    }

    /**
     * Posted to the main looper like the limit dialog. The first button opens the shop settings,
     * where the password protection is set, and the second only cancels.
     */
    private static void showPermissionDeniedDialog(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new NookAlertDialog.Builder(context).setTitle4(context.getString(StringResources.permission_denied)).setMessage2(context.getString(StringResources.delete_protected)).setNegativeButton(context.getString(StringResources.go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonLaunchUtils.openShopSettings(context);
                    }
                }).setPositiveButton(context.getString(android.R.string.cancel), (dialog1, which) -> dialog1.cancel()).show3();
            }
        });
    }

    public static void cancelDownload(Context context, String ean) {
        sendDownloadControl(context, ean, 2);
    }

    /**
     * Reads a snapshot from the library database by EAN and keeps it only if isRentable() is true.
     * activate() is called on any product that was found, even when null is returned because it
     * isn't rentable.
     */
    public static ParcelableProduct findParcelableProduct(Context context, String ean) {
        ProductModel product = getProductFromDatabase(context, ean);
        ParcelableProduct parcelable = null;
        if (product != null) {
            if (product.isRentable()) {
                parcelable = ParcelableProduct.fromProduct(product);
            }
            product.activate();
        }
        return parcelable;
    }

    public interface OnCellularDownloadListener {
        void onDownloadConfirmed();
    }

    /**
     * Package-private accessors that showDownloadLimitDialog's runnable uses for the single
     * restriction dialog.
     */
    static NookAlertDialog getRestrictionDialog() {
        return restrictionDialog;
    }

    static void setRestrictionDialog(NookAlertDialog dialog) {
        restrictionDialog = dialog;
    }

    public static void resumeAllDownloads(Context context) {
        resumeDownload(context, null);
    }

    /**
     * Returns false without changing anything when the product isn't user-downloadable. App
     * products get an uninstall request for their open target and return true right away. Every
     * other product loses its local file, its path column, its download entry or audiobook data,
     * and its cached copy. Auto-download is also switched off for the EAN.
     */
    public static boolean removeFromDevice(Context context, ProductModel product) {
        if (!product.isUserDownloadable(context)) {
            return false;
        }
        if (product.isAudiobook()) {
            AudiobooksManager.resetBook(product.getPartId());
        }
        if (product.isAppProduct()) {
            IntentUtils.sendIntent(context, new Intent("com.bn.action.REQUEST.BNUNINSTALL").putExtra("pkg.uninstallation.name", product.getOpenTarget()));
            return true;
        }

        String localFilePath = product.getLocalFilePath();
        boolean deleted = false;
        // Audiobook files are not deleted here; they are removed through deleteAudiobook further
        // down, so for audiobooks deleted stays false.
        if (!product.isAudiobook()) {
            deleted = FileUtils2.deletePath(localFilePath);
            Log.d("Products", "isDeleted : " + deleted);
        }

        boolean paused = false;
        // A paused download is also cancelled by its EAN, using the application context rather
        // than the caller's.
        if (product.isDownloadPaused()) {
            cancelDownload(NookApplication.getContext(), product.getPath());
            paused = true;
        }

        // Matches product rows by the old local path and nulls that path. Audiobooks also get
        // their progress reset and the part-downloaded flag cleared.
        Uri uri = ProductUris.PRODUCTS_URI;
        String where = "_data=?";
        String[] args = new String[]{localFilePath};
        ContentValues values = new ContentValues();
        values.put("_data", (String) null);

        if (product.isAudiobook()) {
            values.put("downloadProgress", 0);
            values.put("isPartDownloaded", false);
        }

        // Runs before the download entry is removed and before the file-removed callback, while
        // rows still hold the old path.
        int result = context.getContentResolver().update(uri, values, where, args);

        Uri clientEntitlementUri = ClientEntitlementUris.EXTERNAL_CONTENT_URI;
        // A profile id of 0 is handled below by updating every client entitlement row for the EAN
        // instead of only the current profile's.
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        String ean = product.getPath();
        values.clear();
        // skipAutoDownload is set so the EAN is not downloaded again automatically after this
        // removal.
        values.put("skipAutoDownload", 1);

        if (!product.isAudiobook()) {
            DownloadUtils.removeDownloadEntry(context, localFilePath, ean);
        } else {
            deleteAudiobook(context, product.getPartId(), product.getPath(), product.getFileId());
        }

        if (profileId != 0) {
            where = "ean=? AND profileId=?";
            args = new String[]{ean, Long.toString(profileId)};
            context.getContentResolver().update(clientEntitlementUri, values, where, args);
        } else {
            where = "ean=?";
            args = new String[]{ean};
            context.getContentResolver().update(clientEntitlementUri, values, where, args);
        }

        // Evicts the EAN under the current profile so later lookups don't return the stale cached
        // product.
        ProductCache.INSTANCE.evictWithProfile(ean, profileId);

        // A product counts as epib when its launcher type is exactly "epib" or its path merely
        // contains that text. For those, the open-history log entry and the extracted folder are
        // removed.
        boolean isEpib = (!TextUtils.isEmpty(product.getLauncherType()) && product.getLauncherType().equals("epib")) ||
                localFilePath.contains("epib");

        if (isEpib) {
            try {
                String historyLogFile = NookApplication.getMainFilePath() + "/epib/logs/epib_open_history.log";
                List<String> historyLogs = FileUtils2.readLines(historyLogFile);

                String fileName = FileUtils2.getFileName(localFilePath);
                // The folder name is the file name up to its last dot, with the remaining dots
                // turned into underscores. For example, book.v2.epib gives book.v2 and then the
                // folder book_v2 under the epib directory.
                int idx = fileName.lastIndexOf(".");
                String folderName = fileName.substring(0, idx);

                // The history log is rewritten only when it contained this file
                for (String logEntry : historyLogs) {
                    if (logEntry.equals(localFilePath)) {
                        // Removing the entry inside the for-each loop is followed at once by
                        // break, so the iterator is never advanced over the changed list.
                        historyLogs.remove(logEntry);
                        FileUtils2.writeLinesWorldWritable(NookApplication.getMainFilePath() + "/epib/logs/epib_open_history.log", false, historyLogs);
                        break;
                    }
                }

                String epibFolder = folderName.replaceAll("\\.", "_");
                if (DebugConfig.DEBUG) {
                    Log.d("Products", "removeFromDevice: Delete epib directory: " + epibFolder);
                }
                FileUtils2.deleteDirectory(new File(NookApplication.getMainFilePath() + "/epib/" + epibFolder));
            } catch (IOException exception) {
                if (DebugConfig.DEBUG) {
                    Log.d("Products", "removeFromDevice: " + exception.toString());
                }
            }
        }

        // Deletes every file in the salt directory whose name starts with the product's file name.
        // Any failure, including a missing listing, is swallowed.
        try {
            String baseFileName = FileUtils2.getFileName(localFilePath);
            String rmsdkSaltDir = NookApplication.getRMSDKSaltFilePath();
            File rmsdkSaltFile = new File(rmsdkSaltDir);

            if (rmsdkSaltFile.exists()) {
                String[] rmsdkFiles = rmsdkSaltFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith(baseFileName);
                    }
                });

                for (String rmsdkFile : rmsdkFiles) {
                    if (DebugConfig.DEBUG) {
                        Log.d("Products", "Delete epib embed files:" + rmsdkFile);
                    }
                    FileUtils2.deletePath(rmsdkSaltDir + "/" + rmsdkFile);
                }
            }
        } catch (Exception ignored) {
        }

        // Video removals are announced to the media scanner with the file's URI so media listings
        // drop the file.
        if (product.isVideoProduct()) {
            IntentUtils.sendIntent(context, new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(localFilePath))));
        }

        BookDirectories.onFileRemoved(context, localFilePath);

        // For example, a deleted file and a paused download give true even when no row matched. A
        // deleted but unpaused file with no matching row gives false. For audiobooks, only the row
        // update decides the result.
        return (deleted && paused) || result > 0;
    }

    /**
     * Same check as triggerDownloadWithCellularCheck, but the caller gets no callback because the
     * listener does nothing.
     */
    public static void downloadProduct(Context context, String ean, long fileSize) {
        triggerDownloadWithCellularCheck(context, ean, fileSize, new OnCellularDownloadListener() {
            @Override
            public void onDownloadConfirmed() {
            }
        });
    }

    /**
     * A null listener throws IllegalArgumentException before any connectivity check. Every path
     * that goes ahead sends the pause control for the EAN and then calls the listener; the "no"
     * button of the dialog does neither.
     */
    public static void triggerDownloadWithCellularCheck(Context context, final String ean, long fileSize, OnCellularDownloadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Null OnSelectDownloadByCellularListener");
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing or disconnected Wi-Fi network counts as no Wi-Fi.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean hasWifi = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();

        // Downloads of 20 MB or more without Wi-Fi need the user's consent once per EAN
        if (!hasWifi && fileSize >= 20971520L) {
            // Counts consent rows for the EAN. A null cursor or an empty result leaves count at 0,
            // which shows the dialog. String.valueOf turns a null EAN into the text "null".
            Cursor cursor = context.getContentResolver().query(DownloadsContract.userTriggerInfoUri, new String[]{"count(*) AS count"}, "ean=?", new String[]{String.valueOf(ean)}, null);
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }

            if (count == 0) {
                new NookAlertDialog.Builder(context).setTitle5(StringResources.wifi_only_dialog_title).setMessageResource(StringResources.wifi_only_dialog_message).setNeutralButton(StringResources.wifi_only_dialog_just_once, (dialog, which) -> confirmCellularDownload(context, ean, listener, dialog, which)).setPositiveButton(StringResources.wifi_only_dialog_no, (dialog, which) -> cancelDialog(dialog, which)).show3();
            } else {
                pauseDownload(context, ean);
                listener.onDownloadConfirmed();
            }
        } else {
            Log.d("Products", "User trigger downloads, ean:" + ean + ", hasWifi:" + hasWifi + ", fileSize:" + fileSize);
            pauseDownload(context, ean);
            listener.onDownloadConfirmed();
        }
    }

    /**
     * Collects keys first and removes them afterwards, so the key set isn't modified while it is
     * being iterated. Entries on open cursors stay cached.
     */
    public static void clearCachedProducts() {
        List<CursorKey> closedCursors = new ArrayList();
        synchronized (productCache) {
            for (CursorKey key : productCache.keySet()) {
                if (key.isCursorClosed()) {
                    closedCursors.add(key);
                }
            }
            for (CursorKey closedCursor : closedCursors) {
                productCache.remove(closedCursor);
            }
        }
        closedCursors.clear();
    }

    public static void clearProductDataCache() {
        synchronized (productDataCache) {
            productDataCache.clear();
        }
    }

    /**
     * Lookup, creation and insertion all happen under the cache lock, so two threads can't both
     * build a snapshot for the same cursor row. The cursor must be a ProductCursor or the cast
     * throws.
     */
    public static ParcelableProduct getCachedParcelableProduct(Cursor cursor, int position) {
        CursorKey clickedItem = new CursorKey(cursor, position);
        ParcelableProduct parcelable;
        synchronized (productCache) {
            parcelable = productCache.get(clickedItem);
            if (parcelable == null) {
                LockerProduct product = new LockerProduct((ProductCursor) cursor, position);
                parcelable = ParcelableProduct.fromProduct(product);
                productCache.put(clickedItem, parcelable);
            }
        }
        return parcelable;
    }

    /**
     * Uses the other cache and builds PurchasableProduct snapshots. Only the put is done under the
     * lock; the get and the construction run outside it.
     */
    public static ProductModel getCachedProduct(Cursor cursor, int position) {
        CursorKey clickedItem = new CursorKey(cursor, position);
        ParcelableProduct parcelable = productDataCache.get(clickedItem);
        if (parcelable == null) {
            PurchasableProduct product = new PurchasableProduct((ProductCursor) cursor, position);
            parcelable = ParcelableProduct.fromProduct(product);
            synchronized (productDataCache) {
                productDataCache.put(clickedItem, parcelable);
            }
        }
        return parcelable;
    }

    /**
     * Prefers the locker product, but falls back to the store product when the locker copy is
     * missing or not rentable. activate() is called only after the URL has been built from the
     * chosen product.
     */
    public static String getProductUrl(Context context, String ean) {
        ProductModel product = getProductByEan(context, ean);
        if (product == null || !product.isRentable()) {
            product = getStoreProduct(context, ean);
        }
        String url = buildStoreUrl(context, product);
        if (product != null) {
            product.activate();
        }
        return url;
    }

    /**
     * Scans the related-product rows in order and returns the getPath() of the first one whose
     * isPart() is true. Returns null when none qualifies or the cursor is null.
     */
    public static String getSampleEan(LibraryDao dao, String productEAN) {
        LimitedCursor cursor = dao.queryRelatedProducts(productEAN, null);
        String sampleEAN = null;
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ProductModel product = productAtPosition(cursor, i);
                if (product.isPart()) {
                    sampleEAN = product.getPath();
                    break;
                }
            }
            cursor.close();
        }
        if (DebugConfig.DEBUG) {
            Log.d("Products", "getSampleEanFromProductEan " + productEAN + " sample " + sampleEAN);
        }
        return sampleEAN;
    }

    public static void deleteLocalFiles(Context context, String ean) {
        CloudUtils.syncProduct(context, ean);
    }

    /**
     * Same as getProductUrl, except that getProductOrStore can hand the cloud client to the store
     * lookup.
     */
    public static String getProductUrlForStore(Context context, String ean, BnCloudRequestClient cloudClient) {
        ProductModel product = getProductOrStore(context, ean, cloudClient);
        String url = buildStoreUrl(context, product);
        if (product != null) {
            product.activate();
        }
        return url;
    }

    public static void pauseAllDownloads(Context context) {
        pauseDownload(context, null);
    }

    public static void playAudiobook(Context context, ParcelableProduct product) {
        playAudiobookAtBookmark(context, product, null, null);
    }

    public static void playAudiobookWithBundle(Context context, ParcelableProduct product, Bundle extras) {
        playAudiobookAtBookmark(context, product, extras, null);
    }

    /**
     * Password protection, or an unreadable shop package, stops the unlock with the permission
     * dialog. Otherwise the row's status becomes deleted, fileDownloadTime is zeroed and the cache
     * entry is evicted. CloudHandler.deleteBook runs only when at least one row changed.
     */
    public static boolean unlockProduct(Context context, String ean) {
        if (isPasswordProtected(context)) {
            showPermissionDeniedDialog(context);
            return false;
        }
        Uri uri = ProductUris.PRODUCTS_URI;
        String where = "ean=?";
        String[] args = new String[]{ean};
        ContentValues values = new ContentValues();
        values.put("locker_status", ProductModel.displayStatusDeleted);
        values.put("fileDownloadTime", 0);
        int result = context.getContentResolver().update(uri, values, where, args);
        ProductCache.INSTANCE.evict(ean);
        boolean success = result > 0;
        if (success) {
            CloudHandler.deleteBook(context, ean);
        }
        return success;
    }

    public static boolean updateArchiveStatus(Context context, String ean, boolean archived) {
        // the device's own change, which the next sync sends out
        Uri uri = ProductUris.LOCKER_PRODUCTS_URI;
        String where = "ean=?";
        String[] args = new String[]{ean};
        ContentValues values = new ContentValues();
        // Archiving also clears the local path and any audiobook progress. Unarchiving changes
        // only the status, so no download state is restored.
        values.put("locker_status", archived ? ProductModel.displayStatusArchived : ProductModel.displayStatusUnarchived);
        if (archived) {
            values.put("_data", (String) null);
            values.put("downloadProgress", 0);
            values.put("isPartDownloaded", false);
        }
        int result = context.getContentResolver().update(uri, values, where, args);
        ProductCache.INSTANCE.evict(ean);
        return result > 0;
    }

    public static void pauseDownload(Context context, String ean) {
        sendDownloadControl(context, ean, 0);
    }

    /**
     * Broadcasts the delete request to the audiobook component. titleData travels as the license
     * extra and productId as the EAN extra.
     */
    public static void deleteAudiobook(Context context, String partId, String productId, String titleData) {
        Intent playIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.delete.audiobook");
        playIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", partId);
        playIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.license", titleData);
        playIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", productId);
        IntentUtils.sendIntent(context, playIntent);
    }

    /**
     * Deletes the two paths taken from getImageUrl() and getSeriesNumberText(), then the local
     * file. Each deletion ignores its own exceptions so a failure doesn't stop the next. The
     * method returns true in every case.
     */
    public static boolean deleteProductFiles(Context context, ProductModel product) {
        try {
            new File(product.getImageUrl()).delete();
        } catch (Exception ignored) {
        }
        try {
            new File(product.getSeriesNumberText()).delete();
        } catch (Exception ignored) {
        }
        String localFilePath = product.getLocalFilePath();
        FileUtils2.deletePath(localFilePath);
        // When the storage access framework is in use, the sideloaded row with this path is
        // removed and the path is also parsed as a document URI and deleted. Failures are logged
        // by type.
        if (IntentUtils.useStorageAccessFramework()) {
            context.getContentResolver().delete(SideLoadingUtils.contentUri, "_data=?", new String[]{String.valueOf(localFilePath)});
            try {
                DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(localFilePath));
            } catch (FileNotFoundException exception) {
                Log.e("Products", "File not found", exception);
            } catch (IllegalArgumentException exception) {
                Log.e("Products", "IllegalArgumentException while deleting sideload content using SAF", exception);
            } catch (Exception exception) {
                Log.e("Products", "Exception while deleting sideload content using SAF", exception);
            }
        }
        return true;
    }

    /**
     * Only the launch_from_widget flag is copied out of extras, defaulting to false. The bookmark
     * extra is added only when it isn't null.
     */
    public static void playAudiobookAtBookmark(Context context, ParcelableProduct product, Bundle extras, String bookmark) {
        Intent playIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.play.audiobook");
        playIntent.putExtra("product_details_product", product);
        if (extras != null) {
            playIntent.putExtra("launch_from_widget", extras.getBoolean("launch_from_widget", false));
        }
        if (bookmark != null) {
            playIntent.putExtra("extra_bookmark_abs_offset", bookmark);
        }
        IntentUtils.sendIntent(context, playIntent);
    }

    /**
     * Queries all media with stacks for this one EAN. The result is built on the returned cursor,
     * which is not closed here, whereas getProductFromDatabase returns a snapshot and closes its
     * cursor.
     */
    public static ProductModel findProductInDatabase(Context context, String ean) {
        LibraryDao dao = new LibraryDao(context, false);
        ArrayList<String> eans = new ArrayList<String>(Collections.singletonList(ean));
        LimitedCursor cursor = dao.query(LibraryDao.MediaType.ALL, null, LibraryDao.StackFilter.WITH_STACKS, 0, eans);
        ProductModel product = cursor.getCount() > 0 ? productAtPosition(cursor, 0) : null;
        dao.release();
        return product;
    }

    public static ProductModel getLatestProduct(LibraryDao dao) {
        return findMostRecentProduct(dao, ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().getContentResolver()).getProfileId());
    }

    /**
     * Walks the library from most recent onward and stops at the first rentable product that
     * ReadingStatusStore places in the client or local library for accountId. That product is
     * converted with ParcelableProduct.fromProduct before the cursor is closed. Returns null when
     * nothing matches or the cursor is null.
     */
    public static ProductModel findMostRecentProduct(LibraryDao dao, long accountId) {
        ProductModel foundProduct = null;
        Context context = NookApplication.getContext();
        CursorWrapper cursor = dao.querySorted(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.MOST_RECENT, LibraryDao.StackFilter.WITHOUT_STACKS, LibraryDao.EntitlementFilter.ALL_PLUS_SHOP_AND_LIBRARY, LibraryDao.EntitlementFilter.RECENT_DRAWER);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ProductModel product = productAtPosition(cursor, cursor.getPosition());
                    if (product.isRentable() && (ReadingStatusStore.isBookInClientLibrary(context, accountId, product.getPath()) || ReadingStatusStore.isBookInLocalLibrary(context, accountId, product.getPath()))) {
                        foundProduct = ParcelableProduct.fromProduct(product);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return foundProduct;
    }

    /**
     * Returns the cursor open for the caller to close. Only not-deleted products, with stacks, for
     * the given EANs are included.
     */
    public static LimitedCursor queryProducts(Context context, ArrayList<String> eans) {
        LibraryDao dao = new LibraryDao(context, false);
        LimitedCursor cursor = dao.query(LibraryDao.MediaType.PRODUCTS, null, LibraryDao.StackFilter.WITH_STACKS, 0, eans, LibraryDao.EntitlementFilter.NOT_DELETED);
        dao.release();
        return cursor;
    }

    public static ProductModel getProductFromPath(Context context, String filePath) {
        ParcelableProduct product = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        if (filePath.contains("file://")) {
            Uri fileUri = Uri.parse(filePath);
            filePath = fileUri.getPath();
        }

        if (filePath.contains("B&N Downloads")) {
            File file = new File(filePath);
            // The EAN is the part before the first underscore or hyphen. For example,
            // 9781234567890_x.epub gives 9781234567890, which must be all digits before the locker
            // lookup.
            String[] eanFromFile = file.getName().split("_|-");
            if (eanFromFile.length <= 0) {
                return null;
            }
            String ean = eanFromFile[0];
            if (!isValidEan(ean)) {
                return null;
            }
            product = getParcelableProductByEan(context, ean);
        } else {
            // A sideloaded item that can't be created gives null. Otherwise a parcelable product
            // is built from its metadata: launcher type from content detection, format RU, not a
            // sample, locker status 0 and last access now.
            SideLoadedItem sideLoadedItem = SideLoadingUtils.createItem(context, filePath, "");
            if (sideLoadedItem == null) {
                return null;
            }
            String launcherType = ReaderUtils.launcherTypeToName(ContentUtil.detectContentType(filePath));

            product = new ParcelableProduct.ProductBuilder()
                    .setEan(sideLoadedItem.getEan())
                    .setLocalFilePathRaw(sideLoadedItem.getFilePath())
                    .setLauncherType(launcherType)
                    .setCoverImageUri(sideLoadedItem.getLocalCoverImagePath())
                    .setThumbImageUri(null)
                    .setProductType(0)
                    .setFormatCode("RU")
                    .setAuthor(sideLoadedItem.getAuthor())
                    .setPublisher(sideLoadedItem.getPublisher())
                    .setIsSample(false)
                    .setTitle(sideLoadedItem.getTitle())
                    .setFileSize((int) new File(sideLoadedItem.getFilePath()).length())
                    .setPublicationDate(0L)
                    .setIsSideloaded(true)
                    .setLockerStatus(0)
                    .setDateLastAccessed(System.currentTimeMillis())
                    .setMarkAsRead(false)
                    .build();
        }

        return product;
    }

    public static ProductModel getProductByEan(Context context, String ean) {
        return getProductWithObserver(context, ean, null);
    }

    /**
     * A null context or empty EAN gives null; otherwise a LockerProduct is created for the EAN
     * with the optional observer.
     */
    public static ProductModel getProductWithObserver(Context context, String ean, ContentObserver observer) {
        if (context == null || TextUtils.isEmpty(ean)) {
            return null;
        }
        return new LockerProduct(context, ean, observer);
    }

    /**
     * Like findParcelableProduct but goes through LockerProduct rather than the library database.
     * Non-rentable products give null, yet activate() is still called on them.
     */
    public static ParcelableProduct getParcelableProductByEan(Context context, String ean) {
        ProductModel product = getProductByEan(context, ean);
        ParcelableProduct parcelable = null;
        if (product != null) {
            if (product.isRentable()) {
                parcelable = ParcelableProduct.fromProduct(product);
            }
            product.activate();
        }
        return parcelable;
    }

    /**
     * Skips the library query entirely and returns null when the local book count for the account
     * is 0.
     */
    public static ProductModel getProductIfVisible(Context context, LibraryDao dao, long accountId) {
        int localBookCount = ReadingStatusStore.getLocalBookCount(context, accountId);
        return localBookCount == 0 ? null : findMostRecentProduct(dao, accountId);
    }

    /**
     * Requires a non-null string made only of digits. Failures are logged with the value before
     * false is returned.
     */
    public static boolean isValidEan(String ean) {
        boolean valid = ean != null && TextUtils.isDigitsOnly(ean);
        if (!valid) {
            Log.i("Products", "Invalid Ean =" + ean);
        }
        return valid;
    }

    /**
     * All three cursor builders cast to ProductCursor, so any other Cursor throws
     * ClassCastException.
     */
    public static ParcelableProduct parcelableProductAt(Cursor cursor, int position) {
        ProductModel product = new LockerProduct((ProductCursor) cursor, position);
        return ParcelableProduct.fromProduct(product);
    }

    public static ProductModel productAtPosition(Cursor cursor, int position) {
        return new LockerProduct((ProductCursor) cursor, position);
    }

    public static ProductModel productFromCursor(Cursor cursor) {
        return new LockerProduct((ProductCursor) cursor);
    }

    /**
     * A null product is looked up by EAN; if that gives null too, nothing is removed. With a
     * product, the local copy is removed, the library delete broadcast is sent and a confirmed
     * download of the same EAN is started.
     */
    public static void removeProduct(Context context, String ean, ProductModel product, boolean syncWithCloud) {
        Intent deleteIntent = new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT").putExtra("com.lorvoro.lib.library.action.delete.product.ean", ean);
        if (product == null) {
            product = getParcelableProductByEan(context, ean);
        }
        if (syncWithCloud) {
            // The cloud fetch runs before the removal. It runs even when no product is found.
            CloudHandler.fetchTeltaViaDefault(context);
        }
        if (product != null) {
            removeFromDevice(context, product);
            IntentUtils.sendIntent(context, deleteIntent);
            startDownloadWithConfirm(context, ean, product);
        }
    }

    public static void removeProductWithCloudSync(Context context, String ean, ProductModel product) {
        removeProduct(context, ean, product, true);
    }

    public static void reportEvent(String ean, String position, String context) {
        AudiobooksManager.updateBookmark(ean, position, context);
    }

    /**
     * A pre-ordered title can't be opened before it comes out: its details page, which tells when,
     * opens instead, and the pre-order details the product holds are shown over it.
     */
    public static void openPreorder(Context context, String ean, String preorderDetails) {
        if (!TextUtils.isEmpty(preorderDetails)) {
            Toast.makeText(context, preorderDetails, Toast.LENGTH_LONG).show();
        }
        LaunchUtils.openProductDetailsSimple(context, ean);
    }

    /**
     * A product's download failed: the error dialog, which opens over any context, names the
     * product. Without a message of its own the audiobook download error's message is shown.
     */
    public static void showDownloadErrorDialog(Context context, ParcelableProduct product, String message) {
        String title = context.getString(StringResources.audiobook_download_error_title);
        // A null message falls back to the audiobook download error text from the other string
        // resources.
        String text = message != null ? message
                : context.getString(app.resources4.StringResources.audiobook_download_error_msg);
        LaunchUtils.showErrorDialogWithFeedback(context, product == null ? null : product.getEan(), title, text,
                0, "", "", false);
    }

    /**
     * An issue whose files don't open is fetched again: the cloud service downloads it anew.
     */
    public static void rentProduct(Activity activity, String ean, ProductModel product) {
        CloudUtils.syncProductWithFlag(activity, ean, product.getProductType(), true);
    }

    /** The product's record is fetched again from the cloud. */
    public static void refreshProduct(Context context, String ean, ProductModel product) {
        CloudUtils.syncProductType(context, ean, product.getProductType());
    }

    /** The product's locker state is written back under its EAN. */
    public static void updateProduct(Context context, String ean, ProductModel product) {
        // Writes only the archived state that the model reports.
        updateLockerStatus(context, ean, product.isArchived());
    }

    /**
     * Sends control 1; a null EAN goes through as well.
     */
    public static void resumeDownload(Context context, String ean) {
        sendDownloadControl(context, ean, 1);
    }

    public static void playAudiobookPreview(Context context, ParcelableProduct product) {
        Intent playIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.play.audiobook");
        playIntent.putExtra("product_details_product", product);
        playIntent.putExtra("extra_play_only", true);
        IntentUtils.sendIntent(context, playIntent);
    }

    /**
     * Partly downloaded audiobooks keep their product row and are cancelled with download event 7.
     * Everything else has its path, and for audiobooks its progress, cleared, followed by delete
     * and download-cancelled broadcasts. Returns true only when product rows were updated, so the
     * partial-audiobook case always gives false.
     */
    public static boolean cancelProductDownload(Context context, ProductModel product) {
        int deletedRows = 0;
        String localFilePath = product.getLocalFilePath();
        String where = "_data=?";
        String[] args = new String[]{localFilePath};

        // Runs before any row changes. It initializes the audiobook bridge, resets the book if
        // that fails, and queues the part.
        prepareDownloadAccess(context, product.getPath(), product.getPartId(), product.getFileId());
        Uri uri = ProductUris.PRODUCTS_URI;
        ContentValues values = new ContentValues();
        boolean isPartialAudiobook = isPartiallyDownloadedAudiobook(product);
        if (!isPartialAudiobook) {
            values.put("_data", (String) null);
            if (product.isAudiobook()) {
                values.put("downloadProgress", 0);
                values.put("isPartDownloaded", false);
            }
            deletedRows = context.getContentResolver().update(uri, values, where, args);
        }

        Uri clientEntitlementUri = ClientEntitlementUris.EXTERNAL_CONTENT_URI;
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        String ean = product.getPath();
        values.clear();
        values.put("skipAutoDownload", 1);

        // As in removeFromDevice, a profile id of 0 switches auto-download off for the EAN in
        // every profile.
        if (profileId != 0) {
            where = "ean=? AND profileId=?";
            args = new String[]{ean, Long.toString(profileId)};
            context.getContentResolver().update(clientEntitlementUri, values, where, args);
        } else {
            where = "ean=?";
            args = new String[]{ean};
            context.getContentResolver().update(clientEntitlementUri, values, where, args);
        }

        BookDirectories.onFileRemoved(context, localFilePath);

        // Uses the same model state as the earlier check; the row updates above don't change it.
        if (isPartiallyDownloadedAudiobook(product)) {
            Intent cancelIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event");
            cancelIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", product.getPath());
            cancelIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", 7);
            IntentUtils.sendIntent(context, cancelIntent);
        } else {
            IntentUtils.sendIntent(context, new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT").putExtra("com.lorvoro.lib.library.action.delete.product.ean", product.getPath()));
            IntentUtils.sendIntent(context, new Intent("com.lorvoro.bnaudiobooksdk.intent.download.cancelled").putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", product.getPartId()));
        }
        return deletedRows > 0;
    }

    /**
     * If AudiobooksBridge.initialize returns false, the part is reset before the queueDownload
     * call. queueDownload runs in either case.
     */
    private static void prepareDownloadAccess(Context context, String ean, String partId, String titleData) {
        if (!AudiobooksBridge.initialize(context)) {
            AudiobooksManager.resetBook(partId);
        }
        AudiobooksManager.queueDownload(ean, partId, titleData);
    }

    /**
     * Only productId is sent, as the EAN extra.
     */
    public static void sendDeleteProductBroadcast(Context context, String filePath, String productId, String titleData) {
        Intent deleteIntent = new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT");
        deleteIntent.putExtra("com.lorvoro.lib.library.action.delete.product.ean", productId);
        IntentUtils.sendIntent(context, deleteIntent);
    }

    /**
     * Shows the product's toString() in a dialog that closes on an outside touch or the OK button.
     */
    public static void showItemMetadata(ProductModel product, Context context) {
        Dialog metadataDialog = new NookAlertDialog.Builder(context).setTitle4("Item Metadata:").setMessage2(product.toString()).setNeutralButton(android.R.string.ok, null).create();
        metadataDialog.setCanceledOnTouchOutside(true);
        metadataDialog.show();
    }

    public static ProductModel getStoreProduct(Context context, String ean) {
        return getStoreProductWithObserver(context, ean, null, null);
    }

    /**
     * Null-safe; null in gives null out.
     */
    public static Parcelable asParcelable(ProductModel product) {
        return product != null ? ParcelableProduct.fromProduct(product) : null;
    }

    /**
     * All four wrappers share startDownloadChecked or triggerDownloadWithUserConfirm and differ
     * only in the filePath and Activity they pass.
     */
    public static boolean startDownloadQuiet(Context context, ProductModel product) {
        return startDownloadChecked(context, product, null, null);
    }

    public static boolean startDownloadWithActivity(Context context, ProductModel product, Activity activity) {
        return startDownloadChecked(context, product, null, activity);
    }

    public static boolean startDownloadWithConfirm(Context context, String ean, ProductModel product) {
        return triggerDownloadWithUserConfirm(context, ean, product, null, null);
    }

    public static boolean startDownloadWithConfirmActivity(Context context, String ean, ProductModel product, Activity activity) {
        return triggerDownloadWithUserConfirm(context, ean, product, null, activity);
    }

    /**
     * Skips every connectivity check and consent record and syncs at once.
     */
    public static void startDownloadNoConfirm(Context context, String ean, ProductModel product) {
        startStoreDownload(context, ean, product, null);
    }

    public static boolean startDownloadWithPath(Context context, ProductModel product, String filePath) {
        return startDownloadChecked(context, product, filePath, null);
    }

    /**
     * On a cellular-capable device without Wi-Fi, a system restriction opens the Wi-Fi settings
     * and returns false; otherwise the cellular dialog decides. With Wi-Fi, or on a device without
     * cellular support, the download goes through downloadAudiobook, whatever the product type,
     * and the activity finishes.
     */
    public static boolean startDownloadChecked(Context context, ProductModel product, String filePath, Activity activity) {
        downloadStarted = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean hasWifi = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();

        if (!hasWifi && DeviceUtils.isCellularSupportedDevice(context)) {
            if (NookSystemUtils.isCellularDownloadRestricted(context)) {
                CommonLaunchUtils.startWifiSettings(context, false);
                return false;
            }
            return showCellularConfirmDialog(context, product.getPath(), product, filePath, activity);
        }

        Log.d("Products", "User trigger downloads, download it, hasWifi:" + hasWifi);
        downloadAudiobook(context, product, filePath);
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    public static boolean triggerDownloadWithUserConfirm(Context context, String ean, ProductModel product, String filePath, Activity activity) {
        downloadStarted = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean hasWifi = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        long fileSize;

        // A missing file length shows up as NoSuchElementException. The size-unknown Wi-Fi dialog
        // is shown for that case and its return value is passed on.
        try {
            fileSize = product.getFileLength();
        } catch (NoSuchElementException exception) {
            exception.printStackTrace();
            Log.e("Products", "triggerDownloadWithUserConfirm: fileSize missing!!!");
            return showWifiConfirmDialog(context, ean, product, filePath, activity, false);
        }

        // Only downloads of at least the threshold size are held back without Wi-Fi on cellular
        // devices. A restriction opens the Wi-Fi settings; otherwise the dialog asks. This branch
        // returns true even though nothing has started yet.
        if (!hasWifi && DeviceUtils.isCellularSupportedDevice(context) && fileSize >= 20971520L) {
            if (NookSystemUtils.isCellularDownloadRestricted(context)) {
                CommonLaunchUtils.startWifiSettings(context, false);
            } else {
                showWifiConfirmDialog(context, ean, product, filePath, activity, true);
            }
        } else {
            Log.d("Products", "User trigger downloads, download it, hasWifi:" + hasWifi + ", fileSize:" + fileSize);
            // Downloads under the threshold record cellular consent for the EAN before syncing.
            // Larger downloads that take this branch, because there is Wi-Fi or no cellular
            // support, record nothing.
            if (fileSize < 20971520L) {
                allowCellularForEan(context, ean);
            }
            startStoreDownload(context, ean, product, filePath);
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }

    /**
     * Returns the locker product when it exists and is rentable; otherwise a PurchasableProduct is
     * built with the optional cloud client.
     */
    public static ProductModel getProductOrStore(Context context, String ean, BnCloudRequestClient cloudClient) {
        ProductModel product = getProductByEan(context, ean);
        return product == null || !product.isRentable() ? getStoreProductWithObserver(context, ean, cloudClient, null) : product;
    }

    /**
     * A null context or empty EAN gives null, as in getProductWithObserver.
     */
    public static ProductModel getStoreProductWithObserver(Context context, String ean, BnCloudRequestClient cloudClient, ContentObserver observer) {
        if (context == null || TextUtils.isEmpty(ean)) {
            return null;
        }
        return new PurchasableProduct(context, ean, cloudClient, observer);
    }

    /**
     * Only rentable products get a URL. Its final segment is getPlaybackEan(); any other product,
     * including null, gives null.
     */
    public static String buildStoreUrl(Context context, ProductModel product) {
        return product != null && product.isRentable() ? "http://www.bookstore.example/s/" + product.getPlaybackEan() : null;
    }

    /**
     * Opens the DAO with true, unlike findProductInDatabase, and queries without stacks. The first
     * row becomes a parcelable snapshot, so the cursor and DAO can be released before returning.
     */
    public static ProductModel getProductFromDatabase(Context context, String ean) {
        LibraryDao dao = new LibraryDao(context, true);
        ArrayList<String> eans = new ArrayList<String>(Collections.singletonList(ean));
        LimitedCursor cursor = dao.query(LibraryDao.MediaType.ALL, null, LibraryDao.StackFilter.WITHOUT_STACKS, 0, eans);
        ParcelableProduct product = cursor.getCount() > 0 ? parcelableProductAt(cursor, 0) : null;
        cursor.close();
        dao.release();
        return product;
    }

    /**
     * Cache key pairing a cursor with a row number. Two keys match only when the positions are
     * equal and the cursors are equal, or both are null.
     */
    private static class CursorKey {
        private final Cursor cursor;
        private final int position;

        public CursorKey(Cursor cursor, int position) {
            this.cursor = cursor;
            this.position = position;
        }

        /**
         * A null cursor counts as closed, so clearCachedProducts drops such keys as well.
         */
        public boolean isCursorClosed() {
            return this.cursor == null || this.cursor.isClosed();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }

            CursorKey cursorKey = (CursorKey) other;
            if (this.position != cursorKey.position) {
                return false;
            }
            if (this.cursor != null) {
                return this.cursor.equals(cursorKey.cursor);
            }
            return cursorKey.cursor == null;
        }

        @Override
        public int hashCode() {
            // The hash is the cursor's hash times 32 plus the position, or just the position when
            // the cursor is null. For example, a cursor hash of 10 at row 3 gives 323.
            int result = 0;
            if (this.cursor == null) {
                result = this.position;
            } else {
                result = this.cursor.hashCode() * 32;
                result += this.position;
            }
            return result;
        }
    }

    /**
     * Null-safe like asParcelable, but declared to return ParcelableProduct.
     */
    public static ParcelableProduct toParcelable(ProductModel product) {
        return product != null ? ParcelableProduct.fromProduct(product) : null;
    }

    public static ParcelableProduct toParcelableProduct(ProductModel product) {
        return toParcelable(product);
    }

    public static ProductModel getProduct(Context context, String ean) {
        return getProductByEan(context, ean);
    }

    public static ProductModel findProductByEan(Context context, String ean) {
        return getProductByEan(context, ean);
    }

    public static ProductModel fromCursor(Cursor cursor) {
        return productFromCursor(cursor);
    }

    public static ProductModel fromCursor(Cursor cursor, int position) {
        return productAtPosition(cursor, position);
    }

    /** A shop provider's row (a search result), with the library's copy that its cursor maps. */
    public static ProductModel fromProductCursor(Cursor cursor, int position) {
        return new PurchasableProduct((ProductCursor) cursor, position);
    }

    public static boolean updateLockerStatus(Context context, String ean, boolean archived) {
        return updateArchiveStatus(context, ean, archived);
    }

    public static boolean startDownload(Context context, String ean, ProductModel product) {
        return startDownloadWithConfirm(context, ean, product);
    }

    public static boolean startDownload(Context context, ProductModel product, String filePath) {
        return startDownloadWithPath(context, product, filePath);
    }

    public static boolean startProductDownload(Context context, ProductModel product, String filePath) {
        return startDownloadWithPath(context, product, filePath);
    }

    /**
     * Same as removeFromDevice, including its result.
     */
    public static boolean moveToCloud(Context context, ProductModel product) {
        return removeFromDevice(context, product);
    }

    /** Puts a book on the current profile's shelf of that name, making the shelf when there is none. */
    public static void addBookToShelf(Context context, String ean, ParcelableProduct product, String shelfName) {
        // An empty EAN or shelf name does nothing.
        if (TextUtils.isEmpty(ean) || TextUtils.isEmpty(shelfName)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        long shelfId = -1L;
        // Looks up the shelf by name within the current profile; shelfId stays -1 when no row is
        // found.
        Cursor cursor = resolver.query(ProductUris.buildUri("shelf"), new String[]{"_id"}, "shelf_name=? AND profileId=?",
                new String[]{shelfName, String.valueOf(profileId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    shelfId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        long now = System.currentTimeMillis();
        // With no existing shelf, a new one is inserted with both dates set to now. If that insert
        // returns null, the method stops before adding the item.
        if (shelfId < 0) {
            ContentValues shelf = new ContentValues();
            shelf.put("shelf_name", shelfName);
            shelf.put("profileId", profileId);
            shelf.put("shelf_date_added", now);
            shelf.put("shelf_date_modified", now);
            Uri inserted = resolver.insert(ProductUris.buildUri("shelf/client"), shelf);
            if (inserted == null) {
                return;
            }
            shelfId = ContentUris.parseId(inserted);
        }
        ContentValues item = new ContentValues();
        item.put("shelf_id", shelfId);
        item.put("library_item_id", ean);
        item.put("shelf_item_date_added", now);
        item.put("shelf_item_date_modified", now);
        // The item row links the shelf id to the EAN. Both of its dates share the same timestamp
        // as a shelf created in this call.
        resolver.insert(ProductUris.buildUri("shelf_item/client"), item);
    }

    /**
     * Takes the EAN from the product; a null product throws NullPointerException.
     */
    public static void addAudiobookToShelf(Context context, ParcelableProduct product, String shelfName) {
        addBookToShelf(context, product.getEan(), product, shelfName);
    }
}
