/*
 * Geometry helpers for two-finger gestures, plus hit tests for taps against the reader's bookmark
 * region and the current page's image regions. A tap on an image is logged, its file is dumped, an
 * expand-image count is recorded, and a full-screen image view opens with the region's bounds. The
 * method then returns true; a false result means no region was hit.
 */
package com.bn.nook.reader.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.lorvoro.usage.AnalyticsManager;

import reader.theme.DebugFlags;
import app.reader.video.ImageRegion;
import reader.content.PageVideos;

import java.util.Iterator;
import java.util.Vector;

public abstract class TouchHelper {

    public static PointF midPoint(MotionEvent e) {
        // Uses pointer indexes 0 and 1, so the event needs at least two pointers. Fingers at
        // (100,200) and (300,400) give the midpoint (200,300).
        float x = e.getX(0) + e.getX(1);
        float y = e.getY(0) + e.getY(1);
        return new PointF(x/2, y/2);
    }

    public static float distance(float x, float y) {
        // Euclidean length of the vector: distance(3,4) is 5.
        return (float)Math.sqrt((x * x) + (y * y));
    }

    public static float spacing(MotionEvent e) {
        // Distance between the first two pointers: (0,0) and (30,40) give 50.
        return distance(e.getX(0)-e.getX(1), e.getY(0)-e.getY(1));
    }

    /** The touch falls inside the reader's bookmark region, the corner the ribbon stands in. */
    public static boolean isTouchInside(float x, float y, View view) {
        ReaderActivity reader = ReaderActivity.fromView(view);
        View region = reader == null ? null : reader.getBookmarkRegion();
        // With no activity for the view or no bookmark view, the touch never counts as inside.
        if (region == null) {
            return false;
        }
        // Bounds come from getLeft/getTop etc., which are relative to the region's parent, so x
        // and y must be in that space. Left and top are inclusive, right and bottom exclusive.
        return x >= region.getLeft() && x < region.getRight() && y >= region.getTop() && y < region.getBottom();
    }

    public static boolean checkImageTap(float x, float y, View view) {
        // Passing null makes checkImageTapIn look up the current page layout itself.
        return checkImageTapIn(x, y, view, null);
    }

    public static boolean checkImageTapIn(float x, float y, View view, PageVideos pageVideos) {
        ReaderActivity reader = ReaderActivity.fromView(view);
        // Falls back to the presenter's page layout; a missing activity or presenter leaves this
        // null, and the method returns false.
        if (pageVideos == null)
            pageVideos = reader == null || reader.getReaderPresenter() == null ? null : reader.getReaderPresenter().getPageLayout();
        if (pageVideos != null) {
            Vector<ImageRegion> vector = pageVideos.getAnnotations();
            if (vector != null) {

                Iterator iterator = vector.iterator();
                // Acts as while (hasNext); regions are tested in vector order, and the first hit
                // wins.
                do {
                    if (!iterator.hasNext())
                        break;
                    ImageRegion imageRegion = (ImageRegion)iterator.next();
                    int xOffset = imageRegion.getLeft();
                    int yOffset = imageRegion.getTop();
                    // x and y are truncated to int before the half-open test. A region with left
                    // 10 and width 50 accepts 10 up to 59.9 (truncated to 59), while 60.0 misses.
                    if (((int) x >= xOffset) && ((int)x < xOffset + imageRegion.getWidth()) // check x
                            && ((int)y >= yOffset) && ((int)y < yOffset + imageRegion.getHeight())) {  // check y
                        if (DebugFlags.debugEnabled)
                            Log.v("TouchHelper", " [READER] [Image Tap] " + imageRegion.getImagePath());
                        // The file is dumped and the count recorded before the full-screen view is
                        // started with the region's path and bounds.
                        ReaderHelper.dumpImageFile(imageRegion.getImagePath());
                        AnalyticsManager.getInstance().contentConsumedData.incrementExpandImageCount();
                        ReaderHelper.startFullScreenImageActivity(imageRegion.getImagePath(),
                                imageRegion.getLeft(),
                                imageRegion.getTop(),
                                imageRegion.getWidth(),
                                imageRegion.getHeight());
                        return true;
                    }
                } while(true);
            }
        }
        // Reached when there is no layout, no annotation vector, or no region containing the
        // point.
        return false;
    }
}
