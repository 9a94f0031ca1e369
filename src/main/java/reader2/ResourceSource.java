/*
 * The contract ContentReader uses for every book source. open takes the book's location and
 * returns 0 on success or an error code, reads take an entry path, and close releases the source.
 */
package reader2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.adept.epub.TextDirection;

public abstract interface ResourceSource
{
  public abstract List<String> listEntries();
  
  public abstract byte[] readBytes(String path, byte[] key) throws IOException;
  
  public abstract int open(String path) throws IOException;
  
  public abstract void close();
  
  public abstract TextDirection getReadingDirection();
  
  /*
   * key is the document key of an encrypted book, otherwise null.
   */
  public abstract InputStream openStream(String path, byte[] key);
}
