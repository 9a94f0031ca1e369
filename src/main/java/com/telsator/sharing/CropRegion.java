/*
 * Keeps a crop rectangle in two forms: cropArea in the caller's coordinate space, and cropRect,
 * the screen rect obtained by adding the origin and mapping through a copy of the image matrix.
 * setup must run before any other method, since it supplies the matrix, bounds, paints and handle
 * drawables. hitTest reads the screen rect to classify a touch, and setDragMode stores the chosen
 * mode and edge mask. moveBy changes cropArea by translating it or moving flagged edges within
 * imageBounds. drawRegion shades outside cropRect, outlines it and shows edge handles while
 * growing. After each change cropRect is recomputed and the view invalidated.
 */
package com.telsator.sharing;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.telsator.digimagsolution.R;

final class CropRegion {

    /**
     * Hit mode definition indicating it can't be manipulated.
     */
    public static final int HIT_MODE_UNKNOWN = 0x01;

    /**
     * Hit mode definition indicating the inside of the crop region is hit.
     */
    public static final int HIT_MODE_INSIDE = 0x20;

    /**
     * Crop rectangle before the origin and matrix are applied; package-visible and mutated in
     * place by moveBy.
     */
    RectF cropArea;
    /**
     * Limits that moveBy keeps cropArea inside, taken from setup's viewSize.
     */
    private RectF imageBounds;
    /**
     * Copy of the image matrix made in setup, so later changes to the view's matrix do not affect
     * this region.
     */
    private Matrix matrix;

    // Minimum crop area size, and the size an edge drag has to keep the crop area above
    private final static float MIN_SIZE = 25.0F;
    private final static float MIN_GROW_SIZE = 100.0F;

    // The screen rect of the crop area
    private Rect cropRect;
    /**
     * Changed only through setup and setDragMode; drawRegion shows handles only in Grow.
     */
    private DragMode dragMode = DragMode.None;

    // The width and height handles
    private Drawable widthHandle;
    private Drawable heightHandle;

    private View view;

    /**
     * shadePaint dims the area outside the crop rect and borderPaint strokes its outline; both are
     * configured in setup.
     */
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * Screen position of the anchor view, added to cropArea before the matrix is applied.
     */
    private int originX;
    private int originY;
    /**
     * Hit mode chosen on touch down: HIT_MODE_INSIDE, HIT_MODE_UNKNOWN, or HIT_MODE_UNKNOWN
     * combined with edge flags. It drives moveBy and decides which handles are drawn.
     */
    private int handleMask;

