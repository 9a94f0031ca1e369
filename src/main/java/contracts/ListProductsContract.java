package contracts;

import android.net.Uri;

/** The shop provider's products of the curated lists. */
public final class ListProductsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/curated_list_products");

    private ListProductsContract() {
    }
}
