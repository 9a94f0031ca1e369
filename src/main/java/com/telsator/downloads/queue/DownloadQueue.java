/*
 * Holds downloads in a pending list ordered by priority and an active list of those the manager
 * has accepted. enqueue and setRunning(true) sort the pending list and call startPending, which
 * moves entries from the head of the pending list to the active list for as long as the manager
 * accepts them. The manager reports back through one shared QueueListener, which drops the
 * download from the active list, starts more pending work and forwards the event to that
 * download's own listeners. cancel drops pending entries and notifies their listeners itself, and
 * hands active entries to the manager.
 */
package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.DownloadManagerInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class DownloadQueue implements DownloadQueueInterface {
	static final String TAG = "a";
	
	private DownloadManagerInterface downloadManager;

	/**
	 * One instance serves every download handed to the manager and reaches back into this queue's
	 * active list and startPending.
	 */
	private DownloadListener queueListener = new QueueListener(this);

	private LinkedList<QueuedDownload> pending;
	
	private PriorityComparator comparator;

	/**
	 * Package-private so QueueListener can remove downloads that finished, failed or were
	 * canceled.
	 */
	LinkedList<QueuedDownload> active;


	private boolean running;

	public DownloadQueue(final DownloadManagerInterface downloadManagerInterface) {
		this.pending = new LinkedList<QueuedDownload>();
		this.comparator = new PriorityComparator();
		this.active = new LinkedList<QueuedDownload>();
		this.running = true;

		downloadManager = downloadManagerInterface;
		downloadManagerInterface.setProgressUpdateThrottle(25); // throttle progress updates to the listeners
	}

	private void sortPending() {
		// Collections.sort is stable, so downloads with equal priority keep their enqueue order:
		// NORMAL A, HIGH B, NORMAL C sorts to B, A, C.
		Collections.sort(this.pending, this.comparator);
	}

	@Override
	public final DownloadInformation enqueue(final String articleUUID, final String title,
			final String sourceURL, final String localPath, final Priority priority, final DownloadListener listener) {
					
		final QueuedDownload info = new QueuedDownload(articleUUID, title, sourceURL, localPath, priority);
		info.listeners.add(listener);
		// While paused the entry is only appended; it is sorted into place on the next
		// setRunning(true).
		this.pending.add(info);

		if (this.running) {
			sortPending();
			startPending();
		}

		return info;
	}

	@Override
	public final void setPriority(final DownloadInformation downloadInformation, final Priority priority) {

		// Only pending entries change priority; an active download has already been started, so
		// its priority no longer matters.
		if (this.pending.contains(downloadInformation)) {

			((QueuedDownload) downloadInformation).setPriority(priority);
			sortPending();
		}
	}

	@Override
	public final void cancel(final Collection<DownloadInformation> downloadInformationCollection) {
			
		// Works on a copy so that the caller's collection is left unchanged.
		final Set<DownloadInformation> toCancel = new HashSet<DownloadInformation>(downloadInformationCollection);

		// What remains is every requested entry that is not active, pending or not; each one is
		// dropped from the pending list and gets onCanceled directly.
		toCancel.removeAll(this.active);
		this.pending.removeAll(toCancel);
		
		for (final DownloadInformation info : toCancel) {
			for (final DownloadListener listener : ((QueuedDownload) info).listeners) {
				
				listener.onCanceled(info);
			}
		}
		
		// Active downloads are only handed to the manager here; their listeners hear of the cancel
		// through whatever the manager reports to queueListener.
		for (final QueuedDownload info : this.active) {
			if (downloadInformationCollection.contains(info)) {
				this.downloadManager.cancelDownload(info);
			}
		}
	}

	@Override
	public final void setRunning(final boolean newRunning) {

		// Pausing only stops new starts; downloads that are already active keep running.
		this.running = newRunning;

		if (this.running) {

			sortPending();			
			startPending();
		}		
	}

    @Override
    public final boolean isActive(final DownloadInformation downloadInformation) {
        return this.active.contains(downloadInformation);
    }

	/** Start pending downloads for as long as the download manager accepts them. */
	final void startPending() {
		
		boolean started = true;
		// Stops when the pending list is empty or the manager refuses the head. A refused head
		// stays first and is tried again on the next enqueue, setRunning(true) or finished
		// download. running is checked by enqueue and setRunning, not here.
		while (this.pending.peek() != null && started) {
			
			final QueuedDownload downloadInformation = (QueuedDownload) this.pending.peek();
			
			started = this.downloadManager.startDownload(downloadInformation, this.queueListener);
			downloadInformation.getRelativePath();
			
			if (started) {
				// Adds and removes the same peeked object, so the rest of the pending list keeps
				// its sorted order.
				this.active.add(downloadInformation);
				
				this.pending.remove(downloadInformation);
			}
		}
	}

}
