/*
 * Drives the manage content screen for one shelf: either an existing shelf named by SHELF_ID in
 * the screen bundle, or a new one created on save. queryItems first loads the EANs already on the
 * shelf into a cache that isInShelf and getRemainingCount read, then returns a cursor over the
 * profile's non-deleted products. For a new shelf, onAddClicked opens a name dialog; a non-blank
 * name is checked by CheckPathTask, and a free name is stored and reported to the caller's
 * listener as a positive click, while a taken one reopens the dialog with a notice. saveChanges
 * then creates the shelf if needed, deletes the unmarked EANs, updates or inserts the marked ones,
 * and calls notifyShelvesChanged.
 */
package com.lorvoro.lib.library.manage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.entitlements.ProfileManager;
import app.library.LibraryViewModel2;
import app.library.recent.CheckPathTask;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.StyleResources;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.lib.library.LibraryApplication;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import com.peldavex.entity.ProductDTOKey;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShelfContentInterface implements ManageContentInterface {

  /**
   * Media sections offered in the screen's filter; all ten are allowed for shelf editing.
   */
  private final LibrarySection[] mediaTypes = {LibrarySection.ALL, LibrarySection.AUDIOBOOKS, LibrarySection.BOOKS,
          LibrarySection.CATALOGS, LibrarySection.COMICS, LibrarySection.KIDS, LibrarySection.MAGAZINES,
          LibrarySection.DOCS, LibrarySection.NEWSPAPERS, LibrarySection.UNSUPPORTED};
  private final SortOrder[] sortTypes = {SortOrder.MOST_RECENT, SortOrder.TITLE, SortOrder.AUTHOR};

  private final String shelfId;
  private String shelfName;
  private final boolean isNewShelf;
  /**
   * Null until the first queryItems call loads it; nothing else in this class reloads it.
   */
  @Nullable
  private HashSet<String> shelfItemEans; // serves as the cache for the products existing in the current shelf

  public ShelfContentInterface(Bundle screenParams) {
    // A bundle without SHELF_ID means a new shelf; shelfId then stays null, so loadShelfItemEans
    // returns an empty set without querying.
    isNewShelf = !screenParams.containsKey("SHELF_ID");
    shelfId = isNewShelf ? null : screenParams.getString("SHELF_ID");
    shelfName = screenParams.getString("SHELF_NAME");
  }

  @Override
  public Intent getLaunchIntent() {
    return null;
  }

  @Override
  public LibrarySection[] getAllowedMediaTypes() {
    return mediaTypes;
  }

  /** To display multi-select options for the product, check box view will show up */
  @Override
  public boolean allowsMultiSelect() {
    return true;
  }

  @Override
  public void showLimitMessage(boolean hasLimit, int maxItems) {
    Context context = NookApplication.getContext();
    // The text depends on both arguments: with hasLimit and maxItems above 0, the mark-limit text
    // gets 1000 and maxItems; with hasLimit and maxItems 0 or less, the count-limit text gets
    // 1000; without hasLimit, both branches give the minimum-limit text.
    String maxItemsMessage = maxItems > 0 ?
            hasLimit ?
                    context.getString(StringResources.bulk_manage_shelf_count_limit_mark, 1000, maxItems)
                    :
                    context.getString(StringResources.bulk_manage_shelf_min_limit) :
            hasLimit ?
                    context.getString(StringResources.bulk_manage_shelf_count_limit, 1000)
                    :
                    context.getString(StringResources.bulk_manage_shelf_min_limit) ;

    SafeToast.makeText(context, maxItemsMessage, Toast.LENGTH_LONG).show();
  }

  /**
   * Get the items to be inserted from the selected item list
   * @return items to be inserted
   */
  public HashSet<String> filterNewShelfItems(LibraryDao dao, Set<String> productsToMove,
                                      Cursor cursorAfterDelete, String targetShelfId) {
    HashSet<String> newEANs = new HashSet<>();
    HashSet<String> eansToInsert = new HashSet<>(productsToMove);

    for (String newItem : productsToMove) {
      // The whole cursor is rescanned from its first row for each EAN to move, so the work grows
      // with EANs times rows.
      if (cursorAfterDelete != null && cursorAfterDelete.moveToFirst()) {
        do {
          String existedItem = cursorAfterDelete.getString(0);
          // items already in the shelf are updated instead of inserted
          if (existedItem.contains(newItem)) {
            newEANs.add(newItem);
            eansToInsert.remove(newItem);
          }
        } while (cursorAfterDelete.moveToNext());
      }
    }
    Log.d("SelectShelfContentInterface", "UpdateDeletedShelfItem: " + newEANs + " InsertShelfItems: " + eansToInsert);

    if (newEANs.size() > 0) {
      // Matched EANs go to updateDeletedShelfItems, and only the rest are returned for insertion;
      // e.g. moving {A, B} when A is among the cursor rows updates {A} and returns {B}.
      dao.updateDeletedShelfItems(targetShelfId, newEANs, false);
    }
    return eansToInsert;
  }

  /**
   * Check whether this product can be changed checked state, when we click or long click the item
   */
  @Override
  public boolean canSelect(ProductDTOKey item) {
    // Returns false for every item.
    return false;
  }

  @Override
  public boolean isBulkAction() {
    return false;
  }

  @Override
  public boolean isCreatingShelf() {
    return isNewShelf;
  }

  @Override
  public IntentFilter getIntentFilter() {
    return null;
  }

  @Override
  public LibraryViewModel2.ViewType getScreenType() {
    return LibraryViewModel2.ViewType.MANAGE_SHELF_CONTENT;
  }

  @Override
  public int getRemainingCount(int numItemsSelected) {
    // Before queryItems fills the cache the base is 0; with 5 cached EANs and 7 selected, max(5 -
    // 7, 0) gives 0.
    int remainingCount = shelfItemEans == null ? 0 : shelfItemEans.size();
    return Math.max(remainingCount - numItemsSelected, 0);
  }

  @Override
  public void onSelectionChanged() {
    // do nothing
  }

  @Override
  public boolean isInShelf(ProductDTOKey key) {
    // Looks up the key's EAN in the cache, so it is false for every key until queryItems has run;
    // key must be non-null.
    return shelfItemEans != null && shelfItemEans.contains(key.getEan());
  }

  @Override
  @Nullable
  public Cursor queryItems(LibraryDao dao, ProfileManager.ProfileInfo filterInfo, LibrarySection librarySection, SortOrder sortBy) {
    // The profile stays set on the dao through both the cache load and the product query, and is
    // cleared before the cursor is returned.
    dao.setProfile(filterInfo.getProfileId(), filterInfo.getType());
    Cursor productsCursor = null;
    if (shelfItemEans == null) {
      shelfItemEans = loadShelfItemEans(dao);
    }
    LibraryDao.MediaType mediaType = librarySection.getDaoMediaType();
    LibraryDao.SortOrder sortOrder = sortBy.getDaoSortType();
    // Stacks are included, deleted entitlements excluded, and only DTO key columns are requested.
    LibraryDao.StackFilter stackFilter = LibraryDao.StackFilter.WITH_STACKS;
    LibraryDao.ProfileFilter adapter = new LibraryDao.ProfileFilter(filterInfo.getProfileId());
    productsCursor = dao.queryProducts(mediaType, sortOrder, stackFilter, LibraryDao.EntitlementFilter.NOT_DELETED,
            LibraryDao.EntitlementFilter.SHOW_EVERYTHING_ELSE, adapter, LibraryDao.EntitlementFilter.DTO_KEY_ONLY);
    dao.clearProfile();
    return productsCursor;
  }

  @Override
  public int getMaxItems() {
    return 1000;
  }

  @Override
  public SortOrder[] getSortTypes() {
    return sortTypes;
  }

  @Nullable
  @Override
  public SortOrder getDefaultSort() {
    return null;
  }

  @Override
  public boolean hasSortMenu() {
    return false;
  }

  @Override
  public String getSelectionTitle(Map<String, ProductDTOKey> applyTag) {
    return null;
  }

  @Override
  public String getActionLabel(int numItemsSelected) {
    // A new shelf shows the selection count on the add label; an existing shelf shows the update
    // label.
    return isNewShelf ?
            NookApplication.getContext().getString(StringResources.ab_add_btn, numItemsSelected) :
            NookApplication.getContext().getString(StringResources.update);
  }

  /**
   * Operations when the addButton is clicked
   */
  @Override
  public void onAddClicked(final Context context, ProductModel selected, DialogInterface.OnClickListener doneClickListener) {
    // Only a new shelf needs a name here; for an existing shelf the click does nothing, and
    // doneClickListener is called later, only once a free name is accepted.
    if (isNewShelf) {
      showShelfNameDialog(context, doneClickListener, "", false, false);
    }
  }

  @Override
  public Object getItemData(Cursor cursor, LibrarySection librarySection, SortOrder sortBy) {
    return null;
  }

  @Override
  public int saveChanges(Context context, LibraryDao dao, ProfileManager.ProfileInfo filterInfo,
                         Map<String, ProductDTOKey> itemsMarked, Map<String, ProductDTOKey> itemsUnmarked,
                         Set<String> markEans, Set<String> unmarkEans) {
    String targetShelfId = shelfId;
    if (isNewShelf) {
      AnalyticsManager.reportLibraryModified("SCREATE", "NA", shelfName);
      // The shelf is created before any item change, and a null id, from a failed create or a
      // missing SHELF_ID, ends the save with no item changes.
      targetShelfId = dao.createShelf(shelfName, false);
    }
    Log.d("SelectShelfContentInterface", "Deleting item = " + unmarkEans.toString() + " from shelf = " + targetShelfId);

    if (targetShelfId == null) {
      return 0;
    }

    // Deletion runs before queryShelfItems, so the cursor reflects the shelf with the unmarked
    // EANs already removed.
    dao.deleteShelfItems(targetShelfId, unmarkEans, false);

    Log.d("SelectShelfContentInterface",  "Adding item = " + markEans.toString() + " to shelf = " + targetShelfId);
    Cursor cursorAfterDelete = dao.queryShelfItems(targetShelfId);
    // if the shelf already has items, only the ones not yet in it are inserted
    if(cursorAfterDelete != null && cursorAfterDelete.getCount()>0) {
      Set<String>  insertedItems =
                filterNewShelfItems(dao, markEans, cursorAfterDelete, targetShelfId);

      if(insertedItems.size() > 0) {
        dao.insertShelfItems(targetShelfId, insertedItems, false);
      }
    }else {
      // An empty shelf, or a null cursor, takes every marked EAN as a direct insert.
      dao.insertShelfItems(targetShelfId, markEans, false);
    }

    if (cursorAfterDelete != null) {
      cursorAfterDelete.close();
    }

    AnalyticsManager.reportLibraryModified("SMANAGE", "NA", "NA", shelfName, markEans.size(), unmarkEans.size(), "NA");
    // Only an existing shelf gets updateShelf; a newly created one skips it.
    if (!isNewShelf) {
      dao.updateShelf(targetShelfId);
    }
    dao.notifyShelvesChanged();

    // Returns 0 on every path.
    return 0;
  }

  private void checkShelfNameAndCreate(Context context, DialogInterface.OnClickListener doneClickListener, String text) {
    // CheckPathTask runs with the trimmed name and reports through its callback whether a shelf of
    // that name exists.
    new CheckPathTask(LibraryApplication.getDao(), text,
            (isExisted, tag) -> onNameChecked(context, doneClickListener, text, isExisted, tag)).execute();
  }

  private void hideKeyboard(final EditText et) {
    if (et == null) {
      return;
    }

    InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
  }

  private HashSet<String> loadShelfItemEans(LibraryDao dao) {
    if (TextUtils.isEmpty(shelfId)) {
      return new HashSet<>();
    }
    Cursor shelfItems = null;
    HashSet<String> mutableShelfItemEans;
    try {
      shelfItems = dao.queryShelfItemEans(shelfId);
      // The set is sized from the cursor's row count, or 0 when the query returned no cursor.
      mutableShelfItemEans = new HashSet<>(shelfItems != null ? shelfItems.getCount() : 0);
      if (shelfItems != null && shelfItems.moveToFirst()) {
        do {
          mutableShelfItemEans.add(shelfItems.getString(0));
        } while (shelfItems.moveToNext());
      }
    } finally {
      if (shelfItems != null) {
        shelfItems.close();
      }
    }
    return mutableShelfItemEans;
  }

  /**
   * A taken name reopens the dialog with the duplicate notice and the rejected text; a free name
   * becomes shelfName and is passed on as a positive click with a null dialog, so the listener
   * must not use its dialog argument.
   */
  private void onNameChecked(Context context, DialogInterface.OnClickListener listener, String text, boolean isExisted, Object tag) {
    if (isExisted) {
      showShelfNameDialog(context, listener, text, true, false);
    } else {
      shelfName = text;
      // simulate button click
      listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }
  }

  private void showKeyboard(final EditText et) {
    if (et == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private void showShelfNameDialog(Context context, DialogInterface.OnClickListener listener,
                                   String text, boolean duplicated, boolean noName) {
    ManageContentActivity cActivity = context instanceof ManageContentActivity ? (ManageContentActivity)context : null;
    // Only a live ManageContentActivity can host the dialog; for any other context, or a finishing
    // or destroyed activity, nothing is shown.
    if (cActivity == null || cActivity.isFinishing() || cActivity.isDestroyed()) return;
    // The dialog is built inside a BuilderDialogFragment on the activity's fragment manager, and
    // on cancel the activity window is set to keep the keyboard hidden.
    BuilderDialogFragment.create(
                    cActivity.getSupportFragmentManager(),
                    null,
                    fragment -> ShelfContentInterface.this.createShelfDialog(cActivity, duplicated, context,
                            text, noName, listener, fragment))
            .setCancelListener(dialog -> configureDialogWindow(cActivity, dialog));
  }

  private Dialog createShelfDialog(ManageContentActivity activity, boolean duplicated, Context context, String text, boolean noName, DialogInterface.OnClickListener listener, BuilderDialogFragment fragment) {
    final View dialogView = LayoutInflater.from(activity).inflate(LayoutRes2.cv_dialog_shelf_name, null);
    if (duplicated) {
      TextView duplicatedView = (TextView) dialogView.findViewById(ViewIds.shelf_name_duplicated);
      if (duplicatedView != null) {
        // The notice names the text that was rejected as a duplicate.
        duplicatedView.setText(context.getString(StringResources.manage_shelf_duplicated_name, text));
        duplicatedView.setVisibility(View.VISIBLE);
      }
    }

    if (noName) {
      TextView noNameView = (TextView) dialogView.findViewById(ViewIds.no_name_message);
      // Unlike the duplicate view, this lookup is not null-checked, so the layout must contain
      // no_name_message.
      noNameView.setVisibility(View.VISIBLE);
    }
    final EditText et = (EditText) dialogView.findViewById(ViewIds.shelf_name_input);
    et.setText(text);
    // The positive button carries the Cancel label and only hides the keyboard, while the negative
    // button carries the Save label and runs onSaveClick.
    Dialog dialog = new NookAlertDialog.Builder(activity, StyleResources.Theme_Nook_V5_Dialog_WithMinSize)
            .setTitle5(StringResources.my_shelves_create_new_shelf)
            .setView2(dialogView)
            .setPositiveButton(StringResources.button_cancel, (dialog1, which) -> ShelfContentInterface.this.onCancelClick(et, dialog1, which))
            .setNegativeButton(StringResources.btn_save, (dialog1, which) -> onSaveClick(et, context, listener, text, duplicated, dialog1, which))
            .setCancelable(true)
            .setOnDismissListener(dialog12 -> onDialogCancel(et, dialog12))
            .create();
    // The keyboard is shown when the dialog appears and hidden on dismiss, on the cancel button
    // and on a save that checks a name.
    dialog.setOnShowListener(dialog13 ->
            ShelfContentInterface.this.onDialogShow(et, dialog13));
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  private static void configureDialogWindow(ManageContentActivity activity, DialogInterface dialog) {
    Window window = activity.getWindow();
    // This changes the activity's window, not the dialog's, so the keyboard stays hidden after the
    // dialog is cancelled.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  private void onCancelClick(EditText et,  DialogInterface dialog, int which) {
    hideKeyboard(et);
  }

  private void onSaveClick(EditText et, Context context, DialogInterface.OnClickListener listener,
                           String text, boolean duplicated, DialogInterface dialog, int which) {
    String editText = et.getText().toString();

    // An empty field, or one of only spaces, reopens the dialog with the no-name notice, keeping the
    // original text and the duplicate flag.
    if (TextUtils.isEmpty(editText.trim())) {
      showShelfNameDialog(context, listener, text, duplicated, true);

    } else {
      // The trimmed text is both the name checked and, if free, the name stored in shelfName.
      checkShelfNameAndCreate(context, listener, editText.trim());
      hideKeyboard(et);
    }
  }

  private void onDialogCancel(EditText et, DialogInterface dialog) {
    hideKeyboard(et);
  }

  private void onDialogShow(EditText et, DialogInterface dialog) {
    showKeyboard(et);
  }


}
