/*
 * Gives FlipperWidgetProvider the currently-reading layouts for the loaded, loading and empty
 * states, with the collection content served by CurrentlyReadingWidgetService. To the base views
 * it adds a library button that broadcasts back to this provider. In portrait on a provisioned
 * device it also adds a profile header with the first name, the avatar, a manage-profiles link and
 * a title count. Whether the widget starts with items is decided by counting shelf items.
 */
package com.lorvoro.home.widget.currently;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RemoteViews;

import app.support.AvatarOptions;
import app.entitlements.Entitlements;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.resources4.DimensionIds;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shelf.ActiveShelfItemManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.home.widget.FlipperWidgetProvider;
import com.lorvoro.home.widget.WidgetAction;
import com.lorvoro.library.common.dao.LibraryDao;

import java.util.List;

public class CurrentlyReadingWidgetProvider extends FlipperWidgetProvider
{
    /**
     * Loads the shelf items synchronously just to count them, up to the configured maximum; it
     * returns 0 before the initial sync, and unlike the factory's query it lets load errors
     * propagate.
     */
    public static int getRecentCount() {
        if (NookSystemUtils.isInitialSyncCompleted(NookApplication.getContext())) {
                int maxItem = NookApplication.getContext().getResources()
                        .getInteger(IntegerRes.currently_reading_widget_max);
                List<ProductModel> brs = ActiveShelfItemManager.getInstance(NookApplication.getContext())
                        .loadShelfItems(maxItem);
                return brs.size();
        }
        return 0;
    }

    private boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private RemoteViews addLibraryIntent(Context context, RemoteViews rv, int appWidgetId) {
        // The intent targets this provider class, and the request code is the widget id: extras
        // alone do not tell PendingIntents apart, so each widget gets its own intent carrying its
        // id.
        Intent profileIntent = new Intent(context, getClass());
        profileIntent.setAction("com.lorvoro.home.widget.activeshelf.ENTRY");
        profileIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        profileIntent.putExtra("com.lorvoro.home.widget.activeshelf.entry", "entry_library");
        profileIntent.putExtra("extra_widget_action", WidgetAction.GO_TO_LIBRARY);
        PendingIntent libraryPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, profileIntent,IntentUtils.pendingIntentFlags());
        rv.setOnClickPendingIntent(ViewIds.let_go, libraryPendingIntent);
        return rv;
    }

    /**
     * The views are returned unchanged when the device is unprovisioned, in landscape, or when the
     * profile is missing or fails to load; the title and profile areas then keep their layout
     * defaults.
     */
    private RemoteViews populateProfile(Context context, RemoteViews rv) {
        if (!NookSystemUtils.isDeviceProvisioned(context)) {
            return rv;
        }
        if (!isPortrait(context)) {
            return rv;
        }
        ProfileManager.ProfileInfo info = null;
        try {
            info = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
            if (info == null) {
                return rv;
            }
        } catch (Exception e) {
            return rv;
        }
        rv.setViewVisibility(ViewIds.title_area, View.VISIBLE);
        rv.setViewVisibility(ViewIds.profile_area, View.VISIBLE);

        rv.setTextViewText(ViewIds.profile_name_text_view, info.getFirstName());

        AvatarOptions options =new AvatarOptions(
                        context.getResources().getDimensionPixelSize(DimensionIds.profile_widget_avatar_width),
                        context.getResources().getDimensionPixelSize(DimensionIds.profile_widget_avatar_height),
                        1,
                        "#585858");

        rv.setImageViewBitmap(ViewIds.circle_image_view, ProfileHelper.profileBitmapWithOptions(info, context, options));
        Intent profileIntent = new Intent();
        profileIntent.setPackage(context.getPackageName());
        profileIntent.setAction("com.lorvoro.profiles.MANAGE_PROFILES");
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared by every widget, which is fine because this intent carries no
        // per-widget data.
        PendingIntent profilePendingIntent = PendingIntent.getActivity(context, 0, profileIntent, IntentUtils.pendingIntentFlags());
        rv.setOnClickPendingIntent(ViewIds.change_user_button, profilePendingIntent);

        // Set and inspect count
        long profileId = info.getProfileId();
        int landingListType = info.getType();
        ContentResolver contentResolver = context.getContentResolver();
        // Titles are the profile's entitlement products, plus sideloaded ones when the profile may
        // see them; 12 entitled and 3 sideloaded gives "15 Titles".
        int numProducts = Entitlements.countEntitlementProducts(contentResolver, Long.toString(profileId));
        if (ProfileHelper.canViewSideloaded(context, profileId, landingListType)) {
            numProducts += LibraryDao.countSideloadedProducts(contentResolver, profileId, false);
        }
        rv.setTextViewText(ViewIds.entitlement_count_text_view, Integer.toString(numProducts) + " Titles");
        return rv;
    }

    @Override
    public RemoteViews createRemoteViews(final int appWidgetId, Context context) {
        // The base views come first, then the library click, then the profile header; each step
        // returns the same RemoteViews.
        RemoteViews rv = super.createRemoteViews(appWidgetId, context);
        rv = addLibraryIntent(context, rv, appWidgetId);
        rv = populateProfile(context, rv);
        return rv;
    }

    @Override
    public RemoteViews createFallbackViews (Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutRes2.current_read_empty);
        // On a provisioned device the empty layout hides the welcome title and the library button,
        // and swaps in a different subtitle.
        if (NookSystemUtils.isDeviceProvisioned(context)) {
            rv.setViewVisibility(ViewIds.welcome_title, View.GONE);
            rv.setTextViewText(ViewIds.sub_title, context.getString(StringResources.currently_reading_empty_sign_in_subtitle));
            rv.setViewVisibility(ViewIds.let_go, View.GONE);
        }
        return rv;
    }

    @Override
	public RemoteViews createUnavailableViews(Context context) { 
		RemoteViews rv = new RemoteViews(context.getPackageName(), LayoutRes2.current_read_loading);
		return rv;
	}
	@Override
	public RemoteViews createLoadedViews(Context context) {
		return new RemoteViews(context.getPackageName(), LayoutRes2.currently_reading);
	}

	@Override
	protected Class getRemoteServiceClass() {
		return CurrentlyReadingWidgetService.class;
	}

	@Override
	protected boolean defaultHasItems() {
		// Runs a synchronous shelf query through getRecentCount each time the base class asks.
		return getRecentCount() > 0;
	}
}
