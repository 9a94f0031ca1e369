/*
 * Decodes image files into mutable RGB_565 bitmaps, either at full size or downsampled toward a
 * requested size. It also joins two page images side by side into one spread bitmap. combineSpread
 * loads each page through loadBitmap, draws both onto a new canvas and recycles them, so only the
 * combined bitmap survives.
 */
package app.toc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.BookDirectories;

import reader.theme.DebugFlags;

public abstract class BitmapUtils {

    public static final Bitmap loadBitmap(String path) {
        // Zero width and height skip the bounds pass in decodeSampled, so the file decodes at full
        // resolution.
        return decodeSampled(path, 0, 0);
    }

    public static final Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        if (DebugFlags.DEBUG) {
            Log.d("BitmapUtils", "Loading image " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inMutable = true;
        // Sampling runs only when at least one requested dimension is positive. This first
        // decodeFile call fills only outWidth and outHeight, which feed the sample-size
        // calculation.
        if (reqWidth > 0 || reqHeight > 0) {
            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Calculate inSampleSize
            options.inSampleSize = BookDirectories.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static final Bitmap combineSpread(String path1, String path2, boolean isRtl, boolean isReversed) {
        Log.d("BitmapUtils", "loadMultiBitmap " + path1 + " / " + path2);

        Bitmap bitmap1 = loadBitmap(path1);
        if (bitmap1 == null) {
            return null;
        }

        Bitmap bitmap2 = null;
        if (!TextUtils.isEmpty(path2))
            bitmap2 = BitmapUtils.loadBitmap(path2);

        // The width is page one's width plus page two's, or twice page one's when page two is
        // missing, so a lone page leaves one half gray. The height comes from page one only.
        Bitmap bitmap = Bitmap.createBitmap((bitmap1.getWidth() + ((bitmap2 != null) ? bitmap2.getWidth() : (bitmap1.getWidth()))), bitmap1.getHeight(), Bitmap.Config.RGB_565);
        bitmap.setDensity(bitmap1.getDensity());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFADADAD);

        // Exactly one true flag swaps the sides. isRtl true with isReversed false puts page two on
        // the left, while both true cancel out and page one stays on the left.
        isRtl = isRtl ^ isReversed;
        Bitmap leftBitmap = isRtl ? bitmap2 : bitmap1;
        Bitmap rightBitmap = isRtl ? bitmap1 : bitmap2;
        if (leftBitmap != null)
            canvas.drawBitmap(leftBitmap, 0, 0, null);
        // When the left page is missing, the right page starts at its own width, so it still lands
        // in the right half.
        if (rightBitmap != null)
            canvas.drawBitmap(rightBitmap, leftBitmap == null ? rightBitmap.getWidth() : leftBitmap.getWidth(), 0, null);

        bitmap1.recycle();
        if (bitmap2 != null)
            bitmap2.recycle();
        return bitmap;
    }
}
