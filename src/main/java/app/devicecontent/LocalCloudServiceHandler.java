/*
 * Links the device's cloud sync to local product data and to the download, uninstall and delete
 * services, all through content-provider queries and broadcast intents. It supplies the sync
 * adapters and sync categories, answers lookups by EAN from the products table, the last-reading
 * table and the local progress store, and writes product extras into ContentValues.
 * removeProductFiles first fills in any missing item details from the products row, then acts
 * according to the product type. startDownload turns a license, media type and storage state into
 * one download-request intent, and rejects some product types through notifyDownloadInvalid. The
 * only shared state is the static media-type list and the license saved in LicensePrefs, which
 * startDownload both reads and writes.
 */
package app.devicecontent;

import nook.data.ReadingProgressStore;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.cloud.BaseSyncAdapter;
import app.cloud.CloudServiceHandler;
import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import app.entitlements.ProfileManager;
import app.provider.contract.LastReadingContract;
import app.support.FileUtils2;
import cloud.dalvarel.LicensePrefs;
import com.bn.gpb.extras.Extras;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.DownloadUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.google.protobuf.ByteString;
import entitlement.ProductUris;
import storage.AppFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each override opens its own cursor on each call and keeps no per-call state in fields, so calls
 * can come in any order.
 */
public class LocalCloudServiceHandler extends CloudServiceHandler { 
	private static final String TAG = "LocalCloudServiceHandler";
	/**
	 * Read only by startDownload: for product type 1, a media type in this list adds the "RU"
	 * format code to the request. The list from Arrays.asList has a fixed size.
	 */
	private static List supportedMediaTypes = Arrays.asList(new String[]{"TC", "WIFI", "DICT", "UGS", "EULA"});
	/**
	 * Appended to the main file path to build the relative path for deferredSignIn downloads.
	 */
	public static final String relativePathSuffix = AppFolder.DEFERRED_DOWNLOAD_PATH;

	/**
	 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the file URI of a path that has just been deleted,
	 * so the media scanner looks at that path again once the file is gone.
	 */
	private void triggerMediaScan(Context context, String filePath) {
		Log.d(TAG, "triggerMediaScanner: " + filePath);
		Uri uri = Uri.fromFile(new File(filePath));		
		Log.d(TAG, "triggerMediaScanner: Sending boradcast ACTION_MEDIA_SCANNER_SCAN_FILE for uri = " + uri);
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		IntentUtils.sendIntent(context, scanFileIntent);	
	}
	
    /**
     * Builds twelve new adapters on every call, and all of them share the given syncHost.
     */
    @Override
    public BaseSyncAdapter[] getProductFiles(SyncHost syncHost)
    {
        return new BaseSyncAdapter[] {
                new AnnotationSyncAdapter(syncHost),
                new BookmarkSyncAdapter(syncHost),
                new ProductSyncAdapter(syncHost),
                new ReadPositionSyncAdapter(syncHost),
                new RecommendSyncAdapter(syncHost),
                new ListSyncAdapter(syncHost),
                new LendRequestsAdapter(syncHost),
                new DeviceContentSyncAdapter(syncHost),
                new ProfileSyncAdapter(syncHost),
                new EntitlementSyncAdapter(syncHost),
                new VideoSyncAdapter(syncHost),
                new VideoEntitlementSyncAdapter(syncHost)
        };
    }   

