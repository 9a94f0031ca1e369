/*
 * Presents a shop catalogue row as a product model, paired with an optional copy of the same title
 * from the user's library (the locker product). Most getters answer from the locker product when
 * hasLockerProduct() holds and otherwise read a column of the shop cursor; a few read only the
 * shop row or only the parsed video_info blob. The context constructor and deactivate() both run
 * initialize2(), which looks the ean up in the locker, reads the shop provider (refetching from
 * the cloud when the row is missing or over an hour old), picks the locker product to keep, and
 * only then swaps in the new cursor and locker product while releasing the old ones. The content
 * observer is registered on the shop cursor only after each rebuild, and onClose() calls
 * activate() on the locker product.
 */
package com.bn.nook.model.product;

import app.product.cursor.ProductMapCursor;
import app.cursor.ProductQueryHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.CursorWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor.ProductColumn;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.LockerEanCache;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import debug.DebugConfig;

class PurchasableProduct extends CursorBackedProduct
{

	/**
	 * Log tag; every debug message in this class is also gated on DebugConfig.DEBUG.
	 */
	private static final String TAG = "PurchasableProduct";
	
	/**
	 * Null when the object wraps an existing cursor row; initialize2() and
	 * getVideoLockerProduct2() use it for provider, DAO and locker queries.
	 */
	private final Context context;

	/**
	 * The ean given to the context constructor; initialize2() may replace it with a part's parent
	 * ean or a video's vendor name, and later shop queries and the page-count update all use the
	 * replaced value.
	 */
	private String ean;

	/**
	 * Library copy of this title. It may be null or not rentable, and hasLockerProduct() treats
	 * both cases as no locker product, so every delegating getter falls back to the shop row.
	 */
	private ProductModel lockerProduct;
	
	/**
	 * Cloud client for refetching shop rows; when null, initialize2() never refetches and a stale
	 * or missing shop row is kept as it is.
	 */
	private final BnCloudRequestClient cloud;

	/**
	 * Passed on to every LockerProduct built here, and registered on the shop cursor after each
	 * rebuild when it is non-null and isRentable() holds.
	 */
	private final ContentObserver contentObserver;
	
	/**
	 * Wraps an existing cursor row with no context or cloud client, so initialize2() is not run
	 * here. The locker product is looked up only when the cursor is a ProductMapCursor, and otherwise
	 * stays null.
	 */
	PurchasableProduct(ProductCursor cursor, int position)
	{
		super(cursor, position);
		context = null;
		ean = null;
		cloud = null;
		if (cursor instanceof ProductMapCursor)
		{
			// getPath() reads the row that super(cursor, position) has just positioned, so this
			// lookup has to come after the super call.
			this.lockerProduct = ((ProductMapCursor)cursor).getProduct(this.getPath());
		}
		else
		{
			this.lockerProduct = null;
		}
		contentObserver = null;
	}
	
	/**
	 * Builds the product from an ean rather than a row: the base starts with no cursor, and
	 * initialize2() supplies both the shop cursor and the locker product before the observer is
	 * registered.
	 */
	PurchasableProduct(Context ctx, String ean, BnCloudRequestClient cloud, ContentObserver contentObserver)
	{
		// empty cursor, will be filled in later
		super(null, -1);
		this.context = ctx;
		this.ean = ean;
		this.cloud = cloud;
		this.contentObserver = contentObserver;
		// Must run before isRentable() and the registration below, since until it returns the base
		// cursor is still the null passed to super.
		initialize2();

		if (contentObserver != null && isRentable())
		{
			cursor.registerContentObserver(contentObserver);
		}
		
	}

	/**
	 * Finds the locker product for this purchasable product by querying the
	 * locker DB for a product whose fulfilment ean is this product's ean.
	 * 
	 * @return ProductModel
	 */
	private ProductModel getVideoLockerProduct2(ProductCursor cursor) {
	    // The cursor parameter is not read; the search uses only the ean field and the context.
	    if (DebugConfig.DEBUG) {
	    	Log.d(TAG, "+getVideoLockerProduct fulfilment ean: " + ean);
	    }

	    String result = null;
	    ProductModel videoproduct = null;
	    // Opened here and closed at the end of the method, after the LockerProduct has been built.
	    LibraryDao d = new LibraryDao(context, true);
	    // Selects library products whose fulfillmentEAN column equals this ean, with the
	    // OUTER_PROFILE entitlement filter; only the first matching row is used.
	    LimitedCursor c = d.query(LibraryDao.MediaType.PRODUCTS, null,
	            LibraryDao.equalTo(ProductColumn.fulfillmentEAN.name(), ean),
	            LibraryDao.EntitlementFilter.OUTER_PROFILE);

	    if ((c != null) && (c.getCount() > 0) && c.moveToFirst()) {
	        // The DAO cursor is wrapped only to read its ean column; that ean is the locker
	        // product's own ean, not the fulfilment ean.
	        ProductCursor product = new ProductCursor(c, 0);
	        result = product.readString(ProductColumn.ean);
	        if (DebugConfig.DEBUG) {
	        	Log.d(TAG, "getVideoLockerProduct found purchase option ean in locker ean: " + result
	                    + ", fulfilment ean: " + ean);
	        }
	    }

	    // close out the cursor
	    if (c != null) {
	        // Closed whether or not a row matched; the found ean is already copied into result, so
	        // nothing reads the cursor after this.
	        c.close();
	    }

	    // With no match, result stays null and the method returns null, which initialize2() then
	    // stores as the locker product.
	    if (TextUtils.isEmpty(result) == false) {
	        videoproduct = new LockerProduct(context, result, contentObserver);
	        if (videoproduct.isRentable()) {
	            if (DebugConfig.DEBUG) {
	            	Log.v(TAG, "getVideoLockerProduct - tv/video locker product created: " + videoproduct);
	            }
	        } else {
	            // A product that is not rentable still gets activate() called and is still
	            // returned; hasLockerProduct() later treats it as absent.
	            videoproduct.activate();
	        }
	    }
	    if (DebugConfig.DEBUG) {
	    	Log.d(TAG, "-getVideoLockerProduct()");
	    }

	    d.close();

	    return videoproduct;
	}
	
