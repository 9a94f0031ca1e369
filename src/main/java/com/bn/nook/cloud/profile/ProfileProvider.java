/*
 * Stores per-profile account data in a local SQLite database and serves it through a synced
 * content provider. The nested helper builds the schema: a main profile_info table plus five side
 * tables for permissions, preferences, interests, wishlist items and usage statistics, linked to
 * it only by profileId. Triggers set sync_status on the owning profile_info row when preference,
 * permission, interest or wishlist rows change, and remove every side row when a profile_info row
 * is deleted. Static helpers let other code count profiles of a given type and rewrite a profile's
 * name, details, avatar or userid marker through the ContentResolver, then request a profile sync.
 */
package com.bn.nook.cloud.profile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.iface.SyncedContentProvider;

import app.cloud.CloudUtils;

/**
 * The subclass supplies its database helper, authority, table list and MIME type through the
 * overrides at the bottom. The static methods above them never touch the helper directly; they
 * read and write only through the ContentResolver and the ProfileUris addresses.
 */
public class ProfileProvider extends SyncedContentProvider {
    /**
     * Owns creation and step-by-step migration of profile_info.db; one instance is shared by the
     * whole process through getInstance.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        private static final String CLASS_NAME = "ProfileProvider";
        private static final String DATABASE_NAME = "profile_info.db";
        /**
         * SQLiteOpenHelper compares this with the version stored in the file. A new install runs
         * only onCreate, while an older file runs onUpgrade with its stored version, so every
         * schema change needs this raised, a matching block in onUpgrade and the same change in
         * onCreate.
         */
        private static final int VERSION = 12;

