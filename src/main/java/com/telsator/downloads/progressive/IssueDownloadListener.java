package com.telsator.downloads.progressive;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;

/**
 * Listener for the files.plist download only. That file goes through no ArticleProgress update
 * here, and its completion triggers the scheduling that parses it.
 */
final class IssueDownloadListener implements DownloadListener {

	private ProgressiveIssueDownloader issueDownloader;
	
	IssueDownloadListener(ProgressiveIssueDownloader issueDownloader) {
		this.issueDownloader = issueDownloader;
	}
	
	@Override
	public void onCanceled(DownloadInformation info) {
    	// clean up active downloads
    	issueDownloader.activeDownloads.remove(info);
    	// Reports the stop right away, whatever the download state.
    	issueDownloader.notifyDownloadStopped();
	}

	@Override
	public void onCompleted(DownloadInformation info) {		
    	issueDownloader.activeDownloads.remove(info);
    	
    	if (issueDownloader.downloadState == DownloadState.DOWNLOADING) {
	    	// start downloading the other files for the issue now
    		issueDownloader.scheduleDownloads();
    	} else {
    		if (issueDownloader.activeDownloads.isEmpty()) {
		    	// notify listeners about the cancel completing
		    	issueDownloader.notifyDownloadStopped();
    		}
    	}
	}

	@Override
	public void onFailed(DownloadInformation info, int code, String msg) {
		// cannot continue downloading anything else here, remove from active downloads
		issueDownloader.activeDownloads.remove(info);
		
		for (ProgressiveIssueDownloadListener listener : issueDownloader.listeners.toSet()) {
			listener.onDownloadError(this.issueDownloader, info.getRelativePath(), code, msg);
		}
		
		issueDownloader.notifyDownloadStopped();
	}

	@Override
	public void onProgress(DownloadInformation info, long amount, long total) {
		// not used
	}

}
