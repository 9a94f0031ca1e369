/*
 * Draws the curl view with OpenGL ES 2.0. onSurfaceCreated compiles three shader programs, hands
 * them to CurlPage and creates seven textures. onSurfaceChanged maps the surface to a view
 * rectangle two units tall and derives the page rectangles, reporting their pixel size through
 * CurlRendererListener. onDrawFrame clears, draws the three pages given to setPages, then draws
 * the added drawables under a camera built from scroll position and zoom. Most mutators and the
 * draw pass lock the renderer, keeping that shared state consistent with a frame in progress.
 */
package com.bn.nook.reader.curlOGL;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.bn.nook.reader.activities.ReaderActivity;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.render.opengl.GlShaderUtils;
import render.TextureHolder;
import app.reader.content.NavigationManager;
import reader.theme.DebugFlags;
import reader.theme.ReaderThemeUtils;

public class CurlRenderer implements GLSurfaceView.Renderer {
    /**
     * Fractions of the view rectangle's width and height, used to inset the page rectangles and to
     * bound scrolling.
     */
    private RectF margins;

    /**
     * Both rectangles are in view coordinates and are handed out by getPageRect as pages 1 and 2.
     */
    private RectF leftPageRect;
    private RectF rightPageRect;

    /**
     * Extra pages drawn after the three fixed ones via drawContent; addPage keeps each page in it
     * at most once.
     */
    private Vector drawables;
    private ReaderActivity activity;
    private int viewWidth, viewHeight;
    /**
     * Two holders for each slot in pages plus one more; assignTextures checks this count before
     * handing them out.
     */
    private TextureHolder[] textures;
    private CurlPage[] pages;

    private int clearColor;
    private float[] mvpMatrix;
    private float[] viewMatrix;
    private float[] projectionMatrix;

    private int colorProgram;
    private int colorMatrixLoc;
    /**
     * Set when the clear colour changes, so the next frame reloads it into GL.
     */
    private boolean needsClear;
    private int texProgram;
    private int texMatrixLoc;
    private int texOnlyProgram;
    private CurlRendererListener listener;
    private float posX;
    private float posY;
    private float zoom;
    /**
     * Top is 1 and bottom -1, so RectF.height() returns -2 here. That negative height flips y in
     * screenToViewPoint and scroll, and turns margin insets into downward and upward moves.
     */
    private RectF viewRect;

    private final String colorFragmentShader = "precision mediump float;\nvarying vec4 vColor;\nvoid main() {\n  gl_FragColor = vColor;\n}\n";
    private final String colorVertexShader = "uniform mat4 uProjectionM;\nattribute vec3 aPosition;\nattribute vec4 aColor;\nvarying vec4 vColor;\nvoid main() {\n  gl_Position = uProjectionM * vec4(aPosition, 1.0);\n  vColor = aColor;\n}\n";
    /**
     * Tints the texture by the vertex colour, then mixes toward the plain vertex colour by its
     * alpha. Alpha 1 gives the tinted texture and alpha 0 the flat colour; output is always
     * opaque.
     */
    private final String texFragmentShader = "precision mediump float;\nvarying vec4 vColor;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n  gl_FragColor.rgb *= vColor.rgb;\n  gl_FragColor = mix(vColor, gl_FragColor, vColor.a);\n  gl_FragColor.a = 1.0;\n}\n";
    private final String texOnlyFragmentShader = "precision mediump float;\nvarying vec4 vColor;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n  gl_FragColor.a = 1.0;\n}\n";
    private final String texVertexShader = "uniform mat4 uProjectionM;\nattribute vec3 aPosition;\nattribute vec4 aColor;\nattribute vec2 aTextureCoord;\nvarying vec4 vColor;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uProjectionM * vec4(aPosition, 1.0);\n  vColor = aColor;\n  vTextureCoord = aTextureCoord;\n}\n";
    private final String texOnlyVertexShader = "uniform mat4 uProjectionM;\nattribute vec3 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uProjectionM * vec4(aPosition, 1.0);\n  vTextureCoord = aTextureCoord;\n}\n";

