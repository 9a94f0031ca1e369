/*
 * Lets the user choose which library items belong to one profile, or lists content no profile is
 * entitled to. The constructor resolves the target profile from the launch extras and falls back
 * to the current profile. queryItems scopes the DAO to the profile for one query, and getItemData
 * wraps each row's profileId and isSample in a ProfileEntry tag. isInShelf and the sample check
 * read that tag back. saveChanges records sample status for analytics, removes entitlements for
 * deselected items, and routes added ids either to the sideloaded path or to
 * insertSideLoadedEntitlement. It returns a size-based value when anything was inserted, and 0
 * otherwise.
 */
package com.lorvoro.lib.library.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.entitlements.Entitlements;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileManager.ProfileInfo;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LibraryDao.EntitlementFilter;
import com.lorvoro.library.common.dao.LibraryDao.ProfileFilter;
import com.lorvoro.library.common.dao.LibraryDao.QueryFilter;
import com.lorvoro.library.common.dao.LibraryDao.SelectColumns;
import com.lorvoro.library.common.dao.LibraryDao.StackFilter;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.LocalyticsUtils;
import com.peldavex.entity.ProductDTOKey;

import app.cloud.CloudUtils;
import app.library.LibraryViewModel2.ViewType;
import app.resources4.StringResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProfileAssignAction implements ManageContentInterface {
	
	/**
	 * These are the extra columns read by getItemData. profileId and isSample must stay in this
	 * list for the tags to be built.
	 */
	public static String[] profileColumns = new String[] {
		"profileId",
		"isSample",
		"(CASE WHEN isSubscription=1 THEN subscriptionTitle ELSE title END) AS stackTitle",
	};
	
	public ProfileAssignAction(Bundle extras) {
		// A profile id of 0, including when the extra is absent, falls back to the current
		// profile.
		long profileId = extras.getLong("selected_profile_id", 0);
		if (profileId == 0) {
			profile = ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().getContentResolver());
		} else {
			profile = ProfileManager.getProfileInfoFromId(NookApplication.getContext(), profileId);
		}
		this.inQuickSettings = extras.getBoolean("inQuickSettings", false);
		this.unentitledContent = extras.getBoolean("unentitled_content", false);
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
		// The screen listens for this add-entitlements-done broadcast action.
		return new IntentFilter("com.bn.nook.intent.action.add.entitlements.done");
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
		// When the screen was opened from quick settings, a selection change reopens quick
		// settings.
		if (inQuickSettings) {
			CommonLaunchUtils.openQuickSettings(NookApplication.getContext());
		}
	}

	@Override
	public boolean isInShelf(ProductDTOKey productDTO) {
		// In unentitled mode no item is reported as assigned.
		if (unentitledContent) {
			return false;
		}
		// A null key or a null tag means not assigned, and so does a ProfileEntry whose profileId
		// is 0.
		ProfileEntry pe = productDTO == null ? null : (ProfileEntry) productDTO.getTag();
		return pe != null &&
				pe.profileId != 0;
	}

	@Override
	public Cursor queryItems(LibraryDao libraryDao, ProfileInfo profile,
			LibrarySection mediaType, SortOrder sortType) {
		// The DAO is scoped to the profile argument before querying, and clearProfile runs after
		// the entitled query returns.
		libraryDao.setProfile(profile.getProfileId(), profile.getType());

		if (unentitledContent) {
			// Every profile id is passed so the DAO can find items outside all of them.
			return libraryDao.queryUnentitledItems(ProfileManager.getProfileIds(NookApplication.getContext()));
		} else {
			// The target profile's EPUB and PDF download settings decide which product types may
			// appear.
			String productTypePredicate =	buildProductTypeFilter(
					NookSystemUtils.getEpubDownloadsSetting(NookApplication.getContext(), profile.profileId),
					NookSystemUtils.getPdfDownloadsSetting(NookApplication.getContext(), profile.profileId));

			ArrayList<QueryFilter> queryFilters = new ArrayList<>();
			queryFilters.add(EntitlementFilter.OUTER_PROFILE);
			queryFilters.add(EntitlementFilter.NOT_DELETED);
			queryFilters.add(EntitlementFilter.DTO_KEY_ONLY);
			// The ProfileFilter uses the profile chosen in the constructor, not the profile
			// argument.
			queryFilters.add(new ProfileFilter(this.profile.getProfileId()));
			queryFilters.add(new SelectColumns(null, profileColumns));
			queryFilters.add(new SelectColumns(productTypePredicate));
			// SHOW_EVERYTHING_ELSE is added only when feature 59 is on.
			if (NookApplication.hasFeature(59)) {
				queryFilters.add(EntitlementFilter.SHOW_EVERYTHING_ELSE);
			}

			// The list is copied into an array for the DAO's filter parameter.
			QueryFilter[] queryFiltersArray = new QueryFilter[queryFilters.size()];
			queryFilters.toArray(queryFiltersArray);

			// WITH_STACKS is passed here, whereas the other actions in these files pass
			// WITHOUT_STACKS.
			Cursor cursor = libraryDao.queryLibrary(
					mediaType.getDaoMediaType(),
					sortType.getDaoSortType(),
					StackFilter.WITH_STACKS,
					queryFiltersArray);

			libraryDao.clearProfile();

			return cursor;
		}
	}

	/**
	 * Builds a product_type bound from the two settings. Both on gives <=4096 plus 4097. EPUB only
	 * gives <=4096, which drops 4097. PDF only keeps everything below 4096 and 4097 exactly, which
	 * drops 4096. Neither setting gives <4096, which drops both.
	 */
	@NonNull
	private static String buildProductTypeFilter(boolean isEpubsEnabled, boolean isPdfsEnabled) {
		String productTypePredicate;
		if (isEpubsEnabled && isPdfsEnabled) {
			productTypePredicate = "l.product_type<=4097";
		} else if (isEpubsEnabled) {
			productTypePredicate = "l.product_type<=4096";
		} else if (isPdfsEnabled) {
			productTypePredicate = "(l.product_type<4096 OR l.product_type=4097)";
		} else {
			productTypePredicate = "l.product_type<4096";
		}
		return productTypePredicate;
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
	public Object getItemData(Cursor cursor, LibrarySection mediaType, SortOrder sortType) {
		// Any positive isSample counts as a sample. The entry becomes the item's tag.
		long profileId = cursor.getLong(cursor.getColumnIndex("profileId"));
		boolean sample = cursor.getInt(cursor.getColumnIndex("isSample")) > 0;
		return new ProfileEntry(profileId, sample);
	}

	@Override
	public int saveChanges(Context context, LibraryDao libraryDao, ProfileInfo currentProfile, Map<String, ProductDTOKey> originalProducts, Map<String, ProductDTOKey> originalHidden, Set<String> added, Set<String> removed) {
		// This runs before added is changed below, so the sample check sees every originally added
		// id.
		updateSampleStatus(originalProducts, originalHidden, added, removed);
		// Deselected EANs lose their entitlement for the target profile.
		Entitlements.removeEntitlements(context, profile.getProfileId(), removed);
		Set<Long> profiles = new HashSet<Long>();
		profiles.add(profile.getProfileId());

		// Stays 0 unless digit-only ids are inserted.
		int entitlementsEnd = 0;
		if (added.size() > 0) {
			HashSet<String> eans = new HashSet<String>();
			// Non-null ids that are not all digits are collected for the sideloaded path.
			for (String pr : added) {
				if (pr != null && !TextUtils.isDigitsOnly(pr)) {
					eans.add(pr);
				}
			}
			Entitlements.manageSideLoadedEntitlements(true, profiles, eans);

			// This changes the caller's set. For example, added {"123","abc"} leaves {"123"},
			// which is inserted, and the method returns batchSizeFor(1), which is 1000. Analytics
			// then reports 1 added.
			added.removeAll(eans);
			
			if (added.size() > 0) {
				Entitlements.insertSideLoadedEntitlement(context, FormatUtils.joinSqlEscaped(added), profile.getProfileId());
				entitlementsEnd = batchSizeFor(added.size());
			} else if (added.size() == 0) {
				// When every added id was non-digit, the sync end is broadcast at once.
				ProfileHelper.broadcastSyncEnd(context, profile.getProfileId());
			}
		} else {
			if (removed.size() > 0) {
				// A change that only removes items triggers a cloud entitlement sync before the
				// sync-end broadcast.
				CloudUtils.syncEntitlements(context);	
			}
			ProfileHelper.broadcastSyncEnd(context, profile.getProfileId());
		}
		// The report labels the change as the current profile's type name, then "2", then the
		// target profile's type name, with counts taken after added was trimmed.
		ProfileInfo currentP = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
		AnalyticsManager.reportLibraryModified(
				"PMANAGE",
				"NA",
				LocalyticsUtils.PROFILE_TYPE_TO_STRING[currentP.getType()] + "2" +
						LocalyticsUtils.PROFILE_TYPE_TO_STRING[profile.getType()],
				"NA",
				added.size(), removed.size(),
				"NA");
		return entitlementsEnd;
	}

	/**
	 * isSample becomes "No" if any added item (looked up in hiddenProducts) or removed item
	 * (looked up in containsAll) is not a sample. Otherwise it becomes "Yes", including when both
	 * sets are empty.
	 */
	private void updateSampleStatus(Map<String, ProductDTOKey> containsAll, Map<String, ProductDTOKey> hiddenProducts, Set<String> newAdded, Set<String> removed) {
		boolean addedContainsNonSample = hasNonSampleItem(newAdded, hiddenProducts);
		boolean removedContainsNonSample = hasNonSampleItem(removed, containsAll);
		if (addedContainsNonSample || removedContainsNonSample) {
			AnalyticsManager.getLibraryModifiedData().isSample = "No";
		} else {
			AnalyticsManager.getLibraryModifiedData().isSample = "Yes";
		}
	}

	/**
	 * Stops at the first non-sample item. Ids with no product or no tag count as samples.
	 */
	private boolean hasNonSampleItem(Set<String> items, Map<String, ProductDTOKey> allProducts) {
		boolean isNonSample = false;
		Iterator<String> i = items.iterator();
		while (!isNonSample && i.hasNext()) {
			ProductDTOKey productDto = allProducts.get(i.next());
			ProfileEntry pe = (productDto == null ? null : (ProfileEntry) productDto.getTag());
			isNonSample = pe != null && !pe.sample;
		}
		return isNonSample;
	}
	
	/**
	 * Per-row tag holding the owning profile id, where 0 means unassigned, and the sample flag.
	 */
	private static class ProfileEntry {
		
		long profileId;
		boolean sample;
		
		ProfileEntry(long profileOwnershipKey, boolean isSample) {
			this.profileId = profileOwnershipKey;
			this.sample = isSample;
		}
	}
	
	/**
	 * Thresholds on the inserted count: up to 256 gives 1000, 257 to 512 gives 15000, and anything
	 * larger gives 30000.
	 */
	private int batchSizeFor(int size) {
		if (size <= 256) {
			return 1000;
		} else if (size <= 512) {
			return 15000;
		} else {
			return 30000;
		}
	}
	
	/**
	 * Fixed at construction and used by queryItems' filter and by every write in saveChanges.
	 */
	public final ProfileInfo profile;
	private final boolean inQuickSettings;
	private final boolean unentitledContent;

	/**
	 * This is the only list here that includes UNSUPPORTED.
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
			LibrarySection.NEWSPAPERS,
			LibrarySection.UNSUPPORTED
	};

	private final SortOrder[] sortTypes = {
			SortOrder.MOST_RECENT,
			SortOrder.TITLE,
			SortOrder.AUTHOR,
	};

}
