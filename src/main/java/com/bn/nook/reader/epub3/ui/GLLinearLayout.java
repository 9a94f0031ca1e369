/*
 * A LinearLayout whose draw pass paints its children into a canvas supplied by a CanvasHolder,
 * scaled to that canvas's width, and not into the canvas Android passes in; setViewToGLRenderer
 * must be called before the first draw.
 */
package com.bn.nook.reader.epub3.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import epub.CanvasHolder;

public class GLLinearLayout extends LinearLayout
{
    private CanvasHolder canvasHolder;
    
    public GLLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GLLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Canvas hardwareCanvas = canvasHolder.getCanvas();
        if (hardwareCanvas != null)
        {
            // scale it
            float scaleRatio = (float)hardwareCanvas.getWidth() / (float)canvas.getWidth();
    
            // Example: a 2048-pixel-wide holder canvas and a 1024-pixel view canvas give a ratio
            // of 2.0, so the layout fills the holder canvas.
            hardwareCanvas.scale(scaleRatio, scaleRatio);
            super.draw(hardwareCanvas);
        }
        // Runs even when the holder had no canvas, so the holder is invalidated after every draw
        // call.
        canvasHolder.invalidateCanvas();
    }

    public void setViewToGLRenderer(CanvasHolder glRenderer)
    {
        this.canvasHolder = glRenderer;
    }
}
