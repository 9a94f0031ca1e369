package o4;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import f4.h_2;
import f4.j_2;
import h4.v_2;

/**
 * Passes the source bitmap through unchanged. The requested width, height and options are ignored,
 * and b accepts every source.
 */
public final class a0_2 implements j_2<Bitmap, Bitmap> {

    private static final class a_2 implements v_2<Bitmap> {

        private final Bitmap a;

        a_2(@NonNull Bitmap bitmap) {
            this.a = bitmap;
        }

        @NonNull
        @Override
        public Class<Bitmap> c() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public Bitmap get() {
            return a;
        }

        @Override
        public int b() {
            // The size is whatever z4.l_2.h reports for the bitmap.
            return z4.l_2.h(a);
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
    public v_2<Bitmap> a(@NonNull Bitmap source, int outWidth, int outHeight,
                                  @NonNull h_2 options) {
        return new a_2(source);
    }

    @Override
    public boolean b(@NonNull Bitmap source, @NonNull h_2 options) {
        return true;
    }

}
