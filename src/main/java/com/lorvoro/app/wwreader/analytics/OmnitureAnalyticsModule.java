/*
 * Turns named reader analytics events into Omniture AppMeasurement hits. initialize builds one
 * AppMeasurement object, fills its account fields from XML carried in the launching intent, and
 * sets the values that stay the same for every hit; if that XML is missing or unreadable, every
 * later event is dropped. fireEvent maps the event name to an EventType and calls one handler.
 * Most handlers reset shared per-hit fields through setPreEventGlobalVars, fill their own fields,
 * usually derive prop14 through setPostEventGlobalVars, call track, and then null the fields they
 * set. All hits share that one object, so the order of set, track and clear matters, and
 * initialize must run before any event.
 */
package com.lorvoro.app.wwreader.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lorvoro.app.DeviceManager;
import com.omniture.AppMeasurement;
import com.omniture.AppMeasurement_Variables;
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

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import debug.DebugConfig;
import prefs.XmlHelper;

public class OmnitureAnalyticsModule implements AnalyticsModuleInterface {
	private static final String TAG = "WWReader_Analytics";

	/**
	 * Keys looked up in the metadata map given to initialize; a missing key leaves the matching
	 * field null.
	 */
	private static final String PLIST_APP_NAME_KEY = "App Name";
	private static final String PLIST_APP_VERSION_KEY = "App Version";

	/**
	 * Name of the private SharedPreferences file that keeps the install date and subscriber flag
	 * across runs.
	 */
	private static final String OMNITURE_PREFERENCES = "OmniturePreferences";

	private static final String OMNITURE_PREF_APP_INSTALLED_DATE = "appInstalledDate";
	private static final String OMNITURE_PREF_IS_SUBSCRIBED = "isSubscribed";

	/**
	 * Tag names read from the analytics XML; each must appear exactly once below the root element,
	 * or its tracker field is set to null.
	 */
	private static final String OMNITURE_ACCOUNT_ID = "accountId";
	private static final String OMNITURE_ACCOUNT_DATA_CENTER = "accountDC";
	private static final String OMNITURE_CHARSET = "charSet";
	private static final String OMNITURE_CURRENCY_CODE = "currencyCode";
	private static final String OMNITURE_TRACKING_SERVER = "trackingServer";
	private static final String OMNITURE_SECURE_TRACKING_SERVER = "secureTrackingServer";
	private static final String OMNITURE_SSL_ENABLED = "sslEnabled";

	/**
	 * Copied into appMeasure.debugTracking by setGlobalSetupVars.
	 */
	private static final boolean OMNITURE_DEBUG_ENABLED = DebugConfig.enabled;

	/**
	 * Replaced from metadata in initialize and only logged after that.
	 */
	private String appName = "WWReader";
	/**
	 * MM/dd/yyyy text sent as eVar13: loaded from preferences, or today's date when none is
	 * stored, and rewritten by a first-launch appLaunch.
	 */
	private String appInstalledDate;

	/**
	 * The single tracker that every hit writes into, created in initialize; handlers cannot run
	 * before it exists because fireEvent checks analyticsAvailable first.
	 */
	private AppMeasurement appMeasure = null;
	private Activity activity = null;
	private SharedPreferences sharedPrefs = null;
	private AnalyticsManagerInterface analyticsManager = null;

	/**
	 * Read from the launching intent and used only in a debug log.
	 */
	private String issueTitle;

	/**
	 * Set on every hitVisitToPage call and read by hitSlideForSlideShowOnPage to choose between
	 * the "ads" and "library" page prefix.
	 */
	private boolean lastPageIsAd;
	/**
	 * Hashed serial from getDeviceId, copied into visitorID and eVar3.
	 */
	private String deviceId;
	/**
	 * Cached copy of the stored subscriber flag; it decides which download events are sent and
	 * only subscriberLogin changes it.
	 */
	private boolean isSubscriber;
	/**
	 * Result of parsing the analytics XML; while it is false, which is also its default, fireEvent
	 * ignores every event.
	 */
	private boolean analyticsAvailable;

	/**
	 * Maps each event-name string accepted by fireEvent to a constant; the names are
	 * case-sensitive.
	 */
	enum EventType {
		APPLICATION_LAUNCH("appLaunch"),
		APPLICATION_DEACTIVATE("appDeactivate"),
		APPLICATION_ACTIVATE("appActivate"),
		APPLICATION_EXIT("appExit"),
		SUBSCRIBER_LOGIN("subscriberLogin"),
		SUBSCRIBER_LOGOUT("subscriberLogout"),
		HIT_DOWNLOAD_ISSUE("hitDownloadIssue"),
		HIT_PAUSE_DOWNLOAD("hitPauseDownload"),
		HIT_RESUME_DOWNLOAD("hitResumeDownload"),
		HIT_DOWNLOAD_READY_FOR_READING("hitDownloadReadyForReading"),
		HIT_VISIT_TO_STORE_LANDING_PAGE("hitVisitToStoreLandingPage"),
		HIT_EXISTING_SUBSCRIBER("hitExistingSubscriber"),
		HIT_VISIT_FREE_PREVIEW_PAGE("hitVisitFreePreviewPage"),
		HIT_VISIT_TO_LIBRARY("hitVisitToLibrary"),
		HIT_VISIT_TO_NEWSFEED("hitVisitToNewsFeed"),
		HIT_VISIT_TO_CUSTOM_BUTTON("hitVisitToCustomButton"),
		BUY_SUBSCRIPTION("buySubscription"),
		HIT_VISIT_TO_PAGE("hitVisitToPage"),
		HIT_VISIT_TO_URL("hitVisitToURL"),
		HIT_SLIDE_FOR_SLIDESHOW_ON_PAGE("hitSlideForSlideShowOnPage"),
		HIT_HOTSPOT_OPEN("hitHotspotOpen"),
		HIT_VISIT_TO_SOCIALSHARING("hitVisitToSocialSharing"),
		HIT_BOOKMARK_PAGE("hitBookmarkPage"),
		MEDIA_OPEN("mediaOpen"),
		MEDIA_PLAY("mediaPlay"),
		MEDIA_END("mediaEnd"),
		MEDIA_CLOSE("mediaClose");

