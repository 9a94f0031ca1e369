package app.support;

/**
 * How CircleImageUtil draws an avatar: the box it fits in (0 keeps the image's size), the border
 * width in dp-like steps (0 for none) and the border colour as a colour string (empty for the
 * default).
 */
public class AvatarOptions {
    public final int width;
    public final int height;
    public final int borderWidth;
    public final String borderColor;

    public AvatarOptions() {
        this(0, 0, 0, null);
    }

    public AvatarOptions(int width, int height, int borderWidth, String borderColor) {
        this.width = width;
        this.height = height;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }
}