	/**
	 * Dispatches on the product type: type 4 sends an uninstall request, type 8 deletes the
	 * audiobook and broadcasts a sync delete, and any other type deletes the file at filePath. The
	 * broadcast for other types is sent only if that delete succeeds.
	 */
	@Override
	public void removeProductFiles(Context context, int productType,
    		String ean, 
    		String filePath, 
    		String pkgName,
    		String audioBookID,
    		String licenseKey) { 
		Log.d(TAG, "deleteItemFile called for ean = " + ean + ", filePath = " + filePath + " Type = " + productType + " pkgName = " + pkgName);
		// Only a null filePath starts the lookup. When a row is found, the caller's pkgName,
		// productType, audioBookID and licenseKey are replaced by the stored values too. When no
		// row is found they stay as passed, and filePath stays null.
		if (filePath == null) {
			final String[] ITEM_PROJECTION =  new String[] {
					   "_data",
					   "cover_image",
					   "product_type",
					   "packageName",
					   "audioBookID",					  
					   "licenseKey",					   
					};

			Cursor itemCursor = context.getContentResolver().query(ProductUris.PRODUCTS_URI, ITEM_PROJECTION, "ean=?", new String[] {ean}, null);

			if (itemCursor != null) {
				Log.d(TAG, "deleteItemFile: got cursor for ean");
				int count = itemCursor.getCount();		
				// Only the first row is read, so any further rows with the same EAN are ignored.
				if ((count > 0) && (itemCursor.moveToFirst())) {
					filePath = itemCursor.getString(itemCursor.getColumnIndex("_data"));
					Log.d(TAG, "filePath = " + filePath);
					pkgName = itemCursor.getString(itemCursor.getColumnIndex("packageName"));
					productType = itemCursor.getInt(itemCursor.getColumnIndex("product_type"));
					audioBookID  = itemCursor.getString(itemCursor.getColumnIndex("audioBookID"));
					licenseKey =  itemCursor.getString(itemCursor.getColumnIndex("licenseKey"));
					Log.d(TAG, "filePath = " + filePath + ", pkgName = " + pkgName + ", type = " + productType + ", audioBookId = " + audioBookID + ", license = " + licenseKey);
				} else {
					Log.d(TAG, "deleteItemFile: cursor is empty!");
				}
				itemCursor.close();
			} else {
				Log.d(TAG, "deleteItemFile: cursor is null!");
			}			
		}
		// The app package branch never deletes a file and sends no sync delete broadcast.
		// KEEP_DATA false asks the uninstall service to drop app data as well.
		if (productType == 4) {   //app package
			if (pkgName != null) {
				Log.d(TAG, "Sending uninstall intent for Extra PkgName = " + pkgName);
			    Intent bnuninstallIntent = new Intent ("com.bn.action.REQUEST.BNUNINSTALL");
	    		bnuninstallIntent.putExtra("pkg.uninstallation.name", pkgName);
	    		bnuninstallIntent.putExtra("com.bn.nook.app.KEEP_DATA", false);
	    		IntentUtils.sendIntent(context,bnuninstallIntent);
			} else {
				Log.d(TAG, "NOT sending uninstall intent pkgName is NULL");
			}
		} else	if (productType == 8)//audiobook 
		{
			if(audioBookID != null)
			{
				Log.d(TAG, "Sending audiobook delete intent " + audioBookID + " license: " + licenseKey);
				ProductUtils.deleteAudiobook(context, audioBookID, ean, licenseKey);
				ProductUtils.sendDeleteProductBroadcast(context, audioBookID, ean, licenseKey);
			}
			else
			{
				Log.d(TAG, "Unable to delete audio book content");
				
			}
			Log.d(TAG, "Sending delete intent for ean = " + ean + ", file = " + filePath);		
			Intent intent = new Intent("com.bn.nook.intent.action.sync.delete");						
	        intent.putExtra("com.bn.nook.intent.extra.sync.delete.ean", ean);
	        intent.putExtra("com.bn.nook.intent.extra.sync.delete.path", filePath);				        
        	IntentUtils.sendIntent(context, intent);
		} else	if (filePath != null) {
			if (new File(filePath).delete()) { 
				DownloadUtils.removeDownloadEntry(context, filePath, ean);
				Log.d(TAG, "Sending delete intent for ean = " + ean + ", file = " + filePath);		
				Intent intent = new Intent("com.bn.nook.intent.action.sync.delete");						
		        intent.putExtra("com.bn.nook.intent.extra.sync.delete.ean", ean);
		        intent.putExtra("com.bn.nook.intent.extra.sync.delete.path", filePath);				        
	        	IntentUtils.sendIntent(context, intent);
	        	
	        	// Video files also need a media rescan, so their entry follows the deletion.
	        	if ((productType == 5) || (productType == 6)) {//video products
	        		triggerMediaScan (context, filePath);
	        	}
	        	
			} else {
				Log.d(TAG, "Unable to delete file ean = " + ean + ", file = " + filePath);		
			}	
		} else {
			Log.d(TAG, "deleteItemFile: filePath is null. So no file will be deleted.");
		}
	}

