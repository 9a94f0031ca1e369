package com.bn.nook.drpcommon.components.gl.scrubber;

import android.content.Context;
import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;

import app.scrubber.ScrubberController;
import pages.PageItem;

/**
 * Stand-in for the page reader's GL scrubber renderer (a strip of page thumbnails drawn on its own
 * thread into the scrubber's surface). It draws nothing and starts no thread: it keeps the strip's
 * pages and page model, and its position in pages (offset), which scrolling, flinging and
 * scrollToPage move and which tells the current page and the page under a tap.
 */
public class ShadowScrubberRenderer {

    /** View width over height: a full-width drag moves the offset by 1.65 / aspectRatio pages. */
    public float aspectRatio = 1.0f;
    public boolean pageSnapping = true;

    private final SurfaceTexture surface;
    private final List<PageItem> pages = new ArrayList<>();
    private ScrubberController pageModel;
    private float offset;
    private float targetOffset = -1.0f;
    private float velocity;
    private long frameTime;
    private boolean inertial;
    private boolean paused;
    private boolean stopRequested;
    private boolean reverseOrder;
    private int darkness;

    public ShadowScrubberRenderer(SurfaceTexture surface, Context context) {
        this.surface = surface;
    }

    /** Would start the drawing thread: nothing to draw here. */
    public void start() {
    }

    public void onSurfaceChanged(int width, int height) {
        if (height > 0) {
            aspectRatio = (float) width / height;
        }
    }

    public synchronized void resetState() {
        pages.clear();
        offset = 0.0f;
        targetOffset = -1.0f;
        velocity = 0.0f;
    }

    public synchronized void addPage(PageItem page) {
        pages.add(page);
    }

    public void setPageModel(ScrubberController model) {
        pageModel = model;
    }

    public ScrubberController getPageModel() {
        return pageModel;
    }

    public synchronized float getOffset() {
        return offset;
    }

    public synchronized void setTargetOffset(float value, boolean immediate) {
        targetOffset = clamp(value);
        offset = targetOffset;
    }

    public synchronized void resetTargetOffset() {
        targetOffset = -1.0f;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void setFrameTime(long nanos) {
        frameTime = nanos;
    }

    public void setInertial(boolean inertial) {
        this.inertial = inertial;
    }

    public synchronized void scrollToPage(int page, boolean immediate) {
        setTargetOffset(page, immediate);
    }

    public synchronized int currentPage() {
        return Math.round(offset);
    }

    /** The page under x in a view of the given width: the current page sits in the middle. */
    public synchronized float findPageAt(float x, int width) {
        return clamp(offset + (x / width - 0.5f) * 1.65f / aspectRatio);
    }

    public void resetDarkness(int pageMode) {
        darkness = pageMode;
    }

    public void setReverseOrder(boolean reverse) {
        reverseOrder = reverse;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setStopRequested(boolean stop) {
        stopRequested = stop;
    }

    private float clamp(float value) {
        return Math.max(0.0f, Math.min(Math.max(pages.size() - 1, 0), value));
    }
}
