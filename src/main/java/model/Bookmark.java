package model;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * One row of a book's bookmark list: the page it marks (index and label), its chapter, the
 * location the reader goes to, an optional thumbnail, when it was made, and the file version it
 * was made on (versionNumber), the version it was last found valid on (currentVersion) and the
 * device it was made on, which the version warnings name (versionInfo).
 */
public class Bookmark {

    private final int pageNumber;
    private final String pageLabel;
    private final String chapterInfo;
    private final String location;
    private final String thumbnailPath;
    private final long createdTime;
    private final int versionNumber;
    private final int currentVersion;
    private final String versionInfo;
    /** The book's page count when the list was built; a row listed under another layout no longer opens. */
    private int totalPages;

    public Bookmark(int pageNumber, String pageLabel, String chapterInfo, String location, String thumbnailPath,
                    long createdTime, int versionNumber, int currentVersion, String versionInfo) {
        this.pageNumber = pageNumber;
        this.pageLabel = pageLabel;
        this.chapterInfo = chapterInfo;
        this.location = location;
        this.thumbnailPath = thumbnailPath;
        this.createdTime = createdTime;
        this.versionNumber = versionNumber;
        this.currentVersion = currentVersion;
        this.versionInfo = versionInfo;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getPageLabel() {
        return pageLabel;
    }

    public String getChapterInfo() {
        return chapterInfo;
    }

    public String getLocation() {
        return location;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /** The creation time in milliseconds as text; null when it is not known. */
    public String getTimeStamp() {
        return createdTime > 0 ? String.valueOf(createdTime) : null;
    }

    /** The creation date and time as the list shows it. */
    public String getTimeText(Context context) {
        return DateUtils.formatDateTime(context, createdTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
}
