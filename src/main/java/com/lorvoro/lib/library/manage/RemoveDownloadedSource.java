/*
 * Configures the manage screen for removing downloaded items from the device: which sections and
 * sort orders appear, which items may be selected, how rows are queried and what each row carries.
 * Rows come from a downloaded-items query per section and sort, and each row's data is its _size
 * value. The selection title shows a readable byte total, and each action label carries the item
 * count. saveChanges removes every changed item from the device, activates its product model
 * again, then sends one refresh broadcast.
 */
package com.lorvoro.lib.library.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import app.entitlements.ProfileManager;
import app.library.LibraryViewModel2;
import app.resources4.StringResources;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.RefreshUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.view.NookAlertDialog;
import com.peldavex.entity.ProductDTOKey;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class RemoveDownloadedSource implements ManageContentInterface {

    /**
     * Manage keys allowed for selection; when null, no item can be selected.
     */
    private final ArrayList manageKeys;
    /**
     * Sections returned by getAllowedMediaTypes.
     */
    private final LibrarySection[] categories = {LibrarySection.ALL, LibrarySection.AUDIOBOOKS, LibrarySection.BOOKS, LibrarySection.CATALOGS, LibrarySection.COMICS, LibrarySection.KIDS, LibrarySection.MAGAZINES, LibrarySection.NEWSPAPERS};
    /**
     * Sort options returned by getSortTypes; FILE_SIZE is also the default sort.
     */
    private final SortOrder[] sortOrders = new SortOrder[]{SortOrder.FILE_SIZE, SortOrder.MOST_RECENT, SortOrder.TITLE, SortOrder.AUTHOR};

    public RemoveDownloadedSource(ArrayList<String> manageKeys) {
        this.manageKeys = manageKeys;
    }

    @Override
    public Intent getLaunchIntent() {
        return null;
    }

    @Override
    public LibrarySection[] getAllowedMediaTypes() {
        return categories;
    }

    @Override
    public boolean allowsMultiSelect() {
        return true;
    }

    @Override
    public void showLimitMessage(boolean atLimit, int maxItems) {
    }

    @Override
    public boolean isBulkAction() {
        return false;
    }


    @Override
    public boolean isCreatingShelf() {
        return true;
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
    public int getRemainingCount(int itemCount) {
        return 0;
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public boolean isInShelf(ProductDTOKey key) {
        return false;
    }

    @Override
    public boolean canSelect(ProductDTOKey key) {
        // Only items whose manage key appears in the supplied list are selectable.
        return manageKeys != null && manageKeys.contains(key.getManageKey());
    }

    @Override
    public Cursor queryItems(LibraryDao dao, ProfileManager.ProfileInfo currentProfile, LibrarySection category, SortOrder sortBy) {
        // The last query flag is true when no external storage path exists.
        boolean hasExternalStorage = LaunchUtils.hasExternalStoragePath(NookApplication.getContext());
        return dao.queryDownloadedItems(category.getDaoMediaType(), sortBy.getDaoSortType(), currentProfile, !hasExternalStorage);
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
        return SortOrder.FILE_SIZE;
    }

    @Override
    public boolean hasSortMenu() {
        return true;
    }

    @Override
    public String getSelectionTitle(Map<String, ProductDTOKey> selectedItems) {
        // The byte total from sumTags over the selected items is turned into readable text and
        // placed into the total-space string.
        String byteCount = DeviceUtils.humanReadableByteCount(sumTags(selectedItems), true);
        return NookApplication.getContext().getString(StringResources.bulk_manage_total_space, byteCount);
    }

    @Override
    public String getActionLabel(int count) {
        return NookApplication.getContext().getString(StringResources.ab_remove_btn, count);
    }

    @Override
    public void onAddClicked(Context context, ProductModel product, final DialogInterface.OnClickListener listener) {
        // Both buttons report to the same listener, and cancelling the dialog is forwarded as the
        // negative button, so the caller hears one outcome either way.
        new NookAlertDialog.Builder(context)
                .setTitle5(StringResources.remove_downloaded_title)
                .setMessageResource(StringResources.remove_downloaded_message)
                .setPositiveButton(StringResources.remove_from_device, listener)
                .setNegativeButton(StringResources.button_cancel, listener)
                .setCancelable(true)
                .setOnCancelListener(dialog -> invokeNegative(listener, dialog))
                .show3();
    }

    private static void invokeNegative(final DialogInterface.OnClickListener listener, DialogInterface dialog) {
        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public Object getItemData(Cursor cursor, LibrarySection section, SortOrder sortType) {
        // Row data is the _size column read as a long.
        return cursor.getLong(cursor.getColumnIndex("_size"));
    }

    @Override
    public int saveChanges(Context context, LibraryDao dao, ProfileManager.ProfileInfo currentProfile, Map<String, ProductDTOKey> initialKeys, Map<String, ProductDTOKey> currentKeys, Set<String> changedKeys, Set<String> removedKeys) {
        // Each changed key is treated as an EAN: its product is looked up, removed from the device
        // and activated; the refresh broadcast is sent once after the loop and the method always
        // returns 0.
        for (String eanToAdd : changedKeys) {
            ProductModel product = ProductUtils.getProductByEan(context, eanToAdd);
            ProductUtils.removeFromDevice(context, product);
            product.activate();
        }
        RefreshUtils.sendRefreshBroadcast(context);
        return 0;
    }
}
