package entitlement;

import android.net.Uri;

/** The entitlements joined with their products, as the data provider's view gives them. */
public final class EntitlementUris {
    public static final Uri EXTERNAL_CONTENT_URI = ProductUris.buildUri("entitlements_products_view");
    public static final Uri PRODUCTS_URI = EXTERNAL_CONTENT_URI;

    private EntitlementUris() {
    }
}
