/*
 * Background service that matches files in the external storage download folder to products and
 * moves each product's recorded local path onto the external copy. Requests arrive through
 * onStartCommand, or through the binder's handleSyncIntent, which forwards to onStartCommand. Each
 * request becomes one delayed message on a HandlerThread created in onCreate, so onCreate must run
 * before any request. When the message runs, handleExternalStorageSync rescans the whole folder
 * whatever the intent held. Each importable file or directory goes through
 * handleContentPathUpdate, which updates the products and downloads tables through updatePathInDb.
 * The scan then ends with scan-done and refresh broadcasts.
 */
package com.lorvoro.scanner;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import drm.SideLoadingUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.model.sideloaded.SideLoadedItem;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.RefreshUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.support.FileUtils2;

import downloads.DownloadsContract;

import entitlement.ProductUris;

public class ExternalStorageSyncService extends Service {
    /**
     * Handler on the background thread that runs every sync; it is null until onCreate runs.
     */
    private Handler mHandler;
    /**
     * Recomputed at the start of each sync, so the path is read fresh on every scan.
     */
    private String mSDDownloadPath;
    /**
     * Set to the service itself in onCreate and used for content resolver queries and broadcasts.
     */
    private Context mContext;

    private static final int MSG_HANDLE_INTENT = 1;
    private static final String TAG = "ExternalStorageSyncService";
    private final int mode = MSG_HANDLE_INTENT;

    /**
     * Called on the handler thread and runs one full sync; the queued intent itself is not used.
     */
    static void handleQueuedIntent(
            final ExternalStorageSyncService webService) {
        webService.handleExternalStorageSync();
    }

    /**
     * Remote calls go through onStartCommand with flags and startId 0, so they share the same
     * debounce queue as started intents.
     */
    private final IExternalStorageSyncService.Stub binder =
            new IExternalStorageSyncService.Stub() {
                @Override
                public void handleSyncIntent(android.content.Intent intent) {
                    onStartCommand(intent, 0, 0);
                }
            };