    /**
     * Program handles and uniform locations stay -1 until onSurfaceCreated fills them, and the
     * texture holders get GL ids only in createTextures.
     */
    protected CurlRenderer(ReaderActivity activity, CurlRendererListener listener) {
        zoom = 1.0f;
        clearColor = 0;
        posX = 0.0f;
        posY = 0.0f;
        texProgram = -1;
        texMatrixLoc = -1;
        margins = new RectF();
        colorProgram = -1;
        colorMatrixLoc = -1;
        texOnlyProgram = -1;
        viewRect = new RectF();
        viewMatrix = new float[16];
        mvpMatrix = new float[16];
        projectionMatrix = new float[16];

        this.activity = activity;
        this.listener = listener;
        drawables = new Vector<CurlPage>();
        pages = new CurlPage[3];
        leftPageRect = new RectF();
        rightPageRect = new RectF();
        textures = new TextureHolder[7];
        // Two texture sides for each of the three pages, and one more:
        for (int i = 0; i < textures.length; i++) {
            textures[i] = new TextureHolder();
        }
    }

    /**
     * Limits a scroll position in place. Each axis uses the span left after margins: when that
     * span divided by zoom exceeds 1, the position is clamped between the scaled view edges inset
     * by the margins, otherwise the opposite comparisons apply. Example with zero margins: at zoom
     * 0.5, y is held between -0.5 and 0.5; at zoom 1 both bounds are 0, so y is pinned at 0.
     */
    private void clampPoint(final PointF point) {
        final float top_margin = margins.top / 1.0f;
        final float y_bound_top = 1.0f - margins.top - margins.bottom;
        if (y_bound_top / zoom > 1.0f) {
            if (point.y > viewRect.top*(1.0f - zoom) + top_margin * viewRect.height()) {
                point.y = viewRect.top*(1.0f - zoom) + margins.top * viewRect.height();
            } else if (point.y < viewRect.bottom*(1.0f - zoom) - margins.bottom * viewRect.height()) {
                point.y = viewRect.bottom*(1.0f - zoom) - margins.bottom * viewRect.height();
            }
        } else {
            if (point.y < viewRect.top*(1.0f - zoom) + top_margin * viewRect.height()) {
                point.y = viewRect.top*(1.0f - zoom) + margins.top * viewRect.height();
            } else if (point.y > viewRect.bottom*(1.0f - zoom) - margins.bottom * viewRect.height()) {
                point.y = viewRect.bottom*(1.0f - zoom) - margins.bottom * viewRect.height();
            }
        }

        final float bottom_margin = margins.right / 1.0f;
        final float x_bound_bottom = 1.0f - margins.right - margins.left;
        // The x axis follows the same scheme, using the right and left margins and the view width.
        if (x_bound_bottom / zoom > 1.0f) {
            if (point.x > viewRect.right*(1.0f - zoom) - bottom_margin * viewRect.width()) {
                point.x = viewRect.right*(1.0f - zoom) - margins.right * viewRect.width();
            } else if (point.x < viewRect.left*(1.0f - zoom) + margins.left * viewRect.width()) {
                point.x = viewRect.left*(1.0f - zoom) + margins.left * viewRect.width();
            }
        } else {
            if (point.x < viewRect.right*(1.0f - zoom) - bottom_margin * viewRect.width()) {
                point.x = viewRect.right*(1.0f - zoom) - margins.right * viewRect.width();
            } else if (point.x > viewRect.left*(1.0f - zoom) + margins.left * viewRect.width()) {
                point.x = viewRect.left*(1.0f - zoom) + margins.left * viewRect.width();
            }
        }

    }