	/**
	 * Rebuilds both data sources from the ean. Steps run in order: locker lookup, shop lookup with
	 * a cloud refresh, choice of the locker product, page-count sync, then the swap of fields and
	 * release of the old objects.
	 */
	private void initialize2()
	{
		if (DebugConfig.DEBUG)
		{
			Log.v(TAG, "+initialize - start ean: " + ean);
		}
		// searching locker
		ProductModel lockerCursor = new LockerProduct(context, ean, contentObserver);
		// Stays 0 unless the locker product is rentable, and a 0 skips the page-count sync further
		// down.
		int count = 0;
		if (lockerCursor.isRentable())
		{
			count = lockerCursor.getPageCount2();
			// setup ean from the locker cursor
			if (lockerCursor.isPart())
			{
				// A part is looked up in the shop by its parent's ean, so the shop row describes
				// the whole title rather than the part.
				ean = lockerCursor.getParentEan();
			}
			else if (lockerCursor.isVideoProduct())
			{
				ean = lockerCursor.getVendorName();
			}
		}
		
		
		// searching in shop
		ProductCursor shopCursor = ProductQueryHelper.queryShopProviderForEan(context, ean);
		if (shopCursor != null)
		{
			long timeLastUpdated = shopCursor.readLong(ProductColumn.timestamp);
			// 3600000 ms is one hour: a row stamped 90 minutes ago is closed and refetched, while
			// one stamped 30 minutes ago is kept. Without a cloud client even a stale row is kept.
			if (timeLastUpdated < (System.currentTimeMillis() - 3600000) && cloud != null)
			{
				if (DebugConfig.DEBUG)
				{
					Log.v(TAG, "initialize - found in ShopProvider, but stale " +
							"so re-fetching from cloud - timeUpdated = " + new Date(timeLastUpdated));
				}
				shopCursor.close();
				shopCursor = null;
			}
		}
		
		// Reached both when the shop had no row and when the stale row was dropped above.
		if (shopCursor == null && cloud != null)
		{
			if (DebugConfig.DEBUG)
			{
				Log.v(TAG, "initialize - not found in ShopProvider, querying cloud");
			}
			// Fetches the product into the shop provider; the query below then reads it back, and
			// shopCursor stays null if the fetch stored nothing.
			ProductQueryHelper.fetchProductFromCloud(context, ean, cloud);
			
			// retry query
			shopCursor = ProductQueryHelper.queryShopProviderForEan(context, ean);
		}
		
		// Used only when no rentable locker product exists for the ean, so a direct library copy
		// always wins over a purchase option or a sample.
		if (shopCursor != null && lockerCursor.isRentable() == false)
		{
			if (DebugConfig.DEBUG)
			{
				Log.v(TAG, "initialize - found in ShopProvider, checking product type");
			}
			// Called on the unused locker product before the variable is pointed at another one,
			// so that object gets activate() here.
			lockerCursor.activate();
			
			final int productType = shopCursor.readInt(ProductColumn.producttype);
			// tv/movie product types
			if (productType == 5
					|| productType == 6) {
				if (DebugConfig.DEBUG)
				{
					Log.v(TAG, "initialize - product type tv/movie, " +
							"checking purchase options in locker");
				}
				// May return null when no library product has this ean as its fulfilment ean;
				// hasLockerProduct() handles the null.
				lockerCursor = this.getVideoLockerProduct2(shopCursor);
			} else{
				if (DebugConfig.DEBUG)
				{
					Log.v(TAG, "initialize - found in ShopProvider, checking to see if sample is in locker");	
				}
				// When sampleean is empty the variable keeps the locker product that activate()
				// was already called on above.
				String sampleEan = shopCursor.readString(ProductColumn.sampleean);
				if (TextUtils.isEmpty(sampleEan) == false)
				{
					lockerCursor = new LockerProduct(context, sampleEan, contentObserver);
				}
				if (lockerCursor.isRentable())
				{
					if (DebugConfig.DEBUG)
					{
						Log.v(TAG, "initialize - sample found in locker");
					}
					
				}
			}
		}
		
		// Syncs the shop row's page count with the locker's; for example, a locker count of 320
		// against a shop value of 0 updates the row and re-queries it.
		if (shopCursor != null && count > 0)
		{
			if (shopCursor.readInt(ProductColumn.pagecount) != count)
			{
				ContentValues values = new ContentValues();
				values.put("pagecount", count);
				Uri uri = Uri.parse("content://com.lorvoro.app.lib.providers.shop/products");
				// The shop row is keyed by its ean in the _id column.
				context.getContentResolver().update(uri, values, "_id=?", new String[] { ean });
				shopCursor.close();
				// Re-queried so the cursor kept in the field shows the updated pagecount.
				shopCursor = ProductQueryHelper.queryShopProviderForEan(context, ean);
			}
		}
		
		
		// The fields are replaced before the old objects are released, so each field points at the
		// new data by the time the old locker product gets activate() and the old cursor is
		// closed.
		final ProductModel oldLockerCursor = this.lockerProduct;
		this.lockerProduct = lockerCursor;

		final CursorWrapper oldShopCursor = this.cursor;
		this.cursor = shopCursor;
		// Null on the first run from the constructor, and set on later runs from deactivate().
		if (oldLockerCursor != null)
		{
			oldLockerCursor.activate();
		}
		if (oldShopCursor != null)
		{
			oldShopCursor.close();
		}
		if (DebugConfig.DEBUG)
		{
			Log.d(TAG, this.toString());
			Log.d(TAG, "-initialize()");
		}
	}

	/**
	 * Guard used by most getters: a locker product counts only when it exists and isRentable()
	 * holds.
	 */
	private boolean hasLockerProduct()
	{
		return lockerProduct != null && lockerProduct.isRentable();
	}
	
