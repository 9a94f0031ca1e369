package com.lorvoro.bnaudiobooksdk;

import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;

/**
 * The player fragment's controller: PlayerPresenter's playback rules under the names
 * PlayerFragment calls, with the fragment as the presenter's view.
 */
class PlaybackController extends PlayerPresenter {

    void attach(PlayerFragment fragment) {
        attach(new PlayerView2() {
            public void pause2() { fragment.pause2(); }
            public void play() { fragment.startPlayback(); }
            public void playChapter(ChapterPosition trackPos) { fragment.playChapter(trackPos); }
            public void setPosition(long position) { fragment.setPlaybackPosition(position); }
            public void updateProgress(int start, int end) { fragment.updateProgress(start, end); }
            public void showNotDownloadedError(int index) { fragment.promptChapterDownload(index); }
            public void showPartNotDownloadedError(int absIndex) { fragment.promptChapterDownload(absIndex); }
            public PlayerActivity getActivity2() { return fragment.getActivity2(); }
            public void showLoading() { fragment.startLoading(); }
            // Message 2 redraws the play/pause button for a paused engine.
            public void refreshPlayState() { fragment.getPlayerHandler().sendEmptyMessage(2); }
            public void reload() { fragment.reload(); }
            public void downloadPart(BookmarkSection part) { fragment.onPartDownloadRequested(part); }
            public void highlightChapter(int index) { fragment.setCurrentChapterIndex(index); }
        });
    }

    boolean isStreamingEnabled() { return isAndroidAutoMode(); }

    void replay(long position) { rewind(position); }

    void skip(long position) { fastForward(position); }

    void togglePlayPause() { togglePlayback(); }

    void previousChapter() { skipToPrevious(); }

    void nextChapter() { skipToNext(); }

    boolean canSeek() { return isPlayable(); }

    /** On EPD devices the progress is redrawn at most once a minute. */
    boolean canUpdateProgress() { return canShowToast(); }

    /** On EPD devices the sleep timer label is redrawn at most once a minute. */
    boolean isSleepTimerVisible() { return canShowSkipPrompt(); }

    void playFromBookmark(Bookmark bookmark) { onChapterSelected(bookmark); }
}
