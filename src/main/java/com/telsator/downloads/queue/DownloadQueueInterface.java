package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;

import java.util.Collection;

/** The queue interface based on the download manager interface that has to be implemented by every queue.
 * It handles starts, cancels and priority changes on the underlying download manager. */
public interface DownloadQueueInterface {

	/** Enqueue a download.
	 *
	 * @param articleUUID the article id
	 * @param title the article title
	 * @param sourceURL the source URL
	 * @param localPath the relative local path
	 * @param priority the priority
	 * @param listener the download listener
	 * @return the download information */
	DownloadInformation enqueue(final String articleUUID, final String title,
			final String sourceURL, final String localPath, final Priority priority,
			final DownloadListener listener);

	/** Set priority of a pending download.
	 *
	 * @param downloadInformation The download information
	 * @param priority the priority */
	void setPriority(final DownloadInformation downloadInformation, final Priority priority);

	/** Cancel downloads.
	 *
	 * @param downloadInformationCollection The download information of the downloads to cancel */
	void cancel(final Collection<DownloadInformation> downloadInformationCollection);

    /** Simply sets a boolean flag indicating whether the queue should start downloading pending downloads. If set to true,
     * pending downloads will be resumed - if any. Note that downloads already running will continue independently of this value.
     * Set this to false in order to pause further downloads until you set this back to true. The queue runs by default.
     *
     * @param running True to indicate the queue should run new downloads.
     */
    void setRunning(final boolean running);


    /** Whether this download is currently active and running or not.
     *
     * @param downloadInformation The download information
     * @return true if this download is currently running, false otherwise.
     */
    boolean isActive(final DownloadInformation downloadInformation);
}
