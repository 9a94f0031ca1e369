package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;

import java.util.ArrayList;
import java.util.List;

/** A download managed by the DownloadQueue, with its priority and listeners. */
final class QueuedDownload extends DownloadInformation {

	/**
	 * Mutable; after a change pending must be re-sorted, which DownloadQueue.setPriority does.
	 */
	private Priority priority;
  
    /**
     * Every listener here receives the events that QueueListener forwards for this download.
     */
    public List<DownloadListener> listeners = new ArrayList<DownloadListener>();

    QueuedDownload(final String articleId, final String articleName, final String url,
			final String relativePath, final Priority priority) {

		super(articleId, articleName, url, relativePath);
		this.priority = priority;
	}

	/** Get the download's priority.
	 * @return the priority */
    final Priority getPriority() {
       return this.priority;
    }

	/** Set the download's priority.
	 * @param newPriority the priority to set */
    final void setPriority(final Priority newPriority) {
       this.priority = newPriority;
    }
}
