/*
 * Lists the analytics event kinds, ties each to the string name used when events are fired, and
 * resolves a name back to its constant. Lookup goes through a static map built from all constants
 * when the enum is initialized. fromEventName returns null for a null or unknown name.
 */
package com.telsator.analytics.modules;

import java.util.HashMap;

enum AnalyticsEventType {

	APPLICATION_LAUNCH ("appLaunch"),
	APPLICATION_DEACTIVATE ("appDeactivate"),
	APPLICATION_ACTIVATE ("appActivate"),
	APPLICATION_EXIT ("appExit"),
	SUBSCRIBER_LOGIN ("subscriberLogin"),
	SUBSCRIBER_LOGOUT ("subscriberLogout"),
	HIT_DOWNLOAD_ISSUE ("hitDownloadIssue"),
	HIT_PAUSE_DOWNLOAD ("hitPauseDownload"),
	HIT_RESUME_DOWNLOAD ("hitResumeDownload"),
	HIT_DOWNLOAD_READY_FOR_READING ("hitDownloadReadyForReading"),
	HIT_VISIT_TO_STORE_LANDING_PAGE ("hitVisitToStoreLandingPage"),
	HIT_EXISTING_SUBSCRIBER ("hitExistingSubscriber"),
	HIT_VISIT_FREE_PREVIEW_PAGE ("hitVisitFreePreviewPage"),
	HIT_VISIT_TO_LIBRARY ("hitVisitToLibrary"),
	HIT_VISIT_TO_NEWSFEED ("hitVisitToNewsFeed"),
	HIT_VISIT_TO_CUSTOM_BUTTON ("hitVisitToCustomButton"),
	BUY_SUBSCRIPTION ("buySubscription"),
	HIT_VISIT_TO_PAGE ("hitVisitToPage"),
	HIT_VISIT_TO_URL ("hitVisitToURL"),
	HIT_SLIDE_FOR_SLIDESHOW_ON_PAGE ("hitSlideForSlideShowOnPage"),
	HIT_HOTSPOT_OPEN ("hitHotspotOpen"),
	HIT_VISIT_TO_SOCIALSHARING ("hitVisitToSocialSharing"),
	HIT_BOOKMARK_PAGE ("hitBookmarkPage"),
	MEDIA_OPEN ("mediaOpen"),
	MEDIA_PLAY ("mediaPlay"),
	MEDIA_END ("mediaEnd"),
	MEDIA_CLOSE ("mediaClose");
	
	/**
	 * Built in the static initializer after every constant exists, so values() is complete; the
	 * map is sized to the number of constants.
	 */
	private static HashMap<String, AnalyticsEventType> eventsByName = new EventTypeMap(AnalyticsEventType.values().length);
	
	/**
	 * Package-visible so EventTypeMap can use it as the map key.
	 */
	final String eventName;
	
	AnalyticsEventType(String eventName) {
		this.eventName = eventName;
	}
	
	public static AnalyticsEventType fromEventName(String eventName) {
		return eventsByName.get(eventName);
	}
}
