/*
 * Helpers for downloaded content: rewriting an ePub archive so it carries a license entry,
 * unzipping archives into a directory, copying the first .apk out of a zip into app-private
 * storage, checking for a newsmap entry, handing a license to the reader engine, and broadcasting
 * a media-mounted intent. extractFolioBook drives extractZip first on the outer archive and then
 * on each nested .folio archive found beside a Folio.xml, and every extractZip call ends by
 * passing its source zip to FileUtils2.deleteFile. setRMSDKLicense wraps its engine calls between
 * beginLicenseUpdate and endLicenseUpdate and falls back to resetHashLicense only when the first
 * setLicense result is negative.
 */
package com.bn.nook.downloads.admin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import app.support.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class DownloadUtility {

    /**
     * Copies every entry of existingZip into a new archive beside it, adds META-INF/rights.xml
     * holding licenseData unless an identical entry was already there, then deletes the original
     * and returns the new path, so callers must use the returned path from then on.
     */
    public static String appendLicenseToZip(String existingZip, byte[] licenseData, String siteSpecificId) throws IOException {
        Log.d("Utility", "existingZip: " + existingZip + ", length: " + new File(existingZip).length());
        Log.d("Utility", "appendLicenseToZip: existingZip: '" + existingZip + "'");
        Log.d("Utility", "appendLicenseToZip: licenseBytes.length = " + licenseData.length);
        // The new file has no extension; for example "/sdcard/b/book.epub" with siteSpecificId
        // "42" becomes "/sdcard/b/42_" plus a random UUID. A path with no "/" gives a bare
        // relative name, because lastIndexOf returns -1 and the prefix is empty.
        String extZip = existingZip.substring(0, existingZip.lastIndexOf("/") + 1) + siteSpecificId + '_' + UUID.randomUUID();
        Log.d("Utility", "appendLicenseToZip: Temporary path: '" + extZip + "'");
        ZipFile zipFile = null;
        ZipOutputStream zipOutputStream = null;
        try {
            zipFile = new ZipFile(existingZip);
            zipOutputStream = new ZipOutputStream(new FileOutputStream(extZip));
            // One 4 MiB buffer serves both for reading an existing rights.xml and for copying
            // every entry.
            byte[] buffer = new byte[1024 * 1024 * 4];
            Enumeration entries = zipFile.entries();
            boolean licenseFound = false;
            loop0:
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                // An existing license entry is copied only when it equals the new license.
                if (zipEntry.getName().equals("META-INF/rights.xml")) {
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    StringBuffer stringBuffer = new StringBuffer();
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read != -1) {
                            String chunk = new String(buffer, 0, read, Charset.forName("UTF-8"));
                            stringBuffer.append(chunk);
                        } else {
                            String StringBuffer2str = stringBuffer.toString();
                            String StringBytes2str = new String(licenseData, Charset.forName("UTF-8"));
                            Log.w("Utility", "appendLicenseToZip: META-INF/rights.xml exists in downloaded ePub book!");
                            if (!StringBuffer2str.equals(StringBytes2str)) {
                                Log.w("Utility", "appendLicenseToZip: Ignore exists license in downloaded ePub...");
                                // Jumping to the next entry drops the differing license from the
                                // output, and licenseFound stays false, so the new license is
                                // appended after the loop.
                                continue loop0;
                            }
                            Log.i("Utility", "appendLicenseToZip: Downloaded ePub contains proper license already...");
                            licenseFound = true;
                            // This break leaves only the read loop; the matching entry then falls
                            // through and is copied like any other.
                            break;
                        }
                    }
                }
                ZipEntry zipEntry2 = new ZipEntry(zipEntry);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Clearing the copied compressed size lets ZipOutputStream record the size it
                    // actually produces; a recompressed entry can differ from the source size, and
                    // a preset size that does not match makes closeEntry throw a ZipException.
                    zipEntry2.setCompressedSize(-1);
                }
                zipOutputStream.putNextEntry(zipEntry2);
                // Directory entries carry no data, so only the entry header is written for them.
                if (!zipEntry.isDirectory()) {
                    InputStream inputStream2 = zipFile.getInputStream(zipEntry);
                    copyStream(inputStream2, zipOutputStream, buffer);
                }
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            }
            // The new license goes last and uses the default compression method of
            // ZipOutputStream.
            if (!licenseFound) {
                ZipEntry zipEntry3 = new ZipEntry("META-INF/rights.xml");
                Log.d("Utility", "append: " + zipEntry3.getName());
                zipOutputStream.putNextEntry(zipEntry3);
                zipOutputStream.write(licenseData);
                zipOutputStream.closeEntry();
            }
        } catch (Throwable throwable) {
            // On any failure the temporary archive is deleted and the exception is rethrown.
            File file3 = new File(extZip);
            if (zipFile != null) {
                zipFile.close();
            }
            if (file3.exists()) {
                file3.delete();
            }
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.flush();
                } finally {
                    zipOutputStream.close();
                }
            }
            throw throwable;
        }
        // The output archive is incomplete until the close below writes its central directory.
        File file2 = new File(existingZip);
        zipFile.close();
        if (file2.exists()) {
            file2.delete();
        }
        zipOutputStream.flush();
        zipOutputStream.close();
        return extZip;
    }

    /**
     * Only the input stream is closed, because the output is the shared ZipOutputStream that must
     * stay open for later entries; a close failure is logged, not thrown.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        FileUtils2.copyStreamWithBuffer(inputStream, outputStream, buffer);

        try {
            inputStream.close();
        } catch (IOException e) {
            Log.d("Utility", e.toString(), e.fillInStackTrace());
        }
    }

    /**
     * Streams entries in archive order into extPath and returns extPath on success, or null for
     * empty arguments or any IOException, including an entry rejected by checkEntryInside. With
     * extractWithTempName each file is written as its name plus ".temp" and renamed only after
     * every entry has been written.
     */
    private static String extractZip(String zipPath, String extPath, boolean extractWithTempName) {
        String finalEntryName = "";
        Vector<String> writtenNames = new Vector<String>();
        ZipInputStream zipInputStream = null;
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(extPath)) {
            return null;
        }
        // makeDirectories also returns false when the directory already exists, so this log does
        // not by itself mean that creation failed.
        if (!makeDirectories(extPath, 509)) {
            Log.d("Utility", "Could not create directory");
        }
        byte[] buffer = new byte[8192];
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                String entryName = zipEntry.getName();
                String targetName = entryName;
                if (extractWithTempName) {
                    targetName = entryName + ".temp";
                }
                if (zipEntry.isDirectory()) {
                    Log.d("Utility", entryName + " -- is a dir");
                    // Directory entries are checked under their own name, since temporary names
                    // apply only to files.
                    checkEntryInside(extPath, entryName);
                    makeDirectories(extPath + "/" + entryName, 509);
                } else {
                    // The check runs before any file is opened; for example, with extPath "/d/out"
                    // the entry "../evil" resolves to "/d/evil", the check throws, and extraction
                    // returns null.
                    checkEntryInside(extPath, targetName);
                    int lastIndexOf = targetName.lastIndexOf("/");
                    if (lastIndexOf != -1) {
                        // This creates parent folders for file entries whose directory entry is
                        // absent or comes later in the archive.
                        if (!makeDirectories(extPath + "/" + targetName.substring(0, lastIndexOf), 509)) {
                            Log.x("Utility", "MKDIRS failed, may be directory already exists");
                        }
                    }
                    finalEntryName = extPath + "/" + targetName;
                    Log.d("Utility", "finalEntryNameTemp = " + finalEntryName);
                    FileOutputStream fileOutputStream = new FileOutputStream(finalEntryName);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
                    try {
                        // ZipInputStream signals end of data at the end of the current entry, so
                        // the copy stops there.
                        FileUtils2.copyStreamWithBuffer(zipInputStream, bufferedOutputStream, buffer);
                        bufferedOutputStream.flush();
                        // flush must come first so the buffered bytes reach the descriptor before
                        // sync forces them to storage.
                        fileOutputStream.getFD().sync();
                    } finally {
                        bufferedOutputStream.close();
                    }
                    writtenNames.add(finalEntryName);
                    zipInputStream.closeEntry();
                }
            }
            // This receives the path of each file written, and does nothing unless
            // temporary names were used.
            for (String writtenName : writtenNames) {
                renameTempFiles(writtenName, extractWithTempName);
            }
        } catch (FileNotFoundException e) {
            Log.d("Utility", "extractZip", e);
            return null;
        } catch (IOException e2) {
            Log.d("Utility", "extractZip", e2);
            return null;
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                // The source zip is passed for deletion both on success and after an IO failure.
                FileUtils2.deleteFile(new File(zipPath));
            } catch (IOException e3) {
                Log.d("Utility", "extractZip: " + e3);
            }

        }
        return extPath;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
     * the separator keeps a sibling such as "/d/out2" from passing as inside "/d/out", while the
     * base directory itself is accepted.
     */
    private static void checkEntryInside(String extPath, String entryName) throws IOException {
        File base = new File(extPath).getCanonicalFile();
        File target = new File(extPath, entryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
    }

    /**
     * Returns the path of a private copy of the first entry, in the archive's own order, whose
     * name ends with ".apk" (case-sensitive), or null if none exists or anything throws. The zip
     * is closed in the finally block only after extractApkEntry returns, because the copy reads
     * from it.
     */
    public static String findApkInZip(Context context, String zipPath) {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry nextElement = entries.nextElement();
                    if (nextElement.getName().endsWith(".apk")) {
                        return extractApkEntry(context, zipFile, nextElement);
                    }
                }
                return null;
            } finally {
                zipFile.close();
            }
        } catch (Exception e) {
            Log.d("Utility", "getApk", e);
            return null;
        }
    }

    private static String extractApkEntry(Context context, ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        // The target name is a random 64-bit value in hex plus ".apk", placed in the app's files
        // directory.
        File fileStreamPath = context.getFileStreamPath(Long.toHexString(new Random().nextLong()) + ".apk");
        if (fileStreamPath.exists()) {
            Log.d("Utility", "getApk: Temp file " + fileStreamPath + " already exists!");
            fileStreamPath.delete();
        }
        // The file is first created through Context with MODE_PRIVATE and closed at once; the
        // FileOutputStream below then truncates and rewrites that same file.
        FileOutputStream openFileOutput = context.openFileOutput(fileStreamPath.getName(), Context.MODE_PRIVATE);
        InputStream inputStream = zipFile.getInputStream(zipEntry);
        openFileOutput.close();
        try {
            OutputStream fileOutputStream = new FileOutputStream(fileStreamPath);
            try {
                FileUtils2.copyStream(inputStream, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
            return fileStreamPath.getPath();
        } catch (IOException e) {
            Log.d("Utility", "getApk", e);
            return null;
        }
    }

    public static ApkParser.ParsedPackage parseFileInfo(String path) {
        final ApkParser parser = new ApkParser(path);
        File pkg_file = new File(path);
        // setToDefaults gives the parser default metrics rather than those of the device's
        // display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics.setToDefaults();
        return parser.parsePackage(pkg_file, path, displayMetrics, 0);
    }

    public static boolean hasNewsmapXml(String zipFilePath) throws IOException {
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            // Four exact, case-sensitive names are tried: OPS and OEBPS, each with and without a
            // leading slash. An unreadable archive throws IOException instead of returning false.
            if (zipFile.getEntry("OPS/newsmap.xml") == null &&
                    zipFile.getEntry("OEBPS/newsmap.xml") == null &&
                    zipFile.getEntry("/OPS/newsmap.xml") == null &&
                    zipFile.getEntry("/OEBPS/newsmap.xml") == null) {
                Log.d("Utility", "Entry OPS/newsmap.xml or OEBPS/newsmap.xml was not found");
                return false;
            }
            Log.d("Utility", "Entry OPS/newsmap.xml or OEBPS/newsmap.xml was found..");
            return true;
        } finally {
            zipFile.close();
        }
    }

    private static boolean makeDirectory(String dirPath, int mode) {
        return new File(dirPath).mkdir();
    }

    /**
     * Returns true only if this call created the directory, and false when the path already
     * exists. For "/a/b/c" with only "/a" present, mkdir on c fails, the recursion creates "/a/b",
     * and c is then created and true returned.
     */
    private static boolean makeDirectories(String directoryPath, int perms) {
        File file = new File(directoryPath);
        if (file.exists()) {
            return false;
        }
        if (makeDirectory(directoryPath, perms)) {
            return true;
        }
        String parent = file.getParent();
        if (parent == null) {
            return false;
        }
        return makeDirectories(parent, perms) && makeDirectory(directoryPath, perms);
    }

    /**
     * With success false nothing happens. Otherwise every ".temp" in the whole path is removed,
     * not only the suffix: "/d/a.temp.txt.temp" becomes "/d/a.txt".
     */
    private static void renameTempFiles(String extZip, boolean success) {
        if (!success) {
            return;
        }
        File tempFile = new File(extZip);
        if (tempFile.exists()) {
            tempFile.renameTo(new File(extZip.replace(".temp", "")));
        }
    }

    /**
     * Tries each hash in order, calling setLicense only after setHash returns 0, and does not stop
     * at the first success, so the result is the last hash's outcome. For hashes h1 and h2, where
     * h1 gets 0 from both calls and setHash(h2) returns -5, the result is -5. With no hashes the
     * preset value is returned unchanged.
     */
    private static int resetHashLicense(Context context, String contentPath, String mime, String fileId, Vector<String> hashVectors) {
        int hashRetVal = -1102;
        if (hashVectors == null || hashVectors.size() == 0) {
            Log.w("Utility", "resetHashLicense: CC hash not found!");
            return hashRetVal;
        }
        for (String hash : hashVectors) {
            hashRetVal = NookApplication.getReaderEngine().setHash(hash);
            Log.d("Utility", "resetHashLicense: Return value after setHash(): " + hashRetVal);
            if (hashRetVal == 0) {
                hashRetVal = NookApplication.getReaderEngine().setLicense(contentPath, mime, fileId);
                Log.d("Utility", "resetHashLicense: Return value after setLicense(). " + hashRetVal);
                if (hashRetVal < 0) {
                    Log.w("Utility", "resetHashLicense: setLicense() failed! err = " + hashRetVal + "'" + hash + "'");
                }
            } else {
                Log.w("Utility", "resetHashLicense: setHash(" + hash + ") failed! err = " + hashRetVal);
            }
        }
        return hashRetVal;
    }

    public static void notifyMediaMounted(Context context, String downloadPath) {
        Intent mediaMounted = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        if (!TextUtils.isEmpty(downloadPath)) {
            mediaMounted.setData(Uri.parse("file://" + downloadPath));
        }
        IntentUtils.sendBroadcast(context, mediaMounted);
    }

    public static int setRMSDKLicense(Context context, String filePath, String mime, String fileId, Vector<String> hashVectors) {
        NookApplication.getReaderEngine().beginLicenseUpdate();
        Log.d("Utility", "setRMSDKLicense: path: '" + filePath + "', mimeType = " + mime);
        // The engine receives a file URI, and the hash fallback below uses the same prefix.
        int ret = NookApplication.getReaderEngine().setLicense("file://" + filePath, mime, fileId);
        Log.d("Utility", "setRMSDKLicense: return value after setLicense(): " + ret);
        if (ret < 0) {
            Log.w("Utility", "setRMSDKLicense: setLicense() failed! ret = " + ret + ", setHash() and try again later...");
            ret = resetHashLicense(context, "file://" + filePath, mime, fileId, hashVectors);
        }
        NookApplication.getReaderEngine().endLicenseUpdate();
        return ret;
    }

    private static class FolioFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File file, String name) {
            // Only these two exact suffixes match; a name ending in ".FOLIO" is not accepted.
            return name.endsWith(".folio") || name.endsWith(".Folio");
        }
    }

    /**
     * Returns the unzipped root, or null if the outer extraction failed. Failures in nested
     * extractions are only logged and do not change the returned path.
     */
    public static String extractFolioBook(String zipPath, String extPath, boolean extractWithTempFiles) {
        String unzippedPath = extractZip(zipPath, extPath, extractWithTempFiles);
        Log.d("Utility", "First Unzip finished, returned path: " + unzippedPath);
        if (TextUtils.isEmpty(unzippedPath)) {
            return null;
        }
        File file = new File(unzippedPath);
        File[] listFiles = file.listFiles();
        // When the archive unpacks to a single top-level folder, that folder becomes the result:
        // an "out" holding only "Mag" yields the absolute path of "out/Mag".
        if (listFiles != null && listFiles.length == 1 && listFiles[0].isDirectory()) {
            file = listFiles[0];
            unzippedPath = file.getAbsolutePath();
        }
        if (new File(file, "Folio.xml").exists() || new File(file, "folio.xml").exists()) {
            Log.d("Utility", "We found Folio.xml - means this is AMV, now lets check if it requires further unzip or not...");
            File[] nestedFolios = file.listFiles(new FolioFilenameFilter());
            if (nestedFolios != null) {
                Log.d("Utility", "Did we find any nested .folio ? Length = " + nestedFolios.length);
                for (File folioFile : nestedFolios) {
                    String absolutePath = folioFile.getAbsolutePath();
                    Log.d("Utility", "Found this folio file : " + absolutePath);
                    // The filter guarantees the name ends in .folio, so the last dot starts that
                    // extension: "/x/issue.folio" is unpacked into "/x/issue", and extractZip then
                    // removes the nested archive.
                    int lastIndexOf = absolutePath.lastIndexOf(".");
                    if (lastIndexOf != -1) {
                        Log.d("Utility", "Nested Folio unziped path : " + extractZip(absolutePath, absolutePath.substring(0, lastIndexOf), extractWithTempFiles));
                    }
                }
            }
        }
        return unzippedPath;
    }
}