        /**
         * Lazily created by getInstance and never cleared, so it lives as long as the process.
         */
        private static DbHelper instance;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        /**
         * Synchronized so two threads opening the provider at once cannot build two helpers. Only
         * the first caller's context, passed through getMainContext, is kept; later calls ignore
         * their argument.
         */
        public static synchronized DbHelper getInstance(Context context) {
            if(instance == null) {
                instance = new DbHelper(NookApplication.getMainContext(context));
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(CLASS_NAME, "DBHelper: onCreate called");

            // The profile_info definition lives in the outer class constant, so it must also carry
            // the wWallpaperPath and userid columns that onUpgrade adds to older files.
            db.execSQL(getCreateProfileInfoSql());

            // Every permission defaults to true except viewKidsContentOnly, so a row inserted with
            // only profileId allows everything. Columns declared long get NUMERIC affinity in
            // SQLite, which still stores whole numbers as integers.
            db.execSQL("create table profile_permissions ("
                        + "_id integer primary key autoincrement, "
                        + "profileId long, "
                        
                        + "shop boolean default true, "
                        + "purchase boolean default true, "
                        + "purchaseBook boolean default true, "
                        + "purchaseMag boolean default true, "
                        + "purchaseNP boolean default true, "
                        + "purchaseVideo boolean default true, "
                        + "purchaseApp boolean default true, "
                        + "purchaseCatalog boolean default true, "
                        + "rate boolean default true, "
                        + "recommend boolean default true, "
                        + "review boolean default true, "
                        + "share boolean default true, "
                        + "readInStore boolean default true, "
                        + "useBrowser boolean default true, "
                        + "lending boolean default true, "
                        + "social boolean default true, "
                        + "settings boolean default true, "
                        + "viewSideloaded boolean default true, "
                        + "viewKidsContentOnly boolean default false"
                        + ");");

            // Entitlement flags default to 1 and avatarId and needPasscode to 0, so a bare insert
            // gives an unrestricted profile with no preset avatar; the two text columns default to
            // empty strings rather than null.
            db.execSQL("create table profile_prefs ("
                        + "_id integer primary key autoincrement, "
                        + "profileId long, "
                        
                        + "avatarId integer default 0, "
                        + "needPasscode integer default 0, "
                        + "passwordProtectPurchase integer default 0, "
                        + "saveVideoOnExternalCard integer default 1,"
                        + "entitleAllContent integer default 1, "
                        + "entitleKidsContent integer default 1, "
                        + "entitleBooks integer default 1, "
                        + "entitleMagazines integer default 1, "
                        + "entitleNewspapers integer default 1, "
                        + "entitleExtras integer default 1, "
                        + "entitleCatalogs integer default 1, "
                        + "entitleScrapbooks integer default 1, "
                        + "entitleVideos integer default 1, "
                        + "entitleVideoRatedG integer default 1, "
                        + "entitleVideoRatedPG integer default 1, "
                        + "entitleVideoRatedPG13 integer default 1, "
                        + "entitleVideoRatedR integer default 1, "
                        + "entitleVideoRatedNR integer default 1, "
                        + "entitleVideoRatedTVY integer default 1, "
                        + "entitleVideoRatedTVY7 integer default 1, "
                        + "entitleVideoRatedTVG integer default 1, "
                        + "entitleVideoRatedTVOther integer default 1, "
                        + "entitleVideoRatedTVMA integer default 1, "
                        + "entitleVideoRatedTVPG integer default 1, "
                        + "entitleVideoRatedTV14 integer default 1, "
                        + "entitleVideoUKRatedU integer default 1, "
                        + "entitleVideoUKRatedPG integer default 1, "
                        + "entitleVideoUKRated12 integer default 1, "
                        + "entitleVideoUKRated12A integer default 1, "
                        + "entitleVideoUKRated15 integer default 1, "
                        + "entitleGames integer default 1, "
                        + "unpickedTopics text default '', "
                        + "auto_archive integer default 1,"
                        + "monthlyReads text default ''"
                        + ");");

            // Unlike prefs and permissions, interests carry their own luid and sync_status, so
            // each interest row has sync bookkeeping of its own besides marking the parent profile
            // through the triggers below.
            db.execSQL("create table profile_interests ("
                        + "_id integer primary key autoincrement, "
                        + "luid text, "
                        + "sync_status integer, "
                        + "profileId long, "
                        
                        + "interestID text, "
                        + "description text, "
                        + "title text, "
                        + "imageURL text"
                        + ");");
            
            // One row per ean per profile; markForDeletion flags a row without removing it, so the
            // delete trigger does not fire for that flag.
            db.execSQL("create table profile_wishlist ("
                    + "_id integer primary key autoincrement, "
                    + "profileId long, "
                    
                    + "ean text, "
                    + "markForDeletion integer "
                    + ");");
            
            // Every metric appears twice, once with a _remote and once with a _local suffix. The
            // same definition is repeated in the version-11 block of onUpgrade, so any edit here
            // must be mirrored there, and no trigger links this table to profile_info.
            db.execSQL("create table profile_usage_statistic ("
                    + "_id integer primary key autoincrement, "
                    + "profileId long, "
                    
                    + "read_audiobooks_remote integer, "
                    + "read_books_remote integer, "
                    + "read_comics_remote integer, "
                    + "read_kids_remote integer, "
                    + "read_magazines_remote integer, "
                    + "read_newspapers_remote integer, "
                    + "modified_date_reading_remote long, "
                    + "streak_count_reading_remote integer, "
                    + "modified_date_listening_remote long, "
                    + "streak_count_listening_remote integer, "
                    + "daily_time_total_reading_remote long, "
                    + "daily_time_total_listening_remote long, "
                    + "time_days_reading_remote integer, "
                    + "time_days_listening_remote integer, "
                    + "time_days_remote integer, "
                    + "time_days_start_remote long, "
                    + "words_read_time_remote long, "
                    + "words_read_total_remote long, "
                    + "reader_type_time_in_morning_remote real, "
                    + "reader_type_time_in_noon_remote real, "
                    + "reader_type_time_in_evening_remote real, "
                    + "reader_type_time_in_night_remote real, "
                    + "read_audiobooks_local integer, "
                    + "read_books_local integer, "
                    + "read_comics_local integer, "
                    + "read_kids_local integer, "
                    + "read_magazines_local integer, "
                    + "read_newspapers_local integer, "
                    + "modified_date_reading_local long, "
                    + "streak_count_reading_local integer, "
                    + "modified_date_listening_local long, "
                    + "streak_count_listening_local integer, "
                    + "daily_time_total_reading_local long, "
                    + "daily_time_total_listening_local long, "
                    + "time_days_reading_local integer, "
                    + "time_days_listening_local integer, "
                    + "time_days_local integer, "
                    + "time_days_start_local long, "
                    + "words_read_time_local long, "
                    + "words_read_total_local long, "
                    + "reader_type_time_in_morning_local real, "
                    + "reader_type_time_in_noon_local real, "
                    + "reader_type_time_in_evening_local real, "
                    + "reader_type_time_in_night_local real "
                    + ");");
            
            // mark the owning profile_info row as changed whenever a related table changes
            db.execSQL("create trigger if not exists on_pref_update after update on profile_prefs for each row "
                    + " begin "
                    + " update profile_info set sync_status=2 where profileId= old.profileId;"
                    + " end");
            
            // Insert triggers read new.profileId because no old row exists, while update and
            // delete triggers read old.profileId. Prefs and permissions mark the parent only on
            // update, interests and wishlist only on insert and delete.
            db.execSQL("create trigger if not exists on_permission_update after update on profile_permissions for each row "
                    + " begin "
                    + " update profile_info set sync_status=2 where profileId= old.profileId;"
                    + " end");
            
            db.execSQL("create trigger if not exists on_interests_insert after insert on profile_interests for each row "
                    + " begin "
                    + " update profile_info set sync_status=2 where profileId= new.profileId;"
                    + " end");
            
            db.execSQL("create trigger if not exists on_interests_delete after delete on profile_interests for each row "
                    + " begin "
                    + " update profile_info set sync_status=2 where profileId= old.profileId;"
                    + " end");
            
            db.execSQL("create trigger if not exists on_wishlist_insert after insert on profile_wishlist for each row "
                    + " begin "
                    + " update profile_info set sync_status=2 where profileId= new.profileId;"
                    + " end");
            
            // This trigger and on_interests_delete also fire for the child rows that
            // on_profile_delete removes, since SQLite runs triggers for statements issued inside
            // other triggers.
            db.execSQL("create trigger if not exists on_wishlist_delete after delete on profile_wishlist for each row "
                    + " begin "
                    + " update profile_info set sync_status=2 where profileId= old.profileId;"
                    + " end");
            
            // add table entry deletion triggers on profile delete
            db.execSQL("create trigger if not exists on_profile_delete after delete on profile_info for each row "
                    + " begin "
                    + " delete from profile_wishlist where profileId= old.profileId;"                
                    + " delete from profile_interests where profileId= old.profileId;"  
                    + " delete from profile_permissions where profileId= old.profileId;"
                    + " delete from profile_prefs where profileId= old.profileId;"
                    + " delete from profile_usage_statistic where profileId= old.profileId;"
                    + " end");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each block tests oldVersion below its target instead of equality, so an old file
            // walks through every later step in order. For example, oldVersion 9 runs the blocks
            // for 10, 11 and 12, adding auto_archive, creating profile_usage_statistic and adding
            // monthlyReads.
            Log.d(CLASS_NAME, "DBHelper: onUpgrade called: oldVersion = "+oldVersion+ " newVersion: "+ newVersion);

            // Upgrade to version 3 added a column to the database for storing the local path to wallpaper
            if (oldVersion < 3) {
                Log.d(CLASS_NAME, "onUpgrade: adding column WALLPAPER_LOCAL_PATH");
                db.execSQL("ALTER TABLE profile_info ADD COLUMN wWallpaperPath  text;");
            }

            // Upgrade to version 4 added new spech ratings
            if (oldVersion < 4) {
                Log.d(CLASS_NAME, "onUpgrade: adding new entitlement columns for TVPG, TVMA, GAMES");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoRatedTVPG  integer default 1;");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoRatedTVMA  integer default 1;");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleGames  integer default 1;");
            }
            
            // Upgrade to version 5 added new spech ratings
            if (oldVersion < 5) {
                Log.d(CLASS_NAME, "onUpgrade: adding new entitlement column for TV14");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoRatedTV14  integer default 1;");
            }

            // Upgrade to version 6 added UK Ratings
            if (oldVersion < 6) {
                Log.d(CLASS_NAME, "onUpgrade: adding new profile preferences columns for UK Ratings");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoUKRatedU  integer default 1;");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoUKRatedPG  integer default 1;");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoUKRated12  integer default 1;");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoUKRated12A  integer default 1;");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN entitleVideoUKRated15  integer default 1;");
            }

            // Upgrade to version 7 added userid column to map profile with google user
            if (oldVersion < 7) {
                Log.d(CLASS_NAME, "onUpgrade: adding userid column to map profile with google user");
                // Integer.toString(-1) makes the clause read default -1, the same default
                // createProfileInfoSql gives new databases.
                db.execSQL("ALTER TABLE profile_info ADD COLUMN userid  integer default "+Integer.toString(-1)+";");
            }
            
            // In version 8 added new column to the database for storing unpicked Topics in MyPicks section for B&N Readouts
            if (oldVersion < 8) {
                Log.d(CLASS_NAME, "onUpgrade: adding column for myPick topics in B&N Readouts");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN unpickedTopics  text default '';");
            }
            
            // Upgrade to version 9 added markForDeletion column to profile_wishlist table
            if (oldVersion < 9) {
                Log.d(CLASS_NAME, "onUpgrade: adding column for profile_wishlist table in profile_info db");
                // Rows already in the table receive 0 for the new column.
                db.execSQL("ALTER TABLE profile_wishlist ADD COLUMN markForDeletion integer default 0");
            }

            // Upgrade to version 10 added new entitlement columns for auto_archive 
            if (oldVersion < 10) {
                Log.d(CLASS_NAME, "onUpgrade: adding new user preferences columns for Enable auto archive for magazine and newspaper");
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN auto_archive  integer default 1;");
            } 
            
            // In version 11 added new tabel to track usage statistics
            if (oldVersion < 11) {
                // Must stay identical to the table built in onCreate so fresh and upgraded files
                // share one schema.
                db.execSQL("create table profile_usage_statistic ("
                        + "_id integer primary key autoincrement, "
                        + "profileId long, "
                        
                        + "read_audiobooks_remote integer, "
                        + "read_books_remote integer, "
                        + "read_comics_remote integer, "
                        + "read_kids_remote integer, "
                        + "read_magazines_remote integer, "
                        + "read_newspapers_remote integer, "
                        + "modified_date_reading_remote long, "
                        + "streak_count_reading_remote integer, "
                        + "modified_date_listening_remote long, "
                        + "streak_count_listening_remote integer, "
                        + "daily_time_total_reading_remote long, "
                        + "daily_time_total_listening_remote long, "
                        + "time_days_reading_remote integer, "
                        + "time_days_listening_remote integer, "
                        + "time_days_remote integer, "
                        + "time_days_start_remote long, "
                        + "words_read_time_remote long, "
                        + "words_read_total_remote long, "
                        + "reader_type_time_in_morning_remote real, "
                        + "reader_type_time_in_noon_remote real, "
                        + "reader_type_time_in_evening_remote real, "
                        + "reader_type_time_in_night_remote real, "
                        + "read_audiobooks_local integer, "
                        + "read_books_local integer, "
                        + "read_comics_local integer, "
                        + "read_kids_local integer, "
                        + "read_magazines_local integer, "
                        + "read_newspapers_local integer, "
                        + "modified_date_reading_local long, "
                        + "streak_count_reading_local integer, "
                        + "modified_date_listening_local long, "
                        + "streak_count_listening_local integer, "
                        + "daily_time_total_reading_local long, "
                        + "daily_time_total_listening_local long, "
                        + "time_days_reading_local integer, "
                        + "time_days_listening_local integer, "
                        + "time_days_local integer, "
                        + "time_days_start_local long, "
                        + "words_read_time_local long, "
                        + "words_read_total_local long, "
                        + "reader_type_time_in_morning_local real, "
                        + "reader_type_time_in_noon_local real, "
                        + "reader_type_time_in_evening_local real, "
                        + "reader_type_time_in_night_local real "
                        + ");");
            }          
            // Upgrade to version 12 added the monthlyReads column
            if (oldVersion < 12) {
                // Last step for VERSION 12; a later change needs an oldVersion below 13 block
                // after this one.
                db.execSQL("ALTER TABLE profile_prefs ADD COLUMN monthlyReads  text default '';");
            }

        }
    }
    
    /**
     * Kept outside DbHelper and read through getCreateProfileInfoSql. luid is the only unique
     * column; profileId is not unique, so updates selecting by profileId can touch several rows.
     * userid defaults to -1, the value updateProfileInternal writes when isSignIn is false.
     */
    private static final String createProfileInfoSql = "create table profile_info ("
        + "_id integer primary key autoincrement, "
        + "luid text unique, "
        + "sync_status integer, "
        + "profileId long, "
        
        + "status integer, "
        + "type integer, "
        + "username text, "
        + "password text, "
        + "pin text, "
        + "email text, "
        + "firstName text, "
        + "lastName text, "
        + "nickName text, "
        + "gender text, "
        + "birthDate long, "
        + "avatarLocalUrl text, "
        + "wWallpaperPath" + " text, "
        + "userid integer default "+Integer.toString(-1)
        + ");";
    
    /**
     * Package-private accessor so the schema string can be read without the constant itself being
     * exposed.
     */
    static String getCreateProfileInfoSql()
    {
        return createProfileInfoSql;
    }

    /**
     * Counts rows through the provider rather than fetching them. Returns false when the resolver
     * gives back a null cursor or an empty one, as well as when the count is zero.
     */
    public static boolean hasProfileOfType(ContentResolver resolver, int profileType) {
        long typeCount = 0;
        // The type is concatenated into the selection, so profileType 2 yields type==2 with no
        // bound arguments; the count comes back in column 0.
        Cursor cursor = resolver.query(ProfileUris.CLIENT_URI, new String[] { "count(*) AS count" }, "type==" + profileType, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
            {
                typeCount = cursor.getInt(0);
            }
            cursor.close();
        }
        return typeCount > 0;
    }

    /**
     * Changes only the avatar and the userid marker; name, birthdate and gender are passed as null
     * or 0 so they stay untouched.
     */
    public static void updateProfileAvatarBlocking(Context context, long profileId, boolean isSignIn, int newAvatarId) {
        updateProfileInternal(context, profileId,isSignIn,null,0l,null,newAvatarId);
    }
    /**
     * Writes only userid 0, since every other argument is null or 0. Because newAvatarId is 0,
     * which is not above 18, a profile sync is still requested.
     */
    public static void setProfileUserMappedBlocking(Context context,long profileId) {
        updateProfileInternal(context, profileId,true,null,0,null,0);
    }
    
    /**
     * Always passes isSignIn false, so besides the given fields it resets userid to -1 on every
     * call.
     */
    public static void updateProfileDetailsBlocking(Context context, long profileId, String nickname, long birthdate, String gender, int newAvatarId) {
        updateProfileInternal(context, profileId,false,nickname,birthdate,gender,newAvatarId);
    }
    
    /**
     * Null or non-positive arguments mean leave this column unchanged. The avatar id can write to
     * profile_prefs, profile_info or both, and runs synchronously on the caller's thread because
     * ContentResolver.update returns only after the provider finishes.
     */
    private static void updateProfileInternal(Context context, long profileId, boolean isSignIn, String nickname, long birthdate, String gender, int newAvatarId) {
    	Log.d("ProfileProvider","updateProfileBlocking");
        
    	ContentValues values = new ContentValues();
        
    	if (nickname != null)  
    	{
    		values.put("firstName", nickname);
    	}
        
    	// A zero or negative birthdate is treated as absent, so a date at or before the epoch
    	// start cannot be written through this path.
    	if (birthdate > 0)
    	{
    		values.put("birthDate", birthdate);
    	}
        
    	if (gender != null)
    	{
    		values.put("gender", gender);
    	}
    	
    	
    	// An id of 0 means no avatar change. Other ids up to 18 also update profile_prefs, and any
    	// nonzero id may set avatarLocalUrl.
    	if (newAvatarId != 0) {
	    	// ids up to 18 are preset avatars
	    	if(newAvatarId <= 18)
	    	{
	    		// Updating profile_prefs fires on_pref_update, which also sets sync_status on the
	    		// matching profile_info rows before the second update below.
	    		final ContentValues prefsValues = new ContentValues();
	    		prefsValues.put("avatarId", newAvatarId);
	    		int rows = context.getContentResolver().update(ProfileUris.PROFILE_PREFS_URI, prefsValues, "profileId=?", new String[]{String.valueOf(profileId)});
	    		Log.d("ProfileProvider","update profile pref db success : "+(rows > 0));
	    	}
	    	// When this returns null, avatarLocalUrl is left as it was and only the prefs write,
	    	// if any, records the change.
	    	String newAvatarPath = ProfileManager.getBuiltInAvatarUri(newAvatarId);
	    	if(newAvatarPath != null)
	    	{
		        values.put("avatarLocalUrl", newAvatarPath);  
	    	}
    	}
    	
    	// Always written, so every call through this method sets userid to 0 for a signed-in
    	// caller or -1 otherwise.
    	values.put("userid", (isSignIn ? 0 : -1));
    	if(values.size() > 0)
    	{
	        // Updates all profile_info rows sharing this profileId, with the id bound as a string
	        // argument rather than concatenated.
	        int rows = context.getContentResolver().update(ProfileUris.CLIENT_URI, values, "profileId=?", new String[]{String.valueOf(profileId)});
	        Log.d("ProfileProvider","update profile info db success : "+(rows > 0));
	    	// The sync runs whenever newAvatarId is at most 18, including 0. For example, a name
	    	// change with id 0 syncs, and a new avatar 7 syncs, but avatar 20 writes the database
	    	// without requesting a sync.
	    	if(newAvatarId <= 18)
	    	{
	    		CloudUtils.syncUserProfilesCategory(context);
	    	}
    	}
    }
    
    /**
     * The new name is stored in the firstName column, and the userid marker follows isSignIn.
     */
    public static void updateProfileNameBlocking(Context context, long profileId, boolean isSignIn, String newProfileName) {
    	Log.d("ProfileProvider","updateProfileNameBlocking -- profileName : "+newProfileName);
        
        updateProfileInternal(context, profileId,isSignIn,newProfileName,0l,null,0);
    }

    @Override
    protected SQLiteOpenHelper createDatabaseHelper() {
        // Hands back the process-wide helper, so every instance of this provider shares one open
        // database.
        return DbHelper.getInstance(getContext());
    }

    @Override
    protected String getAuthority() {
        // Android routes content URIs to this provider by authority, so the value must match the
        // authority declared for it in the manifest.
        return "com.lorvoro.app.lib.providers.profiles";
    }

    @Override
    protected SyncTable[] createTables() {
        // Names the same six tables DbHelper.onCreate creates; only profile_info is flagged true
        // and given the avatar column list from ProfileUris.
        return new SyncTable[] {
                new SyncTable("profile_info", true, ProfileUris.AVATAR_COLUMNS),
                new SyncTable("profile_interests", false),
                new SyncTable("profile_prefs", false),
                new SyncTable("profile_permissions", false),
                new SyncTable("profile_wishlist", false),
                new SyncTable("profile_usage_statistic", false)
                };
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same single-item type for every URI, including ones whose queries return
        // many rows.
        return "vnd.android.cursor.item/vnd.nook.profile";
    }
}
