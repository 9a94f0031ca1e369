package app.reader;

/**
 * A chapter of the open book: its index in the table of contents, its title, the page it starts
 * on and, where the engine gives one, the location (bookmark) to go to for it.
 */
public class Chapter2 {

    private final int index;
    private final String title;
    private final int pageNumber;
    private final String bookmark;

    public Chapter2(int index, String title, int pageNumber) {
        this(index, title, pageNumber, null);
    }

    public Chapter2(int index, String title, int pageNumber, String bookmark) {
        this.index = index;
        this.title = title;
        this.pageNumber = pageNumber;
        this.bookmark = bookmark;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getBookmark() {
        return bookmark;
    }

    /**
     * The chapter's depth in the contents, read from the indent its title is given: ten spaces a
     * level, ten at the top level.
     */
    public int getIndentLevel() {
        int spaces = 0;
        while (title != null && spaces < title.length() && title.charAt(spaces) == ' ') {
            spaces++;
        }
        return Math.max(0, spaces / 10 - 1);
    }
}
