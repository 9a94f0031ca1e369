/*
 * Declares the operations a playback and download back end must supply. These cover setup and
 * release, per-book download control and state queries, starting, resuming and seeking playback,
 * and adding books and bookmarks. AudiobooksManager holds one implementation and forwards its
 * static calls to it, substituting defaults when none is set.
 */
package app.library.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public interface AudiobooksInterface {
    void release();

    void initialize(Context context);

    boolean isInitialized();

    HashMap<Integer, Integer> getTrackSizes(String productCode);

    void startPlayback(Context context, Audiobook book, long startTimeMs, boolean autoPlay, boolean resetPosition);

    void refresh();

    void resetBook(String productCode);

    /**
     * When no implementation is registered, the manager answers -1 instead of calling this.
     */
    int getDownloadStatus(String productCode);

    String getDownloadStateName(String productCode);

    /** Name of one chapter's download status (a DownloadState name). */
    String getChapterDownloadState(String contentId, int part, int chapter);

    void openBook(Context context, String productCode);

    void stopAll();

    void updateBookInfo(String productCode, String title);

    void saveDownloadItems(String productCode, ArrayList<DownloadItem> downloadItems, String logExternalError);

    void queueDownload(String productCode, String title, String logExternal);

    boolean isAvailable();

    int getLastPosition(String bookId);

    boolean isBookDownloaded(String productCode);

    void startDownload(Context context, Audiobook book, long startTimeMs, boolean autoPlay);

    void cancelDownload(String productCode);

    void resumeDownload(String productCode);

    boolean isPlaying();

    void seekTo(long seekTimeMs);

    void updateBookmark(String ean, String idBookmark, String bookmarkName);

    void resumePlayback(Context context, Audiobook book, long idPlaybackStartTime);

    void setAutoPlay(String ean, boolean autoPlay);

    /**
     * With no implementation set, the manager returns the NOT_DOWNLOADED state name in place of a
     * path.
     */
    String getBookPath(String productCode, int operation, int chapterIndex);

    void pauseDownload(String productCode);

    void deleteDownload(String productCode, String title, String logExternal);

    void addAudiobook(String title, String ean, String productCodeEncoded, int detectedTrack, int bookPosition, String coverPath);

    void addBookmark(String bookId, String title, String bookmarkName, int junctionPoint, int detectedTrack, int bookPosition);
}
