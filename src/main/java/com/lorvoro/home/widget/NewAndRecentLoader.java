/*
 * Builds the home widget's recent-or-new product list. It runs two library queries in parallel,
 * one for non-issue shelf items and one for periodical issues, and each fills its own map through
 * the shared converter. It then merges the two maps and, if asked, adds recent recommendations
 * from the instant-collection provider. Finally it adds user-guide documents and returns
 * everything sorted by the recency comparator. Maps are keyed by the product's path, so a later
 * put with the same key replaces the earlier product.
 */
package com.lorvoro.home.widget;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.AppUtils;
import com.lorvoro.home.widget.HomeWidgetConverter.CursorConverter;
import com.lorvoro.home.widget.HomeWidgetConverter.ParcelableCursorConverter;
import com.lorvoro.home.widget.HomeWidgetConverter.ProductRecencyComparator;
import com.lorvoro.home.widget.HomeWidgetConverter.ShelfCursorConverter;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LibraryDao.EntitlementFilter;
import com.lorvoro.library.common.dao.LibraryDao.HomeFilter;
import com.lorvoro.library.common.dao.LibraryDao.MediaType;
import com.lorvoro.library.common.dao.LibraryDao.QueryFilter;
import com.lorvoro.library.common.dao.LibraryDao.SortOrder;
import com.lorvoro.library.common.dao.LibraryDao.StackFilter;
import debug.DebugConfig;
import contracts.InstantCollectionContract;
import app.cursor.ProductQueryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.TreeSet;

public class NewAndRecentLoader {

  private static final String TAG = "NewAndRecentLoader";

  /**
   * Caps how many rows the non-issue query may return (five times this value) and is passed to
   * every converter handler.
   */
  private final int displayMode = WidgetConstants.defaultCount;
  private final ContentResolver contentResolver;
  /**
   * Orders the final list; the insertion order of the merged map is discarded by this sort.
   */
  private final ProductRecencyComparator sortComparator = new ProductRecencyComparator();
  /**
   * Used only for rows from the instant-collection recommendation query, not for the library
   * queries.
   */
  private final ShelfCursorConverter recommendHandler;
  private final HomeWidgetConverter cursorConverter;
  private final LibraryDao libraryDao;
  /**
   * Bound to the "hash_id=?" selection, so the recommendation query returns only rows whose
   * hash_id equals this class-name string.
   */
  private static final String[] recommendSyncArgs = new String[]{"com.bn.nook.cloud.impl.RecommendSyncAdapter"};

  /**
   * The context is used only to build the converter; the dao and resolver are kept for the loads.
   */
  public NewAndRecentLoader(Context context, LibraryDao dao, ContentResolver contentResolver) {
    super();
    libraryDao = dao;
    this.contentResolver = contentResolver;

    recommendHandler = new ShelfCursorConverter();
    cursorConverter = new HomeWidgetConverter(context);
  }
  
