package o4;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

/**
 * Passes the source bitmap through unchanged. The requested width, height and options are ignored,
 * and handles accepts every source.
 */
public final class PassThroughBitmapDecoder implements ResourceDecoder<Bitmap, Bitmap> {

    private static final class NonOwnedBitmapResource implements Resource<Bitmap> {

        private final Bitmap bitmap;

        NonOwnedBitmapResource(@NonNull Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @NonNull
        @Override
        public Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int getSize() {
            // The size is whatever Util.getBitmapByteSize reports for the bitmap.
            return Util.getBitmapByteSize(bitmap);
        }

        /**
         * Leaves the bitmap untouched, so it stays with whoever supplied it.
         */
        @Override
        public void recycle() {
            // Do nothing.
        }
    }

    @Override
    public Resource<Bitmap> decode(@NonNull Bitmap source, int outWidth, int outHeight,
                                  @NonNull Options options) {
        return new NonOwnedBitmapResource(source);
    }

    @Override
    public boolean handles(@NonNull Bitmap source, @NonNull Options options) {
        return true;
    }

}
