/*
 * Keeps a local table of friend recommendations in step with the server for the
 * RECOMMENDFROMFRIEND category. Recommendations flow in only: outgoing adds and updates are always
 * null, and only local deletes are sent up. Incoming adds, updates and conflicts each parse the
 * item's FriendRecommendationInfoV2 payload into ContentValues through buildItemValues, skip
 * product type 4, and write to the sync-in URI. When a write fails, adds fall back from a bulk
 * insert to single inserts and updates fall back to an insert. Parsed products are gathered and
 * stored as search results once at least one row was written, and deletes read a row's EAN first
 * so its list mapping can be removed after the row goes.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.cloud.BaseSyncAdapter;
import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import app.cursor.ShopProviderHelper;
import debug.DebugConfig;
import app.provider.contract.RecommendContract;
import com.bn.gpb.community.CommunityRecommend.FriendRecommendationInfoV2;
import com.bn.gpb.productinfo.ProductInfo.ImagePairV1;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.bn.gpb.sync.SyncGPB.SyncAction;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.gpb.sync.SyncGPB.SyncItem.Builder;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sync support for community recommended products.
 */
public class RecommendSyncAdapter extends BaseSyncAdapter {

	private static final String TAG = "RecommendSyncAdapter";

	public RecommendSyncAdapter(SyncHost host) {
		// Binds this adapter to the RECOMMENDFROMFRIEND category on the given host.
		super(SyncCategoryType.RECOMMENDFROMFRIEND, host);
	}

	/**
	 * Single-column projection used by queryProductEan to read a row's EAN by luid.
	 */
	private static final String[] PROJECTION = {"product_ean"};
	
    /**
     * Incoming conflict items are processed as updates.
     */
	@Override
	protected boolean processConflicts(List<SyncItem> recInfoConflicts, boolean moreBatches)
	{


		// Conflicts take the update path, so a conflicting item either overwrites the row with its
		// luid or is inserted when no such row exists.
		return(processIncomingUpdates(recInfoConflicts, moreBatches));
	}

