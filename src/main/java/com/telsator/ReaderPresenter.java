/*
 * Drives a magazine reader screen: open() parses magazine.xml from the reader cache into an
 * IssuePresenter, attaches it to the ReaderView, toolbar and repository store, and this presenter
 * then routes toolbar actions, edge taps, two-finger swipes, position changes and media and share
 * callbacks back into the issue. All handlers share one set of fields: the current issue and audio
 * controller, the tap-zone settings read in the constructor, and four parallel stacks holding back
 * and forward history. Most handlers dereference issue, so they rely on open() having succeeded
 * first. onPageInView and onPageOutOfView remove and re-add the same store listeners as a pair,
 * and getAudioUrl tears the whole setup down.
 */
package com.telsator;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.bitmap.ExternalResourceManager;
import com.telsator.bookmarks.ArticleBookmarkToggle;
import com.telsator.digimagsolution.R;
import com.telsator.events.LayoutListener;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.callbacks.ActionCallback;
import com.telsator.reader.gui.ActionModeListener;
import com.telsator.reader.gui.AudioControlPopup;
import com.telsator.reader.gui.BookmarksPopup;
import com.telsator.reader.gui.DragListener;
import com.telsator.reader.gui.GestureCallback;
import com.telsator.reader.gui.HorizontalViewHolder;
import com.telsator.reader.gui.ReaderView;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.reader.issue.IssueNavigationListener;
import com.telsator.reader.issue.IssuePresenter;
import com.telsator.reader.issue.IssueScrollListener;
import com.telsator.reader.issue.ReaderHost;
import com.telsator.reader.dmobjects.listeners.ActivationListener;
import com.telsator.reader.dmobjects.callbacks.ObjectCallback;
import com.telsator.reader.dmobjects.listeners.MediaListener;
import com.telsator.reader.dmobjects.listeners.ContentListener;
import com.telsator.reader.dmobjects.AudioObject;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Hotspot;
import com.telsator.reader.dmobjects.Video;
import com.telsator.reader.media.PlaybackController;
import com.telsator.reader.media.PlaybackListener;
import com.telsator.reader.media.PlayerPresenter;
import com.telsator.reader.parser.IssueLoader;
import com.telsator.repositories.RepositoryScope;
import com.telsator.sharing.ShareController;
import com.telsator.sharing.ShareListener;
import com.telsator.sharing.ShareState;
import com.telsator.toolbar.ActionListener;
import com.telsator.toolbar.ToolbarAction;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.DisplayUtils;
import com.telsator.util.ScreenOrientation;
import com.telsator.util.SdkVersion;

import app.support.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Implements a dozen listener and callback interfaces, so the store, toolbar, gesture layer, media
 * controllers and share controller all call into this one object and meet in its shared fields.
 */
public final class ReaderPresenter implements ActionListener, IssueNavigationListener, IssueScrollListener, ReaderHost, PlaybackListener, ContentListener, ActivationListener, MediaListener, ActionModeListener, ActionCallback, GestureCallback, DragListener, ShareListener {

    ToolbarBase toolbar;
    private ReaderView readerView;
    IssuePresenter issue;
    private FlipViewer flipViewer;
    private Video articleSession;
    private PlaybackController audioController;
    ScreenOrientation orientation;
    ScreenOrientation lastOrientation;
    boolean autoFlip;
    ScreenOrientation initialOrientation;
    private boolean rightToLeft;
    private String issuePath;
    private String magazineId;
    boolean blocked;
    /**
     * Back and forward history are each kept as two stacks, one of article indices and one of page
     * indices, pushed and popped together so the same depth in both stacks forms one position.
     */
    private Stack<Integer> backArticles;
    private Stack<Integer> backPages;
    private Stack<Integer> forwardArticles;
    private Stack<Integer> forwardPages;
    /**
     * Set by goBack and goForward just before they scroll, so the onPositionChanged that follows
     * does not record the jump as new history; it is reset there and is also checked by
     * onViewDisappearing.
     */
    private boolean skipHistory;
    /**
     * Set by setOrientation and cleared at the end of onPositionChanged, so it only affects the
     * audio decision for the first position change after a rotation.
     */
    private boolean orientationChanged;
    /**
     * Set once a two-finger swipe has changed article in onFling and cleared in onGestureEnd;
     * while it is set, further swipes and onDragMove taps are ignored.
     */
    private boolean zooming;
    /**
     * Records that onPageInView paused playing audio, so onPageOutOfView can resume it, or
     * setOrientation can stop it instead after a rotation.
     */
    private boolean mediaWasPlaying;
    /**
     * True only when the SHARE action paused playing audio, so cleanupSharing restarts playback
     * only in that case.
     */
    private boolean shareMediaPaused;
    /**
     * True while the current audio is a locked AudioObject; such audio survives page changes and
     * is controlled through the AUDIO_CONTROL toolbar action.
     */
    private boolean backgroundAudio;
    private boolean isLargeScreen;
    RepositoryScope repository;
    private PlayerPresenter audioPopup;
    private FullscreenListener articleListener;
    private LayoutListener mediaListener;
    /**
     * One-shot flag from setLocked: the next onDragStart consumes it and ignores that tap.
     */
    private boolean suppressTap;
    private ShareController shareSession;
    /**
     * Store listener created by setupToolbar when a Share button is added; while it is non-null,
     * onPositionChanged keeps the SHARE action in step with article downloads.
     */
    private ObjectCallback shareRegistration;
    /**
     * Captured in onPrepareActionMode as whether the toolbar was hidden, and read in
     * onActionModeFinishing.
     */
    private boolean actionModeReady;
    private boolean showTopBar;
    private boolean showBottomBar;
    /**
     * Tap-zone settings used by handleEdgeTap; each height or width is only loaded when its zone
     * is enabled and otherwise stays 0.
     */
    private boolean topZoneEnabled;
    private int topZoneHeight;
    private boolean bottomZoneEnabled;
    private int bottomZoneHeight;
    private boolean sideZonesEnabled;
    private int leftZoneWidth;
    private int rightZoneWidth;
    private Fragment fragment;

