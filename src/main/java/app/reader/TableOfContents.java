package app.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a magazine or comic: its articles in order, each with the page it starts on
 * (counting from 1), its title, subtitle and the thumbnail of its first page.
 */
public class TableOfContents {

    /** One article of the contents. */
    public static class ChapterEntry {
        public final String title;
        public final String subtitle;
        public final String thumbnailUrl;
        public final int pageNumber;

        public ChapterEntry(String title, String subtitle, String thumbnailUrl, int pageNumber) {
            this.title = title;
            this.subtitle = subtitle;
            this.thumbnailUrl = thumbnailUrl;
            this.pageNumber = pageNumber;
        }
    }

    private final List<ChapterEntry> entries;

    public TableOfContents(List<ChapterEntry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public ChapterEntry getEntry(int index) {
        return entries.get(index);
    }
}
