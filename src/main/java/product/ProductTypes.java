package product;

import android.content.Context;

import app.entitlements.ProfileHelper;

import com.lorvoro.lib.search.SearchSource;

import packages.AppPackages;

/**
 * What a search source is, told by its name (package/class of its searchable activity), and
 * whether the shop may be searched at all.
 */
public final class ProductTypes {
    private ProductTypes() {
    }

    public static boolean isShopSource(String sourceName) {
        return SearchSource.SHOP_ACTIVITY.equals(sourceName);
    }

    public static boolean isLibrary(String sourceName) {
        return SearchSource.LIBRARY_ACTIVITY.equals(sourceName);
    }

    /** A page of the app other than the shop and the library. */
    public static boolean isNookSource(String sourceName) {
        return sourceName != null && sourceName.startsWith(AppPackages.PACKAGE_NAME + "/")
                && !isShopSource(sourceName) && !isLibrary(sourceName);
    }

    /** The shop is searched only where the current profile may shop. */
    public static boolean isShopEnabled(Context context) {
        return ProfileHelper.isEntitledToShop(context);
    }
}
