package com.telsator.apis.downloads;

/** Told by a download manager how one download goes. */
public interface DownloadListener {

    void onProgress(DownloadInformation info, long amount, long total);

    void onCompleted(DownloadInformation info);

    void onFailed(DownloadInformation info, int code, String message);

    void onCanceled(DownloadInformation info);
}
