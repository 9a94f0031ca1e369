/*
 * Keeps the local entitlement table, reached through the ClientEntitlementUris content URIs, in
 * step with the entitlement sync items exchanged with the cloud. Incoming adds, updates and
 * conflicts are parsed from EntitlementV1 protobufs and split per profile into rows to insert or
 * update, checked against a one-time luid-to-isEntitled snapshot. Those rows are written with a
 * bulk insert that falls back to a row-by-row insert and then an update, while incoming deletes
 * remove every per-profile row of a luid. Outgoing work reads the sync-out URIs, rewrites
 * per-profile luids and builds one EntitlementV1 per delivery id. Success acks clear pending
 * state, and conflict acks fill two shared collections that a runnable on a private handler thread
 * drains two seconds after the last conflict batch. Static helpers create rows for fixed EANs,
 * bundled products and whole profiles outside the sync flow.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import app.cloud.BaseSyncAdapter;
import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import app.cloud.SyncHost.EntitlementInfo;
import app.cursor.SideloadManager;
import app.entitlements.Entitlements;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.SyncGPB.EntitlementV1;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;
import entitlement.SyncUris;
import debug.DebugConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for handling all of the sync logic for Entitlements.
 */
public class EntitlementSyncAdapter extends BaseSyncAdapter {
	private static String TAG = "EntitlementSyncAdapter";

	/**
	 * Maps a boxed profileId to a HashSet of delivery-id strings whose conflict ack has been seen
	 * but not yet cleared by a later ack. processConflictAcks2 and processSuccessAcks2 read and
	 * change it, and an empty set is removed rather than kept, so a key present here always has at
	 * least one luid.
	 */
	final HashMap luidsByProfile = new HashMap();

	/**
	 * Registers this adapter under the ENTITLEMENT category and starts a private looper thread for
	 * conflictRunnable. The thread must be started before getLooper is called, because
	 * HandlerThread.getLooper returns null for a thread that is not alive.
	 */
	public EntitlementSyncAdapter(SyncHost syncHost) {
		super(SyncGPB.SyncCategoryType.ENTITLEMENT, syncHost);

		HandlerThread thread = new HandlerThread("EntitlementSyncAdapter");
		thread.start(); // Start the looper thread
		handler = new Handler(thread.getLooper());
	}

