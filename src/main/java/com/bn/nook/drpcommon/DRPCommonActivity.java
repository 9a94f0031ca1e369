/*
 * Runs an abstract full-screen reader for page-image content: a curl view draws the pages, and
 * article text is shown through a ViewPager in text mode. openProduct clears the previous
 * product's state and opens the content on a background task. It then registers a parsing task
 * that is given the shared CommandHandler. That handler is the hub: numbered messages set pages
 * (936), articles (932), metadata (934), contents (938) and bookmarks (935), move to a page (906,
 * 911) and schedule UI refreshes that later messages often cancel or replace. Subclasses supply
 * keys, settings, bookmark storage and any messages the handler doesn't know.
 */
package com.bn.nook.drpcommon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.modes.CurlView;
import com.bn.nook.drpcommon.views.AdapterView;
import com.bn.nook.drpcommon.views.ArticleView;
import com.bn.nook.drpcommon.views.BookmarkView;
import com.bn.nook.drpcommon.views.FooterView;
import com.bn.nook.drpcommon.views.HotSpotFrame;
import com.bn.nook.drpcommon.views.HotSpotView;
import com.bn.nook.drpcommon.views.ArticleButtonController;
import com.bn.nook.drpcommon.views.ControlBarHolder;
import com.bn.nook.drpcommon.views.NoteView;
import com.bn.nook.drpcommon.views.PageBitmapDrawable;
import com.bn.nook.drpcommon.views.ScrubberGallery;
import com.bn.nook.drpcommon.views.SelectArticleView;
import com.bn.nook.drpcommon.views.ToolbarController;
import com.bn.nook.drpcommon.views.TextView;
import com.bn.nook.drpcommon.views.UglyPopOver;
import com.bn.nook.drpcommon.views.VisualToC;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.lib.ui.highlight.ViewNoteView;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.ReaderConnection;
import com.bn.nook.util.ReaderErrorRecord;
import com.lorvoro.lib.shop.common.PurchaseActivity;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.ReaderType;
import app.display.SuspendFeatureController;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsUtils;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import reader.ArticlePagerAdapter;
import reader.ArticlesAdapter;
import reader.ImageBufferCache;
import reader.SpreadAdapter;
import bookmarks.BookmarkHandler;
import config.ReaderParameters;
import config.TipPreferences;
import reader.model.Article;
import drpmodel.ContentMetadata;
import reader.model.Page2;
import drptasks.ParsingTask;
import drp.tasks.QueueCleanupTask;
import drp.tasks.BackgroundTask;
import drp.tasks.TaskManager;
import reader2.ContentReader;
import app.adept.epub.TextDirection;
import reader2.HttpResources;
import app.renrevex.PageAutoTurner;
import app.input.ViewUtils;
import app.entitlements.ProfileManager;
import readerhost.ReaderHost;
import app.reader.ReadingProgress;
import readerstate.ReaderPrefs;
import app.reader.TableOfContents;
import app.drp.DrpTipController;
import app.drp.ImageUtils;
import readerutil.LayoutWatcher;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import app.adept.epub.AdeptLicense;
import app.home2.DefaultTarget;
import app.resources6.AnimIds;
import app.resources6.FontCatalog;
import app.resources6.ReaderSettings;
import resources.DimenIds;
import resources.IntegerIds;
import app.resources6.LayoutIds;
import resources.StringIds;
import app.resources4.ViewIds;
import app.reader.DisplayUtil;
import startup.ReaderStartup;
import app.reader.tips.BrightnessDialog;
import hooks.ActivityHooks;
import style.NookStyle;

/**
 * CommandHandler is a non-static inner Handler, so every queued message keeps this activity
 * reachable; onDestroy removes all pending callbacks and messages from it and from the two helper
 * handlers.
 */
@SuppressLint("HandlerLeak")
public abstract class DRPCommonActivity extends BaseAppCompatActivity implements ReaderHost {
    /**
     * Static, so every instance in the process shares the profile; -1 means no profile has been
     * read yet, which processProfileIntent treats as no change rather than a switch of profile.
     */
    private static long sProfileId = -1L;
    private static int sProfileType;
    /**
     * Cleared by openProduct and set from the opened ContentReader's key only after an open that
     * ended without an error status.
     */
    protected static byte[] sContentKey;
    protected static String sProductPath;
    /**
     * Both times are reset to the moment each instance is constructed.
     */
    protected static long sStartTimeMillis;
    protected static long sLastTimeMillis;
    protected static String sProfileName;
    /**
     * Replaced by a new empty ContentMetadata on each openProduct and by the parsed one on message
     * 934; its values array is read by index: 2 content type, 5 orientation lock, 6 page spread.
     */
    private ContentMetadata contentMetadata;
    protected CurlView curlView;
    /**
     * Bookmarks of the open product, set by message 935 and null until then;
     * isCurrentPageBookmarked answers false while it is null. Entries are BookmarkHandler.Bookmark
     * objects, and their offsets are compared with page indexes.
     */
    private ArrayList bookmarks;
    private ReaderConnection readerConnection;
    protected String productEan;
    /**
     * Holds the contents popup, the table-of-contents dialog and the bookmark list; while any of
     * its popups is showing, the toolbar, footer and page controls are kept as they are.
     */
    private ControlBarHolder navigationPanel;
    protected String quickReadArticleEan;
    /**
     * Curl index saved when the last orientation change started in portrait, else -1; it lets a
     * portrait to landscape to portrait round trip return to the same single page.
     */
    private int previousPortraitIndex;
    protected String quickReadArticlePath;
    private View emptyScrapbookView;
    public boolean largeScreen;
    private FooterView footer;
    protected Handler handler;
    private CheckBox zoomViewButton;
    /**
     * Set while a bookmark toggle is handled so that a second toggle is dropped; message 935
     * clears it, as do the branches that change nothing.
     */
    protected boolean bookmarkLock;
    private ArticleButtonController modeButton;
    /**
     * Becomes true only on message 911; after that the curl view may be made visible and page
     * controls refreshed.
     */
    protected boolean pageLoaded;
    /**
     * When true, orientation changes skip the relayout, and onStart and message 935 leave
     * bookmarks alone.
     */
    protected boolean configurationLocked;
    protected boolean textMode;
    /**
     * Page size given ahead of time; updatePageLayout uses it instead of the first page image's
     * size only when both values are above zero. openProduct resets both to -1.
     */
    private int presetPageHeight;
    private int presetPageWidth;
    protected int orientation;
    /**
     * Created with the first non-empty page list and kept for the activity's life; later lists go
     * to the curl view directly.
     */
    private ImageBufferCache pageImageProvider;
    protected boolean inMultiWindow;
    /**
     * Page2 list of the open product from message 936; null from openProduct until then, which is
     * why so many methods check it.
     */
    protected ArrayList pages;
    /**
     * Suppresses onZoomCheckedChanged while setZoomViewChecked sets the check box from code, so
     * syncing the box doesn't enter or leave zoom a second time.
     */
    private boolean ignoreZoomCheckChange;
    protected String productPath;
    /**
     * True while the text view's fade-out runs; exitTextMode won't start another fade until the
     * fade-out listener clears it.
     */
    private boolean textViewHiding;
    private BookmarkView leftBookmark;
    protected TaskManager taskManager;
    private NoteView leftNote;
    private ProgressBar mainProgress;
    private int articleViewWidth;
    private View topFrameView;
    private int articleViewHeight;
    private BroadcastReceiver finishReaderReceiver;
    private Animation fadeIn;
    /**
     * Open task of the current product; a newer openProduct or onStop while finishing cancels it.
     */
    private AsyncTask openProductTask;
    private Animation fadeOut;
    private BookmarkView rightBookmark;
    protected boolean inQuickReadMode;
    private NoteView rightNote;
    public HashSet selectedIds;
    protected ProductModel product;
    private Handler toolbarHandler;
    private Handler footerHandler;
    private boolean enableHomeButton;
    private HotSpotFrame hotSpotFrame;
    private int screenHeight;
    private boolean restoreTextMode;
    private int screenWidth;
    private SelectArticleView selectArticleView;
    private BrightnessDialog themesDialog;
    private FrameLayout qrBuyLayout;
    private KeyMapper keyHandler;
    private TableOfContents toc;
    private TextView textView;
    protected ReaderErrorRecord errorRecord;
    private UglyPopOver tipBubble;
    private ViewGroup topFrame;
    private ViewTreeObserver.OnGlobalLayoutListener zoomButtonLayoutListener;
    private VisualToC visualToc;
    private NookAlertDialog removeAllBookmarksDialog;
    protected View menuAnchorView;
    private ArrayList articles;
    private ViewPager articlesPager;
    /**
     * Set by the table-of-contents and bookmark jumps and read through isJumpNavigation.
     */
    private boolean jumpNavigation = false;
    /**
     * True while content metadata forces portrait or landscape; applySavedOrientation then leaves
     * the requested orientation alone.
     */
    private boolean orientationLockedByContent = false;
    private int orientationSetting = 0;
    /**
     * One per product for content read over HTTP: handleGotoPage creates it on the first page move
     * and openProduct clears it.
     */
    private QueueCleanupTask prefetchTask = null;
    /**
     * Whether the status bar stays visible; reread on create and on each orientation change.
     */
    private boolean showStatusBar = false;
    /**
     * Article index to reopen after the settings screen returns, -1 when none; paired with
     * restoreTextMode and consumed on message 911.
     */
    private int restoreArticleIndex = -1;
    /**
     * Set when restoreArticleAfterSettings hides the curl view so the page doesn't show under the
     * article; exitTextMode shows it again and clears the flag.
     */
    private boolean curlHiddenForArticle = false;
    protected boolean pendingReload = false;
    protected boolean volumePagingEnabled = false;
    private boolean miniPdpForSideloadEnabled = true;
    /**
     * Built at construction, but usable only after onCreate calls its setup with the handler and
     * frames.
     */
    private HotSpotsController hotSpotController = new HotSpotsController(this);
    /**
     * -1 until a page size is known; handleGotoPage and message 922 call updateLayout while
     * pageWidth is still -1.
     */
    private int pageHeight = -1;
    private int pageWidth = -1;
    private ToolbarController systemToolbar = null;
    /**
     * 1 makes isBookDnaMode true; in that mode a decryption failure only finishes the reader
     * instead of removing and re-downloading the book.
     */
    protected int bookDna = -1;
    /**
     * -1 until the curl view reports a page through message 922; openProduct resets it to -1.
     */
    protected int curPageIndex = -1;
    /**
     * Left to right until the opened content reports its direction; if reading the direction
     * throws, left to right is kept.
     */
    protected TextDirection readingDirection = TextDirection.leftToRight;
    /**
     * In quick read, message 911 shows index 0 when this is true and the last page when false,
     * whatever index the message carries.
     */
    protected boolean startAtFirstPage = true;
    /**
     * When true, back opens the library instead of closing overlays or this activity.
     */
    protected boolean launchLibraryOnBack = false;
    /** The reader was opened from the library, whose opening animation is still to end. */
    protected boolean animationPending = false;
    private boolean overlayLocked = false;
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int reserved3 = 0;
    /**
     * Layout ids that onCreate and the init methods look up; the constructor fills them, so a
     * subclass can reassign the protected ones before onCreate.
     */
    protected int topFrameId;
    private int selectArticleViewId;
    protected int textFrameId;
    protected int imageViewId;
    protected int modeButtonId;