	/**
	 * Shows an error dialog through LaunchUtils with all five arguments passed through. The log
	 * labels them title, statusErr, errCode, errText and errMsg.
	 */
	@Override
	public void sendDownloadCompleteIntent(Context context, String originalEAN, int prodType, String itemId, String downloadURL, String error ) {
		Log.d(TAG, "displayCloudError: title = " + originalEAN
				+ " statusErr = " + prodType
				+ " errCode = " + itemId
				+ " errText = " + downloadURL
				+ " errMsg = " + error);
		LaunchUtils.showErrorDialogIntent(context, originalEAN, error, prodType, itemId, downloadURL);
	}
		
    /**
     * Lists every product row with isDownloadable 1 and isSample 0, read in one pass over the
     * cursor. An empty result gives an empty list, not null.
     */
    @Override
	public List<ProductSummary> getProductSummaries(Context context) {	     
		 Cursor cursor = null;
		 String columns[] = {
				"ean",
				"locker_delivery_id",
				"product_type",
				"versionCode"
	    	};
		try {
		    cursor = context.getContentResolver().query(ProductUris.PRODUCTS_URI, columns,
		    		"isDownloadable=? AND isSample=?",
		    		new String[]{String.valueOf(1), String.valueOf(0)}, null);    
		    int size = cursor.getCount();			
			List<ProductSummary> productSummaries = new ArrayList<ProductSummary>(size);
			if (cursor.moveToFirst()) {
				do {
					ProductSummary productSummary = new ProductSummary();
					// Columns are read by position, so these indexes must follow the order of the
					// columns array. Note that versionCode (index 3) goes into lockerStatus.
					productSummary.ean = cursor.getString(0);
					productSummary.deliveryId = cursor.getLong(1);
					productSummary.productType = cursor.getInt(2);
					productSummary.lockerStatus = cursor.getInt(3);
					productSummaries.add(productSummary);
				} while (cursor.moveToNext());				
			} 
			// The finally block closes the cursor even after the list is returned.
			return productSummaries;
		} finally {
	    	if (cursor !=null) {
	    		cursor.close();
	    	}
		}	    	
	}	
	
    /**
     * Returns locker_delivery_id for the EAN, or defaultValue when no row exists or the query
     * gives a null cursor.
     */
    @Override
    public long getProductId(Context context, String ean, long defaultValue)
    {
        return queryLongByEan(context, ean, "locker_delivery_id", defaultValue);
    }
    
	/**
	 * The result parameter is also the fallback: it is overwritten only when a first row exists,
	 * so with no match the caller's default comes back unchanged.
	 */
	private long queryLongByEan(Context context, String ean, String itemId, long result) {
	    Cursor cursor = null; 
	    String columns[] = {
				itemId
	    	};
	    cursor = context.getContentResolver().query(ProductUris.PRODUCTS_URI,
	            columns, "ean=?", new String[] { ean }, null);
	    if (cursor != null) { 	    	
	        if (cursor.moveToFirst()) {
	        	result = cursor.getLong(cursor.getColumnIndex(itemId)); 	        	
	        }
	        cursor.close();
	    }
	    return result;   
	}
	
