package com.lorvoro.scanner;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;

import app.cursor.SideloadManager;
import app.settings.SettingsAccessor;
import app.support.FileUtils2;
import app.support.ServiceException;

import drm.SideLoadingUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.sideloaded.SideLoadedItem;
import com.bn.nook.util.BookDirectories;
import com.bn.nook.util.ContentUtil;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.library.common.dao.LibraryDao;

import entitlement.DocUris;
import entitlement.ProductUris;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import folders.AppFolder;

import debug.DebugConfig;

/**
 * Scans the storage folders for sideloaded content and keeps the sideload database in sync.
 */
public class ScannerService extends Service {
    /**
     * Set in onCreate before resolveStoragePaths runs, because that method calls getVolumePaths on
     * this instance by reflection.
     */
    StorageManager storageManager;
    /**
     * MediaStore files table for the external volume; directory rows are written here, and the
     * non-SAF scan lists candidate files from it.
     */
    private static final Uri mediaFilesUri = MediaStore.Files.getContentUri("external");
    /**
     * Registered in onBind with notifyForDescendants set, so a change anywhere under external
     * media reaches MediaObserver.
     */
    private static final Uri externalMediaUri = Uri.parse("content://media/external");
    /**
     * Primary storage root, computed once when the class loads. Paths are built from it by
     * appending "/" plus a folder name.
     */
    private static final String externalStoragePath =
            Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Static and set only by resolveStoragePaths, with any trailing slash removed. It can stay
     * null or empty when no other volume qualifies and the launch-utility fallback returns
     * nothing, so callers test it with TextUtils.isEmpty.
     */
    private static String secondaryStoragePath = null;

    /**
     * Volume roots from StorageManager.getVolumePaths. It is null when the reflective call fails,
     * and onDestroy sets it back to null. getParentId compares against these roots to stop its
     * upward recursion.
     */
    private static String[] storagePaths = null;

    /**
     * Message codes for the background handler. Several senders call hasMessages before sending,
     * so at most one of those kinds is queued at a time.
     */
    private final int msgScan = 1;
    private final int msgScanFile = 2;
    private final int msgDeleteFile = 3;
    private final int msgProvisioned = 4;
    private final int msgGenerateGuideCover = 5;
    private final int msgAcsmExtract = 6;
    private final int msgUpdateDownloadTime = 7;
    private final int msgContentObserver = 8;
    private final int msgMediaUnmounted = 9;

    /**
     * Created lazily in onBind and unregistered in onDestroy.
     */
    private MediaObserver observer = null;
    /**
     * True during first-time setup on EPD devices that are not yet provisioned. While it is set,
     * onStartCommand drops every action except PROVISIONED, and the content-observer message
     * returns without scanning.
     */
    private boolean skipObserver;

    /**
     * Stripping the slashes leaves the bare folder name "Digital Editions", which is later joined
     * under a storage root.
     */
    private static String digitalEditionsDir = "/Digital Editions/".replace("/", "");

    /**
     * Maps path to Pair(ean, image path) for the rows that deleteFiles removed during the current
     * scanContents2 pass. clearPendingState reads it and then empties it.
     */
    private final HashMap pendingDeletes = new HashMap();
    /**
     * EANs of rows whose files still exist during the current pass. clearPendingState leaves the
     * directory entry and image of a deleted path alone when its EAN is listed here, because
     * another file still uses that EAN.
     */
    private final HashSet retainedEans = new HashSet();

    /**
     * Used only when SAF is enabled. It is filled with every _data value in the table before a
     * scan, entries are struck off as matching files are seen, and flushSideloads deletes the rows
     * that remain. It can hold both document URI strings and local file paths.
     */
    private ArrayList<String> sideloadPaths;

    /**
     * Built on the HandlerThread's looper in onCreate, so every message case and every scan runs
     * serially off the main thread.
     */
    private Handler handler;

    /**
     * Rebuilds the rows for the two guide files. Each guide is parsed relative to the primary
     * root, its existing row is deleted, and then it is scanned again, so the row is written fresh
     * from the current file. A guide that cannot be parsed (null item) is skipped.
     */
    private void refreshGuideItems() {
        String[] paths = { SideLoadingUtils.getFirstGuidePath(),
                SideLoadingUtils.getSecondGuidePath() };

        for(String path : paths) {
            Context c = getApplicationContext();
            SideLoadedItem item = SideLoadingUtils.createItem(c,
                    path, externalStoragePath);
            if(item != null) {
                // The row is deleted before the rescan below, so the scan starts with no row for
                // this path.
                deleteItemFile(item);
                SideLoadingUtils.scanFile(this, item,
                        SideLoadingUtils.contentUri, externalStoragePath, path, null);
            }
        }
    }

