/*
 * Holds one content URI for the search_history path; the private constructor prevents instances.
 */
package contracts;

import android.net.Uri;

/** The shop provider's search history. */
public final class SearchHistoryUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/search_history");

    private SearchHistoryUri() {
    }
}
