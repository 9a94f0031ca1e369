package com.telsator.apis.downloads;

/** Told by a ProgressiveIssueDownloadInterface how the download of an issue and its articles goes. */
public interface ProgressiveIssueDownloadListener {

    void onDownloadStarted(ProgressiveIssueDownloadInterface downloadInterface);

    void onDownloadStopped(ProgressiveIssueDownloadInterface downloadInterface);

    void onDownloadCompleted(ProgressiveIssueDownloadInterface downloadInterface);

    void onDownloadError(ProgressiveIssueDownloadInterface downloadInterface, String message, int status, String url);

    void onProgressChanged(ProgressiveIssueDownloadInterface downloadInterface, long progress, long totalProgress);

    void onArticleProgressChanged(ProgressiveIssueDownloadInterface downloadInterface, int articleId, long progress, long totalProgress);

    void onArticleDownloadCompleted(ProgressiveIssueDownloadInterface downloadInterface, int articleId);

    void onArticleDownloadResumed(ProgressiveIssueDownloadInterface downloadInterface, int articleId);

    /** Enough of the issue is there to start reading. */
    void onIssueReadable(ProgressiveIssueDownloadInterface downloadInterface);
}