    /**
     * Fulfils an ACSM file and records the book it yields. The result file must exist; otherwise a
     * ServiceException goes to the failure broadcast. Publisher and cover are taken from the
     * ACSM's own row, or from parsing the ACSM when it has no row, and fill the gaps in the
     * result's metadata. The result is inserted as a new row, with an update as the fallback. The
     * ACSM row is then hidden and linked to the result EAN. Only ServiceException is turned into
     * the error broadcast.
     */
    private void extractAcsmFile(String acsmPath) {
        try {
            String resultPath = SideLoadingUtils.fulfillAcsm(acsmPath);
            Log.d("ScannerService", "extractACSMFile target: " + acsmPath + ", result: " + resultPath);
            if (TextUtils.isEmpty(resultPath)) {
                throw new ServiceException("E_RESULT_FILE_NOT_EXIST");
            }
            String resultFilePath = Uri.parse(resultPath).getPath();
            File resultFile = new File(resultFilePath);
            if (!resultFile.exists()) {
                throw new ServiceException("E_RESULT_FILE_NOT_EXIST");
            }
            // Query the publisher from ACSM file if it doesn't have one in its information.
            String publisher = null;
            String coverImage = null;
            ContentResolver resolver = getContentResolver();
            // Looks up the ACSM file's own row by exact path, so metadata already stored for the
            // ACSM can be moved onto the result.
            Cursor cursor = resolver.query(SideLoadingUtils.contentUri, new String[] {"publisher", "thumb_image"},
                    "_data =? ", new String[] {acsmPath}, "");
            if (cursor != null && cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex("publisher");
                publisher = cursor.getString(colIndex);
                colIndex = cursor.getColumnIndex("thumb_image");
                coverImage = cursor.getString(colIndex);
            } else {
                // No row exists for the ACSM, so the ACSM file is parsed directly to get its
                // publisher and cover path.
                SideLoadedItem item = SideLoadingUtils.createFromAcsm(this,
                        SideLoadingUtils.contentUri, acsmPath);
                if (item != null) {
                    coverImage = item.getLocalCoverImagePath();
                    publisher = item.getPublisher();
                }
            }

            // Stays true when the result cannot be parsed (null item) or when the insert returns a
            // null URI; in either case the update branch below tries to patch a row that may
            // already exist for the result path.
            boolean insertResultFail = true;
            SideLoadedItem item = SideLoadingUtils.createItem(
                    this, resultFile.getAbsolutePath(), null);

            // Fill in the publisher and cover from the ACSM entry where the result lacks them.
            if (item != null) {
                if (TextUtils.isEmpty(item.getPublisher()) && !TextUtils.isEmpty(publisher)) {
                    item.setPublisher(publisher);
                }
                if (TextUtils.isEmpty(item.getLocalCoverImagePath()) && !TextUtils.isEmpty(coverImage)) {
                    item.setLocalCoverImagePath(coverImage);
                }
                ContentValues values = new ContentValues();
                // Marking the EAN as new keeps updateExistSideloadInfo from replacing it with an
                // EAN derived from the path.
                values.put("isNewEanUsed", 1);
                values.put("_data", resultFile.getAbsolutePath());

                values.put("product_type", 1500);
                values.put("ean", item.getEan());
                values.put("title", item.getTitle());
                values.put("authors", item.getAuthor());
                values.put("publisher", item.getPublisher());
                // Stored in seconds, the same unit insertDirectory uses for date_modified
                // (lastModified() / 1000).
                long dateModified = System.currentTimeMillis() / 1000;
                values.put("date_modified", Long.valueOf(dateModified));
                values.put("cover_image", item.getLocalCoverImagePath());
                // The same local image path is written as both the cover and the thumbnail.
                values.put("thumb_image", item.getLocalCoverImagePath());
                values.put("short_synopsis", item.getSynopsis());

                Uri uri = getContentResolver().insert(SideLoadingUtils.contentUri, values);
                insertResultFail = uri == null;
                Log.d("ScannerService", "insert ACSM result in docs: " + resultPath + ", uri: " + uri);
            }

            // Fallback when no row was inserted: only the non-empty publisher and cover values are
            // written to a row matching the result path, and nothing is written when both are
            // empty.
            if (insertResultFail) {
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(publisher)) {
                    values.put("publisher", publisher);
                }
                if (!TextUtils.isEmpty(coverImage)) {
                    values.put("cover_image", coverImage);
                    values.put("thumb_image", coverImage);
                }
                if (values.size() > 0) {
                    getContentResolver().update(SideLoadingUtils.contentUri, values,
                            "_data =? ", new String[] {resultFile.getAbsolutePath()});
                    Log.d("ScannerService", "update ACSM result in docs: " + resultPath);
                }
            }

            // This step runs whenever the ACSM query returned a cursor, even an empty one, and the
            // cursor is closed only here.
            if (cursor != null) {
                cursor.close();
                // The EAN comes from the parsed result when there is one; otherwise it is derived
                // from the result path.
                String referencedEan = (item == null) ?
                        SideLoadingUtils.getEanFromPath(resultFile.getAbsolutePath()) : item.getEan();

                // Hide ACSM target
                ContentValues values = new ContentValues();
                // The ACSM row is kept but hidden, and referenced_ean points it at the fulfilled
                // book. The update goes through the docs URI, not the sideload content URI.
                values.put("isHidden", 1);
                values.put("referenced_ean", referencedEan);
                int count = getContentResolver().update(
                        DocUris.docsUri, values,
                        "_data =? ",
                        new String[]{acsmPath});
                Log.d("ScannerService", "update ACSM target: " + acsmPath + ", with result ean: " + referencedEan + ", count: " + count);
            }

            // The success broadcast carries the ACSM path and the result path. The failure
            // broadcast below carries the same ACSM path with an error message in place of the
            // result.
            Intent intent = new Intent("com.lorvoro.intent.ACTION_ADE_ACSM_EXTRACT_DONE");
            intent.putExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_TARGET", acsmPath);
            intent.putExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_RESULT", resultFile.getAbsolutePath());
            IntentUtils.sendBroadcast(this, intent);
        } catch (ServiceException e) {
            Log.d("ScannerService", "extractACSMFile Failed. "+ e.getMessage());
            Intent intent = new Intent("com.lorvoro.intent.ACTION_ADE_ACSM_EXTRACT_DONE");
            intent.putExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_TARGET", acsmPath);
            intent.putExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_ERROR", e.getMessage());
            IntentUtils.sendBroadcast(this, intent);
        }
    }

    /**
     * Returns true when the folder already exists or mkdirs created it, and false when mkdirs
     * fails or throws. A newly created folder is also inserted into the media files table so that
     * it shows up there.
     */
    private boolean ensureDirectory(String path) {
        boolean ret = true;

        File dir = new File(path);

        if (!dir.exists()) {
            ret = false;
            try {
                ret = dir.mkdirs();

                Log.d("ScannerService", "ensureDir: path = " + path + ", ret = " + ret);

                if (ret) {
                    // Register the new directory with the media provider.
                    insertDirectory(path);
                }
            } catch (Exception ex) {
                // Any exception while creating the folder marks storage as unavailable through
                // IntentUtils, and false is returned.
                IntentUtils.setStorageAvailable(false);
                Log.e("ScannerService", "failed to create dir : " + path + "; error : " + ex.getMessage());
            }
        }

        return ret;
    }

    /**
     * Return a temporary absolute file path that marks the file under transmission
     *
     * @param path original file path
     *
     * @return temporary absolute file path
     */
    private String getTempMarkerPath(String path) {
        // Builds the hidden marker that sits next to a file while it is being transferred;
        // scanContents and scanFile skip a file while its marker exists. For example,
        // "/sdcard/NOOK/a.epub" gives "/sdcard/NOOK/.a.epub.mynook". A path whose only slash is at
        // index 0, such as "/a.epub", takes the else branch and gives "./a.epub.mynook".
        int slash = path.lastIndexOf('/');
        String marker;
        if (slash > 0)
            marker = path.substring(0, slash + 1) + "." + path.substring(slash + 1) + ".mynook";
        else
            marker = "." + path + ".mynook";
        return marker;
    }

    /**
     * Return the file id of the parent directory. If it is a storage root,
     * return 0 meaning there's no parent directory.
     */
    private long getParentId(String path) {
        // The parent is the text before the last slash. A parent equal to a volume root gives 0;
        // otherwise the parent's row id is looked up, and a missing parent is inserted through
        // insertDirectory, which calls back here, so missing ancestors are created one level at a
        // time up to the root. Example: for "/storage/sdcard1/NOOK/Books" with root
        // "/storage/sdcard1", a missing "NOOK" row is inserted with parent 0 and its new id is
        // returned.
        int slash = path.lastIndexOf('/');
        if (slash > 0) {
            String parentPath = path.substring(0, slash);
            // With no known roots, the recursion climbs until a path such as "/storage" has its
            // only slash at index 0, gets -1, and insertDirectory passes that -1 back down the
            // chain.
            if ((storagePaths != null)) {
                for (int j = 0; j < storagePaths.length; j++) {
                    if (parentPath.equals(storagePaths[j])) {
                        // It is a storage root.
                        return 0L;
                    }
                }
            }

            String selectionArgs[] = { parentPath };
            Cursor cursor = getContentResolver().query(mediaFilesUri, new String[] {
                "_id"
            }, "_data=?", selectionArgs, null);

            try {
                // When several rows share the parent path, the first one is used and the rest are
                // only logged.
                if (cursor != null && cursor.getCount() != 0) {
                    if (cursor.getCount() > 1) {
                        Log.d("ScannerService", "getParent: more than one match for " + parentPath);
                    }
                    cursor.moveToFirst();
                    long ret = cursor.getLong(0);
                    Log.d("ScannerService", "getParent: queried " + parentPath);
                    return ret;
                }

                // The parent does not exist, make it recursively!
                long ret = insertDirectory(parentPath);
                Log.d("ScannerService", "getParent: inserted " + parentPath);
                return ret;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // A path with no slash, or one whose only slash is at index 0, has no resolvable parent
        // and returns -1, which insertDirectory treats as failure.
        return -1;
    }

    /**
     * Create a storage id from a storage root index.
     *
     * @param index storage root index.
     */
    private int encodeStorageId(int index) {
        // Puts the one-based volume index in the upper 16 bits and 1 in the lower bits: index 0
        // gives 65537 and index 1 gives 131073.
        return ((index + 1) << 16) + 1;
    }

    /**
     * Get the indexed storage id from the path.
     */
    private int getStorageId(String path) {
        // The first root in array order that matches wins. A match needs either the exact root or
        // a root followed by "/", so "/storage/sdcard1" matches "/storage/sdcard1/NOOK" but not
        // "/storage/sdcard10/x". A path under no root falls back to index 0.
        for (int i = 0; i < storagePaths.length; i++) {
            String storagePath = storagePaths[i];
            if (!path.startsWith(storagePath)) {
                continue;
            }
            int rootLength = storagePath.length();
            if (path.length() == rootLength || path.charAt(rootLength) == '/') {
                return encodeStorageId(i);
            }
        }

        return encodeStorageId(0);
    }

    /**
     * Insert the directory path to the database and return the file id.
     */
    private long insertDirectory(String dir) {
        ContentValues values = new ContentValues();
        File file = new File(dir);

        // Any existing row for the same folder path is deleted first, so the insert below does not
        // leave duplicate rows. The old row is already gone if the parent lookup then fails.
        int deleted = getContentResolver().delete(mediaFilesUri,
                "_data = '" + dir + "'", null);

        // This can recursively insert missing ancestor folders before this folder gets its own
        // row.
        long parent = getParentId(dir);
        Log.d("ScannerService", "insertDirectory: rows deleted: " + deleted);

        if (parent < 0) {
            Log.d("ScannerService", "insertDirectory: cannot get parent ID. " + dir);
            return -1;
        } else {
            Log.d("ScannerService", "insertDirectory: parentId = " + parent + ", path = " + dir);
        }

        // This is fixed for a directory.
        values.put("format", 12289);
        values.put("_data", dir);
        values.put("parent", parent);
        values.put("storage_id", getStorageId(dir));
        if (file.exists()) {
            // Modification time is stored in seconds and only when the folder exists on disk.
            values.put("date_modified", (file.lastModified() / 1000));
        }

        long ret = -1;
        Uri uri = getContentResolver().insert(mediaFilesUri, values);
        if (uri != null) {
            // The new row id is the last segment of the returned URI; for example ".../files/123"
            // gives 123. A segment that does not parse, or a null URI, leaves -1.
            String rowIdStr = uri.getLastPathSegment();
            int rowId = -1;
            Log.d("ScannerService", "insertDirectory: rowIdString = " + rowIdStr + ", uri = " + uri);
            try {
                rowId = Integer.parseInt(rowIdStr);
            } catch (NumberFormatException nfe) {
                Log.d("ScannerService", "insertedUri", nfe);
            }
            ret = rowId;
        } else {
            Log.d("ScannerService", "insertDirectory: insertion failed!");
        }
        return ret;
    }

    /**
     * Recognises document URIs from the system external-storage provider. scanContents uses it to
     * choose between scanning a SAF tree and querying the table.
     */
    public boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Handles the top level of a SAF tree. Each plain file is copied into the app's sideload
     * folder, unless its document URI is already a known row, and is then scanned by its local
     * path with the document URI attached. The two recordings folders are mirrored into the app
     * folder without being scanned. Any other folder is mirrored and scanned recursively through
     * copySubfolderForSideload.
     */
    private void scanScopedStorage(Uri docUri, String storagePath) {
        Log.d("ScannerService", "queryNonMediaFilesUsingScopeStorage : " +docUri);
        DocumentFile documentFile = DocumentFile.fromTreeUri(ScannerService.this, docUri);

        DocumentFile[] files  = documentFile.listFiles();
        String fileName;
        String filePath = "";
        Log.d("ScannerService", " List all files "+  Arrays.asList(files.toString()));
        for ( DocumentFile childFile : files)
        {
            if (!childFile.isDirectory()) {
                Uri childDocUri = childFile.getUri();
                Log.d("ScannerService", "docUri  : " +childDocUri);

                try {
                    filePath = NookApplication.getMainFilePath() + storage.AppFolder.SIDELOAD_FOLDER;
                    File destDirectory = new File(filePath, childFile.getName());
                    if (!destDirectory.exists()) {
                        Log.d("ScannerService", "directory doesn't exist");
                        // Creates the sideload folder itself when the target file is missing, so
                        // the FileOutputStream below has a folder to write into.
                        destDirectory.getParentFile().mkdirs();
                    }

                    // A document URI that is already in the table is not copied again. Both it and
                    // the local copy's path are struck off sideloadPaths, so flushSideloads keeps
                    // their rows after the scan.
                    if (!sideloadPaths.contains(childDocUri.toString())) {
                        Log.d("ScannerService", "Copying content to destination : " + destDirectory.getAbsolutePath());
                        try (InputStream in = getContentResolver().openInputStream(childDocUri);
                             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destDirectory))) {
                            FileUtils2.copyStream(in, out);
                        }
                    } else {
                        sideloadPaths.remove(childDocUri.toString());
                    }
                    filePath = destDirectory.getAbsolutePath();
                    sideloadPaths.remove(filePath);
                } catch (IOException e) {
                    Log.d("ScannerService", Log.getStackTraceString(e));
                }

                fileName = childDocUri.toString();
                Log.d("ScannerService", "FilePath  : ######## " + filePath);
                // checkStable is false: there is no transfer-marker check for content read through
                // SAF.
                scanFile(SideLoadingUtils.contentUri, storagePath, filePath, fileName, null, false);
            }
            else   {
                Log.d("ScannerService", "Directory Name :  " +childFile.getName());
                if(childFile.getName().equals("NOOK Kids Recordings")) {
                    filePath = NookApplication.getMainFilePath() + "/" + storage.AppFolder.getName() + "/";
                    File destDirectory = new File(filePath, childFile.getName());
                    copyRecordingsFolder(childFile.getUri(), destDirectory.getAbsolutePath());
                }
                else if (childFile.getName().equals("MyRecordings")) {
                    filePath = NookApplication.getMainFilePath() + "/" + storage.AppFolder.getName() + "/";
                    File destDirectory = new File(filePath, childFile.getName());
                    copyRecordingsFolder(childFile.getUri(), destDirectory.getAbsolutePath());
                }
                else
                {
                    filePath = NookApplication.getMainFilePath() + storage.AppFolder.SIDELOAD_FOLDER;
                    File destDirectory = new File(filePath, childFile.getName());
                    copySubfolderForSideload(childFile.getUri(), destDirectory.getAbsolutePath(), storagePath);
                }
            }

        }
    }

    /**
     * Replaces sideloadPaths with every _data value now in the sideload table, and leaves it empty
     * when the query returns nothing. The whole cursor is also dumped to the log before the paths
     * are read.
     */
    private void loadSideloadedPaths() {
        Cursor cursor = getContentResolver().query(SideLoadingUtils.contentUri, new String[]{"_data"}, null, null, null);
        sideloadPaths = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            final String cursorDump = DatabaseUtils.dumpCursorToString(cursor);
            Log.d("ScannerService", "DumpSideloadedCursor " + cursorDump);
            do {
                Log.d("ScannerService", "File Path : " + cursor.getString(0));
                sideloadPaths.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Recursive copy of a SAF subfolder into the matching path under the sideload folder. Each
     * file is copied unless its document URI is already a known row, and is then scanned with the
     * document URI attached, so the table records both the local copy and where it came from.
     */
    private void copySubfolderForSideload(Uri uri, final String path, String storagePath) {
        Log.d("ScannerService", "query SubFolder For Sideload Content");
        DocumentFile documentFolder = DocumentFile.fromTreeUri(ScannerService.this, uri);
        final DocumentFile[] docFiles = documentFolder.listFiles();
        for (DocumentFile docFile : docFiles) {
            Log.d("ScannerService", "docFile: " + docFile.getName() + " docFileUri : " + docFile.getUri());
            if (docFile.isDirectory()) {
                Log.d("ScannerService", "Sub directory Name: " + docFile.getName());

                File subDirectory = new File(path, docFile.getName());
                // The destination path grows by one folder name per level, so the local tree has
                // the same shape as the source tree.
                copySubfolderForSideload(docFile.getUri(), subDirectory.getAbsolutePath(), storagePath);
            }
            else
            {
                String fileName = docFile.getUri().toString();
                final File destFile = new File(path, docFile.getName());
                if (!destFile.exists()) {
                    Log.d("ScannerService", "sideload - file doesn't exist in " + destFile.getPath());
                    // mkdirs creates every missing folder in the chain, which nested subfolders
                    // need.
                    boolean created1 = destFile.getParentFile().mkdirs();
                    Log.d("ScannerService", "sideload - sub-directory is created=" + created1 + " in " + destFile.getParentFile().getPath());
                }

                try {
                    if (!sideloadPaths.contains(docFile.getUri().toString())) {
                        try (InputStream in = getContentResolver().openInputStream(docFile.getUri());
                             BufferedOutputStream out = new BufferedOutputStream(
                                (OutputStream)new FileOutputStream(destFile))) {
                            FileUtils2.copyStream(in, out);
                        }
                        Log.d("ScannerService", "sideload - file copied to " + destFile.getPath());
                    }
                    else
                    {
                        // A known document URI is struck off sideloadPaths, so flushSideloads
                        // keeps its row.
                        sideloadPaths.remove(docFile.getUri().toString());
                    }
                }
                catch (IOException e) {
                    Log.d("ScannerService", "sideload - failed to copy file to " + destFile.getPath() + ": " + e);
                }
                // The file is scanned by its local path, with the document URI passed as docUri
                // and checkStable set to false.
                scanFile(SideLoadingUtils.contentUri, storagePath, destFile.getPath(), fileName, null, false);
            }

        }
    }

    /**
     * Mirrors a recordings folder tree from SAF into app storage without adding table rows. A file
     * is copied only when needsCopy reports that the target is missing or a different size. An
     * IOException on one entry is logged, and the loop goes on to the next entry.
     */
    private void copyRecordingsFolder(Uri uri, String subDirPath) {
        DocumentFile documentFolder = DocumentFile.fromTreeUri(ScannerService.this, uri);
        final DocumentFile[] docFiles = documentFolder.listFiles();
        for (DocumentFile docFile : docFiles) {
            Log.d("ScannerService", "docFile: " + docFile.getName());
            try {
                File subDirDesc = new File(subDirPath, docFile.getName());
                if (!subDirDesc.exists()) {
                    Log.d("ScannerService", "sub-directory doesn't exist");
                    boolean created = subDirDesc.getParentFile().mkdirs();
                    Log.d("ScannerService", "sub-directory is created : " + created + "folder name: " + subDirDesc.getName());
                }

                if (docFile.isDirectory())
                {
                    copyRecordingsFolder(docFile.getUri(), subDirDesc.getAbsolutePath());
                }
                else
                {
                    final File destFile = new File(subDirPath, docFile.getName());
                    Log.d("ScannerService", "dest filePath: " + destFile.getAbsolutePath());
                    if (needsCopy(docFile.getUri(), destFile)) {
                        try (InputStream in = getContentResolver().openInputStream(docFile.getUri());
                             BufferedOutputStream out = new BufferedOutputStream((OutputStream)new FileOutputStream(destFile))) {
                            FileUtils2.copyStream(in, out);
                        }
                    }
                }
            } catch(IOException e) {
                Log.e("ScannerService", "Exception while querying subfolder", e);
            }
        }
    }

    private void resolveStoragePaths() {
        try {
            // getVolumePaths is called by reflection; any failure is caught below and leaves
            // storagePaths null.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths", new Class<?>[0]);
            storagePaths = (String[]) getVolumePathsMethod.invoke(storageManager, new Object[0]);
            if (DebugConfig.enabled && storagePaths != null) {
                for (int i = 0; i < storagePaths.length; i++) {
                    Log.d("ScannerService", "resolveSecondaryStorage:mExternalStoragePaths[" + i + "] = " + storagePaths[i]);
                }
            }

            if (storagePaths == null) {
                Log.d("ScannerService", "resolveSecondaryStorage: No volume available");
            } else if (DeviceUtils.isHardwareGentoo() || DeviceUtils.isHardwareAdelie()) {
                if (DeviceUtils.isUmsChecking()) {
                    for (String storagePath : storagePaths) {
                        if ("/storage/spsd/".contains(storagePath)) {
                            android.util.Log.i("ScannerService", "Checking UMS size....");
                            DeviceUtils.updateEpdUsbStorage();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("ScannerService", "resolveSecondaryStorage: Cannot resolve getVolumePaths", e);
            storagePaths = null;
        }

        // get the second storage
        if (storagePaths != null) {
            // The secondary root is the first volume that is neither the primary root nor a path
            // containing "emulated". The field is not cleared first, so an earlier value stays
            // when no volume qualifies.
            for (int i = 0; i < storagePaths.length; i++) {
                if (!(externalStoragePath.equals(storagePaths[i]))
                        && !(storagePaths[i].contains("emulated"))) {
                    secondaryStoragePath = storagePaths[i];
                    break;
                }
            }
            Log.d("ScannerService", "resolveSecondaryStorage: sSecondaryStorage = " + secondaryStoragePath);
        }

        if (TextUtils.isEmpty(secondaryStoragePath)) {
            // Falls back to the launch utility's external storage path when no volume qualified.
            secondaryStoragePath = LaunchUtils.getExternalStoragePath(this);
        }

        // Remove the trailing '/' if have.
        if (!TextUtils.isEmpty(secondaryStoragePath) && secondaryStoragePath.endsWith("/")) {
            // Drops a single trailing slash, for example "/storage/sdcard1/" becomes
            // "/storage/sdcard1", so later "/" joins do not produce a double slash.
            secondaryStoragePath = secondaryStoragePath.substring(0, secondaryStoragePath.length() - 1);
        }
    }

    private void deleteItemFile(SideLoadedItem item) {
        // Deletes every row whose path matches exactly. refreshGuideItems and scanFile call this
        // before rescanning, so a fresh row replaces the old one.
        final int deletedFiles = getContentResolver().delete(SideLoadingUtils.contentUri,
                "_data=?", new String[] {item.getFilePath()});
        Log.d("ScannerService", "Deleted " + deletedFiles + " files! " + item.getFilePath());
        // Leave the cover image in place.
    }

    private void scanContents(Uri contentUri, String storagePath, String rootDir) {
        // Matches the root folder itself and everything below it. For example, storagePath
        // "/sdcard" and rootDir "NOOK" give "_data LIKE '/sdcard/NOOK/%' OR _data =
        // '/sdcard/NOOK'".
        final String selection = "_data LIKE '" + storagePath + "/" + rootDir + "/%'"
                + " OR _data = '" + storagePath + "/" + rootDir + "'";

        Cursor cursor = null;
        // Holds path mapped to Pair(ean, thumbnail) for the rows already stored under the root.
        // Files seen on disk are taken out of it, and whatever remains is handed to deleteFiles.
        HashMap<String, Pair<String, String>> fileLists = new HashMap<>();
        try {
            // SAF tree URIs skip this preload, so fileLists stays empty for them and deleteFiles
            // does nothing at the end of this method.
            if (contentUri != null && !isExternalStorageUri(contentUri)) {
                cursor = getContentResolver().query(contentUri,
                        new String[] { "_data", "thumb_image", "ean" },
                        selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    Log.d("ScannerService", "scanContents: data exist in database: " + contentUri + ", count = " + cursor.getCount() + ", selection = " + selection);
                    do {
                        String path = cursor.getString(0);
                        String img = cursor.getString(1);
                        String ean = cursor.getString(2);
                        fileLists.put(path, Pair.create(ean, img));
                        Log.d("ScannerService", "scanContents: data exist in database: path = " + path + ", img = " + img + ", ean = " + ean);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("ScannerService", "scanContents: query from media provider failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        boolean canQueryMediaProvider = !NookSystemUtils.hasStoragePermission(ScannerService.this,
                "android.permission.READ_EXTERNAL_STORAGE");
        Log.d("ScannerService", "canQueryMediaProvider  : " + canQueryMediaProvider + " uri: " + contentUri);

        if(canQueryMediaProvider) {
            try {
                // With SAF enabled and a tree URI, the tree is walked and its files are copied;
                // otherwise files under the same selection are listed from the media files table.
                if(IntentUtils.isSafEnabled() && isExternalStorageUri(contentUri) ) {
                    scanScopedStorage(contentUri, storagePath);
                }
                else {
                    Log.d("ScannerService", "scanContents: query from media provider, storagePath = " + storagePath);
                    cursor = getContentResolver().query(mediaFilesUri, new String[] {
                        "_data"
                    }, selection, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            Log.d("ScannerService", "scanContents: query from media provider, cursor length :" + cursor.getCount());
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String _dataPath = cursor.getString(0);
                                Log.d("ScannerService", "scanContents: query from media provider, _dataPath :" + _dataPath);
                                File file = new File(_dataPath);
                                // Missing files, folders and hidden files are skipped; hidden
                                // files include the ".mynook" transfer markers themselves.
                                if (!file.exists() || file.isDirectory() || file.isHidden()) {
                                    cursor.moveToNext();
                                    continue;
                                }

                                String tempMarkerPath = getTempMarkerPath(_dataPath);
                                File tempMarkerFile = new File(tempMarkerPath);
                                // A file is treated as still being transferred while its marker
                                // exists or its size is zero, and it is picked up on a later scan.
                                if (tempMarkerFile.exists() || file.length() == 0) {
                                    Log.d("ScannerService", "File is under transmission, skip it:" + _dataPath);
                                    cursor.moveToNext();
                                    continue;
                                }

                                // Only paths with no existing row are scanned. checkStable is
                                // false because the marker and size checks were just done.
                                if (!fileLists.containsKey(_dataPath)) {
                                    scanFileIfStable(contentUri, storagePath, _dataPath, null, false);
                                } else if (file.exists() && _dataPath.contains(rootDir)) {
                                    clearStaleEntry(fileLists, _dataPath);
                                    // Remove existing files from candidate list.
                                    Pair<String, String> pair = fileLists.remove(_dataPath);
                                    retainedEans.add(pair.first);
                                }
                                cursor.moveToNext();
                            }
                        }
                    } else {
                        Log.d("ScannerService", "scanContents: cursor is null");
                    }
                }
            } catch (Exception e) {
                Log.e("ScannerService", "Exception while scanning", e);
            } finally {
                if(cursor != null)
                    cursor.close();
            }
        }

        // Remove non-existing files.
        deleteFiles(contentUri, fileLists);
    }

    /**
     * Works only on EPD devices. Returns without action when the path has no row, the row has no
     * thumbnail path, or the thumbnail file exists; otherwise it calls createFromPdf on the path.
     */
    private void clearStaleEntry(HashMap<String, Pair<String, String>> fileLists, String _dataPath) {
        if (!EpdUtils.isEnabled()) {
            return;
        }

        if (fileLists != null && fileLists.get(_dataPath) != null) {
            String thumbPath = fileLists.get(_dataPath).second;
            if (thumbPath == null) {
                return;
            }
            File thumbfile = new File(thumbPath);
            if(thumbfile.exists()) {
                return; // the thumbnail is still there
            } else {
                // Parse the PDF again since its thumbnail is missing.
                SideLoadingUtils.createFromPdf(_dataPath);
            }
        }
    }

    /**
     * Used for single-file scans requested by intents. checkStable is true because these files
     * have not been through the marker and size checks in scanContents.
     */
    private void scanFileForced(Uri contentUri, String storagePath, String filePath, String ean) {
        scanFileIfStable(contentUri, storagePath, filePath, ean, true);
    }

    private void scanFile(Uri contentUri, String storagePath, String filePath, String docUri, String ean,
                          boolean checkStable) {
        Log.d("ScannerService", "scanFile: path = " + filePath);

        // Unsupported extensions stop here, before any stability check or parsing.
        if (!SideLoadingUtils.isSupportedType(filePath)) {
            Log.d("ScannerService", "unsupported file type");
            return;
        }

        if (checkStable) {
            File file = new File(filePath);
            File tempMarkerFile = new File(getTempMarkerPath(filePath));
            // Same transfer test as scanContents: a marker file or a zero length means the file is
            // skipped for now.
            if (tempMarkerFile.exists() || file.length() == 0) {
                Log.d("ScannerService", "scanFile, but file is under transmission, skip it:" + filePath);
                return;
            }
        }

        ContentUtil.ContentType contentType = ContentUtil.detectContentType(filePath);
        // && binds tighter than ||, so this returns for EPIB content without feature 28 or for CBZ
        // content without feature 0.
        if (contentType == ContentUtil.ContentType.EPIB && !NookApplication.hasFeature(28)
                || contentType == ContentUtil.ContentType.CBZ && !NookApplication.hasFeature(0)) {
            Log.i("ScannerService","Unsupported type due to the feature is not activated. Content type = " + contentType);
            return;
        }

        SideLoadedItem item = null;
        String fileExt = SideLoadingUtils.getFileExtension(filePath);
        // The books directory name is matched anywhere in the path, not only as a whole folder
        // name.
        boolean inBooksDir = filePath.contains(SideLoadingUtils.booksDirName);

        if (contentType == ContentUtil.ContentType.EPUB ||  SideLoadingUtils.extensionEquals(fileExt, "epub")) {
            if (!inBooksDir) {
                // Files in the samples folder are parsed with the shop-item builder, which also
                // receives the EAN from the download intent; other EPUBs are parsed relative to
                // the given storage root.
                if (filePath.contains(storage.AppFolder.SAMPLES_DIR)) {
                    item = SideLoadingUtils.createFromShopItem(ScannerService.this,
                            filePath, ean);
                }
                else{
                    item = SideLoadingUtils.createItem(getApplicationContext(), filePath, storagePath);
                }
            }
            else {
                // EPUBs in the books directory are always parsed relative to the primary root,
                // whatever storage root was passed in, and their existing row is deleted so the
                // scan below writes a fresh one.
                item = SideLoadingUtils.createItem(getApplicationContext(), filePath, externalStoragePath);
                if(item != null)
                    deleteItemFile(item);
            }
        } else if (SideLoadingUtils.extensionEquals(fileExt, "pdf")) {
            item = SideLoadingUtils.createFromPdf(filePath);
        } else if (SideLoadingUtils.extensionEquals(fileExt, "cbz")) {
            item = SideLoadingUtils.createItem(getApplicationContext(), filePath, storagePath);
        } else if ((contentType == ContentUtil.ContentType.ACSM || SideLoadingUtils.extensionEquals(fileExt, "acsm"))
                && NookApplication.hasFeature(42) && NookApplication.hasFeature(53)) {
            // ACSM files are parsed only when features 42 and 53 are both present; otherwise item
            // stays null.
            item = SideLoadingUtils.createFromAcsm(ScannerService.this, contentUri, filePath);
        }

        // item can be null here, when no branch matched or a parser returned nothing, and it is
        // passed on as it is along with the path and docUri.
        SideLoadingUtils.scanFile(this, item, contentUri, storagePath, filePath, docUri);

        if (item != null && item.isPDF() && NookApplication.hasFeature(68)) {
            // PDFs are also registered in BookDirectories under their EAN and path when feature 68
            // is present.
            BookDirectories.addPdf(this, item.getEan(), item.getFilePath());
        }
    }

    private void scanFileIfStable(Uri contentUri, String storagePath, String filePath, String ean, boolean checkStable) {
        // use null for docUri when this method is called by other than queryNonMediaFilesUsingScopeStorage for SAF
        scanFile(contentUri, storagePath, filePath, null, ean, checkStable);
    }

    /**
     * Handles rows outside every scanned root. All rows whose path lies under none of the roots in
     * rootDirs are loaded and passed to deleteFiles, which removes only those whose file no longer
     * exists. For roots "/sdcard/NOOK" and "/sdcard/Download", the selection is "_data NOT LIKE
     * '/sdcard/NOOK/%' AND _data <> '/sdcard/NOOK' AND _data NOT LIKE '/sdcard/Download/%' AND
     * _data <> '/sdcard/Download'".
     */
    private void scanOtherContents(Uri contentUri, ArrayList<String> rootDirs) {
        // Not used when SAF is enabled.
        if (IntentUtils.isSafEnabled()) return;

        final HashMap<String, Pair<String, String>> fileLists = new HashMap<>();

        String selection = "";
        final int selectionSize = rootDirs.size();
        for (int i = 0; i < selectionSize; i++) {
            if (i != 0) {
                selection += " AND ";
            }

            selection += "_data NOT LIKE '" + rootDirs.get(i) + "/%'";
            selection += " AND _data <> '" + rootDirs.get(i) + "'";
        }

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri,
                    new String[] { "_data", "thumb_image", "ean" },
                    selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Log.d("ScannerService", "scanOtherContents: data exist in database: " + contentUri + ", count = " + cursor.getCount() + ", selection = " + selection);
                do {
                    String path = cursor.getString(0);
                    String img = cursor.getString(1);
                    String ean = cursor.getString(2);
                    fileLists.put(path, Pair.create(ean, img));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("ScannerService", "scanOtherContents: query from media provider failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Remove non-existing files
        deleteFiles(contentUri, fileLists);
    }

    /**
     * Runs when the requery flag file exists. For each sideloaded row, the synopsis is read from
     * the file itself; a row gets new values only when that synopsis is non-empty. The cover is
     * resolved again from path and thumbnail and written to both cover fields. Rows not yet
     * flagged isNewEanUsed get the EAN derived from their path when one can be derived. The update
     * is keyed by the old EAN, so every row sharing that EAN receives the same values.
     */
    private void updateExistSideloadInfo() {
        Log.d("ScannerService", "updateExistSideloadInfo for version 537");
        Cursor cursor = null;
        cursor = LibraryDao.querySideloadedItems(getContentResolver());

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                int thumbIndex = cursor.getColumnIndex("thumb_image");
                int filePathIndex = cursor.getColumnIndex("_data");
                int eanIndex = cursor.getColumnIndex("ean");
                int isNewEanUsedIndex = cursor.getColumnIndex("isNewEanUsed");
                do {
                    String ean = cursor.getString(eanIndex);
                    String thumbPath = cursor.getString(thumbIndex);
                    String filePath = cursor.getString(filePathIndex);
                    boolean isNewEanUsed = cursor.getInt(isNewEanUsedIndex) == 1;
                    String synopsis = ScannerService.readSynopsis(filePath);
                    if(!TextUtils.isEmpty(synopsis)) {
                        String cover = SideLoadingUtils.resolveCoverPath(filePath, thumbPath);
                        ContentValues cv = new ContentValues();
                        cv.put("cover_image", cover);
                        cv.put("thumb_image", cover);
                        cv.put("short_synopsis", synopsis);
                        if (!isNewEanUsed){
                            String originalEan = SideLoadingUtils.getEanFromPath(filePath);
                            if (!TextUtils.isEmpty(originalEan)) {
                                cv.put("ean", originalEan);
                                cv.put("isNewEanUsed", 1);
                            }
                        }
                        // Rows with an empty synopsis are left untouched, even when their EAN or
                        // cover could have been refreshed.
                        getContentResolver().update(SideLoadingUtils.contentUri, cv, "ean=?", new String[] {ean});
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Fills in fileDownloadTime for products that have a local file but a zero download time,
     * using the file's modification time in milliseconds (unlike the seconds stored in the
     * sideload table). File.lastModified returns 0 for a missing file, so such a product keeps 0
     * and is selected again next time.
     */
    private void updateLockerFileDownloadTime() {
        Log.d("ScannerService", "updateLockerItemFileDownloadTime");
        ContentResolver resolver = getContentResolver();
        String[] projs = {"ean", "_data"};
        String where = "_data NOT null AND fileDownloadTime= 0";
        Cursor cursor = resolver.query(ProductUris.PRODUCTS_URI, projs, where, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String ean = cursor.getString(0);
                    String filePath = cursor.getString(1);
                    File file = new File(filePath);
                    long downloadTime = file.lastModified();
                    ContentValues cv = new ContentValues();
                    cv.put("fileDownloadTime", downloadTime);
                    int ret = -1;
                    ret = resolver.update(ProductUris.PRODUCTS_URI, cv, "ean=" + ean, null);
                    // Each EAN is expected to match exactly one product row; any other count is
                    // only logged.
                    if (ret != 1) {
                        Log.d("ScannerService", "Failed to update file download time for book:" + ean);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Reads the synopsis of a sideloaded PDF or EPUB file.
     */
    public static String readSynopsis(String path) {
        // PDFs are read through the shared reader engine: initialize, open, read the
        // "DC.description" metadata, then close and release, in that order, before the synopsis is
        // returned. The PDF path can return null, while the EPUB path returns an empty string when
        // parsing fails.
        if (SideLoadingUtils.hasExtension(path, "pdf")) {
            NookApplication.getReaderEngine().initialize();
            NookApplication.getReaderEngine().openBook(path);

            String synopsis = NookApplication.getReaderEngine().getMetadata("DC.description");
            NookApplication.getReaderEngine().closeBook();
            NookApplication.getReaderEngine().releaseResources();
            return synopsis;
        } else {
            SideLoadedItem item = SideLoadingUtils.createFromEpub(path);
            return (item != null ? item.getSynopsis() : "");
        }
    }

    /**
     * Clears the local path of locker products on the unmounted volume. The pattern matches the
     * volume path anywhere in _data, and paths containing "mnt/expand" are always cleared.
     * Example: data path "/storage/sdcard1" gives the pattern "%/storage/sdcard1%". Without a data
     * URI, as with the package-list trigger in onStartCommand, the broad pattern "%storage%" is
     * used.
     */
    private void resetMediaPaths(Uri data) {
        Uri uri = ProductUris.LOCKER_PRODUCTS_URI;
        String path = " Unknown";
        if (data != null)
            path = data.getPath();
        Log.d("ScannerService", " Unmount received for sdcard with path " + path);
        String whereClause ;

        whereClause = "_data LIKE ? OR _data LIKE '%mnt/expand%'";
        String likePattern = (data != null) ? "%" + data.getPath() + "%" : "%storage%";
        ContentValues cv = new ContentValues();
        cv.put("_data", (String) null);
        int ret = getContentResolver().update(uri, cv, whereClause, new String[] {likePattern});
        Log.d("ScannerService", " Reset local file path for " + ret + " products");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Create a MediaObserver for external storage updates
        if (observer == null) {
            Log.d("ScannerService", "onBind: new create observer!");
            observer = new MediaObserver(new Handler());
            getContentResolver().registerContentObserver(externalMediaUri, true, observer);
            getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        }
        // Bound clients get the same dispatch as start intents through handleScanIntent.
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d("ScannerService", "onCreate");
        // storageManager must be set before resolveStoragePaths, which calls getVolumePaths on it.
        storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        resolveStoragePaths();

        // Initialize folder names
        storage.AppFolder.init();

        //skip media observer when it's in OOBE and not finish yet
        skipObserver = EpdUtils.isEnabled() && !NookSystemUtils.isDeviceProvisioned(getApplicationContext());

        // Handle the work on a separate thread so the main thread is not blocked.
        HandlerThread thread = new HandlerThread("ScannerServiceHandler");
        thread.start();

        // Each message is handled in turn on the HandlerThread. Cases that find a null intent
        // return early.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgScan:
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_SCAN");
                        // When feature 49 is present, the scan is skipped while mass storage is
                        // reported disabled. The break inside the try leaves the whole switch. An
                        // I/O error while checking falls through and schedules the scan anyway.
                        if (NookApplication.hasFeature(49)) {
                            try {
                                if (!EpdUtils.isMassStorageEnabled()) {
                                    break;
                                }
                            } catch (FileNotFoundException e) {
                                Log.e("ScannerService", "MSG_HANDLE_SCAN", e);
                            } catch (IOException e) {
                                Log.e("ScannerService", "MSG_HANDLE_SCAN", e);
                            }
                        }

                        // Scan requests are merged: one content-observer message is scheduled 1 s
                        // later unless one is already pending, so several requests within that
                        // second lead to a single scan.
                        if (!handler.hasMessages(msgContentObserver)) {
                            handler.sendEmptyMessageDelayed(msgContentObserver, 1000);
                        }
                        break;
                    case msgContentObserver:
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_CONTENT_OBSERVER");
                        // Returning here has the same effect as break, because nothing follows the
                        // switch.
                        if (skipObserver) {
                            Log.d("ScannerService", "MSG_HANDLE_CONTENT_OBSERVER skipped!");
                            return;
                        }
                        scanAndBroadcast();
                        break;
                    case msgScanFile: {
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_SCAN_FILE");
                        Object obj = msg.obj;
                        if (obj == null) {
                            return;
                        }
                        Intent intent = (Intent) obj;
                        final String action = intent.getAction();
                        if (action == null) {
                            return;
                        }
                        // Guide and sample downloads need a file path extra. Sample EANs are first
                        // recorded as deferred, and the file is then force-scanned against the
                        // primary root with the downloaded EAN.
                        if (action.equals("com.bn.nook.intent.GUIDE_DOWNLOAD_COMPLETED")
                                || action.equals("com.bn.nook.intent.SAMPLE_DOWNLOAD_COMPLETED")) {
                            String path = intent.getStringExtra("com.bn.nook.intent.FILE_PATH");
                            if (!TextUtils.isEmpty(path)) {
                                String ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
                                if (action.equals("com.bn.nook.intent.SAMPLE_DOWNLOAD_COMPLETED")) {
                                    NookSystemUtils.addDeferredSampleEan(ScannerService.this, ean);
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    scanFileForced(SideLoadingUtils.contentUri,
                                            ScannerService.getPrimaryStoragePath(), path, ean);
                                }
                            }
                        } else if (action.equals("com.bn.nook.intent.SCAN_SIDELOAD_FILE")) {
                            Uri data = intent.getData();
                            if (data != null && data.getScheme().equals("file")) {
                                String filePath = data.getPath();
                                String storagePath = filePath
                                        .startsWith(ScannerService.getPrimaryStoragePath())
                                        ? ScannerService.getPrimaryStoragePath()
                                        : ScannerService.getSecondaryStoragePath();

                                Uri uri = SideLoadingUtils.contentUri;
                                if (!TextUtils.isEmpty(filePath)) {
                                    scanFileForced(uri, storagePath, filePath, null);
                                }
                            }
                        }
                        break;
                    }
                    case msgDeleteFile: {
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_DELETE_FILE");
                        Object obj = msg.obj;
                        if (obj == null) {
                            return;
                        }
                        Intent intent = (Intent) obj;
                        String path = intent.getStringExtra("com.bn.nook.intent.FILE_PATH");
                        if (!TextUtils.isEmpty(path)) {
                            // deleteDeferredFile removes the row and the sample cover only if the
                            // file is already gone from disk.
                            deleteDeferredFile(path,
                                    intent.getStringExtra("com.bn.nook.intent.SAMPLE_COVER_PATH"));
                        }
                        break;
                    }
                    case msgProvisioned: {
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_PROVISIONED");
                        // After provisioning, the sample files and their rows are removed and a
                        // scan is scheduled, unless one is already pending.
                        removeSampleFiles();
                        if (!handler.hasMessages(msgContentObserver)) {
                            handler.sendEmptyMessageDelayed(msgContentObserver, 1000);
                        }
                        break;
                    }
                    case msgGenerateGuideCover: {
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_GENERATE_GUIDE_COVER");
                        refreshGuideItems();
                        break;
                    }
                    case msgAcsmExtract: {
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_ADE_ACSM_EXTRACT");
                        Object obj = msg.obj;
                        if (obj == null) {
                            return;
                        }
                        Intent intent = (Intent) obj;
                        String acsmPath = intent.getStringExtra("com.lorvoro.intent.EXTRA_ADE_ACSM_EXTRACT_TARGET");
                        if (!TextUtils.isEmpty(acsmPath)) {
                            extractAcsmFile(acsmPath);
                        }
                        break;
                    }
                    case msgUpdateDownloadTime: {
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_UPDATE_FILE_DOWNLOAD_TIME");
                        updateLockerFileDownloadTime();
                        break;
                    }
                    case msgMediaUnmounted: {
                        Log.d("ScannerService", "handleMessage: MSG_HANDLE_MEDIA_UNMOUNTED");
                        Object obj = msg.obj;
                        // The intent's data may be null, for example for the package-list trigger,
                        // and resetMediaPaths then uses its broad pattern.
                        Uri uri = ((Intent) obj).getData();
                        resetMediaPaths(uri);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Runs the full scan. Each flag-file task is followed by deleting its flag, so it runs
            // once per flag. SAF mode loads the known table paths before scanning so the scan can
            // strike off the ones it sees. Default folders are created before scanning, the
            // primary root is scanned before the secondary one, and the done broadcast goes out
            // before the SAF flush deletes the rows that were not seen.
            private void scanAndBroadcast() {
                Log.d("ScannerService", "scanAndBroadcast");
                if (NookSystemUtils.hasRequerySideloadInfoFile()) {
                    updateExistSideloadInfo();
                    NookSystemUtils.deleteRequerySideloadInfoFile();
                }

                if (NookSystemUtils.hasManageShelfInfoFile()) {
                    // Shelves are refreshed only on a provisioned device, but the flag is deleted
                    // either way.
                    if (NookSystemUtils.isDeviceProvisioned(ScannerService.this.getApplicationContext()))
                        LibraryDao.refreshShelves(ScannerService.this.getApplicationContext());
                    NookSystemUtils.deleteManageShelfInfoFile();
                }

                if (NookSystemUtils.hasInsertSideloadedFile()) {
                    SideloadManager.getInstance().postUpdateSideloadEntitlements();
                    NookSystemUtils.deleteInsertSideloadedEntitlementFile();
                }

                // This flag is deleted with no other work here.
                if (NookSystemUtils.hasFixChildSideloadedFile()) {
                    NookSystemUtils.deleteFixChildSideloadedFile();
                }

                if (IntentUtils.isSafEnabled()) {
                    loadSideloadedPaths();
                }

                Intent intent = new Intent("com.bn.nook.intent.SCAN_SIDELOAD_CONTENT_DONE");
                // Primary folders are always ensured; the secondary ones only when a secondary
                // path is set.
                ensureDefaultDirectories(ScannerService.getSecondaryStoragePath());

                // Each call also scans the fixed primary folders; the argument only adds the app
                // folder under that path.
                scanContents2(ScannerService.getPrimaryStoragePath());
                scanContents2(ScannerService.getSecondaryStoragePath());

                // All content uri should be intentded.
                intent.setData(SideLoadingUtils.contentUri);
                IntentUtils.sendBroadcast(ScannerService.this, intent);

                if (IntentUtils.isSafEnabled()) {
                    flushSideloads();
                }
            }
        };

        if (NookSystemUtils.hasForceScanSideloadedFile()) {
            Log.i("ScannerService", "force scan needed");
            // A leftover force-scan flag from an earlier run queues one scan as soon as the
            // service is created.
            handler.sendEmptyMessage(msgScan);
        }
        // Always clear the force-scan flag.
        NookSystemUtils.deleteForceScanSideloadedFile();

        // refresh the read_position info for sideloads
        Intent syncPositionIntent = new Intent("com.bn.nook.intent.action.do_add_read_position_for_sideloads");
        // The application context sends the broadcast, so it does not depend on this service
        // instance.
        IntentUtils.sendBroadcast(NookApplication.getContext(), syncPositionIntent);
    }

    @Override
    public void onDestroy() {
        Log.d("ScannerService", "onDestroy");
        // The observer field is not cleared, and onBind creates a new observer only while it is
        // null.
        if (observer != null)
            getContentResolver().unregisterContentObserver(observer);
        // storagePaths is static, so it is cleared here and resolved again when the next instance
        // calls resolveStoragePaths.
        storagePaths = null;
        // quitSafely lets messages that are already due finish and drops delayed ones, such as a
        // scan scheduled with a delay.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent comes when the system restarts a sticky service; it is ignored.
            return START_STICKY;
        }

        final String action = intent.getAction();
        Log.d("ScannerService", "onStartCommand " + action);

        // While setup is unfinished, only PROVISIONED gets through. It clears the gate, on EPD
        // devices schedules a scan 3 s later, and then goes on to normal dispatch, which queues
        // msgProvisioned; that message schedules no second scan while the first is pending.
        if (skipObserver) {
            if (!"com.lorvoro.action.PROVISIONED".equalsIgnoreCase(action)) {
                return START_STICKY;
            }

            skipObserver = false;

            if (EpdUtils.isEnabled()) {
                if (!handler.hasMessages(msgContentObserver)) {
                    handler.sendEmptyMessageDelayed(msgContentObserver, 3000);
                }
            }
        }

        Message msg = null;
        // Scanner-finished, initial sync and explicit force-scan requests all collapse into at
        // most one queued scan message.
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)
                || "com.bn.nook.intent.action.init.sync".equals(action)
                || "com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT".equals(action)) {

            // If we already sent a refresh message, don't send another one.
            if (!handler.hasMessages(msgScan)) {
                handler.sendEmptyMessage(msgScan);
            }
        } else if ("com.bn.nook.intent.GUIDE_DOWNLOAD_COMPLETED".equals(action)
                || "com.bn.nook.intent.SAMPLE_DOWNLOAD_COMPLETED".equals(action)
                || "com.bn.nook.intent.SCAN_SIDELOAD_FILE".equals(action)) {
            // Each per-file intent is queued with the intent as msg.obj. These are not
            // de-duplicated, because each one names a different file.
            msg = handler.obtainMessage(msgScanFile, intent);
            handler.sendMessage(msg);
        } else if ("com.bn.nook.intent.SAMPLE_DELETED".equalsIgnoreCase(action)) {
            msg = handler.obtainMessage(msgDeleteFile, intent);
            handler.sendMessage(msg);
        } else if ("com.lorvoro.action.PROVISIONED".equalsIgnoreCase(action)) {
            if (!handler.hasMessages(msgProvisioned)) {
                handler.sendEmptyMessage(msgProvisioned);
            }
        } else if ("com.bn.nook.intent.GUIDE_GENERATE_GUIDE_COVER".equalsIgnoreCase(action)) {
            if (!handler.hasMessages(msgGenerateGuideCover)) {
                handler.sendEmptyMessage(msgGenerateGuideCover);
            }
        } else if ("com.lorvoro.intent.ACTION_ADE_ACSM_EXTRACT".equalsIgnoreCase(action)) {
            msg = handler.obtainMessage(msgAcsmExtract, intent);
            handler.sendMessage(msg);
        } else if ("com.bn.nook.intent.UPDATE_FILE_DOWNLOAD_TIME".equalsIgnoreCase(action)) {
            if (!handler.hasMessages(msgUpdateDownloadTime)) {
                handler.sendEmptyMessage(msgUpdateDownloadTime);
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equalsIgnoreCase(action)) {
            // While one unmount message is queued, a second one is dropped together with its data
            // URI.
            if (!handler.hasMessages(msgMediaUnmounted)) {
                msg = handler.obtainMessage(msgMediaUnmounted, intent);
                handler.sendMessage(msg);
            }
        } else if ("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE"
                .equalsIgnoreCase(action)) {
            // Treat removal of the adaptive storage support package as an unmount.
            final String STORAGE_SUPPORT_PACKAGE = "adaptivestoragesupport";
            // Any changed package name containing the substring counts as an unmount of adaptive
            // storage.
            String[] changedPackages = intent
                    .getStringArrayExtra("android.intent.extra.changed_package_list");
            if (changedPackages != null) {
                for (String pkg : changedPackages) {
                    if (pkg.contains(STORAGE_SUPPORT_PACKAGE)) {
                        if (!handler.hasMessages(msgMediaUnmounted)) {
                            msg = handler.obtainMessage(msgMediaUnmounted, intent);
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        // Every path returns START_STICKY, so the system restarts the service with a null intent
        // after killing it.
        return START_STICKY;
    }

    /**
     * Removes the deferred sample files and their database entries.
     */
    private void removeSampleFiles() {
        // Deletes the whole samples folder on disk, and every row whose path begins with that
        // folder through a prefix LIKE, then broadcasts that deferred samples were cleaned.
        final String sampleDir = NookApplication.getMainFilePath() + storage.AppFolder.SAMPLES_DIR;
        File fs = new File(sampleDir);
        FileUtils2.deleteDirectory(fs);
        getContentResolver().delete(SideLoadingUtils.contentUri,
                "_data LIKE '" + sampleDir + "%'", null);

        // Notify that the deferred samples were cleaned
        Intent notifyIntent = new Intent("com.lorvoro.action.CLEAN_DEFERRED_SAMPLES");
        IntentUtils.sendBroadcast(this, notifyIntent);
    }

    /**
     * Removes leftovers of the deleted files, then clears {@link #pendingDeletes} and {@link #retainedEans}
     */
    private void clearPendingState() {

        // For each path deleted in this pass, the directory entry and image are removed unless its
        // EAN is retained. A pending entry with a null EAN is skipped only if a null EAN was also
        // retained.
        for (Object k : pendingDeletes.keySet()) {
            String path = (String) k;
            Pair<String, String> info = (Pair<String, String>) pendingDeletes.get(path);
            String ean = (info == null) ? null : info.first;
            String image = (info == null) ? null : info.second;
            if (!retainedEans.contains(ean)) {
                BookDirectories.removeEntry(getApplicationContext(), path);

                if (!TextUtils.isEmpty(image)) {
                    // Delete the image only if we need to delete the file.
                    File obviousImageFile = new File(image);
                    boolean isImageDeleted = obviousImageFile.delete();
                    Log.d("ScannerService", "deleteFiles: image path = " + image
                            + ", deleted? " + isImageDeleted);
                }
            }
        }

        // Both collections are emptied here and again at the start of scanContents2, so nothing
        // carries over between passes; an early return on low space skips both clears.
        pendingDeletes.clear();
        retainedEans.clear();
    }

    /**
     * Deletes provided file.
     */
    private void deleteDeferredFile(String path, String thumbnail) {
        // Single quotes are doubled for the SQL literal; for example "/a/It's.epub" becomes
        // "/a/It''s.epub".
        String escapedPath = path.replaceAll("'", "''");

        // Check if we can delete the file(make sure file is not exist).
        File file = new File(path);
        // The row and the thumbnail are removed only when the file is gone; if it still exists,
        // nothing is deleted.
        if (!file.exists()) {
            getContentResolver().delete(SideLoadingUtils.contentUri,
                    "_data='" + escapedPath + "'", null);
            Log.d("ScannerService", "deleteDeferredFile: " + escapedPath);

            if (!TextUtils.isEmpty(thumbnail)) {
                // Delete the image only if we need to delete the file.
                File obviousImageFile = new File(thumbnail);
                boolean isImageDeleted = obviousImageFile.delete();
                Log.d("ScannerService", "deleteDeferredFile: image path = " + thumbnail
                        + ", deleted? " + isImageDeleted);
            }
        } else {
            Log.d("ScannerService", "deleteDeferredFile: " + escapedPath + " exists");
        }
    }

    /**
     * Delete the database entries whose files are no longer present in the file system.
     *
     * @param fileLists database entries to check. Keys = path, Value = (EAN, Image)
     */
    private void deleteFiles(Uri contentUri, Map<String, Pair<String, String>> fileLists) {
        // Builds one IN clause for all rows whose files are missing. Each such path is staged in
        // pendingDeletes, and the EAN of every row whose file still exists goes into retainedEans.
        // Example: missing "/s/NOOK/a.epub" and "/s/NOOK/b.pdf" give "_data IN ('/s/NOOK/a.epub',
        // '/s/NOOK/b.pdf', " before the tail is fixed.
        StringBuffer where = new StringBuffer("_data IN (");
        ArrayList<String> files = new ArrayList<String>();

        int numFilesToDelete = 0;
        for (String key : fileLists.keySet()) {
            String escapedKey = key.replaceAll("'", "''");
            Pair<String, String> values = fileLists.get(key);

            // Make sure files aren't actually in the system before we delete them from the database.
            File file = new File(key);
            if (!file.exists()) {
                where.append("'" + escapedKey + "', ");
                pendingDeletes.put(key, values);
                files.add(key);
                numFilesToDelete++;
            } else {
                Log.d("ScannerService", "deleteFiles: " + escapedKey + " exists");
                retainedEans.add(values.first);
            }
        }

        if (numFilesToDelete > 0) {
            try {
                where.replace(where.length()-2, where.length(), ");");
                Log.d("ScannerService", "deleteFiles: where clause = " + where.toString());

                final int deletedRows = getContentResolver().delete(contentUri, where.toString(), null);
                Log.d("ScannerService", "deleteFiles: # files deleted = " + numFilesToDelete + ", # raws deteled = " + deletedRows);

                // A mismatch between missing files and deleted rows is only logged; nothing is
                // retried.
                if (deletedRows != numFilesToDelete) {
                    Log.e("ScannerService", "deleteFiles: Number of deleted in file system and database does not match! # files deleted = " + numFilesToDelete + ", # raws deteled = " + deletedRows);
                }
            } catch (SQLiteDiskIOException e) {
                // Only SQLiteDiskIOException is caught here, and library cleanup and the
                // finish-reader broadcast still run after it.
                Log.e("ScannerService", "deleteFiles: " + e.toString());
            }

            // Delete from library
            LibraryDao.removeDeletedItems(getApplicationContext());

            // Readers that have any of these deleted paths open are told to close.
            sendFinishReaderIntent(files);
        } else {
            Log.d("ScannerService", "deleteFiles: no file is deleted");
        }
    }

    private static String getPrimaryStoragePath() {
        // Primary root, fixed when the class loads.
        return externalStoragePath;
    }

    private static String getSecondaryStoragePath() {
        // Can be null or empty when no secondary volume was resolved.
        return secondaryStoragePath;
    }

    /**
     * Send Intent to finish the reader if it is opened and the file has been deleted.
     * @param files List of book files deleted from internal or external storage.
     */
    private void sendFinishReaderIntent(ArrayList<String> files) {
        // Just send one intent with the complete list of files that are deleted.
        if (files != null && !files.isEmpty()) {
            Intent finishReader = new Intent("com.bn.intent.action.FINISH_READER");
            finishReader.putStringArrayListExtra("com.bn.intent.extra.FINISH_READER_BOOK_PATH", files);
            IntentUtils.sendBroadcast(this, finishReader);
        }
    }

    /**
     * Scans the sideload folders and removes database entries whose files no longer exist.
     */
    protected void scanContents2(String storagePath) {
        // Runs one pass over one storage root. The pass is skipped when free space in the app's
        // files folder falls below the limit. The shared pending state is reset at the start.
        // Without SAF, the fixed roots are scanned, collected in paths, and then used to prune
        // rows outside them. With SAF, the tree URIs saved in settings are scanned instead. The
        // pending state is cleared again at the end.
        final Context mContext = getApplicationContext();

        File androidDefDataDir = mContext.getFilesDir();

        if (androidDefDataDir != null) {
            long availableSpace = DeviceUtils.getAvailableSpace(androidDefDataDir.getAbsolutePath());
            Log.d("ScannerService", "scanContents(" + storagePath + "): availableSpace = " + availableSpace);
            // Sideload will be disabled if available space is less than 4MB in internal storage
            if (availableSpace < 4194304L) {
                Log.d("ScannerService", "Sideload function is disabled because of available space is less than 4MB in internal storage...");
                return;
            }
        }

        ArrayList<String> paths = new ArrayList<String>();
        retainedEans.clear();
        pendingDeletes.clear();
        String folder;

        if (!IntentUtils.isSafEnabled()) {
            final Uri contentUri = SideLoadingUtils.contentUri;
            final String rootPath = externalStoragePath;

            // Without SAF, the app folder and Downloads on the primary root are scanned on every
            // call, whatever storagePath is.
            folder = storage.AppFolder.getName();
            scanContents(contentUri, rootPath, folder);
            folder = Environment.DIRECTORY_DOWNLOADS;
            scanContents(contentUri, rootPath, folder);


            paths.add(rootPath +"/" + storage.AppFolder.getName());
            paths.add(rootPath +"/" + Environment.DIRECTORY_DOWNLOADS);


            if(NookApplication.hasFeature(42)){
                // With feature 42, the Digital Editions folder is scanned on the secondary root
                // when one is set, and otherwise on the primary root.
                String overscultPathStr = !TextUtils.isEmpty(secondaryStoragePath) ? secondaryStoragePath
                        : rootPath;
                scanContents(contentUri, overscultPathStr, digitalEditionsDir);
                paths.add(overscultPathStr + "/"+ digitalEditionsDir);
            }

            if (!TextUtils.isEmpty(storagePath)) {
                scanContents(contentUri, storagePath, storage.AppFolder.getName());
                paths.add(storagePath + "/" + storage.AppFolder.getName());
            }
            // paths now lists every root scanned in this pass, so scanOtherContents only prunes
            // missing files outside them.
            scanOtherContents(contentUri, paths);
        } else {

            Context context = getApplicationContext();
            String storageNookFolderContentUri = SettingsAccessor.getStringSetting(context,
                    "contentUriNookFolder", "");
            Log.d("ScannerService", "URI from pref: " + storageNookFolderContentUri);

            // An empty setting means no tree was granted for that storage, and its scan is
            // skipped.
            if (!TextUtils.isEmpty(storageNookFolderContentUri)) {
                scanContents(Uri.parse(storageNookFolderContentUri), ScannerService.getPrimaryStoragePath(), storage.AppFolder.getName());
            }

            String storageNookFolderContentUriSDCard = SettingsAccessor.getStringSetting(getApplicationContext(),
                    "contentUriNookFolderSDCard", "");
            Log.d("ScannerService", "SD Card URI from pref: " + storageNookFolderContentUriSDCard);
            if (!TextUtils.isEmpty(storageNookFolderContentUriSDCard)) {
                scanContents(Uri.parse(storageNookFolderContentUriSDCard), ScannerService.getSecondaryStoragePath(), storage.AppFolder.getName());
            }
        }

        // Clear the map and set in preparation for the next scanContent() ran.
        clearPendingState();
    }

    /**
     * Whatever is still in sideloadPaths after a SAF scan was not seen in any tree, so its rows
     * are deleted and the list is emptied.
     */
    private void flushSideloads() {
        if (sideloadPaths != null) {
            for (String path : sideloadPaths) {
                deleteSideloadedFileFromDb(path);
            }
            sideloadPaths.clear();
        }
    }

    private void deleteSideloadedFileFromDb(String filePaths) {
        Log.d("ScannerService", "deleteSideloadedFilesFromDB  :  "+ filePaths);
        // Deletion here runs only with SAF enabled.
        if(!IntentUtils.isSafEnabled()){
            Log.d("ScannerService", "Return since SAF is " +" not enable");
            return;}

        final int numberOfRows = getContentResolver().delete(SideLoadingUtils.contentUri,
                "_data=?", new String[] {filePaths});
        if (numberOfRows >0) {
            Log.d("ScannerService", "Deleted rows :  "+ numberOfRows);
            if (isExternalStorageUri(Uri.parse(filePaths))) {
                String documentId = (Uri.parse(filePaths).getPathSegments().get(3));
                String fileNameFromDocUri = FileUtils2.getFileName(documentId);
                Log.d("ScannerService", "FileName: "+fileNameFromDocUri);
                File filePathInStr = new File(NookApplication.getMainFilePath() + storage.AppFolder.SIDELOAD_FOLDER, fileNameFromDocUri);
                FileUtils2.deleteFile(filePathInStr);}
        }
    }

    /**
     * Tells whether the content at docUri has to be copied to targetFile.
     * @return true if the target file is missing or its size differs from the source.
     */
    private boolean needsCopy(Uri docUri, File targetFile) {
        // Returns false when the query gives no cursor or the source size is unknown (-1), so an
        // existing copy is kept. Example: source 2048 bytes and target 1024 bytes returns true;
        // equal sizes return false.
        long originalFileSize = -1;
        Log.d("ScannerService", "doesNeedToCopyToTargetLocation --> docUri :"+docUri);
        boolean needCopy = true;
        if(targetFile.exists() == false){
            Log.d("ScannerService", "target file doesn't exists");
            return needCopy;
        }
        Cursor cursor = getContentResolver().query(docUri, null, null, null, null);
        final String cursorDump = DatabaseUtils.dumpCursorToString(cursor);
        Log.d("ScannerService", "print Cursor : "+ cursorDump);
        if (cursor == null) return false;
        final int sizeIndex = cursor.moveToFirst()
                ? cursor.getColumnIndex("_size") : -1;
        if (sizeIndex >= 0){
            originalFileSize = cursor.getLong(sizeIndex);
        }
        cursor.close();

        long targetFileSize = targetFile.length();

        Log.d("ScannerService", "originalFileSize : "+originalFileSize);
        Log.d("ScannerService", "targetFileSize   : "+targetFileSize);

        if(originalFileSize == -1 || originalFileSize == targetFileSize)
            needCopy = false;

        return needCopy;
    }

    /**
     * Creates the public app folders and the thumbnail folder on the primary root, plus the
     * Digital Editions folder when feature 42 is present, then the same public and thumbnail
     * folders on the secondary root when a secondary path is set. Each new folder is also
     * registered in the media files table through ensureDirectory.
     */
    private void ensureDefaultDirectories(String secondaryPath) {
        String path = "";
        boolean isDirCreated = false;
        boolean ret = true;
        int j = 0;
        // create public folders on primary storage
        for (; j < storage.AppFolder.publicDirs.length; j++) {
            path = externalStoragePath + "/" + storage.AppFolder.publicDirs[j];
            ret = ensureDirectory(path);

            // isDirCreated turns true after any ensureDirectory returns true, including for
            // folders that already existed; it is only logged.
            if (isDirCreated || ret) {
                isDirCreated = true;
            }
        }

        // Create the Digital Editions folder
        if(NookApplication.hasFeature(42)){
            path = externalStoragePath + "/" + digitalEditionsDir;
            ret= ensureDirectory(path);
        }

        // mkdir sideloaded folders on local storage
        path = externalStoragePath;
        ret = ensureDirectory(SideLoadingUtils.getThumbDir(getApplicationContext(), path));


        Log.d("ScannerService", "ensureDefaultDirs: " + path
                + ", isDirCreated = " + isDirCreated);
        isDirCreated = false;
        // create public folders on secondary storage
        if (!TextUtils.isEmpty(secondaryPath)) {
            // Errors on the secondary volume are logged and do not stop the scan that follows.
            try {
                for (j = 0; j < storage.AppFolder.publicDirs.length; j++) {
                    path = secondaryPath + "/" + storage.AppFolder.publicDirs[j];
                    ret = ensureDirectory(path);

                    if (isDirCreated || ret) {
                        isDirCreated = true;
                    }
                }
                // mkdir sideloaded folder on secondary storage
                ensureDirectory(SideLoadingUtils.getThumbDir(getApplicationContext(), secondaryPath));
            } catch (Exception ex) {
                Log.d("ScannerService", "ensureDefaultDirs", ex);
            }
            Log.d("ScannerService", "ensureDefaultDirs: " + secondaryPath
                    + ", isDirCreated = " + isDirCreated);
        }
    }


    /**
     * Turns media-store changes into delayed scans. Its callbacks run on the Handler passed in
     * from onBind.
     */
    class MediaObserver extends ContentObserver {
        public MediaObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("ScannerService", "onChange: " + selfChange);

            // Delegates to the two-argument form with a null URI, so both callback forms lead to
            // the same path.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("ScannerService", "onChange: selfChange = " + selfChange + ", uri = "
                    + (uri != null ? Uri.decode(uri.toString()) : null));
            // Changes that arrive while a scan is already scheduled are ignored. Otherwise storage
            // roots are resolved again, because a volume may have been mounted, and a scan is
            // scheduled 1 s later.
            if (!handler.hasMessages(msgContentObserver)) {
                // Refresh the storage paths before scanning.
                resolveStoragePaths();
                handler.sendEmptyMessageDelayed(msgContentObserver, 1000);
            }
        }
    }

    /**
     * Runs the same dispatch as a start intent on the binder's thread, passing 0 for flags and
     * startId, and discards the START_STICKY result.
     */
    private final IScannerService.Stub binder = new IScannerService.Stub() {
        @Override
        public void handleScanIntent(Intent intent)
        {
            onStartCommand(intent, 0, 0);
        }
    };
}
