/*
 * Tracks whether the latest pinch step enlarged the view. When the pinch ends, and only if that
 * last step enlarged it, passes the gesture's focus point and the owning gallery to
 * TouchHelper.checkImageTap.
 */
package com.bn.nook.reader.swipe;

import android.view.ScaleGestureDetector;

import com.bn.nook.reader.util.TouchHelper;

/*package */class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener 
{
    boolean scaledUp;

    final SwipeGallery gallery;

    ///////////////////////////////////////////////////////////////////////////////////
    ScaleListener(SwipeGallery pGallery)
    {
        gallery = pGallery;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // Overwritten on every scale event, so only the last step's direction counts; a factor of
        // exactly 1 counts as not scaled up.
        scaledUp = detector.getScaleFactor() > 1;

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        if(scaledUp)
            TouchHelper.checkImageTap(detector.getFocusX(), detector.getFocusY(), gallery);
    }
}
