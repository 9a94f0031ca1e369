/*
 * Exposes a local SQLite shop cache (products, curated lists, user lists, searches, search
 * history, reviews, links) through a content provider whose URI codes pick the table and any
 * filter added to the caller's selection. Lists, searches and user lists link to products through
 * rows in the mappings table, told apart by a relation value of 0, 1 or 2. Database triggers keep
 * each product's reference_count equal to its mapping count and delete products whose count falls
 * below one. Insert paths mostly upsert: they look for an existing row by a natural key, update it
 * if found and insert otherwise. Each successful write notifies observers of the URI, and cursors
 * from query are registered on that URI.
 */
package com.lorvoro.lib.shop.common.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Pair;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.lorvoro.lib.shop.common.ProductAuthorSync;

import cloud.CloudInitializer;
import debug.DebugConfig;
import contracts.CuratedListContract;
import contracts.InstantCollectionContract;
import contracts.LinkUri;
import contracts.ListProductUri;
import contracts.ListProductsContract;
import contracts.MappingContract;
import contracts.ReviewContract;
import contracts.SearchCacheContract;
import contracts.SearchHistoryUri;
import contracts.SearchesChangeUri;
import contracts.UserListUri;

public class ShopProvider extends ContentProvider {
  /**
   * Each of these codes equals the matcher code of the URI it names, so bulkInsert can compare the
   * matched code against them directly.
   */
  private static final int BULK_INSERT_SUPPORTED_CODE_CURATEDLIST = 10;
  private static final int BULK_INSERT_SUPPORTED_CODE_CURATEDLIST_ITEM = 12;
  private static final int BULK_INSERT_SUPPORTED_CODE_MAPPINGS = 80;
  private static final int BULK_INSERT_SUPPORTED_CODE_PRODUCT_REVIEWS = 60;
  private static final int BULK_INSERT_SUPPORTED_CODE_SEARCH_PRODUCT = 31;
  private static final String TAG = "ShopProvider";
  /**
   * An unmatched URI gives NO_MATCH, which lands in every default branch and throws.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  /**
   * Created in onCreate; the database itself is opened by the first getWritableDatabase call in a
   * query or write method.
   */
  private DatabaseHelper databaseHelper;
  
