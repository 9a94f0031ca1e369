package app.reader.video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reader.media.PageOverlay;
import reader.media.VideoItem;

/**
 * A video of an EPUB page, as the engine reports it: its id, poster image, media file or URL, its
 * rectangle on the page, the poster's size and its flags. Media files taken out of the book are
 * deleted by {@link #deleteMediaFiles()} when the book closes, all but the one playing.
 */
public class EpubVideoInfo implements VideoItem {

    /** The media file that is playing; it is kept when the others are deleted. */
    public static String currentPath;

    private static final List<String> mediaFiles = new ArrayList<>();

    private final String id;
    private final String imagePath;
    private final String videoPath;
    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final int posterWidth;
    private final int posterHeight;
    private final int flags;
    private PageOverlay readerVideo;

    public EpubVideoInfo(String id, String imagePath, String videoPath, int x, int y, int w, int h,
                         int posterWidth, int posterHeight, int flags, boolean extracted) {
        this.id = id;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.posterWidth = posterWidth;
        this.posterHeight = posterHeight;
        this.flags = flags;
        if (extracted && videoPath != null && !isUrl(videoPath)) {
            synchronized (mediaFiles) {
                mediaFiles.add(videoPath);
            }
        }
    }

    private static boolean isUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /** Deletes the media files taken out of the book, except the one playing. */
    public static void deleteMediaFiles() {
        synchronized (mediaFiles) {
            for (String path : mediaFiles) {
                if (!path.equals(currentPath)) {
                    new File(path).delete();
                }
            }
            mediaFiles.clear();
            if (currentPath != null) {
                mediaFiles.add(currentPath);
            }
        }
    }

    @Override
    public String getLocation() {
        return id;
    }

    @Override
    public String getPath() {
        return videoPath == null || isUrl(videoPath) ? null : videoPath;
    }

    @Override
    public String getUrl() {
        return videoPath != null && isUrl(videoPath) ? videoPath : null;
    }

    @Override
    public String getPosterPath() {
        return imagePath;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public int getOffsetX() {
        return x;
    }

    @Override
    public int getOffsetY() {
        return y;
    }

    @Override
    public int getWidth() {
        return w;
    }

    @Override
    public int getHeight() {
        return h;
    }

    @Override
    public int getDuration() {
        return posterWidth;
    }

    @Override
    public int getFrameRate() {
        return posterHeight;
    }

    @Override
    public PageOverlay getReaderVideo() {
        return readerVideo;
    }

    @Override
    public void setReaderVideo(PageOverlay readerVideo) {
        this.readerVideo = readerVideo;
    }

    @Override
    public void destroy() {
        PageOverlay video = readerVideo;
        readerVideo = null;
        if (video != null) {
            video.release();
        }
    }
}
