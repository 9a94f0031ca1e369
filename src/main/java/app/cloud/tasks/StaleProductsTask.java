/*
 * Collects the numeric EANs on a profile's wish list and hands them to the inherited
 * product-details machinery through setEans, then reports completion through onProductsUpdated.
 * queryCursor drives getStaleProducts, which fills in the profile id when it is -1, reads the wish
 * list, filters out EANs that do not parse as numbers and closes its cursor. getStaleProducts
 * returns null rather than a cursor.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.database.Cursor;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;

import app.cursor.SearchParams;
import app.entitlements.ProfileManager;

import java.util.ArrayList;

/**
 * Hands the eans of the wish list on for a product details update.
 */
public abstract class StaleProductsTask extends
        AbstractProductDetailsTask {
    protected StaleProductsTask(ContentResolver contentResolver,
                                       BnCloudRequestClient cloudRequestClient,
                                       SearchParams sp)
    {
        super(contentResolver, cloudRequestClient, sp);
    }

    @Override
    protected final Cursor queryCursor(boolean refresh) {
        return getStaleProducts(resolver, query, refresh);
    }

    @Override
    protected final void onResults(Cursor cursor) {
        // A null cursor is tolerated, and any cursor is closed before the subclass callback runs.
        if (cursor != null) {
            cursor.close();
        }

        onProductsUpdated();
    }

    protected abstract void onProductsUpdated();

    /**
     * Keeps only EANs that Long.valueOf accepts, logging and skipping the rest, so "12345" passes
     * while "abc" or null is dropped. Returns an empty list for a null or empty cursor, and leaves
     * a non-empty cursor positioned on its first row.
     */
    private ArrayList<String> collectEans(Cursor cursor) {
        ArrayList<String> trueEans = new ArrayList<String>();
        if (cursor == null || cursor.getCount() <= 0) {
            return trueEans;
        }
        for (boolean m = cursor.moveToFirst(); m; m = cursor.moveToNext()) {
            String ean = cursor
                    .getString(cursor
                            .getColumnIndex("ean"));
            try {
                Long.valueOf(ean);
            } catch (Exception e) {
                Log.e("AbstractUpdateStaleProductsTask", "Invalid EAN in wishlist database "
                        + ean);
                continue;
            }
            trueEans.add(ean);
        }

        cursor.moveToFirst();

        return (trueEans);
    }

    // UTIL method
    private Cursor getStaleProducts(ContentResolver cr,
            final SearchParams query, boolean forceRefresh) {
        Log.d("AbstractUpdateStaleProductsTask", "getStaleProducts");

        // A profile id of -1 is replaced with the current profile's id, and that id is written
        // back into the shared SearchParams.
        if (query.getProfileId() == -1) {
            ProfileManager.ProfileInfo pi = ProfileManager
                    .getCurrentProfileInfo2(cr);
            query.setProfileId(pi.getProfileId());
        }

        Log.d("AbstractUpdateStaleProductsTask", "getStaleProducts --> profileId: " + query.getProfileId());

        System.currentTimeMillis();

        // Retrieve the wish list cursor from the profile content provider.
        Cursor listCursor = ProfileManager.queryWishList(cr, query.getProfileId());
        ArrayList<String> prodEans = collectEans(listCursor);

        Log.i("AbstractUpdateStaleProductsTask",
                "getStaleProducts found products that need updating count: "
                        + prodEans.size());

        // setEans is called only when at least one valid EAN was found.
        if (prodEans.size() > 0) {
            setEans(prodEans);
        }
        if (listCursor != null) {
            listCursor.close();
        }

        return null;
    }
}
