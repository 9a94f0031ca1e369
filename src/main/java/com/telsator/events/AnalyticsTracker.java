/*
 * Builds analytics hit records from the reader's current state and sends them through the hub's
 * analytics tracker. Setters store the publication, issue, article, current page presenter, media
 * timings and trigger. Each send method reads the current article and page from the presenter,
 * combines them with the stored values and tracks one hit. Every send does nothing while no page
 * is set. Sending needs the constructor that takes a hub, because the no-argument constructor
 * leaves the hub null.
 */
package com.telsator.events;

import com.telsator.apis.analytics.parameters.HitHotspotOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaCloseParameters;
import com.telsator.apis.analytics.parameters.HitMediaEndParameters;
import com.telsator.apis.analytics.parameters.HitMediaOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaPlayParameters;
import com.telsator.apis.analytics.parameters.HitSlideForSlideShowOnPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToURLParameters;
import com.telsator.reader.issue.IssuePresenter;
import com.telsator.repositories.RepositoryHub;

/**
 * @hide
 */
public final class AnalyticsTracker {

	private String publication;
	private String issue;
	private String article;
	/**
	 * The gate for every send method; while it is null, no hit is built.
	 */
	private IssuePresenter currentPage;
	/**
	 * Sent only by sendMediaEnd, after integer division by 1000.
	 */
	private int playPosition;
	/**
	 * Sent only by sendMediaOpen, after integer division by 1000.
	 */
	private int mediaDuration;
	private RepositoryHub hitTracker;
	/**
	 * Sent only with page-visit hits, and put back to "pageSwipe" after each one.
	 */
	private String trigger;

	/**
	 * Leaves hitTracker and trigger null.
	 */
	public AnalyticsTracker() {
	}

	public void sendPageSwipe() {
		if (this.currentPage != null) {
			// Article and page indices go from zero-based to one-based (index 0 becomes 1), and
			// the numeric id becomes a string by concatenation. The article's "type" metadata is
			// sent with the current trigger.
			final HitVisitToPageParameters parameters = new HitVisitToPageParameters(
					this.publication, this.issue,
					this.currentPage.getCurrentArticle().getTitle(),
					this.currentPage.getCurrentArticle().getId() + "",
					this.currentPage.getCurrentArticleIndex()+1,
					this.currentPage.getCurrentArticle().getKicker(),
					this.currentPage.getCurrentPageIndex()+1,
					this.currentPage.getCurrentArticle().getMetadata("type"), this.trigger, this.article);
			this.hitTracker.getAnalytics().trackHit(parameters);

			// A value from setTrigger therefore applies only to the next page visit; later visits
			// report "pageSwipe" again.
			this.trigger = "pageSwipe";
		}
	}

	public void setMediaDuration(final int newDuration) {

		this.mediaDuration = newDuration;
	}

	/**
	 * The only constructor that sets the hub, and it starts the trigger as "pageSwipe".
	 */
	public AnalyticsTracker(final RepositoryHub ourHitTracker) {
		this.hitTracker = ourHitTracker;
		this.trigger = "pageSwipe";
	}

	public void setPlayPosition(final int newPosition) {

		this.playPosition = newPosition;
	}

	public void setPublication(final String newPublication) {

        this.publication = newPublication;
    }

    public void setCurrentPage(final IssuePresenter currentPage) {
        this.currentPage = currentPage;
    }

    public void setArticle(String newArticle) {
        this.article = newArticle;
    }

    /**
     * Applies to the next sendPageSwipe only, because that call resets it.
     */
    public void setTrigger(String trigger) {

		this.trigger = trigger;
	}

	public void setIssue(String newIssue) {
        this.issue = newIssue;
    }

	public void sendMediaOpen(String streamUrl) {
		if (this.currentPage != null) {
			// Duration comes from the stored field with integer division: 2500 gives 2.
			final HitMediaOpenParameters parameters = new HitMediaOpenParameters(
					this.publication, this.issue,
					this.currentPage.getCurrentArticle().getTitle(),
					this.currentPage.getCurrentArticle().getId() + "",
					this.currentPage.getCurrentArticleIndex()+1,
					this.currentPage.getCurrentArticle().getKicker(),
					this.currentPage.getCurrentPageIndex()+1, streamUrl,
					this.mediaDuration/1000, this.article);
			this.hitTracker.getAnalytics().trackHit(parameters);
		}
	}

