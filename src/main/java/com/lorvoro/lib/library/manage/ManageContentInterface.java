package com.lorvoro.lib.library.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.entitlements.ProfileManager;
import app.library.LibraryViewModel2;
import app.resources4.StringResources;

import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.view.SafeToast;
import com.peldavex.entity.ProductDTOKey;

import java.util.Map;
import java.util.Set;

/**
 * Configures the content shown by the manage content screen.
 */
public interface ManageContentInterface {
  Intent getLaunchIntent();

  LibrarySection[] getAllowedMediaTypes();

  /** To display multi-select options for the product, check box view will show up */
  boolean allowsMultiSelect();
  /** Sums the {@link Long} tags of the marked keys. */
  default long sumTags(@Nullable Map<String, ProductDTOKey> markedKeys) {
    // A null map gives 0. Null keys and tags that are not Long are skipped, so tags 3L, "x" and 5L
    // sum to 8.
    long result = 0;
    if (markedKeys == null) {
      return result;
    }
    for (ProductDTOKey key : markedKeys.values()) {
      Object tag = key == null ? null : key.getTag();
      if (tag instanceof Long) {
        result += (Long)tag;
      }
    }
    return result;
  }
  void showLimitMessage(boolean hasLimit, int maxItems);
  boolean isBulkAction();
  boolean isCreatingShelf();
  IntentFilter getIntentFilter();
  /**
   * The limit is reached at 1000 entries, not above it: 999 marked gives false and 1000 gives
   * true. A null map never exceeds it. The 1000 is fixed here and is not read from getMaxItems().
   */
  default boolean exceedsLimit(@Nullable Map<String, ProductDTOKey> itemsMarked) {
    return itemsMarked != null && itemsMarked.size() >= 1000;
  }
  LibraryViewModel2.ViewType getScreenType();
  /**
   * Does nothing without an activity. The unarchiving message appears only if action contains the
   * localized unarchive string, so action must be built from that same resource.
   */
  default void showBusyMessage(Activity ui, String action) {
    if (ui == null) {
      return;
    }
    // if the action is an unarchive, show the unarchiving message
    String busyMsg = action.contains(ui.getString(StringResources.unarchive)) ?
            ui.getString(StringResources.the_device_is_busy_unarchiving_books) :
            ui.getString(StringResources.the_device_is_busy_archiving_books);
    // Posted through runOnUiThread, so callers may invoke this from a background thread.
    ui.runOnUiThread(() -> showShortToast(ui, busyMsg));
  }

  /**
   * Calculates how many of the items remain after the selected ones
   * @param numItemsSelected - number of items selected for manage
   * @return remaining count, never below zero
   */
  int getRemainingCount(int numItemsSelected);
  void onSelectionChanged();
  /** @return {@code true} if the content item is checked; {@code false} otherwise */
  boolean isInShelf(ProductDTOKey key);
  @Nullable
  Cursor queryItems(LibraryDao dao, ProfileManager.ProfileInfo filterInfo, LibrarySection librarySection, SortOrder sort);
  int getMaxItems();
  SortOrder[] getSortTypes();
  default void showMaxItemsMessage(Activity ui) {
    if (ui == null) {
      return;
    }

    // The toast is shown on the UI thread.
    int maxItems = 1000;
    String maxItemsMessage = ui.getString(StringResources.over_handle_item_max_number_message, maxItems);
    ui.runOnUiThread(() -> showLongToast(ui, maxItemsMessage));
  }

  @Nullable
  SortOrder getDefaultSort();
  boolean hasSortMenu();
  String getSelectionTitle(Map<String, ProductDTOKey> applyTag);

  String getActionLabel(int numItemsSelected);
  void onAddClicked(final Context context, ProductModel selected, DialogInterface.OnClickListener doneClickListener);
  Object getItemData(Cursor cursor, LibrarySection section, SortOrder sort);

  /**
   * Add/remove the selected items to/from the selected shelf.
   */
  int saveChanges(Context context, LibraryDao dao, ProfileManager.ProfileInfo filterInfo,
                  Map<String, ProductDTOKey> itemsMarked, Map<String, ProductDTOKey> itemsUnmarked,
                  Set<String> markEans, Set<String> unmarkEans);
  /**
   * Check whether this product can be changed checked state, when we click or long click the item
   */
  boolean canSelect(ProductDTOKey product);

  private static void showShortToast(Activity ui, String msg) {
    SafeToast.makeText(ui, msg, Toast.LENGTH_SHORT).show();
  }

  private static void showLongToast(Activity ui, String msg) {
    SafeToast.makeText(ui, msg, Toast.LENGTH_LONG).show();
  }
}
