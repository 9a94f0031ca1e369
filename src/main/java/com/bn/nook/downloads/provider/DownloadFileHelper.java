package com.bn.nook.downloads.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DownloadUtils;
import com.bn.nook.util.LaunchUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.support.FileUtils2;

import entitlement.ProductUris;

import storage.AppFolder;

import drm.DrmHelper;

/**
 * Helper class for managing the files for a download, including
 * selecting a file, getting the generated name and moving from content
 * staging to the download directory.
 */
public abstract class DownloadFileHelper {

    public static Random random =
        new Random(SystemClock.uptimeMillis());

    private static final Pattern contentDispositionPattern =
        Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    private static void checkMimeType(String mimeType, int storageMedium) throws DownloadException {
        if (null == mimeType) {
            if (storageMedium == 0) {
                // external download needs a mimetype
                throw new DownloadException(HttpURLConnection.HTTP_NOT_ACCEPTABLE,
                        "external download with no mime type not allowed");
            }
        }
    }

     private static String chooseExtension(String mimeType,
                                           int storageMedium,
                                           String originalFilename,
                                           int lastDotIndex) {
        String extension = null;
        if (mimeType != null) {
            // Compare the last segment of the extension against the mime type.
            // If there's a mismatch, prefer the extension for the mime type.
            String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    originalFilename.substring(lastDotIndex + 1));
            if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimeType)) {
                extension = extensionForMimeType(mimeType, false);
            }
        }
        if (extension == null) {
            extension = originalFilename.substring(lastDotIndex);
        }
       
        return extension;
    }


    private static String extensionForMimeType(String contentType, boolean useDefaultExt) {
        String extension = null;
        if (contentType != null) {
            
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (extension != null) {
                Log.d("NookDownloadManager", "adding extension from type");
                extension = "." + extension;
            } else {
                Log.d("NookDownloadManager", "couldn't find extension for " + contentType);
            }
        }
        if (extension == null) {
            if (contentType != null && contentType.toLowerCase().startsWith("text/")) {
                if (contentType.equalsIgnoreCase("text/html")) {
                    Log.d("NookDownloadManager", "adding default html extension");
                    extension = ".html";
                } else if (useDefaultExt) {
                    Log.d("NookDownloadManager", "adding default text extension");
                    extension = ".txt";
                }
            } else if (useDefaultExt) {
                Log.d("NookDownloadManager", "adding default binary extension");
                extension = ".bin";
            }
        }
        return extension;
    }


    private static String generateFilename(String uri, String hint,
            String contentDisposition, String contentLocation) {
        String filename = null;
        if (hint != null && !hint.endsWith("/")) {
            Log.d("NookDownloadManager", "getting filename from hint");
            int index = hint.lastIndexOf('/') + 1;
            if (index > 0) {
                filename = hint.substring(index);
            } else {
                filename = hint;
            }
        }
        if (filename == null && contentDisposition != null) {
            filename = parseContentDispositionFilename(contentDisposition);
            if (filename != null) {
                Log.d("NookDownloadManager", "getting filename from content-disposition");
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        if (filename == null && contentLocation != null) {
            String decodedContentLocation = Uri.decode(contentLocation);
            if (decodedContentLocation != null
                    && !decodedContentLocation.endsWith("/")
                    && decodedContentLocation.indexOf('?') < 0) {
                Log.d("NookDownloadManager", "getting filename from content-location");
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }
        if (filename == null) {
            String decodedUri = Uri.decode(uri);
            if (decodedUri != null && !decodedUri.endsWith("/") && decodedUri.indexOf('?') < 0) {
                int index = decodedUri.lastIndexOf('/') + 1;
                if (index > 0) {
                    Log.d("NookDownloadManager", "getting filename from uri");
                    filename = decodedUri.substring(index);
                }
            }
        }
        if (filename == null) {
            Log.d("NookDownloadManager", "using default filename");
            filename = "downloadfile";
        }
        filename = sanitizeFilename(filename);
        return filename;
    }

    private static String uniqueFilename(int storageMedium, String filenameBase,
            String filenameExtension, boolean isRecoveryFile)
            throws DownloadException {
        String unusedFilename = filenameBase + filenameExtension;
        if (!new File(unusedFilename).exists() && (!isRecoveryFile || storageMedium != 5)) {
            return unusedFilename;
        }
        filenameBase += "-";
        int sequence = 1;
        for (int magnitude = 1; magnitude < 1000000000;
                magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                unusedFilename = filenameBase + sequence + filenameExtension;
                if (!new File(unusedFilename).exists()) {
                    return unusedFilename;
                }
                sequence += random.nextInt(magnitude) + 1;
            }
        }
        throw new DownloadException(492,
                "failed to generate an unused filename on internal download storage");
    }


    public static String resolveContentPath(Context context, String path, int destination) {

        String contentDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + AppFolder.getName() + "/Content";
        File dir = findFileContaining(contentDir + "/.Temp/Drp", path);
        if (dir != null) {
            String drpPath = path + "_drp";
            // a non-DRP copy in the content folder is superseded by the DRP one
            File file = findFileContaining(contentDir, path);
            if (file != null) {
                FileUtils2.deleteFile(file);
            }
            path = drpPath;
        } else {
            dir = findFileContaining(contentDir, path);
        }

        if (dir != null) {
           return saveToContentStorage(context, dir, path, destination);
        }
        return null;
    }


    public static String prepareDownloadPath(String requestUri,
                                             String hint,
                                             String contentDisposition,
                                             String contentLocation,
                                             String mimeType,
                                             int destination,
                                             long len,
                                             DownloadStore downloadStore,
                                             String path,
                                             String name,
                                             String drmHash,
                                             boolean isFirstTime,
                                             boolean overwrite)
            throws DownloadException {

        checkMimeType(mimeType, destination);

        File f = downloadStore.getDirectory(destination, path);
        String filename = generateFilename(requestUri, hint, contentDisposition,
                contentLocation);
        if (isFirstTime) {
             downloadStore.recordDownload(destination, filename, len, name, drmHash);
        }
        String defaultPath = resolveTargetPath(filename, mimeType,
                destination, f, overwrite);
        return (DrmHelper.isProtected(mimeType)) ? DrmHelper.protectPath(defaultPath) : defaultPath;
    }


    public static File getDownloadDirectory(Context context) {
        return new File(LaunchUtils.getExternalStoragePath(context));
    }

    /**
     * Selects a legal absolute path name for the downloaded file in the
     * given directory, generating a unique one unless overwrite is set.
     *
     *  @param filenameBase  name for the file, possibly with an extension
     *  @param mimeType      mime type of the file
     *  @param destination   storage destination
     *  @param root          directory to put the file in (may be null)
     *  @param overwrite     return the path as is, even if the file exists
     *
     * @return full path for the destination file
     */
    static String resolveTargetPath(String filenameBase, String mimeType, int destination, File root, boolean overwrite)
            throws DownloadException {

        // handle extensions
        String filenameExtension = null;
        String fullFilename = null;
        int lastDotIndex = filenameBase.lastIndexOf('.');
        boolean missingExtension = lastDotIndex < 0 || lastDotIndex < filenameBase.lastIndexOf('/');
        if (missingExtension) {
            filenameExtension = extensionForMimeType(mimeType, true);
        } else {
            filenameExtension = chooseExtension(mimeType, destination, filenameBase, lastDotIndex);
            filenameBase = filenameBase.substring(0, lastDotIndex);
        }
        boolean isRecoveryFile = "recovery".equalsIgnoreCase(filenameBase + filenameExtension);

        // Get the root folder
        if (root != null) {
            filenameBase = root.getPath() + File.separator + filenameBase;
        }

        // Add the file extension
        fullFilename = filenameBase + filenameExtension;

        Log.d("NookDownloadManager", "target file: " + fullFilename);

        if (overwrite) {
            return fullFilename;
        }

        return uniqueFilename(destination, filenameBase, filenameExtension, isRecoveryFile);
    }


    public static long getTotalSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            String[] files = file.list();
            for (String name : files) {
                size += getTotalSize(new File(file, name));
            }
            return size;
        }
        return file.length();
    }

    private static boolean isReplicaArchive(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        try {
            ZipFile zipFile = new ZipFile(filePath);
            boolean isReplica = false;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().compareTo("OPS/replicaMap.xml") == 0) {
                    isReplica = true;
                    break;
                }
            }
            zipFile.close();
            return isReplica;
        } catch (IOException e) {
            return false;
        }
    }


    static boolean isPathInStorage(Context context, String path) {
        path = path.replaceFirst("/+", "/");
        return path.startsWith(Environment.getDownloadCacheDirectory().toString())
                || path.startsWith(Environment.getExternalStorageDirectory().toString())
                || path.startsWith(Environment.getDataDirectory().toString())
                || path.startsWith(LaunchUtils.getExternalStoragePath(context));
    }


    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w("NookDownloadManager", "couldn't get connectivity manager");
            return false;
        }

        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo == null) {
            Log.d("NookDownloadManager", "network is not available");
            return false;
        }
        return activeInfo.isConnected();
    }


    private static File findFileContaining(String directoryPath, String fileNamePart) {
        File dir = new File(directoryPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return true;
                }
            });
            if (files == null) {
                return null;
            }
            for (File file : files) {
                if(file.exists() && file.getName().contains(fileNamePart)) {
                    return file;
                }
            }
        }
        return null;
    }


    private static String saveToContentStorage(Context context, File file, String fileId, int destination) {
        File dest;
        String pathDest = "";
        String storageDir = DownloadUtils.getDownloadPath(destination);

        String filename = file.getName();
        String fileName = fileId
                + (isReplicaArchive(file.getAbsolutePath()) ? "_drp" : "");
        String ext = filename.lastIndexOf('.') >= 0
                ? filename.substring(filename.lastIndexOf('.'), filename.length()) : "";
        fileName += ext;
        DownloadStore downloadStore = DownloadStore.getInstance(context);
        try {
            pathDest = prepareDownloadPath(null, fileName, null, null, null,
                    10, 0L, downloadStore,
                    storageDir, fileName, null, true, false);
            dest = new File(pathDest);
            boolean isMoved = copyRecursively(file, dest);
            if (isMoved) {
                return pathDest;
            }
        } catch (DownloadException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static boolean copyRecursively(File source, File dest) {

        boolean isMoved = false;
        if (source.isDirectory()) {
            if (!dest.exists()) {
                if (!dest.mkdirs())
                    return false;
            }
            isMoved = true;
            String[] children = source.list();
            for (String child : children) {
                File src = new File(source, child);
                File s = new File(dest, child);
                isMoved = copyRecursively(src, s) && isMoved;
                if (src.isDirectory()) {
                    FileUtils2.deleteFile(src);
                }
            }
        } else {
            isMoved = moveFile(source, dest);
        }

        return isMoved;
    }


    private static boolean moveFile(File src, File dest) {
        boolean isMoved = false;

        FileChannel input = null;
        FileChannel output = null;
        try {
            input = new FileInputStream(src).getChannel();
            output = new FileOutputStream(dest).getChannel();
            long transfer = input.transferTo(0L, input.size(), output);
            if (transfer == input.size()) {
                isMoved = true;
                FileUtils2.deleteFile(src);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(input);
            FileUtils2.closeQuietly(output);
        }
        return isMoved;
    }


    private static String parseContentDispositionFilename(String contentDisposition) {
        try {
            Matcher m = contentDispositionPattern.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return null;
    }


    private static String sanitizeFilename(String filename) {
        StringBuffer sanitizedFilename = new StringBuffer();
        boolean lastWasUnderscore = false;
        for (int i = 0; i < filename.length(); i++) {
            char c = filename.charAt(i);
            if (('\u0000' <= c && c <= '\u001f') || c == '"' || c == '*' || c == '/' || c == ':'
                    || c == '<' || c == '>' || c == '?' || c == '\\' || c == '|' || c == '\u007F') {
                // reserved (for windows, at least)
                if (!lastWasUnderscore) {
                    sanitizedFilename.append('_');
                    lastWasUnderscore = true;
                }
            } else {
                sanitizedFilename.append(c);
                lastWasUnderscore = false;
            }
        }
        return sanitizedFilename.toString();
    }


    public static void updateFileSize(Context context,String ean, long length) {

        ContentValues values = new ContentValues(1);
        values.put("_size", length);

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(ProductUris.PRODUCTS_URI, values, "ean = ?",
                new String[] { ean });
    }


} // end of class DownloadFileHelper
