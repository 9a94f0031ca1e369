package com.bn.nook.reader.curlOGL;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import render.TextureHolder;

/**
 * Stand-in for the book reader's GL curl page (the textured page mesh that CurlRenderer draws and
 * bends). No GL drawing is done here: it keeps the page's rect, the page bitmaps on its front and
 * back, whether it is flipped or curling, and the last curl the view applied, as CurlView sets
 * them; the renderer's shared programs, clear colour and frame delay are kept too.
 */
public class CurlPage {

    private static int texProgram;
    private static int texOnlyProgram;
    private static int colorProgram;
    private static int clearColor;
    private static double frameDelay;

    /** The textures of the page's two sides, handed out by the renderer. */
    public TextureHolder frontTexture;
    public TextureHolder backTexture;

    private final Context context;
    private final int meshCount;
    private final String tag;
    private final RectF pageRect = new RectF();
    private Object frontBitmap;
    private Object backBitmap;
    private boolean flipped;
    private boolean curling;
    private final PointF curlPoint = new PointF();
    private final PointF curlDirection = new PointF();
    private double curlRadius;

    /** The page belongs to the reader that shows it; meshCount is the curl mesh's resolution. */
    public CurlPage(Context context, int meshCount, String tag) {
        this.context = context;
        this.meshCount = meshCount;
        this.tag = tag;
    }

    public static void setPrograms(int tex, int texOnly, int color) {
        texProgram = tex;
        texOnlyProgram = texOnly;
        colorProgram = color;
    }

    public static void setClearColor(int color) {
        clearColor = color;
    }

    public static void setFrameDelay(double delay) {
        frameDelay = delay;
    }

    public void setPageRect(RectF rect) {
        if (rect != null) {
            pageRect.set(rect);
        }
    }

    /** The page bitmap (the reader's BitWrapper) shown on the front. */
    public void setFrontBitmap(Object bitmap) {
        frontBitmap = bitmap;
    }

    public void setBackBitmap(Object bitmap) {
        backBitmap = bitmap;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setCurling(boolean curling) {
        this.curling = curling;
    }

    /** The curl passes through the point, along the direction, with the given radius. */
    public void applyCurl(PointF point, PointF direction, double radius) {
        curlPoint.set(point);
        curlDirection.set(direction);
        curlRadius = radius;
        curling = true;
    }

    public void clearCurlState() {
        curlPoint.set(0f, 0f);
        curlDirection.set(0f, 0f);
        curlRadius = 0;
        curling = false;
    }

    /** The page lies flat again, showing its front. */
    public void reset() {
        clearCurlState();
        flipped = false;
    }

    public void release() {
        reset();
        frontBitmap = null;
        backBitmap = null;
    }

    /** Draws the page mesh; the stand-in draws nothing. */
    public void draw() {
    }

    /** Draws what lies on the page (note icons and the like); the stand-in draws nothing. */
    public void drawContent() {
    }
}
