/*
 * Holds one page's image, thumbnail, name and source with its articles, region groups and hot
 * spots. The hot spot and region group getters return the live lists and replace a null list with
 * an empty LinkedList first. PageLink classifies a link string by its form when it is constructed.
 */
package reader.model;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.drp.ImageUtils;

@SuppressLint("UseValueOf")
public class Page2 {
    private String
            imageUrl,
            name,
            source,
            thumbUrl;

    private List
            articles = new ArrayList(10),
            regionGroups = new ArrayList(10),
            hotSpots = new ArrayList(15);

    /**
     * Stamped with the creation time in milliseconds; setTimestamp can replace it.
     */
    private Long timestamp = new Long(System.currentTimeMillis());

    private int pageNumber = -1;

    public void addHotSpot(HotSpot hotSpot) {
        if (hotSpots == null)
            hotSpots = new LinkedList();

        hotSpots.add(hotSpot);
    }

    public List<PageLink> getArticles() {
        return articles;
    }

    /**
     * Reads only the thumbnail's dimensions through ImageUtils and returns width over height, e.g.
     * 600 by 800 gives 0.75; a zero height gives infinity or NaN under float division rather than
     * an exception.
     */
    public float getImageRatio() {
        BitmapFactory.Options options = ImageUtils.getBitmapOptions(getThumbUrl());
        return (float)options.outWidth / (float)options.outHeight;
    }

    public List<List<HotSpotRegion>> getRegionGroups() {
        if (regionGroups == null)
            regionGroups = new LinkedList();

        return regionGroups;
    }

    public List<HotSpot> getHotSpots() {
        if (hotSpots == null)
            hotSpots = new LinkedList();

        return hotSpots;
    }

    public String getName() {
        return this.name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSource() {
        return source;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setArticles(List<PageLink> aL) {
        articles = aL;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String toString() {
        return " [PAGE] " + pageNumber + " image " + imageUrl + " thumb " + thumbUrl;
    }

    /**
     * Inner rather than static, so each PageLink needs an enclosing Page2 instance.
     */
    public class PageLink {
        private String url;
        private int
                index,
                number;
        // 0 page number, 1 other local link, 2 http link
        public int linkType;

        /**
         * A url starting with http is type 2; otherwise a whole integer such as 12 is type 0 with
         * number 12, and anything else, such as chapter2, is type 1. A null url throws
         * NullPointerException, and a later setUrl does not reclassify.
         */
        public PageLink(String url) {
            if ( url.startsWith("http") ) {
                this.linkType = 2;
            } else {
                try {
                    this.number = Integer.parseInt(url);
                    this.linkType = 0;
                } catch (NumberFormatException e) {
                    this.linkType = 1;
                }
            }
            this.url = url;
        }

        public int getIndex() {
            return index;
        }

        public String getUrl() {
            return url;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
