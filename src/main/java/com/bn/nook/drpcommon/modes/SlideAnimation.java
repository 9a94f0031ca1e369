/*
 * Moves the page curl point in a straight line from an anchor to a target over 300 ms, feeding
 * each point to the view.
 */
package com.bn.nook.drpcommon.modes;

import android.graphics.RectF;

public class SlideAnimation extends Animation2
{
    private int direction;
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    protected SlideAnimation(CurlView view, float anchorX, float anchorY, float targetX, float targetY, int direction)
    {
        super(view, 300L);
        setUp(anchorX, anchorY, targetX, targetY, direction);
    }

    // Skips ahead in frames when the drag already started close to the target.
    private void setUp(float anchorX, float anchorY, float targetX, float targetY, int direction)
    {
        if(view.getViewMode() != 1)
        {
            // The closer anchorX already is to targetX, the larger the starting frame. Example:
            // targetX 100 and anchorX 150 give range 200, distance 50, percent 0.75 and frame
            // (int)(0.75 × 16) = 12.
            float fromLeft = Math.abs(targetX) * 2.0F;
            float amount = Math.abs(anchorX - targetX);
            if(amount < fromLeft)
            {
                float percent = 1.0F - amount / fromLeft;
                frame = (int)(percent * frameDelay);
            }
        } else
        {
            // In view mode 1 the distance runs to targetX or page 2's left edge, whichever is
            // larger, and is measured against page 2's width.
            RectF bounds = renderer.getPageRect(2);
            float pageWidth = bounds.width();
            float bookStart = bounds.left;
            float fromLeft = targetX < bookStart ? bookStart : targetX;
            float amount = Math.abs(anchorX - fromLeft);
            if(amount < pageWidth)
            {
                float percent = 1.0F - amount / pageWidth;
                frame = (int)(percent * frameDelay);
            }
        }
        startX = anchorX;
        startY = anchorY;
        endX = targetX;
        endY = targetY;
        this.direction = direction;
    }

    @Override
    public void animate()
    {
        // The path is linear in progress, so any interpolator set on the animation shapes the
        // speed along it.
        float x = startX + (endX - startX) * (float)progress;
        float y = startY + (endY - startY) * (float)progress;
        view.setCurlPosition(x, y);
    }

    protected int getDirection()
    {
        return direction;
    }
}
