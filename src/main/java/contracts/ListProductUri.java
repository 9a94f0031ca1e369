/*
 * Holds one content URI for the products path; the private constructor prevents instances.
 */
package contracts;

import android.net.Uri;

/** The shop provider's products. */
public final class ListProductUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/products");

    private ListProductUri() {
    }
}
