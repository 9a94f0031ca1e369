/*
 * Small static helpers for files: quiet closing, total size of a directory tree, lookup by name,
 * and MD5 checking.
 */
package app.support;

import com.bn.nook.cloud.iface.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

/**
 * A utility class for file functionality not already provided by the standard Java IO libraries.
 *
 */
public abstract class FileUtils {

    /**
     * Closes a closeable object ignoring any resulting errors.
     *
     * @param c The object to close.
     */
    public static void closeQuietly(Closeable c) {
        // A null argument is a no-op, and any Throwable thrown by close is swallowed.
        if (c == null) {
            return;
        }

        try {
            c.close();
        }
        catch (Throwable t) {
            // NOP
        }
    }

    /**
     * Walks the tree without recursion, using an explicit stack. It adds up the lengths of plain
     * files only, and any directory that cannot be listed counts as 0. If root is a plain file,
     * the result is 0, because listFiles returns null for it.
     */
    public static long calculateSize(File root) {

        Stack<File> subDirs = new Stack<>();

        long dirSize = 0L;

        subDirs.clear();
        subDirs.push(root);

        while (!subDirs.isEmpty()) {
            File d = subDirs.pop();
            File entries[] = d.listFiles();
            // not a directory or not readable
            if (entries == null) {
                continue;
            }

            for (int i = 0; i < entries.length; i++) {
                if (entries[i].isDirectory()) {
                    subDirs.push(entries[i]);
                } else {
                    dirSize += entries[i].length();
                }
            }
        }

        return dirSize;
    }

    /**
     * Returns the child only if it exists, otherwise null; the result may be a directory.
     */
    public static File findFile(File folder, String filename) {

        final File file = new File(folder, filename);
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * Returns true only if the file's MD5, as lowercase hex, equals checksum exactly, so an
     * uppercase checksum never matches. A mismatch is thrown as IOException so that it shares the
     * false path with read errors.
     */
    public static boolean verifyChecksum(File filename, String checksum) {
        MessageDigest md;
        FileInputStream is = null;
        try {
            md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(filename);
            DigestInputStream dis = new DigestInputStream(is, md);

            byte[] byteArray = new byte[8192];
            // The loop body is empty on purpose: reading through the DigestInputStream updates the
            // digest until end of stream.
            while (-1 != dis.read(byteArray, 0, byteArray.length)) {
            }
            dis.close();
            byte[] md5Bytes = md.digest();

            StringBuilder md5String = new StringBuilder();
            for (byte b : md5Bytes) {
                // Each byte becomes two hex digits, giving a 32-character string for MD5.
                md5String.append(String.format("%02x", b));
            }
            Log.d("FileUtils",
                    "verifyChecksum: Calculate MD5: " + md5String.toString());

            if (!checksum.equals(md5String.toString())) {
                Log.e("FileUtils",
                        "verifyChecksum: MD5 incorrect  received : " + md5String + " Expected: "
                                + checksum);
                throw new IOException("verifyChecksum: MD5 incorrect");
            }

        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e("FileUtils", "Exception while Verifying checkSum");
            return false;
        } finally {
            // Closes the raw stream in every case, including when an exception skipped dis.close.
            closeQuietly(is);
        }
        return true;
    }

}
