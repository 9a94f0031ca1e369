/*
 * Loads an image from a content URI, scales it to cover a square, and cuts it to a circle with an
 * optional coloured ring around it. The circle is drawn first, and the image is then drawn with
 * SRC_IN so that only the pixels inside the circle stay. On any failure, including running out of
 * memory, the method returns null.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

import java.io.IOException;

public abstract class CircleImageUtil {

    public static Bitmap createCircularBitmap(Uri imageUri, AvatarOptions opts) {
        try {
            Bitmap image = MediaStore.Images.Media.getBitmap(
                    NookApplication.getContext().getContentResolver(), imageUri);

            float scale = 1.0f;
            // The square's side is the smaller of the requested width and height. If that is 0,
            // the image keeps its own size and uses its shorter side.
            int desiredSize = Math.min(opts.width, opts.height);
            float inputWidth = image.getWidth();
            float inputHeight = image.getHeight();
            if (desiredSize != 0) {
                // Fills the output square with the source. For example, 400x300 into 100x100 gives
                // max(0.25, 0.333) = 0.333, which makes it 133x100.
                scale = Math.max(desiredSize / inputWidth, desiredSize / inputHeight);
            } else {
                desiredSize = Math.min(image.getWidth(), image.getHeight());
            }
            // The border width is in dp and converts to pixels using densityDpi / 160 in integer
            // math; for example, 2 at 320 dpi gives 4.
            int borderWidth = 0;
            if (opts.borderWidth > 0) {
                borderWidth = opts.borderWidth * (NookApplication.getContext().getResources()
                        .getDisplayMetrics().densityDpi / 160);
            }

            // Both borders are taken off the scaled size. For example, 400x300 scaled by 0.333
            // gives ceil(133.3) - 8 = 126 and 100 - 8 = 92 with a border of 4. When scale stays at
            // 1, the image is not resized and these values only set the radius.
            int dw = (int) (Math.ceil(inputWidth * scale) - (2 * borderWidth));
            int dh = (int) (Math.ceil(inputHeight * scale) - (2 * borderWidth));
            if (scale != 1.0f) {
                image = Bitmap.createScaledBitmap(image, dw, dh, true);
            }
            // The radius is half the smaller side; in the example above that is 46, so the circle
            // fits inside the ring.
            int radius = Math.min(dw / 2, dh / 2);
            Bitmap result = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Canvas canvas = new Canvas(result);
            // Starts from a fully transparent canvas, so everything outside the circle stays
            // clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(desiredSize / 2, desiredSize / 2, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Centres the image in the square by its own size; any part outside the circle is
            // dropped by SRC_IN.
            canvas.drawBitmap(image, (desiredSize - image.getWidth()) / 2f,
                    (desiredSize - image.getHeight()) / 2f, paint);
            if (opts.borderWidth > 0) {
                // The transfer mode must be cleared, or the ring would only show where pixels
                // already exist.
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(
                        Color.parseColor(!TextUtils.isEmpty(opts.borderColor) ? opts.borderColor
                                : "#BFC0C6"));
                paint.setStrokeWidth(borderWidth);
                canvas.drawCircle(desiredSize / 2, desiredSize / 2, radius, paint);
            }
            // Frees the drawn image, which is the scaled copy whenever scaling happened.
            image.recycle();
            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.d("CircleImageUtil",
                    "Failed to create a circular bitmap for URI " + imageUri + ": Exception:   "
                            + ex);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return null;
    }
}
