package contracts;

import android.net.Uri;

/** The shop provider's products of the cached searches. */
public final class InstantCollectionContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/search_products");

    private InstantCollectionContract() {
    }
}
