/*
 * Reads and writes per-profile data kept in a content provider: profile rows, wishlist entries,
 * permission and preference flags, avatar choices and monthly usage days. Static helpers query the
 * provider through ProfileUris and return either ProfileManager wrappers over one
 * ProfileCursorData row or ProfileInfo copies. The current profile is almost always looked up
 * through getCurrentProfileInfo2, which takes the first row whose userid is not -1, and an id of 0
 * then means none was found. Wishlist edits record the touched ean in static pending lists, which
 * mergeDBAfterWishlistConflict replays once and then nulls. Most edits end by requesting a
 * user-profile sync.
 */
package app.entitlements;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.google.gson.Gson;
import com.lorvoro.app.DeferredConfig;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.UsageStatsProfile;
import debug.DebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Instances are read-only views over one profile row. The static fields are shared by every caller
 * in the process.
 */
public class ProfileManager {
    /**
     * Computed once when the class loads. If the application context is null at that moment, the
     * value is the empty string for the rest of the process, so paths built from it become
     * relative ones such as "social_avatar.png".
     */
    public static final String avatarDir = NookApplication.getContext() == null ? "" : NookApplication.getContext().getFilesDir() + "/social_avatar/";
    /**
     * Set true by requestWishListSync and set back to false by requestProfileSync. Nothing in this
     * class reads it.
     */
    public static boolean syncPending = false;
    /**
     * Holds the ean from the latest addToWishList call. Every call replaces the list, so it has at
     * most one entry, and it is empty when that ean was already present.
     * mergeDBAfterWishlistConflict sets it to null until the next add.
     */
    private static ArrayList pendingAdds = new ArrayList<>();
    /**
     * Holds the ean from the latest removeFromWishListForProfile call, so it has at most one
     * entry. It is nulled by mergeDBAfterWishlistConflict.
     */
    private static ArrayList pendingRemovals = new ArrayList<>();
    @NonNull
    private final ProfileCursorData row;

    /**
     * Wraps the given row as it is. Every instance getter delegates to it.
     */
    public ProfileManager(@NonNull ProfileCursorData row) {
        this.row = row;
    }

    /**
     * Any failure is caught and logged, including the RuntimeException that loadProfileBlocking
     * throws for an unknown id. The caller then gets a ProfileInfo with only the fields filled
     * before the failure. For a missing profile that means id 0, type 0 and null names, and type 0
     * is what isPrimary tests for.
     */
    public static ProfileInfo getProfileInfoFromId(Context context, long profileId) {
        ProfileInfo info = new ProfileInfo();
        try {
            ProfileManager pm = loadProfileBlocking(context, profileId);
            info.profileId = pm.getProfileId();
            info.type = pm.getProfileType();
            info.firstName = pm.getFirstName();
            info.avatarLocalUrl = pm.getAvatarLocalUrl();
            info.birthDate = pm.getBirthDateMillis();
        } catch (Exception e) {
            Log.d("Profile", "getProfileFromProfileId Failed. " + e.getMessage());
        }
        return info;
    }

    /**
     * Reads every profile row with no selection, so this includes rows with userid -1. The result
     * is empty when the cursor is null or has no rows.
     */
    public static Set<Long> getProfileIds(Context context) {
        Set<Long> ids = new HashSet<>();

        final Cursor cursor = context.getContentResolver().query(ProfileUris.CLIENT_URI,
                new String[]{"profileId"},
                null,
                null, null);

        if (cursor != null) {
            int profileIdColumn = cursor.getColumnIndex("profileId");
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(profileIdColumn));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Returns a map with the keys "ebook" and "audiobook". Each value is the number of distinct
     * days up to the given day that were recorded for exactly this month and year. Example: stored
     * ebook days ["3","7","12","7"], the same month, and day "10" give [3,7], so "ebook" maps to
     * 2. The day must parse as an int, or a NumberFormatException escapes.
     */
    public static HashMap<String, Integer> getUsageStatsCounts(Context context, long profileId, String month, String year, final String day) {
        // Ids of 0 or below are replaced by the current profile's id. That id is itself 0 when
        // there is no current profile.
        if (profileId <= 0) {
            Log.w("Profile", " ProfileId is -1 or 0");
            profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).profileId;
        }
        HashMap<String, Integer> counts = new HashMap<>();
        String usageStatsJson = queryColumnValue(context, profileId, ProfileUris.PROFILE_PREFS_URI, "monthlyReads");
        Gson gson = new Gson();
        UsageStatsProfile updatedUsageStats = null;
        // An absent, empty or "{}" value is treated as no history. The one empty entry per kind
        // that createEmptyUsageStats builds then yields counts of 0.
        if (!TextUtils.isEmpty(usageStatsJson) && !usageStatsJson.equals("{}")) {
            updatedUsageStats = gson.fromJson(usageStatsJson, UsageStatsProfile.class);
        } else {
            updatedUsageStats = createEmptyUsageStats(month, year);
        }
        Log.d("Profile", "updatedUsageStats : " + updatedUsageStats);
        // Gson returns null for the JSON literal null. The map is then returned without either
        // key.
        if (updatedUsageStats == null) {
            return counts;
        }
        int ebookDayCount = 0;
        List<UsageStatsProfile.Ebook> ebooks = updatedUsageStats.getUsageStats().getEbooks();
        Log.d("Profile", "UsageStatsProfile.Ebook : " + ebooks);
        for (UsageStatsProfile.Ebook eBook : ebooks) {
            // Trims days after today only in memory. This method never writes the stats back.
            // Entries checked before the match are trimmed too.
            eBook.setDays(removeFutureDays(eBook.getDays(), Integer.parseInt(day)));
            // Only the first entry matching both month and year is counted. When none matches, the
            // count stays 0.
            if (eBook.getMonth().equals(month) && eBook.getYear().equals(year)) {
                ebookDayCount = eBook.getDays().size();
                break;
            }
        }
        counts.put("ebook", ebookDayCount);
        int audiobookDayCount = 0;
        List<UsageStatsProfile.Audiobook> audiobooks = updatedUsageStats.getUsageStats().getAudiobooks();
        Log.d("Profile", "UsageStatsProfile.Audiobook : " + audiobooks);
        for (UsageStatsProfile.Audiobook audioBook : audiobooks) {
            audioBook.setDays(removeFutureDays(audioBook.getDays(), Integer.parseInt(day)));
            if (audioBook.getMonth().equals(month) && audioBook.getYear().equals(year)) {
                audiobookDayCount = audioBook.getDays().size();
                break;
            }
        }
        counts.put("audiobook", audiobookDayCount);
        return counts;
    }

