package reader.media;

/**
 * A video (or audio clip) placed on a page: where its file is, where it sits on the page, its
 * poster image, and the overlay that plays it once one is made.
 */
public interface VideoItem {

    String getLocation();

    String getPath();

    String getUrl();

    String getPosterPath();

    int getFlags();

    int getOffsetX();

    int getOffsetY();

    int getWidth();

    int getHeight();

    /** Width of the poster image. */
    int getDuration();

    /** Height of the poster image. */
    int getFrameRate();

    PageOverlay getReaderVideo();

    void setReaderVideo(PageOverlay readerVideo);

    default PageOverlay getVideoView() {
        return getReaderVideo();
    }

    void destroy();

    /** True for the same video (by its id) at the same rectangle. */
    default boolean matches(int x, int y, int w, int h, String path) {
        return getOffsetX() == x && getOffsetY() == y && getWidth() == w && getHeight() == h
                && android.text.TextUtils.equals(getLocation(), path);
    }
}