		/**
		 * Built once when the enum class initializes, after all constants exist, so values() is
		 * complete; the anonymous HashMap subclass fills itself in its instance initializer.
		 */
		static final HashMap<String, EventType> eventNameToEnumMap =
				new HashMap<String, EventType>(EventType.values().length) {{
					for (EventType type : EventType.values()) {
						put(type.eventName, type);
					}
				}};

		final String eventName;

		EventType(final String eventName) {
			this.eventName = eventName;
		}

		/**
		 * Returns null for any unknown name, including null, and fireEvent treats that as an
		 * invalid event.
		 */
		public static EventType getByName(final String eventName) {
			return eventNameToEnumMap.get(eventName);
		}
	}

	/**
	 * Written into prop10, prop11, prop12, prop22, channel and eVar11. Because prop11 prefixes
	 * prop6 and prop14, a page named "library" yields "bn|library".
	 */
	private String appPlatform = "bn";
	/**
	 * Default only; initialize replaces it with the metadata value, which may be null.
	 */
	private String appVersion = "1.3.2";

	/**
	 * Copied into the tracker by setOfflineMeasurementVars.
	 */
	private int offlineLimit = 100;
	private int offlineThrottleDelay = 1000;

	/**
	 * Cleared by the first appActivate call; every later activation sends a launch hit.
	 */
	private boolean firstLaunch = true;

	/**
	 * Searches all descendants of element by tag name. Zero matches and several matches both give
	 * null with a warning, so a duplicated tag counts the same as a missing one. For example, a
	 * single accountId element whose text is abc returns "abc".
	 */
	private static String getAnalyticsParamValue(Element element, String paramName) {

		NodeList elements = element.getElementsByTagName(paramName);

		if (elements == null || (elements.getLength() != 1)) {

			Log.w(TAG, "Missing or invalid analytics parameter " + paramName);
			return null;
		}

		final String result = elements.item(0).getTextContent();
		if (DebugConfig.enabled) {
			Log.d(TAG, "Analytics Param Name = " + paramName + " Value = " + result);
		}
		return result;
	}

	/**
	 * Hashes the device serial with MD5 and writes each digest byte as hex. Any exception, such as
	 * an unavailable serial or digest, returns the fixed fallback text, so callers never get null.
	 */
	private static String getDeviceId(final Context context) {

		try {
			String key = DeviceManager.getSerialNumber(context);
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			StringBuffer result = new StringBuffer();
			byte[] code = messageDigest.digest(key.getBytes());

			// The & 0xFF mask makes each byte non-negative first, so byte -1 becomes "ff" rather
			// than "ffffffff".
			for (byte b : code)
				result.append(Integer.toHexString(b & 0xFF));

			return result.toString();
		} catch (Exception exception) {

			if (DebugConfig.enabled) {
				Log.d(TAG, "Failed to initialize device id.", exception);
			}

			return "device id - unknown";
		}
	}

	/**
	 * Returns false for null or empty input and for any parse failure, and initialize stores the
	 * result as analyticsAvailable. appMeasure must already exist, because the values are written
	 * straight into its fields.
	 */
	private boolean parseAnalyticsXML(final String xml) {

		if (TextUtils.isEmpty(xml)) {

			if (DebugConfig.enabled) {
				Log.d(TAG, "Empty analytics XML");
			}

			return false;
		}

		try {
			final Document doc = XmlHelper.parse(xml);
			final Element element = doc.getDocumentElement();

			// A missing tag does not fail the parse: the field is set to null and the method still
			// returns true.
			appMeasure.account = getAnalyticsParamValue(element, OMNITURE_ACCOUNT_ID);
			appMeasure.dc = getAnalyticsParamValue(element, OMNITURE_ACCOUNT_DATA_CENTER);
			appMeasure.charSet = getAnalyticsParamValue(element, OMNITURE_CHARSET);
			appMeasure.currencyCode = getAnalyticsParamValue(element, OMNITURE_CURRENCY_CODE);
			appMeasure.trackingServer = getAnalyticsParamValue(element, OMNITURE_TRACKING_SERVER);
			appMeasure.trackingServerSecure = getAnalyticsParamValue(element, OMNITURE_SECURE_TRACKING_SERVER);
			// Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
			// or other value turns ssl off.
			appMeasure.ssl = Boolean.parseBoolean(getAnalyticsParamValue(element, OMNITURE_SSL_ENABLED));

		} catch (Exception exception) {

			Log.e(TAG, "Failed to parse analytics XML: " + xml, exception);

			return false;
		}

		return true;
	}

