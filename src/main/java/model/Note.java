package model;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * One row of a book's highlights and notes list: the page (its number, the page string the
 * annotation keeps and its label), the book's EAN, the highlighted text and its colour, the note's
 * text, when the highlight was made and the note last changed, the annotation's id, and the file
 * version it was made on (fileVersion) and last found valid on (targetVersion).
 */
public class Note {

    private final String pageLabel;
    private final String pageString;
    private final int pageNumber;
    private final String bookId;
    private final String highlightText;
    private final String noteText;
    private final String highlightColor;
    private final long createdTime;
    private final long modifiedTime;
    private final String annotationId;
    private final int fileVersion;
    private final int targetVersion;

    public Note(String pageLabel, String pageString, int pageNumber, String bookId, String highlightText, String noteText,
                String highlightColor, long createdTime, long modifiedTime, String annotationId, int fileVersion, int targetVersion) {
        this.pageLabel = pageLabel;
        this.pageString = pageString;
        this.pageNumber = pageNumber;
        this.bookId = bookId;
        this.highlightText = highlightText;
        this.noteText = noteText;
        this.highlightColor = highlightColor;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.annotationId = annotationId;
        this.fileVersion = fileVersion;
        this.targetVersion = targetVersion;
    }

    /** The page's label; the page string where the book has no labels. */
    public String getPageLabel(Context context) {
        return pageLabel == null || pageLabel.isEmpty() ? pageString : pageLabel;
    }

    public String getPageString() {
        return pageString;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getBookId() {
        return bookId;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getNoteText() {
        return noteText;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    /** When the highlight was made, as the list shows it; null when not known. */
    public String getHighlightTimeText(Context context) {
        return timeText(context, createdTime);
    }

    /** When the note last changed (made, where never changed), as the list shows it. */
    public String getNoteTimeText(Context context) {
        return timeText(context, modifiedTime > 0 ? modifiedTime : createdTime);
    }

    private static String timeText(Context context, long time) {
        return time > 0 ? DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) : null;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getTargetVersion() {
        return targetVersion;
    }
}
