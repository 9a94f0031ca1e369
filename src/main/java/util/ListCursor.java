package util;

/** A cursor over a list of results, which its owner closes when done with it. */
public interface ListCursor {
    void close();
}
