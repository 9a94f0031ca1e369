/*
 * Syncs the device content category between the cloud and the local product table. For incoming
 * adds and updates, buildItemValues parses each DeviceContentV1 protocol buffer, and
 * buildDcItemValues and fillProductValues turn it into product ContentValues. Those values are
 * written through the content resolver and then passed to processContentValues, which picks one
 * locale-matching download per item type for rows with format code RU. A download can also start
 * earlier, inside buildDcItemValues, when an item has a URL and the version check allows it.
 * Outgoing adds and updates send only an EAN and a version code per row, while deletes go to the
 * library-object adapter.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB.DisplaytStatus;
import com.bn.gpb.sync.SyncGPB.SyncAction;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.util.IntentUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud.BaseSyncAdapter;
import app.cloud.CloudServiceHandler;
import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import debug.DebugConfig;
import entitlement.ProductUris;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance keeps its own profile id, while the device locale fields and the package manager
 * are static and shared by every instance.
 */
public class DeviceContentSyncAdapter extends BaseSyncAdapter {
    /**
     * Zero means the profile id is not known yet. processIncomingAdds fills it from the host when
     * needed and puts it on every entitlement it creates.
     */
    private long profileId = 0;
    
    /**
     * Parses the sync item's payload and returns the product values with the product code. It
     * returns null when the payload is not valid protobuf or when an add has no item block. isAdd
     * selects the add-only defaults and isUpdate turns on the installed-version check. When the
     * state block is present, it supplies the item type, country, language, version code and size,
     * and each of these is added to the values after buildDcItemValues returns, but only when it
     * is set.
     */
    private ValuesHolder buildItemValues(SyncItem syncItem, boolean isAdd, boolean isUpdate) {
        com.bn.gpb.sync.v2.SyncGPB.DeviceContentItemV1 dcItem;
        String dcItemType;
        String dcCountryVal;
        String dcLanguageVal;
        int dcVersionCodeVal;
        long dcSize;
        boolean dcShouldTriggerDownload;

        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "getItemValues called: adding = " + isAdd);
        try
        {
            // Any parse failure here jumps to the InvalidProtocolBufferException handler and skips
            // every step below.
            com.bn.gpb.sync.v2.SyncGPB.DeviceContentV1 deviceContent = com.bn.gpb.sync.v2.SyncGPB.DeviceContentV1.parseFrom(syncItem.getData());
            
            // defaults for items without state information
            dcItemType = null;
            dcCountryVal = null;
            dcLanguageVal = null;
            // -1 is the sentinel for an unknown size or version code. Later it keeps the _size and
            // appVersionCode columns out of the values and counts as unknown in the
            // installed-version comparison.
            dcSize = -1;
            dcVersionCodeVal = -1; 
            // stays set unless the DICT / TC / UGS / WIFI checks below clear it
            dcShouldTriggerDownload = true;
            
            // check if the incoming syncitem for Device Content has State
            // information   
            if(deviceContent.hasState())
            {             
                if (DebugConfig.enabled)
                   Log.d(LOG_TAG, "getItemValues: syncItem has DeviceContentStateItemV1...extracting it's properties");
                
                // there is optional State information in DeviceContent
                com.bn.gpb.sync.v2.SyncGPB.DeviceContentStateItemV1 dcState = deviceContent.getState();  
                
				// determine Item Type
                dcItemType = dcState.getItemType();    
				
				// get optional Country Information
                dcCountryVal = dcState.getCountry();   
                
				// get optional Language Information
                dcLanguageVal = dcState.getLanguage(); 
                				
				// to store the version code returned from cloud
                dcVersionCodeVal = -1;
                
                // A state block without a version code keeps -1, so an installed item will not be
                // downloaded again on update.
                if(dcState.hasVersionCode())
                	dcVersionCodeVal = dcState.getVersionCode();
                	 
				// to store the software size returned from cloud				
                dcSize = -1;
                
                if(dcState.hasSize()){
	                dcSize = dcState.getSize();   
                }
				
				if (DebugConfig.enabled) {			
		           // log the item type value
		           Log.d(LOG_TAG, "getItemValues: Item type for this item : " + dcItemType);
		           // log the country name value from Cloud
		           Log.d(LOG_TAG, "getStateItemValues: Optional Country Name : " + dcCountryVal);
		           // log the language name value from Cloud
		           Log.d(LOG_TAG, "getStateItemValues: Optional Language Name : " + dcLanguageVal);	    
		           // log the VersionCode value from Cloud
		           Log.d(LOG_TAG, "getStateItemValues: Optional DeviceContentStateItemV1 Cloud Returned Version Code : " + dcVersionCodeVal);				     
		           // log the size value from Cloud
		           Log.d(LOG_TAG, "getStateItemValues: Optional DeviceContentStateItemV1 int64 Size : " + dcSize);       
				}
            }
            
            // check if the incoming syncitem for Device Content has Item information
            // Item information is optional for device content
            if(deviceContent.hasItem())
            {
            	if (DebugConfig.enabled)
            	    Log.d(LOG_TAG, "getItemValues: syncItem has DeviceContentItemV1...going to extract it's values");

                // there is optional Item information in DeviceContent
                dcItem = deviceContent.getItem();                              
            }else{
            	if (DebugConfig.enabled)
                    Log.d(LOG_TAG, "getItemValues: syncItem does not have DeviceContentItemV1");
            	
		        // don't attempt to add an item without any data        
		        if (isAdd) {
		            if (DebugConfig.enabled)
		                Log.d(LOG_TAG, "getItemValues: Cannot add without DeviceContentV1 data. Aborting !!!!!!!!!!!!!!!");		
		            return null;
		        }         
		        // A null item is only possible on updates. buildDcItemValues then falls back to
		        // product code 100 and has no download URL.
		        dcItem = null;
            }		               
            
            // For dictionary, TC, UGS and WIFI items the download is only triggered
            // for update requests, and only when the item is not installed or
            // the cloud version code differs from the installed one
            if( DEVICE_CONTENT_ITEM_TYPE_DCT.equals(dcItemType)||
	            DEVICE_CONTENT_ITEM_TYPE_TC.equals(dcItemType)||
	            DEVICE_CONTENT_ITEM_TYPE_UG.equals(dcItemType)||
	            DEVICE_CONTENT_ITEM_TYPE_WIFI_CONTENT.equals(dcItemType)
	          )
            {
	            // For updates that carry an item block, the item's EAN is looked up. Installed 5
	            // with cloud 5 gives no download, installed 5 with cloud 6 gives a download, and
	            // installed 0 (no row found) gives a download. Installed 5 with no cloud version
	            // (-1) gives no download. Adds of these four types never download here; for RU
	            // rows, processContentValues picks a locale match later.
	            if(isUpdate && (dcItem !=null)) {
	            	
					// The lookup returns 0 when the resolver is missing, the query fails or no row
					// matches, so 0 means not installed.
					int installedVersionCode = isDictionaryInstalled(dcItem.getItem().getEan());	
	            	
					// no download when the item is installed and the cloud version code
					// is either unknown or equal to the installed one
	            	if((installedVersionCode != 0) && ((dcVersionCodeVal < 0) || (installedVersionCode == dcVersionCodeVal)))
	            		dcShouldTriggerDownload = false;
	            	else
	            		dcShouldTriggerDownload = true;
	            	
						if (DebugConfig.enabled)
		            	Log.d(LOG_TAG, "getItemValues: Request from update & shouldTriggerDownload val = " + dcShouldTriggerDownload);
	            }
	            // not an update request, or no item information
	            else
	        		dcShouldTriggerDownload = false;
            	
            }
			            
			if (DebugConfig.enabled)
            	Log.d(LOG_TAG, "getItemValues: Final ShouldTriggerDownload Value = " + dcShouldTriggerDownload);
            
            // get item values for both Add & Update Requests
            // dcItem might be null if the
            // device content item had only state information
            ValuesHolder dcValuesHolder = buildDcItemValues(syncItem, dcItem, isAdd, dcItemType, dcShouldTriggerDownload);
            
            if (dcValuesHolder == null) {
                if (DebugConfig.enabled)
                    Log.d(LOG_TAG, "getItemValues: getDCItemValues returned null. Aborting !!!!!!!!!!!!!!!");
                return null;
            }
            
            // only non-empty values are added
			
            if(!TextUtils.isEmpty(dcItemType))
            {
            	// add the value to ValuesHolder object
	            dcValuesHolder.getValues().put(FIELD_DEVICE_CONTENT_ITEM_TYPE, dcItemType);	            	
            }
            
            // The country and language written here are what processContentValues later reads back
            // to rank download candidates by locale.
            if(!TextUtils.isEmpty(dcCountryVal))
            {
            	// add the value to ValuesHolder object
	            dcValuesHolder.getValues().put(FIELD_COUNTRY, dcCountryVal);	            	
            }
            
            if(!TextUtils.isEmpty(dcLanguageVal))
            {
            	// add the value to ValuesHolder object
	            dcValuesHolder.getValues().put(FIELD_LANGUAGE, dcLanguageVal);	            	
            }
            
            
            // Because -1 is the not-sent sentinel, a cloud version code of exactly -1 cannot be
            // told apart from no version code and is left out.
            if(dcVersionCodeVal != -1)
            {
            	// add the value to ValuesHolder object
            	int iCloudVersionCode = dcVersionCodeVal;
	            dcValuesHolder.getValues().put(FIELD_APP_VERSION_CODE, iCloudVersionCode);	            	
            }
            
            // The size is stored as a boxed Long, so values above Integer.MAX_VALUE keep their
            // full 64-bit value.
            if(dcSize != -1)
            {
            	// add the value to ValuesHolder object
            	Long dcSizeVal = dcSize;
	            dcValuesHolder.getValues().put("_size", dcSizeVal);	            	
            }
            
			             
            return dcValuesHolder;
        }
        catch (InvalidProtocolBufferException e)
        {
            // The failure is logged and falls through to the null return, which
            // processIncomingAdds reports as an ADD error and processIncomingUpdates as an UPDATE
            // error.
            Log.e(LOG_TAG, "getItemValues: UNABLE TO PARSE device content GPB !!!!!!!!!!!!!!!!!!!!!!!!!!!!", e);
        }

