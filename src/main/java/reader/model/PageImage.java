/*
 * Pairs a page bitmap with its page number; both are plain fields with no checks, and the number
 * is 0 until set.
 */
package reader.model;

import android.graphics.Bitmap;

public class PageImage {
    private Bitmap bitmap;

    private int pageNumber;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
