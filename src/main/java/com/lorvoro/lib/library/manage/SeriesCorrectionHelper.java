/*
 * Corrects the series assignment of products picked on a library management screen, either merging
 * them into one series or clearing their series, depending on the groupingEnabled flag fixed at
 * construction. queryItems supplies stack rows, and getItemData turns each stack row into a
 * StackTag holding the arguments needed to fetch that stack's members again. saveChanges expands
 * the selected stacks and single products into ProductRecords, puts them in buckets by product
 * type name and hands each bucket to correctGroup. correctGroup writes the new series IDs through
 * the content resolver and sends analytics events. getLaunchIntent returns null until saveChanges
 * has stored the list of corrected titles in resultIntent.
 */
package com.lorvoro.lib.library.manage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;
import com.peldavex.entity.ProductDTOKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.entitlements.ProfileManager;
import entitlement.ProductUris;
import app.resources4.StringResources;
import app.library.LibraryViewModel2;

public class SeriesCorrectionHelper implements ManageContentInterface {
    private final boolean groupingEnabled;
    /**
     * Returned as this same array by getAllowedMediaTypes.
     */
    private final LibrarySection[] mediaTypes = {LibrarySection.BOOKS,
                                    LibrarySection.COMICS,
                                    LibrarySection.KIDS };
    private final SortOrder[] sortTypes = {
                        SortOrder.MOST_RECENT,
                        SortOrder.TITLE,
                        SortOrder.AUTHOR
                    };

    private Intent resultIntent;
    /**
     * One map is reused for every reportCorrection call, and each call overwrites all twelve keys
     * before sending, so no value from an earlier record is left in an event.
     */
    private final Map analyticsFields = new HashMap();

    public SeriesCorrectionHelper(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }

    /**
     * A flat snapshot of one product, used both to pick the winning series and to fill the
     * analytics event; seriesId and seriesNumber are already parsed to int, with 0 when the
     * product has none.
     */
    static class ProductRecord {
        public final String displayName;
        public final String author;
        public final String ean;
        public final String publisher;
        public final String title;
        public final String productType;
        public final int seriesId;
        public final String seriesTitle;
        public final int seriesNumber;

        public ProductRecord(String displayName, String author, String ean, String publisher, String title, String productType,
                             int seriesId, String seriesTitle, int seriesNumber) {
            this.displayName = displayName;
            this.author = author;
            this.ean = ean;
            this.publisher = publisher;
            this.title = title;
            this.productType = productType;
            this.seriesId = seriesId;
            this.seriesTitle = seriesTitle;
            this.seriesNumber = seriesNumber;
        }
    }

    /**
     * The query arguments copied from one stack row in getItemData; saveChanges expects to find
     * one as a selected stack's tag and passes it to collectStackRecords to list the stack's
     * members.
     */
    static class StackTag {
        public final LibrarySection mediaType;
        public final SortOrder sortType;
        public final int stackType;
        public final String stackSelector;
        public final boolean productTypeFlag;
        public final String authorFirstName;
        public final String authorLastName;

        public StackTag(LibrarySection mediaType, SortOrder sortType, int stackType, String stackSelector, boolean productTypeFlag, String authorFirstName, String authorLastName) {
            this.mediaType = mediaType;
            this.sortType = sortType;
            this.stackType = stackType;
            this.stackSelector = stackSelector;
            this.productTypeFlag = productTypeFlag;
            this.authorFirstName = authorFirstName;
            this.authorLastName = authorLastName;
        }
    }

    /**
     * Adds the display name as one line of the result text and adds the record to the list for its
     * product type name, creating that list on first use; it returns the record's series ID so the
     * caller can keep the first one found.
     */
    private int addRecordToGroup(ProductRecord record, StringBuilder displayString, HashMap<String, ArrayList<ProductRecord>> groupMap) {
        displayString.append(record.displayName);
        displayString.append("\n");

        String productType = record.productType;
        if (groupMap.containsKey(productType)) {
            ArrayList<ProductRecord> records = groupMap.get(productType);
            records.add(record);
            groupMap.put(productType, records);
        } else {
            ArrayList<ProductRecord> records = new ArrayList<>();
            records.add(record);
            groupMap.put(productType, records);
        }
        return record.seriesId;
    }

