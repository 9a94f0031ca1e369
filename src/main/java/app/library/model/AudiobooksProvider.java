/*
 * Declares the back end that AudiobooksBridge forwards to for book lookup, downloads, playback,
 * progress, title and duration queries, download grouping and JSON export. The bridge supplies
 * fallbacks when no provider is registered.
 */
package app.library.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public interface AudiobooksProvider {
    void downloadBook(Context context, String productCode, boolean isStartPlayAfterBuffering);

    boolean isBookAvailable(String productCode);

    ArrayList<DownloadList> groupDownloads(ArrayList<DownloadItem> downloadItems);

    int getBookProgress(String bookId);

    boolean initialize(Context context);

    void playBook(Context context, String productCode, boolean startPlayAfterBuffering);

    /**
     * The bridge passes its queryString here, and returns null itself when no provider exists.
     */
    Cursor queryBooks(Context context, String variant);

    boolean setBookFlag(Context context, String productCode, boolean alwaysActivityForgingGuard);

    boolean syncDownloads(ChapterPosition chapterPosition, ArrayList<DownloadItem> downloadItems);

    String resolveBookTitle(String bookTitle);

    long getBookDuration(String idBookId);

    String getAudiobookJson(long idAudioStartTime, long idPlaybackStartTime);
}
