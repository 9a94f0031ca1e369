/*
 * Holds one region's index, page number, bounds and link, with -1 marking an index or page number
 * not yet set.
 */
package reader.model;

import android.graphics.RectF;

public class HotSpotRegion {
    private int index = -1;
    private int pageNum = -1;

    private RectF bounds;
    private String link;

    public int getIndex() {
        return this.index;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    /**
     * Bounds are copied both in and out, so changing a passed or returned RectF does not alter the
     * stored one.
     */
    public RectF getBounds() {
        return new RectF(bounds);
    }

    public String getLink() {
        return link;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setBounds(RectF bounds) {
        this.bounds = new RectF(bounds);
    }

    public void setLink(String link) {
        this.link = link;
    }
    public String toString() { return " GVView  index " + index + " pageNum " + pageNum; }
}
