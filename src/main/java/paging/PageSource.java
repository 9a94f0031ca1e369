package paging;

import image.PageImage;

/** Something laid out in pages, as a scrubber moves through it. */
public abstract class PageSource {
    public abstract int getPageCount();

    /** The picture of a page, or null where the page is out of range or can't be read. */
    public abstract PageImage getPageImage(int index);
}
