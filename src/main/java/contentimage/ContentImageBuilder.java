/*
 * Composes up to three cover images, given as file paths, into one ARGB bitmap. Callers set the
 * paths, layout, size, orientation and apps mode through chained setters, then call build. build
 * reads each cover's bounds, picks one shared item width, and decodes and scales every present
 * cover to that width into bitmaps. It then sizes the output and creates the result canvas.
 * Subclasses position the covers in the three layout methods, which read bitmaps by index and may
 * read the result's width, and paint them in their own order in drawItems. A null path leaves a
 * null slot at that index, and the shown subclasses then skip that item.
 */
package contentimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bn.nook.cloud.iface.Log;

import app.resources4.DrawableRes2;

import java.util.ArrayList;

/**
 * The abstract base class for builders that compose up to three cover images into one bitmap.
 */
public abstract class ContentImageBuilder {

    protected Context context;
    private ContentLayout layout;
    protected int width;
    protected int height;
    /**
     * Pixel width every cover is scaled to; set by build and read by the subclass layout methods.
     */
    protected int itemWidth;
    /**
     * Fallbacks used when width is zero; nothing here assigns them, so unless a subclass does,
     * they are 0 and build falls back to the narrowest cover.
     */
    protected int defaultItemWidth;
    protected int defaultItemWidthThreeItems;
    /**
     * Renderers created by the layout methods; each stays null when its cover slot is empty.
     */
    protected ContentItemRenderer firstItem;
    protected ContentItemRenderer secondItem;
    protected ContentItemRenderer thirdItem;
    private Bitmap result;
    /**
     * Chooses the apps glow image and is passed to each renderer as its spine flag.
     */
    protected boolean appsMode = false;
    protected int orientation;
    /**
     * Upper bound on itemWidth in pixels.
     */
    private final int maxItemWidth = 300;

    private String coverPath1, coverPath2, coverPath3;

    /**
     * Scaled covers in slot order 0 to 2, with null for empty slots; filled by build before the
     * layout methods read it by index.
     */
    protected ArrayList bitmaps = new ArrayList();

    public ContentImageBuilder(Context context) {
        this.context = context;
    }

    protected abstract void layoutFirstItem();

    protected abstract void layoutSecondItem();

    protected abstract void layoutThirdItem();

    protected abstract void drawItems(Canvas canvas, Drawable glowImages, Drawable mSpineImage, Paint paint);

    protected abstract RectF computeSize(ArrayList<Bitmap> bitmaps);

