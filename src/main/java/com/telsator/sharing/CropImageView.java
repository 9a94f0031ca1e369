/*
 * Image view that overlays a movable, resizable crop rectangle and routes touches to it. attachTo
 * must run before touches have any effect: it creates a CropRegion at the anchor's screen position
 * and centres an initial rectangle in the anchor's visible area. onDraw paints the region over the
 * image. onTouchEvent hit-tests on down to pick move or grow mode, forwards per-event move deltas,
 * and clears the mode on up.
 */
package com.telsator.sharing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telsator.util.DisplayUtils;
import com.telsator.util.ScreenOrientation;

/**
 * Responsible for the cropping action.
 */

public class CropImageView extends ImageView {

    // Edge flags of a hit mode, combined with CropRegion.HIT_MODE_UNKNOWN
    static final int HIT_MODE_GROW_LEFT_EDGE = 0x02;
    static final int HIT_MODE_GROW_RIGHT_EDGE = 0x04;
    static final int HIT_MODE_GROW_TOP_EDGE = 0x08;
    static final int HIT_MODE_GROW_BOTTOM_EDGE = 0x10;

    private CropRegion cropper = null;
    /**
     * Last touch position; move events pass the difference from it, so each step moves by the
     * change since the previous event.
     */
    private float lastX;
    private float lastY;
    private View anchorView;

    public final CropRegion getCropper() {
        return this.cropper;
    }

    /**
     * Measure and attach the cropRegion to the view.
     * @param anchor view the crop region is placed on
     */
    public final void attachTo(View anchor) {

        anchorView = anchor;

        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);

        cropper = new CropRegion(this, pos[0], pos[1]);

        Rect bounds = new Rect(0, 0, anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight());

        ScreenOrientation ori = DisplayUtils.getScreenOrientation(getContext());

        // The default size is landscape 500x350; portrait swaps it to 350x500.
        int cropWidth = 500;
        int cropHeight = 350;

        if(ori == ScreenOrientation.PORTRAIT) {
            cropHeight = 500;
            cropWidth = 350;
        }

        Rect visibleRect = new Rect();
        anchorView.getLocalVisibleRect(visibleRect);
        // Centres the rect in the visible area: a visible width of 1080 with crop width 350 gives
        // an offset of (1080-350)/2 = 365, so left = visibleRect.left + 365. If the visible area
        // is smaller than the crop size, the offset goes negative and the rect extends past it.
        int widthOffset = (visibleRect.width() - cropWidth) / 2;
        int heightOffset = (visibleRect.height() - cropHeight) / 2;
        int posLeft = visibleRect.left + widthOffset;
        int posTop = visibleRect.top + heightOffset;
        RectF cropRect = new RectF(posLeft, posTop, posLeft + cropWidth, posTop + cropHeight);

        // The bounds passed here use the anchor's measured size, not the visible rect, so the crop
        // area is kept inside the whole anchor.
        cropper.setup(getImageMatrix(), bounds, cropRect);

        this.invalidate();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(cropper != null) {
            this.cropper.drawRegion(canvas);
        }
    }
    @Override
    public boolean onTouchEvent(final MotionEvent MotionEvent) {

        boolean result = false;

        // Before attachTo has run, touches are not consumed.
        if(cropper == null) {
            return result;
        }

        result = true;

        switch (MotionEvent.getAction()) {

            case android.view.MotionEvent.ACTION_DOWN: {
                int edge = this.cropper.hitTest(MotionEvent.getX(), MotionEvent.getY());

                // A touch that misses the rectangle and its edges leaves the drag mode unchanged
                // but is still consumed. Edge hits carry HIT_MODE_UNKNOWN plus edge flags, so they
                // differ from plain HIT_MODE_UNKNOWN.
                if(edge != CropRegion.HIT_MODE_UNKNOWN) {

                    lastX = MotionEvent.getX();
                    lastY = MotionEvent.getY();

                    if (edge == CropRegion.HIT_MODE_INSIDE) {
                        this.cropper.setDragMode(DragMode.Move, edge);
                    } else {
                        this.cropper.setDragMode(DragMode.Grow, edge);
                    }
                }

                break;
            }

            case android.view.MotionEvent.ACTION_UP: {
                // Resetting to None also restores the HIT_MODE_UNKNOWN mask, so later move events
                // do nothing until the next down hits the rectangle.
                this.cropper.setDragMode(DragMode.None, CropRegion.HIT_MODE_UNKNOWN);
                break;
            }

            case android.view.MotionEvent.ACTION_MOVE: {
                if(cropper != null) {
                    // Passes the screen-pixel delta since the previous event; moveBy converts it
                    // into crop-area units.
                    this.cropper.moveBy(MotionEvent.getX() - lastX, MotionEvent.getY() - lastY);
                    lastX = MotionEvent.getX();
                    lastY = MotionEvent.getY();
                    
                }
                
                break;
            }
        }
        
        return result;
    }
}