    /**
     * Returns the ean column of the first products row whose audioBookID equals the argument.
     * Returns null when the id is null, no row matches, or reading the column throws. The cursor
     * is closed on both the match and no-match paths.
     */
    private String findEan(String audiobookId) {
        if (audiobookId == null) {
            return null; // can't query with null
        }

        ContentResolver cr = mContext.getContentResolver();

        // Which columns do we want returned
        String[] projection = { "ean" };
        // Define selection parameters
        String selectionClause = "audioBookID= ?";
        String[] selectionArgs = { audiobookId };

        // The query may return a null cursor, in which case the method falls through to null.
        Cursor cursor = cr.query(ProductUris.PRODUCTS_URI, projection,
                selectionClause, selectionArgs, null);
        if (cursor != null) {
            if ((cursor.moveToFirst())) {
                try {
                    return cursor.getString(cursor
                            .getColumnIndex("ean"));
                } catch (Exception e) {
                    Log.e(TAG,
                            "findEanByAudiobookId error: " + e.getMessage());
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns a two-element array: the path as given and its form after
     * LaunchUtils.swapPackagePrefix, so both locations get scanned.
     */
    private String[] pathVariants(String path) {
        String emulatedPath = path;
        String nonEmulatedPath = LaunchUtils.swapPackagePrefix(path);
        return new String[]{ emulatedPath, nonEmulatedPath };
    }

    /**
     * Returns "epub3" only when the side-loaded item has a non-empty version and reports fixed
     * layout. In every other case it returns null, including a null item or a
     * NumberFormatException from those checks.
     */
    private String getLaunchType(final String fileStoragePath) {
        String launchType = null;
        SideLoadedItem mSideLoadedItem = SideLoadingUtils.createItem(mContext, fileStoragePath, null);
        if (mSideLoadedItem != null) {
            try {
                if (!TextUtils.isEmpty(mSideLoadedItem.getVersion()) && mSideLoadedItem.isFixedLayout()) {
                    Log.d(TAG, "getLaunchType: epub3 to file " + fileStoragePath);
                    launchType = "epub3";
                }
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "getLaunchType: " + nfe.toString());
            }
        }
        return launchType;
    }

    /**
     * Opens the file as a zip and reads the first entry, in enumeration order, whose name contains
     * "mimetype". The whole entry becomes a string in the platform default charset. Returns null
     * for a null, blank or missing path, or when any Throwable occurs. Returns an empty string
     * when no entry matches, because the read loop is skipped while inputStream is null.
     */
    private String readMimeType(String filePath) {
        ZipFile zipFile = null;
        String result = null;
        StringBuilder contentBuilder = new StringBuilder();
        BufferedInputStream inputStream = null;
        if (filePath == null) {
            return null;
        }
        try {
            if (filePath.trim().length() == 0) {
                return null;
            }
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            zipFile = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains("mimetype")) {
                    inputStream = new BufferedInputStream(
                            zipFile.getInputStream(entry));
                    break;
                }
            }

            // Reads in 512-byte chunks until read returns -1, appending each chunk as text.
            byte[] b = new byte[512];
            int length = -1;

            while (inputStream != null && ((length = inputStream.read(b, 0, 512)) != -1)) {
                contentBuilder.append(new String(b, 0, length));
            }

            result = contentBuilder.toString();
        } catch (Throwable e) {
            Log.d(TAG, "Encountered exception finding MimeType for file " + filePath);
        } finally {
            // The stream and the zip are closed in separate try blocks, so a failure closing the
            // stream still lets the zip be closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException readerException) {
                Log.d(TAG, "Encountered exception finding MimeType for file " + filePath);
            } 

            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException readerException) {
                Log.d(TAG, "Encountered exception finding MimeType for file " + filePath);
            } 
        }
        return result;
    }

    /**
     * Derives an EAN from a file or directory name and, if a product has it, points that product
     * at path. Names of 13 characters or fewer are looked up as audiobook IDs through findEan.
     * Longer names use their first 13 characters, so "9781234567890_x.epub" gives "9781234567890".
     */
    private void handleContentPathUpdate(String name, String path) {
        Log.d(TAG, "contentFileName = " + name);
        String ean = null;
        if (name != null) {
            if (name.length() <= 13) {
                ean = findEan(name);
            } else {
                ean = name.substring(0, 13);
            }
            Log.d(TAG, "handleContentPathUpdate ean = " + ean);
            if (ean != null) {
                try {
                    // matches requires the whole string to be digits; a non-numeric EAN is skipped
                    // without a log line.
                    if (ean.matches("[0-9]+")) {
                        ProductModel product = ProductUtils.getProductByEan(
                                mContext, ean);
                        if (product != null) {
                            String launchType = null;
                            // A launch type is computed only when the product has none. It is then
                            // written only if getLaunchType returns a non-empty value.
                            if (TextUtils.isEmpty(product.getLauncherType())) {
                                launchType = getLaunchType(path);
                            }
                            String productLocalPath = product
                                    .getLocalFilePath();
                            // A null stored path is updated with nothing to delete. A different
                            // path with the same file name is updated and the old copy is deleted.
                            // An equal path is left alone, and a different file name is only
                            // logged.
                            if (productLocalPath == null) {
                                updatePathInDb(ean, path, null, launchType);
                            } else if (!productLocalPath.equals(path)) {
                                if (isSameFileName(productLocalPath, path)) {
                                    updatePathInDb(ean, path,
                                            productLocalPath, launchType);
                                } else {
                                    Log.e(TAG,
                                            "File downloaded to internal is not same as the one in sdcard. Not updating");
                                }
                            }
                            // Activation happens for every product found, even when no path
                            // changed.
                            product.activate();
                        } else {
                            Log.e(TAG, "Could not find product with ean = "
                                    + ean + " Not Updating.");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception finding product with ean = "
                            + ean + " Not Updating.");
                }
            }
        }
    }

    /**
     * Lists only the direct children of each path variant, not subfolders. Directories are always
     * passed on, but files only when isImportable accepts them.
     */
    private void handleExternalStorageSync() {
        Log.d(TAG, "handleExternalStorageSync: Start");

        mSDDownloadPath = LaunchUtils.getExternalStoragePath(this);
        Log.d(TAG, "mSDDownloadPath = " + mSDDownloadPath);


        if (mSDDownloadPath != null) {
            String[] propagatedPaths = pathVariants(mSDDownloadPath);
            if (propagatedPaths != null) {
                for (int pathsIndex = 0; pathsIndex < propagatedPaths.length;
                     pathsIndex++) {
                    if (propagatedPaths[pathsIndex] != null) {
                        File inExtdir = new File(propagatedPaths[pathsIndex]);
                        File[] fileList = inExtdir.listFiles();
                        if (fileList != null) {
                            for (int i = 0; i < fileList.length; i++) {
                            String path = fileList[i].getAbsolutePath();
                            if (isImportable(path) ||
                                    fileList[i].isDirectory()) {
                                handleContentPathUpdate(
                                    fileList[i].getName(), path);
                                }
                            }
                        }
                    }
                }
            }
            // These broadcasts are sent whenever the external path is non-null, even if no file
            // matched.
            Intent finishIntent = new Intent(
                    "com.bn.nook.intent.SCAN_SIDELOAD_CONTENT_DONE");
            finishIntent.setData(SideLoadingUtils.contentUri);
            IntentUtils.sendBroadcast(mContext, finishIntent);
            RefreshUtils.sendRefreshBroadcast(mContext);
        }
        Log.d(TAG, "handleExternalStorageSync: End");
    }

    /**
     * Compares the text after the last '/'. For a path with no '/', lastIndexOf gives -1, so the
     * whole string is compared. Example: "/a/b/x.epub" against "/c/x.epub" gives true.
     */
    private boolean isSameFileName(String filePath1, String filePath2) {
        String fileName1 = filePath1.substring(filePath1.lastIndexOf("/") + 1);
        String fileName2 = filePath2.substring(filePath2.lastIndexOf("/") + 1);
        return fileName1.equals(fileName2);
    }

    /**
     * A PDF is accepted by extension alone. An EPUB is accepted only if its zip mimetype entry
     * reads exactly "application/epub+zip", so a trailing newline rejects it. Every other
     * extension is rejected.
     */
    private boolean isImportable(String filename) {
        String extension = SideLoadingUtils.getFileExtension(filename);
        if (SideLoadingUtils.extensionEquals(extension,
                "pdf")) {
            return true;
        }
        boolean importable = false;
        if (SideLoadingUtils.extensionEquals(extension,
                "epub")) {
            String mimeType = readMimeType(filename);
            if ("application/epub+zip".equals(mimeType) ) {
                importable = true;
            } else {
                importable = false;
            }
        }
        return importable;
    }

    /**
     * Sets _data, plus launcher_type when non-empty, on the products row for productEAN. Returns
     * true only if that row updates and the follow-up step succeeds. The follow-up then broadcasts
     * MOVE_PRODUCT with the EAN and new path and deletes deletePath.
     */
    private boolean updatePathInDb(String productEAN, String updatedPath,
            String deletePath, String launcherType) {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_data", updatedPath);
        if (!TextUtils.isEmpty(launcherType)) {
          values.put("launcher_type", launcherType);
        }

        String[] selectionArgs = { productEAN };
        boolean sdcardContent = updatedPath.contains("_enhsNP");
        if (cr.update(ProductUris.PRODUCTS_URI, values, "productEAN= ?", selectionArgs) > 0) {

            // Short-circuit order matters: the downloads table is updated only when the new path
            // lacks "_enhsNP" and deletePath is set. Otherwise the move proceeds without touching
            // downloads.
            if (sdcardContent || deletePath == null
                        || cr.update(DownloadsContract.allDownloadsUri, values,
                            "_data=?",
                                new String[]{deletePath}) > 0) {
                Intent syncIntent = new Intent(
                        "com.lorvoro.lib.library.action.MOVE_PRODUCT");
                syncIntent.putExtra("com.lorvoro.lib.library.action.move.product.ean", productEAN);
                syncIntent.putExtra("com.lorvoro.lib.library.action.move.product.path", updatedPath);
                IntentUtils.sendBroadcast(this, syncIntent);
                FileUtils2.deletePath(deletePath);
                Log.d(TAG, "updatePathInDB ACTION_MOVE_PRODUCT internalPath = "
                        + deletePath);
                return true;
            }
        }
        return false;
    }

    /**
     * The same binder is returned for every bind intent.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        mContext = this;
        HandlerThread handlerThread = new HandlerThread(TAG + "Handler");
        handlerThread.start();
        Log.d(TAG, "onCreate");
        // Only MSG_HANDLE_INTENT messages trigger a sync; any other message is ignored.
        mHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_HANDLE_INTENT) {
                    Log.d(TAG, "handleMessage: MSG_HANDLE_INTENT");
                    handleQueuedIntent(ExternalStorageSyncService.this);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any still-pending delayed sync message.
        mHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Debounces requests. A new intent is queued with a 5000 ms delay only if none is pending, so
     * a burst within 5 s gives one scan. An intent arriving during a scan queues another, since
     * the running message has left the queue. Null intents are ignored, and START_STICKY asks the
     * system to restart the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: hasMessages(MSG_HANDLE_INTENT)? " + mHandler.hasMessages(MSG_HANDLE_INTENT));
        if (intent != null) {
            if (!mHandler.hasMessages(MSG_HANDLE_INTENT)) {
                Message msg = mHandler.obtainMessage(MSG_HANDLE_INTENT, intent);
                mHandler.sendMessageDelayed(msg, 5000);
            }
        }
        return START_STICKY;
    }
}
