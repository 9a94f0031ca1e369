package entitlement;

import android.net.Uri;

/** URIs of the docs table (side-loaded documents) of the app's data provider. */
public final class DocUris {
    public static final Uri CONTENT_URI = buildUri("docs");
    public static final Uri docsUri = CONTENT_URI;

    private DocUris() {
    }

    public static Uri buildUri(String path) {
        return ProductUris.buildUri(path);
    }
}
