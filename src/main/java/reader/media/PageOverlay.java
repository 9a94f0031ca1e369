package reader.media;

import com.lorvoro.view.NookAlertDialog;

/**
 * A view laid over a page of the book, such as a video player; it is paused, reset and released
 * as its page comes and goes.
 */
public interface PageOverlay {

    void resetVideo(boolean pageReformat);

    void pauseVideoPostImage();

    void cleanupInSlidingMode();

    NookAlertDialog getNoAudioDialog();

    boolean isPlaying();

    void pause();

    void seekTo(int position);

    int getCurrentPosition();

    void setCurrentPosition(int position);

    default void reset(boolean pageReformat) {
        resetVideo(pageReformat);
    }

    /** Frees the overlay when its page goes away. */
    default void release() {
        cleanupInSlidingMode();
    }
}
