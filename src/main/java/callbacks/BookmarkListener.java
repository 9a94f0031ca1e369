package callbacks;

import java.util.List;

import bookmarks.BookmarkHandler.Bookmark;

/**
 * Reads, writes and deletes the bookmarks of a book for a profile.
 */
public interface BookmarkListener {
    void saveBookmark(int offset, int bookdna, String ean, long profileId, int fileVersion);

    boolean containsBookmark(List<Bookmark> bookmarks, int offset);

    Bookmark createBookmark(int offset, int fileVersion, String deviceModel);

    void deleteBookmarks(int offset, String ean, long profileId);

    void loadBookmarks(String ean, long profileId);

    void sortBookmarks(List<Bookmark> bookmarks);
}
