package render;

/**
 * Stand-in for the book reader's GL texture of one page side, which the curl renderer makes seven
 * of and hands two to each page (see com.bn.nook.reader.curlOGL.CurlPage). No GL texture is made,
 * as the stand-in pages draw nothing.
 */
public class TextureHolder {
}
