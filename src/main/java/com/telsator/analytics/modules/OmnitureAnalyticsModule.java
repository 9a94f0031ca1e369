/*
 * Sends the reader app's analytics events to Omniture through one shared AppMeasurement tracker.
 * initialize must run first: it builds the tracker, reads account and app settings from the
 * parameter map, checks the stored opt-out choice, then sets the global variables sent with every
 * hit. After that, fireEvent turns each event name into a private handler. Most tracked handlers
 * follow the same order: setPreEventGlobalVars resets per-hit values and stamps time, orientation,
 * network and subscriber state; the handler fills page, link and event variables;
 * setPostEventGlobalVars derives prop14; track() sends; the handler then nulls what it set so
 * nothing carries into the next hit.
 */
package com.telsator.analytics.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.omniture.AppMeasurement;
import com.telsator.apis.analytics.AnalyticsManagerInterface;
import com.telsator.apis.analytics.AnalyticsModuleInterface;
import com.telsator.apis.analytics.EventParameters;
import com.telsator.apis.analytics.parameters.AppActivateParameters;
import com.telsator.apis.analytics.parameters.AppDeactivateParameters;
import com.telsator.apis.analytics.parameters.AppExitParameters;
import com.telsator.apis.analytics.parameters.AppLaunchParameters;
import com.telsator.apis.analytics.parameters.BuySubscriptionParameters;
import com.telsator.apis.analytics.parameters.HitBookmarkPageParameters;
import com.telsator.apis.analytics.parameters.HitDownloadIssueParameters;
import com.telsator.apis.analytics.parameters.HitDownloadReadyForReadingParameters;
import com.telsator.apis.analytics.parameters.HitExistingSubscriberParameters;
import com.telsator.apis.analytics.parameters.HitHotspotOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaCloseParameters;
import com.telsator.apis.analytics.parameters.HitMediaEndParameters;
import com.telsator.apis.analytics.parameters.HitMediaOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaPlayParameters;
import com.telsator.apis.analytics.parameters.HitPauseDownloadParameters;
import com.telsator.apis.analytics.parameters.HitResumeDownloadParameters;
import com.telsator.apis.analytics.parameters.HitSlideForSlideShowOnPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitFreePreviewPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToCustomButtonParameters;
import com.telsator.apis.analytics.parameters.HitVisitToLibraryParameters;
import com.telsator.apis.analytics.parameters.HitVisitToNewsFeedParameters;
import com.telsator.apis.analytics.parameters.HitVisitToPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToSocialSharingParameters;
import com.telsator.apis.analytics.parameters.HitVisitToStoreLandingPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToURLParameters;
import com.telsator.apis.analytics.parameters.SubscriberLoginParameters;
import com.telsator.apis.analytics.parameters.SubscriberLogoutParameters;
import com.telsator.deviceid.DeviceId;
import com.telsator.digimagsolution.R;
import com.telsator.net.CustomObjectsReader;
import com.telsator.publisher.settings.DigiMagSettings;
import com.telsator.reader.FlipViewer;
import com.telsator.util.DisplayUtils;
import com.telsator.util.ScreenOrientation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class OmnitureAnalyticsModule implements AnalyticsModuleInterface 
{
	private static final String LOG_TAG = "OmnitureAnalyticsModule";
	
	private static final boolean OMNITURE_DEBUG_ENABLED = DigiMagSettings.DEBUG;
	/**
	 * SharedPreferences file for this module. The boolean under OMNITURE_PREF_OPT_OUT is read in
	 * initialize as permission to track, so a stored false stops initialization.
	 */
	public static final String OMNITURE_PREFERENCES = "OmniturePreferences";
	public static final String OMNITURE_PREF_APP_INSTALLED_DATE = "appInstalledDate";
	public static final String OMNITURE_PREF_IS_SUBSCRIBED = "isSubscribed";
	public static final String OMNITURE_PREF_OPT_OUT = "isOptedOut";

	// Accessible Plist Parameter Names					
	
	public static final String OMNITURE_TRACKING_SERVER = "Tracking server";
	/**
	 * Keys looked up in the parameter map given to initialize; a value missing for a required key
	 * makes initialization fail.
	 */
	public static final String OMNITURE_SECURE_TRACKING_SERVER = "Secure tracking server";
	public static final String OMNITURE_ACCOUNT = "Account";
	public static final String OMNITURE_APP_NAME = "App name";
	public static final String OMNITURE_APP_PLATFORM = "App platform";
	public static final String OMNITURE_APP_VERSION = "App version";
	public static final String OMNITURE_ENABLE_OPT_OUT = "Enable opt-out";
	public static final String OMNITURE_OFFLINE_LIMIT = "Offline limit";
	public static final String OMNITURE_OFFLINE_THROTTLE_DELAY = "Offline throttle delay";
	public static final String OMNITURE_BACKLOG_EXPIRY = "Backlog expire time in days";					

	/**
	 * Single tracker instance shared by every handler. Its variables are fields that stay set
	 * between calls, which is why each handler clears what it wrote after track().
	 */
	AppMeasurement s = null;
	private Activity activity = null;
	SharedPreferences sharedPrefs = null;
	private AnalyticsManagerInterface analyticsManager = null;
	
	private String deviceId;
	private String appName = "DMApp";
	private String appPlatform = "android";
	private String appVersion = "1.0";
	private boolean enableOptOut = false;
	private int offlineLimit = 100;
	private int offlineThrottleDelay = 1000;
	private String appInstalledDate; 
	private boolean isSubscriber;
	/**
	 * True until the first activation, which appActivate skips so that only later activations are
	 * reported as launches.
	 */
	private boolean firstLaunch = true;
	/**
	 * Set by every hitVisitToPage call and read by hitSlideForSlideShowOnPage, so a slide is filed
	 * under "ads" when the page visited before it had the ad intent.
	 */
	private boolean lastPageIsAd;
	
	/**
	 * The first call only clears firstLaunch and sends nothing. Each later call sends an appLaunch
	 * hit built with two false flags and the caller's subscriber type.
	 */
	private void appActivate(AppActivateParameters params) 
	{
		if(firstLaunch){
			firstLaunch = false;
		} else {
			this.appLaunch(new AppLaunchParameters(false, false, params.getSubscriberType()));
		}
	}

	private void appDeactivate(AppDeactivateParameters params) {
		FlipViewer.logDebug(LOG_TAG, "appDeactivate NOT TRACKED");
	}

	private void appExit(AppExitParameters params) {
		FlipViewer.logDebug(LOG_TAG, "appExit NOT TRACKED");
	}

	private void appLaunch(AppLaunchParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "appLaunch");
		
		// Must run before the event string is built, because it sets events to "event1"; the
		// assignment below then replaces that value.
		setPreEventGlobalVars(params.getSubscriberType());
		
		// app start events
		s.events = "event3";
		
		// Events are joined with "," in this method, so a first launch that is also an upgrade
		// gives "event3,event4,event5". The install date is written synchronously with commit() in
		// MM/dd/yyyy format and is also sent in eVar13.
		if(params.isFirstLaunch()){
			s.events += ",event4";

			appInstalledDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
			sharedPrefs.edit().putString(OMNITURE_PREF_APP_INSTALLED_DATE, appInstalledDate).commit();
			
			s.eVar13 = appInstalledDate;
		}
		
		if(params.isUpgrade()){
			s.events += ",event5";
		}
		
		// page / app properties 
		s.pageName = "app";
		s.prop16 = "other";
		// prop11 is "appName appPlatform" from setGlobalSetupVars, so with the defaults this gives
		// "DMApp android|app".
		s.prop6 = s.prop11 + "|" + s.pageName;
		
		// event details
		s.linkURL = s.pageName;
		s.linkType = "o";
		s.linkName = s.pageName;
		
		// send network call
		setPostEventGlobalVars();		
		// After track() the page, link and event fields are nulled so a later handler that does
		// not set them sends nothing stale.
		s.track();
		
		// clean up
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
		s.events = null;
	}

	private void buySubscription(BuySubscriptionParameters params) {
		FlipViewer.logDebug(LOG_TAG, "buySubscription NOT TRACKED");
	}

	/**
	 * Unregisters from the manager stored by initialize; calling it before initialize throws a
	 * NullPointerException because analyticsManager is still null.
	 */
	final void cancel() {
		this.analyticsManager.unregisterModule(this);
	}

	private void downloadStarted(HitDownloadIssueParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "downloadStarted");
		
		setPreEventGlobalVars(params.getSubscriberType());

		// Products use ";" and "," as separators, so commas in the issue name are turned into
		// spaces here but kept in pageName and the props.
		s.products = ";" + getProcessedIssueName(params.getIssueName(), true);