    public CropRegion(View view, int originX, int originY) {
        this.view = view;
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Compute the crop rect in screen coordinates from the crop area, the origin and the matrix
     */
    private Rect computeRect() {

        int currentOriginX = this.originX;
        int currentOriginY = this.originY;

        // Example: cropArea left 100 and originX 40 with an identity matrix give a screen left of
        // 140. Rounding lets cropRect differ from the exact float rect by up to half a pixel.
        RectF frame = new RectF(cropArea.left + currentOriginX, cropArea.top + currentOriginY, cropArea.right + currentOriginX, cropArea.bottom + currentOriginY);
        matrix.mapRect(frame);

        return new Rect(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
    }

    /**
     * Determines the hit mode based on specified coordinates: {@link CropRegion#HIT_MODE_INSIDE},
     * edge flags combined with {@link CropRegion#HIT_MODE_UNKNOWN}, or
     * {@link CropRegion#HIT_MODE_UNKNOWN} when nothing is hit.
     */
    public final int hitTest(float x, float y) {

        int result = HIT_MODE_UNKNOWN;
        // Touch tolerance in screen pixels around each edge.
        int hitRadius = 20;

        Rect cropRectBounds = this.computeRect();

        boolean closeToVertEdge = false;

        // A left or right edge hit requires y within the rect's vertical span widened by the
        // radius; closeToHoriEdge does the same for x and the top and bottom edges.
        if((y >= cropRectBounds.top - hitRadius) && (y < cropRectBounds.bottom + hitRadius)) {
            closeToVertEdge = true;
        }

        boolean closeToHoriEdge = false;

        if((x >= cropRectBounds.left - hitRadius) && (x < cropRectBounds.right + hitRadius)) {
            closeToHoriEdge = true;
        }

        // Near a corner two flags combine: x=102, y=205 against left 100 and bottom 200 gives
        // UNKNOWN|LEFT|BOTTOM = 0x13.
        if ((Math.abs(cropRectBounds.left - x) < hitRadius) && closeToVertEdge) {
            result = HIT_MODE_UNKNOWN | CropImageView.HIT_MODE_GROW_LEFT_EDGE;
        } else {
            result = HIT_MODE_UNKNOWN;
        }

        if ((Math.abs(cropRectBounds.right - x) < hitRadius) && closeToVertEdge) {
            result |= CropImageView.HIT_MODE_GROW_RIGHT_EDGE;
        }

        if ((Math.abs(cropRectBounds.top - y) < hitRadius) && closeToHoriEdge) {
            result |= CropImageView.HIT_MODE_GROW_TOP_EDGE;
        }

        if ((Math.abs(cropRectBounds.bottom - y) < hitRadius) && closeToHoriEdge) {
            result |= CropImageView.HIT_MODE_GROW_BOTTOM_EDGE;
        }

        // Inside is reported only when no edge was hit. The cast truncates the float coordinates,
        // and contains treats right and bottom as exclusive.
        if (result == HIT_MODE_UNKNOWN && cropRectBounds.contains((int)x, (int)y)) {
            result = HIT_MODE_INSIDE;
        }

        return result;
    }

    /**
     * Draw the crop region.
     * @param canvas
     */
    protected final void drawRegion(Canvas canvas) {

        canvas.save();
        Path clipPath = new Path();
        Rect r = new Rect();
        view.getDrawingRect(r);

        RectF frame = new RectF(this.cropRect);
        clipPath.addRect(frame, Path.Direction.CW);

        // Shading fills up to four bands between the canvas clip bounds and cropRect, each only
        // when cropRect lies inside that side.
        Rect b = canvas.getClipBounds();
        Rect clipRect = new Rect();

        int topDiff = this.cropRect.top - b.top;
        int leftDiff = this.cropRect.left - b.left;
        int rightDiff = b.right - this.cropRect.right;
        int bottomDiff = b.bottom - this.cropRect.bottom;

        // The top band spans the full width, the side bands start below it when it was drawn, and
        // the bottom band fits between the side bands, so no area is shaded twice and the
        // translucent shade stays even.
        if(topDiff > 0) {
            clipRect.set(b.left, b.top, b.right, this.cropRect.top);
            canvas.drawRect(clipRect, shadePaint);
        }

        if(leftDiff > 0) {
            clipRect.set(b.left, topDiff > 0 ? this.cropRect.top : b.top, this.cropRect.left, b.bottom);
            canvas.drawRect(clipRect, shadePaint);
        }

        if(rightDiff > 0) {
            clipRect.set(this.cropRect.right, topDiff > 0 ? this.cropRect.top : b.top, b.right, b.bottom);
            canvas.drawRect(clipRect, shadePaint);
        }

        if(bottomDiff > 0) {
            clipRect.set(leftDiff > 0 ? this.cropRect.left : b.left, this.cropRect.bottom, rightDiff > 0 ? this.cropRect.right : b.right, b.bottom);
            canvas.drawRect(clipRect, shadePaint);
        }

        canvas.restore();

        // Draw crop rect border
        canvas.drawPath(clipPath, borderPaint);

        // Handles appear only while growing, one for each edge flag in handleMask, centred on the
        // middle of that edge.
        if(dragMode == DragMode.Grow) {

            int widthHalfW = widthHandle.getIntrinsicWidth() / 2;
            int widthHalfH = widthHandle.getIntrinsicHeight() / 2;
            int heightHalfW = heightHandle.getIntrinsicWidth() / 2;
            int heightHalfH = heightHandle.getIntrinsicHeight() / 2;

            // verticalPos is the x midpoint used for the top and bottom handles, and horizontalPos
            // the y midpoint for the left and right handles; left 100 and right 300 give 200.
            int verticalPos = cropRect.left + ((cropRect.right - cropRect.left) / 2);
            int horizontalPos = cropRect.top + ((cropRect.bottom - cropRect.top) / 2);

            // Edge positions are shifted by 1 or 2 pixels before the handle drawables are centred
            // on them.
            int left = cropRect.left + 1;
            int right = cropRect.right + 1;
            int top = cropRect.top + 2;
            int bottom = cropRect.bottom + 2;

            if((handleMask & CropImageView.HIT_MODE_GROW_LEFT_EDGE) != 0) {
                widthHandle.setBounds(left - widthHalfW, horizontalPos - widthHalfH, left + widthHalfW, horizontalPos + widthHalfH);
                widthHandle.draw(canvas);
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_RIGHT_EDGE) != 0) {
                widthHandle.setBounds(right - widthHalfW, horizontalPos - widthHalfH, right + widthHalfW, horizontalPos + widthHalfH);
                widthHandle.draw(canvas);
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_TOP_EDGE) != 0) {
                heightHandle.setBounds(verticalPos - heightHalfW, top - heightHalfH, verticalPos + heightHalfW, top + heightHalfH);
                heightHandle.draw(canvas);
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_BOTTOM_EDGE) != 0) {
                heightHandle.setBounds(verticalPos - heightHalfW, bottom - heightHalfH, verticalPos + heightHalfW, bottom + heightHalfH);
                heightHandle.draw(canvas);
            }
        }
    }

    /**
     * Setup the matrix, image bounds, crop area, paints and handle drawables.
     * @param m the image matrix
     * @param viewSize the bounds the crop area is kept in
     * @param cropRect the initial crop area
     */
    public final void setup(Matrix m, Rect viewSize, RectF cropRect) {

        // The matrix is copied, but cropArea keeps the caller's RectF object itself, so moveBy's
        // in-place changes are visible through it.
        matrix = new Matrix(m);
        cropArea = cropRect;

        imageBounds = new RectF(viewSize);
        // Must follow the matrix and cropArea assignments, since computeRect reads both.
        this.cropRect = this.computeRect();

        shadePaint.setColor(Color.BLACK);
        // Alpha 90 of 255 keeps the image visible beneath the shade.
        shadePaint.setAlpha(90);

        borderPaint.setStrokeWidth(3.0F);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);

        dragMode = DragMode.None;
        // Starting with no drag and the HIT_MODE_UNKNOWN mask makes moveBy do nothing until a hit
        // sets a mode.
        handleMask = CropRegion.HIT_MODE_UNKNOWN;

        Resources res = view.getResources();
        // The handles are loaded only here, so drawing in Grow mode depends on setup having run.
        widthHandle = res.getDrawable(R.drawable.sharing_crop_width);
        heightHandle = res.getDrawable(R.drawable.sharing_crop_height);
    }

    /**
     * Set the crop mode to either move mode or one of the crop modes
     * @param mode
     * @param handle
     */
    public final void setDragMode(DragMode mode, int handle) {
        // The mask is replaced only when the mode changes; a call with the same mode but a
        // different handle keeps the old mask.
        if(mode != dragMode) {
            dragMode = mode;
            handleMask = handle;
            view.invalidate();
        }
    }

    /**
     * Move the crop rect by the specified distance when {@link #handleMask} is
     * {@link #HIT_MODE_INSIDE}, or move the edges flagged in it. Nothing happens when it is
     * {@link #HIT_MODE_UNKNOWN}.
     * @param xChange
     * @param yChange
     */
    final void moveBy(float xChange, float yChange) {

        // The screen rect from before the change supplies the scale between screen pixels and
        // cropArea units.
        Rect r = this.computeRect();
        boolean grow = (handleMask != CropRegion.HIT_MODE_UNKNOWN);

        // grow is false only for HIT_MODE_UNKNOWN, so moves after a missed touch or after release
        // do nothing.
        if(!grow) {
            return;
        }

        // 32 equals HIT_MODE_INSIDE (0x20), so the whole area is translated. Example: an area 200
        // units wide shown as 400 screen pixels gives a factor of 0.5, so a 10-pixel drag moves it
        // 5 units.
        if(handleMask == 32) {
            float wfactor = (float) (cropArea.width() / (float)r.width());
            float hfactor = (float) (cropArea.height() / (float)r.height());

            calculateCropRect(xChange * wfactor, yChange * hfactor);
            return;
        } else {

            // Edges that are not flagged keep these current values.
            float left = cropArea.left;
            float right = cropArea.right;
            float top = cropArea.top;
            float bottom = cropArea.bottom;

            float xfactor = (float) (cropArea.width() / (float)r.width());
            float yfactor = (float) (cropArea.height() / (float)r.height());

            float widthHalf = 0.0F;
            float heightHalf = 0.0F;

            // The left and right edges share the same x delta. Its sign is flipped for the left
            // edge so that positive always means growth: dragging left by -10 pixels at factor 1
            // gives widthHalf 10, and newLeft = left - 10.
            if((handleMask & (CropImageView.HIT_MODE_GROW_LEFT_EDGE | CropImageView.HIT_MODE_GROW_RIGHT_EDGE)) != 0) {
                widthHalf = xChange * xfactor;
            }

            if((handleMask & (CropImageView.HIT_MODE_GROW_TOP_EDGE | CropImageView.HIT_MODE_GROW_BOTTOM_EDGE)) != 0) {
                heightHalf = yChange * yfactor;
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_LEFT_EDGE) != 0) {
                widthHalf = -widthHalf;
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_TOP_EDGE) != 0) {
                heightHalf = -heightHalf;
            }

            RectF newRect = new RectF(cropArea);

            // Growth is capped so that width + 2*widthHalf does not pass the image width;
            // shrinking is not capped here. Example: image 1000 wide, area 900, widthHalf 80 gives
            // 1060 > 1000, so widthHalf becomes 50.
            if((widthHalf > 0.0F) && (newRect.width() + (2.0F * widthHalf)) > imageBounds.width()) {
                widthHalf = (imageBounds.width() - newRect.width()) / 2.0F;
            }

            if((heightHalf > 0.0F) && (newRect.height() + (2.0F * heightHalf)) > imageBounds.height()) {
                heightHalf = (imageBounds.height() - newRect.height()) / 2.0F;
            }

            // Each edge moves only if it stays more than MIN_GROW_SIZE from the opposite edge;
            // otherwise it stays put for this event. Right and bottom are checked against the
            // possibly updated left and top.
            if((handleMask & CropImageView.HIT_MODE_GROW_LEFT_EDGE) != 0) {
                float newLeft = cropArea.left - widthHalf;
                if(right - newLeft > CropRegion.MIN_GROW_SIZE) {
                    left = newLeft;
                }
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_RIGHT_EDGE) != 0) {
                float newRight = cropArea.right + widthHalf;
                if(newRight - left > CropRegion.MIN_GROW_SIZE) {
                    right = newRight;
                }
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_TOP_EDGE) != 0) {
                float newTop = cropArea.top - heightHalf;
                if(bottom - newTop > CropRegion.MIN_GROW_SIZE) {
                    top = newTop;
                }
            }

            if((handleMask & CropImageView.HIT_MODE_GROW_BOTTOM_EDGE) != 0) {
                float newBottom = cropArea.bottom + heightHalf;
                if(newBottom - top > CropRegion.MIN_GROW_SIZE) {
                    bottom = newBottom;
                }
            }

            newRect.set(left, top, right, bottom);
            float minWidth = 0.0F;
            float minHeight = 0.0F;

            // An area still under MIN_SIZE in one dimension is widened symmetrically; a negative
            // inset expands each side by half the shortfall.
            if(newRect.width() < CropRegion.MIN_SIZE) {
                minWidth = CropRegion.MIN_SIZE - newRect.width();
                newRect.inset(-minWidth / 2.0F, 0.0F);
            }

            if(newRect.height() < CropRegion.MIN_SIZE) {
                minHeight = CropRegion.MIN_SIZE - newRect.height();
                newRect.inset(0.0F, -minHeight / 2.0F);
            }

            // The rect is then shifted, not resized, back inside imageBounds, correcting one side
            // per axis with left and top taking precedence.
            if(newRect.left < imageBounds.left) {
                newRect.offset(imageBounds.left - newRect.left, 0.0F);
            } else {
                if(newRect.right > imageBounds.right) {
                    newRect.offset(-(newRect.right - imageBounds.right), 0.0F);
                }
            }

            if(newRect.top < imageBounds.top) {
                newRect.offset(0.0F, imageBounds.top - newRect.top);
            } else {
                if(newRect.bottom > imageBounds.bottom) {
                    newRect.offset(0.0F, -(newRect.bottom - imageBounds.bottom));
                }
            }
            cropArea.set(newRect);
        }

        // Reached only by the edge branch; the move branch returns after calculateCropRect, which
        // recomputes cropRect itself.
        this.cropRect = this.computeRect();
        view.invalidate();
    }

    /**
     * Translates cropArea in its own units, then pushes it back inside imageBounds. The first
     * offset corrects left or top overflow with positive shifts, the second corrects right or
     * bottom overflow with negative ones. Example: bounds left 0 and an area left of -15 after the
     * move shift the area 15 to the right.
     */
    private void calculateCropRect(float xChange, float yChange) {

        // Copy of the old screen rect taken before the move, so the union below covers both the
        // old and new positions.
        Rect tmpRect = new Rect(cropRect);

        cropArea.offset(xChange, yChange);
        cropArea.offset(Math.max(0.0F, imageBounds.left - cropArea.left),
                Math.max(0.0F, imageBounds.top - cropArea.top));

        cropArea.offset(Math.min(0.0F, imageBounds.right - cropArea.right),
                Math.min(0.0F, imageBounds.bottom - cropArea.bottom));

        cropRect = computeRect();

        // Only invalidate the old and new crop rect, slightly enlarged
        tmpRect.union(cropRect);
        tmpRect.inset(-10, -10);
        view.invalidate(tmpRect);
    }
}
