/*
 * The contract each book backend implements so ContentReader can open a book by name, read its
 * entries as bytes or streams with an optional key, report the reading direction and close the
 * book.
 */
package drp.content;

import app.adept.epub.TextDirection;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ResourceSource {

    List<String> listEntries();
    byte[] readBytes(String href, byte[] decryptKey) throws IOException;
    boolean open(String fileName) throws IOException;
    void close();
    TextDirection getReadingDirection();
    InputStream openStream(String entry, byte[] decryptionKey);
}