    /**
     * Fetches every product in the stack with the tag's arguments and adds each one to the
     * buckets. It returns the first non-negative series ID seen, or -1 when the stack is empty or
     * the query fails before any record is added.
     */
    private int collectStackRecords(StackTag tag, LibraryDao libraryDao, StringBuilder displayString, HashMap<String, ArrayList<ProductRecord>> groupMap) {
        int seriesId = -1;
        LimitedCursor cursor = null;
        try {
            cursor = libraryDao.queryProducts(tag.mediaType.getDaoMediaType(),
                                              tag.stackType,
                                              tag.stackSelector,
                                              tag.sortType.getDaoSortType(),
                                              tag.productTypeFlag,
                                              tag.authorFirstName,
                                              tag.authorLastName);

            for (int ix = 0; ix < cursor.getCount(); ix++) {
                ProductModel product = ProductUtils.parcelableProductAt(cursor, ix);
                int recordSeriesId = addRecordToGroup(toRecord(product), displayString, groupMap);
                if (seriesId < 0) {
                    seriesId = recordSeriesId;  // Take the first series ID found in the stack
                }
            }
        } catch (Exception e) {
            // Keep going
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return seriesId;
    }

    /**
     * A record already in the target series is skipped only when that target is non-zero. When the
     * target is 0, every record is reported: with target 7, a record at 7 sends nothing, but with
     * target 0 a record already at 0 still sends an event.
     */
    private void reportCorrection(ProductRecord record, int newSeriesId, String newSeriesTitle) {
        if (record.seriesId == newSeriesId && newSeriesId != 0) {
            // Nothing to report
            return;
        }

        // The action label follows the mode of this helper, not the direction of the change for
        // this record.
        analyticsFields.put("Action", groupingEnabled ? "SERIES_GROUP" : "SERIES_UNGROUP");
        analyticsFields.put("Suggested Series Title", newSeriesTitle);
        analyticsFields.put("Suggested Series ID", String.valueOf(newSeriesId));
        analyticsFields.put("Product Author", record.author);
        analyticsFields.put("Product EAN", record.ean);
        analyticsFields.put("Product Publisher", record.publisher);
        analyticsFields.put("Product Title", record.title);
        analyticsFields.put("Product Type", record.productType);
        analyticsFields.put("Product Sales Rank", "0");
        analyticsFields.put("Current Series ID", String.valueOf(record.seriesId));
        analyticsFields.put("Current Series Title", record.seriesTitle);
        analyticsFields.put("Current Series Number", String.valueOf(record.seriesNumber));
        AnalyticsManager.reportSeriesCorrectionEvent(analyticsFields);
    }

    /**
     * The display name comes from ProductInfoUtils. A null series ID or number becomes 0;
     * otherwise FormatUtils.parseLeadingInt reads the integer at the start of the string.
     */
    private ProductRecord toRecord(@NonNull ProductModel product) {
        return new ProductRecord(ProductInfoUtils.getProductInfo(NookApplication.getContext(), product, null),
                product.getAuthor(),
                product.getEan(),
                product.getPublisher(),
                product.getTitle(),
                productTypeName(product),
                product.getSeriesId() == null ? 0 : FormatUtils.parseLeadingInt(product.getSeriesId()),
                product.getSeriesTitle(),
                product.getSeriesNumber() == null ? 0 : FormatUtils.parseLeadingInt(product.getSeriesNumber())
        );
    }

    /**
     * Each product type bucket is corrected on its own, so a book and a comic picked together can
     * end up in different series, and the buckets are handled in HashMap order.
     */
    private void processGroups(HashMap<String, ArrayList<ProductRecord>> groupMap) {
        Collection<ArrayList<ProductRecord>> groups = groupMap.values();
        for (ArrayList<ProductRecord> records : groups) {
            correctGroup(records);
        }
    }

    /**
     * Sends one update that sets seriesId on every product row whose ean is in the list, with the
     * EANs escaped and joined by FormatUtils.joinSqlEscaped. A failure is printed and swallowed,
     * so the analytics events in correctGroup are still sent afterwards.
     */
    private void updateSeriesIds(ArrayList<String> eanList, int newSeriesId) {
        ContentResolver contentResolver = NookApplication.getContext().getContentResolver();
        ContentValues values = new ContentValues();

        values.put("seriesId", newSeriesId);
        String selection = "ean IN (" + FormatUtils.joinSqlEscaped(eanList) + ")";

        Uri uri = ProductUris.PRODUCTS_URI;
        try {
            contentResolver.update(uri, values, selection, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the series for one bucket by majority vote. For example, with grouping on and series
     * IDs 5, 5, 9, 0, the counts are 5→2, 9→1 and 0→1, so 5 wins; all four EANs are set to 5, and
     * events are sent for the 9 and 0 records. Records titled ePeriodical or NOOKapps are left out
     * of both the vote and the update, but the final loop still reports them.
     */
    private void correctGroup(ArrayList<ProductRecord> records) {
        int seriesId = 0;
        String seriesTitle = "NA";
        ArrayList<String> eanList = new ArrayList<>();
        SparseIntArray countMap = new SparseIntArray();
        int selectedSeriesId = 0;
        int maxCount = 0;

        // First count up all the seriesIDs in this group and gather up the EANs
        for (ProductRecord record : records) {
            int currentSeriesId = groupingEnabled ? record.seriesId : 0;

            if ("ePeriodical".equals(record.seriesTitle) || "NOOKapps".equals(record.seriesTitle)) {
                continue;
            }

            eanList.add(record.ean);
            if (groupingEnabled) {
                // SparseIntArray.get returns 0 for a missing key, so the first record seen with a
                // series ID gives it a count of 1.
                int count = countMap.get(currentSeriesId) + 1;
                countMap.put(currentSeriesId, count);

                // The winning series ID (if non zero) is the one that has the most records assigned to it.
                // On a tie, the series that reached that count first is kept.
                if (currentSeriesId != 0 && maxCount < count) {
                    seriesTitle = record.seriesTitle;
                    selectedSeriesId = currentSeriesId;
                    maxCount = count;
                }
            }
        }


        if (groupingEnabled) {
            // No write is needed when every counted record already shares one series (5, 5 gives a
            // size of 1) or when no record has a series (selectedSeriesId stays 0). A mix such as
            // 0, 0, 0, 4 sets all four to 4, because 0 can never win.
            if (countMap.size() > 1 && selectedSeriesId > 0) {
                // More than one group found. Consolidate, and ignore any zero (no series) values
                updateSeriesIds(eanList, selectedSeriesId);
            }
            // The title comes from the record that last raised the winner's count to the maximum.
            seriesId = selectedSeriesId;    // Even if no series ID exists, this will be set to zero.
            if (seriesId == 0) {
                seriesTitle = "UNKNOWN";
            }
        } else {
            // All EBooks are being ungrouped. Set all of the seriesIDs to 0...
            updateSeriesIds(eanList, 0);
            seriesId = 0;
            seriesTitle = "NONE";
        }

        for (ProductRecord record : records) {
            reportCorrection(record, seriesId, seriesTitle);
        }
    }

    /**
     * Format 1 products with one of the listed ean2 codes are named COMIC. Every other product
     * uses the name of ProductView2.ProductType for its format, and that name becomes the bucket
     * key.
     */
    private String productTypeName(ProductModel product) {
        int productType = product.getFormat();
        String subType = product.getEan2();
        // These sub types of format 1 are reported as comics
        if (productType == 1 && ("KA".equals(subType) || "RV".equals(subType) || "RW".equals(subType) || "RY".equals(subType) || "RZ".equals(subType))) {
            return "COMIC";
        }
        return ProductView2.ProductType.from(productType).toString();
    }

    /**
     * Each save replaces the earlier intent; the "BookData" extra holds the display names, one per
     * line.
     */
    private void putBookData(String bookData) {
        resultIntent = new Intent();
        resultIntent.putExtra("BookData", bookData);
    }

    @Override
    public Intent getLaunchIntent() {
        return resultIntent;
    }

    @Override
    public LibrarySection[] getAllowedMediaTypes() {
        return mediaTypes;
    }

    @Override
    public boolean canSelect(ProductDTOKey item) {
        return false;
    }

    @Override
    public boolean allowsMultiSelect() {
        return true;
    }

    @Override
    public void showLimitMessage(boolean isChecked, int selectionState) {

    }

    @Override
    public boolean isBulkAction() {
        return false;
    }

    @Override
    public boolean isCreatingShelf() {
        return false;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public LibraryViewModel2.ViewType getScreenType() {
        return LibraryViewModel2.ViewType.ALL;
    }

    @Override
    public int getRemainingCount(int selectedCount) {
        return 0;
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public boolean isInShelf(ProductDTOKey item) {
        return false;
    }

    /**
     * Both modes list stacks with StackFilter.WITH_STACKS and return the two author name columns.
     * Ungrouping adds the STACKS_ONLY filter, while grouping applies only NOT_DELETED and
     * DTO_KEY_ONLY.
     */
    @Override
    public Cursor queryItems(LibraryDao libraryDao, ProfileManager.ProfileInfo profileInfo, LibrarySection mediaType, SortOrder sortType) {
        Cursor cursor = null;

        // getItemData reads these two columns to fill the author arguments of StackTag.
        String[] includedColumns = {"mainAuthorFirstName", "mainAuthorLastName"};
        if (groupingEnabled) {
            // Grouping series: look at all items that are not deleted.
            cursor = libraryDao.queryStacks(mediaType.getDaoMediaType(),
                    sortType.getDaoSortType(),
                    LibraryDao.StackFilter.WITH_STACKS,
                    LibraryDao.EntitlementFilter.NOT_DELETED,
                    LibraryDao.EntitlementFilter.DTO_KEY_ONLY,
                    new LibraryDao.ProductQuery(null, includedColumns)
            );
        } else {
            // Un-grouping series. Looking only at stacked products...
            cursor = libraryDao.queryStacks(mediaType.getDaoMediaType(),
                    sortType.getDaoSortType(),
                    LibraryDao.StackFilter.WITH_STACKS,
                    LibraryDao.EntitlementFilter.STACKS_ONLY,
                    LibraryDao.EntitlementFilter.NOT_DELETED,
                    LibraryDao.EntitlementFilter.DTO_KEY_ONLY,
                    new LibraryDao.ProductQuery(null, includedColumns)
            );
        }

        return cursor;
    }

    @Override
    public int getMaxItems() {
        return -1;
    }

    /**
     * stackItemCount and stackType default to 0 when their column is missing, and a row that is
     * not a stack gives null. The four columns read after that check have no check of their own,
     * so the cursor must contain them.
     */
    @Override
    public Object getItemData(Cursor cursor, LibrarySection mediaType, SortOrder sortType) {
        int itemCount = 0;
        int itemCountIx = cursor.getColumnIndex("stackItemCount");
        if (itemCountIx >= 0) {
            itemCount = cursor.getInt(itemCountIx);
        }

        int stackType = 0;
        int stackTypeIx = cursor.getColumnIndex("stackType");
        if (stackTypeIx >= 0) {
            stackType = cursor.getInt(stackTypeIx);
        }

        if (!ProductDTOKey.Companion.isStack(stackType, itemCount)) {
            return null;
        }

        int productType = cursor.getInt(cursor.getColumnIndex("product_type"));
        String stackSelection = cursor.getString(cursor.getColumnIndex("stackSelector"));
        String firstName = cursor.getString(cursor.getColumnIndex("mainAuthorFirstName"));
        String lastName = cursor.getString(cursor.getColumnIndex("mainAuthorLastName"));

        // The flag is passed to queryProducts unchanged when the stack is expanded.
        boolean productTypeFlag = productType == 2 || productType == 3;

        return new StackTag(mediaType, sortType, stackType, stackSelection, productTypeFlag, firstName, lastName);
    }

    @Override
    public SortOrder[] getSortTypes() {
        return sortTypes;
    }

    @Override
    public SortOrder getDefaultSort() {
        return null;
    }

    @Override
    public boolean hasSortMenu() {
        return false;
    }

    @Override
    public String getSelectionTitle(Map<String, ProductDTOKey> selection) {
        return null;
    }

    @Override
    public String getActionLabel(int selectionState) {
        return NookApplication.getContext().getString(StringResources.button_ok);
    }

    @Override
    public void onAddClicked(Context activity, ProductModel productModel, DialogInterface.OnClickListener listener) {

    }

    /**
     * Handles all selected items in the set's iteration order and keeps the series ID of the first
     * item that yields a non-negative one. That ID is stored for feedback, and all collected items
     * are corrected. Always returns 0.
     */
    @Override
    public int saveChanges(Context activity, LibraryDao dbHelper, ProfileManager.ProfileInfo profile, Map<String, ProductDTOKey> allProducts, Map<String, ProductDTOKey> selectedProducts,
                           Set<String> selectedIds, Set<String> unselectedIds) {
        StringBuilder displayString = new StringBuilder();
        // A map containing groups (ArrayLists) of ProductRecords bucketed into their
        // respective productType groups.
        HashMap<String, ArrayList<ProductRecord>> groupMap = new HashMap<>();
        // -1 marks that no series ID has been found yet; any non-negative ID found later takes its
        // place.
        int seriesId = -1;

        for (String selectedId : selectedIds) {
            ProductDTOKey product = selectedProducts.get(selectedId);
            int itemSeriesId = -1;
            if (product == null) {
                continue;
            }

            // A stack contributes records only if its tag is a StackTag. A single product is
            // looked up by EAN and skipped if the lookup returns null; in both cases itemSeriesId
            // stays -1.
            if (product.isStack()) {
                Object tag = product.getTag();
                if (tag instanceof StackTag) {
                    itemSeriesId = collectStackRecords((StackTag) tag, dbHelper, displayString, groupMap);
                }
            } else {
                ProductModel productModel = ProductUtils.getProductByEan(activity, product.getEan());
                if (productModel != null) {
                    itemSeriesId = addRecordToGroup(toRecord(productModel), displayString, groupMap);
                }
            }
            if (seriesId < 0) {
                seriesId = itemSeriesId;  // we grabbed the seriesId
            }
        }

        // The feedback data is changed only when at least one selected item gave a series ID.
        if (seriesId >= 0) {
            AnalyticsManager.getSendFeedbackData().mSeriesId = seriesId;
        }
        // The database is corrected before the result intent is built, and the display text also
        // lists the ePeriodical and NOOKapps records that correctGroup leaves unchanged.
        processGroups(groupMap);
        putBookData(displayString.toString());

        return 0;
    }
}
