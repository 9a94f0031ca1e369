package reader.media;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The media of one page of the book: its videos and the overlays made to play them.
 */
public interface MediaPageList {

    void resetVideos(boolean isBackgrounded);

    void addVideo(String id, String imagePath, String videoPath, int x, int y, int w, int h, int pw, int ph, int proportion);

    void release();

    void pauseVideos();

    ArrayList<PageOverlay> getHandlers();

    /** The overlays made for the page's videos; the same list as {@link #getHandlers()}. */
    default ArrayList<PageOverlay> getVideoViews() {
        return getHandlers();
    }

    boolean hasVideos();

    Vector<VideoItem> getVideos();

    String getLocation();

    int getPosition();

    /** A page item laid out at a location of the book. */
    default boolean isValid() {
        return getLocation() != null;
    }

    /** The page's annotations changed: its video overlays are reset and come back as it is drawn again. */
    default void onPageStateChanged(boolean pageReformat) {
        resetVideos(pageReformat);
    }

    /** True while one of the page's videos plays. */
    default boolean isRendering() {
        Vector<VideoItem> videos = getVideos();
        if (videos != null) {
            for (VideoItem video : new ArrayList<>(videos)) {
                PageOverlay view = video.getVideoView();
                if (view != null && view.isPlaying()) {
                    return true;
                }
            }
        }
        return false;
    }

    default void cancelRendering() {
        pauseVideos();
    }
}
