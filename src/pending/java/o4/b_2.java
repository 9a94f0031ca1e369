package o4;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import f4.h_2;
import f4.k_2;
import h4.v_2;

import java.io.File;

/**
 * Writes a BitmapDrawable by encoding its underlying bitmap with the wrapped Bitmap encoder.
 * Strategy b also comes from that encoder.
 */
public class b_2 implements k_2<BitmapDrawable> {

    private final i4.d a;
    private final k_2 b;

    public b_2(i4.d bitmapPool, k_2<Bitmap> encoder) {
        this.a = bitmapPool;
        this.b = encoder;
    }

    @NonNull
    @Override
    public f4.c b(@NonNull h_2 options) {
        return b.b(options);
    }

    @Override
    public boolean a(@NonNull v_2<BitmapDrawable> data, @NonNull File file, @NonNull h_2 options) {
        // Only the drawable's bitmap, wrapped in e_2 with a, reaches the encoder.
        return b.a(new e_2(data.get().getBitmap(), a), file, options);
    }

}
