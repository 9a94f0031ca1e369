package com.bn.nook.drpcommon.modes;

import android.graphics.PointF;
import android.graphics.RectF;

import app.renrevex.BufferState;

/**
 * Stand-in for the page reader's GL page sprite (the textured page mesh that the curl renderer
 * draws and bends). No GL drawing is done here: it keeps the page's place on screen, the page
 * buffers it shows (current and next, front and back), its slots and its curl, as the curl view
 * sets and reads them.
 */
public class PageSprite {

    /** Two pages side by side (spread) rather than one. */
    public static boolean doublePage;
    /**
     * The aspect ratio (width / height) of one page's place on screen, which the renderer sets
     * when its surface or page mode changes; the page cache trims pages to it.
     */
    public static float bufferRange = 1.0f;

    /** The page number a buffer holds (-1 for none). */
    public static class PageInfo {
        public int pageNumber = -1;
    }

    public final PageInfo pageInfo = new PageInfo();
    public final PageInfo nextPageInfo = new PageInfo();
    public BufferState frontPage;
    public BufferState backPage;
    public boolean mirrored;

    private final int meshSteps;
    private final RectF bounds = new RectF();
    private int frontSlot;
    private int backSlot;
    private boolean flipped;
    private boolean backVisible = true;
    private boolean spread;
    private final PointF curlPoint = new PointF();
    private final PointF curlDirection = new PointF();
    private double curlRadius;

    public PageSprite(int meshSteps) {
        this.meshSteps = meshSteps;
    }

    public void setCurrentPage(BufferState buffer) {
        frontPage = buffer;
        pageInfo.pageNumber = buffer != null ? buffer.end : -1;
    }

    public void setNextPage(BufferState buffer) {
        backPage = buffer;
        nextPageInfo.pageNumber = buffer != null ? buffer.end : -1;
    }

    public void setFrontPage(BufferState buffer) {
        setCurrentPage(buffer);
    }

    public void setBackPage(BufferState buffer) {
        setNextPage(buffer);
    }

    public boolean isEmpty() {
        return frontPage == null;
    }

    public void setFrontSlot(int slot) {
        frontSlot = slot;
    }

    public void setBackSlot(int slot) {
        backSlot = slot;
    }

    public void setDoublePage(boolean value) {
        spread = value;
    }

    public void setFlipped(boolean value) {
        flipped = value;
    }

    public void setBackVisible(boolean value) {
        backVisible = value;
    }

    public void setPageRect(RectF rect) {
        if (rect != null) {
            bounds.set(rect);
        }
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public void setCurl(PointF point, PointF direction, double radius) {
        curlPoint.set(point);
        curlDirection.set(direction);
        curlRadius = radius;
    }

    /** Flattens the page again (no curl, not flipped). */
    public void reset() {
        curlRadius = 0.0;
        curlPoint.set(0.0f, 0.0f);
        curlDirection.set(0.0f, 0.0f);
        flipped = false;
    }

    /** Drops the page buffers. */
    public void recycle() {
        setCurrentPage(null);
        setNextPage(null);
    }

    /** Rebuilds the mesh from the bounds and curl: nothing to build without GL. */
    public void update() {
    }

    /** Uploads the buffers as textures: nothing to upload without GL. */
    public void refresh() {
    }
}
