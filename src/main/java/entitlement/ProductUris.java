package entitlement;

import android.net.Uri;

/** URIs of the products table of the app's data provider (com.bn.nook.cloud.provider.PeldaVexProvider). */
public final class ProductUris {
    static final String AUTHORITY = "content://com.lorvoro.app.lib.providers.nookdata/";

    public static final Uri PRODUCTS_URI = buildUri("products");
    /** Changes made on this device, which the next sync sends out. */
    public static final Uri LOCKER_PRODUCTS_URI = buildUri("products/client");

    private ProductUris() {
    }

    public static Uri buildUri(String path) {
        return Uri.parse(AUTHORITY + path);
    }
}
