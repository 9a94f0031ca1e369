package pages;

/**
 * One page of a scrubber strip: its index in the book and its position along the strip, from
 * which a subclass lays out its vertices.
 */
public abstract class PageItem {
    /** The page's index in the book. */
    public int index;
    /** Where the page stands along the strip, as a fraction of the strip. */
    protected float position;

    public abstract void updateVertices();
}