    /**
     * Leaves every field at its default; the history stacks, listeners and settings are only set
     * up by the other constructor.
     */
    public ReaderPresenter() {}

    /**
     * Reads all reader settings once, registers this presenter and the toolbar with the
     * repository, and prepares the listeners that open and onPageOutOfView register later.
     */
    public ReaderPresenter(RepositoryScope repository, ScreenOrientation orientation, String issuePath, ToolbarBase toolbar, Fragment fragment, String magazineId) {
        blocked = false;
        backArticles = new Stack<Integer>();
        backPages = new Stack<Integer>();
        forwardArticles = new Stack<Integer>();
        forwardPages = new Stack<Integer>();
        skipHistory = false;
        orientationChanged = false;
        zooming = false;
        mediaWasPlaying = false;
        shareMediaPaused = false;
        backgroundAudio = false;
        isLargeScreen = SdkVersion.isEnabled();
        shareSession = null;
        shareRegistration = null;

        this.repository = repository;
        this.orientation = orientation;
        this.lastOrientation = orientation;
        this.toolbar = toolbar;
        this.fragment = fragment;
        this.magazineId = magazineId;
        // Normalises the folder path so that open() can append file names directly; for example
        // "issues/12" becomes "issues/12/" and then "issues/12/magazine.xml".
        if (!issuePath.endsWith("/")) {
            issuePath += "/";
        }
        this.issuePath = issuePath;

        // The repository is handed this presenter as both reader model and reader settings, which
        // is how other code reaches getReaderView and the current orientation.
        repository.setPageState(toolbar);
        repository.setReaderModel(this);
        repository.setReaderSettings(this);

        showTopBar = repository.getSettingsHub().getBoolean(SettingKeys.SHOW_TOP_BAR);
        autoFlip = repository.getSettingsHub().getBoolean(SettingKeys.AUTO_FLIP);
        showBottomBar = repository.getSettingsHub().getBoolean(SettingKeys.SHOW_BOTTOM_BAR);
        topZoneEnabled = repository.getSettingsHub().getBoolean(SettingKeys.TOP_ZONE_ENABLED);
        sideZonesEnabled = repository.getSettingsHub().getBoolean(SettingKeys.SIDE_ZONES_ENABLED);
        if (topZoneEnabled) {
            topZoneHeight = repository.getSettingsHub().getInt(SettingKeys.TOP_ZONE_HEIGHT);
        }
        bottomZoneEnabled = repository.getSettingsHub().getBoolean(SettingKeys.BOTTOM_ZONE_ENABLED);
        // The bottom zone is only used when SdkVersion.isEnabled() is false; handleEdgeTap and
        // onDragStart repeat the same isLargeScreen test, so the height stays 0 and unused
        // otherwise.
        if (!isLargeScreen && bottomZoneEnabled) {
            bottomZoneHeight = repository.getSettingsHub().getInt(SettingKeys.BOTTOM_ZONE_HEIGHT);
        }
        if (sideZonesEnabled) {
            leftZoneWidth = repository.getSettingsHub().getInt(SettingKeys.LEFT_ZONE_WIDTH);
            rightZoneWidth = repository.getSettingsHub().getInt(SettingKeys.RIGHT_ZONE_WIDTH);
        }

        // articleListener is added to the store here and again in open(), and is removed in
        // getAudioUrl; mediaListener is only created here and registered in onPageOutOfView.
        articleListener = new FullscreenListener(this);
        repository.getStore().addListener(articleListener);
        mediaListener = new PanelVisibilityListener(this);
    }

    /**
     * Undoes applyConfig by clearing the override on each setting key the issue's metadata
     * overrides; it needs a loaded issue because it calls issue without a null check.
     */
    public final void saveState() {
        Map<SettingKeys, Object> metadataOverrides = issue.getMetadataOverrides();
        if (metadataOverrides != null) {
            for (SettingKeys key : metadataOverrides.keySet()) {
                key.clearOverride();
            }
        }
    }

    /**
     * Tears the reader down in order: detach the action callback, abort any share in progress,
     * stop the controller returned by obtainReader(false), drop the share and article store
     * listeners, reset the toolbar buttons, remove the flip viewer, clear the issue and forget the
     * view.
     */
    public final void getAudioUrl() {
        readerView.setActionCallback(null);
        if (shareSession != null) {
            shareSession.abort();
            shareSession = null;
        }

        PlaybackController audioController = repository.obtainReader(false);
        if (audioController != null) {
            audioController.stop();
        }
        this.audioController = null;
        if (shareRegistration != null) {
            repository.getStore().removeListener(shareRegistration);
            shareRegistration = null;
        }
        repository.getStore().removeListener(articleListener);
        toolbar.markAllPressed();
        releaseFlipViewer();
        if (issue != null) {
            issue.clear();
        }
        readerView = null;
    }

    /**
     * Counterpart of onPageInView: re-adds the layout and store listeners removed there and
     * restarts audio that onPageInView paused, clearing mediaWasPlaying so it only resumes once.
     * An issue that is not ready first has its adapter reloaded.
     */
    public final void onPageOutOfView() {
        if (issue != null && !issue.isReady()) {
            issue.reloadAdapter();
        }

        repository.getEventNotifier().addLayoutListener(mediaListener);

        repository.getStore().addContentListener(this);
        repository.getStore().addMediaListener(this);
        repository.getStore().addActivationListener(this);
        if (mediaWasPlaying) {
            PlaybackController audioController = repository.obtainReader(false);
            if (audioController != null) {
                audioController.start();
            }
            mediaWasPlaying = false;
        }
    }

