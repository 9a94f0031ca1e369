/*
 * Reads products through a LibraryDao opened at construction and turns them into JSON text. Each
 * key is a product's path and each value holds the flags isDownloaded and isSample. The query
 * methods differ in which rows they fetch: the latest product, all products minus excluded node
 * IDs, or a limited active shelf. The two list queries share cursorToJson, which closes its
 * cursor. close releases the DAO and belongs after the last query.
 */
package web;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Builds JSON maps of library products, keyed by product, with their download and sample state.

public class WebProductJson {

    /**
     * This DAO is shared by every query and is released only by close.
     */
    LibraryDao libraryDao;

    WebProductJson(Context context) {
        libraryDao = new LibraryDao(context, true);
    }

    private static JSONObject wrapProductJson(String ean, ProductModel product) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ean,productInfoJson(product));
        return json;
    }

    /**
     * isDownloaded is true whenever a raw file path exists, and isSample mirrors isPart.
     */
    private static JSONObject productInfoJson(ProductModel product) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("isDownloaded",product.getRawFilePath() != null);
        info.put("isSample",product.isPart());
        return info;
    }

    /**
     * A locally owned product is kept only while its purchase status is active, and every other
     * product is kept. A later row with the same path overwrites an earlier one. An exception
     * during iteration keeps the entries added so far, and they are still returned.
     */
    private static String cursorToJson(LimitedCursor cursor) {

        Log.d("Web_DB", "Products count: " + (cursor != null ? cursor.getCount() : 0));
        JSONObject json = new JSONObject();

        try {
            if (cursor.moveToFirst()) {
                do {
                    ProductModel product = ProductUtils.productFromCursor(cursor);
                    if (product.isLocallyOwned()) {
                        if (product.getPurchaseStatus() == ProductModel.purchaseStatusActive) {
                            json.put(product.getPath(), productInfoJson(product));
                        }
                    } else {
                        json.put(product.getPath(), productInfoJson(product));
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception x) {
            Log.d("Web_DB", "Failed to create JSON product", x);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return json.toString();
    }

    public void close(){
        if(libraryDao != null){
            libraryDao.close();
        }
    }

    //  Latest product from library database
    String getProductJson() {
        // Returns '{}' both when the library has no product and when building the JSON fails, so
        // callers cannot tell the two cases apart.
        ProductModel product = ProductUtils.getLatestProduct(libraryDao);

        if (product != null) {
            try {
                return wrapProductJson(product.getPath(), product).toString();
            } catch (Exception x) {
                Log.d("Web_DB", "Failed to create JSON product", x);
                return "{}";
            }
        }
        return "{}";
    }

    // All products from library database
    String getProductsJson(ArrayList<String> ignoredNodeIds) {

        // Rows are ordered most recent first and exclude stacks and the given node IDs; the listed
        // entitlement filters are applied by the DAO.
        LimitedCursor cursor = libraryDao.queryProductsExcluding(
                LibraryDao.MediaType.ALL, LibraryDao.SortOrder.MOST_RECENT, LibraryDao.StackFilter.WITHOUT_STACKS,
                0, ignoredNodeIds, LibraryDao.EntitlementFilter.NOT_DELETED, LibraryDao.EntitlementFilter.IN_CLOUD,
                LibraryDao.EntitlementFilter.OUTER_PROFILE, LibraryDao.EntitlementFilter.WITH_SUBSCRIPTION_PARENTS);

        return cursorToJson(cursor);
    }

    //  Shelf Products from library database
    String getShelfProductsJson(int limit) {
        // limit is passed straight to the DAO, and sideloaded items are filtered out.
        LimitedCursor cursor = libraryDao.queryProducts(
                LibraryDao.MediaType.ALL, LibraryDao.SortOrder.ACTIVE_SHELF_MOST_RECENT_OR_NEW,
                LibraryDao.StackFilter.WITHOUT_STACKS, limit, LibraryDao.EntitlementFilter.NOT_SIDELOADED);

        return cursorToJson(cursor);
    }

}
