/*
 * Lists downloaded items that can be moved between internal storage and the SD card, in a
 * direction fixed at construction. queryItems shows only items on the source side of the move,
 * narrowed by whether adopted storage is supported and whether audiobooks download in parts. It
 * selects _size, which getItemData returns per row; getSelectionTitle formats a total from the
 * selected items through sumTags. saveChanges hands the added EANs and a size computed from
 * originalHidden to MoveFilesManager, reports the move to analytics, and maps the outcome to 0 or
 * -1.
 */
package com.lorvoro.lib.library.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LibraryDao.EntitlementFilter;
import com.lorvoro.library.common.dao.LibraryDao.MediaType;
import com.lorvoro.library.common.dao.LibraryDao.ProfileFilter;
import com.lorvoro.library.common.dao.LibraryDao.SelectColumns;
import com.lorvoro.library.common.dao.LibraryDao.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao.StackFilter;
import com.lorvoro.library.common.dao.LibraryDao.StorageLocation;
import com.lorvoro.usage.AnalyticsManager;
import com.peldavex.entity.ProductDTOKey;

import app.cursor.MoveFilesManager;
import app.library.LibraryViewModel2.ViewType;
import app.library.model.AudiobooksBridge;
import app.resources4.StringResources;
import app.entitlements.ProfileManager.ProfileInfo;

import java.util.Map;
import java.util.Set;

public class MoveToSdAction implements ManageContentInterface {
	
	/**
	 * true moves toward the SD card, and false moves back to internal storage. The flag drives the
	 * query, the move call and the analytics label.
	 */
	public MoveToSdAction(boolean isToExternal) {
		moveToExternal = isToExternal;
	}
	
	@Override
	public Intent getLaunchIntent() {
		return null;
	}

	@Override
	public LibrarySection[] getAllowedMediaTypes() {
		return mediaTypes;
	}

	@Override
	public boolean allowsMultiSelect() {
		return true;
	}

