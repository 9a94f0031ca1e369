/*
 * Declares the control surface of one issue's progressive download: setup with a path and name,
 * listener registration, start and stop, issue and per-article sizes and states, and per-article
 * priority.
 */
package com.telsator.apis.downloads;

public interface ProgressiveIssueDownloadInterface {
	void initialize(String issuePath, String issueName);
	String getIssueDirectory();
	void registerListener(ProgressiveIssueDownloadListener listener);
	void unregisterListener(ProgressiveIssueDownloadListener listener);
	void startDownload();
	void stopDownload();
	boolean isDownloadCompleted();
	long getIssueDownloadedSize();
	long getIssueSize();
	long getArticleSize(int articleIndex);
	long getArticleDownloadedSize(int articleIndex);
	boolean areArticleFilesQueued(int articleIndex);
	boolean isArticleDownloading(int articleIndex);
	boolean isArticleDownloaded(int articleIndex);
	boolean isIssueReadable();

	/**
	 * Lets a caller re-queue downloads and give one article a download priority.
	 */
	void requeueDownloads();
	void setArticlePriority(int articleIndex, IssueFileDownloadPriority priority);
}
