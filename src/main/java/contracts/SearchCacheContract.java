/*
 * Holds one content URI for the search path; the private constructor prevents instances.
 */
package contracts;

import android.net.Uri;

/** The shop provider's cached searches. */
public final class SearchCacheContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/search");

    private SearchCacheContract() {
    }
}