    public static String getSocialAvatarUri() {
        // The file's existence is not checked. getBuiltInAvatarIds tests only whether avatarDir
        // exists.
        String filePath = avatarDir + "social_avatar" + ".png";
        return Uri.fromFile(new File(filePath)).toString();
    }

    /**
     * A null resource name is replaced by the default chosen from the code: 2 gives the child
     * default and any other value gives the generic one. A non-null name is used unchanged, for
     * example "bn_avatar_builtin3" becomes the prefix followed by that name.
     */
    public static String buildDrawableUri(int nookCode, String resourceName) {
        String uri;
        if (resourceName == null) {
            resourceName = getDefaultAvatarName(nookCode);
            uri = ProfileManager.getResourcePrefix() + resourceName;
        } else {
            uri = ProfileManager.getResourcePrefix() + resourceName;
        }

        return uri;
    }

    /**
     * Returns the eans for the current profile, leaving out rows flagged markForDeletion=1. A null
     * ean in a row is added as null. Without a current profile it lists the rows saved under
     * profileId 0.
     */
    public static ArrayList<String> getWishListProducts(ContentResolver resolver) {
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        if (DebugConfig.enabled) {
            Log.d("Profile", "getWishListProducts: Profile = " + profileId);
        }

        Cursor cursor = queryWishList(resolver, profileId);
        ArrayList<String> pEANs = new ArrayList<>();
        if (cursor != null) {
            if (DebugConfig.enabled) {
                Log.d("Profile", "getWishListProducts: joinedCursor length = " + cursor.getCount());
            }

            if (cursor.moveToFirst()) {
                int seriesIdColumn = cursor.getColumnIndex("ean");
                do {
                    String ean = cursor.getString(seriesIdColumn);
                    pEANs.add(ean);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }
        return pEANs;
    }

    /**
     * A missing profileId extra gives Long.MIN_VALUE, which is also the listener's starting value.
     * An intent without that extra therefore never reaches a fresh listener.
     */
    private static void applyProfileSwitch(Intent intent, ProfileSwitchListener listener) {
        long switchedProfileId = intent.getLongExtra("profileId", Long.MIN_VALUE);
        int type = intent.getIntExtra("profileType", 0);
        String name = intent.getStringExtra("profileName");

        // Suppresses repeat callbacks. The sticky intent applied at registration and the same
        // broadcast received again both carry one id, so the callback fires only once for it.
        if (ProfileSwitchListener.getProfileId(listener) != switchedProfileId) {
            ProfileSwitchListener.setProfileId(listener, switchedProfileId);
            listener.onProfileSwitched(switchedProfileId, type, name);
        }
    }

    /**
     * Moves wishlist rows saved under profileId 0, which addToWishList writes when no current
     * profile exists, onto the current profile. It then deletes them and requests a sync. One
     * ContentValues is reused: profileId is set once, and ean and markForDeletion are overwritten
     * on each pass.
     */
    public static void importDeferredWishList(Context context) {
        ArrayList<String> deferredWishlists = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ProfileUris.PROFILE_WISHLIST_URI,new String[]{"ean"},"profileId=?",new String[]{String.valueOf(0)},null);
        if (cursor != null) {
            int seriesIdColumn = cursor.getColumnIndex("ean");
            if (cursor.moveToFirst()) {
                do {
                    String ean = cursor.getString(seriesIdColumn);
                    deferredWishlists.add(ean);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // With nothing deferred there is no delete and no sync request.
        if (deferredWishlists.isEmpty()) {
            return;
        }

        long currentProfileId = getCurrentProfileInfo2(resolver).getProfileId();
        if (DebugConfig.enabled) {
            Log.d("Profile", "importDeferredWishList " + currentProfileId + " deferred wishlists size " + deferredWishlists.size());
        }

        final ContentValues values = new ContentValues();
        values.put("profileId", currentProfileId);

        for (String ean : deferredWishlists) {
            // if ean already exists in wishlist, don't update profile_wishlist db.
            if (!isInWishList(resolver, ean, currentProfileId)) {
                values.put("ean", ean);
                values.put("markForDeletion", 0);
                resolver.insert(ProfileUris.PROFILE_WISHLIST_URI, values);
            }
        }
        // Deletes every profile-0 row, including eans that were skipped because the current
        // profile already had them.
        resolver.delete(ProfileUris.PROFILE_WISHLIST_URI,"profileId=?",new String[]{String.valueOf(0)});
        requestProfileSync(context);
    }

    public static boolean isCurrentChildProfile(Context context) {
        final ProfileInfo currentProfile = getCurrentProfileInfo2(context.getContentResolver());
        // An id of 0 is getCurrentProfileInfo2's default when it found no row, so this reports
        // false rather than testing the default type.
        if (currentProfile.getProfileId() == 0) {
            return false;
        } else {
            return currentProfile.isChild();
        }
    }

    /**
     * Only rows with markForDeletion=0 count. A removed ean, which leaves a tombstone row,
     * therefore reads as absent and can be added again. Any provider exception is logged as a
     * breadcrumb and reported as false.
     */
    public static boolean isInWishList(ContentResolver resolver, String ean, long profileId) {
        int count = 0;
        try {
            Cursor cursor = resolver.query(ProfileUris.PROFILE_WISHLIST_URI, new String[]{"count(*) AS count"},
                    "profileId=? AND ean=? AND markForDeletion=?", new String[]{String.valueOf(profileId), ean, "0"}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }  catch (Exception e) {
            CrashTracker.leaveBreadcrumb(ean +" isInWishList with exception:"+e.getMessage());
            return false;
        }
        return count > 0;
    }

    /**
     * Queries just the named column for the profile from the given uri. The answer is true only
     * when its text is "true" in any case or exactly "1". A null value or no matching row gives
     * false.
     */
    public static boolean hasPermission(Context context, long profileId, Uri uri, String permissionName) {
        ProfilePermissions permissions = new ProfilePermissions(profileId);
        fillSetFromColumns(context, ProfilePermissions.getPermissions(permissions), profileId, uri, new String[]{permissionName});
        return permissions.hasPermission(permissionName);
    }

    /**
     * Strictly greater, so the current day itself is kept.
     */
    private static boolean isFutureDay(int currentDay, Integer day) {
        return day > currentDay;
    }

    /**
     * Uses the first row whose userid is not -1, the same rule as getCurrentProfileInfo2, but
     * throws a RuntimeException when there is none. The cursor is closed before the wrapper is
     * returned.
     */
    @NonNull
    public static ProfileManager loadCurrentProfile(Context context) {
        final Cursor cursor = queryAllProfiles(context.getContentResolver());
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return ProfileManager.fromCursor(cursor);
            } else {
                throw new RuntimeException("loadCurrentProfileBlocking(): No current profile.");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Selects rows of type 0, which isPrimaryProfile also tests. If several match, the first row
     * the provider returns wins. It throws when none exists.
     */
    @NonNull
    public static ProfileManager loadMasterProfile(Context context) {
        final Cursor cursor = context.getContentResolver().query(
                ProfileUris.CLIENT_URI,
                ProfileUris.PROFILE_COLUMNS,
                "type=?",
                new String[]{String.valueOf(0)},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return ProfileManager.fromCursor(cursor);
            } else {
                throw new RuntimeException("No master profile exists");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Merges the permissions table and the preferences table into one set of column names. A null
     * projection reads every column, so any column whose text is "1" or "true" joins. For profile
     * 1 that includes the profileId column itself.
     */
    public static ProfilePermissions loadPermissionsAndPreferences(Context context, long profileId) {
        final ProfilePermissions permissionsAndPreferences = new ProfilePermissions(profileId);
        fillSetFromColumns(context, ProfilePermissions.getPermissions(permissionsAndPreferences), profileId, ProfileUris.PROFILE_PERMISSIONS_URI, null);
        fillSetFromColumns(context, ProfilePermissions.getPermissions(permissionsAndPreferences), profileId, ProfileUris.PROFILE_PREFS_URI, null);
        return permissionsAndPreferences;
    }

    /**
     * Throws a RuntimeException naming the id when no row matches. getProfileInfoFromId catches
     * it.
     */
    @NonNull
    public static ProfileManager loadProfileBlocking(Context context, long profileId) {
        final Cursor cursor = context.getContentResolver().query(
                ProfileUris.CLIENT_URI,
                ProfileUris.PROFILE_COLUMNS,
                "profileId=?",
                new String[]{String.valueOf(profileId)},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return ProfileManager.fromCursor(cursor);
            }
            throw new RuntimeException("loadProfileBlocking(): No profile with id " + profileId + " exists");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The adapter's item must be a ProfileCursor, or the cast throws. fromCursorAt then reads the
     * row at the same index.
     */
    public static ProfileManager getProfileAt(BaseAdapter adapter, int index) {
        return ProfileManager.fromCursorAt((ProfileCursor) adapter.getItem(index), index);
    }

    /**
     * Returns the open cursor, and the caller must close it. Tombstoned rows with
     * markForDeletion=1 are excluded.
     */
    public static Cursor queryWishList(ContentResolver resolver, long profileId) {
        return resolver.query(ProfileUris.PROFILE_WISHLIST_URI, new String[]{"ean"}, "profileId=? AND markForDeletion=?", new String[]{String.valueOf(profileId), "0"}, null);
    }

    /**
     * Replays the pending add and the pending removal for the current profile, which may differ
     * from the profile in use when they were recorded. Only index 0 is used because each list
     * holds at most one ean. The insert does not check for an existing row. The delete removes
     * every row for that ean, tombstones included.
     */
    public static void mergeDBAfterWishlistConflict(Context context) {
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        Log.d("Profile", " mergeDBAfterWishlistConflict");
        if (pendingAdds != null && pendingAdds.size() > 0) {
            Log.d("Profile", "Add to wishlist size " + pendingAdds.size());
            ContentValues values = new ContentValues();
            values.put("ean", (String) pendingAdds.get(0));
            values.put("profileId", profileId);
            values.put("markForDeletion", 0);
            context.getContentResolver().insert(ProfileUris.PROFILE_WISHLIST_URI, values);
        }
        if (pendingRemovals != null && pendingRemovals.size() > 0) {
            Log.d("Profile", "Remove wishlist items " + pendingRemovals.size());
            int i = context.getContentResolver().delete(ProfileUris.PROFILE_WISHLIST_URI, "profileId=? AND ean=?", new String[]{String.valueOf(profileId), (String) pendingRemovals.get(0)});
            Log.d("Profile", "Deleted successfully from DB after conflict" + (i > 0));
        }
        // After nulling, pendingAdds stays null until addToWishList creates a new list, and
        // pendingRemovals until removeFromWishListForProfile does. Both null checks above rely on
        // that.
        pendingAdds = null;
        pendingRemovals = null;
    }

    /**
     * Reads only the first row that matches the profile. Each column whose text is "true" in any
     * case or exactly "1" adds its name to the set, and null values never match. The cursor is
     * used without a null check.
     */
    private static void fillSetFromColumns(Context context, Set<String> set, long profileId, Uri uri, String[] columns) {
        final Cursor cursor = context.getContentResolver().query(
                uri,
                columns,
                "profileId=?",
                new String[]{String.valueOf(profileId)},
                null
        );
        if (cursor.moveToFirst()) {
            for (String col : cursor.getColumnNames()) {
                String value = cursor.getString(cursor.getColumnIndex(col));
                if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                    set.add(col);
                }
            }
        }
        cursor.close();
    }

    private static Cursor queryProfilesByType(ContentResolver resolver, int type) {
        return resolver.query(
                ProfileUris.CLIENT_URI,
                ProfileUris.PROFILE_COLUMNS,
                "type=?",
                new String[]{String.valueOf(type)},
                null);
    }

    static void handleSwitchIntent(Intent intent, ProfileSwitchListener listener) {
        applyProfileSwitch(intent, listener);
    }

    /**
     * Excludes rows whose userid is -1, the value swapPrimaryProfile gives the profile it demotes.
     * The first remaining row is treated as the current profile throughout this class.
     */
    private static Cursor queryAllProfiles(ContentResolver resolver) {
        return resolver.query(
                ProfileUris.CLIENT_URI,
                ProfileUris.PROFILE_COLUMNS,
                "userid!=-1",
                null,
                null);
    }

    /**
     * pendingAdds is reset before the duplicate check, so an add that is already present leaves it
     * empty. With no current profile the id is 0: the row is stored under profileId 0 for
     * importDeferredWishList and no sync is requested.
     */
    public static void addToWishList(Context context, String ean) {
        pendingAdds = new ArrayList<>();
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        if (isInWishList(context.getContentResolver(), ean, profileId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ean", ean);
        values.put("profileId", profileId);
        values.put("markForDeletion", 0);
        context.getContentResolver().insert(ProfileUris.PROFILE_WISHLIST_URI, values);
        pendingAdds.add(ean);
        if (profileId != 0) {
            requestProfileSync(context);
        }
    }

    /**
     * The first call passes a null receiver, and its returned intent is treated as the last
     * profile-switch broadcast and applied at once. That means the listener can fire before this
     * method returns. The real receiver is registered afterwards. A failure there is only logged,
     * and the listener's receiver field stays set.
     */
    private static void registerInternal(Context context, ProfileSwitchListener listener) {
        final Intent intent = IntentUtils.registerReceiverSafely(context, null, new IntentFilter("com.bn.nook.intent.ACTION_PROFILE_SWITCHED"));
        if (intent != null) {
            applyProfileSwitch(intent, listener);
        } else {
            if (DebugConfig.enabled) {
                Log.d("Profile", "Sticky profile intent not found, loading it slowly and telling Profiles to send it for the benefit of others");
            }
        }
        if (ProfileSwitchListener.getReceiver(listener) != null) {
            try {
                IntentUtils.registerReceiverSafely(context, ProfileSwitchListener.getReceiver(listener), new IntentFilter("com.bn.nook.intent.ACTION_PROFILE_SWITCHED"));
            } catch (Exception e) {
                Log.d("Profile", "registerInternal: " + e);
            }
        }
    }

    /**
     * Counts whole years from cal up to now on a copy, so the caller's Calendar is not moved.
     * Example: a birth date ten years and one day ago passes the loop eleven times, from -1 up to
     * 10. A birth date in the future never enters the loop, and the -1 is clamped to 0.
     */
    public static int yearsSince(Calendar cal) {
        int result;
        Calendar now = Calendar.getInstance();
        cal = (Calendar) cal.clone();
        result = -1;
        // Using "not after" counts an anniversary that falls exactly at now as a completed year.
        while (!cal.after(now)) {
            cal.add(Calendar.YEAR, 1);
            result++;
        }
        return Math.max(0, result);
    }

    public static void registerProfileSwitchedListener(Context context, ProfileSwitchListener listener) {
        // A non-null receiver marks the listener as registered. unregisterProfileSwitchedListener
        // clears it so the listener can be registered again.
        if (ProfileSwitchListener.getReceiver(listener) != null) {
            throw new IllegalArgumentException("This listener is already registered");
        }

        // Installed before registerInternal because that method reads the receiver back from the
        // listener. The onReceive context parameter shadows the outer one.
        ProfileSwitchListener.setReceiver(listener, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSwitchIntent(intent, listener);
            }
        });

        registerInternal(context, listener);
    }

    /**
     * Same copy as getProfileInfoFromId without the load. A null pm throws on the first getter,
     * which is caught, and an all-default ProfileInfo is returned.
     */
    public static ProfileInfo createInfoFromProfile(ProfileManager pm) {
        ProfileInfo info = new ProfileInfo();
        try {
            info.profileId = pm.getProfileId();
            info.type = pm.getProfileType();
            info.firstName = pm.getFirstName();
            info.avatarLocalUrl = pm.getAvatarLocalUrl();
            info.birthDate = pm.getBirthDateMillis();
        } catch (Exception e) {
            Log.d("Profile", "createInfoFromProfile Failed. " + e.getMessage());
        }
        return info;
    }

    /**
     * Purges the current profile's tombstone rows. Only when at least one was deleted does it also
     * set sync_status to 0 on the profile's sync row.
     */
    public static void removeDeletedWishlistFromDB(Context context) {
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        int i = context.getContentResolver().delete(ProfileUris.PROFILE_WISHLIST_URI,"profileId=? AND markForDeletion=?",new String[]{String.valueOf(profileId), "1"});
        Log.d("Profile", "removeDeletedWishlistFromDB: " + (i > 0));
        if (i > 0) {
            ContentValues values = new ContentValues();
            values.put("sync_status", 0);
            int update = context.getContentResolver().update(ProfileUris.SYNC_IN_URI,values,"profileId=?",new String[]{String.valueOf(profileId)});
            if (update > 0) {
                Log.d("Profile", " Updated the profile info with synced status");
            }
        }
    }

    /**
     * Builds one empty ebook entry and one empty audiobook entry for the given month and year. The
     * outer lists come from Arrays.asList, which are fixed-size, while each days list is a
     * growable ArrayList that recordUsage appends to.
     */
    private static UsageStatsProfile createEmptyUsageStats(String month, String year) {
        UsageStatsProfile.Ebook[] ebookArray = new UsageStatsProfile.Ebook[1];
        UsageStatsProfile.Ebook ebook = new UsageStatsProfile.Ebook();
        ebookArray[0] = ebook;
        ebook.setDays(new ArrayList<>());
        ebook.setMonth(month);
        ebook.setYear(year);


        UsageStatsProfile.Audiobook[] audiobookArray = new UsageStatsProfile.Audiobook[1];
        UsageStatsProfile.Audiobook audioBook = new UsageStatsProfile.Audiobook();
        audiobookArray[0] = audioBook;
        audioBook.setDays(new ArrayList<>());
        audioBook.setMonth(month);
        audioBook.setYear(year);

        UsageStatsProfile.UsageStats stat = new UsageStatsProfile.UsageStats();
        stat.setAudiobooks(Arrays.asList(audiobookArray));
        stat.setEbooks(Arrays.asList(ebookArray));

        UsageStatsProfile usageStatsProfile = new UsageStatsProfile();
        usageStatsProfile.setUsageStats(stat);
        return usageStatsProfile;
    }

    /**
     * Uses the current profile, or profileId 0 when there is none, and returns the number of rows
     * deleted.
     */
    public static int removeFromWishList(Context context, String ean) {
        long profileId = getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        return removeFromWishListForProfile(context, ean, profileId);
    }

    /**
     * Probes bn_avatar_builtin1, bn_avatar_builtin2 and so on until getIdentifier returns 0, so a
     * gap in numbering ends the list early.
     */
    public static ArrayList<Integer> getBuiltInAvatarIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        Integer i = 1;
        while (true) {
            int id = getDrawableId(context, "bn_avatar_builtin" + i);
            if (id == 0) {
                break;
            }
            ids.add(id);
            ++i;
        }

        // for social avatar
        if (new File(avatarDir).exists()) {
            Log.d("Profile", " Social Avatar Exist. Adding dummy resource id for the exsiting list of built-in ids");
            Integer[] a = {getDrawableId(context, "bn_profile_default")};
            Collections.addAll(ids, a);
        } else
            Log.d("Profile", "No Social Avatar Downloaded");
        return ids;
    }

    /**
     * Deletes every row for the ean, tombstones included. Then, only if something was deleted, it
     * inserts one tombstone with markForDeletion=1 so the removal is kept until
     * removeDeletedWishlistFromDB purges it. pendingRemovals records the ean even when nothing was
     * deleted. The return value counts the deleted rows only.
     */
    public static int removeFromWishListForProfile(Context context, String ean, long profileId) {
        pendingRemovals = new ArrayList<>();
        pendingRemovals.add(ean);
        int deleted = context.getContentResolver().delete(ProfileUris.PROFILE_WISHLIST_URI, "profileId=? AND ean=?", new String[]{String.valueOf(profileId), ean});


        if (deleted > 0) {
            final ContentValues values = new ContentValues();
            values.put("ean", ean);
            values.put("profileId", profileId);
            values.put("markForDeletion", 1);
            context.getContentResolver().insert(ProfileUris.PROFILE_WISHLIST_URI, values);
        }


        if (DebugConfig.enabled)
            Log.d("Profile", "removeFromWishList " + ean + " deleted = " + deleted);

        if (profileId != 0) {
            // trigger userprofile sync to sync wishlist
            requestProfileSync(context);
        }

        return deleted;
    }


    /**
     * Reads the cursor's current position. A null ProfileCursorData becomes a null result.
     */
    @Nullable
    public static ProfileManager fromCursor(Cursor cursor) {
        ProfileCursorData row = ProfileCursorData.fromCursor(cursor, null);
        return row != null ? new ProfileManager(row) : null;
    }

    /**
     * Parses each day and drops, with a log line, any entry that is not an int. It then drops days
     * after currentDay, removes duplicates keeping the first occurrence, and turns the rest back
     * into strings. Example: ["5","x","12","5","3"] with currentDay 10 gives ["5","3"].
     * Zero-padded input is normalized, so "05" comes back as "5".
     */
    private static List<String> removeFutureDays(List<String> daysInString, int currentDay) {
        Log.d("Profile", "removeIfAnyFutureDays :  daysInString -- > " + daysInString);
        ArrayList<Integer> days = new ArrayList<>(daysInString.size());
        for (String dayString : daysInString) {
            try {
                days.add(Integer.parseInt(dayString));
            } catch (NumberFormatException nfe) {
                Log.e("Profile", "Parsing failed! " + dayString + " can not be an integer");
            }
        }
        Log.d("Profile", "removeIfAnyFutureDays : after conversion to integer --> " + days);
        days.removeIf(day -> (isFutureDay(currentDay, day)));
        Log.d("Profile", "removeIfAnyFutureDays : after removing future days from the current day : " + days);
        ArrayList<Integer> removedDuplicates = (ArrayList<Integer>) days.stream().distinct().collect(Collectors.toList());
        Log.d("Profile", "removeIfAnyFutureDays : After removing duplicate element if any : " + removedDuplicates);

        List<String> daysInStringFinal = new ArrayList<>(removedDuplicates.size());
        for (Integer day : removedDuplicates) {
            try {

                daysInStringFinal.add(String.valueOf(day));
            } catch (NumberFormatException nfe) {
                Log.e("Profile", "Parsing failed! " + day + " can not be an integer");
            }
        }
        Log.d("Profile", "daysInString : " + daysInStringFinal);
        return daysInStringFinal;
    }

    /**
     * Like fromCursor, but reads the row at the given position.
     */
    @Nullable
    public static ProfileManager fromCursorAt(Cursor cursor, int position) {
        final ProfileCursorData row = ProfileCursorData.fromCursor(cursor, position);
        return row != null ? new ProfileManager(row) : null;
    }

    /**
     * Deletes matching eans for every profile, since there is no profileId in the selection. Each
     * ean is bound to its own "?" placeholder, so a list of two eans gives "ean IN (?,?)". The
     * list must hold at least one ean: trimming an empty string with substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public static int removePurchasedItems(ContentResolver resolver, List<String> purchasedItemEans) {
        String profileListString = "";
        String placeholders = "";
        for (String profileId : purchasedItemEans) {
            profileListString = profileListString + profileId + ",";
            placeholders = placeholders + "?,";
        }
        // eanList is used only in the debug log line below.
        String eanList = profileListString.substring(0, profileListString.length() - 1);
        // eans are bound as arguments instead of being concatenated into the selection
        int count = resolver.delete(ProfileUris.PROFILE_WISHLIST_URI,
                "ean IN (" + placeholders.substring(0, placeholders.length() - 1) + ")",
                purchasedItemEans.toArray(new String[0]));

        if (DebugConfig.enabled) {
            Log.d("Profile", "removePurchasedItemFromWishList deleted = " + count + " ean = " + eanList);
        }
        return count;
    }

    /**
     * Updates or inserts the profile's monthlyReads preference, then starts a user-profiles
     * category sync. recordUsage calls this for every change it makes.
     */
    public static void saveMonthlyReads(Context context, long profileId, String usageInfo) {
        final ContentValues cvMonthlyReads = new ContentValues();
        cvMonthlyReads.put("monthlyReads", usageInfo);
        ProfileManager.upsertForProfile(context, profileId, ProfileUris.PROFILE_PREFS_URI, cvMonthlyReads);
        Log.d("Profile", "Invoking Profile sync call");
        CloudUtils.syncUserProfilesCategory(context);
    }

    /**
     * Needs a non-null application context, or it throws. buildDrawableUri appends a drawable name
     * to this prefix.
     */
    public static String getResourcePrefix() {
        return "android.resource://" + NookApplication.getContext().getPackageName() + "/drawable/";
    }

    /**
     * Makes otherId the current profile by giving it userid 0 and hides primaryId by giving it
     * userid -1, which queryAllProfiles filters out. It does nothing when switching is not
     * allowed. Being synchronized on the class keeps two swaps in this process from interleaving.
     */
    public static synchronized void swapPrimaryProfile(Context ctx, long primaryId, long otherId) {
        if (!NookSystemUtils.canSwitchProfile(ctx)) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri ProfilesUri = ProfileUris.CLIENT_URI;
        operations.add(ContentProviderOperation
                .newUpdate(ProfilesUri)
                .withValue("userid", 0)
                .withSelection("profileId=?", new String[]{String.valueOf(otherId)})
                .build());

        operations.add(ContentProviderOperation
                .newUpdate(ProfilesUri)
                .withValue("userid", -1)
                .withSelection("profileId=?", new String[]{String.valueOf(primaryId)})
                .build());

        // Applies both updates as one batch on the profiles provider authority. If the batch
        // throws for any reason, the same two updates are applied one at a time. Between them,
        // both rows briefly have a userid other than -1.
        try {
            ctx.getContentResolver().applyBatch("com.lorvoro.app.lib.providers.profiles", operations);
        } catch (Exception e) {
            ContentValues cvOtherUser = new ContentValues();
            cvOtherUser.put("userid", 0);
            ctx.getContentResolver().update(ProfilesUri, cvOtherUser, "profileId=?", new String[]{String.valueOf(otherId)});
            ContentValues cvPrimaryUser = new ContentValues();
            cvPrimaryUser.put("userid", -1);
            ctx.getContentResolver().update(ProfilesUri, cvPrimaryUser, "profileId=?", new String[]{String.valueOf(primaryId)});
        }
    }

    /**
     * Returns 0 when there is no prefs row for the profile and when the query throws. In both
     * cases the cursor is closed in finally.
     */
    public static int getAvatarId(final long profileId, final ContentResolver resolver) {

        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    ProfileUris.PROFILE_PREFS_URI,
                    new String[]{"avatarId"},
                    "profileId=?",
                    new String[]{String.valueOf(profileId)},
                    null
            );
            int currentAvatarId = 0;
            if (cursor != null && cursor.moveToFirst()) {
                currentAvatarId = cursor.getInt(cursor.getColumnIndex("avatarId"));
            }
            return currentAvatarId;
        } catch (Exception e) {
            Log.w("Profile", "getAvatarId error: " + e);
        } finally {
            if (cursor != null) cursor.close();
            cursor = null;
        }
        return 0;
    }

    /**
     * Clears syncPending, sets the analytics user-profile flag, then triggers a sync of the
     * user-profiles category.
     */
    public static void requestProfileSync(Context context) {
        ProfileManager.syncPending = false;
        // synch for Profile
        AnalyticsManager.getSyncedData().userprofileCategory = true;
        CloudHandler.triggerAppSync(context, SyncGPB.SyncCategoryType.USERPROFILES.getNumber());
    }

    /**
     * The receiver is cleared even when unregistering throws, so the listener can always be
     * registered again afterwards.
     */
    public static void unregisterProfileSwitchedListener(Context context, ProfileSwitchListener listener) {
        if (ProfileSwitchListener.getReceiver(listener) != null) {
            Log.d("Profile", "unregisterProfileSwitchedListener");
            try {
                context.unregisterReceiver(ProfileSwitchListener.getReceiver(listener));
            } catch (Exception e) {
                Log.d("Profile", "unregisterProfileSwitchedListener: " + e);
            }
            ProfileSwitchListener.setReceiver(listener, null);
        }
    }

    /**
     * Passes the current profile's first name to status bar slot 0. With no current profile that
     * name is null.
     */
    public static void updateStatusBarProfile(Context context) {
        if (!NookApplication.hasFeature(23)) {
            return;
        }

        Log.d("Profile", "updateProfileInfoInStatusBar");
        final ProfileInfo pInfo = getCurrentProfileInfo2(context.getContentResolver());
        EpdUtils.registerStatusBarName(0, pInfo.getFirstName());
    }

    /**
     * Ids 1 to 18 map to bn_avatar_builtin1 to bn_avatar_builtin18 and 19 maps to the social
     * avatar file. Any other id is negated into a default-avatar code. Example: -2 from
     * getDefaultAvatarCode becomes code 2 and the child default, while 0, -1 or 20 end up on the
     * generic default.
     */
    public static String getBuiltInAvatarUri(int id) {
        Log.d("Profile", "getBuiltInAvatarDrawableUri: avatarId = " + id);
        String ret;
        if (id > 0 && id <= 18) {
            ret = buildDrawableUri(0, "bn_avatar_builtin" + id);
        } else if (id == 19) { // 19 is social id
            ret = getSocialAvatarUri();
        } else {
            ret = buildDrawableUri(-id, null);
        }
        return ret;
    }

    /**
     * Records one day of reading for the profile in the monthlyReads JSON, creating it when it is
     * absent. Only the first entry of the chosen kind is examined, because each loop breaks after
     * one pass. An empty list changes nothing, and then nothing is saved unless the JSON was newly
     * created.
     */
    public static void recordUsage(Context context, boolean isEbook, String day, String month, String year, long profileId) {
        String usageStatsJson = queryColumnValue(context, profileId, ProfileUris.PROFILE_PREFS_URI, "monthlyReads");
        Gson gson = new Gson();
        UsageStatsProfile updatedUsageStats = null;
        boolean needToUpdateDB = false;
        if (!TextUtils.isEmpty(usageStatsJson) && !usageStatsJson.equals("{}")) {
            updatedUsageStats = gson.fromJson(usageStatsJson, UsageStatsProfile.class);
        } else {
            // A fresh record already carries this month and year, so the same-month branch below
            // appends the day, and the record must be saved even if no entry changes.
            updatedUsageStats = createEmptyUsageStats(month, year);
            needToUpdateDB = true;
        }
        if (updatedUsageStats != null) {
            if (isEbook) {
                List<UsageStatsProfile.Ebook> ebooks = updatedUsageStats.getUsageStats().getEbooks();
                for (UsageStatsProfile.Ebook eBook : ebooks) {
                    Log.d("Profile", "For Ebook Readings");
                    Log.d("Profile", "Current month : " + month + " | Current Year : " + year + " | Current day: " + day);
                    Log.d("Profile", "month : " + eBook.getMonth() + " | Year : " + eBook.getYear() + " | Days: " + eBook.getDays());
                    // Same month and year: days after today are trimmed and today is appended if
                    // absent. Example: stored ["2","9"] while recording day "5" becomes ["2","5"].
                    // The day must parse as an int here.
                    if (month.equals(eBook.getMonth()) && year.equals(eBook.getYear())) {
                        eBook.setDays(removeFutureDays(eBook.getDays(), Integer.parseInt(day)));
                        if (!eBook.getDays().contains(day)) {
                            eBook.getDays().add(day);
                        } else {
                            Log.d("Profile", "For Ebook, Day is already included in the list : " + day + " Days List : " + eBook.getDays());
                        }
                    } else if (year.equals(eBook.getYear())) {
                        eBook.getDays().clear();
                        eBook.getDays().add(day);
                        eBook.setMonth(month);
                    } else {
                        eBook.setMonth(month);
                        eBook.getDays().clear();
                        eBook.getDays().add(day);
                        eBook.setYear(year);
                    }
                    // Set for every examined entry, even when the day was already listed, so each
                    // call writes back.
                    needToUpdateDB = true;
                    break;
                }

            } else {
                List<UsageStatsProfile.Audiobook> audioBooks = updatedUsageStats.getUsageStats().getAudiobooks();
                for (UsageStatsProfile.Audiobook audioBook : audioBooks) {
                    Log.d("Profile", "For Audiobook Listening");
                    Log.d("Profile", "Current month : " + month + " | Current Year :" + year + " | Current day: " + day);
                    Log.d("Profile", "month : " + audioBook.getMonth() + " | Year : " + audioBook.getYear() + " | Days: " + audioBook.getDays());
                    // Mirrors the ebook branch for the audiobook entry: trim and append within the
                    // same month, otherwise restart the day list with just today.
                    if (month.equals(audioBook.getMonth()) && year.equals(audioBook.getYear())) {
                        audioBook.setDays(removeFutureDays(audioBook.getDays(), Integer.parseInt(day)));
                        if (!audioBook.getDays().contains(day)) {
                            audioBook.getDays().add(day);
                        } else {
                            Log.d("Profile", "For Audiobook, Day is already included in the list : " + day + " Days List : " + audioBook.getDays());
                        }
                    } else if (year.equals(audioBook.getYear())) {
                        audioBook.getDays().clear();
                        audioBook.getDays().add(day);
                        audioBook.setMonth(month);
                    } else {
                        audioBook.getDays().clear();
                        audioBook.setMonth(month);
                        audioBook.getDays().add(day);
                        audioBook.setYear(year);
                    }
                    needToUpdateDB = true;
                    break;
                }

            }
        }
        Log.d("Profile", "UsageStatsJsonFromDB: " + usageStatsJson);
        Log.d("Profile", "Need to update DB : " + needToUpdateDB);
        Log.d("Profile", "Local updatedUsageStats : " + updatedUsageStats);
        // Serializes the whole stats object and saves it, which also triggers a profile sync.
        if (needToUpdateDB) {
            String updatedUsageStatsJson = gson.toJson(updatedUsageStats);
            Log.d("Profile", " Update Profile DB with Updated Json : " + updatedUsageStatsJson);
            saveMonthlyReads(context, profileId, updatedUsageStatsJson);
        }
    }

    /**
     * Returns the key column's text from the first row matching the profile, or null when there is
     * no row. The projection holds only the key, so the loop just picks that column. The cursor is
     * used without a null check.
     */
    public static String queryColumnValue(Context context, long profileId, Uri uri, String key) {
        String monthlyReads = null;
        final Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{key},
                "profileId=?",
                new String[]{String.valueOf(profileId)},
                null
        );
        if (cursor.moveToFirst()) {
            for (String col : cursor.getColumnNames()) {
                String value = cursor.getString(cursor.getColumnIndex(key));
                if (col.equals(key)) {
                    monthlyReads = value;
                }
            }
        }
        cursor.close();
        return monthlyReads;
    }

    /**
     * Tries an update first and inserts only when no row matched. The insert adds profileId to the
     * caller's ContentValues, so the caller sees that change.
     */
    public static void upsertForProfile(Context context, long profileId, Uri uri, ContentValues values) {
        if (DebugConfig.enabled) {
            Log.d("Profile", "upsertForProfileBlocking " + uri);
        }

        int count = context.getContentResolver().update(
                uri,
                values,
                "profileId=?",
                new String[]{String.valueOf(profileId)});

        if (count == 0) {
            values.put("profileId", profileId);
            context.getContentResolver().insert(uri, values);
        }
    }

    public static long getCurrentProfileIdOrDefault(Context context) {
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        // 0 means there is no current profile. The id is then taken from DeferredConfig instead.
        if (profileId == 0) {
            profileId = DeferredConfig.getDeferredProfileId(context);
        }
        return profileId;
    }

    /**
     * Marks syncPending before triggering a sync with SyncHost's user-profiles type, which
     * requestProfileSync later clears.
     */
    public static void requestWishListSync(Context context) {
        Log.d("Profile", "make userprofile sync to get the wishlist items from cloud ");
        ProfileManager.syncPending = true;
        CloudHandler.triggerAppSync(context, SyncHost.userProfilesType);
    }

    /**
     * Copies the first row whose userid is not -1 into a new ProfileInfo. With no such row, or on
     * any exception, it returns the defaults (id 0, type 0, null names), and callers across this
     * class read id 0 as no current profile. An empty result also leaves a crash breadcrumb.
     */
    public static ProfileInfo getCurrentProfileInfo2(ContentResolver resolver) {
        Cursor cursor = null;
        ProfileInfo p = new ProfileInfo();
        try {
            cursor = queryAllProfiles(resolver);

            if (cursor != null) {
                if (cursor.getCount() == 0)
                    CrashTracker.leaveBreadcrumb("getCurrentProfileInfo can't find andy profile!!!");

                if (cursor.moveToFirst()) {
                    p.profileId = cursor.getInt(cursor.getColumnIndex("profileId"));
                    p.type = cursor.getInt(cursor.getColumnIndex("type"));
                    p.firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                    p.avatarLocalUrl = cursor.getString(cursor.getColumnIndex("avatarLocalUrl"));
                    p.birthDate = cursor.getLong(cursor.getColumnIndex("birthDate"));
                }
            }
        } catch (Exception e) {
            String err = "getCurrentProfileInfo(): Failed. " + e.getMessage();
            Log.d("Profile", err);
            CrashTracker.leaveBreadcrumb(err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return p;
    }

    /**
     * Code 2 selects the child default image, and every other code selects the generic default.
     */
    public static String getDefaultAvatarName(int code) {
        String name;
        switch (code) {
            case 2:
                name = "bn_profile_child_default";
                break;
            default:
                name = "bn_profile_default";
                break;
        }
        return name;
    }

    /**
     * Profile type 2 maps to -2 and every other type to -1. getBuiltInAvatarUri negates these
     * back, so a child gets the child default image.
     */
    public static int getDefaultAvatarCode(int profileType) {
        int code;
        switch (profileType) {
            case 2:
                code = -2;
                break;
            default:
                code = -1;
                break;
        }
        return code;
    }

    /**
     * The id is passed directly as the default code, so only 2 picks the child image. Any non-null
     * resource is never reached because the name is null.
     */
    public static String getAvatarUri(int id) {
        return buildDrawableUri(id, null);
    }

    /**
     * getIdentifier returns 0 when no drawable has that name. getBuiltInAvatarIds stops probing on
     * that 0.
     */
    private static int getDrawableId(Context context, String pDrawableName) {
        return context.getResources().getIdentifier(pDrawableName, "drawable", context.getPackageName());
    }

    /**
     * Reads the first type-0 row. When there is none, the RuntimeException thrown inside the try
     * is caught and logged right away, so this method never throws and returns an all-default
     * ProfileInfo instead.
     */
    public static ProfileInfo getPrimaryProfileInfo(ContentResolver resolver) {
        Cursor cursor = null;
        ProfileInfo p = new ProfileInfo();
        try {
            cursor = queryProfilesByType(resolver, 0);
            if (cursor != null && cursor.moveToFirst()) {
                p.profileId = cursor.getInt(cursor.getColumnIndex("profileId"));
                p.type = cursor.getInt(cursor.getColumnIndex("type"));
                p.firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                p.avatarLocalUrl = cursor.getString(cursor.getColumnIndex("avatarLocalUrl"));
                p.birthDate = cursor.getLong(cursor.getColumnIndex("birthDate"));
                if (DebugConfig.enabled) {
                    Log.d("Profile", "getPrimaryProfileInfo: p = " + p);
                }

            } else {
                throw new RuntimeException("getPrimaryProfileInfo: No primary profile!");
            }
        } catch (Exception e) {
            Log.d("Profile", "getPrimaryProfileInfo", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return p;
    }

    /**
     * Counts every profile row, including rows hidden with userid -1. A null cursor or an empty
     * result gives 0.
     */
    public static int countProfiles(Context context) {
        int count = 0;
        final Cursor cursor = context.getContentResolver().query(
                ProfileUris.CLIENT_URI,
                new String[]{"count(*) AS count"},
                null,
                null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    public long getProfileId() {
        return row.getProfileId();
    }

    public int getProfileType() {
        return row.getType();
    }

    /**
     * Type codes used throughout this class: 0 for primary, 1 for standard, 2 for child.
     */
    public final boolean isChild() {
        return getProfileType() == 2;
    }

    public final boolean hasUserId() {
        // userid -1 marks a row that swapPrimaryProfile demoted and that queryAllProfiles skips.
        return row.getUserId() != -1;
    }

    public final boolean isStandardProfile() {
        return getProfileType() == 1;
    }

    public final boolean isPrimaryProfile() {
        return getProfileType() == 0;
    }

    /**
     * Whole years from the stored birth date up to now, computed by yearsSince. A future date
     * gives 0.
     */
    public final int getAgeInYears() {
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(getBirthDateMillis());
        return ProfileManager.yearsSince(dob);
    }

    public String getAvatarLocalUrl() {
        return row.getAvatarLocalUrl();
    }

    public long getBirthDateMillis() {
        return row.getBirthDate();
    }

    public String getFirstName() {
        return row.getFirstName();
    }

    public String getDisplayName() {
        // Returns the row's luid value, not its first name.
        return row.getLuid();
    }

    /**
     * Detached copy of a profile's key fields that can be passed through a Parcel. A default
     * instance, with id 0 and type 0, is what the lookups above return when no profile was found.
     */
    public static class ProfileInfo implements Parcelable {
        public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>() {
            @Override
            public ProfileInfo createFromParcel(Parcel in) {
                ProfileInfo p = new ProfileInfo();
                p.profileId = in.readLong();
                p.type = in.readInt();
                p.firstName = in.readString();
                p.avatarLocalUrl = in.readString();
                p.birthDate = in.readLong();
                return p;
            }

            @Override
            public ProfileInfo[] newArray(int size) {
                return new ProfileInfo[size];
            }
        };
        public long profileId = 0;
        public int type = 0;
        public String firstName = null;
        public String avatarLocalUrl = null;
        /**
         * Defaults to 0. On an instance that was never filled, getAgeInYears therefore measures
         * from the epoch.
         */
        public long birthDate;

        public int getAgeInYears() {
            Calendar dob = Calendar.getInstance();
            dob.setTimeInMillis(birthDate);
            return ProfileManager.yearsSince(dob);
        }

        public boolean isChild() {
            return type == 2;
        }

        public String getAvatarLocalUrl() {
            return avatarLocalUrl;
        }

        public String getFirstName() {
            return firstName;
        }

        public long getProfileId() {
            return profileId;
        }


        @Override
        public int describeContents() {
            return 0;
        }


        public int getType() {
            return type;
        }

        public boolean isAdult() {
            // Primary (0) and standard (1) profiles count as adults. Child (2) and any unknown
            // type do not.
            return type == 1 || type == 0;
        }

        public boolean isStandard() {
            return type == 1;
        }

        public boolean isPrimary() {
            return type == 0;
        }

        @Override
        public String toString() {
            return "id = " + profileId + ", type = " + type + ", firstName=" + firstName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(profileId);
            dest.writeInt(type);
            dest.writeString(firstName);
            dest.writeString(avatarLocalUrl);
            dest.writeLong(birthDate);
        }
    }

    /**
     * Holds the names of columns whose value read as "true" or "1" for one profile. The static
     * accessor lets ProfileManager fill the set directly through fillSetFromColumns.
     */
    public static class ProfilePermissions {
        static HashSet getPermissions(ProfilePermissions permissions) {
            return permissions.permissions;
        }

        /**
         * A raw set of column names. hasPermission is a plain membership test on it.
         */
        private final HashSet permissions = new HashSet();
        private final long profileId;

        public ProfilePermissions(long profileId) {
            this.profileId = profileId;
        }

        public long getProfileId() {
            return profileId;
        }

        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PermissionsAndPreferences{");
            sb.append("mProfileId=").append(profileId);
            sb.append(", mSet=").append(permissions);
            sb.append('}');
            return sb.toString();
        }

    }

    /**
     * State for one switch listener that ProfileManager manages through the static accessors. A
     * non-null receiver means the listener is registered. profileId is the last id delivered.
     */
    public static abstract class ProfileSwitchListener {
        static BroadcastReceiver getReceiver(ProfileSwitchListener listener) {
            return listener.receiver;
        }
        static long getProfileId(ProfileSwitchListener listener) {
            return listener.profileId;
        }

        static void setReceiver(ProfileSwitchListener listener, BroadcastReceiver receiver) {
            listener.receiver = receiver;
        }

        static void setProfileId(ProfileSwitchListener listener, long profileId) {
            listener.profileId = profileId;
        }

        private BroadcastReceiver receiver;
        /**
         * Starts at Long.MIN_VALUE so that the first switch carrying a real profile id always
         * reaches onProfileSwitched.
         */
        private long profileId = Long.MIN_VALUE;

        /**
         * Called at most once per distinct profile id in a row. It can run inside
         * registerProfileSwitchedListener when the last broadcast is applied, or later from the
         * receiver's onReceive.
         */
        public abstract void onProfileSwitched(long newProfileId, int newProfileType, String newProfileName);
    }


}
