/*
 * Configures a single-item shortcut picker through ManageContentInterface. It allows a fixed list
 * of media types and three sort orders, with no multi-select, limit or save step. Items are
 * queried per profile without stacks. onAddClicked fills shortcutIntent, which getLaunchIntent
 * later returns. For items with a download EAN, a dialog lets the user choose between the latest
 * issue and the current issue. For other items the path is used at once, and the listener is told
 * the choice was confirmed.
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

import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.view.NookAlertDialog;
import com.peldavex.entity.ProductDTOKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManageContentOptions implements ManageContentInterface {

    /**
     * Callers receive the media types in this order, with ALL first.
     */
    private final LibrarySection[] mediaTypes = new LibrarySection[] {
        LibrarySection.ALL, LibrarySection.AUDIOBOOKS, LibrarySection.BOOKS, LibrarySection.CATALOGS,
        LibrarySection.COMICS, LibrarySection.KIDS, LibrarySection.MAGAZINES, LibrarySection.DOCS,
        LibrarySection.NEWSPAPERS
    };

    /**
     * Position of the "latest issue" choice. It is both the dialog's preselected row and the only
     * position that maps to the download EAN.
     */
    private final int firstIndex = 0;

    private final int secondIndex = 1;

    private final int thirdIndex = 0;

    private final SortOrder[] sortTypes = new SortOrder[] {
        SortOrder.MOST_RECENT, SortOrder.TITLE, SortOrder.AUTHOR
    };

    /**
     * Stays null until onAddClicked runs with a model, and each later choice overwrites it.
     */
    private Intent shortcutIntent;

    private void onShortcutChoice(ProductModel model, DialogInterface dialog, int which) {
        // The checked row is read from the dialog's list view rather than from the which argument.
        int position = ((NookAlertDialog) dialog).getListView().getCheckedItemPosition();
        applyShortcutChoice(position, model);
    }

    private static void cancelDialog(DialogInterface.OnClickListener listener, DialogInterface dialog) {
        // Dismissing the dialog is reported to the caller's listener as a negative-button click.
        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    private void setShortcutIntent(String ean, boolean isSubscription) {
        Intent intent = new Intent();
        // The same extra carries either a download EAN or a path; the subscription flag tells
        // which one it is.
        intent.putExtra("product_details_ean", ean);
        intent.putExtra("shortcut_is_subscription", isSubscription);
        shortcutIntent = intent;
    }

    private void applyShortcutChoice(int position, ProductModel model) {
        // Position 0 gives the download EAN with subscription true. Any other position gives the
        // path with false; for example, position 1 ("current issue") stores the path.
        if (position == firstIndex) {
            setShortcutIntent(model.getDownloadEan(), true);
        } else {
            setShortcutIntent(model.getPath(), false);
        }
    }

    @Override
    public Intent getLaunchIntent() {
        return shortcutIntent;
    }

    @Override
    public LibrarySection[] getAllowedMediaTypes() {
        return mediaTypes;
    }

    @Override
    public IntentFilter getIntentFilter() { //NOOP
        return null;
    }

    @Override
    public LibraryViewModel2.ViewType getScreenType() {
        return LibraryViewModel2.ViewType.ALL;
    }

    @Override
    public boolean allowsMultiSelect() {
        return false;
    }

    @Override
    public int getRemainingCount(int currentCount) {
        return 0;
    }

    @Override
    public void showLimitMessage(boolean isOver, int remainingCount) { //NOOP
    }

    @Override
    public void onSelectionChanged() { //NOOP
    }

    @Override
    public boolean isInShelf(ProductDTOKey mKey) {
        return false;
    }

    @Override
    public boolean canSelect(ProductDTOKey mKey) {
        return false;
    }

    @Override
    public Cursor queryItems(LibraryDao libraryDao, ProfileManager.ProfileInfo child, LibrarySection mediaType, SortOrder sort) {
        // Returns only DTO keys, leaves out stacks and filters by the given profile's id.
        return libraryDao.queryLibraryItems(mediaType.getDaoMediaType(),
                sort.getDaoSortType(),
                LibraryDao.StackFilter.WITHOUT_STACKS,
                new LibraryDao.ProfileFilter(child.getProfileId()),
                LibraryDao.EntitlementFilter.DTO_KEY_ONLY);
    }

    @Override
    public Object getItemData(Cursor cursor, LibrarySection mediaType, SortOrder sort) { //NOOP
        return null;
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
        return null;
    }

    @Override
    public boolean hasSortMenu() {
        return false;
    }

    @Override
    public boolean isCreatingShelf() {
        return true;
    }

    @Override
    public String getSelectionTitle(Map<String, ProductDTOKey> selectedEntities) {
        return null;
    }

    @Override
    public String getActionLabel(int selectedCount) {
        return null;
    }

    @Override
    public boolean isBulkAction() {
        return false;
    }

    @Override
    public void onAddClicked(Context context, ProductModel model, final DialogInterface.OnClickListener listener) {
        // A null model does nothing, and the listener is not called.
        if (model != null) {
            if (model.getDownloadEan() != null) {
                // Subscription: let the user choose between the latest issue and the current issue
                applyShortcutChoice(firstIndex, model);
                final DialogInterface.OnClickListener callback = (dialog, which) -> onShortcutChoice(model, dialog, which);

                List<CharSequence> choices = new ArrayList<>();
                // Choices are added in the order that applyShortcutChoice maps: 0 is the latest
                // issue and 1 is the current issue.
                String latestIssue = context.getString(StringResources.select_shortcut_latest_issue, model.getFallbackTitle());
                choices.add(latestIssue);
                String currentIssue = context.getString(StringResources.select_shortcut_current_issue);
                choices.add(currentIssue);

                CharSequence[] items = choices.toArray(new CharSequence[choices.size()]);

                // OK and Cancel both go to the caller's listener, and a back-press cancel is
                // routed there as a negative click.
                new NookAlertDialog.Builder(context)
                    .setSingleChoiceItems(items, firstIndex, callback)
                    .setPositiveButton(StringResources.button_ok, listener)
                    .setNegativeButton(StringResources.button_cancel, listener)
                    .setOnCancelListener(dialog -> cancelDialog(listener, dialog))
                    .show3();
            } else {
                // No dialog is shown. The path is stored and a positive click is reported at once
                // with a null dialog.
                setShortcutIntent(model.getPath(), false);
                if (listener != null) {
                    listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
            }
        }
    }

    @Override
    public int saveChanges(Context context, LibraryDao libraryDao, ProfileManager.ProfileInfo child, Map<String, ProductDTOKey> multiSelected, Map<String, ProductDTOKey> removed, Set<String> selectedEans, Set<String> removedEans) { //NOOP
        return 0;
    }
}
