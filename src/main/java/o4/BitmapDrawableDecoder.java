/*
 * Adapts a Glide decoder that produces Bitmaps into one that produces BitmapDrawables. It
 * delegates both the handles check and the decode to the wrapped decoder, then wraps the result
 * with the stored Resources.
 */
package o4;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public class BitmapDrawableDecoder<DataType> implements ResourceDecoder<DataType, BitmapDrawable> {

    private final ResourceDecoder<DataType, Bitmap> decoder;
    private final Resources resources;

    public BitmapDrawableDecoder(@NonNull Resources resources,
            @NonNull ResourceDecoder<DataType, Bitmap> decoder) {
        // Preconditions.checkNotNull throws on a null argument, so both fields are non-null once
        // construction succeeds.
        this.resources = Preconditions.checkNotNull(resources);
        this.decoder = Preconditions.checkNotNull(decoder);
    }

    @Override
    public Resource<BitmapDrawable> decode(@NonNull DataType source, int width, int height, @NonNull Options options)
            throws IOException {
        // The requested width, height and options pass through unchanged, and an IOException from
        // the wrapped decoder propagates to the caller.
        Resource<Bitmap> bitmapResource = decoder.decode(source, width, height, options);
        // The wrapped decoder's bitmap resource is handed to LazyBitmapDrawableResource.obtain together with the stored
        // Resources.
        return LazyBitmapDrawableResource.obtain(resources, bitmapResource);
    }

    @Override
    public boolean handles(@NonNull DataType source, @NonNull Options options)
            throws IOException {
        // This decoder accepts exactly the sources the wrapped decoder accepts.
        return decoder.handles(source, options);
    }

}
