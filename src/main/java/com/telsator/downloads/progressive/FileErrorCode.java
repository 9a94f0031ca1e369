package com.telsator.downloads.progressive;

/**
 * Enumeration of known file errors reported by this downloader only.
 * These are the custom errors occurring after download (such as plist parsing).
 */
enum FileErrorCode {
	/**
	 * Returned when files.plist fails to parse or validate. Listeners receive it as code 3000.
	 */
	CORRUPT_FILES_PLIST("Downloaded files.plist is corrupt.");
	
	/**
	 * Textual description of the error.
	 */
	final String message;
	
	private FileErrorCode(final String message) {
		this.message = message;
	}
}
