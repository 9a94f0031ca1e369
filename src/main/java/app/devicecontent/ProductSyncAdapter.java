/*
 * Maps the library-object sync category between the server and the local products content
 * provider. Incoming adds, updates and deletes arrive as SyncItems whose data parses as LibraryV2
 * protos; getItemValues turns each one into ContentValues for a product row. While doing so it
 * collects side data in instance state: video rows in videoValues, and per-delivery entitlements
 * in entitlementsByDelivery, with issue-to-subscription links held in issueSubDeliveryIds and
 * subDeliveryEntitlements. That state is written only after the product rows are inserted or
 * updated, so the order is values first, then product rows, then entitlements and video rows.
 * Outgoing updates and deletes are built from the provider's outgoing tables. Static helpers for
 * auto downloads and expired rentals rely on the static syncManager and fileManager, which only
 * the constructor sets.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bn.gpb.productinfo.v2.ProductInfo.LibraryAudioInfoV1;
import com.bn.gpb.productinfo.v2.ProductInfo.LibraryProductV2;
import com.bn.gpb.productinfo.v2.ProductInfo.LibraryVideoInfoV1;
import com.bn.gpb.productinfo.v2.ProductInfo.RatingInfo;
import com.bn.gpb.sync.SyncGPB.DisplaytStatus;
import com.bn.gpb.sync.SyncGPB.LendStatus;
import com.bn.gpb.sync.SyncGPB.SyncAction;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemStateV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryV2;
import com.bn.gpb.sync.v2.SyncGPB.VideoLibraryV1;
import com.bn.gpb.sync.v2.SyncUpgradeGPB.Pair;
import com.bn.gpb.sync.v2.SyncUpgradeGPB.UpgradeDetail;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.sync.SyncPrefs;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsManager.PurchaseData;

import app.product.cursor.ProductCache;
import app.collection.BookGroup;
import app.cloud.BaseSyncAdapter;
import app.cloud.CloudServiceHandler;
import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import entitlement.ProductUris;
import entitlement.SyncUris;
import debug.DebugConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most columns are written by processIncomingAdds and processIncomingUpdates through
 * getItemValues. The static fields below are shared by every instance and by the static helpers,
 * so the last constructed adapter decides which host and file manager they use.
 */
public class ProductSyncAdapter extends BaseSyncAdapter {

	/**
	 * Starts at 0; processIncomingAdds fills it once from the host's primary profile.
	 * getItemValues falls back to it when an added item names no default profile, and
	 * processAutoMoveToCloud queries the library as this profile.
	 */
	private long defaultProfileId = 0;

	/**
	 * Filled by clearSavedColumns just before performSync deletes rows. Despite its name, the key
	 * put into it is the ean column value, and each value is a SavedColumns.
	 */
	private HashMap savedColumnsByLuid = null;

	/**
	 * Holds the columns that exist only on this device, such as file path, local image paths, app
	 * package and version data and the isNew flag, captured for one product row before the table
	 * is cleared.
	 */
	private class SavedColumns {
		String dataPath;
		String localThumbImage;
		String localCoverImage;
		String packageName;
		String className;
		String installedVersionString;
		String installedVersionCode;
		int isNew;
	}

	// Video values collected during one sync pass, written to the videos
	// table afterwards
	private ArrayList<ContentValues> videoValues = null;

	/**
	 * Delivery id (Long) to an ArrayList of SyncHost.EntitlementInfo. processIncomingAdds replaces
	 * it with an empty map before each batch, because getItemValues writes into it on every add
	 * without a null check. After the rows are inserted, transferParentSubEntitlements adds issue
	 * lists, and then the whole map goes to the host and is reset to null.
	 */
	private HashMap entitlementsByDelivery = null;
	/**
	 * Issue delivery id to one SyncHost.EntitlementInfo built while reading the issue.
	 * transferParentSubEntitlements uses it as the template for the ean, product type and
	 * last-accessed time of each entitlement it copies to the issue. It is created lazily and is
	 * null when the batch held no issues.
	 */
	private HashMap subDeliveryEntitlements = null;

	// List of deliveryIds mapped to parent subscription deliveryIds
	private HashMap issueSubDeliveryIds = null;

	/**
	 * Audiobooks that arrived with missing parts, one BookGroup each with the names of the missing
	 * parts. Being static, it lasts across sync passes and adapter instances.
	 * getLibraryStateValues removes entries once nothing is missing.
	 */
	private static ArrayList<BookGroup> incompleteItems = new ArrayList<BookGroup>();

	/**
	 * Set by the constructor and read by the static triggerSyncedDownloads, so an adapter must
	 * have been constructed before that method is called.
	 */
	private static SyncHost syncManager = null;
	/**
	 * Taken from getSyncSettings() in the constructor. The static removeExpiredVideos deletes
	 * products through it, so it is null until some adapter has been built.
	 */
	private static CloudServiceHandler fileManager = null;

	/**
	 * Returns the live shared list, not a copy, so changes made by a caller show up in later sync
	 * passes.
	 */
	public static ArrayList<BookGroup> getIncompleteItems() {
		return incompleteItems;
	}

