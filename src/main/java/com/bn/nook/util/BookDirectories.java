package com.bn.nook.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.drm.DownloadBookInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the app keeps what it makes from a book: the page thumbnails of a PDF and the files it
 * extracts. A book's files sit in a folder named after the book's file, under the media root:
 * page n of "book.pdf" is {root}/book/book_n.png.
 */
public final class BookDirectories {

    private static final String TAG = "BookDirectories";

    /** The width of a page thumbnail; its height follows the page's shape. */
    public static final int THUMBNAIL_WIDTH = 160;

    /** The thumbnail service's extras. */
    private static final String EXTRA_EAN = "com.bn.intent.extra.book.ean";
    private static final String EXTRA_BOOK_URI = "book_uri";
    private static final String EXTRA_DOWNLOAD_BOOK_INFO = "download_book_info";
    private static final int THUMBNAIL_JOB_ID = 0x7468;
    private static final int LRP_THUMBNAIL_JOB_ID = 0x7469;

    private BookDirectories() {
    }

    // ---- folders ----

    /** The folder of every book's cache; deleted whole when the app is upgraded. */
    public static String getBookDirectory(Context context) {
        return new File(context.getCacheDir(), "books").getPath() + "/";
    }

    /** The folder under which each book has its own, ending in "/". */
    public static String getMediaRootDir(Context context) {
        return getBookDirectory(context) + "media/";
    }

    public static String getBaseDirectory(Context context) {
        return getMediaRootDir(context);
    }

    public static String getExtractedFilesDir(Context context) {
        return getMediaRootDir(context);
    }

    /** A book's name: its file's name without folders or extension ("a/b/book.pdf" gives "book"). */
    public static String getFileName(String uriOrPath) {
        String path = Uri.parse(uriOrPath).getLastPathSegment();
        if (path == null) {
            path = uriOrPath;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getDirName(String filePath) {
        return getFileName(filePath);
    }

    /** The book's own folder, ending in "/". */
    public static String getDirName(Context context, String filePath) {
        return getMediaRootDir(context) + getFileName(filePath) + "/";
    }

    /** The path that a page's number and ".png" complete ("..._0.png" is the first page). */
    public static String getThumbnailPathPrefix(Context context, String filePath) {
        return getDirName(context, filePath) + getFileName(filePath);
    }

    public static String getThumbnailPath(Context context, String filePath, int page) {
        return getThumbnailPathPrefix(context, filePath) + "_" + page + ".png";
    }

    // ---- sizes ----

    /** The page size is {width, height}. */
    public static int getThumbnailWidth(double[] pageSize) {
        return THUMBNAIL_WIDTH;
    }

    public static int getThumbnailHeight(double[] pageSize) {
        if (pageSize == null || pageSize.length < 2 || pageSize[0] <= 0) {
            return THUMBNAIL_WIDTH;
        }
        return (int) Math.round(THUMBNAIL_WIDTH * pageSize[1] / pageSize[0]);
    }

    /** The largest power of two that keeps the decoded image at least the size asked for. */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        return calculateInSampleSize(width, height, reqWidth, reqHeight);
    }

    // ---- thumbnails ----

    /**
     * Renders pages beginPage (included) to endPage (excluded) of a PDF into
     * {dirname}{filename}_{page}.png. Returns 0 when they were made, else -1.
     */
    public static int generateThumbnails(String bookUri, String filename, String dirname, int beginPage, int endPage) {
        File file = new File(Uri.parse(bookUri).getPath() != null ? Uri.parse(bookUri).getPath() : bookUri);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            new File(dirname).mkdirs();
            int last = Math.min(endPage, renderer.getPageCount());
            for (int i = Math.max(0, beginPage); i < last; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = getThumbnailHeight(new double[] {page.getWidth(), page.getHeight()});
                    Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    try (OutputStream out = new FileOutputStream(dirname + filename + "_" + i + ".png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    bitmap.recycle();
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "generateThumbnails " + bookUri, e);
            return -1;
        }
    }

    public static int createThumbnails(String bookUri, String filename, String dirname, int beginPage, int endPage) {
        return generateThumbnails(bookUri, filename, dirname, beginPage, endPage);
    }

    /** Empties the media root of every book's folder but this one's, and makes this one's. */
    public static void prepareMediaFiles(Context context, String filename) {
        File[] folders = new File(getMediaRootDir(context)).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (!folder.getName().equals(filename)) {
                    deleteRecursively(folder);
                }
            }
        }
        new File(getMediaRootDir(context), filename).mkdirs();
    }

    public static void clearMediaFiles(Context context, String filename) {
        prepareMediaFiles(context, filename);
    }

    /** A book's file is gone, so its folder goes too. */
    public static void onFileRemoved(Context context, String filePath) {
        if (filePath != null) {
            deleteRecursively(new File(getDirName(context, filePath)));
        }
    }

    public static void removeEntry(Context context, String filePath) {
        onFileRemoved(context, filePath);
    }

    /** A PDF found on the device gets its thumbnails made by the thumbnail service. */
    public static void addPdf(Context context, String ean, String filePath) {
        Intent intent = new Intent("com.bn.nook.intent.action.launch.thumbnailservice");
        intent.putExtra(EXTRA_EAN, ean);
        intent.putExtra(EXTRA_BOOK_URI, filePath);
        JobIntentService.enqueueWork(context,
                new ComponentName(context, "com.bn.nook.thumbnailservice.PDFThumbnailService"), THUMBNAIL_JOB_ID, intent);
    }

    /** The thumbnail service drops the book it is working on. */
    public static void cancelPdfThumbnails(Context context) {
        JobIntentService.enqueueWork(context,
                new ComponentName(context, "com.bn.nook.thumbnailservice.PDFThumbnailService"), THUMBNAIL_JOB_ID,
                new Intent("com.bn.nook.intent.action.cancel.thumbnailservice"));
    }

    /** A downloaded PDF gets the thumbnails of its reading position before it is handed on. */
    public static void postProcessPdf(Context context, DownloadBookInfo info) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DOWNLOAD_BOOK_INFO, info);
        JobIntentService.enqueueWork(context,
                new ComponentName(context, "com.bn.nook.thumbnailservice.PDFLrpThumbnailService"), LRP_THUMBNAIL_JOB_ID, intent);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
