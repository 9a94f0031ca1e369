/*
 * Turns sideloaded files (EPUB, CBZ, PDF, ACSM, WVM and others) into SideLoadedItem records and
 * queues them as content-provider inserts or updates. EPUB metadata comes from pull-parsing the
 * OPF inside the zip. PDFs are opened through the application's reader engine, and items are
 * usually keyed by a SHA-256 hex EAN built from an identifier plus the file name, or from the file
 * bytes. scanFile picks a product type from the file's location and passes one ContentValues row
 * to queueContentValues, which adds to the static sItems and sOperations lists together under the
 * class lock. A shared Timer then runs ApplyBatchTask, which drains both lists under that same
 * lock, applies the batch and broadcasts a completion intent.
 */
package drm;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.sideloaded.SideLoadedItem;
import com.bn.nook.util.BookDirectories;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ContentUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.support.FileUtils2;
import app.support.ServiceException;

import entitlement.DocUris;

import app.cloud2.DownloadUtils;

import contracts.ListProductUri;

import app.cursor.SideloadManager;

import storage.AppFolder;

import debug.DebugConfig;

/**
 * Declared abstract and holds only static members plus the nested ApplyBatchTask, so it is used
 * without instances.
 */
public abstract class SideLoadingUtils {

    /**
     * Tag for every log call here, including ApplyBatchTask's. It is a mutable static, so
     * reassigning it changes the tag for all later messages.
     */
    public static String logTag = "SideLoadingUtils";
    public static final Uri contentUri = DocUris.CONTENT_URI;
    public static final String booksDirName = AppFolder.BOOKS_DIR;
    /**
     * Computed once when the class loads, from the external storage root. It ends with a slash, so
     * copyFromUri, copyFileToSideloaded and isInCopyDir append names to it directly.
     */
    public static final String copyDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppFolder.getName() + "/copy/";
    /**
     * Lookup table for toHex: index n holds the lowercase hex digit for the 4-bit value n, so each
     * byte becomes two characters.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Folder segment used by getThumbDir and createFromShopItem. It begins and ends with a slash,
     * so it is joined straight to a parent path and then to a file name.
     */
    public static String thumbImageDir = "/.docThumbImages/";
    /**
     * Appended after the EAN to form thumbnail file names, giving 64 hex digits followed by
     * _thumb_png, with no real file extension.
     */
    public static String thumbSuffix = "_thumb_png";
    /**
     * Pending ContentProviderOperations, one per queued item. queueContentValues adds here in step
     * with sItems, so index i in both lists refers to the same file, and removal by index depends
     * on that pairing.
     */
    private static ArrayList sOperations = new ArrayList();
    /**
     * SideloadManager.SideloadedItem entries that match sOperations position for position. They
     * are searched by path to replace a pending duplicate, and they are handed to SideloadManager
     * when a batch is applied.
     */
    private static ArrayList sItems = new ArrayList();
    /**
     * Shared Timer for ApplyBatchTask. A java.util.Timer runs its tasks one after another on a
     * single background thread, so two batch runs never overlap.
     */
    private static Timer timer = new Timer();

    // ---------------------------------

    private static Map<String, String> attributesOf(XmlPullParser theParser) {
        // XmlPullParser reports -1 when the current event is not a START_TAG, so this returns null
        // there. Callers treat null as "no attributes", which is how end tags named like a wanted
        // start tag get skipped.
        int theCount = theParser.getAttributeCount();
        Map<String, String> theAttrs;
        if (-1 != theCount) {
            theAttrs = new HashMap<String, String>(theCount);
            for (int i = 0; i < theCount; ++i) {
                theAttrs.put(theParser.getAttributeName(i),
                        theParser.getAttributeValue(i));
            }
        } else
            theAttrs = null;

        return theAttrs;
    }

    // ---------------------------------

    // Extracts a cover thumbnail from a replica-map EPUB or CBZ archive
    private static String extractZipCover(String absPath,
            String saveToFilename, String imageRelPath) {
        // A null archive path gives no cover, and nothing is opened.
        if (absPath == null)
            return null;

        // Only replica-map EPUBs and .cbz archives are handled here. Any other file gets null, and
        // createItemFromFile then keeps the cover path the parser stored.
        if (!isReplicaMapEpub(absPath) && !isCbz(absPath))
            return null;

        // An archive containing META-INF/encryption.xml is treated as encrypted, and none of its
        // images are decoded.
        if (isEncrypted(absPath))
            return null;

        ZipFile zf = null;
        // ZipException is a subclass of IOException, so it is caught first. In both cases the
        // error is logged and null is returned before any output file is created.
        try {
            zf = new ZipFile(absPath);
        } catch (ZipException zip_ex) {
            Log.e(logTag,
                    "getCoverImageDrp ZipException while initializing ZipFile: "
                            + absPath + ", " + zip_ex);
            return null;
        } catch (IOException io_ex) {
            Log.e(logTag,
                    " getCoverImageDrp IOException while initializing ZipFile: "
                            + absPath + ", " + io_ex);
            return null;
        }

        InputStream inputStream = null;
        try {
            ZipEntry ze = null;

            // A caller-supplied entry path is used as an exact entry name. With none, the image
            // whose name sorts first is chosen.
            if (!TextUtils.isEmpty(imageRelPath)) {
                ze = zf.getEntry(imageRelPath);
            } else {
                // TreeMap keeps entry names in String order, so the first key is the
                // lexicographically smallest. Given p10.jpg and p2.jpg, p10.jpg wins because '1'
                // sorts before '2'.
                Map<String, ZipEntry> zipMap = new TreeMap<String, ZipEntry>();
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ze = entries.nextElement();
                    if (!ze.isDirectory()) {
                        // Directories and entries with empty names are skipped. Only jpg, png or
                        // gif extensions, compared case-insensitively, become candidates.
                        String fileType = TextUtils.isEmpty(ze.getName()) ? null
                                : FileUtils2.getFileExtension(ze.getName());
                        if (fileType != null
                                && (fileType.equalsIgnoreCase("jpg")
                                        || fileType.equalsIgnoreCase("png") || fileType
                                            .equalsIgnoreCase("gif"))) {
                            zipMap.put(ze.getName(), ze);
                        }
                    }
                }

                // An archive with no image entries leaves ze null, and the method returns null.
                List<String> list = new ArrayList<String>(zipMap.keySet());
                if (list.size() > 0) {
                    ze = zipMap.get(list.get(0));
                } else
                    ze = null;
            }

            if (ze != null) {
                // The first pass decodes only the bounds into o.outWidth and o.outHeight, without
                // allocating pixels.
                inputStream = zf.getInputStream(ze);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, o);
                // Worked example: a 1600x2400 image gives scale 8 and decodes to 200x300. See
                // calculateSampleSize for how the power of two is chosen.
                int scale = calculateSampleSize(o.outWidth, o.outHeight, 200,
                        300);

                // The bounds pass consumed the first stream, so a fresh stream is opened for the
                // real decode.
                inputStream = zf.getInputStream(ze);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null,
                        options);