  /**
   * Hands the cursor to fillProducts even when the query returns null, and closes it afterwards
   * only when it is non-null.
   */
  private void queryAndConvert(ContentResolver contentResolver, Uri uri, String[] columns, String selectClause, String[] selectArgs,
      String orderBy, CursorConverter handler, LinkedHashMap<String, ProductModel> result) {
    if (DebugConfig.DEBUG) {
      Log.d(TAG, "Loading uri: '" + uri + "'");
      Log.d(TAG, "where:'" + selectClause + "'");
    }
    Cursor cursor = contentResolver.query(uri, columns, selectClause, selectArgs, orderBy);
    cursorConverter.fillProducts(cursor, handler, result);
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * Runs the full load on the calling thread while blocking on two worker threads; being
   * synchronized, one instance performs only one load at a time. The display flags and
   * per-category counts go to the converter handlers, and assetFilter also excludes
   * recommendations by path. If the wait is interrupted, an empty list is returned.
   */
  public synchronized ArrayList<ProductModel> loadRecentOrNewItems(Context context,
      TreeSet<String> assetFilter,
      boolean isBookDisplayed,
      boolean isNewsstandDisplayed,
      boolean isKidsDisplayed,
      boolean isDocsDisplayed,
      boolean isRecommendedDisplayed,
      boolean isAppsDisplayed,
      int bookNum,
      int newsstandNum,
      int kidsNum,
      int appsNum,
      boolean isDefaultItemVisible,
      boolean isDisplayAudioBook,
       QueryFilter... additionFilters) {
    long startTime = System.currentTimeMillis();

    final LibraryDao dao = libraryDao;
    // Shared by both query threads; each thread writes into its own map, so no result map is
    // written by two threads.
    final ParcelableCursorConverter handler = new ParcelableCursorConverter(context, assetFilter,
        isBookDisplayed,
        isNewsstandDisplayed,
        isKidsDisplayed,
        isDocsDisplayed,
        isRecommendedDisplayed,
        isAppsDisplayed,
        true,
        true,
        bookNum,
        newsstandNum,
        kidsNum,
        appsNum,
        displayMode);
    // Filled on the calling thread only after both workers have joined, so it is never touched
    // concurrently.
    final LinkedHashMap<String, ProductModel> result = new LinkedHashMap<String, ProductModel>();
    final LinkedHashMap<String, ProductModel> nonIssueResult = new LinkedHashMap<String, ProductModel>();
    final LinkedHashMap<String, ProductModel> issueResult = new LinkedHashMap<String, ProductModel>();
    // Both worker threads add splits, so every worker-side addSplit is wrapped in synchronized on
    // this logger.
    final TimingLogger timingLogger = new TimingLogger(TAG, "loadRecentOrNewItems");
    // Every library query in this method carries IS_SHOW_ON_HOME on top of the caller's filters.
    final QueryFilter[] appendedAdditionFilters = AppUtils.appendElement(additionFilters, HomeFilter.IS_SHOW_ON_HOME);
    Thread nonIssuerQueryThread = new Thread("LoadNonIssueThread") {
      @Override
      public void run() {
        super.run();
        Log.d(TAG, "nonIssueThread start");
        synchronized (timingLogger) { timingLogger.addSplit("nonIssueThread start"); }
        MediaType activeMediaType = MediaType.ACTIVE_SHELF_NOT_ISSUES;
        // Switches to the NO_SIDELOAD media type only when the storage-permission check passes;
        // otherwise the default non-issue type is kept.
        if (NookSystemUtils.hasStoragePermission(NookApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
          activeMediaType = MediaType.ACTIVE_SHELF_NOT_ISSUES_NO_SIDELOAD;
        }

        // Row limit scales with displayMode; for example, a displayMode of 4 allows at most 20
        // non-issue rows.
        Cursor cursor = dao.queryProducts(activeMediaType,
                               SortOrder.ACTIVE_SHELF_MOST_RECENT_OR_NEW,
                               StackFilter.WITHOUT_STACKS,
                               displayMode * 5,
                               appendedAdditionFilters);

        synchronized (timingLogger) { timingLogger.addSplit("Query non-issues"); }

        if (cursor != null) {
          Log.d(TAG, "non-issues query size = " + cursor.getCount());
        }
        cursorConverter.fillProducts(cursor, handler, nonIssueResult);

        if (cursor != null) {
          synchronized (timingLogger) { timingLogger.addSplit("Convert non-issues:" + cursor.getCount()); }
          cursor.close();
        }
        Log.d(TAG, "after convert non-issues result = " + nonIssueResult.size());
        Log.d(TAG, "nonIssueThread complete");
      }
    };
    
    Thread issueQueryThread = new Thread("LoadIssueThread") {
      @Override
      public void run() {
        super.run();
        Log.d(TAG, "issueThread start");
        synchronized (timingLogger) { timingLogger.addSplit("issueThread start"); }
        // Issues use a fixed cap of 100 rows, independent of displayMode.
        Cursor cursor = dao.queryProducts(MediaType.ACTIVE_SHELF_ISSUES,
                               SortOrder.ACTIVE_SHELF_MOST_RECENT_OR_NEW,
                               StackFilter.WITHOUT_STACKS,
                               100,
                               appendedAdditionFilters);
        synchronized (timingLogger) { timingLogger.addSplit("Query issues"); }

        if (cursor != null) {
          Log.d(TAG, "Issues query size = " + cursor.getCount());
        }
        cursorConverter.fillProducts(cursor, handler, issueResult);

        if (cursor != null) {
          synchronized (timingLogger) { timingLogger.addSplit("Convert Issues:" + cursor.getCount()); }
          cursor.close();
        }

        Log.d(TAG, "after convert issues items result = " + issueResult.size());
        Log.d(TAG, "issueThread complete");
      }
    };

    // Both threads are started before either join, so the two queries overlap; the joins guarantee
    // both maps are complete before the merge below.
    try {
      nonIssuerQueryThread.start();
      issueQueryThread.start();
      nonIssuerQueryThread.join();
      issueQueryThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
      // Restores the interrupt flag for callers before giving up with an empty result.
      Thread.currentThread().interrupt();
      return new ArrayList<ProductModel>();
    }

    //combine nonIssues and Issues result to result hashmap.
    result.putAll(nonIssueResult);
    // Issues are added after non-issues, so an issue with the same path replaces the non-issue
    // entry.
    result.putAll(issueResult);

    if (isDefaultItemVisible) {
      LinkedHashMap<String, ProductModel> recommResult = new LinkedHashMap<String, ProductModel>();
      queryAndConvert(contentResolver, InstantCollectionContract.CONTENT_URI, ProductQueryHelper.SEARCH_PROJECTION, "hash_id=?",
          recommendSyncArgs, null, recommendHandler, recommResult);
      for (ProductModel product : recommResult.values()) {
        String ean = product.getPath();
        // Skip recommendations already in the result or filtered out, and those older than two weeks.
        if (!TextUtils.isEmpty(ean) && (result.containsKey(product.getPath()) || (assetFilter != null && assetFilter.contains(ean)))) {
          continue;
        }
        // 1209600000 ms is 14 days × 24 h × 3600 s × 1000 ms; an item added exactly 14 days ago is
        // already skipped because of >=.
        if (System.currentTimeMillis() - product.getTimeAdded() >= 1209600000L) {
          continue;
        }
        // Keyed by path, so several empty-path recommendations collapse into one entry, with the
        // last one kept.
        result.put(ean, product);
      }
    }
    // Recorded whether or not recommendations were loaded, so the split also covers the skipped
    // case.
    timingLogger.addSplit("Query and covert Recommend");

    Log.d(TAG, "after recommended, result size = " + result.size());

    // Collect UG assets
    final ParcelableCursorConverter ugHandler = new ParcelableCursorConverter(context, assetFilter,
        isBookDisplayed,
        isNewsstandDisplayed,
        isKidsDisplayed,
        isDocsDisplayed,
        isRecommendedDisplayed,
        true,
        true,
        true,
        bookNum,
        newsstandNum,
        kidsNum,
        appsNum,
        displayMode);
    // User guides are docs narrowed by the USER_GUIDE entitlement. Their handler differs from the
    // first by forcing the apps flag to true, and this query passes no row limit. fillProducts
    // writes straight into result, so a guide whose path is already present replaces that product.
    final QueryFilter[] newAdditionFilters = AppUtils.appendElement(appendedAdditionFilters, EntitlementFilter.USER_GUIDE);
    Cursor cursor = dao.queryProducts(MediaType.DOCS,
                           SortOrder.ACTIVE_SHELF_MOST_RECENT_OR_NEW,
                           StackFilter.WITHOUT_STACKS,
                           newAdditionFilters);
    timingLogger.addSplit("Query UG");
    cursorConverter.fillProducts(cursor, ugHandler, result);
    Log.d(TAG, "result = " + result.size());
    timingLogger.addSplit("Convert UG");
    if (cursor != null) {
      cursor.close();
    }
    timingLogger.addSplit("Close UG cursor");
    // Copies the merged values so the comparator, not the map order, decides the order returned.
    ArrayList<ProductModel> sortedResult = new ArrayList<ProductModel>(result.values());
    Collections.sort(sortedResult, sortComparator);
    timingLogger.addSplit("Sort items");
    timingLogger.dumpToLog();

    // result.size() equals the returned list's size, since the list was built from all of its
    // values.
    Log.d(TAG, "loadRecentOrNewItems time: " + (System.currentTimeMillis() - startTime)
        + "ms size:" + result.size());
    return sortedResult;
  }
  

}