	/**
	 * Builds a summary from the products row. For lockerType 4 it holds a chosen version code in
	 * lockerStatus. For video types 5 or 6 a titleID found in the video provider replaces it with
	 * a summary that carries only the EAN and the titleID as licenseKey. The result is null when
	 * neither query finds a row.
	 */
	@Override
    public ProductSummary findProductSummary(Context context, String ean, int lockerType, boolean isAppUpdate)
    {
		Log.file(TAG, "getDownloadValuesFromLocalProductData: called for ean = " +ean + " type = " + lockerType);
        Cursor productCursor= null;
        int installedVersionCode = 0;
        ProductSummary productSummary = null;
        Cursor nookVideoCursor = null;
        try
        {
            String columns[] = new String[3];
            columns[0] = "locker_delivery_id";
            columns[1] = "installedVersionCode";
            columns[2] = "appVersionCode";
            productCursor = context.getContentResolver().query(
                    ProductUris.PRODUCTS_URI,
                    columns,
                    (new StringBuilder())
                            .append("ean")
                            .append("=?")
                            .toString(),
                    new String[] {
                            ean
                    }, null);

            Log.file(TAG, "queried for deliveryId, installed and app version code, cursor count = " + productCursor.getCount());
            // Stays 0 for every locker type except 4.
            int  lockerStatus = 0;
            if(productCursor.moveToFirst())
            {
            	// Example: with isAppUpdate false, installedVersionCode 12 and appVersionCode 37,
            	// the result is 12. With installedVersionCode 0 it is 37. With isAppUpdate true it
            	// is always 37.
            	if (lockerType == 4)
            	{
            		if(isAppUpdate == true)
            		{
                		int versioncode = productCursor.getInt(2);
                		installedVersionCode =  versioncode;
                		Log.file(TAG, "getDownloadValuesFromLocalProductData: appUpdate is true, so using app version code value ="+installedVersionCode);
            		}
            		else
            		{
                		int installedcode = productCursor.getInt(1);
                		if(installedcode != 0)
                		{
                			installedVersionCode =  installedcode;
                			Log.file(TAG, "getDownloadValuesFromLocalProductData: using installed version code value ="+installedVersionCode);
                		}
                		else
                		{
                    		int versioncode = productCursor.getInt(2);
                    		installedVersionCode = versioncode;
                    		Log.file(TAG, "getDownloadValuesFromLocalProductData: installed version code is 0 so using app version code value ="+installedVersionCode);
                		}

            		}
            		lockerStatus = installedVersionCode;
            	}
                productSummary = new ProductSummary();
                productSummary.ean = ean;
                productSummary.deliveryId = productCursor.getLong(0);
                productSummary.lockerStatus = lockerStatus;
            }
            // Closed before the video query, so at most one cursor is open at a time on the normal
            // path.
            productCursor.close();
            // If no titleID row exists, the summary from the products query, or null, is returned
            // unchanged.
            if( (lockerType == 5) || (lockerType == 6) )
            {
    		     Log.d("LocalCloudServiceHandler", "type is Video, querying for titleID");
     			 String columns2[] = {
     					 "titleID"
     			 };
     			 nookVideoCursor= context.getContentResolver().query(
     					 Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/nookvideos")
     					 ,columns2, "ean" + "=?",new String[]{ean},null);
    		     Log.d(TAG,"nookvideos query for titleID cursor count = " + (nookVideoCursor == null ? "null" : String.valueOf(nookVideoCursor.getCount())));
    		     if(nookVideoCursor != null && nookVideoCursor.moveToFirst())
    		     {
    		    	 productSummary = new ProductSummary();
    		    	 productSummary.ean = ean;
    		    	 // The titleID is carried in the licenseKey field, and deliveryId and
    		    	 // lockerStatus are left at their defaults.
    		    	 productSummary.licenseKey = nookVideoCursor.getString(0);
     		    	 Log.d(TAG, "ean = " + ean +" titleID = " +productSummary.licenseKey);
    		     }
    		     else
    		     {
    		    	 Log.d(TAG, "ean = " + ean +" titleID = NOT FOUND !!!!!!!!!!!!!!!!");
    		     }
    		     if(nookVideoCursor != null)
    		         nookVideoCursor.close();
            }

            return productSummary;
        }
        catch (Throwable e)
        {
            // On any failure both cursors that were opened are closed, and the same throwable is
            // rethrown to the caller.
            if(productCursor != null)
                productCursor.close();
            if(nookVideoCursor != null)
                nookVideoCursor.close();
            throw e;
        }
    }
    
