package reviewparcel;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Values in binder parcels of the in-app review service: a parcelable goes behind a 1 (or a lone 0
 * for null), an interface as its binder.
 */
public final class ReviewParcelUtils {
    private ReviewParcelUtils() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
