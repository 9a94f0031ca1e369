/*
 * Queries the History rows for a profile from the searches content provider and attaches a map
 * from parent EAN to product model, built from the product ids in those rows. queryHistory fills
 * in the current profile when none is set, records the row count in the SearchParams and calls
 * mapProducts. mapProducts collects child and sample ids through extractChildIds and loads them
 * with one ProductUtils query. The returned cursor is left on its first row.
 */
package app.shop.product;

import app.cursor.SearchParams;
import app.entitlements.ProfileManager;
import app.product.cursor.ProductMapCursor;
import com.bn.nook.model.product.ProductCursor;

import android.content.ContentResolver;
import android.database.Cursor;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;

import java.util.ArrayList;
import java.util.HashMap;

import contracts.SearchesChangeUri;

public abstract class ProductCursors {

    /**
     * The same array is the query projection and is also given to ProductMapCursor; the inline
     * comments mark indices 0, 4 and 8.
     */
    public static final String[] projectionColumns = {
            "mappings._id", // 0
            "child_id",
            "time_updated",
            "producttype",
            "title",// 4
            "author",
            "avgrating",
            "ratings",
            "shortsynopsis", // 8
            "onlineprice",
            "formatcode",
            "browseable_minutes",
            "iscoming",
            "imgthumburl",
            "imgcoverurl",
            "issueean",
            "issueprice",
            "subscription_ean",
            "subscription_price",
            "deliveryfrequency",
            "deliveryfrequencystring",
            "discount_amount",
            "discount_percentage",
            "publisher",
            "available",
            "islendable",
            "publishdate",
            "extra",
            "pottermore_url",
            "currency_code",
            "isSubscription",
            "contributors",
            "series_id",
            "isMature",
            "purchase_option",
            "ageRangeMin",
            "ageRangeMax",
            "language",
            "video_info",
            "audioBookID",
            "audio_credits",
            "narrators",
            "audio_retail_ean", // audio retail ean
            "audio_subscription_ean", // audio subscription ean
    };

    /**
     * Collects each child_id and sampleean value that parses as a long, skipping null or
     * non-numeric ones; a missing column has index -1 and is skipped. A row can add two ids, and
     * duplicates are kept. A null or empty cursor gives an empty list; otherwise the cursor is
     * moved back to its first row afterward.
     */
    private static ArrayList<String> extractChildIds(Cursor c) {
        final int childIndex;
        final int sampleIndex;
        final ArrayList<String> ids = new ArrayList<String>();
        if (c != null && c.getCount() > 0) {
            childIndex = c.getColumnIndex("child_id");
            sampleIndex = c.getColumnIndex("sampleean");
            for (boolean moreResults = c.moveToFirst(); moreResults; moreResults = c
                    .moveToNext()) {
                if (childIndex >= 0) {
                    String id = c.getString(childIndex);
                    try {
                        Long.parseLong(id);
                        ids.add(id);
                    } catch (Exception e) {
                        // product with a bad ean
                    }
                }
                if (sampleIndex >= 0) {
                    String id = c.getString(sampleIndex);
                    try {
                        Long.parseLong(id);
                        ids.add(id);
                    } catch (Exception e) {
                        // product with a bad ean
                    }
                }
            }
            c.moveToFirst();
        }
        return ids;
    }



    public static Cursor queryHistory(ContentResolver resolver, SearchParams searchParams) {
        // A profile id of -1 means unset and is replaced by the current profile's id, which
        // changes the caller's SearchParams.
        if (searchParams.getProfileId() == -1) {
            searchParams.setProfileId(ProfileManager.getCurrentProfileInfo2(resolver).getProfileId());
        }
        final long profileId = searchParams.getProfileId();

        // The profile id goes into the selection as a number and is matched against the extra
        // column; the newest updates come first.
        final ProductMapCursor cursor = new ProductMapCursor(resolver.query(SearchesChangeUri.CONTENT_URI, projectionColumns,
                "parent_id='History' AND extra=" + profileId, null,
                "time_updated DESC"), projectionColumns);

        // An empty result sets the total to 0 and attaches no product map.
        if (cursor.moveToFirst()) {
            searchParams.setAbsoluteTotal(cursor.getCount());
            cursor.setProductMap(mapProducts(cursor));
        } else {
            searchParams.setAbsoluteTotal(0);
        }



        return cursor;
    }


    /**
     * Keeps only rentable products, keyed by getParentEan(), so a later product with the same
     * parent EAN overwrites an earlier one. A null cursor from queryProducts gives an empty map.
     * The products cursor is closed here; the input cursor is not.
     */
    public static HashMap<String, ProductModel> mapProducts(final Cursor cursor) {
        final HashMap<String, ProductModel> map = new HashMap<String, ProductModel>();
        final ArrayList<String> eans = extractChildIds(cursor);

        final Cursor productsCursor = ProductUtils.queryProducts(
                NookApplication.getContext(), eans);
        if (productsCursor != null) {
            for (productsCursor.moveToFirst(); !productsCursor.isAfterLast(); productsCursor
                    .moveToNext()) {
                final ProductModel thisProd = ProductUtils.productAtPosition(
                        productsCursor, productsCursor.getPosition());
                if (thisProd.isRentable()) {
                    map.put(thisProd.getParentEan(),
                            ParcelableProduct.fromProduct(thisProd));
                }
            }

            productsCursor.close();
        }
        return map;
    }

}
