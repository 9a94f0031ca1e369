/*
 * Describes one tappable region of a page: its bounds, a label and a raw link that is set either
 * as a CFI link or as a shop link. The usable link and its type are worked out lazily on the first
 * getLink or getLinkType call, by matching the raw link against three patterns, and are then
 * cached in link and linkType. Sorting uses only the horizontal centre of the bounds.
 */
package reader.model;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotSpot implements Comparable<HotSpot> {
    private static final Pattern CFI_PATTERN = Pattern.compile("^epubcfi\\(/\\d+/\\d+\\[([^;]*;)?(href=)?(.*)\\]\\)$");
    private static final Pattern PRODUCT_PATTERN = Pattern.compile("(.*)(productdetail_[\\d_]+\\.html)");
    private static final Pattern DSHOP_PATTERN = Pattern.compile("^http://dshop.store.example/us/detail\\?EAN=([^&]+)(&.+|$)");

    private String
            label,
            link,
            rawLink;
    private RectF bounds;

    // link types: 0 page link, 2 external link, 3 CFI link, 4 none,
    // 7 product details page, 8 shop product, 9 video
    private int
            pageNumber = -1,
            rawType = 4,
            linkType = 4;

    private int spotIndex;

    /**
     * Orders by the centre's x only, so spots at the same x but at different heights compare
     * equal; bounds must be set before comparing.
     */
    public int compareTo(HotSpot other) {
        if (getCenter().x < other.getCenter().x) return -1;
        if (getCenter().x > other.getCenter().x) return 1;
        return 0;
    }

    public int getSpotIndex() {
        return this.spotIndex;
    }

    public PointF getCenter() {
        return new PointF(this.bounds.centerX(), this.bounds.centerY());
    }

    public String getLink() {
        resolveLink();
        return this.link;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public String getLabel() {
        return this.label;
    }

    public int getLinkType() {
        resolveLink();
        return this.linkType;
    }

    /**
     * Runs only while link is null and a raw link is set, so a resolved result is kept. A CFI such
     * as epubcfi(/6/4[href=page.html]) yields page.html with type 3, or type 7 if the target names
     * a productdetail_ file. A CFI that does not match resets both types to 4 and leaves link
     * null, so the match is retried on every call.
     */
    private void resolveLink() {
        if (this.link == null && this.rawLink != null) {
            if (rawType == 3) {
                linkType = 3;
                Matcher cfiMatcher = CFI_PATTERN.matcher(this.rawLink);
                if (cfiMatcher.find()) {
                    this.link = cfiMatcher.group(3);
                    if (PRODUCT_PATTERN.matcher(this.link).find()) {
                        linkType = 7;
                    }
                } else {
                    this.linkType = 4;
                    this.rawType = 4;
                }
            }
            if (rawType == 2) {
                this.linkType = 2;
                this.link = this.rawLink;
                // A shop detail link keeps only its EAN value and becomes type 8.
                Matcher dShopMatcher = DSHOP_PATTERN.matcher(this.link);
                if (dShopMatcher.find()) {
                    this.link = dShopMatcher.group(1);
                    this.linkType = 8;
                }

                // A shop video link keeps everything after its first '=', the url parameter's
                // value, and becomes type 9; this check runs on the link as it stands after the
                // detail match.
                if (this.link.toLowerCase().contains("http://dshop.store.example/us/video?url=")) {
                    int pos = this.link.indexOf("=");
                    this.link = this.link.substring(pos + 1);
                    linkType = 9;
                }
            }
        }
    }

    public void setCfiLink(String link) {
        this.rawLink = link;
        this.rawType = 3;
    }

    /**
     * Sets type 0 directly, but if a raw link is set and not yet resolved, the next getLink or
     * getLinkType still runs resolveLink and overwrites it with the resolved type.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        this.linkType = 0;
    }


    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public void setShopLink(String link) {
        this.rawLink = link;
        this.rawType = 2;
    }

    public String toString() {
        return " [HotSpot]  page " + pageNumber + " link " + link + " raw " + rawLink;
    }
}
