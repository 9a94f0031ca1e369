package com.telsator.downloads.progressive;

/**
 * Contains the current state of the download process.
 */
enum DownloadState {
	/**
	 * Neither download nor unzipping is running.
	 */
	NONE,
	
	/**
	 * Download is running.
	 */
	DOWNLOADING,

	/**
	 * Download canceling has been requested, but canceled downloads did not complete yet.
	 */
	HALTING, 
	
	/**
	 * Downloads have completed for the issue, all articles downloaded.
	 */
	COMPLETED
}
