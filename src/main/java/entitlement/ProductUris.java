package entitlement;

import android.net.Uri;

/** URIs of the products table of the app's data provider (com.bn.nook.cloud.provider.PeldaVexProvider). */
public final class ProductUris {
    static final String AUTHORITY = "content://com.lorvoro.app.lib.providers.nookdata/";

    public static final Uri PRODUCTS_URI = buildUri("products");
    /** Changes made on this device, which the next sync sends out. */
    public static final Uri LOCKER_PRODUCTS_URI = buildUri("products/client");
    /** Products as the cloud sent them. */
    public static final Uri PRODUCTS_SYNC_IN_URI = buildUri("products/syncin");
    /** Products that the cloud has acknowledged. */
    public static final Uri ackUri = buildUri("products/syncack");
    public static final Uri PRODUCT_ACK_URI = ackUri;
    /** Products added, updated or deleted here that the next sync sends out. */
    public static final Uri pendingAddUri = buildUri("products/syncoutadds");
    public static final Uri pendingUpdateUri = buildUri("products/syncoutupdates");
    public static final Uri PRODUCT_OUT_UPDATES_URI = pendingUpdateUri;
    public static final Uri PRODUCT_OUT_DELETES_URI = buildUri("products/syncoutdeletes");
    /** The products table read for its version columns. */
    public static final Uri versionCodeUri = PRODUCTS_URI;
    public static final Uri appVersionsUri = PRODUCTS_URI;
    /** Install state and installed version change on this device, so they go out with the next sync. */
    public static final Uri installStateUri = LOCKER_PRODUCTS_URI;
    public static final Uri installedVersionUri = LOCKER_PRODUCTS_URI;

    private ProductUris() {
    }

    public static Uri buildUri(String path) {
        return Uri.parse(AUTHORITY + path);
    }
}
