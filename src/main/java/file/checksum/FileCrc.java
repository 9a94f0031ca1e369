/*
 * Computes the CRC-32 of a file by streaming it through java.util.zip.CRC32. It can also feed a
 * DownloadProgress as bytes are read and stop early once that progress reports finished.
 */
package file.checksum;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jUtil;
import app.download2.DownloadProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public abstract class FileCrc {

    /**
     * Reads the file in 16 KB chunks. If progress reports finished part way through, it sets state
     * 3 and returns 0, which can't be told apart from a real CRC of 0. Every failure comes out as
     * ZipException.
     */
    public static long computeCrc32(String filePath, DownloadProgress progress) throws ZipException {
        InputStream inputStream = null;
        long crc32 = 0;

        // A null or empty path is rejected before any file access.
        if (!Zip4jUtil.isStringNotNullAndNotEmpty(filePath))
            throw new ZipException("input file is null or empty, cannot calculate CRC for the file");

        try {
            Zip4jUtil.checkFileReadAccess(filePath);
            inputStream = new FileInputStream(new File(filePath));
            byte[] buff = new byte[16384];
            CRC32 crc = new CRC32();
            int readLen = -1;
            while ((readLen = inputStream.read(buff)) != -1) {
                crc.update(buff, 0, readLen);
                if (progress != null) {
                    // Bytes are counted after the CRC is updated, so the finished check sees every
                    // chunk read so far.
                    progress.addBytes(readLen);
                    if (progress.isFinished()) {
                        progress.setState(3);
                        progress.setProgress(0);
                        return 0;
                    }
                }
            }
            // CRC32 yields an unsigned 32-bit value held in a long, from 0 to 4294967295.
            crc32 = crc.getValue();

            return crc32;
        } catch (IOException e) {
            throw new ZipException(e);
        } catch (Exception e) {
            throw new ZipException(e);
        } finally {
            // Also runs on the early return. A close failure replaces the result or any pending
            // exception with a new ZipException.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new ZipException("error while closing the file after calculating crc");
                }
            }
        }
    }

}
