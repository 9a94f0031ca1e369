package com.telsator.downloads.progressive;

/**
 * Contains the current state of the unziping process.
 */
enum UnzipState {
	/**
	 * Unzipping is not started yet.
	 */
	NONE,
	
	/**
	 * Unzipping is running.
	 */
	UNZIPPING,
	
	/**
	 * Unziping is being canceled.
	 */
	HALTING,
	
	/**
	 * Unzipping has completed successfully.
	 */
	COMPLETED
}
