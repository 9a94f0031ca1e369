package image;

import java.nio.ByteBuffer;

/**
 * A page's pixels as a texture takes them: the GL format of the pixels, the size in pixels and
 * the pixel data.
 */
public class PageImage {
    public int format;
    public int width;
    public int height;
    public ByteBuffer data;
}
