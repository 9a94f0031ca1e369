/*
 * Keeps an ordered list of articles and drives a view holder that shows them either as one flat
 * run of pages (vertical navigation) or as articles that each hold an inner page holder
 * (horizontal navigation). attachView must run first: it reads the navigation setting, builds the
 * matching adapter and registers the presenter as its listeners; reloadAdapter then fills that
 * adapter, marks it ready and replays any scroll requested earlier. The adapter callbacks
 * onArticlePageSelected and onPageChanged update the current article and page, notify the
 * IssueNavigationListener and raise download priority around the current article. As a download
 * listener it locks, unlocks and highlights articles while an issue downloads, and applyScaling
 * turns page and screen sizes into per-orientation scale factors for every page.
 */
package com.telsator.reader.issue;

import android.view.View;
import android.view.ViewGroup;

import com.telsator.apis.downloads.IssueFileDownloadPriority;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.events.ToggleListener;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.VerticalViewHolder;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.reader.gui.ViewHolderAdapter;
import com.telsator.repositories.RepositoryScope;
import com.telsator.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class IssuePresenter implements ProgressiveIssueDownloadListener, ToggleListener, HolderInitializer,
        SelectionListener, PageLifecycleListener, PageSelectionListener {
    /**
     * Ordered article list; its index is the article index used by every navigation method. The
     * list object is created once in the constructor, emptied by clear() and handed out by
     * getArticles().
     */
    private ArrayList<com.telsator.reader.issue.Issue> articles;
    private String issueName;
    private RepositoryScope repository;
    private ProgressiveIssueDownloadInterface downloadInterface;
    /**
     * Read from settings in attachView; it decides which adapter class is built, so every cast of
     * the adapter field and every position mapping depends on it.
     */
    private boolean verticalNavigation;
    private IssueNavigationListener listener;
    private ViewHolder viewHolder;
    private ViewHolderAdapter adapter;
    /**
     * Cleared by applyScaling when derived dimensions show long pages, which then forces fit-width
     * scaling.
     */
    private boolean shortPageMode = true; // this is the default mode.

    /**
     * Page dimensions in pixels; -1 means unset, which is also what parseIntOrDefault yields for
     * non-numeric input, and any -1 makes applyScaling derive the sizes from the first article's
     * pages.
     */
    private int horizontalWidth = -1;
    private int horizontalHeight = -1;
    private int verticalWidth = -1;
    private int verticalHeight = -1;

    /**
     * Committed position, -1 until the adapter first reports a selection or page change.
     */
    private int currentArticleIndex = -1;
    private int currentPageIndex = -1;
    /**
     * In horizontal mode onArticlePageSelected stores the outgoing article here and onPageChanged
     * resets it to -1 after notifying, so a page turn inside one article reports the current
     * article as the previous one.
     */
    private int previousArticleIndex;

    /**
     * Scroll request stored while the adapter is not ready; pendingPageIndex is also used in
     * horizontal mode to hold a page until the inner holder is bound in onViewHolderBound.
     */
    private int pendingArticleIndex = -1;
    private int pendingPageIndex = -1;
    private boolean smoothScroll;
    private String pendingReason;

    // Target position of navigation triggered by swipe gestures. The actual position is only known
    // once onPageChanged() is called, so the target is tracked here until then; onPageChanged()
    // resets both values to -1.
    private int swipeArticleIndex = -1;
    private int swipePageIndex = -1;

    /**
     * Created lazily by applyMetadata, so getMetadataOverrides returns null until that has run.
     */
    private Map<SettingKeys, Object> metadataOverrides;
    /**
     * Set by reloadAdapter and cleared by clear(); scroll requests made while it is false are
     * deferred instead of applied.
     */
    private boolean adapterReady = false;

    /**
     * The repository supplies the activity, settings, event notifier, media cache and data store
     * used throughout.
     */
    public IssuePresenter(final RepositoryScope repository) {
        this.repository = repository;
        articles = new ArrayList<com.telsator.reader.issue.Issue>();
    }

    public static void noopO() {
    }

    public static void noopR() {
    }

    public static void noopS() {
    }

    public static void noopT() {
    }

    public static void noopU() {
    }

    /**
     * Returns the content layout of the visible page: in vertical mode the holder's current view
     * is the page itself, while in horizontal mode it is an inner ViewHolder whose current view is
     * the page. viewHolder is only set by attachView.
     */
    public final View getView() {
        final View view = viewHolder.getCurrentView();
        if (verticalNavigation) {
            return ProgressivePage.getContentLayout((ViewGroup) view);
        } else {
            // we are using a horizontal navigation view holder.
            return ProgressivePage.getContentLayout((ViewGroup) ((ViewHolder) view).getCurrentView());
        }
    }

    /**
     * Pushes the articles into the adapter, flattening all pages in article order in vertical
     * mode, then marks the adapter ready. The position is copied first and used below to restore
     * the view once the adapter has been refilled.
     */
    public final void reloadAdapter() {
        final int curArticle = currentArticleIndex;
        final int curPage = currentPageIndex;

        if (verticalNavigation) {
            ArrayList<com.telsator.reader.issue.Page2> list = new ArrayList<com.telsator.reader.issue.Page2>();
            for (com.telsator.reader.issue.Issue article : articles) {
                list.addAll(article.getPages());
            }
            ((PageAdapter) adapter).setPages(list);
        } else {
            ((ArticleListAdapter) adapter).setIssues(articles);
        }
        adapterReady = true;

        // A request deferred before the adapter was ready takes precedence over restoring the old
        // position; scrollToPageInternal then resets pendingArticleIndex.
        if (pendingArticleIndex != -1) {
            scrollToPageInternal(pendingArticleIndex, pendingPageIndex, smoothScroll, pendingReason);
        } else if (curArticle != -1) {
            // Restoring passes through clampPageIndex, so a page index past the end of a now
            // shorter article lands on page 0; the reason passed on is null.
            scrollToPage(curArticle, clampPageIndex(curArticle, curPage), null);
        }
    }

    /**
     * Computes the scale factors for landscape and portrait pages and applies them to every page.
     * When any dimension is unset it reads the first article, so the article list must then be
     * non-empty. Modes 0, 1 and 2 are handled; any other value leaves the ScaleMatrix as
     * constructed.
     */
    public final void applyScaling(int scalingMode) {
        if (horizontalHeight == -1 || horizontalWidth == -1 || verticalWidth == -1 || verticalHeight == -1) {
            // the dimensions are not set, derive them from the first pages of the first article.
            FlipViewer.logDebug("Issue","Using derive method for scaling for the dimensions are not in magazine.xml.");
            Page2 horPage = null, verPage = null;

            if ((articles.get(0).getLandscapePages()).size() > 0)
                horPage = articles.get(0).getLandscapePages().get(0);

            if ((articles.get(0).getPortraitPages()).size() > 0)
                verPage = articles.get(0).getPortraitPages().get(0);

            if (null != horPage && null != verPage) {
                // Dimensions are loaded from the page only when one of them is still 0.
                if (horPage.getWidth() == 0 || horPage.getHeight() == 0) {
                    horPage.loadDimensions();
                }

                if (verPage.getWidth() == 0 || verPage.getHeight() == 0) {
                    verPage.loadDimensions();
                }

                // Long page when the landscape page is taller than the portrait page is wide.
                // Example: landscape 1024x1500 and portrait width 768 gives 1500 > 768, so
                // horizontal is 1024x768 and vertical 768x1024; landscape 1024x768 with portrait
                // 768x1024 gives 768 > 768 false, so each keeps its own size.
                if (horPage.getHeight() > verPage.getWidth()) {
                    FlipViewer.logDebug("Issue", "using long page..");
                    horizontalHeight = verticalWidth = verPage.getWidth();
                    horizontalWidth = verticalHeight = horPage.getWidth();
                    shortPageMode = false;
                } else {
                    FlipViewer.logDebug("Issue", "not a long page..");
                    verticalWidth = verPage.getWidth();
                    verticalHeight = verPage.getHeight();
                    horizontalWidth = horPage.getWidth();
                    horizontalHeight = horPage.getHeight();
                    shortPageMode = true;
                }
            } else if (null == horPage && null != verPage) {
                if (verPage.getWidth() == 0 || verPage.getHeight() == 0) {
                    verPage.loadDimensions();
                }
                verticalWidth = horizontalHeight = verPage.getWidth();
                horizontalWidth = verticalHeight = verPage.getHeight();
                shortPageMode = false;
            } else if (null != horPage && null == verPage) {
                if (horPage.getWidth() == 0 || horPage.getHeight() == 0) {
                    horPage.loadDimensions();
                }
                horizontalHeight = verticalWidth = horPage.getHeight();
                horizontalWidth = verticalHeight = horPage.getWidth();
                shortPageMode = false;
            }
        } else {
            FlipViewer.logDebug("Issue", "Using dimensions from magazine.xml for scaling.");
        }

        // scaling modes: 0 = fit width, 1 = fit screen, 2 = disproportionate fit screen
        FlipViewer.logDebug("Issue", "requested scalingmode: " + (scalingMode == 1 ? "FIT_SCREEN" :
            (scalingMode == 0 ? "FIT_WIDTH" : "DISPROPORTIONATE_FIT_SCREEN")));

        // Long pages are always scaled to fit the width, whatever mode was requested.
        if (!shortPageMode) // use fit width for long pages
        {
            scalingMode = 0;
        }

        FlipViewer.logDebug("Issue", "actual scalingmode: " + (scalingMode == 1 ? "FIT_SCREEN" :
                (scalingMode == 0 ? "FIT_WIDTH" : "DISPROPORTIONATE_FIT_SCREEN")));

        final ScaleMatrix scale = new ScaleMatrix();

        final Map<String, Integer> map = DisplayUtils.getScreenMetrics(repository.getActivity());
        final int currentScreenWidth = map.get("width");
        final int currentScreenHeight = map.get("height");
        int screenWidth = currentScreenWidth;
        int screenHeight = currentScreenHeight;

        // always calculate with the landscape dimensions, so swap them when the screen is in portrait
        if (currentScreenWidth < currentScreenHeight) {
            FlipViewer.logDebug("Issue", "Portrait mode detected...");
            screenWidth = currentScreenHeight;
            screenHeight = currentScreenWidth;
        }
        repository.getSettingsHub();
        boolean allowUpscale = DMSettingsLoader.getBoolean(SettingKeys.ALLOW_UPSCALE);

        final int statusBarHeight = DisplayUtils.getStatusBarHeight(repository.getActivity());

        switch (scalingMode) {
            case 0:
                // Fit width uses one factor for both axes. Example: horizontalWidth 2048 on
                // screenWidth 1920 gives 0.9375; verticalWidth 1536 on screenHeight 1080 gives
                // 0.703125. Without upscaling a factor is only set when the page is wider than the
                // space, so smaller pages keep the ScaleMatrix default.
                if (allowUpscale || horizontalWidth > screenWidth)
                    scale.horizontalY = scale.horizontalX = (float) screenWidth / (float) horizontalWidth;

                if (allowUpscale || verticalWidth > screenHeight)
                    scale.verticalY = scale.verticalX = (float) screenHeight / (float) verticalWidth;
                break;
            // Disproportionate fit stretches each axis separately to the space left after the
            // status bar, so the page aspect ratio is not kept; for portrait pages the available
            // height is the long screen side.
            case 2:
                scale.horizontalX = (float) screenWidth / (float) horizontalWidth;
                scale.horizontalY = (float) (screenHeight - statusBarHeight) / (float) horizontalHeight;

                FlipViewer.logDebug("Issue", "statusBarHeight: " + statusBarHeight);

                scale.verticalX = (float) screenHeight / (float) verticalWidth;
                scale.verticalY = (float) (screenWidth - statusBarHeight) / (float) verticalHeight;
                break;
            // Fit screen takes the smaller of the two axis factors so the whole page shows.
            // Example: page 2048x1536, screen 1920x1080, status bar 60: scaleX 0.9375, scaleY
            // 1020/1536 = 0.6640625, result 0.6640625. Without upscaling each factor is first
            // capped at 1.
            case 1:
                float scaleX = (float) screenWidth / (float) horizontalWidth;
                float scaleY = (float) (screenHeight - statusBarHeight) / (float) horizontalHeight;

                float rotateScaleY;
                float rotateScaleX;

                rotateScaleX = (float) screenHeight / (float) verticalWidth;
                rotateScaleY = (float) (screenWidth - statusBarHeight) / (float) verticalHeight;

                if (!allowUpscale) {
                    scaleX = Math.min(scaleX, 1.0f);
                    scaleY = Math.min(scaleY, 1.0f);
                    rotateScaleX = Math.min(rotateScaleX, 1.0f);
                    rotateScaleY = Math.min(rotateScaleY, 1.0f);
                }

                scale.horizontalY = scale.horizontalX = Math.min(scaleX, scaleY);
                scale.verticalY = scale.verticalX = Math.min(rotateScaleY, rotateScaleX);
                break;
        }

        FlipViewer.logDebug("Issue", "calculated scale (horizontalX,Y:verticalX,Y): " + scale.horizontalX + "," + scale.horizontalY + ":" + scale.verticalX + "," + scale.verticalY);

        FlipViewer.logDebug("Issue", "Horizontal: " + horizontalWidth + "x" + horizontalHeight + "-->" + scale.horizontalX * horizontalWidth + "x" + scale.horizontalY * horizontalHeight);
        FlipViewer.logDebug("Issue", "Vertical: " + verticalWidth + "x" + verticalHeight + "-->" + scale.verticalX * verticalWidth + "x" + scale.verticalY * verticalHeight);

        // apply the scale to all pages in all articles
        for (com.telsator.reader.issue.Issue article : articles) {
            for (Page2 page : article.getLandscapePages()) {
                page.setScale(scale.horizontalX, scale.horizontalY);
            }
            for (Page2 page : article.getPortraitPages()) {
                page.setScale(scale.verticalX, scale.verticalY);
            }
        }

    }

    /**
     * Resets the presenter for reuse: download and toggle listeners are removed only when an
     * interface is attached, then readiness and position are reset. The adapter is emptied before
     * the list is cleared; ArticleListAdapter was given this same list object by reloadAdapter.
     */
    public final void clear() {
        if (null != downloadInterface) {
            repository.getEventNotifier().removeToggleListener(this);
            downloadInterface.unregisterListener(this);
            downloadInterface = null;
        }
        adapterReady = false;
        currentArticleIndex = -1;
        currentPageIndex = -1;
        if (verticalNavigation) {
            ((PageAdapter) adapter).setPages(null);
        } else {
            ((ArticleListAdapter) adapter).setIssues(null);
        }
        articles.clear();
    }

    /**
     * Requires at least one article; checks whether the first article has a landscape page.
     */
    public final boolean hasThumbnail() {
        return getArticle(0).getFirstLandscapePage() != null;
    }

    public final int getCurrentArticleIndex() {
        return currentArticleIndex;
    }

    public final int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Jumps without animation; before the adapter is ready the request is deferred.
     */
    public final void scrollToPage(final int articleIndex, final int pageIndex, final String reason) {
        scrollToPageInternal(articleIndex, pageIndex, false, reason);
    }

    private void scrollToPageInternal(final int articleIndex, final int pageIndex,
                                      final boolean smooth, final String reason) {
        FlipViewer.logDebug("Issue", "Issue#gotoPage " + articleIndex + " , " + pageIndex + " , " + reason);
        // Only the latest deferred request is kept; reloadAdapter replays it.
        if (!adapterReady) {
            pendingArticleIndex = articleIndex;
            pendingPageIndex = pageIndex;
            smoothScroll = smooth;
            pendingReason = reason;
            return;
        }
        if (verticalNavigation) {
            // Vertical mode maps the article and page to a single flat position.
            final int pagePosition = getPagePosition(articleIndex, pageIndex);
            viewHolder.setCurrentItem(pagePosition, smooth);
        } else {
            // use this for horizontal only.
            int aIndex = articleIndex;
            // Horizontal mode clamps to the last article and to its last page; for example
            // pageIndex 5 in an article of 3 pages becomes 2.
            if (aIndex >= articles.size()) { // determine the last article index.
                aIndex = articles.size() - 1;
            }
            int pIndex = pageIndex;
            if (pIndex >= getArticle(aIndex).getPageCount()) { // determine the last page index of a given article.
                pIndex = getArticle(aIndex).getPageCount() - 1;
            }

            viewHolder.setCurrentItem(aIndex, smooth);
            // The inner page holder may not exist yet; the page is then kept in pendingPageIndex
            // for onViewHolderBound.
            final ViewHolder child = (VerticalViewHolder) viewHolder.getCurrentView();
            if (null != child) {
                child.setCurrentItem(pIndex, smooth);
                pendingPageIndex = -1;
            } else {
                pendingPageIndex = pIndex;
                smoothScroll = smooth;
            }
        }
        // The media cache receives the reason only for requests actually applied, deferred ones
        // when they are replayed.
        repository.getMediaCache().setTrigger(reason);
        // pendingPageIndex stays set only while the inner holder does not exist yet.
        pendingArticleIndex = -1;
    }

    /**
     * Starts from the swipe target when a swipe is still in flight, so quick repeated calls step
     * on from it: current 2, two calls before onPageChanged go to 3 and then 4. Nothing happens
     * past the last article.
     */
    public final void goToNextArticle() {
        final int curArticle = swipeArticleIndex == -1 ? currentArticleIndex : swipeArticleIndex;
        final int nextArticle = curArticle + 1;
        if (nextArticle >= articles.size()) {
            return;
        }
        swipeArticleIndex = nextArticle;
        scrollToPageInternal(nextArticle, 0, true, "swipe");
    }

    /**
     * Mirror of goToNextArticle, stopping before article index 0 is passed.
     */
    public final void goToPreviousArticle() {
        final int curArticle = swipeArticleIndex == -1 ? currentArticleIndex : swipeArticleIndex;
        final int prevArticle = curArticle - 1;
        if (prevArticle < 0) {
            return;
        }
        swipeArticleIndex = prevArticle;
        scrollToPageInternal(prevArticle, 0, true, "swipe");
    }

    /**
     * Collects article titles in article order, skipping empty titles and duplicates.
     */
    public final ArrayList<String> getSectionNames() {
        ArrayList<String> sectionsName = new ArrayList<String>();

        for (com.telsator.reader.issue.Issue article : articles) {
            String articleSectionName = article.getTitle();

            if (articleSectionName.length() > 0 && !sectionsName.contains(articleSectionName)) {
                sectionsName.add(articleSectionName);
            }
        }
        return sectionsName;
    }

    /**
     * Compares each article's thumb URL with the intent case-insensitively by upper-casing both;
     * the counter reaches the list size only when no article matched, which is reported as -1.
     */
    public final int findArticleIndexByIntent(final String intent) {
        int articleIndex = 0;
        for (com.telsator.reader.issue.Issue article : articles) {
            FlipViewer.logDebug("Issue", "Intent: " + article.getThumbUrl().toUpperCase());
            if (article.getThumbUrl().toUpperCase().equals(intent.toUpperCase())) {
                break;
            }
            articleIndex++;
        }
        return articleIndex == articles.size() ? -1 : articleIndex;
    }

    /**
     * Returns the index of the first article with this id, or -1 when none matches.
     */
    public final int findArticleIndexById(final int articleId) {
        int articleIndex = 0;
        final int len = articles.size();
        while (articleIndex < len) {
            if (articles.get(articleIndex).getId() == articleId) {
                return articleIndex;
            }
            articleIndex++;
        }
        return -1;
    }

    /**
     * Page indices past the end map to page 0, not to the last page: with 4 pages, index 4 gives 0
     * and index 3 stays 3; negative indices pass through.
     */
    public final int clampPageIndex(final int articleIndex, final int pageIndex) {
        final int size = getArticle(articleIndex).getPages().size();
        if (pageIndex >= size) {
            return 0;
        }
        return pageIndex;
    }

    /**
     * Flat position is the page count of all earlier articles plus the page index. Example:
     * articles of 3, 5 and 2 pages with (2, 1) gives 3 + 5 + 1 = 9. An out-of-range page falls
     * back to the article's first page and an out-of-range article to position 0.
     */
    private int getPagePosition(int articleIndex, int pageIndex) {
        int pagePosition = 0;
        final int nArticle = articles.size();

        if (articleIndex < nArticle) {
            for (int i = 0; i < articleIndex; i++) {
                pagePosition += articles.get(i).getPages().size();
            }
            if (articles.get(articleIndex).getPages().size() > pageIndex) {
                pagePosition += pageIndex;
            }
        } else {
            FlipViewer.logDebug("Issue", "Invalid articleIndex for this message, default to first article");
        }
        FlipViewer.logDebug("Issue", "getPagePosition(" + articleIndex + ", " + pageIndex + ") = " + pagePosition);
        return pagePosition;
    }

    /**
     * Before any selection (index -1) the first article is returned; the list must be non-empty.
     */
    public final Issue getCurrentArticle() {
        final int curArticle = currentArticleIndex > 0 ? currentArticleIndex : 0;
        return articles.get(curArticle);
    }

    public final Page2 getPage(final int articleIndex, final int pageIndex) {
        return getArticle(articleIndex).getPages().get(pageIndex);
    }

    /**
     * Registers for download and toggle events, then prepares every article not yet downloaded: it
     * is linked to the download, unhighlighted and locked when none of its files are queued.
     */
    public final void setDownloadInterface(final ProgressiveIssueDownloadInterface downloadInterface) {
        this.downloadInterface = downloadInterface;
        if (null != downloadInterface) {
            downloadInterface.registerListener(this);
            repository.getEventNotifier().addToggleListener(this);
            for (com.telsator.reader.issue.Issue article : articles) {
                if (!downloadInterface.isArticleDownloaded(article.getId())) {
                    article.attachDownload(downloadInterface);
                    article.setHighlighted(false);
                    if (!downloadInterface.areArticleFilesQueued(article.getId())) {
                        article.setLocked(true);
                    }
                }
            }
        }
    }

    @Override
    public final void onProgressChanged(ProgressiveIssueDownloadInterface downloadInterface, long progress, long totalProgress) {
    }

    @Override
    public final void onArticleProgressChanged(final ProgressiveIssueDownloadInterface iface, final int articleId, final long progress,
                                               final long totalProgress) {
        final Issue article = findArticleById(articleId);
        // Progress as a percentage, e.g. 30 of 120 gives 25.0; float division means a total of 0
        // yields an infinite or NaN value rather than an exception.
        final float scale = (float) progress / totalProgress * 100.0f;
        article.setPageScale(scale);
        article.setDownloaded(true);
    }

    @Override
    public final void onArticleDownloadCompleted(final ProgressiveIssueDownloadInterface iface, final int articleId) {
        // A finished article is highlighted and the data store is told its id.
        final Issue article = findArticleById(articleId);
        article.setHighlighted(true);
        repository.getDataStore().onArticleDownloaded(articleId);
    }

    @Override
    public final void onIssueReadable(ProgressiveIssueDownloadInterface downloadInterface) {

    }

    @Override
    public final void onArticleDownloadResumed(ProgressiveIssueDownloadInterface downloadInterface, int articleId) {
        // A resumed article is unlocked.
        final Issue article = findArticleById(articleId);
        article.setLocked(false);
    }

    @Override
    public final void onDownloadCompleted(final ProgressiveIssueDownloadInterface iface) {
        // The whole issue is done: every article is highlighted and detached from the download,
        // then listeners are removed and the interface dropped, so a later clear() skips
        // unregistering.
        for (com.telsator.reader.issue.Issue article : articles) {
            article.setHighlighted(true);
            article.attachDownload(null);
        }
        repository.getEventNotifier().removeToggleListener(this);
        downloadInterface.unregisterListener(this);
        this.downloadInterface = null;
        repository.getDataStore().onIssueDownloaded();
    }

    @Override
    public final void onDownloadError(ProgressiveIssueDownloadInterface downloadInterface, String message, int status, String url) {
        // Only the current article (the first one before any selection) is checked; it is locked
        // when it is neither downloaded nor queued.
        com.telsator.reader.issue.Issue currentArticle = getCurrentArticle();

        if (currentArticle != null) {
            if (!downloadInterface.isArticleDownloaded(currentArticle.getId()) &&
                    !downloadInterface.areArticleFilesQueued(currentArticle.getId())) {
                currentArticle.setLocked(true);
            }
        }
    }

    @Override
    public final void onDownloadStarted(final ProgressiveIssueDownloadInterface iface) {
        // A started download unlocks every article.
        for (final com.telsator.reader.issue.Issue article : articles) {
            article.setLocked(false);
        }
    }

    @Override
    public final void onDownloadStopped(final ProgressiveIssueDownloadInterface iface) {
        // Only the current article's state is refreshed, and not at all before a position is
        // known.
        final int current = currentArticleIndex;
        if (current >= 0) {
            updateArticleDownloadState(current);
        }
    }

    /**
     * Downloaded articles are left alone; for the others the downloaded flag mirrors whether it is
     * downloading, and it is locked exactly when none of its files are queued. Nothing happens
     * without a download interface.
     */
    private void updateArticleDownloadState(final int index) {
        final com.telsator.reader.issue.Issue article = getArticle(index);
        if (article == null) {
            return;
        }
        if (downloadInterface == null) {
            return;
        }
        if (!downloadInterface.isArticleDownloaded(article.getId())) {
            article.setDownloaded(downloadInterface.isArticleDownloading(article.getId()));
            if (!downloadInterface.areArticleFilesQueued(article.getId())) {
                article.setLocked(true);
            } else {
                article.setLocked(false);
            }
        }
    }

    public final Issue getArticle(final int index) {
        return articles.get(index);
    }

    private Issue findArticleById(int articleId) {
        Issue retArticle = null;

        for (Issue article : articles) {
            if (article.getId() == articleId) {
                retArticle = article;
                break;
            }
        }
        return retArticle;
    }

    public final void refresh() {
        reloadAdapter();
    }

    /**
     * Moves one page forward from the swipe target if any, else from the committed position,
     * wrapping to page 0 of the next article: page 3 of a 4-page article 1 goes to article 2, page
     * 0. Stops at the end of the issue. A committed article index is needed, since -1 fails the
     * list lookup.
     */
    public final void goToNextPage() {
        int article = swipeArticleIndex == -1 ? currentArticleIndex : swipeArticleIndex;
        int page = swipePageIndex == -1 ? currentPageIndex + 1 : swipePageIndex + 1;
        final int count = articles.get(article).getPageCount();

        if (page >= count) {
            article++;
            page = 0;
            if (article >= articles.size()) {
                return;
            }
        }
        swipeArticleIndex = article;
        swipePageIndex = page;
        scrollToPageInternal(article, page, true, "swipe");
    }

    /**
     * Moves one page back, wrapping to the last page of the previous article: page 0 of article 2
     * goes to the last page of article 1. Stops before article 0 is passed.
     */
    public final void goToPreviousPage() {
        int article = swipeArticleIndex == -1 ? currentArticleIndex : swipeArticleIndex;
        int page = swipePageIndex == -1 ? currentPageIndex - 1 : swipePageIndex - 1;

        if (page < 0) {
            article--;
            if (article < 0) {
                return;
            }
            page = getArticle(article).getPageCount() - 1;
        }
        swipeArticleIndex = article;
        swipePageIndex = page;
        scrollToPageInternal(article, page, true, "swipe");
    }

    /**
     * Only the "navigation" key is read and other keys are ignored; overrides accumulate across
     * calls, with later values replacing earlier ones.
     */
    public final void applyMetadata(final Map<String, String> values) {
        if (metadataOverrides == null) {
            metadataOverrides = new HashMap<SettingKeys, Object>();
        }
        for (final Map.Entry<String, String> entry : values.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            if (key.equals("navigation")) {
                if (value.equals("horizontal")) {
                    metadataOverrides.put(SettingKeys.VERTICAL_NAVIGATION, true);
                } else if (value.equals("horizontalAndVertical")) {
                    metadataOverrides.put(SettingKeys.VERTICAL_NAVIGATION, false);
                } else {
                    FlipViewer.logDebug("Issue", "Unknown ofip metadata value for ofip meta property 'navigation': " + value);
                }
            }
        }
    }

    @Override
    public final void onToggled(boolean value) {
        // Downloads are requeued only when the toggle switches on and a download is attached.
        if (value && downloadInterface != null) {
            downloadInterface.requeueDownloads();
        }
    }

    /**
     * Non-numeric or null input gives -1, the same marker as unset, so applyScaling derives those
     * dimensions instead.
     */
    private static int parseIntOrDefault(final String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public final void setVerticalWidth(final String value) {
        verticalWidth = parseIntOrDefault(value);
    }

    public final void setVerticalHeight(final String value) {
        verticalHeight = parseIntOrDefault(value);
    }

    public final void setIssueName(final String name) {
        issueName = name;
    }

    public final void setHorizontalWidth(final String value) {
        horizontalWidth = parseIntOrDefault(value);
    }

    public final void setHorizontalHeight(final String value) {
        horizontalHeight = parseIntOrDefault(value);
    }

    public final void setListener(final IssueNavigationListener listener) {
        this.listener = listener;
    }

    public final boolean isReady() {
        return adapterReady;
    }

    /**
     * Must be called before reloadAdapter, scrolling or clear, which use viewHolder and cast
     * adapter. The vertical adapter reports page lifecycle and selection; the horizontal adapter
     * also uses this presenter to initialise inner holders and handle touch and scroll.
     */
    public final void attachView(final ViewHolder view) {
        this.viewHolder = view;
        repository.getSettingsHub();
        verticalNavigation = DMSettingsLoader.getBoolean(SettingKeys.VERTICAL_NAVIGATION);
        if (verticalNavigation) {
            PageAdapter pageAdapter = new PageAdapter();
            adapter = pageAdapter;
            pageAdapter.setLifecycleListener(this);
            pageAdapter.setSelectionListener(this);
        } else {
            ArticleListAdapter articleAdapter = new ArticleListAdapter();
            adapter = articleAdapter;
            articleAdapter.setHolderInitializer(this);
            articleAdapter.setSelectionListener(this);
            articleAdapter.setTouchHandler(this);
            articleAdapter.setScrollHandler(this);
        }

        view.setOrientation(1);
        view.setAdapter(adapter);
    }

    public final ProgressiveIssueDownloadInterface getDownloadInterface() {
        return downloadInterface;
    }

    public final Map<SettingKeys, Object> getMetadataOverrides() {
        return metadataOverrides;
    }

    public final ArrayList<Issue> getArticles() {
        return articles;
    }

    public final String getIssueName() {
        return issueName;
    }

    /**
     * Outer selection callback of horizontal mode: records the article and the outgoing one, which
     * onPageChanged later reports, and refreshes download state and priorities.
     */
    @Override
    public void onArticlePageSelected(int position, int previousPosition) {
        currentArticleIndex = position;
        previousArticleIndex = previousPosition;

        updateArticleDownloadState(position);
        updateArticlePriorities(currentArticleIndex, previousArticleIndex);
    }

    /**
     * Lowers the download priority of the previous article and its neighbours and raises
     * the priority of the current article (high) and its neighbours (normal), so the
     * article the user is viewing is downloaded first.
     */
    private void updateArticlePriorities(final int current, final int previous) {
        // Lowering first, then normal, then high lets later calls win where the two neighbourhoods
        // overlap. Example: previous 3, current 4: articles 2, 3 and 4 are set low, then 3 and 5
        // normal and 4 high, ending with 2 low, 3 normal, 4 high, 5 normal.
        if (downloadInterface != null) {
            // low priority for the previous article and its neighbours
            if (previous >= 0 && previous < articles.size()) {
                downloadInterface.setArticlePriority(getArticle(previous).getId(), IssueFileDownloadPriority.LOW);
                // one after the previous position
                final int before = previous + 1;
                if (before < articles.size()) {
                    downloadInterface.setArticlePriority(getArticle(before).getId(), IssueFileDownloadPriority.LOW);
                }
                // one before the previous position
                final int after = previous - 1;
                if (after >= 0) {
                    downloadInterface.setArticlePriority(getArticle(after).getId(), IssueFileDownloadPriority.LOW);
                }
                getArticle(previous);
            }

            // highest priority for the current article, normal for its neighbours.
            if (current >= 0 && current < articles.size()) {
                getArticle(current);
                // one before the current position
                final int before = current - 1;
                if (before >= 0) {
                    downloadInterface.setArticlePriority(getArticle(before).getId(), IssueFileDownloadPriority.NORMAL);
                }
                // one after the current position
                final int after = current + 1;
                if (after < articles.size()) {
                    downloadInterface.setArticlePriority(getArticle(after).getId(), IssueFileDownloadPriority.NORMAL);
                }
                final int id = getArticle(current).getId();
                downloadInterface.setArticlePriority(id, IssueFileDownloadPriority.HIGH);
            }
        }
    }

    /**
     * Commits the position the adapter reports and drops any swipe target. Vertical mode maps the
     * flat position back with a running page sum: with 3, 5 and 2 pages, position 6 passes 3, then
     * is below 8, giving article 1 with first index 3, so page 3. A position beyond all pages
     * leaves the indices unchanged; priorities are updated only when the article changed.
     */
    @Override
    public void onPageChanged(final int position) {
        final int previousPageIndex = currentPageIndex;
        swipeArticleIndex = -1;
        swipePageIndex = -1;

        int articleIndex = 0;
        if (verticalNavigation) {
            previousArticleIndex = currentArticleIndex;
            int firstPageIndex = 0;
            for (final Issue article : articles) {
                final int articlePagesCount = article.getPageCount();
                firstPageIndex += articlePagesCount;
                if (position < firstPageIndex) {
                    currentArticleIndex = articleIndex;
                    final int firstIndex = firstPageIndex - articles.get(currentArticleIndex).getPageCount();
                    currentPageIndex = position - firstIndex;
                    break;
                }
                articleIndex++;
            }
            if (previousArticleIndex != currentArticleIndex) {
                updateArticleDownloadState(currentArticleIndex);
                updateArticlePriorities(currentArticleIndex, previousArticleIndex);
            }
        } else {
            // In horizontal mode the position is the page within the current article.
            currentPageIndex = position;
            if (previousArticleIndex == -1) {
                previousArticleIndex = currentArticleIndex;
            }
        }

        if (listener != null) {
            listener.onPositionChanged(currentArticleIndex, currentPageIndex,
                    previousArticleIndex, previousPageIndex);
        }

        // Reset so the next page change inside the same article reports that article as previous.
        if (!verticalNavigation) {
            previousArticleIndex = -1;
        }
        // The media cache learns the new page only after the navigation listener has been
        // notified.
        repository.getMediaCache().setCurrentPage(this);
        repository.getMediaCache().sendPageSwipe();
    }

    @Override
    public void onViewDisappearing() {
        if (listener != null) {
            listener.onViewDisappearing();
        }
    }

    @Override
    public void onViewDisappearingStopped() {
        // A cancelled disappearance drops swipe targets, so the next step starts from the
        // committed position.
        swipeArticleIndex = -1;
        swipePageIndex = -1;
    }

    @Override
    public void onViewHolderBound(final VerticalViewHolder innerHolder) {
        // Applies a page deferred by scrollToPageInternal when the inner holder was missing, then
        // clears it so it is applied once.
        int pageIndex = pendingPageIndex;
        if (pageIndex != -1) {
            innerHolder.setCurrentItem(pageIndex, smoothScroll);
            pendingPageIndex = -1;
        }
    }
}
