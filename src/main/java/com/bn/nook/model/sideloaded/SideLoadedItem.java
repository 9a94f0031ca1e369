/*
 * Holds the metadata of one sideloaded book. The file path is fixed at construction, and the text
 * fields, published date and layout flag start at defaults until their setters fill them in. The
 * four yes/no properties (sample, PDF, ACSM, hidden) share one int bit field, and each setter
 * changes only its own bit. getTitle(int) builds a shortened title for display.
 */
package com.bn.nook.model.sideloaded;

import android.text.TextUtils;

import java.util.Date;

public class SideLoadedItem {
    /**
     * Bit values inside property. Each is a distinct power of two, so the flags combine; for
     * example 2 | 8 = 10 marks a hidden PDF.
     */
    private static final int PROPERTY_ACSM = 4;
    private static final int PROPERTY_HIDDEN = 8;
    private static final int PROPERTY_PDF = 2;
    private static final int PROPERTY_SAMPLE = 1;
    public static final int TYPE_SIDE_LOADED_ITEM = 5;
    private String author = "";
    private boolean mFixedLayout = false;
    private String ean = "";
    private String filePath;
    private boolean isSample;
    private String localCoverImagePath = null;
    private int property = 0;
    /**
     * Starts at the epoch (time 0), so getPublishedDate returns a Date until setPublishedDate
     * replaces it.
     */
    private Date publishedDate = new Date(0);
    private String publisher = "";
    private String soldBy = "";
    private String synopsis = "";
    private String title = "";
    private String version = null;

    public String getTitle() {
        return this.title;
    }

    public String getTitle(int i) {
        if (!TextUtils.isEmpty(this.title)) {
            // Keeps the title whole when it fits or when i is 0. Otherwise it keeps i - 3
            // characters and adds "...", so the result is exactly i long: "Pride and Prejudice"
            // (19 chars) with i = 10 gives "Pride a...". A limit of 1, 2 or below 0 on a longer
            // title gives substring a negative end, and substring throws.
            return (this.title.length() <= i || i == 0) ? this.title : this.title.substring(0, i - 3) + "...";
        }
        // Null and empty titles both come back as "" here, unlike getTitle().
        return "";
    }

    public SideLoadedItem(String filePath) {
        this.filePath = filePath;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getEan() {
        return this.ean;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getLocalCoverImagePath() {
        return this.localCoverImagePath;
    }

    public Date getPublishedDate() {
        return this.publishedDate;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public String getSoldBy() {
        return this.soldBy;
    }

    public String getSynopsis() {
        return this.synopsis;
    }

    public int getType() {
        // Same value as TYPE_SIDE_LOADED_ITEM.
        return 5;
    }

    public String getVersion() {
        return this.version;
    }

    public Boolean isACSM() {
        return Boolean.valueOf((this.property & 4) != 0);
    }

    public boolean isFixedLayout() {
        return this.mFixedLayout;
    }

    public Boolean isHidden() {
        return Boolean.valueOf((this.property & 8) != 0);
    }

    public boolean isPDF() {
        return (this.property & 2) != 0;
    }

    public Boolean isSample() {
        return Boolean.valueOf((this.property & 1) != 0);
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public void setFixedLayout(boolean fixedLayout) {
        this.mFixedLayout = fixedLayout;
    }

    public void setIsACSM(boolean acsm) {
        if (acsm) {
            this.property = 4 | this.property;
        } else {
            // -5 is ~4, so this clears only the ACSM bit; the other setters use -9, -3 and -2 the
            // same way. For example, property 10 (hidden PDF) after setIsPDF(false) becomes 10 &
            // -3 = 8.
            this.property &= -5;
        }
    }

    public void setIsHidden(boolean hidden) {
        if (hidden) {
            this.property |= 8;
        } else {
            this.property &= -9;
        }
    }

    public void setIsPDF(boolean pdf) {
        if (pdf) {
            this.property |= 2;
        } else {
            this.property &= -3;
        }
    }

    public void setIsSample(boolean sample) {
        if (sample) {
            this.property |= 1;
        } else {
            this.property &= -2;
        }
    }

    public void setLocalCoverImagePath(String localCoverImagePath) {
        this.localCoverImagePath = localCoverImagePath;
    }

    public void setPublishedDate(Date date) {
        this.publishedDate = date;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setSoldBy(String soldBy) {
        this.soldBy = soldBy;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
