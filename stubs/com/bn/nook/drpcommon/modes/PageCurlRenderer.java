package com.bn.nook.drpcommon.modes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the page reader's GL page-curl renderer. It draws no pages: each frame clears to
 * the clear colour and steps the running animation. It keeps the geometry the curl view asks for:
 * the view size, margins and one- or two-page mode (the page rects), the zoom and the page point
 * at the view's centre, and maps points and rects between page space (view pixels at zoom 1,
 * or 0..1 within a page's bounds) and the screen.
 */
public class PageCurlRenderer implements GLSurfaceView.Renderer {

    public interface Listener {
        void onPageSizeChanged(int width, int height);

        void onRendererReset();

        /** Called once a frame so that the running animation takes its next step. */
        void onAnimationStop();
    }

    private final Listener listener;
    private final List<PageSprite> pages = new ArrayList<>();
    private final RectF margins = new RectF();
    private final RectF pageBounds = new RectF();
    private final PointF center = new PointF();
    private int viewWidth;
    private int viewHeight;
    private int mode = 1;
    private boolean singlePage;
    private float zoom = 1.0f;
    private float velocity;
    private int flipDirection;
    private boolean curling;
    private boolean mirrored;
    private int clearColor = Color.WHITE;
    private CurlMesh drawer;

    public PageCurlRenderer(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        listener.onRendererReset();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        synchronized (this) {
            viewWidth = width;
            viewHeight = height;
            center.set(width / 2.0f, height / 2.0f);
            updatePageAspect();
        }
        listener.onPageSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(Color.red(clearColor) / 255.0f, Color.green(clearColor) / 255.0f,
                Color.blue(clearColor) / 255.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        listener.onAnimationStop();
    }

    /** Page 1 is the left page, 2 the right one; drawn one page at a time both are the whole page area. */
    public synchronized RectF getPageRect(int page) {
        RectF area = new RectF(margins.left, margins.top, viewWidth - margins.right, viewHeight - margins.bottom);
        if (mode == 2 && !singlePage) {
            float middle = area.centerX();
            if (page == 1) {
                area.right = middle;
            } else {
                area.left = middle;
            }
        }
        return area;
    }

    public synchronized RectF getMargins() {
        return new RectF(margins);
    }

    /** Returns whether the margins changed. */
    public synchronized boolean setMargins(float left, float top, float right, float bottom) {
        if (margins.left == left && margins.top == top && margins.right == right && margins.bottom == bottom) {
            return false;
        }
        margins.set(left, top, right, bottom);
        return true;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
        updatePageAspect();
    }

    /** Content that forbids spreads is drawn one page at a time whatever the mode. */
    public synchronized void setSinglePageMode(boolean singlePage) {
        this.singlePage = singlePage;
        updatePageAspect();
    }

    /** A page's place is the view, or half its width when two pages show side by side. */
    private void updatePageAspect() {
        if (viewWidth > 0 && viewHeight > 0) {
            PageSprite.bufferRange = (mode == 2 && !singlePage ? viewWidth / 2.0f : viewWidth) / viewHeight;
        }
    }

    public synchronized void setPageBounds(float left, float top, float right, float bottom, boolean animate) {
        pageBounds.set(left, top, right, bottom);
    }

    public synchronized void setPages(PageSprite left, PageSprite right, PageSprite back) {
        pages.clear();
        pages.add(left);
        pages.add(right);
        pages.add(back);
    }

    public synchronized void addPage(PageSprite page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
    }

    public synchronized void removePage(PageSprite page) {
        pages.remove(page);
    }

    public synchronized void clear() {
        pages.clear();
    }

    /** Back to zoom 1 with the view's centre on the page centre. */
    public synchronized void reset() {
        zoom = 1.0f;
        center.set(viewWidth / 2.0f, viewHeight / 2.0f);
    }

    public synchronized void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void setFlipDirection(int direction) {
        flipDirection = direction;
    }

    public void setCurling(boolean curling) {
        this.curling = curling;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setDrawer(CurlMesh drawer) {
        this.drawer = drawer;
    }

    public void setClearColor(int color) {
        clearColor = color;
    }

    /** The page point at the view's centre. */
    public synchronized PointF getPagePoint(RectF paddings) {
        return new PointF(center.x, center.y);
    }

    public synchronized PointF getCurlCenter() {
        return new PointF(center.x, center.y);
    }

    public PointF getCenterPoint(RectF paddings) {
        return new PointF(paddings.centerX(), paddings.centerY());
    }

    public synchronized void setCurlPointRaw(PointF point) {
        center.set(point);
    }

    public synchronized void setCurlPoint(PointF point) {
        center.set(point);
    }

    public synchronized void setCurlPointWithin(PointF point, RectF bounds) {
        center.set(point);
        clampCenter(bounds);
    }

    public synchronized void dragBy(float distanceX, float distanceY, PointF unused, RectF paddings) {
        center.offset(distanceX / zoom, distanceY / zoom);
        clampCenter(paddings);
    }

    /** 0: the window is at the page's left edge, 1: at its right edge, 2: room on both sides. */
    public synchronized int hitTestPage(PointF unused, RectF paddings) {
        float half = viewWidth / 2.0f / zoom;
        if (center.x - half <= paddings.left) {
            return 0;
        }
        if (center.x + half >= paddings.right) {
            return 1;
        }
        return 2;
    }

    /** A screen point to page space, in place. */
    public synchronized void toPageCoords(PointF point) {
        point.set(center.x + (point.x - viewWidth / 2.0f) / zoom, center.y + (point.y - viewHeight / 2.0f) / zoom);
    }

    /** A point given 0..1 within bounds to the screen. */
    public synchronized PointF pageToScreen(PointF point, RectF bounds) {
        float x = bounds.left + point.x * bounds.width();
        float y = bounds.top + point.y * bounds.height();
        return new PointF((x - center.x) * zoom + viewWidth / 2.0f, (y - center.y) * zoom + viewHeight / 2.0f);
    }

    /** A screen point to 0..1 within bounds. */
    public synchronized PointF screenToPage(RectF bounds, PointF point) {
        PointF page = new PointF(point.x, point.y);
        toPageCoords(page);
        return new PointF((page.x - bounds.left) / bounds.width(), (page.y - bounds.top) / bounds.height());
    }

    /** A rect given 0..1 within bounds to the screen. */
    public RectF mapRect(RectF rect, RectF bounds) {
        PointF topLeft = pageToScreen(new PointF(rect.left, rect.top), bounds);
        PointF bottomRight = pageToScreen(new PointF(rect.right, rect.bottom), bounds);
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /** Zooms from one scale to another, keeping the page point under the focus where it is. */
    public synchronized void zoomTo(PointF focus, float fromScale, float toScale, RectF bounds) {
        float offsetX = focus.x - viewWidth / 2.0f;
        float offsetY = focus.y - viewHeight / 2.0f;
        float pageX = center.x + offsetX / fromScale;
        float pageY = center.y + offsetY / fromScale;
        zoom = toScale;
        center.set(pageX - offsetX / toScale, pageY - offsetY / toScale);
        clampCenter(bounds);
    }

    /** As zoomTo within the page; at the item's own scale the view centres on the item. */
    public synchronized void zoomToItem(PointF focus, float fromScale, float toScale, RectF paddings, PointF itemCenter,
            float itemScale) {
        zoomTo(focus, fromScale, toScale, paddings);
        if (toScale == itemScale && itemCenter != null) {
            center.set(itemCenter);
        }
    }

    private void clampCenter(RectF bounds) {
        if (bounds != null) {
            center.x = Math.max(bounds.left, Math.min(bounds.right, center.x));
            center.y = Math.max(bounds.top, Math.min(bounds.bottom, center.y));
        }
    }
}
