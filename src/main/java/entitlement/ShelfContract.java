package entitlement;

import android.net.Uri;

/**
 * The shelves (the user's own lists) in the app's data provider. The last path segment tells the
 * provider how a change takes part in sync: syncin for what the cloud sent, client for a change
 * made here, syncoutadds / syncoutupdates / syncoutdeletes for what the next sync sends out, and
 * syncack for what the cloud has acknowledged.
 */
public final class ShelfContract {
    /** Shelves that the cloud has acknowledged; the list adapter's ack URI. */
    public static final Uri CONTENT_URI = ProductUris.buildUri("shelf/syncack");
    public static final Uri LUID_LOOKUP_URI = ProductUris.buildUri("shelf");
    public static final Uri SHELVES_URI = ProductUris.buildUri("shelf/syncin");
    public static final Uri MODIFIED_URI = ProductUris.buildUri("shelf/client");
    public static final Uri ADDED_URI = ProductUris.buildUri("shelf/syncoutadds");
    public static final Uri UPDATED_STATE_URI = ProductUris.buildUri("shelf/syncoutupdates");
    public static final Uri DELETED_URI = ProductUris.buildUri("shelf/syncoutdeletes");

    /** The shelf table itself. */
    public static final Uri contentUri = buildUri("shelf");

    private ShelfContract() {
    }

    public static Uri buildUri(String path) {
        return ProductUris.buildUri(path);
    }
}
