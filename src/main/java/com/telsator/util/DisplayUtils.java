package com.telsator.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.telsator.publisher.settings.DigiMagSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Reusable device-display functions.
 */
public class DisplayUtils
{
	/**
	 * Obtain the size of the action action bar, if available. This value
	 * depends on other UI elements such as application's icon, available
	 * tabs and so on. It cannot be obtained without a full layout pass. If
	 * no action bar is currently displayed, this will return 0.
	 *
	 * @param activity Activity that must be checked for an actionbar
	 *
	 * @return size of the actionbar in pixels, or 0 on error or is no actionbar is found
	 */
	public static int getActionBarHeight(Activity activity)
	{
		// A null activity or an activity without an action bar both give 0.
		if (activity != null && activity.getActionBar() != null)
		{
			// The height stays 0 until the action bar has been laid out.
			return activity.getActionBar().getHeight();
		}
		return 0;
	}

	/**
	 * Returns screen orientation.
	 * @param context Context required to access resources
	 * @return Status of the screen orientation
	 */
	public static ScreenOrientation getScreenOrientation(Context context)
	{
		return ScreenOrientation.fromConfiguration(context.getResources().getConfiguration().orientation);
	}

	/**
	 * Sets screen orientation based on the given enum value.
	 * @param screenOrientation ScreenOrientation to set
	 * @param activity Activity to set it for
	 */
	public static void setScreenOrientation(ScreenOrientation screenOrientation, Activity activity)
	{
		int orientation;
		// A null screenOrientation throws a NullPointerException on this switch.
		switch (screenOrientation)
		{
			case LANDSCAPE:
				// From GINGERBREAD the sensor variant lets the device use either landscape
				// direction; older levels only get the fixed one.
				orientation = (SdkVersion.getSdkInt() >= Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case PORTRAIT:
				orientation = (SdkVersion.getSdkInt() >= Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			default:
				// UNSPECIFIED hands the choice back to the system.
				orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * Obtains height of the status bar, based on:
	 * - the fixed height from the settings, when a fixed height is configured.
	 * - HONEYCOMB and above always a fixed height of 48.
	 * - Prior to HONEYCOMB is dependent on the view (and thus requires an initialized view to calculate).
	 * @param activity Activity needed to be able to obtain Window and Display information
	 * @return Height of the status bar
	 */
	public static int getStatusBarHeight(Activity activity)
	{
		// Used for every level from HONEYCOMB on. It is a raw pixel value and is not scaled by
		// screen density.
		final int statusbarHeightPxLollipop = 48;
		int statusbarHeight;

		// The settings flag overrides any SDK-based calculation.
		if (!DigiMagSettings.useFixedStatusBarHeight)
		{
			//Calculates status bar height
			if (SdkVersion.getSdkInt() < Build.VERSION_CODES.HONEYCOMB)
			{
				Rect rect = new Rect();
				Window window = activity.getWindow();
				// Both the frame and the content top need a laid-out window, so call this after
				// the first layout pass.
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int statusBarHeight = rect.top;
				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
				// abs keeps the result non-negative whichever value is larger, e.g. a frame top of
				// 25 and a content top of 0 give 25.
				statusbarHeight = Math.abs(contentViewTop - statusBarHeight);
			}
			else
			{
				statusbarHeight = statusbarHeightPxLollipop;
			}
		}
		else
		{
			//Uses fixed settings
			statusbarHeight = DigiMagSettings.fixedStatusBarHeight;
		}
		return statusbarHeight;
	}

	/**
	 * Return a dictionary containing the device's screen data in <code>Map&lt;String, Integer></code> format.
	 * @param activity is used to find SystemService.
	 * @return Map&lt;String, Integer&gt; containing the device's screen data. Map contains the following fields:
	 * 'width' (int): the width of the device's screen.
	 * 'height' (int): the height of the device's screen plus 48 pixels.
	 * 'dpi' (int): the amount of DPI of the device's screen.
	 */
	public static Map<String, Integer> getScreenMetrics(Activity activity)
	{
		Map<String, Integer> screenMetrics = new HashMap<String, Integer>();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		// Callers must use exactly the keys "width", "height" and "dpi".
		screenMetrics.put("width", metrics.widthPixels);
		screenMetrics.put("height", metrics.heightPixels);
		screenMetrics.put("dpi", metrics.densityDpi);
		// This overwrites the height put above, so "height" is the pixel height plus 48, e.g. 1280
		// becomes 1328.
		screenMetrics.put("height", screenMetrics.get("height").intValue() + 48);

		return screenMetrics;
	}
}