	/**
	 * Writes nothing to cv when the product has no extras info. Otherwise it copies the version,
	 * size, publish date, icons and optional connectivity and support fields.
	 */
	@Override
	public void fillProductValues(ProductInfo.LibraryProductV2 libProduct, ContentValues cv)
	{
   	    if(libProduct.hasExtrasInfo())
    	{
    		{
    			Log.d(TAG, "product has extras info: " + libProduct.getExtrasInfo());
    			Extras.ExtrasInfoV1 extra = libProduct.getExtrasInfo();
                cv.put("appVersionCode", extra.getVersionCode());
    			cv.put("version", extra.getVersionName());
    			int size = extra.getSupportedDeviceVersionsCount();
    			// Versions are joined with ", ". For example, "1.0" and "2.0" become "1.0, 2.0",
    			// and the key is left out of cv when the list is empty.
    			String supportedDeviceVersion = "";
    			for (int i = 0; i < size; i++)
    			{
    				if (i > 0)
    				{
    					supportedDeviceVersion += ", ";
    				}
    				supportedDeviceVersion += extra.getSupportedDeviceVersions(i);
    			}
    			if (size > 0)
    			{
    				cv.put("supportedDeviceVersion", supportedDeviceVersion);
    			}
    			cv.put("_size", extra.getFootprint());
    			// The version date is divided by 1000 with integer division; for example,
    			// 1500000000123 becomes 1500000000.
    			cv.put("date_published",  extra.getVersionDate() / 1000);
    			CloudUtils.putImageValues(extra.getIcons(), cv);
    			// Optional protobuf fields are put only when present, so an unset field never
    			// writes its default value into cv.
    			if (extra.hasRequiresConnectivity())
    			{
    				cv.put("requiresConnectivity", extra.getRequiresConnectivity());
    			}
    			if (extra.hasSupportInfo())
    			{
    				if (extra.getSupportInfo().hasEmail())
    				{
    					cv.put("supportEmail", extra.getSupportInfo().getEmail());
    				}
    				if (extra.getSupportInfo().hasPhone())
    				{
    					cv.put("supportPhone", extra.getSupportInfo().getPhone());
    				}
                    if (extra.getSupportInfo().hasUrl())
                    {
                        cv.put("supportUrl", extra.getSupportInfo().getUrl());
                    }

    			}

    		}    		
    	}
	}

	@Override
	public SyncGPB.SyncCategoryType[] getSyncCategories()
	{
		// Thirteen categories are returned in a fixed order as a new array on each call.
		return new SyncGPB.SyncCategoryType[]{
				SyncGPB.SyncCategoryType.USERPROFILES,
				SyncGPB.SyncCategoryType.ENTITLEMENT,
				SyncGPB.SyncCategoryType.VIDEOENTITLEMENT,
				SyncGPB.SyncCategoryType.LIBRARYOBJECT,
				SyncGPB.SyncCategoryType.VIDEOLIBRARY,
				SyncGPB.SyncCategoryType.READPOSITION,
				SyncGPB.SyncCategoryType.ANNOTATION,
				SyncGPB.SyncCategoryType.BOOKMARK,
				SyncGPB.SyncCategoryType.ABC,
				SyncGPB.SyncCategoryType.DEVICECONTENT,
				SyncGPB.SyncCategoryType.RECOMMENDFROMFRIEND,
				SyncGPB.SyncCategoryType.LENDREQUEST,
				SyncGPB.SyncCategoryType.LIST
				};
	}

	/**
	 * Returns the luid of the last-reading row for this EAN under the current profile. It returns
	 * null when there is no row, and also when the query throws, in which case the error is logged
	 * and swallowed.
	 */
	@Override
	public String getProductPath(Context context, String ean)
	{
	    Cursor cursor = null;
	    String columns[] = { "luid" };
	    // The profile lookup runs outside the try, so a failure there reaches the caller.
	    long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
	    String selection = "ean = ? AND profileId = ?";
	    String[] selectionArgs = { ean, String.valueOf(profileId) };
	    String luid = null;

	    Log.d(TAG, (new StringBuilder("getReadPositionLuid: querying for ean = ")).append(ean).append(" profileId = ").append(profileId).toString());
	    try
	    {
	        cursor = context.getContentResolver().query(LastReadingContract.clientUri, columns, selection, selectionArgs, null);
	        if(cursor != null && cursor.moveToFirst())
	        {
	            luid = cursor.getString(0);
	        } else
	        {
	            Log.d(TAG, "getReadPositionLuid: luid not found!");
	        }
	    }
	    catch(Throwable e)
	    {
	        Log.d(TAG, (new StringBuilder("getReadPositionLuid: could not get cursor for ean = ")).append(ean).append(" to get luid!").append(e).toString());
	    }
	    finally
	    {
	        if(cursor != null)
	            cursor.close();
	    }
	    return luid;
	}
	
