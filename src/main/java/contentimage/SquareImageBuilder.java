/*
 * Arranges covers around the centre of the result. The first is tilted left with its right edge at
 * the centre; the second is upright, centred, and lowered by a quarter of its height unless the
 * layout has one item; the third is tilted right and starts at the centre. The three create*Matrix
 * helpers serve both computeSize, which estimates the canvas from the scaled covers when build has
 * no size, and the layout methods, which run after the result exists and read its width. drawItems
 * paints the third, first, then second cover, leaving the middle one on top.
 */
package contentimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bn.nook.cloud.iface.Log;

import app.resources4.DimensionIds;

import java.util.ArrayList;

public class SquareImageBuilder extends ContentImageBuilder {

    /**
     * Tilt angles in degrees, applied about the point (itemWidth, 0).
     */
    private float leftRotation = -5.0F;
    private float rightRotation = 5.0F;

    public SquareImageBuilder(Context context) {
        super(context);
    }

    /**
     * Moves the cover to (left, top padding) and then rotates it by leftRotation about (itemWidth,
     * 0).
     */
    private Matrix createFirstMatrix(float left) {
        Matrix firstMatrix = new Matrix();
        float top = context.getResources().getDimension(DimensionIds.content_item_top_padding);
        firstMatrix.preTranslate(left, top);
        firstMatrix.postRotate(leftRotation, itemWidth, 0);
        return firstMatrix;
    }

    /**
     * The top depends on the layout; outside CONTENT_1_ITEM slot 1 must hold a bitmap, because its
     * height sets the offset, so a height of 400 adds 100 to the top padding.
     */
    private Matrix createSecondMatrix(float left) {
        Bitmap bitmap = (Bitmap) bitmaps.get(1);
        float top;
        if (getLayout() == ContentLayout.CONTENT_1_ITEM) {
            top = context.getResources().getDimension(DimensionIds.content_item_top_padding_in_content_item_1);
        } else {
            float offset = bitmap.getHeight() / 4.0F;
            float padding = context.getResources().getDimension(DimensionIds.content_item_top_padding);
            top = padding + offset ;
        }

        Matrix secondMatrix = new Matrix();
        secondMatrix.postTranslate(left, top);
        return secondMatrix;
    }

    /**
     * The parameter is an x offset; although the rotation is applied first, the later preTranslate
     * still acts first on points, so the cover is moved and then rotated, 20 pixels below the top
     * padding.
     */
    private Matrix createThirdMatrix(float width) {
        Matrix thirdMatrix = new Matrix();
        thirdMatrix.preRotate(rightRotation, itemWidth, 0);
        float top = context.getResources().getDimension(DimensionIds.content_item_top_padding) + 20;
        thirdMatrix.preTranslate(width, top);
        return thirdMatrix;
    }

    /**
     * Places each cover's unrotated rectangle with the layout matrices, using offsets derived from
     * the widest cover (0, half of it, and all of it), and unions the results with a base box.
     */
    @Override
    protected RectF computeSize(ArrayList<Bitmap> bitmaps) {
        RectF outBound = new RectF();

        if (bitmaps == null) {
            return null;
        }

        // Bounds of the unrotated images
        ArrayList rects = new ArrayList();
        for (Object bitmap1 : bitmaps) {
            Bitmap bitmap = (Bitmap) bitmap1;
            if (bitmap == null) {
                rects.add(null);
            } else {
                rects.add(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            }
        }

        float maxWidth = 0.0F;
        float maxHeight = 0.0F;

        for (Object rect1 : rects) {
            RectF rect = (RectF) rect1;
            if (rect == null) {
                continue;
            }

            maxWidth = Math.max(maxWidth, rect.right);
            maxHeight = Math.max(maxHeight, rect.top);
        }

        // The base box is twice the widest cover, so two covers 200 wide give right = 400 before
        // the union.
        outBound.right = maxWidth * 2;
        outBound.top = maxHeight;

        ArrayList rotateRects = new ArrayList();

        // Rotated corners can pass the base box, even into negative left or top, and build uses
        // width() and height(), so those overhangs still add to the size.
        if (rects.get(0) != null) {
            RectF rect = new RectF();
            Matrix matrix = createFirstMatrix(0);
            matrix.mapRect(rect, (RectF) rects.get(0));
            rotateRects.add(rect);
        }

        if (rects.get(1) != null) {
            RectF rect = new RectF();
            Matrix matrix = createSecondMatrix(maxWidth / 2);
            matrix.mapRect(rect, (RectF) rects.get(1));
            rotateRects.add(rect);
        }

        if (rects.get(2) != null) {
            RectF rect = new RectF();
            Matrix matrix = createThirdMatrix(maxWidth);
            matrix.mapRect(rect, (RectF) rects.get(2));
            rotateRects.add(rect);
        }

        for (Object rotateRect : rotateRects) {
            RectF r = (RectF) rotateRect;
            outBound.left = Math.min(outBound.left, r.left);
            outBound.top = Math.min(outBound.top, r.top);
            outBound.right = Math.max(outBound.right, r.right);
            outBound.bottom = Math.max(outBound.bottom, r.bottom);
        }

        Log.d("SquareImageBuilder", "Output size:" + outBound);
        return outBound;
    }

    @Override
    protected void drawItems(Canvas canvas, Drawable glowImages, Drawable mSpineImage, Paint paint) {
        if (thirdItem != null) {
            thirdItem.draw(canvas, glowImages, mSpineImage, paint);
        }

        if (firstItem != null) {
            firstItem.draw(canvas, glowImages, mSpineImage, paint);
        }

        if (secondItem != null) {
            secondItem.draw(canvas, glowImages, mSpineImage, paint);
        }

    }

    @Override
    protected void layoutFirstItem() {
        Bitmap bitmap = (Bitmap) bitmaps.get(0);

        if (bitmap == null) {
            return;
        }

        // Places the first cover's right edge at the centre: for a result 600 wide and a cover 200
        // wide, x = 100.
        float x = this.getResult().getWidth() / 2.0f - bitmap.getWidth();
        Matrix matrix = createFirstMatrix(x);
        this.firstItem = new ContentItemRenderer(this.context, matrix, bitmap, appsMode);
    }

    @Override
    protected void layoutSecondItem() {
        Bitmap bitmap = (Bitmap) bitmaps.get(1);

        if (bitmap == null) {
            return;
        }

        // Centres the cover: 600 / 2 - 200 / 2 = 200.
        float x = getResult().getWidth() / 2.0f - bitmap.getWidth() / 2.0f;
        Matrix matrix = createSecondMatrix(x);
        this.secondItem = new ContentItemRenderer(this.context, matrix, bitmap, appsMode);
    }

    @Override
    protected void layoutThirdItem() {
        Bitmap bitmap = (Bitmap) bitmaps.get(2);

        if (bitmap == null) {
            return;
        }

        // The third cover starts at the centre, x = 300 for a result 600 wide.
        Matrix matrix = createThirdMatrix(getResult().getWidth() / 2.0f);
        this.thirdItem = new ContentItemRenderer(this.context, matrix, bitmap, appsMode);
    }

}
