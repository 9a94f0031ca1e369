/*
 * Receives progressive issue download events for a FlipViewer and updates its page thumbnails as
 * articles arrive. Progress on an article refreshes the bar and percentage on that article's first
 * page, and a finished article hides the overlay on every holder that shows it. When the whole
 * download completes, the listener detaches itself and clears the owner's download state. All
 * other events are ignored.
 */
package com.telsator.reader;

import android.view.View;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.digimagsolution.R;

import java.util.Set;

final class ArticleDownloadListener implements ProgressiveIssueDownloadListener {
	private FlipViewer owner;
	ArticleDownloadListener(FlipViewer v){
		owner = v;
	}
	@Override
	public final void onArticleDownloadCompleted(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface,
			int articleId) {
		// postInvalidate asks the gallery to redraw and may be called from any thread.
		owner.gallery.postInvalidate();
		Set<PageViewHolder> views= owner.articleViews.toSet();
		for (PageViewHolder holder : views )
		{
			// An article spans several pages, so every holder carrying this id loses its overlay,
			// not only the first one.
			if ( holder.articleId == articleId )
			{
				holder.overlay.setVisibility(View.GONE);
			}
		}
		final String clazz = "FlipViewer";
		final String debugMsg = "onArticleDownloadCompleted called";
		FlipViewer.logDebug(clazz, debugMsg);
	}

	@Override
	public final void onArticleDownloadResumed(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface,
			int articleId) {
	}

	@Override
	public final void onDownloadCompleted(
			ProgressiveIssueDownloadInterface piDownloadInterface) {
		// Unregistering must use owner.downloadInterface before that field is set to null on the
		// next lines.
		owner.downloadInterface.unregisterListener(this);
		owner.downloadListener = null;
		owner.downloadInterface = null;
		owner.gallery.postInvalidate();
		owner.articleViews = null;
		final String clazz = "FlipViewer";
		final String debugMsg = "onDownloadCompleted called";
		FlipViewer.logDebug(clazz, debugMsg);
	}

	@Override
	public final void onArticleProgressChanged(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface, int articleId, final long totalRead,
			final long totalExpectedVolume)
	{
		final Set<PageViewHolder> views= owner.articleViews.toSet();
		for (PageViewHolder holder : views )
		{
			// Multiplying by 100L first keeps the math in long and avoids losing precision, e.g.
			// 300 of 1200 bytes gives 30000 / 1200 = 25.
			int percentComplete = (int) (100L * totalRead / totalExpectedVolume);
			// spare caches the last percent shown, so views change only when the whole-number
			// percent moves, and only the article's first page displays progress.
			if ( holder.articleId == articleId && holder.spare != percentComplete && holder.isFirstPage)
			{
				holder.spare = percentComplete;
				holder.statusText.setText(R.string.progressive_download_downloading);
	
				holder.percentageText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(percentComplete);
				holder.percentageText.setText(percentComplete + "%");
			}
		}
	}

	@Override
	public final void onDownloadError(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface,
			String connectionStatus, int fileError, String errorMessage) {
	}

	@Override
	public final void onDownloadStarted(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface) {
	}

	@Override
	public final void onDownloadStopped(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface) {
	}

	@Override
	public final void onProgressChanged(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface,
			long totalRead, long totalExpectedVolume) {
	}

	@Override
	public final void onIssueReadable(
			ProgressiveIssueDownloadInterface progressiveDownloadInterface) {
	}

}
