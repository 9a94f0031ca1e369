/*
 * Helpers for analytics reporting: they turn screen orientation and numeric product and profile
 * types into report strings, and normalize share destinations before passing them to
 * AnalyticsManager. They also keep one background-sync Report in the default SharedPreferences
 * under "sync_event". saveReportEvent writes that entry only for ERROR events.
 * sendBackgroundSyncEvent later reads it back, reports it with the manager's current counters and
 * overwrites it with an empty Report, then zeroes those counters in every case.
 */
package com.lorvoro.usage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;

public class AnalyticsUtils {   
	public static final String TAG = "AnalyticsUtils";
	
	/**
	 * Returned by the type converters for any index outside their tables.
	 */
	public static final String UNKNOWN = "UNKNOWN";

	public static enum ShareActionType {
		NA,
		READOUTS,
		PDP,
		QUOTE,
		NEWQUOTE
	}
	public static enum ShareScreenType {
		YOUR_NOOK,
		QR_ARTICLE,
		PRODUCT_DETAIL,
		READER,
		LIBRARY
	}

	/**
	 * Any orientation value other than portrait, including landscape and undefined, yields
	 * "Landscape".
	 */
	public static String getScreenOrientation(Activity activity) {
		int currentOrientation = activity.getResources().getConfiguration().orientation;
		
		String orientation = "Landscape";
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
			orientation = "Portrait";

		return orientation;
	}

	/**
	 * Indexed by the numeric product type, so the order of entries is the mapping: 0 gives "FILE",
	 * 8 gives "AUDIOBOOK", and 9 or -1 give UNKNOWN.
	 */
	private static String[] productTypes = {
        "FILE",
        "BOOK",
        "MAGAZINE",
        "NEWSPAPER",
        "APP",
        "MOVIE",
        "TV",
        "CATALOG",
        "AUDIOBOOK"};
    
	public static String productTypeToString(int productType) {
	    if (productType >= 0 && productType < productTypes.length)
	        return productTypes[productType];
	    
	    return UNKNOWN;
	}
	
    /**
     * Same index scheme as productTypes: 0 gives "PRIMARY", 2 gives "DEPENDENT", 3 gives UNKNOWN.
     */
    private static String[] profileTypes = {
            "PRIMARY",
            "ADDITIONAL",
            "DEPENDENT"};

    public static String profileTypeToString(int profileType) {
        if (profileType >= 0 && profileType < profileTypes.length)
            return profileTypes[profileType];

        return UNKNOWN;
    }

    /**
     * Rather than deleting the key, stores a serialized new Report, the same value
     * retrieveStoreSyncEvent falls back to when the key is absent.
     */
    private static void removeEventFromPref(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        SharedPreferences.Editor storeSyncEditor = prefs.edit();
        storeSyncEditor.putString("sync_event", Report.ObjectSerializer.serialize(new Report()));
        storeSyncEditor.commit();
    }
    
    public static void reportShare(Context context,
                                   ShareActionType shareAction,
                                   String productEan,
                                   ShareScreenType shareScreenType,
                                   String destination) {
        // The match ignores case, so a destination such as "facebook-share" is reported as just
        // "Facebook"; a null destination is passed on as null.
        if(destination!= null && destination.toUpperCase().contains("FACEBOOK")) {
            destination = "Facebook";
        }
        AnalyticsManager.reportShare(shareAction.toString(), productEan, shareScreenType.toString(), destination);
    }
    
    public static Report retrieveStoreSyncEvent() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());

        // The default is a serialized fresh Report, so with nothing stored the caller gets an
        // empty Report to inspect.
        String saveStoreSyncEvent = prefs.getString("sync_event", Report.ObjectSerializer.serialize(new Report()));
        return (Report)Report.ObjectSerializer.deserialize(saveStoreSyncEvent);
    }

    public static void saveReportEvent(Report event){
        // The total is bumped on the passed object for every event, but only ERROR events are
        // persisted, and each one replaces whatever was stored before.
        event.getSyncedData().bgSyncEventCount++;
        if (event.getSyncedData().mStatus.equals("ERROR")) {
            event.getSyncedData().bgSyncEventErrorCount++;
            Log.d(TAG, "save Localytics event to Preference " + event);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
            SharedPreferences.Editor storeSyncEditor = prefs.edit();
            storeSyncEditor.putString("sync_event", Report.ObjectSerializer.serialize(event));
            storeSyncEditor.commit();
        }
    }

    /**
     * Reports the stored sync event if it recorded an error, clears it from the preferences
     * and resets the background sync counters.
     */
    public static void sendBackgroundSyncEvent() {
        Report event = retrieveStoreSyncEvent();
        Log.d(TAG, "sendBackgroundSyncEvent()");
        if (event != null && event.getSyncedData().mStatus.equals("ERROR")) {
            // The stored event's counters are replaced by the manager's running totals rather than
            // kept from when it was saved.
            event.getSyncedData().bgSyncEventErrorCount = AnalyticsManager.getSyncedData().bgSyncEventErrorCount;
            event.getSyncedData().bgSyncEventCount = AnalyticsManager.getSyncedData().bgSyncEventCount;
            Log.d(TAG, "Report Sync Event: " + event);
            AnalyticsManager.reportSyncEvent(event);
            removeEventFromPref();
        }
        // Reset whether or not anything was reported, so each call starts a new counting window.
        AnalyticsManager.getSyncedData().bgSyncEventCount = 0;
        AnalyticsManager.getSyncedData().bgSyncEventErrorCount = 0;
    }
}