    public Bitmap build() {

        // Cover paths in item order
        ArrayList<String> coverPaths = new ArrayList<String>();
        coverPaths.add(coverPath1);
        coverPaths.add(coverPath2);
        coverPaths.add(coverPath3);

        // Load bitmap infos
        ArrayList bitmapInfos = new ArrayList();

        // Compute item width
        itemWidth = width == 0 ? defaultItemWidth : (int) (width / 2);

        // With a requested width the item is half of it, so width 400 gives 200, using the width
        // before the 30-pixel cut below; with width 0 the default applies, or the three-item
        // default for CONTENT_3_ITEMS.
        if (layout == ContentLayout.CONTENT_3_ITEMS) {
            itemWidth = width == 0 ? defaultItemWidthThreeItems : (int) (width / 2);
        }

        // For two or three items a non-zero width shrinks by 30, so 400 becomes 370, while
        // itemWidth stays 200.
        if (layout != ContentLayout.CONTENT_1_ITEM && width != 0) {
            width -= 30;
        }

        // Load glow and spine images
        Drawable glowImages;
        if (appsMode) {
            glowImages = context.getResources().getDrawable(DrawableRes2.bn_content_glow_apps);
        } else {
            glowImages = context.getResources().getDrawable(DrawableRes2.bn_content_glow_general);
        }

        Log.d("ImageBuilder", "glowDrawable = " + glowImages);
        Drawable mSpineImage = context.getResources().getDrawable(DrawableRes2.bn_content_spine_books);

        // Get bitmap infos and collect them inside bitmapInfos
        BitmapFactory.Options options = new BitmapFactory.Options();
        Rect bitmapInfo = null;
        // One entry is added per slot, null or not, so bitmapInfos indices stay aligned with
        // coverPaths.
        for (int i = 0; i < 3; i++) {
            if (coverPaths.get(i) == null) {
                bitmapInfos.add(null);
                Log.d("ImageBuilder", "drawableSource " + i + " is null");
            } else {
                // In bounds-only mode the decoder returns no pixels and only fills outWidth and
                // outHeight, which become the Rect's right and bottom.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(coverPaths.get(i), options);
                bitmapInfo = new Rect();
                bitmapInfo.right = options.outWidth;
                bitmapInfo.bottom = options.outHeight;
                bitmapInfos.add(bitmapInfo);
            }
        }

        // When neither a width nor a default set the size, the narrowest present cover does; if
        // every path is null it stays Integer.MAX_VALUE and the cap below turns it into 300.
        if (itemWidth == 0) {
            itemWidth = Integer.MAX_VALUE;
            for (Object bitmapInfo1 : bitmapInfos) {
                if (((Rect) bitmapInfo1) != null) {
                    itemWidth = Math.min(itemWidth, ((Rect) bitmapInfo1).width());
                }
            }
        }

        // A requested width of 800 gives 400, which is cut to 300 here.
        if (itemWidth > maxItemWidth) {
            itemWidth = maxItemWidth;
        }

        Log.d("ImageBuilder", "mItemWidth=" + itemWidth + ", mBitmapInfo size:" + bitmapInfos.size());

        // Create the itemBitmap by scale them according to bitmapInfo and item width
        for (int i = 0; i < bitmapInfos.size(); ++i) {
            bitmapInfo = (Rect) bitmapInfos.get(i);
            Bitmap itemBitmap;
            if (bitmapInfo == null) {
                itemBitmap = null;
                bitmaps.add(itemBitmap);
            } else {
                // create compressed bitmap
                options.inJustDecodeBounds = false;
                options.inScaled = false;

                // A cover 1000 wide with itemWidth 300 gives ratio 3.33; its floor of 3 exceeds 1,
                // so the file is decoded subsampled with inSampleSize 3 to save memory. Ratios
                // below 2, including covers smaller than the item, decode at full size.
                float scaleRatio = (float) bitmapInfo.width() / itemWidth;
                Log.d("ImageBuilder", "Scale bitmap, scaleRatio:" + scaleRatio);
                Bitmap srcBitmap;
                if (Math.floor(scaleRatio) > 1) {
                    // need shrink bitmap with round down
                    options.inScaled = true;
                    options.inSampleSize = (int) scaleRatio;
                    srcBitmap = BitmapFactory.decodeFile(coverPaths.get(i), options);
                } else {
                    srcBitmap = BitmapFactory.decodeFile(coverPaths.get(i));
                }

                // If decoding fails, the default cover resource is used instead, still scaled to
                // the size taken from the file's bounds.
                if (srcBitmap == null) {
                    srcBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes2.bn_content_default);
                }

                // scale to the item width
                float scale = itemWidth / (float) bitmapInfo.width();
                Log.d("ImageBuilder", "srcBitmap=" + srcBitmap + ",bitmapInfo=" + bitmapInfo);
                // The target size comes from the original bounds, not from the decoded bitmap, so
                // subsampling does not change it: 1000x1500 at itemWidth 300 gives 300x450.
                itemBitmap = Bitmap.createScaledBitmap(srcBitmap,
                        itemWidth, (int)(bitmapInfo.height() * scale), true);

                // createScaledBitmap can return its input when no scaling is needed, so the source
                // is recycled only when a new bitmap was made.
                if (srcBitmap != itemBitmap) {
                    Log.d("ImageBuilder", "Recycle bitmap, index:" + i);
                    srcBitmap.recycle();
                }

                bitmaps.add(itemBitmap);
            }
        }

        // if width or height is 0, compute the size from the bitmaps
        if (width == 0 || height == 0) {
            // When either dimension is unset, the subclass derives the canvas size from the scaled
            // covers.
            RectF outBound = computeSize(bitmaps);
            width = (int) outBound.width();
            height = (int) outBound.height();
        }

        // The result must exist before the layout calls, since a subclass may place covers
        // relative to its width.
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Layouts run in slot order and build the renderers; drawItems then paints them onto the
        // canvas, which writes into result.
        layoutFirstItem();
        layoutSecondItem();
        layoutThirdItem();
        drawItems(canvas, glowImages, mSpineImage, paint);

        return result;
    }

    /**
     * Returns the bitmap from the last build, or null before build runs.
     */
    public Bitmap getResult() {
        return result;
    }

    protected ContentLayout getLayout() {
        return layout;
    }

    public ContentImageBuilder setCoverPath1(String coverPath1) {
        this.coverPath1 = coverPath1;
        return this;
    }

    public ContentImageBuilder setAppsMode(boolean isAppsMode) {
        this.appsMode = isAppsMode;
        return this;
    }

    public ContentImageBuilder setCoverPath2(String coverPath2) {
        this.coverPath2 = coverPath2;
        return this;
    }

    public ContentImageBuilder setLayout(ContentLayout layout) {
        this.layout = layout;
        return this;
    }

    public ContentImageBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * A zero for either dimension makes build compute the canvas size; a zero width also makes
     * itemWidth come from the defaults or the covers.
     */
    public ContentImageBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ContentImageBuilder setCoverPath3(String coverPath3) {
        this.coverPath3 = coverPath3;
        return this;
    }

}
