/*
 * Provides the ManageContentInterface behaviour for choosing titles to archive or to return to the
 * library. A single flag, fixed at construction, picks the direction. queryItems builds a product
 * query that leaves out stacks and applies entitlement filters; getActionLabel and onAddClicked
 * pick strings and a confirmation dialog that match the direction. saveChanges passes each added
 * EAN to ArchiveTaskExecutor, and every task activates its product model when it completes.
 * Several members return fixed values: no launch intent, no intent filter, canSelect false for
 * every key, and an empty selection title.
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
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.view.NookAlertDialog;
import com.peldavex.entity.ProductDTOKey;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import debug.DebugConfig;

public class SelectArchiveInterface implements ManageContentInterface {
    /**
     * True archives the chosen titles; false unarchives them back into the library.
     */
    private final boolean archiveMode;

    public SelectArchiveInterface(boolean isArchive) {
        archiveMode = isArchive;
    }

    @Override
    public Intent getLaunchIntent() {
        return null;
    }

    @Override
    public LibrarySection[] getAllowedMediaTypes() {
        return filterTypes;
    }

    @Override
    public boolean allowsMultiSelect() {
        return true;
    }

    @Override
    public void showLimitMessage(boolean banner, int remaining) {

    }

    public boolean isLibraryMode() {
        // assume library unless otherwise negated
        return !archiveMode;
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
    public int getRemainingCount(int selected) {
        return 0;
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public boolean isInShelf(ProductDTOKey mch) {
        return false;
    }

    @Override
    public Cursor queryItems(LibraryDao dao, ProfileManager.ProfileInfo profile, LibrarySection mediaType, SortOrder sortType) {
        // If either the media type or the sort is null, no query is run and null is returned.
        if (mediaType != null && sortType != null) {
            ArrayList<LibraryDao.QueryFilter> filterList = buildQueryFilters();
            // The filter list is copied into an array of exactly its size, for the varargs DAO
            // call.
            LibraryDao.QueryFilter[] filters = new LibraryDao.QueryFilter[filterList.size()];
            filterList.toArray(filters);
            return dao.queryProducts(mediaType.getDaoMediaType(), sortType.getDaoSortType(), LibraryDao.StackFilter.WITHOUT_STACKS, filters);
        }

        return null;
    }

    private ArrayList<LibraryDao.QueryFilter> buildQueryFilters() {
        ArrayList<LibraryDao.QueryFilter> filterList = new ArrayList<LibraryDao.QueryFilter>();
        filterList.add(LibraryDao.EntitlementFilter.DTO_KEY_ONLY);
        filterList.add(LibraryDao.EntitlementFilter.NOT_SIDELOADED);
        // When unarchiving, only archived entitlements are listed. When archiving, no archived
        // filter is added here.
        if(archiveMode == false) {
            filterList.add(LibraryDao.EntitlementFilter.ARCHIVED_ONLY);
        }
        // Adds a computed stackTitle column: the subscription title for subscription rows,
        // otherwise the plain title.
        filterList.add(new LibraryDao.ColumnFilter(null, "(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle"));
        // without feature 65, audiobooks are filtered out
        if (!NookApplication.hasFeature(65)) {
            filterList.add(LibraryDao.EntitlementFilter.NO_AUDIOBOOKS);
        }
        filterList.add(LibraryDao.EntitlementFilter.MANAGE_ARCHIVE);
        return filterList;
    }

    @Override
    public int getMaxItems() {
        return -1;
    }

    @Override
    public SortOrder[] getSortTypes() {
        return sortTypes;
    }

    @Override
    public SortOrder getDefaultSort() {
        return SortOrder.MOST_RECENT;
    }

    @Override
    public boolean hasSortMenu() {
        return true;
    }

    @Override
    public String getSelectionTitle(Map<String, ProductDTOKey> selected) {
        // Returns an empty string for any selection, including an empty map.
        return "";
    }

    @Override
    public boolean canSelect(ProductDTOKey mch) {
        // Returns false for every key, whatever its value.
        return false;
    }

    @Override
    public String getActionLabel(int selectedCount) {
        // The selected count is passed as a format argument. For example, 3 selected fills the
        // unarchive label with 3.
        if(archiveMode == false) {
            return NookApplication.getContext().getString(
                StringResources.manage_archive_unarchive_btn, selectedCount);
        }

        return NookApplication.getContext().getString(
            StringResources.manage_archive_archive_btn, selectedCount);
    }

    @Override
    public Object getItemData(Cursor cursor, LibrarySection mediaType, SortOrder sortType) {
        return null;
    }

    @Override
    public int saveChanges(Context activity, LibraryDao dao, ProfileManager.ProfileInfo profile, Map<String, ProductDTOKey> addMch, Map<String, ProductDTOKey> removeMch, Set<String> addEan, Set<String> removeEan) {
        // The counter picks out the last EAN in the set's iteration order. That EAN goes through
        // download or archive, and every earlier one goes through downloadProduct or
        // archiveProduct. For example, with 3 EANs, items 1 and 2 use the product variants and
        // item 3 uses the plain call. An empty set starts no tasks.
        int counter = 0;
        if (archiveMode == false) {
            // unarchive the eans.
            for (String ean : addEan) {
                ++counter;
                if (DebugConfig.DEBUG)
                    Log.d("SelectArchiveInterface", "unarchive ean = " + ean + ", count = " + counter);
                final ProductModel model =
                    ProductUtils.getProductByEan(activity, ean);
                if (counter == addEan.size()) {
                    // The callback ignores the success flag and activates the model in every case.
                    ArchiveTaskExecutor.Companion.getInstance().download(activity, model, null, false, (success, state) -> {
                        model.activate();
                    });
                } else {
                    ArchiveTaskExecutor.Companion.getInstance().downloadProduct(activity, model, null, false, false, (success, state) -> {
                        model.activate();
                    });
                }
            }
        } else {
            // Archive the eans.
            for (String ean : addEan) {
                ++counter;
                if (DebugConfig.DEBUG)
                    Log.d("SelectArchiveInterface", "archive ean = " + ean + ", count = " + counter);
                final ProductModel model =
                    ProductUtils.getProductByEan(activity, ean);
                if (counter == addEan.size()) {
                    ArchiveTaskExecutor.Companion.getInstance().archive(model, (success, state) -> {
                        model.activate();
                    });
                } else {
                    ArchiveTaskExecutor.Companion.getInstance().archiveProduct(model, false, (success, state) -> {
                        model.activate();
                    });
                }
            }
        }
        // Returns 0 whatever the number of EANs that were handled.
        return 0;
    }

    @Override
    public void onAddClicked(Context context, ProductModel product, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the button argument.
        // Cancelling the dialog is reported as BUTTON_NEGATIVE, so the listener sees a cancel the
        // same way as a tap on the cancel button.
        if (archiveMode) {
            new NookAlertDialog.Builder(context)
                .setTitle5(StringResources.move_to_archive_dialog_title)
                .setMessageResource(StringResources.move_to_archive_dialog_message)
                .setPositiveButton(StringResources.btn_confirm, listener)
                .setNegativeButton(StringResources.button_cancel, listener)
                .setCancelable(true)
                .setOnCancelListener(dialog -> listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE))
                .show3();
        } else {
            new NookAlertDialog.Builder(context)
                .setTitle5(StringResources.move_to_library_dialog_title)
                .setMessageResource(StringResources.move_to_library_dialog_message)
                .setPositiveButton(StringResources.btn_confirm, listener)
                .setNegativeButton(StringResources.button_cancel, listener)
                .setCancelable(true)
                .setOnCancelListener(dialog -> listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE))
                .show3();
        }
    }

    /**
     * Instance field initializers run before the constructor body, so both arrays exist before any
     * method can be called.
     */
    private final LibrarySection[] filterTypes = {
        LibrarySection.ALL,
        LibrarySection.AUDIOBOOKS,
        LibrarySection.BOOKS,
        LibrarySection.CATALOGS,
        LibrarySection.COMICS,
        LibrarySection.KIDS,
        LibrarySection.MAGAZINES,
        LibrarySection.NEWSPAPERS,
    };

    /**
     * Three sort orders are offered, and the default, MOST_RECENT, is one of them.
     */
    private final SortOrder[] sortTypes = {
        SortOrder.MOST_RECENT,
        SortOrder.TITLE,
        SortOrder.AUTHOR,
    };
}
