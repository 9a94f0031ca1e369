/*
 * Holds one content URI for the links path; it cannot be instantiated.
 */
package contracts;

import android.net.Uri;

/** The shop provider's links. */
public final class LinkUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/links");

    private LinkUri() {
    }
}
