package o4;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.File;

/**
 * Writes a BitmapDrawable by encoding its underlying bitmap with the wrapped Bitmap encoder.
 * Strategy b also comes from that encoder.
 */
public class b_2 implements ResourceEncoder<BitmapDrawable> {

    private final BitmapPool a;
    private final ResourceEncoder<Bitmap> b;

    public b_2(BitmapPool bitmapPool, ResourceEncoder<Bitmap> encoder) {
        this.a = bitmapPool;
        this.b = encoder;
    }

    @NonNull
    @Override
    public EncodeStrategy getEncodeStrategy(@NonNull Options options) {
        return b.getEncodeStrategy(options);
    }

    @Override
    public boolean encode(@NonNull Resource<BitmapDrawable> data, @NonNull File file, @NonNull Options options) {
        // Only the drawable's bitmap, wrapped in a BitmapResource with a, reaches the encoder.
        return b.encode(new BitmapResource(data.get().getBitmap(), a), file, options);
    }

}
