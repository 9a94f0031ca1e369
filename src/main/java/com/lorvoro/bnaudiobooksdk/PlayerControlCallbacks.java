/*
 * Lists the controls of the player screen; PlaybackController's view adapter calls methods with
 * these names on PlayerFragment.
 */
package com.lorvoro.bnaudiobooksdk;

import app.library.model.ChapterPosition;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;

/** The player screen's controls, as the player fragment gives them. */
public interface PlayerControlCallbacks {
    void startPlayback();

    void pause2();

    void reload();

    void playChapter(ChapterPosition target);

    void setPlaybackPosition(long position);

    void updateProgress(int position, int duration);

    void updateCurrentPosition();

    void setCurrentChapterIndex(int index);

    /**
     * PlaybackController passes both chapter indexes and absolute part indexes to this method.
     */
    void promptChapterDownload(int chapterIndex);

    void showDownloadRemainingChaptersDialog(int chapterIndex);

    void onPartDownloadRequested(BookmarkSection part);

    void dismissContentsPopup();

    PlayerActivity getActivity2();
}
