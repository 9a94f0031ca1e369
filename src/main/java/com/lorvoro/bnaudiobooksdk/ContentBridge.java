/*
 * Adapts the AudiobooksProvider interface onto static AudioBookUtils helpers: each method forwards
 * its arguments unchanged and returns the helper's result, often under a different name from the
 * helper it calls. The only shared state is the single instance and the streamDialog flag, both
 * held in static fields. getInstance must be called first to obtain the provider; the flag it
 * records is later read by initialize.
 */
package com.lorvoro.bnaudiobooksdk;

import android.content.Context;
import android.database.Cursor;

import app.library.model.AudiobooksProvider;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.DownloadList;

import java.util.ArrayList;

public class ContentBridge implements AudiobooksProvider {

    /**
     * Captured once, on the first getInstance call, and read only by initialize.
     */
    private static boolean streamDialog;
    private static ContentBridge instance;

    private ContentBridge() { }

    /**
     * The check and creation run under the class lock, so concurrent first calls still create one
     * object. The flag is stored only when the instance is created: getInstance(true) followed by
     * getInstance(false) returns the same object, and streamDialog stays true.
     */
    public static synchronized AudiobooksProvider getInstance(boolean streamDialog) {
        if (instance == null) {
            instance = new ContentBridge();
            ContentBridge.streamDialog = streamDialog;
        }
        return instance;
    }

    @Override
    public void downloadBook(Context context, String filePath, boolean download) {
        AudioBookUtils.setDownloadPartInProgress(context, filePath, download);
    }

    /**
     * Despite its name, this only reads a stored boolean through getAudiobookBooleanSetting,
     * passing download as the third argument; writing that setting is done through playBook.
     */
    @Override
    public boolean setBookFlag(Context context, String filePath, boolean download) {
      return AudioBookUtils.getAudiobookBooleanSetting(context, filePath, download);
    }

    @Override
    public boolean syncDownloads(ChapterPosition position, ArrayList<DownloadItem> downloadItemList) {
       return AudioBookUtils.isValidLastReadingPosition(position, downloadItemList);
    }

    @Override
    public Cursor queryBooks(Context context, String filePath) {
      return AudioBookUtils.queryDownloadInfoByEan(context, filePath);
    }

    @Override
    public ArrayList<DownloadList> groupDownloads(ArrayList<DownloadItem> items) {
        return AudioBookUtils.groupIntoParts(items);
    }

    @Override
    public boolean initialize(Context context) {
       // Passes the streamDialog captured when the instance was created, not a per-call value.
       return AudioBookUtils.isStreamingAllowed(context, streamDialog);
    }

    @Override
    public int getBookProgress(String filePath) {
       return AudioBookUtils.progressPercentFromLrp(filePath);
    }

    @Override
    public void playBook(Context context, String filePath, boolean playAudioBook) {
        AudioBookUtils.setAudiobookBooleanSetting(context, filePath, playAudioBook);
    }

    @Override
    public String resolveBookTitle(String title) {
       return AudioBookUtils.resolveTitle(title);
    }

    @Override
    public String getAudiobookJson(long bytesPerSecond, long bitsPerSecond) {
      return AudioBookUtils.buildLrpJson(bytesPerSecond, bitsPerSecond);
    }

    /**
     * Answers with isAudiobookPlaying for the id, so the result is the helper's playing check.
     */
    @Override
    public boolean isBookAvailable(String audiobookId) {
       return AudioBookUtils.isAudiobookPlaying(audiobookId);
    }

    @Override
    public long getBookDuration(String filePath) {
        return AudioBookUtils.parseAbsOffset(filePath);
    }
}
