/*
 * Implements the download manager contract used by the queue. It keeps the progress throttle the
 * queue sets and can build the partial-file path for a download from a directory and file name.
 */
package com.telsator.downloads.managers;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.DownloadManagerInterface;

import java.io.File;

public class DownloadManager implements DownloadManagerInterface {
    /**
     * File.separator is "/" on Unix-like systems and "\" on Windows.
     */
    private static final String separator = File.separator;

    private long progressUpdateThrottle;

    /** Get the partial file of a download in the given directory. */
    private static File getPartFile(final String directory, final String fileName) {
        // Joins the parts without normalising them, so directory "/d" and fileName "a.pdf" give
        // "/d/a.pdf.part" on Unix, and a directory that already ends in a separator gets a doubled
        // one.
        return new File(directory + separator + fileName + ".part");
    }

    @Override
    public boolean startDownload(DownloadInformation downloadInformation, DownloadListener downloadListener) {
        throw new NullPointerException();
    }

    @Override
    public void cancelDownload(DownloadInformation downloadInformation) {
        throw new NullPointerException();
    }

    /**
     * Set a throttle value for the emitted progress changes.
     **/
    @Override
    public void setProgressUpdateThrottle(final long throttle) {
        // Stored as given; the DownloadQueue constructor sets it once, to 25.
        this.progressUpdateThrottle = throttle;
    }
}
