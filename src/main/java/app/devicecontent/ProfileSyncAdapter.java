/*
 * Syncs user profiles between the local profile tables, reached through a ContentResolver, and
 * AccountProfileV1 messages carried in sync items. On the way out, getPendingUpdates walks the
 * outgoing-updates view and builds one message per row. Each message holds the row's base columns,
 * that profile's permissions and preferences rows, its interests, the device-wide auto-archive
 * setting and its active wishlist EANs; getPendingDeletes sends only luids. On the way in, adds,
 * updates, conflicts (handled as updates) and deletes parse the message and turn its typed
 * key/value entries into column values through the three static key-to-column tables. Sending and
 * receiving share those tables, so a key sent out lands back in the same column. Incoming rows are
 * staged in a ValuesBatch before the provider writes, and acks delete rows through the ack URI and
 * reset the profile on the host.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.bn.gpb.profile.GpbProfile;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.FormatUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.usage.AnalyticsManager;

import app.cloud.BaseSyncAdapter;
import app.cloud.SyncHost;
import debug.DebugConfig;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import entitlement.SyncUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-item failures in the incoming handlers are reported through reportLuidError rather than by
 * the return value. Only a missing resolver, host or context makes processIncomingUpdates or
 * processIncomingDeletes2 return false, and processIncomingAdds always returns true.
 */
public class ProfileSyncAdapter extends BaseSyncAdapter {
    private static final String TAG = "ProfileSyncAdapter";
    /**
     * Maps the key used in a baseAttributes entry of the message to the column of the profile row.
     * buildProfileInfo reads the value side as the column and sends the key side, and
     * getProfileAttributeValue looks up by key, so both directions rely on this one table.
     */
    private static final HashMap baseColumns;
    /**
     * Same key-to-column scheme for entries of type permissions, stored in the permissions table.
     * Several names differ between message and column, e.g. the key useWebBrowser is stored in the
     * column useBrowser.
     */
    private static final HashMap permissionColumns;
    /**
     * Key-to-column table for entries of type preferences and usageStats, stored in the
     * preferences table. getUserPrefValues also uses it, where the key AUTO_ARCHIVE maps to the
     * column auto_archive.
     */
    private static final HashMap preferenceColumns = new HashMap();
    /**
     * Keyed by column name, not by message key. getDefaultPreferencesValues looks each preference
     * column up here, and a column with no entry gets a null value in the default row.
     */
    private static final HashMap preferenceDefaults = new HashMap();

    static {
        // HashMap gives no iteration order, so the order of entries in an outgoing profile message
        // follows the map's internal order, not the order of these puts.
        baseColumns = new HashMap();
        baseColumns.put("birthDate", "birthDate");
        baseColumns.put("firstName", "firstName");
        baseColumns.put("lastName", "lastName");
        baseColumns.put("gender", "gender");
        baseColumns.put("nickName", "nickName");
        baseColumns.put("password", "password");
        baseColumns.put("pin", "pin");
        // The only base attribute whose column differs from its key. An incoming profileType value
        // such as "2" is stored as type="2", which processIncomingAdds later reads back with
        // getAsInteger as 2.
        baseColumns.put("profileType", "type");
        baseColumns.put("username", "username");

        // Nineteen permission keys. getDefaultPermissionValues writes "false" to every column
        // listed here for a type 2 profile, so any column added here also receives that default.
        permissionColumns = new HashMap();
        permissionColumns.put("shop", "shop");
        permissionColumns.put("purchase", "purchase");
        permissionColumns.put("purchaseBook", "purchaseBook");
        permissionColumns.put("purchaseMagazine", "purchaseMag");
        permissionColumns.put("purchaseNews", "purchaseNP");
        permissionColumns.put("purchaseVideo", "purchaseVideo");
        permissionColumns.put("purchaseNookExtra", "purchaseApp");
        permissionColumns.put("purchaseCatalog", "purchaseCatalog");
        permissionColumns.put("rate", "rate");
        permissionColumns.put("recommend", "recommend");
        permissionColumns.put("review", "review");
        permissionColumns.put("share", "share");
        permissionColumns.put("readInStore", "readInStore");
        permissionColumns.put("useWebBrowser", "useBrowser");
        permissionColumns.put("useLending", "lending");
        permissionColumns.put("useSocial", "social");
        permissionColumns.put("editSettings", "settings");
        permissionColumns.put("viewSideLoaded", "viewSideloaded");
        permissionColumns.put("viewKidsContent", "viewKidsContentOnly");

        // Twenty-two preference keys. buildProfileInfo sends monthlyReads as usageStats rather
        // than preferences, and getProfileValues accepts both types for this table, so the value
        // returns to the same column.
        preferenceColumns.put("avatar", "avatarId");
        preferenceColumns.put("needPasswordToPurchase", "passwordProtectPurchase");
        preferenceColumns.put("entitleBooks", "entitleBooks");
        preferenceColumns.put("entitleMagazines", "entitleMagazines");
        preferenceColumns.put("entitleNewspapers", "entitleNewspapers");
        preferenceColumns.put("entitleExtras", "entitleExtras");
        preferenceColumns.put("entitleVideos", "entitleVideos");
        preferenceColumns.put("entitleVideoPG", "entitleVideoRatedPG");
        preferenceColumns.put("entitleVideoPG13", "entitleVideoRatedPG13");
        preferenceColumns.put("entitleVideoTVY", "entitleVideoRatedTVY");
        preferenceColumns.put("entitleVideoTVY7", "entitleVideoRatedTVY7");
        preferenceColumns.put("entitleVideoTVG", "entitleVideoRatedTVG");
        preferenceColumns.put("entitleVideoTV14", "entitleVideoRatedTV14");
        preferenceColumns.put("entitleVideoTVUKU", "entitleVideoUKRatedU");
        preferenceColumns.put("entitleVideoTVUKPG", "entitleVideoUKRatedPG");
        preferenceColumns.put("entitleVideoTVUK12", "entitleVideoUKRated12");
        preferenceColumns.put("entitleVideoTVUK12A", "entitleVideoUKRated12A");
        preferenceColumns.put("entitleVideoTVUK15", "entitleVideoUKRated15");
        preferenceColumns.put("entitleGames", "entitleGames");
        preferenceColumns.put("unpickedTopics", "unpickedTopics");
        preferenceColumns.put("AUTO_ARCHIVE", "auto_archive");
        preferenceColumns.put("monthlyReads", "monthlyReads");

        // Defaults are Boolean objects, avatarId included. Preference columns with no entry here,
        // such as unpickedTopics, auto_archive and monthlyReads, receive null when default rows
        // are built.
        preferenceDefaults.put("avatarId", Boolean.valueOf(false));
        preferenceDefaults.put("passwordProtectPurchase", Boolean.valueOf(true));

        // One boxed false shared by every entitlement default below.
        Boolean valueOf = Boolean.valueOf(false);
        preferenceDefaults.put("entitleBooks", valueOf);
        preferenceDefaults.put("entitleMagazines", valueOf);
        preferenceDefaults.put("entitleNewspapers", valueOf);
        preferenceDefaults.put("entitleExtras", valueOf);
        preferenceDefaults.put("entitleVideos", valueOf);
        preferenceDefaults.put("entitleVideoRatedG", valueOf);
        preferenceDefaults.put("entitleVideoRatedPG", valueOf);
        preferenceDefaults.put("entitleVideoRatedPG13", valueOf);
        preferenceDefaults.put("entitleVideoRatedTVY", valueOf);
        preferenceDefaults.put("entitleVideoRatedTVY7", valueOf);
        preferenceDefaults.put("entitleVideoRatedTVG", valueOf);
        preferenceDefaults.put("entitleVideoRatedTV14", valueOf);
        preferenceDefaults.put("entitleVideoUKRatedU", valueOf);
        preferenceDefaults.put("entitleVideoUKRatedPG", valueOf);
        preferenceDefaults.put("entitleVideoUKRated12", valueOf);
        preferenceDefaults.put("entitleVideoUKRated12A", valueOf);
        preferenceDefaults.put("entitleVideoUKRated15", valueOf);
        preferenceDefaults.put("entitleGames", valueOf);

    }

