/*
 * Holds the content URIs of the profiles provider and the column projections used to query it.
 * Every URI shares one authority and differs only by path.
 */
package app.entitlements;

import android.net.Uri;

/**
 * Content URIs and column projections of the profiles provider.
 */
public abstract class ProfileUris {

	/**
	 * Projection for GetProfilesDataTask's query. Its order differs from
	 * ProfileCursor.ProfileColumn, which also lists lastName and avatarId.
	 */
	public static final String[] PROFILE_COLUMNS = 
		{
            "_id",
		    "profileId",
			"firstName",
			"type",
			"gender",
			"birthDate",
			"avatarLocalUrl",
			"userid",
			"luid"
		};

	public static final Uri PROFILE_INFO_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_info");
	/**
	 * The client path sits under profile_info, and the sync paths below branch from it in the same
	 * way.
	 */
	public static final Uri CLIENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_info/client");
	public static final Uri SYNC_IN_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_info/syncin");
	public static final Uri SYNC_ACK_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_info/syncack");
	public static final Uri SYNC_OUT_UPDATES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_info/syncoutupdates");
	public static final Uri SYNC_OUT_DELETES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_info/syncoutdeletes");
    
    /**
     * Same URI string as PROFILE_INFO_URI.
     */
    public static final Uri PROFILE_INFO_ROOT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_info");
    
	public static final Uri PROFILE_PREFS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_prefs");
	/**
	 * Queried by permission name, such as shop and viewSideloaded in ProfileHelper.
	 */
	public static final Uri PROFILE_PERMISSIONS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_permissions");

	public static final Uri PROFILE_INTERESTS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_interests");
	public static final Uri PROFILE_WISHLIST_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_wishlist");
	public static final Uri PROFILE_USAGE_STATISTIC_URI = Uri.parse("content://com.lorvoro.app.lib.providers.profiles/profile_usage_statistic");

	/**
	 * Single-column projection for reading only a profile's local avatar URL.
	 */
	public static final String[] AVATAR_COLUMNS = { "avatarLocalUrl" };
}