  static {
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "curated_lists", 10);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "curated_lists/#", 11);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "curated_list_products", 12);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "curated_list_products/#", 13);      
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "user_lists", 20);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "user_list_products", 22);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "search", 30);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "search_products", 31);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "search_products/*", 32);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "search_history", 33);      
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "product_reviews", 60);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "product_reviews/#", 61);      
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "products", 50);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "products/#", 51);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "mappings", 80);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "links", 70);
      uriMatcher.addURI("com.lorvoro.app.lib.providers.shop", "resetdb", 100);
  }
  
  /**
   * Owns the schema of shop.db at version 89: builds every table and trigger on first open and
   * brings older files forward in onUpgrade.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

      public DatabaseHelper(Context context) {
          // Passing 89 makes SQLiteOpenHelper call onUpgrade for any existing file with a lower
          // stored version before the database is handed out.
          super(context, "shop.db", null, 89);
      }

      /**
       * Also used by the reset URI and by upgrades from below 85, so it must build the complete
       * current schema and not depend on any older one.
       */
      public static void createTables(SQLiteDatabase db) {
          if (DebugConfig.DEBUG) {
              Log.i(ShopProvider.TAG, "Creating tables...");
          }
          db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY, producttype INTEGER, title TEXT, seriestitle TEXT, author TEXT, mainAuthorFirstName TEXT,mainAuthorMiddleName TEXT DEFAULT NULL,mainAuthorLastName TEXT NOT NULL,contributors BLOB, avgrating REAL, ratings INTEGER, soldby TEXT, publisher TEXT, publishdate INTEGER, file_size INTEGER, onlineprice REAL, listprice REAL, salesrank INTEGER, productcode TEXT, formatcode TEXT, pagecount INTEGER, shortsynopsis TEXT, editorial_reviews INTEGER, customer_reviews INTEGER, series_id INTEGER, isfree INTEGER, islendable INTEGER, isrecent INTEGER, iscoming INTEGER, isbrowsable INTEGER, isMature INTEGER, browseable_minutes INTEGER, available INTEGER, ageRangeMin INTEGER, ageRangeMax INTEGER, sampleean INTEGER, currentissuedate TEXT, issueean INTEGER, issueprice REAL, subscription_ean INTEGER, subscription_price REAL, deliveryfrequency INTEGER, deliveryfrequencystring TEXT, subauthdisc_value REAL, subauthdisc_type TEXT, isSubscription INTEGER, imgthumburl TEXT, imgcoverurl TEXT, age_range TEXT, extra_version_code INTEGER, extra_version_name TEXT, extra_version_date INTEGER, extra_screenshot_urls TEXT, extra_supported_versions TEXT, extra_requires_connectivity INTEGER, extra_support_email TEXT, extra_support_phone TEXT, extra_support_url TEXT, extra_footprint INTEGER, language TEXT, purchase_option BLOB, video_info BLOB, timestamp INTEGER, long_synopsis TEXT, reference_count INTEGER,is_compatible INTEGER NOT NULL DEFAULT 1, pottermore_url TEXT, currency_code TEXT, discount_amount REAL, discount_percentage REAL, linked_product BLOB, chapters BLOB, audio_credits INTEGER, audioBookID TEXT, audio_runtime TEXT, audio_sample_url TEXT, audio_retail_format_code TEXT, audio_subscription_format_code TEXT, audio_retail_sub_type_code TEXT, audio_subscription_sub_type_code TEXT, audio_retail_ean TEXT, audio_subscription_ean TEXT, audio_retail_pub_date INTEGER, audio_subscription_pub_date INTEGER, narrators TEXT, mainNarratorFirstName TEXT,mainNarratorMiddleName TEXT DEFAULT NULL,mainNarratorLastName TEXT NOT NULL,editionType TEXT DEFAULT NULL, is_audio_subscription_ean_coming_soon INTEGER )");
          db.execSQL("CREATE TABLE mappings (_id INTEGER PRIMARY KEY AUTOINCREMENT, relation INTEGER, parent_id TEXT, child_id TEXT, extra LONG, time_updated INTEGER)");
          db.execSQL("CREATE TABLE curated_lists (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, root_id INTEGER, result_count INTEGER, position INTEGER, expiration_date INTEGER, do_not_delete INTEGER, image_url TEXT, department INTEGER, display_type INTEGER, cloud_list_hash_id TEXT)");
          db.execSQL("CREATE TABLE user_lists (_id INTEGER PRIMARY KEY, name TEXT, category TEXT)");
          db.execSQL("CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_id TEXT, timestamp INTEGER, keyword TEXT, query_type INTEGER, sort_type INTEGER, product_type INTEGER, expiration_date INTEGER, result_count INTEGER, query_language TEXT, cloud_list_hash_id TEXT)");
          db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, timestamp INTEGER, profile_id LONG, result_count INTEGER)");
          db.execSQL("CREATE TABLE reviews (_id INTEGER PRIMARY KEY AUTOINCREMENT, review_id INTEGER, ean INTEGER, review TEXT, header TEXT, date INTEGER, author TEXT, rating INTEGER,is_nook_friend INTEGER,image_url TEXT,account_id INTEGER, product_type INTEGER)");
          db.execSQL("CREATE TABLE links (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, url STRING, in_store INTEGER)");
          // Deleting a curated list removes its relation-0 mappings, and deleting a search removes
          // its relation-1 mappings keyed by hash_id; each of those mapping deletes then fires the
          // decrement trigger below.
          db.execSQL("CREATE TRIGGER delete_list DELETE ON curated_lists FOR EACH ROW BEGIN DELETE FROM mappings WHERE relation=0 AND parent_id=OLD._id; END");
          db.execSQL("CREATE TRIGGER delete_search DELETE ON searches FOR EACH ROW BEGIN DELETE FROM mappings WHERE relation=1 AND parent_id=OLD.hash_id; END");
          // These three triggers keep products.reference_count in step with mappings: an insert
          // adds one, a delete subtracts one, and any change to reference_count deletes every
          // product row whose count is below one, not only the updated row.
          db.execSQL("CREATE TRIGGER delete_product_mapping DELETE ON mappings FOR EACH ROW BEGIN UPDATE products SET reference_count=(reference_count-1) WHERE _id=OLD.child_id; END");
          db.execSQL("CREATE TRIGGER delete_unreferenced_product AFTER UPDATE OF reference_count ON products FOR EACH ROW BEGIN DELETE FROM products WHERE reference_count<1; END");
          db.execSQL("CREATE TRIGGER insert_mapping INSERT ON mappings FOR EACH ROW BEGIN UPDATE products SET reference_count=(reference_count+1) WHERE _id=NEW.child_id; END");
          // Deleting a product, directly or through the unreferenced-product trigger, also removes
          // the reviews whose ean equals that product's _id.
          db.execSQL("CREATE TRIGGER delete_reviews DELETE ON products FOR EACH ROW BEGIN DELETE FROM reviews WHERE ean=OLD._id; END");
          // Runs inside the same onCreate or reset call, so a fresh or reset database always
          // starts with the default user lists.
          ShopProvider.populateDefaults(db);
      }

      /**
       * SQLite drops a table's triggers together with the table, so createTables can recreate them
       * without conflicts.
       */
      public static void dropTables(SQLiteDatabase db) {
          if (DebugConfig.DEBUG) {
              Log.i(ShopProvider.TAG, "Removing tables...");
          }
          db.execSQL("DROP TABLE IF EXISTS products");
          db.execSQL("DROP TABLE IF EXISTS curated_lists");
          db.execSQL("DROP TABLE IF EXISTS mappings");
          db.execSQL("DROP TABLE IF EXISTS user_lists");
          db.execSQL("DROP TABLE IF EXISTS searches");
          db.execSQL("DROP TABLE IF EXISTS search_history");
          db.execSQL("DROP TABLE IF EXISTS reviews");
          db.execSQL("DROP TABLE IF EXISTS links");
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
          // Runs only when shop.db does not exist yet; the new file gets the version-89 schema
          // directly and onUpgrade is skipped.
          createTables(db);
      }

      /**
       * Steps are cumulative: each block runs for every stored version below its target, so a file
       * at version 86 gets the 87, 88 and 89 steps in that order.
       */
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          if (DebugConfig.DEBUG) {
              Log.d(ShopProvider.TAG, "Old Version: " + oldVersion + ", " + newVersion);
          }
          if (oldVersion < 89) {
              try {
                  // Files older than 85 keep no data: all tables are dropped and rebuilt, and the
                  // default user lists are inserted again.
                  if (oldVersion < 85) {
                      Log.d(ShopProvider.TAG, "Upgrading to 85...");
                      dropTables(db);
                      createTables(db);
                  }
                  if (oldVersion < 86) {
                      Log.d(ShopProvider.TAG, "Upgrading to 86...");
                      db.execSQL("ALTER TABLE searches ADD COLUMN query_language TEXT");
                  }
                  if (oldVersion < 87) {
                      Log.e(ShopProvider.TAG, "Upgrading to 87...");
                      db.execSQL("ALTER TABLE products ADD COLUMN mainAuthorFirstName TEXT");
                      db.execSQL("ALTER TABLE products ADD COLUMN mainAuthorMiddleName TEXT DEFAULT NULL");
                      db.execSQL("ALTER TABLE products ADD COLUMN mainAuthorLastName TEXT");
                      // The author name columns are added before this constructor runs, so it can
                      // rely on them being present.
                      new ProductAuthorSync(db);
                  }
                  if (oldVersion < 88) {
                    db.execSQL("ALTER TABLE products ADD COLUMN linked_product BLOB");
                    db.execSQL("ALTER TABLE products ADD COLUMN chapters BLOB");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_credits INTEGER");
                    db.execSQL("ALTER TABLE products ADD COLUMN audioBookID TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_runtime TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_sample_url TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_retail_format_code TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_subscription_format_code TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_retail_sub_type_code TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_subscription_sub_type_code TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_retail_ean TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_subscription_ean TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_retail_pub_date INTEGER");
                    db.execSQL("ALTER TABLE products ADD COLUMN audio_subscription_pub_date INTEGER");
                    db.execSQL("ALTER TABLE products ADD COLUMN discount_amount REAL");
                    db.execSQL("ALTER TABLE products ADD COLUMN discount_percentage REAL");
                    db.execSQL("ALTER TABLE products ADD COLUMN narrators TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN mainNarratorFirstName TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN mainNarratorMiddleName TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE products ADD COLUMN mainNarratorLastName TEXT");
                    db.execSQL("ALTER TABLE products ADD COLUMN editionType TEXT");
                    db.execSQL("ALTER TABLE reviews ADD COLUMN product_type INTEGER");
                  }
                  if (oldVersion < 89) {
                      db.execSQL("ALTER TABLE products ADD COLUMN is_audio_subscription_ean_coming_soon INTEGER");
                  }
              } catch (SQLiteException e) {
                  // A failing step is logged and the remaining steps are skipped; onUpgrade still
                  // returns normally, so the helper records the file as version 89.
                  Log.e(ShopProvider.TAG, "Error upgrading database: ", e);
              }
          }
      }

  }
  
  /**
   * Called from createTables, which means the defaults come back after a first install, a reset or
   * an upgrade from below 85.
   */
  static void populateDefaults(SQLiteDatabase db) {
    insertDefaultUserLists(db);
  }

  /**
   * Adds an equality test on one column to an optional caller selection, wrapping the caller's
   * part in parentheses so an OR inside it cannot escape the AND. Example: where "name=?", column
   * "_id", value 5 gives "(name=?) AND _id='5'"; a null or empty where gives just "_id='5'".
   */
  private static String appendLongSelection(String where, String column, long value) {
    if (where != null && where.length() > 0) {
        return "(" + where + ") AND " + column + "=" + "'" + value + "'";
    }
    return column + "=" + "'" + value + "'";
  }

  /**
   * Same shape as appendLongSelection but for text values such as a search hash_id taken from the
   * URI path.
   */
  private static String appendStringSelection(String where, String column, String value) {
      // quotes are doubled so the value cannot end the SQL string literal
      String escaped = value == null ? null : value.replace("'", "''");
      if (where != null && where.length() > 0) {
          return "(" + where + ") AND " + column + "=" + "'" + escaped + "'";
      }
      return column + "=" + "'" + escaped + "'";
  }
  
  /**
   * Only curated lists (10), curated list products (12) and search products (31) take the
   * single-transaction path; every other URI falls back to the base class.
   */
  private static boolean isBulkInsertMatch(int match) {
      return match ==  BULK_INSERT_SUPPORTED_CODE_CURATEDLIST_ITEM 
              || match == BULK_INSERT_SUPPORTED_CODE_SEARCH_PRODUCT 
              || match == BULK_INSERT_SUPPORTED_CODE_CURATEDLIST;
  }

  /**
   * Requires _id and uses it as the natural key: an update matching that _id returns the same id,
   * otherwise a new row is inserted with that _id.
   */
  private static long upsertCuratedList(SQLiteDatabase db, ContentValues values) {
      if (!values.containsKey("_id")) {
          throw new IllegalArgumentException("List must contain ID (Lists.LIST_ID)");
      }
      String listId = values.getAsString("_id");
      String[] args = { listId };
      int rows = db.update("curated_lists", values, "_id=?", args);
      if (rows > 0) {
          return values.getAsLong("_id");
      }
      // do_not_delete is defaulted only on insert, so an update never resets a flag that is
      // already stored.
      if (!values.containsKey("do_not_delete")) {
          values.put("do_not_delete", 0);
      }
      return db.insert("curated_lists", null, values);
  }
  
  /**
   * Links are keyed by the pair url and in_store, and all three fields are required before either
   * the update or the insert runs.
   */
  private static long upsertLink(SQLiteDatabase db, ContentValues values) {
    if (!values.containsKey("type")) {
        throw new RuntimeException("Link must contain TYPE (Links.TYPE)");
    }
    if (!values.containsKey("url")) {
        throw new RuntimeException("Link must contain URL (Links.URL)");
    }
    if (!values.containsKey("in_store")) {
      throw new RuntimeException("Link must contain IN_STORE flag (Links.IN_STORE)");
    }
    
    String[] args = { values.getAsString("url"), values.getAsString("in_store")};
    int rows = db.update("links", values, "url=? AND in_store=?", args);
    if (rows > 0) {
        // An update returns -1 rather than the existing row id, so the caller's result URI ends in
        // -1 in that case; the same value comes back when SQLite fails an insert.
        return -1;
    }
    return db.insert("links", null, values);
  }
  
  /**
   * Writes one product into a list, search or user list: the mapping is stored first and the
   * remaining values are then upserted as the product, so values must carry both child_id and the
   * product's own _id and title. Returns the mapping's row id.
   */
  private static long insertListProduct(SQLiteDatabase db, ContentValues values, int relation) {
    if (!values.containsKey("parent_id")) {
        throw new IllegalArgumentException("List/Search Product must contain list id (ListProduct.LIST_ID");
    }
    if (!values.containsKey("child_id")) {
        throw new IllegalArgumentException("List/Search Product must contain EAN (ListProduct.EAN)");
    }
    // The mapping comes first so that, when the product is new, upsertProduct counts this mapping
    // in its count(*) query; the insert_mapping trigger had no product row to increment at that
    // point.
    long mappingRow = ShopProvider.insertRelation(db, relation, 
        values.getAsString("parent_id"), 
        values.getAsString("child_id"), 
        values.getAsInteger("extra"));
    
    // The mapping keys are removed from the caller's object itself; insert passes in a copy, but
    // bulkInsert passes the caller's array element.
    values.remove("extra");
    values.remove("parent_id");
    values.remove("child_id");
    ContentValues removeMappingFields = new ContentValues(values);
    upsertProduct(db, removeMappingFields);
    
    return mappingRow;
  }
  
  /**
   * extra may be null when the caller gave none; ContentValues then stores a null value for that
   * column.
   */
  private static long insertRelation(SQLiteDatabase db, int relation, 
      String parentId, String childId, Integer extra) {
    ContentValues vals = new ContentValues();
    vals.put("parent_id", parentId);
    vals.put("child_id", childId);
    vals.put("extra", extra);
    vals.put("relation", relation);
    Pair<Long, Boolean> result = ShopProvider.upsertMapping(db, vals);
    return result.first;
  }
  
  /**
   * Looks up a mapping by child_id, parent_id and relation and returns its row id with TRUE if a
   * new row was inserted, or with FALSE if an existing row was updated. insert uses that flag to
   * notify list, search and collection observers only for new mappings.
   */
  private static Pair<Long, Boolean> upsertMapping(SQLiteDatabase db, ContentValues values) {
      if (!values.containsKey("parent_id")) {
          throw new IllegalArgumentException("Mapping must contain parent id (Mappings.PARENT_ID)");
      }
      if (!values.containsKey("child_id")) {
          throw new IllegalArgumentException("Mapping must contain child id (Mappings.CHILD_ID)");
      }
      if (!values.containsKey("relation")) {
          throw new IllegalArgumentException("Mapping must contain relation (Mappings.RELATION)");
      }

      String parentId, childId;
      int relation;
      parentId = values.getAsString("parent_id");
      childId = values.getAsString("child_id");
      relation = values.getAsInteger("relation");
      // The argument order matches the selection's placeholders: child first, then parent, then
      // relation.
      String[] args = { childId, String.valueOf(parentId), String.valueOf(relation) };
      Cursor cursor = db.query("mappings", null, "child_id=? AND parent_id=? AND relation=?", args, null, null, null);
      try { 
          // time_updated defaults to the current time in milliseconds and is written into the
          // caller's values, so the same object used again keeps that stamp.
          if (!values.containsKey("time_updated")) {
              values.put("time_updated", System.currentTimeMillis());
          }

          // With a null projection the cursor holds every column, and column 0 is _id because it
          // is the first column in the mappings table; an update fires no trigger, so reference
          // counts stay as they are.
          if (cursor.moveToFirst()) {
              // update it
              db.update("mappings", values, "child_id=? AND parent_id=? AND relation=?", args);
              return new Pair<>(cursor.getLong(0), Boolean.FALSE);
          }
          // Only this insert path fires insert_mapping and raises the child product's
          // reference_count.
          long rowId = db.insert("mappings", null, values);          
          return new Pair<>(rowId, Boolean.TRUE);
      } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
  }
  
  // Used for searches and history
  private static long upsertByColumn(SQLiteDatabase db, String tableName, ContentValues values, String column) {
      // Upserts on a single text key, hash_id for searches and keyword for history. Example:
      // inserting keyword "cats" twice updates the first row with the new values and returns its
      // _id both times; if several rows share the key, all are updated and the first one's _id is
      // returned.
      String selection = (column + "=?");
      Cursor c = null;
      try {
          c = db.query(tableName, new String[] { "_id" }, selection,
                  new String[] { values.getAsString(column) }, null, null, null);
          if (c != null && c.getCount() > 0) {
              db.update(tableName, values, selection, new String[] { values.getAsString(column) });
              c.moveToFirst();
              return c.getLong(0);          
          }
          return db.insert(tableName, null, values);
      } finally {
          if (c != null) {
              c.close();
          }
      }
  }
  
