/*
 * Serves a reader activity for books whose pages are stored as images, acting as one shared engine
 * that stays alive between activities. attachActivity must run first: it opens the content through
 * ContentReader and queues a DeviceInfo fetch task. That task's messages, handled by
 * handleMessage2, deliver the article list, the table of contents and finally the page list, which
 * builds the static PageImageCache and wakes any renderPage call blocked on lock. Navigation
 * methods move currentIndex, then updateBitmaps picks the page or spread and queues prefetches,
 * and renderPage scales cached RGB_565 pixel buffers into Bitmaps. Taps on a page turn its article
 * links into opening one article in the pager frame or showing a list of articles to choose from.
 */
package com.bn.nook.reader.util;

import app.reader.DisplayUtil;
import readerlib.GestureState;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import article.ArticleAdapter;
import article.ArticlePagerAdapter;
import article.PageImageCache;
import article.SpreadAdapter;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.addons.scrub.AddOnScrubber;
import com.bn.nook.reader.ui.ArticleView;
import com.bn.nook.reader.ui.HotSpotFrame;
import com.bn.nook.reader.ui.SelectArticleView;
import com.bn.nook.reader.ui.ToolbarManager;
import com.bn.nook.reader.ui.VisualToC;
import com.bn.nook.util.ErrorInfo;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import reader.content.Article;
import reader.content.MetaFields;
import reader.content.Page2;
import reader.content.Page2.ImageRef;
import reader.content.PageBitmap;
import reader.theme.ReaderCommonUIUtils;
import drp.content.ContentReader;
import drp.content.DrpConstants;
import drp.content.DrpConstants.DefaultSettings;
import app.adept.epub.TextDirection;
import app.reader.content.ArticleButton;
import app.reader.content.HotSpotsController;
import pool.CurlImageFetchTask;
import pool.DeviceInfo;
import pool.FetchTask;
import pool.TaskManager;
import app.reader.ReadingProgress;
import app.reader.TableOfContents;
import app.resources5.AnimResources;
import app.resources3.BoolResources;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;
import app.support.BitmapRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DrpReaderEngine extends ReaderEngineBase {
    /**
     * Static page cache shared by every use of the engine; it stays null until the page-list
     * message arrives, renderPage blocks while it is null, and attachActivity resets and drops it
     * when a different book path is attached.
     */
    private static PageImageCache mImageProvider = null;
    private ReaderActivity mActivity;
    private VisualToC mTocView;
    private PageBitmap mLeftPage;
    private PageBitmap mRightPage;
    private Handler mHandler;
    private TaskManager mTaskRunner;
    /**
     * Raw list of Page2 objects. openContent replaces it with an empty list for a new book, and
     * the page-list message swaps it under lock.
     */
    protected ArrayList mPageList;
    private SelectArticleView mSelectArticleView;
    protected TextDirection mDirection = TextDirection.leftToRight;
    private Animation mFadeInAnimation;
    private ViewPager mArticlePager;
    private FrameLayout mPageFrame;
    /**
     * Monitor used by renderPage to wait for the page cache and by the page-list handler to wake
     * it.
     */
    private final Object lock = new Object();
    /**
     * Set by renderPage just before it waits, so the page-list handler calls notify only when a
     * renderer is actually blocked.
     */
    private boolean waiting = false;
    /**
     * When 1, the spread helpers return plain page indices; any other value uses the two-page
     * spread mapping.
     */
    private int mPageMode = 1;
    private ToolbarManager mArticleHelper = null;
    private int mPendingIndex = 0;
    private boolean hasDrpKeycard = true;
    private int mDisplayMode = 1;
    private boolean overlayVisible = false;
    private MetaFields mBookInfo;
    private String mDataPath;
    private boolean mInitialized;
    private boolean mPreviewMode = false;
    /**
     * Zero-based index of the page being read; it starts at 0 and is saved per book path in
     * savedPages.
     */
    private int currentIndex;
    /**
     * Maps a book's data path to its last currentIndex, so switching back to a book restores its
     * position.
     */
    protected HashMap savedPages = new HashMap();
    private static DrpReaderEngine sInstance = null;
    /**
     * Both indices are derived by updateBitmaps from currentIndex and the page mode; they are not
     * set anywhere else.
     */
    private int leftIndex;
    private int rightIndex;
    private NetworkMonitor statusHelper;
    private ArticleButton chromeController;
    protected ArrayList tocEntries;

    protected boolean pendingRefresh;
    /**
     * Ratio of the caller's bitmap width to the stored page width, written on each renderPage call
     * that receives a bitmap.
     */
    private float scaleFactor;
    /**
     * Size of the last bitmap produced by renderPage, reported by getRenderedWidth/Height and
     * getPageWidth/Height.
     */
    private int renderedWidth;
    private int renderedHeight;
    
    private Animation fadeOutAnimation;
    /**
     * True from the start of the fade-out until its end listener runs; resumeReading checks it so
     * a frame that is already fading is not faded again.
     */
    private boolean fadingOut;
    private HotSpotFrame hotSpotFrame;
    private HotSpotsController overlayHelper;
    /** Whether the page view takes gestures; the contents panel turns it on before it jumps to a chapter. */
    public final GestureState gestureState = new GestureState();

    /**
     * Maps a page index to the right-hand index of its spread. In spread mode, even indices stay
     * as they are and odd ones move up one, so 3 gives 4 and 4 gives 4.
     */
    private int toSpreadIndex(int pageIndex) {
        if (1 == mPageMode) {
            return pageIndex;
        }
        int diff = pageIndex % 2;
        // Java's remainder keeps the sign of the dividend, so -1 % 2 is -1; adding 2 makes diff 1,
        // and -1 then maps to 0.
        if (pageIndex < 0) {
            diff += 2;
        }
        // For forced right-to-left books with an odd page count, spreads start on even indices
        // instead: 3 gives (2)+1 = 3 and 4 gives 5, so the spreads are (2,3) and (4,5).
        if (DefaultSettings.forceRtl && getDirection() != TextDirection.leftToRight && mImageProvider.getPageCount() % 2 == 1) {
            return (pageIndex - diff) + 1;
        }
        return pageIndex + diff;
    }

    /**
     * Tells any add-on manager that reading state changed (event code 7); it is called on pager
     * scrolls, page taps and when an article is closed.
     */
    private void notifyReaderEvent() {
        if (mActivity.getAddOnManager() != null) {
            mActivity.getAddOnManager().sendEvent(7);
        }
    }

    /**
     * Sets up everything a book needs, in order: UI handler, data path, helper objects, views, a
     * fresh task runner, the ContentReader open, and then the DeviceInfo task whose results arrive
     * in handleMessage2. Helpers guarded by null checks are built only once per engine, while the
     * ArticleButton and TaskManager are rebuilt on every call.
     */
    private void openContent(boolean createNew) {
        EpdUtils.isEnabled();
        mHandler = mActivity.getUiHandler();
        mDataPath = mActivity.getIntent().getDataString();
        // The hot-spot controller exists only when feature 41 is present, and every overlay method
        // touches it only behind the same feature check.
        if (NookApplication.hasFeature(41) && overlayHelper == null) {
            overlayHelper = new HotSpotsController(mActivity);
        }
        chromeController = new ArticleButton(mActivity);
        chromeController.setHandler(mHandler);
        if (statusHelper == null) {
            statusHelper = new NetworkMonitor(mActivity);
        }
        if (mArticleHelper == null) {
            mArticleHelper = new ToolbarManager(mActivity, mHandler);
        }
        mTocView = mActivity.findViewById(ResourceIds.visual_toc);
        mPageFrame = mActivity.findViewById(ResourceIds.article_frame);

        mTaskRunner = new TaskManager(mActivity.getApplication());
        // With createNew false, the page list from the earlier attach of the same book is kept.
        if (createNew) {
            mPageList = new ArrayList();
        }
        
        mBookInfo = new MetaFields();
        
        String dataString = mActivity.getIntent().getDataString();
        if (dataString != null && dataString.startsWith("file:///")) {
            String dataStr = dataString.replace("file:///", "/");
            dataString = dataStr;
        }
        Log.d("DrpReaderEngine", "path = " + dataString);
        ContentReader.OpenStatus status = null;
        try {
            // When open throws IOException, status stays null, so the check below still reports
            // the failure, as "ContentReader.open()=null".
            status = ContentReader.getInstance().open(dataString, toReadablePath(dataString), mActivity);
            if (status == ContentReader.OpenStatus.SUCCESS) {
                mDirection = ContentReader.getInstance().getReadingDirection();
                ReadingProgress.getInstance().setPageDirection(mDirection);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The error dialog is posted to mHandler so it runs on that handler's thread; the fetch
        // task below is still queued even after a failed open.
        if (status != ContentReader.OpenStatus.SUCCESS) {
            final ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setMessage("ContentReader.open()=" + status);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DrpReaderEngine.this.showOpenError(errorInfo);
                }
            });
        }
        FetchTask task = new DeviceInfo(dataString, mActivity, mDirection);
        // Routes every message from the DeviceInfo task into handleMessage2.
        task.setHandler(new ListenerHandler(msg -> DrpReaderEngine.this.handleMessage2(msg)));
        mTaskRunner.cancelTasks();
        // The runner is started before the first task is queued on it.
        mTaskRunner.startTasks();
        submitTask(task);
        // Set even when open failed, so isClosed reports false once any open has been tried.
        mInitialized = true;
    }

    /**
     * Animations are loaded again on each attach because they are bound to the current activity;
     * the fade-out hides the page frame when it ends.
     */
    private void initAnimations() {
        fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, AnimResources.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                DrpReaderEngine.this.mPageFrame.setVisibility(View.GONE);
                DrpReaderEngine.this.fadingOut = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        mFadeInAnimation = AnimationUtils.loadAnimation(mActivity, AnimResources.fade_in);
    }

    /**
     * Does nothing when the layout has no article pager; otherwise each scroll callback forwards a
     * reader event to add-ons.
     */
    private void initPager() {
        mArticlePager = mActivity.findViewById(ResourceIds.articles_pager);
        if (mArticlePager == null) {
            return;
        }
        mArticlePager.setPageMargin(0);
        mArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DrpReaderEngine.this.notifyReaderEvent();
            }
            
            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * The page-mode label is bound and refreshed only when the reader_pagination boolean resource
     * is true.
     */
    private void initToolbar() {
        chromeController.bindContainer(mActivity.findViewById(ResourceIds.mode_btn));
        if (mActivity.getResources().getBoolean(BoolResources.reader_pagination)) {
            chromeController.bindLabel(mActivity.findViewById(ResourceIds.page_mode_btn));
            chromeController.update();
        }
    }

    private void initSelectView() {
        mSelectArticleView = mActivity.findViewById(ResourceIds.select_article_view);
        if (mSelectArticleView != null) {
            mSelectArticleView.setHandler(mHandler);
        }
    }

    private void showOpenError(ErrorInfo errorInfo) {
        mActivity.showOpenBookError(mActivity.getString(StringResources2.unable_to_open_book), errorInfo);
    }

    /**
     * Handles the three results of the DeviceInfo task: 932 carries the article list, 938 the
     * table of contents, and 936 the page list.
     */
    private void handleMessage2(Message msg) {
        Log.d("DrpReaderEngine", "msg = " + msg + " obj = " + msg.obj + " what = " + msg.what);
        switch (msg.what) {
        case 932:
            Log.d("DrpReaderEngine", " [DRP]        [Commands.SET_ARTICLES_CMD] ");
            // The article list feeds both the swipe pager and the article selection view, and its
            // positions are the indices later passed to openArticleAt.
            tocEntries = (ArrayList) msg.obj;
            mArticlePager.setAdapter(new ArticlePagerAdapter((ArticleAdapter) createArticleAdapter(mDataPath, tocEntries, true, mActivity.getOrientation())));
            mSelectArticleView.setArticles(tocEntries);
            // With no articles, the article button is hidden.
            if (tocEntries.size() <= 0) {
                chromeController.hideButton();
                break;
            }
            break;
        case 938:
            if (DrpConstants.debugEnabled) {
                Log.d("DrpReaderEngine", " [DRP]        [Commands.SET_TOC_CMD] ");
            }
            setEngine((TableOfContents) msg.obj);
            break;
        case 936:
            // Held while swapping the list and creating the cache, so a renderPage thread waiting
            // on lock sees both together once notify wakes it.
            synchronized (lock) {
                mPageList = (ArrayList) msg.obj;
                ReadingProgress.getInstance().setTotalPageCount(mPageList.size());
                // If the page being read has no article links, the overlay flag is cleared and the
                // button set to its plain state. The size check keeps a saved index past the end
                // of a shorter list from being read.
                if (-1 != currentIndex) {
                    if (currentIndex < mPageList.size() && ((Page2) mPageList.get(currentIndex)).getArticles().size() == 0) {
                        overlayVisible = false;
                        chromeController.configureArticleButton(false, false);
                    }
                }
                mImageProvider = new PageImageCache(mPageList);
                if (waiting) {
                    lock.notify();
                    Log.d("DrpReaderEngine", "lock notify");
                    waiting = false;
                }
            }
            // Reads tocEntries, so the article message must have been handled before the page-list
            // message.
            chromeController.setEnabled(tocEntries.size() > 0);
            mActivity.onDocumentReady();
            mActivity.setPageReady(true);
            break;
        }
    }

    private BaseAdapter createArticleAdapter(String bookPath, ArrayList articles, boolean landscape, int orientation) {
        return new ArticleAdapter(mActivity, bookPath, articles, landscape, orientation, false);
    }

    /**
     * Shows the article frame with the fade-in animation and clears the activity's pending
     * article-intro flag when it is set.
     */
    private void showPageFrame() {
        mPageFrame.setVisibility(View.VISIBLE);
        mPageFrame.startAnimation(mFadeInAnimation);
        if (mActivity.isArticleIntroPending()) {
            mActivity.setArticleIntroPending(false);
            mArticlePager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    @SuppressWarnings("unused")
                    ArticleView articleView = (ArticleView) DrpReaderEngine.this.mArticlePager.findViewWithTag(DrpReaderEngine.this.mArticlePager.getCurrentItem());
                }
            }, 300);
        }
    }

    /**
     * Lazily creates the single engine; the private constructor leaves all setup to
     * attachActivity.
     */
    public static DrpReaderEngine getInstance() {
        if (null == sInstance) {
            sInstance = new DrpReaderEngine();
        }
        return sInstance;
    }

    private DrpReaderEngine() {
    }

    public boolean isPaginated() {
        return true;
    }

    /**
     * Callback target of prefetch tasks: with first true the fetched PageBitmap is stored in
     * mLeftPage, otherwise in mRightPage.
     */
    private void storeFrame(boolean first, Message msg) {
        if (first) {
            this.mLeftPage = (PageBitmap) msg.obj;
        } else {
            this.mRightPage = (PageBitmap) msg.obj;
        }
    }

    // Right-to-left books are padded with blank pages to whole spreads and laid out from the last spread back.
    private List<Page2> buildSpreadList(int orientation) {
        List<Page2> pageList = getPageList();
        List<Page2> realPageList = getPageList();
        TextDirection direction = ContentReader.getInstance().getReadingDirection();
        int size = pageList.size();
        List<Page2> spreadList;
        
        if (direction == TextDirection.rightToLeft) {
            // Spreads hold 4 pages when orientation is 1 and 6 otherwise.
            int spreadSize = (orientation == 1 ? 2 : 3) * 2;
            List<Page2> paddedPageList;
            int pageCount;
            int paddingCount;
            // Example for an even count, with 10 pages and orientation 1: pageCount is 12, padding
            // is (4 - 12 % 4) % 4 = 0, and the list becomes blank, the 10 pages, blank.
            if (size % 2 == 0) {
                pageCount = size + 2;
                paddingCount = (spreadSize - pageCount % spreadSize) % spreadSize;
                paddedPageList = new ArrayList<>(pageCount + paddingCount);
                for (int i = 0; i < paddingCount; i++) {
                    paddedPageList.add(new Page2());
                }
                paddedPageList.add(new Page2());
                paddedPageList.addAll(realPageList);
                paddedPageList.add(new Page2());
            } else {
                // Example for an odd count, with 9 pages and forceRtl off: padding is (4 - 9 % 4)
                // % 4 = 3, giving 3 leading blanks and then the 9 pages, 12 in all.
                pageCount = size + (DefaultSettings.forceRtl ? 1 : 0);
                paddingCount = (spreadSize - pageCount % spreadSize) % spreadSize;
                paddedPageList = new ArrayList<>(pageCount + paddingCount);
                for (int i = 0; i < paddingCount; i++) {
                    paddedPageList.add(new Page2());
                }
                paddedPageList.addAll(realPageList);
                if (DefaultSettings.forceRtl) {
                    paddedPageList.add(new Page2());
                }
            }
            spreadList = new ArrayList<>(paddedPageList.size());
            // Chunks are copied from the end backwards. For 12 padded pages in groups of 4,
            // startIndex runs 8, 4, 0, so items 8 to 11 come first, then 4 to 7, then 0 to 3.
            int spreadCount = (int) Math.ceil((float) paddedPageList.size() / spreadSize);
            int startIndex = paddedPageList.size() - spreadSize;
            for (int i = 0; i < spreadCount; i++) {
                for (int j = 0; j < spreadSize; j++) {
                    if (startIndex + j >= 0) {
                        spreadList.add(paddedPageList.get(startIndex + j));
                    }
                }
                startIndex -= spreadSize;
            }
        } else if (size % 2 == 0) {
            spreadList = new ArrayList<>(size + 2);
            spreadList.addAll(realPageList);
        } else {
            spreadList = new ArrayList<>(size + 1);
            spreadList.addAll(realPageList);
        }
        return spreadList;
    }

    /**
     * Queues an asynchronous image fetch from the shared cache, and its result lands in
     * storeFrame. Negative indices are ignored, but the upper bound is left to the caller, and the
     * cache must already exist because it is read for logging.
     */
    private void loadPageOnFly(int index, final boolean current, boolean reverse) {
        Log.d("DrpReaderEngine", "loadOnFly mImageProvider.getPageCount() = " + mImageProvider.getPageCount() + " idx = " + index);
        if (index < 0) {
            return;
        }
        Log.d("DrpReaderEngine", "loadOnFly run");
        FetchTask task = new CurlImageFetchTask(index, reverse, mImageProvider);
        task.setHandler(new ListenerHandler(msg -> DrpReaderEngine.this.storeFrame(current, msg)));
        submitTask(task);
    }

    private void refreshTextIndicator() {
        checkForTextIndicator(this.currentIndex);
    }

    /**
     * The spread adapter is built only on the first call, from the padded spread list; later calls
     * just reopen the spread view for the current orientation.
     */
    private void refreshTocView() {
        chromeController.hideIfInactive();
        if (mTocView.getAdapter() == null) {
            List<Page2> spreadList = getArticleList();
            mTocView.setAdapter(new SpreadAdapter(mActivity, spreadList, getDirection(), isRotationAllowed()));
            mTocView.reinitialize(spreadList, mHandler, mActivity.getOrientation());
        }
        mTocView.openSpreadView(mActivity.getOrientation());
    }

    private List<Page2> getArticleList() {
        return buildSpreadList(mActivity.getOrientation());
    }

    /**
     * Recomputes the displayed indices and queues neighbour prefetches; it does nothing until the
     * cache has pages. Single mode with currentIndex 4: rightIndex 5 and leftIndex 4, so mLeftPage
     * gets page 5, mRightPage gets page 4, and page 6 is prefetched if it exists.
     */
    private void updateBitmaps() {
        if (mImageProvider != null && mImageProvider.hasPages()) {
            PageBitmap currentRightImage;
            PageBitmap currentLeftImage;
            if (1 == mPageMode) {
                this.rightIndex = this.currentIndex + 1;
                this.leftIndex = this.currentIndex;
                mLeftPage = mImageProvider.getPage(rightIndex, true);
                if (rightIndex + 1 < mImageProvider.getPageCount()) {
                    loadPageOnFly(rightIndex + 1, true, false);
                }
                if (leftIndex >= 0) {
                    mRightPage = mImageProvider.getPage(leftIndex, true);
                }
            } else {
                // Spread mode with currentIndex 3 in a left-to-right book: rightIndex is
                // toSpreadIndex(3) = 4 and leftIndex is toPreviousSpreadIndex(3) = 3. With
                // currentIndex 0, leftIndex becomes -1 and the blank page fills that side.
                this.rightIndex = toSpreadIndex(this.currentIndex);
                this.leftIndex = toPreviousSpreadIndex(this.currentIndex);
                // An index equal to the page count means the spread runs one past the last page,
                // so a blank page stands in for it.
                if (this.rightIndex == mImageProvider.getPageCount()) {
                    currentRightImage = mImageProvider.getBlankPage();
                } else {
                    currentRightImage = mImageProvider.getPage(this.rightIndex, true);
                }
                if (currentRightImage != null) {
                    mLeftPage = currentRightImage;
                    loadPageOnFly(this.rightIndex + 1, true, false);
                }
                if (this.leftIndex < 0) {
                    currentLeftImage = mImageProvider.getBlankPage();
                    loadPageOnFly(this.leftIndex - 2, false, false);
                } else {
                    currentLeftImage = mImageProvider.getPage(this.leftIndex, true);
                }
                if (currentLeftImage != null) {
                    mRightPage = currentLeftImage;
                    loadPageOnFly(this.leftIndex - 1, false, false);
                }
            }
            Log.d("DrpReaderEngine", "updateBitmap mCurrentIndex = " + this.currentIndex + " mCurrentLeftIndex = " + this.leftIndex + " mCurrentRightIndex = " + this.rightIndex);
        }
    }

    /**
     * Gives the left-hand index of the spread, which is one less than toSpreadIndex in the normal
     * case: 3 and 4 both give 3. In the forced right-to-left odd-count case, 3 gives 2 and 4 gives
     * 4.
     */
    private int toPreviousSpreadIndex(int pageIndex) {
        if (1 == mPageMode) {
            return pageIndex - 1;
        }
        int diff = pageIndex % 2;
        if (pageIndex < 0) {
            diff += 2;
        }
        if (DefaultSettings.forceRtl && getDirection() != TextDirection.leftToRight && mImageProvider.getPageCount() % 2 == 1) {
            return pageIndex - diff;
        }
        return (pageIndex + diff) - 1;
    }

    public Bitmap getPreviousPage(int width, int height, Bitmap bitmap) {
        Log.d("DrpReaderEngine", "getPreviousPage");
        return renderPage(this.currentIndex - 1, width, height, bitmap);
    }

    /**
     * True while another page follows, for example false at index 9 of a 10-page list.
     */
    public boolean hasNextPage() {
        if (this.currentIndex + 1 <= this.mPageList.size() - 1) {
            return true;
        }
        return false;
    }

    public boolean hasPreviousPage() {
        if (this.currentIndex - 1 >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Rotation is blocked only when page-number settings are on, metadata field 5 is "landscape",
     * and getOrientationLock returns 1.
     */
    public boolean isRotationAllowed() {
        boolean canRotate = true;
        if (DefaultSettings.showPageNumbers && this.mBookInfo != null && this.mBookInfo.values != null) {
            String rotation = this.mBookInfo.values[5];
            if (rotation != null && rotation.equals("landscape") && getOrientationLock() == 1) {
                canRotate = false;
            }
        }
        return canRotate;
    }

    public void notifyLayoutChanged() {
        if (this.mActivity.getAddOnManager() != null) {
            this.mActivity.getAddOnManager().sendEvent(11);
        }
    }

    public TextDirection getDirection() {
        return this.mDirection;
    }

    /**
     * Derived from metadata field 6: "none" gives 1 and "both" gives 2. "portrait" or "landscape"
     * gives 2 when it matches the current orientation and 1 otherwise. Null, "auto", unknown
     * values or missing metadata fall back to 1 in portrait and 2 in landscape.
     */
    public int getOrientationLock() {
        if (DefaultSettings.showPageNumbers && this.mBookInfo != null && this.mBookInfo.values != null) {
            String lockSetting = this.mBookInfo.values[6];
            if (!(lockSetting == null || lockSetting.equals("auto"))) {
                if (this.mBookInfo.values[6].equals("none")) {
                    return 1;
                }
                if (this.mBookInfo.values[6].equals("both")) {
                    return 2;
                }
                if (this.mActivity.isPortrait()) {
                    if (this.mBookInfo.values[6].equals("portrait")) {
                        return 2;
                    }
                    if (this.mBookInfo.values[6].equals("landscape")) {
                        return 1;
                    }
                } else if (this.mBookInfo.values[6].equals("portrait")) {
                    return 1;
                } else {
                    if (this.mBookInfo.values[6].equals("landscape")) {
                        return 2;
                    }
                }
            }
        }
        return this.mActivity.isPortrait() ? 1 : 2;
    }

    public void closeContentReader() {
        Log.d("DrpReaderEngine", "close DRP content reader!");
        ContentReader.getInstance().close();
    }

    /**
     * Renders into the request's bitmap by type: 0 is the previous page, 1 the current and 2 the
     * next, while any other type does nothing. The request's bitmap is replaced only when
     * renderPage returned a different object.
     */
    public void renderToBitmap(BitWrapper request, int width, int height) {
        BitmapRef acquiredRef = null;
        try {
            BitmapRef bitmapRef = request.getBitmapRef();
            Bitmap bitmap = bitmapRef.acquire("DrpReaderEngine.renderToBitmap");
            // Recorded only after acquire returns, so the finally block releases the reference
            // only if it was actually acquired.
            acquiredRef = bitmapRef;
            int pageType = request.getType();
            if (pageType == 0) {
                Bitmap rendered = getPreviousPage(width, height, bitmap);
                if (rendered != bitmap) {
                    request.setBitmap(rendered);
                }
            } else if (pageType == 1) {
                Bitmap rendered = getCurrentPage(width, height, bitmap);
                if (rendered != bitmap) {
                    request.setBitmap(rendered);
                }
            } else if (pageType == 2) {
                Bitmap rendered = getNextPage(width, height, bitmap);
                if (rendered != bitmap) {
                    request.setBitmap(rendered);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DrpReaderEngine", "getPage failed");
        } finally {
            if (acquiredRef != null) {
                acquiredRef.release("DrpReaderEngine.renderToBitmap");
            }
        }
    }

    public Bitmap getNextPage(int width, int height, Bitmap bitmap) {
        Log.d("DrpReaderEngine", "getNextPage");
        return renderPage(this.currentIndex + 1, width, height, bitmap);
    }

    public int getRenderedWidth() {
        return this.renderedWidth;
    }

    /**
     * Converts the cached pixel buffer of pageIndex into a Bitmap scaled to the caller's width;
     * the width and height arguments are not used. When there is no buffer it returns the passed
     * bitmap unchanged, which renderToBitmap treats as nothing to replace.
     */
    public Bitmap renderPage(int pageIndex, int width, int height, Bitmap bitmap) {
        // Block until the page list has been delivered and the image cache exists.
        if (mImageProvider == null) {
            synchronized (lock) {
                try {
                    while (mImageProvider == null) {
                        this.waiting = true;
                        Log.d("DrpReaderEngine", "lock wait");
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("DrpReaderEngine", "lock failed");
                }
            }
        }
        PageBitmap pageBitmapData = mImageProvider.getPage(pageIndex, true);
        byte[] data = null;
        if (!(pageBitmapData == null || pageBitmapData.buffer == null)) {
            data = pageBitmapData.buffer.array();
        }
        if (pageBitmapData != null) {
            Log.d("DrpReaderEngine", "getPage: bitmap = " + bitmap + ", index = " + pageIndex + ", data = " + pageBitmapData);
        }
        Log.d("DrpReaderEngine", " thread = " + Process.myTid());
        if (data == null) {
            return bitmap;
        }
        // Example: a 600x800 page rendered into a bitmap 300 wide gives scaleFactor 0.5 and an
        // output of 300x400, keeping the aspect ratio. With a null bitmap the page keeps its
        // stored size.
        int width_scaledown = pageBitmapData.width;
        int height_scaledown = pageBitmapData.height;
        if (bitmap != null) {
            this.scaleFactor = ((float) bitmap.getWidth()) / ((float) pageBitmapData.width);
            width_scaledown = bitmap.getWidth();
            height_scaledown = (int) (((float) pageBitmapData.height) * this.scaleFactor);
        }
        this.renderedWidth = width_scaledown;
        this.renderedHeight = height_scaledown;
        // The buffer is read as RGB_565 pixels at the page's stored size before scaling.
        Bitmap bmp = Bitmap.createBitmap(pageBitmapData.width, pageBitmapData.height, Bitmap.Config.RGB_565);
        bmp.copyPixelsFromBuffer(pageBitmapData.buffer);
        // With filter false the scaling uses no bilinear smoothing.
        Bitmap bitmapFinal = Bitmap.createScaledBitmap(bmp, width_scaledown, height_scaledown, false);
        bmp.recycle();
        // Drops this PageBitmap's buffer after one use, so rendering the same object again finds
        // no data and returns the passed bitmap.
        pageBitmapData.buffer = null;
        System.gc();
        return bitmapFinal;
    }

    public int getRenderedHeight() {
        return this.renderedHeight;
    }

    public void notifyLayoutChangedOverlay() {
        if (NookApplication.hasFeature(41)) {
            this.overlayHelper.rescaleOverlays(false);
        }
    }

    /**
     * Needs the hot-spot controller, which openContent creates only when feature 41 is present;
     * the frame is also sized to the full screen.
     */
    public void attachHotSpots(Handler handler, HotSpotFrame hotSpots, ViewGroup adjustForTouchView) {
        this.hotSpotFrame = hotSpots;
        this.overlayHelper.attach(handler, hotSpots, adjustForTouchView);
        setupHotSpotFrameSize(hotSpots);
    }

    public boolean isOverlayVisible() {
        return this.overlayVisible;
    }

    /**
     * Binds the engine to a new activity and reopens content. The first attach (no earlier path)
     * and a changed path count as a new book; the same path keeps the earlier page list. On a
     * change, the old position is saved under the old path and the new book's saved position (or
     * 0) is restored.
     */
    public void attachActivity(ReaderActivity activity) {
        this.mActivity = activity;
        boolean bIsNewBook = true;
        String dataPath = activity.getIntent().getDataString();
        if (this.mDataPath != null && !dataPath.equals(this.mDataPath)) {
            if (mImageProvider != null) {
                mImageProvider.reset();
                mImageProvider = null;
            }
            this.savedPages.put(this.mDataPath, this.currentIndex);
            if (this.savedPages.containsKey(dataPath)) {
                this.currentIndex = (Integer) this.savedPages.get(dataPath);
            } else {
                this.currentIndex = 0;
            }
        } else if (this.mDataPath != null) {
            bIsNewBook = false;
        }
        // openContent must run before the init steps because they use the handler, ArticleButton
        // and views it sets up.
        openContent(bIsNewBook);
        initAnimations();
        initPager();
        initSelectView();
        initToolbar();
    }

    /**
     * Closes an open article and sends the reader back to the article's page. If the frame is
     * visible and not already fading, or the overlay flag is set, the frame fades out (or hides at
     * once when force is true), pending 949 messages are removed, and message 14 carries the
     * target page number in arg1.
     */
    public void resumeReading(boolean force) {
        this.pendingRefresh = false;
        this.mActivity.isTwoPageMode();
        if ((mPageFrame.getVisibility() == View.VISIBLE && !fadingOut) || isOverlayVisible()) {
            overlayVisible = false;
            chromeController.configureArticleButton(false, false);
            if (!force) {
                this.fadingOut = true;
                this.mPageFrame.startAnimation(this.fadeOutAnimation);
            } else {
                mPageFrame.setVisibility(View.GONE);
            }
            notifyReaderEvent();
            this.mHandler.removeMessages(949);
            if (tocEntries != null && tocEntries.size() > 0) {
                Article bookInfo;
                if (mArticlePager != null) {
                    String refname;
                    if (EpdUtils.isEnabled()) {
                        String startUrl = ReaderActivity.getSettings().getScreenStartLocation();
                        // Takes the text after the first "/" up to and including "xml":
                        // "OEBPS/art3.xml#x" gives "art3.xml", which is then matched against each
                        // article's getAuthor value.
                        refname = startUrl.substring(startUrl.indexOf("/") + 1, (startUrl.indexOf("xml") + 3));
                        Iterator<Article> tocIter = tocEntries.iterator();
                        while (tocIter.hasNext()) {
                            bookInfo = tocIter.next();
                            if (bookInfo.getAuthor().equals(refname)) {
                                Log.d("DrpReaderEngine", "title = " + bookInfo.getTitle() + " path = " + refname + " ref = " + bookInfo.getAuthor() + " pagenum = " + String.valueOf(bookInfo.getPageNumbers().get(0)));
                                this.mActivity.getReaderHandler().obtainMessage(14, ((Integer) bookInfo.getPageNumbers().get(0)).intValue(), 0).sendToTarget();//pagenum
                                break;
                            }
                        }
                    } else {
                        // Without EPD, the pager's current position indexes tocEntries directly,
                        // and the first listed page number is the target.
                        bookInfo = (Article) tocEntries.get(mArticlePager.getCurrentItem());
                        if (bookInfo.getPageNumbers() != null && bookInfo.getPageNumbers().size() > 0) {
                            this.mActivity.getReaderHandler().obtainMessage(14, ((Integer) bookInfo.getPageNumbers().get(0)).intValue(), 0).sendToTarget();//pagenum
                        }
                    }
                }
            }
        }
        if (this.mPreviewMode) {
            this.mPreviewMode = false;
        }
        if (EpdUtils.isEnabled()) {
            AddOnScrubber scrubber = (AddOnScrubber) this.mActivity.getScrubber();
            if (scrubber != null) {
                // Takes the page count; the scrubber range ends at the last page index (count - 1).
                scrubber.setScrubberMax(getCurrentPage());
            }
        }
    }


    public void startOverlay() {
        if (NookApplication.hasFeature(41)) {
            this.overlayHelper.loadHotSpots();
        }
    }

    public void pauseOverlay() {
        if (NookApplication.hasFeature(41)) {
            this.overlayHelper.clearHotSpots();
        }
    }

    public void refreshOverlays() {
        updateOverlays(true);
    }

    /**
     * Sizes the hot-spot frame to the full screen; its layout params must be MarginLayoutParams
     * for the cast.
     */
    public void setupHotSpotFrameSize(HotSpotFrame frame) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        params.width = ReaderCommonUIUtils.getScreenWidth();
        params.height = ReaderCommonUIUtils.getScreenHeight();
        if (DrpConstants.debugEnabled) {
            Log.d("DrpReaderEngine", "setupHotSpotFrameSize: " + params.width + "x" + params.height);
        }
        frame.setLayoutParams(params);
    }

    public void refreshView() {
        refreshPageView(true);
    }

    /**
     * The article helper is hidden only when pageView is true; the visual contents view is
     * refreshed in both cases.
     */
    public void refreshPageView(boolean pageView) {
        if (pageView) {
            this.mArticleHelper.hide2();
        }
        this.mTocView.refresh();
    }

    /**
     * Overlays are rescaled only when neither the spread view nor the article helper is showing
     * and feature 41 is present.
     */
    public void updateOverlays(boolean textContent) {
        if (!getTocView().isSpreadViewActive() && !getArticleHelper().isShown() && NookApplication.hasFeature(41)) {
            this.overlayHelper.rescaleOverlays(textContent);
        }
    }

    /**
     * The current article view is found by a tag equal to the pager's current position; when none
     * is found, only the overlays are paused.
     */
    public void pauseArticle() {
        ArticleView articleView = (ArticleView) this.mArticlePager.findViewWithTag(this.mArticlePager.getCurrentItem());
        if (articleView != null) {
            articleView.pauseWebView();
        }
        if (this.overlayHelper != null) {
            this.overlayHelper.pauseActive();
        }
    }

    public void resumeArticle(ReaderActivity activity) {
        ArticleView articleView = (ArticleView) this.mArticlePager.findViewWithTag(this.mArticlePager.getCurrentItem());
        if (articleView != null) {
            articleView.resumeWebView();
        }
        if (this.overlayHelper != null) {
            this.overlayHelper.resumeActive();
        }
    }

    /**
     * Sets the article button from the links on the visible page or pages. In two-page mode the
     * index is lowered by one, so index 5 checks pages 4 and 5; in single mode only the given page
     * is checked.
     */
    protected void checkForTextIndicator(int index) {
        Log.d("DrpReaderEngine", "checkForTextIndicator index = " + index);
        if (this.mActivity.isTwoPageMode()) {
            index--;
        }
        Page2 page;
        if (this.mPageList != null && index >= 0 && index < this.mPageList.size()) {
            page = (Page2) this.mPageList.get(index);
            if (page.getArticles() != null && page.getArticles().size() > 0) {
                chromeController.configureArticleButton(false, page.getArticles().size() > 1);
                chromeController.setEnabled(true);
            } else {
                chromeController.configureArticleButton(false, false);
                chromeController.setEnabled(false);
            }
        } else {
            page = null;
        }
        // The second page can override the first page's result: links only on the second page
        // enable the button, links on both compare article states, and no links on either disable
        // it. Links only on the first page leave the earlier setting in place.
        if (this.mActivity.isTwoPageMode()) {
            int nextIndex = index + 1;
            if (this.mPageList != null && nextIndex >= 0 && nextIndex < this.mPageList.size()) {
                Page2 nextPage = (Page2) this.mPageList.get(nextIndex);
                boolean hasLinks = page != null && page.getArticles() != null && page.getArticles().size() != 0;
                boolean nextHasLinks = nextPage.getArticles() != null && nextPage.getArticles().size() > 0;
                if (nextHasLinks && !hasLinks) {
                    chromeController.configureArticleButton(false, nextPage.getArticles().size() > 1);
                    chromeController.setEnabled(true);
                } else if (nextHasLinks && hasLinks) {
                    chromeController.setEnabled(true);
                    // Several articles when the two facing pages link to different ones.
                    boolean differs = false;
                    if (nextPage.getArticles() != null) {
                        int imageCnt = page.getArticles().size();
                        // Example: page states {2} and next-page states {2} leave differs false;
                        // next-page states {2,3} set it true at the state 3 comparison.
                        for (int i = 0; !differs && i < imageCnt; i++) {
                            int articleIndex = ((ImageRef) page.getArticles().get(i)).getState();
                            int nextImageCnt = nextPage.getArticles().size();
                            for (int j = 0; !differs && j < nextImageCnt; j++) {
                                if (((ImageRef) nextPage.getArticles().get(j)).getState() != articleIndex) {
                                    differs = true;
                                }
                            }
                        }
                    }
                    chromeController.configureArticleButton(false, differs || page.getArticles().size() > 1);
                } else if (!nextHasLinks && !hasLinks) {
                    chromeController.configureArticleButton(false, false);
                    chromeController.setEnabled(false);
                }
            }
        }
    }

    /**
     * Decides what a tap opens from the article links of the tapped page and, in two-page mode,
     * the page after it. A single link on one page with none on the other opens that article
     * directly. Links on the first page only show its list. Otherwise the links of both pages are
     * merged without duplicate states, showing a list when more than one remains.
     */
    public void handleTapOnPage(int currentPageIndex) {
        Page2 p;
        Page2 np;
        int i;
        // Index 0 is not lowered, so the first page is not read as index -1 in two-page mode.
        if (this.mActivity.isTwoPageMode() && currentPageIndex > 0) {
            currentPageIndex--;
        }
        if (this.mPageList != null && currentPageIndex >= 0 && currentPageIndex < this.mPageList.size()) {
            p = (Page2) this.mPageList.get(currentPageIndex);
            if (this.mPageList == null || (i = currentPageIndex + 1) < 0 || i >= this.mPageList.size() || !this.mActivity.isTwoPageMode()) {
                np = null;
            } else {
                np = (Page2) this.mPageList.get(i);
            }
            List<ImageRef> list;
            if (p.getArticles() != null && p.getArticles().size() == 1 && (np == null || np.getArticles() == null || np.getArticles().size() == 0)) {
                openArticleAt(((ImageRef) p.getArticles().get(0)).getState());
            } else if (np != null && np.getArticles() != null && np.getArticles().size() == 1 && (p.getArticles() == null || p.getArticles().size() == 0)) {
                openArticleAt(((ImageRef) np.getArticles().get(0)).getState());
            } else if (np == null || np.getArticles() == null || np.getArticles().size() == 0) {
                this.mSelectArticleView.showArticles(p.getArticles());
                this.mSelectArticleView.setVisibility(View.VISIBLE);
                this.mSelectArticleView.startAnimation(this.mFadeInAnimation);
                this.chromeController.setContainerSelected(true);
            } else {
                // Example: page links with states {4} and next-page links {4} merge to one entry,
                // so openArticleAt(4) runs; {4} and {5} merge to two, and the list is shown.
                list = new ArrayList<>();
                int j;
                if (p.getArticles() != null) {
                    int imageCnt = p.getArticles().size();
                    for (j = 0; j < imageCnt; j++) {
                        list.add((ImageRef) p.getArticles().get(j));
                    }
                }
                if (np.getArticles() != null) {
                    int npImgCnt2 = np.getArticles().size();
                    for (j = 0; j < npImgCnt2; j++) {
                        int cnt2 = list.size();
                        boolean isExsited = false;
                        int k = 0;
                        while (!isExsited && k < cnt2) {
                            if (list.get(k).getState() == ((ImageRef) np.getArticles().get(j)).getState()) {
                                isExsited = true;
                            }
                            k++;
                        }
                        if (!isExsited) {
                            list.add((ImageRef) np.getArticles().get(j));
                        }
                    }
                }
                if (list.size() > 1) {
                    this.mSelectArticleView.showArticles(list);
                    this.mSelectArticleView.setVisibility(View.VISIBLE);
                    this.mSelectArticleView.startAnimation(this.mFadeInAnimation);
                    this.chromeController.setContainerSelected(true);
                } else {
                    openArticleAt(list.get(0).getState());
                }
            }
        }
        // Sent on every tap, including taps outside the page list.
        notifyReaderEvent();
    }

    public void releaseOverlay() {
        if (NookApplication.hasFeature(41)) {
            this.overlayHelper.release();
        }
    }

    public List<Page2> getPageList() {
        return this.mPageList;
    }

    public ArticleButton getToolbarController() {
        return this.chromeController;
    }

    public SelectArticleView getSelectArticleView() {
        return this.mSelectArticleView;
    }

    public VisualToC getTocView() {
        return this.mTocView;
    }

    public ToolbarManager getArticleHelper() {
        return this.mArticleHelper;
    }

    public NetworkMonitor getStatusHelper() {
        return this.statusHelper;
    }

    public Bitmap getCurrentPage(int width, int height, Bitmap bitmap) {
        return renderPage(this.currentIndex, width, height, bitmap);
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Returns the page count, not an index; navigation uses count - 1 as the last valid index.
     */
    @Override
    public int getCurrentPage() {
        return this.mPageList.size();
    }

    public String toReadablePath(String path) {
        return ReaderUtils.getContentPath(path);
    }

    /**
     * Needs the task runner created by openContent, so this works only after attachActivity.
     */
    public void submitTask(FetchTask task) {
        mTaskRunner.addTask(task);
    }

    /**
     * Recomputes the button state for the current index first, then shows or hides the button to
     * match.
     */
    public void updateToolbar() {
        refreshTextIndicator();
        if (chromeController.isEnabled()) {
            chromeController.showButton();
        } else {
            chromeController.hideButton();
        }
    }

    /**
     * Stays on the last page instead of moving past it, but still redraws: with 10 pages, index 9
     * stays 9.
     */
    public void goToNextPage() {
        if (this.currentIndex < getCurrentPage() - 1) {
            this.currentIndex++;
        }
        Log.d("DrpReaderEngine", "goToNextPage mCurrentIndex = " + this.currentIndex);
        updateBitmaps();
        mActivity.refreshPages();
    }

    /**
     * The target is stored without clamping and passed straight to updateBitmaps.
     */
    @Override
    public void goToPageIndex(int targetIndex) {
        this.currentIndex = targetIndex;
        Log.d("DrpReaderEngine", "setCurrentPage mCurrentIndex = " + this.currentIndex);
        updateBitmaps();
        mActivity.refreshPages();
    }

    public void goToPreviousPage() {
        if (this.currentIndex > 0) {
            this.currentIndex--;
        }
        Log.d("DrpReaderEngine", "goTOPreviousPage mCurrentIndex = " + this.currentIndex);
        updateBitmaps();
        mActivity.refreshPages();
    }

    /** The status bar stays with the toolbar where the reading profile always shows it. */
    public boolean shouldShowStatusBar() {
        return DisplayUtil.isStatusBarAlwaysShown(mActivity, mActivity.getProfileId());
    }

    /** The page view is in front: neither the visual contents nor an article's text covers it. */
    public boolean isReadingViewActive() {
        return !isTocShowing() && (mArticleHelper == null || !mArticleHelper.isShown());
    }

    public boolean isTocShowing() {
        return mTocView.isSpreadViewActive();
    }

    /**
     * The getState value of a page link is used as the pager position. The pager jumps without
     * smooth scrolling, and the overlay flag is set so resumeReading knows to close the article
     * later.
     */
    public void openArticleAt(int index) {
        mSelectArticleView.setVisibility(View.GONE);
        chromeController.setContainerSelected(false);
        chromeController.hideIfInactive();
        mArticleHelper.hide2();
        mArticlePager.setCurrentItem(index, false);
        overlayVisible = true;
        // The showing steps run only when the article frame is not yet visible; the pager jump and
        // chrome reset run every time.
        if (mPageFrame.getVisibility() != View.VISIBLE) {
            startOverlay();
            if (EpdUtils.isEnabled()) {
                chromeController.update();
                showEpdArticle();
            } else {
                showPageFrame();
            }
            if (EpdUtils.isEnabled()) {
                AddOnScrubber scrubber = (AddOnScrubber) mActivity.getScrubber();
                if (scrubber != null) {
                    scrubber.setScrubberMax(getCurrentPage());
                }
            }
        }
    }

    /**
     * Sends message 9 with arg1 1 and the value of the first article link on the current page, so
     * that page must have at least one link.
     */
    private void showEpdArticle() {
        Log.d("DrpReaderEngine", "showEpdArticle");
        this.mActivity.getReaderHandler().obtainMessage(9, 1, 0, ((ImageRef) ((Page2) getPageList().get(this.currentIndex)).getArticles().get(0)).getValue()).sendToTarget();
    }

    /**
     * Does nothing when the spread view is already open; otherwise it hides overlays but leaves
     * the toolbar, hides the controls, and opens the spread view.
     */
    public void openToc() {
        if (!mTocView.isSpreadViewActive()) {
            hideOverlays(false);
            mActivity.hideControls();
            refreshTocView();
        }
    }

    public boolean hideAllOverlays() {
        return hideOverlayViews(true, true);
    }

    public boolean hideOverlays(boolean toolbar) {
        return hideOverlayViews(toolbar, true);
    }

    /**
     * Returns whether anything was hidden. Only in that case are messages 944 and 943 posted,
     * after 200 ms and 1000 ms.
     */
    public boolean hideOverlayViews(boolean hideToolbar, boolean hideProductDetails) {
        boolean overlaysRemoved = false;
        if (DrpConstants.debugEnabled) {
            Log.d("DrpReaderEngine", "hideOverlayViews: hideToolbar = " + hideToolbar + ", hideProductDetails = " + hideProductDetails);
        }
        if (hideToolbar && mArticleHelper.hide2()) {
            overlaysRemoved = true;
        }
        if (NookApplication.hasFeature(41)) {
            if (this.overlayHelper.hideLinkView()) {
                overlaysRemoved = true;
            }
            if (hideProductDetails && this.overlayHelper.hideSelectedView()) {
                overlaysRemoved = true;
            }
        }
        if (this.mSelectArticleView.getVisibility() == View.VISIBLE) {
            this.mSelectArticleView.setVisibility(View.GONE);
            this.chromeController.setContainerSelected(false);
            overlaysRemoved = true;
        }
        if (overlaysRemoved && mHandler != null) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(944), 200);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(943), 1000);
        }
        return overlaysRemoved;
    }

    public void clearChrome() {
        chromeController.hideIfInactive();
    }

    public List<Page2> getPages() {
        return getPageList();
    }

    public NetworkMonitor getNetworkMonitor() {
        return statusHelper;
    }

    public int getCurrentPageIndex() {
        return getCurrentIndex();
    }

    public void queueFetchTask(FetchTask task) {
        submitTask(task);
    }

    public void executeTask(FetchTask task) {
        submitTask(task);
    }

    public int getPageWidth() {
        return renderedWidth;
    }

    public int getPageHeight() {
        return renderedHeight;
    }

    public int getPageMode() {
        return mPageMode;
    }

    /**
     * A null list counts as empty, so this is usable before the page-list message arrives.
     */
    public boolean isPageListEmpty() {
        return mPageList == null || mPageList.isEmpty();
    }

    /** True until content has been opened for an activity. */
    public boolean isClosed() {
        return !mInitialized;
    }

    /** Moves one page on; false at the last page. */
    public boolean shiftPageForward() {
        if (this.currentIndex >= getCurrentPage() - 1) {
            return false;
        }
        goToNextPage();
        return true;
    }

    /** Moves one page back; false at the first page. */
    public boolean shiftPageBackward() {
        if (this.currentIndex <= 0) {
            return false;
        }
        goToPreviousPage();
        return true;
    }

    public void showHotSpots() {
        refreshOverlays();
    }

    public void hideHotSpots() {
        pauseOverlay();
    }

    public void resumeOverlay() {
        startOverlay();
    }

    /**
     * True once openContent has run at least once, since the ArticleButton is created there.
     */
    public boolean hasToolbar() {
        return chromeController != null;
    }

    public void hideChrome() {
        hideAllOverlays();
    }

    /** Closes the visual table of contents, scrolled to the current spread when animated. */
    public void dismissToc(boolean animate) {
        if (animate) {
            mTocView.closeSpreadView();
        } else {
            mTocView.hideView();
        }
    }
}
