package com.telsator.downloads.progressive;

/**
 * Keeps track of current article download progress.
 */
final class ArticleProgress {
	/**
	 * Despite the name, one instance tracks a single file. Its article id routes byte deltas to
	 * the article totals.
	 */
	ArticleProgress(final ProgressiveIssueDownloader issueDownloader, final long size, final int id) {
		this.issueDownloader = issueDownloader;
		downloadedBytes = 0;
		totalSize = size;
		articleId = id;
	}
	
	long getTotalSize(){
		return totalSize;
	}
	
	/**
	 * downloaded is cumulative for the file, and only the difference is added. Example: 400 then
	 * 1000 add 400, then 600. The article's entry in articleDownloadedSizes must already exist.
	 */
	void updateProgress(final long downloaded) {
		issueDownloader.issueDownloadedSize += downloaded - downloadedBytes;
		issueDownloader.articleDownloadedSizes.put(articleId, issueDownloader.articleDownloadedSizes.get(articleId) + (downloaded - downloadedBytes));
		downloadedBytes = downloaded;
	}
	
	int getArticleId() {
		return articleId;
	}
	
	boolean isComplete() {
		// Only an exact match counts. A file with size 0 is complete immediately.
		return totalSize == downloadedBytes;
	}
	
	void markComplete() {
		updateProgress(totalSize);
	}
	
	/**
	 * Bytes downloaded for this article.
	 */
	private long downloadedBytes;
	
	/**
	 * Total size of resources for this article.
	 */
	private long totalSize;
	
	/**
	 * Article id.
	 */
	private int articleId; 
	
	/**
	 * Issue downloader instance.
	 */
	private ProgressiveIssueDownloader issueDownloader;
}
