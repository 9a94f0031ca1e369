package com.telsator.publisher.settings;

/**
 * Static class to store some existing settings.
 */
public class DigiMagSettings {

	/* Debug values */
	public static boolean DEBUG = false;
	
	public static int CONNECTION_TIMEOUT = 10 * 1000; // 10 secs
	
	/* Constants */
	public static final String SUBSCRIBER_TYPE = "dau";

	/* UI values */
	public static int bottomBarAnimationDuration = 10;
	public static int topBarAnimationDuration = 10;
	/**
	 * Passed to Animation.setDuration, so milliseconds; FlipViewer uses it for both its show and
	 * hide animations.
	 */
	public static int flipViewAnimationDuration = 10;
	
	public static boolean useFixedStatusBarHeight = true;
	public static int fixedStatusBarHeight = -24;
}
