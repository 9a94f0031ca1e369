package app.reader;

/**
 * A page of a book's page list: its image, thumbnail and title, each of which an implementation
 * may not have (null).
 */
public interface PageItem {

    default String getPath() {
        return null;
    }

    default String getUrl() {
        return null;
    }

    default String getThumbnailUrl() {
        return null;
    }

    default String getImageUrl() {
        return null;
    }

    /** The page's own image file; null when it has none. */
    default String getImagePath() {
        return getPath();
    }

    /** The image shown when the page has none of its own: its thumbnail. */
    default String getDefaultImagePath() {
        return getThumbnailUrl();
    }

    default String getTitle() {
        return null;
    }

    default String getDefaultTitle() {
        return null;
    }
}
