/*
 * Drives a bookmark toggle and bookmark list for the reader's current article. On construction it
 * hands itself to the view, asks the manager for the bookmark list, joins the manager's reload
 * set, and sets the toggle state. The view gets the state through onToggle, where true means the
 * article is not bookmarked. While the current article is still downloading, the toggle gets
 * false; when that article completes, the state is checked and the download listener is dropped.
 * Each list result replaces the bookmarks cursor, and remove and open use positions in that
 * cursor.
 */
package com.telsator.bookmarks;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.executor.ResultCallback;
import com.telsator.reader.gui.callbacks.ValueListener;
import com.telsator.reader.issue.Issue;
import com.telsator.reader.issue.IssuePresenter;

public final class ArticleBookmarkToggle implements ResultCallback, ProgressiveIssueDownloadListener, Reloadable, BookmarkListener 
{
    /**
     * Package-visible so BookmarkStatusCallback can pass the looked-up state to the same view.
     */
    final ValueListener view;
    private final BookmarkManager manager;
    private final String issuePath;
    private final IssuePresenter reader;
    private ProgressiveIssueDownloadInterface issueDownload;

    /**
     * True while a bookmark list load is pending; reload skips a new load until onResult clears
     * it.
     */
    private boolean registered;
    /**
     * Set at the end of the constructor so that reload only rechecks bookmark state once setup is
     * done.
     */
    private boolean initialized;
    
    /**
     * Null until the first onResult, so removeBookmark and openBookmark need a list that has
     * already loaded.
     */
    private BookmarkCursor bookmarks;

    @Override
    public final void reload() 
    {
        if (initialized) 
        {
            ProgressiveIssueDownloadInterface issueDownload = this.issueDownload;
            // Rechecks the bookmark only when there is no pending download or the current
            // article's files are already present; otherwise onArticleDownloadCompleted does it
            // later.
            if (issueDownload == null || issueDownload.isArticleDownloaded(reader.getCurrentArticle().getId())) 
            {
                checkBookmarked();
            }
        }
        
        // Requests a fresh list after each add or delete notification, unless one is already
        // pending.
        if (!registered) 
        {
            registered = true;
            manager.loadBookmarks(this);
        }
    }

    @Override
    public final void addBookmark() 
    {
        Issue article = reader.getCurrentArticle();

        String thumbUrl = null;
        // Thumbnail: first landscape page key, else first portrait page key if the landscape page
        // is missing or its key is null or empty.
        if (article.getFirstLandscapePage() != null) 
        {
            thumbUrl = article.getFirstLandscapePage().getPageKey();
        }
        if (thumbUrl == null || thumbUrl.equals("")) 
        {
            thumbUrl = article.getFirstPortraitPage().getPageKey();
        }
        // Stores an empty issue name and uses the article's kicker as title and its date as
        // description; the manager reloads listeners once the insert has run.
        manager.addBookmark(issuePath, "", reader.getCurrentArticleIndex(), article.getKicker(), article.getDate(), thumbUrl);
        // Shows the bookmarked state at once instead of waiting for the database write and the
        // reload.
        view.onToggle(false);
    }

    @Override
    public final void removeBookmark(int position) 
    {
        // Moving the shared cursor makes the getters below read that row; position must be a valid
        // row of the last loaded list.
        bookmarks.getCursor().moveToPosition(position);
        manager.deleteBookmark(bookmarks.getIssuePath(), bookmarks.getArticleIndex());
        // If the deleted bookmark is the article on screen, the toggle returns to the
        // not-bookmarked state.
        if (issuePath.equals(bookmarks.getIssuePath()) && (bookmarks.getArticleIndex() == reader.getCurrentArticleIndex())) 
        {
            view.onToggle(true);
        }
    }

