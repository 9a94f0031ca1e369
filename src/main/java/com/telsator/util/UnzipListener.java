package com.telsator.util;

/**
 * Each method is called on the main thread, once per extraction.
 */
public interface UnzipListener
{
	/**
	 * Is called when extraction has completed.
	 */
	void onCompleted();

	/**
	 * Is called when extraction has been canceled.
	 */
	void onCanceled();

	/**
	 * Is called when extraction has failed.
	 */
	void onFailed();
}
