package model;

/**
 * One row of a book's table of contents: the chapter (or article) title, the page it starts on and
 * that page's label, with an optional summary line and thumbnail, and whether it holds the page
 * being read.
 */
public class ContentsItem {

    private final String chapterName;
    private final int pageNumber;
    private final String pageLabel;
    private final String summary;
    private final String thumbnailPath;
    private boolean current;

    public ContentsItem(String chapterName, int pageNumber, String pageLabel) {
        this(chapterName, pageNumber, pageLabel, null, null);
    }

    public ContentsItem(String chapterName, int pageNumber, String pageLabel, String summary, String thumbnailPath) {
        this.chapterName = chapterName;
        this.pageNumber = pageNumber;
        this.pageLabel = pageLabel;
        this.summary = summary;
        this.thumbnailPath = thumbnailPath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getPageLabel() {
        return pageLabel;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
