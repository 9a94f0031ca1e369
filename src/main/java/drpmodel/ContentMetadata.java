package drpmodel;

/**
 * The metadata a page-image publication gives about itself, by position: 2 the content type, 5
 * the orientation lock, 6 the page spread. Null until the content is parsed.
 */
public class ContentMetadata {
    public String[] values;
}
