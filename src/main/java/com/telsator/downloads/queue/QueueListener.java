package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;

/**
 * Receives download manager events for every queued download and forwards them to that download's
 * own listeners.
 */
final class QueueListener implements DownloadListener {

	private DownloadQueue queue;

	QueueListener(final DownloadQueue theQueue) {
		this.queue = theQueue;
	}

	/** A download has been canceled.
	 *
	 * @param downloadInformation the info of the download */
	@Override
	public final void onCanceled(final DownloadInformation downloadInformation) {
		downloadInformation.getRelativePath();
			
		final QueuedDownload info = (QueuedDownload) downloadInformation;
		// Active is updated and pending downloads are tried before listeners hear of the cancel,
		// so isActive is already false inside their callbacks.
		this.queue.active.remove(info);
		this.queue.startPending();

		for (Object listener : info.listeners) {
			((DownloadListener) listener).onCanceled(downloadInformation);
		}
	}

	/** A download has been completed successfully.
	 *
	 * @param downloadInformation the info of the download */
	@Override
	public final void onCompleted(final DownloadInformation downloadInformation) {
		downloadInformation.getRelativePath();
		
		final QueuedDownload info = (QueuedDownload) downloadInformation;
		// Same order as onCanceled: the slot is freed and pending downloads are tried before
		// listeners are told.
		this.queue.active.remove(info);
		this.queue.startPending();

		for (Object listener : info.listeners) {
			((DownloadListener) listener).onCompleted(downloadInformation);
		}
	}

	/** A download failed with an error.
	 *
	 * @param downloadInformation the info of the download
	 * @param errorCode the code of the error that occurred
	 * @param errorMessage an error message describing the error */
	@Override
	public final void onFailed(final DownloadInformation downloadInformation,
			final int errorCode, final String errorMessage) {

		downloadInformation.getRelativePath();
		
		final QueuedDownload info = (QueuedDownload) downloadInformation;
		// The error code and message are passed through unchanged; DownloadErrorCode.fromCode maps
		// the code to a constant.
		this.queue.active.remove(info);
		this.queue.startPending();

		for (Object listener : info.listeners) {
			((DownloadListener) listener).onFailed(downloadInformation, errorCode, errorMessage);
		}
	}

	/** A download's progress has changed.
	 *
	 * @param downloadInformation the info of the download
	 * @param progress the progress of the download until now
	 * @param size the size of the whole file */
	@Override
	public final void onProgress(final DownloadInformation downloadInformation,
			final long progress, final long size) {

		// Progress does not change queue state; it is only forwarded.
		for (Object listener : ((QueuedDownload) downloadInformation).listeners) {
			((DownloadListener) listener).onProgress(downloadInformation, progress, size);
		}
	}
}
