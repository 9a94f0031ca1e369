/*
 * Holds one content URI for the mappings path; the private constructor prevents instances.
 */
package contracts;

import android.net.Uri;

/** The shop provider's list-to-product mappings. */
public final class MappingContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/mappings");

    private MappingContract() {
    }
}