	/**
	 * Delete local items removed on the server.
	 * @param recDelete items to remove from local sources
	 */
	@Override
	protected boolean processIncomingDeletes2(List<SyncItem> recDelete, boolean moreBatches ) {
		ContentResolver resolver = getResolver();
        // Without a resolver nothing can be read or written, so the method returns false before
        // touching any item.
        if (resolver == null) {
            Log.e(TAG, "processIncomingDeletes:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return(false);
        }
        
		if (DebugConfig.enabled)
			Log.d(TAG, recDelete.size() + " deleted items to process");
		
		String luid;
		String productEan;
		int deleted = 0;
		
		// For each item, read the EAN while the row still exists, delete the row by luid, then
		// drop that EAN's list mapping.
		for (SyncItem syncItem : recDelete) {
			luid = syncItem.getLuid();
			// Looked up before the delete because the row, and with it the EAN, is gone
			// afterwards; the result is null when no row with that luid is found through the
			// client URI.
			productEan = queryProductEan(resolver, luid);
			if (DebugConfig.enabled)
				Log.d(TAG, "Luid: " + luid + ", ean: " + productEan);
			if (DebugConfig.enabled)
				Log.d(TAG, "deleting item with luid: " + luid);

			int ret = resolver.delete(RecommendContract.syncInUri,
					"luid=?", new String[] {luid});
			// A luid with no local row is only logged and skipped, so it is not counted and no
			// list mapping is touched for it.
			if (ret <= 0) {
				Log.e(TAG, "Item to delete not found. Ignoring!!");
				continue;
			}
			deleted++;
			if (DebugConfig.enabled)
				Log.d(TAG, "Item with LUID = " + luid + " successfully deleted.");

			ShopProviderHelper.removeEanFromListMapping(resolver,
					"com.bn.nook.cloud.impl.RecommendSyncAdapter", productEan, -1);			
		}
		// The host call runs only when at least one row was deleted, and its boolean result is not
		// used.
		if (deleted > 0) {
			if (DebugConfig.enabled)
				Log.d(TAG, "processIncomingDeletes: deleted = " + deleted + " setting category synced");
			getHost().isCategoryEnabled(SyncCategoryType.RECOMMENDFROMFRIEND.getNumber());
		}
		
		// Returns true even when some or all of the luids were not found.
		return(true);
	}	

    /**
     * Get values from each item and update them locally, adding items whose update failed.
     * @param recUpdate items to get updated values from
     */
	@Override
	protected boolean processIncomingUpdates(List<SyncItem> recUpdate, boolean moreBatches) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(TAG, "processIncomingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return(false);
        }
        
		// Collects the ProductV2 of every item that buildItemValues parses, for one
		// storeSearchResults call after the loop.
		List<ProductV2> searchRsults = new ArrayList<ProductV2>();

		if (DebugConfig.enabled)
			Log.d(TAG, recUpdate.size() + " updated items to process");
		ContentValues cv;
		String luid;
		int updated = 0;
		for (SyncItem syncItem : recUpdate) {
			luid = syncItem.getLuid();

			if (DebugConfig.enabled)
				Log.d(TAG, "updating item with luid: " + luid);

			// Type-4 products are skipped silently, with no write and no error report.
			if (isProductTypeFour(syncItem))
			{
				continue;
			}
			// addedItem is false here, so record_view_state and record_added_timestamp are left
			// out and an update does not reset them on an existing row.
			cv = buildItemValues(syncItem, false, searchRsults);
			// null means the payload failed to parse; the luid is reported as an UPDATE error and
			// the loop moves on to the next item.
			if (cv == null) {
				Log.e(TAG, "ABORTING processSyncItems. Could not get values from item: " + luid);
                reportLuidError(luid, SyncAction.UPDATE);
				continue;
			}
			// Matches on luid; a count above zero means the row existed and was overwritten.
			int upCount = resolver.update(RecommendContract.syncInUri,
					cv,
					"luid=?",
					new String[] { luid });
			if (DebugConfig.enabled)
				Log.d(TAG, "## UPDATE " + cv + " Rows " + upCount);
			
			if (upCount > 0) {
				updated++;
				continue;
			}
			
            Log.e(TAG, "processIncomingUpdates:  update failed for luid = " + luid + " !!!!!!!!!!!!!!!");
			if (DebugConfig.enabled)
				Log.d(TAG, "processIncomingUpdates: going to try and add item since update failed");

			// insert the item since the update failed
			Uri newItemUri = resolver.insert(RecommendContract.syncInUri, cv);
	
			// The fallback insert uses values that lack the view state and timestamp that
			// processIncomingAdds sets. When the insert also fails, the luid is reported under ADD
			// rather than UPDATE.
			if (newItemUri == null) {
	            Log.e(TAG, "processIncomingUpdates: reporting error for item as update and add both failed: " + luid + " !!!!!!!!!!!!!!!");
				reportLuidError(luid, SyncAction.ADD);
			} else {
				if (DebugConfig.enabled)	Log.d(TAG, "processIncomingUpdates: item inserted after update failed: luid = " + luid);
				updated++;
			}
		}
		if (updated > 0) {
			if (DebugConfig.enabled)
				Log.d(TAG, "processIncomingUpdates: updated = " + updated + " setting category synced");
			getHost().isCategoryEnabled(SyncCategoryType.RECOMMENDFROMFRIEND.getNumber());
			// Runs only if at least one row was updated or inserted, and then stores every parsed
			// product, including those whose update and insert both failed.
			if(!searchRsults.isEmpty()) {
				ShopProviderHelper.storeSearchResults(resolver,
				    searchRsults, "com.bn.nook.cloud.impl.RecommendSyncAdapter");
			}

		}
        
		// Returns true whatever happened to the individual items.
		return(true);
	}
	
