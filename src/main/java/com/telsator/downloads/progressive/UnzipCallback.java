package com.telsator.downloads.progressive;

import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.util.UnzipListener;

import java.io.File;
import java.io.IOException;

/**
 * Unziping callback object.
 */
final class UnzipCallback implements UnzipListener {
	/**
	 * Linked issue downloader object.
	 */
	private ProgressiveIssueDownloader issueDownloader;
	
	/**
	 * Initializes the unzip callback object with the linked issue downloader object.
	 * @param issueDownloader
	 */
	UnzipCallback(final ProgressiveIssueDownloader issueDownloader) {
		this.issueDownloader = issueDownloader;
	}
	
	/**
	 * Called when unzipping is completed.
	 */
	@Override
	public void onCompleted() {
		// The marker is created before the zip is deleted. loadIssueState treats "marker present,
		// zip absent" as an unzipped initial load.
		try {
			// create the .initialloadunzipped marker
			new File(issueDownloader.issueDirectory + ProgressiveIssueDownloader.SEPARATOR + ".initialloadunzipped").createNewFile();
			
			// remove the unzipped archive
			new File(issueDownloader.issueDirectory + ProgressiveIssueDownloader.SEPARATOR + "initialload.zip").delete();
			
			// Reached only when the marker was created. If createNewFile throws, the state is
			// reset as for a failed unzip.
			issueDownloader.unzipState = UnzipState.COMPLETED;
			
	        // inform that unzipping completed
	        for (ProgressiveIssueDownloadListener listener : issueDownloader.listeners.toSet()) {
	        	listener.onIssueReadable(this.issueDownloader);
	        }
	        
	        issueDownloader.unzipper = null;
		} catch (IOException e) {
			e.printStackTrace();
			onFailed();
		}
	}

	/**
	 * Called when unzipping is canceled.
	 */
	@Override
	public void onCanceled() {
		// With NONE, a later scheduleDownloads starts unzipping again while initialload.zip still
		// exists.
		issueDownloader.unzipState = UnzipState.NONE;
        issueDownloader.unzipper = null;
	}

	/**
	 * Called when unzipping fails.
	 */
	@Override
	public void onFailed() {
		// reset the state without notifying the caller
		issueDownloader.unzipState = UnzipState.NONE;
        issueDownloader.unzipper = null;
	}

}