    /**
     * Only fills the view ids and resets the static timers; views are looked up later in onCreate.
     */
    public DRPCommonActivity() {
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [DRPCommonActivity] ");
        }
        topFrameId = ViewIds.topFrame;
        selectArticleViewId = ViewIds.select_article_view;
        textFrameId = ViewIds.text_frame;
        imageViewId = ViewIds.image_view;
        modeButtonId = ViewIds.mode_btn;
        sLastTimeMillis = sStartTimeMillis = System.currentTimeMillis();
        trace("DRPCommonActivity constructor");
    }

    /**
     * Wires the zoom check box to enter or leave zoom and adds a global layout listener that
     * widens its parent frame; the listener is kept in a field so onDestroy can remove it from the
     * same observer.
     */
    private void initZoomViewButton() {
        zoomViewButton = (CheckBox) findViewById(ViewIds.zoom_view_button);
        zoomViewButton.setOnCheckedChangeListener((button, isChecked) -> onZoomCheckedChanged(button, isChecked));
        zoomButtonLayoutListener = () -> onZoomButtonLayout();
        zoomViewButton.getViewTreeObserver().addOnGlobalLayoutListener(zoomButtonLayoutListener);
    }

    /**
     * Hides the mini product page and the footer, then shows the brightness dialog; its dismiss
     * listener keeps the dialog and reapplies the stored window brightness, and the toolbar mode
     * is refreshed 300 ms after showing.
     */
    private void showThemesDialog() {
        hideMiniPdp();
        footer.slideOut();
        BrightnessDialog dialog = new BrightnessDialog(this);
        themesDialog = dialog;
        dialog.setThemeTitle(StringIds.themes_title);
        dialog.setOnCancelListener(di -> onThemesDialogCancelled(di));
        dialog.setParentDialog(new BrightnessDialog.DismissListener() {
            @Override
            public void onDismissed(BrightnessDialog appliedDialog) {
                themesDialog = appliedDialog;
                applyWindowBrightness();
            }
        });
        // The theme picker is offered only in text mode, starting from the navigation panel's
        // default theme; onThemeChange passes each choice to the panel background.
        if (isTextMode()) {
            dialog.showThemes(theme -> onThemeChange(theme), getNavigationPanel().getDefaultTheme());
        }
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> updateToolbarMode(), 300L);
    }

    /**
     * Opens the article of the first page that links one, 300 ms after the call; when no page
     * links an article, an unsupported-format toast appears and the activity finishes.
     * handleGotoPage uses it when feature 21 is off.
     */
    private void openFirstArticleDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = pages.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        SafeToast.makeText(DRPCommonActivity.this, StringIds.error_format_unsupported_message, Toast.LENGTH_LONG).show();
                        DRPCommonActivity.this.finish();
                        break;
                    }
                    Page2 page = (Page2) iterator.next();
                    if (page.getArticles() != null && page.getArticles().size() > 0) {
                        openArticle(((Page2.PageLink) page.getArticles().get(0)).getIndex());
                        break;
                    }
                }
                modeButton.resetButton();
            }
        }, 300L);
    }

    /**
     * Only portrait text mode uses the display cutout area; landscape or page mode keeps content
     * out of it.
     */
    private boolean avoidDisplayCutout() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return !isTextMode();
    }

    private void showHotSpots() {
        showHotSpots(true);
    }

    /**
     * Hot spots are drawn only for a loaded page in page mode, with no visual contents spread,
     * toolbar chrome or zoom; in any other state this does nothing.
     */
    private void showHotSpots(boolean animate) {
        if (pageLoaded && !textMode && !visualToc.isSpreadActive() && !systemToolbar.isChromeVisible() && !isInZoomView()) {
            hotSpotController.refreshHotSpots(animate);
        }
    }

    private void openLink(String url) {
        hotSpotController.showProductDetails(url);
    }

    /**
     * Sideloaded books may use the mini product page only when feature 39 is on, the flag is set
     * and the current book type is sideloaded.
     */
    private boolean isSideloadedMiniPdpEnabled() {
        return NookApplication.hasFeature(39) && miniPdpForSideloadEnabled
                && ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.SIDELOADED_BOOK;
    }

    /**
     * Either the platform check or the flag saved at the last orientation change counts as
     * multi-window.
     */
    private boolean isMultiWindowMode() {
        return DeviceUtils.isInMultiWindow(this) || inMultiWindow;
    }

    /**
     * Shows bookmark icons with margins around the page while a panel is open in page mode. Single
     * page mode shows only the right one. Spread mode shows the right one while curPageIndex is at
     * most the last index and the left one from index 1 on, so index 0 shows the right one alone.
     */
    private void onFooterOpened() {
        if (!isTextMode()) {
            rightBookmark.setMarginsEnabled(true);
            leftBookmark.setMarginsEnabled(true);
            layoutBookmarks();
            if (getViewMode() == 1) {
                showBookmark(rightBookmark);
            } else if (getViewMode() == 2) {
                if (curPageIndex <= pages.size() - 1) {
                    showBookmark(rightBookmark);
                }
                if (curPageIndex > 0) {
                    showBookmark(leftBookmark);
                }
            }
        }
    }

    /**
     * Picks the toolbar mode from two flags: quick read with text, quick read with pages, text, or
     * pages. Only the quick-read page case also shows the mode button, with a margin when the
     * status bar stays shown.
     */
    private void updateToolbarMode() {
        if (inQuickReadMode) {
            if (textMode) {
                systemToolbar.setMode(8);
            } else {
                systemToolbar.setMode(7);
                modeButton.showWithMargin(DisplayUtil.isStatusBarAlwaysShown(this, getProfileId()));
            }
        } else if (textMode) {
            systemToolbar.setMode(2);
        } else {
            systemToolbar.setMode(1);
        }
    }

    /**
     * Shows the toolbar 1 s later and reopens the contents popup when asked; the handler is
     * created once and cleared in onDestroy.
     */
    private void showToolbarDelayed(boolean showNavigation) {
        if (toolbarHandler == null) {
            toolbarHandler = new Handler(Looper.getMainLooper());
        }
        toolbarHandler.postDelayed(() -> restoreToolbar(showNavigation), 1000L);
    }

    /**
     * Deletes every bookmark of the product through the store with index -1, where message 959
     * passes a single index. With synchronous updates the local list is emptied as well, and in
     * both cases message 935 republishes the list so the views refresh. Nothing happens when the
     * list is null or empty.
     */
    private void onRemoveAllConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (getBookmarkStore() != null) {
            ArrayList list = bookmarks;
            if (list != null && list.size() > 0) {
                getBookmarkStore().deleteBookmarks(-1, productEan, sProfileId);
                if (!getParameters().asyncBookmarksUpdate()) {
                    bookmarks.clear();
                }
                handler.obtainMessage(935, bookmarks).sendToTarget();
            }
        }
    }

    /**
     * Opens the article under the current page or spread, or shows the chooser when there are
     * several. In landscape the index first moves back one, so page is the left and nextPage the
     * right page of the spread; nextPage is null in portrait or past the end.
     */
    private void openArticleForPage(int pageIndex) {
        AnalyticsManager.getInstance().contentConsumedData.incrementArticleViewCount();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && pageIndex > 0) {
            pageIndex--;
        }
        if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
            Page2 page = (Page2) pages.get(pageIndex);
            int nextIndex;
            Page2 nextPage;
            if (pages != null && (nextIndex = pageIndex + 1) >= 0 && nextIndex < pages.size() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                nextPage = (Page2) pages.get(nextIndex);
            } else {
                nextPage = null;
            }
            // One article on this page and none on the right page: open it directly.
            if (page.getArticles() != null && page.getArticles().size() == 1
                    && (nextPage == null || nextPage.getArticles() == null || nextPage.getArticles().size() == 0)) {
                openArticle(((Page2.PageLink) page.getArticles().get(0)).getIndex());
            } else if (nextPage != null && nextPage.getArticles() != null && nextPage.getArticles().size() == 1
                    && (page.getArticles() == null || page.getArticles().size() == 0)) {
                // Only the right page links an article: open that one.
                openArticle(((Page2.PageLink) nextPage.getArticles().get(0)).getIndex());
            } else if (nextPage != null && nextPage.getArticles() != null && nextPage.getArticles().size() != 0) {
                // Both pages link articles: merge them, dropping right-page links whose index is
                // already listed. Example: left [2], right [2, 3] gives [2, 3] and the chooser;
                // left [2], right [2] gives one link and opens article 2.
                List<Page2.PageLink> refs = new ArrayList<>();
                if (page.getArticles() != null) {
                    int size = page.getArticles().size();
                    for (int i = 0; i < size; i++) {
                        refs.add((Page2.PageLink) page.getArticles().get(i));
                    }
                }
                if (nextPage.getArticles() != null) {
                    int size = nextPage.getArticles().size();
                    for (int i = 0; i < size; i++) {
                        int count = refs.size();
                        boolean found = false;
                        for (int j = 0; !found && j < count; j++) {
                            if (refs.get(j).getIndex()
                                    == ((Page2.PageLink) nextPage.getArticles().get(i)).getIndex()) {
                                found = true;
                            }
                        }
                        if (!found) {
                            refs.add((Page2.PageLink) nextPage.getArticles().get(i));
                        }
                    }
                }
                if (refs.size() > 1) {
                    selectArticleView.showArticles(refs);
                    selectArticleView.setVisibility(View.VISIBLE);
                    selectArticleView.startAnimation(fadeIn);
                    modeButton.setSelectedState(true);
                    selectArticleView.bringToFront();
                } else {
                    openArticle(((Page2.PageLink) page.getArticles().get(0)).getIndex());
                }
            } else {
                // Portrait, or a right page with no articles: the chooser lists this page's links
                // as they are.
                selectArticleView.showArticles(page.getArticles());
                selectArticleView.setVisibility(View.VISIBLE);
                selectArticleView.startAnimation(fadeIn);
                modeButton.setSelectedState(true);
            }
        }
    }

    /**
     * In split-window mode the window shape stands in for orientation: narrower than tall gives 1
     * (portrait), otherwise 2 (landscape); full screen uses the configuration.
     */
    private int getCurrentOrientation() {
        if (DeviceUtils.isInSMultiWindow(this)) {
            if (DeviceUtils.isWidthSmallerThanHeightInSMultiWindow(this)) {
                return 1;
            }
            return 2;
        }
        return getResources().getConfiguration().orientation;
    }

    private static void onRemoveAllCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * User toggles of the zoom check box enter or leave zoom; toggles made from code are ignored
     * through the flag.
     */
    private void onZoomCheckedChanged(CompoundButton button, boolean isChecked) {
        if (ignoreZoomCheckChange) {
            return;
        }
        if (isChecked) {
            enterZoomView();
        } else {
            exitZoomView();
        }
    }

    /**
     * Opens the contents popup and hides the footer 700 ms later, on a handler that onDestroy
     * clears.
     */
    private void showNavigationPanel() {
        navigationPanel.showContentsPopup();
        if (footerHandler == null) {
            footerHandler = new Handler(Looper.getMainLooper());
        }
        footerHandler.postDelayed(() -> hideFooter(), 700L);
    }

    /**
     * Sizes the parent frame to fit the button plus both side margins and both side paddings.
     * Example: a 100 px button with 8 px margins and 4 px paddings gives 100 + 16 + 8 = 124 px.
     * Skipped until the button has been measured.
     */
    private void onZoomButtonLayout() {
        if (zoomViewButton.getWidth() > 0) {
            View parent = (FrameLayout) zoomViewButton.getParent();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            parent.getLayoutParams().width = (int) (zoomViewButton.getWidth()
                    + getResources().getDimension(DimenIds.zoom_view_button_horizontal_margin) * 2.0F
                    + getResources().getDimension(DimenIds.zoom_view_button_parent_horizontal_padding) * 2.0F);
        }
    }

    private void showToolbar() {
        showToolbar(false);
    }

    /**
     * Reopens zoom at a saved position after a rotation. The curl index is set first; when the
     * view then reports one more than the saved page, the saved page is the left page of a spread,
     * and the position is marked that way before zoom resumes.
     */
    private void restoreZoomPosition(CurlView.IteratorPosition position) {
        curlView.setCurrentIndex(position.pageIndex);
        position.leftPage = position.pageIndex == curlView.getCurrentIndex() - 1;
        enterZoomView(position);
        curlView.requestRender();
    }

    /**
     * Shows the toolbar chrome. Pending control refreshes are cancelled and controls are hidden,
     * except the bookmarks. The footer moves to the current page and, in page mode outside quick
     * read, slides in or appears at once. Hot spots are removed.
     */
    private void showToolbar(boolean animateFooter) {
        hideAllControls(false);
        syncFooterPage();
        if (!isTextMode() && !inQuickReadMode) {
            if (animateFooter) {
                footer.slideIn();
            } else {
                footer.show();
            }
        }
        hideHotSpots();
        updateToolbarMode();
    }

    /**
     * Runs when the navigation panel is dismissed: brings back the mini product page and the
     * toolbar.
     */
    private void onNavigationPanelHidden() {
        showMiniPdp();
        navigationPanel.dismiss();
        showToolbar(false);
    }

    /**
     * A touch outside returns to page-mode chrome (the mini product page and the footer, in page
     * mode only); any other cancel, such as back, closes all overlays. Either way the stored
     * dialog is dropped.
     */
    private void onThemesDialogCancelled(DialogInterface dialog) {
        if (themesDialog.isTouchedOutside()) {
            if (!isTextMode()) {
                showMiniPdp();
                footer.show();
            }
        } else {
            hideOverlayViews();
        }
        themesDialog = null;
    }

    private boolean onThemeChange(int theme) {
        Log.d("DRPCommonActivity", "onThemeChange: to " + theme);
        getNavigationPanel().setBackgroundTheme(theme);
        return true;
    }

    // No-op tracing hook for startup timing.
    public static void trace(String message) {}

    /**
     * Posted by showToolbarDelayed: shows the toolbar and, if the contents popup was open before
     * the rotation, reopens it.
     */
    private void restoreToolbar(boolean showNavigation) {
        showToolbar();
        if (showNavigation) {
            showNavigationPanel();
        }
    }

    /**
     * The zoom tip dismissal is stored per product, so the tip isn't shown again for this book.
     */
    private void onZoomTipDismissed() {
        getTipPreferences().setShowZoomTip(false, productEan);
    }

    private void applyWindowBrightness() {
        BrightnessDialog.applyStoredBrightness(getWindow(), getApplicationContext());
    }

    private void hideFooter() {
        footer.hide();
    }

    /**
     * Recursively releases PageBitmapDrawable images and detaches background callbacks, so the
     * drawables stop referring to their views.
     */
    private static void unbindDrawables(View view) {
        if (view != null) {
            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null && drawable instanceof PageBitmapDrawable) {
                    ((PageBitmapDrawable) drawable).releaseBitmap();
                }
            }
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // ViewGroups other than the package's AdapterView are walked and emptied in the first
            // branch; the ScrubberGallery and GridView branches run only when that branch didn't
            // match.
            boolean isGroup = view instanceof ViewGroup;
            int index = 0;
            if (isGroup && !(view instanceof AdapterView)) {
                ViewGroup group = (ViewGroup) view;
                while (index < group.getChildCount()) {
                    unbindDrawables(group.getChildAt(index));
                    index++;
                }
                group.removeAllViews();
                return;
            }
            if (view instanceof ScrubberGallery) {
                ScrubberGallery gallery = (ScrubberGallery) view;
                while (index < gallery.getChildCount()) {
                    unbindDrawables(gallery.getChildAt(index));
                    index++;
                }
                gallery.removeAllViews();
                return;
            }
            if (view instanceof GridView) {
                ViewGroup group = (GridView) view;
                while (index < group.getChildCount()) {
                    unbindDrawables(group.getChildAt(index));
                    index++;
                }
                group.removeAllViews();
                return;
            }
        }
    }

    private ArrayList<Page2> buildVisualTocPages() {
        return buildVisualTocPages(orientation);
    }

    /**
     * Places the left bookmark at the top-left page corner and the right one at the top-right
     * corner, measured from the right edge. The frame width is the top frame's when it is positive
     * and narrower than the screen, else the screen width. Example: a 600 px frame and a right
     * corner at x 580 give a right offset of 20.
     */
    private void layoutBookmarks() {
        PointF leftCorner = curlView.mapPointToPage(new PointF(0.0F, 0.0F), false);
        PointF rightCorner = curlView.mapPointToPage(new PointF(1.0F, 0.0F), true);
        int width = this.screenWidth;
        Log.d("DRPCommonActivity",
                "layoutBookmarks: mScreenWidth = " + this.screenWidth + ", mTopFrame.getWidth() = " + topFrame.getWidth());
        int frameWidth = topFrame.getWidth() > 0 && topFrame.getWidth() < this.screenWidth ? topFrame.getWidth() : width;
        leftBookmark.updateLayout((int) leftCorner.x, (int) leftCorner.y);
        rightBookmark.updateLayout(frameWidth - (int) rightCorner.x, (int) rightCorner.y);
    }

    /**
     * Builds the list that the visual contents spread shows, adding blank Page2 entries so pages
     * pair up. Left-to-right content gets blanks at the ends. Right-to-left content is padded at
     * the front to whole rows, and the rows are emitted from the last to the first.
     */
    private ArrayList<Page2> buildVisualTocPages(int forOrientation) {
        TextDirection direction = ContentReader.getInstance().getReadingDirection();
        int size = pages.size();
        TextDirection rightToLeft = TextDirection.rightToLeft;
        boolean padEnds = false;
        ArrayList<Page2> list;
        if (direction == rightToLeft) {
            // Pages are grouped in rows and the rows are laid out in reverse order.
            int rowSize = (forOrientation == 1 ? 2 : 3) * 2;
            ArrayList<Page2> padded;
            // Even count: a blank before and after the pages, then front padding up to a whole
            // row. Example: 10 pages in portrait give 12 entries and no padding; rows start at 8,
            // 4 and 0, so entries 8 to 11 come first.
            if (size % 2 == 0) {
                int count = size + 2;
                int padding = (rowSize - count % rowSize) % rowSize;
                padded = new ArrayList<>(count + padding);
                for (int i = 0; i < padding; i++) {
                    padded.add(new Page2());
                }
                padded.add(new Page2());
                padded.addAll(pages);
                padded.add(new Page2());
            } else {
                // Odd count: no blank in front, and one blank at the end only with the
                // PAD_ODD_RTL_SPREAD flag. Example: 7 pages in landscape with the flag off need (6
                // - 1) % 6 = 5 blanks, giving 12 entries emitted as 6 to 11, then 0 to 5.
                int count = size + (DrpConstants.Features.PAD_ODD_RTL_SPREAD ? 1 : 0);
                int padding = (rowSize - count % rowSize) % rowSize;
                padded = new ArrayList<>(count + padding);
                for (int i = 0; i < padding; i++) {
                    padded.add(new Page2());
                }
                padded.addAll(pages);
                if (DrpConstants.Features.PAD_ODD_RTL_SPREAD) {
                    padded.add(new Page2());
                }
            }
            list = new ArrayList<>(padded.size());
            // Walks the rows from the last to the first and copies each row in order; start drops
            // by one row on each pass.
            int rows = (int) Math.ceil((float) padded.size() / rowSize);
            int start = padded.size() - rowSize;
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < rowSize; column++) {
                    int index = start + column;
                    if (index >= 0) {
                        list.add(padded.get(index));
                    }
                }
                start -= rowSize;
            }
        } else {
            // Ends are padded except in quick read when the first page has an odd page number.
            if (!inQuickReadMode || pages == null || pages.size() <= 0
                    || ((Page2) pages.get(0)).getPageNumber() % 2 != 1) {
                padEnds = true;
            }
            // Even count: a blank at each end only when padding, otherwise the pages alone. Odd
            // count: the single blank goes first when padding and last otherwise. Example: 9 pages
            // give [blank, p0..p8], or [p0..p8, blank] in quick read starting at an odd page.
            if (size % 2 == 0) {
                list = new ArrayList<>(size + 2);
                if (padEnds) {
                    list.add(new Page2());
                }
                list.addAll(pages);
                if (padEnds) {
                    list.add(new Page2());
                }
            } else {
                list = new ArrayList<>(size + 1);
                if (padEnds) {
                    list.add(new Page2());
                }
                list.addAll(pages);
                if (!padEnds) {
                    list.add(new Page2());
                }
            }
        }
        return list;
    }

    /**
     * Places the quick-read buy bar just below the status bar and makes it visible.
     */
    private void layoutQrBuyBar() {
        ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams) qrBuyLayout.getLayoutParams();
        layoutParams.setMargins(0, ViewUtils.getStatusBarHeight(this), 0, 0);
        qrBuyLayout.setLayoutParams(layoutParams);
        qrBuyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The top frame was resized, so the screen metrics and the hot spot frame size are updated to
     * match.
     */
    private void onTopFrameSizeChanged(int width, int height) {
        ReaderCommonUIUtils.updateScreenMetrics(this, width, height);
        setupHotSpotFrameSize();
    }

    private void exitZoomView() {
        curlView.setZoomClosed(true, true);
    }

    private void exitZoomView(boolean animate) {
        curlView.setZoomClosed(animate, true);
    }

    /**
     * The spread adapter is built once per product, since openProduct sets it to null; later calls
     * reopen the existing one in the current orientation.
     */
    private void openVisualToc() {
        modeButton.resetButton();
        if (visualToc.getAdapter() == null) {
            ArrayList<Page2> tocPages = buildVisualTocPages();
            visualToc.setAdapter(new SpreadAdapter(this, tocPages, readingDirection, isPageSpreadEnabled()));
            visualToc.setup(tocPages, handler, orientation);
        }
        visualToc.open(orientation);
    }

    /**
     * Applies the user's saved orientation (1 portrait, 2 landscape, anything else unlocked)
     * unless the content has locked it; message 951 runs this after each 906 or 911 page move.
     */
    private void applySavedOrientation() {
        if (!orientationLockedByContent) {
            int saved = DisplayUtil.getOrientation(this, sProfileId);
            orientationSetting = saved;
            if (saved == 1) {
                IntentUtils.setOrientation(this, 7);
            } else if (saved == 2) {
                IntentUtils.setOrientation(this, 6);
            } else {
                IntentUtils.setOrientation(this, -1);
            }
        }
    }

    /**
     * Moves to a page for messages 906 and 911. For 911 the index is clamped to the page list, or
     * replaced by the first or last page in quick read. HTTP sources are then primed, layout is
     * measured if needed, and a real page change leaves zoom, text mode and hot spots. It ends by
     * hiding the progress bar and requesting the saved orientation.
     */
    private void handleGotoPage(Message message, boolean hideOverlays) {
        int pageIndex = (Integer) message.obj;
        trace("GOTO_PAGE_CMD start");
        boolean debug = DrpConstants.debugEnabled;
        if (debug) {
            Log.d("DRPCommonActivity", "DRP Commands.GOTO_PAGE_CMD: " + pageIndex);
        }
        int what = message.what;
        if (what == 911) {
            // Clamping applies to 911 only. Example: 57 with 40 pages becomes 39; an empty or null
            // list gives 0.
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            if (pages != null && pageIndex > pages.size() - 1) {
                pageIndex = pages.size() - 1;
            }
            if (pages == null || pages.size() == 0) {
                pageIndex = 0;
            }
            if (inQuickReadMode && pages != null) {
                if (startAtFirstPage) {
                    pageIndex = 0;
                } else {
                    pageIndex = pages.size() - 1;
                }
            }
        }
        if (NookApplication.hasFeature(21)) {
            curlView.setCurrentIndex(pageIndex);
        }
        // For content read over HTTP, checks whether the current image and the next one in reading
        // direction are available, and starts one prefetch task per product in the reading
        // direction.
        if (ContentReader.getInstance().getSource() instanceof HttpResources) {
            HttpResources decoder = (HttpResources) ContentReader.getInstance().getSource();
            if (pages != null && pages.size() > 0) {
                int nextIndex;
                if (readingDirection == TextDirection.leftToRight) {
                    nextIndex = pageIndex + 1;
                } else {
                    nextIndex = pageIndex - 1;
                }
                decoder.isAvailable(((Page2) pages.get(pageIndex)).getImageUrl());
                if (nextIndex >= 0 && nextIndex < pages.size()) {
                    decoder.isAvailable(((Page2) pages.get(nextIndex)).getImageUrl());
                }
            }
            if (prefetchTask == null) {
                prefetchTask = new QueueCleanupTask(this, readingDirection == TextDirection.leftToRight);
                prefetchTask.setHandler(handler);
                registerParseTask(prefetchTask);
            }
        }
        if (NookApplication.hasFeature(21)) {
            curlView.setCurrentIndex(pageIndex);
        }
        // pageWidth of -1 means no page has been measured yet, so layout runs before the page is
        // shown.
        if (pageWidth == -1) {
            updateLayout();
        }
        if (hideOverlays) {
            hideOverlayViews();
        }
        if (pageIndex >= 0 && pages != null && pageIndex < pages.size()) {
            if (debug) {
                Log.d("DRPCommonActivity", "DRP Go to page" + pageIndex);
            }
            footer.jumpToPage(pageIndex);
            // Only a real page change leaves zoom and text mode, clears hot spots and reloads them
            // 600 ms later.
            if (pageIndex != curPageIndex) {
                curlView.isZoomed();
                exitZoomView(false);
                clearHotSpots();
                handler.sendMessageDelayed(handler.obtainMessage(211), 600L);
                exitTextMode(false);
            }
            refreshPageControls();
            // For 906 in single page mode, once the page is loaded, the curl view is shown here;
            // for 911 it keeps the visibility that updatePageLayout set.
            if (curlView.getVisibility() == View.INVISIBLE && message.what != 911 && getViewMode() != 2 && pageLoaded
                    && NookApplication.hasFeature(21)) {
                curlView.setVisibility(View.VISIBLE);
            }
            trace("GOTO_PAGE_CMD end");
        }
        // After the first page is placed, an article that was open when settings were launched is
        // reopened.
        if (message.what == 911) {
            restoreArticleAfterSettings();
        }
        mainProgress.setVisibility(View.GONE);
        // Without feature 21 the curl view isn't shown, so the first article opens instead.
        if (!NookApplication.hasFeature(21)) {
            openFirstArticleDelayed();
        }
        handler.obtainMessage(951).sendToTarget();
    }

    /**
     * Keeps the footer scrubber on the current page; -1 and out-of-range indexes are skipped.
     */
    private void syncFooterPage() {
        int pageIndex = curPageIndex;
        if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
            footer.jumpToPage(pageIndex);
        }
    }

    /**
     * Opens the visual contents spread after clearing the overlays, the mini product page, hot
     * spots, controls, bookmark containers and zoom; does nothing when it is already open.
     */
    private void showVisualToc() {
        if (visualToc.isSpreadActive()) {
            return;
        }
        hideMiniPdp();
        hideOverlayViews(false);
        clearHotSpots();
        hideAllControls();
        rightBookmark.hideContainer();
        leftBookmark.hideContainer();
        exitZoomView(false);
        openVisualToc();
    }

    /**
     * When DeviceUtils.onChromebook holds and the mode button is disabled, mode 7 is used;
     * otherwise the page-mode toolbar, mode 1.
     */
    private void updateToolbarControls() {
        updateModeButton(curPageIndex);
        if (DeviceUtils.onChromebook(getApplicationContext()) && !modeButton.isClickEnabled()) {
            systemToolbar.setMode(7);
        } else {
            systemToolbar.setMode(1);
        }
    }

    /**
     * Sets the window's cutout mode from avoidDisplayCutout and clears two window flags; when a
     * cutout exists in text mode, the article pages are rebound so they lay out against the new
     * area.
     */
    private void updateWindowLayout() {
        if (avoidDisplayCutout()) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
        } else {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
        }
        getWindow().clearFlags(1028);
        if (ReaderCommonUIUtils.getCutoutHeight() > 0 && isTextMode()) {
            refreshArticlePager();
        }
    }

    /**
     * Shows the zoom tip only while this product's preference still asks for it and the page has
     * zoomable content; the delayed form waits 300 ms.
     */
    private void showZoomTipIfNeeded(boolean delayed) {
        if (getTipPreferences().shouldShowZoomTip(productEan) && curlView.hasPageContent()) {
            if (delayed) {
                zoomViewButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTip(DrpConstants.ReadingMode.ZOOMVIEW, zoomViewButton);
                    }
                }, 300L);
            } else {
                showTip(DrpConstants.ReadingMode.ZOOMVIEW, zoomViewButton);
            }
        }
    }

    /**
     * Clears the dismiss listener before closing so that this close from code doesn't run it, then
     * drops the reference.
     */
    private void dismissThemesDialog() {
        Dialog dialog = this.themesDialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            this.themesDialog.dismiss();
            this.themesDialog = null;
        }
    }

    /**
     * Spreads are turned off only when metadata is in use, its orientation lock is landscape and
     * the current view mode is single page.
     */
    private boolean isPageSpreadEnabled() {
        boolean enabled = true;
        if (DrpConstants.Features.USE_CONTENT_METADATA) {
            ContentMetadata metadata = contentMetadata;
            if (metadata != null) {
                String[] values = metadata.values;
                if (values != null) {
                    String orientationLock = values[5];
                    if (orientationLock != null && orientationLock.equals("landscape") && getViewMode() == 1) {
                        enabled = false;
                    }
                }
            }
        }
        return enabled;
    }

    private void refreshHotSpotSettings() {
        hotSpotController.refreshHotSpots(true);
    }

    private void hideAllControls() {
        hideAllControls(true, true);
    }

    private void closeVisualToc() {
        closeVisualToc(true);
    }

    private void hideAllControls(boolean hideBookmarks) {
        hideAllControls(hideBookmarks, true);
    }

    private void closeVisualToc(boolean hideToolbar) {
        if (hideToolbar) {
            systemToolbar.tryHide(false);
        }
        visualToc.closeSpread();
        rightBookmark.showContainer();
        leftBookmark.showContainer();
    }

    /**
     * Pending refresh (944), show-hot-spot (943) and reload-hot-spot (211) messages are cancelled
     * first, so a delayed refresh can't bring the controls back right after they are hidden.
     */
    private void hideAllControls(boolean hideBookmarks, boolean hideZoomButton) {
        handler.removeMessages(944);
        handler.removeMessages(943);
        handler.removeMessages(211);
        hideTip();
        modeButton.resetButton();
        if (hideZoomButton) {
            zoomViewButton.setVisibility(View.GONE);
        }
        rightNote.setNoteVisible(false);
        leftNote.setNoteVisible(false);
        if (hideBookmarks) {
            leftBookmark.hideIcon();
            rightBookmark.hideIcon();
        }
    }

    private void clearHotSpots() {
        hotSpotController.clearViews();
    }

    /**
     * The toolbar stays while the visual contents spread, a hot spot details view, the footer or a
     * navigation popup is open; returns whether tryHide hid it.
     */
    private boolean hideToolbarIfAllowed() {
        if (!visualToc.isSpreadActive() && !hotSpotController.hasDetailsView() && !footer.isShowing() && !navigationPanel.isAnyShowing()) {
            return systemToolbar.tryHide(false);
        }
        return false;
    }

    /**
     * Unconditional form of hideOverlayViews, used by onDestroy: closes each overlay without
     * tracking what changed and schedules the control refresh at 200 ms and hot spots at 1 s in
     * every case.
     */
    private void forceHideAllOverlayViews() {
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", "forceHideAllOverlayViews");
        }
        if (footer.isShowing()) {
            footer.hide();
        }
        systemToolbar.tryHide(false);
        hotSpotController.hideHotSpotItems();
        rightNote.cancelEdit();
        leftNote.cancelEdit();
        if (navigationPanel.isAnyShowing()) {
            navigationPanel.dismiss();
        }
        if (qrBuyLayout.getVisibility() == View.VISIBLE) {
            qrBuyLayout.setVisibility(View.INVISIBLE);
        }
        if (selectArticleView.getVisibility() == View.VISIBLE) {
            selectArticleView.setVisibility(View.GONE);
            modeButton.setSelectedState(false);
        }
        if (isInZoomView()) {
            rightBookmark.hideIcon();
            leftBookmark.hideIcon();
        } else {
            rightBookmark.showIcon();
            leftBookmark.showIcon();
        }
        handler.sendMessageDelayed(handler.obtainMessage(944), 200L);
        handler.sendMessageDelayed(handler.obtainMessage(943), 1000L);
    }

    /**
     * Same guard as hideToolbarIfAllowed, but passes true to tryHide.
     */
    private void forceHideToolbar() {
        if (!visualToc.isSpreadActive() && !hotSpotController.hasDetailsView() && !footer.isShowing() && !navigationPanel.isAnyShowing()) {
            systemToolbar.tryHide(true);
        }
    }

    /**
     * fadeOut's end listener hides the text view and clears textViewHiding, finishing what
     * exitTextMode starts; fadeIn has no listener.
     */
    private void initAnimations() {
        fadeOut = AnimationUtils.loadAnimation(this, AnimIds.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.GONE);
                textViewHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        fadeIn = AnimationUtils.loadAnimation(this, AnimIds.fade_in);
    }

    /**
     * Every scroll step of the article pager sends 909, so the toolbar and popups close while the
     * reader swipes between articles.
     */
    private void initArticlesPager() {
        articlesPager = (ViewPager) findViewById(ViewIds.articles_pager);
        articlesPager.setPageMargin(0);
        articlesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Handler commandHandler = DRPCommonActivity.this.handler;
                if (commandHandler != null) {
                    commandHandler.sendEmptyMessage(909);
                }
            }

            @Override
            public void onPageSelected(int position) {}
        });
    }

    private void updateToolbarOrientation() {
        systemToolbar.refreshMode(orientation);
    }

    /**
     * The true flag marks the right bookmark; both take the handler, so onCreate builds them after
     * creating it.
     */
    private void initBookmarkViews() {
        rightBookmark = new BookmarkView(this, (ViewGroup) findViewById(ViewIds.bookmark_right), handler, true);
        leftBookmark = new BookmarkView(this, (ViewGroup) findViewById(ViewIds.bookmark_left), handler, false);
    }

    private void initCurlView() {
        curlView = (CurlView) findViewById(imageViewId);
    }

    /**
     * Sizes the hot spot frame to the real screen width and the reader content height so hot spots
     * cover the full reading area.
     */
    private void setupHotSpotFrameSize() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hotSpotFrame.getLayoutParams();
        layoutParams.width = ReaderCommonUIUtils.getRealScreenWidth();
        layoutParams.height = ReaderCommonUIUtils.getReaderContentHeight();
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", "setupHotSpotFrameSize: " + layoutParams.width + "x" + layoutParams.height);
        }
        hotSpotFrame.setLayoutParams(layoutParams);
    }

    private void initModeButton() {
        modeButton.attachToView(findViewById(modeButtonId));
    }

    private void initNoteViews() {
        rightNote.bindViews(findViewById(ViewIds.right_note_btn), (ViewNoteView) findViewById(ViewIds.right_viewnote_view));
        rightNote.setHandler(handler);
        leftNote.bindViews(findViewById(ViewIds.left_note_btn), (ViewNoteView) findViewById(ViewIds.left_viewnote_view));
        leftNote.setHandler(handler);
    }

    /**
     * The remove-all dialog is built once: OK runs the deletion, Cancel only dismisses it.
     */
    private void initRemoveAllDialog() {
        removeAllBookmarksDialog = new NookAlertDialog.Builder(this)
                .setPositiveButton("OK", (dialog, which) -> onRemoveAllConfirmed(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> onRemoveAllCancelled(dialog, which))
                .create();
        removeAllBookmarksDialog.setTitle(getResources().getString(StringIds.remove_all_button_lable));
        removeAllBookmarksDialog.setMessage(getResources().getString(StringIds.remove_all_bookmarks_conf_text));
    }

    /**
     * Runs on message 911: if text mode was on when settings opened, the saved article is
     * reopened. In single page mode the curl view is hidden first, and curlHiddenForArticle lets
     * exitTextMode show it again.
     */
    private void restoreArticleAfterSettings() {
        if (restoreTextMode && restoreArticleIndex != -1) {
            if (getViewMode() != 2) {
                curlView.setVisibility(View.INVISIBLE);
                curlHiddenForArticle = true;
            }
            openArticle(restoreArticleIndex);
            restoreTextMode = false;
            restoreArticleIndex = -1;
        }
    }

    private void initSelectArticleView() {
        selectArticleView = (SelectArticleView) findViewById(selectArticleViewId);
        selectArticleView.setHandler(handler);
    }

    /**
     * Re-lays the icon at its margin point before showing it; null is ignored.
     */
    private void showBookmark(BookmarkView bookmark) {
        if (bookmark == null) {
            return;
        }
        bookmark.updateLayout(bookmark.getMarginPoint().x, bookmark.getMarginPoint().y);
        bookmark.showIcon();
    }

    /**
     * true gives the index last reported by the curl view; false gives the footer's index.
     */
    public int getCurrentPageIndex(boolean fromCurlView) {
        if (fromCurlView) {
            return curPageIndex;
        }
        return footer.getCurPageIndex();
    }

    public CurlView getCurlView() {
        return curlView;
    }

    /**
     * False while the curl view doesn't exist yet.
     */
    public boolean isCurlAnimating() {
        CurlView view = curlView;
        if (view != null) {
            return view.isAnimating();
        }
        return false;
    }

    protected abstract void showErrorMessage(String message);

    /**
     * -1 before onCreate has found the curl view.
     */
    public int getCurlIndex() {
        CurlView view = curlView;
        if (view != null) {
            return view.getCurrentIndex();
        }
        return -1;
    }

    public boolean isBookDnaMode() {
        return bookDna == 1;
    }

    public int getCurPageIndex() {
        return curPageIndex;
    }

    public abstract byte[] getBookData();

    /**
     * In text mode the argument is replaced by the first page of the current article, or by -1
     * when there is none. getBookmarkStore() must be non-null whenever bookmarks is.
     */
    protected boolean isCurrentPageBookmarked(int pageNumber) {
        boolean inTextMode = isTextMode();
        if (inTextMode) {
            if (articles != null) {
                ViewPager pager = this.articlesPager;
                if (pager != null && pager.getCurrentItem() >= 0 && this.articlesPager.getCurrentItem() < articles.size()) {
                    pageNumber = (Integer) ((Article) articles.get(this.articlesPager.getCurrentItem())).getPages().get(0);
                } else {
                    pageNumber = -1;
                }
            } else {
                pageNumber = -1;
            }
        }
        return bookmarks != null && getBookmarkStore().containsBookmark(bookmarks, pageNumber);
    }

    public Handler getHandler() {
        return handler;
    }

    protected boolean isJumpNavigation() {
        return jumpNavigation;
    }

    public abstract Set<String> getEnabledFeatures();

    public boolean isInQuickReadMode() {
        return inQuickReadMode;
    }

    /**
     * Starts the mini product page service with show_pdp true and the status bar height as its top
     * position. Sideloaded books send their title as a keyword, and nothing is started when the
     * title is empty; an unprovisioned device adds the deferred EAN. Only NoSuchElementException
     * is caught.
     */
    public void showMiniPdp() {
        if (!product.canShowMiniPdp() && !isSideloadedMiniPdpEnabled()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.lorvoro.lib.shop.common.DRPMiniPDPService"));
            intent.putExtra("pos_y", ViewUtils.getStatusBarHeight(this));
            if (isSideloadedMiniPdpEnabled()) {
                String keyword = ReadingProgress.getInstance().getTitle();
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                intent.putExtra("sideload_keyword", keyword);
            } else if (!NookSystemUtils.isDeviceProvisioned(this)) {
                intent.putExtra("deferred_ean", ReadingProgress.getInstance().getEan());
            }
            intent.putExtra("product", (ParcelableProduct) product);
            intent.putExtra("com.bn.intent.extra.book.ean", product.getEan());
            intent.putExtra("show_pdp", true);
            startService(intent);
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
    }

    public int getPresetPageHeight() {
        return presetPageHeight;
    }

    public boolean isInZoomView() {
        return curlView.isZoomed();
    }

    public int getPresetPageWidth() {
        return presetPageWidth;
    }

    public String getHelperText() {
        return getResources().getString(StringIds.helper);
    }

    public boolean isTextMode() {
        return textMode;
    }

    public abstract String getDecryptKey(String path);

    /**
     * True when content type value 2 is UGCScrapbook; false when there is no metadata.
     */
    protected boolean isScrapbook() {
        ContentMetadata metadata = contentMetadata;
        if (metadata != null) {
            String contentType = metadata.values[2];
            if (contentType != null && contentType.equals("UGCScrapbook")) {
                return true;
            }
        }
        return false;
    }

    public FrameLayout getMiniPdpContainer() {
        return (FrameLayout) findViewById(ViewIds.mini_pdp);
    }

    /** The orientation that a delayed change applies; a later change replaces one still waiting. */
    private int delayedOrientation;

    /**
     * One runnable is reused for every delayed change, so removeCallbacks in
     * changeOrientationDelayed cancels the one still waiting.
     */
    private final Runnable delayedOrientationChange = new Runnable() {
        @Override
        public void run() {
            onOrientationChanged(delayedOrientation);
        }
    };

    /** Applies onOrientationChanged after delayMs, so that a window still being resized settles first. */
    private void changeOrientationDelayed(int newOrientation, int delayMs) {
        delayedOrientation = newOrientation;
        handler.removeCallbacks(delayedOrientationChange);
        handler.postDelayed(delayedOrientationChange, delayMs);
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // The same orientation is ignored except in multi-window mode, where the window size can
        // change without a rotation.
        if (orientation == newOrientation && !isMultiWindowMode()) {
            return;
        }
        // Read before anything is laid out again, so the contents popup can be reopened together
        // with the toolbar later.
        boolean navbarShown = navigationPanel.isPopupShowing();
        if (tipBubble.getVisibility() == View.VISIBLE) {
            tipBubble.dismiss(true);
        }
        showStatusBar = DisplayUtil.isStatusBarAlwaysShown(this, getProfileId());
        footer.onOrientationChanged(newOrientation);
        // Keeps the spread's scroll position; right-to-left content is rebuilt because its row
        // size depends on orientation.
        if (visualToc != null) {
            ArrayList list = pages;
            if (list != null && list.size() > 0) {
                int firstVisiblePosition = visualToc.getFirstVisiblePosition();
                visualToc.setOrientation(newOrientation);
                if (readingDirection == TextDirection.rightToLeft) {
                    ArrayList<Page2> tocPages = buildVisualTocPages(newOrientation);
                    visualToc.setAdapter(new SpreadAdapter(this, tocPages, readingDirection, isPageSpreadEnabled()));
                    visualToc.setup(tocPages, handler, newOrientation);
                }
                visualToc.setSelection(firstVisiblePosition);
            }
        }
        int restoreIndex;
        // Undoes the shift onto the right page of a spread. Example: portrait index 6, landscape
        // then shows index 7, and rotating back finds 6 + 1 == 7 and returns to 6.
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT && orientation == Configuration.ORIENTATION_LANDSCAPE && previousPortraitIndex >= 0
                && previousPortraitIndex + 1 == curlView.getCurrentIndex()) {
            restoreIndex = previousPortraitIndex;
        } else {
            restoreIndex = -1;
        }
        // Computed from the old orientation, so it records an index only when leaving portrait and
        // -1 when leaving landscape.
        previousPortraitIndex = orientation == Configuration.ORIENTATION_PORTRAIT ? curlView.getCurrentIndex() : -1;
        // With configuration locked, the layout keeps the old orientation, but the index restore
        // and the dialog handling below still run.
        if (!configurationLocked) {
            orientation = newOrientation;
            inMultiWindow = DeviceUtils.isInMultiWindow(this);
            if (DrpConstants.debugEnabled) {
                Log.d("DRPCommonActivity", " [DRP]        [New Configuration] " + newOrientation);
            }
            boolean zoomed = isInZoomView();
            // Zoom is left before the relayout and resumed 300 ms later at the snapshot, once the
            // new layout exists.
            CurlView.IteratorPosition zoomPosition = zoomed ? curlView.getZoomViewIterator().snapshot() : null;
            exitZoomView(false);
            // Failures in this block are logged and the rest of the change continues; reading
            // metadata value 6 is inside it too.
            try {
                modeButton.setMode(orientation);
                if (selectArticleView.getVisibility() == View.VISIBLE) {
                    selectArticleView.setVisibility(View.GONE);
                }
                updateToolbarOrientation();
                updateLayout();
                if (articlesPager != null && articlesPager.getAdapter() != null) {
                    articlesPager.setCurrentItem(articlesPager.getCurrentItem());
                }
                // Chrome that was visible before the rotation is shown again 1 s later, unless the
                // spread is open.
                if ((footer.isShowing() || systemToolbar.isChromeVisible()) && !visualToc.isSpreadActive()) {
                    showToolbarDelayed(navbarShown);
                }
                clearHotSpots();
                leftBookmark.hideIcon();
                rightBookmark.hideIcon();
                hotSpotController.layoutBottomPanel();
                String pageSpread = contentMetadata.values[6];
                curlView.getRenderer().setSinglePageMode("none".equals(pageSpread));
            } catch (Exception e) {
                Log.e("DRPCommonActivity", " [DRP]        [failed to change configuration] ", e);
            }
            navigationPanel.relayout(orientation);
            if (zoomed) {
                curlView.postDelayed(() -> restoreZoomPosition(zoomPosition), 300L);
            }
            PagerAdapter adapter = articlesPager.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (restoreIndex >= 0) {
            curlView.setCurrentIndex(restoreIndex);
        }
        if (inQuickReadMode && systemToolbar.isChromeVisible()) {
            layoutQrBuyBar();
        }
        // An open themes dialog ends the method here, skipping the window layout and analytics; a
        // dialog that exists but isn't showing is rebuilt for the new size.
        Dialog dialog = this.themesDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
            dismissThemesDialog();
            showThemesDialog();
        }
        updateWindowLayout();
        AnalyticsManager.getInstance().contentConsumedData
                .setOrientation(getWindowManager().getDefaultDisplay().getRotation());
    }

    /**
     * Picks the text for a tip and shows the bubble; an unknown tip gives 0 and nothing is shown.
     * Dismissing the right-to-left tip shows the zoom tip next and stores that the right-to-left
     * tip was seen, so the two tips chain.
     */
    protected void showTip(DrpConstants.ReadingMode tip, View anchor) {
        int tipText;
        switch (tip) {
            case ARTICLE_SWIPE:
                tipText = StringIds.article_swipe_tip;
                break;
            case PURE_READING:
                tipText = StringIds.pure_reading_tip;
                break;
            case ZOOMVIEW:
                tipText = StringIds.zoom_view_tip;
                tipBubble.setCallback(() -> onZoomTipDismissed());
                break;
            case RL_COMICS:
                tipText = StringIds.right_to_left_tip;
                tipBubble.setCallback(new UglyPopOver.DismissListener() {
                    @Override
                    public void onDismiss() {
                        showZoomTipIfNeeded(false);
                        getTipPreferences().setShowRtlTip(false, productEan);
                    }
                });
                break;
            default:
                tipText = 0;
                break;
        }
        if (tipText > 0) {
            tipBubble.setVisibility(View.VISIBLE);
            tipBubble.bringToFront();
            // The right-to-left tip sits near the top centre; the others sit near the bottom, and
            // the pure reading tip in portrait drops further by the cutout height.
            if (tip == DrpConstants.ReadingMode.RL_COMICS) {
                tipBubble.showPlainText(this, UglyPopOver.PopOverStyle.MAIN, tipText, anchor, screenWidth / 2,
                        getResources().getDimensionPixelSize(DimenIds.zoomview_tip_buuble_padding_top));
            } else {
                int y = screenHeight - getResources().getDimensionPixelSize(DimenIds.zoomview_tip_buuble_padding_top);
                int tipY = Configuration.ORIENTATION_PORTRAIT == getOrientation() && DrpConstants.ReadingMode.PURE_READING == tip ? y + ReaderCommonUIUtils.getCutoutHeight() : y;
                tipBubble.showText(this, UglyPopOver.PopOverStyle.MAIN, tipText, anchor, screenWidth / 2, tipY);
            }
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * -1 while no pages are loaded, which differs from 0 for an empty list.
     */
    public int getPageCount() {
        ArrayList list = pages;
        if (list != null) {
            return list.size();
        }
        return -1;
    }

    public int getArticleViewWidth() {
        return articleViewWidth;
    }

    public int getArticleViewHeight() {
        return articleViewHeight;
    }

    /**
     * null resumes zoom where the curl view chooses, while the overload resumes at a saved
     * position; both close the footer and navigation panel first.
     */
    public void enterZoomView() {
        hidePopups();
        curlView.resumeZoomAt(null);
    }

    public List<Page2> getPages() {
        return pages;
    }

    public void enterZoomView(CurlView.IteratorPosition position) {
        hidePopups();
        curlView.resumeZoomAt(position);
    }

    public abstract ReaderParameters getParameters();

    /**
     * Goes to the task manager's main-task queue, whereas registerParseTask uses the worker queue.
     */
    public void unregisterParseTask(BackgroundTask task) {
        taskManager.addMainTask(task);
    }

    public Long getProfileId() {
        return sProfileId;
    }

    public void toggleVisualToc() {
        if (visualToc.isSpreadActive()) {
            closeVisualToc();
        } else {
            showVisualToc();
        }
    }

    public void registerParseTask(BackgroundTask task) {
        taskManager.addWorkerTask(task);
    }

    public TextDirection getReadingDirection() {
        return readingDirection;
    }

    /**
     * Showing the button records for analytics that zoom was available; hiding it doesn't clear
     * that record.
     */
    public void setZoomViewButtonVisible(boolean visible) {
        if (visible) {
            AnalyticsManager.getInstance().contentConsumedData.mZoomViewAvailable = true;
            zoomViewButton.setVisibility(View.VISIBLE);
        } else {
            zoomViewButton.setVisibility(View.GONE);
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public abstract TipPreferences getTipPreferences();

    public abstract FontCatalog getFontCatalog();

    public abstract ReaderSettings getStorage();

    public abstract boolean handleInputEvent(AdeptLicense license);

    public abstract String getProfileName();

    public abstract String getActivationLocation();

    /**
     * Set once the bookmarks changed while the book is open, so that leaving it syncs them.
     */
    public void setOverlayLocked(boolean locked) {
        overlayLocked = locked;
    }

    public boolean isOverlayLocked() {
        return overlayLocked;
    }

    public boolean isStatusBarShown() {
        return showStatusBar;
    }

    /**
     * Measures the page, the screen and the curl view's zoom limit. The page size comes from the
     * presets when both are positive, otherwise from the first page image. With no pages it stays
     * -1, and the curl view is hidden at 1x1.
     */
    public void updatePageLayout() {
        pageWidth = -1;
        pageHeight = -1;
        ArrayList list = pages;
        if (list != null && list.size() > 0) {
            int presetWidth = presetPageWidth;
            if (presetWidth > 0) {
                int presetHeight = presetPageHeight;
                if (presetHeight > 0) {
                    pageWidth = presetWidth;
                    pageHeight = presetHeight;
                } else {
                    pageWidth = ImageUtils.getImageWidth(((Page2) pages.get(0)).getImageUrl());
                    pageHeight = ImageUtils.getImageHeight(((Page2) pages.get(0)).getImageUrl());
                }
            } else {
                pageWidth = ImageUtils.getImageWidth(((Page2) pages.get(0)).getImageUrl());
                pageHeight = ImageUtils.getImageHeight(((Page2) pages.get(0)).getImageUrl());
            }
        }
        this.screenWidth = ReaderCommonUIUtils.getRealScreenWidth();
        this.screenHeight = ReaderCommonUIUtils.getReaderContentHeight();
        curlView.setViewMode(getViewMode());
        FrameLayout.LayoutParams params;
        if (pageHeight == -1) {
            curlView.setVisibility(View.INVISIBLE);
            params = new FrameLayout.LayoutParams(1, 1);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            Math.max(1.0F,
                    2.0F / Math.min(Math.max((float) pageWidth / this.screenWidth, (float) pageHeight / this.screenHeight),
                    Math.max((float) (pageWidth * 2) / this.screenHeight, (float) pageHeight / this.screenWidth)));
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Zoom limit in pixels: 12 inches of horizontal density on a large screen, otherwise
            // 8.5 inches but never less than the page width. Example: xdpi 400 on a small screen
            // gives 3400.
            float xdpi = metrics.xdpi;
            float maxWidth = 12.0F * xdpi;
            float smallMaxWidth = xdpi * 8.5F;
            boolean isLargeScreen = largeScreen;
            if (!isLargeScreen) {
                maxWidth = smallMaxWidth;
            }
            if (!isLargeScreen) {
                int width = pageWidth;
                if (maxWidth < width) {
                    maxWidth = width;
                }
            }
            // Portrait: when the screen is relatively taller than the page, the page fills the
            // width and the limit is divided by that width, otherwise by the fitted page width.
            // Example: 1080x1920 screen, 1000x1500 page: 1.78 >= 1.5, so 3400 / 1080, about 3.15.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int height = this.screenHeight;
                int width = this.screenWidth;
                int imageHeight = pageHeight;
                int imageWidth = pageWidth;
                if (height * 1.0F / width >= (float) imageHeight / imageWidth) {
                    curlView.setMaxScale(maxWidth / width);
                } else {
                    curlView.setMaxScale(maxWidth / (imageWidth * height / imageHeight));
                }
                updateWindowLayout();
            } else {
                // Landscape compares the screen with a two-page spread. Example: 1920x1080 screen,
                // 1000x1500 pages: 1.78 > 1.33, so the spread is bound by height, a page shows 720
                // px wide and the limit is 3400 / 720, about 4.72. Otherwise twice the limit is
                // divided by the screen width.
                int width = this.screenWidth;
                int height = this.screenHeight;
                int imageWidth = pageWidth;
                int imageHeight = pageHeight;
                if ((float) width / height > (float) (imageWidth * 2) / imageHeight) {
                    curlView.setMaxScale(maxWidth / (imageWidth * height / imageHeight));
                    int spreadWidth = this.screenHeight * pageWidth * 2 / pageHeight;
                } else {
                    curlView.setMaxScale(maxWidth * 2.0F / width);
                }
            }
            curlView.setPageBounds(0.0F, 0.0F, 0.0F, 0.0F, true);
            // The curl view is shown only after message 911 has marked the page loaded, and only
            // with feature 21 on.
            if (pageLoaded && NookApplication.hasFeature(21)) {
                curlView.setVisibility(View.VISIBLE);
            }
            // Bookmarks get the status bar height as a top offset, which stays switched off until
            // zoom turns it on.
            int statusBarHeight = ViewUtils.getStatusBarHeight(this);
            rightBookmark.setTopOffset(statusBarHeight);
            rightBookmark.setOffsetEnabled(false);
            leftBookmark.setTopOffset(statusBarHeight);
            leftBookmark.setOffsetEnabled(false);
        }
        // The same parameters serve the curl view and the visual contents spread, so both fill the
        // parent or both shrink to 1x1.
        curlView.setLayoutParams(params);
        visualToc.setLayoutParams(params);
    }

    /**
     * With the status bar shown, the zoom button sits above the navigation bar, plus 15 px on the
     * hardware matched by isHardwareM9. The method ends with zoom exited and the zoom button
     * hidden; refreshPageControls shows it again when the page has zoom regions.
     */
    protected void updateLayout() {
        updatePageLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = 15;
        // The mode button keeps a fixed 15 px bottom margin whatever the status bar does.
        modeButton.getContainer().setLayoutParams(params);
        modeButton.getContainer().requestLayout();
        FrameLayout.LayoutParams zoomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        zoomParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        zoomParams.bottomMargin = 15;
        if (DisplayUtil.isStatusBarAlwaysShown(this, getProfileId())) {
            if (DeviceUtils.isHardwareM9()) {
                zoomParams.bottomMargin = ViewUtils.getNavigationBarHeight(this) + 15;
            } else {
                zoomParams.bottomMargin = ViewUtils.getNavigationBarHeight(this);
            }
        }
        zoomParams.rightMargin = 5;
        zoomViewButton.setLayoutParams(zoomParams);
        exitZoomView(false);
        setZoomViewButtonVisible(false);
    }

    public ToolbarController getSystemToolbar() {
        return systemToolbar;
    }

    public void goPreviousPage() {
        curlView.startFlipPrevious();
    }

    /**
     * Opens a product: everything from the previous one is cleared on the UI thread first, then
     * the content is opened on the reader executor. The status is checked back on the UI thread
     * and, on success, a parsing task is registered with the handler.
     */
    protected void openProduct(String path, int bookDna, String ean) {
        if (DrpConstants.debugEnabled) {
            Log.i("DRPCommonActivity",
                    " [DRP]        [OPEN PRODUCT]      [PATH] " + path + " [bookDNA] " + bookDna + " [ean] " + ean);
        }
        // Tasks are stopped before the state is cleared, so work for the old product halts first;
        // they restart just before the new open.
        taskManager.stopTasks();
        sProductPath = path;
        sContentKey = null;
        pages = null;
        curlView.setPages(null);
        productPath = path;
        this.bookDna = bookDna;
        mainProgress.setVisibility(View.VISIBLE);
        curPageIndex = -1;
        pageWidth = -1;
        pageHeight = -1;
        pageLoaded = false;
        contentMetadata = new ContentMetadata();
        footer.hide();
        footer.detachAdapter();
        navigationPanel.dismiss();
        hotSpotController.clearViews();
        prefetchTask = null;
        hideOverlayViews();
        hideAllControls(true, true);
        if (!inQuickReadMode) {
            curlView.setVisibility(View.INVISIBLE);
        }
        ArticleButtonController controller = modeButton;
        if (controller != null) {
            controller.resetButton();
        }
        exitZoomView(false);
        hidePopups();
        exitTextMode(true);
        rightNote.setNoteVisible(false);
        leftNote.setNoteVisible(false);
        View articleSelector = this.selectArticleView;
        if (articleSelector != null && articleSelector.getVisibility() == View.VISIBLE) {
            this.selectArticleView.setVisibility(View.GONE);
        }
        ViewPager pager = this.articlesPager;
        if (pager != null) {
            pager.setAdapter(null);
        }
        VisualToC toc = this.visualToc;
        if (toc != null) {
            toc.setAdapter(null);
        }
        this.visualToc.hide();
        dismissDialogs();
        taskManager.startTasks();
        // A previous open still running is cancelled, so it doesn't deliver a result for the old
        // product.
        AsyncTask task = openProductTask;
        if (task != null && !task.isCancelled()) {
            openProductTask.cancel(true);
        }
        AsyncTask<Void, Void, ContentReader.OpenStatus> openTask = new AsyncTask<Void, Void, ContentReader.OpenStatus>() {
            private void onDecryptionErrorConfirmed(DialogInterface dialog, int which) {
                DRPCommonActivity.this.finish();
            }

            // Removes the local files, broadcasts the delete, starts a fresh download and
            // finishes; if the product isn't found locally, only the user sync is triggered before
            // finishing.
            private void removeAndFinish(String productEan, DialogInterface dialog, int which) {
                ProductModel storedProduct = ProductUtils.findProductByEan(DRPCommonActivity.this, productEan);
                Intent intent = new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT")
                        .putExtra("com.lorvoro.lib.library.action.delete.product.ean", productEan);
                Log.d("DRPCommonActivity", "openProduct: Removing book " + productEan + " from device, p = " + storedProduct);
                CloudHandler.triggerUserSync(DRPCommonActivity.this);
                if (storedProduct != null) {
                    ProductUtils.deleteProductFiles(DRPCommonActivity.this, storedProduct);
                    IntentUtils.sendBroadcast(DRPCommonActivity.this, intent);
                    ProductUtils.startDownload(DRPCommonActivity.this, productEan, storedProduct);
                }
                DRPCommonActivity.this.finish();
            }

            @Override
            protected ContentReader.OpenStatus doInBackground(Void... params) {
                // Any exception is recorded with its message and becomes EXCEPTION.
                try {
                    ContentReader engine = ContentReader.getInstance();
                    return engine.open(path, DRPCommonActivity.this.getDecryptKey(path), DRPCommonActivity.this);
                } catch (Exception e) {
                    Log.e("DRPCommonActivity", " [DRP]        [Error opening file] " + path, e);
                    ReaderErrorRecord recorder = DRPCommonActivity.this.errorRecord;
                    ContentReader.OpenStatus result = ContentReader.OpenStatus.EXCEPTION;
                    recorder.recordError("com.bn.DRPReader.ErrorDomain #", result.ordinal(), e.getMessage());
                    return result;
                }
            }

            @Override
            protected void onPostExecute(ContentReader.OpenStatus result) {
                if (isCancelled()) {
                    Log.d("DRPCommonActivity", "mOpenProductTask is cancelled...");
                    return;
                }
                // Checks run in order: EXCEPTION and open failures show the generic error through
                // message 903; a missing license is recorded with code 11; a decryption failure
                // asks the user before finishing, or before removing and re-downloading.
                if (result == ContentReader.OpenStatus.EXCEPTION) {
                    Message message = handler.obtainMessage(903, getResources().getString(StringIds.unable_to_open_book));
                    handler.sendMessage(message);
                    return;
                }
                // Matches OPEN_FAILED and any status whose name starts with it.
                if (result.name().startsWith(ContentReader.OpenStatus.OPEN_FAILED.name())) {
                    errorRecord.recordError("com.bn.DRPReader.ErrorDomain #", result.ordinal(), result.name());
                    Message message = handler.obtainMessage(903, getResources().getString(StringIds.unable_to_open_book));
                    handler.sendMessage(message);
                    return;
                }
                if (result == ContentReader.OpenStatus.MISSING_LICENSE) {
                    errorRecord.recordError("com.bn.Ingestion.ErrorDomain #", 11, result.name());
                    Message message = handler.obtainMessage(903, getResources().getString(StringIds.unable_to_open_book));
                    handler.sendMessage(message);
                    return;
                }
                if (result == ContentReader.OpenStatus.DECRYPTION_FAILED) {
                    errorRecord.recordError("com.bn.DRPReader.ErrorDomain #", result.ordinal(), result.name());
                    if (isBookDnaMode()) {
                        new NookAlertDialog.Builder(DRPCommonActivity.this).setTitle5(StringIds.error_open_book_title)
                                .setMessageResource(StringIds.error_decrypted_cannot_be_opened)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDecryptionErrorConfirmed(dialog, which))
                                .show3();
                    } else {
                        new NookAlertDialog.Builder(DRPCommonActivity.this).setTitle5(StringIds.error_open_book_title)
                                .setMessageResource(StringIds.error_redownload_book)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> removeAndFinish(ean, dialog, which))
                                .show3();
                    }
                    return;
                }
                // From here the open succeeded: the key and direction are kept, and the footer and
                // panel are told whether reading runs left to right.
                sContentKey = ContentReader.getInstance().getKey();
                TextDirection direction = TextDirection.leftToRight;
                try {
                    direction = ContentReader.getInstance().getReadingDirection();
                } catch (Exception e) {
                    Log.w("DRPCommonActivity",
                            " [DRP]        [unable to get reading direction, left2right will be used by default] ");
                }
                readingDirection = direction;
                if (footer != null) {
                    footer.setReadLeftToRight(readingDirection == TextDirection.leftToRight);
                }
                if (navigationPanel != null) {
                    navigationPanel.setAscendingOrder(readingDirection == TextDirection.leftToRight);
                }
                // Article and preset sizes are cleared so that later layout measures them afresh
                // for this product.
                articleViewWidth = -1;
                articleViewHeight = -1;
                presetPageWidth = -1;
                presetPageHeight = -1;
                trace("create parsing task");
                BackgroundTask parsingTask = new ParsingTask(path, DRPCommonActivity.this, readingDirection);
                parsingTask.setHandler(handler);
                registerParseTask(parsingTask);
                // In quick read the buy button launches a purchase of the article EAN.
                if (inQuickReadMode) {
                    ((Button) topFrameView.findViewById(ViewIds.qrBuyButtonId))
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PurchaseActivity.launchPurchase(DRPCommonActivity.this, quickReadArticleEan, new long[0], 0, false, 0f, null, 0, false);
                        }
                    });
                }
            }
        };
        openProductTask = openTask;
        openTask.executeOnExecutor(ReaderApplication.getExecutor(), new Void[0]);
    }

    /**
     * Posts 904 for the article and 909 to hide the toolbar; does nothing before the handler
     * exists.
     */
    public void goToArticle(int articleIndex) {
        Handler commandHandler = handler;
        if (commandHandler != null) {
            commandHandler.obtainMessage(904, Integer.valueOf(articleIndex)).sendToTarget();
            handler.sendEmptyMessage(909);
        }
    }

    public int getProductId() {
        ProductModel currentProduct = this.product;
        return currentProduct != null ? currentProduct.getProductId() : 0;
    }

    public void goToPage(int pageIndex) {
        goToPageFromTextView(pageIndex);
    }

    /**
     * Moves the curl view to a page. In quick read the argument is a page number, so the first
     * page's number is subtracted; example: first page 12 and target 15 give index 3. For the
     * current page the view is only repainted, and its controls and hot spots are rescheduled.
     */
    public void goToPageFromTextView(int pageIndex) {
        Log.d("DRPCommonActivity", " [DRP]        [Go to page from text view] " + pageIndex + " | isInQuickReadMode = " + inQuickReadMode);
        if (inQuickReadMode) {
            ArrayList list = pages;
            if (list != null && list.size() > 0) {
                pageIndex -= ((Page2) pages.get(0)).getPageNumber();
            }
        }
        hideOverlayViews();
        Log.d("DRPCommonActivity", " [DRP]        [setCurrentIndex] " + pageIndex + " | mCurPageIndex = " + curPageIndex);
        if (pageIndex != curPageIndex) {
            hideAllControls();
            curlView.setCurrentIndex(pageIndex);
        } else {
            curlView.requestRepaint();
            handler.sendMessageDelayed(handler.obtainMessage(944), 300L);
            handler.sendMessageDelayed(handler.obtainMessage(943), 1000L);
        }
    }

    /**
     * Reads the animation preference, stored as a string: 2, the default, gives mode 1, any other
     * number gives 0, and an unparseable value is rewritten as 2 and gives 1. Content that
     * disables spreads forces 0.
     */
    public int getAnimationMode() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", 4);
        int mode = 1;
        try {
            if (Integer.parseInt(sharedPreferences.getString("pref_drp_animation", "2")) != 2) {
                mode = 0;
            }
        } catch (Exception e) {
            sharedPreferences.edit().putString("pref_drp_animation", "2").commit();
        }
        if (DrpConstants.Features.USE_CONTENT_METADATA && !isPageSpreadEnabled()) {
            return 0;
        }
        return mode;
    }

    /**
     * Rebuilds page controls, but only in loaded page mode with no spread, popup or footer open;
     * otherwise everything is hidden and, with the contents popup open, the bookmarks are shown
     * beside it.
     */
    public void refreshPageControls() {
        if (pageLoaded && !isTextMode() && !visualToc.isSpreadActive() && !navigationPanel.isAnyShowing() && !footer.isShowing()) {
            updateToolbarControls();
            updateBookmarks(curPageIndex);
            // The mode button appears when the page links an article, and the pure reading tip is
            // shown once, its preference being cleared before showing.
            if (modeButton.isClickEnabled()) {
                AnalyticsManager.getInstance().contentConsumedData.mArticleViewAvailable = true;
                modeButton.showWithMargin(DisplayUtil.isStatusBarAlwaysShown(this, getProfileId()));
                if (getTipPreferences().shouldShowPureReadingTip()) {
                    getTipPreferences().setShowPureReadingTip(false);
                    showTip(DrpConstants.ReadingMode.PURE_READING, modeButton.getContainer());
                }
            } else {
                modeButton.resetButton();
            }
            // The right note and bookmark follow the current index, and in spread mode the left
            // ones follow index - 1; notes are hidden in zoom and the bookmarks then aren't shown.
            int pageIndex = curPageIndex;
            rightBookmark.setMarginsEnabled(false);
            leftBookmark.setMarginsEnabled(false);
            if (NookApplication.hasFeature(21)) {
                layoutBookmarks();
            }
            if (pageIndex >= 0 && pageIndex < pages.size() && !isInZoomView()) {
                rightNote.showNote((Page2) pages.get(pageIndex));
                rightBookmark.showIfBookmarked();
            } else {
                rightNote.setNoteVisible(false);
            }
            int previousIndex;
            if (getViewMode() != 1 && (previousIndex = pageIndex - 1) >= 0 && previousIndex < pages.size() && !isInZoomView()) {
                leftNote.showNote((Page2) pages.get(previousIndex));
                leftBookmark.showIfBookmarked();
            } else {
                leftNote.setNoteVisible(false);
            }
            setZoomViewButtonVisible(curlView.hasPageContent());
            // Right-to-left content shows its own tip first, which chains into the zoom tip; other
            // content goes straight to the zoom tip after 300 ms.
            if (readingDirection == TextDirection.rightToLeft) {
                if (getTipPreferences().shouldShowRtlTip(productEan)) {
                    showTip(DrpConstants.ReadingMode.RL_COMICS, null);
                }
            } else {
                showZoomTipIfNeeded(true);
            }
        } else {
            hideAllControls();
            if (navigationPanel.isPopupShowing()) {
                onFooterOpened();
            }
        }
    }

    /**
     * Reads the current profile and overwrites the static id either way. A change counts only when
     * a previous id was known and differs, and it finishes the activity only when this isn't the
     * first start, so the call from onCreate never finishes it.
     */
    protected void processProfileIntent(boolean firstStart) {
        ProfileManager.ProfileInfo profile = ProfileManager.getCurrentProfileInfo2(getContentResolver());
        long profileId = profile.getProfileId();
        sProfileType = profile.getType();
        sProfileName = profile.getFirstName();
        long currentProfileId = sProfileId;
        boolean profileChanged = currentProfileId != -1L && currentProfileId != profileId;
        setProfileId(profileId);
        if (DrpConstants.debugEnabled) {
            Log.v("DRPCommonActivity",
                    " [DRP]        [processProfileIntent] " + sProfileId + " " + sProfileName + " will restart? "
                    + (!firstStart && profileChanged));
        }
        if (!firstStart && profileChanged) {
            finish();
        }
    }

    /**
     * Tests a tap against bookmark squares at the padded page's top corners, clipped to the
     * screen, before trying hot spots. Example: page rect left 100, right 980, top 50 and size 60
     * put the right square at 920..980 by 50..110. A hit sends 941, with true for right and false
     * for left.
     */
    public boolean processSingleTap(float x, float y) {
        Log.d("DRPCommonActivity", "processSingleTap x = " + x + ", y = " + y);
        RectF pageRect = curlView.toPaddedRect(new RectF(0.0F, 0.0F, 1.0F, 1.0F));
        float top = Math.max(pageRect.top, 0.0F);
        float left = Math.max(pageRect.left, 0.0F);
        float right = Math.min(pageRect.right, screenWidth);
        Log.d("DRPCommonActivity", "processSingleTap top = " + top + ", left = " + left + ", right = " + right);
        int bookmarkSize = getResources().getDimensionPixelSize(DimenIds.bookmark_size);
        float size = bookmarkSize;
        float bottom = top + size;
        RectF leftBookmarkRect = new RectF(left, top, left + size, bottom);
        RectF rightBookmarkRect = new RectF(right - size, top, right, bottom);
        int viewMode = getViewMode();
        Log.d("DRPCommonActivity", "processSingleTap viewMode = " + viewMode);
        // The right square counts in both view modes.
        if (viewMode == 1 || viewMode == 2) {
            Log.d("DRPCommonActivity", "processSingleTap rightBookmarkRect.contains(x, y) = " + rightBookmarkRect.contains(x, y));
            if (rightBookmarkRect.contains(x, y)) {
                Handler commandHandler = handler;
                if (commandHandler != null) {
                    commandHandler.obtainMessage(941, Boolean.TRUE).sendToTarget();
                }
                return true;
            }
        }
        // The left square counts in spread mode, and in single page mode only for right-to-left
        // content.
        if (viewMode == 1 && readingDirection == TextDirection.rightToLeft || viewMode == 2) {
            Log.d("DRPCommonActivity", "processSingleTap leftBookmarkRect.contains(x, y) = " + leftBookmarkRect.contains(x, y));
            if (leftBookmarkRect.contains(x, y)) {
                Handler commandHandler = handler;
                if (commandHandler != null) {
                    commandHandler.obtainMessage(941, Boolean.FALSE).sendToTarget();
                }
                return true;
            }
        }
        return hotSpotController.isPointOnHotSpot(x, y);
    }

    /**
     * Enables the mode button when the shown page or spread links articles, and sets its multiple
     * flag. In quick read landscape the range and scrapbook checks are skipped. In landscape the
     * index moves back one, the left page is checked first, and the right page may then override
     * the result.
     */
    protected void updateModeButton(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < pages.size() && !isScrapbook() || inQuickReadMode && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pageIndex--;
            }
            ArrayList list = pages;
            Page2 page;
            if (list != null && pageIndex >= 0 && pageIndex < list.size()) {
                page = (Page2) pages.get(pageIndex);
                if (page.getArticles() != null && page.getArticles().size() > 0) {
                    modeButton.setArticleMode(false, page.getArticles().size() > 1);
                    modeButton.setClickEnabled(true);
                } else {
                    modeButton.setArticleMode(false, false);
                    modeButton.setClickEnabled(false);
                }
            } else {
                page = null;
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int nextIndex = pageIndex + 1;
                ArrayList nextList = pages;
                if (nextList != null && nextIndex >= 0 && nextIndex < nextList.size()) {
                    Page2 nextPage = (Page2) pages.get(nextIndex);
                    boolean pageHasArticles = page != null && page.getArticles() != null && page.getArticles().size() != 0;
                    boolean nextHasArticles = nextPage.getArticles() != null && nextPage.getArticles().size() > 0;
                    // Only the right page links articles, so its count sets the flag.
                    if (nextHasArticles && !pageHasArticles) {
                        modeButton.setArticleMode(false, nextPage.getArticles().size() > 1);
                        modeButton.setClickEnabled(true);
                    } else if (nextHasArticles && pageHasArticles) {
                        modeButton.setClickEnabled(true);
                        boolean differentArticles;
                        if (nextPage.getArticles() != null) {
                            int size = page.getArticles().size();
                            differentArticles = false;
                            for (int i = 0; !differentArticles && i < size; i++) {
                                int articleIndex = ((Page2.PageLink) page.getArticles().get(i)).getIndex();
                                int nextSize = nextPage.getArticles().size();
                                for (int j = 0; !differentArticles && j < nextSize; j++) {
                                    if (((Page2.PageLink) nextPage.getArticles().get(j)).getIndex() != articleIndex) {
                                        differentArticles = true;
                                    }
                                }
                            }
                        } else {
                            differentArticles = false;
                        }
                        modeButton.setArticleMode(false, differentArticles || page.getArticles().size() > 1);
                    } else if (!nextHasArticles && !pageHasArticles) {
                        modeButton.setArticleMode(false, false);
                        modeButton.setClickEnabled(false);
                    }
                }
            }
        } else {
            modeButton.setArticleMode(false, false);
            modeButton.setClickEnabled(false);
            modeButton.resetButton();
        }
    }

    protected abstract void handleCustomMessage(Message message);

    public abstract void onArticlesLoaded(ArrayList<Page2> loadedPages);

    /**
     * The pager adapter wraps an ArticlesAdapter; notifying the inner one makes the articles
     * rebind.
     */
    public void refreshArticlePager() {
        ViewPager pager = this.articlesPager;
        if (pager != null && pager.getAdapter() != null) {
            ((ArticlePagerAdapter) this.articlesPager.getAdapter()).getAdapter().notifyDataSetChanged();
        }
    }

    public void goNextPage() {
        curlView.startFlipNext();
    }

    protected void hideHotSpots() {
        hotSpotController.removeHotSpots();
    }

    /**
     * Returns 1 for single page and 2 for a spread. Metadata value 6 can force it: none gives 1,
     * both gives 2, portrait spreads only in portrait, and any other non-auto value spreads only
     * in landscape. Otherwise portrait is single page and landscape a spread.
     */
    public int getViewMode() {
        boolean useMetadata = DrpConstants.Features.USE_CONTENT_METADATA;
        int spreadMode = 2;
        if (useMetadata) {
            ContentMetadata metadata = contentMetadata;
            if (metadata != null) {
                String[] values = metadata.values;
                if (values != null) {
                    String pageSpread = values[6];
                    if (pageSpread != null && !pageSpread.equals("auto")) {
                        if (contentMetadata.values[6].equals("none")) {
                            return 1;
                        }
                        if (contentMetadata.values[6].equals("both")) {
                            return 2;
                        }
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (contentMetadata.values[6].equals("portrait")) {
                                return 2;
                            }
                            contentMetadata.values[6].equals("landscape");
                            return 1;
                        }
                        if (contentMetadata.values[6].equals("portrait")) {
                            return 1;
                        }
                        contentMetadata.values[6].equals("landscape");
                        return 2;
                    }
                }
            }
            return orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : spreadMode;
        }
        return orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : spreadMode;
    }

    /**
     * Hides the footer if shown and dismisses the navigation panel.
     */
    protected void hidePopups() {
        if (footer.isShowing()) {
            footer.hide();
        }
        navigationPanel.dismiss();
    }

    /**
     * Releases the shared ContentReader; onDestroy calls it after the tasks are cancelled.
     */
    protected void closeProduct() {
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [CLOSE PRODUCT] ");
        }
        ContentReader.getInstance().release();
    }

    public void setEnableHomeButton(boolean enabled) {
        enableHomeButton = enabled;
    }

    /**
     * Marks the product archived by its locker EAN before finishing.
     */
    @Override
    public void onProductRemoved() {
        ProductUtils.updateArchiveStatus(this, product.getLockerEan(), true);
        finish();
    }

    /**
     * Message 932 casts the result to ArticlesAdapter, so an override must return one.
     */
    protected BaseAdapter createArticlesAdapter(String path, ArrayList<Article> articleList) {
        return new ArticlesAdapter(this, path, articleList, inQuickReadMode);
    }

    /**
     * Sends show_pdp false to the same service when the product could have shown one; an
     * IllegalStateException from startService is ignored.
     */
    public void hideMiniPdp() {
        ProductModel currentProduct = this.product;
        if (currentProduct != null && (currentProduct.canShowMiniPdp() || isSideloadedMiniPdpEnabled())) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.lorvoro.lib.shop.common.DRPMiniPDPService"));
            intent.putExtra("show_pdp", false);
            try {
                startService(intent);
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    /**
     * Sets the bookmark containers and states for a page. Single page shows the right one, and
     * both take the page's state. A spread hides the left one at index 0 and the right one at or
     * past the end, and the left takes index - 1. The spread, quick read or a page with no
     * geometry hide both.
     */
    protected void updateBookmarks(int pageIndex) {
        int viewMode = getViewMode();
        if (viewMode == 1) {
            leftBookmark.hideContainer();
            rightBookmark.showContainer();
        } else if (viewMode == 2) {
            if (pageIndex == 0) {
                leftBookmark.hideContainer();
            } else {
                leftBookmark.showContainer();
            }
            ArrayList list = pages;
            if (list != null && pageIndex >= list.size()) {
                rightBookmark.hideContainer();
            } else {
                rightBookmark.showContainer();
            }
        }
        if (visualToc.isSpreadActive()) {
            rightBookmark.hideContainer();
            leftBookmark.hideContainer();
        }
        if (viewMode == 1) {
            rightBookmark.setBookmarked(isCurrentPageBookmarked(pageIndex));
            leftBookmark.setBookmarked(isCurrentPageBookmarked(pageIndex));
        } else {
            rightBookmark.setBookmarked(isCurrentPageBookmarked(pageIndex));
            leftBookmark.setBookmarked(isCurrentPageBookmarked(pageIndex - 1));
        }
        if (inQuickReadMode) {
            leftBookmark.hideContainer();
            rightBookmark.hideContainer();
            rightBookmark.setBookmarked(false);
            leftBookmark.setBookmarked(false);
        }
        PointF leftCorner = curlView.mapPointToPage(new PointF(0.0F, 0.0F), false);
        PointF rightCorner = curlView.mapPointToPage(new PointF(1.0F, 0.0F), true);
        // Mapped corners that coincide mean the curl view has no page geometry to place bookmarks
        // on.
        if (leftCorner.x == rightCorner.x && leftCorner.y == rightCorner.y) {
            leftBookmark.hideContainer();
            rightBookmark.hideContainer();
        }
    }

    protected void dismissDialogs() {
        Dialog dialog = this.removeAllBookmarksDialog;
        if (dialog != null && dialog.isShowing()) {
            this.removeAllBookmarksDialog.dismiss();
        }
    }

    public boolean hideOverlayViews() {
        return hideOverlayViews(true, true);
    }

    /** The text settings closed with back: they are kept and the overlays close, as for the themes dialog. */
    public void onTextSettingsCancelled() {
        getStorage().refresh();
        navigationPanel.dismissToc();
        hideOverlayViews();
    }

    protected void setJumpNavigation(boolean jump) {
        jumpNavigation = jump;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    public boolean hideOverlayViews(boolean hideToolbar) {
        return hideOverlayViews(hideToolbar, true);
    }

    public void setPresetPageHeight(int height) {
        presetPageHeight = height;
    }

    /**
     * Loads hot spots when enabled; the preference is migrated first and defaults to on.
     */
    protected void reloadHotSpots() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ReaderCommonUIUtils.migrateHotSpotsPreference(defaultSharedPreferences);
        if (defaultSharedPreferences.getBoolean("hot_spots_mode_pref_key", true)) {
            hotSpotController.loadHotSpots();
        }
    }

    /**
     * Closes each overlay that is open and returns whether any was. With hideToolbar false the
     * footer is only hidden; with true the home button is disabled and all popups close. When
     * anything closed, controls refresh after 200 ms and hot spots after 1 s; message 946 uses the
     * result to decide whether to show the toolbar instead.
     */
    public boolean hideOverlayViews(boolean hideToolbar, boolean hideProductDetails) {
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", "hideOverlayViews: hideToolbar = " + hideToolbar + ", hideProductDetails = " + hideProductDetails);
        }
        boolean footerOpen = footer.isShowing();
        boolean hidden = true;
        boolean changed;
        if (footerOpen) {
            if (!hideToolbar) {
                footer.hide();
            } else {
                setEnableHomeButton(false);
                hidePopups();
            }
            changed = true;
        } else {
            changed = false;
        }
        if (hideToolbar && systemToolbar.tryHide(false)) {
            changed = true;
        }
        if (hotSpotController.hideCurrentHotSpotView()) {
            changed = true;
        }
        if (hideProductDetails && hotSpotController.hideBottomPanel()) {
            changed = true;
        }
        if (rightNote.cancelEdit()) {
            changed = true;
        }
        if (leftNote.cancelEdit()) {
            changed = true;
        }
        if (navigationPanel.isAnyShowing()) {
            navigationPanel.dismiss();
            if (hideToolbar) {
                systemToolbar.tryHide(false);
            }
            changed = true;
        }
        if (qrBuyLayout.getVisibility() == View.VISIBLE) {
            qrBuyLayout.setVisibility(View.INVISIBLE);
            changed = true;
        }
        if (selectArticleView.getVisibility() == View.VISIBLE) {
            selectArticleView.setVisibility(View.GONE);
            modeButton.setSelectedState(false);
        } else {
            hidden = changed;
        }
        // Bookmark icons come back whether or not anything closed, except in zoom.
        if (isInZoomView()) {
            rightBookmark.hideIcon();
            leftBookmark.hideIcon();
        } else {
            rightBookmark.showIcon();
            leftBookmark.showIcon();
        }
        if (hidden) {
            handler.sendMessageDelayed(handler.obtainMessage(944), 200L);
            handler.sendMessageDelayed(handler.obtainMessage(943), 1000L);
        }
        return hidden;
    }

    public void setPresetPageWidth(int width) {
        presetPageWidth = width;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 903 ends the reader.
        if (requestCode == 903) {
            finish();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        // The cutout height is read once the window is attached, since it is taken from the
        // window.
        super.onAttachedToWindow();
        ReaderCommonUIUtils.updateCutoutHeight(getWindow());
    }

    /**
     * Back closes a hot spot details view first, then the bottom product panel, and only then
     * leaves, suspending the toolbar before the default back runs. With launchLibraryOnBack set,
     * the library opens instead.
     */
    @Override
    public void onBackPressed() {
        Log.d("DRPCommonActivity", "onBackPressed");
        if (!launchLibraryOnBack) {
            if (hotSpotController.hasDetailsView()) {
                android.util.Log.d("DRPCommonActivity", "onBackPressed [HotSpotController.closeWebView]");
                if (hotSpotController.hideDetailsView()) {
                    systemToolbar.tryHide(false);
                }
            } else if (hotSpotController.isBottomPanelVisible()) {
                android.util.Log.d("DRPCommonActivity", "onBackPressed [HotSpotController.hideProductDetailsView]");
                hotSpotController.hideBottomPanel();
            } else {
                systemToolbar.setSuspended(true);
                super.onBackPressed();
            }
        } else {
            IntentUtils.launchLibrary(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [ON CONFIGURATION CHANGED] ");
        }
        onOrientationChanged(configuration.orientation);
    }

    /**
     * Builds the reader. The multi-window listener, static setup and profile come first, then the
     * handler that every controller below receives, then the views. updateLayout runs late because
     * it needs the curl view, spread, bookmarks and buttons; the finish receiver and error record
     * follow it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onModeChanged(boolean isMultiWindow) {
                Log.d("DRPCommonActivity", "StateChangeListener: onModeChanged: " + isMultiWindow);
                // Entering multi-window, and any size or zone change, waits the configured delay
                // before reapplying orientation; leaving multi-window applies it at once.
                if (isMultiWindow) {
                    changeOrientationDelayed(getCurrentOrientation(),
                            DRPCommonActivity.this.getResources().getInteger(IntegerIds.s_multi_window_change_size_delay));
                } else {
                    onOrientationChanged(getCurrentOrientation());
                }
                CommonLaunchUtils.reportOrientationScreenSize(DRPCommonActivity.this,
                        DRPCommonActivity.this.getResources().getConfiguration().orientation,
                        getViewRect().width(), getViewRect().height());
            }

            @Override
            public void onSizeChanged(Rect rect) {
                Log.d("DRPCommonActivity", "StateChangeListener: onSizeChanged: " + rect);
                changeOrientationDelayed(getCurrentOrientation(),
                        DRPCommonActivity.this.getResources().getInteger(IntegerIds.s_multi_window_change_size_delay));
                CommonLaunchUtils.reportOrientationScreenSize(DRPCommonActivity.this,
                        DRPCommonActivity.this.getResources().getConfiguration().orientation,
                        getViewRect().width(), getViewRect().height());
            }

            @Override
            public void onZoneChanged(int zone) {
                Log.d("DRPCommonActivity", "StateChangeListener: onZoneChanged: " + zone);
                changeOrientationDelayed(getCurrentOrientation(),
                        DRPCommonActivity.this.getResources().getInteger(IntegerIds.s_multi_window_change_size_delay));
            }
        });
        ReaderStartup.init(this);
        ReaderApplication.setReaderActivity(this);
        ReaderApplication.sActivityCount++;
        setEnableHomeButton(true);
        // Process-wide property that selects the SAX driver for XML parsing.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        processProfileIntent(true);
        readerConnection = new ReaderConnection(this);
        this.keyHandler = new KeyMapper(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen metrics are seeded from the display so layout math works before the top frame's
        // first size change.
        ReaderCommonUIUtils.updateScreenMetrics(this, displayMetrics.widthPixels, displayMetrics.heightPixels);
        trace("onCreate before setContentView");
        handler = new CommandHandler();
        showStatusBar = DisplayUtil.isStatusBarAlwaysShown(this, getProfileId());
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [ON CREATE] Show status bar? " + showStatusBar);
        }
        ReaderApplication.setReaderActivity(this);
        setContentView(LayoutIds.main_activity);
        View view = findViewById(ViewIds.topFrame);
        topFrameView = view;
        // Size changes are ignored while the toolbar shows and its layout isn't stable; otherwise
        // the metrics, the hot spot frame and the screen size follow the frame.
        view.addOnLayoutChangeListener(new LayoutWatcher.SizeChangeListener(view) {
            @Override
            public boolean isOverlayShowing() {
                ActionBar supportActionBar = DRPCommonActivity.this.getSupportActionBar();
                return supportActionBar != null && supportActionBar.isShowing()
                        || !systemToolbar.getAutoHider().isHidden();
            }

            @Override
            public boolean ignoreHeightChange() {
                return false;
            }

            @Override
            public void onSizeChanged(int width, int height) {
                if (!systemToolbar.getAutoHider().isHidden()
                        && !systemToolbar.getAutoHider().isLayoutStable()) {
                    return;
                }
                onTopFrameSizeChanged(width, height);
                screenWidth = ReaderCommonUIUtils.getRealScreenWidth();
                screenHeight = ReaderCommonUIUtils.getReaderContentHeight();
            }
        });
        int toolbar = ViewIds.toolbar;
        setSupportActionBar((Toolbar) findViewById(toolbar));
        // The action bar starts hidden; home-as-up is enabled for when it shows, and
        // onOptionsItemSelected sends its home item to onBackPressed.
        getSupportActionBar().hide();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NookStyle.setupToolbar(this);
        qrBuyLayout = (FrameLayout) topFrameView.findViewById(ViewIds.qr_buy_mag_layout_id);
        trace("onCreate after setContentView");
        getWindow().setFormat(1);
        // Initial orientation and multi-window state, which onOrientationChanged compares against.
        orientation = getResources().getConfiguration().orientation;
        inMultiWindow = DeviceUtils.isInMultiWindow(this);
        taskManager = new TaskManager(getApplication());
        topFrame = (ViewGroup) findViewById(topFrameId);
        modeButton = new ArticleButtonController(this);
        modeButton.setHandler(handler);
        modeButton.setMode(orientation);
        footer = (FooterView) findViewById(ViewIds.footer);
        footer.setHandler(handler);
        navigationPanel = new ControlBarHolder(this);
        navigationPanel.setHandler(handler);
        navigationPanel.setDismissCallback(() -> onNavigationPanelHidden());
        textView = (TextView) findViewById(textFrameId);
        tipBubble = (UglyPopOver) findViewById(ViewIds.tip_bubble);
        visualToc = (VisualToC) findViewById(ViewIds.visual_toc);
        rightNote = new NoteView(this);
        leftNote = new NoteView(this);
        emptyScrapbookView = findViewById(ViewIds.empty_scrapbook_view);
        // The empty scrapbook view appears when message 936 brings no pages; touching it ends the
        // reader.
        emptyScrapbookView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                DRPCommonActivity.this.finish();
                return true;
            }
        });
        hotSpotFrame = (HotSpotFrame) findViewById(ViewIds.image_view_frame);
        setupHotSpotFrameSize();
        hotSpotController.setup(handler, hotSpotFrame, topFrame);
        initZoomViewButton();
        initSelectArticleView();
        mainProgress = (ProgressBar) findViewById(ViewIds.main_progress);
        initModeButton();
        initCurlView();
        initArticlesPager();
        initAnimations();
        initRemoveAllDialog();
        initBookmarkViews();
        initNoteViews();
        // The toolbar controller is built after the views it works with and before the first
        // layout pass.
        systemToolbar = new ToolbarController(this, getProfileId(), handler);
        ActivityHooks.apply(this);
        updateLayout();
        trace("onCreate at end");
        // A path list finishes only the reader of a listed product; a list without this product's
        // path is ignored unless sideload-only. Every registered action ends in finish() except a
        // sideload-only FINISH_READER while a non-sideloaded product is open.
        finishReaderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DrpConstants.debugEnabled) {
                    Log.d("DRPCommonActivity", "onReceive: " + intent.getAction());
                }
                if ("com.bn.intent.action.FINISH_READER".equals(intent.getAction())) {
                    ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("com.bn.intent.extra.FINISH_READER_BOOK_PATH");
                    if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                        if (stringArrayListExtra.contains(product.getPath())) {
                            DRPCommonActivity.this.finish();
                            return;
                        }
                        if (!intent.getBooleanExtra("com.lorvoro.extra_sideload_only", false)) {
                            return;
                        }
                    }
                }
                if ("com.bn.intent.action.FINISH_READER".equals(intent.getAction())
                        && intent.getBooleanExtra("com.lorvoro.extra_sideload_only", false)
                        && !product.isSideloaded()) {
                    Log.d("DRPCommonActivity", "Only Finish Reader when open sideloaded books! skipped!!");
                    return;
                }
                DRPCommonActivity.this.finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bn.intent.action.FINISH_READER");
        filter.addAction("com.bn.intent.action.STATUS_BAR_MODE_CHANGE");
        filter.addAction("com.bn.intent.action.VOLUME_BUTTON_PAGE_TURN");
        IntentUtils.registerReceiver(this, finishReaderReceiver, filter);
        updateWindowLayout();
        layoutQrBuyBar();
        errorRecord = new ReaderErrorRecord(this);
        setReaderType(ReaderType.DRP_READER);
    }

    /**
     * Without feature 21 the visual and text contents buttons are hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        systemToolbar.setupMenu(menu);
        if (!NookApplication.hasFeature(21)) {
            menu.findItem(ViewIds.toolbar_button_vtoc).setVisible(false);
            menu.findItem(ViewIds.toolbar_button_toc).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tears down in order: unregisters the activity and closes overlays, shuts the shared executor
     * when the last reader goes, and releases the footer, spread bitmaps and curl buffers. Tasks,
     * content, connection, receiver and listeners follow. Pending handler work, including the
     * messages forceHideAllOverlayViews just posted, is removed last.
     */
    @Override
    protected void onDestroy() {
        Log.d("DRPCommonActivity", " [DRP][LIFE]      [ON DESTROY] ");
        ReaderApplication.clearReaderActivity(this);
        forceHideAllOverlayViews();
        // sActivityCount is raised in onCreate; the executor is shut only when the count returns
        // to zero.
        if (--ReaderApplication.sActivityCount == 0) {
            ReaderApplication.shutdownExecutor();
        }
        FooterView footerView = footer;
        if (footerView != null) {
            footerView.detachAdapter();
        }
        VisualToC toc = this.visualToc;
        if (toc != null) {
            // Bitmap release errors are ignored so the teardown goes on.
            try {
                unbindDrawables(toc);
            } catch (Exception e) {
                // ignored
            }
        }
        CurlView view = curlView;
        if (view != null) {
            view.recycleBuffers();
        }
        super.onDestroy();
        taskManager.cancelTasks();
        closeProduct();
        readerConnection.release();
        unregisterReceiver(finishReaderReceiver);
        DrpTipController.reportTutorialAndReset();
        navigationPanel.unregisterAccessibility();
        zoomViewButton.getViewTreeObserver().removeOnGlobalLayoutListener(zoomButtonLayoutListener);
        Handler pendingToolbarHandler = this.toolbarHandler;
        if (pendingToolbarHandler != null) {
            pendingToolbarHandler.removeCallbacksAndMessages(null);
            this.toolbarHandler = null;
        }
        Handler pendingFooterHandler = footerHandler;
        if (pendingFooterHandler != null) {
            pendingFooterHandler.removeCallbacksAndMessages(null);
            footerHandler = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * KeyMapper gets the first chance. With volume paging on, volume keys turn pages: while the
     * curl animates the key is swallowed, and otherwise in text mode the current article view,
     * found by its position tag, takes it. Without an article adapter, or outside text mode, the
     * curl flips: down forward, up back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyHandler.handleKeyCode(keyCode)) {
            return true;
        }
        boolean handled;
        if (keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_BACK) {
            handled = false;
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (volumePagingEnabled && isCurlAnimating()) {
                        handled = true;
                    }
                    if (volumePagingEnabled && !isCurlAnimating()) {
                        AnalyticsManager.getInstance().contentConsumedData.mVolumePagingUsed = "Yes";
                        if (textMode) {
                            ViewPager pager = this.articlesPager;
                            if (pager != null && pager.getAdapter() != null) {
                                ViewPager currentPager = this.articlesPager;
                                currentPager.findViewWithTag(currentPager.getCurrentItem()).onKeyDown(keyCode, event);
                            } else {
                                goNextPage();
                                PageAutoTurner.onVolumeKey(keyCode, this);
                            }
                        } else {
                            goNextPage();
                            PageAutoTurner.onVolumeKey(keyCode, this);
                        }
                        handled = true;
                    }
                }
            } else {
                if (volumePagingEnabled && isCurlAnimating()) {
                    handled = true;
                }
                if (volumePagingEnabled && !isCurlAnimating()) {
                    AnalyticsManager.getInstance().contentConsumedData.mVolumePagingUsed = "Yes";
                    if (textMode) {
                        ViewPager pager = this.articlesPager;
                        if (pager != null && pager.getAdapter() != null) {
                            ViewPager currentPager = this.articlesPager;
                            currentPager.findViewWithTag(currentPager.getCurrentItem()).onKeyDown(keyCode, event);
                        } else {
                            goPreviousPage();
                            PageAutoTurner.onVolumeKey(keyCode, this);
                        }
                    } else {
                        goPreviousPage();
                        PageAutoTurner.onVolumeKey(keyCode, this);
                    }
                    handled = true;
                }
            }
        } else {
            // Home and back close the visual contents spread and stop there; otherwise they close
            // dialogs, popups, text mode and the article chooser, and the key is consumed if text
            // mode was on.
            if (visualToc.isSpreadActive()) {
                closeVisualToc();
                return true;
            }
            dismissDialogs();
            hidePopups();
            ControlBarHolder panel = navigationPanel;
            if (panel != null) {
                panel.dismiss();
            }
            boolean wasTextMode = isTextMode();
            handled = textMode && keyCode == KeyEvent.KEYCODE_BACK ? true : wasTextMode;
            exitTextMode(true);
            if (selectArticleView.getVisibility() == View.VISIBLE) {
                selectArticleView.setVisibility(View.GONE);
            }
        }
        if (handled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the text or contents toolbar button as menuAnchorView, opens the themes dialog for the
     * brightness item, and forwards every item except home to the toolbar controller; home acts as
     * back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", "onOptionsItemSelected: mEnableHomeButton = " + enableHomeButton);
        }
        menuAnchorView = null;
        int textButtonId = ViewIds.toolbar_button_text;
        if (itemId == textButtonId) {
            menuAnchorView = findViewById(textButtonId);
        } else {
            int tocButtonId = ViewIds.toolbar_button_toc;
            if (itemId == tocButtonId) {
                menuAnchorView = findViewById(tocButtonId);
            } else if (itemId == ViewIds.toolbar_adjust_brightness) {
                showThemesDialog();
            }
        }
        if (itemId != android.R.id.home) {
            systemToolbar.sendButtonClick(itemId);
            return true;
        }
        onBackPressed();
        return true;
    }

    /**
     * Closes dialogs and hot spot views, pauses the current article's content unless in
     * multi-window mode, pauses the details view, and hides visible chrome and the footer, though
     * the toolbar stays while the spread is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [ON PAUSE] ");
        }
        dismissDialogs();
        hotSpotController.clearViews();
        SuspendFeatureController.onReaderPaused();
        ViewPager pager = this.articlesPager;
        ArticleView view = (ArticleView) pager.findViewWithTag(pager.getCurrentItem());
        if (view != null && !DeviceUtils.isInMultiWindow(this)) {
            view.pauseContent();
        }
        hotSpotController.pauseDetailsView();
        ToolbarController toolbar = this.systemToolbar;
        if (toolbar != null && toolbar.isChromeVisible()) {
            if (!visualToc.isSpreadActive()) {
                this.systemToolbar.tryHide(false);
            }
            FooterView footerView = footer;
            if (footerView != null) {
                footerView.hide();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    /**
     * Rereads the volume paging and animation settings, repaints zoom after 500 ms, records this
     * reader as the default target, reapplies brightness, rebuilds the contents and resumes the
     * article and hot spots. A content height that changed while away triggers a full relayout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        volumePagingEnabled = ReaderPrefs.isVolumePagingEnabled(this);
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [ON RESUME] Profile ID = " + getProfileId());
        }
        curlView.setAnimationMode(getAnimationMode());
        refreshHotSpotSettings();
        curlView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInZoomView()) {
                    curlView.requestRepaint();
                }
            }
        }, 500L);
        DefaultTarget.saveDefaultTarget(DefaultTarget.NavTarget.CURRENTLY_READING);
        applyWindowBrightness();
        navigationPanel.rebuildToc();
        if (NookApplication.hasFeature(21)) {
            DrpTipController.getOrCreate(this, (ViewGroup) topFrameView, handler).showTipIfNeeded();
        }
        ViewPager pager = this.articlesPager;
        ArticleView view = (ArticleView) pager.findViewWithTag(pager.getCurrentItem());
        if (view != null && !DeviceUtils.isInMultiWindow(this)) {
            view.resumeContent();
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ReaderCommonUIUtils.migrateHotSpotsPreference(defaultSharedPreferences);
        // Hot spots and their details view resume only when the preference is on.
        if (defaultSharedPreferences.getBoolean("hot_spots_mode_pref_key", true)) {
            hotSpotController.loadHotSpots();
            hotSpotController.resumeDetailsView();
        }
        if (screenHeight != ReaderCommonUIUtils.getReaderContentHeight()) {
            Log.i("DRPCommonActivity", "onResume: reader content height changed");
            updateLayout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean debug = DrpConstants.debugEnabled;
        if (debug) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [ON START] ");
        }
        // Bookmarks are loaded on every start unless configuration is locked.
        if (!configurationLocked) {
            if (debug) {
                Log.d("DRPCommonActivity", " [DRP]        [Loading bookmarks] ");
            }
            getBookmarkStore().loadBookmarks(productEan, sProfileId);
        }
    }

    /**
     * Stops curl loading and hides the article chooser; when finishing, the open task is cancelled
     * and dropped. The themes dialog is dismissed in every case.
     */
    @Override
    protected void onStop() {
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP][LIFE]      [ON STOP] ");
        }
        super.onStop();
        dismissDialogs();
        View articleSelector = this.selectArticleView;
        if (articleSelector != null && articleSelector.getVisibility() == View.VISIBLE) {
            this.selectArticleView.setVisibility(View.GONE);
        }
        CurlView view = curlView;
        if (view != null) {
            view.stopLoading();
        }
        if (isFinishing()) {
            AsyncTask task = openProductTask;
            if (task != null) {
                task.cancel(true);
                openProductTask = null;
            }
        }
        dismissThemesDialog();
    }

    /**
     * Reads the current profile on the calling thread into the statics, without the change check
     * of processProfileIntent.
     */
    public void fetchProfileBlocking() {
        if (DrpConstants.debugEnabled) {
            Log.d("DRPCommonActivity", " [DRP]        [fetchProfileBlocking] ");
        }
        ProfileManager.ProfileInfo profile = ProfileManager.getCurrentProfileInfo2(getContentResolver());
        sProfileId = profile.getProfileId();
        sProfileType = profile.getType();
        sProfileName = profile.getFirstName();
    }

    public void setArticleViewWidth(int width) {
        articleViewWidth = width;
    }

    /**
     * Leaves text mode. Bookmark containers return, the left one only in landscape. If the text
     * view is showing and not already fading, it fades out or hides at once, pending text-view
     * page moves (949) are cancelled and the curl moves to the current article's first page.
     * Layout is then redone, which also leaves zoom.
     */
    protected void exitTextMode(boolean immediate) {
        textMode = false;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftBookmark.showContainer();
        }
        rightBookmark.showContainer();
        if (textView.getVisibility() == View.VISIBLE && !textViewHiding) {
            modeButton.setArticleMode(false, false);
            if (!immediate) {
                textViewHiding = true;
                textView.startAnimation(fadeOut);
            } else {
                textView.setVisibility(View.GONE);
            }
            hidePopups();
            ControlBarHolder panel = navigationPanel;
            if (panel != null) {
                panel.dismiss();
            }
            footer.showControls();
            handler.removeMessages(949);
            ArrayList articleList = this.articles;
            if (articleList != null && articleList.size() > 0) {
                ViewPager pager = this.articlesPager;
                if (pager != null) {
                    Article article = (Article) this.articles.get(pager.getCurrentItem());
                    if (article.getPages() != null && article.getPages().size() > 0) {
                        goToPageFromTextView((Integer) article.getPages().get(0));
                    }
                }
            }
        }
        hideTip();
        updateWindowLayout();
        updateLayout();
        if (curlHiddenForArticle) {
            curlView.setVisibility(View.VISIBLE);
            curlHiddenForArticle = false;
        }
    }

    public void setArticleViewHeight(int height) {
        articleViewHeight = height;
    }

    /**
     * Closes overlays, then forces the toolbar away with tryHide(true).
     */
    public void hideOverlaysAndToolbar() {
        hideOverlayViews(true, true);
        systemToolbar.tryHide(true);
    }

    /**
     * Dismisses the tip bubble and hides its view.
     */
    protected void hideTip() {
        tipBubble.dismiss(true);
        tipBubble.setVisibility(View.GONE);
    }

    public void setProfileId(long profileId) {
        sProfileId = profileId;
    }

    /**
     * Acts only in quick read.
     */
    public void setQrBuyBarVisible(boolean visible) {
        if (inQuickReadMode) {
            qrBuyLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public abstract String getProductTitle();

    public int getArticleCount() {
        ArrayList articleList = this.articles;
        if (articleList != null) {
            return articleList.size();
        }
        return -1;
    }

    /**
     * Syncs the zoom check box with the curl view's zoom. Checking sets its label, hides every
     * control but the zoom button and turns bookmark offsets on; unchecking turns them off and
     * refreshes controls after 700 ms.
     */
    public void setZoomViewChecked(boolean checked) {
        findViewById(ViewIds.zoom_view_button);
        ignoreZoomCheckChange = true;
        zoomViewButton.setChecked(checked);
        if (checked) {
            zoomViewButton.setText(StringIds.comic_view_label);
            hideAllControls(true, false);
            leftBookmark.setOffsetEnabled(true);
            rightBookmark.setOffsetEnabled(true);
        } else {
            zoomViewButton.setText(StringIds.zoom_view_label);
            leftBookmark.setOffsetEnabled(false);
            rightBookmark.setOffsetEnabled(false);
            handler.sendEmptyMessageDelayed(944, 700L);
        }
        ignoreZoomCheckChange = false;
    }

    protected abstract BookmarkHandler getBookmarkStore();

    public ArrayList<BookmarkHandler.Bookmark> getBookmarks() {
        return bookmarks;
    }

    /**
     * Only the remove-all-bookmarks action has a dialog; others are ignored.
     */
    protected void showConfirmationDialog(DrpConstants.BulkRemoveAction type) {
        switch (type) {
            case REMOVE_ALL_BOOKMARKS:
                removeAllBookmarksDialog.show();
                break;
            default:
                break;
        }
    }

    public abstract String getProductAuthor();

    /**
     * Opens an article in the pager without animation. The first entry into text mode also hides
     * bookmarks and hot spots, fades the text view in and hides the footer; the first time ever,
     * it shows the swipe tip 300 ms later at the article view's mode button. If already in text
     * mode, only the pager moves.
     */
    protected void openArticle(int articleIndex) {
        AnalyticsManager.getInstance().contentConsumedData.incrementArticleViewCount();
        selectArticleView.setVisibility(View.GONE);
        modeButton.setSelectedState(false);
        modeButton.resetButton();
        systemToolbar.tryHide(false);
        if (textView.getVisibility() != View.VISIBLE) {
            textMode = true;
            leftBookmark.hideContainer();
            rightBookmark.hideContainer();
            clearHotSpots();
            textView.setVisibility(View.VISIBLE);
            textView.startAnimation(fadeIn);
            if (getTipPreferences().shouldShowArticleSwipeTip()) {
                getTipPreferences().setShowArticleSwipeTip(false);
                articlesPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArticleView view = (ArticleView) articlesPager.findViewWithTag(articlesPager.getCurrentItem());
                        showTip(DrpConstants.ReadingMode.ARTICLE_SWIPE, view.getModeButton());
                    }
                }, 300L);
            }
            footer.hideAll();
            updateWindowLayout();
        }
        articlesPager.setCurrentItem(articleIndex, false);
    }

    public ReaderConnection getReaderConnection() {
        return readerConnection;
    }

    public ControlBarHolder getNavigationPanel() {
        return navigationPanel;
    }

    /**
     * Created in onCreate on the main thread, so every command runs there.
     */
    private class CommandHandler extends Handler {
        /**
         * Shows a URL in the reader's own details view with toolbar mode 6, as message 942 does.
         */
        private void showInternalLink(String url) {
            systemToolbar.setMode(6);
            openLink(url);
        }

        /**
         * Explicit launcher intent for one component, carrying the URL as its data.
         */
        private Intent createLaunchIntent(String component, String url) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(ComponentName.unflattenFromString(component));
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setData(Uri.parse(url));
            return intent;
        }

        /**
         * Re-lays the zoom letterboxes after the footer closes; does nothing when not zoomed.
         */
        private void restoreZoomView() {
            if (isInZoomView()) {
                curlView.layoutLetterBoxes();
            }
        }

        private void collapseFooter() {
            footer.slideOut();
        }

        /**
         * Every case except 906 and 911 returns inside the switch; those two break out to the page
         * move below. Exceptions from any case are logged and dropped, so a bad message leaves the
         * reader running.
         */
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                int what = message.what;
                switch (what) {
                    case 211:
                        reloadHotSpots();
                        return;
                    case 212:
                        clearHotSpots();
                        return;
                    case 900:
                        handleBookmarkStateChanged(message);
                        return;
                    case 916:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.OPEN_VISUAL_TOC_CMD] ");
                        }
                        showVisualToc();
                        return;
                    case 918:
                        return;
                    case 928:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.REMOVE_ALL_BOOKMARKS_CMD] ");
                        }
                        showConfirmationDialog(DrpConstants.BulkRemoveAction.REMOVE_ALL_BOOKMARKS);
                        return;
                    // A selection that arrives after the chooser closed is ignored.
                    case 931:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.SELECT_ARTICLE_CMD] ");
                        }
                        if (selectArticleView.getVisibility() == View.VISIBLE) {
                            openArticle(((Page2.PageLink) message.obj).getIndex());
                        }
                        return;
                    // New articles replace the pager adapter and are passed to the navigation
                    // panel and the chooser.
                    case 932:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.SET_ARTICLES_CMD] ");
                        }
                        articles = (ArrayList) message.obj;
                        articlesPager.setAdapter(new ArticlePagerAdapter(
                                (ArticlesAdapter) createArticlesAdapter(productPath, articles)));
                        navigationPanel.setArticles(articles);
                        selectArticleView.setArticles(articles);
                        return;
                    case 959:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.REMOVE_BOOKMARKS_CMD] ");
                            }
                            // Deletes one bookmark by the given index, otherwise as the remove-all
                            // confirmation does.
                            int bookmarkIndex = (Integer) message.obj;
                            if (getBookmarkStore() != null && bookmarks != null && bookmarks.size() > 0) {
                                getBookmarkStore().deleteBookmarks(bookmarkIndex, productEan, sProfileId);
                                if (!getParameters().asyncBookmarksUpdate()) {
                                    bookmarks.clear();
                                }
                                handler.obtainMessage(935, bookmarks).sendToTarget();
                            }
                            return;
                        }
                    case 960:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.FORCE_HIDE_TOOLBAR_CMD] ");
                        }
                        if (!visualToc.isSpreadActive()) {
                            forceHideToolbar();
                        }
                        hidePopups();
                        return;
                    case 903:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.ERROR_CMD] ");
                        }
                        // Hides the progress bar before the subclass shows the error.
                        mainProgress.setVisibility(View.GONE);
                        showErrorMessage((String) message.obj);
                        return;
                    case 904:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.GO_TO_ARTICLE_CMD] ");
                            }
                            setJumpNavigation(true);
                            Integer index = (Integer) message.obj;
                            exitTextMode(true);
                            hideOverlayViews();
                            // A loaded table of contents takes precedence: its entries' page
                            // numbers (from 1) give the page indexes. Article first pages are used only when
                            // there is no table of contents. A target out of range, or equal to
                            // the current page, does nothing beyond leaving text mode and hiding
                            // overlays.
                            if (toc != null) {
                                if (index >= 0 && index < toc.getEntryCount()) {
                                    AnalyticsManager.getInstance().contentConsumedData.incrementTOCCount();
                                    int targetPage = toc.getEntry(index).pageNumber - 1;
                                    if (targetPage != curPageIndex) {
                                        clearHotSpots();
                                        // Hot spots reload and controls refresh 600 ms after the
                                        // jump, once the curl view has moved.
                                        handler.sendMessageDelayed(obtainMessage(211), 600L);
                                        handler.sendMessageDelayed(obtainMessage(944), 600L);
                                        exitZoomView(false);
                                        curlView.setCurrentIndex(targetPage);
                                        return;
                                    }
                                }
                                return;
                            }
                            if (articles != null && index >= 0 && index < articles.size()) {
                                AnalyticsManager.getInstance().contentConsumedData.incrementTOCCount();
                                int targetPage = (Integer) ((Article) articles.get(index)).getPages().get(0);
                                if (targetPage != curPageIndex) {
                                    clearHotSpots();
                                    handler.sendMessageDelayed(obtainMessage(211), 600L);
                                    handler.sendMessageDelayed(obtainMessage(944), 600L);
                                    exitZoomView(false);
                                    curlView.setCurrentIndex(targetPage);
                                    return;
                                }
                            }
                            return;
                        }
                    case 905:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.GO_TO_BOOKMARK_CMD] ");
                            }
                            setJumpNavigation(true);
                            Integer index = (Integer) message.obj;
                            exitTextMode(true);
                            hideOverlayViews();
                            if (selectArticleView.getVisibility() == View.VISIBLE) {
                                selectArticleView.setVisibility(View.GONE);
                            }
                            // Bookmark offsets are used as page indexes here; an offset equal to
                            // the current page changes nothing.
                            if (index >= 0 && index < bookmarks.size()) {
                                AnalyticsManager.getInstance().contentConsumedData.incrementBookmarksCount();
                                int targetPage = ((BookmarkHandler.Bookmark) bookmarks.get(index)).getOffset();
                                exitTextMode(true);
                                if (targetPage != curPageIndex) {
                                    clearHotSpots();
                                    handler.sendMessageDelayed(obtainMessage(211), 600L);
                                    handler.sendMessageDelayed(obtainMessage(944), 600L);
                                    exitZoomView(false);
                                    curlView.setCurrentIndex(targetPage);
                                    return;
                                }
                            }
                            return;
                        }
                    case 906:
                        break;
                    case 907:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", "DRP Commands.HIDE_HOTSPOTS_CMD");
                        }
                        hideHotSpots();
                        return;
                    case 908:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.HIDE_TEXT_PREVIEW_CMD] ");
                        }
                        // Closes the table-of-contents dialog if it is open and refreshes
                        // controls; otherwise leaves text mode with a fade.
                        if (navigationPanel.isTocShowing()) {
                            navigationPanel.dismissToc();
                            systemToolbar.tryHide(false);
                            refreshPageControls();
                            return;
                        }
                        exitTextMode(false);
                        return;
                    case 909:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.HIDE_TOOLBAR_CMD] ");
                        }
                        if (!visualToc.isSpreadActive()) {
                            hideToolbarIfAllowed();
                        }
                        hidePopups();
                        return;
                    case 911:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.LRP_GOTO_PAGE_CMD] " + message.obj);
                        }
                        // The first page position marks the product as loaded before
                        // handleGotoPage clamps and shows it.
                        pageLoaded = true;
                        trace("loadLRP end");
                        break;
                    case 912:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.MODE_CHANGED_CMD] ");
                        }
                        // arg1 of 1 asks for article mode: with the chooser already open the
                        // toggle is undone, otherwise the article under the page opens. Any other
                        // value leaves text mode with a fade.
                        if (message.arg1 == 1) {
                            if (selectArticleView.getVisibility() == View.VISIBLE) {
                                modeButton.setToggled(false);
                                return;
                            }
                            openArticleForPage(curPageIndex);
                            return;
                        }
                        exitTextMode(false);
                        return;
                    case 913:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.ON_FOOTER_CLOSED_CMD] ");
                        }
                        // Footer closed: the zoom letterboxes are redone 500 ms later, and the
                        // toolbar, controls and hot spots follow at once.
                        if (isInZoomView()) {
                            curlView.postDelayed(() -> restoreZoomView(), 500L);
                        }
                        hideToolbarIfAllowed();
                        refreshPageControls();
                        showHotSpots(false);
                        return;
                    case 914:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.ON_FOOTER_OPENED_CMD] ");
                        }
                        onFooterOpened();
                        return;
                    case 920:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.PAGE__NOT_TURNED] ");
                            }
                            // A turn that didn't happen restores the controls and reloads hot
                            // spots at once.
                            refreshPageControls();
                            Message reloadMessage = handler.obtainMessage(211);
                            handler.sendMessage(reloadMessage);
                            return;
                        }
                    case 921:
                    case 926:
                        // Pending hide and show hot spot messages are dropped, the toolbar is
                        // asked to hide, and hot spots and bookmarks are placed now.
                        handler.removeMessages(907);
                        handler.removeMessages(943);
                        handler.sendEmptyMessage(909);
                        showHotSpots(false);
                        layoutBookmarks();
                        return;
                    case 922:
                        {
                            // The curl view's index becomes the current page. An index equal to
                            // the page count is accepted; updateBookmarks then hides the right
                            // bookmark.
                            int currentIndex = curlView.getCurrentIndex();
                            curPageIndex = currentIndex;
                            ArrayList list = pages;
                            if (list != null && currentIndex >= 0 && currentIndex <= list.size()) {
                                updateBookmarks(currentIndex);
                                footer.jumpToPage(currentIndex);
                                // A first page with no measured size only gets laid out. Otherwise
                                // overlays close, and the hot spot reload (1 s) and control
                                // refresh (200 ms) are rescheduled after removing earlier copies,
                                // so fast turns leave one of each.
                                if (pageWidth == -1) {
                                    updateLayout();
                                } else {
                                    clearHotSpots();
                                    if (!visualToc.isSpreadActive()) {
                                        hideOverlaysAndToolbar();
                                    }
                                    hideAllControls(true, false);
                                    leftBookmark.setOffsetEnabled(isInZoomView());
                                    rightBookmark.setOffsetEnabled(isInZoomView());
                                    handler.removeMessages(944);
                                    handler.removeMessages(211);
                                    handler.sendMessageDelayed(obtainMessage(211), 1000L);
                                    handler.sendMessageDelayed(obtainMessage(944), 200L);
                                }
                                // The spoken page description counts from where reading starts:
                                // with 40 right-to-left pages, index 39 becomes 0 and reads as the
                                // cover.
                                if (readingDirection == TextDirection.rightToLeft) {
                                    currentIndex = pages.size() - currentIndex - 1;
                                }
                                curlView.setContentDescription(currentIndex <= 0 ? getString(StringIds.cover)
                                        : getString(StringIds.page_num_prefix) + currentIndex);
                            }
                            return;
                        }
                    case 923:
                        // A turn is starting: it is counted, every pending hot spot and refresh
                        // message is dropped, hot spots are cleared and controls hidden except the
                        // zoom button.
                        AnalyticsManager.getInstance().contentConsumedData.mPageTurns++;
                        handler.removeMessages(907);
                        handler.removeMessages(943);
                        handler.removeMessages(211);
                        handler.removeMessages(944);
                        handler.obtainMessage(212).sendToTarget();
                        hideAllControls(true, false);
                        return;
                    case 924:
                        // Bookmark offsets on, as setZoomViewChecked(true) does; a pending
                        // show-hot-spot message is replaced by showing them now.
                        leftBookmark.setOffsetEnabled(true);
                        rightBookmark.setOffsetEnabled(true);
                        handler.removeMessages(943);
                        showHotSpots(false);
                        layoutBookmarks();
                        return;
                    case 925:
                        // Bookmark offsets off, as when zoom is unchecked, and controls refresh at
                        // once.
                        leftBookmark.setOffsetEnabled(false);
                        rightBookmark.setOffsetEnabled(false);
                        showHotSpots(false);
                        layoutBookmarks();
                        handler.sendEmptyMessage(944);
                        return;
                    case 934:
                        {
                            // Applies parsed metadata: value 5 locks orientation to portrait or
                            // landscape or frees it, and a value 6 of none makes the curl single
                            // page. The curl settings are applied only with feature 21.
                            contentMetadata = (ContentMetadata) message.obj;
                            boolean scrapbook = isScrapbook();
                            boolean bookDnaMode = isBookDnaMode();
                            String orientationLock = contentMetadata.values[5];
                            String pageSpread = contentMetadata.values[6];
                            boolean singlePage = pageSpread != null && pageSpread.equals("none");
                            boolean portraitOnly = orientationLock != null && orientationLock.equals("portrait");
                            boolean landscapeOnly = orientationLock != null && orientationLock.equals("landscape");
                            systemToolbar.setInfoFlags(scrapbook, bookDnaMode);
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.SET_BN_CONTENT_METADATA_CMD] ");
                            }
                            if (portraitOnly) {
                                IntentUtils.setOrientation(DRPCommonActivity.this, 7);
                                orientationLockedByContent = true;
                            } else if (landscapeOnly) {
                                IntentUtils.setOrientation(DRPCommonActivity.this, 6);
                                orientationLockedByContent = true;
                            } else {
                                IntentUtils.setOrientation(DRPCommonActivity.this, -1);
                                orientationLockedByContent = false;
                            }
                            if (NookApplication.hasFeature(21)) {
                                curlView.setViewMode(getViewMode());
                                curlView.setAnimationMode(getAnimationMode());
                                curlView.getRenderer().setSinglePageMode(singlePage);
                            }
                            footer.setEnablePageSpread(isPageSpreadEnabled());
                            return;
                        }
                    case 935:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.SET_BOOKMARKS_CMD] ");
                            }
                            // Ignored in quick read or with configuration locked; otherwise the
                            // new bookmarks replace the list, are sorted and passed to the panel,
                            // and the toggle lock is released.
                            if (!configurationLocked && !inQuickReadMode) {
                                bookmarks = (ArrayList) message.obj;
                                ArrayList list = pages;
                                Log.d("DRPCommonActivity", "SET_BOOKMARKS_CMD mPages.size() = " + (list != null ? list.size() : 0)
                                        + ", mCurPageIndex = " + curPageIndex);
                                ArrayList currentPages = pages;
                                if (currentPages != null) {
                                    int pageIndex = curPageIndex;
                                    if (pageIndex >= 0 && pageIndex <= currentPages.size()) {
                                        updateBookmarks(curPageIndex);
                                    }
                                }
                                getBookmarkStore().sortBookmarks(bookmarks);
                                navigationPanel.reloadBookmarks(bookmarks, articles, pages);
                                bookmarkLock = false;
                            }
                            return;
                        }
                    case 936:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.SET_PAGES_CMD] ");
                            }
                            trace("Start SET_PAGES");
                            ArrayList newPages = (ArrayList) message.obj;
                            pages = newPages;
                            // An empty page list shows the empty scrapbook view, whose touch ends
                            // the reader.
                            if (newPages != null && newPages.size() != 0) {
                                emptyScrapbookView.setVisibility(View.GONE);
                            } else {
                                emptyScrapbookView.setVisibility(View.VISIBLE);
                            }
                            ArrayList list = pages;
                            if (list != null && list.size() > 0) {
                                // The image provider is created once and reused. Later page lists
                                // go to the curl view directly. A scrapbook's saved pages are
                                // shown untrimmed (the provider's paused state).
                                if (pageImageProvider == null) {
                                    pageImageProvider = new ImageBufferCache(pages, DRPCommonActivity.this);
                                    pageImageProvider.setPaused(isScrapbook());
                                    curlView.setImageProvider(pageImageProvider);
                                } else {
                                    curlView.setPages(pages);
                                    pageImageProvider.setPaused(isScrapbook());
                                }
                                curlView.setHandler(handler);
                                onArticlesLoaded(pages);
                            }
                            footer.setPages(pages);
                            // Bookmarks are reloaded with each page list.
                            if (getBookmarkStore() != null) {
                                getBookmarkStore().loadBookmarks(productEan, sProfileId);
                            }
                            // With preset sizes known, layout runs now instead of waiting for the
                            // first page move.
                            if (presetPageWidth > 0 && presetPageHeight > 0) {
                                updateLayout();
                            }
                            trace("End SET_PAGES");
                            return;
                        }
                    case 937:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.SET_TITLE_CMD] ");
                        }
                        return;
                    case 938:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.SET_TOC_CMD] ");
                        }
                        // Kept so that message 904 jumps by contents entries.
                        toc = (TableOfContents) message.obj;
                        navigationPanel.setTableOfContents(toc);
                        return;
                    case 939:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.SETTINGS_CHANGED_CMD] ");
                        }
                        // Setting the same item again without animation rebinds the current
                        // article after a settings change; the toolbar mode follows
                        // updateToolbarMode's choice without showing the mode button.
                        articlesPager.setCurrentItem(articlesPager.getCurrentItem(), false);
                        if (systemToolbar.isChromeVisible()) {
                            if (inQuickReadMode) {
                                if (textMode) {
                                    systemToolbar.setMode(8);
                                    return;
                                }
                                systemToolbar.setMode(7);
                                return;
                            }
                            if (textMode) {
                                systemToolbar.setMode(2);
                                return;
                            }
                            systemToolbar.setMode(1);
                        }
                        return;
                    case 940:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.SHIFT_ARTICLE_CMD] ");
                            }
                            int currentItem = articlesPager.getCurrentItem();
                            // arg1 of 1 goes to the next article and any other value to the
                            // previous, animated; a pending show-toolbar message is cancelled.
                            articlesPager.setCurrentItem(1 == message.arg1 ? currentItem + 1 : currentItem - 1, true);
                            removeMessages(946);
                            hideOverlayViews();
                            return;
                        }
                    case 941:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", "DRP Commands.SHOW_BOOKMARK_CMD");
                        }
                        // true bookmarks the right page and false the left, as sent by
                        // processSingleTap.
                        if ((Boolean) message.obj) {
                            rightBookmark.bookmarkPage();
                            return;
                        }
                        leftBookmark.bookmarkPage();
                        return;
                    case 942:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", "DRP Commands.SHOW_HOTSPOT_LINK_CMD");
                        }
                        // A hot spot link opens in the details view with toolbar mode 6.
                        systemToolbar.setMode(6);
                        hotSpotController.setDetailsView((HotSpotView) message.obj);
                        return;
                    case 943:
                        {
                            boolean hotSpotsEnabled = PreferenceManager.getDefaultSharedPreferences(DRPCommonActivity.this)
                                    .getBoolean("hot_spots_mode_pref_key", true);
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", "DRP Commands.SHOW_HOTSPOT_CMD");
                            }
                            // With no object and hot spots enabled, they show animated; otherwise
                            // without animation, still subject to showHotSpots' own checks.
                            if (message.obj == null && hotSpotsEnabled) {
                                showHotSpots();
                                return;
                            }
                            showHotSpots(false);
                            return;
                        }
                    case 944:
                        refreshPageControls();
                        return;
                    case 945:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", "DRP Commands.SHOW_LINK_CMD");
                            }
                            // Loopback URLs are shown inside the reader. Others try two explicit
                            // browser components, then a plain VIEW intent, and fall back to the
                            // reader's own view when nothing handles them.
                            String url = (String) message.obj;
                            if (url.startsWith("http://127.0.0.1")) {
                                showInternalLink(url);
                                return;
                            }
                            Intent intent = createLaunchIntent("com.android.chrome/com.google.android.apps.chrome.Main", url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                Intent chromeIntent = createLaunchIntent("com.android.chrome/com.android.chrome.Main", url);
                                chromeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(chromeIntent);
                                    return;
                                } catch (ActivityNotFoundException e2) {
                                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(viewIntent);
                                        return;
                                    } catch (ActivityNotFoundException e3) {
                                        showInternalLink(url);
                                        return;
                                    }
                                }
                            }
                        }
                    case 946:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.SHOW_TOOLBAR_CMD] ");
                        }
                        // A tap first closes whatever overlay is open; only when nothing was open
                        // does it show the toolbar.
                        if (!hideOverlayViews()) {
                            removeMessages(946);
                            showToolbar();
                        }
                        return;
                    case 947:
                        handleSystemBarAction(message);
                        return;
                    case 948:
                        if (DrpConstants.debugEnabled) {
                            Log.d("DRPCommonActivity", " [DRP]        [Commands.SYSTEM_BAR_BUTTON_CLICKED_CMD] ");
                        }
                        // Button clicks are debounced: a click replaces one still waiting, and its
                        // action runs 300 ms later.
                        removeMessages(947);
                        sendMessageDelayed(obtainMessage(947, message.obj), 300L);
                        return;
                    case 949:
                        {
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity", " [DRP]        [Commands.TEXTVIEW_GOTO_PAGE_CMD] ");
                            }
                            // arg1 carries the page for moves from the text view.
                            int pageIndex = message.arg1;
                            goToPageFromTextView(pageIndex);
                            return;
                        }
                    case 950:
                        {
                            int pageIndex = (Integer) message.obj;
                            if (DrpConstants.debugEnabled) {
                                Log.d("DRPCommonActivity",
                                        " [DRP]        [Commands.VISUAL_TOC_GOTO_PAGE_CMD] gotoPage =  " + pageIndex);
                            }
                            // A page picked in the spread leaves text mode and closes the spread
                            // before moving.
                            exitTextMode(true);
                            closeVisualToc();
                            goToPageFromTextView(pageIndex);
                            return;
                        }
                    case 951:
                        applySavedOrientation();
                        return;
                    // Show and hide the preloading progress bar.
                    case 952:
                        ((ProgressBar) findViewById(ViewIds.preloading_progress)).setVisibility(View.VISIBLE);
                        return;
                    case 953:
                        ((ProgressBar) findViewById(ViewIds.preloading_progress)).setVisibility(View.GONE);
                        return;
                    // Quick read buys the article; otherwise the product's page opens.
                    case 954:
                        if (inQuickReadMode) {
                            PurchaseActivity.launchPurchase(DRPCommonActivity.this, quickReadArticleEan, new long[0], 0, false, 0f, null, 0, false);
                            return;
                        }
                        NookSystemUtils.openProduct(DRPCommonActivity.this, ParcelableProduct.fromProduct(product));
                        return;
                    default:
                        // Commands not handled here go to the subclass.
                        handleCustomMessage(message);
                        return;
                }
                // Page navigation commands (906 and 911) end here.
                boolean hideOverlays = message.arg1 != 1;
                // arg1 of 1 keeps overlays open during the move.
                handleGotoPage(message, hideOverlays);
            } catch (Exception e) {
                Log.d("DRPCommonActivity", "DRP failed to process command", e);
            }
        }

        /**
         * Adds (arg1 1) or removes a bookmark on the shown page; arg2 of 1 means the left page.
         * The lock drops further toggles until this one settles. In page mode the position is the
         * current index, minus one for the left page of a spread (index 7, left page, gives 6); in
         * text mode it is the article's first page.
         */
        private void handleBookmarkStateChanged(Message message) {
            if (DrpConstants.debugEnabled) {
                Log.d("DRPCommonActivity", " [DRP]        [Commands.BOOKMARKS_STATE_CHANGED_CMD] ");
            }
            Log.d("DRPCommonActivity", "BOOKMARK_STATE_CHANGED_CMD !mIsBookmarkLock = " + !bookmarkLock);
            if (!bookmarkLock) {
                bookmarkLock = true;
                boolean bookmark = message.arg1 == 1;
                Log.d("DRPCommonActivity", "BOOKMARK_STATE_CHANGED_CMD !isTextMode() = " + !isTextMode());
                int pagePosition;
                if (!isTextMode()) {
                    pagePosition = curPageIndex;
                    if (message.arg2 == 1 && getViewMode() == 2) {
                        pagePosition--;
                    }
                } else if (articles != null && articlesPager != null && articlesPager.getCurrentItem() >= 0
                        && articlesPager.getCurrentItem() < articles.size()) {
                    pagePosition = (Integer) ((Article) articles.get(articlesPager.getCurrentItem())).getPages().get(0);
                } else {
                    pagePosition = -1;
                }
                ArrayList list = pages;
                Log.d("DRPCommonActivity", "BOOKMARK_STATE_CHANGED_CMD mPages.size() = " + (list != null ? list.size() : 0)
                        + ", pagePosition = " + pagePosition);
                ArrayList currentPages = pages;
                if (currentPages != null && pagePosition >= 0 && pagePosition < currentPages.size()) {
                    Page2 page = (Page2) pages.get(pagePosition);
                    Log.d("DRPCommonActivity", "BOOKMARK_STATE_CHANGED_CMD !bookmark = " + !bookmark);
                    if (!bookmark) {
                        Log.d("DRPCommonActivity",
                                "BOOKMARK_STATE_CHANGED_CMD isCurrentPageBookmarked(page.getPageNumber()) = "
                                + isCurrentPageBookmarked(page.getPageNumber()));
                        // Removal: the first local entry with that offset is dropped, the store
                        // deletes by page number, and with synchronous updates 935 republishes the
                        // list. The tapped icon is hidden while the toolbar is hidden.
                        if (isCurrentPageBookmarked(page.getPageNumber())) {
                            Iterator iterator = bookmarks.iterator();
                            while (iterator.hasNext()) {
                                if (((BookmarkHandler.Bookmark) iterator.next()).getOffset() == pagePosition) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            getBookmarkStore().deleteBookmarks(page.getPageNumber(), productEan, sProfileId);
                            if (!getParameters().asyncBookmarksUpdate()) {
                                handler.obtainMessage(935, bookmarks).sendToTarget();
                            }
                            Log.d("DRPCommonActivity",
                                    "BOOKMARK_STATE_CHANGED_CMD !mSystemToolbar.isOpen() = " + !systemToolbar.isChromeVisible());
                            if (!systemToolbar.isChromeVisible()) {
                                if (message.arg2 == 1) {
                                    leftBookmark.hideIcon();
                                    return;
                                }
                                rightBookmark.hideIcon();
                            }
                            return;
                        }
                        // Nothing to remove, so the lock is released.
                        bookmarkLock = false;
                    } else {
                        Log.d("DRPCommonActivity",
                                "BOOKMARK_STATE_CHANGED_CMD !isCurrentPageBookmarked(page.getPageNumber()) = "
                                + !isCurrentPageBookmarked(page.getPageNumber()));
                        // Adding: a bookmark with the page index is appended and saved by page
                        // number; with synchronous updates 935 republishes the list, otherwise the
                        // lock stays set until a 935 message.
                        if (bookmarks != null && !isCurrentPageBookmarked(page.getPageNumber())) {
                            int productId = getProductId();
                            bookmarks.add(getBookmarkStore().createBookmark(pagePosition, productId, DeviceUtils.getModelName()));
                            BookmarkHandler manager = getBookmarkStore();
                            int pageNumber = page.getPageNumber();
                            manager.saveBookmark(pageNumber, bookDna, productEan, sProfileId, productId);
                            Log.d("DRPCommonActivity",
                                    "BOOKMARK_STATE_CHANGED_CMD !getParameters().asyncBookmarksUpdate() = "
                                    + !getParameters().asyncBookmarksUpdate());
                            if (!getParameters().asyncBookmarksUpdate()) {
                                handler.obtainMessage(935, bookmarks).sendToTarget();
                            }
                        } else {
                            bookmarkLock = false;
                        }
                    }
                } else {
                    bookmarkLock = false;
                }
            }
        }

        /**
         * Runs a toolbar action 300 ms after its click; the action is ignored if the toolbar
         * chrome has gone by then.
         */
        private void handleSystemBarAction(Message message) {
            boolean debug = DrpConstants.debugEnabled;
            if (debug) {
                Log.d("DRPCommonActivity", " [DRP]      [Commands.SYSTEM_BAR_BUTTON_ACTION_CMD] ");
            }
            if (!systemToolbar.isChromeVisible()) {
                return;
            }
            String action = (String) message.obj;
            if (action.equals("com.bn.nook.drpcommon.share_button.clicked")) {
                CommonLaunchUtils.shareProductQuote(DRPCommonActivity.this, product, AnalyticsUtils.ShareScreenType.READER);
                return;
            }
            // Settings open in another activity with this intent's extras. The current text mode
            // and article are saved so message 911 can reopen the article on return, and quick
            // read adds its article EAN and path.
            if (action.equals("com.bn.nook.drpcommon.settings_button.clicked")) {
                Intent intent = new Intent("com.bn.nook.reader.intent.action.readersettings");
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("need_launch_reader", true);
                restoreTextMode = textMode;
                restoreArticleIndex = articlesPager.getCurrentItem();
                if (inQuickReadMode) {
                    intent.putExtra("drp_quick_read_mode", true);
                    intent.putExtra("drp_qr_article_ean", quickReadArticleEan);
                    intent.putExtra("drp_qr_article_path", quickReadArticlePath);
                }
                startActivity(intent);
                return;
            }
            // Toggles the spread: closing waits for its animation to end and then shows the
            // toolbar with the footer sliding in, while opening collapses the footer 500 ms later.
            if (action.equals("com.bn.nook.drpcommon.vtoc_button.clicked")) {
                if (visualToc.isSpreadActive()) {
                    if (!visualToc.isAnimating()) {
                        closeVisualToc(false);
                        showToolbar(true);
                    }
                    return;
                }
                showVisualToc();
                new Handler(Looper.getMainLooper()).postDelayed(() -> collapseFooter(), 500L);
                return;
            }
            // Done closes the first thing open: the spread, the contents popup or the details
            // view, each followed by its refreshes. With none open, it toggles zoom according to
            // the check box.
            if (action.equals("com.bn.nook.drpcommon.done_button.clicked")) {
                if (visualToc.isSpreadActive()) {
                    toggleVisualToc();
                    handler.sendMessageDelayed(obtainMessage(211), 600L);
                    handler.sendMessageDelayed(obtainMessage(944), 600L);
                    return;
                }
                if (navigationPanel.isPopupShowing()) {
                    navigationPanel.dismiss();
                    systemToolbar.tryHide(false);
                    handler.sendMessageDelayed(obtainMessage(943), 600L);
                    handler.sendMessageDelayed(obtainMessage(944), 600L);
                    return;
                }
                if (hotSpotController.hideDetailsView()) {
                    systemToolbar.tryHide(false);
                    return;
                }
                systemToolbar.tryHide(false);
                hidePopups();
                if (!zoomViewButton.isChecked()) {
                    enterZoomView();
                    return;
                }
                exitZoomView();
                return;
            }
            // Toggles the contents popup: opening closes the spread, mini product page and footer,
            // shows bookmarks beside the popup and closes the text contents dialog first.
            if (action.equals("com.bn.nook.drpcommon.toc_button.clicked")) {
                if (debug) {
                    Log.d("DRPCommonActivity", " [DRP]      [ToolbarController.SYSTEM_BAR_BUTTON_TOC_CLICKED] ");
                }
                if (navigationPanel != null) {
                    if (debug) {
                        Log.d("DRPCommonActivity",
                                " [DRP]      [ToolbarController.SYSTEM_BAR_BUTTON_TOC_CLICKED] isNavbarShown() = "
                                + navigationPanel.isPopupShowing());
                    }
                    if (!navigationPanel.isPopupShowing()) {
                        visualToc.hide();
                        hideMiniPdp();
                        footer.hide();
                        onFooterOpened();
                        hideAllControls(false);
                        navigationPanel.dismissToc();
                        navigationPanel.showContentsPopup();
                        return;
                    }
                    navigationPanel.dismiss();
                    showToolbar(true);
                }
                return;
            }
            // Toggles the text contents dialog, hiding the action bar first.
            if (action.equals("com.bn.nook.drpcommon.text_button.clicked")) {
                if (navigationPanel != null) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                    if (!navigationPanel.isTocShowing()) {
                        navigationPanel.showTocDialog();
                        return;
                    }
                    navigationPanel.dismissToc();
                }
                return;
            }
            // Back in the spread closes it; hot spots and controls return 600 ms later.
            if (action.equals("com.bn.nook.drpcommon.back_button.clicked")) {
                closeVisualToc();
                handler.sendMessageDelayed(obtainMessage(943), 600L);
                handler.sendMessageDelayed(obtainMessage(944), 600L);
                return;
            }
            // Product details open for the article EAN in quick read, otherwise for the product
            // when its EAN is known.
            if (action.equals("com.bn.nook.drpcommon.info_button.clicked")) {
                AnalyticsManager.getInstance().contentConsumedData.incrementInfoCount();
                AnalyticsManager.getInstance().pdpData.mShopSection = "EB";
                if (inQuickReadMode) {
                    CommonLaunchUtils.openProductDetails(DRPCommonActivity.this, quickReadArticleEan, (String) null);
                    return;
                }
                String ean = productEan;
                if (ean != null) {
                    LaunchUtils.openProductDetailsSimple(DRPCommonActivity.this, ean);
                }
                return;
            }
            // Webview navigation applies only while a details view exists.
            if (action.equals("com.bn.nook.drpcommon.webview_back_button.clicked")) {
                if (hotSpotController.hasDetailsView()) {
                    hotSpotController.getDetailsView().goBack();
                }
                return;
            }
            if (action.equals("com.bn.nook.drpcommon.webview_forward_button.clicked")) {
                if (hotSpotController.hasDetailsView()) {
                    hotSpotController.getDetailsView().goForward();
                }
                return;
            }
            if (action.equals("com.bn.nook.drpcommon.webview_reload_button.clicked") && hotSpotController.hasDetailsView()) {
                hotSpotController.getDetailsView().reloadPage();
            }
        }
    }
}
