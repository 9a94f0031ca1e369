package nook.data;

/**
 * Read-only book description; ownership and sample status are separate flags.
 */
public interface Book {
    int getFormat();

    boolean isOwned();

    String getCoverPath();

    String getTitle();

    String getPath();

    String getEan();

    /** The format code, such as "A4" for an audiobook. */
    String getEan2();

    boolean isSample();

    String getAuthor();
}
