/*
 * Static helpers for Android file work: measuring and deleting file trees, copying streams and
 * files, reading and writing text and properties files, building and extracting zip archives,
 * taking file locks, and pulling names and version strings out of paths. Extraction runs from
 * unzip or unzipFile into unzipEntries, which uses makeDirectories and copyStreamWithBuffer and
 * keeps every written file inside the destination directory. The lock helpers return an open
 * FileOutputStream whose channel holds the lock, so the lock lasts until the caller closes that
 * stream. The class keeps no state between calls, and many helpers log or print failures and
 * return null, false or zero instead of throwing.
 */
package app.support;

import android.content.Context;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kotlin.io.FilesKt;

/**
 * Declared abstract and made up only of static members, so callers use it without creating
 * instances.
 */
public abstract class FileUtils2 {
    private static final String LOG_TAG = "FileUtils";
    // 0775 in octal
    private static final int DIR_MODE_0775 = 509;

    /**
     * Closes the stream and logs any failure instead of throwing; closing a stream from lockFile
     * or tryLockFile also closes its channel, which releases the lock held on it.
     */
    public static void closeStream(FileOutputStream fos) {
        try {
            fos.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, "releaseLock " + e);
        }
    }

    /**
     * Sums file lengths by mutual recursion with getSize, so nested directories are counted at
     * every depth; a missing path gives 0, while an existing non-directory throws
     * IllegalArgumentException.
     */
    public static long getDirectorySize(File path) {
        if (!path.exists()) {
            Log.d(LOG_TAG, path + " does not exist");
            return 0;
        }
        if (!path.isDirectory()) {
            throw new IllegalArgumentException(path + " is not a directory");
        }
        File[] kids = path.listFiles();
        // listFiles returns null when the directory cannot be read, and that case counts as empty
        // rather than failing.
        if (kids == null) return 0;
        long size = 0;
        for (File kid : kids) {
            size += getSize(kid);
        }
        return size;
    }

    /**
     * Accepts either a file or a directory: a file gives its length, a directory goes to
     * getDirectorySize, and a missing path gives 0.
     */
    public static long getSize(File target) {
        if (!target.exists()) {
            Log.d(LOG_TAG, target + " does not exist");
            return 0;
        }
        return target.isDirectory()?getDirectorySize(target):target.length();
    }

    /**
     * Non-blocking lock: returns an open stream that holds an exclusive lock, or null when the
     * lock is held elsewhere or any step fails; the caller must keep the stream open for as long
     * as it needs the lock.
     */
    public static FileOutputStream tryLockFile(String filePath) {
        File tgtFile;
        FileOutputStream retVal = null;
        try {
            tgtFile = new File(filePath);
            if (!tgtFile.exists()) {
                try {
                    tgtFile.createNewFile();
                } catch(IOException e) {
                    Log.e(LOG_TAG, "tryLockFile createNewFileError: " + e);
                }
            }
            // Opening a FileOutputStream without append truncates the file, so a lock file's
            // contents are lost each time it is locked.
            retVal = new FileOutputStream(tgtFile);

            // tryLock returns null when another process holds the lock; the channel is then closed
            // so no stream is leaked and null is returned.
            FileLock fl = retVal.getChannel().tryLock();
            if (fl == null) {
                retVal.getChannel().close();
                retVal = null;
            }
        } catch(Exception e) {
            Log.e(LOG_TAG, "tryLockFile " + e);
            closeQuietly(retVal);
            retVal = null;
        }
        return retVal;
    }

    /**
     * Extracts either every entry (fileName null) or only entries whose names end with fileName,
     * and returns destinationPath on success or null if any exception occurred; both streams are
     * closed on every path, so the caller cannot reuse packageZip.
     */
    private static String unzipEntries(InputStream packageZip, String fileName, String destinationPath) {
        InputStream zipInputStream = packageZip;
        ZipInputStream zis = null;
        String outputPath = destinationPath;
        Log.d(LOG_TAG, "unzip");
        if (!makeDirectories(destinationPath, DIR_MODE_0775)) {
            Log.e(LOG_TAG, "Could not create directory");
        }
        try {
            byte[] buffer = new byte[8192];
            // The canonical form of the destination is the reference for the containment checks
            // below; comparing against output plus a separator keeps a sibling such as /data/outx
            // from passing as inside /data/out.
            String output = new File(destinationPath).getCanonicalPath();
            zis = new ZipInputStream(zipInputStream);
            ZipEntry entry;
            String canonicalPath = "";
            String entryName = "";
            while ((entry = zis.getNextEntry()) != null) {
                entryName = entry.getName();
                // Matching is by suffix, so a fileName of b.txt also matches an entry named
                // dir/ab.txt.
                if(fileName == null || entryName.endsWith(fileName)){
                    Log.e(LOG_TAG, "extract " + entryName + " to " + destinationPath);
                    if(fileName != null){
                        int index = fileName.lastIndexOf("/");
                        if(index != -1) makeDirectories(""+destinationPath +"/"+ fileName.substring(0,index), DIR_MODE_0775);
                        // With a fileName, the file is written to destinationPath/fileName
                        // whatever folder the entry sits in, so several matching entries all write
                        // to the same path and the last one wins.
                        canonicalPath = new File(destinationPath, fileName).getCanonicalPath();
                    }
                    else if(entry.isDirectory()){
                        String dirPath = new File(destinationPath, entryName).getCanonicalPath();
                        // A directory entry may resolve to the destination itself (an entry of ./
                        // for instance) but to nothing outside it.
                        if (!dirPath.equals(output) && !dirPath.startsWith(output + File.separator)) {
                            throw new SecurityException("Zip entry outside destination: output=" + output + ", canonicalPath=" + dirPath);
                        }
                        if(makeDirectories(""+destinationPath +"/"+ entryName, DIR_MODE_0775)){
                            Log.d(LOG_TAG, entryName + " -- is a dir");
                        }
                        continue;
                    }else {
                        canonicalPath = new File(destinationPath, entryName).getCanonicalPath();
                        int index = entryName.lastIndexOf("/");
                        // Parent folders are created only when the resolved path is inside the
                        // destination; other entries are rejected by the check that follows.
                        if(index != -1 && canonicalPath.startsWith(output + File.separator)) makeDirectories(""+destinationPath +"/"+ entryName.substring(0,index), DIR_MODE_0775);
                    }

                    // Reject entries that would resolve outside the destination directory
                    if (!canonicalPath.startsWith(output + File.separator)) {
                        // This exception is caught below, so the whole call returns null; files
                        // already extracted from earlier entries stay on disk.
                        throw new SecurityException("Zip path traversal vulnerability: output=" + output + ", canonicalPath=" + canonicalPath);
                    }

                    // An existing file at the target path is overwritten.
                    BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(canonicalPath), 8192);
                    try {
                        copyStreamWithBuffer(zis, fos, buffer);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    zis.closeEntry();
                }
            }
            Log.d(LOG_TAG, "File has been successfully unzip to destination path");
            outputPath = destinationPath;
        } catch(Exception ex) {
            // Any failure, including a rejected entry or an I/O error partway through, turns the
            // result into null.
            outputPath = null;
            Log.e(LOG_TAG, ex.toString(), ex.fillInStackTrace());
        } finally {
            // Both the raw stream and the ZipInputStream wrapping it are closed; a close failure
            // is only logged and does not change the result.
            try{
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if(zis != null)
                    zis.close();
            } catch(IOException ioej) {
                Log.e(LOG_TAG, ioej.toString(), ioej.fillInStackTrace());
            }
        }
        return outputPath;
    }

    /**
     * Lines that are null are skipped; PrintWriter does not throw on write errors, so only opening
     * the file can raise IOException here.
     */
    public static void writeLines(String filePath, boolean append, String... lines) throws IOException {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(filePath, append));

            for(String line : lines) {
                if (line != null) {
                    writer.println(line);
                }
            }
        } finally {
            if (writer != null) writer.close();
        }
    }

    public static void writeLines(String filePath, boolean append, List<String> lines) throws IOException {
        // Copies the list into an array for the varargs overload; a null list throws
        // NullPointerException.
        writeLines(filePath, append, lines.toArray(new String[0]));
    }

    /**
     * Failures are printed and not thrown, so the caller gets no sign that the file was not
     * written.
     */
    public static void storeProperties(Properties properties, File file, String header) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, header);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the file and makes it readable and writable by all users; unlike writeLines, a null
     * element is written as the text null.
     */
    public static void writeLinesWorldWritable(String filePath, boolean append, List<String> output)
            throws IOException {
        PrintWriter writer = null;
        try {
            File f = new File(filePath);
            // The existing file or tree is deleted first, so append has an effect only when that
            // deletion fails.
            if(f.exists()) FileUtils2.deletePath(filePath);
            writer = new PrintWriter(new FileWriter(filePath, append));
            try {
                // The chmod runs as a separate process that is not waited for, and a failure to
                // start it is only logged; the file already exists at this point because
                // FileWriter created it.
                Runtime.getRuntime().exec(new String[] {"chmod", "666", filePath});
            } catch(Exception e) {
                Log.e("FILEUTILS", "error executing");
            }
            for(String line : output) {
                writer.println(line);
            }
        } finally {
            if (writer != null) writer.close();
        }
    }

    /**
     * Adds each existing, readable file as a top-level entry; any exception is logged and stops
     * the loop, leaving an archive with the entries written so far.
     */
    public static void zipFiles(List<String> files, String targetZipFullPath)	{
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(targetZipFullPath);
            final int BUFFER = 4096;
            byte data[] = new byte[BUFFER];
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            for (String fLoc : files) {
                File chkFile = new File(fLoc);
                // Missing or unreadable files are skipped without any log.
                if(!chkFile.exists() || !chkFile.canRead())	continue;
                FileInputStream fi = new FileInputStream(fLoc);
                // The entry name is the text after the last slash, so /a/x.txt and /b/x.txt give
                // the same name, which ZipOutputStream rejects with an exception that ends the
                // loop.
                ZipEntry entry = new ZipEntry(fLoc.substring(fLoc.lastIndexOf("/") + 1));
                origin = new BufferedInputStream(fi, BUFFER);

                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e.fillInStackTrace());
        } finally {
            try {
                if (origin != null)
                    origin.close();
                if (out != null)
                    out.close();
            } catch (IOException ioe) {
                Log.e(LOG_TAG, ioe.toString(), ioe.fillInStackTrace());
            }
        }
    }

    /**
     * Returns true as soon as one entry name ends with fileName; an empty argument, a missing
     * archive or a read error gives false.
     */
    public static boolean zipEntryExists(String zipPath, String fileName) {
        boolean exists = false;
        BufferedInputStream origin = null;
        ZipInputStream zis = null;
        if (!TextUtils.isEmpty(zipPath) && !TextUtils.isEmpty(fileName)) {
            try {
                origin = new BufferedInputStream(new FileInputStream(zipPath));
                zis = new ZipInputStream(origin);
                ZipEntry entry;
                while((entry = zis.getNextEntry()) != null) {
                    String entryName = entry.getName();

                    // Suffix matching means a fileName of a.xml also reports true for an entry
                    // named data.xml.
                    if (entryName.endsWith(fileName)) {
                        exists = true;
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "zipEntryExists", e);
            } finally {
                try {
                    if (origin != null) {
                        origin.close();
                    }
                    if (zis != null) {
                        zis.close();
                    }
                } catch (IOException ioe) {
                    Log.e(LOG_TAG, "zipEntryExists", ioe);
                }
            }
        }
        return exists;
    }

    // Writes the readable files into an encrypted archive protected by the given password.
    public static void zipWithPassword(List<String> files, String targetZipFullPath, String password) {
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(targetZipFullPath);
            net.lingala.zip4j.model.ZipParameters zipParams = new net.lingala.zip4j.model.ZipParameters();
            ArrayList<File> filesToAdd = new ArrayList<>();
            for (String fPath : files) {
                File file = new File(fPath);
                // Missing or unreadable paths are dropped, so the archive can end up with fewer
                // files than were passed.
                if(file.exists() && file.canRead()) filesToAdd.add(file);
            }

            zipParams.setCompressionMethod(8);
            zipParams.setCompressionLevel(5);
            zipParams.setEncryptFiles(true);
            zipParams.setEncryptionMethod(99);
            zipParams.setAesKeyStrength(3);
            zipParams.setPassword(password);
            zipFile.addFiles(filesToAdd, zipParams);
        }
        catch(net.lingala.zip4j.exception.ZipException e) {
            // Only zip4j's own exception is caught and logged; the caller is not told that the
            // archive was not written.
            Log.e(LOG_TAG, "zipWithPassword: " + e.toString());
        }
    }

    /**
     * Null-safe close that prints an IOException instead of throwing it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as closeQuietly but for ZipFile.
     */
    public static void closeZipFile(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Convenience form of copyStreamWithBuffer with a 4096-byte buffer; neither stream is closed.
     */
    public static void copyStream(InputStream input,
                                  OutputStream output) throws IOException {

        final int BUFFER = 4096;
        byte buffer[] = new byte[BUFFER];
        copyStreamWithBuffer(input, output, buffer);
    }

    public static void copyStreamWithBuffer(InputStream input,OutputStream output, byte[] buffer)
            throws IOException {
        int count;
        // Copies until read returns -1 and flushes after every chunk, so the data written so far
        // reaches the underlying stream before the next read.
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
            output.flush();
        }
    }

    /**
     * Copies a file, or a directory with its whole tree, to target, overwriting existing files;
     * I/O errors from copyFile propagate to the caller.
     */
    public static void copyRecursively(File src, File target)
            throws IOException {
        if (src.isDirectory()) {
            // mkdirs also returns false when target already exists, so that case is logged but
            // copying still goes ahead into the existing directory.
            if (!target.mkdirs()) {
                Log.e(LOG_TAG, "Could not create directory");
            }
            String[] children = src.list();
            File[] files = src.listFiles();

            for (int i = 0; i < files.length; i++) {
                File srcFile = new File(src, children[i]);
                File targetFile = new File(target, children[i]);

                copyRecursively(srcFile, targetFile);
            }
        } else {
            copyFile(src, target);
        }
    }

    /**
     * Copies src over target, truncating an existing target; both streams are closed in finally
     * even when the copy fails.
     */
    public static void copyFile(File src, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        final int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(target));

            copyStreamWithBuffer(in, out,buffer);
        } finally {
            if(in != null){
                in.close();
            }
            if(out != null){
                out.close();
            }
        }
    }

    /**
     * If immediate deletion fails, the file is queued for deletion when the JVM exits normally;
     * null is ignored.
     */
    public static void deleteFile(File src) {
        if (src != null) {
            if (!src.delete()) {
                src.deleteOnExit();
            }
        }
    }

    /**
     * Removes the directory itself along with everything in it.
     */
    public static void deleteDirectory(File src) {
        deleteDirectoryEntries(src, true);
    }

    /**
     * Does nothing unless src is a directory. With true the directory itself is removed; with
     * false each child, including subdirectories, is removed recursively and only src remains.
     */
    public static void deleteDirectoryEntries(File src,
                                              boolean deleteSubDirs) {
        if (!src.isDirectory()) {
            return;
        }
        if (deleteSubDirs) {
            FilesKt.deleteRecursively(src);
        }
        else {
            String[] filesList = src.list();
            if (filesList != null) {
                for (String aFilesList : filesList) {
                    File name = new File(src, aFilesList);
                    FilesKt.deleteRecursively(name);
                }
            }
        }
    }

    /**
     * Null or empty paths count as not existing.
     */
    public static boolean fileExists(String file) {
        return !TextUtils.isEmpty(file)	&& new File(file).exists();
    }

    /**
     * Returns null for an empty destination without reading or closing packageZip, so in that case
     * the caller still owns the stream.
     */
    public static String unzip(InputStream packageZip, String fileName,	String destinationPath) {
        String fileOutputPath = null;
        Log.d(LOG_TAG, "extracting Zip to destination path : " + destinationPath);

        if (TextUtils.isEmpty(destinationPath)) {
            Log.d(LOG_TAG, "Empty destination path");
        }
        else {
            fileOutputPath = unzipEntries(packageZip, fileName, destinationPath);
        }

        return fileOutputPath;
    }

    /**
     * Opens the archive at zipFile and extracts it through unzipEntries; returns null when either
     * path is empty, the archive is missing, or extraction fails.
     */
    public static String unzipFile(String zipFile, String fileName,	String destinationPath) {
        String fileOutputPath = null;
        BufferedInputStream inputStream = null;
        if (!TextUtils.isEmpty(zipFile)	&& !TextUtils.isEmpty(destinationPath)) {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(zipFile));
                fileOutputPath = unzipEntries(inputStream,fileName,destinationPath);
            }
            catch (FileNotFoundException e) {
                Log.e(LOG_TAG, e.toString(), e.fillInStackTrace());
            } finally{
                try {
                    // The archive is removed when it was fully extracted
                    if(fileName == null && fileOutputPath != null) deleteFile(new File(zipFile));
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(LOG_TAG, e.toString(), e.fillInStackTrace());
                }
            }
        }
        return fileOutputPath;
    }

    /**
     * Reads the whole file into memory; on IOException it returns null when quietly is true and
     * otherwise throws a RuntimeException wrapping the cause.
     */
    public static byte[] readFileBytes(Context context, File inputFile, boolean quietly) {
        try {
            InputStream is = new FileInputStream(inputFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                copyStream(is, baos);
            } finally {
                is.close();
            }
            return baos.toByteArray();
        } catch (IOException e) {
            if (quietly) {
                return null;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * A file that cannot be opened gives an empty Properties; load errors are printed, not thrown.
     */
    public static Properties loadProperties(File inputFile) {
        InputStream in = openInputStream(inputFile, true);
        Properties props = new Properties();

        if (in != null) {
            try {
                props.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return props;
    }

    /**
     * The caller owns the returned stream and must close it; the quietly flag works as in
     * readFileBytes.
     */
    public static InputStream openInputStream(File file, boolean quietly) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            if (quietly) {
                return null;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the text after the last dot, or null when there is none. Example: a/b.txt has its
     * dot at 3, 4 < 7, so txt; .bashrc has its dot at 0 and file. has nothing after it, so both
     * give null.
     */
    public static String getFileExtension(String path){
        if(path == null) throw new IllegalArgumentException("File path is null");
        long fileDotPosition = path.lastIndexOf(".");
        return fileDotPosition > 0 && ++fileDotPosition < path.length() ? path.substring((int)fileDotPosition) : null;
    }

    /**
     * Returns the last path segment, ignoring one trailing slash. Example: a/b gives b; a/b/ has
     * its slash at 3 = length-1, so the previous slash at 1 gives substring(2, 3) = b; abc gives
     * abc.
     */
    public static String getFileName(String path){
        if(path == null) throw new IllegalArgumentException("File path is null");
        long fileSlashPosition = path.lastIndexOf("/");
        if(fileSlashPosition < 0L) return path;
        long pathLength = path.length();
        // A path of just / has no segment and gives null.
        if(pathLength == 1L) return null;
        pathLength--;
        String fileName = null;
        if(fileSlashPosition < pathLength){
            fileSlashPosition++;
            fileName = path.substring((int)fileSlashPosition);
        } else {
            // Path ends with a slash: take the last segment before it
            int nameStart = 0;
            long previousSlashPosition = path.lastIndexOf("/", (int)(pathLength - 1));
            if(previousSlashPosition >= 0L) nameStart = (int)(previousSlashPosition+1);
            fileName = path.substring(nameStart, (int)pathLength);
        }
        return fileName;
    }

    /**
     * Takes the text between the first and last dot and drops one leading letter. Example:
     * app.v12.apk gives v12 and then 12; app.apk gives substring(4, 3), which throws and is
     * logged, so null; a name without a dot gives null.
     */
    public static String getVersionString(String fileName) {
        String versionString = null;
        if(fileName == null) throw new IllegalArgumentException("File path is null");
        int versionStart = fileName.indexOf(".");
        if(versionStart >= 0 && versionStart + 1 <= fileName.length()) {
            versionStart++;
            try{
                versionString = fileName.substring(versionStart, fileName.lastIndexOf("."));
                Log.d(LOG_TAG, "versionString : " + versionString);
                if(versionString.matches("[a-zA-Z].*"))
                    versionString = versionString.substring(1);
            }catch (Exception e){
                Log.e(LOG_TAG, "Error parsing file version: " + e);
                versionString = null;
            }
        }

        return versionString;
    }

    /**
     * Parses the number from the file name part of a path, falling back to 1 whenever the path has
     * no slash after position 0, nothing after it, or the text does not parse.
     */
    public static int getVersionNumber(String versionString) {
        int versionNumber = 1;
        String fileName = null;
        if(versionString == null){
            Log.e(LOG_TAG, "Error parsing file version");
            return versionNumber;
        }

        int fileSlashPosition = versionString.lastIndexOf("/");
        // The slash must be past index 0, so both a bare name and /app.v3.apk give the fallback of
        // 1.
        if(fileSlashPosition > 0 && ++fileSlashPosition < versionString.length()){
            fileName = versionString.substring(fileSlashPosition);
        }

        if(fileName == null){
            Log.e(LOG_TAG, "Error parsing file version");
            versionNumber = 1;
        } else {
            int versionStart = fileName.indexOf(".");
            if(versionStart >= 0 && versionStart + 1 <= fileName.length()) {
                // Skip the dot and the single character that prefixes the number
                versionStart+=2;
                try {
                    // Example: dir/app.v12.apk gives fileName app.v12.apk; the dot at 3 plus 2 is
                    // 5, and the last dot is at 7, so substring(5, 7) = 12.
                    String version = fileName.substring(versionStart, fileName.lastIndexOf("."));
                    versionNumber = Integer.parseInt(version);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error parsing file version: " + e);
                    versionNumber = 1;
                }
            }
        }

        return versionNumber;
    }

    /**
     * Blocking form of tryLockFile: lock() waits until the lock is free; returns the stream
     * holding it, or null after logging if any step fails.
     */
    public static FileOutputStream lockFile(String filePath) {
        File tgtFile;
        FileOutputStream retVal = null;
        try {
            tgtFile = new File(filePath);
            if (!tgtFile.exists()) {
                try {
                    tgtFile.createNewFile();
                } catch(IOException e) {
                    Log.e(LOG_TAG, "lockFile createNewFileError: " + e);
                }
            }
            retVal = new FileOutputStream(tgtFile);
            retVal.getChannel().lock();
        } catch(Exception e) {
            Log.e(LOG_TAG, "lockFile " + e);
            closeQuietly(retVal);
            retVal = null;
        }
        return retVal;
    }

    // The permissions argument is not applied.
    public static boolean makeDirectory(String dir, int permissions) {
        // mkdir creates only the last path component and returns false if it already exists or its
        // parent is missing.
        File newDir = new File(dir);
        return newDir.mkdir();
    }

    /**
     * Returns true only when it created dir; an existing directory gives false. When mkdir fails
     * it creates the parent chain first, recursing upward until a parent is created or getParent
     * is null, then retries.
     */
    public static boolean makeDirectories(String dir, int permissions) {
        boolean retVal = false;
        File newDir = new File(dir);
        if (newDir.exists()) {
            retVal = false;
        } else if (makeDirectory(dir, permissions)) {
            retVal = true;
        } else {
            String parent = newDir.getParent();
            if (parent == null)
                retVal = false;
            else {
                // Since makeDirectories returns false for a parent that already exists, this
                // branch succeeds only when the parent itself had to be created.
                retVal = makeDirectories(parent, permissions)
                        && makeDirectory(dir, permissions);
            }
        }
        return retVal;
    }

    /**
     * Returns null for an empty file; a missing file throws FileNotFoundException.
     */
    public static String readFirstLine(String filePath) throws IOException {
        LineNumberReader lnr = null;
        try {
            lnr = new LineNumberReader(new FileReader(filePath));
            return lnr.readLine();
        } finally {
            if (lnr != null) lnr.close();
        }
    }

    /**
     * Reads every line into memory with line terminators stripped; an empty file gives an empty
     * list.
     */
    public static List<String> readLines(String filePath) throws IOException {
        LineNumberReader lnr = null;
        try {
            lnr = new LineNumberReader(new FileReader(filePath));
            List<String> retLines = new ArrayList<String>();
            while(true) {
                String s = lnr.readLine();
                if (s == null) {
                    break;
                }
                retLines.add(s);
            }
            return retLines;
        } finally {
            if (lnr != null) lnr.close();
        }
    }

    // Contents of directories named "shop" and files named permissions.xml are kept.
    public static boolean deleteFileTree(File dir) {
        if (dir == null)
            return false;
        // Directories named shop are not descended into, so dir.delete() below removes one only
        // when it is already empty.
        if (dir.isDirectory() && !dir.getName().equals("shop")) {

            File[] children = dir.listFiles();
            if (children != null) for (File child : children) {

                // A kept permissions.xml leaves its directory non-empty, so deleting that
                // directory and every ancestor fails and false is returned up the chain.
                if(!child.getName().equalsIgnoreCase("permissions.xml")) {
                    deleteFileTree(child);
                }
            }

        }
        // The result reports only whether dir itself was deleted; failures among its children are
        // not returned separately.
        return dir.delete();
    }

    /**
     * A null, empty or already missing path counts as deleted and returns true; otherwise the
     * result of deleteFileTree is returned.
     */
    public static boolean deletePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return true;
        } else {
            File fPath = new File(filePath);
            if (!fPath.exists()) {
                return true;
            } else {
                return deleteFileTree(fPath);
            }
        }
    }
}
