package com.telsator.apis;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telsator.ReaderFragment;
import com.telsator.apis.downloads.DownloadManagerInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.repositories.CoreInterface;
import com.telsator.downloads.progressive.ProgressiveIssueDownloader;
import com.telsator.downloads.queue.DownloadQueue;
import com.telsator.repositories.RepositoryHub;

import java.lang.ref.WeakReference;

/**
 * Factory class for the DigitalMagazine lib.
 *
 */
public final class DMExternal {

    /**
     * The manager is held weakly so this factory never keeps it alive. Once it has been collected,
     * a later call may register a different one.
     */
    private static WeakReference<DownloadManagerInterface> dlManagerRef;
    /**
     * The one queue is shared by every downloader created here. It is also held weakly, so a new
     * queue is built only after the previous one has been collected.
     */
    private static WeakReference<DownloadQueue> dlQueueRef;

    private DMExternal() {
    }

    /**
     * Create a new CoreRepository for the given Activity.
     *
     * @param activity the activity presenting the view.
     * @return the CoreRepository initialized for the given Activity
     */
    public static CoreInterface createCoreRepository(final Activity activity) {
        final RepositoryHub repositoryHub = new RepositoryHub(activity);
        // Analytics is initialized before the hub is returned, so callers get a repository that
        // can fire events at once.
        repositoryHub.getAnalytics().initializeModules2();

        return repositoryHub;
    }

    /**
     * Create a new progressive download for the given issueId. Only one DownloadManager at a time is supported;
     * passing a different one while the previous one is still alive throws an UnsupportedOperationException.
     *
     * @param issueId            the issue to download.
     * @param dlManagerInterface the download manager that will be used.
     */
    public static ProgressiveIssueDownloadInterface createProgressiveIssueDownload(
            String issueId, final DownloadManagerInterface dlManagerInterface) {

        // Make sure DMExternal is using only one DownloadManager.
        if (dlManagerRef == null) {
            dlManagerRef = new WeakReference<>(dlManagerInterface);
        } else {
            DownloadManagerInterface currentManager = dlManagerRef.get();
            // The earlier manager has been collected, so the passed one takes its place and the
            // identity check below passes.
            if (currentManager == null) {
                dlManagerRef = new WeakReference<>(dlManagerInterface);
                currentManager = dlManagerInterface;
            }
            // Compares identity, not equals(): an equal but different instance is still rejected.
            if (currentManager != dlManagerInterface) {
                throw new UnsupportedOperationException("Only one DownloadManager at a time supported.");
            }
        }

        DownloadQueue downloadQueue;
        if (dlQueueRef == null) {
            downloadQueue = new DownloadQueue(dlManagerInterface);
            dlQueueRef = new WeakReference<>(downloadQueue);
        } else {
            downloadQueue = dlQueueRef.get();
            if (downloadQueue == null) {
                downloadQueue = new DownloadQueue(dlManagerInterface);
                dlQueueRef = new WeakReference<>(downloadQueue);
            }
        }
        // Every call returns a new downloader, but all of them feed the same queue.
        return new ProgressiveIssueDownloader(issueId, downloadQueue);
    }

    /**
     * Generates a Fragment that can be used as ReaderFragment.
     *
     * @param sectionId   sectionId to show section of.
     * @param sectionName name of the section.
     * @param title       title of the issue or story.
     * @param initialPage initial page to open issue or story at.
     * @return ReaderFragment instance.
     */
    public static Fragment createReaderFragment(final String sectionId, String sectionName, String title,
                                                String initialPage) {

        final Fragment readerFragment = new ReaderFragment();
        // Values go in through the arguments Bundle so that Android can recreate the fragment with
        // the same section, title and page.
        final Bundle args = ReaderFragment.newArguments(sectionId, sectionName, title, initialPage);
        readerFragment.setArguments(args);

        return readerFragment;
    }
}
