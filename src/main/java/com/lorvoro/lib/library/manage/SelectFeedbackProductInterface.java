/*
 * Lets the user pick library products to attach to a feedback report. queryItems lists items
 * across seven media sections, with no stacks and limited to the current profile, and adds a
 * stackTitle column. saveChanges builds one text line of product info per selected item and stores
 * the first EAN in the send-feedback analytics data. It then wraps the text in a new result Intent
 * under "BookData". getLaunchIntent returns null until saveChanges has run, and after that returns
 * the Intent from the latest call.
 */
package com.lorvoro.lib.library.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import app.entitlements.ProfileManager.ProfileInfo;
import app.resources4.StringResources;
import app.library.LibraryViewModel2.ViewType;
import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.peldavex.entity.ProductDTOKey;

import java.util.Map;
import java.util.Set;

public class SelectFeedbackProductInterface implements ManageContentInterface {
    private final LibrarySection[] shelves;
    /**
     * Replaced on every saveChanges call; null before the first.
     */
    private Intent resultIntent;
    private final SortOrder[] sortOrders = {
        SortOrder.MOST_RECENT,
        SortOrder.TITLE,
        SortOrder.AUTHOR
    };

    /**
     * The section list is fixed here, and getAllowedMediaTypes returns this same array.
     */
    public SelectFeedbackProductInterface() {
        shelves = new LibrarySection[] {
            LibrarySection.AUDIOBOOKS,
            LibrarySection.BOOKS,
            LibrarySection.CATALOGS,
            LibrarySection.COMICS,
            LibrarySection.KIDS,
            LibrarySection.MAGAZINES,
            LibrarySection.NEWSPAPERS
        };
    }

    /**
     * Always creates a fresh Intent, so earlier results are not carried over.
     */
    private void setResultData(String data) {
        resultIntent = new Intent();
        resultIntent.putExtra("BookData", data);
    }

    @Override
    public Intent getLaunchIntent() {
        return resultIntent;
    }

    @Override
    public LibrarySection[] getAllowedMediaTypes() {
        return shelves;
    }

    @Override
    public boolean allowsMultiSelect() {
        return true;
    }

    @Override
    public void showLimitMessage(boolean showMark, int itemsToRemove) {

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
    public ViewType getScreenType() {
        return ViewType.ALL;
    }

    @Override
    public int getRemainingCount(int totalSelected) {
        return 0;
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public boolean isInShelf(ProductDTOKey dtoKey) {
        return false;
    }

    @Override
    public boolean canSelect(ProductDTOKey dto) {
        return false;
    }

    @Override
    public Cursor queryItems(
            LibraryDao dao,
            ProfileInfo profile,
            LibrarySection section,
            SortOrder sort) {
        final LibraryDao.MediaType mediaType = section.getDaoMediaType();
        final LibraryDao.SortOrder sortType = sort.getDaoSortType();
        final LibraryDao.StackFilter stackFilter  = LibraryDao.StackFilter.WITHOUT_STACKS;
        final LibraryDao.ProfileIdFilter profileIdFilter = new LibraryDao.ProfileIdFilter(profile.getProfileId());
        final LibraryDao.WhereClause filter =
                new LibraryDao.WhereClause(null, "(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle");
        return dao.queryLibraryStacks(
                mediaType,
                sortType,
                stackFilter,
                profileIdFilter,
                LibraryDao.EntitlementFilter.DTO_KEY_ONLY,
                filter);
    }

    @Override
    public int getMaxItems() {
        return -1;
    }

    @Override
    public SortOrder[] getSortTypes() {
        return sortOrders;
    }

    @Override
    public SortOrder getDefaultSort() {
        // Returns no default sort, while three sort types are still offered.
        return null;
    }

    @Override
    public boolean hasSortMenu() {
        return false;
    }

    @Override
    public String getSelectionTitle(Map<String, ProductDTOKey> map) {
        return null;
    }

    @Override
    public String getActionLabel(int totalSelected) {
        final Context context = NookApplication.getContext();
        return context.getString(StringResources.button_ok);
    }

    @Override
    public void onAddClicked(Context context, ProductModel product, DialogInterface.OnClickListener listener) {

    }

    @Override
    public Object getItemData(Cursor cursor, LibrarySection section, SortOrder sort) {
        // No per-row data is attached; saveChanges works from each key's EAN instead.
        return null;
    }

    @Override
    public int saveChanges(Context context,
                           LibraryDao dao,
                           ProfileInfo profileInfo,
                           Map<String, ProductDTOKey> removed,
                           Map<String, ProductDTOKey> selected,
                           Set<String> toAdd,
                           Set<String> toRemove) {
        final StringBuilder sb = new StringBuilder();
        String ean = null;
        // Iterates the keys of items to add and looks each up in the selected map.
        for (String name : toAdd) {
            ProductDTOKey dto = selected.get(name);
            // Keys with no entry in the map, or whose EAN resolves to no product, are skipped.
            ProductModel model = dto == null ? null : ProductUtils.getProductByEan(context, dto.getEan());
            if (model == null) {
                continue;
            }
            // Each product adds one info line followed by a newline; for example, two products
            // give "infoA\ninfoB\n".
            sb.append(ProductInfoUtils.getProductInfo(NookApplication.getContext(), model, null)).append("\n");
            // Keeps the EAN of the first product appended, in toAdd's iteration order.
            if (TextUtils.isEmpty(ean)) {
                ean = dto.getEan();
            }
        }
        // The analytics EAN is left unchanged when no product was found.
        if (!TextUtils.isEmpty(ean)) {
            AnalyticsManager.getSendFeedbackData().mEAN = ean;
        }
        // Stores an empty string when nothing was selected or nothing resolved.
        setResultData(sb.toString());
        // Returns 0 regardless of how many products were included.
        return 0;
    }
}
