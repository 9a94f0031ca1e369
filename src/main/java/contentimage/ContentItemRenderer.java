/*
 * Draws one scaled cover onto a shared canvas with a glow behind it and, optionally, a spine
 * strip, all placed by the same matrix. Glow and spine are rasterized into temporary bitmaps on
 * each draw and recycled afterwards.
 */
package contentimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.resources4.DimensionIds;

/**
 * Owns the cover bitmap it is given: draw recycles it, so each renderer can draw only once.
 */
public class ContentItemRenderer {
    private Context context;
    private Bitmap bitmap;
    private Matrix matrix;
    private boolean showSpine;

    public ContentItemRenderer(Context context, Matrix matrix, Bitmap bitmap, boolean showSpine) {
        this.context = context;
        this.matrix = matrix;
        this.bitmap = bitmap;
        this.showSpine = showSpine;
    }

    /**
     * Glow, cover and spine all share the matrix and have their top-left at the origin, so each
     * later layer sits over the earlier ones from the same corner.
     */
    public void draw(Canvas canvas, Drawable glowImages, Drawable spineImage, Paint paint) {
        canvas.save();

        // draw glow
        int glowWidth = (int) (bitmap.getWidth() + context.getResources().getDimension(
                DimensionIds.books_cover_glow_padding_left));
        // The glow is larger than the cover by the left and top padding dimensions; a 200x300
        // cover with paddings of 10 and 12 gives a 210x312 glow.
        int glowHeight = (int) (bitmap.getHeight() + context.getResources().getDimension(
                DimensionIds.books_cover_glow_padding_top));
        Bitmap glowBitmap = renderDrawable(glowImages, glowWidth, glowHeight);
        canvas.drawBitmap(glowBitmap, matrix, paint);

        // draw the cover
        canvas.drawBitmap(bitmap, matrix, paint);

        //draw spine line
        Bitmap spineBitmap;
        // The strip, as wide as the drawable's intrinsic width and as tall as the cover, is drawn
        // only when showSpine is false.
        if (!showSpine) {
            spineBitmap = renderDrawable(spineImage, spineImage.getIntrinsicWidth(),
                    bitmap.getHeight());
            canvas.drawBitmap(spineBitmap, matrix, paint);
            spineBitmap.recycle();
        }

        // The cover and glow pixels are already on the target canvas, so both bitmaps are freed
        // here.
        bitmap.recycle();
        glowBitmap.recycle();
        canvas.restore();
    }

    /**
     * Rasterizes a drawable by stretching its bounds over a new ARGB bitmap of the given size; the
     * caller owns the returned bitmap.
     */
    public static Bitmap renderDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
