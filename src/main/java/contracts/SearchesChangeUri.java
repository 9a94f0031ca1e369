package contracts;

import android.net.Uri;

/** The shop provider's products of the user lists (wishlist and search history). */
public final class SearchesChangeUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/user_list_products");

    private SearchesChangeUri() {
    }
}