    /**
     * Builds the profileInfo block for one outgoing profile in three passes: base attributes from
     * the caller's current row, then the first permissions row, then the first preferences row for
     * profileId, each fetched by its own query. A null cursor, an empty result or an exception in
     * the permissions or preferences query is logged and drops only that group. The entries
     * already added are still returned. An exception raised while reading the caller's cursor is
     * not caught here.
     */
    private GpbProfile.AccountProfileInfoV1.Builder buildProfileInfo(Cursor cursor, long profileId) {
        if (DebugConfig.enabled) Log.d(TAG, "buildProfileInfo called for profileId = " + profileId);

        GpbProfile.AccountProfileInfoV1.Builder profileInfo = GpbProfile.AccountProfileInfoV1.newBuilder();

        int columnIndex;
        // Iterates entries so that the value names the column to read and the key names the entry
        // sent; e.g. the column type is sent under the key profileType.
        for (Object columnKey : baseColumns.entrySet()) {
            String key = (String) ((Map.Entry) columnKey).getValue();

            // Get the column value and set it on the builder
            columnIndex = cursor.getColumnIndex(key);
            // Reads whatever row the caller positioned. This method never moves the outer cursor,
            // so getPendingUpdates advances it itself after each profile.
            String value = cursor.getString(columnIndex);
            if (DebugConfig.enabled) Log.d(TAG, "buildProfileInfo: db value for "
                    + key + " = " + value);
            // A null column is left out, so the receiver gets no entry for it rather than an empty
            // value.
            if (value != null) {
                GpbProfile.ProfileInfoTypeV1.Builder profileInfoType = GpbProfile.ProfileInfoTypeV1.newBuilder()
                        .setType("baseAttributes")
                        .setKey((String) ((Map.Entry) columnKey).getKey())
                        .setValue(value);
                profileInfo.addProfileInfoType(profileInfoType);
            }
        }

        // One cursor variable serves both queries. Each finally block closes it, so the
        // preferences query starts only after the permissions cursor is released.
        Cursor c = null;
        try {
            c = this.getResolver().query(
                    ProfileUris.PROFILE_PERMISSIONS_URI, null, "profileId=?", new String[]{String.valueOf(profileId)}, null);

            if (c == null) {
                Log.e(TAG, "buildProfileInfo: cursor for Profiles.CONTENT_URI_PERMISSIONS is null - !!!!!!!!!!!!!!!!!!!");
            } else {
                if (DebugConfig.enabled) Log.d(TAG, "buildProfileInfo: found cursor for CONTENT_URI_PERMISSIONS cursor.count = " + c.getCount());

                // Only the first permissions row is used; any further rows with the same profileId
                // are ignored.
                if (c.getCount() > 0 && c.moveToFirst()) {

                    // Add all permission fields, for each column...
                    for (Object columnKey : permissionColumns.entrySet()) {
                        String key = (String) ((Map.Entry) columnKey).getValue();

                        // Get the column value and set it on the builder
                        columnIndex = c.getColumnIndex(key);
                        String value = c.getString(columnIndex);
                        if (DebugConfig.enabled) Log.d(TAG, "buildProfileInfo: db value for "
                                + key + " = " + value);
                        if (value != null) {
                            GpbProfile.ProfileInfoTypeV1.Builder profileInfoType = GpbProfile.ProfileInfoTypeV1.newBuilder()
                                    .setType("permissions")
                                    .setKey((String) ((Map.Entry) columnKey).getKey())
                                    .setValue(value);
                            profileInfo.addProfileInfoType(profileInfoType);
                        }
                    }
                } else Log.e(TAG, "buildProfileInfo: permissionsCursor count = 0 or moveToFirst returned false !!!!!!!!!!!!!!!!!!!");
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "buildProfileInfo: query failed for Profiles.CONTENT_URI_PERMISSIONS", ex);
        }
        finally {
            if (c != null)
                c.close();
        }

        try {
            c = this.getResolver().query(
                    ProfileUris.PROFILE_PREFS_URI, null, "profileId=?", new String[]{String.valueOf(profileId)}, null);

            if (c == null) {
                Log.e(TAG, "buildProfileInfo: cursor for Profiles.CONTENT_URI_PREFS is null - no items to update !!!!!!!!!!!!!!!!!!!");
            } else {
                if (DebugConfig.enabled) Log.d(TAG, "buildProfileInfo: found cursor for CONTENT_URI_PREFS cursor.count = " + c.getCount());

                // An empty preferences result adds nothing and, unlike the permissions branch,
                // logs no error.
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        // Add all preference fields, for each column...
                        for (Object columnKey : preferenceColumns.entrySet()) {
                            String key = (String) ((Map.Entry) columnKey).getValue();

                            // Get the column value and set it on the builder
                            columnIndex = c.getColumnIndex(key);
                            String value = c.getString(columnIndex);
                            if (DebugConfig.enabled) Log.d(TAG, "buildProfileInfo: db value for "
                                    + key + " = " + value);
                            if (value != null)
                            {
                                // monthlyReads is sent with type usageStats and every other
                                // preference column with type preferences. getProfileValues routes
                                // both types back into this same table.
                                if (((String) ((Map.Entry) columnKey).getKey()).equals("monthlyReads"))
                                {
                                    GpbProfile.ProfileInfoTypeV1.Builder profileInfoType = GpbProfile.ProfileInfoTypeV1.newBuilder()
                                            .setType("usageStats")
                                            .setKey((String) ((Map.Entry) columnKey).getKey())
                                            .setValue(value);
                                    profileInfo.addProfileInfoType(profileInfoType);
                                }
                                else {
                                    GpbProfile.ProfileInfoTypeV1.Builder profileInfoType = GpbProfile.ProfileInfoTypeV1.newBuilder()
                                            .setType("preferences")
                                            .setKey((String) ((Map.Entry) columnKey).getKey())
                                            .setValue(value);
                                    profileInfo.addProfileInfoType(profileInfoType);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "buildProfileInfo: query failed for Profiles.CONTENT_URI_PREFS", ex);
        }
        finally {
            if (c != null)
                c.close();
        }

        // Returned as a builder that getPendingUpdates attaches even when no entries were added.
        return profileInfo;
    }

    /**
     * Collects the interest IDs of one profile. Only the interestID column is queried, so title,
     * description and image URL are not sent back, although incoming interests carry them. A
     * builder is returned even when the query fails or finds nothing, so the outgoing message then
     * holds an empty interests block.
     */
    private GpbProfile.AccountProfileInterestInfoV1.Builder buildProfileInterests(long profileId) {
        Cursor c = null;
        GpbProfile.AccountProfileInterestInfoV1.Builder interestInfo = GpbProfile.AccountProfileInterestInfoV1.newBuilder();

        try {
            String[] projection = new String[] { "interestID" };
            c = this.getResolver().query(
                    ProfileUris.PROFILE_INTERESTS_URI, projection, "profileId=?", new String[]{String.valueOf(profileId)}, null);
            if (c == null) {
                Log.e(TAG, "buildProfileInterests: cursor for Profiles.CONTENT_URI_INTERESTS is null - no interests will be added to update !!!!!!!!!!!!!!!!!!!");
            } else {
                if (DebugConfig.enabled) Log.d(TAG, "buildProfileInterests: found cursor for CONTENT_URI_INTERESTS cursor.count = " + c.getCount());

                int count = c.getCount();
                boolean moreItems = c.moveToFirst();
                // Ends at whichever comes first: count rows read, or moveToNext returning false.
                for (int index = 0; index < count && moreItems; index++, moreItems = c.moveToNext()) {
                    GpbProfile.InterestInfoTypeV1.Builder interestType = GpbProfile.InterestInfoTypeV1.newBuilder();

                    // Get the column value and set it on the builder
                    String value = c.getString(0);
                    if (DebugConfig.enabled) Log.d(TAG, "buildProfileInterests: found interest with id = " + value + " index = " + index + " count = " + count);
                    interestType.setId(value);
                    interestInfo.addInterestInfoType(interestType);
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "gatherOutgoingUpdates: query failed for Profiles.CONTENT_URI_INTERESTS", ex);
        }
        finally {
            if (c != null)
                c.close();
        }
        return interestInfo;
    }

    /**
     * Builds the userPreferences block from the default SharedPreferences, not from the profile
     * tables, so every outgoing profile carries the same AUTO_ARCHIVE value. The stored boolean,
     * true when never set, is sent as "1" or "0", the same encoding applyAutoArchivePreference
     * reads back.
     */
    private GpbProfile.UserPreferenceInfoV1.Builder buildUserPreferenceInfo() {
        GpbProfile.UserPreferenceInfoV1.Builder userPreferenceInfo = GpbProfile.UserPreferenceInfoV1.newBuilder();

        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getContext());


        boolean autoArchive = sh.getBoolean("auto_archive_magazine_and_newspaper", true);
        Log.d(TAG, "buildUserProfileInfo : enableAutoArchive : " + autoArchive );

        GpbProfile.UserPreferenceTypeV1.Builder userPreferenceType = GpbProfile.UserPreferenceTypeV1.newBuilder()
        .setType("userPreferences")
        .setKey("AUTO_ARCHIVE")
        .setValue(autoArchive?"1":"0");
        userPreferenceInfo.addUserPreferenceType(userPreferenceType.build());

        return userPreferenceInfo;
    }

    /**
     * Lists the EANs of the profile's wishlist rows whose markForDeletion is 0. The builder is
     * created on the first row, so a profile with no such rows returns null and getPendingUpdates
     * leaves the wishlist out of the message entirely.
     */
    private GpbProfile.WishListV1.Builder buildWishList(long profileId) {
        if (DebugConfig.enabled) Log.d(TAG, "buildWishList: profileId = " + profileId);
        Cursor cursor = null;
        GpbProfile.WishListV1.Builder wishList = null;
        String[] projection = {"ean"};
        // This query sits outside any try block, so an exception from the provider propagates to
        // getPendingUpdates.
        cursor = this.getResolver().query(ProfileUris.PROFILE_WISHLIST_URI, projection, "profileId=? AND markForDeletion=?",
                new String[] {String.valueOf(profileId), "0"}, null);
        if (cursor != null) {
            if (DebugConfig.enabled) Log.d(TAG, "buildWishList: got cursor with count = " + cursor.getCount());
            boolean moreItems = cursor.moveToFirst();

            for (; moreItems; moreItems = cursor.moveToNext()) {
                String ean = cursor.getString(0);
                if (DebugConfig.enabled) Log.d(TAG, "buildWishList: got ean = " + ean);
                if (wishList == null) {
                    wishList = GpbProfile.WishListV1.newBuilder();
                }
                wishList.addEan(ean);
            }

            cursor.close();
        } else
            Log.e(TAG, "null cursor for wishlist for profileId = " + profileId + " !!!!!!!!!!!!!!!!!!!!");
        return wishList;
    }

    /**
     * Builds the permissions row inserted for a new profile whose add carried no permissions. For
     * type 2 every column in permissionColumns is set to the string "false", so countKey ends at
     * 19. For any other type only useBrowser is set to "true" and the other columns are left to
     * the table. profileId is set in both cases.
     */
    private ContentValues getDefaultPermissionValues(long profileId, int profileType) {
        ContentValues defValues = new ContentValues();
        int countKey = 0;

        if (DebugConfig.enabled) Log.d(TAG, "getDefaultPermissionValues: creating for profileId = " + profileId);
        if (profileType == 2) {
            for (Object columnKey : permissionColumns.values()) {
                String key = (String) columnKey;
                defValues.put(key, "false");
                countKey++;
            }
            if (DebugConfig.enabled) Log.d(TAG, "getDefaultPermissionValues: assigned dependent defaults for count = " + countKey);
        } else {
            defValues.put("useBrowser", "true");
        }
        defValues.put("profileId", Long.valueOf(profileId));
        return defValues;
    }

    /**
     * Builds the preferences row for a new profile that came without preferences. Only type 2 gets
     * values: each preference column takes its entry from preferenceDefaults, e.g.
     * passwordProtectPurchase true and entitleBooks false. Rows for other types hold only
     * profileId.
     */
    private ContentValues getDefaultPreferencesValues(long profileId, int profileType) {
        int countKey = 0;
        ContentValues defValues = new ContentValues();

        if (DebugConfig.enabled) Log.d(TAG, "getDefaultPreferencesValues: creating for profileId = " + profileId);
        if (profileType == 2) {
            for (Object columnKey : preferenceColumns.values()) {
                String key = (String) columnKey;
                defValues.put(key, (Boolean) preferenceDefaults.get(key));
                countKey++;
            }
            if (DebugConfig.enabled) Log.d(TAG, "getDefaultPreferencesValues: assigned dependent defaults for count = " + countKey);
        }
        defValues.put("profileId", Long.valueOf(profileId));
        return defValues;
    }

    /**
     * Appends one row per incoming interest to the caller's list and returns that same list. Rows
     * from several profiles can therefore pile up in one ValuesBatch, and each row carries its own
     * profileId to tell them apart.
     */
    private ArrayList<ContentValues> getInterestValues(ArrayList<ContentValues> values, List<GpbProfile.InterestInfoTypeV1> listOfTypes, long profileId) {
        if (DebugConfig.enabled) Log.d(TAG, "getInterestValues called: profileId = " + profileId + " with list size = " + listOfTypes.size());
        for (GpbProfile.InterestInfoTypeV1 info : listOfTypes) {
            ContentValues nextItem = new ContentValues();
            nextItem.put("interestID", info.getId());
            nextItem.put("title", info.getTitle());
            nextItem.put("description", info.getDescription());
            nextItem.put("imageURL", info.getImageUrl());
            nextItem.put("profileId", Long.valueOf(profileId));
            values.add(nextItem);
        }
        return values;
    }

    /**
     * The three value helpers follow one pattern: look the key up in their table, create the
     * ContentValues on the first known key, and put the value under the column name. An unknown
     * key leaves the argument as it was, so a group made only of unknown keys stays null and
     * getProfileValues treats it as absent. Values stay strings; e.g. key profileType with value
     * "0" becomes type="0".
     */
    private ContentValues getProfileAttributeValue(ContentValues contentValues, String key, String value) {
        ContentValues rslt = contentValues;
        String colName = (String) baseColumns.get(key);
        if (colName != null) {
            if (contentValues == null) {
                rslt = new ContentValues();
            }
            rslt.put(colName, value);
        } else if (DebugConfig.enabled) {
            Log.d(TAG, "getProfileAttributeValue : got unknown info key = " + key + " ignoring");
        }
        return rslt;
    }

    /**
     * Same lookup as getProfileAttributeValue, but against permissionColumns; e.g. key
     * purchaseNews with "true" is stored as purchaseNP="true".
     */
    private ContentValues getProfilePermissionValue(ContentValues contentValues, String key, String value) {
        ContentValues rslt = contentValues;
        String colName = (String) permissionColumns.get(key);
        if (colName != null) {
            if (DebugConfig.enabled) Log.d(TAG, "getProfilePermissionValue : got unknown permission key = " + key + " column " + colName + " value " + value);
            if (contentValues == null) {
                rslt = new ContentValues();
            }
            rslt.put(colName, value);
        } else if (DebugConfig.enabled) {
            Log.d(TAG, "getProfilePermissionValue : got unknown permission key = " + key + " ignoring");
        }
        return rslt;
    }

    /**
     * Serves both profile preferences and, through getUserPrefValues, user preferences; e.g. key
     * avatar with "3" is stored as avatarId="3".
     */
    private ContentValues getProfilePreferencesValue(ContentValues contentValues, String key, String value) {
        ContentValues rslt = contentValues;
        String colName = (String) preferenceColumns.get(key);
        if (colName != null) {
            if (contentValues == null) {
                rslt = new ContentValues();
            }
            rslt.put(colName, value);
        } else if (DebugConfig.enabled) {
            Log.d(TAG, "getProfilePreferencesValue : got unknown preference key = " + key + " ignoring");
        }
        return rslt;
    }

    /**
     * Fills slot index of each ValuesBatch array; a group with no known keys leaves its slot null.
     * Each non-null group gets profileId, and attributes also get luid. Preferences are handled
     * before attributes are stored because a built-in avatar adds avatarLocalUrl to the attribute
     * values, creating them if no base attribute came in. In processIncomingAdds, the add counts
     * as successful only if the attribute values also hold a profile type.
     */
    private ValuesBatch getProfileValues(ValuesBatch vb, int index, List<GpbProfile.ProfileInfoTypeV1> listOfTypes, String luid, long profileId) {
        if (DebugConfig.enabled) Log.d(TAG, "getProfileValues called for profileId = " + profileId);

        int listSize = listOfTypes.size();

        if (listSize > 0) {
            if (DebugConfig.enabled) Log.d(TAG, "getProfileValues : info list size = " + listSize);
            ContentValues preferencesContentValues = null;
            ContentValues permissionsContentValues = null;
            ContentValues profileContentValues = null;

            for (int i = 0; i < listSize; i++) {
                GpbProfile.ProfileInfoTypeV1 info = (GpbProfile.ProfileInfoTypeV1) listOfTypes.get(i);
                if (DebugConfig.enabled) Log.d(TAG, "getProfileValues : got profile info type = "
                        + info.getType() + " key = " + info.getKey()
                        + " value = " + info.getValue());
                String type = info.getType();
                // Entries of any other type are skipped without a log line.
                if (type.equals("baseAttributes")) { //attributes
                    profileContentValues = getProfileAttributeValue(profileContentValues, info.getKey(), info.getValue());;
                } else if (type.equals("permissions")) {
                    permissionsContentValues = getProfilePermissionValue(permissionsContentValues, info.getKey(), info.getValue());
                } else if (type.equals("preferences") || type.equals("usageStats")) {
                    preferencesContentValues = getProfilePreferencesValue(preferencesContentValues, info.getKey(), info.getValue());
                }
            }

            if (permissionsContentValues != null) {
                permissionsContentValues.put("profileId", Long.valueOf(profileId));
                vb.permissionValues[index] = permissionsContentValues;
            }
            if (preferencesContentValues != null) {
                preferencesContentValues.put("profileId", Long.valueOf(profileId));
                vb.preferenceValues[index] = preferencesContentValues;
                // avatarId arrives as a string, and getAsInteger parses it, so "4" becomes 4. A
                // non-numeric value yields null, and no avatar URL is added.
                Integer avatarIdValue = preferencesContentValues.getAsInteger("avatarId");
                if (avatarIdValue != null) {
                    String builtInAvatarUri = ProfileManager.getBuiltInAvatarUri(avatarIdValue.intValue());
                    // An ID with no built-in avatar adds nothing to the attribute values.
                    if (builtInAvatarUri != null) {
                        profileContentValues = profileContentValues != null ? profileContentValues : new ContentValues();
                        profileContentValues.put("avatarLocalUrl", builtInAvatarUri);
                    }
                }
            }
            if (profileContentValues != null) {
                profileContentValues.put("profileId", Long.valueOf(profileId));
                profileContentValues.put("luid", luid);
                vb.attributeValues[index] = profileContentValues;
            }
        }
        return vb;
    }

    /**
     * Walks the userPreferences entries. For each one, the mapped column value is collected into a
     * local ContentValues and applyAutoArchivePreference writes AUTO_ARCHIVE to SharedPreferences.
     * The batch passed in is returned without changes, so its effect is that SharedPreferences
     * write.
     */
    private ValuesBatch getUserPrefValues(ValuesBatch vb, List<GpbProfile.UserPreferenceTypeV1> listOfTypes, long profileId) {
        Log.d(TAG, "getUserPrefValues called for profileId = " + profileId);

        int listSize = listOfTypes.size();

        if (listSize > 0) {
            Log.d(TAG, "getUserPrefValues : info list size = " + listSize);
            ContentValues userPrefContentValues = null;

            for (int i = 0; i < listSize; i++) {
                GpbProfile.UserPreferenceTypeV1 info = (GpbProfile.UserPreferenceTypeV1) listOfTypes.get(i);
                Log.d(TAG, "getUserPrefValues : got profile info type = "
                        + info.getType() + " key = " + info.getKey()
                        + " value = " + info.getValue());
                String type = info.getType();
                // Entries of any other type are ignored.
                if (type.equals("userPreferences")) {
                    userPrefContentValues = getProfilePreferencesValue(userPrefContentValues, info.getKey(), info.getValue());
                    applyAutoArchivePreference(info.getKey(),info.getValue());
                }
            }


        }
        return vb;
    }

    /**
     * Static, so it works with any ContentResolver. It returns the profileId of the first client
     * row with type 0. It returns 0 when there is no such row, when the cursor is null, or when
     * the query throws, since even Throwable is caught and logged.
     */
    public static long getPrimaryProfileId(ContentResolver cr) {
        long rslt = 0;

        Cursor cursor = null;
        try {
            if (DebugConfig.enabled) Log.d(TAG, "Profiles.CONTENT_URI_CLIENT  " + ProfileUris.CLIENT_URI);

            cursor = cr.query(ProfileUris.CLIENT_URI,
                    new String[]{"profileId"},
                    "type IN (0)", null, null);

            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                if (DebugConfig.enabled) Log.d(TAG, "getPrimaryProfileId : cursor count for primary profile = " + cursor.getCount());
                rslt = cursor.getLong(0);
            } else {
                if (DebugConfig.enabled) Log.d(TAG, "getPrimaryProfileId : cannot figure out profile id: cursor is null or count = 0 or moveToFirst failed");
            }
        } catch (Throwable ex) {
            Log.d(TAG, "getPrimaryProfileId: query for profiles failed" + ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (DebugConfig.enabled) Log.d(TAG, "getPrimaryProfileId : profileId = " + rslt);
        return rslt;
    }

    /**
     * Replaces the profile's interests: every existing row for profileId is deleted, then the
     * incoming rows are bulk-inserted. The two steps are separate provider calls, so a failed
     * insert leaves the deletion in place. An empty array leaves the profile with no interests and
     * returns 0, which processIncomingUpdates does not count.
     */
    private int updateInterestValues(long profileId, ContentValues[] interestValues) {
        ContentResolver resolver = this.getResolver();

        int deletedCount = resolver.delete(ProfileUris.PROFILE_INTERESTS_URI, "profileId=?", new String[]{String.valueOf(profileId)});
        if (DebugConfig.enabled) Log.d(TAG, "updateInterestValues: removed items for profileId = " + profileId + " deleted = " + deletedCount);

        ContentResolver cr = this.getResolver();
        int insertedCount = cr.bulkInsert(ProfileUris.PROFILE_INTERESTS_URI, interestValues);
        if (DebugConfig.enabled) Log.d(TAG, "updateInterestValues: inserted interest values = " + insertedCount);

        return insertedCount;
    }

    /**
     * Only the key AUTO_ARCHIVE has an effect. The value "1" stores true; any other value, null
     * included, stores false. apply() queues the write rather than blocking.
     */
    private void applyAutoArchivePreference(String key, String value) {
        if (key.equals("AUTO_ARCHIVE"))
        {
            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getContext());
            sh.edit().putBoolean("auto_archive_magazine_and_newspaper", "1".equals(value)).apply();
        }
    }

    /**
     * Reconciles the local wishlist with the cloud EAN list. First, active local rows
     * (markForDeletion 0) missing from the cloud list are deleted, and cloud EANs already held
     * locally leave the working set. Then the remaining cloud EANs are inserted, except those the
     * device has marked for deletion. Example: cloud {A,B,C}, local active {B,D}, marked {C}: D is
     * deleted, B stays, C is skipped, and only A is inserted, returning 1.
     */
    private int updateWishListValues(long profileId, List<String> wishListValues) {
        Log.d(TAG, "updateWishListValues : " + wishListValues);
        Cursor cursor = null;
        cursor = this.getResolver().query(
                ProfileUris.PROFILE_WISHLIST_URI, new String[]{"ean"}, "profileId=? AND markForDeletion=?",
                new String[]{String.valueOf(profileId), "0"}, null);

        // Duplicate EANs in the cloud list collapse here, so each is inserted at most once.
        Set<String> listFromCloud = new HashSet<String>(wishListValues);
        Set<String> listOfMissingWishlistEans = new HashSet<String>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Get all phone eans.
                int columnIdxEan = cursor.getColumnIndex("ean");

                do {
                    String ean = cursor.getString(columnIdxEan);

                    // Maintain a differential list of Eans that does not exist in cloud
                    if (!listFromCloud.remove(ean)) {
                        listOfMissingWishlistEans.add(ean);
                    }
                }
                while (cursor.moveToNext());
            }
        }

        Log.d(TAG, "listOfMissingWishlistEans : " + listFromCloud);
        Log.d(TAG, "listOfLocalWishlistEanMissingInCloud : " + listOfMissingWishlistEans);

        if (cursor != null) {
            cursor.close();
        }

        // Builds one ? per EAN to delete, e.g. three EANs give "?,?,?". The EANs themselves go in
        // whereArgs, while profileId is written straight into the where text.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < listOfMissingWishlistEans.size(); i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String where = "ean" + " IN (" + placeholders + ")"
                + " AND profileId" + " = " + profileId;
        String[] whereArgs = listOfMissingWishlistEans.toArray(new String[0]);

        // Remove all wishlist items from phone where EAN does not exist in cloud
        int deletedCount = this.getResolver().delete(ProfileUris.PROFILE_WISHLIST_URI, where, whereArgs);
        if (deletedCount > 0)
        Log.d(TAG, "Removed Eans Size: " + deletedCount);

        // Bulk insert the cloud eans that are not marked for deletion on the phone
        {
            cursor = null;
            cursor = this.getResolver().query(
                    ProfileUris.PROFILE_WISHLIST_URI, new String[]{"ean"}, "profileId=? AND markForDeletion=?",
                    new String[]{String.valueOf(profileId), "1"}, null);

            // Starts from the cloud EANs with no active local row and removes those the device has
            // flagged for deletion, so no active row is added for an EAN the device has flagged.
            Set<String> markedForDeletion = new HashSet<String>(listFromCloud);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Get all phone eans.
                    int columnIdxEan = cursor.getColumnIndex("ean");

                    do {
                        String ean = cursor.getString(columnIdxEan);

                        // Skip Eans that are marked for deletion on the phone
                        markedForDeletion.remove(ean);

                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            int wishListCount = markedForDeletion.size();
            // Returns 0 when nothing is left to insert, even if rows were deleted above, so a
            // change that only deletes does not add to totalUpate in processIncomingUpdates.
            if (wishListCount == 0) {
                Log.d(TAG, "incoming wishlist is empty");
                return 0;
            }

            Log.d(TAG, "Size: " + wishListCount);

            ContentValues wishListValueArray[] = new ContentValues[wishListCount];


            int index = 0;
            for (String targetEan : markedForDeletion) {

                ContentValues targetWishListContent = new ContentValues();
                if (DebugConfig.enabled)
                    Log.d(TAG, "updateWishListValues to add ean = " + targetEan);
                targetWishListContent.put("ean", targetEan);
                targetWishListContent.put("profileId", Long.valueOf(profileId));
                // Inserted rows are active, with markForDeletion 0.
                targetWishListContent.put("markForDeletion", Integer.valueOf(0));
                wishListValueArray[index] = targetWishListContent;
                index++;
            }

            int insertedCount = this.getResolver().bulkInsert(ProfileUris.PROFILE_WISHLIST_URI, wishListValueArray);
            Log.d(TAG, "storeWishListValues: inserted wish list eans = " + insertedCount);
            return insertedCount;
        }
    }

    /**
     * Conflicting items go through the same path as incoming updates, so the item data overwrites
     * the local rows for that profile.
     */
    @Override
    protected boolean processConflicts(List<SyncGPB.SyncItem> items, boolean hasMore) {
        return this.processIncomingUpdates(items, hasMore);
    }

    /**
     * Deletes each profile named by an incoming item. The current profile is loaded first, falling
     * back to the master profile if loading throws. When an item's luid equals the current
     * profile's ID, the app switches to the master profile before the row is removed. Each
     * deletion resets the profile on the host, then deletes the rows matching the luid through
     * SYNC_IN_URI. Per-item failures are only logged.
     */
    @Override
    protected boolean processIncomingDeletes2(List<SyncGPB.SyncItem> items, boolean continuationRequired) {
        if (DebugConfig.enabled) Log.d(TAG, items.size() + " deleted items to process");

        SyncHost syncManager = this.getHost();
        ContentResolver cr = this.getResolver();
        Context context = this.getContext();

        if ((cr == null) || (syncManager == null) || (context == null)) {
            Log.e(TAG, "processIncomingDeletes: cr = " + cr + " syncManager = " + syncManager +
                    " context = " + context + " - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }

        ProfileManager curProfile;
        try {
            // Grab Current Profile
            curProfile = ProfileManager.loadCurrentProfile(this.getContext());
        } catch (Exception ex) {
            curProfile = ProfileManager.loadMasterProfile(this.getContext());
        }

        // The luid of each item is compared with the current profile's ID in text form, e.g. luid
        // "7" matches profile 7.
        String currProfileLuid = String.valueOf(curProfile.getProfileId());
        long primaryProfId = curProfile.getProfileId();
        long totalDeleted = 0;

        for (SyncGPB.SyncItem item : items) {
            String luid = item.getLuid();
            long profileId = item.getProfileId();

            // Current Profile being deleted, must switch off before deleting.
            if (currProfileLuid.equals(luid)) {
                if (DebugConfig.enabled)
                    Log.d(TAG, "processIncomingDeletes: Current profile is being deleted, switch to primary profile");
                // Switch to primary profile before deleting.
                ProfileManager primaryProfile = ProfileManager.loadMasterProfile(this.getContext());
                ProfileHelper.switchProfileWithData(this.getContext(), primaryProfile.getProfileId(), primaryProfile);
            }

            if (DebugConfig.enabled)
                Log.d(TAG, "processIncomingDeletes: deleting profile, luid = "
                        + luid + ", profile ID = " + profileId);

            // A non-positive profile ID from the cloud is replaced by the luid parsed as a number,
            // e.g. profileId 0 with luid "42" becomes 42. If the luid is not numeric, the error is
            // logged and resetProfile receives the original ID.
            if (profileId <= 0) {
                Log.w(TAG, "processIncomingDeletes: Invalid profile ID from cloud, ID = " + profileId);
                Log.i(TAG, "processIncomingDeletes: Replace profileId to luid = " + luid);
                try {
                    profileId = Integer.parseInt(luid);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "processIncomingDeletes", e);
                }
            }

            syncManager.resetProfile(profileId);

            // Delete the profile by its luid.
            if (cr.delete(ProfileUris.SYNC_IN_URI, "luid=?", new String[]{String.valueOf(luid)}) <= 0) {
                Log.e(TAG, "processIncomingDeletes: Could not delete profile for luid = " + luid);
            } else {
                if (DebugConfig.enabled)
                    Log.d(TAG, "Deleted profile, luid = " + luid + " profile ID = " + profileId);
                totalDeleted = totalDeleted + 1;
            }
        }

        // The category call runs only when at least one row was actually deleted.
        if (totalDeleted > 0) {
            if (DebugConfig.enabled)
                Log.d(TAG, "processIncomingDeletes: No. rows deleted: " + totalDeleted);

            // Done processing profiles we can now mark the category as synced
            this.getHost().isCategoryEnabled(SyncGPB.SyncCategoryType.USERPROFILES.getNumber());
        }

        return true;
    }

    /**
     * Applies each incoming item to existing rows by profileId. A one-slot ValuesBatch is filled
     * from the profile info, then permissions, preferences, interests, wishlist and attributes are
     * written in that order, each with its own provider call. totalUpate counts successful writes,
     * not items, so one item can add up to five. E.g. an item whose permissions and attributes
     * update but whose preferences match no row adds 2 and reports one UPDATE error for its luid.
     * A message that fails to parse is reported and skipped; other exceptions are not caught here.
     */
    @Override
    protected boolean processIncomingUpdates(List<SyncGPB.SyncItem> items, boolean continuationRequired) {
        if (DebugConfig.enabled) Log.d(TAG, " ProfileSyncAdapter.processIncomingUpdates " + items.size() + " updated items to process");

        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "processIncomingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }

        GpbProfile.AccountProfileV1 profile;
        long totalUpate = 0;
        Iterator<SyncGPB.SyncItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SyncGPB.SyncItem item = (SyncGPB.SyncItem) iterator.next();

            String luid = item.getLuid();
            if (DebugConfig.enabled) Log.d(TAG, "updating item with luid: " + luid);
            try {
                profile = GpbProfile.AccountProfileV1.parseFrom(item.getData());
                long profileId = profile.getProfileid();
                luid = item.getLuid();
                if (DebugConfig.enabled) Log.d(TAG, "updating item with luid: " + luid + " profileId = " + profileId);
                // A fresh batch for each item, with one slot, because each item is fully written
                // before the next is parsed.
                ValuesBatch vb = new ValuesBatch(1);

                if (profile.hasProfileInfo()) {
                    GpbProfile.AccountProfileInfoV1 info = profile.getProfileInfo();
                    int infoCount = info.getProfileInfoTypeCount();
                    if (infoCount > 0) {
                        if (DebugConfig.enabled) Log.d(TAG, "item has ProfileInfoTypeCount = " + info.getProfileInfoTypeCount());
                        List<GpbProfile.ProfileInfoTypeV1> listOfTypes = info.getProfileInfoTypeList();
                        vb = getProfileValues(vb, 0, listOfTypes, luid, profileId);

                        if (vb.permissionValues[0] == null) {
                            if (DebugConfig.enabled) Log.d(TAG, "Profile did not contain permissions to update");
                        } else {
                            Log.e(TAG, "Updating permissions");

                            int numUpdated = cr.update(ProfileUris.PROFILE_PERMISSIONS_URI, vb.permissionValues[0], "profileId=?",
                                    new String[]{String.valueOf(profileId)});

                            //Update Browser Entitlements
                            if (vb.permissionValues[0] != null && vb.permissionValues[0].containsKey("useBrowser")) {
                                String permValueID = vb.permissionValues[0].getAsString("useBrowser");
                                int enabledBrowserUse = ("1".equalsIgnoreCase(permValueID) || "true".equalsIgnoreCase(permValueID)) ? 1 : 0;

                                if (DebugConfig.enabled) Log.d(TAG, "updating browser entitlements ");
                                try {
                                    String chromeEan = "com.android.chrome/com.google.android.apps.chrome.Main";
                                    EntitlementSyncAdapter.updateEntitlementsForEan(cr, profileId, chromeEan, enabledBrowserUse);
                                    String nookPhoenixEan = "-1008";
                                    EntitlementSyncAdapter.updateEntitlementsForEan(cr, profileId, nookPhoenixEan, enabledBrowserUse);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                if (DebugConfig.enabled) Log.d(TAG, "Permissions does not contain useBrowser");
                            }
                            // The update count is checked after the entitlement step, so
                            // entitlements change even when no permissions row matched profileId.
                            if (numUpdated <= 0) {
                                Log.e(TAG, "Update of profile permissions failed !!!!!!!!!!!");
                                reportLuidError(luid, SyncGPB.SyncAction.UPDATE);
                            } else {
                                totalUpate = totalUpate + 1;
                            }
                        }
                        // handle preference
                        if (vb.preferenceValues[0] == null) {
                            if (DebugConfig.enabled) Log.d(TAG, "Profile did not contain permissions to update");
                        } else {
                            int numUpdated = cr.update(ProfileUris.PROFILE_PREFS_URI, vb.preferenceValues[0], "profileId=?",
                                    new String[]{String.valueOf(profileId)});

                            // Update the avatar url when an avatar id is present.
                            if (vb.preferenceValues[0].containsKey("avatarId")) {
                                Integer avatarId = vb.preferenceValues[0].getAsInteger("avatarId");
                                Log.d(TAG, "Updating avatar id to " + avatarId);
                                if (avatarId != null) {
                                    if (vb.attributeValues[0] == null) {
                                        vb.attributeValues[0] = new ContentValues();
                                    }
                                    vb.attributeValues[0].put("avatarLocalUrl", ProfileManager.getBuiltInAvatarUri(avatarId.intValue()));
                                }
                            }

                            if (numUpdated <= 0) {
                                Log.e(TAG, "Update of profile preferences failed !!!!!!!!!!!");
                                reportLuidError(luid, SyncGPB.SyncAction.UPDATE);
                            } else {
                                totalUpate = totalUpate + 1;
                                if (DebugConfig.enabled) Log.d(TAG, "updated " + vb.preferenceValues[0].size() + " preferences");
                            }
                        }
                    }
                } else {
                    if (DebugConfig.enabled) Log.d(TAG, "processIncomingUpdates: AccountProfileV1 has no profile info - nothing to update for attributes, preferences & permissions");
                }
                //Process User Preference Info
                if (profile.hasUserPreferenceInfo())
                {
                    GpbProfile.UserPreferenceInfoV1 info = profile.getUserPreferenceInfo();
                    // Only the SharedPreferences write done by getUserPrefValues results from this
                    // block; it adds nothing to totalUpate.
                    if (info.getUserPreferenceTypeCount() > 0){
                        List<GpbProfile.UserPreferenceTypeV1> listOfUserPrefTypes = info.getUserPreferenceTypeList();
                        vb = getUserPrefValues(vb, listOfUserPrefTypes, profileId);
                    }
                }

                // Handle Interests
                if (profile.hasProfileInterest()) {
                    if (DebugConfig.enabled) Log.d(TAG, "processIncomingUpdates: calling getInterestValues for profileId = " + profileId);
                    vb.interestValues = getInterestValues(vb.interestValues, profile.getProfileInterest().getInterestInfoTypeList(), profileId);
                    if (DebugConfig.enabled) Log.d(TAG, "got interestValues.size() = " + vb.interestValues.size() + " for profileId = " + profileId);
                    // Copies the list into the array bulkInsert takes. The batch is new for this
                    // item, so the list holds only this profile's interests.
                    int interestCount = vb.interestValues.size();
                    ContentValues interestValueArray[] = new ContentValues[interestCount];
                    int index = 0;
                    // copy the interest values into an array
                    while (index < interestCount) {
                        interestValueArray[index] = (ContentValues) vb.interestValues.get(index);
                        index++;
                    }

                    // update the interests in the table
                    if (this.updateInterestValues(profileId, interestValueArray) > 0) {
                        totalUpate = totalUpate + 1;
                    }
                }

                // Handle wishlist
                if (profile.hasWishList()) {
                    Log.d(TAG, "processIncomingUpdates: wishList size = " +
                            profile.getWishList().getEanCount() + " for profileId = " + profileId);

                    // Counted only when at least one EAN was inserted.
                    if (this.updateWishListValues(profileId, profile.getWishList().getEanList()) > 0) {
                        totalUpate = totalUpate + 1;
                    }
                }


                // The attributes update runs for every parsed item. With nothing to set, an empty
                // ContentValues is passed, and the update's result still decides whether an UPDATE
                // error is reported.
                if (vb.attributeValues[0] == null) {
                    vb.attributeValues[0] = new ContentValues();
                }

                //Update Profile Values
                int numUpdated = cr.update(ProfileUris.SYNC_IN_URI, vb.attributeValues[0], "profileId=?",
                        new String[]{String.valueOf(profileId)});
                if (numUpdated <= 0) {
                    Log.e(TAG, "Update of profile attributes failed !!!!!!!!!!!");
                    reportLuidError(luid, SyncGPB.SyncAction.UPDATE);
                } else {
                    totalUpate = totalUpate + 1;
                    if (DebugConfig.enabled) Log.d(TAG, "updated " + vb.attributeValues[0].size() + " attributes");
                }

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                reportLuidError(luid, SyncGPB.SyncAction.UPDATE);
            }
        }

        // The category call is made once per batch, and only when some write succeeded.
        if (totalUpate > 0) {
            if (DebugConfig.enabled) Log.d(TAG, "processIncomingUpdates: updated = " + totalUpate + " so setting category synced");
            this.getHost().isCategoryEnabled(SyncGPB.SyncCategoryType.USERPROFILES.getNumber());
        }

        return true;
    }

    /**
     * Only checks the resolver and logs when it is missing; no sync work starts here.
     */
    @Override
    public void performSync() {
        if (this.getResolver() == null) {
            Log.e(TAG, "removeAllLocalData:  CR is null - ABORTING !!!!!!!!!!!!!!!");
        }
    }

    /**
     * Copies the video position rows (ean and fulfillment EAN) of the host's current profile to
     * anotherProfileId. The cursor starts before the first row, so moveToNext alone visits every
     * row, the first included. index counts the rows built and is passed to insertVideoPositions.
     * With count 0 nothing is inserted, and a null cursor does nothing.
     */
    public void createVPValuesForProfile(long anotherProfileId) {
        Cursor cursor = this.getResolver().query(
                SyncUris.VIDEO_POSITION_URI, new String[]{"ean", "fullfillment_ean"}, "profileId=?",
                new String[]{String.valueOf(this.getHost().getProfileId())}, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (DebugConfig.enabled) Log.d(TAG, "createVPValuesForProfile: query for VP of primary profile returned cursor with count = " + count);
            // Next free slot in the array
            int index = 0;

            if (count > 0) {
                ContentValues[] videoPositionValues = new ContentValues[count];

                // Copy each position of the primary profile to the other profile
                while (cursor.moveToNext()) {
                    String ean = cursor.getString(0);
                    String ffEan = cursor.getString(1);

                    ContentValues targetPositionContent = BaseSyncAdapter.buildPositionValues(ean, anotherProfileId, ffEan);
                    videoPositionValues[index] = targetPositionContent;
                    index++;
                }
                BaseSyncAdapter.insertVideoPositions(this.getResolver(), videoPositionValues, index);
            }
            cursor.close();
        }
    }

    /**
     * This adapter supplies no outgoing adds and always returns null.
     */
    @Override
    public List<SyncGPB.SyncItem.Builder> getPendingAdds() {
        return null;
    }


    /**
     * Returns one item per row of the outgoing-deletes view, carrying only the luid. Returns null,
     * not an empty list, when the resolver or cursor is null or there are no rows. A query
     * exception is logged and ends in the null-cursor return.
     */
    @Override
    public List<SyncGPB.SyncItem.Builder> getPendingDeletes() {
        List<SyncGPB.SyncItem.Builder> builders;

        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "gatherOutgoingDeletes:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return null;
        }
        if (DebugConfig.enabled) Log.d(TAG, "gatherOutgoingDeletes called");

        Cursor c = null;
        try {
            // Query profile table for upload
            c = this.getResolver().query(ProfileUris.SYNC_OUT_DELETES_URI, new String[]{"luid"}, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "## gatherOutgoingUpdates() failed for profiles", e);
        }

        if (c == null) {
            return null;
        }

        int count = c.getCount();
        // Counted before the empty check, and again in getPendingUpdates, so profileCount adds up
        // the rows of both outgoing queries.
        AnalyticsManager.getSyncedData().profileCount += count;

        if (count == 0) {
            c.close();
            if (DebugConfig.enabled) Log.d(TAG, "gatherOutgoingDeletes - no items to be deleted");
            return null;
        }

        boolean moreItems = c.moveToFirst();
        builders = new ArrayList<SyncGPB.SyncItem.Builder>(c.getCount());
        int index = 0;
        while (index < count && moreItems) {
            if (DebugConfig.enabled) {
                Log.d(TAG, "gatherOutgoingDeletes: gotItem: count = " + count + " index = " + index);
            }
            builders.add(SyncGPB.SyncItem.newBuilder().setLuid(c.getString(0)));
            moreItems = c.moveToNext();
            index++;
        }
        c.close();

        if (DebugConfig.enabled) {
            Log.d(TAG, "gatherOutgoingDeletes: items size = " + builders.size());
        }

        return builders;
    }

    /**
     * Writes the inherited verbose flag that isEnabled returns.
     */
    public void setPendingSync(boolean isEnable) {
        verbose = isEnable;
    }

    /**
     * Builds one outgoing item per row of the outgoing-updates view: the row's luid plus an
     * AccountProfileV1 serialized to bytes. Each message carries the profile info, interests, the
     * device-wide auto-archive preference and, when non-empty, the wishlist, so every row costs
     * several extra queries. The list is created on the first row, and null is returned when the
     * cursor is null or empty. The row count is added to the analytics profile count.
     */
    @Override
    public List<SyncGPB.SyncItem.Builder> getPendingUpdates() {
        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "gatherOutgoingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return null;
        }
        if (DebugConfig.enabled) Log.d(TAG, "gatherOutgoingUpdates called");

        ArrayList<SyncGPB.SyncItem.Builder> builders = null;
        Cursor c = null;
        try {
            // A null projection returns every column, which buildProfileInfo needs because it
            // reads the base columns by name from this cursor.
            c = this.getResolver().query(ProfileUris.SYNC_OUT_UPDATES_URI, null, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "## gatherOutgoingUpdates() failed for profiles", e);
        }
        if (c == null) {
            Log.e(TAG, "gatherOutgoingUpdates: cursor for CONTENT_URI is null - no items to update !!!!!!!!!!!!!!!!!!!");
            return null;
        }

        int count = c.getCount();
        AnalyticsManager.getSyncedData().profileCount += count;

        if (count == 0) {
            if (DebugConfig.enabled) Log.d(TAG, "gatherOutgoingUpdates: cursor count for Profiles.CONTENT_URI = 0");
            c.close();
            return null;
        }

        boolean moreItems = c.moveToFirst();
        int index = 0;
        while (index < count && moreItems) {

            if (DebugConfig.enabled) { Log.d(TAG, "gatherOutgoingUpdates: gotItem: count = " + count + " index = " + index); }
            // The row's profileId goes into the message and also keys every per-profile query
            // below.
            long profileId = c.getLong(c.getColumnIndex("profileId"));
            String luid = c.getString(c.getColumnIndex("luid"));
            GpbProfile.AccountProfileV1.Builder accountProfile = GpbProfile.AccountProfileV1.newBuilder();
            accountProfile.setProfileid(profileId);

            if (DebugConfig.enabled) {
                Log.d(TAG, "gatherOutgoingUpdates: found item with luid = " + luid + " profileId = " + profileId);
            }

            // Build Profile Info Value
            accountProfile.setProfileInfo(buildProfileInfo(c, profileId));

            // Build Profile Interests
            GpbProfile.AccountProfileInterestInfoV1.Builder profileInterests = buildProfileInterests(profileId);
            if (profileInterests != null) {
                accountProfile.setProfileInterest(profileInterests);
            }

            // Build Profile User Preferences
            GpbProfile.UserPreferenceInfoV1.Builder userPreferenceInfo = buildUserPreferenceInfo();
            if (userPreferenceInfo != null) {
                accountProfile.setUserPreferenceInfo(userPreferenceInfo);
            }

            GpbProfile.WishListV1.Builder wishList = buildWishList(profileId);
            if (wishList != null) {
                accountProfile.setWishList(wishList);
            }

            if (DebugConfig.enabled) { Log.d(TAG, "gatherOutgoingUpdates: adding sync item for profile with profileId = " + profileId); }

            // Add a profile item
            if (builders == null) {
                builders = new ArrayList<SyncGPB.SyncItem.Builder>();
            }
            builders.add(SyncGPB.SyncItem.newBuilder().setLuid(luid).setData(accountProfile.build().toByteString()));
            moreItems = c.moveToNext();
            index++;
        }
        c.close();
        return builders;
    }

    @Override
    protected Uri getAckUri() {
        // processAckedLuids deletes through this same URI.
        return ProfileUris.SYNC_ACK_URI;
    }

    /**
     * Inserts new profiles in two phases. First, each item is parsed into slot
     * accountProfilesFound of one shared ValuesBatch and is accepted only when its attribute
     * values hold a type; missing permissions or preferences are then filled with type-based
     * defaults. Second, if any item was accepted, the tables are written in this order:
     * preferences, permissions, interests, wishlist, and attributes last. Rejected items get an
     * ADD error and free their slot for the next item.
     */
    @Override
    protected boolean processIncomingAdds(List<SyncGPB.SyncItem> items, boolean continuationRequired) {
        if (DebugConfig.enabled) Log.d(TAG, items.size() + " added items to process...continuationRequired = " + continuationRequired);
        boolean isAddSuccess;
        long profileId;
        GpbProfile.AccountProfileV1 profile;
        SyncHost syncManager = this.getHost();
        int accountProfilesFound = 0;
        // Arrays sized for the case where every item is accepted; only the first
        // accountProfilesFound slots reach the tables.
        int requiedAccountProfiles = items.size();
        ValuesBatch vb = new ValuesBatch(requiedAccountProfiles);

        Iterator<SyncGPB.SyncItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SyncGPB.SyncItem item = (SyncGPB.SyncItem) iterator.next();
            String luid = item.getLuid();
            isAddSuccess = false;
            try {
                profile = GpbProfile.AccountProfileV1.parseFrom(item.getData());

                profileId = profile.getProfileid();

                // Runs for each item that parses, before the item is checked, so a rejected item
                // still has its profile cleared on the host.
                syncManager.clearProfile(profileId);

                if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: guid = " + item.getGuid() + " luid = " + luid + " profileId = " + profileId);

                if (profile.hasProfileInfo()) {
                    GpbProfile.AccountProfileInfoV1 info = profile.getProfileInfo();
                    if (info.getProfileInfoTypeCount() > 0) {
                        // Writes into the next free slot. E.g. with items A, B, C where B is
                        // rejected: A fills slot 0, B's slot 1 is cleared below, and C refills
                        // slot 1, leaving two slots to insert.
                        vb = getProfileValues(vb, accountProfilesFound, info.getProfileInfoTypeList(), luid, profileId);
                        // The type is parsed from a string such as "2"; a missing or non-numeric
                        // value rejects the add.
                        if (vb.attributeValues[accountProfilesFound] != null
                                && vb.attributeValues[accountProfilesFound].getAsInteger("type") != null)
                            isAddSuccess = true;
                        else {
                            Log.e(TAG, "processIncomingAdds: AccountProfileV1 has no profile attributes !!!!!!!!!!!!!");
                        }
                    }
                    else {
                        Log.e(TAG, "processIncomingAdds: AccountProfileV1 has no profile info !!!!!!!!!!!!!");
                    }
                } else {
                    Log.e(TAG, "processIncomingAdds: AccountProfileV1 has no profile !!!!!!!!!!!!!");
                }

                // Runs for every parsed item, accepted or not, because it sits outside the
                // isAddSuccess check.
                if (profile.hasUserPreferenceInfo())
                {
                    GpbProfile.UserPreferenceInfoV1 info = profile.getUserPreferenceInfo();
                    if (info.getUserPreferenceTypeCount() > 0){
                        List<GpbProfile.UserPreferenceTypeV1> listOfUserPrefTypes = info.getUserPreferenceTypeList();
                        vb = getUserPrefValues(vb, listOfUserPrefTypes, profileId);
                    }
                }
                if (isAddSuccess) {
                    // Unboxing cannot meet null here, because acceptance required a type.
                    int profileType = vb.attributeValues[accountProfilesFound].getAsInteger("type");
                    // For type 0, the profile ID and type are recorded as analytics properties.
                    if(profileType == 0){
                        if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: Sending Video Authorize intent since Primary Profile has been created");
                        AnalyticsManager.setPropertyProfileIDANDProfileType(NookApplication.getContext(), profileId, profileType);
                    }

                    if (vb.permissionValues[accountProfilesFound] == null) {
                        if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: AccountProfileV1 has no profile permissions values for profileId = " + profileId + " - assigning defaults for type = " + profileType);
                        vb.permissionValues[accountProfilesFound] = getDefaultPermissionValues(profileId, profileType);
                    }

                    if (vb.preferenceValues[accountProfilesFound] == null) {
                        if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: AccountProfileV1 has no profile preference values for profileId = " + profileId + " - assigning defaults for type = " + profileType);
                        vb.preferenceValues[accountProfilesFound] = getDefaultPreferencesValues(profileId, profileType);
                    }

                    // avatarId parses when preferences came from the message as a string; with
                    // defaults it is absent, or not a number for type 2. A null or 0 result stores
                    // the type-based URI from getAvatarUri.
                    Integer avatarId = vb.preferenceValues[accountProfilesFound].getAsInteger("avatarId");
                    Log.d(TAG, "processIncomingAdds: avatarId = " + avatarId + " for profileId = " + profileId);
                    if (avatarId == null || avatarId.intValue() == 0) {
                        vb.attributeValues[accountProfilesFound].put("avatarLocalUrl", ProfileManager.getAvatarUri(profileType));
                    }

                    // Interest and wishlist rows are collected only for accepted items, so a
                    // rejected item's lists never reach the tables.
                    if (profile.hasProfileInterest()) {
                        if (DebugConfig.enabled) { Log.d(TAG, "processIncomingAdds: calling getInterestValues for profileId = " + profileId); }
                        vb.interestValues = getInterestValues(vb.interestValues, profile.getProfileInterest().getInterestInfoTypeList(), profileId);
                        if (DebugConfig.enabled) Log.d(TAG, "got interestValues.size() = " + vb.interestValues.size() + " for profileId = " + profileId);
                    }
                    else {
                        if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: profile.hasProfileInterest - no interests were received for profile");
                    }

                    if (profile.hasWishList()) {
                        for (String ean : profile.getWishList().getEanList()) {
                            ContentValues nextItem = new ContentValues();
                            if (DebugConfig.enabled)
                                Log.d(TAG, "processIncomingAdds: wishlist to add ean = " + ean);
                            nextItem.put("ean", ean);
                            nextItem.put("profileId", Long.valueOf(profileId));
                            nextItem.put("markForDeletion", Integer.valueOf(0));
                            vb.wishListValues.add(nextItem);
                        }
                        if (DebugConfig.enabled)
                            Log.d(TAG, "processIncomingAdds: wishlist count = "
                                    + vb.wishListValues.size() + " for profileId = " + profileId);
                    }

                    // Do not create these entitlements when this is a dependent profile.
                    if (profileType != 2) {
                        if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: creating entitlements for bundled apps & shop & chrome");
                        // The last argument is true only for type 0.
                        EntitlementSyncAdapter.createEntitlementsForBundledProducts(syncManager, getResolver(), profileId, profileType == 0);
                        EntitlementSyncAdapter.createEntitlementsForShopProfile(syncManager, getResolver(), profileId);
                    } else {
                        if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: not creating entitlements for bundled apps & shop as profile type is dependent");
                    }
                    // viewSideloaded is read as a string. When the column is unset, as with the
                    // defaults for types other than 2, null is passed.
                    EntitlementSyncAdapter.setEntitlementFlag(profileId, vb.permissionValues[accountProfilesFound].getAsString("viewSideloaded"));
                    EntitlementSyncAdapter.createEntitlementsForLibraryProfile(syncManager, getResolver(), profileId);
                }

            } catch (InvalidProtocolBufferException e) {
                if (DebugConfig.enabled) Log.e(TAG, "processIncomingAdds caught exception when parsing AccountProfileV1", e);
                e.printStackTrace();
            }

            // accountProfilesFound does not advance, so the next accepted item reuses this slot.
            // Without clearing, a group left by the rejected item would be kept whenever the next
            // item lacks that group, and its defaults would not be applied.
            if (!isAddSuccess) {
                Log.e(TAG, "processIncomingAdds: profile will not be added for luid = " + luid + "!!!!!!!!!!!!!!!");
                reportLuidError(item.getLuid(), SyncGPB.SyncAction.ADD);
                vb.attributeValues[accountProfilesFound] = null;
                vb.permissionValues[accountProfilesFound] = null;
                vb.preferenceValues[accountProfilesFound] = null;
            } else {
                accountProfilesFound++;
            }
        }

        if (accountProfilesFound > 0) {
            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: going to insert preferencesValues for " + vb.preferenceValues.length);
            // Arrays.copyOf trims to the accepted slots, so none of the unused trailing nulls
            // reach bulkInsert.
            int insertedPreferenceCount = this.getResolver().bulkInsert(ProfileUris.PROFILE_PREFS_URI, Arrays.copyOf(vb.preferenceValues, accountProfilesFound));
            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds inserted = " + insertedPreferenceCount + " preferencesValues");

            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: going to insert permissionValues for " + vb.permissionValues.length);
            int insertedPermissionCount = this.getResolver().bulkInsert(ProfileUris.PROFILE_PERMISSIONS_URI, Arrays.copyOf(vb.permissionValues, accountProfilesFound));
            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds inserted = " + insertedPermissionCount + " permissionValues");

            // totalAttInsert sums rows written across all tables; it only decides whether the
            // category call runs.
            int totalAttInsert = insertedPermissionCount + insertedPreferenceCount;

            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: going to insert interestValues: size = " + vb.interestValues.size());
            int interestCount = vb.interestValues.size();
            Uri uri = null;
            int insertedInterestCount = 0;
            int index = 0;

            // insert the interests if any
            while (index < interestCount) {
                uri = null;
                if (vb.interestValues.get(index) != null) {
                    try {
                        uri = this.getResolver().insert(ProfileUris.PROFILE_INTERESTS_URI, (ContentValues) vb.interestValues.get(index));
                    } catch (Throwable ex) {
                        Log.e(TAG, "processIncomingAdds:  caught exception during insert of interests", ex);
                    }
                    if (uri == null) {
                        // Insert failed, report it to the sync manager.
                        String luid = ((ContentValues) vb.interestValues.get(index)).getAsString("profileId");
                        Log.e(TAG, "processIncomingAdds:  insert of interests returned null uri for luid (profileId)=" + luid + " !!!!!!!!!!!!!!!");
                        reportLuidError(luid, SyncGPB.SyncAction.ADD);
                    } else {
                        insertedInterestCount++;
                    }
                }
                index++;
            }


            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: inserted interestValues size = " + insertedInterestCount);
            totalAttInsert = totalAttInsert + insertedInterestCount;

            // Insert wishlist if any
            if (DebugConfig.enabled) Log.e(TAG, "processIncomingAdds: going to insert wishlistValues: size = " + vb.wishListValues.size());
            int insertedWishlist = 0;
            if (vb.wishListValues.size() > 0) {
                int wishListCount = vb.wishListValues.size();
                index = 0;
                uri = null;
                // insert the wishlist items
                while (index < wishListCount) {
                    if (vb.wishListValues.get(index) != null) {
                        try {
                            uri = this.getResolver().insert(ProfileUris.PROFILE_WISHLIST_URI, (ContentValues) vb.wishListValues.get(index));
                        } catch (Throwable ex) {
                            Log.e(TAG, "processIncomingAdds:  caught exception during insert of wishlist items", ex);
                            uri = null;
                        }
                        if (uri == null) {
                            // Insert failed, report it to the sync manager.
                            String failedProfileId = ((ContentValues) vb.wishListValues.get(index)).getAsString("profileId");
                            Log.e(TAG, "processIncomingAdds:  insert of wishlist items returned null uri for profileId=" + failedProfileId + " !!!!!!!!!!!!!!!");
                            reportLuidError(failedProfileId, SyncGPB.SyncAction.ADD);
                        } else {
                            insertedWishlist++;
                        }
                    }
                    index++;
                }
            }
            totalAttInsert = totalAttInsert + insertedWishlist;

            // insert the profiles into the database
            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: going to insert attributeValues for " + vb.attributeValues.length);
            // Attributes are inserted after the permissions, preferences, interests and wishlist
            // rows of the same profiles already exist.
            int insertedAttributeCount = this.getResolver().bulkInsert(ProfileUris.SYNC_IN_URI, Arrays.copyOf(vb.attributeValues, accountProfilesFound));

            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds inserted = " + insertedAttributeCount + " attributeValues");

            totalAttInsert = totalAttInsert + insertedAttributeCount;

            if (DebugConfig.enabled) Log.d(TAG, "processIncomingAdds: inserted size = " + insertedAttributeCount);

            if (totalAttInsert > 0) {
                if (DebugConfig.enabled)
                    Log.d(TAG, "processIncomingAdds: inserted (att, pref, perm) = " + totalAttInsert + " so setting category synced");

                // Done processing profiles we can now mark the category as synced
                this.getHost().isCategoryEnabled(SyncGPB.SyncCategoryType.USERPROFILES.getNumber());
            }
        }
        return true;
    }


