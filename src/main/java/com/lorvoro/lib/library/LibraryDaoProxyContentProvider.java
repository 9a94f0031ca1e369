/*
 * Answers search-suggestion and library-search queries over the library DAO; insert, update and
 * delete always throw. onCreate registers each path pattern under a numeric code and then creates
 * the DAO. query switches on the matched code and handles five kinds of request: plain searches
 * for non-apps or apps, a shortcut refresh that looks up one product, suggestion lists that merge
 * library hits with shared suggestions and an optional shop row, and an all-items search. When the
 * prediction flag is set, that all-items search widens across columns until it has enough rows.
 * The search term is the lowercased fourth path segment. shutdown releases the DAO.
 */
package com.lorvoro.lib.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.AccessibilityUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;

import debug.DebugConfig;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.resources4.DrawableRes2;

import java.util.List;

public class LibraryDaoProxyContentProvider extends ContentProvider {
   /**
    * Each of these base URIs matches a pattern registered in onCreate only after the
    * search_suggest_query segment is appended.
    */
   public static final Uri NON_APPS_RECENT_URI = Uri.parse("content://com.lorvoro.lib.providers.library.daoproxy/search/" + "nonappsrecent");
   public static final Uri NON_APPS_URI = Uri.parse("content://com.lorvoro.lib.providers.library.daoproxy/search/" + "nonapps");
   public static final Uri APPS_URI = Uri.parse("content://com.lorvoro.lib.providers.library.daoproxy/search/" + "apps");
   public static final Uri ALL_RECENT_URI = Uri.parse("content://com.lorvoro.lib.providers.library.daoproxy/search/" + "allrecent");
   public static final Uri ALL_URI = Uri.parse("content://com.lorvoro.lib.providers.library.daoproxy/search/" + "all");
   /**
    * Any path not registered below matches UriMatcher.NO_MATCH and reaches the default branch,
    * which throws.
    */
   private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
   private LibraryDao dao;

   /**
    * Segments are counted after the authority. For search/all/search_suggest_query/Tolkien they
    * are search, all, search_suggest_query and Tolkien, which gives tolkien. With no fourth
    * segment the term is empty.
    */
   private String getSearchTerm(Uri uri) {
      List pathSegments = uri.getPathSegments();
      String searchTerm = pathSegments.size() > 3?(String)pathSegments.get(3):"";
      return searchTerm.toLowerCase();
   }

   public int delete(Uri uri, String selection, String[] selectionArgs) {
      throw new UnsupportedOperationException("You can\'t do that!");
   }

   /**
    * Every URI, matched or not, reports the search-suggestion directory type.
    */
   public String getType(Uri uri) {
      return "vnd.android.cursor.dir/vnd.android.search.suggest";
   }

   public Uri insert(Uri uri, ContentValues values) {
      throw new UnsupportedOperationException("You can\'t do that!");
   }

