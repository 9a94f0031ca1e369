/*
 * Drives a shelf-picker screen that assigns a single product, fixed at construction by its EAN, to
 * the user's shelves. queryItems lists the rows of the My Shelves section and adds an isInShelf
 * flag for that product. getItemData wraps each row in a ShelfTag, which isInShelf and saveChanges
 * later read back from a ProductDTOKey's tag. saveChanges inserts or updates shelf items for the
 * shelves to add, then removes the product from the shelves to drop. It notifies observers per
 * shelf and reports each change to analytics. Toasts from saveChanges go through a main-looper
 * Handler so they are shown on the main thread.
 */
package com.lorvoro.lib.library.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.entitlements.ProfileManager.ProfileInfo;
import app.resources4.StringResources;
import app.library.LibraryViewModel2.ViewType;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;
import com.peldavex.entity.ProductDTOKey;

import java.util.Map;
import java.util.Set;

public class SelectAssignedShelfInterface implements ManageContentInterface {
    private final String productEan;
    /**
     * Only the My Shelves section is offered, so the rows here are shelves, not products.
     */
    private final LibrarySection[] shelves = {LibrarySection.MY_SHELVES};
    /**
     * Offered as sort types, while getDefaultSort picks MOST_RECENT and hasSortMenu returns false.
     */
    private final SortOrder[] sortOrders = {
        SortOrder.MOST_RECENT,
        SortOrder.SHELF_NAME,
        SortOrder.SHELF_NAME_Z_A,
        SortOrder.CUSTOM
    };
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Per-row data: the shelf id as read from the cursor string, and whether the product was on
     * that shelf when the rows were queried.
     */
    private static class ShelfTag {
        final String shelfId;
        final boolean inShelf;
        ShelfTag(String id, boolean inShelf) {
            shelfId = id;
            this.inShelf = inShelf;
        }
    }

    public SelectAssignedShelfInterface(String ean) {
        productEan = ean;
    }

    /**
     * Used only to add the shelf's item count to debug log lines.
     */
    private int countInShelf(LibraryDao dao, long profileId, int shelfId) {
        return dao.countShelfItems(shelfId, profileId);
    }