                if (bitmap != null) {
                    // PNG is lossless, so the quality value 100 does not change the output. The
                    // saved path is returned so the caller can store it as the cover.
                    FileOutputStream bos = new FileOutputStream(saveToFilename);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.close();
                    bitmap.recycle();
                    return saveToFilename;
                }
            }
        } catch (IOException exception) {
            // Decode and write failures are only logged. Control then falls through to return
            // null.
            Log.e(logTag, "failed to extract content cover: " + absPath);
        } finally {
            if (inputStream != null) {
                FileUtils2.closeQuietly(inputStream);
            }
            // The zip is closed on every path that got past its construction, including early
            // returns inside the try.
            FileUtils2.closeZipFile(zf);
        }
        return null;
    }

    // ---------------------------------

    public static String extractCoverImage(String absPath, String saveToFilename) {
        // Works as a cache: an existing thumbnail file is returned without opening the archive. A
        // stale thumbnail therefore stays until its file is deleted.
        File f = new File(saveToFilename);
        if (f.exists())
            return saveToFilename;

        String opf;
        // Null means the path is null, blank or missing, or reading threw. An archive without an
        // .opf entry yields an empty string, which passes this check; getCoverFromManifest then
        // returns null for it.
        opf = getOpfFileContents(absPath);
        if (opf == null)
            return null;

        String cover = null;
        // The first attempt takes manifest items whose id contains the literal cover and whose
        // media-type contains image. See getCoverFromManifest for how it chooses among several.
        cover = getCoverFromManifest(opf,
                "(cover\\.jpg)|(Cover\\.jpg)|(cvi_r1\\.jpg)|(cvi\\.r1\\.jpg)|(MSRCover\\.jpg)|(fc_fmt\\.jpg)|(_cov\\.jpg)|"
                        + "(cover\\.jpeg)|(Cover\\.jpeg)|(cvi_r1\\.jpeg)|(cvi\\.r1\\.jpeg)|(MSRCover\\.jpeg)|(fc_fmt\\.jpeg)|(_cov\\.jpeg)|"
                        + "(cover\\.png)|(Cover\\.png)|(cvi_r1\\.png)|(cvi\\.r1\\.png)|(MSRCover\\.png)|(fc_fmt\\.png)|(_cov\\.png)",
                "cover");

        if (cover == null) {
            // Fallback when no cover-like id exists: the first metadata meta whose name contains
            // cover usually holds a manifest id in its content. That id is fed back as the id
            // substring, so content img01 selects the manifest item whose id contains img01.
            cover = getCoverFromMeta(opf);
            if (cover != null) {
                cover = getCoverFromManifest(opf,
                        "(cover\\.jpg)|(Cover\\.jpg)|(cvi_r1\\.jpg)|(cvi\\.r1\\.jpg)|(MSRCover\\.jpg)|(fc_fmt\\.jpg)|(_cov\\.jpg)|"
                                + "(cover\\.jpeg)|(Cover\\.jpeg)|(cvi_r1\\.jpeg)|(cvi\\.r1\\.jpeg)|(MSRCover\\.jpeg)|(fc_fmt\\.jpeg)|(_cov\\.jpeg)|"
                                + "(cover\\.png)|(Cover\\.png)|(cvi_r1\\.png)|(cvi\\.r1\\.png)|(MSRCover\\.png)|(fc_fmt\\.png)|(_cov\\.png)",
                        cover);
            }
        }

        if (cover == null)
            return null;

        ZipFile zf = null;
        InputStream inputStream = null;
        FileOutputStream bos = null;
        try {
            // An empty or vanished path returns null before a second ZipFile is opened.
            if (absPath == null || absPath.trim().length() == 0) {
                return null;
            }
            File testFile = new File(absPath);
            if (!testFile.exists()) {
                return null;
            }
            zf = new ZipFile(absPath);
            Enumeration entries = zf.entries();
            ZipEntry ze = null;
            // Matching is a substring test on full entry names, so an href of images/cover.jpg
            // finds OEBPS/images/cover.jpg. The first entry in zip order that contains the href is
            // used.
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().contains(cover)) {
                    ze = entry;
                    break;
                }
            }
            if (ze == null)
                return null;

            inputStream = zf.getInputStream(ze);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, o);
            // The same two-pass sampling as in extractZipCover, with bounds of 200x300.
            int scale = calculateSampleSize(o.outWidth, o.outHeight, 200, 300);

            inputStream = zf.getInputStream(ze);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory
                    .decodeStream(inputStream, null, options);

            // On success the thumbnail is written as PNG to saveToFilename, and that path is
            // returned.
            if (bitmap != null) {
                bos = new FileOutputStream(saveToFilename);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.close();
                bitmap.recycle();
                return saveToFilename;
            } else {
                // The cover could not be decoded: fall back to the RMSDK salt file path
                if (NookApplication.hasFeature(42)) {
                    // The salt path is built from the archive and cover file names and returned
                    // instead of a thumbnail file. Without feature 42, a cover that cannot be
                    // decoded gives null.
                    return getSaltFilePath(absPath, cover);
                }
            }
        } catch (Exception exception) {
            // Any failure here, including a file that is not a zip, is logged and turns into null.
            // The finally block still closes the output stream, the input stream and the zip.
            Log.e(logTag, "Failed to extract cover image  "
                    + exception.getMessage());
        } finally {
            if (bos != null) {
                FileUtils2.closeQuietly(bos);
            }
            if (inputStream != null) {
                FileUtils2.closeQuietly(inputStream);
            }
            FileUtils2.closeZipFile(zf);
        }
        return null;
    }

    // ---------------------------------

    public static String resolveCoverPath(String absPath, String imageRelPath) {
        // Extraction runs only if feature 42 is on, the path is non-empty, it does not contain the
        // app's own package code path, and the archive is not a replica map. imageRelPath is then
        // the destination file, so an existing file there comes back unchanged. In every other
        // case the input path is returned as is.
        if(NookApplication.hasFeature(42)
                && !TextUtils.isEmpty(imageRelPath)
                && !imageRelPath.contains(NookApplication.getMainContext().getPackageCodePath())
                && !isReplicaMapEpub(absPath)) {
            return SideLoadingUtils.extractCoverImage(absPath, imageRelPath);
        }
        return imageRelPath;
    }

    // ---------------------------------

    private static String getTimestamp() {
        // Local time in yyyyMMdd-HHmmss form, 15 characters. copyFromUri puts it after an
        // underscore to make a colliding copy name unique to the second.
        String dateTime = new SimpleDateFormat("yyyyMMdd-HHmmss")
                .format(new Date());
        return dateTime;
    }

    // ---------------------------------

    public static Pair<String, String> getDisplayNameFromUri(Context ctx,
            Uri uri) {
        Cursor cursor = null;
        String filename = null;
        try {
            // Only DISPLAY_NAME is requested. A null cursor or an empty result leaves filename
            // null, and the method returns null.
            cursor = ctx.getContentResolver().query(uri,
                    new String[] { OpenableColumns.DISPLAY_NAME }, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                filename = cursor.getString(cursor
                        .getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (SecurityException e) {
            // When the provider refuses access, the name is taken from the URI path through
            // FileUtils2.getFileName instead. The cursor stays null, so finally has nothing to
            // close.
            Log.d(logTag, "Security Exception while getting getDisplayNameFromUri", e);
            if (uri != null) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    filename = FileUtils2.getFileName(path);
                }
            }
            Log.d(logTag, "getDisplayNameFromUri : " + filename);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (TextUtils.isEmpty(filename))
            return null;

        String title = filename;
        String suffix = null;
        // The name is split at the last dot only if that dot lies after the last slash and not at
        // index 0. "report.final.pdf" gives ("report.final", ".pdf"), "README" gives ("README",
        // null), and ".hidden" gives (".hidden", null).
        int index = filename.lastIndexOf(".");
        int sepIndex = filename.lastIndexOf("/");
        if (index > 0 && sepIndex < index) {
            suffix = filename.substring(index);
            title = filename.substring(sepIndex + 1, index);
        }
        // The suffix keeps its leading dot and may be null. copyFromUri replaces a null suffix
        // with an empty string before building paths.
        return Pair.create(title, suffix);
    }

    // ---------------------------------

    public static String getEpubVersion(String absPath) {
        // A missing archive, a missing OPF or an empty OPF returns null without creating a parser.
        String opf = getOpfFileContents(absPath);
        if (TextUtils.isEmpty(opf))
            return null;
        XmlPullParser xpp = null;
        String version = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            byte[] opfInputBytes = opf.getBytes();
            // A null encoding lets the pull parser detect the encoding from the bytes or the XML
            // declaration.
            xpp.setInput(new ByteArrayInputStream(opfInputBytes), null);
            int eventType = xpp.getEventType();

            boolean done = false;
            // The version attribute of the first package start tag is returned directly, for
            // example "3.0". If no such tag appears, the loop ends at </package>, at document end
            // or on a parse error, and null is returned.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xpp.getName();
                    if (tagName != null) {
                        if (tagName.equalsIgnoreCase("package")) {
                            Map<String, String> attrs = attributesOf(xpp);
                            if (attrs != null)
                                return attrs.get("version");
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tagName = xpp.getName();
                    if (tagName != null) {
                        if (tagName.equalsIgnoreCase("package")) {
                            done = true;
                        }
                    }
                }
                // Errors from next() end the loop instead of propagating. Errors while setting up
                // the parser are caught by the outer Throwable handler.
                try {
                    eventType = xpp.next();
                } catch (XmlPullParserException e) {
                    Log.e(logTag, "getEPubVersion: " + e.toString());
                    done = true;
                } catch (IOException e) {
                    Log.e(logTag, "getEPubVersion: " + e.toString());
                    done = true;
                }
            }
        } catch (Throwable e) {
            Log.e(logTag, "getEPubVersion: " + e.toString());
        }

        return version;
    }

    // ---------------------------------

    public static String getEanFromPath(String filePath) {
        // For ACSM files the EAN is a hash of the file itself
        if (hasExtension(filePath, "acsm")) {
            return SideLoadingUtils.generateFileHash(filePath);
        }

        // Other files go through full item creation with a null context and shelf path. That reads
        // metadata and the EAN but skips thumbnail extraction; an EPUB without a usable identifier
        // falls back to a hash of its bytes inside createItemFromFile.
        SideLoadedItem item = createItem(null, filePath, null);
        if (item != null)
            return item.getEan();
        return null;
    }

    // ---------------------------------

    public static String getZipEntryContent(String absPath, String entryPath) {
        StringBuilder sb = new StringBuilder();
        String inputLine = null;
        ZipFile zf = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            // A null path leaves the result null, and so does a blank or missing path or any
            // exception. An archive that opens but lacks the entry yields an empty string instead.
            if (absPath != null) {
                if (absPath.trim().length() == 0) {
                    return null;
                }
                File testFile = new File(absPath);
                if (!testFile.exists()) {
                    return null;
                }
                zf = new ZipFile(absPath);
                ZipEntry ze = zf.getEntry(entryPath);

                if (ze != null) {
                    bufferedInputStream = new BufferedInputStream(
                            zf.getInputStream(ze));
                    byte[] buffer = new byte[2048];
                    int len;
                    // Each chunk of at most 2048 bytes is turned into text on its own, using the
                    // platform default charset.
                    while ((len = bufferedInputStream.read(buffer, 0, 2048)) != -1) {
                        sb.append(new String(buffer, 0, len));
                    }
                }

                inputLine = sb.toString();
            }
        } catch (Exception e) {
            Log.e(logTag, "getFileContent: " + e);
        } finally {
            // The stream and the zip are closed separately, and each close failure is only logged.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    Log.e(logTag, "getFileContent: " + e);
                }
            }

            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    Log.e(logTag, "getFileContent: " + e);
                }
            }
        }

        return inputLine;
    }

    // ---------------------------------

    public static String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";

        // The last dot anywhere in the path is used, not only one in the final name, and the dot
        // is kept. "/books/a.epub" gives ".epub" and "noext" gives "". This is the form
        // extensionEquals expects.
        int index = filePath.lastIndexOf(".");
        if (index < 0)
            return "";

        String suffix = filePath.substring(index);
        return suffix;
    }

    // ---------------------------------

    public static String getThumbDir(Context context, String mainLocation) {
        String thumbFolderPath;
        // Example: mainLocation "/storage/x" and package "p.q" give
        // "/storage/x/Android/data/p.q/files/.docThumbImages/". The trailing slash lets callers
        // append a file name directly.
        thumbFolderPath = mainLocation
                + "/Android/data/"
                + context.getPackageName()
                + "/files"
                + thumbImageDir;

        File thumbFolder = new File(thumbFolderPath);
        // Failure to create the folder is only logged. The path is returned anyway, so a later
        // write into it can fail.
        if (!thumbFolder.exists()) {
            if (!thumbFolder.mkdirs())
                Log.e(logTag, "failed to create " + thumbFolder +
                        " folder");
        }
        return thumbFolderPath;
    }

    // ---------------------------------

    public static String getOpfFileContents(String absPath) {
        StringBuilder sb = new StringBuilder();
        String inputLine = null;
        ZipFile zf = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            if (absPath != null) {
                if (absPath.trim().length() == 0) {
                    return null;
                }
                File testFile = new File(absPath);
                if (!testFile.exists()) {
                    return null;
                }
                // The first entry in zip order whose name contains ".opf" anywhere is read, and
                // the loop stops there. An archive with several OPF files yields only the first.
                zf = new ZipFile(absPath);
                Enumeration entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) entries.nextElement();
                    if (ze.getName().contains(".opf")) {
                        bufferedInputStream = new BufferedInputStream(
                                zf.getInputStream(ze));
                        byte[] buffer = new byte[2048];
                        int len;
                        // All bytes are gathered before decoding once with the default charset.
                        // Multi-byte characters are therefore never split between 2048-byte reads.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        while ((len = bufferedInputStream.read(buffer, 0, 2048)) != -1) {
                            bytes.write(buffer, 0, len);
                        }
                        sb.append(new String(bytes.toByteArray()));
                        break;
                    }
                }

                // Yields "" when no entry matches. Yields null for a null, blank or missing path
                // or when reading throws. Callers use TextUtils.isEmpty to catch both.
                inputLine = sb.toString();
            }
        } catch (Exception e) {
            Log.e(logTag, "getOPFFileContents: " + e);
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    Log.e(logTag,
                            "getOPFFileContents: Error when closing InputStream, "
                                    + e);
                }
            }

            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    Log.e(logTag,
                            "getOPFFileContents: Error when closing ZipFile, "
                                    + e);
                }
            }
        }

        return inputLine;
    }

    // ---------------------------------

    public static String getQuickStartPath() {
        // Lives under booksDirName, unlike getSecondGuidePath, which uses
        // AppFolder.SPECIAL_FOLDER. scanFile gives any path containing Quick_Start.epub product
        // type 1 and a date_added of 0.
        return NookApplication.getMainFilePath() + booksDirName
                + "Quick_Start.epub";
    }

    // ---------------------------------

    private static int findItemIndex(String pathToSearch) {
        // Linear search over sItems by file path, using an exact, case-sensitive match. The index
        // found is also the position of that item's operation in sOperations. Its only caller,
        // queueContentValues, holds the class lock that ApplyBatchTask also takes.
        for (int index = 0; index < SideLoadingUtils.sItems.size(); ++index) {
            if (((SideloadManager.SideloadedItem) SideLoadingUtils.sItems.get(index)).getData()
                    .equals(pathToSearch))
                return index;
        }
        return -1;
    }

    // ---------------------------------

    private static int calculateSampleSize(int i, int j, int maxW, int maxH) {
        // Each loop halves a dimension and doubles its scale while the halved value still reaches
        // the bound, up to 10 halvings (scale 1024). For 1000x1000 with bounds 200x300, width
        // gives 4 (250 still reaches 200) and height gives 2 (250 is under 300). The smaller
        // value, 2, is returned, so both decoded sides stay at or above their bound. Sizes already
        // under the bound, or -1 from a failed bounds decode, give 1.
        int maxIteration = 10;
        int iScale = 1;
        int jScale = 1;

        for (int k = 0; k < maxIteration; k++) {
            i >>= 1;
            if (i < maxW)
                break;
            else
                iScale *= 2;
        }

        for (int k = 0; k < maxIteration; k++) {
            j >>= 1;
            if (j < maxH)
                break;
            else
                jScale *= 2;
        }

        return (iScale < jScale) ? iScale : jScale;
    }

    // ---------------------------------  

    public static String getPathByEan(Context context, Uri cvp, String ean) {
        // An empty EAN returns null. Ordering by product_type ascending means that, when several
        // rows share the EAN, the path of the lowest product type is returned.
        IntentUtils.assertTrue(!TextUtils.isEmpty(ean));
        if (TextUtils.isEmpty(ean)) {
            return null;
        }

        String path = null;
        String[] selectionArgs = new String[] { ean };
        Cursor cursor = context.getContentResolver().query(cvp,
                new String[] { "_data" },
                "ean=?", selectionArgs,
                "product_type ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    // ---------------------------------   

    /**
     * Query CV by using EAN and mapped local path, to determine the product
     * type.
     * <p>
     * Note: Returns the product type if EAN and local path are mapped,
     * otherwise -1.
     */
    public static int getProductType(Context context, Uri cvp, String ean,
            String localPath) {
        IntentUtils.assertTrue(!TextUtils.isEmpty(ean));
        IntentUtils.assertTrue(!TextUtils.isEmpty(localPath));
        if (TextUtils.isEmpty(ean) || TextUtils.isEmpty(localPath)) {
            return -1;
        }

        int pType = -1;
        // The EAN and _data must match in the same row. scanFile and createFromAcsm read any
        // result of 0 or more as "already registered" and queue or create nothing.
        String selection = "ean=? AND _data =? ";
        String[] selectionArgs = new String[] { ean, localPath };

        Cursor cursor = context.getContentResolver().query(cvp,
                new String[] { "product_type" },
                selection,
                selectionArgs,
                "");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                pType = cursor.getInt(0);
            }
            cursor.close();
        }
        return pType;
    }

    // ---------------------------------

    public static String getUserGuidePath() {
        // Same folder as getQuickStartPath. Paths containing User_Guide.epub get the same fixed
        // product type and a date_added of 0 in scanFile.
        return NookApplication.getMainFilePath() + booksDirName
                + "User_Guide.epub";
    }

    /** Where the downloaded user guide is kept (the first guide UserGuideDownloadManager fetches). */
    public static String getFirstGuidePath() {
        return NookApplication.getMainFilePath() + AppFolder.SPECIAL_FOLDER + "User_Guide.epub";
    }

    /** Where the downloaded quick start guide is kept (the second guide). */
    public static String getSecondGuidePath() {
        return NookApplication.getMainFilePath() + AppFolder.SPECIAL_FOLDER + "Quick_Start.epub";
    }

    private static boolean isCbz(String absPath) {
        if (TextUtils.isEmpty(absPath))
            return false;

        // Compares the text after the last dot, ignoring case, so "comic.CBZ" is true. A dot at
        // index 0 is not used, so ".cbz" alone is false.
        int index = absPath.lastIndexOf(".");
        String suffix = null;
        if (index > 0) {
            suffix = absPath.substring(index);
        }

        if (TextUtils.isEmpty(suffix) || !suffix.equalsIgnoreCase(".cbz"))
            return false;

        return true;
    }

    // ---------------------------------

    private static boolean isReplicaMapEpub(String absPath) {
        if (TextUtils.isEmpty(absPath)) {
            return false;
        }
        // A .cbz name counts as a replica map without opening the archive.
        if (isCbz(absPath)) {
            return true;
        }

        boolean isReplicaMap = false;
        try {
            // Otherwise the zip is scanned for an entry named exactly OPS/replicaMap.xml, a
            // case-sensitive match. A file that cannot be opened as a zip yields false.
            ZipFile zf = new ZipFile(absPath);
            final String LinxReplicaMapLocation = "OPS/replicaMap.xml";
            Enumeration entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                if (ze.getName().compareTo(LinxReplicaMapLocation) == 0) {
                    isReplicaMap = true;
                    break;
                }
            }
            zf.close();
        } catch (Exception ex) {
            return false;
        }

        return isReplicaMap;
    }

    // ---------------------------------

    private static boolean isEncrypted(String absPath) {
        boolean isEncrypted = false;
        ZipFile zf = null;
        try {
            // Only the presence of META-INF/encryption.xml is checked, not its content. An
            // unreadable file logs the error and reports false.
            zf = new ZipFile(absPath);
            final String encryptionLocation = "META-INF/encryption.xml";
            ZipEntry ze = zf.getEntry(encryptionLocation);

            if (ze != null) {
                isEncrypted = true;
            }
        } catch (IOException ioe) {
            Log.e(logTag, "isEncrypted: " + ioe);
        } finally {
            try {
                if (zf != null)
                    zf.close();
            } catch (IOException ioe) {
                Log.e(logTag, "isEncrypted: In close(). " + ioe);
            }
        }

        return isEncrypted;
    }

    // ---------------------------------

    public static boolean hasExtension(String docLoc, String compareToExt) {
        // Example: ("/a/b.Pdf", "pdf") is true, because ".Pdf" is compared case-insensitively with
        // ".pdf".
        return extensionEquals(SideLoadingUtils.getFileExtension(docLoc),
                compareToExt);
    }

    // ---------------------------------

    public static boolean isFixedLayout(String absPath) {
        // Reads only the display-options file inside the archive. createFromEpub calls this after
        // its own OPF checks, as a second source for fixed layout.
        String value = getIBooksDisplayOption(absPath, "fixed-layout");
        return "true".equalsIgnoreCase(value);
    }

    public static boolean isIBooksSpecifiedFonts(String absPath) {
        String value = getIBooksDisplayOption(absPath,
                "specified-fonts");
        Log.d(logTag, "isIBooksSpecifiedFonts: " + value);

        // Try to find value in opf
        if (TextUtils.isEmpty(value)) {
            // Only a missing or empty display-options value leads to the OPF meta lookup. An
            // explicit "false" in the display options is final.
            value = getMetaAttribute(absPath, "ibooks:specified-fonts");
            Log.d(logTag, "isIBooksSpecifiedFonts: Value from opf: "
                    + value);
        }

        return "true".equalsIgnoreCase(value);
    }

    // ---------------------------------

    public static boolean isInDownloads(String filePath) {
        if (filePath == null)
            return false;
        // A plain, case-sensitive prefix test against the downloads folder of the primary external
        // storage. pathStartsWith, by contrast, lowercases both sides.
        String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS ;
        return filePath.startsWith(downloadDir);
    }
    
    // ---------------------------------
    
    public static boolean isInCopyDir(String filePath) {
    	if (filePath == null)
    		return false;
        // copyDir ends with a slash, so files inside it (including its .temp subfolder) match. A
        // sibling folder such as /copy2/ does not.
        return filePath.startsWith(copyDir);
    }

    // ---------------------------------

    public static boolean extensionEquals(String docExt, String compareToExt) {
        if (TextUtils.isEmpty(docExt))
            return false;
        // docExt must include the leading dot and compareToExt must not. (".EPUB", "epub") is
        // true, while ("epub", "epub") is false.
        return docExt.equalsIgnoreCase("." + compareToExt);
    }

    // ---------------------------------

    static ArrayList getOperations() {
        // Returns the live shared list, not a copy. ApplyBatchTask reads and trims it only inside
        // synchronized(SideLoadingUtils.class).
        return sOperations;
    }

    // ---------------------------------

    public static boolean isSupportedType(String location) {
        String ext = SideLoadingUtils.getFileExtension(location);

        // epub, pdf, cbz, vpub and wvm are supported without conditions. acsm counts only when
        // features 42 and 53 are both on. Any other extension, including an empty one, is
        // unsupported.
        return extensionEquals(ext, "epub") || extensionEquals(ext, "pdf")
                || extensionEquals(ext, "cbz")
                || extensionEquals(ext, "vpub")
				|| extensionEquals(ext, "wvm")
                || (NookApplication.hasFeature(42) && NookApplication.hasFeature(53) && extensionEquals(ext, "acsm"));
    }

    // ---------------------------------

    static ArrayList getItems() {
        // The live list that pairs index for index with getOperations. The same locking rule
        // applies.
        return sItems;
    }

    // ---------------------------------

    private static void onPageProgress(int pageNum) {
    }

    // ---------------------------------

    private static synchronized void queueContentValues(Context context, Uri cvp,
            ContentValues cv, boolean rightNow) {

        // Synchronized on the class, the lock ApplyBatchTask holds while draining, so a batch
        // never sees an item without its operation. An EAN already waiting in sItems makes the
        // call a no-op, so a repeated scan before the flush queues nothing and schedules no task.
        for (SideloadManager.SideloadedItem item : (ArrayList<SideloadManager.SideloadedItem>) SideLoadingUtils.sItems) {
            if (cv.getAsString("ean").equals(item.getEan()))
                return;
        }

        boolean doesItemExistInDb = false;

        String path = cv.getAsString("_data");
        String ean = cv.getAsString("ean");
        // A pending entry for the same path under a different EAN is removed from both lists at
        // the same index. The new values then replace it.
        int sameItemPositionInOperation = findItemIndex(path);

        Log.d(logTag, "path = " + path);
        Log.d(logTag, "sameItemPositionInOperation = " + sameItemPositionInOperation);
        if (sameItemPositionInOperation >= 0) {
            SideLoadingUtils.sItems.remove(sameItemPositionInOperation);
            sOperations.remove(sameItemPositionInOperation);
        }
        // product_type must be present in cv. Every scanFile branch that reaches this method sets
        // it.
        SideLoadingUtils.sItems.add(new SideloadManager.SideloadedItem(cv.getAsString("_data"), cv.getAsString("ean"), cv.getAsInteger("product_type").intValue()));
        // Checked against the provider, not the pending lists. An existing row gets an update
        // selected by EAN, and a new one gets an insert.
        doesItemExistInDb = existsInDb(context, cvp, ean);
        Log.d(logTag, "doesItemExistInDb = " + doesItemExistInDb);

        if (doesItemExistInDb) {
            String[] sNewArgs = { ean };
            sOperations.add(ContentProviderOperation.newUpdate(cvp)
                    .withSelection(
                            "ean =? ",
                            sNewArgs).withValues(cv).build());
        } else {
            sOperations.add(ContentProviderOperation.newInsert(cvp)
                    .withValues(cv).build());
        }

        // Only a new, non-urgent item with fewer than 32 pending operations waits 5000 ms, so a
        // burst of scans can share one batch. Updates, urgent items and a full queue flush at
        // once. Every call schedules its own task, so later tasks may find the lists drained and
        // apply an empty batch.
        if (!rightNow && sOperations.size() < 32 && !doesItemExistInDb) {
            timer.schedule(new ApplyBatchTask(context), 5000L);
        } else {

            timer.schedule(new ApplyBatchTask(context), 0L);
        }
    }

    // ---------------------------------

    /*
     * Parse Cover image in manifest & set the image file path for CoverView
     */
    private static String getCoverFromManifest(String opf,
            final String pattern, final String opfFieldName) {
        // Empty OPF text returns null before any parser is created.
        if (TextUtils.isEmpty(opf))
            return null;

        String cover = null;
        XmlPullParser xpp = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            // The bytes use the platform default charset. setInput with a null encoding then lets
            // the parser detect the encoding from them.
            byte[] opfInputBytes = opf.getBytes();

            // Collect candidates of the cover in the order they occur in the file
            ArrayList<Pair<String, String>> covers = new ArrayList<Pair<String, String>>();

            xpp.setInput(new ByteArrayInputStream(opfInputBytes), null);
            int eventType = xpp.getEventType();

            boolean done = false;
            boolean foundManifest = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    // Items count only after <manifest> has opened. The flag is set after this
                    // check, so the manifest tag itself is never read as an item.
                    if (foundManifest && tag != null) {
                        if (tag.equalsIgnoreCase("item")) {
                            String idStr = xpp.getAttributeValue(null, "id");
                            String hrefStr = xpp.getAttributeValue(null, "href");
                            String mediaType = xpp.getAttributeValue(null,
                                    "media-type");
                            String propertiesInfo = xpp.getAttributeValue(null,
                                    "properties"); // returned value can be
                                                   // cover-image

                            if (pattern != null && hrefStr != null) {
                                Pattern.compile(pattern).matcher(hrefStr).find();
                            }

                            // The id of the element includes the given field
                            // name, i.e. like 'CoverImage' or 'cover'
                            if (idStr != null
                                    && idStr.contains(opfFieldName)
                                    && mediaType != null
                                    && mediaType.contains("image")) {
                                // Save for further processing
                                Log.d(logTag,
                                        "parseCoverImageFromManifest: "
                                                + "href = " + hrefStr
                                                + ", properties = "
                                                + propertiesInfo);
                                // Each candidate keeps its raw href and its properties value,
                                // possibly null, for the choice made after parsing.
                                covers.add(Pair.<String, String> create(hrefStr,
                                        propertiesInfo));
                            }
                        }
                    }

                    if (tag != null && tag.equalsIgnoreCase("manifest")) {
                        foundManifest = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tagName = xpp.getName();
                    if (tagName != null) {
                        if (tagName.equalsIgnoreCase("manifest")) {
                            done = true;
                        }
                    }
                }
                // Parsing stops at </manifest>, so anything later in the OPF is never read.
                if (!done)
                    eventType = xpp.next();
            }

            // Among several candidates, one whose properties equals cover-image, ignoring case,
            // wins. Otherwise the first in document order is used. Example: ids cover-thumb and
            // cover-full, where only the second has properties="cover-image", yield the second
            // href.
            if (covers.size() > 1) {
                for (Pair<String, String> info : covers) {
                    if (!TextUtils.isEmpty(info.second)
                            && info.second.equalsIgnoreCase("cover-image")) {
                        cover = info.first;
                        break;
                    }
                }

                if (TextUtils.isEmpty(cover))
                    cover = covers.get(0).first;
            } else if (covers.size() == 1) {
                // The href is returned as written in the manifest, relative to the OPF.
                // extractCoverImage matches it as a substring of zip entry names.
                cover = covers.get(0).first;
            }
        } catch (Exception exception) {
            Log.e(logTag, "parseCoverImageFromManifest "
                    + exception.getMessage());
        }
        return cover;
    }

    // ---------------------------------

    private static String toHex(byte[] aHash) {
        // Null or empty input returns null. The byte 0xA5 (-91 when signed) becomes "a5", because
        // the unsigned shift and the mask keep sign bits out of the high nibble. A 32-byte SHA-256
        // digest becomes 64 lowercase characters.
        if (aHash != null && aHash.length > 0) {
            StringBuilder result = new StringBuilder(aHash.length * 2);
            for (byte b : aHash) {
                // top 4 bits
                char c = HEX_DIGITS[(b >>> 4) & 0x0f];
                result.append(c);
                // bottom 4 bits
                c = HEX_DIGITS[b & 0x0f];
                result.append(c);
            }
            return result.toString();
        }
        return null;
    }

    // ---------------------------------

    private static String getCoverFromMeta(String opf) {
        if (TextUtils.isEmpty(opf))
            return null;

        String cover = null;
        XmlPullParser xpp = null;
        String nameStr = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            byte[] opfInputBytes = opf.getBytes();

            xpp.setInput(new ByteArrayInputStream(opfInputBytes), null);
            int eventType = xpp.getEventType();

            boolean done = false;
            boolean foundMetadata = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                if (eventType == XmlPullParser.START_TAG) {
                    nameStr = xpp.getName();

                    // Only meta tags after <metadata> opens are examined. The first whose name
                    // attribute contains cover ends the search and returns its content attribute,
                    // which may be null.
                    if (foundMetadata && nameStr != null) {
                        if (nameStr.equalsIgnoreCase("meta")) {
                            // Check for cover in metadata
                            String nameAttrStr = xpp.getAttributeValue(null,
                                    "name");
                            String contentStr = xpp.getAttributeValue(null,
                                    "content");

                            if (nameAttrStr != null
                                    && (nameAttrStr.contains("cover"))) {
                                cover = contentStr;
                                done = true; // only the first cover
                                             // element is used
                                break;
                            }
                        }
                    }

                    if (nameStr != null && nameStr.equalsIgnoreCase("metadata")) {
                        foundMetadata = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    nameStr = xpp.getName();
                    // Reaching </metadata> without a match leaves cover null.
                    if (nameStr != null && nameStr.equalsIgnoreCase("metadata")) {
                        done = true;
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception exception) {

            Log.e(logTag, "parseCoverImageFromMeta "
                    + exception.getMessage());
        }
        return cover;
    }

    // ---------------------------------

    public static boolean containsString(String path, String substring) {
        // A null on either side returns false instead of throwing. scanFile uses this on paths and
        // folder names that may be null.
        if (path != null && substring != null) {
            return path.contains(substring);
        }
        return false;
    }

    // ---------------------------------

    private static String readFileAsString(String filePath) {
        // Each line is appended with "\n", so line endings become LF and a trailing newline is
        // always added. A missing or unreadable file gives an empty string, which
        // createFromAcsmFile treats as failure.
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = null;
        try {
            File file = new File(filePath);
            reader = new BufferedReader(new FileReader( file ));
            String line = "";
            while((line = reader.readLine()) != null) {
                fileData.append(line).append("\n");
            }
            reader.close();
        } catch (FileNotFoundException e) {
            Log.e(logTag, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(logTag, "Can not read file: " + e.toString());
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(logTag, "Can not close file: " + e.toString());
                }
            }
        }
        return fileData.toString();
    }

    // ---------------------------------

    public static SideLoadedItem copyFromUri(Context context, Uri uri, String cleanShelfPath) {
        // Get the file name from the given Uri and prepare a temporary path
        Pair<String, String> filenameParts = getDisplayNameFromUri(context, uri);
        // Without a display name the copy cannot be named, so nothing is copied.
        if(filenameParts == null) return null;
        if(filenameParts.second == null) filenameParts = Pair.create(filenameParts.first, "");
        // Content is written under copyDir/.temp/ first and moved to its final name only after its
        // EAN is known.
        String tempDir = copyDir + ".temp/";
        new File(tempDir).mkdirs();
        final String tempPath = tempDir + filenameParts.first + filenameParts.second;
        // The display name comes from another app's provider. A name with ".." or "/" segments
        // could resolve outside the temp folder, so the canonical path is checked before writing.
        if (!isInsideDir(new File(tempPath), tempDir)) {
            Log.e(logTag, "copyToSideLoadedItem: Invalid file name from uri: " + uri);
            return null;
        }

        // Copy the content into the temp directory
        SideLoadedItem ret = null;
        try {
            // copyStreamToFile closes the stream. It returns null when the copy fails or item
            // creation fails, for example for an EPUB whose OPF cannot be read.
            ret = copyStreamToFile(context, context.getContentResolver().openInputStream(uri), tempPath, cleanShelfPath);
        } catch(FileNotFoundException|IllegalStateException e) {
            Log.e(logTag, "copyToSideLoadedItem: From uri: " + uri + ", " + e);
        }

        // If the ean is already known then reuse that file, otherwise use title and timestamp
        if(ret != null) {
            // An EAN already in the content provider means the book is known. The temp copy is
            // deleted, and the item is built from the path already on record.
            final String srcItemEanFileName = SideLoadingUtils.getPathByEan(context, contentUri, ret.getEan());
            if(!TextUtils.isEmpty(srcItemEanFileName)) {
                // Existing item, remove the temp file and trash current sideloaded item
                new File(tempPath).delete();
                return SideLoadingUtils.createItem(context, srcItemEanFileName, cleanShelfPath);
            } else {
                // New item, use temp as final. Title_date_extension
                File dstPath = new File(copyDir + filenameParts.first + filenameParts.second);
                if (dstPath.exists()) {
                    String dateTime = SideLoadingUtils.getTimestamp();
                    dstPath = new File(copyDir + filenameParts.first + "_" + dateTime + filenameParts.second);
                }
                // Checked again because the final name is a different path from the temp one.
                if (!isInsideDir(dstPath, copyDir)) {
                    Log.e(logTag, "copyToSideLoadedItem: Invalid file name from uri: " + uri);
                    new File(tempPath).delete();
                    return null;
                }
                new File(tempPath).renameTo(dstPath);
                // The item is rebuilt from the final location, so its file path and thumbnail name
                // refer to the moved file, not the deleted temp path.
                return SideLoadingUtils.createItem(context, dstPath.getAbsolutePath(), cleanShelfPath);
            }
        } else return null;
    }

    // ---------------------------------

    private static boolean isInsideDir(File file, String dir) {
        try {
            // The separator is appended before comparing, so /copy/x matches the base /copy/ while
            // /copy2/x does not. Canonical paths resolve ".." and symbolic links first. A failure
            // to resolve counts as outside.
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(logTag, "isInsideDir: " + e);
            return false;
        }
    }

    // ---------------------------------

    private static void closeReaderBook(boolean shouldOpenBook) {
        // Closes only when this code opened the book itself. When the engine already had the same
        // file open, it is left open.
        if (shouldOpenBook) {
            NookApplication.getReaderEngine().closeBook();
            NookApplication.getReaderEngine().releaseResources();
        }
    }

    // ---------------------------------

    public static SideLoadedItem copyStreamToFile(Context context, InputStream source, String dstPath, String cleanShelfPath) {
        OutputStream output = null;
        // mkdir creates only the last folder level, whereas copyFromUri uses mkdirs for its temp
        // folder.
        new File(copyDir).mkdir();
        try {
            // Use SHA256 to compute the hash of the stream as we write the bytes in the file
            byte[] buf = new byte[8192];
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            output = new BufferedOutputStream(new FileOutputStream(dstPath));
            int len;
            while ((len = source.read(buf)) > 0) {
                sha256.update(buf,0,len);
                output.write(buf, 0, len);
            }
        } catch (Exception e) {
            // On failure dstPath becomes null, which makes createItem return null. A partly
            // written file stays on disk.
            Log.e(logTag, "Exception while copyToSideLoadedItem : " + e);
            dstPath = null;
        } finally {
            try {
                if (source != null) {
                    source.close();
                }
                if (output != null) {
                    // The output is flushed and closed before createItem runs, so the whole file
                    // is on disk when it is parsed and hashed.
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "copyToSideLoadedItem", e);
            }
        }

        // The item is built from the file just written, so its EAN comes from that copy's metadata
        // or bytes.
        return createItem(context, dstPath, cleanShelfPath);
    }


    // ---------------------------------
    public static void scanFile(final Context context, final SideLoadedItem sli,
                                Uri cvp, final String cleanShelfPath, String path, String filePathUri) {
        if (timer == null) {
            timer = new Timer();
        }
        ContentValues cv = new ContentValues();
        // isNewEanUsed is set to 1 on every row this method queues.
        cv.put("isNewEanUsed", 1);

        if (sli != null) {
            // A row with the same EAN and the same _data (the URI when one is given, otherwise the
            // path) means the file is already registered, and nothing is queued.
            if (getProductType(context, cvp, sli.getEan(), 
                	TextUtils.isEmpty(filePathUri) ? path : filePathUri) >= 0) {
                return;
            }
            if (DebugConfig.DEBUG) {
                Log.d(logTag, "path : " + path);
                Log.d(logTag, "Item FilePath: " + sli.getFilePath());
                Log.d(logTag,
                        "Item ImagePath: " + sli.getLocalCoverImagePath());
                Log.d(logTag, "Item Author: " + sli.getAuthor());
                Log.d(logTag, "Item Publisher: " + sli.getPublisher());
                Log.d(logTag, "Item Ean: " + sli.getEan());
                Log.d(logTag, "Item Title: " + sli.getTitle());
                Log.d(logTag, "Item is PDF: " + sli.isPDF());
                Log.d(logTag, "Item FilePathUri: " + filePathUri);
            }

            // With a URI, the row points at the URI and the local file at path is deleted. From
            // then on, path only drives the product-type choice below.
            if (!TextUtils.isEmpty(filePathUri)) {
                cv.put("_data", filePathUri);
                FileUtils2.deleteFile(new File(path));
            } else {
                cv.put("_data",
                        sli.getFilePath());
            }

            // Branches are tested in order and the first match wins. Folder tests are
            // case-insensitive prefixes under cleanShelfPath, so cleanShelfPath + "/" +
            // MY_MAGAZINES_DIR + "/x.epub" gets 2. ACSM items get 1800 wherever they are.
            if (sli.isACSM()) {
                cv.put("product_type", 1800);
            } else if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_BOOKS_DIR + "/") ||
                    path.contains(AppFolder.SAMPLES_DIR)) {
                cv.put("product_type", 1);
            } else if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_MAGAZINES_DIR + "/")) {
                cv.put("product_type", 2);
            } else if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_NEWSPAPERS_DIR + "/")) {
                cv.put("product_type", 3);
            } else if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.DOWNLOADS_DIR + "/") ||
                    pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_DOCUMENTS_DIR + "/")) {
                cv.put("product_type", 1500);
            } else if (containsString(path, "Quick_Start.epub") ||
                    containsString(path, "User_Guide.epub")) {
                // Guide files get product type 1, plus a date_added of 0.
                cv.put("product_type", 1);
                cv.put("date_added",
                        0);
            } else if (isInDownloads(path) || SideLoadingUtils.isInCopyDir(path)) {
                if (sli.isPDF()) {
                    cv.put("product_type", 4097);
                } else {
                    cv.put("product_type", 4096);
                }
            } else if (containsString(path, AppFolder.PRELOADED_FOLDER)) {
                cv.put("product_type", 1500);
            } else {
                Log.d(logTag, "scanFile: \"" + path + "\" is not located in NOOK directory");
                // Unknown locations fall back to 1500, the same value used for the downloads and
                // documents shelf folders.
                cv.put("product_type", 1500);
            }

            // Store other attributes against this product Type
            cv.put("ean", sli.getEan());
            cv.put("title", sli.getTitle());

            // Inside the books folder the publisher goes into the authors column. Elsewhere the
            // author is used.
            if (containsString(path, booksDirName)) {
                cv.put("authors",
                        sli.getPublisher());
            } else {
                cv.put("authors",
                        sli.getAuthor());
            }

            cv.put("publisher", sli.getPublisher());

            // time of this scan, in seconds
            cv.put("date_modified",
                    System.currentTimeMillis() / 1000);
            cv.put("cover_image",
                    sli.getLocalCoverImagePath());

            cv.put("thumb_image",
                    sli.getLocalCoverImagePath());
            cv.put("short_synopsis",
                    sli.getSynopsis());

            try {
                // launcher_type epub3 is set only when the version is non-empty, the item is fixed
                // layout and feature 56 is on.
                if (!TextUtils.isEmpty(sli.getVersion())
                        && sli.isFixedLayout()
                        && NookApplication.hasFeature(56)) {
                    Log.d(logTag,
                            "saveSideloadedProduct: Add launcher type epub3 to file "
                                    + path);
                    cv.put(
                            "launcher_type",
                            "epub3");
                }
            } catch (NumberFormatException ne) {
                Log.e(logTag, "saveSideloadedProduct: " + ne.toString());
            }

            // Files under booksDirName are flushed at once. Others may wait up to 5000 ms so they
            // can share a batch.
            if (containsString(path, booksDirName)) {
                queueContentValues(context, cvp, cv, true);
            } else
                queueContentValues(context, cvp, cv, false);
            return;
        } else if (hasExtension(path, "wvm")) {
            Log.d(logTag, "video item detected");
            // For video, the product type comes from the item itself only in the videos folder. A
            // path outside the listed folders releases the item and queues nothing.
            WvmVideoItem videoItem = new WvmVideoItem(path, context);
            cv.put("_data",
                    videoItem.getUri());
            if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_VIDEOS_DIR + "/")) {
                cv.put("product_type",
                        videoItem.getItemType());
            } else if (pathStartsWith(path, cleanShelfPath + "/" +
                    AppFolder.DOWNLOADS_DIR + "/") ||
                    pathStartsWith(path, cleanShelfPath + "/" +
                            AppFolder.MY_DOCUMENTS_DIR + "/")) {
                cv.put("product_type", 1500);
            } else if (containsString(path, AppFolder.PRELOADED_FOLDER)) {
                cv.put("product_type", 1500);
            } else {
                Log.d(logTag,
                        "scanFile: \"" + path + "\" is not located in NOOK directory");
                videoItem.release();
                return;
            }
            cv.put("title",
                    videoItem.getKey());

            // date_modified here is the file's last-modified time in seconds, unlike the scan time
            // used for books.
            cv.put("date_modified",
                    new File(path).lastModified() / 1000);
            cv.put("assetID",
                    videoItem.getAssetId());
            videoItem.release();
            queueContentValues(context, cvp, cv, false);
            return;
		} else if (hasExtension(path, "epub") || hasExtension(path, "pdf")) {
			// An EPUB or PDF that reaches here without an item queues nothing.
			return;
		} else {
			// Any other extension is registered as a raw file, keyed by a hash of its bytes.
			SideLoadedItem sideLoadedItem = createFromRawFile(path);
			// A missing file or an empty title queues no row, but a flush is still scheduled in
			// 5000 ms so operations already pending get applied.
			if (sideLoadedItem == null || sideLoadedItem.getTitle() == null ||
					sideLoadedItem.getTitle().length() <= 0) {
				Log.d(logTag, "scanFile: File might not exist. path = " + path);
				timer.schedule(new ApplyBatchTask(context), 5000L);
				return;
			} else {
				cv.put("_data", path);
				// Same folder rules as for books, but without the ACSM, guide, downloads or
				// copy-folder cases. Preloaded raw files also get mime_type
				// application/octet-stream.
				if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_BOOKS_DIR + "/")) {
					cv.put("product_type", 1);
				} else if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_MAGAZINES_DIR + "/")) {
					cv.put("product_type", 2);
				} else if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_NEWSPAPERS_DIR + "/")) {
					cv.put("product_type", 3);
				} else if (pathStartsWith(path, cleanShelfPath + "/" + AppFolder.DOWNLOADS_DIR + "/") ||
						pathStartsWith(path, cleanShelfPath + "/" + AppFolder.MY_DOCUMENTS_DIR + "/")) {
					cv.put("product_type", 1500);
				} else if (containsString(path, AppFolder.PRELOADED_FOLDER)) {
					cv.put("product_type", 1500);
					cv.put("mime_type", "application/octet-stream");
				} else {
					Log.d(logTag, "scanFile: '" + path +
							"' is not located in NOOK directory");
					cv.put("product_type", 1500);
				}
				cv.put("ean", sideLoadedItem.getEan());
				cv.put("title", sideLoadedItem.getTitle());
				cv.put("authors", sideLoadedItem.getPublisher());
				cv.put("date_modified", new File(path).lastModified() / 1000);
				queueContentValues(context, cvp, cv, false);
				return;
			}
		}
    }

	// ---------------------------------

	public static SideLoadedItem copyFileToSideloaded(Context context, String src, String cleanShelfPath) {
		// Copy the file into the copy directory
		SideLoadedItem ret = null;
		try {
			// The destination is copyDir plus the source's last path segment. FileOutputStream
			// truncates, so a file of the same name already there is overwritten.
			FileInputStream fis = new FileInputStream(new File(src));
			String dstPath = getFileName(src);
			dstPath = copyDir + dstPath;
			ret = copyStreamToFile(context, fis, dstPath, cleanShelfPath);
		} catch(FileNotFoundException e) {
			Log.e(logTag, "copyToSideLoadedItem: From path: " + src + ", " + e);
		}

		return ret;
	}
	
	// ---------------------------------

    public static boolean pathStartsWith(String path, String startsWith) {
        // Both sides are lowercased before comparing, so case differences in folder names do not
        // change the product type. A null on either side gives false.
        if (path != null && startsWith != null)
            return path.toLowerCase().startsWith(startsWith.toLowerCase());

        return false;
    }

    // ---------------------------------

    public static SideLoadedItem createFromPdf(String filePath) {
        Log.d(logTag, "createEreaderItemFromPDF: " + filePath);
        // A missing file returns null before the reader engine is touched.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        
        SideLoadedItem sideLoadedItem = new SideLoadedItem(filePath);
        String lastOpenedBook = NookApplication.getReaderEngine().getLastOpenedUri();
        // The engine holds one open document. If it already has this file open, that document is
        // reused and left open. Otherwise it is initialised and opened here, then closed at the
        // end.
        boolean shouldOpenBook = !filePath.equals(lastOpenedBook);
        Log.d(logTag, "createEreaderItemFromPDF: shouldOpenBook? "
                + shouldOpenBook + ", lastOpenedUri: '" + lastOpenedBook
                + "'");

        int openStatus = 0;
        if (shouldOpenBook) {
            NookApplication.getReaderEngine().initialize();
            NookApplication.getReaderEngine().setForceColorOff(
                    ReaderUtils.isForceColorOff());
            openStatus = NookApplication.getReaderEngine().openBook(filePath);
        }

        // If we got bad status, then bail unless we were one some kind of try
        // again
        if (openStatus < 0 && openStatus != -777) {
            // Any negative status except -777 aborts after closing what this call opened. -777
            // carries on as if the open had succeeded.
            Log.e(logTag, "createEreaderItemFromPDF: "
                    + "Fail to open the PDF book: '" + filePath
                    + "', openStatus = " + openStatus);
            SideLoadingUtils.closeReaderBook(shouldOpenBook);
            return null;
        }

        // The registered listener ignores page progress.
        NookApplication.getReaderEngine().setListener(pageNum -> onPageProgress(pageNum));

        // The EAN source is the lowercased identifier plus the file name. PDF.Identifier "<ABC12>"
        // in "/s/x.pdf" hashes "abc12x.pdf", while no identifier hashes just "x.pdf".
        String creator = NookApplication.getReaderEngine().getMetadata("PDF.Identifier");
        String eanString = "";
        if(!TextUtils.isEmpty(creator)) {
            // The identifier may be wrapped in < >
            int firstIndex = creator.indexOf('<');
            // The text between the first '<' and the first '>' is used only when both are found.
            // Otherwise the identifier is taken whole.
            int lastIndex = creator.indexOf('>');
            String idHash = creator;
            if(firstIndex >= 0 && lastIndex > 0) {
                idHash = creator.substring(firstIndex + 1, lastIndex);
            }
            eanString = idHash.toLowerCase();
        }
        // Generate the new ean hash
        int index = filePath.lastIndexOf('/');
        // If nothing was found, then we send the whole string
        String fileName = index >= 0 ? filePath.substring(index + 1) : filePath;
        eanString += fileName;
        eanString = SideLoadingUtils.generateStringHash(eanString);
        // generateStringHash returns null for empty input or a digest failure. The book is closed
        // before returning null so the engine is not left holding it.
        if(TextUtils.isEmpty(eanString)) {
            SideLoadingUtils.closeReaderBook(shouldOpenBook);
            return null;
        }
        Log.i(logTag, "createEreaderItemFromPDF: Generated SHA2 hash EAN: " + eanString);
        sideLoadedItem.setEan(eanString);

		String title = NookApplication.getReaderEngine().getMetadata("DC.title");
		String description = NookApplication.getReaderEngine().getMetadata("DC.description");
		String author = NookApplication.getReaderEngine().getMetadata("DC.creator");
        
		// Create PDF image
		String extractedFileDir = BookDirectories.getExtractedFilesDir(NookApplication
                .getMainContext());
		String dirName = BookDirectories.getDirName(filePath);
		// Thumbnails go into a per-book folder, under the extracted-files directory, named by
		// BookDirectories.getDirName.
		extractedFileDir += dirName + "/";

		File dir = new File(extractedFileDir);
		Log.d(logTag, "createEreaderItemFromPDF: " + "filePath = "
                + filePath + ", filename = " + dirName + ", dirname = "
                + extractedFileDir);
		if (!dir.exists())
		    dir.mkdirs();

		double[] param = NookApplication.getReaderEngine().getPageSize();
        int scale = BookDirectories.getThumbnailWidth(param);
        int scaleY = BookDirectories.getThumbnailHeight(param);

        // Create a thumbnail for the first page
        int result = NookApplication.getReaderEngine().createThumbnails(filePath,
                dirName, extractedFileDir, scale, scaleY, 0, 1);

        // A result of 0 is success. The cover path is rebuilt from getThumbnailPathPrefix plus
        // _0.png rather than returned by the engine, and on failure the item has no cover.
        if (result == 0) {
            String coverPath = BookDirectories.getThumbnailPathPrefix(NookApplication.getContext(), filePath) + "_0.png";
            sideLoadedItem.setLocalCoverImagePath(coverPath);
        } else {
            Log.w(logTag, "createEreaderItemFromPDF: "
                    + "Create thumbnail failed!");
        }

        // Closed only after all metadata and the thumbnail have been read from the open document.
        SideLoadingUtils.closeReaderBook(shouldOpenBook);

        sideLoadedItem.setSynopsis(description);
        sideLoadedItem.setIsPDF(true);
        // A missing author is stored as an empty string, not null.
        sideLoadedItem.setAuthor(!TextUtils.isEmpty(author) ? author : "");

        // Derive the title from the file name if missing
        if(TextUtils.isEmpty(title)) {
        	// Title fallback drops the extension: "/docs/annual.report.pdf" gives "annual.report".
        	// With no dot after the last slash, the title stays empty. createItemFromFile then
        	// fills "Unknown Document" when it is the caller.
        	int dotIndex = filePath.lastIndexOf(".");
        	int slashIndex = filePath.lastIndexOf("/");
        	if (dotIndex > 0 && slashIndex < dotIndex) {
        		title = filePath.substring(slashIndex + 1, dotIndex);
        	}
        }
        sideLoadedItem.setTitle(title);

        return sideLoadedItem;
    }

    // ---------------------------------

    private static SideLoadedItem createFromRawFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }

        // The EAN is the SHA-256 of the whole file, so identical copies at different paths share
        // one EAN.
        String eanHash = SideLoadingUtils.generateFileHash(filePath);
        if(TextUtils.isEmpty(eanHash))
            return null;

        SideLoadedItem sideLoadedItem = new SideLoadedItem(filePath);
        sideLoadedItem.setEan(eanHash);

        // Unlike the other creators, this title keeps the extension: "/d/song.mp3" gives
        // "song.mp3". A name with no dot after the last slash gives "Unknown title".
        String name = "Unknown title";
        int index = filePath.lastIndexOf(".");
        int sepIndex = filePath.lastIndexOf("/");
        if (index > 0 && sepIndex < index) {
            name = filePath.substring(sepIndex + 1);
            Log.i(logTag, "\tGenerated title=" + name);
        }
        sideLoadedItem.setTitle(name);
        
        return sideLoadedItem;
    }
    
    // ---------------------------------

    public static SideLoadedItem createFromAcsm(Context context, Uri cvp, String filePath) {
        // The EAN is the hash of the .acsm file bytes, the same value getEanFromPath returns for
        // that file.
        String eanHash = SideLoadingUtils.generateFileHash(filePath);
        if(TextUtils.isEmpty(eanHash))
            return null;

        // A file already mapped to this EAN returns null. createItemFromFile passes that on, so
        // ACSM files scanned before produce no item.
        int pType = getProductType(context, cvp, eanHash, filePath);
        if (pType >= 0) {
            return null;
        }

        // Title, author, publisher and thumbnail URL come from the file's metadata. The EAN and
        // ACSM flag are set afterwards, because createFromAcsmFile sets neither.
        SideLoadedItem sideLoadedItem = createFromAcsmFile(filePath);
        if (sideLoadedItem == null)
            return null;

        sideLoadedItem.setEan(eanHash);
        sideLoadedItem.setIsACSM(true);

        return sideLoadedItem;
    }

    // ---------------------------------

    public static SideLoadedItem createItem(Context context, String filePath, String mainShelfPath) {
        // Passes null as ignoredPath. A null context or shelf path skips cover extraction inside
        // createItemFromFile.
        return createItemFromFile(context, filePath, null, mainShelfPath);
    }

    // ---------------------------------

    public static SideLoadedItem createItemFromFile(Context context, String filePath,
                                                     String ignoredPath, String cleanShelfPath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }

        // The ACSM route returns directly and skips the title, EAN and cover fallbacks below.
        if(NookApplication.hasFeature(42) && NookApplication.hasFeature(53) && SideLoadingUtils.hasExtension(filePath, "acsm"))
            return createFromAcsm(context, SideLoadingUtils.contentUri, filePath);

        // Every non-PDF, including CBZ and unknown types, is parsed as an EPUB.
        SideLoadedItem sideLoadedItem = SideLoadingUtils.hasExtension(filePath,
                "pdf") ? createFromPdf(filePath)
                : createFromEpub(filePath);
        if (sideLoadedItem == null)
            return null;

        // Title fallback drops the extension: "/b/My Book.epub" gives "My Book". A name without a
        // dot after the last slash gives "Unknown Document".
        String title = sideLoadedItem.getTitle();
        if (TextUtils.isEmpty(title)) {
            String name = "Unknown Document";
            int index = filePath.lastIndexOf(".");
            int sepIndex = filePath.lastIndexOf("/");
            if (index > 0 && sepIndex < index) {
                name = filePath.substring(sepIndex + 1, index);
                Log.i(logTag, "Generated title = " + name);
            }
            sideLoadedItem.setTitle(name);
        }

        String eanHash = sideLoadedItem.getEan();
        // When no matching identifier gave an EAN, as for a CBZ without an OPF, the SHA-256 of the
        // file bytes is used.
        if (TextUtils.isEmpty(eanHash)) {
            eanHash = SideLoadingUtils.generateFileHash(filePath);
            sideLoadedItem.setEan(eanHash);
        }

        // PDFs already get their thumbnail in createFromPdf, so only other types are extracted
        // here.
        if (!SideLoadingUtils.hasExtension(filePath, "pdf")) {
            if (context != null && cleanShelfPath != null) {
                // The thumbnail file is the thumb folder plus the EAN plus thumbSuffix.
                // extractCoverImage returns it at once if it already exists.
                String thumbPath = SideLoadingUtils.getThumbDir(context,
                        cleanShelfPath) + eanHash + thumbSuffix;
                String coverPath;

                // For replica maps, the cover path the OPF parser stored ("OPS/" + href) is used
                // as an exact entry name. A null path makes extractZipCover take the first image
                // by name.
                if (SideLoadingUtils.isReplicaMapEpub(filePath))
                    coverPath = SideLoadingUtils.extractZipCover(filePath,
                            thumbPath, sideLoadedItem.getLocalCoverImagePath());
                else
                    coverPath = SideLoadingUtils.extractCoverImage(filePath,
                            thumbPath);

                // A failed extraction leaves whatever cover path the parser stored.
                if (!TextUtils.isEmpty(coverPath))
                    sideLoadedItem.setLocalCoverImagePath(coverPath);
            }
        }

        return sideLoadedItem;
    }

    // ---------------------------------

    public static SideLoadedItem createFromShopItem(Context context, String filePath, String sampleEan) {
        // The item always carries the file path. Without a matching row it is returned with
        // nothing else set.
        SideLoadedItem sideLoadedItem = new SideLoadedItem(filePath);
        String[] projection = { "_id", "author",
                "publisher",
                "title",
                "imgthumburl" };
        // The row is found by sample EAN, but the EAN stored on the item is the row's _id.
        String selection = "sampleean=?";
        String selectionArgs[] = { sampleEan };
        String orderBy = null;
        Cursor cursor = context.getContentResolver().query(
                ListProductUri.CONTENT_URI, projection,
                selection, selectionArgs, orderBy);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    sideLoadedItem.setIsSample(true);
                    sideLoadedItem.setEan(cursor.getString(cursor
                            .getColumnIndex("_id")));
                    sideLoadedItem.setAuthor(cursor.getString(cursor
                            .getColumnIndex("author")));
                    sideLoadedItem
                            .setPublisher(cursor.getString(cursor
                                    .getColumnIndex("publisher")));
                    sideLoadedItem.setTitle(cursor.getString(cursor
                            .getColumnIndex("title")));

                    // The thumbnail name is the hash of the sample file bytes plus thumbSuffix.
                    // Its folder is SAMPLES_DIR with its last character removed, followed by
                    // thumbImageDir.
                    String thumbImage = generateFileHash(filePath);
                    thumbImage = NookApplication.getMainFilePath()
                            + AppFolder.SAMPLES_DIR
                            .substring(
                                            0,
                                    AppFolder.SAMPLES_DIR.length() - 1)
                            + thumbImageDir + thumbImage + thumbSuffix;
                    // The path is set before the download starts. The download runs asynchronously
                    // with empty callbacks, so the file may not exist yet when the item is
                    // returned and stays missing if the download fails.
                    sideLoadedItem.setLocalCoverImagePath(thumbImage);

                    // create thumbImage

                    new DownloadUtils.FileDownloadTask(
                            logTag,
                            new URL(
                                    cursor.getString(cursor
                                            .getColumnIndex("imgthumburl"))),
                            new File(thumbImage)) {

                        @Override
                        protected void onResult(File result) {

                        }

                        @Override
                        protected void onError(Exception ex) {

                        }

                    }.execute();
                }

            } catch (Exception e) {
                // Any exception, including a malformed thumbnail URL, returns null. The cursor is
                // still closed in finally.
                Log.e(logTag, "Fail to createFromShopItem: "
                        + e.getMessage());
                return null;
            } finally {
                cursor.close();
            }
        }
        return sideLoadedItem;
    }

    // ---------------------------------

    public static SideLoadedItem createItemByType(Context context, String filePath, String cleanShelfPath) {
        SideLoadedItem sideLoadedItem = null;
        // The content type is detected from the file. EPIB needs feature 28 and CBZ needs feature
        // 0, otherwise null is returned before any parsing.
        ContentUtil.ContentType contentType = ContentUtil.detectContentType(filePath);
        if (contentType == ContentUtil.ContentType.EPIB && !NookApplication.hasFeature(28) ||
                contentType == ContentUtil.ContentType.CBZ && !NookApplication.hasFeature(0)) {
            Log.i(logTag, "Unsupported type due to the feature is not activated. Content type = " + contentType);
            return null;
        }

        String fileExt = SideLoadingUtils.getFileExtension(filePath);
        // Only epub and cbz get the full createItem path with cover and fallbacks. PDF and ACSM
        // are parsed directly, so ACSM items here carry no EAN, and other extensions return null.
        if (SideLoadingUtils.extensionEquals(fileExt, "epub") ||
                SideLoadingUtils.extensionEquals(fileExt, "cbz"))
            sideLoadedItem =  SideLoadingUtils.createItem(context, filePath, cleanShelfPath);
        else if (SideLoadingUtils.extensionEquals(fileExt, "pdf"))
            sideLoadedItem = SideLoadingUtils.createFromPdf(filePath);
        else if (NookApplication.hasFeature(42) && NookApplication.hasFeature(53)
                && SideLoadingUtils.extensionEquals(fileExt, "acsm")) {
            sideLoadedItem = SideLoadingUtils.createFromAcsmFile(filePath);
        }
        return sideLoadedItem;
    }

    // ---------------------------------

    public static SideLoadedItem createFromAcsmFile(String filePath) {
        Log.d(logTag, "createSideloadedItemFromACSM : " + filePath);
        // The whole file is read into memory. An empty or unreadable file returns null.
        String acsmBuffer = SideLoadingUtils.readFileAsString(filePath);
        if (TextUtils.isEmpty(acsmBuffer))
            return null;

        SideLoadedItem sideLoadedItem = new SideLoadedItem(filePath);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            byte[] opfInputBytes = acsmBuffer.getBytes();
            xpp.setInput(new ByteArrayInputStream(opfInputBytes), null);
            int eventType = xpp.getEventType();

            boolean done = false;
            boolean foundMetadata = false;
            String tagName = null;
            // Only children of <metadata> are read. The loop ends at </metadata>, on a parse error
            // or at document end.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xpp.getName();
                        if (tagName != null) {
                            if (foundMetadata) {
                                if (tagName.equalsIgnoreCase("title") || tagName.equalsIgnoreCase("dc:title")) {
                                    // next() followed by getText reads the event right after the
                                    // start tag. An empty element yields the end tag, whose text
                                    // is null, so the title falls back to the file name:
                                    // "/d/order.acsm" gives "order.acsm".
                                    xpp.next();
                                    String text = xpp.getText();
                                    if (TextUtils.isEmpty(text)) {
                                        text = filePath;
                                        int sepIndex = filePath.lastIndexOf('/');
                                        if (sepIndex >= 0)
                                            text = filePath.substring(sepIndex + 1);
                                    }
                                    sideLoadedItem.setTitle(text);
                                } else if (tagName.equalsIgnoreCase("creator") || tagName.equalsIgnoreCase("dc:creator")) {
                                    // A missing creator text is stored as "Unknown".
                                    xpp.next();
                                    String title = xpp.getText();
                                    if (TextUtils.isEmpty(title)) {
                                        title = "Unknown";
                                    }
                                    sideLoadedItem.setAuthor(title);
                                } else if (tagName.equalsIgnoreCase("publisher") || tagName.equalsIgnoreCase("dc:publisher")) {
                                    xpp.next();
                                    // The publisher is stored as read and may be null.
                                    sideLoadedItem.setPublisher(xpp.getText());
                                } else if (tagName.equalsIgnoreCase("thumbnailURL")) {
                                    //<!-- optional URL for downloading a thumbnail -->
                                    xpp.next();
                                    // set cover
                                    sideLoadedItem.setLocalCoverImagePath(xpp.getText());
                                }
                            } else if (tagName.equalsIgnoreCase("metadata")) {
                                foundMetadata = true;
                            }
                        }
                    } else if (foundMetadata && eventType == XmlPullParser.END_TAG) {
                        tagName = xpp.getName();
                        if (tagName != null) {
                            if (tagName.equalsIgnoreCase("metadata")) {
                                done = true;
                                break;
                            }
                        }
                    }

                    eventType = xpp.next();
                } catch (XmlPullParserException e) {
                    // Parse errors stop the loop but keep the fields already set. The partly
                    // filled item is still returned.
                    Log.e(logTag, e.getMessage());
                    done = true;
                } catch (IOException e) {
                    Log.e(logTag, e.getMessage());
                    done = true;
                }
            }
        } catch (Throwable ex) {
            Log.e(logTag, ex.getMessage());
        }

        return sideLoadedItem;
    }

    // ---------------------------------

    public static SideLoadedItem createFromEpub(String filePath) {
        Log.d(logTag, "createEreaderItemFromEpub: " + filePath);
        SideLoadedItem sideLoadedItem = new SideLoadedItem(filePath);

        // A CBZ without an OPF returns a bare item with only its path, and createItemFromFile
        // fills its title and EAN. Any other file without an OPF is taken as corrupt or
        // incompletely copied, and null is returned.
        String opfFileContent = getOpfFileContents(filePath);
        String ext = getFileExtension(filePath);
        if (TextUtils.isEmpty(opfFileContent)) {
            if (extensionEquals(ext, "cbz")) {
                return sideLoadedItem;
            }
            Log.d(logTag, "File may be corrupted or not completely copied");
            return null;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            byte[] opfInputBytes = opfFileContent.getBytes();
            xpp.setInput(new ByteArrayInputStream(opfInputBytes), null);
            int eventType = xpp.getEventType();

            boolean done = false;
            boolean foundMetadata = false;
            boolean foundManifest = false;
            String uniqueIdStr = null;

            // Check OPF for all other metadata
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = xpp.getName();
                        if (tag != null) {
                            // The package element gives the unique-identifier id used below to
                            // pick the EAN identifier, so it must be read before metadata. It is
                            // the OPF root, so it always is.
                            if (tag.equalsIgnoreCase("package")) {
                                Map<String, String> values = attributesOf(xpp);
                                if (values != null) {
                                    uniqueIdStr = values
                                            .get("unique-identifier");
                                    sideLoadedItem.setVersion(values
                                            .get("version"));
                                }
                            }

                            if (foundMetadata && tag != null) {
                                if (tag.equalsIgnoreCase("identifier")) {
                                    Map<String, String> values = attributesOf(xpp);
                                    if (values != null) {
                                        String idStr = values.get("id");
                                        // Only the identifier whose id equals the package
                                        // unique-identifier, ignoring case, becomes the EAN. Text
                                        // "urn:isbn:123" in "/b/x.epub" gives the SHA-256 of
                                        // "urn:isbn:123x.epub" as 64 hex characters. nextText
                                        // leaves the parser on the identifier's end tag.
                                        if (idStr != null &&
                                                idStr.equalsIgnoreCase(uniqueIdStr)) {
                                            String eanStr = xpp.nextText();
                                            if (!TextUtils.isEmpty(eanStr)) {
                                                String result = filePath;
                                                int sepIndex = filePath
                                                        .lastIndexOf('/');
                                                if (sepIndex >= 0)
                                                    result = filePath
                                                            .substring(sepIndex + 1);
                                                result = eanStr + result;
                                                eanStr = SideLoadingUtils
                                                        .generateStringHash(result);
                                                sideLoadedItem.setEan(eanStr);
                                            }
                                        }
                                    }
                                }

                                else if (tag.equalsIgnoreCase("title")) {
                                    // Same read-next-event pattern as in the ACSM parser. An empty
                                    // title element falls back to the last path segment, extension
                                    // included.
                                    xpp.next();
                                    String title = xpp.getText();
                                    if (TextUtils.isEmpty(title)) {
                                        title = filePath;
                                        int sepIndex = filePath.lastIndexOf('/');
                                        if (sepIndex >= 0)
                                            title = filePath
                                                    .substring(sepIndex + 1);
                                    }
                                    sideLoadedItem.setTitle(title);
                                } else if (tag.equalsIgnoreCase("date")) {
                                    xpp.next();
                                    String dateStr = xpp.getText();
                                    Date someDate = null;
                                    if (dateStr != null) {
                                        // Text longer than four characters is parsed as
                                        // yyyy-MM-dd. Only the leading text must match, so
                                        // trailing time parts are ignored. Four or fewer
                                        // characters are parsed as a year, and a failed parse
                                        // stores null.
                                        if (dateStr.length() > 4) {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                    "yyyy-MM-dd");
                                            try {
                                                someDate = dateFormat
                                                        .parse(dateStr.trim());
                                            } catch (ParseException e) {
                                                Log.e(
                                                        logTag,
                                                        "createSideloadedItemFromEpub: "
                                                                + "From yyyy-MM-dd, "
                                                                + e);
                                            }
                                        } else {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                    "yyyy");
                                            try {
                                                someDate = dateFormat
                                                        .parse(dateStr);
                                            } catch (ParseException e) {
                                                Log.e(
                                                        logTag,
                                                        "createSideloadedItemFromEpub: From yyyy, "
                                                                + e);
                                            }
                                        }
                                        sideLoadedItem.setPublishedDate(someDate);
                                    }
                                } else if (tag.equalsIgnoreCase("creator")) {
                                    // A missing creator text becomes "Unknown".
                                    xpp.next();
                                    String title = xpp.getText();
                                    if (TextUtils.isEmpty(title))
                                        title = "Unknown";

                                    sideLoadedItem.setAuthor(title);
                                } else if (tag.equalsIgnoreCase("description")) {
                                    xpp.next();
                                    sideLoadedItem.setSynopsis(xpp.getText());
                                } else if (tag.equalsIgnoreCase("publisher")) {
                                    xpp.next();
                                    sideLoadedItem.setPublisher(xpp.getText());
                                } else if (tag.equalsIgnoreCase("soldBy")) {
                                    xpp.next();
                                    sideLoadedItem.setSoldBy(xpp.getText());
                                } else if (tag.equalsIgnoreCase("meta")) {
                                    Map<String, String> values = attributesOf(xpp);
                                    if (values != null) {
                                        String property = values.get("property");
                                        // An EPUB 3 rendition:layout of pre-paginated marks the
                                        // item fixed layout. So does a BNContentKind meta whose
                                        // content contains interactiveDRX.
                                        if ("rendition:layout".equalsIgnoreCase(property)) {
                                            if ("pre-paginated".equalsIgnoreCase(xpp.nextText()))
                                                sideLoadedItem.setFixedLayout(true);
                                        } else {
                                            String name = values.get("name");
                                            if ("BNContentKind".equalsIgnoreCase(name)) {
                                                String content = values.get("content");
                                                if (!TextUtils.isEmpty(content) &&
                                                        content.contains("interactiveDRX"))
                                                    sideLoadedItem.setFixedLayout(true);
                                            }
                                        }
                                    }
                                }
                            }
                            if (foundManifest && tag != null) {
                                if (tag.equalsIgnoreCase("item")) {
                                    Map<String, String> values = attributesOf(xpp);
                                    if (values != null) {
                                        String idStr = (String) values.get("id");
                                        // Only ids exactly cover or cover.jpg qualify, and the
                                        // href is prefixed with "OPS/" without resolving it
                                        // against the OPF location. Clearing foundManifest keeps
                                        // the first match.
                                        if (idStr != null && (idStr.equalsIgnoreCase("cover")
                                                || idStr.equalsIgnoreCase("cover.jpg"))) {
                                            String hrefStr = (String) values.get("href");
                                            sideLoadedItem.setLocalCoverImagePath(
                                                    "OPS/" + hrefStr);
                                            foundManifest = false;
                                        }
                                    }
                                }
                            }
                            if (tag != null && tag.equalsIgnoreCase("metadata")) {
                                foundMetadata = true;
                            }
                            if (tag != null && tag.equalsIgnoreCase("manifest")) {
                                foundManifest = true;
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        String tag = xpp.getName();
                        if (tag != null) {
                            // Parsing stops at </manifest>, so metadata placed after the manifest
                            // is never read.
                            if (tag.equalsIgnoreCase("manifest")) {
                                done = true;
                                break;
                            }
                        }
                    }

                    eventType = xpp.next();
                } catch (XmlPullParserException e) {
                    Log.e(logTag, "createSideloadedItemFromEpub: " + e);
                    return null;
                } catch (IOException e) {
                    Log.e(logTag, "createSideloadedItemFromEpub: " + e);
                    return null;
                }
            }
        } catch (Throwable e) {
            Log.e(logTag, "createSideloadedItemFromEpub: " + e);
            return null;
        }

        // The display-options file can also set fixed layout, even when the OPF did not.
        if (isFixedLayout(filePath)) {
            sideLoadedItem.setFixedLayout(true);
        }

        return sideLoadedItem;
    }

    // ---------------------------------

    private static boolean existsInDb(Context context, Uri cvp, String ean) {
        final String[] CV_PROJECTION_EAN = new String[] { "ean", };
        final String WHERE_PRODUCT_BY_EAN = "ean =? ";
        boolean ret = false;

        String[] selectionArgs = new String[] { ean };

        // Any row with this EAN counts, whatever its path or product type.
        Cursor cursor = context.getContentResolver().query(cvp, CV_PROJECTION_EAN,
                WHERE_PRODUCT_BY_EAN, selectionArgs, "");
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                ret = true;
            }
        }

        return ret;
    }

    // ---------------------------------

    public static String fulfillAcsm(String filePath) throws ServiceException {
        final String[] ret = new String[1];
        final String[] errorMsg = new String[1];
        int count = 0;
        final int MAX_USERS = 10;
        final String[] ids = new String[MAX_USERS];
        final String[] names = new String[MAX_USERS];

        // The engine is initialised here and released before the method returns a path or throws.
        NookApplication.getReaderEngine().initialize();
        count = NookApplication.getReaderEngine().getUsers(ids, names);
        // Users are tried in the order getUsers returns them, and the first successful fulfilment
        // returns the engine's fulfilled path.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Log.d(logTag, "createFromACSM: Fulfill content by the user: " + ids[i]);
                if (NookApplication.getReaderEngine().fulfill(ids[i], filePath)) {
                    ret[0] = NookApplication.getReaderEngine().getFulfilledPath();
                    NookApplication.getReaderEngine().releaseResources();
                    return ret[0];
                }
            }
        } else {
            // With zero users the error is E_ACT_NOT_READY. Otherwise it is the first
            // space-separated word of the engine's last error: "E_X detail" gives "E_X".
            errorMsg[0] = "E_ACT_NOT_READY";
        }

        if (errorMsg[0] == null)
            errorMsg[0] = NookApplication.getReaderEngine().getLastError().split(" ")[0];
        NookApplication.getReaderEngine().releaseResources();

        // Reaching here always throws, so callers get either a path or a ServiceException.
        throw new ServiceException(errorMsg[0]);
    }

    // ---------------------------------

    public static String generateFileHash(String filePath) {
        Log.d(logTag, "generateHashValueFromFile path = " + filePath);

        InputStream fIn = null;
        try {
            int read;
            // The file is read through 32 KiB buffers. The result is 64 lowercase hex characters,
            // or null if the file is missing or a read fails.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            fIn = new FileInputStream(filePath);

            BufferedInputStream theBufStream = new BufferedInputStream(fIn,
                    8 * 4096);
            byte[] baBytes = new byte[8 * 4096];

            while ((read = theBufStream.read(baBytes)) != -1) {
                md.update(baBytes, 0, read);
            }

            theBufStream.close();
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException nsae) {
            Log.e(logTag, "generateHashValueFromFile "
                    + nsae.getMessage());
        } catch (FileNotFoundException fnf) {
            Log.e(logTag, "generateHashValueFromFile "
                    + fnf.getMessage());
        } catch (IOException io) {
            Log.e(logTag, "generateHashValueFromFile "
                    + io.getMessage());
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    Log.e(logTag, "generateHashValueFromFile " + e.getMessage());
                }
            }
        }

        return null;
    }

    // ---------------------------------

    public static String generateStringHash(String stringToHash) {
        if (TextUtils.isEmpty(stringToHash)) {
            return null;
        }

        // Create Hash
        Log.d(logTag, "generateHashValueFromString " + stringToHash);
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // The string is encoded with the platform default charset before hashing. Empty or
            // null input returns null earlier.
            byte[] bytes = stringToHash.getBytes();
            sha256.update(bytes, 0, bytes.length);
            return toHex(sha256.digest());
        } catch (Exception e) {
            Log.e(logTag, "generateHashValueFromString "
                    + e.getMessage());
            return null;
        }
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path))
            return "";

        String result = "";
        // "/a/b.epub" gives "b.epub". A path with no slash, or whose last slash is at index 0,
        // gives "".
        int index = path.lastIndexOf("/");
        if (index > 0) {
            result = path.substring(index + 1);
        }

        return result;
    }

    private static String getSaltFilePath(String absPath, String coverPath) {
        if (NookApplication.hasFeature(42)) {
            // Example: "/sd/a.epub" with cover "images/c.jpg" gives the key "a.epub_c.jpg", which
            // is appended to the salt folder path.
            String saltKey = absPath.substring(absPath.lastIndexOf("/") + 1) + "_" + coverPath.substring(coverPath.lastIndexOf("/") + 1);
            return NookApplication.getRMSDKSaltFilePath() + saltKey;
        }
        return null;
    }

    // ---------------------------------

    /*
     * Search the OPF metadata for <meta property="attributeName">value</meta> and return value
     */
    private static String getMetaAttribute(String absPath, String attributeName) {
        String opf = getOpfFileContents(absPath);
        if (TextUtils.isEmpty(opf))
            return null;

        String attributeValue = null;
        XmlPullParser xpp = null;
        String nameStr = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            byte[] opfInputBytes = opf.getBytes();

            xpp.setInput(new ByteArrayInputStream(opfInputBytes), null);
            int eventType = xpp.getEventType();

            boolean done = false;
            boolean foundMetadata = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {

                        nameStr = xpp.getName();

                        if (nameStr != null
                                && nameStr.equalsIgnoreCase("package")) {
                            xpp.next();
                        }

                        // Inside <metadata>, the first meta whose property equals attributeName,
                        // ignoring case, supplies its text through nextText. The search stops at
                        // </metadata>.
                        if (foundMetadata && nameStr != null) {
                            if (nameStr.equalsIgnoreCase("meta")) {
                                Map<String, String> values = attributesOf(xpp);
                                if (values != null) {
                                    String nameAttrStr = values.get("property");

                                    if (attributeName
                                            .equalsIgnoreCase(nameAttrStr)) {
                                        attributeValue = xpp.nextText();
                                        break;
                                    }
                                }
                            }
                        }

                        if (nameStr != null
                                && nameStr.equalsIgnoreCase("metadata")) {
                            foundMetadata = true;
                        }

                    } else if (eventType == XmlPullParser.END_TAG) {
                        nameStr = xpp.getName();
                        if (nameStr != null && nameStr.equalsIgnoreCase("metadata")) {
                            done = true;
                            break;
                        }
                    }
                    eventType = xpp.next();
                } catch (XmlPullParserException e) {
                    Log.e(logTag, "getAttributeFromMetaData: " + e.toString());
                    done = true;
                } catch (IOException e) {
                    Log.e(logTag, "getAttributeFromMetaData: " + e.toString());
                    done = true;
                }
            }
        } catch (Throwable e) {
            Log.e(logTag, "getAttributeFromMetaData: " + e.toString());
        }

        return attributeValue;
    }

    // ---------------------------------

    /*
     * Search META-INF/com.apple.ibooks.display-options.xml
     */
    private static String getIBooksDisplayOption(
            String absPath,
            String attributeName) {

        if(TextUtils.isEmpty(attributeName)) {
            Log.e(logTag, "getAttributeFromiBooksDisplayOptions: Empty attribute!");
            return null;
        }

        // The iBooks display-options XML is read from the archive. A missing entry or file returns
        // null.
        String opf = getZipEntryContent(absPath, "META-INF/com.apple.ibooks.display-options.xml");
        if (TextUtils.isEmpty(opf))
            return null;

        String attributeValue = null;
        XmlPullParser xpp = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            byte[] opfInputBytes = opf.getBytes();

            xpp.setInput(new ByteArrayInputStream(opfInputBytes), null);
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    // getName is null for text events, so they are skipped. End tags named option
                    // have no attributes, so attributesOf returns null for them. Option tags
                    // anywhere in the file count: <option name="fixed-layout">true</option> yields
                    // "true".
                    String tagName = xpp.getName();

                    if (!TextUtils.isEmpty(tagName) && tagName.equalsIgnoreCase("option")) {
                        Map<String, String> values = attributesOf(xpp);
                        if (values != null) {
                            String nameAttrStr = values.get("name");

                            if (attributeName.equalsIgnoreCase(nameAttrStr)) {
                                attributeValue = xpp.nextText();
                                break;
                            }
                        }
                    }
                    eventType = xpp.next();
                } catch (Exception e) {
                    Log.e(logTag, "getAttributeFromiBooksDisplayOptions: " + e.toString());
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "getAttributeFromiBooksDisplayOptions: " + e.toString());
        }
        return attributeValue;
    }

    // ---------------------------------

    static class ApplyBatchTask extends TimerTask {
        /**
         * Each task keeps the context it was scheduled with, for the resolver batch and the
         * broadcast.
         */
        private Context context;

        public ApplyBatchTask(Context context) {
            this.context = context;
        }

        protected Context getContext() {
            return this.context;
        }

        @Override
        public void run() {
            // Items and operations are copied together while holding the class lock. removeAll
            // drops only the copied entries, so anything queued after the copy waits for the next run.
            ArrayList tempItems;
            ArrayList tempOperations;
            synchronized (SideLoadingUtils.class) {
                tempItems = new ArrayList(SideLoadingUtils.getItems());
                SideLoadingUtils.getItems().removeAll(tempItems);
                tempOperations = new ArrayList(SideLoadingUtils.getOperations());
                SideLoadingUtils.getOperations().removeAll(tempOperations);
            }
            // Items are posted to SideloadManager before the provider batch runs, whatever its
            // outcome.
            SideloadManager.getInstance().postNewSideloadedItems(tempItems);
            SideloadManager.getInstance().postCreateRpForSideloadedItems(tempItems);
            try {
                Log.d(logTag, "applyBatch sOperations size = "
                        + tempOperations.size() + ", remains = "
                        + SideLoadingUtils.getOperations().size());
                // Failures of the batch are only logged, and the copied operations are cleared in
                // finally either way.
                getContext().getContentResolver().applyBatch("com.lorvoro.app.lib.providers.nookdata",
                        tempOperations);
            } catch (RemoteException exception) {
                Log.e(logTag, "ApplyBatchTask: " + exception);
            } catch (OperationApplicationException exception) {
                Log.e(logTag, "ApplyBatchTask: " + exception);
            } finally {
                tempOperations.clear();
            }

            // The completion broadcast, with contentUri as its data, is sent even when the batch
            // was empty or failed.
            Intent intent = new Intent("com.bn.nook.intent.SCAN_SIDELOAD_CONTENT_DONE");
            intent.setData(SideLoadingUtils.contentUri);
            IntentUtils.sendBroadcast(getContext(),intent);

            Log.d(logTag, "applyBatch done");
        }
    }
}
