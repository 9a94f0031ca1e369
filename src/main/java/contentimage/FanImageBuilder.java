/*
 * Lays out covers as a fan: the first is tilted 5 degrees one way at a fixed left margin, the
 * second is upright and centred, and the third is tilted 5 degrees the other way against the right
 * edge. Each layout method reads its slot from bitmaps, skips an empty slot, and builds a renderer
 * from the width and itemWidth that build has already set. Vertical offsets come from dimension
 * resources that differ in landscape. drawItems paints the third, second, then first cover, so the
 * first ends on top.
 */
package contentimage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lorvoro.home.widget.WidgetConfigUtil;

import app.resources4.DimensionIds;

import java.util.ArrayList;

public class FanImageBuilder extends ContentImageBuilder {

    public FanImageBuilder(Context context) {
        super(context);
    }

    @Override
    protected void layoutFirstItem() {
        Bitmap bitmap = (Bitmap) bitmaps.get(0);

        if (bitmap == null) {
            return;
        }

        float leftmargin = WidgetConfigUtil.getDimensionPx(context,
                DimensionIds.content_item1_left_margin);
        float padding = WidgetConfigUtil.getDimensionPx(context, orientation == Configuration.ORIENTATION_LANDSCAPE? DimensionIds.content_item1_top_padding_land : DimensionIds.content_item1_top_padding);

        Matrix matrix = new Matrix();
        // Rotating first and then pre-translating yields rotation times translation, so the cover
        // is moved to its margin and then turned -5 degrees about (itemWidth, 0) in canvas space.
        matrix.preRotate((float) -5, itemWidth, 0);
        matrix.preTranslate(leftmargin, padding);

        firstItem = new ContentItemRenderer(context, matrix, bitmap, appsMode);
    }

    @Override
    protected void layoutSecondItem() {
        Bitmap bitmap = (Bitmap) bitmaps.get(1);

        if (bitmap == null) {
            return;
        }

        // Centres the cover using integer math: width 370 and itemWidth 200 give 185 - 100 = 85.
        float leftmargin = width / 2 - itemWidth / 2;
        float padding = WidgetConfigUtil.getDimensionPx(context, orientation == Configuration.ORIENTATION_LANDSCAPE ? DimensionIds.content_item2_top_padding_land : DimensionIds.content_item2_top_padding);

        // A lone cover sits flush with the top.
        if (getLayout() == ContentLayout.CONTENT_1_ITEM) {
            padding = 0.0f;
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(leftmargin, padding);
        secondItem = new ContentItemRenderer(context, matrix, bitmap, appsMode);
    }

    @Override
    protected void layoutThirdItem() {
        Bitmap bitmap = (Bitmap) bitmaps.get(2);

        if (bitmap == null) {
            return;
        }

        // Right-aligns the cover before rotation: 370 - 200 = 170.
        float leftmargin = width - itemWidth;
        float padding = WidgetConfigUtil.getDimensionPx(context, orientation == Configuration.ORIENTATION_LANDSCAPE? DimensionIds.content_item3_top_padding_land : DimensionIds.content_item3_top_padding);

        Matrix matrix = new Matrix();
        // Translating and then post-rotating gives the same order as for the first item: move,
        // then turn +5 degrees about (itemWidth, 0).
        matrix.preTranslate(leftmargin, padding);
        matrix.postRotate((float)5, itemWidth, 0);

        thirdItem = new ContentItemRenderer(context, matrix, bitmap, appsMode);
    }

    @Override
    protected void drawItems(Canvas canvas, Drawable glowImages, Drawable mSpineImage, Paint paint) {
        if (thirdItem != null) {
            thirdItem.draw(canvas, glowImages, mSpineImage, paint);
        }

        if (secondItem != null) {
            secondItem.draw(canvas, glowImages, mSpineImage, paint);
        }

        if (firstItem != null) {
            firstItem.draw(canvas, glowImages, mSpineImage, paint);
        }
    }

    @Override
    protected RectF computeSize(ArrayList<Bitmap> bitmaps) {
        return null;
    }
}