	/**
	 * Returns the open cursor with all columns for the EAN and current profile, and the caller
	 * must close it. It is null if the query threw, and the cursor may be empty.
	 */
	@Override
	public Cursor queryProduct(Context context, String ean)
	{
	    Cursor cursor = null;
	    long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
	    String selection = "ean = ? AND profileId = ?";
	    String[] selectionArgs = { ean, String.valueOf(profileId) };
	    int cursorCount = 0;
	    Log.d(TAG, (new StringBuilder("getReadPositionRow: getting cursor for ean = ")).append(ean).append(" profileId = ").append(profileId).toString());
	    try
	    {
	        cursor = context.getContentResolver().query(LastReadingContract.clientUri, null, selection, selectionArgs, null);
	        if(cursor != null)
	            cursorCount = cursor.getCount();
	        Log.d(TAG, (new StringBuilder("getReadPositionRow: cursorCount = ")).append(cursorCount).toString());
	    }
	    catch(Throwable e)
	    {
	        Log.d(TAG, (new StringBuilder("getReadPositionRow: could not get cursor for ean = ")).append(ean).append(" to get luid!").append(e).toString());
	    }
	    return cursor;
	}

    /**
     * Copies five read-position fields from the first last-reading row for the EAN and current
     * profile into a Bundle. It returns null when no row matches or the query fails before a row
     * is read.
     */
    @Override
    public Bundle getProductExtras(Context context, String ean)
    {
        Cursor cursor = null;
        android.os.Bundle bundle = null;
        Log.d(TAG, (new StringBuilder("getReadPositionValue: ean = ")).append(ean).toString());
        {
            String selection = "ean = ? AND profileId = ?";
            String[] selectionArgs = { ean, String.valueOf(ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId()) };
            try
            {
                cursor = context.getContentResolver().query(LastReadingContract.clientUri, null, selection, selectionArgs, null);
                if(cursor != null)
                    if(cursor.moveToFirst())
                    {
                        bundle = new android.os.Bundle();
                        bundle.putString("com.bn.intent.extra.getreadposition.ean", ean);
                        // Columns are found by name here, so these keys depend only on the column
                        // names in the last-reading table, not on their order.
                        bundle.putString("com.bn.intent.extra.getreadposition.value", cursor.getString(cursor.getColumnIndex("offsetrmsdk")));
                        bundle.putInt("com.bn.intent.extra.getreadposition.page.number", cursor.getInt(cursor.getColumnIndex("pagenumber")));
                        bundle.putInt("com.bn.intent.extra.getreadposition.file.version", cursor.getInt(cursor.getColumnIndex("fileVersion")));
                        bundle.putString("com.bn.intent.extra.getreadposition.device.model", cursor.getString(cursor.getColumnIndex("deviceModel")));
                    }
            }
            catch(Throwable e)
            {
                Log.d(TAG, (new StringBuilder("getReadPositionValue: could not get cursor for ean = ")).append(ean).append(" to get value!").append(e).toString());
            }
            finally
            {
                if(cursor != null)
                    cursor.close();
            }
        }
        return bundle;
    }
    
    /**
     * Reads the local progress record for the EAN, with an empty second key, and compares its two
     * times. Example: updated 1000 and timestamp 1500 give a diff of 500, so the result is true.
     * Timestamp 1500 and updated 1500 give false.
     */
    @Override
    public boolean isProductOwned(String ean) {
		Log.d(TAG, "isSyncLrpMoreRecent: EAN = " + ean);
		
		// True when the synced read position was updated after the local one.
		boolean bUpdateReadPosition = false;
		ReadingProgressStore.ProgressRecord localLRP = ReaderApplication.getCoreContext()
				.getProgressStore().getLastPosition(ean, "");

		long localDbUpdateTime = localLRP.getUpdated();

		// Check Incoming LRP UpdateTime
		long syncDbUpdateTime = localLRP.getTimestamp();

		// A timestamp of 0 or less means there is nothing to compare, so the result stays false.
		if (syncDbUpdateTime > 0) {
			long diff = syncDbUpdateTime - localDbUpdateTime;
			Log.d(TAG, "isSyncLrpMoreRecent: LocalDBUpdateTime = "
					+ localDbUpdateTime + ", SyncDBUpdateTime = "
					+ syncDbUpdateTime + ", DIFF = " + diff);
			if (diff > 0)
				bUpdateReadPosition = true;
		}	

		return bUpdateReadPosition;
	}
    
