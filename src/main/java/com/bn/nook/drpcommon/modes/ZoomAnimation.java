package com.bn.nook.drpcommon.modes;

import android.graphics.PointF;

/**
 * Zooms the pages from one scale to another around a point of the view. The view's own scale is
 * left alone; its listener takes the new scale when the animation ends.
 */
public class ZoomAnimation extends Animation2 {
    private final PointF center;
    private final float fromScale;
    private final float toScale;

    protected ZoomAnimation(CurlView view, float x, float y, float fromScale, float toScale) {
        super(view);
        center = new PointF(x, y);
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    public void animate() {
        renderer.zoomTo(center, fromScale, (float) (fromScale + (toScale - fromScale) * progress), null);
    }
}