	/**
	 * Remove all local data which was previously pulled down through sync
	 */
	@Override
	public void performSync() {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(TAG, "removeAllLocalData:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }

        // A null selection and null arguments match every row under the sync-in URI, so the whole
        // table is cleared.
        resolver.delete(RecommendContract.syncInUri, null, null);
	}
	
    
	/**
	 * Build the content values for a recommendation item.
	 * @param syncItem item from which to get values
	 * @return values needed for insert. null if there was an error.
	 */
	private ContentValues buildItemValues(SyncItem syncItem, boolean addedItem, List<ProductV2> searchRsults) {

		FriendRecommendationInfoV2 recItem;

        try {
        	// A parse failure returns null, which each caller treats as a per-item error.
        	recItem = FriendRecommendationInfoV2.parseFrom(syncItem.getData());
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "ERROR PARSING RECOMMEND INFO !!!!!!!!", e);
            return(null);
        }
        
        ContentValues cv = new ContentValues();

        // Contact fields and the luid are copied straight from the payload and the sync item.
        cv.put("contact_account_id", recItem.getContactAccountId());
        cv.put("contact_email", recItem.getContactEmail());
        cv.put("contact_first_name", recItem.getFirstName());
        cv.put("contact_last_name", recItem.getLastName());
        cv.put("contact_picture", recItem.getPictureUrl());
        cv.put("contact_message", recItem.getMessage());
        cv.put("luid", syncItem.getLuid());
        
        //##### PRODUCT INFO FIELDS
        ProductV2 product = recItem.getProduct();
        String author = "";
        // author stays empty when the product lists no contributors; otherwise the names are
        // joined by CloudUtils.
        int num_contributors = product.getContributorsCount();
        if (num_contributors > 0) {
        	author = CloudUtils.joinContributorNames(product.getContributorsList());
        }
        cv.put("product_author", author);
        cv.put("product_ean", product.getEan());
        cv.put("product_sample_ean", product.getSampleEan());
        if (DebugConfig.enabled) Log.d(TAG, "getItemValues: product.getListPrice(): is " + product.getListPrice());
        // Concatenating with an empty string stores the list price as text rather than as a
        // number.
        cv.put("product_price", "" + product.getListPrice());

    	ImagePairV1 images = product.getImages();
    	// prefer the small image, fall back to the large one
        if (images != null && images.hasSmallImage()) {
        	cv.put("product_thumb_image_url",
        		images.getSmallImage().getUrl());    		
        } 
        else {
    		Log.e(TAG, "NO THUMB IMAGE FOR Product:  " + product.getEan() + " !!!!!!!!");
        	if (images != null && images.hasLargeImage()) {
        		cv.put("product_thumb_image_url",
        			images.getLargeImage().getUrl());        		
        	}
        	else {
            	// Neither image is present, so an empty URL is stored rather than leaving the
            	// column out.
            	Log.e(TAG, "NO IMAGE FOR Product:  " + product.getEan() + " !!!!!!!!");
            	cv.put("product_thumb_image_url", "");
        	}
        }
        
        String title = "";
        // Only the first title is kept, and an empty title list gives an empty string.
        int num_titles = product.getTitlesCount();
        if (num_titles > 0) {
        	title = product.getTitles(0);
        }
    	cv.put("product_title", title);

    	// Stores the numeric product type, the same value isProductTypeFour compares with 4.
    	cv.put("product_type", product.getProductTypeValue());
        
        cv.put("record_id", recItem.getRecId());

        // new recommendations get a view state and an added timestamp
        if(addedItem) {
        	// 1 is the view state given to each newly added row; processIncomingUpdates passes
        	// false, so updates never set it.
        	cv.put("record_view_state", 1);
            cv.put("record_added_timestamp", System.currentTimeMillis());
        }
        // The product is added on every successful parse, before the caller knows whether its row
        // gets written.
        searchRsults.add(product);
		return(cv);
	}
	
