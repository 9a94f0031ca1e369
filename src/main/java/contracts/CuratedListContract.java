/*
 * Holds one content URI for the curated_lists path; the private constructor prevents instances.
 */
package contracts;

import android.net.Uri;

/** The shop provider's curated lists. */
public final class CuratedListContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/curated_lists");

    private CuratedListContract() {
    }
}
