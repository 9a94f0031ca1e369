/*
 * Looks books up by EAN or hash, and createFromBytes defaults to findByHash on the bytes.
 */
package nook.data;

import java.util.List;

public interface BookStore {
    Book findByEan(String ean);

    Book findByHash(byte[] hash);

    List<Book> getAllBooks();

    default Book createFromBytes(byte[] bytes) {
        return findByHash(bytes);
    }
}