    /**
     * Reads product_ean from the first row with the given luid through the client URI. It returns
     * null when the cursor is null or empty, and the finally block closes the cursor on every
     * path, including that early return.
     */
    private String queryProductEan(ContentResolver resolver, String luid) {
        Cursor cursor = null;
        String productEan = null;
        try {
            cursor = resolver.query(RecommendContract.clientUri,
                    PROJECTION,
                    "luid=?",
                    new String[] { luid },
                    null    // sort order
                    );
            if (cursor == null || !cursor.moveToFirst())
                return(productEan);

            productEan = cursor.getString(cursor.getColumnIndex("product_ean"));
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return(productEan);
    }   
    
    /**
     * Parses the payload separately from buildItemValues. A parse failure yields false, so the
     * item is not skipped; buildItemValues then fails on the same payload and the luid is reported
     * as an error.
     */
    protected Boolean isProductTypeFour(SyncItem syncItem)
    {
		FriendRecommendationInfoV2 recItem;

		Boolean ret = false;
        try {
        	recItem = FriendRecommendationInfoV2.parseFrom(syncItem.getData());
        	// items of product type 4 are skipped by the callers
            ProductV2 product = recItem.getProduct();
            if ( product.getProductTypeValue() == 4)
            {
            	ret = true;
            }
         } catch (InvalidProtocolBufferException e) {
             if (DebugConfig.enabled) Log.d(TAG, "Recommendation info not found in this item");
         }
        
        return ret;
    }

	/**
	 * Returns null: this adapter produces no outgoing adds.
	 */
	@Override
	public List<Builder> getPendingAdds() {
		if (DebugConfig.enabled) {
			Log.d(TAG, "gatherOutgoingAdds called");
		}
		//nothing to add here...recommendations are incoming only
		return(null);
	}

	/**
	 * Returns null: this adapter produces no outgoing updates.
	 */
	@Override
	public List<Builder> getPendingUpdates() {
		if (DebugConfig.enabled) {
			Log.d(TAG, "gatherOutgoingUpdates called");
		}
		// nothing to update here...recommendations are incoming only
		return(null);
	}

	@Override
	public List<Builder> getPendingDeletes() {
		if (DebugConfig.enabled) {
			Log.d(TAG, "gatherOutgoingDeletes called");
		}
		ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(TAG, "gatherOutgoingDeletes:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return(null);
        }

        // Each row of the outgoing-deletes URI becomes a SyncItem builder that carries only its
        // luid.
        Cursor cursor = null;
        int deletesSize;
        try {
        	cursor = resolver.query(RecommendContract.syncOutDeletesUri,
    				new String[] { "luid" },
    				null,
    				null,
    				null);
            if (cursor == null) {
                if (DebugConfig.enabled)
                    Log.d(TAG, "gatherOutgoingDeletes: cursor is null...no deletes to send");
                deletesSize = 0;
            }
            else {
            	deletesSize = cursor.getCount();
                if (deletesSize == 0) {
                    if (DebugConfig.enabled)
                        Log.d(TAG, "gatherOutgoingDeletes: cursor count is 0...no deletes to send");
                }
            }

            // A null cursor and an empty cursor both give null rather than an empty list; the
            // finally block still closes any non-null cursor.
            if (deletesSize == 0)
                return(null);

            if (DebugConfig.enabled)
                Log.d(TAG, "gatherOutgoingDeletes: cursor count = " + deletesSize);

            // Sized to the row count, so for example 3 pending deletes give 3 builders in cursor
            // order.
            List<Builder> items = new ArrayList<Builder>(deletesSize);
        	
        	int indexLuid = cursor.getColumnIndex("luid");
        	if (cursor.moveToFirst()) {
        		do {
        			items.add(SyncItem.newBuilder().setLuid(cursor.getString(indexLuid)));
        		} while (cursor.moveToNext());
        	}
        	
        	if (DebugConfig.enabled)
        		Log.d(TAG, "gatherOutgoingDeletes: items size = " + items.size());
        	
        	return(items);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
	}

	@Override
	protected Uri getAckUri() {
		return(RecommendContract.syncAckUri);
	}

	/**
	 * Conflict acks are handled like success acks.
	 */
	@Override
	public void processConflictAcks2(List<String> conflictLuids) {
		processSuccessAcks2(conflictLuids);
	}
	
	/**
	 * Remove the acked luids from local storage.
	 */
	@Override
	public void processAckedLuids(List<String> luids) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(TAG, "processDeleteAcks:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }
        
        if (DebugConfig.enabled)
            Log.d(TAG, luids.size() + " delete acks to process");
        int delCount;
		for (String luid : luids) {
			// Each acked luid is deleted from the ack URI; a luid that matches no row is only
			// logged and the loop continues.
			if ((delCount = resolver.delete(RecommendContract.syncAckUri, "luid=?", new String[]{luid})) <= 0) {
	            Log.e(TAG, "processDeleteAcks:  delete failed for luid = " + luid + " !!!!!!!!!!!!!!!");
			}
		}
	}
	
    /**
     * Insert new recommendations, one at a time if the bulk insert fails.
     */
	@Override
	protected boolean processIncomingAdds(List<SyncItem> recItems, boolean more){
		ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(TAG, "processIncomingAdds:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return(false);
        }
        
		if (DebugConfig.enabled)
			Log.d(TAG, recItems.size() + " added items to process");

		String luid;
		int bulkSize = 0;
        // Sized for every incoming item, but only the first bulkSize slots end up filled, because
        // skipped and unparseable items do not advance bulkSize.
        ContentValues[] values = new ContentValues[recItems.size()];
        int ii;
        
        // a list the products for search results creation
        List<ProductV2> searchRsults = new ArrayList<ProductV2>();
        for (SyncItem syncItem : recItems) {
            luid = syncItem.getLuid();
    		if (DebugConfig.enabled)
    			Log.d(TAG, "adding item with luid: " + luid);
			if (isProductTypeFour(syncItem))
				continue;
            // A null result lands in slot bulkSize and is overwritten by the next good item.
            // Example: A good, B type 4, C bad payload and D good give values[0]=A; C leaves
            // values[1] null, D then fills values[1], and bulkSize ends at 2.
            values[bulkSize] = buildItemValues(syncItem, true, searchRsults);
            if (values[bulkSize] == null) {
                Log.e(TAG, "processIncomingAdds:. Could not get values from item: " + luid + " !!!!!!!!!!!!!!!");
                reportLuidError(luid, SyncAction.ADD);
                continue;
            }
            bulkSize++;
        }
        
        if (bulkSize > 0) {
            // Arrays.copyOf trims the array to the filled slots, so no null ContentValues reach
            // bulkInsert.
            ii = resolver.bulkInsert(RecommendContract.syncInUri, Arrays.copyOf(values, bulkSize));
            // Any count other than bulkSize makes all bulkSize values be retried one at a time,
            // and ii is reset so it counts only those single inserts. Example: bulkSize 3 with
            // bulkInsert returning 2 leads to three insert calls.
            if (bulkSize != ii) {
                Log.e(TAG, "processIncomingAdds:  bulk insert returned value different from count=" + bulkSize + " inserted = " + ii + " !!!!!!!!!!!!!!!");
                if (DebugConfig.enabled)
                    Log.d(TAG, "processIncomingAdds: going to try and add one at a time since bulk insert failed");
                ii = 0;
                for (int jj = 0; jj < bulkSize; jj++) {
                    Uri newItemUri = resolver.insert(RecommendContract.syncInUri, values[jj]);
                    if (newItemUri == null) {
                        // The luid is read back from the ContentValues because the sync item is
                        // not at hand in this loop.
                        luid = values[jj].getAsString("luid");
                		
                        Log.e(TAG, "processIncomingAdds:  insert returned null uri for luid=" + luid + " !!!!!!!!!!!!!!!");
                        reportLuidError(luid, SyncAction.ADD);
                    }
                    else {
                    	ii++;
                    }
                }
            }

            // The host call and the search-result store both need at least one inserted row,
            // counted from either the bulk insert or the single inserts.
            if (ii > 0) {
                if (DebugConfig.enabled)
                    Log.d(TAG, "processIncomingAdds: inserted = " + ii + " setting category synced");
                // Mark this category as synced.
                getHost().isCategoryEnabled(SyncCategoryType.RECOMMENDFROMFRIEND.getNumber());
                if (!searchRsults.isEmpty()) {
                	ShopProviderHelper.storeSearchResults(resolver,
                	    searchRsults, "com.bn.nook.cloud.impl.RecommendSyncAdapter");
                }

            }
        }

		// Returns true even when items were skipped or failed.
		return(true);
	}

}
