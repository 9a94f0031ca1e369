/*
 * Produces a cursor of a profile's wish-list products by joining wish-list rows from the profile
 * provider with product rows from the shop provider. queryCursor calls getWishListProducts, which
 * reads the wish-list EANs, optionally filters shop rows by a search keyword and removes rentable
 * items that are not playable. EANs that find no shop row are added to the shop provider and
 * passed to setEans, and null is returned in that case. Otherwise the join is rebuilt against a
 * wish list narrowed by the device-feature exclusions, and the row count is stored in the
 * SearchParams.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.LockerEanCache;

import app.cursor.JoinedCursor;
import app.cursor.ProductQueryHelper;
import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import contracts.ListProductUri;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the wish list products of the current profile from the local providers.
 */
public abstract class WishListProductsTask extends
        AbstractProductDetailsTask {
    /**
     * These format codes are excluded when the device lacks feature 28, and
     * buildExclusionSelection turns each one into a formatcode != clause.
     */
    private static final String[] excludedFormatCodes = {
            "K1", "K2", "K3", "Q5", "Q6", "Q7", "Q8", "Q9", "QX"
    };
    /**
     * These format codes are excluded in the same way when the device lacks feature 29.
     */
    private static final String[] excludedFormatCodesExtra = {
            "E7", "E9", "EE", "EJ", "W2", "W4"
    };
    /**
     * This projection is used for every shop-provider query here, and ProductCursor is built with
     * the same array, so the two stay in step.
     */
    public static final String PRODUCT_COLUMNS[] = new String[] {
            "_id",
            "timestamp",
            "producttype",
            "title",
            "author",
            "mainAuthorLastName",
            "mainAuthorFirstName",
            "mainAuthorFirstName",
            "avgrating",
            "ratings",
            "shortsynopsis",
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
            "discount_amount",
            "discount_percentage",
            "deliveryfrequencystring",
            "publisher",
            "available",
            "islendable",
            "publishdate",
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
            "linked_product",
            "audio_retail_ean",
            "audio_subscription_ean"
        };
    /**
     * Used as the ORDER BY of both shop-provider queries in getWishListProducts.
     */
    private String sortOrder;
    /**
     * When true, shop rows are narrowed to those matching the "user_query" keyword, and the
     * wish-list EANs are not first added to the shop provider.
     */
    private boolean filterByQuery = false;
    private BnCloudRequestClient cloudClient;

    /**
     * Ctor for wishlist all books
     */
    protected WishListProductsTask(final ContentResolver contentResolver, final BnCloudRequestClient cloudRequestClient,
            final SearchParams sp, final String sortOrder) {
        super(contentResolver, cloudRequestClient, sp);
        this.sortOrder = sortOrder;
        this.cloudClient = cloudRequestClient;
    }

    /**
     * Ctor for wishlist optionally filtered by the search query
     */
    protected WishListProductsTask(final ContentResolver contentResolver, final BnCloudRequestClient cloudRequestClient,
            final SearchParams sp, final String sortOrder, final boolean filterByQuery) {
        super(contentResolver, cloudRequestClient, sp);
        this.sortOrder = sortOrder;
        this.filterByQuery = filterByQuery;
        this.cloudClient = cloudRequestClient;
    }

    /**
     * Returns the profile's wish-list EANs limited to products that pass shopSelect plus the
     * feature exclusions, ordered by wish-list _id descending, or null when the wish list is
     * empty. It first queries the shop provider for matching product ids, then uses them as the IN
     * list of the profile-wish-list query.
     */
    private Cursor createFilteredCursor(Cursor profileWishListCursor, String shopSelect,
        ContentResolver cr, long profileId, boolean refreshWishListCursor) {
        int profileWishListCount = profileWishListCursor.getCount();
        Cursor filteredWishListCursor = null;
        if (profileWishListCount <= 0) {
            return null;
        }

        String filterWhere = buildExclusionSelection();
        if (!TextUtils.isEmpty(filterWhere)) {
            // Exclusions are prepended with AND, so with only feature 1 missing the selection
            // becomes "productcode != 'NE' AND " followed by the original shopSelect.
            shopSelect = filterWhere + " AND " + shopSelect;
        }
        Cursor shopCursor = cr.query(ListProductUri.CONTENT_URI, PRODUCT_COLUMNS,
                shopSelect, null, "timestamp DESC");
        String wishListSelect = "profileId=? AND ean IN (";
        Log.d("AbstractGetWishListProductsTask",
                "createFilteredCursor: shopSelect = " + shopSelect + ", wishListSelect = " + wishListSelect);

        if (shopCursor != null) {
            if (shopCursor.getCount() > 0) {
                shopCursor.moveToFirst();
                do {
                    // Each shop _id is appended followed by a comma and the trailing comma is cut
                    // off below, so ids 11 and 12 give "ean IN (11,12)".
                    wishListSelect += shopCursor.getString(shopCursor.getColumnIndex("_id")) +
                            ",";

                } while (shopCursor.moveToNext());
                wishListSelect = wishListSelect.substring(0, wishListSelect.length() - 1) + ")";
            } else {
                // With no shop rows, the IN list is closed with nothing inside it.
                wishListSelect += ")";
            }
            shopCursor.close();
        }

        // profileId is bound as the only selection argument and fills the profileId=? placeholder.
        filteredWishListCursor = cr.query(ProfileUris.PROFILE_WISHLIST_URI,
                new String[] { "ean" }, wishListSelect,
                new String[] {String.valueOf(profileId)}, "_id DESC");

        Log.d("AbstractGetWishListProductsTask", "createFilteredCursor: filteredWishListCursor: "
                + filteredWishListCursor.getCount());

        return filteredWishListCursor;
    }
    /**
     * Joins conditions with AND and starts a fresh selection when selection is null, which lets
     * buildExclusionSelection return null when no condition applies.
     */
    private String appendCondition(String selection, String condition) {
        if (selection == null) {
            return condition;
        }
        return selection + " AND " + condition;
    }

    /**
     * Keeps only EANs that Long.valueOf accepts, logging and skipping the rest, and returns an
     * empty list for a null or empty cursor. A non-empty cursor is moved back to its first row
     * before the caller reuses it in the join.
     */
    private ArrayList<String> collectEans(Cursor cursor) {
        ArrayList<String> trueEans = new ArrayList<String>();
        if (cursor == null || cursor.getCount() <= 0) {
            return trueEans;
        }
        for (boolean m = cursor.moveToFirst(); m; m = cursor.moveToNext()) {
            String ean = cursor.getString(cursor.getColumnIndex("ean"));
            try {
                Long.valueOf(ean);
            } catch (Exception e) {
                Log.e("AbstractGetWishListProductsTask", "Invalid EAN in wishlist database " + ean);
                continue;
            }
            trueEans.add(ean);
        }
        cursor.moveToFirst();

        return (trueEans);
    }

    /*
     * Builds a selection that leaves out the product codes and format codes
     * whose features the device does not have.
     */
    private String buildExclusionSelection() {
        // Returns null when the device has features 1, 2, 28 and 29; otherwise each missing
        // feature adds its clauses, so lacking only feature 28 yields nine formatcode != clauses
        // joined by AND.
        String selection = null;
        if (!NookApplication.hasFeature(1)) {
            selection = appendCondition(selection, "productcode != 'NE'");
        }
        if (!NookApplication.hasFeature(2)) {
            selection = appendCondition(selection, "productcode != 'VD'");
        }
        if (!NookApplication.hasFeature(28)) {
            for (String fc : excludedFormatCodes) {
                selection = appendCondition(selection, "formatcode != '" + fc + "'");
            }
        }
        if (!NookApplication.hasFeature(29)) {
            for (String fc : excludedFormatCodesExtra) {
                selection = appendCondition(selection, "formatcode != '" + fc + "'");
            }
        }
        return selection;
    }

    /**
     * Removes the given EANs from the profile wish list through ProfileManager and reports whether
     * at least one row was deleted; a null or empty list deletes nothing and returns false.
     */
    private boolean deleteWishListEntries(List<String> deleteEans) {
        boolean didDeleteWishListEntries = false;

        if (deleteEans != null && deleteEans.size() > 0) {
            int deleted = ProfileManager.removePurchasedItems(resolver,deleteEans);
            if (deleted > 0) {
                didDeleteWishListEntries = true;
            }
        }

        return didDeleteWishListEntries;
    }

    /**
     * Delegates to getWishListProducts with the inherited resolver and SearchParams.
     */
    @Override
    protected final Cursor queryCursor(boolean refresh) {
        return getWishListProducts(resolver, query, refresh);
    }

    // UTIL method
    public Cursor getWishListProducts(ContentResolver cr,
            final SearchParams query, boolean forceRefresh) {
        // May write the profile id and the absolute total into query and delete wish-list entries;
        // forceRefresh only skips the per-row check of the joined cursor. A profile id of -1 is
        // replaced by the current profile's id.
        if (query.getProfileId() == -1) {
            ProfileManager.ProfileInfo pi = ProfileManager
                    .getCurrentProfileInfo2(cr);
            query.setProfileId(pi.getProfileId());
        }

        Log.d("AbstractGetWishListProductsTask", "getWishListProducts: Profile = " + query.getProfileId());

        // Retrieve the wish list cursor from the profile content provider.
        Cursor listCursor = ProfileManager.queryWishList(cr,
                query.getProfileId());

        ArrayList<String> prodEans = collectEans(listCursor);

        // Without feature 65, rows of product type 8 are excluded, and a request for type 8 adds a
        // producttype = 8 condition.
        boolean audioEnabled = NookApplication.hasFeature(65);

        // The IN list holds the validated wish-list EANs, escaped and joined by
        // FormatUtils.joinSqlEscaped.
        String wishListSelection = "_id IN (" +
                FormatUtils.joinSqlEscaped(prodEans) + ")" +
                (audioEnabled ? "" : " AND producttype != 8");
        if (query.getProductType() == 8) {
            wishListSelection += " AND producttype = 8";
        }

        Cursor shopCursor;
        if (filterByQuery) {
            // filter against search query
            String keyword = query.getBundle().getString(
                    "user_query");
            if (keyword != null) {
                // Spaces become % wildcards, so "dark tower" turns into "dark%tower". keyword then
                // matches values that start with that text, and wordKeyword matches it starting
                // after any space inside a value.
                keyword = keyword.replace(' ', '%');
            }
            // sqlEscapeString quotes the pattern and escapes its quotes before it is spliced into
            // the selection.
            String wordKeyword = DatabaseUtils.sqlEscapeString("% " + keyword + "%");
            keyword = DatabaseUtils.sqlEscapeString(keyword + "%");

            // Each field is compared case-insensitively with nulls treated as empty, and _id is
            // checked only against the prefix pattern.
            wishListSelection += " AND ("
                    + "LOWER(IFNULL(title,'')) LIKE LOWER("
                    + keyword
                    + ")"
                    + " OR LOWER(IFNULL(title,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    + " OR LOWER(IFNULL(seriestitle,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(seriestitle,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    // album narrators
                    + " OR LOWER(IFNULL(narrators,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(narrators,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    + " OR LOWER(IFNULL(mainNarratorLastName,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(mainNarratorLastName,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    + " OR LOWER(IFNULL(mainNarratorFirstName,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(mainNarratorFirstName,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    // end narrators
                    + " OR LOWER(IFNULL(_id,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(author,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(author,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    + " OR LOWER(IFNULL(mainAuthorLastName,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(mainAuthorLastName,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    + " OR LOWER(IFNULL(mainAuthorFirstName,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(mainAuthorFirstName,'')) LIKE LOWER("
                    + wordKeyword
                    + ")"
                    + " OR LOWER(IFNULL(publisher,'')) LIKE LOWER("
                    + keyword
                    + ") OR LOWER(IFNULL(publisher,'')) LIKE LOWER("
                    + wordKeyword + ")" + ")";

            shopCursor = cr.query(ListProductUri.CONTENT_URI, PRODUCT_COLUMNS,
                    wishListSelection, null,
                    sortOrder);
        } else {
            // add the prodEans to the shop provider
            ShopProviderHelper.addWishListItems(cr, prodEans);
            // This query runs after addWishListItems, so it sees the EANs just added to the shop
            // provider.
            shopCursor = cr.query(ListProductUri.CONTENT_URI, PRODUCT_COLUMNS,
                    wishListSelection, null,
                    sortOrder);
        }
        // Wraps the shop rows using the same PRODUCT_COLUMNS projection as the query.
        ProductCursor shopProvCursor = new ProductCursor(shopCursor,
                PRODUCT_COLUMNS);


        // Merge the Profile Provider Wish List cursor and the Shop Provider Products cursor
        JoinedCursor joinedCursor = new JoinedCursor(
                "ean", listCursor,
                new String[] { "_id" },
                shopProvCursor);

        Log.d("AbstractGetWishListProductsTask", "getWishListProducts: shopCursor: "
                + shopCursor.getCount() + ", wishListCursor: "
                + listCursor.getCount() + ", joinedCursor: "
                + joinedCursor.getCount());

        // Collect rentable items that are not playable, to remove them from the wish list.
        Cursor ltc = ProductUtils.queryProducts(NookApplication.getContext(), prodEans);
        // Stays null until the first EAN to remove, and collects entries from both this product
        // query and the cache check below.
        ArrayList<String> deleteEans = null;
        if(null != ltc){
            ProductModel m;
            ltc.moveToFirst();
            while(!ltc.isAfterLast()){
                m = ProductUtils.productAtPosition(ltc, ltc.getPosition());
                // For a rentable item that is not playable, the model's path is recorded as the
                // EAN to delete.
                if (m.isRentable() && !m.isPlayable()) {//only check rentable item.
                    if(deleteEans == null){
                        deleteEans = new ArrayList<String>();
                    }
                    Log.d("AbstractGetWishListProductsTask", "delete not purchasable item:" + m.getTitle() + " "+m.getPath() + " from wishlist");
                    deleteEans.add(m.getPath());
                }
                ltc.moveToNext();
            }
            ltc.close();
        }

        ArrayList<String> tryWishListAgain = null;
        // Skipped when forceRefresh is true or the joined cursor has no rows.
        if (!forceRefresh && joinedCursor.moveToFirst()) {
            int nEanCol = listCursor
                    .getColumnIndex("ean");
            do {
                String ean = joinedCursor.getString(nEanCol);
                // EANs already marked for deletion are passed over entirely.
                boolean hasEan = (deleteEans!=null && deleteEans.contains(ean));
                if(!hasEan){
                    // A cached rentable model that is not playable is marked for deletion and its
                    // row skipped; continue inside a do-while still evaluates moveToNext, so the
                    // loop advances.
                    ProductModel model = LockerEanCache.getInstance().getProduct(ean);
                    if (model != null && model.isRentable()) {
                        if(!model.isPlayable()){
                            Log.d("AbstractGetWishListProductsTask", "delete not purchasable item:" + model.getTitle() + " "+ean + " from wishlist");
                            if(deleteEans == null){
                                deleteEans = new ArrayList<String>();
                            }
                            deleteEans.add(ean);
                            model.activate();
                            continue;
                        }
                        model.activate();
                    }
                    // Eans for which wasCursorMatched returns false are gathered for another pass
                    // through the shop provider.
                    if (!joinedCursor
                            .wasCursorMatched(shopProvCursor)) {
                        // Created lazily, so a null list after the loop means no unmatched EAN was
                        // seen.
                        if (tryWishListAgain == null) {
                            tryWishListAgain = new ArrayList<String>();
                        }
                        tryWishListAgain.add(ean);
                    }
                }
            } while (joinedCursor.moveToNext());
        }

        // found some eans that are not in our own ShopProvider
        if (tryWishListAgain != null) {
            // An interruption is logged and the interrupt status restored; the retry goes on.
            try {
                ProductQueryHelper
                        .ensureDeviceRegistered(NookApplication
                                .getContext());
            } catch (InterruptedException e) {
                Log.d("AbstractGetWishListProductsTask", "checkDeviceRegistration by InterruptedException "
                        + "<<<<< " + e.getMessage());
                Thread.currentThread().interrupt();
            }

            ShopProviderHelper.addWishListItems(cr, tryWishListAgain);

            Log.d("AbstractGetWishListProductsTask", "found eans that don't exist in ShopProvider count = "
                    + tryWishListAgain.size());

            // On this path all three cursors are closed and joinedCursor is set to null, so
            // getWishListProducts returns null.
            setEans(tryWishListAgain);
            joinedCursor.close();
            listCursor.close();
            shopCursor.close();
            deleteWishListEntries(deleteEans);
            joinedCursor = null;
        } else {
            // Wish-list deletions run before createFilteredCursor queries the profile wish list.
            boolean wishListUpdated = deleteWishListEntries(deleteEans);
            if (joinedCursor.moveToFirst()) {
                // wishListSelection is reused as the shop selection, so the filtered list keeps
                // the EAN, product-type and keyword conditions alongside the feature exclusions.
                Cursor filteredCursor = createFilteredCursor( listCursor, wishListSelection, cr,
                        query.getProfileId(), wishListUpdated);
                if (filteredCursor != null) {
                    // The old join's primary is closed and a new join is built with the shop rows
                    // keyed on _id and the filtered wish list keyed on ean; listCursor is closed
                    // only on this path.
                    joinedCursor.closePrimary();
                    joinedCursor = new JoinedCursor("_id", shopProvCursor,
                            new String[] { "ean" },
                            filteredCursor);

                    listCursor.close();
                }

                // The absolute total is the row count of whichever join is returned.
                query.setAbsoluteTotal(joinedCursor.getCount());
            } else {
                // Return total as zero, as wish list is empty.
                query.setAbsoluteTotal(0);
            }
        }

        // Delete the eans
        if (deleteEans != null && deleteEans.size() > 0) {
            // Shop-provider wish-list items are removed for every EAN collected, on both the retry
            // path and the normal path.
            ShopProviderHelper.deleteWishListItems(cr, deleteEans);
        }

        return joinedCursor;
    }
}