	/**
	 * Called first by every handler that sends a hit. It clears per-hit fields a previous hit may
	 * have left and sets events to the default "event1" for handlers that don't replace it. It
	 * also stamps the time, weekday, orientation and connection state for this moment. It uses
	 * activity, so initialize must have run.
	 */
	private void setPreEventGlobalVars(final String newSubscriberType) {
		appMeasure.purchaseID = null;
		appMeasure.products = null;
		appMeasure.pageURL = null;
		appMeasure.prop17 = null;

		appMeasure.prop20 = null;
		appMeasure.eVar20 = null;

		appMeasure.events = "event1";

		appMeasure.prop16 = null;

		// One clock reading feeds all three time-based values, so they agree even across a
		// half-hour or midnight boundary.
		long currentTime = System.currentTimeMillis();

		appMeasure.prop7 = getCurrentTime(currentTime);
		appMeasure.eVar30 = getDayOfTheWeek(currentTime).toLowerCase();
		appMeasure.eVar32 = getWeekendOrWeekday(currentTime);
		appMeasure.prop18 = getDeviceOrientation();
		appMeasure.timestamp = 0;

		final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// A null active network is reported as offline, the same as a network that is present but
		// not connected.
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			appMeasure.prop19 = "online";
		} else {
			appMeasure.prop19 = "offline";
		}

