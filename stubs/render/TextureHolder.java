package render;

/**
 * Stand-in for the book reader's GL texture of one page side: the curl renderer makes seven, gives
 * each its GL texture name and slot index, and hands two to each page (see
 * com.bn.nook.reader.curlOGL.CurlPage, whose stand-in draws nothing with them).
 */
public class TextureHolder {

    /** The GL texture name. */
    public int textureId;
    /** The holder's slot in the renderer's texture array. */
    public int index;
}
