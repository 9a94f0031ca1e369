/*
 * Marks selected items as read or unread, with the direction fixed at construction. queryItems
 * lists only items needing the change: unread ones when marking read and read ones otherwise, with
 * samples and preorder items excluded. saveChanges walks only the added set and updates each EAN's
 * reading position for the profile, reporting each one to analytics. It then sends a single
 * refresh broadcast and an app sync.
 */
package com.lorvoro.lib.library.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.util.RefreshUtils;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LibraryDao.EntitlementFilter;
import com.lorvoro.library.common.dao.LibraryDao.MediaType;
import com.lorvoro.library.common.dao.LibraryDao.SelectColumns;
import com.lorvoro.library.common.dao.LibraryDao.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao.StackFilter;
import com.lorvoro.usage.AnalyticsManager;
import com.peldavex.entity.ProductDTOKey;

import app.entitlements.ProfileManager.ProfileInfo;
import app.library.LibraryViewModel2.ViewType;
import app.resources4.StringResources;
import reader.annotation.LrpSyncController;

import java.util.Map;
import java.util.Set;

public class ReadStatusAction implements ManageContentInterface {
	
	/**
	 * true marks items read, and false marks them unread.
	 */
	public ReadStatusAction(boolean action) {
		this.markAsRead = action;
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
		// If either the media type or the sort order is null, no query runs and null is returned.
		if(mediaType != null && sortType != null) {
		MediaType mType = mediaType.getDaoMediaType();
		SortOrder sOrder = sortType.getDaoSortType();
		StackFilter sFilter = StackFilter.WITHOUT_STACKS;
		// The filter is the inverse of the target state, so items already in that state are not
		// listed.
		EntitlementFilter eFilter = markAsRead ? EntitlementFilter.SHOW_UNREAD : EntitlementFilter.SHOW_READ;
		EntitlementFilter HIDE_SAMPLE = EntitlementFilter.HIDE_SAMPLE;
		SelectColumns stackTitleColumn = new SelectColumns(
				null,
				"(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle");
		
		// The query takes no profile argument; profileInfo is used only in saveChanges.
		Cursor cur = libraryDao.queryLibrary(
				mType,
				sOrder,
				sFilter,
				stackTitleColumn,
				eFilter,
				HIDE_SAMPLE,
				EntitlementFilter.DTO_KEY_ONLY,
				EntitlementFilter.NOT_PREORDER_ITEM
				);
		return cur;
		}
		else {
			return null;
		}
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
		// Defaults to the most recent items first.
		return com.lorvoro.lib.library.SortOrder.MOST_RECENT;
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
		// This action has no total to show, so the title is empty.
		String sizeLabel = "";
		return  sizeLabel;
	}
	
	@Override
	public String getActionLabel(int count) {
		String sizeLabel;
		// The button text depends on the direction and includes the selected count.
		if(!markAsRead){
			 sizeLabel = NookApplication.getContext().getString(StringResources.manage_progress_not_started_btn, count);
		}else {
			 sizeLabel = NookApplication.getContext().getString(StringResources.manage_progress_completed_btn, count);
		}
		return  sizeLabel;
	}

	@Override
	public void onAddClicked(Context context, ProductModel product, DialogInterface.OnClickListener clickListener) {
		// do nothing
	}

	@Override
	public Object getItemData(Cursor cursor, LibrarySection mediaType, com.lorvoro.lib.library.SortOrder sortType) {
		// No per-item data is needed, since isInShelf always returns false.
		return null;
	}

	@Override
	public int saveChanges(Context context, LibraryDao libraryDao, ProfileInfo profileInfo, Map<String, ProductDTOKey> originalProducts, Map<String, ProductDTOKey> originalHidden, Set<String> added, Set<String> removed) {
		// Each selected EAN is updated for the given profile. Marking read uses markLrpRead, and
		// marking unread uses saveLrp.
		for(String ean: added){
			if(markAsRead)
				LrpSyncController.markLrpRead(ean, profileInfo.profileId, false);
			else
				LrpSyncController.saveLrp(ean, profileInfo.profileId, false);
			
			// isSample is forced to "No" before each per-item report.
			AnalyticsManager.getLibraryModifiedData().isSample = "No";
			AnalyticsManager.reportLibraryModified(markAsRead ? 
													"MARK_READ" :
													"MARK_UNREAD", 
													ean);
		}
		// The refresh and sync run once after the loop, even when added is empty.
		RefreshUtils.sendRefreshBroadcast(context);
		CloudHandler.triggerAppSync(context, -1);
		// Always returns 0.
		return 0;
	}
	
	private final boolean markAsRead;

	private final LibrarySection[] mediaTypes = {
			LibrarySection.ALL,
			LibrarySection.AUDIOBOOKS,
			LibrarySection.BOOKS,
			LibrarySection.CATALOGS,
			LibrarySection.COMICS,
			LibrarySection.KIDS,
			LibrarySection.MAGAZINES,
			LibrarySection.DOCS,
			LibrarySection.NEWSPAPERS
			};
	private final com.lorvoro.lib.library.SortOrder[] sortTypes = {
			com.lorvoro.lib.library.SortOrder.MOST_RECENT,
			com.lorvoro.lib.library.SortOrder.TITLE,
			com.lorvoro.lib.library.SortOrder.AUTHOR,
	};
	
}
