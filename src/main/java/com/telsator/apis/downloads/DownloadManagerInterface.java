package com.telsator.apis.downloads;

/** Runs single downloads for the download queue. */
public interface DownloadManagerInterface {

    /** @return whether the download was started */
    boolean startDownload(DownloadInformation downloadInformation, DownloadListener downloadListener);

    void cancelDownload(DownloadInformation downloadInformation);

    /** Progress is reported at most once per this many milliseconds. */
    void setProgressUpdateThrottle(long throttle);
}
