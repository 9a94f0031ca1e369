package entitlement;

import android.net.Uri;

/** URI of the products' extra information in the app's data provider. */
public final class ProductExtraInfoUris {
    private ProductExtraInfoUris() {
    }

    public static Uri buildUri() {
        return ProductUris.buildUri("productsExtraInfo");
    }
}
