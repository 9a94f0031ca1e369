/*
 * Reads and writes string key/value settings through ContentResolver calls on several
 * ConfigProvider URIs, and through direct SQLiteDatabase calls on a table the caller names.
 * General settings live under CONFIGS_URI and can be narrowed by profile id and ean. Per-user
 * flags and counters live under USERCONFIGS_URI, keyed by userid and key, and store location rows
 * are cleared and written in bulk under BNSTORELOCATIONS_URI. Writes that must not duplicate a row
 * first look the row up (querySystemSetting, hasSetting, getUserSetting) and then insert or
 * update. Most failures are caught and logged and come back as false, null or a default.
 */
package app.settings;

import auth.AuthenticationManager;
import com.bn.nook.cloud.CloudHandler;
import auth.UserData;
import app.cursor.StoreLocation;
import debug.DebugConfig;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.preferences.ConfigProvider;

import java.util.ArrayList;

public abstract class ConfigSettings{

    private static String TAG = "ConfigsAdapter";
 
    /**
     * Upsert for a row matched by key alone: querySystemSetting looks for it, then an existing row
     * goes to updateSystemSetting and a missing one to insertSystemSetting. The result is true
     * after any update, whatever row count it returns, and false on a failed insert or on any
     * exception, which is logged.
     */
    public static boolean setSystemSetting(ContentResolver resolver, String key, String value)
    {
        boolean bResult = false;
        Cursor cursor = null;
     
        try {
            cursor = querySystemSetting(resolver, key);
             
            // A null cursor, from a null key or a failed query, also takes the insert path.
            if (cursor != null && cursor.getCount() > 0) {
                updateSystemSetting(resolver, key, value);
                bResult = true;
            } else {
                bResult = insertSystemSetting(resolver, key, value);
            }
        } catch (Exception ex) {
            Log.e(TAG, "setSystemSetting error: " + ex.getMessage());
        } finally {
            // The cursor from querySystemSetting belongs to this method and is closed whether or
            // not an exception occurred.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bResult;
    }
     
    /**
     * Returns an open cursor over every CONFIGS_URI row whose key column equals key, with all
     * columns, and the caller must close it. A null key or a query that throws gives null, so
     * callers test for null before reading.
     */
    public static Cursor querySystemSetting(ContentResolver resolver, String key) {
        Cursor cursor;
         
        if (key == null) {
            return null;
        }
         
        // The key is bound as a selection argument for the single placeholder in "key=?" rather
        // than pasted into the clause.
        String[] arguments = {key};
        String select = "key=?";
         
        try {
            cursor = resolver.query(ConfigProvider.CONFIGS_URI, 
                    null,
                    select, 
                    arguments, 
                    null);
        }
        catch (Exception ex)
        {
            cursor = null;
            Log.e(TAG, "querySystemSetting error: " + ex.getMessage());
        }
        return cursor;
    }
     
    /**
     * Inserts a key/value row with no profile or ean columns and returns true only when the
     * provider returns a row Uri. A null Uri gives false and is logged only in debug builds, and a
     * thrown exception is logged and also gives false.
     */
    public static boolean insertSystemSetting(ContentResolver resolver, String key, String value)
    {
        boolean result = false;
         
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            if (resolver.insert(ConfigProvider.CONFIGS_URI, values) == null) {
                if (DebugConfig.DEBUG) {
                    Log.e(TAG, "System Settings Insert failed !!!!!!!!!!!");
                }
            
                return false;
            }
            result = true;
        }
        catch (Exception ex) 
        {
            Log.e(TAG, "insertSystemSetting error: " + ex.getMessage());
        }
        return result;
    }
     
