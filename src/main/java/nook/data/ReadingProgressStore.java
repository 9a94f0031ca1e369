/*
 * Stores reading position per book, keyed by the eanOrHash string, and can return the last reading
 * or a position record. saveProgress, updateProgress and markProgress take the same position,
 * pinned, page, bookmarked and device fields. The difference is that markProgress takes a boolean
 * force where the other two take a timestamp.
 */
package nook.data;

public interface ReadingProgressStore {
    void updateFlags(String eanOrHash, long timestamp, boolean pinned, boolean bookmarked);

    ProgressRecord getLastPosition(String eanOrHash, String type);

    String getLastReading(boolean bookmarked);

    void saveProgress(String eanOrHash, String position, int pinned, int page, boolean bookmarked, int device, long timestamp);

    void updateProgress(String eanOrHash, String position, int pinned, int page, boolean bookmarked, int device, long timestamp);

    void markProgress(String eanOrHash, String position, int pinned, int page, boolean bookmarked, int device, boolean force);

    interface ProgressRecord {
        long getTimestamp();

        String getDevice();

        long getUpdated();

        int getPage();

        String getLocation();

        int getVersion();

        String getBookId();
    }
}