    @Override
    public final void openBookmark(int position) 
    {
        bookmarks.getCursor().moveToPosition(position);

        String bookmarkPath = bookmarks.getIssuePath();
        int articleIndex = bookmarks.getArticleIndex();
        
        // Bookmarks from other issues are ignored; for this issue the reader scrolls with the
        // article index, 0 and the sender tag "bookmark".
        if (bookmarkPath.equals(this.issuePath)) 
        {
            reader.scrollToPage(articleIndex, 0, "bookmark");
        }
    }

    @Override
    public final void onResult(Object result) 
    {
        // The result comes from QueryBookmarksTask; clearing registered lets the next reload start
        // another load.
        this.bookmarks = (BookmarkCursor) result;
        this.view.onChange(bookmarks);
        this.registered = false;
    }

    public ArticleBookmarkToggle(ValueListener view, BookmarkManager manager, String issuePath, IssuePresenter reader, ProgressiveIssueDownloadInterface issueDownload) 
    {
        this.view = view;
        this.manager = manager;
        this.issuePath = issuePath;
        this.reader = reader;
        this.issueDownload = issueDownload;
        
        // The view gets this object first; registered is set before the load so that a reload
        // during setup does not start a second one.
        view.onSelect(this);
        this.registered = true;
        manager.loadBookmarks(this);
        manager.listeners.add(this);
        this.initialized = true;
 
        // A current article that is still downloading gets false, the same value a bookmarked
        // article gets, until its download completes.
        if (issueDownload != null && !issueDownload.isArticleDownloaded(reader.getCurrentArticle().getId())) 
        {
            view.onToggle(false);
        } 
        else 
        {
            checkBookmarked();
        }
        
        if (issueDownload != null) 
        {
            // Listens only while a download exists, so that onArticleDownloadCompleted can run the
            // deferred check.
            issueDownload.registerListener(this);
        }
    }

    private void checkBookmarked() 
    {
        // BookmarkStatusCallback turns the Boolean result into an onToggle call on this view.
        manager.isBookmarked(issuePath, reader.getCurrentArticleIndex(), new BookmarkStatusCallback(this));
    }

    @Override
    public final void detach() 
    {
        // Stops the manager's reload notifications to this toggle.
        manager.listeners.remove(this);
    }

    /**
     * This and the other empty download callbacks ignore their events; only article completion
     * matters here.
     */
    @Override
    public final void onDownloadStarted(ProgressiveIssueDownloadInterface progressiveIssueDownload) 
    {
    }

    @Override
    public final void onDownloadStopped(ProgressiveIssueDownloadInterface progressiveIssueDownload) 
    {
    }

    @Override
    public final void onArticleDownloadCompleted(ProgressiveIssueDownloadInterface progressiveIssueDownload, int articleIndex) 
    {
        // Acts only on the current article: it checks the bookmark state once, then stops
        // listening; the null makes later reloads check directly.
        if (reader.getCurrentArticle().getId() == articleIndex) 
        {
            checkBookmarked();
            issueDownload.unregisterListener(this);
            issueDownload = null;
        }
    }

    @Override
    public final void onDownloadCompleted(ProgressiveIssueDownloadInterface progressiveIssueDownload) 
    {
    }

    @Override
    public final void onArticleDownloadResumed(ProgressiveIssueDownloadInterface progressiveIssueDownload, int articleIndex) 
    {
    }

    @Override
    public final void onIssueReadable(ProgressiveIssueDownloadInterface progressiveIssueDownload) 
    {
    }

    @Override
    public final void onDownloadError(ProgressiveIssueDownloadInterface progressiveIssueDownload, String fileName, int errorCode, String errorMsg) 
    {
    }

    @Override
    public final void onProgressChanged(ProgressiveIssueDownloadInterface progressiveIssueDownload, long downloadedSize, long issueSize) 
    {
    }

    @Override
    public final void onArticleProgressChanged(ProgressiveIssueDownloadInterface progressiveIssueDownload, int articleIndex, long downloadedSize, long articleSize) 
    {
    }
}
