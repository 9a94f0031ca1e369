package imaging;

import android.graphics.Bitmap;

/** How cached images are written: lossy, so the quality that callers give takes effect. */
public final class BitmapDefaults {
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private BitmapDefaults() {
    }
}
