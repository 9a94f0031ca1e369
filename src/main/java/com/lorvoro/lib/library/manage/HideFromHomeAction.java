/*
 * Lets the user choose which library items are hidden from the home screen for one profile.
 * queryItems lists the profile's items, including those already on the home screen, with a
 * computed stackTitle column. getItemData turns each row's isHideOnHome value into a Boolean, and
 * isInShelf reads a Boolean tag back from the item to report it as hidden. saveChanges first
 * clears the flag for the removed EANs, then sets it for the added EANs. Both writes are direct
 * content-resolver updates scoped to the profile id.
 */
package com.lorvoro.lib.library.manage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LibraryDao.EntitlementFilter;
import com.lorvoro.library.common.dao.LibraryDao.HomeFilter;
import com.lorvoro.library.common.dao.LibraryDao.MediaType;
import com.lorvoro.library.common.dao.LibraryDao.ProfileFilter;
import com.lorvoro.library.common.dao.LibraryDao.SelectColumns;
import com.lorvoro.library.common.dao.LibraryDao.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao.StackFilter;
import com.peldavex.entity.ProductDTOKey;

import app.entitlements.ProfileManager.ProfileInfo;
import app.library.LibraryViewModel2.ViewType;
import app.resources4.StringResources;
import entitlement.ClientEntitlementUris;

import java.util.Map;
import java.util.Set;

public class HideFromHomeAction implements ManageContentInterface {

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
		// A null tag counts as not hidden. A tag that is not a Boolean would fail the cast with a
		// ClassCastException, so tags must come from getItemData's Boolean.
		return productDTO.getTag() != null && (Boolean) productDTO.getTag();
	}

	@Override
	public Cursor queryItems(LibraryDao libraryDao, ProfileInfo profileInfo, LibrarySection mediaType, com.lorvoro.lib.library.SortOrder sortType) {
		MediaType mType = mediaType.getDaoMediaType();
		SortOrder sOrder = sortType.getDaoSortType();
		StackFilter sFilter = StackFilter.WITHOUT_STACKS;
		ProfileFilter pFilter = new ProfileFilter(profileInfo.getProfileId());
		// Subscription rows (isSubscription=1) take subscriptionTitle as stackTitle, and every
		// other row takes title, so stacked items can be labelled by their series.
		SelectColumns stackTitleColumn = new SelectColumns(
				null,
				"(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle");
		// WITHOUT_STACKS and WITH_HOME_ITEMS keep rows individual and include items currently on
		// the home screen, so the user can toggle them both ways.
		return libraryDao.queryLibrary(
				mType,
				sOrder,
				sFilter,
				pFilter,
				HomeFilter.WITH_HOME_ITEMS,
				EntitlementFilter.DTO_KEY_ONLY,
				stackTitleColumn);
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
		return null;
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
		return null;
	}

	@Override
	public String getActionLabel(int count) {
		return NookApplication.getContext().getString(StringResources.btn_save);
	}

	@Override
	public void onAddClicked(Context context, ProductModel product, DialogInterface.OnClickListener clickListener) {
		// do nothing
	}

	@Override
	public Object getItemData(Cursor cursor, LibrarySection mediaType, com.lorvoro.lib.library.SortOrder sortType) {
		// Any positive stored value reads as hidden. This relies on the cursor carrying an
		// isHideOnHome column.
		return cursor.getInt(cursor.getColumnIndex("isHideOnHome")) > 0;
	}

	@Override
	public int saveChanges(Context context, LibraryDao libraryDao, ProfileInfo profileInfo, Map<String, ProductDTOKey> originalProducts, Map<String, ProductDTOKey> originalHidden, Set<String> added, Set<String> removed) {
		// Removals are applied before additions. The two EAN sets are written in separate updates,
		// and 0 is returned whatever row counts the updates report.
		showOnHome(context.getContentResolver(), profileInfo.getProfileId(), removed);
		hideOnHome(context.getContentResolver(), profileInfo.getProfileId(), added);

		return 0;
	}

	private void showOnHome(ContentResolver resolver, long pid, Set<String> eans) {
		// An empty set skips the update entirely, so no resolver call is made when nothing changed
		// in that direction.
		if (eans.size() == 0) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("isHideOnHome", 0);

		// The selection is concatenated into one string with null selectionArgs. For pid 7 the
		// clause reads profileId=7 AND ean IN (…), with the EAN list produced by
		// FormatUtils.joinSqlEscaped.
		resolver.update(
				ClientEntitlementUris.EXTERNAL_CONTENT_URI,
				values,
				"profileId" + "=" +
						pid + " AND " + "ean" + " IN (" +
						FormatUtils.joinSqlEscaped(eans) + ")",
				null);
	}

	/**
	 * Mirrors showOnHome but writes isHideOnHome=1. The same profile-and-EAN selection means only
	 * this profile's rows change.
	 */
	private void hideOnHome(ContentResolver resolver, long pid, Set<String> eans) {
		if (eans.size() == 0) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("isHideOnHome", 1);

		resolver.update(
				ClientEntitlementUris.EXTERNAL_CONTENT_URI,
				values,
				"profileId" + "=" + pid + " AND " + "ean" + " IN (" + FormatUtils.joinSqlEscaped(eans) + ")",
				null);
	}

	/**
	 * Sections offered on this screen, including DOCS.
	 */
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

	/**
	 * Three sort orders are offered, with no file-size order.
	 */
	private final com.lorvoro.lib.library.SortOrder[] sortTypes = {
			com.lorvoro.lib.library.SortOrder.MOST_RECENT,
			com.lorvoro.lib.library.SortOrder.TITLE,
			com.lorvoro.lib.library.SortOrder.AUTHOR,
	};

}