   public boolean onCreate() {
      String nonAppsRecentSearchTerm1 = "search/nonappsrecent/search_suggest_query";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", nonAppsRecentSearchTerm1, 5);
      String allRecentSearchTerm1 = "search/allrecent/search_suggest_query";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", allRecentSearchTerm1, 9);
      String appsRecentSearchTerm1 = "search/appsrecent/search_suggest_query";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", appsRecentSearchTerm1, 6);
      String nonAppsSearchTerm1 = "search/nonapps/search_suggest_query";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", nonAppsSearchTerm1, 0);
      String allSearchTerm1 = "search/all/search_suggest_query";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", allSearchTerm1, 7);
      String appsSearchTerm1 = "search/apps/search_suggest_query";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", appsSearchTerm1, 2);
      String nonAppsRecentSearchTerm2 = "search/nonappsrecent/search_suggest_query/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", nonAppsRecentSearchTerm2, 5);
      String allRecentSearchTerm2 = "search/allrecent/search_suggest_query/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", allRecentSearchTerm2, 9);
      String appsRecentSearchTerm2 = "search/appsrecent/search_suggest_query/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", appsRecentSearchTerm2, 6);
      String nonAppsSearchTerm2 = "search/nonapps/search_suggest_query/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", nonAppsSearchTerm2, 1);
      String allSearchTerm2 = "search/all/search_suggest_query/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", allSearchTerm2, 8);
      String appsSearchTerm2 = "search/apps/search_suggest_query/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", appsSearchTerm2, 3);
      String nonAppsRefresh = "search/nonapps/search_suggest_shortcut";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", nonAppsRefresh, 4);
      String allRefresh = "search/all/search_suggest_shortcut";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", allRefresh, 4);
      String appsRefresh = "search/apps/search_suggest_shortcut";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", appsRefresh, 4);
      String nonAppsSearchTerm3 = "search/nonapps/search_suggest_shortcut/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", nonAppsSearchTerm3, 4);
      String allSearchTerm3 = "search/all/search_suggest_shortcut/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", allSearchTerm3, 4);
      String appsSearchTerm3 = "search/apps/search_suggest_shortcut/*";
      URI_MATCHER.addURI("com.lorvoro.lib.providers.library.daoproxy", appsSearchTerm3, 4);
      // query uses this DAO for every matched code except when it returns early.
      this.dao = new LibraryDao(this.getContext(), true);
      return true;
   }

   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      int searchType = URI_MATCHER.match(uri);
      if(DebugConfig.DEBUG) {
         Log.d("LibraryDaoProxyContentProvider", "query() -- uri: " + uri);
      }

      switch(searchType) {
      case 0:
      case 1:
         // Results are capped at 100 rows. Each row opens SearchLibraryActivity with its library
         // item's id (its content:// URI) as the data and its file as the extra.
         return this.dao.searchWithLimit(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, LibraryDao.StackFilter.WITHOUT_STACKS, this.getSearchTerm(uri), 100, LibraryDao.EntitlementFilter.NOT_APP, LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED,
               new LibraryDao.ExtraColumns(null, "l._id AS suggest_intent_data", "l._data AS suggest_intent_extra_data"));
      case 2:
      case 3:
         // Unlike codes 0 and 1, app results have no row limit and no intent columns.
         return this.dao.search(LibraryDao.MediaType.PRODUCTS, LibraryDao.SortOrder.TITLE, LibraryDao.StackFilter.WITHOUT_STACKS, this.getSearchTerm(uri), LibraryDao.EntitlementFilter.APP, LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
      case 4:
         // The last segment, lowercased, is looked up as a product key. For
         // search/all/search_suggest_shortcut/9781234 the key is 9781234.
         if(uri.getPathSegments().size() > 1) {
            String shortcut = uri.getLastPathSegment().toLowerCase();
            if(DebugConfig.DEBUG) {
               Log.d("LibraryDaoProxyContentProvider", "query() - refresh shortcut: " + shortcut);
            }

            if(!TextUtils.isEmpty(shortcut)) {
               Cursor shortcutsImpl = this.dao.queryProduct(shortcut, LibraryDao.productProjection(null));
               if(shortcutsImpl != null && shortcutsImpl.moveToFirst()) {
                  ProductModel product = ProductUtils.productFromCursor(shortcutsImpl);
                  // A product that is in the collection but was never opened (last accessed 0)
                  // gives null instead of its row, and its cursor is closed first.
                  if(product.isInCollection() && product.getLastAccessed() == 0L) {
                     shortcutsImpl.close();
                     shortcutsImpl = null;
                     if(DebugConfig.DEBUG) {
                        Log.d("LibraryDaoProxyContentProvider", "query() - refresh shortcut cleared: " + shortcut);
                     }
                  }
               }

               // Null is also returned when the lookup itself gave null; a cursor with no rows is
               // returned as it is.
               return shortcutsImpl;
            }
         }

         return null;
      case 5:
      case 6:
      case 9:
         // With accessibility enabled, no suggestions are offered at all.
         if(AccessibilityUtils.isAccessibilityEnabled(this.getContext())) {
            return null;
         } else {
            String searchTerm = this.getSearchTerm(uri);
            Uri suggestionsUri = (new Uri.Builder()).scheme("content").authority("com.lorvoro.lib.providers.library.suggestions").appendPath("search_suggest_query").build();
            // The term is passed as the only selection argument to the separate suggestions
            // provider.
            Cursor suggestionsCursor = this.getContext().getContentResolver().query(suggestionsUri, new String[]{"*"}, " ?", new String[]{searchTerm}, (String)null);
            // The wrapper replaces every value in the suggest_icon_1 column with the search icon
            // resource id as a string, so the shared suggestions show the search icon.
            CursorWrapper wrapper = new CursorWrapper(suggestionsCursor) {
               public String getString(int column) {
                  int index = suggestionsCursor.getColumnIndex("suggest_icon_1");
                  return column == index?Integer.toString(DrawableRes2.bn_ic_ab_search):super.getString(column);
               }
            };
            // The initial capacity is 1 because this cursor holds at most the shop row.
            MatrixCursor myCursor = new MatrixCursor(new String[]{"suggest_format", "suggest_icon_1", "suggest_text_1", "suggest_text_2", "suggest_intent_query", "_id", "suggest_intent_extra_data"}, 1);
            // Offer the shop row unless a child profile lacks the shop permission
            ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(this.getContext().getContentResolver());
            // Profile id 0 or a non-child profile always passes; only a child profile needs the
            // shop permission check.
            boolean hasShopPermission = profileInfo.getProfileId() == 0L || !profileInfo.isChild() || ProfileManager.hasPermission(this.getContext(), profileInfo.getProfileId(), ProfileUris.PROFILE_PERMISSIONS_URI, "shop");
            if(hasShopPermission) {
               // The row's _id is 65535, and both its display text and its extra data carry the
               // raw search term.
               myCursor.addRow(new Object[]{null, Integer.valueOf(DrawableRes2.bn_ic_ab_shop), searchTerm, null, null, Integer.valueOf('\uffff'), searchTerm});
            }

            // With no term, only the shared suggestions are returned: no library rows and no shop
            // row.
            if(TextUtils.isEmpty(searchTerm)) {
               return wrapper;
            }

            LimitedCursor entitlementFilter;
            // Code 9 searches everything with no app filter. Code 6 keeps apps and code 5 keeps
            // non-apps. Each is capped at 10 rows.
            if(searchType == 9) {
               entitlementFilter = this.dao.searchWithLimit(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, LibraryDao.StackFilter.WITHOUT_STACKS, searchTerm, 10, LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED, LibraryDao.EntitlementFilter.SUGGESTION_PROJECTION);
            } else {
               entitlementFilter = this.dao.searchWithLimit(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, LibraryDao.StackFilter.WITHOUT_STACKS, searchTerm, 10, searchType == 6?LibraryDao.EntitlementFilter.APP:LibraryDao.EntitlementFilter.NOT_APP, LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED, LibraryDao.EntitlementFilter.SUGGESTION_PROJECTION);
            }

            // The cursor order sets the display order: library hits first, then shared
            // suggestions, then the shop row.
            MergeCursor resultCursor = new MergeCursor(new Cursor[]{entitlementFilter, wrapper, myCursor});
            DatabaseUtils.dumpCursor(resultCursor);
            return resultCursor;
         }
      case 7:
      case 8:
         // Only prediction=true, case-insensitive, selects the column cascade. An absent or
         // different value gives a single search with stacks, capped at 100 rows.
         LibraryDao.StackFilter stackFilter = Boolean.parseBoolean(uri.getQueryParameter("prediction"))?LibraryDao.StackFilter.WITHOUT_STACKS:LibraryDao.StackFilter.WITH_STACKS;
         if(stackFilter.equals(LibraryDao.StackFilter.WITH_STACKS)) {
            return this.dao.searchWithLimit(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, stackFilter, this.getSearchTerm(uri), 100, LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
         } else {
            // Search further columns until at least four results are found
            LimitedCursor authorCursor = this.dao.searchByColumn(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, stackFilter, this.getSearchTerm(uri), 100, "authors", LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
            // A null author cursor counts as -1, so the cascade continues.
            int resultCount = authorCursor != null?authorCursor.getCount():-1;
            // Example: 1 author hit and then 2 publisher hits give 3, still under 4, so narrators
            // are searched next. Each step merges all earlier cursors again and recounts.
            if(resultCount < 4) {
               LimitedCursor publisherCursor = this.dao.searchByColumn(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, stackFilter, this.getSearchTerm(uri), 100, "publisher", LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
               MergeCursor mergeCursor = new MergeCursor(new Cursor[]{authorCursor, publisherCursor});
               resultCount = mergeCursor.getCount();
               if(resultCount < 4) {
                  LimitedCursor narratorCursor = this.dao.searchByColumn(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, stackFilter, this.getSearchTerm(uri), 100, "narrators", LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
                  mergeCursor = new MergeCursor(new Cursor[]{authorCursor, publisherCursor, narratorCursor});
                  resultCount = mergeCursor.getCount();
                  if(resultCount < 4) {
                     LimitedCursor seriesCursor = this.dao.searchByColumn(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, stackFilter, this.getSearchTerm(uri), 100, "seriesTitle", LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
                     mergeCursor = new MergeCursor(new Cursor[]{authorCursor, publisherCursor, narratorCursor, seriesCursor});
                     resultCount = mergeCursor.getCount();
                     if(resultCount < 4) {
                        LimitedCursor tileCursor = this.dao.searchByColumn(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, stackFilter, this.getSearchTerm(uri), 100, "title", LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
                        mergeCursor = new MergeCursor(new Cursor[]{authorCursor, publisherCursor, narratorCursor, seriesCursor, tileCursor});
                        resultCount = mergeCursor.getCount();
                        if(resultCount < 4) {
                           // productEAN is the last column tried, and its merge is returned
                           // without a further count.
                           LimitedCursor productCursor = this.dao.searchByColumn(LibraryDao.MediaType.EVERYTHING, LibraryDao.SortOrder.TITLE, stackFilter, this.getSearchTerm(uri), 100, "productEAN", LibraryDao.EntitlementFilter.VISIBLE_AND_UNSUPPORTED);
                           mergeCursor = new MergeCursor(new Cursor[]{authorCursor, publisherCursor, narratorCursor, seriesCursor, tileCursor, productCursor});
                        }
                     }
                  }
               }

               return mergeCursor;
            } else {
               // Four or more author hits are returned on their own, without searching any other
               // column.
               return authorCursor;
            }
         }
      default:
         throw new UnsupportedOperationException("Unable to handle uri: " + uri);
      }
   }

   /**
    * The field is set to null after release, so a second call does nothing.
    */
   public void shutdown() {
      if(this.dao != null) {
         this.dao.release();
         this.dao = null;
      }

   }

   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      throw new UnsupportedOperationException("You can\'t do that!");
   }
}
