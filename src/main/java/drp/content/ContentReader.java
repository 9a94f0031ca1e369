/*
 * Holds the one open book for the whole process: it picks a ResourceSource for a path, then routes
 * entry reads, streams and image decoding through it. open chooses a zip, EPUB, HTTP or
 * unzipped-folder source. For an encrypted EPUB it checks the license and keeps its document key,
 * and later reads pass that key only when the book is encrypted. currentFileName and source
 * together mark the open state, and the read methods return null while either is null. A failed
 * open clears currentFileName and close releases the source, so callers open first and close when
 * done.
 */
package drp.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;

import app.adept.epub.ActivationInfo;
import app.adept.epub.AdeptLicense;
import app.adept.epub.EpubFile;
import app.adept.epub.TextDirection;
import reader.theme.BitmapScaler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ContentReader {

    /**
     * Built eagerly, and the private constructor leaves getInstance as the only way in, so all
     * callers share the same open book and key.
     */
    private static ContentReader instance = new ContentReader();
    private static String logTag = "ContentReader";
    private final String rtlDirection = "rtl";
    private final String ltrDirection = "ltr";
    /**
     * The document key taken from the license, set only for encrypted EPUBs and cleared at the
     * start of each open.
     */
    private byte[] decryptionKey;
    /**
     * Name of the open book; it is the guard that makes reads return null when nothing is open,
     * and the value open compares against to skip reopening.
     */
    private String currentFileName;
    private ResourceSource source;
    /**
     * True when open chose ZipResources for a file under the activity's storage path; reset on
     * every open.
     */
    private boolean isInternalSource;
    /**
     * Decides whether readBytes and openStream hand decryptionKey to the source.
     */
    private boolean isEncrypted;

    private ContentReader() {
    }

    public static ContentReader getInstance() {
        return instance;
    }

    /**
     * Clears the name first so reads stop, then releases the source; a second call finds both null
     * and does nothing.
     */
    public void close() {
        currentFileName = null;
        if (source != null) {
            source.close();
            source = null;
        }

    }

    /**
     * @param filename   File folder and filename inside EPUB
     *                   (for example, OEBPS/image.png)
     * @param imgBuffer  buffer of an image to display
     * @return           an integer array of 2 items
     *                   [width, height] of filled image buffer
     *
     */
    public int[] fillImageBuffer(String filename, ByteBuffer imgBuffer) {


        if (source == null || currentFileName == null) {
            return null;
        }


        byte[] tempBuffer;
        try {
            // Goes through readBytes, which passes the document key when the book is encrypted.
            tempBuffer = readBytes(filename);
        } catch (IOException e) {
            Log.e(logTag, "fillImageBuffer error: " + e.getMessage());
            return null;
        }
        if (tempBuffer == null) {
            Log.e(logTag, "fillImageBuffer error: tempBuffer == null");
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;


        // Null here means the bytes could not be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(tempBuffer, 0, tempBuffer.length, options);
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth  = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Estimates the bytes the decoded image needs. RGB_565 takes two bytes per pixel, with
        // EpdUtils enabled too.
        double bitmapTotalPixels = bitmapWidth * bitmapHeight * 2.0;
        // Uses the backing array's full capacity, not the bytes remaining; array() needs a heap
        // buffer, which ByteBuffer.wrap in fillImageBufferFromBytes gives.
        int imgBufferLen = imgBuffer.array().length;

        // Each halving of width and height divides the pixel count by 4, hence the 4/16/64 limits.
        // Example: a 1000x800 image gives 1,600,000; a 500,000-byte buffer gives a
        // ratio of 3.2, so scale 2 yields 500x400, which is 400,000 bytes.
        int scaleFactor = 1;
        double ratio = bitmapTotalPixels / (double)imgBufferLen;
        // A ratio of 1 or less keeps scale 1, and the exact values 4, 16 and 64 fall into the
        // lower band.
        if (ratio > 1 && ratio <= 4) {
            scaleFactor = 2;
        } else if (ratio > 4  && ratio <= 16) {
            scaleFactor = 4;
        } else if (ratio > 16 && ratio <= 64) {
            scaleFactor = 8;
        } else if (ratio > 64) {
            scaleFactor = 16;
        }

        // Integer division truncates, so a 1001-pixel height at scale 2 becomes 500.
        bitmapHeight = bitmapHeight / scaleFactor;

        // the width is rounded down to an even value before scaling
        bitmapWidth = bitmapWidth / scaleFactor;
        if (bitmapWidth % 2 == 1)
            bitmapWidth--;

        // Runs even at scale 1, since the width may have lost one pixel to the even rounding.
        bitmap = BitmapScaler.scale(bitmap, bitmapWidth, bitmapHeight);
        if (bitmap == null) {
            return null;
        }

        // copyPixelsToBuffer advances the position past what it writes; resetting it to 0 lets the
        // consumer read from the first pixel.
        bitmap.copyPixelsToBuffer(imgBuffer);
        imgBuffer.position(0);

        // Returns the scaled size, which can differ from the decoded one, so the caller knows how
        // many pixels were written.
        int dim[] = new int[2];
        dim[0] = bitmap.getWidth();
        dim[1] = bitmap.getHeight();

        return dim;
    }

    /**
     * Wraps the caller's array so the pixels are written straight into it.
     */
    public int[] fillImageBufferFromBytes(String fileName, byte[] buffer)
    {
        if (source == null || currentFileName == null) {
            return null;
        }

        return fillImageBuffer(fileName, ByteBuffer.wrap(buffer));
    }


    /**
     * Returns null when nothing is open; the key goes to the source only for an encrypted book.
     */
    public InputStream openStream(String entry) throws IOException {

        if (source == null || currentFileName == null) {
            return null;
        }

        if (isEncrypted)
            return source.openStream(entry, decryptionKey);
        else
            return source.openStream(entry, null);
    }

    /**
     * Same guard and key rule as openStream; with HttpResources, null also means the entry could
     * not be downloaded.
     */
    public byte[] readBytes(String entry) throws IOException {
        if (source == null || currentFileName == null) {
            return null;
        }
        if (isEncrypted)
            return source.readBytes(entry, decryptionKey);
        else
            return source.readBytes(entry, null);
    }

    public String getFileName() {
        return currentFileName;
    }

    /**
     * Can still be null: EpubDrpResources returns no list, and UnzippedResources lists only its
     * base directory.
     */
    public List<String> getEntryNames() {
        if (source == null || currentFileName == null) {
            return null;
        }
        return source.listEntries();
    }

    /**
     * Falls back to left-to-right when no source is set, the same value the zip and folder sources
     * always report.
     */
    public TextDirection getReadingDirection() {
        if (source != null)
            return source.getReadingDirection();
        else
            return TextDirection.leftToRight;
    }

    /**
     * @param fileName  name of file
     * @param storagePath  storage path
     * @param activity   activity
     * @return           SUCCESS if success
     * @throws IOException
     *
     */
    public OpenStatus open(String fileName, String storagePath, ReaderActivity activity) throws IOException {
        if (DrpConstants.debugEnabled) {
            Log.i(logTag, " [DRP]        [ContentReader open] [fileName] " + fileName);
        }
        // Reopening the same name does nothing and keeps the current source and key.
        if (currentFileName != null) {
            if (currentFileName.equals(fileName)) {
                return OpenStatus.SUCCESS;
            }
        }

        // Resets all per-book state and closes the old source before choosing a new one, so
        // nothing from the previous book survives a failed open.
        isInternalSource = false;
        isEncrypted = false;
        decryptionKey = null;
        currentFileName = fileName;
        if (source != null) {
            source.close();
            source = null;
        }
        boolean openStatus = false;

        // A regular file is an archive; anything else, such as a directory or a URL, is read entry
        // by entry.
        if ((new File(fileName)).isFile()) {
            if (DrpConstants.debugEnabled)
                Log.d(logTag, "  [DRP]       [open zip source] ");

            // A file under the activity's own storage path is opened as a plain zip, with no
            // encryption check.
            if (storagePath.equals(activity.getStoragePath())) {
                isInternalSource = true;
                source = new ZipResources();
            } else {
                EpubFile epubFile = new EpubFile(fileName);
                // An unencrypted EPUB is still read through its EpubFile.
                if (!epubFile.hasEncryption()) {
                    source = new EpubDrpResources(epubFile);
                } else {
                    isEncrypted = true;
                    AdeptLicense lic = epubFile.getRights();
                    // Clearing currentFileName on each failure leaves the reader closed, since the
                    // old source is already gone.
                    if (lic == null) {
                        if (DrpConstants.debugEnabled)
                            Log.e(logTag, " [DRP]        [Cloud Service : No license found in this encrypted DRP] ");
                        currentFileName = null;
                        return OpenStatus.MISSING_LICENSE;
                    }

                    byte[] contentBytes;
                    try {
                        contentBytes = activity.getContentBytes();
                    } catch (NoSuchAlgorithmException e) {
                        currentFileName = null;
                        return OpenStatus.OPEN_FAILED;
                    }

                    // A null ActivationInfo counts as a hash mismatch; on a mismatch
                    // activity.decryptKeyBytes must return true, or open ends with
                    // DECRYPTION_FAILED.
                    ActivationInfo ai = ActivationInfo.load(contentBytes, activity.getActivationLocation());
                    boolean isHashEqual = false;
                    if (ai != null) isHashEqual = ai.hasMatchingPassHash(lic);
                    if (!isHashEqual) {
                        if (!activity.decryptKeyBytes(lic)) {
                            currentFileName = null;
                            return OpenStatus.DECRYPTION_FAILED;
                        }
                    }
                    decryptionKey = lic.getDocKey();
                    source = new EpubDrpResources(epubFile);
                }
            }
        } else {
            if (DrpConstants.debugEnabled)
                Log.d(logTag, " [DRP]        [open unzipped source] ");

            // Names starting with http are downloaded on demand into a local cache folder by
            // HttpResources.
            if (fileName.startsWith("http")) {
                source = new HttpResources();
            } else {
                source = new UnzippedResources();
            }
        }

        if (source != null)
            openStatus = source.open(fileName);
        else {
            currentFileName = null;
            return OpenStatus.OPEN_FAILED;
        }

        // A source whose open failed stays assigned; clearing only the name is enough to make
        // reads return null.
        if (!openStatus)
            currentFileName = null;

        return openStatus ? OpenStatus.SUCCESS : OpenStatus.OPEN_FAILED;
    }

    /**
     * Result of open; only SUCCESS leaves a book ready for reading.
     */
    public enum OpenStatus {
        DECRYPTION_FAILED, MISSING_LICENSE,  OPEN_FAILED, SUCCESS
    }

}
