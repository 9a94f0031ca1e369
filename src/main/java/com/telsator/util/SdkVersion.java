package com.telsator.util;

import android.os.Build;

/**
 * Gives access to the SDK version and holds an enabled flag.
 */
public final class SdkVersion
{
	/**
	 * Static, so one disable call turns the flag off for the whole process; nothing here sets it
	 * back.
	 */
	private static boolean enabled = true;

	/**
	 * @return true until disable has been called
	 */
	public static final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Returns SDK version from Android.
	 * @return SDK version
	 */
	public static final int getSdkInt()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Clears the enabled flag.
	 */
	public static final void disable()
	{
		enabled = false;
	}
}
