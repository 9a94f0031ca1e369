package paging;

/** Something laid out in pages, as a scrubber moves through it. */
public abstract class PageSource {
    public abstract int getPageCount();
}
