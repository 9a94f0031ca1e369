/*
 * Holds one content URI for the product_reviews path; the private constructor prevents instances.
 */
package contracts;

import android.net.Uri;

/** The shop provider's product reviews. */
public final class ReviewContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/product_reviews");

    private ReviewContract() {
    }
}