    /**
     * Needs a current GL context, so it runs from onSurfaceCreated. Each holder gets a
     * linear-filtered, edge-clamped texture id and its own index. Clamp-to-edge wrapping is also
     * required for non-power-of-two textures in OpenGL ES 2.0.
     */
    private void createTextures() {
        int[] tex = new int[textures.length];
        GLES20.glGenTextures(textures.length, tex, 0);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[i]);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            textures[i].textureId = tex[i];
            textures[i].index = i;
        }
    }


    private synchronized void updateViewMatrix(float x, float y, float zoom) {
        final float eye = 5.675f;
        // The camera sits above (x, y) looking straight down the z axis. Under the orthographic
        // projection, its height moves content within the 0.1 to 100 depth range rather than
        // scaling it.
        Matrix.setLookAtM(viewMatrix, 0, x, y, eye*zoom, x, y, 0.1f, 0, 1, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    private boolean updatePageRects() {
        if (DebugFlags.enabled) {
            com.bn.nook.cloud.iface.Log.d("CurlRenderer","updatePageRects: mViewRect size = " + viewRect.width()+"x" + viewRect.height());
        }

        // Nothing is updated and the listener is not called until onSurfaceChanged has given the
        // view a size.
        if (viewRect.width() == 0 || viewRect.height() == 0) {
            return false;
        }

        // The right page starts as the whole view inset by the margins.
        rightPageRect.set(viewRect);
        rightPageRect.left += (viewRect.width() * margins.left);
        rightPageRect.right -= (viewRect.width() * margins.right);
        rightPageRect.top += (viewRect.height() * margins.top);
        rightPageRect.bottom -= (viewRect.height() * margins.bottom);
        leftPageRect.set(rightPageRect);
        // Single-page mode shifts the left page one page width to the left, off screen. Dual-page
        // mode splits the inset area into two halves.
        if (!NavigationManager.Defaults.dualPage) {
            leftPageRect.offset(-1.0f * rightPageRect.width(), 0.0f);
        } else {
            leftPageRect.right = (leftPageRect.right + leftPageRect.left) / 2.0F;
            rightPageRect.left = leftPageRect.right;
        }

		// Converts view units to pixels. With view width 1.2, viewWidth 600 and a page 0.6 wide,
		// 0.6 * 600 / 1.2 = 300 pixels. For height, both heights are negative, so the result stays
		// positive.
		final int viewPixelWidth = (int)( rightPageRect.width() * viewWidth / viewRect.width());
		final int viewPixelHeight = (int)( rightPageRect.height() * viewHeight / viewRect.height());
	
		listener.onPageSizeChanged(viewPixelWidth, viewPixelHeight);
		
        return true;
    }

    /**
     * Earlier copies are removed first, so the page appears once, at the end of the draw order.
     */
    protected synchronized void addPage(CurlPage page) {
        removePage(page);
        drawables.add(page);
    }

    /**
     * All three slots must be non-null, because assignTextures and onDrawFrame dereference every
     * one.
     */
    protected synchronized void setPages(CurlPage left, CurlPage right, CurlPage tempPage) {
        pages[0] = left;
        pages[1] = right;
        pages[2] = tempPage;
        assignTextures();
    }

    protected synchronized void resetScroll() {
        posX = 0.0f;
        posY = 0.0f;
    }

    protected synchronized void clearPages() {
        // Only the extra drawables are dropped; the three pages from setPages are still drawn.
        drawables.clear();
        needsClear = true;
    }

    /**
     * Returns the live rectangles, which updatePageRects changes in place; any value other than 1
     * or 2 gives null.
     */
    protected RectF getPageRect(int page) {
        if (page == 1) {
            return leftPageRect;
        }
        if (page == 2) {
            return rightPageRect;
        }
        return null;
    }

    protected void assignTextures() {
        // Pages get textures 0-1, 2-3 and 4-5, and the seventh holder goes to no page here.
        if (2 * pages.length + 1 != textures.length) {
            return;
        }
        for (int i = 0; i < pages.length; i++) {
            pages[i].frontTexture = textures[i * 2 + 0];
            pages[i].backTexture = textures[i * 2 + 1];
        }
    }

    protected synchronized void removePage(CurlPage page) {
        // Vector.remove drops one occurrence per call, so the loop runs until none remain.
        while (drawables.remove(page)) {
        }
    }

    protected boolean scroll(float deltaX, float deltaY) {
        // Converts a pixel delta to view units scaled by zoom. On a 600-pixel-wide surface with
        // view width 1.2 and zoom 1, a 100-pixel drag moves 0.2.
        deltaX = deltaX / viewWidth * viewRect.width() * zoom;
        deltaY = deltaY / viewHeight * viewRect.height() * zoom;
        PointF newScroll = new PointF(posX + deltaX, posY + deltaY);
        clampPoint(newScroll);
        // Reports whether clamping left any movement, so callers can skip redrawing a scroll that
        // hit the bounds.
        boolean returnValue = (posX != newScroll.x || posY != newScroll.y);
        posX = newScroll.x;
        posY = newScroll.y;
        return returnValue;
    }

    protected synchronized void setClearColor(int color) {
        clearColor = color;
        needsClear = true;
    }

    protected synchronized void setZoom(float zoomm) {
        // Takes effect at the next frame through updateViewMatrix; the current scroll position is
        // not re-clamped.
        zoom = zoomm;
    }


    protected synchronized boolean refreshPages() {
        // Pushes the frame delay and clear colour into CurlPage's shared settings, then returns
        // false while the view still has no size.
        CurlPage.setFrameDelay(NavigationManager.Defaults.dualPage ? 1.0 : 0.20000000298023224);
        CurlPage.setClearColor(clearColor);
        return updatePageRects();
    }
    /**
     * Maps point's screen coordinates (relative to screen) to point's
     * view coordinates (relative to view.) See getPageRect().
     *
     */
    protected void screenToViewPoint(PointF point) {
        point.x = viewRect.left + viewRect.width() * point.x / viewWidth;
        // Because height() is negative here, y = 0 maps to 1 and y = viewHeight maps to 1 + (-2) =
        // -1.
        point.y = viewRect.top - -1.0F * viewRect.height() * point.y / viewHeight;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The listener runs before the lock is taken, so it can change renderer state for this
        // same frame.
        listener.onFrameStart();
        synchronized (this) {
            if (needsClear) {
                GLES20.glClearColor((float) Color.red(clearColor) / 255,
                        (float) Color.green(clearColor) / 255,
                        (float) Color.blue(clearColor) / 255,
                        (float) Color.alpha(clearColor) / 255);
                needsClear = false;
            }

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            for (CurlPage page : pages) {
                page.draw();
            }

            // Draw "static" drawables.
            updateViewMatrix(posX, posY, zoom);
            // The textured program is bound and given the current camera matrix before the extra
            // drawables draw.
            GLES20.glUseProgram(texProgram);
            GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, mvpMatrix, 0);

            for (int i = 0; i < drawables.size(); i++) {
                ((CurlPage) drawables.get(i)).drawContent();
            }

            // The colour program also gets the camera matrix, then no program is left bound.
            GLES20.glUseProgram(colorProgram);
            GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, mvpMatrix, 0);
            GLES20.glUseProgram(0);
        }
    }
 
 
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (DebugFlags.enabled) {
            com.bn.nook.cloud.iface.Log.d("CurlRenderer","onSurfaceChanged: " + width+"x"+height);
        }
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        // An 800x600 surface gives ratio 1.333, so view x runs from -1.333 to 1.333 while y runs
        // from 1 down to -1.
        final float ratio = (float) width / height;
        viewRect.top = 1.0f;
        viewRect.bottom = -1.0f;
        viewRect.left = -ratio;
        viewRect.right = ratio;
        // This must come after viewWidth, viewHeight and viewRect are set, since the pixel
        // conversion divides by them.
        updatePageRects();
        Matrix.orthoM(projectionMatrix, 0, viewRect.left, viewRect.right, viewRect.bottom, viewRect.top, 0.1f, 100f);
        Matrix.setIdentityM(viewMatrix, 0);       
        GLES20.glUseProgram(texProgram);
        // Loads the bare projection; onDrawFrame replaces it each frame with projection times
        // view.
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, projectionMatrix, 0);
        GLES20.glUseProgram(colorProgram);
        GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, projectionMatrix, 0);
		
        // Any pending message 24 is cancelled before a fresh one is sent, so only one stays
        // queued.
        activity.cancelMessages(24);
        activity.sendHandlerMessage(24, 0, 0, null);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs for each new GL context, so programs and textures are rebuilt here, and the clear
        // colour is reset from the current theme.
        clearColor = ReaderThemeUtils.getThemeColor(activity.getUserPreferences().getCurrentTheme());
        texProgram = GlShaderUtils.createProgram(texVertexShader, texFragmentShader);
         texMatrixLoc = GLES20.glGetUniformLocation(texProgram, "uProjectionM");
        texOnlyProgram = GlShaderUtils.createProgram(texOnlyVertexShader, texOnlyFragmentShader);
        colorProgram = GlShaderUtils.createProgram(colorVertexShader, colorFragmentShader);
        colorMatrixLoc = GLES20.glGetUniformLocation(colorProgram, "uProjectionM");
        CurlPage.setPrograms(texProgram, texOnlyProgram, colorProgram);  
        GLES20.glClearColor((float) Color.red(clearColor) / 255,
                (float) Color.green(clearColor) / 255,
                (float) Color.blue(clearColor) / 255,
                (float) Color.alpha(clearColor) / 255);
        // With depth test, culling and blending off, later draws paint over earlier ones in call
        // order.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        createTextures();       
        // onSurfaceReady fires only after the programs and textures exist.
        listener.onSurfaceReady();          
    }
 

    // Renderer callbacks:
    public static interface CurlRendererListener {
        public abstract void onSurfaceReady();
        /**
         * Called from updatePageRects with the page size in pixels.
         */
        public abstract void onPageSizeChanged(int width, int height);
        public abstract void onFrameStart();
    }
 }