	/**
	 * Builds visual-position values for each entitlement row and inserts them in one call. Rows
	 * whose position already exists for that ean and profile yield null from
	 * createVpValuesFromValues and are skipped. Returns the insertValues result, or 0 when nothing
	 * needed a position.
	 */
	private int createVpsFromValues(ContentValues[] valuesList) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createVPFromEntitlementValues called: valuesList length = " + valuesList.length);
		}

		// The array is sized for the worst case and filled from the front, so size, not
		// list.length, tells insertValues how many entries are real. For example, three rows where
		// the second already has a position give [a, c, null] with size 2.
		ContentValues[] list = new ContentValues[valuesList.length];
		ContentValues vpValues = null;
		int size = 0;
		for (ContentValues values : valuesList) {
			vpValues = createVpValuesFromValues(values);
			if (vpValues != null) {
				list[size++] = vpValues;
			}
		}

		if (DebugConfig.enabled) {
			Log.d(TAG, "createVPFromEntitlementValues: size = " + size);
		}

		if (size > 0) {
			return insertValues(list, size);
		}

		return 0;
	}

	/**
	 * Method that inserts the contentValues from a list or array
	 * 
	 * @param reportFailures
	 *            - true if insert failures should be reported to the cloud
	 */
	private int insertEntitlements(Uri insertUri, ContentValues[] valuesList,
			boolean reportFailures) {
		// Tries one bulk insert first and only falls back to per-row work when the provider
		// reports fewer rows than were given. The return value is the number of rows that ended up
		// stored, so callers can compare it with the array length.
		ContentResolver resolver = getResolver();
		int length = valuesList.length;

		int inserted = resolver.bulkInsert(insertUri, valuesList);
		if (DebugConfig.enabled) {
			Log.d(TAG, "insertEntitlements: inserted from list = "
					+ inserted + " uri  " + insertUri);
		}

		// A short bulk count restarts the tally at zero and retries every row, including rows the
		// bulk call may already have stored. For those rows the insert can return null and the
		// update below then counts them. For example, five rows with a bulk result of 3 are all
		// retried, and each counts once if its insert or its update succeeds.
		if (length != inserted) {
			inserted = 0;
			if (DebugConfig.enabled) {
				Log.d(TAG,
						"insertEntitlements: going to try and add one at a time since bulk insert failed for size = "
								+ length);
			}
			Uri uri;
			for (ContentValues values : valuesList) {
				uri = resolver.insert(insertUri, values);
				if (uri == null) {
					// getAsLong("profileId") is unboxed through toString, so every row reaching
					// this path must carry a profileId. The ean and profileId pair is the key used
					// to find the existing row when the insert is refused.
					String ean = values.getAsString("ean");
					String profileId = values.getAsLong("profileId")
							.toString();
					String[] selectionArgs = new String[] { ean, profileId };

					String selection = "ean =? AND profileId =?";

					if (DebugConfig.enabled) {
						Log.d(
								TAG,
								"insertEntitlements: inserted also failed...will try update for selection = "
										+ Arrays.toString(selectionArgs));
					}

					// A zero last_accessed_date is what newly built rows carry, so it is dropped
					// before the update to keep the stored date of an existing row instead of
					// resetting it to 0.
					if (values.containsKey("last_accessed_date")) {
						if (values.getAsLong("last_accessed_date") == 0) {
							values.remove("last_accessed_date");
						}
					}
					// The update goes to the same uri as the insert, so the row matched by ean and
					// profileId receives every remaining column, including luid, isEntitled and
					// time_added.
					int updated = resolver.update(insertUri, values, selection,
							selectionArgs);

					if (DebugConfig.enabled) {
						Log.d(
								TAG,
								"insertEntitlements: updated after insert failed returned = "
										+ updated);
					}
					// Only rows that neither insert nor update are reported, and only when the
					// caller asked for it. The cloud error needs the guid, which the host resolves
					// from the row's luid; without a guid the failure is just logged.
					if (updated <= 0) {
						if (reportFailures) {
							String luid = values
									.getAsString("luid");
							String guid = getHost().getGuidOf(luid);
							if (guid != null) {
								Log.d(TAG,
										"insertEntitlements:  insert & update failed for luid = "
												+ guid);
								reportLuidError(guid, SyncGPB.SyncAction.ADD);
							} else {
								Log.d(
										TAG,
										"insertEntitlements: cannot report error to cloud luid is null");
							}
						}
					} else {
						inserted++;
					}
				} else {
					inserted++;
				}
			}
		}
		return inserted;
	}

	/**
	 * Shared body for incoming adds, updates and conflicts. Each item is parsed, split per profile
	 * by getEntitlements into inserts and updates, and the combined lists are then written:
	 * inserts in bulk with failure reporting, updates one by one keyed on luid. Whether an item
	 * was sent as an add or an update does not matter here, because the luid snapshot decides
	 * which path each profile row takes.
	 */
	private void applyItems(List<SyncItem> syncItems, boolean videosOnly,
			boolean isAddition) {
		long elapsed = SystemClock.uptimeMillis();
		SyncHost host = getHost();
		ContentResolver resolver = getResolver();

		ArrayList inserts = new ArrayList();
		ArrayList updates = new ArrayList();

		// The snapshot is taken once for the whole batch, so every item is compared with the table
		// as it was before this batch. Two items in one batch with the same profile luid both see
		// the old value.
		Map<String, Integer> luidEntitledMap = getLuidEntitledMap();

		for (SyncItem item : syncItems) {
			if (DebugConfig.enabled) {
				Log.d(TAG, "processEntitlements: processing item with luid = " + item.getLuid());
			}

			try {
				EntitlementV1 entitlement = SyncGPB.EntitlementV1
						.parseFrom(item.getData());
				EntitlementBatch batch = getEntitlements(item.getLuid(),
						entitlement, videosOnly, luidEntitledMap);
				if (batch.inserts != null && batch.inserts.size() > 0) {
					inserts.addAll(batch.inserts);
				}
				if (batch.updates != null && batch.updates.size() > 0) {
					updates.addAll(batch.updates);
				}
			} catch (InvalidProtocolBufferException e) {
				if (DebugConfig.enabled) {
					Log.d(TAG,
							"processEntitlements caught exception when parsing EntitlementV1",
							e);
				}
				e.printStackTrace();
			}
		}

		int insertCount = 0;
		int insertSize = inserts.size();
		if (DebugConfig.enabled) {
			Log.d(TAG,
					"processEntitlements: processing added entitlements count = "
							+ insertSize
							+ "  PeldaVexStore.Docs.Entitlements.CONTENT_URI_SYNC_IN "
							+ ClientEntitlementUris.SYNC_IN_URI);
		}
		// The ArrayList is copied into a ContentValues array because insertEntitlements,
		// createVpsFromValues and host.bulkInsert all take arrays.
		if (insertSize > 0) {
			// do a bulk insert
			ContentValues[] list = new ContentValues[insertSize];
			for (int i = 0; i < insertSize; i++) {
				list[i] = (ContentValues) inserts.get(i);
			}
			insertCount = insertEntitlements(
					ClientEntitlementUris.SYNC_IN_URI, list, true);
			// During the initial sync no follow-up work is done for new rows. Afterwards video
			// batches get visual positions created for the new rows, and other batches are passed
			// to the host's bulkInsert.
			if (!host.isInitialSync()) {
				if (videosOnly) {
					createVpsFromValues(list);
				}else {
				    host.bulkInsert(list);
				}
			}
		}

		int updateCount = 0;
		int updateSize = updates.size();
		if (DebugConfig.enabled) {
			Log.d(TAG,
					"processEntitlements: processing updated entitlements count = "
							+ updateSize
							+ "  PeldaVexStore.Docs.Entitlements.CONTENT_URI_SYNC_IN "
							+ ClientEntitlementUris.SYNC_IN_URI);
		}
		// Each update matches on the per-profile luid only. A row that no longer exists updates
		// nothing, and that failure is reported to the cloud as an UPDATE error when the host can
		// resolve a guid.
		for (int i = 0; i < updateSize; i++) {
			ContentValues values = (ContentValues) updates.get(i);
			if (values != null) {
				String[] selectionArgs = new String[1];

				selectionArgs[0] = values.getAsString("luid");

				int updatedRows = resolver.update(
						ClientEntitlementUris.SYNC_IN_URI, values,
						"luid=?", selectionArgs);
				if (updatedRows <= 0) {
					Log.d(
							TAG,
							"processEntitlements: update of entitlement values for luid = "
									+ selectionArgs[0]
									+ " failed !!!!!!!!!!!!!!!");
					String guid = host.getGuidOf(selectionArgs[0]);
					if (guid != null) {
						reportLuidError(guid, SyncGPB.SyncAction.UPDATE);
					} else {
						Log.d(
								TAG,
								"processEntitlements: cannot report error to cloud for luid = "
										+ selectionArgs[0]
										+ " failed !!!!!!!!!!!!!!!");
					}
				} else {
					updateCount++;
					if (DebugConfig.enabled) {
						Log.d(
								TAG,
								"processEntitlements: updated entitlement values for luid = "
										+ selectionArgs[0]);
					}
				}
			}
		}

		// The category is marked synced only when at least one row was inserted or updated. A
		// batch whose profile entitlements all matched the snapshot leaves the synced flag
		// untouched.
		if (insertCount > 0 || updateCount > 0) {
			elapsed = SystemClock.uptimeMillis() - elapsed;
			if (DebugConfig.enabled) {
				Log.d(TAG, "processEntitlements: inserted = "
						+ insertCount + " updated= " + updateCount
						+ " deleted = 0 so setting category synced"
						+ ", elapsed = " + elapsed);
			}

			host.setCategorySynced(SyncGPB.SyncCategoryType.ENTITLEMENT
					.getNumber());
		}
	}

	/**
	 * Logs the backlog flag and delegates to applyItems. It returns true for every batch, whatever
	 * the individual inserts did, so failures surface only through per-row error reports.
	 */
	private boolean applyAddedItems(List<SyncItem> syncItems,
			boolean backlogRemaining, boolean videosOnly) {
		if (DebugConfig.enabled) {
			Log.d(TAG, syncItems.size()
					+ " added items to process...continuationRequired = "
					+ backlogRemaining);
		}
		applyItems(syncItems, videosOnly, true);

		return true;
	}

	/**
	 * Deletes every local row of each incoming luid. continuationRequired and videosOnly do not
	 * change what is deleted, and the method returns true even when no row matched.
	 */
	private boolean applyDeletedItems(List<SyncItem> syncItems,
			boolean continuationRequired, boolean videosOnly) {
		ContentResolver resolver = getResolver();
		// The backslash ESCAPE makes the underscore in the LIKE pattern literal. Without it, _
		// would match any single character, and luid 123 would also remove rows such as 1234.
		for (SyncItem item : syncItems) {
			if (DebugConfig.enabled) {
				Log.d(TAG, "deleting items that have in their luid: "
						+ item.getLuid());
			}
			// The luid itself or the luid followed by an underscore is matched, so one incoming luid removes the rows of
			// every profile built from it. For example, 123 matches 123_7 and 123_8.
			long deleted = resolver.delete(ClientEntitlementUris.SYNC_IN_URI,
					"luid = ? OR luid LIKE ? ESCAPE '\\'",
					new String[] { item.getLuid(), item.getLuid() + "\\_%" });
			// A miss is only logged. The item still counts as processed and the loop moves on to
			// the next luid.
			if (deleted <= 0) {
				Log.d(TAG,
						"CP could not find item to delete !!!!!!!!!!!!!!!!!");
			} else {
				if (DebugConfig.enabled) {
					Log.d(TAG, "deleted rows = " + deleted);
				}
			}
		}
		return true;
	}

	/**
	 * Same path as adds: applyItems decides per profile whether a row is inserted or updated, so
	 * an update for a profile with no local row becomes an insert.
	 */
	private boolean applyUpdatedItems(List<SyncItem> syncItems,
			boolean continuationRequired, boolean videosOnly) {
		if (DebugConfig.enabled) {
			Log.d(TAG, syncItems.size()
					+ " updated items to process...continuationRequired = "
					+ continuationRequired);
		}

		applyItems(syncItems, videosOnly, false);
		return true;
	}

	/**
	 * Sets the entitled state of one product for one profile, creating the row when possible. Only
	 * the first product matching the ean is used. When the insert throws or returns null, the
	 * existing row's isEntitled is changed instead. When no product matches the ean, nothing is
	 * written.
	 */
	public static void updateEntitlementsForEan(ContentResolver resolver,
			long profileId, String ean, int setEntitled) {

		if (DebugConfig.enabled) {
			Log.d(
					TAG,
					"updateEntitlementsForEAN called for ean = "
							+ ean
							+" profileId = "
							+ profileId
							+" isEntitled = "
							+ setEntitled
					);

		}

		String[] projection = new String[]{
				"locker_delivery_id", "product_type",
				"ean" };

		// Cursor columns follow the projection order: 0 is locker_delivery_id, 1 is product_type
		// and 2 is ean.
		Cursor cursor = resolver.query(ProductUris.LOCKER_PRODUCTS_URI, projection, "ean=?",
				new String[]{ ean }, null);

		Uri uri = null;

		if (cursor != null) {

			if (cursor.moveToFirst()) {
				ContentValues values = new ContentValues();

				values.put("isEntitled", setEntitled );
				values.put("locker_delivery_id",
						cursor.getLong(0));
				values.put("product_type", cursor.getInt(1));
				values.put("ean", cursor.getString(2));
				values.put("profileId", profileId);

				// The luid is the delivery id and the profile id joined by an underscore, for
				// example delivery 42 and profile 7 give 42_7. This is the same shape that
				// applyDeletedItems matches with its underscore pattern.
				values.put("luid",
						cursor.getString(0) + "_" + profileId);
				// New rows start with no access date and no added time, so they carry zeros
				// instead of the current time.
				values.put("last_accessed_date", 0);
				values.put("time_added", 0l);

				// Throwables from the insert are caught so that a provider error still reaches the
				// update fallback below, with uri left null.
				try {
					Uri insertUri = ClientEntitlementUris.SYNC_IN_URI;
					uri = resolver.insert(insertUri, values);
					if (DebugConfig.enabled) {
						Log.d(
								TAG,
								"createEntitlementsForEAN: inserted uri = "
										+ uri
										+ "  PeldaVexStore.Docs.Entitlements.CONTENT_URI_SYNC_IN "
										+ insertUri);
					}
				} catch (Throwable th) {

					Log.d(TAG,
							"createEntitlementsForEAN: caught throwable on trying to insert entitlement",
							th);
				}
				if(uri == null) {
					// insert failed, update the existing record instead
					updateEntitlementRecordForEan(resolver, profileId, ean, setEntitled);
				}
			}
			cursor.close();
		} else {
			Log.d(TAG,
					"createEntitlementsForEAN: query for ean = " + ean
							+ " returned null cursor");
		}
	}

	/**
	 * Update entitlement status for ean/profile.
	 */
	public static void updateEntitlementRecordForEan(ContentResolver resolver,
			long profileId, String ean, int setEntitled) {
		if (DebugConfig.enabled) {
			Log.d(
					TAG,
					"updateEntitlementsRecordForEAN called for ean = "
							+ ean + " profileId = " + profileId + " isEntitled = "
							+ setEntitled);
		}

		// Only isEntitled is written, so every other column of the matching rows keeps its value.
		// The update runs against ENTITLEMENT_UPDATE_URI and matches every row with that ean and
		// profile.
		ContentValues values = new ContentValues();

		values.put("isEntitled", setEntitled);
		try {
			int updatedRows = resolver.update(
					ClientEntitlementUris.ENTITLEMENT_UPDATE_URI,
					values,
					"ean=? and profileId=?", new String[]{ ean, Long.toString(profileId) });
			if (DebugConfig.enabled) {
				Log.d(TAG, "updateEntitlementsRecordForEAN: updatedRows "
						+ updatedRows);
			}
		} catch (Throwable th) {

			Log.d(
					TAG,
					"updateEntitlementsRecordForEAN: caught throwable on trying to update entitlement",
					th);
		}
	}

	/**
	 * Method that determines whether or not a Visual position has already been
	 * synced for given EAN
	 */
	private boolean vpExists(String ean, long profileId) {
		int count = 0;
		ContentResolver resolver = getResolver();
		// The ean is quoted by sqlEscapeString because it is put straight into the where clause,
		// while profileId is a long and is appended as digits.
		String where = "ean = "
				+ DatabaseUtils.sqlEscapeString(ean)
				+ " AND profileId = "
				+ profileId;
		Cursor cursor = resolver.query(SyncUris.VP_URI,
				new String[] { "count(*) AS count" }, where, null, null);

		if (cursor != null) {
			// A null cursor or an empty result leaves count at 0, so a failed query reads as no
			// existing position and the callers will build one.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		Log.d(TAG, "vpExists: ean = " + ean + " profileId = " + profileId
				+ ", count: " + count);
		return count > 0;
	}

	static String getTag() {
		return TAG;
	}

	/**
	 * Marks a delivery id as pending a resolution for one profile, creating the set for that
	 * profile on first use. The long profileId is boxed to Long, the same key type
	 * removePendingLuid looks up.
	 */
	private void addLuidToProfile(String luid, long profileId) {
		HashSet luids = (HashSet) luidsByProfile.get(profileId);
		if (luids == null) {
			luids = new HashSet();
			luidsByProfile.put(profileId, luids);

		}
		luids.add(luid);
	}

	/**
	 * Appends one ProfileEntitlementV1 built from the cursor's current row: its profileId and
	 * whether isEntitled equals 1. It reads the static column indexes, so createEntitlementBuilder
	 * must have cached them from a cursor with the same columns before this runs.
	 */
	private SyncGPB.EntitlementV1.Builder addProfileEntitlement(
			SyncGPB.EntitlementV1.Builder entitlementBuilder, Cursor cursor) {
		SyncGPB.ProfileEntitlementV1.Builder profileEntitlementBuilder = SyncGPB.ProfileEntitlementV1
				.newBuilder();

		if (DebugConfig.enabled) {
			Log.d(TAG, "addProfileEntitlement: adding profile entitlement for profileId = "
							+ cursor.getLong(profileIdColumnIndex)
							+ " isActive = "
							+ cursor.getInt(isEntitledColumnIndex));
		}

		profileEntitlementBuilder.setProfileId(cursor
				.getLong(profileIdColumnIndex));
		profileEntitlementBuilder
				.setIsActive(cursor.getInt(isEntitledColumnIndex) == 1);

		entitlementBuilder.addProfileEntitlement(profileEntitlementBuilder);
		return entitlementBuilder;
	}

	/**
	 * Returns size question marks separated by commas for an IN clause, for example 3 gives ?,?,?.
	 * A size of 0 or less still yields a single ?, because the loop does not run and the last ? is
	 * always appended.
	 */
	private static String buildPlaceholders(int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size - 1; i++) {
			sb.append("?,");
		}
		sb.append("?");
		return sb.toString();
	}

	/**
	 * Starts an EntitlementV1 from the cursor's current row with its delivery id and ean, and adds
	 * that row as the first profile entitlement. Further rows for the same delivery id are added
	 * by the caller through addProfileEntitlement.
	 */
	private SyncGPB.EntitlementV1.Builder createEntitlementBuilder(Cursor cursor) {
		SyncGPB.EntitlementV1.Builder entitlementBuilder = SyncGPB.EntitlementV1
				.newBuilder();

		// The column indexes are static and filled only once, on the first call, so every later
		// cursor is read with the positions of that first cursor and must share its column layout.
		if (luidColumnIndex == -1) {
			cacheColumnIndexes(cursor);
		}

		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementBuilder: creating new builder for deliveryId = "
							+ cursor.getLong(deliveryIdColumnIndex)
							+ " ean = "
							+ cursor.getString(eanColumnIndex));
		}
		entitlementBuilder.setDeliveryId(cursor
				.getLong(deliveryIdColumnIndex));
		entitlementBuilder.setEan(cursor.getString(eanColumnIndex));

		return addProfileEntitlement(entitlementBuilder, cursor);
	}

	/**
	 * Builds one entitlement row from an EntitlementInfo. isEntitled follows ProfileHelper's
	 * current-profile check at the time of the call, and luid comes from the host's lookupLuid for
	 * the delivery id and profile. Outside the initial sync, and outside the initial video sync
	 * for the video types, time_added is the current time in seconds.
	 */
	private ContentValues createEntitlementValues(SyncHost syncHost,
			EntitlementInfo info, boolean isInitialSync,
			boolean isInitialVideoSync, boolean isCurrentProfileAllowed) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementValues: info.m_deliveryId = "
							+ info.m_deliveryId
							+ " info.m_ean = " + info.m_ean);
		}

		ContentValues values = new ContentValues();

		values.put("isEntitled", 
				ProfileHelper.isCurrentProfileAllowed(getContext()) ? 1 : 0);	        

		values.put("product_type", info.m_productType);
		values.put("locker_delivery_id", info.m_deliveryId);
		values.put("ean", info.m_ean);
		values.put("profileId", info.m_profileId);
		values.put("luid", syncHost.lookupLuid(String.valueOf(info.m_deliveryId),
				info.m_profileId));
		values.put("last_accessed_date", info.m_lastAccessedSecs);
		// video product types (5, 6) get no added time during the initial video sync
		if (isInitialSync
				|| (isInitialVideoSync && (info.m_productType == 5 || info.m_productType == 6))) {
			values.put("time_added", 0L);
		} else {
			values.put("time_added", System
					.currentTimeMillis() / 1000);
		}
		return values;
	}

	/**
	 * Builds up to size rows for profileId from the product-type, delivery-id and ean columns of
	 * cursor, starting at its first row. The array always has size slots, so a cursor with fewer
	 * rows leaves the trailing slots null.
	 */
	private ContentValues[] createEntitlementValuesForProfile(Cursor cursor,
			long profileId, SyncHost syncHost, int size, boolean isInitialSync,
			boolean isInitialVideoSync) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementValuesForProfile: called for profileId = "
					+ profileId + " of size = " + size);
		}
		int currentSize = 0;
		ContentValues[] list = new ContentValues[size];
		// moveToFirst restarts at row 0 of whatever cursor is passed, so createEntitlements pages
		// by handing in a freshly re-queried cursor rather than by continuing one cursor.
		if (cursor.moveToFirst()) {
			ContentValues values;
			do {
				values = new ContentValues();

				// Column order follows the copy query in createEntitlements: 0 product_type, 1
				// locker_delivery_id, 2 ean.
				int productType = cursor.getInt(0);

	            values.put("isEntitled", 
	            		ProfileHelper.isCurrentProfileAllowed(getContext()) ? 1 : 0);	        

				values.put("product_type", productType);
				values.put("locker_delivery_id",
						cursor.getLong(1));
				values.put("ean", cursor.getString(2));
				values.put("profileId", profileId);
				// Unlike the other builders, the luid here comes from the host's
				// getLuidForProfile, given the delivery id as a long.
				values.put("luid",
						syncHost.getLuidForProfile(cursor.getLong(1), profileId));
				values.put("last_accessed_date", 0);
				if (isInitialSync
						|| (isInitialVideoSync && (productType == 5 || productType == 6))) {
					values.put("time_added", 0L);
				} else {
					values.put("time_added",
							System.currentTimeMillis() / 1000);
				}

				list[currentSize++] = values;
				// Stopping at size keeps the loop inside the array. A cursor with 600 rows and a
				// size of 250 yields only its first 250 rows.
				if (currentSize == size) {
					if (DebugConfig.enabled) {
						Log.d(TAG,
								"createEntitlementValuesForProfile: stopping after size = "
										+ size);
					}
					break;
				}
			} while (cursor.moveToNext());

		}
		return list;
	}

	
	/**
	 * Inserts an entitled row for profileId for every product that matches the bundled selection,
	 * all in one bulk insert. Returns the bulk insert count, or 0 when the query gives no cursor.
	 */
	public static int createEntitlementsForBundledProducts(SyncHost syncHost,
			ContentResolver resolver, long profileId,
			boolean includeAllBundled) {
		int insertedCount = 0;

		String[] projection = new String[]{
				"ean", "locker_delivery_id",
				"product_type" };

		String where;
		// The two selections differ only in the extra ean exclusion, which is applied when
		// includeAllBundled is false.
		if (!includeAllBundled) {
			where = "productSubTypeCode ='B0'"
					+ " AND isHidden = 0" +
					" AND ean NOT IN (-1004)";
		} else {
			where = "productSubTypeCode ='B0'"
					+ " AND isHidden = 0";
		}

		Cursor bundledProductCursor = resolver.query(ProductUris.LOCKER_PRODUCTS_URI,
				projection, where, null, null);

		if (bundledProductCursor != null) {
			int size = bundledProductCursor.getCount();
			if (DebugConfig.enabled) {
				Log.d(TAG,
						"createEntitlementsForBundledProducts: bundled products cursor count = "
								+ size);
			}
			// The array is sized from getCount before iterating, and every row fills exactly one
			// slot, so no slot is left null.
			ContentValues[] list = new ContentValues[size];
			ContentValues values = null;
			int i = 0;
			if (bundledProductCursor.moveToFirst()) {
				do {
					values = new ContentValues();

					values.put("isEntitled", 1);
					values.put("product_type",
							bundledProductCursor.getInt(2));
					values.put("locker_delivery_id",
							bundledProductCursor.getLong(1));
					values.put("ean",
							bundledProductCursor.getString(0));
					values.put("profileId", profileId);
					// Column 1 is locker_delivery_id read as a string, the same key the other
					// static helpers pass to lookupLuid.
					values.put("luid", syncHost.lookupLuid(bundledProductCursor.getString(1), profileId));
					values.put("last_accessed_date", 0L);
					values.put("time_added", 0l);

					list[i++] = values;
				} while (bundledProductCursor.moveToNext());
			}
			bundledProductCursor.close();
			// The cursor is closed before the insert because the rows have already been copied
			// into the array.
			insertedCount = resolver.bulkInsert(ClientEntitlementUris.SYNC_IN_URI, list);
			if (DebugConfig.enabled) {
				Log.d(
						TAG,
						"createEntitlementsForBundledProducts: inserted = "
								+ insertedCount);
			}
		} else {
			if (DebugConfig.enabled) {
				Log.d(TAG,
						"createEntitlementsForBundledProducts: cursor for bundled products is null !!!!!!!!!!!!!!!!!!!!!!!");
			}
		}

		return insertedCount;
	}

	/**
	 * Creates one entitled row for one profile from the first product matching the ean. There is
	 * no update fallback, so a refused insert or a thrown error leaves the table unchanged apart
	 * from the log entry.
	 */
	public static void createEntitlementsForEan(SyncHost syncHost,
			ContentResolver resolver, long profileId, String ean,
			boolean isNewProfile) {
		if (DebugConfig.enabled) {
			Log.d(
					TAG,
					"createEntitlementsForEAN called for ean = " + ean
							+ " profileId = " + profileId + " makeNew = "
							+ isNewProfile
							+ " spf.MediaStore.Docs.Products.CONTENT_URI_CLIENT "
							+ ProductUris.LOCKER_PRODUCTS_URI);
		}

		String[] projection = new String[]{
				"locker_delivery_id", "product_type",
				"ean" };

		Cursor cursor = resolver.query(ProductUris.LOCKER_PRODUCTS_URI, projection, "ean=?",
				new String[]{ ean }, null);

		if (cursor != null) {

			ContentValues values;
			if (cursor.moveToFirst()) {
				values = new ContentValues();
				values.put("isEntitled", 1);
				values.put("locker_delivery_id",
						cursor.getLong(0));
				values.put("product_type", cursor.getInt(1));
				values.put("ean", cursor.getString(2));
				values.put("profileId", profileId);
				values.put("luid",
						syncHost.lookupLuid(cursor.getString(0), profileId));
				values.put("last_accessed_date", 0);
				// isNewProfile decides time_added: the current time in seconds for a new profile,
				// otherwise 0.
				if (isNewProfile) {
					values.put("time_added", System
							.currentTimeMillis() / 1000);
				} else {
					values.put("time_added", 0l);
				}
				Uri uri = null;

				try {
					Uri insertUri = ClientEntitlementUris.SYNC_IN_URI;
					uri = resolver.insert(insertUri, values);
					if (DebugConfig.enabled) {
						Log.d(
								TAG,
								"createEntitlementsForEAN: inserted uri = "
										+ uri
										+ "  PeldaVexStore.Docs.Entitlements.CONTENT_URI_SYNC_IN "
										+ insertUri);
					}
				} catch (Throwable th) {

					Log.d(TAG,
							"createEntitlementsForEAN: caught throwable on trying to insert entitlement",
							th);
				}
			}
			cursor.close();
		} else {
			Log.d(TAG,
					"createEntitlementsForEAN: query for ean = " + ean
							+ " returned null cursor !!!!!!!!!!!!!!!");
		}
	}

	/**
	 * Creates one entitled row per profile in cursor for the first product that matches the ean.
	 * Column 0 of cursor must be the profileId. The cursor belongs to the caller, which closes it,
	 * and this method moves its position.
	 */
	public static void createEntitlementsForEanCursor(SyncHost syncHost,
			ContentResolver resolver, Cursor cursor, String ean,
			boolean isNewProfile) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementsForEAN called for ean = " + ean);
		}

		if (cursor != null) {
			int profileCount = cursor.getCount();

			if (DebugConfig.enabled) {
				Log.d(
						TAG,
						"createEntitlementsForEAN: cursor for profiles has count = "
								+ profileCount);
			}
			// An empty profile cursor skips the product query entirely, so nothing is read or
			// written.
			if (profileCount > 0) {
				String[] projection = new String[]{ "locker_delivery_id",
						"product_type", "ean" };

				Cursor eanCursor = resolver.query(ProductUris.LOCKER_PRODUCTS_URI,
						projection, "ean=?", new String[]{ ean },
						null);
				if (eanCursor != null) {

					if (eanCursor.moveToFirst()) {
						ContentValues values = null;
						// The array has one slot per profile, and i counts the slots filled, which
						// the insert loop uses as its bound.
						ContentValues[] list = new ContentValues[profileCount];
						int i = 0;
						if (cursor.moveToFirst()) {
							do {
								long profileId = cursor.getLong(0);

								if (DebugConfig.enabled) {
									Log.d(
											TAG,
											"createEntitlementsForEAN: got profileId = "
													+ profileId);
								}

								values = new ContentValues();
								values.put("isEntitled", 1);
								values.put("locker_delivery_id",
										eanCursor.getLong(0));
								values.put("product_type",
										eanCursor.getInt(1));
								values.put("ean",
										eanCursor.getString(2));
								values.put("profileId", profileId);
								values.put("luid", syncHost.lookupLuid(eanCursor.getString(0), profileId));
								values.put("last_accessed_date", 0);
								if (isNewProfile) {
									values.put(
											"time_added",
											System.currentTimeMillis() / 1000);
								} else {
									values.put(
											"time_added",
											0l);
								}
								list[i++] = values;
							} while (cursor.moveToNext());
						}

						if (DebugConfig.enabled) {
							Log.d(
									TAG,
									"createEntitlementsForEAN: created ent records count = "
											+ i);
						}

						Uri uri = null;
						// Rows are inserted one at a time so that a thrown error for one profile
						// is logged and the remaining profiles are still inserted.
						for (int x = 0; x < i; x++) {

							try {
								Uri insertUri = ClientEntitlementUris.SYNC_IN_URI;
								uri = resolver.insert(insertUri, list[x]);
								if (DebugConfig.enabled) {
									Log.d(
											TAG,
											"createEntitlementsForEAN: inserted uri = "
													+ uri);
								}
							} catch (Throwable th) {

								Log.d(
										TAG,
										"createEntitlementsForEAN: caught throwable on trying to insert entitlement",
										th);
							}
						}
					}
					eanCursor.close();
				} else {
					Log.d(
							TAG,
							"createEntitlementsForEAN: query for ean = " + ean
									+ " returned null cursor !!!!!!!!!!!!!!!");
				}
			}

		} else {
			Log.d(TAG,
					"createEntitlementsForEAN: cursor for profiles is null !!!!!!!!!!!!!!!");
		}
	}

	/**
	 * Like createEntitlementsForEanCursor but for several eans. Every product row matching any ean
	 * gets one row per profile in cursor. Column 0 of cursor must be the profileId, and the caller
	 * keeps ownership of it.
	 */
	public static void createEntitlementsForEanList(SyncHost syncHost,
			ContentResolver resolver, Cursor cursor, String[] eanList,
			boolean isNewProfile) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementsForEAN called for array of ean = "
							+ eanList);
		}

		if (cursor != null) {
			int profileCount = cursor.getCount();

			if (DebugConfig.enabled) {
				Log.d(
						TAG,
						"createEntitlementsForEAN: cursor for profiles has count = "
								+ profileCount);
			}
			if (profileCount > 0) {
				String[] projection = new String[]{ 
						"locker_delivery_id",
						"product_type", "ean" };

				// One placeholder per ean keeps the eans as bound arguments, for example two eans
				// give ean IN (?,?) with the array as selectionArgs.
				Cursor eanCursor = resolver.query(ProductUris.LOCKER_PRODUCTS_URI,
						projection,
						"ean IN (" + buildPlaceholders(eanList.length) + ")", 
						eanList,	null);
				
				if (eanCursor != null) {

					if (eanCursor.moveToFirst()) {
						do {
							ContentValues values = null;

							int i = 0;

							// The profile cursor is rewound for each product, so two matching
							// products and three profiles give two bulk inserts of three rows
							// each.
							if (cursor.moveToFirst()) {
								ContentValues[] list = new ContentValues[profileCount];

								do {
									long profileId = cursor.getLong(0);

									if (DebugConfig.enabled) {
										Log.d(
												TAG,
												"createEntitlementsForEAN: got profileId = "
														+ profileId);
									}

									values = new ContentValues();
									values.put("isEntitled", 1);
									values.put("locker_delivery_id",
											eanCursor.getLong(0));
									values.put("product_type",
											eanCursor.getInt(1));
									values.put("ean",
											eanCursor.getString(2));
									values.put("profileId",
											profileId);
									values.put("luid", syncHost.lookupLuid(eanCursor.getString(0), profileId));
									
									values.put("last_accessed_date", 0);
									if (isNewProfile) {
										values.put(
												"time_added",
												System.currentTimeMillis() / 1000);
									} else {
										values.put(
												"time_added",
												0l);
									}
									list[i++] = values;
								} while (cursor.moveToNext());

								if (DebugConfig.enabled) {
									Log.d(
											TAG,
											"createEntitlementsForEAN: created ent records count = "
													+ i);
								}

								// The bulk insert runs once per product, and its count is only
								// logged, not returned.
								int insertCount = resolver.bulkInsert(
										ClientEntitlementUris.SYNC_IN_URI, list);

								if (DebugConfig.enabled) {
									Log.d(
											TAG,
											"createEntitlementsForEAN: inserted count = "
													+ insertCount);
								}
							}

						} while (eanCursor.moveToNext());
					}
					eanCursor.close();
				} else {
					Log.d(
							TAG,
							"createEntitlementsForEAN: query for eanList = " + eanList
									+ " returned null cursor !!!!!!!!!!!!!!!");

				}
			}

		} else {
			Log.d(TAG,
					"createEntitlementsForEAN: cursor for profiles is null !!!!!!!!!!!!!!!");
		}
	}

	/**
	 * Gives every profile in the profile table a row for the fixed ean passed below, with
	 * time_added 0.
	 */
	public static void createEntitlementsForLibrary(SyncHost syncHost,
			ContentResolver resolver) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementsForLibrary called");
		}
		Cursor cursor = resolver.query(ProfileUris.CLIENT_URI, new String[]{ "profileId" },
				null, null, null);
		// The helper does not close the cursor it is given, so it is closed here after use; a null
		// cursor is passed through and only logged by the helper.
		createEntitlementsForEanCursor(syncHost, resolver, cursor,
				"-1011", false);
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Single-profile form of createEntitlementsForLibrary, using the same fixed ean and time_added
	 * 0.
	 */
	public static void createEntitlementsForLibraryProfile(SyncHost syncHost,
			ContentResolver resolver, long profileId) {
		if (DebugConfig.enabled) {
			Log.d(TAG,
					"createEntitlementsForLibrary called: profileId = "
							+ profileId);
		}
		createEntitlementsForEan(syncHost, resolver, profileId,
				"-1011", false);
	}

	
    /**
     * Gives every profile whose type is not 2 rows for three fixed eans: the first with time_added
     * 0 and the other two with the current time.
     */
    public static void createEntitlementsForNewApps(SyncHost syncHost,
            ContentResolver resolver) {

        if (DebugConfig.enabled) {
            Log.d(TAG, "createEntitlementsForNewNickelApps called");
        }
        Cursor cursor = resolver.query(ProfileUris.CLIENT_URI,
                new String[]{
                        "profileId"
                },
                "type NOT IN (2)",
                null,
                null);
        createEntitlementsForEanList(syncHost, resolver, cursor,
                new String[]{"-1015"},
                false);

        // The same profile cursor serves both calls, which works because
        // createEntitlementsForEanList rewinds it with moveToFirst for each product.
        createEntitlementsForEanList(syncHost, resolver, cursor,
                new String[]{"-1016", "-1017"},
                true);

        if (cursor != null) {
            cursor.close();
        }

    }	
	
	/**
	 * Gives every profile whose type is not 2 a row for the fixed ean passed below, with
	 * time_added 0.
	 */
	public static void createEntitlementsForSettings(SyncHost syncHost,
			ContentResolver resolver) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementsForSettings called");
		}
		Cursor cursor = resolver.query(ProfileUris.CLIENT_URI,
			new String[]{ 
				"profileId"
			},
			"type NOT IN (2)",
			null,
			null);
		createEntitlementsForEanCursor(syncHost, resolver, cursor,
				"-1013", false);
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Create shop entitlements for non-dependent profiles and any dependent
	 * profiles that have shop permissions
	 */
	public static void createEntitlementsForShop(SyncHost syncHost,
			ContentResolver resolver) {
		Log.d(TAG, "createEntitlementsForShop called");
		// The first pass covers every profile whose type is not 2, with the same helper and
		// time_added 0.
		Cursor cursor = resolver.query(ProfileUris.CLIENT_URI,
				new String[]{ "profileId" },
				"type NOT IN (2)",
				null,
				null);
		createEntitlementsForEanCursor(syncHost, resolver, cursor,
				"-1012", false);
		if (cursor != null) {
			cursor.close();
		}
		// The second pass walks the type 2 profiles one by one, because each one needs its own
		// permission lookup.
		cursor = resolver.query(ProfileUris.CLIENT_URI,
				new String[]{ "profileId" },
				"type=?",
				new String[]{ String.valueOf(2) },
				null);
		if (cursor != null) {
			if (DebugConfig.enabled) {
				Log.d(TAG,
						"cursor for dependent profiles returned count = "
								+ cursor.getCount());
			}
			if (cursor.moveToFirst()) {
				do {
					long profileId = cursor.getLong(0);

					if (DebugConfig.enabled) {
						Log.d(
								TAG,
								"createEntitlementsForShop: found dependent profile id = "
										+ profileId);
					}

					// The shop column of the permissions row must equal exactly 1. Any other
					// value, a missing row or a null cursor gives the profile no row.
					Cursor dependentCursor = resolver.query(
							ProfileUris.PROFILE_PERMISSIONS_URI,
							new String[]{"shop"},
							"profileId=?",
							new String[]{String.valueOf(profileId)}, null);
					if (dependentCursor != null && dependentCursor.moveToFirst()) {
						if (DebugConfig.enabled) {
							Log.d(
									TAG,
									"createEntitlementsForShop: Shop permission for dependent profile with id = "
											+ profileId
											+ " is = "
											+ dependentCursor.getInt(0));
						}
						if (dependentCursor.getInt(0) == 1) {
							if (DebugConfig.enabled) {
								Log.d(
										TAG,
										"createEntitlementsForShop: calling createEntitlementsForEAN since dependent profile is permitted to Shop");
							}
							// dependent profile is allowed to access Shop
							Cursor dependentProfileCursor = resolver
									.query(ProfileUris.CLIENT_URI,
											new String[]{
											"profileId" },
											"profileId=?",
											new String[]{ String
													.valueOf(profileId) },
											null);

							// A cursor of just this profile's id lets the per-profile-cursor
							// helper be reused for a single profile.
							createEntitlementsForEanCursor(syncHost,
									resolver, dependentProfileCursor,
									"-1012",
									false);
							if (dependentProfileCursor != null) {
								dependentProfileCursor.close();
							}
						}
					} else {
						Log.d(
								TAG,
								"createEntitlementsForShop: cursor for shop permission returned false for moveToNext !!!!!!!!!!!!!!!!!!!!");
					}
					if (dependentCursor != null) {
						dependentCursor.close();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else {
			Log.d(TAG,
					"createEntitlementsForShop: query for dependent profiles returned null cursor !!!!!!!!!!!!!!!!!!!!");
		}

	}

    /**
     * Single-profile form of the first pass of createEntitlementsForShop. No type or permission
     * check is made here, so the caller decides whether the profile qualifies.
     */
    public static void createEntitlementsForShopProfile(SyncHost syncHost,
			ContentResolver resolver, long profileId) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createEntitlementsForShop called: profileId = "
					+ profileId);
		}
		createEntitlementsForEan(syncHost, resolver, profileId,
				"-1012", false);
	}

	/**
	 * A null or empty value, 1 or true counts as entitled, and anything else does not. The test is
	 * case sensitive, so TRUE and 0 both post false.
	 */
	public static void setEntitlementFlag(long profileId, String value) {

		int intValue = TextUtils.isEmpty(value) || "1".equals(value)
				|| "true".equals(value) ? 1 : 0;

		SideloadManager manager = SideloadManager.getInstance();
		manager.postProfileEntitlement(profileId, intValue == 1);

	}

	/**
	 * Reads profileId and ean from an entitlement row and hands them to createVpValuesForEan, so
	 * the result is null when a position already exists.
	 */
	private ContentValues createVpValuesFromValues(ContentValues values) {
		return createVpValuesForEan(values.getAsLong("profileId"),
				values.getAsString("ean"));
	}

	/**
	 * Same existence check and value building as createVpValuesForEan, taking its profile and ean
	 * from an EntitlementInfo.
	 */
	private ContentValues createVpValuesFromInfo(EntitlementInfo info) {
		long profileId = info.m_profileId;
		String ean = info.m_ean;

		if (DebugConfig.enabled) {
			Log.d(
					TAG,
					"createVPValues: checking if VP already exists for ean = "
							+ ean + " profileId = " + profileId);
		}
		if (!vpExists(ean, profileId)) {
			return BaseSyncAdapter.buildPositionValues(ean, profileId,
					getFulfillmentEan(ean));
		}
		return null;
	}

	/**
	 * Returns true only when the luid was pending for that profile and has now been removed.
	 * processConflictAcks2 reads a false result as the first conflict for this pair.
	 */
	private boolean removePendingLuid(String luid, long profileId) {
		boolean removed = false;

		HashSet luids = (HashSet) luidsByProfile.get(profileId);
		if (luids != null) {
			removed = luids.remove(luid);
			if (luids.isEmpty()) {
				luidsByProfile.remove(profileId);
			}
		}
		return removed;
	}
	

    /**
     * Collects the rows one incoming entitlement produces. updates holds rows whose profile luid
     * is already in the snapshot, and inserts holds the rest.
     */
    private class EntitlementBatch {
        ArrayList inserts = new ArrayList();
        ArrayList updates = new ArrayList();
    }	

	

	/**
	 * Rewrites the luid of every locally added row that still lacks an underscore to the host's
	 * per-profile luid and marks it entitled. It returns null on every path, so no add items are
	 * produced. The rewritten rows stay in the adds query, whose delivery ids gatherUpdatedItems
	 * collects first.
	 */
	private List<SyncItem.Builder> gatherAddedLuids(boolean videosOnly) {
		if (DebugConfig.enabled) {
			Log.d(TAG,
					"gatherOutgoingAdds: updating LUID & isEntitled values...items will be sent as UPDATES");
		}
		SyncHost host = getHost();

		ContentResolver resolver = getResolver();
		ContentValues values;

		Cursor cursor = null;
		try {
			// The selection limits the query to video or non-video product types and excludes
			// delivery id 0.
			String selection = buildEntitlementSelection(videosOnly);
			String[] projection = new String[]{
					"luid",
					"locker_delivery_id",
					"profileId" };

			cursor = resolver.query(ClientEntitlementUris.SYNC_OUT_ADDS_URI,
					projection, selection, null, null);
		} catch (Throwable th) {
			Log.d(TAG,
					"gatherOutgoingAdds: query Exception!!!!!!!!!!!!!!!!", th);
		}

		// A failed query and an empty result are treated alike: the cursor is closed when present
		// and nothing is rewritten.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			if (DebugConfig.enabled) {
				Log.d(TAG,
						"gatherOutgoingAdds - no items found in ADDED state");
			}
			return null;
		}

		if (DebugConfig.enabled) {
			Log.d(TAG, "gatherOutgoingAdds - found " + cursor.getCount()
					+ " items in ADDED state");
		}

		if (cursor.moveToFirst()) {
			do {
				values = new ContentValues(1);
				String luidValue = cursor.getString(0);

				if (DebugConfig.enabled) {
					Log.d(TAG,
							"gatherOutgoingAdds: found ADD item with luid value = "
									+ luidValue);
				}

				// luids that already contain an underscore are not updated
				if (luidValue.contains("_")) {
					if (DebugConfig.enabled) {
						Log.d(TAG,
								"gatherOutgoingAdds: skipping item with luidValue "
										+ luidValue
										+ " already has _ in it");
					}
				} else {
					// The new luid comes from the delivery id and profile columns. Because the
					// skip test above looks for an underscore, each row is rewritten at most once,
					// provided lookupLuid returns a luid that contains one.
					values.put(
							"luid",
							host.lookupLuid(cursor.getString(1),
									cursor.getLong(2)));
					values.put("isEntitled", 1);

					int updatedRows = resolver.update(
							ClientEntitlementUris.ENTITLEMENT_UPDATE_URI, values,
							"luid=?", new String[] { luidValue });
					// A failed update is only logged, and the row keeps its old luid until the
					// next pass retries it.
					if (updatedRows <= 0) {
						Log.d(TAG,
								"gatherOutgoingAdds: update of LUID = "
										+ luidValue + " failed - wont be sent to Cloud !!!!!!!!!!!!!!!!");
					} else {
						if (DebugConfig.enabled) {
							Log.d(
									TAG,
									"gatherOutgoingAdds: updated item and set isEntitled to 1");
						}
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Null is returned even after rows were updated; the rewritten rows are sent later as
		// updates.
		return null;

	}

	/**
	 * Builds the outgoing update items. Delivery ids come first from the adds uri and then from
	 * the updates uri, without duplicates. Rows from the deletes uri are not removed but set to
	 * isEntitled 0, so they are sent as inactive profile entitlements. Each delivery id becomes
	 * one SyncItem whose data holds every local profile row of that id.
	 */
	private List<SyncItem.Builder> gatherUpdatedItems(boolean videosOnly) {
		Log.d(TAG, "gatherOutgoingUpdates: called");
		String selection = buildEntitlementSelection(videosOnly);

		Uri uriForQuery = ClientEntitlementUris.SYNC_OUT_ADDS_URI;
		// Passing null makes getDeliveryIdList start a new list, which is reused below, so the
		// returned items are never null, though they may be empty.
		ArrayList<Long> list = getDeliveryIdList(null, selection, uriForQuery);

		Cursor cursor = null;
		try {
			uriForQuery = ClientEntitlementUris.SYNC_OUT_DELETES_URI;
			cursor = getResolver().query(uriForQuery,
					new String[] { "luid" }, selection, null, null);
		} catch (Exception ex) {
			Log.d(
					TAG,
					"gatherOutgoingUpdates: exception querying for items with CONTENT_URI_SYNC_OUT_DELETES !!!!!!!!!!!!!!!!",
					ex);
		}

		if (cursor != null && cursor.getCount() != 0) {
			// One ContentValues instance is reused for every matching luid, since each update
			// writes the same isEntitled value of 0.
			ContentValues values = new ContentValues(1);
			values.put("isEntitled", 0);

			if (cursor.moveToFirst()) {
				do {
					String[] whereArgs = new String[1];

					whereArgs[0] = cursor.getString(0);
					int updatedRows = getResolver()
							.update(ClientEntitlementUris.ENTITLEMENT_UPDATE_URI,
									values, "luid=?",
									whereArgs);
					if (DebugConfig.enabled) {
						Log.d(TAG,
								"gatherOutgoingUpdates: updated records = "
										+ updatedRows
										+ " to set isEntitled = 0 for luid = "
										+ whereArgs[0]);
					}
				} while (cursor.moveToNext());
			}
		} else {
			if (DebugConfig.enabled) {
				Log.d(
						TAG,
						"gatherOutgoingUpdates: no items found for CONTENT_URI_SYNC_OUT_DELETES ");
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		// add the delivery ids of items waiting to be sent as updates
		list = getDeliveryIdList(list, selection,
				ClientEntitlementUris.SYNC_OUT_UPDATES_URI);

		List<SyncItem.Builder> items = null;
		if (list != null) {
			items = new ArrayList<SyncItem.Builder>();
			int total = list.size();
			if (DebugConfig.enabled) {
				Log.d(
						TAG,
						"gatherOutgoingUpdates: total items to send to cloud size = "
								+ total);
			}
			SyncGPB.EntitlementV1.Builder builder;
			for (int i = 0; i < total; i++) {
				long id = list.get(i);
				// A null projection returns every column, which is why the builder reads its
				// columns by cached name lookups rather than fixed positions.
				Cursor entitlementCursor = getResolver().query(
						ClientEntitlementUris.EXTERNAL_CONTENT_URI,
						null,
						"locker_delivery_id=?",
						new String[]{ String.valueOf(id) }, null);

				// entitlementCursor may be null here.
				if (DebugConfig.enabled && entitlementCursor != null) {
					Log.d(TAG, "gatherOutgoingUpdates: entitlements for deliveryId = " + id + " = "
									+ entitlementCursor.getCount());
				}

				if (entitlementCursor != null) {
					if (entitlementCursor.moveToFirst()) {
						if (DebugConfig.enabled) {
							Log.d(
									TAG,
									"gatherOutgoingUpdates: creating new builder for deliveryId = "
											+ id);
						}
						// The first row starts the builder and each later row adds one more
						// profile entitlement. For example, a delivery id held by profiles 7 and 9
						// gives one item with two profile entitlements.
						builder = createEntitlementBuilder(entitlementCursor);
						if (builder != null) {
							while (entitlementCursor.moveToNext()) {
								if (DebugConfig.enabled) {
									Log.d(TAG,
											"gatherOutgoingUpdates: adding profile to entitlement");
								}
								addProfileEntitlement(builder, entitlementCursor);
							}
							if (DebugConfig.enabled) {
								Log.d(TAG,
										"gatherOutgoingUpdates: creating syncItem to wrap entitlement");
							}
							// The SyncItem luid is the plain delivery id, not a per-profile luid,
							// and the acks for it come back as that same string.
							items.add(SyncGPB.SyncItem.newBuilder()
									.setLuid(String.valueOf(id))
									.setData(builder.build().toByteString()));
						}
					}
					entitlementCursor.close();
				}
			}
		}

		return items;
	}

	/**
	 * Method that adds the delivery ids matching given selection and uri to the
	 * given list, or to a new list if none is given. Delivery ids already in the
	 * list are skipped.
	 */
	private ArrayList<Long> getDeliveryIdList(ArrayList<Long> existingList,
			String selection, Uri uri) {

		if (DebugConfig.enabled) {
			Log.d(TAG,
					"getDeliveryIdListForUri: looking for deliveryIds matching uri = "
							+ uri + " matching selection = " + selection);
		}

		ArrayList<Long> outgoingList = null;
		if (existingList == null) {
			outgoingList = new ArrayList<Long>();
		} else {
			outgoingList = existingList;
			if (DebugConfig.enabled) {
				Log.d(
						TAG,
						"getDeliveryIdListForUri: incoming list size = "
								+ existingList.size());
			}
		}

		Cursor cursor = null;
		try {
			cursor = getResolver()
					.query(uri,
							new String[]{
							"locker_delivery_id" },
							selection, null, null);
		} catch (Exception ex) {
			Log.d(
					TAG,
					"getDeliveryIdListForUri: exception querying for items with uri = "
							+ uri + " !!!!!!!!!!!!!!!!", ex);
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					long deliveryId = cursor.getLong(0);
					// contains does a linear search of the list, so each new row is checked
					// against every id gathered so far; the first occurrence keeps its place.
					if (!outgoingList.contains(deliveryId)) {
						if (DebugConfig.enabled) {
							Log.d(
									TAG,
									"getDeliveryIdListForUri: adding delivery id to list = "
											+ deliveryId);
						}
						outgoingList.add(deliveryId);
					} else {
						if (DebugConfig.enabled) {
							Log.d(
									TAG,
									"getDeliveryIdListForUri: skipping delivery id - already in list "
											+ deliveryId);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		if (DebugConfig.enabled) {
			Log.d(TAG,
					"getDeliveryIdListForUri: outgoing list size = "
							+ outgoingList.size());
		}
		return outgoingList;
	}

	/**
	 * Maps the luid of every local entitlement to its isEntitled value.
	 */
	private Map<String, Integer> getLuidEntitledMap() {
		Cursor cursor = getResolver().query(ClientEntitlementUris.EXTERNAL_CONTENT_URI,
				new String[] { "luid", "isEntitled" }, null, null, null);
		// The cursor is used without a null check, so a failed query throws here. The map is sized
		// to the row count to avoid resizing while it is filled.
		Map<String, Integer> luidEntitledMap = new HashMap<String, Integer>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				luidEntitledMap.put(cursor.getString(0), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return luidEntitledMap;
	}

	/**
	 * Splits the profile entitlements of an incoming entitlement into values to
	 * insert and values to update, skipping those whose entitled state is
	 * unchanged.
	 */
	private EntitlementBatch getEntitlements(String luid,
			EntitlementV1 entitlement, boolean videosOnly,
			Map<String, Integer> luidEntitledMap) {
		EntitlementBatch batch = new EntitlementBatch();
		String ean = entitlement.getEan();
		long deliveryId = entitlement.getDeliveryId();
		SyncHost host = getHost();
		boolean isInitialSync = host.isInitialSync();
		boolean isInitialVideoSync = host.isInitialVideoSync();
		if (DebugConfig.enabled) {
			Log.d(TAG, "getEntitlements: getting entitlements for ean = "
					+ entitlement.getEan() + " count = "
					+ entitlement.getProfileEntitlementCount()
					+ " initialSync = " + isInitialSync
					+ " initialVideoSync = " + isInitialVideoSync);
		}
		for (SyncGPB.ProfileEntitlementV1 profileEntitlement : entitlement
				.getProfileEntitlementList()) {
			long profileId = profileEntitlement.getProfileId();
			// Each profile gets its own luid from the incoming luid, and that profile luid is the
			// key looked up in the snapshot.
			String profileLuid = host.lookupLuid(luid, profileId);
			Integer entitled = luidEntitledMap.get(profileLuid);
			boolean isUpdate = entitled != null;
			// A row is skipped only when it already exists and its stored isEntitled, read as 1
			// for true, matches the incoming isActive. A new row, or a change in either direction,
			// is kept.
			if (isUpdate
					&& profileEntitlement.getIsActive() == (entitled.intValue() == 1)) {
				if (DebugConfig.enabled) {
					Log.d(TAG, "Skip unchanged entitlement with luid="
							+ profileLuid);
				}
			} else {
				boolean isNewProfile = host.isNewProfile(profileId);
				if (DebugConfig.enabled) {
					Log.d(TAG, "getEntitlements: profileId = " + profileId
							+ " isEntitled = " + profileEntitlement.getIsActive()
							+ " luid created = " + profileLuid + " update = "
							+ isUpdate + " isNewProfile = " + isNewProfile);
				}
				ContentValues values = new ContentValues();
				values.put("profileId", profileId);
				values.put("isEntitled", profileEntitlement.getIsActive());
				values.put("luid", profileLuid);
				values.put("locker_delivery_id", deliveryId);
				values.put("ean", ean);
				// time_added gets the current time in seconds only when the profile is not new,
				// the initial sync is over, and this is not a video batch during the initial video
				// sync. For example, a new profile, or a video batch while the initial video sync
				// is still running, gets 0.
				if (!isNewProfile && !isInitialSync
						&& (!isInitialVideoSync || !videosOnly)) {
					values.put("time_added",
							System.currentTimeMillis() / 1000);
				} else {
					values.put("time_added", 0L);
				}
				// The product type is set from the batch kind, 5 for videos and 1 otherwise, not
				// from the incoming data.
				if (videosOnly) {
					values.put("product_type", 5);
				} else {
					values.put("product_type", 1);
				}
				// Only inserts get a zero last_accessed_date, so updates keep whatever access date
				// is stored.
				if (!isUpdate) {
					values.put("last_accessed_date", 0L);
				}
				if (isUpdate) {
					batch.updates.add(values);
				} else {
					batch.inserts.add(values);
				}
			}
		}
		return batch;
	}

	/**
	 * Returns the fulfillment EAN for the given EAN, or the EAN itself if none
	 * is found.
	 */
	private String getFulfillmentEan(String ean) {
		ContentResolver resolver = getResolver();
		Uri uri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/nookvideos");
		Log.d(TAG, "getFulFillmentEan: getting fulfillmentEAN value");
		Cursor cursor = resolver.query(uri, new String[] { "fulfillmentEAN" },
				"ean=?", new String[] { ean }, null);
		if (cursor != null) {
			// When the lookup finds a row, column 0 replaces ean. A null cursor or no match
			// returns the ean unchanged.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				ean = cursor.getString(0);
			} else if (DebugConfig.enabled) {
				Log.d(TAG, "getFulFillmentEan: cannot find EAN = " + ean
						+ " in nookVideos - returning EAN instead of fulfillment ean");
			}
			cursor.close();
		}
		return ean;
	}

	/**
	 * For example, true gives: product_type IN(5, 6) AND locker_delivery_id NOT IN (0).
	 */
	private String buildEntitlementSelection(boolean videosOnly) {
		return (videosOnly ? "product_type IN(5, 6)" : "product_type NOT IN(5, 6)")
				+ " AND locker_delivery_id NOT IN (0)";
	}
	
	/**
	 * Static column positions shared by every instance. They stay at -1 until the first
	 * createEntitlementBuilder call fills them, and luidColumnIndex serves as the marker that they
	 * are filled.
	 */
	private static int luidColumnIndex = -1;
	private static int eanColumnIndex = -1;
	private static int deliveryIdColumnIndex = -1;
	private static int profileIdColumnIndex = -1;
	private static int isEntitledColumnIndex = -1;	
	
	/**
	 * getColumnIndex returns -1 for a missing column, which would then be cached as the position
	 * for every later cursor.
	 */
	private void cacheColumnIndexes(Cursor cursor) {
		luidColumnIndex = cursor.getColumnIndex("luid");
		eanColumnIndex = cursor.getColumnIndex("ean");
		deliveryIdColumnIndex = cursor.getColumnIndex("locker_delivery_id");
		profileIdColumnIndex = cursor.getColumnIndex("profileId");
		isEntitledColumnIndex = cursor.getColumnIndex("isEntitled");
	}

	/**
	 * This runs on the handler thread after the conflict acks go quiet. Unentitled EANs are
	 * removed per profile before the entitled conflicts are re-applied. Both collections are
	 * copied and cleared at the start, so everything queued before the run is handled once.
	 */
	final Runnable conflictRunnable = new Runnable() {
		@Override
		public void run() {
			Context ctx = getContext();
			HashMap unentitledEans;
			HashSet conflicts;
			// conflictEntitlements is also the lock for unentitledEansByProfile, and
			// processConflictAcks2 writes both under it. Copying and clearing inside one block
			// means an ack arriving mid-run lands in the next run instead of being lost.
			synchronized (conflictEntitlements) {
				unentitledEans = new HashMap(unentitledEansByProfile);
				conflicts = new HashSet(conflictEntitlements);
				unentitledEansByProfile.clear();
				conflictEntitlements.clear();
			}
			// Each profile's EAN set is removed through Entitlements.removeEntitlements before any
			// re-entitlement, so an ean present in both collections ends up entitled.
			for (Long profileId : (Set<Long>) unentitledEans.keySet()) {
                Entitlements.removeEntitlements(ctx, profileId,
						(Set) unentitledEans.get(profileId));
			}
			Log.d(TAG,
					"Handle conflict entitlements, count:"
							+ conflicts.size());
			// With a host, the conflicts are re-applied through applyEntitlements with both flags
			// false; without one they are inserted through Entitlements.insertEntitlementsQuiet
			// using the context alone.
			if (getHost() != null) {
				getHost().applyEntitlements(
						new ArrayList<EntitlementInfo>(conflicts),
						false, false);
			} else {
			    Entitlements.insertEntitlementsQuiet(ctx, conflicts);
			}
			
			// re-sync entitlements when only unentitled items were in conflict
			if (conflicts.size() == 0
					&& unentitledEans.size() > 0) {
				CloudUtils.syncEntitlements(ctx);
			}


		}
	};

	/**
	 * Maps a boxed profileId to a HashSet of ean strings whose conflicting rows were not entitled.
	 * It is guarded by the conflictEntitlements lock.
	 */
	final HashMap unentitledEansByProfile = new HashMap();
	/**
	 * Holds EntitlementInfo values for conflicting rows that were entitled. It is written by
	 * processConflictAcks2 and drained by conflictRunnable, both under its own lock.
	 */
	final HashSet conflictEntitlements = new HashSet();
	/**
	 * Runs on the private looper thread started in the constructor, so conflictRunnable never runs
	 * on the caller's thread.
	 */
	final Handler handler;

	/**
	 * Conflict items go through the same non-video update path as incoming updates, so each
	 * profile row is compared with the snapshot and updated or inserted.
	 */
	@Override
	protected boolean processConflicts(List<SyncItem> items,
			boolean hasBacklog) {
		return applyUpdatedItems(items, hasBacklog, false);
	}

	/**
	 * Inserts a visual position for each entitlement that has none yet, one insert at a time.
	 * Returns true when at least one insert gave back a uri.
	 */
	public boolean createVpsFromInfoList(
			List<EntitlementInfo> entitlementInfoList) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createVPFromEntitlementInfoList: entitlementInfoList length = " + entitlementInfoList.size());
		}
		ContentResolver resolver = getResolver();
		ContentValues vpValues;
		int inserted = 0;
		Uri uri;
		for (EntitlementInfo info : entitlementInfoList) {
			vpValues = createVpValuesFromInfo(info);

			if (vpValues != null) {
				uri = resolver.insert(SyncUris.VP_URI, vpValues);
				if (uri != null) {
					inserted++;
				}
			}
		}
		if (DebugConfig.enabled) {
			Log.d(TAG, "createVPFromEntitlementInfoList: inserted = "
					+ inserted);
		}
		return inserted > 0;
	}

	/**
	 * Incoming deletes take the non-video path, though applyDeletedItems treats both paths alike.
	 */
	@Override
	protected boolean processIncomingDeletes2(List<SyncItem> items,
			boolean hasBacklog) {
		return applyDeletedItems(items,hasBacklog, false);
	}

	/**
	 * Same non-video path as processConflicts.
	 */
	@Override
	protected boolean processIncomingUpdates(List<SyncItem> items,
			boolean hasBacklog) {
		return applyUpdatedItems(items, hasBacklog, false);
	}

	/**
	 * For each acknowledged delivery id, clears its pending conflict mark for every profile row,
	 * then updates and deletes through the ack uri. The returned count is the deleted-row count
	 * for the last id only, and 0 for an empty list.
	 */
	@Override
	protected int processSuccessAcks2(List<String> successAcks) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "processSuccessAcks: acks size = "
					+ successAcks.size());
		}
		ContentValues values;
		ContentResolver resolver = getResolver();

		int rows = 0;
		Cursor cursor;
		for (String deliveryIdAsString : successAcks) {

			// remove from pending luids map (for conflicts)
			cursor = resolver.query(ClientEntitlementUris.SYNC_ACK_URI, null,
					"locker_delivery_id=?",
					new String[] { deliveryIdAsString }, null);
			// The acks are plain delivery ids, so every profile row sharing the id has its pending
			// mark cleared, not just one profile.
			if (cursor != null) {
				int profileIdColumnIndex = cursor
						.getColumnIndex("profileId");
				if (cursor.moveToFirst()) {
					do {
						long profileId = cursor.getLong(profileIdColumnIndex);
						removePendingLuid(deliveryIdAsString, profileId);

					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			if (DebugConfig.enabled) {
				Log.d(TAG,
						"processSuccessAcks: processing item with luid ="
								+ deliveryIdAsString);
			}
			// The update carries only the delivery id, so what else changes on the ack uri is
			// decided by its provider.
			values = new ContentValues();

			values.put("locker_delivery_id", deliveryIdAsString);

			Uri uri = ClientEntitlementUris.SYNC_ACK_URI;
			rows = resolver
					.update(uri,
							values,
							"locker_delivery_id=?",
							new String[] { deliveryIdAsString });
			if (DebugConfig.enabled) {
				Log.d(TAG, "processSuccessAcks: updated " + rows
						+ " records with isEntitled=1 and deliveryId="
						+ deliveryIdAsString);
			}

			// After the update, rows for this id that are still marked not entitled are deleted;
			// these include rows that gatherUpdatedItems set to 0.
			rows = resolver.delete(uri,
					"locker_delivery_id=? AND isEntitled=0",
					new String[] { deliveryIdAsString });

			if (DebugConfig.enabled) {
				Log.d(TAG, "processSuccessAcks: deleted " + rows
						+ " records with isEntitled=0 and deliveryId="
						+ deliveryIdAsString);
			}
		}
		return rows;
	}

	/**
	 * Video counterpart of the process methods: every branch passes true for videosOnly. An
	 * unknown batch type returns false and touches nothing.
	 */
	public boolean dispatchItems(int batchType, List<SyncItem> items,
			boolean hasBacklog) {
		// batch types: 1 adds, 2 and 4 updates, 3 deletes
		switch (batchType) {
		case 1:
			return applyAddedItems(items, hasBacklog, true);

		case 2:
		case 4:
			return applyUpdatedItems(items, hasBacklog, true);

		case 3:
			return applyDeletedItems(items, hasBacklog, true);
		}

		return false;
	}

	/**
	 * Clears every row behind the sync-in uri, using a null selection. A missing resolver aborts
	 * before anything is deleted.
	 */
	@Override
	public void performSync() {
		ContentResolver resolver = getResolver();
		if (resolver == null) {
			Log.d(TAG, "removeAllLocalData: CR is null. abort");
			return;
		}
		long deleted = resolver.delete(ClientEntitlementUris.SYNC_IN_URI, null,
				null);
		if (DebugConfig.enabled) {
			Log.d(TAG, "deleted total records: " + deleted);
		}
	}

	/**
	 * eans is placed verbatim inside the IN clause, so the caller must pass an already formatted,
	 * comma-separated list. Each matching product becomes one EntitlementInfo for profileId; a
	 * null cursor or no match gives an empty list.
	 */
	public ArrayList<EntitlementInfo> getEansForProfile(String eans,
			long profileId) {
		ArrayList<EntitlementInfo> list = new ArrayList<EntitlementInfo>();
		Cursor infoCursor = getResolver().query(ProductUris.PRODUCTS_URI,
				new String[] { "_id",
						"locker_delivery_id",
						"ean", "product_type" },
				"ean IN (" + eans + ")", null, null);

		if (infoCursor != null) {
			if (infoCursor.moveToFirst()) {
				int deliveryIdCol = infoCursor.getColumnIndex("locker_delivery_id");
				int eanCol = infoCursor.getColumnIndex("ean");
				int productTypeCol = infoCursor.getColumnIndex("product_type");
				do {
					EntitlementInfo info = new EntitlementInfo(infoCursor.getLong(deliveryIdCol),
							infoCursor.getString(eanCol), profileId, infoCursor.getInt(productTypeCol));
					list.add(info);
				} while (infoCursor.moveToNext());
			}
			infoCursor.close();
		}
		return list;
	}

   /**
    * Inserts entitlement rows either from infoList or, when infoList is null and
    * copyAllEntitlementsFromProfileId is not 0, from the current profile's entitlements copied to
    * that id. With removeExisting, every row of each affected ean is first set to not entitled.
    * Rows go through insertEntitlements without failure reports, and the returned count is summed
    * over all pages.
    */
   public int createEntitlements(List<EntitlementInfo> infoList,
			long copyAllEntitlementsFromProfileId, boolean removeExisting,
			boolean hasBacklog) {

		int inserted = 0;

		if (DebugConfig.enabled) {
			String info = "createEntitlements: called with infoList size = "
					+ (infoList != null ? infoList.size() : 0)
					+ " removeExisting = " + removeExisting
					+ " entitleAllProfileId = " + copyAllEntitlementsFromProfileId;
			
			Log.d(TAG, info);
		}

		SyncHost host = getHost();
		ContentResolver resolver = getResolver();
		ContentValues values;
		Cursor cursor = null;

		// The copy source is the host's current profile, while copyAllEntitlementsFromProfileId is
		// the profile written into the new rows.
		long copyFromProfileId = host.getProfileId();

		// create and populate list of eans which will need to be marked not
		// entitled
		ArrayList<String> notEntitledList = null;
		// values and the ean list exist only when removeExisting is set; every later use of either
		// checks that flag first.
		if (removeExisting) {
			values = new ContentValues();
			values.put("isEntitled", 0);
			notEntitledList = new ArrayList<String>();
		} else {
			values = null;
		}

		int remaining = 0;
		int max = 250;
		int page = 1;
		// The first query has no limit; its row count seeds remaining, and an empty or failed
		// result returns 0 before anything is changed.
		if (copyAllEntitlementsFromProfileId != 0) {
			// query for all entitlements of primary profile
			cursor = getResolver().query(ClientEntitlementUris.EXTERNAL_CONTENT_URI,
					new String[] { "product_type",
							"locker_delivery_id",
							"ean" }, "locker_delivery_id NOT IN(0) AND profileId="
							+ String.valueOf(copyFromProfileId), null,
					"ean");

			if (cursor == null) {
				Log.d(TAG,
						"createEntitlements: query for entitled items returned null for primary profile !!!!!!!!!!!!!!!!!!!!");
				return 0;
			}
			if (DebugConfig.enabled) {
				Log.d(
						TAG,
						"createEntitlements: query for entitlements for primary profile returned count = "
								+ cursor.getCount());
			}
			if (cursor.getCount() == 0) {
				Log.d(TAG,
						"createEntitlements: query for entitled items returned 0 rows for primary profile !!!!!!!!!!!!!!!!!!!!");
				cursor.close();
				return 0;
			}

			if (DebugConfig.enabled) {
				Log.d(TAG,
						"createEntitlements: entitlements from primaryProfile = "
								+ copyFromProfileId + " size = 0 will be copied");
			}

			remaining = cursor.getCount();
		}

		// A pending backlog is treated like the initial sync, so rows built during it get a
		// time_added of 0.
		boolean isInitialSync = host.isInitialSync() || hasBacklog;
		boolean isInitialVideoSync = host.isInitialVideoSync() || hasBacklog;

		int size = 0;

		ContentValues[] list = null;
		// Pages of max rows are processed until remaining reaches 0. For 600 rows: the first pass
		// takes 250 and leaves 350, re-querying with LIMIT 250, 250; the second takes 250 and
		// leaves 100, re-querying with LIMIT 500, 250; the third takes 100 and ends the loop. With
		// infoList set and no copy, remaining stays 0 and the loop runs once.
		do {
			if (infoList != null) {
				list = new ContentValues[infoList.size()];
				boolean isProfileAllowed = ProfileHelper.isCurrentProfileAllowed(getContext());

				size = 0;
				for (EntitlementInfo info : infoList) {
					list[size++] = createEntitlementValues(
							host,
							info,
							isInitialSync,
							isInitialVideoSync,
							isProfileAllowed);

					// Each ean is listed once, however many profiles in infoList carry it.
					if (removeExisting && !notEntitledList.contains(info.m_ean)) {
						if (DebugConfig.enabled) {
							Log.d(TAG, "adding ean = "
									+ info.m_ean
									+ " to list for which existing entitlements should be removed");
						}
						notEntitledList.add(info.m_ean);
					}
				}
			} else {
				if (remaining > max) {
					if (DebugConfig.enabled) {
						Log.d(TAG, "size = " + remaining + " > max = "
								+ max);
					}
					remaining = remaining - max;
					if (DebugConfig.enabled) {
						Log.d(TAG, "remaining = " + remaining);
					}
					size = max;
					if (DebugConfig.enabled) {
						Log.d(TAG, "setting size = " + size);
					}
				} else {
					if (DebugConfig.enabled) {
						Log.d(TAG, "remaining = " + remaining);
					}
					size = remaining;
					remaining = 0;
				}

				list = createEntitlementValuesForProfile(
						cursor,
						copyAllEntitlementsFromProfileId,
						host,
						size,
						isInitialSync,
						isInitialVideoSync);

				// The ean list is rebuilt for each page, so only this page's eans are marked not
				// entitled before their rows are inserted.
				if (removeExisting) {
					notEntitledList.clear();
					for (int i = 0; i < size; i++) {
						if (DebugConfig.enabled) {
							Log.d(
									TAG,
									"adding ean = "
											+ list[i]
													.getAsString("ean")
											+ " to list for which existing entitlements should be removed");
						}
						notEntitledList.add(list[i]
								.getAsString("ean"));
					}
				}
			}
			// before we insert new values for all the eans, we mark the
			// existing entries of these eans as not entitled
			if (removeExisting) {
				int updated = 0;
				for (String ean : notEntitledList) {
					updated = resolver.update(
							ClientEntitlementUris.ENTITLEMENT_UPDATE_URI, values,
							"ean=?", new String[] { ean });

					if (DebugConfig.enabled) {
						Log.d(TAG, "createEntitlements: changed isEntitled to 0 in "
										+ updated + " number of records for ean = "	+ ean);
					}
				}
			}

			// The rows go to ENTITLEMENT_UPDATE_URI, and any row that cannot be inserted falls
			// back to an update keyed by ean and profile.
			inserted += insertEntitlements(ClientEntitlementUris.ENTITLEMENT_UPDATE_URI,
					list, false);

			if (cursor != null) {
				cursor.close();
				// The old cursor is always closed, and a new limited cursor is opened only while
				// rows remain. The next page's offset is max times page, and page is then
				// advanced.
				if (remaining != 0) {
					Log.d(TAG, "Re-Querying entitlement with Limit");
					cursor = getResolver()
							.query(ClientEntitlementUris.EXTERNAL_CONTENT_URI,
									new String[] {
											"product_type",
											"locker_delivery_id",
											"ean" },
											"locker_delivery_id NOT IN(0) AND profileId="
											+ String.valueOf(copyFromProfileId),
											null,
											"ean LIMIT " + max
											* page + ", " + max);
					page++;
				}
			}

		} while (remaining > 0);

		return inserted;
	}

	/**
	 * Removes every row of the inactive profile from the sync-in table. activeProfile is not used.
	 */
	@Override
	public void deleteProfileData(long inactiveProfile, long activeProfile) {
		int deletedRows = getResolver()
				.delete(ClientEntitlementUris.SYNC_IN_URI, "profileId=?",
						new String[] { String.valueOf(inactiveProfile) });
		if (DebugConfig.enabled) {
			Log.d(TAG, "deleteProfileData: deleted = " + deletedRows);
		}
	}

	/**
	 * Runs the luid rewrite for non-video rows; the result is always null, so no adds are sent.
	 */
	@Override
	public List<SyncItem.Builder> getPendingAdds() {
		return gatherAddedLuids(false);
	}

	/**
	 * Entitlements send no deletes; rows that were deleted locally go out as inactive updates
	 * instead.
	 */
	@Override
	public List<SyncItem.Builder> getPendingDeletes() {
		if (DebugConfig.enabled) {
			Log.d(TAG,
					"gatherOutgoingDeletes: no deletes will be sent for entitlements");
		}
		return null;

	}

	/**
	 * Non-video form of gatherUpdatedItems, with a non-null result.
	 */
	@Override
	public List<SyncItem.Builder> getPendingUpdates() {

		return gatherUpdatedItems(false);
	}

	/**
	 * Flattens every profile's EntitlementInfo list into one array and inserts it in one call. The
	 * returned value is insertEntitlements' count, which replaces the earlier list-size count.
	 */
	public int createSyncedEntitlements(
			HashMap<Long, ArrayList<EntitlementInfo>> infoMap) {
		if (DebugConfig.enabled) {
			Log.d(TAG,
					"createSyncedEntitlements: called with infoMap of size = "
							+ infoMap.size());
		}
		int inserted = 0;

		SyncHost host = getHost();
		ContentValues values;
		ArrayList<EntitlementInfo> list;

		ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
		Set<Long> profileIdSet = infoMap.keySet();

		boolean isCurrentProfileAllowed = ProfileHelper.isCurrentProfileAllowed(getContext());

		for (Long profileId : profileIdSet) {
			list = infoMap.get(profileId);

			for (EntitlementInfo info : list) {
				values = createEntitlementValues(host, info,
						host.isInitialSync(),
						host.isInitialVideoSync(),
						isCurrentProfileAllowed);

				valuesList.add(values);
			}
		}
		inserted = valuesList.size();
		ContentValues[] insertValuesArray = new ContentValues[inserted];
		for (int i = 0; i < insertValuesArray.length; i++) {
			insertValuesArray[i] = valuesList.get(i);
		}
		inserted = insertEntitlements(ClientEntitlementUris.SYNC_IN_URI,
				insertValuesArray, false);

		if (DebugConfig.enabled) {
			Log.d(TAG,
					"createSyncedEntitlements: inserted from map = "
							+ inserted);
		}
		return inserted;
	}

	/**
	 * Returns position values for the ean and profile, using the fulfillment ean when one is
	 * found, or null when a position already exists.
	 */
	public ContentValues createVpValuesForEan(long profileId, String ean) {
		if (DebugConfig.enabled) {
			Log.d(
					TAG,
					"createVPValues: checking if VP already exists for ean = "
							+ ean + " profileId = " + profileId);
		}
		if (!vpExists(ean, profileId)) {
			return BaseSyncAdapter.buildPositionValues(ean, profileId,
					getFulfillmentEan(ean));
		}
		return null;
	}

	@Override
	protected Uri getAckUri() {
        return ClientEntitlementUris.SYNC_ACK_URI;
	}

    /**
     * Video counterpart of the getPending methods, keyed by batch type. Adds always give null
     * after the luid rewrite, and deletes give null through getPendingDeletes. Any other type also
     * gives null.
     */
    public List<SyncItem.Builder> gatherOutgoingItems(int batchType) {
        switch (batchType) {
            case 1: {
                return gatherAddedLuids(true);
            }

            case 2: {
                return gatherUpdatedItems(true);
            }

            case 3: {
                return getPendingDeletes();
            }
        }

        return null;
    }

    /**
     * Maps each profile holding the delivery id to whether its isEntitled equals 1. Returns null
     * both when the query fails and when it finds no row, never an empty map.
     */
    public Map<Long, Boolean> getEntitledMap(long deliveryId) {
        Cursor cursor = getResolver().query(ClientEntitlementUris.EXTERNAL_CONTENT_URI,
                                    new String[] {
                                        "profileId",
                                        "isEntitled"
                                    },
                                    "locker_delivery_id=?",
                                    new String[] { String.valueOf(deliveryId)},
                                    null);
        if (cursor != null) {
            Map<Long, Boolean> results = null;
            if (cursor.moveToFirst()) {
                results = new HashMap<Long, Boolean>();
                do {
                    Long profileId = cursor.getLong(0);
                    boolean isEntitled = cursor.getInt(1) == 1;
                    results.put(profileId, isEntitled);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return results;
        }

        return null;
    }

    /**
     * Processes conflict acks per profile row. The first conflict for a delivery id and profile
     * marks it pending and queues it for the runnable; a second conflict before any success ack
     * only clears the mark. For example, a first ack for id 42 and profile 7 queues it, and a
     * repeat ack un-marks it and queues nothing. The same update and delete as for success acks
     * follow, and the runnable is rescheduled.
     */
    @Override
    public void processConflictAcks2(List<String> conflicts) {
        Log.d(TAG, "processConflictAcks: acks size = " + conflicts.size());
        ContentValues values;
        ContentResolver resolver = getResolver();

        int rows = 0;
        Cursor cursor;

        for (String deliveryIdAsString : conflicts) {

            // remove from pending luids map and add to entitled map for
			// conflicts
            cursor = resolver.query(ClientEntitlementUris.SYNC_ACK_URI, null,
					"locker_delivery_id=?",
					new String[] { deliveryIdAsString }, null);
            if (cursor != null) {
                int profileIdColumnIndex = cursor
						.getColumnIndex("profileId");
                int eanIndex = cursor.getColumnIndex("ean");
                int productTypeIndex = cursor
						.getColumnIndex("product_type");
                int deliveryIdIndex = cursor
						.getColumnIndex("locker_delivery_id");
                int statusIndex = cursor
						.getColumnIndex("isEntitled");
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            long profileId = cursor
									.getLong(profileIdColumnIndex);
                            // The ! turns a successful removal into false, so only a pair that was
                            // not pending continues.
                            boolean notPending = !removePendingLuid(
									deliveryIdAsString, profileId);
                            if (notPending) {
                                addLuidToProfile(deliveryIdAsString, profileId);
                                int status = cursor.getInt(statusIndex);
                                // An entitled row is queued whole for re-entitlement; any other
                                // status queues just its ean for removal from that profile.
                                if (status == 1) {
                                    EntitlementInfo info = new EntitlementInfo(
											cursor.getLong(deliveryIdIndex),
											cursor.getString(eanIndex),
											profileId,
											cursor.getInt(productTypeIndex));
                                    synchronized (conflictEntitlements) {
                                        conflictEntitlements.add(info);
                                    }
                                } else {
                                    synchronized (conflictEntitlements) {
                                        HashSet eansToRemove = (HashSet) unentitledEansByProfile
                                                .get(profileId);
                                        if (eansToRemove == null) {
                                            eansToRemove = new HashSet();
                                            unentitledEansByProfile.put(profileId,
                                                    eansToRemove);
                                        }
                                        eansToRemove.add(cursor.getString(eanIndex));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A row that throws, for example from a missing column, is skipped,
                            // and the remaining rows and acks are still processed.
                            ex.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // After the pending bookkeeping, the same ack update and the delete of unentitled rows
            // run as in processSuccessAcks2.
            values = new ContentValues();
            values.put("locker_delivery_id", deliveryIdAsString);
            Uri uri = ClientEntitlementUris.SYNC_ACK_URI;
            rows = resolver
					.update(uri,
							values,
							"locker_delivery_id=?",
							new String[] { deliveryIdAsString });
            Log.d(TAG, "processConflictAcks: updated " + rows
					+ " records with isEntitled=1 and deliveryId="
					+ deliveryIdAsString);

            rows = resolver.delete(uri,
					"locker_delivery_id=? AND isEntitled=0",
					new String[] { deliveryIdAsString });

            Log.d(TAG, "processConflictAcks: deleted " + rows
					+ " records with isEntitled=0 and deliveryId="
					+ deliveryIdAsString);
        }

        // Removing then reposting debounces the runnable: it runs only once two seconds have
        // passed with no further conflict batch, and then handles everything queued so far in one
        // pass.
        handler.removeCallbacks(conflictRunnable);
        handler.postDelayed(conflictRunnable, 2000);
    }

    /**
     * Entitlements send no deletes to the cloud, so delete acks are only logged.
     */
    @Override
    protected void processAckedLuids(List<String> deletedLuids) {
        Log.d(TAG,
                "Should not be getting Delete acks as we dont send cloud any deletes !!!!!!!!!!!!!!!!!");
    }

	/**
	 * Non-video incoming adds share the applyItems path with updates.
	 */
	@Override
	protected boolean processIncomingAdds(List<SyncItem> items, boolean hasBacklog) {
		return applyAddedItems(items, hasBacklog, false);
	}

	/**
	 * Returns true when the visual-position pass for any profile inserted at least one row; every
	 * profile's list is processed whatever the earlier results.
	 */
	public boolean createVpsFromInfoMap(HashMap<Long, ArrayList<EntitlementInfo>> infoMap) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "createVPFromEntitlementInfoListMap: called with map length = "
					+ infoMap.size());
		}

		boolean created = false;
		Set<Long> profileIdSet = infoMap.keySet();
		for (Long profileId : profileIdSet) {
			if (createVpsFromInfoList(infoMap.get(profileId))) {
				created = true;
			}
		}

		return created;
	}
}
