package entitlement;

import android.net.Uri;

/** The items on the shelves in the app's data provider; the paths as in {@link ShelfContract}. */
public final class ShelfItemContract {
    /** Shelf items that the cloud has acknowledged. */
    public static final Uri CONTENT_URI = ProductUris.buildUri("shelf_item/syncack");
    /** Shelf items as the cloud sent them. */
    public static final Uri ITEMS_URI = ProductUris.buildUri("shelf_item/syncin");
    public static final Uri ITEM_DELETE_URI = ITEMS_URI;
    public static final Uri ADDED_ITEMS_URI = ProductUris.buildUri("shelf_item/syncoutadds");

    /** The shelf_item table itself. */
    public static final Uri contentUri = buildUri("shelf_item");

    private ShelfItemContract() {
    }

    public static Uri buildUri(String path) {
        return ProductUris.buildUri(path);
    }
}