    /**
     * Reports the inherited verbose flag, which setPendingSync and processConflictAcks2 set.
     */
    @Override
    public boolean isEnabled() {
        return verbose;
    }

    /**
     * Conflict acks are handled as success acks by the inherited processSuccessAcks2, after which
     * the flag isEnabled reports is set to true.
     */
    @Override
    public void processConflictAcks2(List<String> successfulLuids) {
        Log.d(TAG, "processConflictAcks received for USERPROFILE sync request");
        processSuccessAcks2(successfulLuids);
        verbose = true;
    }

    /**
     * For each acked luid, resets the profile on the host and deletes the rows matching that luid
     * through the ack URI. The luid is parsed with Long.valueOf, so a non-numeric luid throws
     * NumberFormatException and ends the loop. A delete that matches no row is only logged.
     */
    @Override
    public void processAckedLuids(List<String> successfulLuids) {
        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "processDeleteAcks:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }
        if (DebugConfig.enabled) Log.d(TAG, "processDeleteAcks: acks size = " + successfulLuids.size());
        for (String luid : successfulLuids) {
            // acked the items to be deleted (permanently deleted)
            this.getHost().resetProfile(Long.valueOf(luid));
            if (DebugConfig.enabled) Log.d(TAG, "calling provider to delete for luid = " + luid);
            if (cr.delete(ProfileUris.SYNC_ACK_URI, "luid=?", new String[]{luid}) <= 0) {
                Log.e(TAG, "processDeleteAcks:  delete failed for luid = " + luid + " !!!!!!!!!!!!!!!");
            }
        }
    }

    /**
     * Holds the rows one incoming call writes. The three arrays are parallel: slot i holds the
     * attributes, preferences and permissions of the same profile, filled by getProfileValues.
     * Interest and wishlist rows go into flat lists shared by all profiles, and each row carries
     * its own profileId.
     */
    private class ValuesBatch {
        ContentValues[] attributeValues;
        ArrayList interestValues;
        ContentValues[] preferenceValues;
        ContentValues[] permissionValues;
        ArrayList wishListValues;

        /**
         * The argument is the number of slots, the most profiles the batch can hold;
         * processIncomingUpdates passes 1, processIncomingAdds the item count.
         */
        ValuesBatch(int accountProfilesFound) {
            attributeValues = new ContentValues[accountProfilesFound];
            preferenceValues = new ContentValues[accountProfilesFound];
            permissionValues = new ContentValues[accountProfilesFound];
            interestValues = new ArrayList();
            wishListValues = new ArrayList();
        }
    }

    /**
     * Ties this adapter to the USERPROFILES category and to the host that getHost later returns.
     */
    public ProfileSyncAdapter(SyncHost syncManager) {
        super(SyncGPB.SyncCategoryType.USERPROFILES, syncManager);
    }
}