	@Override
	public void showLimitMessage(boolean alreadyResumedFlag, int maxItems) {
		// do nothing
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
	public int getRemainingCount(int selectedCount) {
		return 0;
	}

	@Override
	public void onSelectionChanged() {
		// do nothing
	}

	@Override
	public boolean isInShelf(ProductDTOKey productDTO) {
		return false;
	}

	@Override
	public Cursor queryItems(LibraryDao libraryDao, ProfileInfo profileInfo, LibrarySection mediaType, com.lorvoro.lib.library.SortOrder sortType) {
		boolean isAdoptedStorage = LaunchUtils.isAdaptiveStorageSupport(NookApplication.getContext());
		// The boolean result for the auto_download_audiobooks_in_parts key selects the download
		// filter. True admits books downloaded in full or in parts, and false admits only fully
		// downloaded books.
		boolean isDownloadByParts = AudiobooksBridge.setBookFlag(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false);
		EntitlementFilter downloadedBookFilter = isDownloadByParts ? EntitlementFilter.FULL_OR_PARTS_DOWNLOADED_BOOK : EntitlementFilter.FULL_DOWNLOADED_BOOK;
		// Logs the three switches that decide which filters the query uses.
		Log.d(TAG, "isDownloadByParts = " + isDownloadByParts + ", isAdoptedStorage = " + isAdoptedStorage + ", moveToExternal = " + moveToExternal);


		MediaType mType = mediaType.getDaoMediaType();
		SortOrder sOrder = sortType.getDaoSortType();
		StackFilter sFilter = StackFilter.WITHOUT_STACKS;
		ProfileFilter pFilter = new ProfileFilter(profileInfo.getProfileId());
		// On devices with adopted storage the adoptive movability filter replaces the plain
		// SD-card one.
		EntitlementFilter downloadedInSDCardFilter = isAdoptedStorage ? EntitlementFilter.ADOPTIVE_SDCARD_MOVABLE : EntitlementFilter.SDCARD_MOVABLE;
		// The query lists the source location. Moving to external lists items in local storage,
		// and moving back lists items already on the card.
		StorageLocation storageFilter = moveToExternal ? StorageLocation.IN_LOCAL_STORAGE : StorageLocation.IN_SDACARD;
		// _size is selected so getItemData can read each item's byte size.
		SelectColumns sizeColumns = new SelectColumns(null, "_size");
		SelectColumns stackTitleColumn = new SelectColumns(
				null,
				"(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle");
		// All filters are passed together. Besides location and movability they drop items the
		// user cannot remove and sideloaded items, and they keep only entries that are downloaded.
		Cursor cur = libraryDao.queryLibrary(                          //for moveTosdCard
				mType,
				sOrder,
				sFilter,
				pFilter,
				downloadedInSDCardFilter,
				EntitlementFilter.USER_REMOVABLE,
				EntitlementFilter.NOT_SIDELOADED,
				storageFilter,
				EntitlementFilter.DTO_KEY_ONLY,
				sizeColumns,
				stackTitleColumn,
				downloadedBookFilter
			);
		return cur;
	}

	@Override
	public int getMaxItems() {
		return -1;
	}

	@Override
	public com.lorvoro.lib.library.SortOrder[] getSortTypes() {
		return sortTypes;
	}

	@Override
	public com.lorvoro.lib.library.SortOrder getDefaultSort() {
		// FILE_SIZE is the default and also the first entry in sortTypes, so the largest movers
		// can be found first.
		return com.lorvoro.lib.library.SortOrder.FILE_SIZE;
	}

	@Override
	public boolean hasSortMenu() {
		return true;
	}

	@Override
	public boolean canSelect(ProductDTOKey productDTO) {
		return false;
	}
	@Override
	public String getSelectionTitle(Map<String, ProductDTOKey> selected) {
		// The selected items' tags pass through sumTags, and the result is formatted as a byte
		// count for the total-space label.
		String sizeLabel = DeviceUtils.humanReadableByteCount(sumTags(selected), true);
		return  NookApplication.getContext().getString(StringResources.bulk_manage_total_space, sizeLabel);
	}
	
	@Override
	public String getActionLabel(int count) {
		// The selected count is substituted into the move button text.
		return NookApplication.getContext().getString(StringResources.ab_move_btn, count);
	}

	@Override
	public void onAddClicked(Context context, ProductModel product, DialogInterface.OnClickListener clickListener) {
		// do nothing
	}

	@Override
	public Object getItemData(Cursor cursor, LibrarySection mediaType, com.lorvoro.lib.library.SortOrder sortType) {
		// Returned as a long so it can serve as the item's size tag.
		return cursor.getLong(cursor.getColumnIndex("_size"));
	}

	@Override
	public int saveChanges(Context context, LibraryDao libraryDao, ProfileInfo profileInfo, Map<String, ProductDTOKey> originalProducts, Map<String, ProductDTOKey> originalHidden, Set<String> added, Set<String> removed) {
		// The size handed to MoveFilesManager comes from originalHidden, not from the added set.
		long bulkSize = sumTags(originalHidden);
		Log.d(TAG, "ActionExecute: moveToExternal = " + moveToExternal);
		// The direction selects the MoveFilesManager method. Both methods receive the same EAN set
		// and size and return whether the move succeeded.
		boolean success = moveToExternal
				? MoveFilesManager.getInstance().moveBooksToSdCard(context, added, bulkSize)
				: MoveFilesManager.getInstance().moveBooksToInternal(context, added, bulkSize);

		// analytics
		if (added.size() == 1) {
			// A single moved item is reported with its EAN and a count of 1.
			String ean = added.iterator().next();
			AnalyticsManager.reportLibraryModified(
					moveToExternal ? "EXTERNAL" :
							"INTERNAL",
					ean,
					"NA",
					"NA",
					1, 0,
					"NA");
		} else if (added.size() > 0) {
			// Several items are reported with "NA" for the EAN and the set size as the count. An
			// empty set reports nothing.
			AnalyticsManager.reportLibraryModified(
					moveToExternal ? "EXTERNAL" :
							"INTERNAL",
					"NA",
					"NA",
					"NA",
					added.size(), 0,
					"NA");
		}

		// Success maps to 0 and failure to -1.
		return success ? 0 : -1;
	}
	
	private final boolean moveToExternal;
	private final static String TAG = "SelectMoveToSDProductInterface";
	/**
	 * Unlike the other actions here, this list has no DOCS section.
	 */
	private final LibrarySection[] mediaTypes = {
			LibrarySection.ALL,
			LibrarySection.AUDIOBOOKS,
			LibrarySection.BOOKS,
			LibrarySection.CATALOGS,
			LibrarySection.COMICS,
			LibrarySection.KIDS,
			LibrarySection.MAGAZINES,
			LibrarySection.NEWSPAPERS
	};

	private final com.lorvoro.lib.library.SortOrder[] sortTypes = {
			com.lorvoro.lib.library.SortOrder.FILE_SIZE,
			com.lorvoro.lib.library.SortOrder.MOST_RECENT,
			com.lorvoro.lib.library.SortOrder.TITLE,
			com.lorvoro.lib.library.SortOrder.AUTHOR,
	};

}
