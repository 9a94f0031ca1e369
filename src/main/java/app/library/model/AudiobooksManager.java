/*
 * Forwards static audiobook calls for playback, downloads, bookmarks and state queries to one
 * AudiobooksInterface delegate set through setDelegate. Each method first asks
 * isInterfaceAvailable, which checks the delegate for null and logs the result. With no delegate,
 * void calls do nothing and value calls return fixed defaults: false, 0, -1, an empty map or the
 * NOT_DOWNLOADED name. initialize and isInitialized report on the delegate's own state once it is
 * set.
 */
package app.library.model;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AudiobooksManager {

    /**
     * One delegate is shared across the whole process. setDelegate replaces it, and null turns
     * every call into its fallback.
     */
    private static AudiobooksInterface delegate;
    /**
     * Log tag used by isInterfaceAvailable.
     */
    private static String tag = "AudiobooksManager";


    /**
     * Releases the delegate's resources but keeps the reference, so later calls still reach it.
     */
    public static void resetAll() {
        if (isInterfaceAvailable()) delegate.release();
    }

    /**
     * Logs at error level on every check, whether the delegate is there or not, so each forwarded
     * call writes one log line.
     */
    private static boolean isInterfaceAvailable() {
        boolean audioBooksInterfaceAvailable = delegate != null;
        Log.e(tag, "isAudioBooksInterfaceAvailable = " + audioBooksInterfaceAvailable);
        return audioBooksInterfaceAvailable;
    }

    public static boolean isAvailable() {
        if (isInterfaceAvailable()) return delegate.isAvailable();
        return false;
    }

    public static void setDelegate(AudiobooksInterface delegate) {
        AudiobooksManager.delegate = delegate;
    }

    public static void initialize(Context context) {
        if (isInterfaceAvailable()) delegate.initialize(context);
    }

    public static boolean isInitialized() {
        // The && short-circuits, so the delegate is asked only after it is known to be non-null.
        return isInterfaceAvailable() && delegate.isInitialized();
    }

    public static HashMap<Integer, Integer> getTrackSizes(String ean) {
        if (isInterfaceAvailable()) return delegate.getTrackSizes(ean);
        // Returns a fresh empty map so callers can look up track sizes without a null check.
        return new HashMap<>();
    }
    public static int getLastPosition(String bookId) {
        if (isInterfaceAvailable()) return delegate.getLastPosition(bookId);
        return 0;
    }
    /**
     * The fourth argument reaches the delegate as its autoPlay flag.
     */
    public static void startDownload(Context context, Audiobook book, long startTimeMs,  boolean stopDownload) {
        if (isInterfaceAvailable()) delegate.startDownload(context, book, startTimeMs, stopDownload);
    }

    public static void startPlayback(Context context, Audiobook book, long startTimeMs, boolean autoPlay, boolean resetPosition) {
        if (isInterfaceAvailable()) delegate.startPlayback(context, book, startTimeMs, autoPlay, resetPosition);
    }

    public static void refresh() {
        if (isInterfaceAvailable()) delegate.refresh();
    }

    public static void resetBook(String productCode) {
        if (isInterfaceAvailable()) delegate.resetBook(productCode);
    }

    public static int getDownloadStatus(String productCode) {
        if (isInterfaceAvailable()) return delegate.getDownloadStatus(productCode);
        // -1 means no status is known because no delegate is set.
        return -1;
    }

    public static String getDownloadStateName(String productCode) {
        if (isInterfaceAvailable()) return delegate.getDownloadStateName(productCode);
        // An enum with no toString override prints its declared name, here NOT_DOWNLOADED.
        return DownloadState.NOT_DOWNLOADED.toString();
    }

    /**
     * Falls back to NOT_DOWNLOADED when no delegate is set, like getDownloadStateName.
     */
    public static String getChapterDownloadState(String contentId, int part, int chapter) {
        if (isInterfaceAvailable()) return delegate.getChapterDownloadState(contentId, part, chapter);
        return DownloadState.NOT_DOWNLOADED.toString();
    }

    public static void cancelDownload(String productCode) {
        if (isInterfaceAvailable()) delegate.cancelDownload(productCode);

    }

    public static void resumeDownload(String productCode) {
        if (isInterfaceAvailable()) delegate.resumeDownload(productCode);
    }

    public static void openBook(Context context, String ean) {
        if (isInterfaceAvailable()) delegate.openBook(context, ean);
    }

    public static boolean isPlaying() {
        if (isInterfaceAvailable()) return delegate.isPlaying();
        return false;
    }

    public static boolean isBookDownloaded(String productCode) {
        if (isInterfaceAvailable()) return delegate.isBookDownloaded(productCode);
        return false;
    }

    public static void stopAll() {
        if (isInterfaceAvailable()) delegate.stopAll();
    }

    public static void updateBookInfo(String productCode, String title) {
        if (isInterfaceAvailable()) delegate.updateBookInfo(productCode, title);
    }

    public static void resumePlayback(Context context, Audiobook book, long idPlaybackStartTime) {
        if (isInterfaceAvailable()) delegate.resumePlayback(context, book, idPlaybackStartTime);
    }

    public static void setAutoPlay(String productCode, boolean autoPlay) {
        if (isInterfaceAvailable()) delegate.setAutoPlay(productCode, autoPlay);
    }

    public static String getBookPath(String productCode, int operation, int chapterIndex) {
        if (isInterfaceAvailable()) return delegate.getBookPath(productCode, operation, chapterIndex);
        // With no delegate, the result is the state name NOT_DOWNLOADED rather than a path, so
        // callers cannot assume it is a file path.
        return DownloadState.NOT_DOWNLOADED.toString();
    }

    public static void saveDownloadItems(String productCode, ArrayList<DownloadItem> downloadItems, String logExternalError) {
        if (isInterfaceAvailable()) delegate.saveDownloadItems(productCode, downloadItems, logExternalError);
    }

    public static void seekTo(long seekTimeMs) {
        if (isInterfaceAvailable()) delegate.seekTo(seekTimeMs);
    }

    public static void queueDownload(String productCode, String title, String logExternal) {
        if (isInterfaceAvailable()) delegate.queueDownload(productCode, title, logExternal);
    }

    public static void deleteDownload(String productCode, String title, String logExternal) {
        if (isInterfaceAvailable()) delegate.deleteDownload(productCode, title, logExternal);
    }

    public static void pauseDownload(String productCode) {
        if (isInterfaceAvailable()) delegate.pauseDownload(productCode);
    }

    public static void updateBookmark(String productCode, String bookmarkId, String note) {
        if (isInterfaceAvailable()) delegate.updateBookmark(productCode, bookmarkId, note);
    }

    /**
     * Arguments are forwarded by position, so the six values land in the delegate's title, ean,
     * productCodeEncoded, detectedTrack, bookPosition and coverPath slots in that order.
     */
    public static void addAudiobook(String productCode, String title, String productCode1, int totalTime, int previewTimeMs, String fileHex) {
        if (isInterfaceAvailable()) delegate.addAudiobook(productCode, title, productCode1, totalTime, previewTimeMs, fileHex);
    }

    /**
     * Forwarded by position into the delegate's bookId, title, bookmarkName, junctionPoint,
     * detectedTrack and bookPosition slots.
     */
    public static void addBookmark(String productCode, String bookmarkId, String bookmarkName, int audioPosition, int bookmarkPos, int totalTime) {
        if (isInterfaceAvailable()) delegate.addBookmark(productCode, bookmarkId, bookmarkName, audioPosition, bookmarkPos, totalTime);

    }
}