/*		
 		Downloading product as non-subscriber: event13	
		Downloading product as subscriber: event11
 */		
		if(isSubscriber){
			// The event pair depends on the isSubscriber field, which comes from the saved
			// preference and subscriberLogin, not on the subscriberType argument.
			s.events = "event11,event21";
		} else {
			s.events = "event13,event21";
		}

		// page / app properties
		s.pageName = "library" + "|" + getProcessedIssueName(params.getIssueName(),false);
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop20 = getProcessedIssueName(params.getIssueName(), false);
		
		// event details
		s.linkURL = getProcessedIssueName(params.getIssueName(), false);
		s.linkType = "o";
		s.linkName = "downloading";
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;
		s.prop20 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
		s.events = null;  
		s.products = null;
		
	}

	/**
	 * Rounds to the nearest half hour by adding 15 minutes and then dropping the remainder of 30
	 * minutes. For example, 10:44 becomes 10:59 and is floored to 10:30, while 10:46 becomes 11:01
	 * and is floored to 11:00. The result is formatted in the device's default time zone.
	 */
	private String getCurrentTime(long timeInMs){
		
		long fifteen = 15 * 60 * 1000;
		long thirty = 30 * 60 * 1000;
		long time = timeInMs + fifteen;
		time = time - (time % thirty);
		
		return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(time));
	}

	/**
	 * Uses the default Calendar, so the day is the one in the device's time zone at that moment.
	 */
	private String getDayOfTheWeek(long timeInMs){
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMs);

        final String dayOfTheWeek;
        switch( c.get(Calendar.DAY_OF_WEEK ) ){
        case Calendar.MONDAY:
                dayOfTheWeek = "monday";
                break;
        case Calendar.TUESDAY:
                dayOfTheWeek = "tuesday";
                break;
        case Calendar.WEDNESDAY:
                dayOfTheWeek = "wednesday";
                break;
        case Calendar.THURSDAY:
                dayOfTheWeek = "thursday";
                break;
        case Calendar.FRIDAY:
                dayOfTheWeek = "friday";
                break;
        case Calendar.SATURDAY:
                dayOfTheWeek = "saturday";
                break;
        case Calendar.SUNDAY:
                dayOfTheWeek = "sunday";
                break;
        default:
                dayOfTheWeek = "";
        }
		
		return dayOfTheWeek;
	}
	
	private String getDeviceOrientation(){
		
		// Any orientation other than landscape or portrait is reported as an empty string.
		ScreenOrientation orientation = DisplayUtils.getScreenOrientation(activity);

		if (orientation == ScreenOrientation.LANDSCAPE) {
			return "landscape";
		} else if (orientation == ScreenOrientation.PORTRAIT){
			return "portrait";
		} else {
			return "";
		}
	
	}

	/**
	 * Builds the page label from lower-cased parts. Callers pass the story id as sectionUrl. For
	 * title "News", id "Intro" and number 1 it returns "news-intro"; with number 3 it returns
	 * "news-introp3".
	 */
	private String getPageVar(String title, String sectionUrl, int number){
		
		if(number == 1){
			return title.toLowerCase() + "-" + sectionUrl.toLowerCase();
		} else {
			return title.toLowerCase() + "-" + sectionUrl.toLowerCase() + "p" + number;
		}
	}

	/**
	 * Lower-cases the issue name. A null name becomes the literal "(null)" so the string
	 * concatenations never throw. With replaceCommas, "Spring, Special" becomes "spring  special",
	 * with two spaces, because only the comma is replaced.
	 */
	private String getProcessedIssueName(String issueName, boolean replaceCommas){

		if(issueName != null){
			if (replaceCommas){
				return issueName.toLowerCase().replaceAll(",", " ");
			} else {
				return issueName.toLowerCase();
			}
		}
		
		return "(null)";
	}
	
	/**
	 * Saturday and Sunday give "weekend"; every other day gives "weekday".
	 */
	private String getWeekendOrWeekday(long timeInMs){
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMs);
		
		if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY 
				|| c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			return "weekend";
		}else {
			return "weekday";
		}
	}
	
	private void hitBookmarkPage(HitBookmarkPageParameters params) {
	}

	/**
	 * Sends the purchase hit. fireEvent follows it at once with downloadStarted, so one download
	 * request produces two tracked calls.
	 */
	private void hitDownloadIssue(HitDownloadIssueParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitDownloadIssue");
		
		setPreEventGlobalVars(params.getSubscriberType());

		s.events = "purchase";
		// Product string in ";name;quantity;price" form with an empty category and a fixed
		// quantity of 1; for example ";issue one;1;2.99".
		s.products = ";" + getProcessedIssueName(params.getIssueName(), true) + ";1;" + params.getPrice();
		s.currencyCode = params.getCurrencyCode();
		s.purchaseID = params.getPurchaseId();

		// page / app properties
		s.pageName = "store";
		s.prop16 = "store";
		s.prop6 = s.prop11 + "|" + s.pageName;

		// event details
		s.linkURL = s.pageName;
		s.linkType = "o";
		s.linkName = s.pageName;
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
		s.purchaseID = null;
		s.currencyCode = null;
		s.products = null;
		s.events = null;
	}

	private void hitDownloadReadyForReading(HitDownloadReadyForReadingParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitDownloadReadyForReading");

		setPreEventGlobalVars(params.getSubscriberType());

		s.products = ";" + getProcessedIssueName(params.getIssueName(), true);
/*		
 		Downloaded product as non-subscriber: event14 
		Downloaded product as subscriber: event12     
 */
		if(isSubscriber){
			s.events = "event12,event22";
		} else {
			s.events = "event14,event22";
		}
		
		// page / app properties
		s.pageName = "library" + "|" + getProcessedIssueName(params.getIssueName(),false);
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop20 = getProcessedIssueName(params.getIssueName(), false);
		
		// event details
		s.linkURL = getProcessedIssueName(params.getIssueName(), false);
		s.linkType = "o";
		s.linkName = "downloaded";
		
		// send network call
		setPostEventGlobalVars();
		s.track();

		// clean up
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;
		s.prop20 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
		s.events = null;
		s.products = null;
		
	}

	private void hitExistingSubscriber(HitExistingSubscriberParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitExistingSubscriber");
		
		setPreEventGlobalVars(params.getSubscriberType());

		// page / app properties
		s.pageName = "store|existing print subscriber";
		// This page has no section, so prop16 stays null and eVar24, which references it, is empty
		// too.
		s.prop16 = null;
		s.prop6 = s.prop11 + "|" + s.pageName;
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}

	private void hitHotspotOpen(HitHotspotOpenParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitHotspotOpen");
		
		setPreEventGlobalVars(params.getSubscriberType());
		
		// A hotspot opened automatically gets an "-auto" suffix, e.g. "h12" becomes "h12-auto".
		s.prop9 = params.getHotspotId() + (params.isAutoOpen()? "-auto" : "");
		// "D=c9" is the dynamic-variable form that copies prop9 into eVar21 on the server, so the
		// id is not sent twice.
		s.eVar21 = "D=c9";
		s.events = "event9";
		
		// Link hits set prop14 to the full reading path themselves and skip
		// setPostEventGlobalVars, which would replace it with prop11|pageName. This value stays on
		// the tracker until the next call to setPostEventGlobalVars or another link hit overwrites
		// it.
		s.prop14 = s.prop11 + "|" + "library" + "|" + getProcessedIssueName(params.getIssueName(), false) + "|" + params.getSection().toLowerCase() + "|" + getPageVar(params.getTitle(), params.getStoryId(), params.getPageIndex());
		
		s.linkURL = s.prop14;
		s.linkType = "o";
		s.linkName = "hotspot";
		
		s.track();
		
		// clean up
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;
		s.events = null;
		s.eVar21 = null;
		s.prop9 = null;
	}

	private void hitPauseDownload(HitPauseDownloadParameters params) {
		// Not sent out to Omniture
		FlipViewer.logDebug(LOG_TAG, "hitPauseDownload NOT TRACKED");
	}

	private void hitResumeDownload(HitResumeDownloadParameters params) {
		// Not sent out to Omniture
		FlipViewer.logDebug(LOG_TAG, "hitResumeDownload NOT TRACKED");
		
	}

	private void hitSlideForSlideShowOnPage(HitSlideForSlideShowOnPageParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitSlideForSlideShowOnPage");
		
		setPreEventGlobalVars(params.getSubscriberType());
		
		// Depends on hitVisitToPage having run earlier for the page; before any page visit the
		// field is false and the prefix is "library".
		s.pageName = lastPageIsAd ? "ads" : "library";
		s.pageName += "|" + getProcessedIssueName(params.getIssueName(), false) + "|" + getPageVar(params.getTitle(), params.getStoryId(), params.getPageIndex()) + "|slideshow-" + params.getSlideIndex();
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop8 = params.getSection().toLowerCase();
		s.prop20 = getProcessedIssueName(params.getIssueName(), false);
		
		setPostEventGlobalVars();
		
		s.track();
		
		// clean up
		s.prop20 = null;
		s.prop8 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}

	private void hitVisitCurrentIssueTOC(HitVisitToPageParameters params)
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitCurrentIssueTOC");

		setPreEventGlobalVars(params.getSubscriberType());

		s.pageName = "library|" + getProcessedIssueName(params.getIssueName(), false) + "|toc";
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop20 = getProcessedIssueName(params.getIssueName(), false);
		s.prop8 = "toc";
		
		setPostEventGlobalVars();
		
		s.track();

		// clean up
		s.prop8 = null;
		s.prop20 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}

	private void hitVisitFreePreviewPage(HitVisitFreePreviewPageParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitFreePreviewPage");

		setPreEventGlobalVars(params.getSubscriberType());
		
		s.events = "prodView,event1";
		s.products = ";" + getProcessedIssueName(params.getIssueName(), true);

		s.purchaseID = params.getPurchaseId();
		
		s.pageName = "store|" + getProcessedIssueName(params.getIssueName(), true) + "|preview";
		s.prop16 = "store";
		s.prop6 = s.prop11 + "|" + s.pageName;

		// event details
		s.linkURL = s.pageName;
		s.linkType = "o";
		s.linkName = s.pageName;
				
		setPostEventGlobalVars();
		
		s.track();
		
		// clean up
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
		s.purchaseID = null;
		s.products = null;
		s.events = null;
	}

	private void hitVisitToAd(HitVisitToPageParameters params)
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitToAd");

		setPreEventGlobalVars(params.getSubscriberType());

		s.pageName = "ads|" + getProcessedIssueName(params.getIssueName(), false) + "|" + params.getSection().toLowerCase() + "|" + getPageVar(params.getTitle(), params.getStoryId(), params.getPageIndex());
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop8 = "ads";
		s.prop20 = getProcessedIssueName(params.getIssueName(), false);

		setPostEventGlobalVars();
		
		s.track();
		
		// clean up
		s.prop8 = null;
		s.prop20 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}
	
	private void hitVisitToCover(HitVisitToPageParameters params)
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitToCover");

		setPreEventGlobalVars(params.getSubscriberType());

		s.pageName = "library|" + getProcessedIssueName(params.getIssueName(), false) + "|cover";
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop24 = getProcessedIssueName(params.getIssueName(), false);

		setPostEventGlobalVars();
		
		s.track();
		
		// clean up
		s.prop24 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}

	private void hitVisitToCustomButton(HitVisitToCustomButtonParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitToCustomButton");
		
		setPreEventGlobalVars(params.getSubscriberType());

		// page / app properties
		s.pageName = "CustomNavButton";
		s.prop16 = "other";
		s.prop6 = s.prop11 + "|" + s.pageName;
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}

	private void hitVisitToLibrary(HitVisitToLibraryParameters params)
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitToLibrary");
		
		setPreEventGlobalVars(params.getSubscriberType());

		// page / app properties
		s.pageName = "library";
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;

	}

	private void hitVisitToLibraryCoverIssue(HitVisitToPageParameters params)
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitToLibraryCoverIssue");

		setPreEventGlobalVars(params.getSubscriberType());

		s.pageName = "library|" + getProcessedIssueName(params.getIssueName(), false);
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop20 = getProcessedIssueName(params.getIssueName(), false);

		setPostEventGlobalVars();
		
		s.track();
		
		// clean up
		s.prop20 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}

	private void hitVisitToNewsFeed(HitVisitToNewsFeedParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitToNewsFeed");
	
		setPreEventGlobalVars(params.getSubscriberType());
	
		// page / app properties
		s.pageName = "newsfeed";
		s.prop16 = "other";
		s.prop6 = s.prop11 + "|" + s.pageName;
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;

	}
	
	/**
	 * Sorts a page view into one hit type. Covers go to the library-cover or cover handler, TOC
	 * jumps to the TOC handler, ad pages to the ad handler, and everything else is tracked below
	 * as a plain article page. lastPageIsAd is updated before any of these branches, so it stays
	 * current even when a special handler is used.
	 */
	private void hitVisitToPage(HitVisitToPageParameters params)
	{
		boolean isIntentEmpty = (params.getIntent() == null || params.getIntent().equals(""));
		boolean isReferrerEmpty = (params.getReferrer() == null || params.getReferrer().equals(""));
		
		// The cover is taken to be story 1, page 1, whatever the intent or referrer.
		boolean isCover = (params.getStoryIndex() == 1	&& params.getPageIndex() == 1);
		boolean isViaLibrary = (!isReferrerEmpty && params.getReferrer().equals("library"));
		// Counts as a TOC visit only when the intent is "toc" in any case and the referrer is
		// exactly "intentButton"; a TOC intent with any other referrer falls through to the ad
		// check or to the plain page hit.
		boolean isViaTOC = (!isIntentEmpty && params.getIntent().equalsIgnoreCase("toc") && !isReferrerEmpty && params.getReferrer().equals("intentButton"));
		boolean isAd = (!isIntentEmpty && params.getIntent().equalsIgnoreCase("ad")); 

        /*
           Checks if the previous page is an ad. This is used to set the section name when 
           there is a slide for a slide show on the page.
         */
        lastPageIsAd = isAd;

		// Order decides overlaps: the cover check comes before the TOC and ad checks, so a cover
		// page with the ad intent is still tracked as a cover.
		if(isCover){
			
			if(isViaLibrary){
				hitVisitToLibraryCoverIssue(params);
			} else {
				hitVisitToCover(params);
			}
			
			return;
			
		} else if (isViaTOC){
			
			hitVisitCurrentIssueTOC(params);
			
			return;
			
		} else if(isAd) {
			
			hitVisitToAd(params);
			
			return;
		}
		
		FlipViewer.logDebug(LOG_TAG, "hitVisitToPage");
	
		setPreEventGlobalVars(params.getSubscriberType());
		
		// Unlike the ads and TOC names, this one has no "library|" prefix. For issue "Issue 5",
		// section "Sports", title "Top", story "A" and page 2 it gives "issue 5|sports|top-ap2".
		s.pageName = getProcessedIssueName(params.getIssueName(), false) + "|" + params.getSection().toLowerCase() + "|" + getPageVar(params.getTitle(), params.getStoryId(), params.getPageIndex());
		s.prop16 = "library";
		s.prop6 = s.prop11 + "|" + s.pageName;
		s.prop8 = params.getSection().toLowerCase();
		s.prop20 = getProcessedIssueName(params.getIssueName(), false);

		setPostEventGlobalVars();
		
		s.track();
		
		// clean up
		s.prop20 = null;
		s.prop8 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
	}

	private void hitVisitToSocialSharing(HitVisitToSocialSharingParameters params) {
	}

	private void hitVisitToStoreLandingPage(HitVisitToStoreLandingPageParameters params) {
		
		FlipViewer.logDebug(LOG_TAG, "hitVisitToStoreLandingPage");
		
		setPreEventGlobalVars(params.getSubscriberType());
		s.pageName = "store|landing page";
		s.prop16 = "store";
		s.prop6 = s.prop11 + "|" + s.pageName;
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
		
	}

	private void hitVisitToURL(HitVisitToURLParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "hitVisitToURL");
		
		setPreEventGlobalVars(params.getSubscriberType());

		s.linkURL = params.getUrl();
		s.linkType = "e";
		s.linkName = params.getUrl();
		
		String hotspot = null;
		if (params.getTarget().equals("embedded")) {
			hotspot = "link-embedded";
		} else if (params.getTarget().equals("popup")) {
			hotspot = "link-popup";
		} else if (params.getTarget().equals("browser")) {
			hotspot = "link-browser";
		}
		s.prop9 = hotspot;
		s.eVar21 = hotspot;
		s.events = "event9";
		
		s.prop14 = s.prop11 + "|" + "library" + "|" + getProcessedIssueName(params.getIssueName(), false) + "|" + params.getSection().toLowerCase() + "|" + getPageVar(params.getTitle(), params.getStoryId(), params.getPageIndex());
		
		s.track();
		
		// clean up
		s.events = null;
		s.eVar21 = null;
		s.prop9 = null;
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;

	}

	/**
	 * Copies the map's values into the tracker and fields, then reports whether every required
	 * value is present and non-empty. A false result makes initialize return false before any
	 * global variable is set.
	 */
	private boolean initializePlistParameters(Map<String, String> parameters) 
	{
		s.trackingServer = parameters.get(OMNITURE_TRACKING_SERVER);
		s.account = parameters.get(OMNITURE_ACCOUNT);
		// These assignments replace the defaults even when the key is missing, so a missing name,
		// platform or version becomes null and fails the check below.
		appName = parameters.get(OMNITURE_APP_NAME);
		appPlatform = parameters.get(OMNITURE_APP_PLATFORM);
		appVersion = parameters.get(OMNITURE_APP_VERSION);
		enableOptOut = parameters.get(OMNITURE_ENABLE_OPT_OUT) != null && parameters.get(OMNITURE_ENABLE_OPT_OUT).equalsIgnoreCase("TRUE");
		if(parameters.get(OMNITURE_OFFLINE_LIMIT) != null){
			// A non-numeric value throws NumberFormatException out of initialize; a missing key
			// keeps the default.
			offlineLimit = Integer.valueOf(parameters.get(OMNITURE_OFFLINE_LIMIT));
		}
		if(parameters.get(OMNITURE_OFFLINE_THROTTLE_DELAY) != null){
			offlineThrottleDelay = Integer.valueOf(parameters.get(OMNITURE_OFFLINE_THROTTLE_DELAY));
		}
		
		// Tracking server, account, name, platform and version are required; opt-out and offline
		// values are not checked.
		if( s.trackingServer == null || s.trackingServer.equals("") || 
			s.account == null || s.account.equals("") ||
			appName == null || appName.equals("") ||
			appPlatform == null || appPlatform.equals("") ||
			appVersion == null || appVersion.equals("")
		){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Loads the values that stay fixed for the session: the hashed device id, the install date and
	 * the subscriber flag. It needs sharedPrefs and activity set first, and setGlobalSetupVars
	 * reads its results afterwards.
	 */
	private void initializeStaticParameters()
	{
		try 
		{
			new DeviceId(this.activity);
			String deviceIdString = DeviceId.getDeviceId();
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer sb = new StringBuffer();
			// MD5 of the device id in hex. Each byte below 0x10 gives only one digit, so the
			// string can be shorter than 32 characters. If MD5 is unavailable, deviceId stays
			// null.
			byte[] digest = md.digest(deviceIdString.getBytes());
			for (byte b : digest)
				sb.append(Integer.toHexString((int) (b & 0xff)));

			deviceId = sb.toString();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			FlipViewer.logDebug(LOG_TAG, e.getMessage());
		}
		
		String defaultAppInstalledDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		// If no install date was ever saved, today's date is used but not saved; appLaunch saves
		// it on a first launch.
		appInstalledDate = sharedPrefs.getString(OMNITURE_PREF_APP_INSTALLED_DATE, defaultAppInstalledDate);
		isSubscriber = sharedPrefs.getBoolean(OMNITURE_PREF_IS_SUBSCRIBED, false);		
	}

	private void mediaClose(HitMediaCloseParameters params) {
		FlipViewer.logDebug(LOG_TAG, "UNABLE TO TRACK" + params.toString());
	}

	private void mediaEnd(HitMediaEndParameters params) {
		FlipViewer.logDebug(LOG_TAG, "UNABLE TO TRACK" + params.toString());
	}

	private void mediaOpen(HitMediaOpenParameters params) {
		FlipViewer.logDebug(LOG_TAG, "UNABLE TO TRACK" + params.toString());
	}

	private void mediaPlay(HitMediaPlayParameters params) {
		FlipViewer.logDebug(LOG_TAG, "UNABLE TO TRACK" + params.toString());
	}

	/**
	 * Sets the values sent unchanged with every hit. It must run after initializePlistParameters
	 * and initializeStaticParameters, because it reads the app name, platform, version, device id
	 * and install date they set.
	 */
	private void setGlobalSetupVars()
	{
		s.prop3 = "D=User-Agent";		
		s.prop10 = appPlatform;
		s.prop11 = appName + " " + appPlatform;
		s.prop12 = appPlatform;
		s.eVar3 = deviceId;
		// Each "D=cN" copies propN into the eVar on the server, e.g. eVar23 takes prop20, the
		// issue name.
		s.eVar6 = "D=c6";
		s.visitorID = deviceId;
		s.eVar11 = appName + " " + appPlatform + " " + appVersion;
		s.eVar12 = "D=c12";
		s.eVar13 = appInstalledDate;
		s.eVar24 = "D=c16";
		s.eVar22 = "D=c22";
		s.eVar23 = "D=c20";
		s.eVar28 = "D=c8";
		s.eVar31 = "D=c7";
		
		s.debugTracking = OMNITURE_DEBUG_ENABLED;
		s.currencyCode = "USD";
		
		s.channel = appName + " " + appPlatform;
	}
		
	/**
	 * Copies the limit and throttle delay parsed from the map, or the defaults 100 and 1000, onto
	 * the tracker for offline queuing.
	 */
	private void setOfflineMeasurementVars()
	{
		s.offlineLimit = offlineLimit;			
		s.offlineThrottleDelay = offlineThrottleDelay;
	}

	/**
	 * Must run after pageName is set, since it joins prop11 and pageName; e.g. "DMApp
	 * android|library".
	 */
	private void setPostEventGlobalVars()
	{
		s.prop14 = s.prop11 + "|" + s.pageName;
	}
	
	/**
	 * Runs at the start of every tracked handler. It clears the per-hit purchase, product, URL and
	 * some prop and eVar values left from the last hit, and stamps the current time, day, weekday
	 * or weekend, orientation, network state and subscriber state.
	 */
	private void setPreEventGlobalVars(String subscriberType)
	{
		// clean up after previous track
		s.purchaseID = null;
		s.products = null;
		s.pageURL = null;
		s.prop17 = null;
		s.prop20 = null;
		s.eVar20 = null;
		// Default event for every hit. A handler that sets no events of its own sends "event1".
		s.events = "event1";
		s.prop16 = null;

		long currentTimeInMs = System.currentTimeMillis();
		
		s.prop7 = getCurrentTime(currentTimeInMs);
		s.eVar30 = getDayOfTheWeek(currentTimeInMs);
		s.eVar32 = getWeekendOrWeekday(currentTimeInMs); 
		s.prop18 = getDeviceOrientation();
		s.timestamp = 0;
		
		s.prop19 = CustomObjectsReader.isNetworkAvailable(activity) ? "online" : "offline";
		
		// Uses the field as it is at this moment, so a handler that changes isSubscriber
		// afterwards must also set prop22 itself.
		s.prop22 = isSubscriber ? "subscriber" : "non-subscriber";
		
		s.eVar26 = subscriberType;
		s.prop26 = subscriberType;
	}
	
	/**
	 * Asks whether tracking is allowed; the two listeners receive this module and handle the
	 * answer.
	 */
	private void showOptOutDialog(){

		AlertDialog.Builder optOutDialog = new AlertDialog.Builder(activity);
				
		optOutDialog.setTitle(activity.getString(R.string.omniture_dialog));
		optOutDialog.setMessage(activity.getString(R.string.omniture_dialog_is_tracking_enabled));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        optOutDialog.setCancelable(false);
        optOutDialog.setPositiveButton(activity.getString(R.string.omniture_dialog_tracking_allowed), new OptOutListener(this));
        optOutDialog.setNegativeButton(activity.getString(R.string.omniture_dialog_tracking_not_allowed),new OptOutCancelListener(this));
		
		AlertDialog optOutAlert = optOutDialog.create();
		optOutAlert.show();
	}

	private void subscriberLogin(SubscriberLoginParameters params) 
	{
		FlipViewer.logDebug(LOG_TAG, "subscriberLogin");
		
		setPreEventGlobalVars(params.getSubscriberType());

		// Saves the subscriber flag once, with commit(), the first time a login is seen; later
		// logins skip the write.
		if(!isSubscriber){
			sharedPrefs.edit().putBoolean(OMNITURE_PREF_IS_SUBSCRIBED, true).commit();
			isSubscriber = true;
		}
		
		// Only an explicit login replaces the default "event1" with "event10".
		if(params.isExplicitLogin()){
			s.events = "event10";
		}

		// page / app properties
		s.pageName = "kiosk|signin";
		s.prop16 = "kiosk";
		s.prop6 = s.prop11 + "|" + s.pageName;
		// Needed because setPreEventGlobalVars ran before isSubscriber was set, so on a first
		// login it had written "non-subscriber".
		s.prop22 = "subscriber";
		
		// event details
		s.linkURL = s.pageName;
		s.linkType = "o";
		s.linkName = "signin";
		
		// send network call
		setPostEventGlobalVars();
		s.track();
		
		// clean up
		s.linkName = null;
		s.linkType = null;
		s.linkURL = null;
		s.prop22 = null;
		s.prop6 = null;
		s.prop16 = null;
		s.pageName = null;
		s.events = null;
		
	}
	
	private void subscriberLogout(SubscriberLogoutParameters params) {
		FlipViewer.logDebug(LOG_TAG, "subscriberLogout NOT TRACKED");
	}

	/**
	 * Protected, so a subclass can override it to supply a different AppMeasurement; initialize
	 * calls it before reading any parameters.
	 */
	protected AppMeasurement factory_createAppMeasurement(Application app){
		return new AppMeasurement(app);
	}

	/**
	 * Maps the event name to a type and casts the parameters to that type's class, so parameters
	 * of the wrong class throw ClassCastException. Events the handlers mark as not tracked only
	 * log.
	 */
	@Override
	public void fireEvent(String eventName, EventParameters parameters) 
	{
		AnalyticsEventType type = AnalyticsEventType.fromEventName(eventName);
		
		switch(type){
		
		case SUBSCRIBER_LOGIN:
			this.subscriberLogin((SubscriberLoginParameters) parameters);
			break;
			
		case SUBSCRIBER_LOGOUT:
			this.subscriberLogout((SubscriberLogoutParameters) parameters);
			break;
		
		case HIT_DOWNLOAD_ISSUE:
			this.hitDownloadIssue((HitDownloadIssueParameters) parameters);
			// Sends two hits, first the purchase and then the download start, each with its own
			// pre- and post-event reset.
			this.downloadStarted((HitDownloadIssueParameters) parameters);
			break;
		
		case HIT_VISIT_TO_PAGE:
			this.hitVisitToPage((HitVisitToPageParameters) parameters);
			break;
		
		case APPLICATION_LAUNCH:
			this.appLaunch((AppLaunchParameters) parameters);
			break;
		
		case APPLICATION_DEACTIVATE:
			this.appDeactivate((AppDeactivateParameters) parameters);
			break;
			
		case APPLICATION_ACTIVATE:
			this.appActivate((AppActivateParameters) parameters);
			break;
		
		case APPLICATION_EXIT:
			this.appExit((AppExitParameters) parameters);
			break;
		
		case BUY_SUBSCRIPTION:
			this.buySubscription((BuySubscriptionParameters) parameters);
			break;
			
		// Bookmark events, like social sharing below, do nothing, and hitBookmarkPage is not
		// called.
		case HIT_BOOKMARK_PAGE:
			break;
		
		case HIT_PAUSE_DOWNLOAD:
			this.hitPauseDownload((HitPauseDownloadParameters) parameters);
			break;
		
		case HIT_RESUME_DOWNLOAD:
			this.hitResumeDownload((HitResumeDownloadParameters) parameters);
			break;
		
		case HIT_DOWNLOAD_READY_FOR_READING:
			this.hitDownloadReadyForReading((HitDownloadReadyForReadingParameters) parameters);
			break;
			
		case HIT_VISIT_TO_STORE_LANDING_PAGE:
			this.hitVisitToStoreLandingPage((HitVisitToStoreLandingPageParameters) parameters);
			break;
		
		case HIT_EXISTING_SUBSCRIBER:
			this.hitExistingSubscriber((HitExistingSubscriberParameters) parameters);
			break;
		
		case HIT_VISIT_FREE_PREVIEW_PAGE:
			this.hitVisitFreePreviewPage((HitVisitFreePreviewPageParameters) parameters);
			break;
		
		case HIT_VISIT_TO_LIBRARY:
			this.hitVisitToLibrary((HitVisitToLibraryParameters) parameters);
			break;
			
		case HIT_VISIT_TO_NEWSFEED:
			this.hitVisitToNewsFeed((HitVisitToNewsFeedParameters) parameters);
			break;
			
		case HIT_VISIT_TO_CUSTOM_BUTTON:
			this.hitVisitToCustomButton((HitVisitToCustomButtonParameters) parameters);
			break;
		
		case HIT_VISIT_TO_SOCIALSHARING:
			break;
			
		case HIT_HOTSPOT_OPEN:
			this.hitHotspotOpen((HitHotspotOpenParameters) parameters);
			break;
		
		case HIT_VISIT_TO_URL:
			this.hitVisitToURL((HitVisitToURLParameters) parameters);
			break;
		
		case HIT_SLIDE_FOR_SLIDESHOW_ON_PAGE:
			this.hitSlideForSlideShowOnPage((HitSlideForSlideShowOnPageParameters) parameters);
			break;
		
		case MEDIA_OPEN:
			this.mediaOpen((HitMediaOpenParameters) parameters);
			break;
			
		case MEDIA_CLOSE:
			this.mediaClose((HitMediaCloseParameters) parameters);
			break;
			
		case MEDIA_PLAY:
			this.mediaPlay((HitMediaPlayParameters) parameters);
			break;
		
		case MEDIA_END:
			this.mediaEnd((HitMediaEndParameters) parameters);
			break;
			
		// Unknown types are only logged; nothing is sent.
		default:
			FlipViewer.logDebug(LOG_TAG, "Event *" + eventName + "* is unknown.");
		}
	}
	
	protected String getAppInstalledDate() {
		return appInstalledDate;
	}

	protected String getAppName() {
		return appName;
	}

	protected String getAppPlatform() {
		return appPlatform;
	}

	protected String getAppVersion() {
		return appVersion;
	}

	protected String getDeviceId() {
		return deviceId;
	}

	protected SharedPreferences getSharedPreferences() {
		return sharedPrefs;
	}
	
	/**
	 * Returns false when a required parameter is missing or the user has stored a refusal to be
	 * tracked. If opt-out is enabled and no choice is stored yet, the tracker is forced offline,
	 * the dialog is shown, and initialization continues without waiting for an answer.
	 */
	@Override
	public boolean initialize(Map<String, String> parameters, Activity activity, String identifier, AnalyticsManagerInterface manager) 
	{
		this.activity = activity;
		this.sharedPrefs = this.activity.getSharedPreferences(OMNITURE_PREFERENCES, Context.MODE_PRIVATE);
		this.analyticsManager = manager;
		// The tracker must exist before initializePlistParameters, which writes the tracking
		// server and account onto it.
		this.s = factory_createAppMeasurement(activity.getApplication());
		
		if(!initializePlistParameters(parameters)){
			return false;
		}
		
		// Set only after the parameters are valid, so hits can be queued while the device is
		// offline.
		s.trackOffline = true;
		
		if(this.enableOptOut)
		{
			if(sharedPrefs.contains(OMNITURE_PREF_OPT_OUT))
			{
				// We have a preference stored
				boolean canTrack = sharedPrefs.getBoolean(OMNITURE_PREF_OPT_OUT, true);
				
				// An absent key never reaches here; only a stored false ends initialization,
				// leaving the global setup variables unset.
				if(!canTrack){
					return false;
				}
				
			}
			else 
			{
				// We do not have a preference stored
				// Show opt out dialog, and wait for answer
				s.forceOffline();
				// The dialog does not block, so the setup steps below run while it is still open.
				showOptOutDialog();
			}
		}
	
		// Get Global setup variables
		initializeStaticParameters();
		// Set Global setup variables for measurement
		setGlobalSetupVars();

		// Set Offline Measurement variables
		setOfflineMeasurementVars();
		
		return true;
	}

	protected boolean isSubscriber() {
		return isSubscriber;
	}
	
	protected void setEnableOptOut(boolean enableOptOut){
		this.enableOptOut = enableOptOut;
	}

	/**
	 * Changes only the in-memory flag; unlike subscriberLogin it does not write the preference, so
	 * the value read at the next initialize is unchanged.
	 */
	protected void setSubscriber(boolean subscribed) {
		this.isSubscriber = subscribed;
	}
}