	/**
	 * Returns true when at least one product row of type 1, 2 or 3 carries product code 'NE'. A
	 * null cursor, an empty result or any Throwable during the query all give false, and the
	 * cursor is closed in every case.
	 */
	public static boolean hasMisrepresentedApps(Context context) {
		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "checkAppsMisrepresentedInDB called");
		}

		ContentResolver cr = context.getContentResolver();
		boolean foundMisrepresentedApp = false;
		Cursor cursor = null;

		String[] projection = { "ean" };

		// The selection is a fixed literal with no arguments, so the check cannot be narrowed by
		// the caller.
		String selection = "product_type IN (1, 2, 3) AND product_code= 'NE'";

		try {
			cursor = cr.query(ProductUris.PRODUCTS_URI, projection, selection, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "found " + cursor.getCount()
							+ " non-apps in DB with purchase code = NE");
				}
				foundMisrepresentedApp = true;
			} else {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"query for non apps with purchased app product code returned null cursor or 0 items");
				}
			}
		} catch (Throwable t) {
			Log.d("ProductSyncAdapter",
					"checkAppsMisrepresentedInDB: query for figuring out misrepresented apps failed !!!!!!!!!" + t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return foundMisrepresentedApp;
	}

	// reports the remaining purchase events as incomplete once the initial sync is over
	private void clearPurchaseDataEventList() {
		// While the initial cloud sync is still running, pending purchase events are kept, so that
		// reportPurchaseEvent can still match them against items that arrive later in the sync.
		if (SyncPrefs.isInitialCloudSync(getContext())) {
			return;
		}

		Log.d("ProductSyncAdapter", "clearPurchaseDataEventList");
		// Each leftover entry becomes the singleton's current purchaseData and is tagged "BROWSER
		// INCOMPLETE" before it is reported, the same pattern reportPurchaseEvent uses for matched
		// entries. Only entries that reportPurchaseEvent did not remove reach this point.
		for (PurchaseData data : AnalyticsManager.getInstance().purchaseDataList) {
			AnalyticsManager.getInstance().purchaseData = data;
			AnalyticsManager.getInstance().purchaseData.purchaseType = "BROWSER INCOMPLETE";
			AnalyticsManager.reportPurchase(data.ean, false);
		}

		// The list is replaced with a new empty one rather than cleared, so a reference to the old
		// list held elsewhere keeps the reported entries.
		AnalyticsManager.getInstance().purchaseDataList = null;
		AnalyticsManager.getInstance().purchaseDataList = new ArrayList<PurchaseData>();
	}

	/**
	 * Both processUpgradeData and getLibraryItemValues call this after they put the author
	 * columns. A null cv, a missing last name or any other last name leaves the values untouched.
	 */
	public static void normalizeAuthorName(ContentValues cv) {
		// a last name of "Inc" or "LLC" is joined with the first name into
		// the last name
		if (cv == null) {
			return;
		}
		String last = cv.getAsString("mainAuthorLastName");
		if (last == null) {
			return;
		}
		// The comparisons ignore case, so "INC", "Inc." and "llc" all match. Example: first
		// "Acme," and last "Inc." become first "" and last "Acme Inc.". When the first name is
		// null, nothing changes.
		if (!last.equalsIgnoreCase("inc") && !last.equalsIgnoreCase("inc.") && !last.equalsIgnoreCase("llc")
				&& !last.equalsIgnoreCase("llc.")) {
			return;
		}

		String first = cv.getAsString("mainAuthorFirstName");
		if (first != null) {
			cv.put("mainAuthorFirstName", "");
			if (first.endsWith(",")) {
				// strip a trailing comma
				first = first.substring(0, first.length() - 1);
			}
			cv.put("mainAuthorLastName", first + " " + last);
		}
	}

	/**
	 * Each construction overwrites the static syncManager and fileManager with this adapter's host
	 * and sync settings.
	 */
	public ProductSyncAdapter(SyncHost syncManager) {
		super(SyncCategoryType.LIBRARYOBJECT, syncManager);
		ProductSyncAdapter.syncManager = syncManager;
		fileManager = getSyncSettings();
	}

	/**
	 * Clears firstPlayTime when the rental start stored for the ean differs from the new one.
	 * getVideoValues calls it before the new video values are written, so the stored effectiveDate
	 * is still the old one. Example: stored 1000 and new 2000 reset firstPlayTime to 0, while 2000
	 * and 2000 leave it alone.
	 */
	private void fixVideoRentalFirstPlayTime(String ean, long rentalStartDate) {

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "fixVideoRentalFirstPlayTime called: ean = " + ean);
		}

		ContentResolver cr = getResolver();
		Uri uri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/nookvideos");
		String[] projection = { "effectiveDate" };
		String selection = "ean=?";
		String[] selectionArgs = { ean };

		// No row for the ean, or a null cursor, means nothing is changed.
		Cursor videoCursor = cr.query(uri, projection, selection, selectionArgs, null);
		if (videoCursor != null) {

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "fixVideoRentalFirstPlayTime: cursor count for ean = "
						+ videoCursor.getCount());
			}

			long effectiveDate = 0L;
			// Only the first row's effectiveDate is compared, but the update matches every row
			// with the ean. If reading the value throws, effectiveDate stays 0, so any nonzero
			// start date then causes a reset.
			if (videoCursor.moveToFirst()) {
				try {

					effectiveDate = videoCursor.getLong(0);
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter",
								"fixVideoRentalFirstPlayTime: got effectiveDate for video with ean = " + ean
										+ " and effectiveDate = " + effectiveDate);
					}

				} catch (Throwable t) {
					Log.d("ProductSyncAdapter", "fixVideoRentalFirstPlayTime: effectiveDate get threw exception", t);
				}

				if (effectiveDate != rentalStartDate) {
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter", "fixVideoRentalFirstPlayTime: resetting firstPlayTime for ean = "
								+ ean);
					}

					try {
						// the rental start changed, so the first play time is reset
						ContentValues values = new ContentValues(1);
						// ContentValues(1) holds only this column, so no other column of the video
						// row is changed.
						values.put("firstPlayTime", 0);

						int uret = cr.update(uri, values, selection, selectionArgs);
						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter", "fixVideoRentalFirstPlayTime: update returned value = "
									+ uret);
						}
					} catch (Throwable t) {
						Log.d("ProductSyncAdapter",
								"fixVideoRentalFirstPlayTime: caught throwable trying to update firstPlayTime");
					}
				}
			}

			videoCursor.close();
		}
	}

	/**
	 * Reads luids from the outgoing-deletes view using a selection built by the caller.
	 * getPendingDeletes and gatherOutgoingVideoDeletes split the rows by product type. The result
	 * is null, not an empty list, when the resolver is missing, the query throws or returns null,
	 * or no rows match.
	 */
	private List<SyncItem.Builder> gatherOutgoingDeletes(String selection) {
		List<SyncItem.Builder> items = null;

		ContentResolver cr = getResolver();
		if (cr == null) {
			Log.d("ProductSyncAdapter", "gatherOutgoingDeletes:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return null;
		}

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "gatherOutgoingDeletes called: selection = " + selection);
		}

		Cursor cursor = null;

		try {
			String[] projection = { "luid" };
			cursor = cr.query(ProductUris.PRODUCT_OUT_DELETES_URI, projection, selection, null, null);
		} catch (Throwable t) {
			Log.d("ProductSyncAdapter", "gatherOutgoingDeletes: query Exception!!!!!!!!!!!!!!!!", t);
			cursor = null;
		}

		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "gatherOutgoingDeletes - no items to be deleted");
			}
			return null;
		}

		// The analytics library count grows by the number of rows found, whether or not the send
		// later succeeds.
		AnalyticsManager.getSyncedData().libraryCount += cursor.getCount();

		// Each builder carries only the luid; a delete needs no LibraryV2 data.
		items = new ArrayList<SyncItem.Builder>(cursor.getCount());

		if (cursor.moveToFirst()) {
			do {
				items.add(SyncItem.newBuilder().setLuid(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "gatherOutgoingDeletes: items size = " + items.size());
		}

		return items;
	}

	/** Builds a content value that can be used to add/update a library item. */
	private ContentValues getItemValues(SyncItem syncItem, boolean isAdd, long lastAccessedSecs) {

		// Return contract: null when an add has no library data or when the item has no state, and
		// callers report a luid error for it. A values object with ean "skip" means the item is
		// dropped. A proto that fails to parse is logged, and null is returned.
		ContentValues cv = new ContentValues();

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "getItemValues called: adding = " + isAdd);
		}

		try {
			// A parse failure is caught by the InvalidProtocolBufferException handler at the end
			// and becomes null, which callers report as a luid error.
			LibraryV2 libItemV2 = LibraryV2.parseFrom(syncItem.getData());

			// final status always comes from libItemV2.getState()

			String ean = null;
			// Two paths. With library metadata, getLibraryItemValues fills the descriptive columns
			// and returns the row's ean, which may be "skip" or a sample ean. Without it only an
			// update can go on, keyed later by the state's ean.
			if (libItemV2.hasLibrary()) {

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"getItemValues: syncItem has Library...extracting it's properties");
				}

				ean = getLibraryItemValues(syncItem, libItemV2.getLibrary(), cv, isAdd);

			} else {

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "getItemValues: syncItem does not have Library");
				}

				if (isAdd) {

					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter",
								"getItemValues: Cannot add without library data. Aborting !!!!!!!!!!!!!!!");
					}
					return null;
				}

				// without metadata the published date and date added are
				// taken from the database
				ean = null;

				// Copies the stored publish and added dates into cv, because getLibraryStateValues
				// needs both values to decide whether a downloadable pre-order gets a new
				// date_added.
				Log.file("ProductSyncAdapter", "Query DB to get the pub date and date added");
				String[] projection = { "date_published", "date_added" };

				Cursor productByEan = null;

				try {
					productByEan = getResolver().query(ProductUris.PRODUCTS_URI, projection, "ean=?",
							new String[] { libItemV2.getState().getEan() }, null);
					// A null cursor or no matching row leaves both dates out of cv, and the
					// pre-order date check in getLibraryStateValues is then skipped.
					if (productByEan != null) {

						Log.file("ProductSyncAdapter", "dump Cursor ---> " + DatabaseUtils.dumpCursorToString(productByEan));
						if (productByEan.getCount() > 0) {

							if (productByEan.moveToFirst()) {
								long pubDate = productByEan.getLong(productByEan.getColumnIndex("date_published"));
								long dateAdded = productByEan.getLong(productByEan.getColumnIndex("date_added"));

								cv.put("date_added", dateAdded);
								cv.put("date_published", pubDate);
							}
						}

						productByEan.close();

					} else {
						Log.file("ProductSyncAdapter", "db doesn't have library.");
					}
				} catch (Throwable t) {
					Log.d("ProductSyncAdapter",
							"processIncomingUpdates: quer of EAN = " + ean + " threw !!!!!!!!!!! ", t);
				}
			}

			// A skipped item's values hold only ean "skip", because getLibraryItemValues returns
			// before it puts anything else. Callers test for that marker and store nothing.
			if ((ean != null) && (ean.equals("skip"))) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "getItemValues: aborting processing because it's a skip item");
				}
				return cv;
			}

			// Both adds and updates need the state; without it the item counts as invalid and the
			// caller reports a luid error.
			if (!libItemV2.hasState()) {
				Log.d("ProductSyncAdapter",
						"getItemValues: syncItem does not have required Library state. Invalid item - Aborting !!!!!!!!!!!");
				return null;
			}

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"getItemValues: syncItem has Library State...extracting it's properties");
			}

			// Writes into the same cv after the metadata columns, so state values win. This
			// includes locker_delivery_id, which is always replaced here by the state's delivery
			// id, and locker_status.
			String libStateEan = getLibraryStateValues(libItemV2.getState(), cv, isAdd);

			// ean is null only on the update path without metadata. The state's ean then becomes
			// the key that processIncomingUpdates uses in "ean=?".
			if (ean == null) {

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "getItemValues: ean is null, so getting libStateEan = " + libStateEan);
				}
				cv.put("ean", libStateEan);
			}

			// Entitlements are gathered only for adds, and only into the maps that
			// processIncomingAdds prepares. Updates never create entitlements, even when they fall
			// back to an insert.
			if (isAdd) {

				// This is the state's delivery id, put by getLibraryStateValues just above.
				Long deliveryId = cv.getAsLong("locker_delivery_id");

				// The host's existing profile states for this delivery. A null map counts as "no
				// profile has it yet", so an entitlement is created.
				Map<Long, Boolean> profileIdEntitlementMap = getHost().getProfileSyncStates(deliveryId);

				if (profileIdEntitlementMap == null) {
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter",
								"getItemValues: profileIdEntitlementMap is null for deliveryId = " + deliveryId);
					}
				}

				long profileId = 0;

				// The item's own default profile wins. Otherwise the primary profile cached in
				// defaultProfileId is used, which processIncomingAdds sets before any item is
				// read.
				if (libItemV2.hasDefaultProfileId()) {
					profileId = libItemV2.getDefaultProfileId();

					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter", "getItemValues: lib item has default profileId = " + profileId);
					}
				} else {
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter",
								"getItemValues: lib item has no default profileId so entitlement for primary will have to be created");
					}
					profileId = defaultProfileId;
				}

				// only add entitlement if it doesn't already exist
				if ((profileIdEntitlementMap == null) || (!profileIdEntitlementMap.containsKey(profileId))) {

					// On an add, product_type is always present, because an add without library
					// metadata returned null above and getLibraryItemValues always puts the type.
					int productType = cv.getAsInteger("product_type");
					String eanEntitlement = cv.getAsString("ean");

					// an issue takes its profile entitlements from its parent
					// subscription
					if (((productType == 2) || (productType == 3) || (productType == 7))
							&& !libItemV2.getLibrary().getIsSubscription() && libItemV2.getLibrary().hasSubscriptionId()) {

						// Items of type 2, 3 or 7 that are not subscriptions but name a
						// subscription id are issues. Their entitlements are deferred so that
						// transferParentSubEntitlements can copy the parent's profiles once the
						// whole batch is in. Example: issue delivery 501 with subscription 77
						// stores 501→77 and 501→info(501, ean, profile, type, 0).
						Long subDeliveryId = libItemV2.getLibrary().getSubscriptionId();

						if (issueSubDeliveryIds == null) {
							issueSubDeliveryIds = new HashMap();
						}

						if (subDeliveryEntitlements == null) {
							subDeliveryEntitlements = new HashMap();
						}

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter",
									"getItemValues: adding issue deliveryId to m_issueSubDeliverIdMap to transfer entitlements after sub item is processed for ean = "
											+ eanEntitlement + " deliveryId = " + deliveryId + " subItemDeliveryId = "
											+ subDeliveryId);
						}

						// A second item with the same delivery id replaces the earlier mapping, so
						// one entry remains per issue delivery id.
						issueSubDeliveryIds.put(deliveryId, subDeliveryId);

						subDeliveryEntitlements.put(deliveryId, new SyncHost.EntitlementInfo(deliveryId, eanEntitlement,
								profileId, productType, lastAccessedSecs));
					} else {

						// Items other than issues get a single entitlement at once. It is stored
						// under the delivery id and replaces any list already there for that id.
						ArrayList<SyncHost.EntitlementInfo> entitlements = new ArrayList<SyncHost.EntitlementInfo>();

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter", "getItemValues: creating entitlement for delivery id = "
									+ deliveryId + " to profileId = " + profileId);
						}

						entitlements.add(new SyncHost.EntitlementInfo(deliveryId, eanEntitlement, profileId, productType,
								lastAccessedSecs));

						// Needs entitlementsByDelivery to be non-null. processIncomingAdds creates
						// it before calling getItemValues with isAdd set.
						entitlementsByDelivery.put(deliveryId, entitlements);
					}
				} else {
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter", "getItemValues: entitlements already exist for deliveryId = "
								+ deliveryId);
					}
				}
			}
		} catch (InvalidProtocolBufferException pbe) {
			// Only a protobuf parse error is caught here. Other exceptions from the helpers reach
			// the caller.
			Log.d("ProductSyncAdapter", "getItemValues: UNABLE TO PARSE libraryItemV2 !!!!!!!!!!!!!!!!!!!!!!!!!!!!",
					pbe);
			return null;
		}

		return cv;
	}

	/**
	 * Builds a content value with product meta data that can be used to
	 * add/update a library item.
	 * 
	 * @param syncItem
	 *            - the sync item with the product information
	 * @param libraryItemV2
	 *            - the libraryItemV2 proto containing the product information
	 * @param cv
	 *            - the content values object to put entries into
	 * @param isAdd
	 *            - a flag indicating if this is an add or update
	 * @return ean for the item
	 */

	private String getLibraryItemValues(SyncItem syncItem, LibraryItemV2 libraryItemV2, ContentValues cv,
			boolean isAdd) {
		// contribLibProdBase holds only the ean and product type. It later becomes the base of the
		// stored contributors blob, so that blob holds those two fields plus the contributors and
		// nothing else from the product.
		LibraryProductV2 libraryProductV2 = libraryItemV2.getItem();

		LibraryProductV2.Builder libProductV2Builder = LibraryProductV2.newBuilder();
		libProductV2Builder.setEan(libraryProductV2.getEan());
		libProductV2Builder.setProductType(libraryProductV2.getProductType());
		LibraryProductV2 contribLibProdBase = libProductV2Builder.build();

		String ean = libraryProductV2.getEan();

		// This one fixed ean is never stored. cv gets only the "skip" marker, and the method
		// returns before any other column or side effect such as wishlist removal.
		if (ean.equals("9780877797753")) {
			if (DebugConfig.enabled) {
				Log.file("ProductSyncAdapter", "getLibraryItemValues: skipping dictionary ean" + ean);
			}

			cv.put("ean", "skip");
			return "skip";
		}

		// The numeric enum value is stored, and the category, video and download logic elsewhere
		// compares it with literal numbers.
		int productTypeVal = libraryProductV2.getProductTypeValue();

		// For a sample the row's ean becomes the sample ean, and productEAN keeps the full
		// product's ean. Example: product P with sample S is stored with ean S, productEAN P and
		// isSample 1, and P stays on the wishlist.
		if (libraryItemV2.hasIsSampleEan() && libraryItemV2.getIsSampleEan()) {
			cv.put("isSample", 1);
			cv.put("productEAN", ean);
			ean = libraryProductV2.getSampleEan();
		} else {
			// A full purchase keeps its own ean and is removed from the wishlists of every profile
			// through removeFromWishlist.
			cv.put("productEAN", ean);
			removeFromWishlist(ean);
		}

		cv.put("luid", syncItem.getLuid());
		cv.put("ean", ean);
		// The proto carries milliseconds and the column holds seconds. Example: 86,400,000 ms is
		// stored as 86,400.
		cv.put("date_added", libraryItemV2.getDateAdded() / 1000);

		// On an update, an item published after it was added is treated as a pre-order that is now
		// available, and date_added moves to now in seconds. Both proto values are compared in
		// milliseconds before any conversion.
		if ((libraryProductV2.getPublishedDate() > libraryItemV2.getDateAdded()) && !isAdd) {
			Log.file("ProductSyncAdapter", "Pre - Order books is available to download");
			cv.put("date_added", System.currentTimeMillis() / 1000);
		}

		cv.put("product_type", productTypeVal);

		if (DebugConfig.enabled) {
			// constrained columns
			Log.file("ProductSyncAdapter", "getLibraryItemValues: (constrained column) LUID = " + syncItem.getLuid());
			Log.file("ProductSyncAdapter", "getLibraryItemValues: (constrained column) EAN = " + ean);
			Log.file("ProductSyncAdapter",
					"getLibraryItemValues: (constrained column) DATE_ADDED = " + libraryItemV2.getDateAdded() / 1000);
			Log.file("ProductSyncAdapter",
					"getLibraryItemValues: (constrained column) PRODUCT_TYPE = " + productTypeVal);
		}

		// For an add, missing constrained fields get placeholder values (-1, "", "Unknown", " ",
		// 0) so the insert has every column, while an update leaves them out so the stored values
		// stay. The delivery id put here is later replaced by the state's delivery id.
		if (libraryItemV2.hasDeliveryId()) {
			cv.put("locker_delivery_id", libraryItemV2.getDeliveryId());

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) LOCKER_DELIVERY_ID "
						+ libraryItemV2.getDeliveryId());
			}
		} else if (isAdd) {
			cv.put("locker_delivery_id", -1L);
			Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) LOCKER_DELIVERY_ID is missing!");
		}

		if ((libraryProductV2.hasProductCode()) && (libraryProductV2.getProductCode() != null)) {
			cv.put("product_code", libraryProductV2.getProductCode());

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) PRODUCT_CODE "
						+ libraryProductV2.getProductCode());
			}
		} else if (isAdd) {
			cv.put("product_code", -1);
			Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) PRODUCT_CODE is missing!");
		}

		// The format-code check is wrapped in a CrashTracker user flow. The flow is failed only
		// when an add has no format code, and it is ended in every case.
		final CrashTracker.DownloadStep formatCodeUf = CrashTracker.DownloadStep.PRODUCT_HAS_FORMAT_CODE;
		CrashTracker.beginUserflow(formatCodeUf.toString());

		if (libraryProductV2.hasFormatCode()) {
			cv.put("format_code", libraryProductV2.getFormatCode());

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) FORMAT_CODE = "
						+ libraryProductV2.getFormatCode());
			}
		} else if (isAdd) {
			CrashTracker.failUserflow(formatCodeUf.toString());
			cv.put("format_code", -1);
			Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) FORMAT_CODE is missing!");
		}

		CrashTracker.endUserflow(formatCodeUf.toString());

		// Only the first title is kept. An update without titles leaves the stored title as it is.
		if (libraryProductV2.getTitlesCount() == 0) {
			if (isAdd) {
				cv.put("title", "Unknown");
				Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) TITLE is missing!");
			}
		} else {
			cv.put("title", libraryProductV2.getTitles(0));

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"getLibraryItemValues: (constrained column) TITLE = " + libraryProductV2.getTitles(0));
			}
		}

		// After the author columns are put and normalized, the full contributor list is also
		// stored as one serialized LibraryProductV2 blob.
		if (libraryProductV2.getContributorsCount() > 0) {
			CloudUtils.putAuthorValues(libraryProductV2, cv);
			normalizeAuthorName(cv);

			// grab all of the contributor fields as well
			LibraryProductV2.Builder clpB = LibraryProductV2.newBuilder(contribLibProdBase);
			clpB.addAllContributors(libraryProductV2.getContributorsList());
			cv.put("contributors", clpB.build().toByteArray());
		}

		if (libraryProductV2.hasPublisher()) {
			cv.put("publisher", libraryProductV2.getPublisher());

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"getLibraryItemValues: (constrained column) PUBLISHER = " + libraryProductV2.getPublisher());
			}
		} else if (isAdd) {
			cv.put("publisher", "");
			Log.d("ProductSyncAdapter", "getLibraryItemValues: (constrained column) PUBLISHER is missing!");
		}

		// Published date is converted from milliseconds to seconds, like date_added above.
		if (libraryProductV2.hasPublishedDate()) {
			cv.put("date_published", libraryProductV2.getPublishedDate() / 1000);

			if (DebugConfig.enabled) {
				Log.file("ProductSyncAdapter", "getLibraryItemValues: (constrained column) DATE_PUBLISHED = "
						+ libraryProductV2.getPublishedDate() / 1000);
			}
		} else if (isAdd) {
			cv.put("date_published", -1);
			Log.file("ProductSyncAdapter", "getLibraryItemValues: (constrained column) DATE_PUBLISHED is missing!");
		}

		// default to active; the library state may override it
		cv.put("locker_status", (DisplaytStatus.ACTIVE.getNumber()));

		// These subscription fields are written only when present. subscription_ean is what
		// processAutoMoveToCloud later filters on.
		if (libraryItemV2.hasIsSubscription()) {
			cv.put("isSubscription", (libraryItemV2.getIsSubscription()));
		}

		if (libraryItemV2.hasSubscriptionEAN()) {
			cv.put("subscription_ean", (libraryItemV2.getSubscriptionEAN()));
		}

		libraryItemV2.hasSubscriptionId();

		if (libraryProductV2.hasSubscriptionTitle()) {
			cv.put("subscriptionTitle", libraryProductV2.getSubscriptionTitle());
		}

		// to know that if its monthly subscription
		if (libraryProductV2.hasDeliveryFrequency()) {
			cv.put("DeliveryFrequency", libraryProductV2.getDeliveryFrequency());
		}

		if (DebugConfig.enabled) {
			if (!libraryProductV2.hasDeliveryFrequency()) {
				Log.d("ProductSyncAdapter",
						"No delivery frequency for the locker item. Will not be able to calculate the discount");
			}
		}

		// set the size in the content value if present from GPB
		if (DebugConfig.enabled) {
			Log.file("ProductSyncAdapter", "getLibraryItemValues: hasFileSize? " + libraryProductV2.hasFileSize());
		}
		if (libraryProductV2.hasFileSize()) {
			if (DebugConfig.enabled) {
				Log.file("ProductSyncAdapter", "getLibraryItemValues: _size = " + libraryProductV2.getFileSize());
			}
			cv.put("_size", (libraryProductV2.getFileSize()));
		} else if (isAdd) {
			cv.put("_size", -1);
		}

		if (libraryProductV2.hasPageCount()) {
			cv.put("page_count", (libraryProductV2.getPageCount()));
		} else if (isAdd) {
			cv.put("page_count", 0);
		}

		if (libraryProductV2.hasSeriesTitle()) {
			// A trailing "Series" is removed in any letter case, along with the whitespace before
			// it. Example: "Harbor Lights Series" is stored as "Harbor Lights".
			cv.put("seriesTitle", libraryProductV2.getSeriesTitle().replaceAll("(?i)\\s*Series$", ""));
		}

		if (libraryProductV2.hasSeriesId()) {
			cv.put("seriesId", (libraryProductV2.getSeriesId()));
		}

		if (libraryProductV2.hasSeriesNumber()) {
			cv.put("seriesNumber", (libraryProductV2.getSeriesNumber()));
		}

		if (libraryProductV2.hasCategory()) {
			cv.put("category", libraryProductV2.getCategory());
			Log.file("ProductSyncAdapter",
					"getLibraryItemValues: (constrained column) CATEGORY = " + libraryProductV2.getCategory());
		} else if (isAdd) {
			cv.put("category", " ");
		}

		if (libraryProductV2.hasRatingCount()) {
			cv.put("rating_count", (libraryProductV2.getRatingCount()));
		} else if (isAdd) {
			cv.put("rating_count", -1);
		}
		if (libraryProductV2.hasAvgRating()) {
			cv.put("rating", (libraryProductV2.getAvgRating()));
		} else if (isAdd) {
			cv.put("rating", 0d);
		}
		if (libraryProductV2.hasShortSynopsis()) {
			cv.put("short_synopsis", libraryProductV2.getShortSynopsis());
		} else if (isAdd) {
			cv.put("short_synopsis", " ");
		}

		if (libraryProductV2.hasSoldBy()) {
			cv.put("soldBy", libraryProductV2.getSoldBy());
		}

		// date_added is in seconds here and may already have been moved to now for a pre-order
		// update. During the initial cloud sync every item is stored as not new.
		boolean aNew = isProductNew(cv.getAsLong("date_added"));

		if (aNew) {
			Log.d("ProductSyncAdapter", "Product is New");
			cv.put("isNew", 1);
		} else {
			Log.d("ProductSyncAdapter", "Product is not New");
			cv.put("isNew", 0);
		}

		if (libraryProductV2.hasIsbn()) {
			cv.put("isbn", libraryProductV2.getIsbn());
		}

		if (libraryProductV2.hasDateOfCurrentIssue()) {
			cv.put("date_current_issue", libraryProductV2.getDateOfCurrentIssue());
		}

		// store new product sub type code in column
		if (libraryProductV2.hasProductSubTypeCode()) {
			cv.put("productSubTypeCode", libraryProductV2.getProductSubTypeCode());
		}

		// Remove from wishlist

		if (libraryItemV2.hasPurchasedEan()) {
			// The purchased ean is stored as fulfilment_ean. The wishlist entry removed is the one
			// for the current profile and this row's ean, not the purchased ean.
			String purchasedEan = libraryItemV2.getPurchasedEan();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "Product has purchasedEan: " + purchasedEan);
			}

			cv.put("fulfilment_ean", purchasedEan);

			int deleted = getResolver().delete(
					ProfileUris.PROFILE_WISHLIST_URI,
					"profileId=? AND ean=?",
					new String[] {
							String.valueOf(
									ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver()).getProfileId()),
							ean });

			if (DebugConfig.enabled) {
				Log.file("ProductSyncAdapter", "Removing from wish list deleted = " + deleted);
			}
		} else {
			Log.file("ProductSyncAdapter", "Product does not have purchasedEan");
		}

		// get the image
		CloudUtils.putImageValues(libraryProductV2.getImage(), cv);
		// Runs after the image columns are put, so the file manager sees the item's image values.
		fileManager.fillProductValues(libraryProductV2, cv);

		// check for kid friendly data
		if (libraryProductV2.hasKidsFriendly()) {
			// Age range columns are written only when kid-friendly data exists; otherwise stored
			// values stay.
			int startAge = libraryProductV2.getKidsFriendly().getAppropriateStartAge();
			int endAge = libraryProductV2.getKidsFriendly().getAppropriateEndAge();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "has kid friendly info: startAge = " + startAge + " endAge = " + endAge);
			}

			cv.put("ageRangeMin", startAge);
			cv.put("ageRangeMax", endAge);
		} else {
			Log.d("ProductSyncAdapter", "kid friendly info is not present");
		}

		// Store the narrators info
		CloudUtils.putNarratorValues(libraryProductV2, cv);

		if (libraryItemV2.hasAudioLicenseKey()) {
			cv.put("licenseKey", libraryItemV2.getAudioLicenseKey());
		}

		if (libraryProductV2.hasLibraryAudio()) { // If present set
													// audiobook columns

			Log.d("ProductSyncAdapter", "Product syncAdapter Audiobooks Metadata");

			// The chapter list is copied into a new LibraryAudioInfoV1 that holds nothing else,
			// and that is serialized into the chapters blob. processAudioBookUpgradeData does the
			// same for upgrades.
			LibraryAudioInfoV1 libraryAudioInfoV1 = libraryProductV2.getLibraryAudio();
			LibraryAudioInfoV1.Builder libAudioInfoV1Builder = LibraryAudioInfoV1.newBuilder();
			libAudioInfoV1Builder.addAllChapter(libraryAudioInfoV1.getChapterList());

			if (libraryAudioInfoV1.getChapterList() != null) {
				Log.d("ProductSyncAdapter",
						"product.getEan() = " + libraryProductV2.getEan()
								+ ", libraryAudioInfoV1.getChapterList().size() = "
								+ libraryAudioInfoV1.getChapterList().size());
			}
			cv.put("chapters", libAudioInfoV1Builder.build().toByteArray());
			cv.put("audioBookID", libraryAudioInfoV1.getAudioBookID());
			cv.put("audio_runtime", libraryAudioInfoV1.getRuntime());
			cv.put("audio_sample_url", libraryAudioInfoV1.getSampleURL());
			cv.put("editionType", libraryAudioInfoV1.getEditionDescription());

			// remember audiobooks that arrived with missing data
			if ((libraryAudioInfoV1.getChapterCount() == 0) || (!libraryAudioInfoV1.hasAudioBookID())
					|| (!libraryItemV2.hasAudioLicenseKey()) || (!libraryProductV2.getImage().hasLargeImage())) {

				// Records an audiobook with missing parts under its product ean, first title and
				// delivery id. Example: no chapters and no license key give the names "chapters"
				// and "license ID".
				BookGroup incomplete = new BookGroup(libraryProductV2.getEan(), libraryProductV2.getTitles(0),
						libraryItemV2.getDeliveryId());

				if (libraryAudioInfoV1.getChapterCount() == 0) {
					incomplete.getNames().add("chapters");
				}
				if (!(libraryAudioInfoV1.hasAudioBookID())) {
					incomplete.getNames().add("audioBookID");
				}
				if (!(libraryItemV2.hasAudioLicenseKey())) {
					incomplete.getNames().add("license ID");
				}

				if (!(libraryProductV2.getImage().hasLargeImage())) {
					incomplete.getNames().add("cover");
				}

				incompleteItems.add(incomplete);
			}
		}

		if (libraryProductV2.hasLibraryVideo()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "getting Video info");
			}

			// baseEan becomes the video row's fulfillmentEAN. Without a main ean that column is
			// left out, and insertVideoInfo then skips the position-table step for this row.
			String baseEan = null;

			if (libraryProductV2.hasMainEan()) {
				baseEan = libraryProductV2.getMainEan();
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "product main ean = " + libraryProductV2.getMainEan());
				}
			} else {
				Log.d("ProductSyncAdapter", "Unexpected: hasMainEan returned false!");
			}

			VideoLibraryV1 videoLibraryV1 = null;

			if (libraryItemV2.hasVideoLibrary()) {
				Log.d("ProductSyncAdapter", "libItem has Video Library");
				videoLibraryV1 = libraryItemV2.getVideoLibrary();
			}

			// The local videoValues holds this item's row and is added to the field of the same
			// name. The rows wait there until insertVideoInfo (adds) or updateVideoInfo (updates)
			// writes them after the product rows.
			ContentValues videoValues = getVideoValues(libraryProductV2.getLibraryVideo(), videoLibraryV1, ean, baseEan);
			videoValues.put("contributor", libraryProductV2.getContributorsList().toString());
			if (this.videoValues == null) {
				this.videoValues = new ArrayList<ContentValues>();
			}
			this.videoValues.add(videoValues);
		}

		// For a sample this is the sample ean, which getItemValues and the callers use as the row
		// key.
		return ean;
	}

	/**
	 * Extract all product state values from a library item state into a content value.
	 * 
	 * @param cv
	 *            values or null to create a new object
	 */

	private String getLibraryStateValues(LibraryItemStateV2 libraryItemState, ContentValues cv, boolean isAdd) {
		// getItemValues passes its own cv here, so the values join the metadata columns put
		// earlier.
		Context context = getContext();

		String ean = libraryItemState.getEan();
		// A missing flag counts as not downloadable.
		final boolean isDownloadable = libraryItemState.hasIsDownloadable() && libraryItemState.getIsDownloadable();

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter",
					"getItemValues: called for ean = " + ean + " downloadable: " + isDownloadable);
		}

		if (cv == null) {
			cv = new ContentValues();
		}

		if (libraryItemState.hasLendable()) {

			cv.put("lendable", libraryItemState.getLendable());
		}

		// This is used to determine if item is in preorder mode

		if (libraryItemState.hasIsComingSoon()) {

			cv.put("isComingSoon", (libraryItemState.getIsComingSoon()));
		}

		// product_type is present only when library metadata came with the item, so state-only
		// updates never prune the incomplete list.
		Integer productType = cv.getAsInteger("product_type");
		// Removing audio book item from the missing data list if its became
		// available

		if ((libraryItemState.getIsComingSoon()) && (productType != null) && (productType == 8)) {

			// When a coming-soon item of type 8 arrives, "license ID" is removed from each
			// incomplete group whose title equals this ean. Groups left with no missing parts are
			// then dropped.
			for (BookGroup group : incompleteItems) {

				if (group.getTitle().equals(ean)) {
					if (group.getNames().contains("license ID")) {
						group.getNames().remove("license ID");
					}
				}
			}

			// Removal goes through the iterator so the list can change while it is walked without
			// a ConcurrentModificationException.
			Iterator<BookGroup> it = incompleteItems.iterator();

			while (it.hasNext()) {

				if (it.next().getNames().size() == 0) {
					it.remove();
				}
			}
		}

		cv.put("isDownloadable", (isDownloadable));

		// An update that makes an item not downloadable deletes its local files by ean, with
		// product type -1 and no path. An add has no local files yet, so nothing is removed for
		// it.
		if (!isDownloadable) {
			if (!isAdd) {

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"getLibraryStateValues: item is not downloadable. So calling to delete it's files. " + ean);
				}

				fileManager.removeProductFiles(context, -1, ean, null, null, null, null);
			}
		} else {
			// a downloadable item is no longer a preorder
			Log.file("ProductSyncAdapter",
					"getLibraryStateValues: forcing preorder to false, as item is downloadable " + ean);
			// A downloadable item is never stored as coming soon, whatever the state's
			// isComingSoon said above.
			cv.put("isComingSoon", false);

			Long publishedDate = cv.getAsLong("date_published");
			Long dateAdded = cv.getAsLong("date_added");

			Log.file("ProductSyncAdapter", "pubTimeInMS : " + publishedDate + " dateAddedInMS : " + dateAdded);

			// Both dates are in seconds and present only when metadata or the stored row supplied
			// them. Example: on an update, published 2000 and added 1500 set date_added to 2000.
			if (publishedDate != null && dateAdded != null && (publishedDate > dateAdded) && !isAdd) {
				Log.file("ProductSyncAdapter", "Updating Date Added for Pre-order");
				cv.put("date_added", publishedDate);
			}

		}

		if (libraryItemState.hasDownloadRestrictionCause()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"getLibraryStateValues: getDownloadRestrictionCause "
								+ libraryItemState.getDownloadRestrictionCause() + "  ean " + ean);
			}
			cv.put("downloadRestrictionCause", (libraryItemState.getDownloadRestrictionCause()));
		}
		// A missing status is stored as ACTIVE, so every returned cv carries locker_status.
		if (libraryItemState.hasStatus()) {
			DisplaytStatus lockerStatus = libraryItemState.getStatus();
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"ean = " + ean + ", getItemValues: (constrained column) LOCKER_STATUS = " + lockerStatus);
			}
			cv.put("locker_status", (lockerStatus.getNumber()));
		} else {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"getItemValues: (constrained column) LOCKER_STATUS is missing - setting to ACTIVE!");
			}

			cv.put("locker_status", (DisplaytStatus.ACTIVE.getNumber()));
		}

		if (libraryItemState.hasTrialExpirationDate()) {
			cv.put("trialExpirationDate", (libraryItemState.getTrialExpirationDate()));
		}

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "getItemValues: (constrained column) LOCKER_DELIVERY_ID = "
					+ libraryItemState.getDeliveryId());
		}

		// the delivery id is stored as received, even when it is zero
		cv.put("locker_delivery_id", (libraryItemState.getDeliveryId()));

		// lending_state is always written, and NONE is used when the state lacks it.
		LendStatus lendStatus = LendStatus.NONE;
		if (libraryItemState.hasLendStatus()) {
			lendStatus = libraryItemState.getLendStatus();
			cv.put("lending_state", (lendStatus.getNumber()));
		} else {
			cv.put("lending_state", (lendStatus.getNumber()));
		}

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter",
					"getItemValues: (constrained column) LENDING_STATE = " + lendStatus.getNumber());
		}

		if (libraryItemState.hasPurchaseStatus()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "getItemValues: (constrained column) PURCHASE_STATUS = "
						+ libraryItemState.getPurchaseStatus().getNumber());
			}
			cv.put("purchase_status", (libraryItemState.getPurchaseStatus().getNumber()));
		} else {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"getItemValues: (constrained column) PURCHASE_STATUS is missing!");
			}
		}

		// Lending details are written only when the state carries lending info. The lending status
		// decides whether the other party is stored as lender (PENDINGBORROW, BORROWED) or lendee
		// (PENDINGLEND, LENT, LENDERHOLD). It also decides whether the expiry goes to
		// lend_offer_expires (pending states) or lend_ends (active states).
		if (libraryItemState.hasInfo() && libraryItemState.getInfo() != null) {

			if (libraryItemState.getInfo().hasType()) {
				cv.put("lenderPartyType", (libraryItemState.getInfo().getType().getNumber()));
			}

			if (libraryItemState.getInfo().hasLendId()) {
				cv.put("lend_id", libraryItemState.getInfo().getLendId());
			}

			if (libraryItemState.getInfo().hasMessage()) {
				cv.put("lend_message", libraryItemState.getInfo().getMessage());
			}

			if (libraryItemState.getInfo().hasStarted()) {
				cv.put("lend_starts", (libraryItemState.getInfo().getStarted()));
			}

			if (lendStatus == LendStatus.PENDINGBORROW) {
				// user is the lender

				if (libraryItemState.getInfo().hasUser()) {
					cv.put("lender", libraryItemState.getInfo().getUser());
				}

				if (libraryItemState.getInfo().hasExpires()) {
					cv.put("lend_offer_expires", (libraryItemState.getInfo().getExpires()));
				}
			} else if (lendStatus == LendStatus.BORROWED) {
				// user is the lender

				if (libraryItemState.getInfo().hasUser()) {
					cv.put("lender", libraryItemState.getInfo().getUser());
				}

				if (libraryItemState.getInfo().hasExpires()) {
					cv.put("lend_ends", (libraryItemState.getInfo().getExpires()));
				}
			} else if (lendStatus == LendStatus.PENDINGLEND) {

				// user is the lendee
				if (libraryItemState.getInfo().hasUser()) {
					cv.put("lendee", libraryItemState.getInfo().getUser());
				}

				if (libraryItemState.getInfo().hasExpires()) {
					cv.put("lend_offer_expires", (libraryItemState.getInfo().getExpires()));
				}
			} else if ((lendStatus == LendStatus.LENT) || (lendStatus == LendStatus.LENDERHOLD)) {

				// user is the lendee
				if (libraryItemState.getInfo().hasUser()) {
					cv.put("lendee", libraryItemState.getInfo().getUser());
				}

				if (libraryItemState.getInfo().hasExpires()) {
					cv.put("lend_ends", (libraryItemState.getInfo().getExpires()));
				}

			}

			// Store the version code in case of an app item
			if (libraryItemState.hasVersionCode()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "getLibraryStateValues: versionCode = "
							+ libraryItemState.getVersionCode());
				}
				cv.put("installedVersionCode", libraryItemState.getVersionCode());
			}

		}

		// The ean comes from the state, and getItemValues uses it only when metadata gave none.
		return ean;
	}

	/**
	 * Builds one row for the videos table, keyed by the product ean. Optional proto fields are
	 * written only when present. Rental columns are written only when a VideoLibraryV1 is given.
	 */
	private ContentValues getVideoValues(LibraryVideoInfoV1 libVideoInfoV1,
			VideoLibraryV1 videoLibraryV1, String ean, String baseEan) {

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "getVideoValues called for ean = " + ean + " baseEan = " + baseEan);
		}

		ContentValues cv = new ContentValues();

		// The ean is the key that insertVideoInfo and updateVideoInfo later match on.
		cv.put("ean", ean);

		if (baseEan != null) {
			cv.put("fulfillmentEAN", baseEan);
		}

		if (libVideoInfoV1.hasSeasonEan()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "SeasonEan = " + libVideoInfoV1.getSeasonEan());
			}
			cv.put("seasonEAN", libVideoInfoV1.getSeasonEan());
		}

		if (libVideoInfoV1.hasIsSeason()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "isSeason = " + libVideoInfoV1.getIsSeason());
			}
			cv.put("isSeason", libVideoInfoV1.getIsSeason());
		}

		if (libVideoInfoV1.hasNumberOfEpisodes()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "numberOfEpisodes = " + libVideoInfoV1.getNumberOfEpisodes());
			}
			cv.put("numberOfEpisodes", libVideoInfoV1.getNumberOfEpisodes());
		}

		if (libVideoInfoV1.hasSeasonTitle()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "seasonTitle = " + libVideoInfoV1.getSeasonTitle());
			}
			cv.put("seasonTitle", libVideoInfoV1.getSeasonTitle());
		}

		if (libVideoInfoV1.hasSeasonSeqNo()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "seasonSeqNo = " + libVideoInfoV1.getSeasonSeqNo());
			}
			cv.put("seasonSeqNo", libVideoInfoV1.getSeasonSeqNo());
		}

		if (libVideoInfoV1.hasEpisodeSeqNo()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "episodeSeqNO = " + libVideoInfoV1.getEpisodeSeqNo());
			}
			cv.put("episodeSeqNO", libVideoInfoV1.getEpisodeSeqNo());
		}

		if (libVideoInfoV1.hasIsUV()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "isUV = " + libVideoInfoV1.getIsUV());
			}
			cv.put("isUV", libVideoInfoV1.getIsUV());
		}

		if (libVideoInfoV1.hasRuntime()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "runtime = " + libVideoInfoV1.getRuntime());
			}
			cv.put("duration", libVideoInfoV1.getRuntime());
		}

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "Ignored - audioCapability = " + libVideoInfoV1.getAudioCapability());
		}
		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter",
					"Ignored - closedCaptioned count = " + libVideoInfoV1.getClosedCaptionCount());
		}

		if (libVideoInfoV1.hasAssetID()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "assetID = " + libVideoInfoV1.getAssetID());
			}
			cv.put("assetID", libVideoInfoV1.getAssetID());
		}

		if (libVideoInfoV1.hasTitleID()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "titleID = " + libVideoInfoV1.getTitleID());
			}
			cv.put("titleID", libVideoInfoV1.getTitleID());
		}

		if (libVideoInfoV1.hasLicensor()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "licensor = " + libVideoInfoV1.getLicensor());
			}
			cv.put("licensor", libVideoInfoV1.getLicensor());
		}

		// Only the first rating entry is stored; any further entries are not stored.
		if (libVideoInfoV1.getRatingInfoCount() > 0) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "ratingInfoCount = " + libVideoInfoV1.getRatingInfoCount());
			}

			// process first rating value only
			RatingInfo ratingInfo = libVideoInfoV1.getRatingInfo(0);

			if (ratingInfo.hasRating()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "videorating = " + ratingInfo.getRating());
				}
				cv.put("videorating", ratingInfo.getRating());
			}

			if (ratingInfo.hasRatingType()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "ratingType = " + ratingInfo.getRatingType());
				}
				cv.put("ratingType", ratingInfo.getRatingType());
			}
		}

		if (libVideoInfoV1.hasCcAvailable()) {
			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "ccAvailable = " + libVideoInfoV1.getCcAvailable());
			}
			cv.put("isCCAvailable", libVideoInfoV1.getCcAvailable());
		}

		if (videoLibraryV1 != null) {

			if (videoLibraryV1.hasRightID()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "rightID = " + videoLibraryV1.getRightID());
				}
				cv.put("rightID", videoLibraryV1.getRightID());
			}

			// the resolution arrives as "SD"/"HD" and is stored as 1 (SD) or
			// 2 (HD); any other value is stored as received

			if (videoLibraryV1.hasResolutionType()) {
				// The test ignores case and the result is stored as text. Example: "hd" is stored
				// as "2" and "SD" as "1". Any other string is stored unchanged.
				String resType = videoLibraryV1.getResolutionType();
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "resolution type = " + resType);
				}

				int resTypeInt = 0;

				if (resType.equalsIgnoreCase("HD")) {
					resTypeInt = 2;
				} else if (resType.equalsIgnoreCase("SD")) {
					resTypeInt = 1;
				} else {
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter",
								"resolution type from GPB is neither HD nor SD so storing value from GPB: " + resType);
					}
					cv.put("resolution", resType);
				}

				if (resTypeInt != 0) {
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter", "storing resolution type = " + resTypeInt);
					}
					cv.put("resolution", String.valueOf(resTypeInt));
				}
			}

			if (videoLibraryV1.hasRightType()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "rightType = " + videoLibraryV1.getRightType());
				}
				cv.put("rightType", videoLibraryV1.getRightType());
			}

			// Called only when a new start date arrives, and before the new row is written, so the
			// stored start date is compared with the incoming one.
			if (videoLibraryV1.hasRentalStartDate()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "effectiveDate = " + videoLibraryV1.getRentalStartDate());
				}
				cv.put("effectiveDate", videoLibraryV1.getRentalStartDate());

				// clear first play time if start date has changed
				fixVideoRentalFirstPlayTime(ean, videoLibraryV1.getRentalStartDate());
			} else {
				// Missing rental dates are stored as 0. removeExpiredVideos reads 0 as "no expiry
				// value" and skips the row.
				cv.put("effectiveDate", 0);
			}

			if (videoLibraryV1.hasRentalExpirationDate()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "purchaseExpDate = " + videoLibraryV1.getRentalExpirationDate());
				}
				cv.put("purchaseExpDate", videoLibraryV1.getRentalExpirationDate());
			} else {
				cv.put("purchaseExpDate", 0);
			}

			// the rental offer expiry is stored as the calculated expiration date
			if (videoLibraryV1.hasRentalOfferExpireDate()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "calculatedExpDate = " + videoLibraryV1.getRentalOfferExpireDate());
				}
				cv.put("calculatedExpDate", videoLibraryV1.getRentalOfferExpireDate());
			} else {
				cv.put("calculatedExpDate", 0);
			}

			if (videoLibraryV1.hasRentalDays()) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "rentalDays = " + videoLibraryV1.getRentalDays());
				}
				cv.put("rental_days", videoLibraryV1.getRentalDays());
			}
		}

		return cv;
	}

	/**
	 * Writes the video rows gathered during processIncomingAdds. It runs after the product rows
	 * are inserted and only when at least one was.
	 */
	private void insertVideoInfo() {
		ContentResolver cr = getResolver();
		Uri uri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/nookvideos");

		if ((videoValues != null) && (videoValues.size() > 0)) {

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "insertVideoInfo: videoValues size = " + videoValues.size());
			}

			int size = videoValues.size();
			ContentValues[] elementArray = new ContentValues[size];

			// Copies the list into an array in order, so index i matches the row's place in the
			// list.
			int i = 0;
			for (ContentValues element : videoValues) {
				elementArray[i] = videoValues.get(i);
				i++;
			}

			Log.d("ProductSyncAdapter", "insertVideoInfo: trying bulkinsert into videoinfo table using uri = " + uri);

			int numInserted = 0;
			try {
				numInserted = cr.bulkInsert(uri, elementArray);
			} catch (Throwable t) {
				Log.d("ProductSyncAdapter",
						"insertVideoInfo:  bulk insert threw !!!!!!!!!!!!!!!!! t = ", t);
			}

			Log.d("ProductSyncAdapter",
					"insertVideoInfo:  bulk insert into videoinfo table returned = " + numInserted);

			// When the bulk insert count differs from the number of rows, including 0 after an
			// exception, every row is inserted again one at a time. Each row that fails is
			// reported with its ean as the luid under the VIDEOLIBRARY category.
			if (numInserted != i) {
				Log.d("ProductSyncAdapter",
						"insertVideoInfo:  bulk insert returned value different from video values count=" + i
								+ " inserted = " + numInserted + " !!!!!!!!!!!!!!!");

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"insertVideoInfo: going to try and add one at a time since bulk insert failed");
				}

				numInserted = 0;
				for (int j = 0; j < i; j++) {
					Uri result = null;
					try {
						result = cr.insert(uri, elementArray[j]);
					} catch (Throwable t) {
						Log.d("ProductSyncAdapter", "insertVideoInfo:  insert threw !!!!!!!!!!!!!!!! ", t);
					}

					if (result == null) {
						String ean = elementArray[j].getAsString("ean");
						Log.d("ProductSyncAdapter", "insertVideoInfo:  insert returned null uri for ean=" + ean
								+ " !!!!!!!!!!!!!!!");

						getHost().reportLuidError(ean, SyncCategoryType.VIDEOLIBRARY, SyncAction.ADD);
					} else {
						numInserted++;
					}
				}
			}

			// Once any video row is in, each row's fulfillmentEAN is copied to the rows in the
			// video position table with the same ean. The cursor only shows that such rows exist,
			// and the update itself matches by ean.
			if (numInserted > 0) {
				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"insertVideoInfo: going to update fulfillment ean columns in video position table");
				}

				String[] projection = { "_id" };
				String selection = "ean=?";
				String[] selectionArgs = new String[1];

				Uri videoPosUri = SyncUris.VIDEO_POSITION_URI;

				Cursor cursor = null;
				for (int iii = 0; iii < size; iii++) {
					// copy the fulfillment ean from the video info into the
					// video position table
					ContentValues cv = elementArray[iii];
					selectionArgs[0] = cv.getAsString("ean");
					String fulfillmentEAN = cv.getAsString("fulfillmentEAN");
					// A row without fulfillmentEAN leaves its position rows unchanged.
					if (fulfillmentEAN != null) {
						cursor = cr.query(videoPosUri, projection, selection, selectionArgs, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								ContentValues vContent = new ContentValues(1);
								vContent.put("fullfillment_ean", fulfillmentEAN);

								do {
									if (DebugConfig.enabled) {
										Log.d("ProductSyncAdapter",
												"insertVideoInfo: trying to update rows with ean = " + selectionArgs[0]
														+ " with fulfillmentEAN = " + fulfillmentEAN);
									}

									int numRows = cr.update(videoPosUri, vContent, selection, selectionArgs);

									if (DebugConfig.enabled) {
										Log.d("ProductSyncAdapter",
												"insertVideoInfo: updated rows = " + numRows
														+ " with fulfillmentEAN = " + fulfillmentEAN);
									}
								} while (cursor.moveToNext());

							} else {
								if (DebugConfig.enabled) {
									Log.d("ProductSyncAdapter",
											"insertVideoInfo: no rows found in video position table for ean = "
													+ selectionArgs[0] + " !!!!!!!!!!!!!!");
								}
							}

							cursor.close();
						}
					}
				}
			}
		}
	}

	/**
	 * New means added less than 259,200 seconds (three days) ago and not during the initial cloud
	 * sync. Example: now 1,000,000 and added 800,000 give 200,000, which is under the limit, so
	 * the product is new. A date_added in the future also counts as new.
	 */
	private boolean isProductNew(long dateAdded) {
		Log.d("ProductSyncAdapter", "isProductNew : " + dateAdded);

		boolean initialCloudSync = SyncPrefs.isInitialCloudSync(getContext());
		Log.d("ProductSyncAdapter", "initialSync from pref : " + initialCloudSync);

		if (((System.currentTimeMillis() / 1000) - dateAdded < 259200) && !initialCloudSync) {
			return true;
		}

		return false;

	}

	/**
	 * Applies audiobook data from an upgrade packet to the same cv as the other upgrade columns.
	 * Only fields that are present are written, and unlike getLibraryItemValues, missing parts are
	 * not tracked in incompleteItems.
	 */
	private void processAudioBookUpgradeData(UpgradeDetail upgradeDetail, ContentValues cv) {

		Log.d("ProductSyncAdapter", "processAudioBookUpgradeData Has Audio Data " + upgradeDetail.hasLibraryAudio()
				+ " Has License " + upgradeDetail.hasAudioLicenseKey());

		if (upgradeDetail.hasAudioLicenseKey()) {
			cv.put("licenseKey", upgradeDetail.getAudioLicenseKey());
		}

		if (upgradeDetail.hasLibraryAudio()) {

			LibraryAudioInfoV1 audioInfo = upgradeDetail.getLibraryAudio();

			LibraryAudioInfoV1.Builder audioInfoV1Builder = LibraryAudioInfoV1.newBuilder();
			audioInfoV1Builder.addAllChapter(audioInfo.getChapterList());
			cv.put("chapters", audioInfoV1Builder.build().toByteArray());

			cv.put("audioBookID", (audioInfo.getAudioBookID()));
			cv.put("audio_runtime", (audioInfo.getRuntime()));
			cv.put("audio_sample_url", (audioInfo.getSampleURL()));
			cv.put("editionType", (audioInfo.getEditionDescription()));
		}

	}

	// Moves the first fully read matching issue of the same subscription to
	// the cloud when auto archive is enabled.
	private void processAutoMoveToCloud(ContentValues cv) {

		Log.d("ProductSyncAdapter", "processAutoMoveToCloud");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		// Auto archive is on unless the preference is set to false. Items without a subscription
		// ean are never moved.
		boolean enableAutoMoveToCloud = prefs.getBoolean("auto_archive", true);
		String subscription_ean = cv.getAsString("subscription_ean");
		Log.d("ProductSyncAdapter", "processAutoMoveToCloud: subscriptionEan is " + subscription_ean
				+ ", auto move to cloud is " + enableAutoMoveToCloud + ", title is " + cv.getAsString("title"));
		if (enableAutoMoveToCloud && !TextUtils.isEmpty(subscription_ean)) {
			LibraryDao.LibraryFilter stackNameFilter;
			CursorWrapper cursor = null;

			try {
				LibraryDao libraryDao = new LibraryDao(getContext(), false);
				// The query runs as the default profile, which processIncomingAdds has set before
				// it calls this method.
				libraryDao.setProfile(defaultProfileId, 0);

				LibraryDao.MediaType mediaType = LibraryDao.MediaType.ALL;
				// The oldest published issues come first, so the walk below reaches the oldest
				// fully read issue first.
				LibraryDao.SortOrder sortBy = LibraryDao.SortOrder.DATE_PUBLISHED_OLDEST_NEWEST;
				LibraryDao.StackFilter stackFilter = LibraryDao.StackFilter.WITHOUT_STACKS;
				stackNameFilter = LibraryDao.filterByColumn(ProductCursor.ProductColumn.subscription_ean.name(),
						subscription_ean);

				// processIncomingAdds calls this before the new item is inserted, so the issue
				// being added is not among these rows.
				cursor = libraryDao.queryLibrary(mediaType, sortBy, stackFilter,
						LibraryDao.EntitlementFilter.OUTER_PROFILE, LibraryDao.EntitlementFilter.IN_DEVICE,
						stackNameFilter);
				libraryDao.release();

				Log.d("ProductSyncAdapter", "processAutoMoveToCloud: subscriptionEan is " + subscription_ean
						+ " count is " + cursor.getCount());
				// Nothing is moved unless at least two matching items are found. At most one item
				// is moved per call, because the loop breaks after the first move.
				if (cursor.getCount() > 1) {
					ProductModel model;
					cursor.moveToFirst();
					do {
						model = ProductUtils.productAtPosition(cursor, cursor.getPosition());

						// Only an item for which isRentable is true and whose reading progress is
						// exactly 100 is moved.
						if (model.isRentable()) {
							if (model.getReadingProgress2() == 100) {
								Log.d("ProductSyncAdapter", "processAutoMoveToCloud: product is " + model + ", cursor is " + cursor);
								ProductUtils.moveToCloud(getContext(), model);
								break;
							}
						}
					} while (cursor.moveToNext());
				}
			} catch (Throwable t) {
				Log.d("ProductSyncAdapter", "processAutoMoveToCloud  query threw exception: " + t);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Deletes rented videos whose expiry has passed. It uses the static fileManager, so an adapter
	 * must have been constructed first.
	 */
	public static void removeExpiredVideos(Context context) {

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "removeExpiredVideos called");
		}

		Uri uri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/nookvideos");
		String[] projection = { "ean", "purchaseExpDate", "calculatedExpDate" };
		String selection = "rightType=?";
		String[] selectionArgs = { "Rental" };

		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

		if (cursor != null) {

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"removeExpiredVideos: cursor count for rented movies = " + cursor.getCount());
			}

			// Each row is handled on its own. If reading a row throws, ean may stay null and the
			// row is only logged.
			if (cursor.moveToFirst()) {
				do {

					String ean = null;
					long expirationTimeSecs = 0;
					long calcExpirationTimeSecs = 0;

					try {

						ean = cursor.getString(0);
						expirationTimeSecs = cursor.getLong(1);
						calcExpirationTimeSecs = cursor.getLong(2);

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter",
									"removeExpiredVideos: got rented movie with ean = " + ean
											+ " and expirationSecs = 0");
						}

					} catch (Throwable t) {
						Log.d("ProductSyncAdapter", "removeExpiredVideos: expirationVal get threw exception", t);

					}

					// The earlier of the two expiries is used, but a calculated expiry of 0 is
					// ignored. Example: purchase 5000 and calculated 3000 give 3000; calculated 0
					// gives 5000. Purchase 0 with calculated 3000 stays 0, and that row is
					// skipped.
					if ((calcExpirationTimeSecs != 0)
							&& (calcExpirationTimeSecs < expirationTimeSecs)) {

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter",
									"removeExpiredVideos: calculatedExpirationSecs will be used to determine if video is expired value = "
											+ calcExpirationTimeSecs);
						}
						expirationTimeSecs = calcExpirationTimeSecs;

					} else {
						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter",
									"removeExpiredVideos: purchaseExpirationSecs will be used to determine if video is expired value = "
											+ expirationTimeSecs);
						}
					}

					if ((ean != null) && (expirationTimeSecs != 0)) {
						// Expiry values are compared directly with System.currentTimeMillis(), so
						// they are read as milliseconds.
						long currentTimeSecs = System.currentTimeMillis();

						Date now = new Date(currentTimeSecs);

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter", "removeExpiredVideos: current date = " + now.toString());
						}

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter", "removeExpiredVideos: expiration value = "
									+ new Date(expirationTimeSecs).toString());
						}

						if (expirationTimeSecs <= currentTimeSecs) {
							if (DebugConfig.enabled) {
								Log.d("ProductSyncAdapter",
										"removeExpiredVideos: rented video has expired...will delete content & item from Locker");
							}
							fileManager.deleteProduct(context, ean, false);

						} else {

							long timeLeft = expirationTimeSecs - currentTimeSecs;
							if (DebugConfig.enabled) {
								Log.d("ProductSyncAdapter",
										"removeExpiredVideos: rented video has time remaining = " + timeLeft);
							}

							// A video not yet expired by date is still deleted when its rental
							// info reports it expired. Any Throwable here, including a null model,
							// is logged and the row is kept.
							ProductModel model = ProductUtils.getProductByEan(context, ean);

							// also ask the rental info itself whether it has expired
							try {
								if (model.getVideoRentalInfo().isExpired()) {

									if (DebugConfig.enabled) {
										Log.d("ProductSyncAdapter",
												"removeExpiredVideos: rented video has expired as per videoRentalInfo...so deleting it");
									}

									fileManager.deleteProduct(context, ean, false);
								}
							} catch (Throwable t) {
								Log.d("ProductSyncAdapter",
										"removeExpiredVideos: throwable caught during checking for getVideoRentalInfo().isExpired",
										t);
							}

							if (model != null) {
								model.activate();
							}
						}

					} else {
						Log.d("ProductSyncAdapter",
								"removeExpiredVideos: rented movie does not have purchaseExpDate value for ean = "
										+ ean + " !!!!!!!!!!!!!!!!!!!!");
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
	}

	/**
	 * Deletes the ean from every profile's wishlist. Only when a row was removed is the event
	 * reported and a profile sync requested, so the server learns of the change.
	 */
	private void removeFromWishlist(String ean) {
		Log.d("ProductSyncAdapter", "removeFromWishlist :" + ean);
		int deleted = getResolver().delete(
				ProfileUris.PROFILE_WISHLIST_URI,
				"ean=?",
				new String[] { ean });
		Log.file("ProductSyncAdapter", "Removing from wish list deleted = " + (deleted > 0));

		if (deleted > 0) {

			AnalyticsManager.reportWishListEvent("PURCHASE_REMOTE", null, ean);

			ProfileManager.requestProfileSync(NookApplication.getContext());
		}
	}

	/**
	 * Reports and removes every pending purchase entry whose ean equals eanKey, so duplicate
	 * entries are each reported once. During the initial cloud sync the list is left alone, and
	 * clearPurchaseDataEventList reports what remains later.
	 */
	private void reportPurchaseEvent(String eanKey) {

		if (SyncPrefs.isInitialCloudSync(getContext())) {
			return;
		}

		Log.d("ProductSyncAdapter", "reportPurchaseEvent : " + eanKey);

		Iterator<PurchaseData> iterator = AnalyticsManager.getInstance().purchaseDataList.iterator();

		while (iterator.hasNext()) {
			PurchaseData item = iterator.next();
			if (item != null) {
				if (eanKey.equals(item.ean)) {
					AnalyticsManager.getInstance().purchaseData = item;
					AnalyticsManager.getInstance().purchaseData.purchaseType = "BROWSER COMPLETE";
					AnalyticsManager.reportPurchase(eanKey, false);
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Computes category_hint as a bit mask from product type, sub type, format code and category.
	 * Both product_type and productSubTypeCode keys must be present, although their values may be
	 * null; otherwise nothing is written. A product type of 0 gives a hint of 0.
	 */
	private void setCategoryHint(ContentValues values) {
		if (!values.containsKey("product_type") || !values.containsKey("productSubTypeCode")) {
			return;
		}

		int categoryHint = 0;
		int productType = 0;

		if (values.containsKey("product_type")) {
			productType = values.getAsInteger("product_type");
		}
		String productSubTypeCode = values.getAsString("productSubTypeCode");
		String formatCode = values.getAsString("format_code");
		String category = values.getAsString("category");

		if (productType != 0) {

			// Bit 0x1 is set for a type 1 item unless its sub type is in subTypeCodesB and its
			// format is in comicFormatCodes. Bit 0x4 below is the exact opposite for type 1.
			if (productType == 1 && (productSubTypeCode == null
					|| !Arrays.asList(ProductModel.subTypeCodesB).contains(productSubTypeCode)
					|| formatCode == null || !Arrays.asList(ProductModel.comicFormatCodes).contains(formatCode))) {
				categoryHint = categoryHint | 0x1;
			}

			// Bit 0x2 is the 0x1 case with kids formats left out. Example: type 1, a sub type
			// outside subTypeCodesB and a kids format give 0x1 | 0x40 = 65, without 0x2.
			if (productType == 1 && (productSubTypeCode == null
					|| !Arrays.asList(ProductModel.subTypeCodesB).contains(productSubTypeCode)
					|| formatCode == null || !Arrays.asList(ProductModel.comicFormatCodes).contains(formatCode))
					&& (formatCode == null
							|| !Arrays.asList(ProductModel.kidsFormatCodes).contains(formatCode))) {
				categoryHint = categoryHint | 0x2;
			}

			if (productType == 1 && (!TextUtils.isEmpty(productSubTypeCode))
					&& Arrays.asList(ProductModel.subTypeCodesB).contains(productSubTypeCode)
					&& (!TextUtils.isEmpty(formatCode))
					&& Arrays.asList(ProductModel.comicFormatCodes).contains(formatCode)) {
				categoryHint = categoryHint | 0x4;
			}

			if (productType == 3) {
				categoryHint = categoryHint | 0x8;
			}

			if (productType == 2) {
				categoryHint = categoryHint | 0x10;
			}

			// For type 4, bit 0x20 is set unless the sub type is "N5". Bit 0x80 below depends on
			// the category text containing "game" in any letter case.
			if (productType == 4 && !("N5".equals(productSubTypeCode))) {
				categoryHint = categoryHint | 0x20;
			}

			// Bit 0x40 checks only the format code, so it can combine with any product type.
			if (formatCode != null && Arrays.asList(ProductModel.kidsFormatCodes).contains(formatCode)) {
				categoryHint = categoryHint | 0x40;
			}

			if (productType == 4 && category != null && category.toLowerCase().contains("game")) {
				categoryHint = categoryHint | 0x80;
			}

			// audiobooks ("A4")
			if (productType == 8 || "A4".equals(formatCode)) {
				categoryHint = categoryHint | 0x100;
			}
		}

		values.put("category_hint", categoryHint);
	}

	/**
	 * For each deferred issue, builds the issue's entitlements from its parent subscription.
	 * Profiles come from two sources: those the host already entitles to the subscription and the
	 * issue lacks, and those given the subscription earlier in this batch. Example: host states
	 * {1:true, 2:false} for sub 77 and a new batch entitlement for profile 3 give issue 501
	 * entitlements for profiles 1 and 3.
	 */
	private void transferParentSubEntitlements() {

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter",
					"transferParentSubEntitlements called: m_issueSubDeliverIdMap size = " + issueSubDeliveryIds.size());
		}

		// Runs after every item of the batch has been read, so a subscription listed after its
		// issues has already put its own entitlements into entitlementsByDelivery.
		Iterator issueDeliveryIter = (Iterator) issueSubDeliveryIds.keySet().iterator();

		while (issueDeliveryIter.hasNext()) {
			Long issueDeliveryId = (Long) issueDeliveryIter.next();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter",
						"transferParentSubEntitlements: got issue delivery id = " + issueDeliveryId);
			}

			Long subDeliveryId = (Long) issueSubDeliveryIds.get(issueDeliveryId);

			Map<Long, Boolean> subEntitlements = getHost().getProfileSyncStates(subDeliveryId);

			ArrayList<SyncHost.EntitlementInfo> issueEntitlements = null;

			// issue item has parent subscription, so for each profile that has
			// an entitlement for the sub, add an entitlement for each issue
			if (subEntitlements != null) {

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"transferParentSubEntitlements: got existing sub entitlements = " + subEntitlements.size()
									+ " for sub deliveryId = " + subDeliveryId);
				}

				Map<Long, Boolean> issueProfileIds = getHost().getProfileSyncStates(issueDeliveryId);
				Set<Long> profileIds = subEntitlements.keySet();

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"transferParentSubEntitlements: profileId set for subDeliveryId = " + subDeliveryId
									+ " is of size = " + profileIds.size());
				}

				for (Long profileId : profileIds) {

					// Only profiles marked true are copied; a false state means the profile is not
					// entitled.
					boolean isEntitled = subEntitlements.get(profileId);

					if (isEntitled) {

						// Profiles that already hold a state for the issue are left out, so
						// existing issue entitlements are not created again.
						if ((issueProfileIds == null) || (!issueProfileIds.containsKey(profileId))) {

							if (issueEntitlements == null) {
								issueEntitlements = new ArrayList<SyncHost.EntitlementInfo>();
							}

							// The ean, product type and last-accessed time come from the issue's
							// own template entry, made in getItemValues. Only the profile id comes
							// from the subscription.
							SyncHost.EntitlementInfo subEntitlement = (SyncHost.EntitlementInfo) subDeliveryEntitlements
									.get(issueDeliveryId);

							if (DebugConfig.enabled) {
								Log.d("ProductSyncAdapter",
										"transferParentSubEntitlements: transferring entitlement for issueDeliveryId = "
												+ issueDeliveryId + " from sub for profileId = " + profileId);

							}

							issueEntitlements
									.add(new SyncHost.EntitlementInfo(issueDeliveryId, subEntitlement.m_ean, profileId,
											subEntitlement.m_productType, subEntitlement.m_lastAccessedSecs));
						}
					}
				}
			}

			// These are the subscription's entitlements created in this batch. They are not yet
			// known to the host, so getProfileSyncStates above cannot see them.
			ArrayList<SyncHost.EntitlementInfo> parentSubEntitlements = (ArrayList<SyncHost.EntitlementInfo>) entitlementsByDelivery
					.get(subDeliveryId);

			if (parentSubEntitlements != null) {

				for (SyncHost.EntitlementInfo parentEntitlement : parentSubEntitlements) {

					if (issueEntitlements == null) {
						issueEntitlements = new ArrayList<SyncHost.EntitlementInfo>();
					}

					SyncHost.EntitlementInfo subEntitlement = (SyncHost.EntitlementInfo) subDeliveryEntitlements
							.get(issueDeliveryId);

					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter",
								"transferParentSubEntitlements: transferring new entitlement for issueDeliveryId = "
										+ issueDeliveryId + " from sub for profileId = " + parentEntitlement.m_profileId);
					}

					issueEntitlements.add(new SyncHost.EntitlementInfo(issueDeliveryId, subEntitlement.m_ean,
							parentEntitlement.m_profileId, subEntitlement.m_productType, subEntitlement.m_lastAccessedSecs));
				}
			}

			if (issueEntitlements != null) {

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"transferParentSubEntitlements: transferring entitlements for issueDeliveryId = "
									+ issueDeliveryId + " of size = " + issueEntitlements.size());

				}

				entitlementsByDelivery.put(issueDeliveryId, issueEntitlements);
			}

			// When neither source gave a profile, the issue still gets the single entitlement made
			// for its own default profile in getItemValues.
			if (entitlementsByDelivery.containsKey(issueDeliveryId)) {
				// issue has entitlements, so don't have to set state
			} else {
				SyncHost.EntitlementInfo subEntitlement = (SyncHost.EntitlementInfo) subDeliveryEntitlements
						.get(issueDeliveryId);

				if (subEntitlement != null) {

					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter",
								"transferParentSubEntitlements: setting entitlement created during getItems for issueDeliveryId = "
										+ issueDeliveryId);
					}

					ArrayList<SyncHost.EntitlementInfo> entitlements = new ArrayList<SyncHost.EntitlementInfo>();

					entitlements.add(subEntitlement);

					entitlementsByDelivery.put(issueDeliveryId, entitlements);
				}

				else {
					Log.d("ProductSyncAdapter",
							"transferParentSubEntitlements: no entitlement info found for issueDeliveryId = "
									+ issueDeliveryId + " !!!!!!!!!!!!!!");
				}
			}

		}
	}

	/**
	 * Queues automatic downloads of recent periodicals, the latest books and
	 * the latest audiobooks that are entitled, downloadable and not yet on the
	 * device.
	 */

	public static void triggerSyncedDownloads(Context context, boolean initialLOSync) {

		// Queues automatic downloads in three steps: recent periodicals, the newest books and the
		// newest audiobooks. Each candidate must be on record but not on the device, active,
		// downloadable and not a sample, and it must be entitled for the current profile. Auto
		// download must also be enabled for its product type.
		Log.debugFile(context, "ProductSyncAdapter", "triggerSyncedDownloads");

		ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());

		// All time bounds below are in seconds, matching the stored date_published.
		final long now = System.currentTimeMillis() / 1000;

		Log.debugFile(context, "ProductSyncAdapter",
				"triggerSyncedDownloads called, isChild: " + profileInfo.isChild() + ", timestamp: " + now);

		final ContentResolver contentResolver = context.getContentResolver();

		String[] projection = new String[] { "ean", "locker_delivery_id", "product_type", "_size" };

		// magazines & newspapers
		final long FORTYEIGHT_HOURS_IN_SEC = 48 * 60 * 60;
		// The window covers the last 48 hours. Example: now 1,000,000 gives a start of 827,200
		// (1,000,000 − 172,800).
		final long autoDownloadStartDate = now - FORTYEIGHT_HOURS_IN_SEC;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Magazines (type 2) and newspapers (type 3) are each included unless their preference is
		// set to false.
		List<Integer> validPeriodicals = new LinkedList<Integer>();
		if (prefs.getBoolean("auto_download_magazines", true)) {
			validPeriodicals.add(2);
		}
		if (prefs.getBoolean("auto_download_newspapers", true)) {
			validPeriodicals.add(3);
		}

		// Besides the type and time window, lent items (lending_state other than 0) are left out.
		String selection = "_data is NULL AND product_type IN ("
				+ TextUtils.join(",", validPeriodicals) + ")"
				+ " AND locker_status=" + DisplaytStatus.ACTIVE.getNumber()
				+ " AND isDownloadable=1"
				+ " AND date_published>=" + String.valueOf(autoDownloadStartDate)
				+ " AND date_published<=" + String.valueOf(now)
				+ " AND lending_state=0 AND isSample=0";

		String autoDownloadSortOrder = null;

		if (EpdUtils.isEnabled()) {

			// The GROUP BY is added inside the selection text so that each subscription_ean yields
			// one row, with the newest published issue first.
			selection += " GROUP BY subscription_ean";

			autoDownloadSortOrder = "date_published DESC";
		}

		Cursor cursor = null;

		try {
			cursor = contentResolver.query(ProductUris.PRODUCTS_URI, projection,
					selection, null /* selectionArgs */, autoDownloadSortOrder);
			if (cursor != null) {
				Log.debugFile(context, "ProductSyncAdapter", "query auto download issues count: " + cursor.getCount());
				if (cursor.moveToFirst()) {

					// Free space is read once and reduced by each queued item's size. The initial
					// sync, or a reading of 0, turns the space check off. Example: 100 free and
					// sizes 40 then 70 queue the first (60 left) and skip the second, because 70
					// is not below 60.
					long availableSpace = DeviceUtils.getAvailableSpace(NookApplication.getMainFilePath());

					do {
						String ean = cursor.getString(cursor.getColumnIndex("ean"));
						long deliveryId = cursor.getLong(cursor.getColumnIndex("locker_delivery_id"));

						int productType = cursor.getInt(cursor.getColumnIndex("product_type"));
						int size = cursor.getInt(cursor.getColumnIndex("_size"));

						if ((initialLOSync || availableSpace == 0 || size < availableSpace)
								&& Entitlements.isEntitledBlocking(contentResolver, profileInfo.getProfileId(), ean)
								&& SyncPrefs.isAutoDownloadEnabled(context, productType)) {

							ProductModel model = ProductUtils.getProductByEan(context, ean);
							// Items marked as read are not queued, but their space is still
							// subtracted.
							if (!model.isMarkedAsRead()) {
								syncManager.queueAction(ean, deliveryId, productType, false, false);
								Log.debugFile(context, "ProductSyncAdapter", "triggering auto download of book ean = " + ean);
							}
							model.activate();
							availableSpace -= (long) size;
						}
					} while (cursor.moveToNext());
				}
			} else {
				Log.debugFile(context, "ProductSyncAdapter", "query for items to download returned null cursor");
			}
		} catch (Throwable t) {
			Log.debugFile(context, "ProductSyncAdapter",
					"triggerSyncedDownloads: query for figuring out downloads failed !!!!!!!!!" + t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// books (limit to latest added)
		selection = "_data is NULL AND product_type=1 AND isDownloadable=1 AND format_code !='RU' AND locker_status="
				+ DisplaytStatus.ACTIVE.getNumber() + " AND isSample=0";

		// Outside the initial sync only rows flagged isNew are taken, and isNew is set from
		// date_added when the row is synced.
		if (!initialLOSync) {
			// outside the initial sync only new items are considered
			Log.debugFile(context, "ProductSyncAdapter", "not initial sync - so going to look for new items only");
			selection += " AND isNew=1";
		}

		final int MAX_BOOKS_TO_AUTO_DOWNLOAD = 5;
		// LIMIT is added to the sort order, so at most five of the most recently added books are
		// considered.
		String sortOrder = "date_added DESC LIMIT " + String.valueOf(MAX_BOOKS_TO_AUTO_DOWNLOAD);

		cursor = null;

		try {
			cursor = contentResolver.query(ProductUris.PRODUCTS_URI, projection, selection, null /* selectionArgs */, sortOrder);

			if (cursor != null) {
				Log.debugFile(context, "ProductSyncAdapter", "query auto download books count: " + cursor.getCount());

				if (cursor.moveToFirst()) {
					do {

						String ean = cursor.getString(cursor.getColumnIndex("ean"));
						long deliveryId = cursor.getLong(cursor.getColumnIndex("locker_delivery_id"));

						int productType = cursor.getInt(cursor.getColumnIndex("product_type"));

						if (Entitlements.isEntitledBlocking(contentResolver, profileInfo.getProfileId(), ean)
								&& SyncPrefs.isAutoDownloadEnabled(context, productType)) {

							ProductModel model = ProductUtils.getProductByEan(context, ean);
							if (!model.isMarkedAsRead()) {
								syncManager.queueAction(ean, deliveryId, productType, false, false);
								Log.debugFile(context, "ProductSyncAdapter", "triggering auto download of book ean = " + ean);
							}

							model.activate();
						}
					} while (cursor.moveToNext());
				}
			} else {
				Log.debugFile(context, "ProductSyncAdapter", "query for books to download returned null cursor");
			}

		} catch (Throwable t) {
			Log.debugFile(context, "ProductSyncAdapter",
					"triggerSyncedDownloads: query for figuring out downloads of books failed !!!!!!!!!" + t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// audiobooks (limit to latest added)
		selection = "_data is NULL AND product_type=8 AND isDownloadable=1 AND locker_status="
				+ DisplaytStatus.ACTIVE.getNumber() + " AND isSample=0";

		if (!initialLOSync) {
			// outside the initial sync only new items are considered
			Log.debugFile(context, "ProductSyncAdapter", "not initial sync - so going to look for new items only");
			selection += " AND isNew=1";
		}

		final int MAX_AUDIOBOOKS_TO_AUTO_DOWNLOAD = 2;
		sortOrder = "date_added DESC LIMIT " + String.valueOf(MAX_AUDIOBOOKS_TO_AUTO_DOWNLOAD);

		cursor = null;

		try {
			cursor = contentResolver.query(ProductUris.PRODUCTS_URI, projection, selection, null /* selectionArgs */, sortOrder);
			if (cursor != null) {
				Log.debugFile(context, "ProductSyncAdapter", "query auto download audiobooks count: " + cursor.getCount());
				if (cursor.moveToFirst()) {
					do {

						String ean = cursor.getString(cursor.getColumnIndex("ean"));
						int productType = cursor.getInt(cursor.getColumnIndex("product_type"));

						if (Entitlements.isEntitledBlocking(contentResolver, profileInfo.getProfileId(), ean)
								&& SyncPrefs.isAutoDownloadEnabled(context, productType)) {

							// Audiobooks are looked up with findProductByEan, which may give null.
							// They are started through downloadAudiobook rather than queued on the
							// sync manager, and at most two are taken by date_added.
							ProductModel model = ProductUtils.findProductByEan(context, ean);

							if ((model != null) && model.isAudiobook() && !model.isMarkedAsRead()) {
								ProductUtils.downloadAudiobook(context, model, null /* callback */);
							}
						}
					} while (cursor.moveToNext());
				}
			} else {
				Log.debugFile(context, "ProductSyncAdapter", "query for audiobooks to download returned null cursor");
			}

		} catch (Throwable t) {
			Log.debugFile(context, "ProductSyncAdapter",
					"triggerSyncedDownloads: query for figuring out downloads of audiobooks failed !!!!!!!!!" + t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Writes the video rows gathered during processIncomingUpdates. Each row is updated by ean,
	 * and when no row matched or the update threw, it is inserted instead. A failed insert is
	 * reported with the ean as the luid under the VIDEOLIBRARY category.
	 */
	private void updateVideoInfo() {

		ContentResolver cr = getResolver();
		Uri uri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/nookvideos");

		if ((videoValues != null) && (videoValues.size() > 0)) {
			int numVideos = videoValues.size();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "updateVideoInfo: videoValues numVideos = " + numVideos);
			}

			for (ContentValues cv : videoValues) {

				if (cv == null) {
					continue;
				}

				long rows = 0;
				String ean = cv.getAsString("ean");

				try {
					rows = (long) cr.update(uri, cv, "ean=?", new String[] { ean });
				} catch (Throwable t) {
					Log.d("ProductSyncAdapter", "updateVideoInfo:  updated of video failed for ean=" + ean
							+ " !!!!!!!!!!!!!!!");
				}

				if (rows <= 0) {

					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter", "updateVideoInfo: going to try and add insert since update failed");
					}

					Uri result = null;
					try {
						result = cr.insert(uri, cv);
					} catch (Throwable exc) {
						Log.d("ProductSyncAdapter", "updateVideoInfo: insert failed for ean=" + ean
								+ " !!!!!!!!!!!!!!! ", exc);
					}

					if (result == null) {
						Log.d("ProductSyncAdapter", "processIncomingAdds:  insert of video returned null uri for ean="
								+ ean + " !!!!!!!!!!!!!!!");

						getHost().reportLuidError(ean, SyncCategoryType.VIDEOLIBRARY, SyncAction.UPDATE);
					}
				} else if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "updateVideoInfo:updated video values for ean = " + ean);
				}

			}
		}
	}

	/**
	 * The boolean flag is passed on unchanged.
	 */
	@Override
	protected boolean processConflicts(List<SyncItem> conflictItems, boolean continuationFromAckFailure) {
		// conflicts are handled the same way as updates
		return processIncomingUpdates(conflictItems, continuationFromAckFailure);
	}

	/**
	 * For each deleted luid, the product row is looked up first so its files and related data can
	 * be removed after the row is gone. A luid with no row is skipped without an error. The method
	 * returns false only when the resolver, host or context is missing, even if single deletes
	 * fail.
	 */
	@Override
	protected boolean processIncomingDeletes2(List<SyncItem> deletedItems, boolean continuationFromAckFailure) {
		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", deletedItems.size() + " deleted items to process");
		}

		SyncHost host = getHost();
		ContentResolver cr = getResolver();
		Context context = getContext();
		if ((cr == null) || (host == null) || (context == null)) {
			Log.d("ProductSyncAdapter", "processIncomingDeletes:  CR = " + cr
					+ " syncManager = " + host + " context = " + context + " - ABORTING !!!!!!!!!!!!!!!");
			return false;
		}

		String[] projection = { "ean", "_data", "cover_image", "thumb_image", "product_type", "packageName",
				"audioBookID", "licenseKey" };

		int deleteCount = 0;

		for (SyncItem item : deletedItems) {

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "deleting item with luid: " + item.getLuid());
			}

			Cursor cursor = null;
			cursor = cr.query(ProductUris.PRODUCTS_URI, projection, "luid=?",
					new String[] { item.getLuid() }, null);

			String ean = null;
			int productType = -1;
			String packageName = null;
			String audioBookID = null;
			String dataPath = null;
			String licenseKey = null;

			if ((cursor == null) || (cursor.getCount() <= 0)) {

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "Could not find deleted item with luid = " + item.getLuid()
							+ ". Continuing processing of sync items.");
				}
			} else {

				if (cursor.moveToFirst()) {

					ean = cursor.getString(cursor.getColumnIndex("ean"));
					dataPath = cursor.getString(cursor.getColumnIndex("_data"));
					packageName = cursor.getString(cursor.getColumnIndex("packageName"));
					productType = cursor.getInt(cursor.getColumnIndex("product_type"));
					audioBookID = cursor.getString(cursor.getColumnIndex("audioBookID"));
					licenseKey = cursor.getString(cursor.getColumnIndex("licenseKey"));

				}
			}

			// File and library cleanup depends only on finding the ean, so it runs even when the
			// row delete itself reports 0 rows.
			if (ean != null) {

				long ret = cr.delete(ProductUris.PRODUCTS_URI, "luid=?", new String[] { item.getLuid() });

				if (ret <= 0) {
					Log.d("ProductSyncAdapter", "CP could not find item to delete !!!!!!!!!!!!!!!!!");
				} else {
					deleteCount++;
				}

				if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter",
							"CP deleted row, now deleting files for this product with ean = " + ean);
				}

				host.getSyncSettings().removeProductFiles(context, productType, ean, dataPath,
						packageName, audioBookID, licenseKey);

				// delete all data associated with ean

				LibraryDao libraryDao = new LibraryDao(context, false);
				// Removes every library record tied to the ean through a LibraryDao that is
				// released right after.
				libraryDao.removeByEan(ean);
				libraryDao.release();

			}

			if (cursor != null) {
				cursor.close();
			}
		}

		// The host call runs only when at least one row was really deleted.
		if (deleteCount > 0) {

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "processIncomingDeletes: deleted = " + deleteCount
						+ " so setting category synced");
			}

			getHost().isCategoryEnabled(SyncCategoryType.LIBRARYOBJECT.getNumber());
		}

		return true;
	}

	/**
	 * Applies server updates to existing rows by ean. When no row matches, it inserts through the
	 * sync-in URI instead. A null cv is reported as an UPDATE luid error and a failed insert as an
	 * ADD error.
	 */
	@Override
	protected boolean processIncomingUpdates(List<SyncItem> updateItems, boolean continuationFromAckFailure) {

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", updateItems.size() + " updated items to process");
		}

		ContentResolver cr = getResolver();
		if (cr == null) {
			Log.d("ProductSyncAdapter", "processIncomingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return false;
		}

		// Cleared so that updateVideoInfo writes only the videos of this batch.
		videoValues = null;

		int updateCount = 0;
		// Both flags are read once per batch. They decide below whether download info may be set
		// directly.
		boolean triggerDownloads = syncManager.isSyncing();
		boolean useDownloadMgr = syncManager.isNetworkAvailable();

		for (SyncItem item : updateItems) {

			String luid = item.getLuid();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "processIncomingUpdates: updating item with luid: " + luid);
			}

			ContentValues cv = getItemValues(item, false /* actually is update */, 0);

			if (cv != null) {

				String ean = cv.getAsString("ean");

				// Skipped items are neither written nor evicted from the cache.
				if (!ean.equals("skip")) {

					// archived items lose their local file state
					Integer lockerStatus = cv.getAsInteger("locker_status");
					if (lockerStatus != null) {
						// An item archived on the server loses its local file path and download
						// progress in the same update.
						if (lockerStatus == ProductModel.displayStatusArchived) {
							cv.put("_data", (String) null);
							cv.put("downloadProgress", 0);
							cv.put("isPartDownloaded", false);
						}
					}

					long ret = 0;

					try {
						ret = cr.update(ProductUris.PRODUCTS_URI, cv, "ean=?", new String[] { ean });
					} catch (Throwable t) {
						Log.d("ProductSyncAdapter", "processIncomingUpdates: update of EAN = " + ean + " threw !!!!!!!!!!! ",
								t);
					}

					Log.file("ProductSyncAdapter", "processIncomingUpdates : updatedRows " + ret);

					if (ret <= 0) {

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter", "Update of product failed !!!!!!!!!!!");
						}

						Log.file("ProductSyncAdapter",
								"processIncomingUpdates: going to try and add item since update failed");

						Uri result = null;

						try {
							// The fallback insert uses the same values. No entitlements are
							// created for it, because getItemValues was called for an update.
							result = cr.insert(ProductUris.PRODUCTS_SYNC_IN_URI, cv);
						} catch (Throwable t) {
							Log.d("ProductSyncAdapter", "processIncomingUpdates: update of EAN = " + ean + " threw !!!!!!!!!!! ",
									t);
						}

						if (result == null) {
							reportLuidError(luid, SyncAction.ADD);
						} else {
							updateCount++;
							Log.d("ProductSyncAdapter", "processIncomingUpdates: item inserted after update failed: luid = "
									+ luid);
						}
					} else {

						updateCount++;

						Log.file("ProductSyncAdapter",
								"processIncomingUpdates : triggerDownloads : " + triggerDownloads + " useDownloadMgr : "
										+ useDownloadMgr + " s_syncManager.knownDownloadUrl(ean) : "
										+ syncManager.isDeleted(ean));

						// while syncing without the download manager the
						// download info can be updated directly
						if (triggerDownloads && (!useDownloadMgr) && syncManager.isDeleted(ean)) {

							Log.file("ProductSyncAdapter",
									"processIncomingUpdates: can trigger downloads directly...");

							// Both values are always in cv, since getLibraryStateValues writes
							// isDownloadable and the delivery id for every item that is not
							// skipped.
							boolean isDownloadable = cv.getAsBoolean("isDownloadable");

							// only with a valid delivery id
							long deliveryId = cv.getAsLong("locker_delivery_id");
							if (isDownloadable && (deliveryId > 0)) {
								String[] projection = { "product_type" };

								// Product type defaults to 1 when the stored row cannot be read.
								int productType = 1;

								Cursor productCursor = cr.query(ProductUris.PRODUCTS_URI, projection, "ean=?",
										new String[] { ean }, null);

								if (productCursor != null) {
									if (productCursor.getCount() > 0) {
										if (productCursor.moveToFirst()) {
											productType = productCursor.getInt(productCursor.getColumnIndex("product_type"));

											Log.d("ProductSyncAdapter",
													"processIncomingUpdates: productType value from cursor = " + productType);
										}
									}

									productCursor.close();
								}

								Log.d("ProductSyncAdapter", "processIncomingUpdates: updating download info: ean = " + ean
										+ " deliveryId = " + deliveryId + " prod type = " + productType);

								syncManager.setEntitlementState(ean, deliveryId, productType);

							} else if (DebugConfig.enabled) {
								Log.d("ProductSyncAdapter",
										"processIncomingUpdates: Not updating download info - downloadable "
												+ isDownloadable + " or invalid deliveryId: " + deliveryId);
							}
						}
					}

					// Every written or failed non-skipped item is evicted, so later reads go back
					// to the provider.
					ProductCache.INSTANCE.evict(ean);

				} else if (DebugConfig.enabled) {
					Log.d("ProductSyncAdapter", "processIncomingUpdates: skipped item");
				}
			} else {
				Log.d("ProductSyncAdapter", "Getting content values from UPDATED syncItem failed !!!!!!!!!!!");

				reportLuidError(luid, SyncAction.UPDATE);
			}
		}

		// Video rows are written only when at least one product row was updated or inserted.
		if (updateCount > 0) {

			updateVideoInfo();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "processIncomingUpdates: updated = " + updateCount
						+ " so setting category synced");
			}

			getHost().isCategoryEnabled(SyncCategoryType.LIBRARYOBJECT.getNumber());

		}

		return true;
	}

	/**
	 * Confirms each acked luid through the ack URI. A row that is no longer ACTIVE then loses its
	 * local files. An ack whose update returns 0 or throws is not counted, while an ack whose row
	 * is missing is counted.
	 */
	@Override
	protected int processSuccessAcks2(List<String> luidAcks) {
		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", luidAcks.size() + " processSuccessAcks() #####");
		}

		ContentResolver cr = getResolver();
		Context context = getContext();

		String[] projection = { "ean", "_data", "cover_image", "product_type", "packageName", "locker_status",
				"audioBookID", "licenseKey" };
		int ackCount = 0;

		for (String luid : luidAcks) {

			ContentValues cv = new ContentValues();
			cv.put("luid", luid);

			long updatedRow = 0;

			try {
				updatedRow = cr.update(ProductUris.PRODUCT_ACK_URI, cv, "luid=?", new String[] { luid });
			} catch (Throwable t) {
				Log.d("ProductSyncAdapter", "processSuccessAcks: throwable thrown !!!!!!!!!!!!!!! ", t);
			}

			if (updatedRow <= 0) {
				Log.d("ProductSyncAdapter", "processSuccessAcks:  update failed for luid = " + luid + " !!!!!!!!!!!!!!!");
				continue;
			}

			Cursor cursor = null;

			cursor = cr.query(ProductUris.PRODUCTS_URI, projection, "luid=?", new String[] { luid }, null);

			if ((cursor != null) && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					String ean = cursor.getString(cursor.getColumnIndex("ean"));
					String dataPath = cursor.getString(cursor.getColumnIndex("_data"));
					String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
					int productType = cursor.getInt(cursor.getColumnIndex("product_type"));
					DisplaytStatus status = DisplaytStatus.valueOf(cursor.getInt(cursor
							.getColumnIndex("locker_status")));
					String audioBookID = cursor.getString(cursor.getColumnIndex("audioBookID"));
					String licenseKey = cursor.getString(cursor.getColumnIndex("licenseKey"));

					// Any status other than ACTIVE, for example archived, removes the app, audio
					// and book files kept for the product.
					if (!status.equals(DisplaytStatus.ACTIVE)) {
						fileManager.removeProductFiles(context, productType, ean, dataPath, packageName, audioBookID,
								licenseKey);
					}
				}
			} else if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "Could not find updated item with luid = " + luid
						+ ". Continuing processing of acks.");
			}

			ackCount++;

			if (cursor != null) {
				cursor.close();
			}
		}

		return ackCount;
	}

	/**
	 * Saves the device-only columns first, then deletes every product row whose productSubTypeCode
	 * is not 'B0'. Under SQL rules NOT IN with a NULL value is not true, so rows with a NULL sub
	 * type are kept.
	 */
	@Override
	public void performSync() {
		ContentResolver cr = getResolver();
		if (cr == null) {
			Log.d("ProductSyncAdapter", "removeAllLocalData:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return;
		}

		clearSavedColumns();

		final long audiobooksDeleted = cr.delete(ProductUris.PRODUCTS_URI, "productSubTypeCode NOT IN ('B0')",
				null /* selectionArgs */);

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "deleted total records: " + audiobooksDeleted);
		}
	}

	/**
	 * Replaces savedColumnsByLuid with a new map on each call. It reads the local-only columns of
	 * every product row; a failed query leaves the map partly filled or empty.
	 */
	void clearSavedColumns() {
		Log.d("ProductSyncAdapter", "saveNonSyncedColumns: called");

		savedColumnsByLuid = new HashMap();
		ContentResolver cr = getResolver();
		Cursor cursor = null;

		String[] projection = { "ean", "_data", "local_thumb_image", "local_cover_image", "packageName", "className",
				"installedVersionString", "installedVersionCode", "isNew" };

		try {

			cursor = cr.query(ProductUris.PRODUCTS_URI, projection, null /* selection */, null /* selectionArgs */,
					null /* sortOrder */);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Column indexes follow the projection order, with 0 as ean and 8 as
						// isNew.
						String ean = cursor.getString(0);

						if (DebugConfig.enabled) {
							Log.d("ProductSyncAdapter", "saving columns for ean = " + ean);
						}

						SavedColumns columns = new SavedColumns();

						columns.dataPath = cursor.getString(1);
						columns.localThumbImage = cursor.getString(2);
						columns.localCoverImage = cursor.getString(3);
						columns.packageName = cursor.getString(4);
						columns.className = cursor.getString(5);
						columns.installedVersionString = cursor.getString(6);
						columns.installedVersionCode = cursor.getString(7);

						columns.isNew = cursor.getInt(8);

						// Rows with the same ean overwrite each other, so one entry remains per
						// ean.
						savedColumnsByLuid.put(ean, columns);

					} while (cursor.moveToNext());

				} else {
					Log.d("ProductSyncAdapter", "query for items to save returned 0 items");
				}
			} else {
				Log.d("ProductSyncAdapter", "query for items to save returned null cursor");
			}
		} catch (Throwable t) {
			Log.d("ProductSyncAdapter", "saveNonSyncedColumns: query for items to save failed!" + t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Covers product types 5 and 6, which are exactly the types getPendingDeletes leaves out.
	 */
	public List<SyncItem.Builder> gatherOutgoingVideoDeletes() {
		return gatherOutgoingDeletes("product_type=5 OR product_type=6");
	}

	@Override
	protected Uri getAckUri() {
		return null;
	}

	@Override
	public void deleteProfileData(long profileId, long ownerProfileId) {
		String eWhere = "profileId=?";
		int rowsDeleted = getResolver().delete(SyncUris.VIDEO_POSITION_URI,
				eWhere, new String[] { String.valueOf(profileId) });

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "deleteProfileData: deleted = " + rowsDeleted);
		}
	}

	@Override
	public void processConflictAcks2(List<String> conflictLuids) {
		processSuccessAcks2(conflictLuids);
	}

	@Override
	public void processAckedLuids(List<String> luidAcks) {
		ContentResolver cr = getResolver();
		if (cr == null) {
			Log.d("ProductSyncAdapter", "processDeleteAcks:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return;
		}

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "processDeleteAcks: acks size = " + luidAcks.size());
		}

		for (String luid : luidAcks) {
			int rows = cr.delete(ProductUris.PRODUCT_ACK_URI, "luid=?", new String[] { luid });

			if (rows <= 0) {
				Log.d("ProductSyncAdapter", "processDeleteAcks:  delete failed for luid = " + luid + " !!!!!!!!!!!!!!!");
			}
		}
	}

	/**
	 * Outgoing adds are never sent by this adapter; only updates and deletes go out.
	 */
	@Override
	public List<SyncItem.Builder> getPendingAdds() {
		return null;
	}

	@Override
	public List<SyncItem.Builder> getPendingDeletes() {
		final String condition = "product_type NOT IN (5, 6)";
		return gatherOutgoingDeletes(condition);
	}

	/**
	 * Each outgoing update carries only a LibraryItemStateV2 with ean, status and delivery id,
	 * keyed by the row's luid. Rows with sub type 'B0' are left out. The result is null when there
	 * is no resolver, the query fails or no rows are pending.
	 */
	@Override
	public List<SyncItem.Builder> getPendingUpdates() {
		List<SyncItem.Builder> items = null;
		ContentResolver cr = getResolver();

		if (cr == null) {
			Log.d("ProductSyncAdapter", "gatherOutgoingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return null;
		}

		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "gatherOutgoingUpdates called");
		}

		Cursor cursor = null;

		try {
			String[] projection = { "ean", "locker_delivery_id", "locker_status", "luid", "installedVersionCode",
					"product_type" };

			cursor = getResolver().query(ProductUris.PRODUCT_OUT_UPDATES_URI, projection,
					"productSubTypeCode NOT IN ('B0')", null /* selectionArgs */, null /* sortOrder */);
		} catch (Exception e) {
			Log.d("ProductSyncAdapter", "## gatherOutgoingUpdates() failed", e);
			cursor = null;
		}

		if ((cursor == null) || (cursor.getCount() == 0)) {

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "gatherOutgoingUpdates: no items.");
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} else {

			// The analytics count grows by the number of pending rows before any is built.
			AnalyticsManager.getSyncedData().libraryCount += cursor.getCount();

			items = new ArrayList<SyncItem.Builder>(cursor.getCount());

			int eanIndex = cursor.getColumnIndex("ean");
			int deliveryIdIndex = cursor.getColumnIndex("locker_delivery_id");
			int statusIndex = cursor.getColumnIndex("locker_status");
			int luidIndex = cursor.getColumnIndex("luid");
			int versionCodeIndex = cursor.getColumnIndex("installedVersionCode");
			int typeIndex = cursor.getColumnIndex("product_type");

			if (cursor.moveToFirst()) {
				do {
					if (DebugConfig.enabled) {
						Log.d("ProductSyncAdapter", "gatherOutgoingUpdates: adding item for ean = "
								+ cursor.getString(eanIndex));
					}

					LibraryV2.Builder library = LibraryV2.newBuilder();

					LibraryItemStateV2.Builder state = LibraryItemStateV2.newBuilder();
					state.setEan(cursor.getString(eanIndex));
					state.setStatus(DisplaytStatus.valueOf(cursor.getInt(statusIndex)));
					state.setDeliveryId(cursor.getLong(deliveryIdIndex));

					// sending version code along with the state object to GPB only in the case of an app
					if (cursor.getInt(typeIndex) == 4) {
						// For type 4 the installed version code is sent only when it is nonzero. A
						// NULL column reads as 0 through Cursor.getInt and is therefore not sent.
						int versionCodeValue = cursor.getInt(versionCodeIndex);

						if (versionCodeValue != 0) {
							if (DebugConfig.enabled) {
								Log.d("ProductSyncAdapter", "gatherOutgoingUpdates: sending app column value for version code = "
										+ versionCodeValue);
							}
							state.setVersionCode(versionCodeValue);
						}
					}

					library.setState(state);

					String luid = cursor.getString(luidIndex);
					items.add(SyncItem.newBuilder().setLuid(luid).setData(library.build().toByteString()));

				} while (cursor.moveToNext());
			}
			cursor.close();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "gatherOutgoingUpdates: items size = " + items.size());
			}
		}

		return items;
	}

	/**
	 * Applies key/value upgrade packets to rows matched by luid. Only pairs that carry a value are
	 * used, and unknown keys are ignored. A row that cannot be updated is reported as an UPDATE
	 * luid error. The download restriction override follows, and then the whole product cache is
	 * cleared.
	 */
	public void processUpgradeData(List<UpgradeDetail> items) {
		if (DebugConfig.enabled) {
			Log.d("ProductSyncAdapter", "processUpgradeData called: items size = " + items.size());
		}

		ContentResolver cr = getResolver();
		int ret = 0;

		for (UpgradeDetail item : items) {

			String luid = item.getLuid();
			List<Pair> data = item.getDataList();
			ContentValues cv = new ContentValues();

			if (DebugConfig.enabled) {
				Log.d("ProductSyncAdapter", "processUpgradeData: got data with size = " + data.size() + " luid = "
						+ luid);
			}

			for (Pair p : data) {

				if (p.hasValue()) {

					switch (p.getKey()) {
					case CATEGORY:
						cv.put("category", p.getValue());
						break;
					case DOWNLOADRESTRICTIONCAUSE:
						cv.put("downloadRestrictionCause", Integer.parseInt(p.getValue()));
						break;
					case ISDOWNLOADABLE:
						cv.put("isDownloadable", Boolean.parseBoolean(p.getValue()));
						break;
					case LARGEIMAGEURL:
						cv.put("cover_image", p.getValue());
						break;
					case SMALLIMAGEURL:
						cv.put("thumb_image", p.getValue());
						break;
					case LENDPARTYTYPE:
						cv.put("lenderPartyType", (Integer.parseInt(p.getValue())));
						break;
					case SUBSCRIPTIONTITLE:
						cv.put("subscriptionTitle", p.getValue());
						break;
					case SERIESID:
						cv.put("seriesId", p.getValue());
						break;
					case SERIESNUMBER:
						cv.put("seriesNumber", p.getValue());
						break;
					case SERIESTITLE:
						cv.put("seriesTitle", p.getValue());
						break;
					case PRIMARYCONTRIBUTORFIRSTNAME:
						cv.put("mainAuthorFirstName", p.getValue());
						break;
					case PRIMARYCONTRIBUTORLASTNAME:
						cv.put("mainAuthorLastName", p.getValue());
						break;
					case PAGECOUNT:
						// A page count of "0" is ignored, so the stored count is kept.
						if (!(p.getValue()).equals("0")) {
							cv.put("page_count", p.getValue());
						}
						break;
					default:
						break;
					}
				}
			}

			// Author names are normalized here too, so upgraded rows follow the same rule as
			// synced ones.
			normalizeAuthorName(cv);

			// Processing the upgrade packet for audio book
			processAudioBookUpgradeData(item, cv);

			ret = 0;

			try {
				ret = cr.update(ProductUris.PRODUCTS_URI, cv, "luid=?", new String[] { luid });
			} catch (Throwable t) {
				Log.d("ProductSyncAdapter", "processUpgradeData: update failed for LUID = " + luid + " !!!!!!!!! ", t);
			}

			if (ret <= 0) {
				Log.d("ProductSyncAdapter", "processUpgradeData: unable to update item with luid = " + luid + " !!!!!!!!!!!!!!!");

				reportLuidError(luid, SyncAction.UPDATE);
			}

		}

		// Workaround that forces selected product types to be non-downloadable
		// when the corresponding features are enabled
		try {
			// When feature 33 is on, features 34, 35 and 37 each force product type 4, type 7, or
			// type 1 with format KA or KB to be not downloadable with restriction cause 7. The
			// change covers the whole table, not just the upgraded rows. processIncomingAdds
			// applies the same rule to each new row.
			if (NookApplication.hasFeature(33)) {

				ContentValues values = new ContentValues();
				values.put("downloadRestrictionCause", 7);
				values.put("isDownloadable", 0);

				if (NookApplication.hasFeature(34)) {
					ret = cr.update(ProductUris.PRODUCTS_URI, values, "product_type=?",
							new String[] { Integer.toString(4) });
					Log.d("ProductSyncAdapter", "Workaround to overwrite APP downloadRestriction value, updated count:" + ret);
				}

				if (NookApplication.hasFeature(35)) {
					ret = cr.update(ProductUris.PRODUCTS_URI, values, "product_type=?",
							new String[] { Integer.toString(7) });
					Log.d("ProductSyncAdapter", "Workaround to overwrite CATELOG downloadRestriction value, updated count:" + ret);
				}

				if (NookApplication.hasFeature(37)) {
					ret = cr.update(ProductUris.PRODUCTS_URI, values,
							"product_type=? AND format_code IN ('KB','KA')",
							new String[] { Integer.toString(1) });
					Log.d("ProductSyncAdapter", "Workaround to overwrite COMIC downloadRestriction value, updated count:" + ret);
				}
			}
		} catch (Throwable t) {
			Log.d("ProductSyncAdapter", "Workaround to update APP downloadRestriction failed");
		}

		ProductCache.INSTANCE.clearAll();
	}

	/**
	 * Adds a batch of new library items. Each item becomes values, slots for skipped or failed
	 * items are dropped, and the rest are bulk inserted, with a retry one row at a time. Only
	 * after rows are in are entitlements and video rows written. Returns false only when the
	 * resolver or host is missing.
	 */
	@Override
	protected boolean processIncomingAdds(List<SyncItem> addedItems, boolean continuationRequired) {
		Log.d("ProductSyncAdapter", addedItems.size() + " added items to process...continuationRequired = "
				+ continuationRequired);

		SyncHost host = getHost();
		ContentResolver cr = getResolver();
		if ((cr == null) || (host == null)) {
			Log.d("ProductSyncAdapter", "processIncomingAdds:  CR = " + cr + " syncManager = " + host
					+ " - ABORTING !!!!!!!!!!!!!!!");
			return false;
		}

		// The primary profile is fetched once and kept for later batches, since getItemValues and
		// processAutoMoveToCloud depend on it.
		if (defaultProfileId == 0L) {
			defaultProfileId = host.getPrimaryProfileId();
		}

		boolean useDownloadMgr = host.isNetworkAvailable();
		ContentValues[] valuesArray = new ContentValues[addedItems.size()];
		// A new map for each batch, which getItemValues fills for every add.
		entitlementsByDelivery = new HashMap();
		videoValues = null;

		Log.d("ProductSyncAdapter", "setting lastAccessedSecs = " + 0L);

		String ean = "";
		int itemCount = 0;
		int skipCount = 0;
		boolean downloadInfoUpdated = false;

		for (SyncItem item : addedItems) {
			String luid = item.getLuid();
			Log.d("ProductSyncAdapter", "adding item with luid: " + luid);

			ContentValues cv = getItemValues(item, true, 0L);

			if (cv != null) {
				// The hint is computed only for adds; updates never change category_hint.
				setCategoryHint(cv);
				ean = cv.getAsString("ean");

				// Auto archive runs outside the initial sync only, and before this item is
				// inserted.
				if (!SyncPrefs.isInitialCloudSync(getContext())) {
					processAutoMoveToCloud(cv);
				}

				// Skipped and failed items keep a null slot so itemCount stays equal to the number
				// of items seen; the slots are removed before insertion.
				if ("skip".equals(ean)) {
					skipCount++;
					valuesArray[itemCount] = null;
					Log.d("ProductSyncAdapter", "processIncomingAdds: skipped item");
					itemCount++;
				} else {
					valuesArray[itemCount] = cv;
					itemCount++;

					int productType = cv.getAsInteger("product_type");
					String formatCode = cv.getAsString("format_code");

					// feature controlled override of the download restriction
					if (NookApplication.hasFeature(33)) {
						boolean forceNotDownloadable = false;

						if (NookApplication.hasFeature(34) && productType == 4) {
							Log.d("ProductSyncAdapter",
									"Force setting APP product's DOWNLOAD_RESTRICTION_CAUSE to 7 (Non-compatiable)");
							forceNotDownloadable = true;
						}

						if (NookApplication.hasFeature(35) && productType == 7) {
							Log.d("ProductSyncAdapter",
									"Force setting CATELOG product's DOWNLOAD_RESTRICTION_CAUSE to 7 (Non-compatiable)");
							forceNotDownloadable = true;
						}

						// formatCode comes from cv and is always present on an add, because
						// getLibraryItemValues puts -1 when it is missing.
						if (NookApplication.hasFeature(37) && productType == 1
								&& (formatCode.equals("KA") || formatCode.equals("KB"))) {
							Log.d("ProductSyncAdapter",
									"Force setting COMIC product's DOWNLOAD_RESTRICTION_CAUSE CODE to 7 (Non-compatiable)");
							forceNotDownloadable = true;
						}

						if (forceNotDownloadable) {
							cv.put("isDownloadable", 0);
							cv.put("downloadRestrictionCause", 7);
						}
					}

					// Without network, and when the sync manager reports the ean through
					// isDeleted, download info is handed to the host directly. Launcher type,
					// media DRM id and analytics columns are added for a downloadable item.
					if (!useDownloadMgr && syncManager.isDeleted(ean)) {
						if (cv.getAsBoolean("isDownloadable")) {
							cv.put("launcher_type", host.getLauncherType(ean));
							cv.put("mediaDrmId", host.getMediaDrmId(ean));
							cv.put("analytics", host.getAnalytics(ean));

							long deliveryId = cv.getAsLong("locker_delivery_id");

							if (DebugConfig.enabled) {
								Log.d("ProductSyncAdapter",
										"updating download info so download can be done directly for purchased product: ean = "
												+ ean + " deliveryId = " + deliveryId);
							}

							host.setEntitlementState(ean, deliveryId, productType);
							downloadInfoUpdated = true;
						} else {
							Log.d("ProductSyncAdapter", "item is not downloadable: ean = " + ean);

							// A non-downloadable item that is not a subscription clears the host's
							// entitlement state with delivery id 0 and type 0. This happens only
							// while no item in the batch has set download info yet.
							if (!downloadInfoUpdated && !Boolean.TRUE.equals(cv.getAsBoolean("isSubscription"))) {
								Log.d("ProductSyncAdapter", "item is not downloadable: ean = " + ean);
								host.setEntitlementState(ean, 0L, 0);
							}
						}
					}
				}
			} else {
				skipCount++;
				valuesArray[itemCount] = null;
				Log.d("ProductSyncAdapter", "Getting content values from ADDED syncItem failed!");
				reportLuidError(luid, SyncAction.ADD);
				itemCount++;
			}

			// Runs once per item, whether it was skipped, failed or stored, using the most recent
			// ean taken from values.
			reportPurchaseEvent(ean);
		}

		// Example: 5 items with 2 skipped or failed give 3 rows, so a new array of 3 holds the
		// remaining values in their original order.
		int insertCount = itemCount - skipCount;

		if (insertCount > 0) {

			// drop the skipped slots before inserting
			if (skipCount > 0) {
				Log.d("ProductSyncAdapter", "processIncomingAdds: skipped count = " + skipCount);

				ContentValues[] filteredValues = new ContentValues[insertCount];
				int filteredCount = 0;

				for (int j = 0; j < itemCount; j++) {
					ContentValues cv = valuesArray[j];
					if (cv != null) {
						filteredValues[filteredCount] = cv;
						filteredCount++;
					}
				}

				valuesArray = filteredValues;
				itemCount = filteredCount;
			}

			int numInserted;

			try {
				numInserted = cr.bulkInsert(ProductUris.PRODUCTS_SYNC_IN_URI, valuesArray);
			} catch (Throwable t) {
				Log.d("ProductSyncAdapter", "processIncomingAdds: bulk insert threw !!!!!!!!!!!!!!!", t);
				numInserted = 0;
			}

			// A count that differs from the rows sent, including 0 after an exception, makes every
			// row be inserted again one at a time, and each failure is reported by its own luid.
			if (itemCount != numInserted) {
				Log.d("ProductSyncAdapter", "processIncomingAdds:  bulk insert returned value different from count="
						+ itemCount + " inserted = " + numInserted + " !!!!!!!!!!!!!!!");
				Log.d("ProductSyncAdapter",
						"processIncomingAdds: going to try and add one at a time since bulk insert failed");

				numInserted = 0;

				for (int j = 0; j < itemCount; j++) {
					Uri result;

					try {
						result = cr.insert(ProductUris.PRODUCTS_SYNC_IN_URI, valuesArray[j]);
					} catch (Throwable t) {
						Log.d("ProductSyncAdapter", "processIncomingAdds: insert threw !!!!!!!!!!!!!!!", t);
						result = null;
					}

					if (result == null) {
						ContentValues cv = valuesArray[j];
						String failedEan = cv.getAsString("ean");
						String failedLuid = cv.getAsString("luid");
						Log.d("ProductSyncAdapter", "processIncomingAdds:  insert returned null uri for ean=" + failedEan
								+ " luid = " + failedLuid + " !!!!!!!!!!!!!!!");
						reportLuidError(failedLuid, SyncAction.ADD);
					} else {
						numInserted++;
					}
				}
			}

			if (numInserted > 0) {
				// Issue entitlements are resolved only after the rows exist and only when this
				// batch deferred at least one issue.
				if (issueSubDeliveryIds != null) {
					transferParentSubEntitlements();
				}

				HashMap entitlements = this.entitlementsByDelivery;

				if (entitlements != null && entitlements.size() > 0) {
					// After compaction the first slot is never null, and its product type alone
					// decides whether the whole batch is reported to the host as videos.
					int productType = valuesArray[0].getAsInteger("product_type");
					boolean videosSynced = (productType == 5) || (productType == 6);

					Log.d("ProductSyncAdapter", "processIncomingAdds: videosSynced = " + videosSynced);

					getHost().addEntitlements(this.entitlementsByDelivery, videosSynced);

					// The host now holds the entitlements, so the batch maps are reset and the
					// next batch starts empty.
					this.entitlementsByDelivery = null;
					issueSubDeliveryIds = null;
					subDeliveryEntitlements = null;
				}

				// Video rows are written only after product rows were inserted, and only from rows
				// gathered in this batch.
				insertVideoInfo();

				Log.d("ProductSyncAdapter", "processIncomingAdds: inserted = " + numInserted
						+ " so setting category synced");

				getHost().isCategoryEnabled(SyncCategoryType.LIBRARYOBJECT.getNumber());
			}
		}

		// The initial-sync flag is cleared once the server needs no continuation, even when
		// nothing was inserted.
		if (!continuationRequired) {
			Log.d("ProductSyncAdapter", "Clearing Initial Sync state for LO.");
			SyncPrefs.setInitialCloudSync(getContext(), false);
		}

		// Runs after the flag is cleared, so on the last batch of the initial sync the leftover
		// purchase events are reported as incomplete.
		clearPurchaseDataEventList();

		return true;
	}
}
