package entitlement;

import android.net.Uri;

/**
 * The catalog as raw queries on the app's data provider: a whole SELECT appended as the path of
 * contentUri is run as it stands.
 */
public final class CatalogProvider {
    public static final Uri contentUri = ProductUris.buildUri("raw_query");

    private CatalogProvider() {
    }
}
