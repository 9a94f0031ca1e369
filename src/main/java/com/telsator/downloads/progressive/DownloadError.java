/*
 * Holds a failed file's path and its error code's message for listener notification.
 */
package com.telsator.downloads.progressive;

final class DownloadError {
	final String path;
	final String message;

	DownloadError(final FileErrorCode errCode, final String path) {
		this.message = errCode.message;
		this.path = path;
	}
}
