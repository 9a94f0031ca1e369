package adsparcel;

import android.os.Parcel;

/**
 * Booleans in binder parcels of the advertising-id service, written as an int: 1 for true, 0 for
 * false.
 */
public final class AdsParcelUtils {
    private AdsParcelUtils() {
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