/**
 * Each row gets its own ContentValues and SQLite assigns the _id. User-list mappings use the
 * list's name as parent_id, since the user-list product query joins on user_lists.name.
 */
private static void insertDefaultUserLists(SQLiteDatabase db) {
  ContentValues contentValues;
  contentValues = new ContentValues();
  contentValues.put("name", "History");
  contentValues.put("category", "USERLIST");
  db.insert("user_lists", null, contentValues);
  contentValues = new ContentValues();
  contentValues.put("name", "My Wishlist");
  contentValues.put("category", "WISHLIST");
  db.insert("user_lists", null, contentValues);
}

/**
 * Requires _id and title; an existing product is updated in place and keeps its reference_count
 * unless the caller supplies one.
 */
private static long upsertProduct(SQLiteDatabase db, final ContentValues values) {
    if (!values.containsKey("_id")) {
      // for mapping count calculation, we need key
        throw new IllegalArgumentException("Product must contain ean (Products.EAN)");
    }
    if (!values.containsKey("title")) {
        throw new IllegalArgumentException("Product must contain title (Products.TITLE)");
    }
    int rows = db.update("products", values, "_id=?",
        new String[] { values.getAsString("_id") });
    if (rows > 0) {
        return values.getAsLong("_id");
    }
  
    // A new product may already have mappings stored before it, such as from insertListProduct,
    // and their count becomes its starting reference_count. Example: two lists already map child
    // 123, so the new row starts at 2, and deleting both mappings later brings it to 0 and removes
    // the product.
    String[] columns = { "count(*) AS count" };
    String selection = "child_id=?";
    String[] args = { values.getAsString("_id") };
    Cursor c = db.query("mappings", columns, selection, args, null, null, null);
    int count = 0;
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          count = c.getInt(0);
        }
      } finally {
        c.close();
      }
    }  
    // Written into the caller's values, so a later update with the same object also sets
    // reference_count and fires the unreferenced-product trigger.
    values.put("reference_count", count);
  
    return db.insert("products", null, values);
  }
  
  /**
   * Reviews are keyed by ean and review_id; a match returns the stored row id without changing it,
   * so resent reviews are not rewritten.
   */
  private static long upsertProductReview(SQLiteDatabase db, ContentValues values) {
      if (!values.containsKey("ean")) {
          throw new IllegalArgumentException("ProductReview must contain ean (ProductReviews.EAN)");
      }
      if (!values.containsKey("review")) {
          throw new IllegalArgumentException("ProductReview must contain the review (ProductReviews.REVIEW)");
      }
      
      String selection = "ean=? AND review_id=?";
      String[] args = { values.getAsString("ean"), values.getAsString("review_id") };
      String[] columns = { "_id" };
      Cursor c = null;
      try {
        c = db.query("reviews", columns, selection, args, null, null, null);
        if (c.moveToFirst()) {
          return c.getLong(0);
        }
        return db.insert("reviews", null, values);
      }
      finally {
        if (c != null) {
          c.close();
        }
      }      
  }
  
  /**
   * Requires a name, which is also the key user-list mappings join on; category defaults to
   * USERLIST.
   */
  private static long insertUserList(SQLiteDatabase db, ContentValues contentValues) {
    if (!contentValues.containsKey("name")) {
        throw new IllegalArgumentException("Product must contain ean (Products.EAN)");
    }
    if (!contentValues.containsKey("category")) {
      contentValues.put("category", "USERLIST");
    }
    return db.insert("user_lists", null, contentValues);
  }
  
  /**
   * Runs all rows in one transaction and returns values.length. An exception from any row skips
   * setTransactionSuccessful, so endTransaction rolls back every row and the exception reaches the
   * caller.
   */
  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
      int match = uriMatcher.match(uri);
      // Unsupported codes go to ContentProvider.bulkInsert, which calls insert once per row, each
      // with its own notification.
      if (!isBulkInsertMatch(match)) {
          return super.bulkInsert(uri, values);
      }
      SQLiteDatabase db = databaseHelper.getWritableDatabase();
      try {
          db.beginTransaction();
          // The match is the same for every row, so only one case of the switch ever runs within a
          // call.
          for (int i = 0; i < values.length; i++) {
              switch (match) {
              case BULK_INSERT_SUPPORTED_CODE_CURATEDLIST_ITEM:
                  insertListProduct(db, values[i], 0);
                  break;
              case BULK_INSERT_SUPPORTED_CODE_CURATEDLIST:
                  upsertCuratedList(db, values[i]);
                  break;
              case BULK_INSERT_SUPPORTED_CODE_MAPPINGS:
                  upsertMapping(db, values[i]);
                  break;
              case BULK_INSERT_SUPPORTED_CODE_SEARCH_PRODUCT:
                  insertListProduct(db, values[i], 1);
                  break;
              case BULK_INSERT_SUPPORTED_CODE_PRODUCT_REVIEWS:
                  upsertProductReview(db, values[i]);
                  break;
              default:
                  break;
              }
              // notify every 10
              if (i % 10 == 0) {
                  // Fires at i = 0, 10, 20 and so on; 25 rows give three notifications here plus
                  // the final one after the loop.
                  getContext().getContentResolver().notifyChange(uri, null);
              }
          }
          // Marked successful only after every row has gone through; the final notification
          // follows, while endTransaction in finally does the commit.
          db.setTransactionSuccessful();
          getContext().getContentResolver().notifyChange(uri, null);
          return values.length;
      } finally {
          db.endTransaction();
      }
  }
  
  /**
   * Each path adds the URI's fixed filter to the caller's selection; deleting mappings fires the
   * reference-count triggers, which can remove products and then their reviews as well.
   */
  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
      SQLiteDatabase db = databaseHelper.getWritableDatabase();
      int rows;

      switch (uriMatcher.match(uri)) {

      case 10:

          rows = db.delete("curated_lists", where, whereArgs);
          break;

      // Deleting the list fires delete_list; the explicit mappings delete then covers the same
      // relation-0 rows, and rows reports only the curated_lists rows removed.
      case 11:
          long listId = Long.parseLong(uri.getLastPathSegment());
          rows = db.delete("curated_lists", appendLongSelection(where, "_id", listId), whereArgs);
          // shouldn't need to update refcount, since the above should call a
          // trigger that will do it for us
          db.delete(
                  "mappings",
                  "parent_id=" + listId + " AND relation=0",
                  null);
          break;
      case 80:
          // A change to mappings also alters the joined list, search and collection results, so
          // their URIs are notified besides the one used here.
          rows = db.delete("mappings", where, whereArgs);
          if (rows > 0) {
              getContext().getContentResolver().notifyChange(ListProductsContract.CONTENT_URI, null);
              getContext().getContentResolver().notifyChange(SearchesChangeUri.CONTENT_URI, null);
              getContext().getContentResolver()
                    .notifyChange(InstantCollectionContract.CONTENT_URI, null);
          }
          break;
      // Rebuilds the whole database, including the default user lists, and reports one row so the
      // notification below still fires.
      case 100:
          DatabaseHelper.dropTables(db);
          DatabaseHelper.createTables(db);
          Log.i(TAG, "Reset Database");
          rows = 1;
          break;
        case 12:
          
          // Deletes relation-0 mappings of every curated list that match the caller's selection.
          rows = db.delete("mappings", appendLongSelection(where, "relation", 0L),
              whereArgs);
          break; 
        case 13:
          // Example: list id 7 and a null where give "(relation='0') AND parent_id='7'".
          rows = db.delete("mappings",
              appendLongSelection(appendLongSelection(where, "relation", 0L), "parent_id", Long.parseLong(uri.getLastPathSegment())), whereArgs);
          break;
        case 32:
          // Like query, the segment is the search's hash_id and is compared as text.
          rows = db.delete("mappings",
              appendStringSelection(appendLongSelection(where, "relation", 1L), "parent_id", uri.getLastPathSegment()), whereArgs);
          break;
        // Relation 2 marks user-list mappings.
        case 22:
          rows = db.delete("mappings",
              appendLongSelection(where, "relation", 2L), whereArgs);
          break;
        // Deletes relation-1 mappings of every search that match the caller's selection.
        case 31:
          rows = db.delete("mappings",
              appendLongSelection(where, "relation", 1L), whereArgs);
          break;
        case 51:
          // Deleting a product fires delete_reviews, which removes its reviews.
          rows = db.delete("products",
              appendLongSelection(where, "_id", Long.parseLong(uri.getLastPathSegment())), whereArgs);
          break;
        case 50:
          rows = db.delete("products",
              where, whereArgs);
          break;
      case 20:
          rows = db.delete("user_lists", where, whereArgs);
          break;
      case 30:
          rows = db.delete("searches", where, whereArgs);
          break;
      case 33:
          rows = db.delete("search_history", where, whereArgs);
          break;
      case 61:
          // In a reviews URI the path id is the product ean, not the review's own _id.
          rows = db.delete("reviews", appendLongSelection(where, "ean",
                  Long.parseLong(uri.getLastPathSegment())), whereArgs);
          break;
      case 60:
          rows = db.delete("reviews", where, whereArgs);
          break;          
      case 70:
          rows = db.delete("links", where, whereArgs);
          break;
      default:
          throw new IllegalArgumentException("Unknown URI " + uri);
      }

      // Only the given URI is notified; observers of URIs on the same table are not told unless
      // they listen for descendants.
      if (rows > 0) {
          // Let the UI know things have changed
          getContext().getContentResolver().notifyChange(uri, null);

      }

      if (DebugConfig.DEBUG) {
          Log.i(TAG, "deleted " + rows + " rows");
      }

      return rows;
  }
  
  /**
   * Returns null for every URI, including unknown ones, so no MIME type is published.
   */
  @Override
  public String getType(Uri uri) {
    return null;
  }
  
  @Override
  public Uri insert(Uri uri, ContentValues values) {
      // row stays -1 only on the mappings path, which builds its URI from upsertMapping's result
      // instead.
      long row = -1;
      // mappings are upserted from the caller's values, the other URIs from a copy
      ContentValues originalValues = values;
      // The copy lets the branches below add ids from the path and remove mapping keys without
      // touching the caller's object; a null becomes an empty set, which the required-key checks
      // then reject.
      if (values != null) {
          values = new ContentValues(values);
      } else {
          values = new ContentValues();
      }

      SQLiteDatabase db = databaseHelper.getWritableDatabase();
      Uri contentUri;
      
      switch (uriMatcher.match(uri)) {

      case 10:
          row = upsertCuratedList(db, values);
          contentUri = ContentUris.withAppendedId(CuratedListContract.CONTENT_URI, row);
          break;

      // The id in the path replaces any _id in the values, so the path decides which list is
      // upserted.
      case 11:
          values.put("_id", Long.parseLong(uri.getLastPathSegment()));
          row = upsertCuratedList(db, values);
          contentUri = ContentUris.withAppendedId(CuratedListContract.CONTENT_URI, row);
          break;

      case 80:
          contentUri = null;
          try {
              // Any failure here, including a null values argument or a missing key, is logged and
              // swallowed: insert then returns null but still notifies the URI below.
              Pair<Long, Boolean> result = upsertMapping(db, originalValues);
              contentUri = ContentUris.withAppendedId(MappingContract.CONTENT_URI, result.first);
              if (result.second) {
                  getContext().getContentResolver().notifyChange(ListProductsContract.CONTENT_URI, null);
                  getContext().getContentResolver().notifyChange(SearchesChangeUri.CONTENT_URI, null);
                  getContext().getContentResolver().notifyChange(
                          InstantCollectionContract.CONTENT_URI, null);
              }
          } catch (Exception e) {
              Log.e(TAG, "insert MAPPINGS failed: " + e.getMessage());
          }
          break;

      // Example: child_id 123, parent_id 7 and a product _id of 123 with a title create or refresh
      // mapping (7, 123, relation 0) and upsert product 123.
      case 12:
          row = insertListProduct(db, values, 0);
          contentUri = ContentUris.withAppendedId(ListProductUri.CONTENT_URI, row);
          break;
      // child_id is checked before the path id is added; the path id then replaces any parent_id
      // in the values.
      case 13:
          if (!values.containsKey("child_id")) {
              throw new IllegalArgumentException(
                      "List Product must contain EAN (ListProduct.EAN)");
          }
          values.put("parent_id", Long.parseLong(uri.getLastPathSegment()));
          row = insertListProduct(db, values, 0);
          contentUri = ContentUris.withAppendedId(ListProductUri.CONTENT_URI, row);
          break;
      case 22:
          row = insertListProduct(db, values, 2);
          contentUri = ContentUris.withAppendedId(ListProductUri.CONTENT_URI, row);
          break;
      case 20:
          row = insertUserList(db, values);
          contentUri = ContentUris.withAppendedId(UserListUri.CONTENT_URI, row);
          break;
      // Falls through to the products case once the path id has been set as _id.
      case 51:
          values.put("_id", Long.parseLong(uri.getLastPathSegment()));
      case 50:
          row = upsertProduct(db, values);
          contentUri = ContentUris.withAppendedId(ListProductUri.CONTENT_URI, row);
          break;
      // Searches are upserted on hash_id, the same value search products use as their parent_id.
      case 30:
          if (!values.containsKey("hash_id")) {
              throw new IllegalArgumentException("Search must contain HASH_ID (Searches.HASH_ID)");
          }

          row = upsertByColumn(db, "searches", values, "hash_id");
          contentUri = ContentUris.withAppendedId(SearchCacheContract.CONTENT_URI, row);
          break;
      case 31:
          row = insertListProduct(db, values, 1);
          contentUri = ContentUris.withAppendedId(ListProductUri.CONTENT_URI, row);
          break;
      // The text segment becomes the mapping's parent_id, which the search-products join matches
      // against searches.hash_id.
      case 32:
          if (!values.containsKey("child_id")) {
              throw new IllegalArgumentException(
                      "Search Product must contain EAN (SearchProduct.EAN)");
          }
          values.put("parent_id", uri.getLastPathSegment());
          row = insertListProduct(db, values, 1);
          contentUri = ContentUris.withAppendedId(ListProductUri.CONTENT_URI, row);

          break;
      case 33:
          if (!values.containsKey("keyword")) {

              throw new IllegalArgumentException(
                      "Search history must contain KEYWORD (SearchHistory.KEYWORD)");
          }

          // Repeating a keyword updates its existing history row, so one keyword keeps a single
          // _id.
          row = upsertByColumn(db, "search_history", values, "keyword");
          contentUri = ContentUris.withAppendedId(SearchHistoryUri.CONTENT_URI, row);
          break;
      case 60:
          row = upsertProductReview(db, values);
          contentUri = ContentUris.withAppendedId(ReviewContract.CONTENT_URI, row);
          break;
      // Unlike the review collection URI, this path inserts directly without the ean and review_id
      // lookup, so the same review can be stored twice.
      case 61:
          if (!values.containsKey("review")) {
              throw new IllegalArgumentException(
                      "ProductReview must contain the review (ProductReviews.REVIEW)");
          }
          values.put("ean", Long.parseLong(uri.getLastPathSegment()));
          row = db.insert("reviews", null, values);
          contentUri = ContentUris.withAppendedId(ReviewContract.CONTENT_URI, row);
          break;
          // The result URI ends in -1 when the link already existed and was updated.
          case 70:
            row = upsertLink(db, values);
            contentUri = ContentUris.withAppendedId(LinkUri.CONTENT_URI, row);
            break;
      default:
          throw new IllegalArgumentException("Unknown URI: " + uri);

      }
      // Runs for every branch that did not throw, including the mappings branch when its insert
      // failed.
      getContext().getContentResolver().notifyChange(uri, null);
      return contentUri;
  }

  @Override
  public boolean onCreate() {
      // Runs before the helper is built, each time the provider process creates this provider.
      CloudInitializer.initialize(getContext());
      databaseHelper = new DatabaseHelper(getContext());
      return true;
  }
  
  /**
   * Builds the table or join from the URI and appends its fixed filter to the caller's selection.
   * Disk I/O or corruption errors are logged and yield a null cursor; other exceptions, such as an
   * unknown URI, still reach the caller.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      Cursor cursor = null;
      try {
          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
          // The writable database is used for reads too, so a first query can be the call that
          // creates or upgrades shop.db.
          SQLiteDatabase db = databaseHelper.getWritableDatabase();

          switch (uriMatcher.match(uri)) {

          case 10:
              queryBuilder.setTables("curated_lists");
              break;
          case 11:
              selection = appendLongSelection(selection, "_id", Long.parseLong(uri
                      .getLastPathSegment()));
              queryBuilder.setTables("curated_lists");

              break;

          case 80:
              queryBuilder.setTables("mappings");
              break;

          // Curated-list products are mapping rows joined to their products and parent list; the
          // left joins keep mappings whose product or list row is absent, leaving those columns
          // null.
          case 12:
              selection = appendLongSelection(selection, "relation", 0L);
              queryBuilder.setTables("mappings LEFT OUTER JOIN products ON child_id=products._id LEFT OUTER JOIN curated_lists ON parent_id=curated_lists._id");
              break;
          // The id from the path is added as the parent_id filter before the relation filter.
          case 13:
              selection = appendLongSelection(appendLongSelection(selection, "parent_id",
                      Long.parseLong(uri.getLastPathSegment())), "relation", 0L);
              queryBuilder.setTables("mappings LEFT OUTER JOIN products ON child_id=products._id LEFT OUTER JOIN curated_lists ON parent_id=curated_lists._id");
              break;
          case 20:
              queryBuilder.setTables("user_lists");
              break;
          // User-list mappings join on user_lists.name, so their parent_id holds the list's name
          // rather than its _id.
          case 22:
              selection = appendLongSelection(selection, "relation", 2L);
              queryBuilder.setTables("mappings LEFT OUTER JOIN products ON child_id=products._id LEFT OUTER JOIN user_lists ON parent_id=user_lists.name");
              break;
          case 31:
              selection = appendLongSelection(selection, "relation", 1L);
              queryBuilder.setTables("mappings LEFT OUTER JOIN products ON child_id=products._id LEFT OUTER JOIN searches ON parent_id=hash_id");
              break;

          // The hash_id from the path goes through appendStringSelection, which doubles any quote
          // so the value stays one string literal.
          case 32:
              selection = appendStringSelection(selection, "parent_id", uri.getLastPathSegment());
              selection = appendLongSelection(selection, "relation", 1L);
              queryBuilder.setTables("mappings LEFT OUTER JOIN products ON child_id=products._id LEFT OUTER JOIN searches ON parent_id=hash_id");
              break;

          // Falls through to the products table once the _id filter has been added.
          case 51:
              selection = appendLongSelection(selection, "_id", Long.parseLong(uri
                      .getLastPathSegment()));
          case 50:
              queryBuilder.setTables("products");
              break;

          case 30:
              queryBuilder.setTables("searches");
              break;
          case 33:
              queryBuilder.setTables("search_history");
              break;

          // As in delete and update, the id in a reviews URI is the product ean.
          case 61:
              selection = appendLongSelection(selection, "ean",
                  Long.parseLong(uri.getLastPathSegment()));
              queryBuilder.setTables("reviews");
              break;
          case 60:
              queryBuilder.setTables("reviews");
              break;
          case 70:
              queryBuilder.setTables("links");
              break;
          default:
              throw new IllegalArgumentException("Unknown URI: " + uri);
          }

          cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                  sortOrder);
          // Registering the cursor on the URI lets the notifyChange calls in the write methods
          // reach observers of this cursor.
          cursor.setNotificationUri(getContext().getContentResolver(), uri);
      } catch( SQLiteDiskIOException | SQLiteDatabaseCorruptException e) {
          CrashTracker.leaveBreadcrumb("Shop Query Failed with Sqlite I/O error");
          Log.e(TAG, "DB fatal error when query: " + e);
      }
      // Stays null when one of the caught SQLite errors was thrown.
      return cursor;

  }
  
  /**
   * Updates only tables that are addressed directly; the list-product, search-product and reset
   * URIs are not matched here and throw.
   */
  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
      int rows;
      SQLiteDatabase db = databaseHelper.getWritableDatabase();

      switch (uriMatcher.match(uri)) {

      case 10:
          rows = db.update("curated_lists", values, where, whereArgs);
          break;
      case 11:
          long selection = Long.parseLong(uri.getLastPathSegment());
          rows = db.update("curated_lists", values, appendLongSelection(where, "_id", selection),
                  whereArgs);
          break;
      case 20:
          rows = db.update("user_lists", values, where, whereArgs);
          break;
      // Updating mappings can change the joined list, search and collection results, so those URIs
      // are notified as well.
      case 80:
          rows = db.update("mappings", values, where, whereArgs);
          if (rows > 0) {
              getContext().getContentResolver().notifyChange(ListProductsContract.CONTENT_URI, null);
              getContext().getContentResolver().notifyChange(SearchesChangeUri.CONTENT_URI, null);
              getContext().getContentResolver()
                      .notifyChange(InstantCollectionContract.CONTENT_URI, null);
          }
          break;
      case 50:
          rows = db.update("products", values, where, whereArgs);
          break;
      case 51:
          rows = db.update("products", values,
              appendLongSelection(where, "_id", Long.parseLong(uri.getLastPathSegment())),
              whereArgs);
          break;
      case 30:
          rows = db.update("searches", values, where, whereArgs);
          break;
      case 33:
          rows = db.update("search_history", values, where, whereArgs);
          break;
      case 61:
          rows = db.update("reviews", values, appendLongSelection(where,
                  "ean", Long.parseLong(uri.getLastPathSegment())), whereArgs);
          break;
      case 60:
          rows = db.update("reviews", values, where, whereArgs);
          break;
      case 70:
        rows = db.update("links", values, where, whereArgs);
        break;
      default:
          throw new IllegalArgumentException("Unknown URI " + uri);
      }

      // Updates that matched no rows send no notification.
      if (rows > 0) {
          // Let the UI know things have changed
          getContext().getContentResolver().notifyChange(uri, null);
      }

      // The count comes straight from SQLiteDatabase.update for the chosen table and filter.
      return rows;

  }
}
