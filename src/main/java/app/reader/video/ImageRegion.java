package app.reader.video;

import android.text.TextUtils;

/**
 * An image on a page that can be opened full screen: its file and its rectangle on the page.
 */
public class ImageRegion {

    private final String imagePath;
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public ImageRegion(String imagePath, int left, int top, int width, int height) {
        this.imagePath = imagePath;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** True for the same image at the same rectangle. */
    public boolean matches(int x, int y, int w, int h, String path) {
        return left == x && top == y && width == w && height == h && TextUtils.equals(imagePath, path);
    }
}