    /**
     * Reads the value column of the first row matching key through querySystemSetting and closes
     * the cursor. It returns null for a null key, when no row matches, or on any exception.
     */
    public static String getSystemSetting(ContentResolver resolver, String key)
    {
        String value = null;
        Cursor cursor = null;
         
        if (key == null) {
            return null;
        }
         
        try {
            cursor = querySystemSetting(resolver, key);
             
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, "getSystemSetting error: " + ex.getMessage());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
     
    /**
     * Overwrites key and value on every CONFIGS_URI row whose key matches and returns the
     * provider's updated-row count. Exceptions are not caught here and reach the caller;
     * setSystemSetting catches them.
     */
    public static int updateSystemSetting(ContentResolver resolver, String key, String value)
    {   
        String arguments[] = {key};
     
        String select = "key=?";
 
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
         
        return resolver.update(ConfigProvider.CONFIGS_URI, values, select, arguments);
    }
     
    /**
     * Looks the key up with a null profile id and a null ean.
     */
    public static String getSetting(ContentResolver resolver, String key)
    {
        return getSettingByKeys(resolver, key, null, null);
    }

    /**
     * @param pid Profile ID
     * @return Value or null if key is not found
     */
    public static String getSettingByKeys(ContentResolver resolver, String key, String pid, String ean) {
        String value = null;
        Cursor cursor = null;

        if (key == null) {
            return null;
        }

        // No selection is given; key, profile id and ean go to the provider as arguments
        String arguments[] = {key, pid, ean};

        // The inner catch logs a failed query and leaves cursor null, so the method returns null.
        // The outer catch covers reading the row, for example a cursor with no value column.
        try {
            try {
                // The argument array can hold null entries for pid and ean, as getSetting passes.
                // How they are matched is decided by the provider behind
                // QUERY_CONFIGS_PROFILE_EAN_URI.
                cursor = resolver.query(ConfigProvider.QUERY_CONFIGS_PROFILE_EAN_URI, null, null, arguments, null);
            }
            catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }

            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return value;
    }
    
    /**
     * Updates the value on rows matched by key and, when given, profile id and ean, and returns
     * the provider's row count. It returns -1 without calling the provider when key is null or
     * when an ean comes without a pid. For example, pid "7" with a null ean builds "key=?  and
     * profileid=? " with {key, "7"}; adding ean "x" appends " and ean=? " and gives {key, "7",
     * "x"}.
     */
    public static int updateSetting(ContentResolver resolver, String key, String value, String pid, String ean) {
        /** Must have a key. */
        if (key == null) {
            return -1;
        }
        
        /** If the pid is null, there can be no ean. */
        if (ean != null && pid == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        // The argument array is rebuilt at each step so its length matches the number of ?
        // placeholders in selection. With a null pid the selection constrains key alone.
        String arguments[] = {key};
        String selection = "key=? ";
        if (pid != null) {
            selection += " and " + "profileid" + "=? ";
            arguments = new String[]{key, pid};
        }
        if (ean != null) {
            selection += " and ean=? ";
            arguments = new String[]{key, pid, ean};
        }
        
        return resolver.update(ConfigProvider.CONFIGS_URI, values, selection, arguments);
    }

    /**
     * Inserts a per-user row under USERCONFIGS_URI without checking for an existing one;
     * putPreference and initializeUser look first. It returns true only for a non-null row Uri,
     * and a null Uri or an exception gives false.
     */
    public static boolean insertUserSetting(ContentResolver resolver, String userid, String key, String value) {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put("userid", userid);
            values.put("key", key);
            values.put("value", value);
            if (resolver.insert(ConfigProvider.USERCONFIGS_URI, values) == null) {
                if (DebugConfig.DEBUG) {
                    Log.e(TAG, "Settings Insert failed !!!!!!!!!!!");
                }

                return false;
            }
            result = true;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Changes only the value column of the row matching both userid and key and returns the
     * provider's row count. Exceptions are not caught here.
     */
    public static int updateUserSetting(ContentResolver resolver, String userid, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);

        String arguments[] = {userid, key};
        String selection = "userid=? and key=?";

        return resolver.update(ConfigProvider.USERCONFIGS_URI, values, selection, arguments);
    }

    /**
     * Inserts a CONFIGS_URI row that carries profileid and ean columns, either of which may be
     * null. SettingsAccessor.putSetting calls it after hasSetting reports no match. It returns
     * true only when a row Uri comes back.
     */
    public static boolean insertSetting(ContentResolver resolver, String key, String value, String pid, String ean)
    {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            values.put("profileid", pid);
            values.put("ean", ean);
          	if (resolver.insert(ConfigProvider.CONFIGS_URI, values) == null) {
                if (DebugConfig.DEBUG) {
                    Log.e(TAG, "Settings Insert failed !!!!!!!!!!!");
                }
                
                return false;
          	}
            result = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }
    
    /**
     * Counts rows matching key and the optional profile id and ean through a count(*) projection,
     * using the same selection and argument rules as updateSetting. It returns false for a null
     * key, for an ean without a pid, for a failed query, or for a count of 0; a count of 2 gives
     * true.
     */
    public static boolean hasSetting(ContentResolver resolver, String key, String pid, String ean)
    {
        int count = 0;
        boolean bResult = false;
        Cursor cursor = null;
         
        if (key == null) {
            return false;
        }

        /** If the pid is null, there can be no ean. */
        if (ean != null && pid == null) {
            return false;
        }

        try {
            String arguments[] = {key};
            String selection = "key=? ";
            if (pid != null) {
                selection += " and " + "profileid" + "=? ";
                arguments = new String[]{key, pid};
            }
            if (ean != null) {
                selection += " and ean=? ";
                arguments = new String[]{key, pid, ean};
            }
             
            try {
                // The projection asks for a single aggregate column, so getInt(0) reads the count
                // rather than a stored value.
                cursor = resolver.query(ConfigProvider.CONFIGS_URI, new String[]{"count(*) AS count"} , selection, arguments, null);
            }
            catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                bResult = count > 0;
            }
        } 
        catch (Exception ex) {
           ex.printStackTrace();
        } 
        finally {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return bResult;
    }
    
    /**
     * Does the same insert as insertSystemSetting, but directly into the given table of an open
     * database. SQLiteDatabase.insert returns -1 on failure, and the negative check turns that
     * into false.
     */
    public static boolean insertRow(SQLiteDatabase db, String table, String key, String value)
    {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            if ( db.insert(table, null, values) < 0 ) {
                if (DebugConfig.DEBUG) {
                    Log.e(TAG, "Settings Insert failed !!!!!!!!!!!");
                }
                
                return false;
            }
            result = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }
    
    /**
     * Reads the value column of the first row in table whose key matches and closes the cursor. It
     * returns null when the query fails, when no row matches, or when reading throws.
     */
    public static String getRowValue(SQLiteDatabase db, String table, String key)
    {
        Log.d("Passcode","getSetting");
        String value = null;
        Cursor cursor = null;
        
        try {
            try {
                cursor = db.query(table,
                         null,
                         "key=?", 
                         new String[]{key}, null, null, null);
            }
            catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
            
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        } 
        finally {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Sets key and value on every row of table whose key matches and returns the affected-row
     * count from SQLiteDatabase.update. Exceptions reach the caller.
     */
    public static int updateRow(SQLiteDatabase db, String table, String key, String value)
    {   
        String arguments[] = {key};
     
        String select = "key=?";
 
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
         
        return db.update(table, values, select, arguments);
    }
    
    /**
     * Runs count(*) over the rows of table matching key and reports whether the count is above
     * zero. A failed query or read gives false.
     */
    public static boolean hasRow(SQLiteDatabase db, String table, String key)
    {
        int count = 0;
        boolean bResult = false;
        Cursor cursor = null;
         
        try {
            try {
                cursor = db.query(table, new String[]{"count(*) AS count"}, "key=?", new String[]{key}, null,null,null);
            }
            catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                bResult = count > 0;
            }
        } 
        catch (Exception ex) {
           ex.printStackTrace();
        } 
        finally {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return bResult;
    }

    /**
     * A null selection and null arguments ask the provider to delete every store location row. A
     * failure is only logged.
     */
    public static void clearStoreLocations(ContentResolver resolver) {
        try {
            resolver.delete(ConfigProvider.BNSTORELOCATIONS_URI, null, null);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Inserts one row per StoreLocation. A null Uri for a row is logged and the loop goes on,
     * while an exception ends the loop and leaves the rows inserted so far in place. No rows are
     * removed here, so replacing the stored set needs clearStoreLocations first.
     */
    public static void saveStoreLocations(Context context, ArrayList<StoreLocation> storeLocations) {
        try {
            ContentValues values;
            for (StoreLocation shop : storeLocations) {
                values = new ContentValues();
                values.put("store_id", shop.getStoreId());
                values.put("latitude", shop.getLatitude());
                values.put("longitude", shop.getLongitude());
                values.put("cafe", shop.isCafeAvaialable());
                values.put("libro", shop.isLibroAvailable());
                values.put("music", shop.isMusicAvailable());
                values.put("used_books", shop.isUsedbooksAvailable());
                values.put("wifi", shop.isWifiAvailable());
                values.put("kiosk", shop.isKioskAvailable());
                values.put("store_img_url", shop.getStoreImgUrl());
                values.put("distance", shop.getDistance());
                values.put("nick_name", shop.getNickname());
                values.put("corporate_name", shop.getCorporateName());
                values.put("address", shop.getAddress());
                values.put("phone", shop.getPhone());
                values.put("directions", shop.getDirections());
                values.put("hours", shop.getHours());
                values.put("status", shop.getStatus());

                if(context.getContentResolver().insert(ConfigProvider.BNSTORELOCATIONS_URI, values) == null){
                    Log.e(TAG, "Store Location Insertion Failed");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed inserting into db " + Log.getStackTraceString(ex));
        }
    }

    //*************************************
    // User Dependent Preferences
    //*************************************

    public static String getUserId(Context context) {
        // Returns the customer id of the device user reported by AuthenticationManager, or an
        // empty string when there is none. incrementBooksRead and incrementSessions then store
        // their counters under that empty id.
        UserData userData = AuthenticationManager.create(context).getDevice();
        return userData != null ? userData.getCustomerId() : "";
    }


    /**
     * Brings a user's rows to a starting state. The feedback flag is inserted as "1" only if
     * absent, so an existing choice is kept, while the books-read and sessions counters are set to
     * "0" whether or not they existed.
     */
    public static void initializeUser(ContentResolver resolver, String userId) {
        if (DebugConfig.DEBUG) Log.d(TAG, "initializeUser userId : " + userId);

        if (getUserSetting(resolver, userId, USERPREF_SHOW_FEEDBACK_DIALOG) == null) {
            insertUserSetting(resolver, userId, USERPREF_SHOW_FEEDBACK_DIALOG, "1");
        }

        if (getUserSetting(resolver, userId, USERPREF_NUMBER_OF_BOOKS_READ) == null) {
            insertUserSetting(resolver, userId, USERPREF_NUMBER_OF_BOOKS_READ, "0");
        } else {
            updateUserSetting(resolver, userId, USERPREF_NUMBER_OF_BOOKS_READ, "0");
        }
        if (getUserSetting(resolver, userId, USERPREF_NUMBER_OF_SESSIONS) == null) {
            insertUserSetting(resolver, userId, USERPREF_NUMBER_OF_SESSIONS, "0");
        } else {
            updateUserSetting(resolver, userId, USERPREF_NUMBER_OF_SESSIONS, "0");
        }
    }

    /**
     * Reads the value of the row matching both userId and key. Null stands for no row, a failed
     * query or a read error, and the callers here treat it as a missing setting.
     */
    public static String getUserSetting(ContentResolver resolver, String userId, String key) {
        String resultValue = null;

        Cursor cursor = null;
        try {
            try {
                cursor = resolver.query(ConfigProvider.USERCONFIGS_URI, null,
                        "userid=? and key=?",
                        new String[]{userId, key}, null);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if (cursor != null && cursor.moveToFirst()) {
                resultValue = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return resultValue;
    }

    /**
     * Upserts one user key: a lookup just before decides between update for an existing row and
     * insert for a missing one.
     */
    private static void putPreference(ContentResolver resolver, String userId, String key, String value) {
        if (DebugConfig.DEBUG) Log.d(TAG, "Preference put : key : " + key + "; value : " + value);

        if (getUserSetting(resolver, userId, key) == null) {
            insertUserSetting(resolver, userId, key, value);
        } else {
            updateUserSetting(resolver, userId, key, value);
        }
    }

    /**
     * Parses the stored decimal string, so "12" gives 12, and a missing row gives defValue. A
     * stored value that is not a decimal int makes Integer.parseInt throw NumberFormatException,
     * which is not caught here.
     */
    private static int getIntSetting(ContentResolver resolver, String userId, String key, int defValue) {
        String valueResult = ConfigSettings.getUserSetting(resolver, userId, key);
        if (DebugConfig.DEBUG) Log.d(TAG, "Preference gtInt " + key + "=" + valueResult);

        int result = defValue;
        if (valueResult != null) {
            result = Integer.parseInt(valueResult);
        }

        return result;
    }

    /**
     * The flag is stored as text: 0 turns the dialog off, and any other number turns it on for
     * shouldShowFeedbackDialog.
     */
    public static void setShowFeedbackDialog(Context ctx, String userId, int show) {
        putPreference(ctx.getContentResolver(), userId, USERPREF_SHOW_FEEDBACK_DIALOG, Integer.toString(show));
    }

    /**
     * A missing flag means true, and any non-zero stored number also means true.
     */
    public static boolean shouldShowFeedbackDialog(Context ctx, String userId) {
        String valueResult = ConfigSettings.getUserSetting(ctx.getContentResolver(), userId, USERPREF_SHOW_FEEDBACK_DIALOG);
        if (valueResult == null) {
            // Besides creating the flag, initializeUser sets the books-read and sessions counters
            // back to "0".
            initializeUser(ctx.getContentResolver(), userId);  // this creates entry
            return true;  // default value
        }

        // getIntSetting reads the row again; its default of 0 applies only if the row is gone by
        // the second read.
        int nShow = getIntSetting(ctx.getContentResolver(), userId, USERPREF_SHOW_FEEDBACK_DIALOG, 0);
        return nShow == 0 ? false : true;
    }

    public static void setNumberOfBooksRead(Context ctx, String userId, int num) {
        putPreference(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_BOOKS_READ, Integer.toString(num));
    }

    public static int getNumberOfBooksRead(Context ctx, String userId) {
        String strValue = ConfigSettings.getUserSetting(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_BOOKS_READ);
        if (strValue == null) {
            // Creates this entry and the feedback flag if it is missing; the sessions counter is
            // kept.
            if (getUserSetting(ctx.getContentResolver(), userId, USERPREF_SHOW_FEEDBACK_DIALOG) == null) {
                insertUserSetting(ctx.getContentResolver(), userId, USERPREF_SHOW_FEEDBACK_DIALOG, "1");
            }
            insertUserSetting(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_BOOKS_READ, "0");  // this creates entry
            return 0;
        }

        int readCount = getIntSetting(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_BOOKS_READ, 0);
        return readCount;
    }

    public static void setNumberOfSessions(Context ctx, String userId, int num) {
        putPreference(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_SESSIONS, Integer.toString(num));
    }

    /**
     * Unlike getNumberOfBooksRead, a missing row gives 0 here and no row is created.
     */
    public static int getNumberOfSessions(Context ctx, String userId) {
        return getIntSetting(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_SESSIONS, 0);
    }

    /**
     * Read-modify-write of the current user's books-read counter: a stored "3" becomes "4", and a
     * missing row is inserted as "1".
     */
    public static void incrementBooksRead(Context ctx) {
        String userId = getUserId(ctx);
        int numBooksRead = getIntSetting(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_BOOKS_READ, 0);
        putPreference(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_BOOKS_READ, Integer.toString(++numBooksRead));
    }

    /**
     * Called when the app's last activity stops: what changed while it was in front goes to the
     * cloud with an app sync of every category.
     */
    public static void syncOnBackground(Context ctx) {
        CloudHandler.triggerAppSync(ctx, -1);
    }

    /**
     * Uses the same pattern for the sessions counter, so a stored "9" becomes "10" and a missing
     * row starts at "1".
     */
    public static void incrementSessions(Context ctx) {
        String userId = getUserId(ctx);

        int numSessions = getIntSetting(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_SESSIONS, 0);
        putPreference(ctx.getContentResolver(), userId, USERPREF_NUMBER_OF_SESSIONS, Integer.toString(++numSessions));
    }

    //*************************************
    // Constants
    //*************************************

    // Keys to be used for key/value pairs of user preferences
    public static final String USERPREF_SHOW_FEEDBACK_DIALOG = "showfeedbackdialog";
    /**
     * The counters are stored as decimal strings and read back through getIntSetting.
     */
    public static final String USERPREF_NUMBER_OF_BOOKS_READ = "numberofbooksread";
    public static final String USERPREF_NUMBER_OF_SESSIONS   = "numberofsessions";
}
