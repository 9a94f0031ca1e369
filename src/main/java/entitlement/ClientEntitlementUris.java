package entitlement;

import android.net.Uri;

/** URIs of the entitlements table of the app's data provider. */
public final class ClientEntitlementUris {
    public static final Uri EXTERNAL_CONTENT_URI = buildUri("entitlements");
    /** Changes made on this device, which the next sync sends out. */
    public static final Uri EXTERNAL_CONTENT_URI_CLIENT = buildUri("entitlements/client");
    public static final Uri CLIENT_URI = EXTERNAL_CONTENT_URI_CLIENT;
    /** An update here stamps the last access date of the entitlements. */
    public static final Uri UPDATE_LAST_ACCESSED_URI = buildUri("last_access_date");

    private ClientEntitlementUris() {
    }

    public static Uri buildUri(String path) {
        return ProductUris.buildUri(path);
    }
}
