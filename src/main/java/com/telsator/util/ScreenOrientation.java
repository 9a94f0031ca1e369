/*
 * Turns Android orientation codes, either the current Configuration value or a requested
 * ActivityInfo value, into three states; DisplayUtils reads the current state through
 * fromConfiguration.
 */
package com.telsator.util;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Types of screen orientation we support.
 */
public enum ScreenOrientation
{
	UNSPECIFIED,
	LANDSCAPE,
	PORTRAIT;

	public static ScreenOrientation fromConfiguration(int orientation)
	{
		switch (orientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
				return ScreenOrientation.LANDSCAPE;
			case Configuration.ORIENTATION_PORTRAIT:
				return ScreenOrientation.PORTRAIT;
			// Any other Configuration code, such as ORIENTATION_UNDEFINED, yields UNSPECIFIED.
			default:
				return ScreenOrientation.UNSPECIFIED;
		}
	}

	public static ScreenOrientation fromActivityInfo(int orientation)
	{
		// The fixed, sensor and reverse variants of each axis all collapse to one value.
		switch (orientation)
		{
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				return ScreenOrientation.PORTRAIT;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				return ScreenOrientation.LANDSCAPE;
			// Requests tied to neither axis, such as SCREEN_ORIENTATION_SENSOR, yield UNSPECIFIED.
			default:
				return ScreenOrientation.UNSPECIFIED;
		}
	}
}
