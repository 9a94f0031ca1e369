package com.telsator.util;

import android.content.Context;

import java.io.File;

/**
 * DigiMag Application paths helper to get various path relative to the base
 * application's directory.
 * 
 */
public class AppPaths {

	/**
	 * Get the local storage for this application.
	 * 
	 * @param context
	 *            DigiMag context (Activity)
	 * @return the local storage path
	 */
	public static String getLocalStoragePath(Context context) {
		// The base path already ends in "/", so this gives e.g. "<files>//local_storage/".
		return getFilesDirPath(context) + "/local_storage/";
	}

	/**
	 * Get the analytics module path.
	 * 
	 * @param context
	 *            DigiMag context (Activity)
	 * @param achterLibCSOModule
	 *            Name of the module
	 * @return the analytics module path
	 */
	public static String getAnalyticsModulePath(Context context,
			String achterLibCSOModule) {
		// No trailing separator is added after the module name.
		return getFilesDirPath(context) + "/analytic_modules/"
				+ achterLibCSOModule;
	}

	/**
	 * Get the path of the external cache directory when it is available,
	 * otherwise return the internal cache path.
	 * 
	 * @param context
	 *            Current context
	 * @return The path of the cache directory of DigiMag resources
	 */
	public static String getCacheDirPath(Context context) {
		// getExternalCacheDir returns null when external storage is unavailable; falling back to
		// the internal cache keeps the result non-null.
		return (context.getExternalCacheDir() != null ? context
				.getExternalCacheDir() : context.getCacheDir()).getPath()
				+ "/";
	}

	/**
	 * Get the external files dir path when it is available, otherwise the
	 * internal files dir path.
	 * 
	 * @param context
	 *            Current context
	 * @return the publisher files dir path
	 */
	private static String getFilesDirPath(Context context) {
		// A null type asks for the root external files directory. If that is unavailable, the
		// internal files directory is used instead.
		return (context.getExternalFilesDir(null) != null ? context
				.getExternalFilesDir(null) : context.getFilesDir()).getPath()
				+ "/";
	}
}