	public void sendMediaClose(String streamUrl) {
		if (this.currentPage != null) {
			// Carries the page context and stream URL but no timing value.
			final HitMediaCloseParameters parameters = new HitMediaCloseParameters(
					this.publication, this.issue,
					this.currentPage.getCurrentArticle().getTitle(),
					this.currentPage.getCurrentArticle().getId() + "",
					this.currentPage.getCurrentArticleIndex()+1,
					this.currentPage.getCurrentArticle().getKicker(),
					this.currentPage.getCurrentPageIndex()+1, streamUrl, this.article);
			this.hitTracker.getAnalytics().trackHit(parameters);
		}
	}

	public void sendMediaEnd(String streamUrl) {
		if (this.currentPage != null) {
			// Uses the stored play position with integer division, so 1999 gives 1.
			final HitMediaEndParameters parameters = new HitMediaEndParameters(
					this.publication, this.issue,
					this.currentPage.getCurrentArticle().getTitle(),
					this.currentPage.getCurrentArticle().getId() + "",
					this.currentPage.getCurrentArticleIndex()+1,
					this.currentPage.getCurrentArticle().getKicker(),
					this.currentPage.getCurrentPageIndex()+1, streamUrl,
					this.playPosition/1000, this.article);
			this.hitTracker.getAnalytics().trackHit(parameters);
		}
	}

	public void sendMediaPlay(String streamUrl, int duration) {
		if (this.currentPage != null) {
			// The duration argument is sent unchanged, unlike open and end, which divide their
			// stored values by 1000.
			final HitMediaPlayParameters parameters = new HitMediaPlayParameters(
					this.publication, this.issue,
					this.currentPage.getCurrentArticle().getTitle(),
					this.currentPage.getCurrentArticle().getId() + "",
					this.currentPage.getCurrentArticleIndex()+1,
					this.currentPage.getCurrentArticle().getKicker(),
					this.currentPage.getCurrentPageIndex()+1, streamUrl, duration,
					this.article);
			this.hitTracker.getAnalytics().trackHit(parameters);
		}
	}
	
	public void sendUrlVisit(String objectURL, String location) {
		if (this.currentPage != null) {
	    
            // Object URL and location are passed through with the usual one-based article and page
            // indices.
            final HitVisitToURLParameters parameters = new HitVisitToURLParameters(
				this.publication, this.issue,
				this.currentPage.getCurrentArticle().getTitle(),
                this.currentPage.getCurrentArticle().getId() + "",
                this.currentPage.getCurrentArticleIndex()+1,
				this.currentPage.getCurrentArticle().getKicker(),
				this.currentPage.getCurrentPageIndex()+1, objectURL,
				location, this.article);

			this.hitTracker.getAnalytics().trackHit(parameters);
		}
	}

	public void sendSlideShowHit(int slideLocation, boolean local) {
		if (this.currentPage != null) {
			// The slide index is made one-based as well: slide 0 is sent as 1.
			final HitSlideForSlideShowOnPageParameters parameters = new HitSlideForSlideShowOnPageParameters(
					this.publication, this.issue,
					this.currentPage.getCurrentArticle().getTitle(),
					this.currentPage.getCurrentArticle().getId() + "",
					this.currentPage.getCurrentArticleIndex()+1,
					this.currentPage.getCurrentArticle().getKicker(),
					this.currentPage.getCurrentPageIndex()+1,
					slideLocation+1, local, this.article);

			this.hitTracker.getAnalytics().trackHit(parameters);
		}
	}

	public void sendHotspotOpen(String hotspotName, boolean isInline) {
		if (this.currentPage != null) {
			// The inline flag goes with the hotspot name, and the argument after the name is
			// always null.
			final HitHotspotOpenParameters parameters = new HitHotspotOpenParameters(
					this.publication, this.issue,
					this.currentPage.getCurrentArticle().getTitle(),
					this.currentPage.getCurrentArticle().getId() + "",
					this.currentPage.getCurrentArticleIndex()+1,
					this.currentPage.getCurrentArticle().getKicker(),
					this.currentPage.getCurrentPageIndex()+1, hotspotName, null,
					isInline, this.article);

			this.hitTracker.getAnalytics().trackHit(parameters);
		}
	}
}