    private static void showToast(Context context, String text) {
        SafeToast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    private void postToast(final Context context, final String text) {
        handler.post(() -> showToast(context, text));
    }

    @Override
    public Intent getLaunchIntent() {
        return null;
    }

    @Override
    public LibrarySection[] getAllowedMediaTypes() {
        return shelves;
    }

    @Override
    public boolean allowsMultiSelect() {
        return true;
    }

    /**
     * The 1000 here matches getMaxItems. When showMark is false, the minimum-limit message is
     * shown in both branches. When showMark is true and itemsToRemove is positive, that count is
     * included alongside the limit, e.g. (1000, 5).
     */
    @Override
    public void showLimitMessage(boolean showMark, int itemsToRemove) {
        final Context context = NookApplication.getContext();
        final int maxShelfItems = 1000;
        final String msg;
        if (itemsToRemove > 0) {
            msg = showMark
                    ? context.getString(
                    StringResources.bulk_manage_shelf_count_limit_mark,
                    maxShelfItems,
                    itemsToRemove)
                    : context.getString(StringResources.bulk_manage_shelf_min_limit);
        } else {
            msg = showMark
                    ? context.getString(
                    StringResources.bulk_manage_shelf_count_limit,
                    maxShelfItems)
                    : context.getString(StringResources.bulk_manage_shelf_min_limit);
        }
        SafeToast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isBulkAction() {
        return true;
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
        return ViewType.SHELVES;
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
        // Returns false for a key with no tag, such as one whose row data was never attached.
        ShelfTag tag = ((ShelfTag) dtoKey.getTag());
        return (tag != null && tag.inShelf);
    }

    @Override
    public Cursor queryItems(LibraryDao dao, ProfileInfo profile, LibrarySection section, SortOrder sort) {
        // Adds an isInShelf column telling whether the product is already on each shelf
        return dao.queryLibraryItems(section.getDaoMediaType(),
                sort.getDaoSortType(),
                new LibraryDao.WhereClause("",
                        "CASE WHEN shelf_id IN (SELECT shelf_id FROM SHELF_ITEM WHERE library_item_id IS '" +
                                String.valueOf(productEan).replace("'", "''") +
                                "' AND sync_status NOT IN (3,6)) THEN 1 ELSE 0 END AS isInShelf"),
                LibraryDao.EntitlementFilter.DTO_KEY_ONLY);
    }

    @Override
    public int getMaxItems() {
        return 1000;
    }

    @Override
    public SortOrder[] getSortTypes() {
        return sortOrders;
    }

    @Override
    public SortOrder getDefaultSort() {
        return SortOrder.MOST_RECENT;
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
        return context.getString(StringResources.btn_save);
    }

    @Override
    public void onAddClicked(Context context, ProductModel product, DialogInterface.OnClickListener listener) {
    }

    @Override
    public Object getItemData(Cursor cursor, LibrarySection section, SortOrder sort) {
        // Expects the shelf_id and isInShelf columns produced by queryItems; any positive
        // isInShelf value counts as on the shelf.
        String shelfId = cursor.getString(cursor.getColumnIndex("shelf_id"));
        boolean inShelf = cursor.getInt(cursor.getColumnIndex("isInShelf")) > 0;
        return new ShelfTag(shelfId, inShelf);
    }

    @Override
    public boolean canSelect(ProductDTOKey dto) {
        return false;
    }

    @Override
    public int saveChanges(Context context,
                           LibraryDao dao,
                           ProfileInfo profileInfo,
                           Map<String, ProductDTOKey> removed,
                           Map<String, ProductDTOKey> selected,
                           Set<String> toAdd,
                           Set<String> toRemove) {
        // Stays true only if no insert, update or remove throws. A remove that returns false does
        // not clear it.
        boolean success = true;
        // The keys in toAdd and toRemove identify selected shelf rows. The product written each
        // time is always productEan, not the loop key.
        for (String ean : toAdd) {
            ProductDTOKey dto = selected.get(ean);
            ShelfTag shelf = dto == null ? null : (ShelfTag) dto.getTag();
            // Keys missing from the map, or without a ShelfTag, are skipped silently.
            if (shelf == null) {
                continue;
            }
            Log.d("SelectAssignedShelfInterface", "Before inserting shelf item: "
                    + productEan
                    + ", ShelfName = "
                    + dao.getShelfName(shelf.shelfId)
                    + ", ItemCountInShelf = "
                    + countInShelf(dao, profileInfo.profileId, Integer.parseInt(shelf.shelfId)));
            try {
                // A false result from the insert is followed by an update of the same shelf item,
                // so a product already linked to the shelf is updated rather than duplicated.
                if (dao.insertShelfItem(shelf.shelfId, productEan, false) == false) {
                    dao.updateShelfItem(shelf.shelfId, productEan, false);
                } else {
                    Log.d("SelectAssignedShelfInterface", "Inserted shelf item: "
                            + productEan
                            + ", ShelfName = "
                            + dao.getShelfName(shelf.shelfId)
                            + ", ItemCountInShelf = "
                            + countInShelf(dao, profileInfo.profileId, Integer.parseInt(shelf.shelfId)));
                }
                // Runs after either the insert or the update path, so every shelf that was touched
                // is notified.
                dao.notifyShelfChanged(shelf.shelfId);
            } catch (Exception e) {
                // A failure on one shelf does not stop the loop. The failure toast appears only
                // when the shelf name can be looked up, and the analytics report is skipped for
                // that shelf.
                success = false;
                final String shelfName = dao.getShelfName(shelf.shelfId);
                if (!TextUtils.isEmpty(shelfName)) {
                    postToast(context, context.getString(StringResources.add_to_shelf_failure, shelfName));
                }
                Log.d("SelectAssignedShelfInterface",
                        "Failed to add item " + ean + " from shelf " + shelf.shelfId, e);
                continue;
            }
            // Reported as one item added and none removed for this shelf.
            AnalyticsManager.reportLibraryModified("SMANAGE", productEan, "NA", shelf.shelfId, 1, 0, "NA");
        }

        for (String ean : toRemove) {
            ProductDTOKey dto = removed.get(ean);
            ShelfTag shelf = dto == null ? null : (ShelfTag) dto.getTag();
            if (shelf == null) {
                continue;
            }
            try {
                // Each shelf is notified even when the removal returns false. A false result only
                // skips the analytics report below.
                final boolean ok = dao.removeShelfItem(shelf.shelfId, productEan, false);
                dao.notifyShelfChanged(shelf.shelfId);
                Log.d("SelectAssignedShelfInterface", (ok ? "Deleted" : "Failed to delete")  + " shelf item: " + ean  + " in shelf " + shelf.shelfId );
                if (!ok) {
                    continue;
                }
            } catch (Exception e) {
                success = false;
                final String shelfName = dao.getShelfName(shelf.shelfId);
                if (!TextUtils.isEmpty(shelfName)) {
                    postToast(context, context.getString(StringResources.remove_from_shelf_failure, shelfName));
                }
                Log.d("SelectAssignedShelfInterface",
                        "Failed to remove item " + ean + " from shelf " + shelf.shelfId, e);
                continue;
            }
            // Reported as none added and one item removed for this shelf.
            AnalyticsManager.reportLibraryModified("SMANAGE", productEan, "NA", shelf.shelfId, 0, 1, "NA");
        }
        // The success toast appears only when every add and remove finished without an exception.
        if (success) {
            dao.notifyLibraryChanged();
            postToast(context, context.getString(StringResources.assigned_to_shelf_success));
        }
        dao.notifyLibraryChanged();
        // Returns 0 regardless of how many shelves changed or failed.
        return 0;
    }
}