		// Reset to the platform on every hit, which undoes the "subscriber" value that
		// subscriberLogin puts here for its own hit.
		appMeasure.prop22 = appPlatform;
		appMeasure.eVar26 = newSubscriberType;
		appMeasure.prop26 = newSubscriberType;
	}

	/**
	 * Must run after the handler sets pageName. With prop11 "bn" and pageName "library", prop14
	 * becomes "bn|library"; a null pageName gives "bn|null" through string concatenation.
	 */
	private void setPostEventGlobalVars() {
		appMeasure.prop14 = appMeasure.prop11 + "|" + appMeasure.pageName;
	}

	/**
	 * Sets the values shared by every hit; initialize runs it once, after deviceId and
	 * appInstalledDate are known, because it copies both. No handler clears these fields, and only
	 * appLaunch later rewrites eVar13.
	 */
	private void setGlobalSetupVars() {
		appMeasure.prop3 = "D=User-Agent";
		appMeasure.prop10 = appPlatform;
		appMeasure.prop11 = appPlatform;
		appMeasure.prop12 = appPlatform;
		appMeasure.visitorID = appMeasure.eVar3 = deviceId;
		appMeasure.eVar6 = "D=c6";
		appMeasure.eVar11 = appPlatform + " " + appVersion;
		appMeasure.eVar12 = "D=c12";
		appMeasure.eVar13 = appInstalledDate;
		appMeasure.eVar24 = "D=c16";
		appMeasure.eVar22 = "D=c22";
		appMeasure.eVar23 = "D=c20";
		appMeasure.eVar28 = "D=c8";
		appMeasure.eVar31 = "D=c7";
		appMeasure.debugTracking = OMNITURE_DEBUG_ENABLED;
		appMeasure.channel = appPlatform;
	}

	/**
	 * Pushes the two offline settings into the tracker after initialize turns trackOffline on.
	 */
	private void setOfflineMeasurementVars() {
		appMeasure.offlineLimit = offlineLimit;
		appMeasure.offlineThrottleDelay = offlineThrottleDelay;
	}

	/**
	 * Lowercases title and image name; position 1 adds no suffix, and any other position adds "p"
	 * and the number. Example: "Cover Story", "Img", 1 gives "cover story-img", and position 3
	 * gives "cover story-imgp3". title and imageName must be non-null.
	 */
	private String getPageVar(String title, String imageName, int position) {

		if (position == 1) {
			return title.toLowerCase() + "-" + imageName.toLowerCase();
		} else {
			return title.toLowerCase() + "-" + imageName.toLowerCase() + "p" + position;
		}
	}

	/**
	 * Null gives the literal text "(null)". With isValueVariable true, commas become spaces, so
	 * "Fall, Vol 2" gives "fall  vol 2" with two spaces; false keeps the comma. Callers pass true
	 * where the name goes into the products string and the preview pageName.
	 */
	private String getProcessedIssueName(String title, boolean isValueVariable) {
		String processed = "(null)";
		if (title != null) {
			processed = (isValueVariable ? title.toLowerCase().replaceAll(",", " ") : title.toLowerCase());
		}
		return processed;
	}

	/**
	 * Rounds to the nearest half hour by adding 15 minutes, then cutting down to a multiple of 30
	 * minutes of epoch time. Example: 10:14 becomes 10:29, then 10:00; 10:16 becomes 10:31, then
	 * 10:30. A new SimpleDateFormat is created on each call and formats in the default time zone.
	 */
	private String getCurrentTime(long now) {
		now += 15 * 60 * 1000;
		now -= now % (30 * 60 * 1000);
		final Date date = new Date(now);
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		return simpleDateFormat.format(date);
	}

	/**
	 * Any other configuration value, such as undefined, yields an empty string.
	 */
	private String getDeviceOrientation() {
		int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return "landscape";
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return "portrait";
		} else {
			return "";
		}
	}

	/**
	 * Reads the day in the default time zone; the switch covers all seven DAY_OF_WEEK values. The
	 * caller lowercases the result, giving for example "monday".
	 */
	private String getDayOfTheWeek(long now) {
		String day = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			day = "Sunday";
			break;
		case Calendar.MONDAY:
			day = "Monday";
			break;
		case Calendar.TUESDAY:
			day = "Tuesday";
			break;
		case Calendar.WEDNESDAY:
			day = "Wednesday";
			break;
		case Calendar.THURSDAY:
			day = "Thursday";
			break;
		case Calendar.FRIDAY:
			day = "Friday";
			break;
		case Calendar.SATURDAY:
			day = "Saturday";
			break;
		}
		return day;
	}

	/**
	 * Saturday and Sunday count as weekend, judged in the default time zone.
	 */
	private String getWeekendOrWeekday(long now) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			return "weekend";
		} else {
			return "weekday";
		}
	}

	/**
	 * Protected and overridable, so a subclass can supply a different AppMeasurement; initialize
	 * passes the activity's Application.
	 */
	protected AppMeasurement factory_createAppMeasurement(Application application) {
		return new AppMeasurement(application);
	}

	/**
	 * Records the activity and manager, creates the tracker, parses the analytics XML from the
	 * launching intent and reads the metadata. If the XML is absent or unparseable it returns
	 * false, and the install date, subscriber flag and global variables are never loaded. The
	 * parse must come after the tracker is created, because it writes into the tracker.
	 */
	@Override
	public boolean initialize(final Map<String, String> metadata, final Activity activity, final String moduleId, AnalyticsManagerInterface analyticsManager) {

		this.activity = activity;

		issueTitle  = activity.getIntent().getStringExtra("com.bn.nook.intent.extra.wwreader.issue.title");

		if (DebugConfig.enabled) {
			Log.d(TAG, "Initializing Omniture analytics for " + issueTitle);
		}

		sharedPrefs = activity.getSharedPreferences(OMNITURE_PREFERENCES, Context.MODE_PRIVATE);
		this.analyticsManager = analyticsManager;

		appMeasure = factory_createAppMeasurement(activity.getApplication());

		analyticsAvailable = parseAnalyticsXML(activity.getIntent().getStringExtra("com.bn.nook.intent.extra.wwreader.analytics"));

		appName = metadata.get(PLIST_APP_NAME_KEY);
		appVersion = metadata.get(PLIST_APP_VERSION_KEY);

		// Computed even when analytics is unavailable, and in that case it only reaches the debug
		// log.
		deviceId = getDeviceId(activity);

		if (DebugConfig.enabled) {
			Log.d(TAG, "App Name = " + appName + " App Version = " + appVersion + " Analytics available = " + analyticsAvailable + " Device Id = " + deviceId);
		}

		if (!analyticsAvailable) {
			return false;
		}

		// When no date is stored, today's date is used for this run but not saved; only a
		// first-launch appLaunch writes it to preferences.
		appInstalledDate = sharedPrefs.getString(OMNITURE_PREF_APP_INSTALLED_DATE,
				new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
		isSubscriber = sharedPrefs.getBoolean(OMNITURE_PREF_IS_SUBSCRIBED, false);

		// Turns on offline tracking; setOfflineMeasurementVars then copies in its limit and
		// throttle delay.
		appMeasure.trackOffline = true;

		setGlobalSetupVars();
		setOfflineMeasurementVars();

		return true;
	}

	/**
	 * Each eventName must arrive with its matching parameter subclass, or the cast in its case
	 * throws ClassCastException. Unknown names are logged and dropped, and nothing is handled
	 * until initialize has succeeded.
	 */
	@Override
	public void fireEvent(final String eventName, final EventParameters eventParameters) {
		if (!analyticsAvailable) {

			if (DebugConfig.enabled) {
				Log.d(TAG, "Analytics metadata unavailable. Ignoring event " + eventName);
			}

			return;
		}

		if (DebugConfig.enabled) {
			Log.d(TAG, "Received event: " + eventName);
		}

		EventType eventType = EventType.getByName(eventName);

		if (eventType == null) {

			Log.w(TAG, "Invalid event name: " + eventName);

			return;
		}

		switch (eventType) {

		case APPLICATION_LAUNCH:
			appLaunch((AppLaunchParameters) eventParameters);
			break;
		case APPLICATION_DEACTIVATE:
			appDeactivate((AppDeactivateParameters) eventParameters);
			break;
		case APPLICATION_ACTIVATE:
			appActivate((AppActivateParameters) eventParameters);
			break;
		case APPLICATION_EXIT:
			appExit((AppExitParameters) eventParameters);
			break;
		case SUBSCRIBER_LOGIN:
			subscriberLogin((SubscriberLoginParameters) eventParameters);
			break;
		case SUBSCRIBER_LOGOUT:
			subscriberLogout((SubscriberLogoutParameters) eventParameters);
			break;
		case HIT_VISIT_TO_STORE_LANDING_PAGE:
			hitVisitToStoreLandingPage((HitVisitToStoreLandingPageParameters) eventParameters);
			break;
		case HIT_EXISTING_SUBSCRIBER:
			hitExistingSubscriber((HitExistingSubscriberParameters) eventParameters);
			break;
		case HIT_DOWNLOAD_ISSUE:
			// Sends two hits in order from the same parameters: the purchase hit, then the
			// download-started hit.
			HitDownloadIssueParameters hitDownloadIssueParameters = (HitDownloadIssueParameters) eventParameters;
			hitDownloadIssue((HitDownloadIssueParameters) hitDownloadIssueParameters);
			downloadStarted((HitDownloadIssueParameters) hitDownloadIssueParameters);
			break;
		case HIT_PAUSE_DOWNLOAD:
			hitPauseDownload((HitPauseDownloadParameters) eventParameters);
			break;
		case HIT_RESUME_DOWNLOAD:
			hitResumeDownload((HitResumeDownloadParameters) eventParameters);
			break;
		case HIT_DOWNLOAD_READY_FOR_READING:
			hitDownloadReadyForReading((HitDownloadReadyForReadingParameters) eventParameters);
			break;
		case HIT_VISIT_FREE_PREVIEW_PAGE:
			hitVisitFreePreviewPage((HitVisitFreePreviewPageParameters) eventParameters);
			break;
		case HIT_VISIT_TO_LIBRARY:
			hitVisitToLibrary((HitVisitToLibraryParameters) eventParameters);
			break;
		case HIT_VISIT_TO_NEWSFEED:
			hitVisitToNewsFeed((HitVisitToNewsFeedParameters) eventParameters);
			break;
		case HIT_VISIT_TO_CUSTOM_BUTTON:
			hitVisitToCustomButton((HitVisitToCustomButtonParameters) eventParameters);
			break;
		case BUY_SUBSCRIPTION:
			buySubscription((BuySubscriptionParameters) eventParameters);
			break;
		case HIT_VISIT_TO_PAGE:
			hitVisitToPage((HitVisitToPageParameters) eventParameters);
			break;
		case HIT_VISIT_TO_URL:
			hitVisitToURL((HitVisitToURLParameters) eventParameters);
			break;
		case HIT_SLIDE_FOR_SLIDESHOW_ON_PAGE:
			hitSlideForSlideShowOnPage((HitSlideForSlideShowOnPageParameters) eventParameters);
			break;
		case HIT_HOTSPOT_OPEN:
			hitHotspotOpen((HitHotspotOpenParameters) eventParameters);
			break;
		case HIT_VISIT_TO_SOCIALSHARING:
			hitVisitToSocialSharing((HitVisitToSocialSharingParameters) eventParameters);
			break;
		case HIT_BOOKMARK_PAGE:
			hitBookmarkPage((HitBookmarkPageParameters) eventParameters);
			break;
		case MEDIA_OPEN:
			mediaOpen((HitMediaOpenParameters) eventParameters);
			break;
		case MEDIA_PLAY:
			mediaPlay((HitMediaPlayParameters) eventParameters);
			break;
		case MEDIA_END:
			mediaEnd((HitMediaEndParameters) eventParameters);
			break;
		case MEDIA_CLOSE:
			mediaClose((HitMediaCloseParameters) eventParameters);
			break;
		// Reached only by a constant that has no case above.
		default:
			if (DebugConfig.enabled) {
				Log.d(TAG, "Event *" + eventName + "* is unknown.");
			}
		}
	}

	/**
	 * Removes this module from the manager given to initialize.
	 */
	private void cancel() {
		analyticsManager.unregisterModule(this);
	}

	/**
	 * Second hit of HIT_DOWNLOAD_ISSUE. events depends on the cached subscriber flag:
	 * "event11,event21" for subscribers and "event13,event21" otherwise. products is ";" plus the
	 * comma-free issue name, for example ";fall  vol 2".
	 */
	private void downloadStarted(HitDownloadIssueParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "downloadStarted");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.products = ";" + getProcessedIssueName(payload.getIssueName(), true);
		if (isSubscriber) {
			appMeasure.events = "event11,event21";
		} else {
			appMeasure.events = "event13,event21";
		}
		appMeasure.pageName = "library|" + getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.prop20 = getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.linkURL = getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.linkType = "o";
		appMeasure.linkName = "downloading";

		setPostEventGlobalVars();
		appMeasure.track();

		// The tracker is shared, and setPreEventGlobalVars resets only some fields, so fields such
		// as pageName, prop6 and the link fields must be nulled here to keep them out of the next
		// hit.
		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;

		appMeasure.prop20 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
		appMeasure.events = null;
		appMeasure.products = null;
	}

	/**
	 * The four media handlers only log their parameters when debugging and send no hit.
	 */
	private void mediaClose(HitMediaCloseParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "UNABLE TO TRACK" + payload.toString());
		}
	}

	private void mediaEnd(HitMediaEndParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "UNABLE TO TRACK" + payload.toString());
		}
	}

	private void mediaOpen(HitMediaOpenParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "UNABLE TO TRACK" + payload.toString());
		}
	}

	private void mediaPlay(HitMediaPlayParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "UNABLE TO TRACK" + payload.toString());
		}
	}

	// UNTRACKED
	private void appDeactivate(AppDeactivateParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "appDeactivate NOT TRACKED");
		}
	}

	// UNTRACKED
	private void appExit(AppExitParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "appExit NOT TRACKED");
		}
	}

	// The first activation is the launch itself; later ones are tracked as launches
	private void appActivate(final AppActivateParameters payload) {

		if (DebugConfig.enabled) {
			Log.d(TAG, "appActivate");
		}

		if (firstLaunch) {
			firstLaunch = false;
		} else {
			// Later activations are reported as plain launches, neither first nor upgrade, so
			// events is just "event3".
			appLaunch(new AppLaunchParameters(false, false, payload.getSubscriberType()));
		}
	}

	/**
	 * events becomes "event3", with ",event4" on a first launch and ",event5" on an upgrade, for
	 * example "event3,event4,event5".
	 */
	private void appLaunch(AppLaunchParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "appLaunch");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.events = "event3";
		if (payload.isFirstLaunch()) {
			appMeasure.events += ",event4";
			// A first launch resets the install date to today, saves it with a synchronous commit,
			// and puts it in eVar13 so this same hit carries it.
			appInstalledDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
			sharedPrefs.edit().putString(OMNITURE_PREF_APP_INSTALLED_DATE, appInstalledDate).commit();
			appMeasure.eVar13 = appInstalledDate;
		}
		if (payload.isUpgrade()) {
			appMeasure.events += ",event5";
		}
		// "app" also serves as the link URL and link name, so prop6 and prop14 both become
		// "bn|app".
		appMeasure.pageName = "app";
		appMeasure.prop16 = "other";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.linkURL = appMeasure.pageName;
		appMeasure.linkType = "o";
		appMeasure.linkName = appMeasure.pageName;
		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
		appMeasure.events = null;
	}

	/**
	 * Stores the subscriber flag once, so later download hits choose the subscriber events. An
	 * implicit login keeps the default "event1" from setPreEventGlobalVars.
	 */
	private void subscriberLogin(SubscriberLoginParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "subscriberLogin");
			
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		if (!isSubscriber) {
			sharedPrefs.edit().putBoolean(OMNITURE_PREF_IS_SUBSCRIBED, true).commit();
			isSubscriber = true;
		}

		if (payload.isExplicitLogin()) {
			appMeasure.events = "event10";
		}

		appMeasure.pageName = "kiosk|signin";
		appMeasure.prop16 = "kiosk";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		// Overrides the platform value for this hit only; it is nulled afterwards, and
		// setPreEventGlobalVars restores it on the next hit.
		appMeasure.prop22 = "subscriber";
		appMeasure.linkURL = appMeasure.pageName;
		appMeasure.linkType = "o";
		appMeasure.linkName = "signin";

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;
		appMeasure.prop22 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
		appMeasure.events = null;
	}

	//UNTRACKED
	private void subscriberLogout(SubscriberLogoutParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "subscriberLogout NOT TRACKED");
		}
	}

	/**
	 * A plain page view with no link fields, so events stays the default "event1".
	 */
	private void hitVisitToStoreLandingPage(HitVisitToStoreLandingPageParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToStoreLandingPage");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = "store|landing page";
		appMeasure.prop16 = "store";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	/**
	 * Same shape as the landing-page hit, but prop16 is explicitly null for this page.
	 */
	private void hitExistingSubscriber(HitExistingSubscriberParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitExistingSubscriber");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = "store|existing print subscriber";
		appMeasure.prop16 = null;
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	/**
	 * First hit of HIT_DOWNLOAD_ISSUE. products follows ";name;1;price" with the quantity fixed at
	 * 1, for example ";fall  vol 2;1;2.99". currencyCode and purchaseID for this hit come from the
	 * parameters.
	 */
	private void hitDownloadIssue(HitDownloadIssueParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitDownloadIssue");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.events = "purchase";
		appMeasure.products = ";" + getProcessedIssueName(payload.getIssueName(), true) + ";1;" + payload.getPrice();
		appMeasure.currencyCode = payload.getCurrencyCode();
		appMeasure.purchaseID = payload.getPurchaseId();
		appMeasure.pageName = "store";
		appMeasure.prop16 = "store";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.linkURL = appMeasure.pageName;
		appMeasure.linkType = "o";
		appMeasure.linkName = appMeasure.pageName;

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
		appMeasure.purchaseID = null;
		appMeasure.currencyCode = null;
		appMeasure.products = null;
		appMeasure.events = null;
	}

	//UNTRACKED
	private void hitPauseDownload(HitPauseDownloadParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitPauseDownload NOT TRACKED");
		}
	}

	//UNTRACKED
	private void hitResumeDownload(HitResumeDownloadParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitResumeDownload NOT TRACKED");
		}
	}

	/**
	 * Mirrors downloadStarted, with "event12" or "event14" plus "event22", and the link name
	 * "downloaded".
	 */
	private void hitDownloadReadyForReading(HitDownloadReadyForReadingParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitDownloadReadyForReading");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.products = ";" + getProcessedIssueName(payload.getIssueName(), true);
		if (isSubscriber) {
			appMeasure.events = "event12,event22";
		} else {
			appMeasure.events = "event14,event22";
		}
		appMeasure.pageName = "library|" + getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.prop20 = getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.linkURL = getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.linkType = "o";
		appMeasure.linkName = "downloaded";

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;
		appMeasure.prop20 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
		appMeasure.events = null;
		appMeasure.products = null;
	}

	/**
	 * The library, news-feed and custom-button page views differ only in pageName and prop16.
	 */
	private void hitVisitToLibrary(HitVisitToLibraryParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToLibrary");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = "library";
		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	private void hitVisitToNewsFeed(HitVisitToNewsFeedParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToNewsFeed");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = "newsfeed";
		appMeasure.prop16 = "other";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;

	}

	private void hitVisitToCustomButton(HitVisitToCustomButtonParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToCustomButton");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = "CustomNavButton";
		appMeasure.prop16 = "other";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	//UNTRACKED
	private void buySubscription(BuySubscriptionParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "buySubscription NOT TRACKED");
		}
	}

	/**
	 * Classifies the visit, checking in this order: front cover (story 1, page 1), the current
	 * issue's table of contents, an advert, and otherwise a regular page. Example: story 1, page 1
	 * with referrer "library" goes to hitVisitToLibraryCoverIssue, and the same page with any
	 * other referrer goes to hitVisitToCover.
	 */
	private void hitVisitToPage(HitVisitToPageParameters payload) {
		int isEmptyIntent;
		if (payload.getIntent() == null || payload.getIntent().equals("")) {
			isEmptyIntent = 1;
		} else {
			isEmptyIntent = 0;
		}
		int isEmptyReferrer;
		if (payload.getReferrer() == null || payload.getReferrer().equals("")) {
			isEmptyReferrer = 1;
		} else {
			isEmptyReferrer = 0;
		}
		int isFrontCover = (payload.getStoryIndex() == 1 && payload.getPageIndex() == 1) ? 1 : 0;
		// Intent "toc" matches in any letter case, while referrer "library", referrer
		// "intentButton" and intent "ad" must match exactly. The empty flags guard these equals
		// calls against null.
		int isFromLibrary = (isEmptyReferrer == 0 && payload.getReferrer().equals("library")) ? 1 : 0;
		int isCurrentIssueTOC = (isEmptyIntent == 0 && payload.getIntent().equalsIgnoreCase("toc") && isEmptyReferrer == 0 && payload.getReferrer().equals("intentButton")) ? 1 : 0;
		boolean isAd = ((isEmptyIntent == 0) && payload.getIntent().equals("ad")) ? true : false;

		// Recorded before dispatch, so a cover or TOC page clears the flag and a following
		// slideshow hit uses the "library" prefix.
		lastPageIsAd = isAd;
		if (isFrontCover == 1) {
			if (isFromLibrary == 1) {
				hitVisitToLibraryCoverIssue(payload);
			} else {
				hitVisitToCover(payload);
			}
		} else if (isCurrentIssueTOC == 1) {
			hitVisitCurrentIssueTOC(payload);
		} else if (isAd) {
			hitVisitToAd(payload);
		} else {
			if (DebugConfig.enabled) {
				Log.d(TAG, "hitVisitToPage");
			}
			setPreEventGlobalVars(payload.getSubscriberType());
			// Example: issue "Fall", section "Travel", title "Rome", story "img", page 2 gives
			// "fall|travel|rome-imgp2". getSection must be non-null.
			appMeasure.pageName = getProcessedIssueName(payload.getIssueName(), false) + "|" + payload.getSection().toLowerCase() + "|" + getPageVar(payload.getTitle(), payload.getStoryId(), payload.getPageIndex());
			appMeasure.prop16 = "library";
			appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
			appMeasure.prop8 = payload.getSection().toLowerCase();
			appMeasure.prop20 = getProcessedIssueName(payload.getIssueName(), false);
			setPostEventGlobalVars();
			appMeasure.track();

			appMeasure.prop20 = null;
			appMeasure.prop8 = null;
			appMeasure.prop6 = null;
			appMeasure.prop16 = null;
			appMeasure.pageName = null;
		}
	}

	/**
	 * pageName uses the comma-free issue name, unlike the library pages, for example "store|fall
	 * vol 2|preview". events "prodView,event1" replaces the default.
	 */
	private void hitVisitFreePreviewPage(HitVisitFreePreviewPageParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitFreePreviewPage");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.events = "prodView,event1";
		appMeasure.products = ";" + getProcessedIssueName(payload.getIssueName(), true);
		appMeasure.purchaseID = payload.getPurchaseId();
		appMeasure.pageName = "store|" + getProcessedIssueName(payload.getIssueName(), true) + "|preview";
		appMeasure.prop16 = "store";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.linkURL = appMeasure.pageName;
		appMeasure.linkType = "o";
		appMeasure.linkName = appMeasure.pageName;

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
		appMeasure.purchaseID = null;
		appMeasure.products = null;
		appMeasure.events = null;
	}

	/**
	 * A link hit of type "e", with the URL as both link URL and link name. Target "embedded",
	 * "popup" or "browser" maps to a "link-" value in prop9 and eVar21, and any other target
	 * leaves both null. getTarget and getSection must be non-null.
	 */
	private void hitVisitToURL(HitVisitToURLParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToURL");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.linkURL = payload.getUrl();
		appMeasure.linkType = "e";
		appMeasure.linkName = payload.getUrl();
		String linkTarget = null;
		if (payload.getTarget().equals("embedded")) {
			linkTarget = "link-embedded";
		} else if (payload.getTarget().equals("popup")) {
			linkTarget = "link-popup";
		} else if (payload.getTarget().equals("browser")) {
			linkTarget = "link-browser";
		}
		appMeasure.prop9 = linkTarget;
		appMeasure.eVar21 = linkTarget;
		appMeasure.events = "event9";

		// Built here instead of by setPostEventGlobalVars because no pageName is set, for example
		// "bn|library|fall|travel|rome-imgp2".
		appMeasure.prop14 = appMeasure.prop11 + "|library|" + getProcessedIssueName(payload.getIssueName(), false) + "|" + payload.getSection().toLowerCase() + "|" + getPageVar(payload.getTitle(), payload.getStoryId(), payload.getPageIndex());
		appMeasure.track();

		appMeasure.events = null;
		appMeasure.eVar21 = null;
		appMeasure.prop9 = null;
		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;
	}

	/**
	 * The pageName prefix follows lastPageIsAd from the latest hitVisitToPage. Example: after a
	 * regular page, issue "Fall", title "Rome", story "img", page 1, slide 3 gives
	 * "library|fall|rome-img|slideshow-3". The section goes to prop8, not into pageName.
	 */
	private void hitSlideForSlideShowOnPage(HitSlideForSlideShowOnPageParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitSlideForSlideShowOnPage");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = lastPageIsAd ? "ads" : "library";
		appMeasure.pageName = appMeasure.pageName + "|" + getProcessedIssueName(payload.getIssueName(), false) + "|" + getPageVar(payload.getTitle(), payload.getStoryId(), payload.getPageIndex()) + "|slideshow-" + payload.getSlideIndex();
		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.prop8 = payload.getSection().toLowerCase();
		appMeasure.prop20 = getProcessedIssueName(payload.getIssueName(), false);

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop20 = null;
		appMeasure.prop8 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	private void hitHotspotOpen(HitHotspotOpenParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitHotspotOpen");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		// The hotspot id, with "-auto" appended when isAutoOpen is true, for example "h7-auto".
		appMeasure.prop9 = payload.getHotspotId() + (payload.isAutoOpen() ? "-auto" : "");
		appMeasure.eVar21 = "D=c9";
		appMeasure.events = "event9";

		// Built directly, as in hitVisitToURL, and also used as the link URL.
		appMeasure.prop14 = appMeasure.prop11 + "|library|" + getProcessedIssueName(payload.getIssueName(), false) + "|" + payload.getSection().toLowerCase() + "|" + getPageVar(payload.getTitle(), payload.getStoryId(), payload.getPageIndex());
		appMeasure.linkURL = appMeasure.prop14;
		appMeasure.linkType = "o";
		appMeasure.linkName = "hotspot";
		appMeasure.track();

		appMeasure.linkName = null;
		appMeasure.linkType = null;
		appMeasure.linkURL = null;
		appMeasure.events = null;
		appMeasure.eVar21 = null;
		appMeasure.prop9 = null;
	}

	private void hitVisitToSocialSharing(HitVisitToSocialSharingParameters payload) {}

	//UNTRACKED
	private void hitBookmarkPage(HitBookmarkPageParameters payload) {}

	/**
	 * Reached from hitVisitToPage when the intent is "toc" and the referrer is "intentButton";
	 * prop8 is fixed to "toc" in place of the section.
	 */
	private void hitVisitCurrentIssueTOC(HitVisitToPageParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitCurrentIssueTOC");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = "library|" + getProcessedIssueName(payload.getIssueName(), false) + "|toc";
		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.prop20 = getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.prop8 = "toc";

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop8 = null;
		appMeasure.prop20 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	/**
	 * Same shape as a regular page, but prefixed "ads|" and with prop8 set to "ads", for example
	 * "ads|fall|travel|rome-img".
	 */
	private void hitVisitToAd(HitVisitToPageParameters payload) {

		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToAd");
		}

		setPreEventGlobalVars(payload.getSubscriberType());

		appMeasure.pageName = "ads|" + getProcessedIssueName(payload.getIssueName(), false) + "|" + payload.getSection().toLowerCase() + "|" + getPageVar(payload.getTitle(), payload.getStoryId(), payload.getPageIndex());
		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.prop8 = "ads";
		appMeasure.prop20 = getProcessedIssueName(payload.getIssueName(), false);

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop8 = null;
		appMeasure.prop20 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	/**
	 * A front cover reached with any referrer other than "library", including an empty one; the
	 * issue name goes to prop24 in place of prop20.
	 */
	private void hitVisitToCover(HitVisitToPageParameters payload) {

		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToCover");
		}

		setPreEventGlobalVars(payload.getSubscriberType());

		appMeasure.pageName = "library|" + getProcessedIssueName(payload.getIssueName(), false) + "|cover";

		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.prop24 = getProcessedIssueName(payload.getIssueName(), false);

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop24 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}

	/**
	 * A front cover opened from the library; pageName is "library|" plus the issue name, the same
	 * shape downloadStarted uses.
	 */
	private void hitVisitToLibraryCoverIssue(HitVisitToPageParameters payload) {
		if (DebugConfig.enabled) {
			Log.d(TAG, "hitVisitToLibraryCoverIssue");
		}
		setPreEventGlobalVars(payload.getSubscriberType());
		appMeasure.pageName = "library|" + getProcessedIssueName(payload.getIssueName(), false);
		appMeasure.prop16 = "library";
		appMeasure.prop6 = appMeasure.prop11 + "|" + appMeasure.pageName;
		appMeasure.prop20 = getProcessedIssueName(payload.getIssueName(), false);

		setPostEventGlobalVars();
		appMeasure.track();

		appMeasure.prop20 = null;
		appMeasure.prop6 = null;
		appMeasure.prop16 = null;
		appMeasure.pageName = null;
	}
}
