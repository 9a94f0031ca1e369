/*
 * Static helpers for user profiles: they add the manage-profiles menu item, draw circular avatars,
 * check child-profile permissions, launch profile-management screens by intent action, broadcast
 * sync start and end, and switch the primary profile. An avatar comes from the stored local URL
 * first, then from a built-in avatar id read from the provider, then from a default for the
 * profile type, and the chosen URI goes to CircleImageUtil. Permission checks let non-child
 * profiles through and read child permissions through ProfileManager. Loads sized to a view wait
 * for a layout pass when the view has no width yet.
 */
package app.entitlements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.inbox.PushNotificationUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import app.library.model.AudiobooksManager;
import app.profile2.ProfileBroadcaster;
import app.resources5.AnimResources;
import app.resources5.DrawableRes2;
import app.resources5.StringResources;
import app.resources5.ViewIds;
import app.support.AvatarOptions;
import app.support.CircleImageUtil;

public abstract class ProfileHelper {

    /**
     * Adds the item at the given order position. With alwaysShow it may sit in the action bar when
     * there is room; otherwise it is not requested as an action-bar item.
     */
    public static void addManageProfilesItem(Menu menu, int item_idx, boolean alwaysShow) {
        MenuItem manageProfilesMenuItem = menu.add(0, ViewIds.action_profiles_manage, item_idx, StringResources.option_manage_profiles_item);
        manageProfilesMenuItem.setIcon(DrawableRes2.bn_ic_ab_profile);
        if (alwaysShow) {
            manageProfilesMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        } else {
            manageProfilesMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    /**
     * Uses default AvatarOptions and otherwise follows the same fallback chain as
     * loadProfileBitmapWithOptions.
     */
    public static Bitmap profileBitmap(ProfileManager.ProfileInfo profileInfo, Context context) {
        return loadProfileBitmapWithOptions(profileInfo.getProfileId(), profileInfo.getType(), profileInfo.getAvatarLocalUrl(), context, new AvatarOptions());
    }

    public static Bitmap profileBitmapWithOptions(ProfileManager.ProfileInfo profileInfo, Context context, AvatarOptions options) {
        return loadProfileBitmapWithOptions(profileInfo.getProfileId(), profileInfo.getType(), profileInfo.getAvatarLocalUrl(), context, options);
    }

    /**
     * Uses the same three-step fallback as loadProfileBitmapWithOptions, but builds the options
     * from an explicit size, border and first name.
     */
    public static Bitmap loadProfileBitmap(long profileId, int type, String avatarLocalUrl, Context context, int width, int height, int borderWidthId, String firstName) {
        AvatarOptions options = new AvatarOptions(
                width,
                height,
                borderWidthId,
                firstName);
        // A stored local avatar URL wins, and only without one is the provider queried for an
        // avatar id.
        if (avatarLocalUrl != null) {
            return (CircleImageUtil.createCircularBitmap(Uri.parse(avatarLocalUrl), options));
        } else {
            int avatarId = ProfileManager.getAvatarId(profileId, context.getContentResolver());
            // An avatar id of 0 falls through to the default avatar URI for the profile type.
            if (avatarId != 0) {
                return (CircleImageUtil.createCircularBitmap(Uri.parse(ProfileManager.getBuiltInAvatarUri(avatarId)), options));
            } else {
                return (CircleImageUtil.createCircularBitmap(Uri.parse(ProfileManager.getAvatarUri(type)), options));
            }

        }
    }
    public static Bitmap loadProfileBitmapWithOptions(long profileId, int type, String avatarLocalUrl, Context context, AvatarOptions options) {

        // The caller's options are passed on unchanged, so size and border are whatever the caller
        // set.
        if (avatarLocalUrl != null) {
            return (CircleImageUtil.createCircularBitmap(Uri.parse(avatarLocalUrl), options));
        } else {
            int avatarId = ProfileManager.getAvatarId(profileId, context.getContentResolver());
            if (avatarId != 0) {
                return (CircleImageUtil.createCircularBitmap(Uri.parse(ProfileManager.getBuiltInAvatarUri(avatarId)), options));
            } else {
                return (CircleImageUtil.createCircularBitmap(Uri.parse(ProfileManager.getAvatarUri(type)), options));
            }

        }
    }
    /**
     * Returns permissions only for child profiles. Id 0 and non-child profiles both give null, so
     * callers must handle null.
     */
    public static ProfileManager.ProfilePermissions getProfilePermissions(Context context, long profileId) {
    	if( profileId == 0 ) return( null );
    	
    	ProfileManager.ProfileInfo profile = ProfileManager.getProfileInfoFromId(
    			context, profileId);
        if (profile.isChild()) {
            return (ProfileManager.loadPermissionsAndPreferences(context, profile.profileId));
        }
        return (null);
    }
    
    /**
     * Does the current profile have permission to access web store.  (Profiles child permission "shop")
     * @param context
     */
    public static boolean isEntitledToShop(Context context) {

        ProfileManager.ProfileInfo profile = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
        // Non-child profiles may always shop. A child needs a non-zero id and the shop permission
        // in the permissions provider.
        if (!profile.isChild())
            return true;
        boolean entitledToShop = true;
        if (profile.getProfileId() == 0 || !profile.isChild()
                || !ProfileManager.hasPermission(context, profile.getProfileId(), ProfileUris.PROFILE_PERMISSIONS_URI, "shop")) {
            entitledToShop = false;
        }
        return entitledToShop;
    }

    /**
     * Only a child with a non-zero id is checked. Standalone products need viewSideloaded and
     * others need entitleBooks, while every other profile can open any book.
     */
    public static boolean canOpenBook(Context context, ProfileManager.ProfileInfo profileInfo, ProductModel productModel) {
        boolean canOpenBook = true;
        if (profileInfo.getProfileId() != 0 && profileInfo.isChild()) {
            ProfileManager.ProfilePermissions permissions = ProfileManager.loadPermissionsAndPreferences(context, profileInfo.profileId);
            canOpenBook = permissions.hasPermission(
                    productModel.isStandalone()
                            ? "viewSideloaded" : "entitleBooks");
        }
        return canOpenBook;
    }

    /*
    method to find whether the user has permission to view sideloaded contents. Other product types are always allowed.
     */
    public static boolean canViewSideloaded(Context context, long profileId, int type) {
    	// Only type 2 triggers the provider lookup, and any other type returns true at once.
    	if (isSideloadType(type)) {
	        try {
            return ProfileManager.hasPermission(
                context,
                profileId, 
                ProfileUris.PROFILE_PERMISSIONS_URI, 
                "viewSideloaded");
	        } catch(Exception e) {
	        	// permission lookup failed: treat as not permitted
	        }
            return( false );
    	} else {
    		return( true );
    	}
    }
    
    public final static boolean isSideloadType(final int type) {
    	return( type == 2 );
    }

    public static boolean isCurrentProfileEntitled(Context context) {
        // Reads the current profile id, then isProfileEntitled fetches that profile again by id.
        return isProfileEntitled(context, ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId());
    }

    public static boolean isProfileEntitled(Context context, long profileId) {
        ProfileManager.ProfileInfo profile = ProfileManager.getProfileInfoFromId(context, profileId);
        ProfileManager.ProfilePermissions permissions = ProfileManager.loadPermissionsAndPreferences(context, profile.profileId);
        // Adults are always entitled, and a child needs a non-zero id plus entitleBooks.
        if (!profile.isChild())
            return true;
        boolean entitled = true;
        if (profile.getProfileId() == 0 || !profile.isChild() || !permissions.hasPermission("entitleBooks")) {
            entitled = false;
        }
        return entitled;

    }

    public static boolean isCurrentProfileAllowed(Context context) {
        return isProfileAllowed(context, ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId());
    }

    public static boolean isProfileAllowed(Context context, long profileId) {
        ProfileManager.ProfileInfo profile = ProfileManager.getProfileInfoFromId(context, profileId);
        ProfileManager.ProfilePermissions permissions = ProfileManager.loadPermissionsAndPreferences(context, profile.profileId);
        if (!profile.isChild())
            return true;
        boolean allowed = true;
        if (profile.getProfileId() == 0 || !profile.isChild()
                || !permissions.hasPermission("entitleBooks") && !permissions.hasPermission("viewSideloaded")) {
            allowed = false;
        }
        return allowed;
    }


    /**
     * Same as launchProfileManager with the hub-menu flag false.
     */
    public static void openProfileManager(Activity activity) {
        launchProfileManager(activity, false);
    }

    /*
   * launch profilesHome activity (manage profiles)
   */
    public static void launchProfileManager(Activity activity, boolean fromHubMenu) {
        // The screen is started by an implicit intent action. Request code 0x5052 is also used by
        // both content-manager launches, so onActivityResult cannot tell these screens apart by
        // request code alone.
        Intent profilesHomeActivityIntent = new Intent("com.lorvoro.profiles.MANAGE_PROFILES");
        profilesHomeActivityIntent.putExtra("launched_from_hub_menu", fromHubMenu);
        activity.startActivityForResult(profilesHomeActivityIntent, 0x5052);
        // The slide transition is applied only to this launch, and the content-manager launches
        // keep the default animation.
        activity.overridePendingTransition(AnimResources.slide_in_right, AnimResources.slide_out_left);
    }
    /*
     * open manage content for the selected profile
     */
    public static void openContentManager(Activity activity, long selectedProfileId, boolean inQuickSettings) {
        // Both content-manager entries use the MANAGE_CONTENT action and differ only by extras:
        // inQuickSettings here, and unentitled_content set to true in openUnentitledContent.
        Intent profilesHomeActivityIntent = new Intent("com.lorvoro.profiles.MANAGE_CONTENT");
        profilesHomeActivityIntent.putExtra("selected_profile_id", selectedProfileId);
        profilesHomeActivityIntent.putExtra("inQuickSettings", inQuickSettings);

        activity.startActivityForResult(profilesHomeActivityIntent, 0x5052);
    }

    /*
     * open manage content showing the unentitled content of the selected profile
     */
    public static void openUnentitledContent(Activity activity, long selectedProfileId) {
        Intent profilesHomeActivityIntent = new Intent("com.lorvoro.profiles.MANAGE_CONTENT");
        profilesHomeActivityIntent.putExtra("selected_profile_id", selectedProfileId);
        profilesHomeActivityIntent.putExtra("unentitled_content", true);
        activity.startActivityForResult(profilesHomeActivityIntent, 0x5052);
    }

    /**
     * @param newId
     * @param context
     * Broadcast to notify listeners we are ending a sync operation.
     */
    public static void broadcastSyncEnd(Context context, long newId) {
        // Global broadcast carrying the profile id under selected_profile_id, the same key that
        // start_sync uses.
        Intent syncEndIntent = new Intent("end_sync");
        syncEndIntent.putExtra("selected_profile_id", newId);
        context.sendBroadcast(syncEndIntent);
    }

    /**
     * @param profileId
     * @param context
     * Broadcast to notify listeners we are starting a sync operation for the specified profile Id.
     */
    public static void broadcastSyncStart(Context context, long profileId) {
        // Pairs with broadcastSyncEnd, and listeners read the id from selected_profile_id.
        Intent syncStartIntent = new Intent("start_sync");
        syncStartIntent.putExtra("selected_profile_id", profileId);
        context.sendBroadcast(syncStartIntent);
    }

    /**
     * A width of 0 means the view has no size yet, so the bitmap is built once after the next
     * global layout, when the real width and height are known.
     */
    public static void setBackgroundFromUri(final Context context, final TextView view, final Uri imageUri, final int borderWidthId) {
        if (view.getWidth() == 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so that the listener runs only once despite later layout
                    // passes.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    AvatarOptions options = new AvatarOptions(
                            view.getWidth(),
                            view.getHeight(),
                            borderWidthId,
                            null);
                    Bitmap bitmap = CircleImageUtil.createCircularBitmap(imageUri, options);
                    Drawable d = new BitmapDrawable(bitmap);
                    view.setBackground(d);
                }
            });
        } else {
            AvatarOptions options = new AvatarOptions(
                    view.getWidth(),
                    view.getHeight(),
                    borderWidthId,
                    null);
            Bitmap bitmap = CircleImageUtil.createCircularBitmap(imageUri, options);
            Drawable d = new BitmapDrawable(bitmap);
            view.setBackground(d);
        }
    }

    /**
     * Same wait-for-layout pattern as setBackgroundFromUri, but draws the avatar through
     * loadProfileBitmap at the ImageView's size and sets it as the image rather than the
     * background.
     */
    public static void loadProfileImage(final Context context, final ImageView imageView, final ProfileManager.ProfileInfo profile, final int borderWidthId, final String firstName) {
        if (imageView.getWidth() == 0) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Bitmap bitmap = loadProfileBitmap(
                            profile.getProfileId(),
                            profile.getType(),
                            profile.getAvatarLocalUrl(),
                            context,
                            imageView.getWidth(),
                            imageView.getHeight(),
                            borderWidthId,
                            firstName
                    );

                    imageView.setImageBitmap(bitmap);
                }
            });
        } else {
            Bitmap bitmap = loadProfileBitmap(
                    profile.getProfileId(),
                    profile.getType(),
                    profile.getAvatarLocalUrl(),
                    context,
                    imageView.getWidth(),
                    imageView.getHeight(),
                    borderWidthId,
                    firstName
            );

            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Does nothing unless fromId is still the current profile, so a switch request for a profile
     * that is no longer current is dropped. AudiobooksManager.seekTo gets the outgoing id before
     * the provider swaps the primary profile, and only then is the switch broadcast and analytics
     * updated.
     */
    public static void switchProfile(Context context, long fromId, ProfileManager.ProfileInfo primaryProfile) {
        long currentId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        if (fromId != currentId) {
            return;
        }
        long toId = primaryProfile.getProfileId();
        AudiobooksManager.seekTo(fromId);
        ProfileManager.swapPrimaryProfile(context, fromId, toId);
        ProfileBroadcaster.sendProfileSwitched(context, toId,
                primaryProfile.getType(), primaryProfile.getFirstName());
        AnalyticsManager.setPropertyProfileIDANDProfileType(NookApplication.getContext());
        // When feature 30 is on, user notifications are enabled only for non-child profiles.
        if (NookApplication.hasFeature(30)) {
            boolean isAdult = !primaryProfile.isChild();
            PushNotificationUtils.setUserNotificationEnabled(context, isAdult);
        }
        AudiobooksManager.stopAll();
        // When feature 23 is on, the new profile's first name is registered with EpdUtils after
        // playback is stopped.
        if (NookApplication.hasFeature(23)) {
            EpdUtils.registerStatusBarName(0, primaryProfile.getFirstName());
        }
    }

    /**
     * Runs the same sequence as switchProfile, but takes the id, type and name from a
     * ProfileManager instance and never changes notification settings.
     */
    public static void switchProfileWithData(Context context, long fromId, ProfileManager profileManager) {
        long currentId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
        if (fromId != currentId) {
            return;
        }
        long toId = profileManager.getProfileId();
        AudiobooksManager.seekTo(fromId);
        ProfileManager.swapPrimaryProfile(context, fromId, toId);
        ProfileBroadcaster.sendProfileSwitched(context, toId, profileManager.getProfileType(), profileManager.getFirstName());
        AnalyticsManager.setPropertyProfileIDANDProfileType(NookApplication.getContext());
        AudiobooksManager.stopAll();
        if (NookApplication.hasFeature(23)) {
            EpdUtils.registerStatusBarName(0, profileManager.getFirstName());
        }

    }
}
