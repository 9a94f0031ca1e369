package entitlement;

import android.net.Uri;

/** URIs of the entitlements table of the app's data provider. */
public final class ClientEntitlementUris {
    public static final Uri EXTERNAL_CONTENT_URI = buildUri("entitlements");
    /** Changes made on this device, which the next sync sends out. */
    public static final Uri EXTERNAL_CONTENT_URI_CLIENT = buildUri("entitlements/client");
    public static final Uri CLIENT_URI = EXTERNAL_CONTENT_URI_CLIENT;
    /** Entitlements as the cloud sent them; changes here are not sent back out. */
    public static final Uri SYNC_IN_URI = buildUri("entitlements/syncin");
    public static final Uri ENTITLEMENT_UPDATE_URI = SYNC_IN_URI;
    public static final Uri SYNC_ACK_URI = buildUri("entitlements/syncack");
    public static final Uri SYNC_OUT_ADDS_URI = buildUri("entitlements/syncoutadds");
    public static final Uri SYNC_OUT_UPDATES_URI = buildUri("entitlements/syncoutupdates");
    public static final Uri SYNC_OUT_DELETES_URI = buildUri("entitlements/syncoutdeletes");
    /** An update here stamps the last access date of the entitlements. */
    public static final Uri UPDATE_LAST_ACCESSED_URI = buildUri("last_access_date");

    private ClientEntitlementUris() {
    }

    public static Uri buildUri(String path) {
        return ProductUris.buildUri(path);
    }
}
