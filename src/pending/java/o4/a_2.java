package o4;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import f4.h_2;
import f4.j_2;
import h4.v_2;

import java.io.IOException;

/**
 * Turns a decoder of DataType into Bitmap into one producing BitmapDrawable. Both decoding and the
 * accept check go to the wrapped decoder.
 */
public class a_2<DataType> implements j_2<DataType, BitmapDrawable> {

    private final j_2<DataType, Bitmap> a;
    private final Resources b;

    public a_2(@NonNull Resources resources,
            @NonNull j_2<DataType, Bitmap> decoder) {
        this.b = z4.k_2.d(resources);
        this.a = z4.k_2.d(decoder);
    }

    @Override
    public v_2<BitmapDrawable> a(@NonNull DataType source, int width, int height, @NonNull h_2 options)
            throws IOException {
        v_2<Bitmap> bitmapResource = a.a(source, width, height, options);
        // The wrapped decoder's bitmap resource is handed to u_2.d together with the stored
        // Resources.
        return u_2.d(b, bitmapResource);
    }

    @Override
    public boolean b(@NonNull DataType source, @NonNull h_2 options)
            throws IOException {
        return a.b(source, options);
    }

}