    /**
     * Builds one DOWNLOAD_REQUEST intent and sends it at the end. Product types 5, 6 and 2000 are
     * rejected instead: only a FAILED_DOWNLOAD broadcast is sent for them.
     */
    @Override
	public void startDownload(Context context, String ean, String contentUrl,
			long deliveryId, ByteString licenseFile, String eventType, int productType,
    		String mediaType, String formatcode, String displayName, boolean appUpdate, String destination) {
		final String ACTION_DOWNLOAD_REQUEST = "com.bn.nook.download.DOWNLOAD_REQUEST";

		Intent intent = new Intent(ACTION_DOWNLOAD_REQUEST);
        Log.d(TAG, "sendDownloadIntent: category = " + eventType + ", productType = " + productType);

		if (productType == 5 || productType == 6 || productType == 2000)  
		{
			Log.d(TAG, "Not support download product type!!!!!");
			notifyDownloadInvalid(context,ean);	
			return;
		} else {
			intent.putExtra("com.bn.nook.download.category", eventType);
			intent.putExtra("com.bn.nook.download.req_base_url", contentUrl);
			intent.putExtra("com.bn.nook.download.req_ean", ean);			
			intent.putExtra("com.bn.nook.download.req_item_id", deliveryId);
			
			boolean isLicenseNull = false;
			boolean hasLicense = false;
			boolean isMediaTypeEmpty = false;
			String licenseString = null;
			// A license saved earlier for this EAN counts as present even when licenseFile is
			// null. When licenseFile is given, its text alone decides hasLicense, so empty bytes
			// mark the license as missing even if one was saved.
			String filePath  = LicensePrefs.getLicense(context, ean);
			if(licenseFile == null && filePath == null)
			{
				isLicenseNull = true;
				Log.d(TAG, "sendDownloadIntent: license is null, so not sending extras for receiving download complete");
			}
			else
			{
				Log.d(TAG, "sendDownloadIntent: licensefile is not null - checking if string is empty");
				hasLicense = true;
				if (licenseFile != null)
				{
					// Decodes the bytes with the platform's default charset.
					licenseString = new String(licenseFile.toByteArray());
					hasLicense = !TextUtils.isEmpty(licenseString);
				}

				if (hasLicense)
				{
					if (licenseString != null)
					{
						// Saves a non-empty incoming license so that a later call without
						// licenseFile still finds it through LicensePrefs.
						LicensePrefs.setLicense(context, ean, licenseString);
					}
					Log.d(TAG, "sendDownloadIntent: license is not empty with mediaType: " + mediaType);
					
					// isMediaTypeEmpty is set only when a license exists, and it is used only in
					// the SD card choice below.
					if(TextUtils.isEmpty(mediaType))
					{
						isMediaTypeEmpty = true;
					}
					else
					{
						if(mediaType.compareToIgnoreCase("epib") != 0 && mediaType.compareToIgnoreCase("epub") != 0)
						{
							mediaType.compareToIgnoreCase("drp");
						}
					}
				}
				else
				{
					// an empty license is treated like a missing one
					isLicenseNull = true;
					Log.d(TAG, "sendDownloadIntent: licensefile is not null but license string is empty text - so not sending extras for download complete");									
				}
			}		
			
			// For in-store downloads the destination is 12 and no product type is sent. The
			// relative path drops the first five characters of the absolute path built here.
			if ("instore".equals(eventType))
			{
				intent.putExtra("com.bn.nook.download.destination", 12);
				String path = NookApplication.getMainFilePath() + "/com.bn.nook.reader.activities" + "/files/" + "instore";
				
				intent.putExtra("com.bn.nook.download.realtive_path", path.substring(5));
				if (mediaType != null)
				{
					Log.d(TAG, "sendDownloadIntent: adding EXTRA_REQ_MEDIA_TYPE = " + mediaType);
					intent.putExtra("com.bn.nook.download.req_media_type", mediaType);
				}
			} else if("deferredSignIn".equals(eventType)){
				intent.putExtra("com.bn.nook.download.destination", 12);
				String path = NookApplication.getMainFilePath() + relativePathSuffix;
				intent.putExtra("com.bn.nook.download.realtive_path", path.substring(5));
				intent.putExtra("com.bn.nook.download.req_item_id", Long.valueOf(ean));
			}
			else
			{
				// For product type 4, only the common extras and the product type are sent, with
				// no destination or path.
				intent.putExtra("com.bn.nook.download.req_product_type", productType);
				if (productType != 4) {
					if (mediaType != null) {
						intent.putExtra("com.bn.nook.download.req_media_type", mediaType);
						
						if (ProductInfoUtils.isKnownFormat(mediaType)) {
							intent.putExtra("com.bn.nook.download.req_zipped_content", true);
						}
					}

					// This is the default destination, overwritten below: 11 when SD storage is
					// off, and 14 or 13 when it is on and the checks allow. It stays 10 when SD
					// storage is on but neither check passes.
					intent.putExtra("com.bn.nook.download.destination", 10);

					boolean isEconSdCardEnabled = false;
					String extFileSystem = LaunchUtils.getExternalStoragePath(context);

					// An explicit destination turns on SD storage only when it equals the external
					// storage path. Without one, the device setting decides.
					if (destination != null) {						
						isEconSdCardEnabled = TextUtils.equals(extFileSystem, destination);
					} else  if (LaunchUtils.isSdCardEnabled(context)){
						isEconSdCardEnabled = true;
					}
					
					boolean isSdCardUsed = false;
					boolean isReadyToUseSdCard = false;		

					if(isEconSdCardEnabled)
					{
						File sdcard = new File(extFileSystem);
						// The directory is created first, so canWrite checks a folder that exists.
						if(!sdcard.exists())sdcard.mkdirs();
						Log.d(TAG, "extFileSystem="+ sdcard.getPath() + " canwrite=" +sdcard.canWrite());
						boolean isMounted = !TextUtils.isEmpty(extFileSystem)&&sdcard.canWrite();
						
						boolean isSdCardAsDefault = false;
						if(isMounted)
						{
							isSdCardAsDefault = LaunchUtils.isAdaptiveStorageSupport(context);
						}
						
						// Example, with a writable SD path: a license and an empty media type give
						// isSdCardUsed and destination 14. A license and "epub" give
						// isReadyToUseSdCard and destination 13. No license plus adaptive storage
						// support also gives 13.
						isSdCardUsed = isMounted && hasLicense && isMediaTypeEmpty;

						isReadyToUseSdCard = isMounted && ((hasLicense && !isMediaTypeEmpty)||(isSdCardAsDefault && isLicenseNull));
					}
						
					Log.d(TAG, "Trigger download to SD card: " + isEconSdCardEnabled + ", can download to SD: " + isReadyToUseSdCard);					
					if (isEconSdCardEnabled) {
						if( isSdCardUsed ){
							intent.putExtra("com.bn.nook.download.destination", 14);
						} 
						else if(isReadyToUseSdCard){
							intent.putExtra("com.bn.nook.download.destination", 13);
						}
					} else {
						intent.putExtra("com.bn.nook.download.destination", 11);
					}			

					// Only product type 1 checks the static media-type list.
					if(productType == 1) {
						if(supportedMediaTypes.contains(mediaType)) {
							intent.putExtra("com.bn.nook.download.req_formatcode", "RU");
						}
					}					
					
					// The relative path comes from the product type. An empty path is logged and
					// the extra is left out.
					String path = DownloadUtils.getDownloadPath(productType);
					if(!TextUtils.isEmpty(path))
					{
						intent.putExtra("com.bn.nook.download.realtive_path", path);
					}
					else
					{
						Log.d(TAG, "sendDownloadIntent: productTpe = UNEXPECTED!!!l");
					}
				}
			} 				
			// Only app updates carry the screen-off flag, set to the current isSyncing value.
			if(appUpdate)
			{
				intent.putExtra("com.bn.nook.download.UPDATE_ON_SCREEN_OFF", isSyncing);
			}
			String destUrl = contentUrl;
			Log.d(TAG, "sendDownloadIntent Url: " + destUrl);
			// Every request that was not rejected reaches this single send, whichever event type
			// branch built it.
			IntentUtils.sendIntent(context, intent);				
		}
        

	}
	
	/**
	 * Broadcasts FAILED_DOWNLOAD with the EAN. startDownload calls it for product types it
	 * rejects.
	 */
	@Override
	public void notifyDownloadInvalid(Context context, String ean) {
		Intent invalidDownloadIntent = new Intent("com.bn.nook.download.FAILED_DOWNLOAD");
		invalidDownloadIntent.putExtra("com.bn.nook.download.FAILED_EAN", ean);
		IntentUtils.sendIntent(context,invalidDownloadIntent);
	}
}
