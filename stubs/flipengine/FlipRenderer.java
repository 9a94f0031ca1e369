package flipengine;

import android.graphics.Bitmap;

/**
 * Stand-in for the OpenGL page-flip library's page renderer (no registry serves the library, and
 * a GL renderer is not rebuilt here): it holds the surface size and the two page bitmaps of a
 * turn, and draws nothing; its surface is one pixel.
 */
public class FlipRenderer {
    private final float width = 1;
    private final float height = 1;
    private Bitmap firstPage;
    private Bitmap secondPage;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isFirstPageReady() {
        return firstPage != null;
    }

    public boolean isSecondPageReady() {
        return secondPage != null;
    }

    public Bitmap getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(Bitmap page) {
        firstPage = page;
    }

    public void setSecondPage(Bitmap page) {
        secondPage = page;
    }

    /** Gets the resting page ready; with no texture to load, it asks for a new bitmap next frame. */
    public void prepareFirstPage(int direction) {
        secondPage = null;
    }

    /** A backward turn shows the previous page over the current one: the current page becomes the second. */
    public void prepareBackwardFlip() {
        secondPage = firstPage;
        firstPage = null;
    }

    /** After a forward turn the page turned to is the resting one. */
    public void onForwardFlipEnd() {
        firstPage = secondPage;
        secondPage = null;
    }
}
