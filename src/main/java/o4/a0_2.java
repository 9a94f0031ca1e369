package o4;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

/**
 * Passes the source bitmap through unchanged. The requested width, height and options are ignored,
 * and b accepts every source.
 */
public final class a0_2 implements ResourceDecoder<Bitmap, Bitmap> {

    private static final class a_2 implements Resource<Bitmap> {

        private final Bitmap a;

        a_2(@NonNull Bitmap bitmap) {
            this.a = bitmap;
        }

        @NonNull
        @Override
        public Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public Bitmap get() {
            return a;
        }

        @Override
        public int getSize() {
            // The size is whatever Util.getBitmapByteSize reports for the bitmap.
            return Util.getBitmapByteSize(a);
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
        return new a_2(source);
    }

    @Override
    public boolean handles(@NonNull Bitmap source, @NonNull Options options) {
        return true;
    }

}