        return null;
    }
    
    /**
     * Returns the installedVersionCode stored for the given EAN at the version-code URI. It
     * returns 0 when the resolver is null, the query throws or no row matches. If several rows
     * match, only the first is read. buildItemValues compares the result with the cloud's version
     * code.
     */
    private int isDictionaryInstalled(String ean){
		if (DebugConfig.enabled)
			Log.d(LOG_TAG, "isDictionaryInstalled called" );
		int installedVersionCodeColumnValue = 0;

		ContentResolver resolver = getContext().getContentResolver();
		if (resolver == null) {
			Log.e(LOG_TAG, "isDictionaryInstalled : CR is null, returning false");
			return installedVersionCodeColumnValue;
		}

		// select installedVersionCode of the product with the given EAN
		String selection = "ean = ?";			
		String[] selectionArgs = new String[1];
		selectionArgs[0] = ean;
		
		String[] projection = {"installedVersionCode"};

		Cursor cursor = null;
		try
		{
			cursor = resolver.query(ProductUris.versionCodeUri, projection,
											selection,selectionArgs, null);
		}
		catch(Exception e)
		{
			// Any exception from the provider is treated like an empty result, so the caller sees
			// 0.
			Log.e(LOG_TAG, "isDictionaryInstalled query failed !!!!!!!!!!!!!!!", e);
			cursor = null;
		}

		if ((cursor == null) || (cursor.getCount() == 0))
		{
			if (DebugConfig.enabled)
				Log.d(LOG_TAG, "isDictionaryInstalled: no items in cursor.");

			if (cursor != null)
				cursor.close();

			return installedVersionCodeColumnValue;
		}

		// The projection has a single column, so index 0 is installedVersionCode.
		if (cursor.moveToFirst())
		{
			installedVersionCodeColumnValue = cursor.getInt(0);

			if (DebugConfig.enabled)
				Log.d(LOG_TAG, "isDictionaryInstalled: installedVersionCode = " + installedVersionCodeColumnValue);
		}	

		cursor.close();

		return installedVersionCodeColumnValue;	
	}	

    /**
     * Builds the product-table values for one device content item and may start its download.
     * Product codes 101, 102 and 200 get full product columns from fillProductValues. Any other
     * code, including the default 100 used when there is no item block, gets only the luid, and
     * content_url when a download was skipped; such items use product type 4 for the download. The
     * returned holder carries the product code so the callers can decide whether to store the row.
     */
    private ValuesHolder buildDcItemValues(SyncItem syncItem, com.bn.gpb.sync.v2.SyncGPB.DeviceContentItemV1 dcItem, boolean isAdd, String dcItemType, boolean dcShouldTriggerDownload)
    {    	
    	int productCode;
        
    	String ean;
        String url;
        int dcProductType;
        
        if(dcItem != null)
        	productCode = dcItem.getProductCode();
        else
    	  // default product code when there is no item information
          productCode = 100; 
        
        // get the luid
        ean = syncItem.getLuid();        
        
        url = dcItem != null ? dcItem.getDownloadUrl() : null;       

        ContentValues values = new ContentValues();

        if (DebugConfig.enabled)
        	Log.d(LOG_TAG, "getDCItemValues: luid = " + ean + " productCode = " + productCode + " url = " + url);

        // luid is always present, even for product codes that do not go through fillProductValues.
        values.put("luid", ean);

        // The default code 100 cannot reach this branch, so dcItem is never null when
        // dcItem.getItem() is called below.
        if (productCode == 101 ||
        	productCode == 102 ||
        	productCode == 200) 
        {
        	// The returned product EAN replaces the luid and becomes the EAN that the download is
        	// started with.
        	ean = fillProductValues(ean, dcItem.getItem(), isAdd, values);
            
            // product type as stored in the product table
        	dcProductType = values.getAsInteger("product_type");
            
            if (DebugConfig.enabled)
            	Log.d(LOG_TAG, "getDCItemValues: getProductValues returned ean = " + ean + " product type value = " + dcProductType);
        } 
        else 
        {
            if (DebugConfig.enabled)
            	Log.d(LOG_TAG, "getDCItemValues: device content is not partner apk...so using dummy values to trigger download");

            dcProductType = 4;
        }
        
        // With no URL nothing is downloaded and content_url is not written, but the holder is
        // still returned so the row can be stored.
        if (!TextUtils.isEmpty(url)) 
        {
        	// check if the current item should trigger download
        	// depending on the condition
        	if (dcShouldTriggerDownload) 
            {
        	
                // Code 200 downloads under the cloud item type, for example UGS stays UGS. Codes
                // 101, 102 and any non-product code download as bnapk.
                if (DebugConfig.enabled)
                	Log.d(LOG_TAG, "getDCItemValues: going to trigger download of url: " + url + " productType = " + dcProductType + " ean = " + ean);

                // only product code 200 keeps its own item type
                if(productCode != 200)
                    triggerDownload(ean, url, dcProductType, DEVICE_CONTENT_ITEM_TYPE_BNAPK);
                else
                    triggerDownload(ean, url, dcProductType, dcItemType);
            }
            else 
            {
            	// When the download is held back, the URL is kept in the values so that
            	// processContentValues can read it back as the candidate's content URL.
            	if (!dcShouldTriggerDownload)
            	{
	            	
	                if (DebugConfig.enabled)
	                	Log.d(LOG_TAG, "getDCItemValues: Skipping Download Trigger: " + url + " productType = " + dcProductType + " ean = " + ean);
	
	                // keep the url in the content_url column
	            	values.put("content_url", url);
            	}
            }
        } else {
            Log.e(LOG_TAG, "getDCItemValues: url is null so no download will be triggered");
        }
        
        return new ValuesHolder(productCode, values);
    }
    
	/**
	 * Copies product fields into values and returns the product's EAN. Purchase and locker state,
	 * product and format codes, sub-type B0 and the placeholder title, publisher, date, category
	 * and synopsis are written only when isAdd, so updates carry no placeholders. The row is
	 * hidden when the format code is RU. The sync settings object is called last, and anything it
	 * puts under an existing key replaces the earlier value.
	 */
	private String fillProductValues(String luid, ProductInfo.LibraryProductV2 product, boolean isAdd, ContentValues values) {
		values.put("luid", luid);

		String ean = product.getEan();
		values.put("ean", ean);
		
		// copy EAN to product EAN
		values.put("productEAN", ean);

		if (isAdd)
		{
			// date_added is in seconds, while locker_delivery_id is the millisecond time as text.
			// For example, 12345678 ms gives 12345 and "12345678".
			values.put("date_added", System.currentTimeMillis() / 1000);
			values.put("purchase_status", 1);
			values.put("locker_delivery_id", String.valueOf(System.currentTimeMillis()));
			values.put("locker_status",  DisplaytStatus.ACTIVE.getNumber());  
		}
		
		String formatCode = product.getFormatCode();

		// product_type is written on both adds and updates; processContentValues and
		// processIncomingAdds both unbox it later.
		values.put("product_type", product.getProductTypeValue());
				
		if (isAdd)
        {
			values.put("product_code", product.getProductCode());
            // format_code is written only on adds. processContentValues and the entitlement loop
            // in processIncomingAdds both read it from these same values.
            values.put("format_code", formatCode);
            // B0 is the sub-type that getPendingAdds, getPendingUpdates and verifyAppVersionCode
            // select on.
            values.put("productSubTypeCode", "B0");            
        }
		
        if ("RU".equals(formatCode))
        {
            values.put("isHidden", Boolean.TRUE);
        }
              
        CloudUtils.putAuthorValues(product, values);

        // With no titles, an add gets a single space and an update leaves title out entirely.
        if (product.getTitlesCount() == 0)
        {
        	if (isAdd)
        	{
        		values.put("title", " ");
        	}
        }
        else
        {
            String title = product.getTitles(0);
            values.put("title", title);
        }

        CloudUtils.putImageValues(product.getImage(), values);

        if (product.hasPublisher())
        {
            String publisher = product.getPublisher();
            values.put("publisher", publisher);
        }
        else if (isAdd)
        {
        	values.put("publisher", " ");
        }

        if (product.hasPublishedDate())
        {
            // Converted by integer division, so 86400123 ms is stored as 86400.
            long milli = product.getPublishedDate();  // milliseconds, stored as seconds
            values.put("date_published", milli / 1000);
        }
        else if (isAdd)
        {
        	values.put("date_published", 0);
        }
        
        if (product.hasCategory())
        {
            values.put("category", product.getCategory());
        }
        else if (isAdd)
        {
        	// The fallback category is written only for adds; an update without a category leaves
        	// the column out.
        	values.put("category", "Entertainment");
        }
        
        if (product.hasShortSynopsis())
        {
            values.put("short_synopsis", product.getShortSynopsis());
        }
        else if (isAdd)
        {
        	values.put("short_synopsis", " ");
        }

		CloudUtils.putImageValues(product.getImage(), values);

		getSyncSettings().fillProductValues(product, values);
		
		return ean;
	}
	
	/**
	 * Registers this adapter with the host under the DEVICECONTENT category.
	 */
	public DeviceContentSyncAdapter(SyncHost hostIn) {
		super(SyncCategoryType.DEVICECONTENT, hostIn);
	}
	
	/**
	 * Holds one RU row's download data. processContentValues collects these per item type, and
	 * triggerDownloadIfNeeded ranks them by locale.
	 */
	private class DownloadCandidate {
		String ean;
		String contentUrl;
		String itemType;
		String country;
        String language;
		int productType;
		
		DownloadCandidate(String eanArg, String contentUrlArg, String itemTypeArg, String countryArg, String languageArg, int productTypeArg) {
			ean = eanArg;
			contentUrl = contentUrlArg;
			itemType = itemTypeArg;
			country = countryArg;
			language = languageArg;
			productType = productTypeArg;
		}
	}
	
	/**
	 * Starts at most one download from the list, chosen by device locale. A candidate whose
	 * language and country both equal the device's wins at once. When matchAllCheckExirting is
	 * false, a candidate with the same language but another country is kept as a fallback, and the
	 * last such one in list order is used. Candidates with a null language or country are never
	 * chosen. For example, with device en/US, candidates en/GB and en/AU give en/AU when partial
	 * matches are allowed and nothing when they are not.
	 */
	private void triggerDownloadIfNeeded(ArrayList<DownloadCandidate> downloadCandidateList, boolean matchAllCheckExirting) {
		Log.d(LOG_TAG, "triggerDownloadIfNeeded called");
		// The locale is read only while these static fields are empty, and once set they are not
		// refreshed by this class.
		if (TextUtils.isEmpty(deviceCountry)) 
            deviceCountry =  getContext().getResources().getConfiguration().locale.getCountry();
        if (TextUtils.isEmpty(deviceLanguage)) 
            deviceLanguage = getContext().getResources().getConfiguration().locale.getLanguage();
        Log.d(LOG_TAG, "triggerDownloadIfNeeded: DeviceCountry - " + deviceCountry + " and DeviceLang -" + deviceLanguage);
        String cloudLanguage = null, cloudCountry = null;
        DownloadCandidate queueCandidate = null;
        for (DownloadCandidate candidate :  downloadCandidateList) {
            cloudCountry = candidate.country;
            cloudLanguage = candidate.language;
            // first check: if cloud has both lang and country set and has our language and country, queue it and be done with it and not check other entries
            // since that is perfect match 
            if (cloudLanguage != null && cloudCountry!= null && cloudLanguage.equals(deviceLanguage) && cloudCountry.equals(deviceCountry)) {
        		Log.d(LOG_TAG, "triggerDownloadIfNeeded: perfect match - cloud set lang -" + cloudLanguage + " and cloud set country -" + cloudCountry);
                queueCandidate = candidate;
                break;
            }
            // second check: same language but another country, unless a full match is required
            else if(matchAllCheckExirting == false && cloudLanguage!=null && cloudCountry!=null && cloudLanguage.equals(deviceLanguage) && !cloudCountry.equals(deviceCountry)) {
        		Log.d(LOG_TAG, "triggerDownloadIfNeeded: OK-OK kind of match - cloud set lang -" + cloudLanguage + " and cloud set country -" + cloudCountry);
                queueCandidate = candidate;
            } 
        }
        if (queueCandidate == null) {
        	Log.d(LOG_TAG, "triggerDownloadIfNeeded: Could not find suitable match, so will not trigger download");
        } else {
            Log.d(LOG_TAG, "triggerDownloadIfNeeded: Triggering download for " + queueCandidate.contentUrl + " Country =  " + queueCandidate.country + " and Language = " + queueCandidate.language);
            triggerDownload(queueCandidate.ean, queueCandidate.contentUrl, queueCandidate.productType, queueCandidate.itemType);
        }
	}
	
    /**
     * Deletes children depth-first, then the path itself, and returns whether every delete
     * succeeded. A missing path throws FileNotFoundException. Because && short-circuits, after the
     * first failed child the remaining children and the path itself are not tried, and false is
     * returned. A null child listing skips straight to deleting the path.
     */
    private static boolean deleteRecursively(File path) throws FileNotFoundException {
        if (!path.exists()) throw new FileNotFoundException(path.getAbsolutePath());
        boolean ret = true;
        if (path.isDirectory()) {
            File[] children = path.listFiles();
            if (children != null) for (File f : children) {
                ret = ret && deleteRecursively(f);
            }
        }
        return ret && path.delete();
    }
    
    /**
     * Groups stored rows into per-type candidate lists and starts one locale-matched download per
     * list. Callers fill only a prefix of the array, so the null slots are skipped. Only rows with
     * format code RU and a non-empty item type take part, and DICT rows count only on adds. UGS
     * and DICT accept a same-language fallback, while TC and WIFI need an exact language and
     * country match.
     */
    private void processContentValues(ContentValues[] values, boolean isUpdate) {
    	Log.d(LOG_TAG, "parseAndProcessContentValues called");

    	ArrayList<DownloadCandidate> ugsList = new ArrayList<DownloadCandidate>();
    	ArrayList<DownloadCandidate> tcList = new ArrayList<DownloadCandidate>();
    	ArrayList<DownloadCandidate> wificontentList = new ArrayList<DownloadCandidate>();
    	ArrayList<DownloadCandidate> dictList = new ArrayList<DownloadCandidate>();
    	
		for(ContentValues value : values){
			// skipped sync items leave empty slots in the array
			if (value == null)
				continue;
  
			String ean;
	        String itemType;
	        String formatCode;
		    ean = value.getAsString(FIELD_EAN);
		    itemType = value.getAsString(FIELD_DEVICE_CONTENT_ITEM_TYPE);
		    formatCode = value.getAsString(FIELD_FORMAT_CODE);
	    	Log.d(LOG_TAG, "parseAndProcessContentValues: ean -" + ean + " itemType- " + itemType + " formatCode- " + formatCode);
		    if (!TextUtils.isEmpty(formatCode) && !TextUtils.isEmpty(itemType) && "RU".equals(formatCode)){
		    		String country = value.getAsString(FIELD_COUNTRY);
	                String language = value.getAsString(FIELD_LANGUAGE);
	                String contentUrl = value.getAsString("content_url");
                    // Unboxing needs product_type to be present. fillProductValues writes it for
                    // codes 101, 102 and 200, which are the only codes the callers store.
                    int productType = value.getAsInteger("product_type"); 

		            if (itemType.equals(DEVICE_CONTENT_ITEM_TYPE_UG)) {
		                ugsList.add(new DownloadCandidate(ean, contentUrl, itemType, country, language, productType));
		            } else if (itemType.equals(DEVICE_CONTENT_ITEM_TYPE_TC)) {
		            	tcList.add(new DownloadCandidate(ean, contentUrl, itemType, country, language, productType));
					}else if (itemType.equals(DEVICE_CONTENT_ITEM_TYPE_WIFI_CONTENT)) {
						wificontentList.add(new DownloadCandidate(ean, contentUrl, itemType, country, language, productType));
					}else if (itemType.equals(DEVICE_CONTENT_ITEM_TYPE_DCT) && !isUpdate) {
							dictList.add(new DownloadCandidate(ean, contentUrl, itemType, country, language,productType));
					}
		    }
		}
		
		Log.d(LOG_TAG, "parseAndProcessContentValues : size of List-UGS -" + ugsList.size());
		Log.d(LOG_TAG, "parseAndProcessContentValues : size of List-TC -" + tcList.size());
		Log.d(LOG_TAG, "parseAndProcessContentValues : size of List-WIFI -" + wificontentList.size());
		Log.d(LOG_TAG, "parseAndProcessContentValues : size of List-DICT -" + dictList.size());
		
		// Any existing user guide folder is removed first. If removal fails or throws
		// FileNotFoundException, the download is still attempted below.
		if (ugsList.size() > 0) {
			// Delete "/cloud_assets/books/userguides/" before triggering the user guide download
			File fileToDelete = new File(NookApplication.getMainFilePath() + "/cloud_assets/books/userguides/");
			if (fileToDelete.exists())
			{
				try {
					boolean success = deleteRecursively(fileToDelete);
					Log.d(LOG_TAG, "Did we delete cloud_assets/books/userguides ? " + success);
		
					// refresh the folder only if the delete succeeded
					if (success) {				
						Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED).setData(Uri.parse("file://" + NookApplication.getMainFilePath() + "/cloud_assets/books/userguides/"));
		
						IntentUtils.sendBroadcast(getContext(), intent);
					}
				}
				catch (FileNotFoundException e) {
					Log.e(LOG_TAG, e.toString());
				}				
			}
			
			triggerDownloadIfNeeded(ugsList,false);
		}
		if (tcList.size() > 0){
			triggerDownloadIfNeeded(tcList, true);
		}
		if (wificontentList.size() > 0) {
			triggerDownloadIfNeeded(wificontentList, true);
		}
			
		if (dictList.size() > 0) {
			triggerDownloadIfNeeded(dictList, false);
		}
	}

    /**
     * Hands the download to the sync settings object with the EAN, URL, product type and item
     * type. It also passes the current time, the label "bundled", this app's package name, the
     * CloudService class name, the current CloudServiceHandler.isSyncing flag and two null
     * arguments.
     */
    private void triggerDownload(String ean, String url, int productType, String dcItemType) {
        getSyncSettings().startDownload(getContext(), ean, url, System.currentTimeMillis(), null, "bundled", productType, dcItemType,
                getContext().getPackageName(), CloudService.class.getCanonicalName(), CloudServiceHandler.isSyncing, null);
    }
    
    /**
     * Pairs one item's values with its product code, which both incoming handlers check before
     * storing the row.
     */
    private class ValuesHolder{
    	 int productCode;
         ContentValues values;
         ValuesHolder(int pCode, ContentValues val){
        	 productCode = pCode;
        	 values = val;
         }
        
        int getProductCode(){
        	return productCode;
        }
        ContentValues getValues(){
        	return values;
        }
    }

    /**
     * The item type strings are compared against the type the cloud sends in the state block, and
     * the FIELD_ constants name product-table columns. bnapk is the item type used for downloads
     * of product codes other than 200.
     */
    private static final String LOG_TAG = "DeviceContentSyncAdapter";
    private static final String FIELD_DEVICE_CONTENT_ITEM_TYPE = "dc_item_type";
    private static final String DEVICE_CONTENT_ITEM_TYPE_DCT = "DICT";
    private static final String DEVICE_CONTENT_ITEM_TYPE_TC = "TC";
    private static final String DEVICE_CONTENT_ITEM_TYPE_UG = "UGS";
    private static final String DEVICE_CONTENT_ITEM_TYPE_BNAPK = "bnapk";
    private static final String DEVICE_CONTENT_ITEM_TYPE_WIFI_CONTENT = "WIFI";
    private static final String FIELD_EAN = "ean";
    private static final String FIELD_FORMAT_CODE = "format_code";
    private static final String FIELD_COUNTRY = "country";
    private static final String FIELD_LANGUAGE = "language";    
    private static final String FIELD_APP_VERSION_CODE = "appVersionCode";
    
    /**
     * A conflict is resolved by applying the cloud's item as an ordinary update, with
     * isReconciliation passed through as the isResync flag.
     */
    @Override
    protected boolean processConflicts(List<SyncItem> conflicts, boolean isReconciliation) {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "processIncomingConflicts called...calling processIncomingUpdates");

        return processIncomingUpdates(conflicts, isReconciliation);
    }

    /**
     * The host's LIBRARYOBJECT adapter, cast to ProductSyncAdapter, handles the deletes, and its
     * result is returned unchanged.
     */
    @Override
    protected boolean processIncomingDeletes2(List<SyncItem> deletes, boolean isIdentifierList) {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "processIncomingDeletes called...calling Product Sync Adapter to process items");

        return ((ProductSyncAdapter) getHost().getAdapter(SyncCategoryType.LIBRARYOBJECT)).processIncomingDeletes2(deletes, isIdentifierList);
    }

    /**
     * Taken from the first context that needs it and then reused by all instances.
     */
    private static PackageManager packageManager;
    
    /**
     * Returns the installed package's versionCode, or 0 when the package is missing, the lookup
     * throws or no info comes back. 0 therefore stands for not installed in getPendingAdds and
     * verifyAppVersionCode.
     */
    private int getVersionCodeForPackage(String packageName) {
    	int versionCode = 0;
        
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "getVersionCodeForPackage: packageName = " + packageName);
        
        if (packageManager == null)
        	packageManager = getContext().getPackageManager();
        
        try {
            if (DebugConfig.enabled)
                Log.d(LOG_TAG, "getVersionCodeForPackage: getting packageInfo");
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            if (packageInfo != null)
            {
                versionCode = packageInfo.versionCode;

                if (DebugConfig.enabled)
                    Log.d(LOG_TAG, "getVersionCodeForPackage: getPackageInfo returned versionCode = " + versionCode);
            }
            else
            {
                Log.e(LOG_TAG, "getVersionCodeForPackage: getPackageInfo returned null !!!!!!!!!!!!!!!!!");
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "getVersionCodeForPackage: throwable during getPackageInfo !!!!!!!!!!!!!!!!!", t);
        }
        
        return versionCode;
    }
    
    /**
     * Filled from the device locale by triggerDownloadIfNeeded on first use and shared by all
     * instances, like deviceLanguage below.
     */
    private static String deviceCountry;
    
    private static String deviceLanguage;
    
    /**
     * Returns true only when the system setting holds 1. A missing setting reads as 0, and any
     * exception leaves the result false. Both incoming handlers consult it only when
     * DebugConfig.enabled is set.
     */
    private boolean isOutOfBandDownloadingDisabled() {
        boolean result = false;
        try {
            int disabledSetting = Settings.System.getInt(getResolver(), "bn_device_content_disable_out_of_band_downloading", 0);
  
            // disabled only when the setting is 1
            if (disabledSetting == 1) {
            	result = true;
            } 
        } catch (Throwable t) {
            if (DebugConfig.enabled)
                Log.d(LOG_TAG, "ignoreAddsAndUpdates: caught throwable during Settings.System.getInt call: " + t);
        }

        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "ignoreAddsAndUpdates = " + result);
        
        return result;
    }
    
    /**
     * Applies cloud updates to product rows by luid and then runs the locale download pass. Items
     * that fail to parse are reported as UPDATE errors. Items with product codes other than 101,
     * 102 and 200 are dropped with no row write and no error, even though buildItemValues may
     * already have started their download. Returns false only when there is no resolver; per-item
     * failures go through reportLuidError and the method still returns true.
     */
    @Override
    protected boolean processIncomingUpdates(List<SyncItem> updates, boolean isResync) {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, updates.size() + " updated items to process");

        ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(LOG_TAG, "processIncomingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }
        
        
		// When the setting disables downloads, the whole batch returns true with no row written
		// and no error reported.
		if (DebugConfig.enabled) {
			boolean ignoreUpdates = isOutOfBandDownloadingDisabled();
			if(ignoreUpdates) {
				// ignore device content items 
				return true;
			}
		}
        String luid;
        int productCode;
        Uri uri;
        ValuesHolder vh;
        ContentValues[] values;
        int j = 0;
        
        // Sized to the batch, but only the first j slots get filled; processContentValues skips
        // the null tail.
        values = new ContentValues[updates.size()];

        for (SyncItem syncItem : updates) {
            luid = syncItem.getLuid();
            if (DebugConfig.enabled)
                Log.d(LOG_TAG, "processIncomingUpdates: updating item with luid: " + luid);

            // Called as not-an-add, so the add-only columns are left out and the installed-version
            // check for DICT, TC, UGS and WIFI runs.
            vh = buildItemValues(syncItem, false, true);
            
            if (vh == null) {
                Log.e(LOG_TAG, "processIncomingUpdates: getItemValues returned null. So, cannot update item !!!!!!!!!!!");
                reportLuidError(luid, SyncAction.UPDATE);
            	continue;
            }
            
            productCode = vh.getProductCode();
            
            if(productCode != 101 &&
               productCode != 102 &&
               productCode != 200) 
            {  
            	if (DebugConfig.enabled)
            	    Log.d(LOG_TAG, "processIncomingUpdates: skipping updating item because productCode maybe DEVICE_CONTENT_PRODUCT_CODE_INSTALL_APK. Value = " + vh.getProductCode());
            	
            	continue;
            }

            if (vh.getValues() != null) 
            {
                values[j] = vh.getValues();
                j++;
                
                // build the product uri for Update operation
                uri = ProductUris.PRODUCTS_URI;
                
                // update the product info value in product table
                if (resolver.update(uri, vh.getValues(),
                		"luid=?",
                		new String[] {luid}) <= 0) {
	                    if (DebugConfig.enabled)
	                        Log.d(LOG_TAG, "processIncomingUpdates: Update of product failed: luid = " + luid + " !!!!!!!!!!!");
	                    
	                    
	                    // Only product code 101 falls back to an insert when no row matched the
	                    // luid, while 102 and 200 report an UPDATE error instead. A failed
	                    // fallback insert is reported as an ADD error.
	                    if (productCode == 101)
                        {
                            if (DebugConfig.enabled)
                                Log.d(LOG_TAG, "processIncomingUpdates: going to try and add item since update failed");

                            Uri resultUri = resolver.insert(uri, vh.getValues());

                            if (resultUri == null) {
                                reportLuidError(luid, SyncAction.ADD);
                            }
                            else
                            {
                                if (DebugConfig.enabled)
                                    Log.d(LOG_TAG, "processIncomingUpdates: item inserted after update failed: luid = " + luid);
                            }
                        }
                        else
                        {
                        	Log.e(LOG_TAG, "processIncomingUpdates: reporting error since UPDATE failed for luid = " + luid + " !!!!!!!!!!!");
                            reportLuidError(luid, SyncAction.UPDATE);
                        }
	                }
            } else {
                Log.e(LOG_TAG, "processIncomingUpdates: Getting content values from UPDATED syncItem failed !!!!!!!!!!!");
                reportLuidError(luid, SyncAction.UPDATE);
            }
            
        }
        // Runs with isUpdate true, so DICT rows are never download candidates here.
        if (updates.size() != 0)
        {
        	processContentValues(values, true);
        }
        return true;
    }
    
    /**
     * Only logs, so a sync pass through this method leaves the product rows as they are.
     */
    @Override
    public void performSync() {    		    
    	    if (DebugConfig.enabled)
		        Log.d(LOG_TAG, "removeAllLocalData: ignoring...can't remove rows from product table for packaged apps");
    }
    
    /**
     * Reports each pending-add row with sub-type B0 or format code RU as a state-only
     * DeviceContentV1 carrying its EAN and a version code. RU rows use their stored
     * appVersionCode, and other rows use the versionCode of their installed package, which is 0 if
     * it is missing. Returns null rather than an empty list when the resolver is missing, the
     * query fails or no rows match.
     */
    @Override
    public List<SyncItem.Builder> getPendingAdds() {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "gatherOutgoingAdds called");
        
		if (getResolver() == null) {
			Log.e(LOG_TAG, "gatherOutgoingAdds:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return null;
		}

		// packaged apps (productSubTypeCode B0) and items with format code RU
		String productSubTypePlusFormatSelection = "productSubTypeCode=? OR format_code = ?"	;
		String[] productSubTypePlusFormatSelectionArgs = new String[2];
		productSubTypePlusFormatSelectionArgs[0] = "B0";
		productSubTypePlusFormatSelectionArgs[1] = "RU";
		
		String[] productSubTypeprojection = {"luid", "packageName", "ean", "appVersionCode", "format_code"};

		Cursor productSubTypeCursor = null;
		

		try
		{
			productSubTypeCursor = getResolver().query(ProductUris.pendingAddUri,
																productSubTypeprojection, 
																productSubTypePlusFormatSelection,
																productSubTypePlusFormatSelectionArgs,
																null);
		} 
		catch (Exception e)
		{
			Log.e(LOG_TAG, "gatherOutgoingAdds query failed:", e);		
			productSubTypeCursor = null;
		}
		
		if ((productSubTypeCursor == null) || (productSubTypeCursor.getCount() == 0))
		{
			if (DebugConfig.enabled)
				Log.d(LOG_TAG, "gatherOutgoingAdds: no items in cursor.");

			if (productSubTypeCursor != null)
				productSubTypeCursor.close();

			return null;
		}

		int count = productSubTypeCursor.getCount();
		
		if (DebugConfig.enabled)
	        Log.d(LOG_TAG, "gatherOutgoingAdds: rows found with sync status of ADD = " + count);

        List<SyncItem.Builder> items = new ArrayList<SyncItem.Builder>(count);

        String luid;
        String ean;
        String packageNameColumnValue;
        int packageVersionCode;

        int indexLuid = productSubTypeCursor.getColumnIndex("luid");
        int indexPackageName = productSubTypeCursor.getColumnIndex("packageName");
        int indexEan = productSubTypeCursor.getColumnIndex("ean");
        int indexAppVersionCode = productSubTypeCursor.getColumnIndex("appVersionCode");
		int indexFormatCode = productSubTypeCursor.getColumnIndex("format_code");
        
        if (productSubTypeCursor.moveToFirst())
        {
        	do
            {
                luid = productSubTypeCursor.getString(indexLuid);
                ean = productSubTypeCursor.getString(indexEan);

                // skip placeholder luids
                if (!luid.equals("xxx"))
                {           
					if("RU".equals(productSubTypeCursor.getString(indexFormatCode)) ) 
					{
							packageVersionCode = productSubTypeCursor.getInt(indexAppVersionCode);
					} else {                                                    
						packageNameColumnValue = productSubTypeCursor.getString(indexPackageName);
                    	packageVersionCode = getVersionCodeForPackage(packageNameColumnValue);                         
                    }

                    if (DebugConfig.enabled)
                        Log.d(LOG_TAG, "gatherOutgoingAdds: luid = " + luid + " versionCode = " + packageVersionCode);

                    // Only the state block is set, so the cloud receives an EAN and a version code
                    // with no item data.
                    com.bn.gpb.sync.v2.SyncGPB.DeviceContentV1.Builder dcBuilder = com.bn.gpb.sync.v2.SyncGPB.DeviceContentV1.newBuilder();
                    com.bn.gpb.sync.v2.SyncGPB.DeviceContentStateItemV1.Builder stateBuilder = com.bn.gpb.sync.v2.SyncGPB.DeviceContentStateItemV1.newBuilder();

                    stateBuilder.setVersionCode(packageVersionCode);
                    stateBuilder.setEan(ean);
                    dcBuilder.setState(stateBuilder); 

                    items.add(SyncItem.newBuilder().setLuid(luid).setData(dcBuilder.build().toByteString()));
                }
            }
            while (productSubTypeCursor.moveToNext());
        }

        productSubTypeCursor.close();

        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "gatherOutgoingAdds: returning items size = " + items.size());

        return items;
    }

    /**
     * This category never sends local deletes to the cloud.
     */
    @Override
    public List<SyncItem.Builder> getPendingDeletes() {
    	
    	if (DebugConfig.enabled)
            Log.d(LOG_TAG, "gatherOutgoingDeletes called...returning null");
    	
    	return null;
    }

    /**
     * Lowers installedVersionCode for B0 rows whose format code is not RU when the installed
     * package now reports a smaller versionCode. For example, a stored 12 with installed 10 writes
     * 10, and an uninstalled package reads as 0 and writes 0. Installed 14 leaves 12 in place and
     * is only logged. Rows with a null or "xxx" luid are skipped.
     */
    private void verifyAppVersionCode(ContentResolver resolver) {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "verifyAppVersionCode called");

        // packaged apps (productSubTypeCode B0) without format code RU
        String productSubTypeSelection = "productSubTypeCode=? AND format_code !=?";
        String[] productSubTypeSelectionArgs = new String[2];
        productSubTypeSelectionArgs[0] = "B0";
        productSubTypeSelectionArgs[1] = "RU";

        String[] productSubTypeprojection = {"luid", "packageName", "installedVersionCode"};

        Cursor productSubTypeCursor = null;

        try
        {
            productSubTypeCursor = resolver.query(ProductUris.installedVersionUri,
                                                        productSubTypeprojection,
                                                        productSubTypeSelection,
                                                        productSubTypeSelectionArgs,
                                                        null);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "verifyAppVersionCode query failed !!!!!!!!!!!!!!!", e);
            productSubTypeCursor = null;
        }

        if ((productSubTypeCursor == null) || (productSubTypeCursor.getCount() == 0))
        {
            if (DebugConfig.enabled)
                Log.d(LOG_TAG, "verifyAppVersionCode: no items in cursor.");

            if (productSubTypeCursor != null)
                productSubTypeCursor.close();

            return;
        }

        String luid;
        int installedVersionCode;
        int versionCode;

        int indexLuid = productSubTypeCursor.getColumnIndex("luid");
        int indexPackageName = productSubTypeCursor.getColumnIndex("packageName");
        int indexInstalledVersionCode = productSubTypeCursor.getColumnIndex("installedVersionCode");

        if (productSubTypeCursor.moveToFirst())
        {
            do
            {
                luid = productSubTypeCursor.getString(indexLuid);

                // skip placeholder luids
                if (luid != null && !luid.equals("xxx"))
                {
                    installedVersionCode = productSubTypeCursor.getInt(indexInstalledVersionCode);
                    versionCode = getVersionCodeForPackage(productSubTypeCursor.getString(indexPackageName));

                    // the installed package is older than the stored version code
                    if (versionCode < installedVersionCode)
                    {
                        if (DebugConfig.enabled)
                            Log.d(LOG_TAG, "verifyAppVersionCode: luid = " + luid + " versionCode = " + versionCode + " does not match installed version code column value = " + installedVersionCode);

                        ContentValues cv = new ContentValues();
                        cv.put("installedVersionCode", versionCode);

                        if (resolver.update(ProductUris.installedVersionUri, cv, "luid=?", new String[] {luid}) <= 0)
                        {
                            Log.e(LOG_TAG, "verifyAppVersionCode: could not update installed version code column value !!!!!!!!!!!!!!!!!");
                        }
                    }
                    else
                    {
                        // Equal or higher installed versions leave the stored value as it is.
                        Log.d(LOG_TAG, "verifyAppVersionCode: reporting installedVersionCodeColumnValue from db: " + installedVersionCode);
                    }
                }
            }
            while (productSubTypeCursor.moveToNext());
        }

        productSubTypeCursor.close();
    }
    
    /**
     * Reports pending-update rows with sub-type B0 or format RU in the same state-only form as
     * getPendingAdds. The difference is that non-RU rows use the stored installedVersionCode
     * instead of asking PackageManager. verifyAppVersionCode runs first, so those stored values
     * already reflect downgraded or removed packages. Returns null when the resolver is missing,
     * the query fails or no rows match.
     */
    @Override
    public List<SyncItem.Builder> getPendingUpdates() {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "gatherOutgoingUpdates called");

		ContentResolver resolver = getResolver();
		if (resolver == null)
		{
			Log.e(LOG_TAG, "gatherOutgoingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return null;
		}

		// bring installedVersionCode in line with the installed packages first
		verifyAppVersionCode(resolver);

		// packaged apps (productSubTypeCode B0) and items with format code RU
		String productSubTypePlusFormatSelection = "productSubTypeCode=? OR format_code = ?";
		String[] productSubTypePlusFormatSelectionArgs = new String[2];
		productSubTypePlusFormatSelectionArgs[0] = "B0";
		productSubTypePlusFormatSelectionArgs[1] = "RU";
		
		String[] productSubTypeprojection = {
													"luid",
													"installedVersionCode", 
													"ean", 
													"appVersionCode", 
													"format_code"
												};

		Cursor productSubTypeCursor = null;

		try
		{
			productSubTypeCursor = getResolver().query(ProductUris.pendingUpdateUri,
																productSubTypeprojection, 
																productSubTypePlusFormatSelection,
																productSubTypePlusFormatSelectionArgs,
																null);
		} 
		catch (Exception e)
		{
			Log.e(LOG_TAG, "gatherOutgoingUpdates() failed", e);
			productSubTypeCursor = null;
		}
        

		if ((productSubTypeCursor == null) || (productSubTypeCursor.getCount() == 0))
		{
			if (DebugConfig.enabled)
				Log.d(LOG_TAG, "gatherOutgoingUpdates: no items in cursor.");

			if (productSubTypeCursor != null)
				productSubTypeCursor.close();

			return null;
		}

		List<SyncItem.Builder> items = new ArrayList<SyncItem.Builder>(productSubTypeCursor.getCount());

		String luid;
		int installedVersionCode;
		// Declared outside the loop, but both branches below assign it before it is used, so no
		// value carries over between rows.
		int versionCode = 0;

		String ean;

		int indexLuid = productSubTypeCursor.getColumnIndex("luid");
		int indexInstalledVersionCode = productSubTypeCursor.getColumnIndex("installedVersionCode");
		int indexEan = productSubTypeCursor.getColumnIndex("ean");
		int indexAppVersionCode = productSubTypeCursor.getColumnIndex("appVersionCode");
		int indexFormatCode = productSubTypeCursor.getColumnIndex("format_code");

		if (productSubTypeCursor.moveToFirst())
		{
			do 
			{
				luid = productSubTypeCursor.getString(indexLuid);
				ean = productSubTypeCursor.getString(indexEan);
				
				// skip placeholder luids
				if (!luid.equals("xxx")) 
				{
					if("RU".equals(productSubTypeCursor.getString(indexFormatCode))) {
							versionCode = productSubTypeCursor.getInt(indexAppVersionCode);
					} else {
						installedVersionCode = productSubTypeCursor.getInt(indexInstalledVersionCode);
						versionCode = installedVersionCode;
					}
					
					if (DebugConfig.enabled)
						Log.d(LOG_TAG, "gatherOutgoingUpdates: luid = " + luid + " versionCode = " + versionCode);
					
						com.bn.gpb.sync.v2.SyncGPB.DeviceContentV1.Builder dcBuilder = com.bn.gpb.sync.v2.SyncGPB.DeviceContentV1.newBuilder();
						com.bn.gpb.sync.v2.SyncGPB.DeviceContentStateItemV1.Builder stateBuilder = com.bn.gpb.sync.v2.SyncGPB.DeviceContentStateItemV1.newBuilder();
						
						stateBuilder.setVersionCode(versionCode);
						stateBuilder.setEan(ean);                        
                        dcBuilder.setState(stateBuilder);                       
                        items.add(SyncItem.newBuilder().setLuid(luid).setData(dcBuilder.build().toByteString()));	
				}
			}while (productSubTypeCursor.moveToNext());
		}
	
		productSubTypeCursor.close();

        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "gatherOutgoingUpdates: items size = " + items.size());

        return items;
    }

    @Override
    public Uri getAckUri() {
        // processAckedLuids deletes acknowledged luids at this same URI.
        return ProductUris.ackUri;
    }

    /**
     * Conflict acknowledgements are handled exactly like success acknowledgements.
     */
    @Override
    protected void processConflictAcks2(List<String> acks) {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "processConflictAcks called...calling processSuccessAcks");

        processSuccessAcks2(acks);
    }

    /**
     * Deletes one row per acknowledged luid at the ack URI. A luid that matches no row is only
     * logged, and the loop goes on to the next one.
     */
    @Override
    protected void processAckedLuids(List<String> acks) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(LOG_TAG, "processDeleteAcks:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }

        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "processDeleteAcks: acks size = " + acks.size());

        Uri uri;
        for (String ack : acks) {
            // delete the acked items
            uri = ProductUris.ackUri;

            if (resolver.delete(uri, "luid=?", new String[] {ack}) <= 0)
		{
                Log.e(LOG_TAG, "processDeleteAcks:  delete failed for luid = " + ack + " !!!!!!!!!!!!!!!");
            }
        }
    }

    /**
     * Inserts new device content rows, creates entitlements and then runs the locale download
     * pass. Only product codes 101 and 200 are stored; 102 is accepted by updates but not here.
     * Items with no item block or an unparsable payload are reported as ADD errors. Returns false
     * when the host or resolver is missing and true otherwise, including when some rows fail.
     */
    @Override
    protected boolean processIncomingAdds(List<SyncItem> adds, boolean continuationRequired) {
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, adds.size() + " added items to process...continuationRequired = " + continuationRequired);
            
        int productCode;

		SyncHost host = getHost();
		if (host == null)
		{
			Log.e(LOG_TAG, "processIncomingAdds: syncManager = " + host + " - ABORTING !!!!!!!!!!!!!!!");
			return false;
		}
		

		// profileId stays 0 until the host supplies a non-zero id, so the host is asked again on
		// each call until then.
		if (profileId == 0)
		{
			profileId = host.getProfileId();
		}
		
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            Log.e(LOG_TAG, "processIncomingUpdates:  CR is NULL - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }
        
        if (DebugConfig.enabled) {
			boolean ignoreAdds = isOutOfBandDownloadingDisabled();
			if (ignoreAdds) {
				// ignore device content items
				return true;
			}
		}

        String luid;
        ValuesHolder vh;
        
        int i = 0;
        
        ContentValues[] values = new ContentValues[adds.size()];
        
        for (SyncItem addedItem : adds)
        {
            luid = addedItem.getLuid();

            if (DebugConfig.enabled)
                Log.d(LOG_TAG, "adding item with luid: " + luid);

            // Called as an add, so the add-only defaults are filled and no installed-version check
            // runs. DICT, TC, UGS and WIFI items therefore never download inside buildItemValues.
            vh = buildItemValues(addedItem, true, false);

            if (vh == null)
            {
                Log.e(LOG_TAG, "processIncomingAdds: getItemValues returned null. So, cannot add item !!!!!!!!!!!");
                reportLuidError(luid, SyncAction.ADD);
                continue;
            }
            productCode = vh.productCode;
            if(productCode!=101&&
               productCode!=200){  
            	if (DebugConfig.enabled)
            	    Log.d(LOG_TAG, "processIncomingAdds: skipping adding item because productCode is not DEVICE_CONTENT_PRODUCT_CODE_PARTNER_APK. Value = " + vh.getProductCode());
            	continue;
            }
            
            if (vh.getValues() != null) {
                values[i] = vh.getValues();
                i++;
            } else {
                Log.e(LOG_TAG,"Getting content values from ADDED syncItem failed !!!!!!!!!!!");
		        reportLuidError(luid, SyncAction.ADD);
            }
        }
            
	int ea=0;
        // bulk insert the values
	Uri uri = ProductUris.PRODUCTS_URI;
        // Only the filled prefix is sent; for example, 5 adds with 2 skipped gives i = 3 and a
        // three-element array.
        int rowInsertCount = resolver.bulkInsert(uri, Arrays.copyOf(values, i));
        
        // On a count mismatch, all i rows are tried again one by one, and each insert that returns
        // null is reported as an ADD error for that row's luid.
        if (i != rowInsertCount)
        {
        	// Bulk insert failed, try singles
        	Log.e(LOG_TAG, "processIncomingAdds:  bulk insert returned value different from count=" + i + " inserted = " + rowInsertCount + " !!!!!!!!!!!!!!!");
            
        	if (DebugConfig.enabled)
        	    Log.d(LOG_TAG, "processIncomingAdds: going to try and add one at a time since bulk insert failed");

        	Uri resultUri;
        	for (int j=0; j < i; j++)
            {       		
                resultUri = resolver.insert(uri, values[j]);
                if (resultUri == null)
                {
                	luid = values[j].getAsString("luid");
                	Log.e(LOG_TAG, "processIncomingAdds:  insert returned null uri for luid = " + luid + " !!!!!!!!!!!!!!!");
                    reportLuidError(luid, SyncAction.ADD);
                }
                else
                {
                    if (DebugConfig.enabled)
                        Log.d(LOG_TAG, "processIncomingAdds: inserted item with luid = " + values[j].getAsString("luid"));

                        rowInsertCount++;
                }
            }
        } 

		final ArrayList<SyncHost.EntitlementInfo> entitlementList = new ArrayList<SyncHost.EntitlementInfo>();
		
        // only the first i slots were filled
        for (ea=0; ea<i; ea++) {
        	// Writes each row's own EAN back to the installed-version URI for rows with that EAN,
        	// and the number of rows touched is only logged.
        	String whereClause = "ean = ?" ;
			String[] whereArgs = new String[1];
			ContentValues value = values[ea];			
			String ean = value.getAsString("ean");
			whereArgs[0] = ean;
			 
        	ContentValues cv = new ContentValues();      	
        	int noOfRowUpdated;
        	cv.put("ean", value.getAsString("ean"));
        	noOfRowUpdated = resolver.update(ProductUris.installedVersionUri, cv, whereClause, whereArgs);
        	if(DebugConfig.enabled)
        	    Log.d(LOG_TAG, "processIncomingAdds: Row Updated Count " + noOfRowUpdated);
        	
        	// Unboxing needs product_type, which fillProductValues writes for the 101 and 200 rows
        	// that reach this loop.
        	int productType = value.getAsInteger("product_type");
			
			// entitlements are added for every item whose format code is not RU
			if (!"RU".equals(value.getAsString("format_code"))) {
        		entitlementList.add(new SyncHost.EntitlementInfo(0L, ean, profileId, productType, 0L));  
				Log.d(LOG_TAG, "processIncomingAdds: ean : " +  ean + " added to profileId : " + profileId );
			}	
		}        	
		// Entitlements for all non-RU rows are inserted in a single call after the loop.
		CloudUtils.insertEntitlementList(getContext(), entitlementList, false, false);	 
		
		// Runs with isUpdate false, so DICT rows are candidates here. The full array is passed and
		// its null tail is skipped.
		if (adds.size() != 0)
        	processContentValues(values, false);
		
    
        if (DebugConfig.enabled)
            Log.d(LOG_TAG, "processIncomingAdds: inserted items = " + rowInsertCount);

        return true;
    }
}
