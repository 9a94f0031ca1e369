package com.lorvoro.bnaudiobooksdk;

import app.library.model.ChapterPosition;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;

public interface PlayerView2 {

    /**
     * Pauses playback
     */
    void pause2();

    /**
     * Starts playing the current chapter
     */
    void play();

    /**
     * Starts playing the given chapter
     */
    void playChapter(ChapterPosition trackPos);

    /**
     * Updates the current position
     */
    void setPosition(long position);

    /**
     * Updates the progress bar
     * @param start current position
     * @param end chapter duration
     */
    void updateProgress(int start, int end);

    /**
     * Alerts the user that the chapter to play is not downloaded.
     */
    void showNotDownloadedError(int index);

    /**
     * Alerts the user that the part is not fully downloaded.
     */
    void showPartNotDownloadedError(int absIndex);

    /**
     * @return the parent activity
     */
    PlayerActivity getActivity2();

    /**
     * Display the loading screen.
     */
    void showLoading();

    /**
     * Renders the play/pause icon accordingly with the current play state.
     */
    void refreshPlayState();

    /**
     * Reloads the player view.
     */
    void reload();

    /**
     * Starts to download the given part
     */
    void downloadPart(BookmarkSection part);

    /**
     * Highlights the chapter at the given index in the contents section
     */
    void highlightChapter(int index);
}
