/*
 * Holds a page's raw pixel buffer with its width, height and index; each int is -1 until assigned.
 */
package reader.content;

import java.nio.ByteBuffer;

public class PageBitmap {
  public ByteBuffer buffer;
  public int width = -1;
  public int height = -1;
  public int index = -1;
  
  @Override
  public String toString() {
    return width + "x" + height + ", index=" + index + ", buffer=" + buffer;
  }
}
