package reader.media;

/**
 * The controls of a media overlay: play/pause and full screen.
 */
public interface MediaController2 {

    void processPlayPauseClick();

    void processFullscreenClick();
}