    /**
     * Passes the result code to the share controller only while it is in the RUN_ACTIVITY state;
     * results arriving at any other time are dropped.
     */
    public final void setLeft(int mode) {
        if (shareSession != null && shareSession.getState() == ShareState.RUN_ACTIVITY) {
            shareSession.onShareResult(mode);
        }
    }

    /**
     * Checks the horizontal zones before the side zones, so a tap inside the top zone toggles the
     * toolbar even when it also lies in the left zone. The bottom zone is measured from the view's
     * bottom edge: with height 1000 and bottomZoneHeight 100, a tap at y=950 gives 50 < 100 and
     * hits. On the side zones, right-to-left mode moves by page while left-to-right moves by
     * article. Returns true only when a zone consumed the tap.
     */
    private boolean handleEdgeTap(View view, float x, float y) {
        if ((topZoneEnabled && y < topZoneHeight) || (!isLargeScreen && bottomZoneEnabled && view.getHeight()-y < bottomZoneHeight)) {
            toolbar.toggle();
            return true;
        }

        if (sideZonesEnabled) {
            if (x < leftZoneWidth) {
                if (rightToLeft) {
                    issue.goToPreviousPage();
                } else {
                    issue.goToPreviousArticle();
                }
                return true;
            } else if (view.getWidth() - x < rightZoneWidth) {
                if (rightToLeft) {
                    issue.goToNextPage();
                } else {
                    issue.goToNextArticle();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the listeners that onPageOutOfView adds and pauses any playing audio, remembering it
     * in mediaWasPlaying so it can be resumed later.
     */
    public final void onPageInView() {
        repository.getStore().removeActivationListener(this);
        repository.getStore().removeMediaListener(this);
        repository.getStore().removeContentListener(this);
        repository.getEventNotifier().removeLayoutListener(mediaListener);
        PlaybackController audioController = repository.obtainReader(false);
        if (audioController != null && audioController.isPlaying()) {
            audioController.pause();
            mediaWasPlaying = true;
        }
    }

    @Override
    public final void onBufferingUpdate(int percent) { }
    @Override
    public final void onVolumeChanged(float level) { }
    @Override
    public final void onError(int errorCode, int extra) { }

    /**
     * With no audio popup open the controller is released at once; while a popup is open, release
     * waits for notifyAction, which releases a completed controller when the popup closes.
     */
    @Override
    public final void onCompletion(int duration) {
        if (null == audioPopup) {
            audioController.release();
        }
    }

    /**
     * Only background audio reacts here: its popup is dismissed and stopAudio drops the controller
     * and disables the AUDIO_CONTROL action. onStopped does the same.
     */
    @Override
    public final void onReset(String url) {
        if (backgroundAudio) {
            if (null != audioPopup) {
                audioPopup.dismiss();
            }
            stopAudio();
        }
    }

    @Override
    public final void scrollTo(int articleId, int pageNr) {
        // First, find dossier in issue.
        final int dossierIndex = issue.findArticleIndexById(articleId);
        if (dossierIndex != -1) {
            pageNr = issue.clampPageIndex(dossierIndex, pageNr);
            issue.scrollToPage(dossierIndex, pageNr, "dossierLink");
        } else {
            FlipViewer.logDebug("Presenter", "Can't go to a non-existing article");
        }
    }

    /**
     * Handles a tap after onDragStart. Blocked or mid-swipe taps are ignored, and edge zones win
     * next. With no top zone and no active bottom zone, a tap toggles the toolbar and, without
     * autoFlip, also hides the flip viewer. With a top zone but no active bottom zone it only
     * hides the toolbar, and with an active bottom zone it does nothing more. Returns true only
     * for edge-zone taps.
     */
    @Override
    public final boolean onDragMove(View view, float x, float y) {
        if (blocked) {
            return false;
        }

        if (zooming) {
            return false;
        }

        if (handleEdgeTap(view, x, y)) {
            return true;
        }

        if (!topZoneEnabled && (isLargeScreen || !bottomZoneEnabled)) {
            toolbar.toggle();
            if (!autoFlip) {
                getWidth();
            }
        } else if (isLargeScreen || !bottomZoneEnabled) {
            toolbar.hide(false);
        }
        return false;
    }

    /**
     * Runs after every page change: it updates the SHARE action, records history, decides whether
     * audio keeps playing and syncs the flip viewer.
     */
    @Override
    public final void onPositionChanged(int articleIndex, int pageIndex, int oldArticleIndex, int oldPageIndex) {
        if (shareRegistration != null) {
            // When the issue has a download interface, sharing is only enabled once the new
            // article is downloaded; without one, sharing stays enabled.
            ProgressiveIssueDownloadInterface downloadInterface = issue.getDownloadInterface();
            boolean enabled = true;
            if (downloadInterface != null) {
                enabled = downloadInterface.isArticleDownloaded(issue.getArticle(articleIndex).getId());
            }
            toolbar.setActionEnabled(ToolbarAction.SHARE, enabled);
        }

        // A move from (article 2, page 3) to (2, 4) pushes 2 and 3 onto the back stacks and
        // empties the forward history, as in a browser. The first position, reported with -1
        // indices, and jumps made by goBack or goForward are not recorded, and skipHistory is
        // reset either way.
        if (oldPageIndex != -1 && oldArticleIndex != -1 && !skipHistory) {
            backArticles.push(oldArticleIndex);
            backPages.push(oldPageIndex);
            toolbar.setActionEnabled(ToolbarAction.BACK, true);

            if (!forwardArticles.isEmpty()) {
                forwardArticles.clear();
                forwardPages.clear();
                toolbar.setActionEnabled(ToolbarAction.FORWARD, false);
            }
        } else {
            skipHistory = false;
        }

        // Background audio is never stopped here. Other playing audio keeps going only for a move
        // inside the same article in left-to-right mode. After a rotation it also needs an
        // AudioObject on the new page whose URL matches the controller's, and in every other case
        // it is stopped.
        if (audioController != null && audioController.isPlaying()) {
            if (!backgroundAudio) {
                boolean stop = true;
                if (!rightToLeft && articleIndex == oldArticleIndex) {
                    if (orientationChanged) {
                        for (DMObject o : issue.getPage(articleIndex, pageIndex).getDmObjects()) {
                            if (o instanceof AudioObject) {
                                AudioObject a = (AudioObject) o;
                                if (a.getAudioUrl().equals(audioController.getUrl())) {
                                    stop = false;
                                }
                            }
                        }
                    } else {
                        stop = false;
                    }
                }
                if (stop) {
                    audioController.stop();
                }
            }
        }

        // With autoFlip the flip viewer stays visible, so its selection is moved to the new
        // position.
        if (autoFlip && flipViewer != null) {
            flipViewer.syncSelection();
        }
        orientationChanged = false;
    }

    @Override
    public final void scrollTo(int articleId, int pageNr, String source) {
        FlipViewer.logDebug("Presenter", "Presenter.gotoPage(" + articleId + ", " + pageNr + ", " + source + ")");
        issue.scrollToPage(articleId, pageNr, source);
    }

    /**
     * Reads the bundle built by getHeight. A missing orientation key gives ordinal 0, the first
     * ScreenOrientation constant. Page state is restored only when the saved orientation matches
     * the current one, while the scroll position is restored in every case.
     */
    public final void restoreState(Bundle savedState) {
        // We need to check if the saved state is in the same orientation.
        int ordinal = savedState.getInt("orientation", 0);
        final ScreenOrientation savedOrientation = ScreenOrientation.values()[ordinal];

        // Restore the state of the article.
        final int articleIndex = savedState.getInt("articleIndex");
        final int pageIndex = savedState.getInt("pageIndex");
        if (orientation == savedOrientation) {
            issue.getPage(articleIndex, pageIndex).setSavedState(savedState.getBundle("pageState"));
        }

        // Media state is present only if a non-video controller existed when state was saved; the
        // controller is taken from repository.getReader() and, for background audio, the
        // AUDIO_CONTROL action is re-enabled and this presenter listens to it again.
        if (savedState.containsKey("mediaState")) {
            backgroundAudio = savedState.getBoolean("backgroundAudio", false);
            audioController = repository.getReader();
            audioController.restoreState(savedState.getBundle("mediaState"));
            if (backgroundAudio) {
                startAudioControl();
            }
        }

        // Restore the position in the actual clusterview.
        issue.scrollToPage(articleIndex, pageIndex, null);
    }

    public final void onCreateOptionsMenu(Menu menu) {
        toolbar.setMenu(menu);
        setupToolbar();
    }

    /**
     * Only LANDSCAPE and PORTRAIT are accepted, and any other value is ignored. On a real change,
     * audio that onPageInView paused is stopped rather than resumed later. While blocked,
     * lastOrientation is left unchanged, so a later call with the same orientation still counts as
     * a change.
     */
    public final void setOrientation(ScreenOrientation orientation) {
        if (orientation == ScreenOrientation.LANDSCAPE || orientation == ScreenOrientation.PORTRAIT) {
            this.orientation = orientation;

            if (lastOrientation != orientation) {
                if (mediaWasPlaying) {
                    PlaybackController audioController = repository.obtainReader(false);
                    if (audioController != null) {
                        audioController.stop();
                    }
                    mediaWasPlaying = false;
                }

                if (!blocked) {
                    orientationChanged = true;
                    lastOrientation = orientation;
                    // A rotation re-lays out the issue and flip viewer only once the issue is
                    // ready; orientationChanged is still set, so the next onPositionChanged
                    // applies the stricter audio rule.
                    if (issue.isReady()) {
                        issue.refresh();
                        if (flipViewer != null) {
                            flipViewer.refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * Store callback for video content: keeps the controller for pausing during sharing and the
     * Video so the SHARE action and cleanupSharing can switch its view.
     */
    @Override
    public final void onContentUpdated(Video article, PlaybackController controller) {
        audioController = controller;
        articleSession = article;
    }

    /**
     * A locked AudioObject is treated as background audio: the AUDIO_CONTROL action is enabled and
     * this presenter starts listening to the controller so onStopped and onReset can clean up.
     */
    @Override
    public final void onMediaUpdated(AudioObject audioObj, PlaybackController controller) {
        audioController = controller;
        backgroundAudio = audioObj.isLocked();
        if (backgroundAudio) {
            startAudioControl();
        }
    }

    /**
     * Any hotspot layout change hides the toolbar and, unless autoFlip keeps it visible, the flip
     * viewer; the two-argument overload ignores fromPage and does the same.
     */
    @Override
    public final void onLayoutChanged(Hotspot hotspot) {
        toolbar.hide(false);
        if (!autoFlip) {
            getWidth();
        }
    }

    @Override
    public final void onLayoutChanged(Hotspot hotspot, boolean fromPage) {
        onLayoutChanged(hotspot);
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStopped(String url) {
        if (backgroundAudio) {
            if (null != audioPopup) {
                audioPopup.dismiss();
            }
            stopAudio();
        }
    }

    @Override
    public final void onSeekComplete() { }

    @Override
    public final void setLocked(boolean locked) {
        suppressTap = locked;
    }

    /**
     * A two-pointer horizontal move of at least the swipe threshold changes article once per
     * gesture: for example, a down x of 500 and a current x of 300 give dx = -200, a leftward
     * swipe, which goes to the next article. zooming then blocks further changes until
     * onGestureEnd. The event is always reported as consumed.
     */
    @Override
    public final boolean onFling(MotionEvent downEvent, MotionEvent currentEvent) {
        if (!zooming) {
            if (currentEvent.getPointerCount() == 2) {
                final float dx = currentEvent.getX() - downEvent.getX();
                if (Math.abs(dx) >= ViewHolder.getSwipeThreshold()) {
                    if (currentEvent.getX() - downEvent.getX() < 0) {
                        issue.goToNextArticle();
                    } else {
                        issue.goToPreviousArticle();
                    }
                    zooming = true;
                }
            }
        }
        return true;
    }

    /**
     * First stage of tap handling. A tap right after setLocked(true) is swallowed once, and a
     * blocked reader ignores taps. Edge zones are only tested when at least one zone is active and
     * the SUPPRESS_EDGE_TAP setting is false.
     */
    @Override
    public final boolean onDragStart(View view, float x, float y) {
        if (suppressTap) {
            suppressTap = false;
            return false;
        }

        if (blocked) {
            return false;
        }

        if (topZoneEnabled || (!isLargeScreen && bottomZoneEnabled) || sideZonesEnabled) {
            boolean suppressEdgeTap = repository.getSettingsHub().getBoolean(SettingKeys.SUPPRESS_EDGE_TAP);
            if (!suppressEdgeTap) {
                return handleEdgeTap(view, x, y);
            }
        }
        return false;
    }

    /**
     * A TOC or Help button is only offered when its setting is non-empty and the loaded issue has
     * an article with that intent, so a button never leads to a missing target.
     */
    private boolean hasConfiguredIntent(SettingKeys key) {
        String value = repository.getSettingsHub().getString(key);
        if (!value.equals("")) {
            if (issue != null && issue.findArticleIndexByIntent(value) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for each handled action, including ones that could not act, and false only for
     * unknown actions; TOC and HELP return the gotoIntent result when a target is configured.
     */
    @Override
    public final boolean onAction(ToolbarAction action) {
        switch (action) {
            case FLIPVIEW:
                // The flip viewer is created on first use and then toggled through getTop (show)
                // and getWidth (hide).
                if (flipViewer == null) {
                    createFlipViewer();
                }
                if (!flipViewer.isShowing()) {
                    FlipViewer.logDebug("Presenter", "Show the pageviewer.");
                    getTop();
                } else {
                    FlipViewer.logDebug("Presenter", "Hide the pageviewer.");
                    getWidth();
                }
                return true;
            case TOC:
                String tocIntent = repository.getSettingsHub().getString(SettingKeys.TOC_PAGE);
                if (!tocIntent.equals("")) {
                    return gotoIntent(tocIntent, "intentButton");
                }
                return true;
            case HELP:
                String helpIntent = repository.getSettingsHub().getString(SettingKeys.HELP_PAGE);
                if (!helpIntent.equals("")) {
                    return gotoIntent(helpIntent, "intentButton");
                }
                return true;
            case COVER:
                scrollTo(0, 0, "intentButton");
                return true;
            case BACK:
                goBack();
                return true;
            case FORWARD:
                goForward();
                return true;
            case SHARE:
                // A new ShareController is built for each press. With providers, the screen is
                // locked to lastOrientation, playing audio is paused and remembered in
                // shareMediaPaused, and video falls back to its initial view; cleanupSharing
                // reverses these when onShareStarted or onShareDone arrives.
                shareSession = new ShareController(issue, repository, toolbar, this, fragment);
                if (shareSession.hasProviders()) {
                    DisplayUtils.setScreenOrientation(lastOrientation, repository.getActivity());
                    shareMediaPaused = false;
                    if (audioController != null && audioController.isPlaying()) {
                        audioController.pause();
                        shareMediaPaused = true;
                    }
                    if (articleSession != null) {
                        articleSession.showInitialView();
                    }
                    shareSession.reset();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(repository.getActivity());
                    builder.setMessage(repository.getActivity().getString(R.string.sharing_error_no_share_providers));
                    builder.setNeutralButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            case BOOKMARKS:
                // The popup is anchored to the top right of the reader view, just below the action
                // bar, and ArticleBookmarkToggle ties it to the current issue and session.
                BookmarksPopup popup = new BookmarksPopup(repository.getActivity(), repository.getReaderCache());
                popup.setWidth(400);
                popup.showAtLocation(repository.getReaderSettings().getReaderView(), Gravity.TOP | Gravity.RIGHT, 10, DisplayUtils.getActionBarHeight(repository.getActivity()) + 5);
                new ArticleBookmarkToggle(popup, repository.getSession(), issuePath, issue, issue.getDownloadInterface());
                return true;
            case AUDIO_CONTROL:
                // Opens only for background audio; the PlayerPresenter kept in audioPopup makes
                // onCompletion defer release and lets onReset and onStopped dismiss the popup.
                if (audioController != null && backgroundAudio) {
                    AudioControlPopup audioControl = new AudioControlPopup(repository.getActivity());
                    audioControl.setWidth(400);
                    audioControl.setHeight(180);
                    audioControl.showAtLocation(repository.getReaderSettings().getReaderView(), Gravity.TOP | Gravity.RIGHT, 10, DisplayUtils.getActionBarHeight(repository.getActivity()) + 10);
                    audioControl.setListener(this);
                    audioPopup = new PlayerPresenter(audioController, audioControl);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Loads the issue and wires it to the view. Returns false when magazine.xml cannot be opened
     * or parsed to an issue, and then also clears issuePath. Toolbar setup and bar visibility are
     * applied in both cases.
     */
    public final boolean open(ReaderView readerView, ProgressiveIssueDownloadInterface downloader) {
        boolean retVal = true;
        this.readerView = readerView;

        readerView.setActionCallback(this);
        repository.getStore().addListener(articleListener);

        // Reopening discards the previous issue and its flip viewer before parsing again, so no
        // views from the old issue remain.
        if (issue != null) {
            issue.clear();
            if (flipViewer != null) {
                releaseFlipViewer();
            }
            flipViewer = null;
            issue = null;
        }

        toolbar.setActionEnabled(ToolbarAction.BACK, false);
        toolbar.setActionEnabled(ToolbarAction.FORWARD, false);

        InputStream inputStream = null;
        try {
            // The stream is closed in the try block after a successful parse and in the catch
            // block after an IOException.
            inputStream = repository.getReaderCache().openInputStream(issuePath + "magazine.xml");
            if (inputStream != null) {
                issue = IssueLoader.parse(inputStream, repository, issuePath, magazineId);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
        }

        if (issue == null) {
            FlipViewer.logDebug("Presenter", "issue == null --> possible reason is an empty magazine.xml file.");
            issuePath = null;
            retVal = false;
        } else {
            // Metadata overrides are applied before reading RIGHT_TO_LEFT and the other settings
            // below, so an issue's overrides take effect for them; saveState clears them again.
            applyConfig();

            rightToLeft = repository.getSettingsHub().getBoolean(SettingKeys.RIGHT_TO_LEFT);

            initialOrientation = repository.getSettingsHub().getOrientation(SettingKeys.ORIENTATION);
            // If the first article has no portrait pages the screen is forced to landscape, and if
            // it has no landscape pages to portrait; when both lists are empty the later check
            // wins and portrait is used.
            if (issue.getArticle(0).getPortraitPages().isEmpty()) {
                initialOrientation = ScreenOrientation.LANDSCAPE;
            }
            if (issue.getArticle(0).getLandscapePages().isEmpty()) {
                initialOrientation = ScreenOrientation.PORTRAIT;
            }
            DisplayUtils.setScreenOrientation(initialOrientation, repository.getActivity());
            // UNSPECIFIED leaves lastOrientation at the value from the constructor, so
            // getReaderSettings and saved state keep a concrete orientation.
            if (initialOrientation != ScreenOrientation.UNSPECIFIED) {
                lastOrientation = initialOrientation;
            }

            issue.setDownloadInterface(downloader);
            issue.attachView((ViewHolder) readerView.findViewById(R.id.pageHolder));

            // The page holder is cast to HorizontalViewHolder only when both right-to-left and the
            // HORIZONTAL_VIEW_HOLDER setting are on.
            if (rightToLeft && repository.getSettingsHub().getBoolean(SettingKeys.HORIZONTAL_VIEW_HOLDER)) {
                ((HorizontalViewHolder) readerView.findViewById(R.id.pageHolder)).setListener(this);
            }

            issue.setListener(this);
            FlipViewer.logDebug("Presenter", "issuePath: " + issuePath);

            // Each fit-mode text maps to a scaling code: "Fit width" to 0, "Fit screen" to 1 and
            // "Fit screen disproportionately" to 2; any other value leaves applyScaling uncalled.
            String fitMode = repository.getSettingsHub().getString(SettingKeys.FIT_MODE);
            if ("Fit width".equals(fitMode)) {
                issue.applyScaling(0);
            } else if ("Fit screen".equals(fitMode)) {
                issue.applyScaling(1);
            } else if ("Fit screen disproportionately".equals(fitMode)) {
                issue.applyScaling(2);
            }

            readerView.setDragListener(this);
        }

        if (toolbar.isAvailable()) {
            toolbar.markAllPressed();
            setupToolbar();
        }

        // If either bar is enabled the toolbar is shown, and autoFlip also opens the flip viewer
        // at once; with both disabled the toolbar is hidden.
        if (showTopBar || showBottomBar) {
            if (toolbar.isAvailable()) {
                toolbar.show();
            }
            if (autoFlip) {
                getTop();
            }
        } else {
            toolbar.hide(false);
        }
        return retVal;
    }

    /**
     * Scrolls to page 0 of the first article that findArticleIndexByIntent matches and returns
     * whether one was found.
     */
    private boolean gotoIntent(String tocIntent, String source) {
        final int articleIndex = issue.findArticleIndexByIntent(tocIntent);
        final boolean result = articleIndex != -1;
        if (result) {
            issue.scrollToPage(articleIndex, 0, source);
        } else {
            FlipViewer.logDebug("Presenter", "gotoIntent()#Intent not found.");
        }
        return result;
    }

    /**
     * Pops forward entries until one, after clamping its page, differs from the current position;
     * entries equal to it are dropped. The current position is pushed onto the back stacks and
     * skipHistory is set, so onPositionChanged does not record the jump again or clear the forward
     * stacks. Only one scroll happens per call, and FORWARD is disabled once the stack is empty.
     */
    private void goForward() {
        while (!forwardArticles.isEmpty()) {
            int articleIndex = forwardArticles.pop();
            int pageIndex = forwardPages.pop();

            pageIndex = issue.clampPageIndex(articleIndex, pageIndex);
            if (articleIndex != issue.getCurrentArticleIndex() || pageIndex != issue.getCurrentPageIndex()) {
                backArticles.push(issue.getCurrentArticleIndex());
                backPages.push(issue.getCurrentPageIndex());
                toolbar.setActionEnabled(ToolbarAction.BACK, true);

                skipHistory = true;
                issue.scrollToPage(articleIndex, pageIndex, "goPageForward");
                break;
            }
        }
        if (forwardArticles.isEmpty()) {
            toolbar.setActionEnabled(ToolbarAction.FORWARD, false);
        }
    }

    /**
     * Mirror of goForward: stale back entries equal to the current position are discarded, the
     * current position moves to the forward stacks, and BACK is disabled when no history is left.
     */
    private void goBack() {
        while (!backArticles.isEmpty()) {
            int articleIndex = backArticles.pop();
            int pageIndex = backPages.pop();
            pageIndex = issue.clampPageIndex(articleIndex, pageIndex);
            if (articleIndex != issue.getCurrentArticleIndex() || pageIndex != issue.getCurrentPageIndex()) {
                forwardArticles.push(issue.getCurrentArticleIndex());
                forwardPages.push(issue.getCurrentPageIndex());
                toolbar.setActionEnabled(ToolbarAction.FORWARD, true);

                skipHistory = true;
                issue.scrollToPage(articleIndex, pageIndex, "goPageBackward");
                break;
            }
        }
        if (backArticles.isEmpty()) {
            toolbar.setActionEnabled(ToolbarAction.BACK, false);
        }
    }

    /**
     * Buttons are added in the order of the ACTION_BUTTONS list. counter starts at the number of
     * Back and Forward entries present, so they reserve slots below buttonLimit. For example,
     * [Back, Home, FlipView, Share] with limit 3 on a large screen starts at 1: Home and FlipView
     * get 1, reaching 3, and Share gets 0. Entries that are skipped do not advance counter, and
     * Back and Forward are added last with 2 and start disabled.
     */
    private void setupToolbar() {
        toolbar.setActionListener(this);
        List<String> entries = repository.getSettingsHub().getStringList(SettingKeys.ACTION_BUTTONS);
        int buttonLimit = repository.getSettingsHub().getInt(SettingKeys.BUTTON_LIMIT);
        int counter = 0;
        boolean hasBack = entries.contains("Back");
        boolean hasForward = entries.contains("Forward");
        if (hasBack) {
            counter++;
        }
        if (hasForward) {
            counter++;
        }
        for (String k : entries) {
            int showAsAction = counter < buttonLimit ? 1 : 0;
            if (k.equals("Home")) {
                toolbar.addMenuItem(ToolbarAction.COVER, R.string.action_home, R.drawable.homeicon, showAsAction);
            } else if (k.equals("Help") && hasConfiguredIntent(SettingKeys.HELP_PAGE)) {
                toolbar.addMenuItem(ToolbarAction.HELP, R.string.action_help, R.drawable.helpicon, showAsAction);
            } else if (k.equals("TOC") && hasConfiguredIntent(SettingKeys.TOC_PAGE)) {
                toolbar.addMenuItem(ToolbarAction.TOC, R.string.action_toc, R.drawable.tocicon, showAsAction);
            } else if (k.equals("FlipView")) {
                toolbar.addMenuItem(ToolbarAction.FLIPVIEW, R.string.action_flipview, R.drawable.flipviewicon, showAsAction);
            } else if (k.equals("Share") && isLargeScreen) {
                toolbar.addMenuItem(ToolbarAction.SHARE, R.string.action_share, R.drawable.shareselector, showAsAction);
                // A new ShareStateUpdater is registered each time this runs. Any earlier one is
                // removed first, so getAudioUrl removes the only one.
                if (shareRegistration != null) {
                    repository.getStore().removeListener(shareRegistration);
                }
                shareRegistration = new com.telsator.ShareListener(this);
                repository.getStore().addListener(shareRegistration);
            } else if (k.equals("Audio Control") && isLargeScreen) {
                toolbar.addMenuItem(ToolbarAction.AUDIO_CONTROL, R.string.action_audio_control, R.drawable.audio_control_action_icon_selector, showAsAction);
                toolbar.setActionEnabled(ToolbarAction.AUDIO_CONTROL, false);
            } else if (k.equals("Bookmarks") && isLargeScreen) {
                toolbar.addMenuItem(ToolbarAction.BOOKMARKS, R.string.action_bookmarks, R.drawable.bookmarktopbaricon, showAsAction);
            } else {
                continue;
            }
            counter++;
        }
        if (hasBack) {
            toolbar.addMenuItem(ToolbarAction.BACK, R.string.action_back, R.drawable.backselector, 2);
            toolbar.setActionEnabled(ToolbarAction.BACK, false);
        }
        if (hasForward) {
            toolbar.addMenuItem(ToolbarAction.FORWARD, R.string.action_forward, R.drawable.forwardselector, 2);
            toolbar.setActionEnabled(ToolbarAction.FORWARD, false);
        }
    }

    /**
     * The flip viewer is built over the toolbar's content view and its root view is added to the
     * toolbar; releaseFlipViewer removes that same view.
     */
    private void createFlipViewer() {
        flipViewer = new FlipViewer(repository, repository.getActivity(), issue, toolbar.getContentView());
        toolbar.addView(flipViewer.getRootView(), true);
    }

    private void releaseFlipViewer() {
        if (flipViewer != null) {
            toolbar.removeView(flipViewer.getRootView());
            flipViewer = null;
        }
    }

    /**
     * Reverses what the SHARE action did: video returns to its video view, audio restarts only if
     * sharing paused it, and the orientation lock is replaced by initialOrientation.
     */
    private void cleanupSharing() {
        if (articleSession != null) {
            articleSession.showVideoView();
        }
        PlaybackController audioController = repository.obtainReader(false);
        if (audioController != null && shareMediaPaused) {
            audioController.start();
        }
        DisplayUtils.setScreenOrientation(initialOrientation, repository.getActivity());
        shareSession = null;
    }

    /**
     * Pushes each metadata override from the loaded issue into its setting key; open() calls it
     * before reading RIGHT_TO_LEFT, ORIENTATION and the other settings.
     */
    private void applyConfig() {
        Map<SettingKeys, Object> metadataOverrides = issue.getMetadataOverrides();
        if (metadataOverrides != null) {
            for (Map.Entry<SettingKeys, Object> entry : metadataOverrides.entrySet()) {
                entry.getKey().applyValue(entry.getValue());
            }
        }
    }

    /**
     * Needs audioController to be set already; both callers assign it just before calling.
     */
    private void startAudioControl() {
        toolbar.setActionEnabled(ToolbarAction.AUDIO_CONTROL, true);
        audioController.addListener(this);
    }

    /**
     * Ends background-audio handling: the popup reference and AUDIO_CONTROL action are cleared,
     * and this presenter stops listening before forgetting the controller.
     */
    private void stopAudio() {
        audioPopup = null;
        toolbar.setActionEnabled(ToolbarAction.AUDIO_CONTROL, false);
        backgroundAudio = false;
        if (audioController != null) {
            audioController.removeListener(this);
            audioController = null;
        }
    }

    /**
     * A ToolbarRunnable is posted to the reader view only if the toolbar was hidden when the
     * action mode was prepared.
     */
    @Override
    public final void onActionModeFinishing() {
        FlipViewer.logDebug("Presenter", "onActionModeFinishing()");
        if (actionModeReady) {
            readerView.post(new ToolbarRunnable(this));
        }
    }

    /**
     * Jumps made by goBack or goForward, which set skipHistory, leave the toolbar and flip viewer
     * as they are; other view changes hide them.
     */
    @Override
    public final void onViewDisappearing() {
        if (!skipHistory) {
            toolbar.hide(false);
            if (!autoFlip) {
                getWidth();
            }
        }
    }

    @Override
    public final void onGestureEnd() {
        zooming = false;
    }

    /**
     * Both getters read the current position from the issue and need a loaded issue.
     */
    public final int getPageId() { return issue.getCurrentArticleIndex(); }

    public final int getLeft() { return issue.getCurrentPageIndex(); }

    /**
     * Creates the flip viewer lazily and, when it is not already showing, syncs its selection to
     * the current page before showing it.
     */
    public final void getTop() {
        if (flipViewer == null) {
            createFlipViewer();
        }
        if (!flipViewer.isShowing()) {
            flipViewer.syncSelection();
            flipViewer.show();
        }
    }

    public final void getWidth() {
        if (flipViewer != null) {
            FlipViewer.logDebug("Presenter", "Hide flipviewer.");
            flipViewer.hide();
        }
    }

    /**
     * Builds the bundle that restoreState reads: orientation ordinal, article and page indices and
     * the page's own state. Media state is added only for a non-video controller, together with
     * the backgroundAudio flag.
     */
    public final Bundle getHeight() {
        final Bundle savedState = new Bundle();
        savedState.putInt("orientation", lastOrientation.ordinal());

        int articleIndex = issue.getCurrentArticleIndex();
        int pageIndex = issue.getCurrentPageIndex();
        savedState.putInt("articleIndex", articleIndex);
        savedState.putInt("pageIndex", pageIndex);

        savedState.putBundle("pageState", issue.getPage(articleIndex, pageIndex).saveState());
        if (audioController != null && !audioController.isVideo()) {
            savedState.putBundle("mediaState", audioController.saveState());
            savedState.putBoolean("backgroundAudio", backgroundAudio);
        }
        return savedState;
    }

    @Override
    public final View getPageContainer() { return issue.getView(); }

    @Override
    public final ReaderView getReaderView() { return readerView; }

    @Override
    public final ScreenOrientation getReaderSettings() { return lastOrientation; }

    /**
     * Both callbacks drop the controller reference so later checks, such as in the SHARE action
     * and getHeight, see no media.
     */
    @Override
    public final void onMediaReleased() {
        backgroundAudio = false;
        audioController = null;
    }

    @Override
    public final void onContentReset() {
        articleSession = null;
        audioController = null;
    }

    /**
     * Called when the audio popup closes. With no controller left, background-audio handling is
     * ended; a controller that has completed is released, which is the release onCompletion put
     * off while the popup was open.
     */
    @Override
    public final void notifyAction() {
        audioPopup = null;
        if (audioController == null) {
            stopAudio();
        } else if (audioController.isCompleted()) {
            audioController.release();
        }
    }

    @Override
    public final void onPrepared() {
    }

    @Override
    public final void onPreparing() {
    }

    @Override
    public final void onPaused() {
    }

    /**
     * Sharing is undone as soon as the share activity starts, and again when it finishes;
     * cleanupSharing can run twice because all its steps check state first.
     */
    @Override
    public final void onShareStarted() {
        cleanupSharing();
    }

    @Override
    public final void onShareDone() {
        cleanupSharing();
    }

    public final void onDestroyOptionsMenu() {
        FlipViewer.logDebug("Presenter", "onDestroyOptionsMenu()");
        toolbar.reset();
    }

    /**
     * Records whether the toolbar was hidden at this moment; onActionModeFinishing uses it to
     * decide whether to post a ToolbarRunnable.
     */
    @Override
    public final void onPrepareActionMode() {
        actionModeReady = !toolbar.isShowing();
    }

    /**
     * Returns null in three cases: the file cannot be opened, the stream is null, or parsing
     * throws IllegalStateException or IOException. Once opened, the stream is always closed in the
     * finally block.
     */
    public static PList readPlist(final ExternalResourceManager cache, final String path) {
        PList plist = null;
        InputStream is = null;
        try {
            is = cache.openInputStream(path);
        } catch (IOException e) {
            // A missing file yields no plist.
        }
        if (is != null) {
            PListXMLParser myPListParser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            myPListParser.setHandler(handler);
            try {
                myPListParser.parse(is);
                plist = ((PListXMLHandler) myPListParser.getHandler()).getPlist();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(is);
            }
        }
        return plist;
    }
}