	/**
	 * Parses the video_info blob on every call, so getters that call this twice parse it twice.
	 * Returns null for a missing or empty blob and for one that does not parse.
	 */
	private ProductInfo.VideoInfoV1 getVideoInfo()
	{
		byte[] data = cursor.readBlob(ProductColumn.video_info);
		ProductInfo.VideoInfoV1 info = null;
		if (data != null && data.length > 0)
		{
			try
			{
				info = ProductInfo.VideoInfoV1.parseFrom(data);
			}
			catch (InvalidProtocolBufferException e)
			{
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Without a locker product this and the other time getters return Long.MIN_VALUE + 1 as their
	 * no-value marker.
	 */
	@Override
	public long getTimeAdded()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getTimeAdded();
		}
		return Long.MIN_VALUE + 1;
	}

	@Override
	public long getLastModified()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getLastModified();
		}
		return Long.MIN_VALUE + 1;
	}

	@Override
	public int getDownloadPercent()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getDownloadPercent();
		}
		return 0;
	}

	@Override
	public long getFileLength()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getFileLength();
		}
		// estimateFileSize() comes from the base class and is given the shop row's file_size
		// column.
		return estimateFileSize(cursor.readLong(ProductColumn.file_size));
	}

	@Override
	public int getStatusCode()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getStatusCode();
		}
		// -1 marks that no status is known without a locker product.
		return -1;
	}

	@Override
	public String getDownloadEan()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getDownloadEan();
		}
		// Without a locker product the download ean is the shop row's subscription_ean, read only
		// when isRentable() holds.
		if (isRentable())
		{
			return cursor.readString(ProductColumn.subscription_ean);
		}
		return null;
	}

	@Override
	public String getContentUrl()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getContentUrl();
		}
		return null;
	}
	
	@Override
	public String getAuthorityName() {
		if (hasLockerProduct())
		{
			return lockerProduct.getAuthorityName();
		}
		return null;
	}

	@Override
	public boolean isDownloadRestricted()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.isDownloadRestricted();
		}
		// Checked only once LockerEanCache is initialized and isPartDownloaded() holds.
		// isLocallyOwned() decides whether the path or the download ean is looked up.
		if (LockerEanCache.getInstance().isInitialized() 
				&& this.isPartDownloaded())
		{
			if (isLocallyOwned())
			{
				return !LockerEanCache.getInstance().isPurchasable(getPath());
			}
			else
			{
				return !LockerEanCache.getInstance().isPurchasable(getDownloadEan());
			}
		}
		return false;
	}

	/**
	 * Without a locker product this answers whether the shop row's iscoming column is 1. Any
	 * exception, including one from a closed or null cursor, gives false.
	 */
	@Override
	public boolean hasLocalCopy() {
		try {
			if (hasLockerProduct())
				return lockerProduct.hasLocalCopy();

			return cursor.readInt(ProductColumn.iscoming) == 1;
		} catch (Exception e) {
			Log.e(TAG, "isPreorderRaw error: " + e.getMessage());
			return false;
		}
	}

	@Override
	public String getCoverPath()
	{
		if (this.hasLockerProduct())
		{
			return this.lockerProduct.getCoverPath();
		}

		// Shop fallback is the shortsynopsis column.
		return this.cursor.readString(ProductColumn.shortsynopsis);
	}

	@Override
	public boolean isSubscriptionItem()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.isSubscriptionItem();
		}

		// Shop fallback is whether extra_requires_connectivity is 1.
		return cursor.readInt(ProductColumn.extra_requires_connectivity) == 1;
	}

	@Override
	public int getOwnershipType()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getOwnershipType();
		}

		// isEntitled() picks between the ownership codes 0 and 7.
		return isEntitled() ? 0 : 7;
	}

	@Override
	public boolean isOwned()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.isOwned();
		}

		// A shop row with no locker product answers true.
		return true;
	}

	@Override
	public boolean isDownloadable() {
		// Reads the isMature column; the locker product is never consulted here.
		return this.cursor.readInt(ProductColumn.isMature) == 1;
	}

	@Override
	public boolean isEntitled() {
		if (hasLockerProduct())
		{
			return lockerProduct.isEntitled();
		}

		// A shop row is entitled only when isRentable() holds and is_compatible is 1.
		return isRentable() && cursor.readInt(ProductColumn.is_compatible) == 1;
	}

	@Override
	public boolean isLocallyOwned() {

		// Breadcrumb records isRentable() and whether the cursor is null before the read below,
		// which any exception turns into false.
		CrashTracker.leaveBreadcrumb( "isSubscription isValid cursor = " + isRentable() + " Is Cursor Null ? " + (cursor == null));

		try {
			if (isRentable()) {
				// A missing isSubscription column reads as 0, so the answer is false rather than
				// an exception.
				int isSubsc = cursor.readIntOrDefault(ProductColumn.isSubscription, 0);
				return isSubsc == 1;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getAlternatePath()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getAlternatePath();
		}
		return null;
	}

	@Override
	public String getTitle()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getTitle();
		}
		// When there is no locker product and isRentable() is false, there is no title and null is
		// returned.
		if (isRentable())
		{
			return cursor.readString(ProductColumn.title);
		}
		return null;
	}
	
	@Override
	public String getFullTitle()
	{
		// Reads the publisher column, with no locker delegation and no isRentable() check.
		return this.cursor.readString(ProductColumn.publisher);
	}

	@Override
	public int getLocalVersion() {
		if (hasLockerProduct())
		{
			return lockerProduct.getLocalVersion();
		}
		return this.cursor.readInt(ProductColumn.extra_version_code);
	}

	@Override
	public int getBitrate()
	{
		// Answers the season sequence number from video_info, or -1 when that blob is absent.
		if (getVideoInfo() != null)
		{
			return getVideoInfo().getSeasonSeqNo();
		}
		return -1;
	}

	@Override
	public String getAlternateEan()
	{
		return this.cursor.readString(ProductColumn.audio_subscription_ean);
	}

	@Override
	public String getArchiveEan()
	{
		if (getVideoInfo() != null)
		{
			// The video info's title id, or null when there is no video_info blob.
			return getVideoInfo().getTitleID();
		}
		return null;
	}

	@Override
	public int getLendStatus() {
		if (hasLockerProduct()) {
			return lockerProduct.getLendStatus();
		}

		return -1;
	}

	@Override
	public String getLendee() {
		if (hasLockerProduct()) {
			return lockerProduct.getLendee();
		}

		return null;
	}

	@Override
	public String getCoverThumbnail()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getCoverThumbnail();
		}
		
		// Shop fallback is the mainAuthorFirstName column.
		return this.cursor.readString(ProductColumn.mainAuthorFirstName);
	}

	@Override
	public String getCoverUrl()
	{
		return this.cursor.readString(ProductColumn.audio_retail_format_code);
	}

	@Override
	public String getContentHash()
	{
		if (getVideoInfo() != null)
		{
			return getVideoInfo().getSeasonTitle();
		}
		return null;
	}

	@Override
	public String getContentId()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getContentId();
		}
		// Shop fallback is the extra_support_url column.
		return this.cursor.readString(ProductColumn.extra_support_url);
	}

	@Override
	public String getContentJson() {
		if (hasLockerProduct()) {
			return lockerProduct.getContentJson();
		}
		return null;
	}

	@Override
	public String getContentType() {
		if (hasLockerProduct()) {
			return lockerProduct.getContentType();
		}
		return null;
	}

	/**
	 * Parses the chapters blob as a ProductV2 message. A missing, empty or unparsable blob gives
	 * an empty list, never null.
	 */
	@Override
	public List<ProductInfo.Chapterv1> getChapters()
	{
        byte[] data = cursor.readBlob(ProductColumn.chapters);
        if (data != null && data.length > 0) {
            try {
                return ProductInfo.ProductV2.parseFrom(data).getChapterList();
            } catch (InvalidProtocolBufferException e) {
            	Log.d(TAG, "Exception while parsing chapters", e);
            }
        }
        return new ArrayList<ProductInfo.Chapterv1>();
	}

	/**
	 * Null unless isRentable() holds. The child_id column is preferred when the cursor has it, and
	 * _id is read otherwise; any exception while reading gives null.
	 */
	@Override
	public String getPath()
	{
		if (this.isRentable() == false)
		{
			return null;
		}
		
		try
		{
			// Gives -1 instead of throwing when the column is absent, which is what lets the _id
			// fallback below be reached.
			final int index = this.cursor.getColumnIndexOrMinusOne(
					ProductColumn.child_id);
			if (index >= 0)
			{
				return this.cursor.getString(index);
			}
			return this.cursor.readString(ProductColumn._id);
		}
		catch (Exception ex) 
		{ 
			/* Silent Drop */ 
		}
		
		return null;
	}

	@Override
	public String getCurrencyCode() {
		return this.cursor.readString(ProductColumn.currency_code);
	}

	@Override
	public float getRawPrice()
	{
		// return the discount percentage
		return this.cursor.readFloat(ProductColumn.discount_percentage);
	}

	@Override
	public long getDateAdded()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getDateAdded();
		}
		return Long.MIN_VALUE + 1;
	}

	@Override
	public String getDrmLicense()
	{
		return this.cursor.readString(ProductColumn.mainNarratorLastName);
	}

	@Override
	public String getEan2()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getEan2();
		}
		else if (isRentable())
		{
			// The shop fallback reads formatcode and only when isRentable() holds; otherwise null.
			return this.cursor.readString(ProductColumn.formatcode);
		}
		return null;
	}

	@Override
	public int getFormat()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getFormat();
		}
		else if (isRentable())
		{
			return this.cursor.readInt(ProductColumn.producttype);
		}
		// -1 marks an unknown format.
		return -1;
	}

	/**
	 * Unlike most getters, the shop row comes first here: imgcoverurl is used when present, and
	 * the locker product's image url only when that column is null or empty.
	 */
	@Override
	public String getImageUrl()
	{
		String url = null;
		if (this.isRentable())
		{
			url = this.cursor.readString(ProductColumn.imgcoverurl);
		}
		if (TextUtils.isEmpty(url) && this.hasLockerProduct())
		{
			url = this.lockerProduct.getImageUrl();
		}
		return url;
	}

	@Override
	public int getKidsStartAge()
	{
		return this.cursor.readInt(ProductColumn.ageRangeMin);
	}

	@Override
	public int getKidsEndAge()
	{
		return this.cursor.readInt(ProductColumn.ageRangeMax);
	}

	@Override
	public long getLastAccessed()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getLastAccessed();
		}
		return 0;
	}

	@Override
	public String getLauncherType()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getLauncherType();
		}
		return null;
	}

	@Override
	public String getLocalFileName()
	{
		return this.cursor.readString(ProductColumn.soldby);
	}

	@Override
	public String getSecondaryEan()
	{
		return this.cursor.readString(ProductColumn.audio_retail_ean);
	}

	@Override
	public String getCategoryName()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getCategoryName();
		}
		return null;
	}

	@Override
	public boolean hasPreview()
	{
		return this.cursor.readInt(ProductColumn.is_audio_subscription_ean_coming_soon) == 1;
	}

	@Override
	public String getEditionName()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getEditionName();
		}
		// Shop fallback is the row's _id, the same column getPath() falls back to.
		return this.cursor.readString(ProductColumn._id);
	}

	@Override
	public String getPrimaryEan()
	{
		return this.cursor.readString(ProductColumn.pottermore_url);
	}

	@Override
	public String getEdition()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getEdition();
		}
		// Shop fallback is deliveryfrequencystring, which getDeliveryFrequency() also answers
		// through this method.
		return this.cursor.readString(ProductColumn.deliveryfrequencystring);
	}

	/** The subscription's delivery frequency, which the store's row holds as its edition. */
	@Override
	public String getDeliveryFrequency()
	{
		return getEdition();
	}

	@Override
	public String getFileFormat()
	{
		return this.cursor.readString(ProductColumn.mainNarratorFirstName);
	}

	@Override
	public int getPageNumber2()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getPageNumber2();
		}
		return 0;
	}

	@Override
	public String getPartEan()
	{
		// Reads sampleean, the same column initialize2() uses to find a sample in the locker.
		if (this.isRentable() == false)
		{
			return null;
		}
		
        return this.cursor.readString(ProductColumn.sampleean);
	}

	@Override
	public boolean isPart()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.isPart();
		}
		return false;
	}

	@Override
	public int getPageCount2()
	{
		// Always reads the shop row, which initialize2() has already synced with a rentable locker
		// product's page count.
		return this.cursor.readInt(ProductColumn.pagecount);
	}

	@Override
	public String getParentEan()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getParentEan();
		}
		// Without a locker product the shop row is its own parent and its path is answered.
		return this.getPath();
	}

	@Override
	public String getAudioFormat()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getAudioFormat();
		}
		return this.cursor.readString(ProductColumn.extra_support_email);
	}

	@Override
	public float getPriceValue()
	{
		return this.cursor.readFloat(ProductColumn.listprice);
	}

	@Override
	public String getPublisherId()
	{
		return this.cursor.readString(ProductColumn.narrators);
	}

	@Override
	public int getPurchaseStatus()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getPurchaseStatus();
		}
		return 0;
	}

	@Override
	public long getRentalExpiry()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getRentalExpiry();
		}
        // -1 marks no rental expiry when there is no locker product.
        return -1;
	}

	@Override
	public float getRating()
	{
		return this.cursor.readFloat(ProductColumn.avgrating);
	}

	@Override
	public String getRentalPeriod()
	{
		if (hasLockerProduct()) {
			return lockerProduct.getRentalPeriod();
		}
		return null;
	}

	@Override
	public String getRentalType()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getRentalType();
		}
		return null;
	}

	@Override
	public long getRentalEndTime()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getRentalEndTime();
		}
		return Long.MIN_VALUE + 1;
	}

	@Override
	public long getLastReadTime()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getLastReadTime();
		}
		return Long.MIN_VALUE + 1;
	}

	@Override
	public String getRuntime2()
	{
		return this.cursor.readString(ProductColumn.audio_runtime);
	}

	@Override
	public String getSeriesName()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getSeriesName();
		}
		return this.cursor.readString(ProductColumn.extra_supported_versions);
	}

	/**
	 * The shop's imgthumburl is preferred, and the locker product's value is used only when that
	 * column is null or empty.
	 */
	@Override
	public String getSeriesNumberText()
	{
		String artUrl = this.cursor.readString(ProductColumn.imgthumburl);
			
		if (TextUtils.isEmpty(artUrl) && this.hasLockerProduct())
		{
			artUrl = this.lockerProduct.getSeriesNumberText();
		}
		
		return artUrl;
	}

	@Override
	public int getStatus()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getStatus();
		}
		return 0;
	}

	@Override
	public String getSubType()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getSubType();
		}
		return null;
	}

	@Override
	public String getTags()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getTags();
		}
		return null;
	}

	/**
	 * Without a locker product this joins the shop's narrator first and last names. A null or
	 * empty part becomes "", and trim() drops the spare space: ("Ann", null) gives "Ann" and
	 * (null, null) gives "".
	 */
	@Override
	public String getTrailerUrl()
	{
		if (this.hasLockerProduct())
		{
			return this.lockerProduct.getTrailerUrl();
		}
		
		String firstName = this.cursor.readString(ProductColumn.mainNarratorFirstName);
		String lastName = this.cursor.readString(ProductColumn.mainNarratorLastName);
		
		if (TextUtils.isEmpty(firstName))
		{
			firstName = "";
		}
		
		if (TextUtils.isEmpty(lastName))
		{
			lastName = "";
		}
		
		return (firstName + " " + lastName).trim();
	}

	@Override
	public String getTrailerEan()
	{
		return this.cursor.readString(ProductColumn.age_range);
	}

	@Override
	public String getUCPA2()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getUCPA2();
		}
		
		return null;
	}

	@Override
	public String getUrl()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getUrl();
		}

		// Gives "" rather than null when isRentable() is false.
		return isRentable() ? this.cursor.readString(ProductColumn.editionType) : "";
	}

	@Override
	public String getVendorName()
	{
		// Same value as getPath(); initialize2() swaps the ean for this value when the locker
		// product is a video.
		return getPath();
	}

	@Override
	public String getVersionName()
	{
		if (isRentable())
		{
			return this.cursor.readString(ProductColumn.audio_sample_url);
		}
		return null;
	}

	@Override
	public float getDiscountPrice()
	{
		return this.cursor.readFloat(ProductColumn.subauthdisc_value);
	}

	@Override
	public int getLockerStatus()
	{
		// Same value as getDisplayStatus().
		return getDisplayStatus();
	}

	@Override
	public int getDisplayStatus()
	{
		if (hasLockerProduct())
		{
			return lockerProduct.getDisplayStatus();
		}
		return 0;
	}

	/**
	 * Starts from the base class's identifiers and adds the locker product's path unless it is
	 * already listed, so the ean appears once when both sources share it.
	 */
	@Override
	public String[] getAllEans()
	{
		List<String> eanList = this.getAllIdentifiers();
		if (this.hasLockerProduct())
		{
			String ean = this.lockerProduct.getPath();
			if (eanList.contains(ean) == false)
			{
				eanList.add(ean);
			}
		}
		return eanList.toArray(new String[0]);
	}

	@Override
	public String getAlternateTitle()
	{
		if (isRentable())
		{
			return this.cursor.readString(ProductColumn.issueean);
		}
		return null;
	}
	
	/**
	 * Gives null, not an empty list, when there is no video_info or it has no ratings.
	 */
	@Override
	public List<ProductInfo.RatingInfo> getRatings()
	{
		ProductInfo.VideoInfoV1 info = getVideoInfo();
		if (info != null && info.getRatingInfoCount() > 0)
		{
			return getVideoInfo().getRatingInfoList();
		}
		return null;
	}

	@Override
	public List<String> getRelatedEans()
	{
		if (getVideoInfo() != null)
		{
			// The episode eans of the video info, or null without a video_info blob.
			return getVideoInfo().getEpisodeEansList();
		}
		return null;
	}

	@Override
	public List<ProductInfo.ClosedCaption> getClosedCaptions() {
		if (getVideoInfo() != null) {
			return getVideoInfo().getClosedCaptionList();
		}
		return null;
	}

    @Override
    public int getNumberOfEpisodes() {
		if (getVideoInfo() != null)
		{
			return getVideoInfo().getNumberOfEpisodes();
		}
		return -1;
    }

	@Override
	public boolean isAvailableForPurchase()
	{
		if (getVideoInfo() != null)
		{
			// The video info's CcAvailable flag; false when there is no blob.
			return getVideoInfo().getCcAvailable();
		}
		return false;
	}

	@Override
	public String getSupplementalUrl()
	{
		if (getVideoInfo() != null)
		{
			return getVideoInfo().getStudioLegalCopyright();
		}
		return null;
	}

	@Override
	public String getSupplementalEan()
	{
		if (getVideoInfo() != null)
		{
			return getVideoInfo().getAudioCapability();
		}
		return null;
	}

    @Override
    public int getEpisodeCount() {
    	// Reads the ratings column as an int.
    	return cursor.readInt(ProductColumn.ratings);
    }

	@Override
	public int getWatchedCount() {
		if (hasLockerProduct()) {
			return lockerProduct.getWatchedCount();
		}
		// Without a locker product this answers 2.
		return 2;
	}

    @Override
    public String getSeriesId() {
        if (getVideoInfo() != null) {
            return getVideoInfo().getRuntime();
        }
        return null;
    }

    @Override
    public String getVideoUrl() {
		if (this.hasLockerProduct())
		{
			return this.lockerProduct.getVideoUrl();
		}
		
		String firstName = this.cursor.readString(ProductColumn.mainAuthorFirstName);
		String lastName = this.cursor.readString(ProductColumn.mainAuthorLastName);
		
		if (TextUtils.isEmpty(firstName))
		{
			firstName = "";
		}
		
		if (TextUtils.isEmpty(lastName))
		{
			lastName = "";
		}
		
		return (firstName + " " + lastName).trim();
    }

    @Override
    public long getUpdateTime() {
        if (hasLockerProduct()) {
            return lockerProduct.getUpdateTime();
        }
        return -1;
    }

    /**
     * Unlike the other getters this has no fallback: without a rentable locker product it throws
     * NoSuchElementException, so callers must check first or catch it.
     */
    @Override
    public int getOrientation() {
        if (lockerProduct != null && lockerProduct.isRentable()) {
            return lockerProduct.getOrientation();
        }
        throw new NoSuchElementException("No locker product");
    }

	@Override
	public long getDownloadStartTime()
	{
        if (hasLockerProduct())
        {
            return lockerProduct.getDownloadStartTime();
        }
		return -1;
	}

	@Override
	public int getProductId() {
		return this.cursor.readInt(ProductColumn.audio_credits);
	}

    @Override
    public int getPartCount() {
    	if (getVideoInfo() != null) {
    		// Answers the video info's episode sequence number, or 0 when there is no blob.
    		return getVideoInfo().getEpisodeSeqNo();
    	}
    	return 0;
    }
    
    /**
     * Null when isRentable() is false, when the purchase_option blob is missing or empty, or when
     * it fails to parse; otherwise the ProductV2 purchase option list.
     */
    @Override
    public List<ProductInfo.PurchaseOption> getPurchaseOptions()
    {
        if (!isRentable()) {
            return null;
        }
        byte[] data = cursor.readBlob(ProductColumn.purchase_option);
        if (data != null && data.length > 0) {
            try {
            	return ProductInfo.ProductV2.parseFrom(data).getPurchaseOptionList();
            } catch (InvalidProtocolBufferException e) {
            	e.printStackTrace();
            	return null;
            }
        }
        return null;
    }
    
    @Override
    public String getSeriesEan() {
        if (getVideoInfo() != null) {
        	return getVideoInfo().getSeasonEan();
        }
        return null;
    }

    /**
     * Collects the trailer ids of the video info in list order, and gives null when there is no
     * blob or no trailers.
     */
    @Override
    public List<String> getSeriesEans() {
        if (getVideoInfo() != null) {
        	List<ProductInfo.TrailerInfo> trailersInfo = getVideoInfo().getTrailerInfoList();
        	int size = getVideoInfo().getTrailerInfoCount();
        	if (size > 0) {
        		List<String> trailerIds = new ArrayList<String>(size);
        		for (ProductInfo.TrailerInfo trailer : trailersInfo) {
        			 trailerIds.add(trailer.getTrailerId());
        		}
        		return trailerIds;
        	}
        }
        return null;
    }
    
    @Override
    public String getPartId() {
    	return cursor.readString(ProductColumn.audioBookID);
    }

    @Override
    public String getAudioBookId() {
    	return getPartId();
    }

    @Override
    public boolean isPartDownloaded() {
    	// False whenever there is no rentable locker product.
    	return hasLockerProduct() && lockerProduct.isPartDownloaded();
    }

    /**
     * Parses the contributors blob as ProductV2, giving an empty list when the blob is missing or
     * fails to parse.
     */
    @Override
    public List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> getContributors() { 
        byte[] data = cursor.readBlob(ProductColumn.contributors);
        if (data != null && data.length > 0) {
            try {
                return ProductInfo.ProductV2.parseFrom(data).getContributorsList();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<com.bn.gpb.productinfo.ProductInfo.ContributorV1>();
    }

    @Override
    public String getPublisherName() {
        if (hasLockerProduct())
        {
            return lockerProduct.getPublisherName();
        }
    	return null;
    }
    
    @Override
    public long getFirstPlayTime() {
        if (hasLockerProduct())
        {
            return lockerProduct.getFirstPlayTime();
        }
        return Long.MIN_VALUE+1;
    }
    
    @Override
    public long getRentalOfferExpiry() {
        if (hasLockerProduct())
        {
            return lockerProduct.getRentalOfferExpiry();
        }
        return Long.MIN_VALUE+1;
    }
    
    @Override
    public int getOfferId() {
        // Always 0 for this class.
        return 0;
    }
    
    @Override
    public boolean isLendable() {
    	if (getVideoInfo() != null)
    	{
    		// The video info's IsUV flag, or false without a blob.
    		return getVideoInfo().getIsUV();
    	}
    	return false;
    }
    
    @Override
    public boolean isSampleAvailable() {
    	if (getVideoInfo() != null)
    	{
    		return getVideoInfo().getIsSeason();
    	}
    	return false;
    }

    @Override
    public int getLendStatusOverride()
    {
        if (hasLockerProduct()) {
            return lockerProduct.getLendStatusOverride();
        }

        return -1;
    }
    
	/**
	 * Without a locker product this formats the extra_version_date column as a long date in the
	 * default locale. A value of 0 or less gives null.
	 */
	@Override
	public String getSku() {
		if (hasLockerProduct())
		{
			return lockerProduct.getSku();
		}
		long date = cursor.readLong(ProductColumn.extra_version_date);
    	if (date <= 0) {
    		return null;
    	}
    	DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);
    	return fmt.format(new Date(date));
	}

	@Override
	public int getTrackNumber() {
	    return this.cursor.readInt(ProductColumn.series_id);
	}
	
	/**
	 * Passes the cause on to the locker product as well, but only when that product is rentable.
	 */
	@Override
	void setOverrideCause(RuntimeException e) {
		super.setOverrideCause(e);
		if (lockerProduct != null && lockerProduct.isRentable())
		{
			lockerProduct.setOverrideCause(e);
		}
	}

	@Override
	public String getLanguage() {
        return this.cursor.readString(ProductColumn.language);
	}

	@Override
	public float getListPrice() {
		return this.cursor.readFloat(ProductColumn.onlineprice);
	}

	/**
	 * Only the locker product gets activate() called here; no cursor is closed in this method.
	 */
	@Override
	protected void onClose() {
		if (lockerProduct != null) {
			lockerProduct.activate();
		}
	}
	
	/**
	 * After the base deactivate(), the whole product is rebuilt from the stored ean, context and
	 * cloud client, and the observer is registered again on the new shop cursor.
	 */
	@Override
	public void deactivate()
	{
    	super.deactivate();
    	initialize2();
		if (contentObserver != null && isRentable())
		{
			cursor.registerContentObserver(contentObserver);
		}
	}

	/**
	 * Adds the locker product and, for video products, the fields of video_info and the purchase
	 * options. Any exception, such as a null info when the blob is missing, ends the output, and
	 * the text appended so far is still returned.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" [");
		sb.append(lockerProduct);
		sb.append("] ");
		sb.append(super.toString());
		try {
			if (isVideoProduct()) {
				ProductInfo.VideoInfoV1 info = getVideoInfo();
				sb.append(" VideoInfoV1 - ");
				sb.append("assetID=");
				sb.append(info.getAssetID());
				sb.append(" CcAvailable=");
				sb.append(info.getCcAvailable());
				sb.append(" EpisodeEansList=");
				sb.append(info.getEpisodeEansList());
				sb.append(" EpisodeSeqNo=");
				sb.append(info.getEpisodeSeqNo());
				sb.append(" IsSeason=");
				sb.append(info.getIsSeason());
				sb.append(" IsUV=");
				sb.append(info.getIsUV());
				sb.append(" NumberOfEpisodes=");
				sb.append(info.getNumberOfEpisodes());
				sb.append(" Runtime=");
				sb.append(info.getRuntime());
				sb.append(" SeasonEan=");
				sb.append(info.getSeasonEan());
				sb.append(" SeasonSeqNo=");
				sb.append(info.getSeasonSeqNo());
				sb.append(" SeasonTitle=");
				sb.append(info.getSeasonTitle());
				sb.append(" TitleID=");
				sb.append(info.getTitleID());
				
				List<ProductInfo.RatingInfo> ratings = info.getRatingInfoList();
				if (ratings != null && ratings.isEmpty() == false) {
					for (ProductInfo.RatingInfo rating : ratings) {
						sb.append("RatingInfo rating=");
						sb.append(rating.getRating());
						sb.append(", ratingType=");
						sb.append(rating.getRatingType());
						sb.append(", ratingReason=");
						sb.append(rating.getRatingReason());
					}
				}
				
				List<ProductInfo.PurchaseOption> options = getPurchaseOptions();
				if (options != null && options.isEmpty() == false) {
					for (ProductInfo.PurchaseOption option : options) {
				        sb.append("PurchaseOption ean=");
				        sb.append(option.getEan());
				        sb.append(", price=");
				        sb.append(option.getPrice());
				        sb.append(", availableDays=");
				        sb.append(option.getAvailableDays());
				        sb.append(", fileSize=");
				        sb.append(option.getFileSize());
				        sb.append(", purchaseType=");
				        sb.append(option.getPurchaseType());
				        sb.append(", rentalDays=");
				        sb.append(option.getRentalDays());
				        sb.append(", resolutionType=");
				        sb.append(option.getResolutionType());
				        sb.append(", currencyCode=");
				        sb.append(option.getCurrency());
					}
				}
			}
		} catch (Exception ex) {
			;
		}
		return sb.toString();
	}

	@Override
	public String getRawFilePath() {
		if (hasLockerProduct()) {
			return lockerProduct.getRawFilePath();
		}
		return null;
	}

	@Override
	public String getPackageFilePath() {
		if (hasLockerProduct()) {
			return lockerProduct.getPackageFilePath();
		}
		return null;
	}

    @Override
    public String getSeriesNumber()
    {
        if (this.hasLockerProduct()) {
            return lockerProduct.getSeriesNumber();
        }
        return null;
    }

	@Override
	public String getRawTitle()
	{
		if (this.hasLockerProduct())
		{
			return lockerProduct.getRawTitle();
		}
		return null;
	}

	@Override
	public String getCreatorName() {
		if (hasLockerProduct()) {
			return lockerProduct.getCreatorName();
		}
		// Shop fallback is mainAuthorLastName.
		return cursor.readString(ProductColumn.mainAuthorLastName);
	}

	@Override
	public String getBrand() {
		if (hasLockerProduct()) {
			return lockerProduct.getBrand();
		}
		// Shop fallback is the author column, which getAuthor() also answers.
		return cursor.readString(ProductColumn.author);
	}

	// The author is the brand this product gives: ParcelableProduct copies it and answers getBrand with it.
	@Override
	public String getAuthor() {
		return getBrand();
	}

	// The narrators are the publisher id's column, as in LockerProduct; ParcelableProduct copies them.
	@Override
	public String getNarrator() {
		return getPublisherId();
	}

	/**
	 * Splits extra_screenshot_urls on single spaces and keeps the tokens at even indexes. The loop
	 * bound drops an unpaired last token: "a 1 b 2 c" gives [a, b]. An empty or null column gives
	 * null.
	 */
	@Override
	public List<String> getSearchTerms() {
		final String tags = cursor.readString(ProductColumn.extra_screenshot_urls);
		if (TextUtils.isEmpty(tags) == false)
		{
			String[] pairs = tags.split(" ");
			List<String> list = new ArrayList<String>(pairs.length);
			for (int i=0; i<pairs.length-1; i += 2)
			{
				list.add(pairs[i]);
			}
			return list;
		}
		return null;
	}

    @Override
    public int getLatestVersion() {
        if (hasLockerProduct()) {
            return lockerProduct.getLatestVersion();
        }
        return -1;
    }

    @Override
    public float getBasePrice() {
       return cursor.readFloat(ProductColumn.discount_amount);
    }

    @Override
    public String getSeriesTitle() {
      // Two spellings of the series title column are tried, camel case first; null when the cursor
      // has neither.
      if (cursor.hasColumn(ProductColumn.seriesTitle)) {
        return cursor.readString(ProductColumn.seriesTitle);
      }
      else if (cursor.hasColumn(ProductColumn.seriestitle)) {
        return cursor.readString(ProductColumn.seriestitle);
      }

      return null;
    }

    @Override
    public boolean isMarkedAsRead() {
      if (this.hasLockerProduct()) {
        return this.lockerProduct.isMarkedAsRead();
      }

      return false;
    }

    @Override
    public String getSortTitle() {
        // Reads the long_synopsis column.
        return cursor.readString(ProductColumn.long_synopsis);
    }

	@Override
	public String getFileId() {
		if (hasLockerProduct()) {
			return this.lockerProduct.getFileId();
		}
		return null;
	}

	/**
	 * Parses linked_product only when isRentable() holds and feature 65 is on; a missing, empty or
	 * unparsable blob gives null.
	 */
	@Override
	public ProductInfo.ProductV2 getProductInfo() {
    	if (isRentable() && NookApplication.hasFeature(65)) {
			byte[] data = (cursor == null) ? null : cursor.readBlob(ProductColumn.linked_product);
	        if (data != null && data.length > 0) {
	            try {
	            	return ProductInfo.ProductV2.parseFrom(data);
	            } catch (InvalidProtocolBufferException e) {
	            	Log.d(TAG, "Exception while parsing Linked Product", e);
	            }
	        }
    	}
		return null;
	}

	/** The EAN of the linked product (getProductInfo), as ParcelableProduct answers it. */
	@Override
	public String getLinkedEan() {
		// Null whenever getProductInfo() gives null.
		ProductInfo.ProductV2 linked = getProductInfo();
		return linked == null ? null : linked.getEan();
	}

	@Override
	public boolean canLend() {
		if (hasLockerProduct()) {
			return lockerProduct.canLend();
		}
		// Shop fallback is whether islendable is 1.
		return cursor.readInt(ProductColumn.islendable) == 1;
	}

	@Override
	public String getAppVersionName() {
		if (hasLockerProduct()) {
			return lockerProduct.getAppVersionName();
		}
		return cursor.readString(ProductColumn.extra_version_name);
	}

	@Override
	public float getIssuePrice() {
		// non-subscription products fall back to the list price
		if (!isLocallyOwned()) {
			return getListPrice();
		}
		// Subscriptions read the issueprice column.
		return cursor.readFloat(ProductColumn.issueprice);
	}

	@Override
	public long getPublishDate() {
		if (hasLockerProduct()) {
			return lockerProduct.getPublishDate();
		}
		return cursor.readLong(ProductColumn.publishdate);
	}

	@Override
	public long getAudioSubscriptionPublishDate() {
		return cursor.readLong(ProductColumn.audio_subscription_pub_date);
	}

	@Override
	public int getBrowseableMinutes() {
		return cursor.readInt(ProductColumn.browseable_minutes);
	}

	@Override
	public long getSalesRank() {
		// The int column is widened to long.
		return cursor.readInt(ProductColumn.salesrank);
	}

	@Override
	public String getCurrentIssueDate() {
		return cursor.readString(ProductColumn.currentissuedate);
	}

	@Override
	public String getSubscriptionDiscountType() {
		return cursor.readString(ProductColumn.subauthdisc_type);
	}

	@Override
	public float getEffectivePrice() {
		// isLocallyOwned() is the isSubscription column, so subscriptions read onlineprice here.
		if (isLocallyOwned()) {
			return cursor.readFloat(ProductColumn.onlineprice);
		}
		return getListPrice();
	}

	@Override
	public String getSupportPhone() {
		if (hasLockerProduct()) {
			return lockerProduct.getSupportPhone();
		}
		return cursor.readString(ProductColumn.extra_support_phone);
	}

	@Override
	public boolean isArchived() {
		if (hasLockerProduct()) {
			return lockerProduct.isArchived();
		}
		return false;
	}

	@Override
	public boolean isSideloaded() {
		if (hasLockerProduct()) {
			return lockerProduct.isSideloaded();
		}
		return false;
	}

	@Override
	public boolean isStandalone() {
		if (hasLockerProduct()) {
			return lockerProduct.isStandalone();
		}
		return false;
	}

	/** A shop row is no stack: only the library's copy of it can be one. */
	@Override
	public int getGroupKind() {
		if (hasLockerProduct()) {
			return lockerProduct.getGroupKind();
		}
		return 0;
	}

	/** The isSubscription column, which isLocallyOwned reads, as the other products answer it. */
	@Override
	public boolean isSubscription() {
		return isLocallyOwned();
	}

	@Override
	public String getSubscriptionEan() {
		return isRentable() ? cursor.readString(ProductColumn.subscription_ean) : null;
	}

	// As LockerProduct answers them, under the names that ParcelableProduct copies.
	@Override
	public boolean isSample() {
		return isPart();
	}

	@Override
	public String getLocalFilePathRaw() {
		return getRawFilePath();
	}

	/** A title still to come (the iscoming column that hasLocalCopy reads) is bought as a preorder. */
	@Override
	protected boolean requiresLocalFile() {
		// Same answer as hasLocalCopy(), so it also falls back to false on a read error.
		return hasLocalCopy();
	}


	/**
	 * Without a locker product the shop row's publish date, through getPublishDate(), serves as
	 * the expiration time.
	 */
	@Override
	public long getExpirationTime() {
		if (hasLockerProduct()) {
			return lockerProduct.getExpirationTime();
		}
		return getPublishDate();
	}

}
