package com.bn.nook.reader.activities;

import nook.data.DocumentEngine;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.entitlements.ProfileManager;
import app.reader.ReadingProgress;
import book.BookSession;
import app.reader.content.ReaderController;
import listener.ReaderHost;
import tips.DialogFactory;
import tips.RedownloadBody;
import app.display.SuspendFeatureController;
import app.resources3.DrawableIds;
import app.resources3.KeyMapHandler;
import app.resources3.StringResources2;
import resources.ViewIds;
import app.input.ViewUtils;
import reader.annotation.Annotation2;
import reader.theme.DebugFlags;
import reader.theme.OrientationDetector;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.SystemUiController;
import obsator.ObsaTorManager;
import fonts.FontListSource;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.addons.search.SearchAddOn;
import com.bn.nook.reader.lib.receiver.ReceiverForLRP;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.ui.ReaderTipsHelper;
import com.bn.nook.reader.util.BookHandler;
import com.bn.nook.reader.util.BuiltInFontProvider;
import com.bn.nook.reader.util.ReaderLooperThread;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.ErrorInfo;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderErrorRecord;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.widget.PopOver;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import java.util.HashSet;

public class ReaderActivity extends BaseAppCompatActivity implements
        ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {
    private final static String TAG = "ReaderActivity";

    private static final String PREF_KEY_READING_DURATION = "pref_key_reading_elapsed_time";
    private static final String PREF_KEY_PAGE_TURN_COUNT = "pref_key_page_turn_count";
    private static final String PREF_KEY_PAGE_WORD_COUNT = "pref_key_page_word_count";

    /**
     * This field is static, so its value is shared by all instances and outlives activity
     * recreation within the process.
     */
    private static int pageCountCache;
    private static int fontIndexCache;
    private boolean hasContent;
    private BookSession bookSession;
    private OrientationDetector lookupDialogHelper;
    private boolean bookmarksLoaded;
    private boolean isInitialDrawDone;
    private RelativeLayout contentLayout;
    private TextView mPageFooterLabel;
    private View overlayView;
    private ReaderMainView mPageView;
    private ReaderTipsHelper readerController;
    private String errorCode;
    private DrawerLayout.DrawerListener drawerListener;
    private boolean isRenderComplete;
    private ProductModel currentProduct;
    private boolean bookLoadedFlag;
    private ProfileManager.ProfileInfo bookRecord;
    private Runnable pendingRunnable;
    private boolean mFlagV;
    private boolean pendingLayoutFlag;
    private KeyMapHandler actionHandler;
    private Runnable pendingRunnable2;
    private MultiWindowHandler multiWindowHandler;
    private long lastTimestamp;
    Sensor accelerometer;
    boolean isSensorRegistered;
    private ReaderErrorRecord annotationPanel;
    boolean sensorEnabled;
    public HashSet activeSet;
    private ReaderLooperThread handlerProvider;
    private ObsaTorManager mPageRenderer;
    private DebugFlags.ContentObserverHolder contentObserverHolder;
    private Dialog waitingDialog;
    protected View contentView;
    protected boolean bookClosed;
    private BookHandler messageHandler;
    private boolean isFirstLoad = false;
    long lastTouchTime = 0L;
    private boolean isSearchActive = false;
    private final ReceiverForLRP lrpReceiver = new ReceiverForLRP(this, getLrpManager());
    private boolean hiddenFooter = false;
    private boolean hasTocPending = false;
    private boolean mLaunchFromLibrary = false;
    private boolean firstResume = true;
    private boolean mCancelTimerOnBack = false;
    private boolean loadingInProgress = false;
    private boolean firstLoad = true;
    private boolean mFlagR = true;
    private boolean isLoadingFinished = false;
    private boolean bookClosing = false;
    private boolean lrpStarted = false;
    private ReaderToolsMode readerMode = ReaderToolsMode.PURE_READING;
    private String currentLink = null;
    private ReaderController annotationHelper = null;
    private final ValueAnimator animator = ValueAnimator.ofInt();
    private boolean imageLocked = false;
    private PopOver barPopup = null;
    private boolean backPressed = false;
    private boolean mIsFreshLaunch = true;
    private boolean mIsActionBarReady = false;
    private boolean mTouchEnabled = false;
    private boolean mBackPressed = false;
    private boolean mFlagS = false;
    private Handler mUiHandler = new Handler();
    private boolean loadingFlag;

    /**
     * Current "ReaderMode", describes what the UI looks like right now.
     */
    private enum ReaderToolsMode {
        MIN_TOOLS, PURE_READING, SEARCH_BAR
    }

    public final void setBookInfo(final boolean bookOpenedForFirstTime){
    	// The task is built on every call but runs only when the book is opened for the first
    	// time.
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
    		
			@Override
			protected Void doInBackground(Void... params)
			{
				DocumentEngine settings = null;
				ReadingProgress readingProgress = ReadingProgress.getInstance();
				// DRP books read chapters from the shared reader, all others from the settings
				// engine. A null engine skips chapter loading, though the post-execute step still
				// runs.
				if (readingProgress.isDrp()) // Drp
				{
					settings = getSharedReader();
				}
				else // not DRP
				{
					settings = getSettings();
				}
				
				if (settings != null)
					readingProgress.loadChapters(ReaderActivity.this, settings);
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				// Skips all UI work once isFinishing2 reports true, since the activity may have
				// gone while the background work ran.
				if(isFinishing2()){
                    return;
                }
				ReadingProgress readingProgress = ReadingProgress.getInstance();
				readingProgress.setFixedLayout(true);
				showPanels(true);
	        	getLookupWordsManager().loadUgc();
			}
			protected void onPreExecute() {
                runOnUiThread(this::showSpinner);
            }

            private void showSpinner() {
				getPagerView().setSpinnerVisible2(true);

			}
		};

		if (DebugFlags.DEBUG) Log.d(TAG, "setBookInfo: bookOpenedForFirstTime = " + bookOpenedForFirstTime);
    	if(null != currentProduct){
    		String authors = "";
    		// If the title lookup throws, the author stays an empty string and the rest still
    		// runs.
    		try
    		{
    			authors = currentProduct.getFullTitle();
    		}
    		catch (Exception e)
    		{
    			if (DebugFlags.DEBUG) Log.d(TAG, "setBookInfo: No publisher");
    		}
    		
    		if (DebugFlags.DEBUG) {
    			Log.d(TAG, "setBookInfo: mProduct.getAuthor() = " + currentProduct.getBrand());
    			Log.d(TAG, "setBookInfo: mProduct.getPublisher() = " + authors);
    			Log.d(TAG, "setBookInfo: mProduct.isSample() = " + currentProduct.isPart());
    			Log.d(TAG, "setBookInfo: mProduct.getThumbImageUri() = " + currentProduct.getSeriesNumberText());
    			Log.d(TAG, "setBookInfo: mProduct.getCoverImageUri() = " + currentProduct.getImageUrl());
    		}
    		
        	ReadingProgress.getInstance().setPackageName(currentProduct.getBrand());
        	ReadingProgress.getInstance().setAuthor(authors);
        	ReadingProgress.getInstance().setSourceHref(currentProduct.getSeriesNumberText());
        	ReadingProgress.getInstance().setCoverPath(currentProduct.getImageUrl());
    	}else{
        	Log.i(TAG, "setBookInfo: null Product...");
        	ReadingProgress.getInstance().setCurrentPageIndex(1);
        	ReadingProgress.getInstance().setPackageName("");
        	ReadingProgress.getInstance().setAuthor("");
        	ReadingProgress.getInstance().setSourceHref("");
        	ReadingProgress.getInstance().setCoverPath("");
        }
    	// This event is posted whether or not the background task runs.
    	getMenuHelper().postEvent(11, 4);
    	if (bookOpenedForFirstTime)
    	{
    		try
    		{
    			task.executeOnExecutor(ReaderApplication.getExecutor());
    		}
    		catch (Exception e)
    		{
    			if (DebugFlags.DEBUG) {
    				Log.d(TAG, "execute task failed!");
    				e.printStackTrace();
    			}
    		}
    	}
    }

    public void updateBarVisibility(){
    	if (this.contentLayout != null)
    	{
    		if(hiddenFooter){
        		this.contentLayout.setVisibility(View.GONE);
        	}else{
        		this.contentLayout.setVisibility(View.VISIBLE);
        	}
    	}
    }

    @Override
    public int getPageCount()
    {
    	int count = 0;
    	// A null product, or one whose page count throws, yields 0.
    	if (currentProduct != null)
    	{
    		try
			{
				count = currentProduct.getPageCount2();
			}
			catch (Exception e)
			{
				return 0;
			}
    	}
    	return count;
    }

    public boolean isLayoutReady() {
        return loadingFlag;
    }

	public final boolean isSearchEnabled()
	{
		return loadingInProgress;
	}

    public void updateBookmarkIcon()
    {
		if (!imageLocked)
		{
			final ImageView imageView = getBookmarkImage();
            // On the main thread the image is cleared directly. Other threads hand the work to the
            // UI thread, because views may only be changed there.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
            } else {
                this.runOnUiThread(() -> clearImageView(imageView));
            }
		}
    }

    @Override
    public void onSearchResult(Annotation2 annotation)
    {
    	getPagerView().removeNoteIcon(annotation);
    }
    
    public LinearLayout getOptionPanel(){
    	return (LinearLayout) findViewById(ViewIds.option_panel);
    }

	// if locked, do nothing here
    public void updateBookmarkIconState()
    {
    	// While the image is locked, the icon is left as it is.
    	if (!imageLocked) {
    	    ImageView view = this.getBookmarkImage();
    	    if(EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp()) {
    	        view.setImageResource(DrawableIds.ic_page_triangle);
    	    } else {
    	        view.setImageResource(DrawableIds.bn_ic_bookmark_pressed);
    	    }
    	}
    }

    public void showKeepWaitingDialog()
    {
    	Log.d(TAG, "showKeepWaitingDialog");
    	// Returning here keeps the error record from being cleared and refilled while the dialog
    	// is already on screen.
    	if ((null != waitingDialog) && waitingDialog.isShowing())
    	{
    		if (DebugFlags.DEBUG) {
    		    Log.d(TAG, "showKeepWaitingDialog: Dialog is already visible");
    		}
    		return;
    	}
    	ErrorInfo errorInfo = new ErrorInfo();
    	String errorCode = "com.bn.CommonReader.ErrorDomain #1020";
    	// Only an ingestion-domain code replaces the default 1020 code. Any other stored code is
    	// ignored.
    	if (!TextUtils.isEmpty(this.errorCode)
				&& this.errorCode.startsWith("com.bn.Ingestion.ErrorDomain #"))
    	{
    		errorCode = this.errorCode;
        }
    	errorInfo.setErrorCode(errorCode);
    	errorInfo.setErrorDescription(getString(StringResources2.keep_waiting_dialog_title));
    	errorInfo.setErrorDetails(getKeepWaitingErrorData());

    	this.annotationPanel.clear();
    	this.annotationPanel.addError(errorInfo);
    	this.annotationPanel.reportErrorOccurred();

    	// The dialog is created once and reused on later calls.
    	if (waitingDialog == null) {
		    waitingDialog = DialogFactory.create(this, this);
		}
		try
    	{
    		// When the activity is finishing, or showing throws BadTokenException, the dialog is
    		// not shown, but the error is still reported and still recorded for analytics below.
    		if (!isFinishing())
    		{
		        CrashTracker.leaveBreadcrumb("Reader showWaitingDialog");
    			waitingDialog.show();
    		}
    	}
    	catch (WindowManager.BadTokenException e)
    	{
    	}
    	AnalyticsManager.getInstance().contentConsumedData.mErrorCode = errorCode;
    }

    @Override
    public void onFinishedBook() {
        if (getPaymentHelper().isRestartPending()) {
            sendHandlerMessage(23, 1 ,2, null);
            getPaymentHelper().setRestartPending(true);
        }
    }

    public int getOrientation() {
		 return getResources().getConfiguration().orientation;
	}

	public final boolean isHandleUserGestures() {
		// Gestures are accepted only when every condition holds. In particular, a true
		// mTouchEnabled blocks them.
		if (!hasTocPending || !isBookOpen() || mTouchEnabled
				|| !ReadingProgress.getInstance().isFixedLayout() || !ReadingProgress.getInstance().isReflowable()
				|| isFinishing3()) {
			if (DebugFlags.DEBUG) Log.d(TAG, "isHandleUserGestures: CANNOT HANDLE USER GESTURES! "
                    + " mIsEnabled: " + hasTocPending
                    + ", isBookOpen: " + isBookOpen()
                    + ", isChapterListLoaded: " +  ReadingProgress.getInstance().isFixedLayout()
                    + ", isHighlightDoneOnBookOpen: " +  ReadingProgress.getInstance().isReflowable()
                    + ", isSpinnerShowing() = " + isFinishing3());
			
			return false;
		}
		return true;
	}

	@Override
	public void setPageIndex(int index){
		// Any page change clears mTouchEnabled, whatever index is passed.
		mTouchEnabled = false;
	}

	public OrientationDetector getReaderOptions(){
		return lookupDialogHelper;
	}
	
	public final boolean isBookmarkSet() {
        return hasContent;
    }

    public final void onDocumentReady() {
        setDocumentReady(true);
        checkReadyAndStart();
    }

    @Override
    public ReaderHost.BookType getBookType() {
        return ReaderHost.BookType.EPUB;
    }

    public int getPageCountCache() {
        return pageCountCache;
    }

    public final boolean isLandscape() {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        return getResources().getConfiguration().orientation == 2;
    }

    /**
     * Converts a location into a 1-based page number; negative results are passed through unchanged.
     */
    @Override
    public int getPageNumber(String location) {
        // The engine's result is treated as zero-based and shifted to one-based, with the fraction
        // truncated: 0.0 gives 1 and 4.7 gives 5. Negative results skip the shift and are
        // truncated toward zero, so -1.0 gives -1 but -0.5 gives 0.
        double page = getSettings().getPageForLocation(location);
        if (page < 0.0) {
            return (int) page;
        }
        return (int) (page + 1.0);
    }

    public int getFontIndexCache() {
        return fontIndexCache;
    }

    public final boolean isMinToolsMode() {
        return readerMode == ReaderToolsMode.MIN_TOOLS;
    }

    public final void onLayoutReady() {
        setLayoutReady(true);
        checkReadyAndStart();
    }

    @Override
    public void requestToc() {
        getMenuHelper().postEvent(11, 7);
    }

    @Override
    public void gotoPageLocation(String location) {
        // The raw location goes out first as message 9, then the parsed number as message 42. A
        // non-numeric location still sends both, with 0 as the page.
        sendHandlerMessage(9, 1, 0, location);
        int page;
        try {
            page = Integer.parseInt(location);
        } catch (NumberFormatException e) {
            Log.d(TAG, "gotoPageLocation error: " + e.getMessage());
            page = 0;
        }
        sendHandlerMessage(42, page, 0, null);
    }

    public FontListSource getFontProvider() {
        return BuiltInFontProvider.getInstance();
    }

    public final boolean isPureReadingView() {
        return readerMode == ReaderToolsMode.PURE_READING;
    }

    @Override
    public void closeReader() {
        // The flag is set before resources are released and before finish, so code that runs
        // during teardown can already see it.
        mFlagS = true;
        releaseResources();
        finish();
    }

    @Override
    public void setToolbarState(boolean visible) {
        if (visible) {
            getMenuHelper().sendEvent(16);
        } else {
            getMenuHelper().sendEvent(15);
        }
    }

    public ParcelableProduct getParcelableProduct()
    {
        return (ParcelableProduct) currentProduct;
    }

	public final boolean isSearchBarMode() {
		return readerMode == ReaderToolsMode.SEARCH_BAR;
	}

	public final void hideSearchPanel() {
		setViewReady(true);
		checkReadyAndStart();
	}

    @Override
    public void onLrpRequested() {
        lrpStarted = true;
        getMenuHelper().sendEvent(18);
        getLrpManager().start();
    }

    @Override
    public void onBookmarkChanged() {
        updateBookmarkIcon();
    }

    public long getProfileId() {
        return bookRecord.getId();
    }

    public final void showRedownloadError(ErrorInfo errorInfo) {
        this.annotationPanel.clear();
        this.annotationPanel.addError(errorInfo);
        this.annotationPanel.reportErrorOccurred();
        bookClosed = true;
        RedownloadBody body = new RedownloadBody();
        ProductModel product = currentProduct;
        if (product != null && !product.isStandalone()) {
            // count how often this book has been offered for redownload
            int count = ReaderUtils.getRedownloadCount(this, currentProduct.getEan());
            body.setRetry(count > 0);
            ReaderUtils.setRedownloadCount(this, currentProduct.getEan(), count + 1);
        } else {
            body.setNoRetry();
        }
        // The dialog is posted to the UI thread, so this method can be called from a background
        // thread.
        runOnUiThread(() -> showRedownloadDialog(body));
    }

    @Override
    public String getCurrentChapterTitle()
    {
        DocumentEngine table = getSettings();
        String title = table.joinStrings(table.getPath(), table.getOutputPath());
        if (title != null)
        {
            // Collapses a run of two or more whitespace characters into one space, but only
            // between word characters. "Part  One" becomes "Part One", while runs at either end or
            // beside punctuation stay as they are.
            title = title.replaceAll("\\b\\s{2,}\\b", " ");

            // max 100 char
            if (title.length() > 100)
            {
                // Trimming happens after the cut, so a title whose hundredth character is
                // whitespace comes back shorter than 100.
                title = title.substring(0, 100).trim();
            }
        }
        else
            title = "";

        return title;
    }

	/**
	 * Refreshes the page view position after the given delay.
	 */
    public void scheduleDelayedUpdate(final long delayMs)
    {
        Handler handler = mUiHandler;
        // With no handler, nothing is scheduled and the refresh is dropped.
        if (handler == null) {
            return;
        }
        handler.postDelayed(() -> refreshViewPosition(), delayMs);
    }

	public boolean isPageTurnEnabled(){
		return hiddenFooter;
	}

	public final void showPanels(boolean isOn) {
        if (isOn)
        {
        	getMenuHelper().postEvent(11, 3);
        }
        else
        {
        	setViewReady(false);
        	setStartupDone(false);
        }

	}

    @Override
    public boolean isBookOpen() {
        return getBookSession().isOpen();
    }

    @Override
    public void saveProduct(boolean closeAfter) {
        ProductUtils.updateProduct(this, currentProduct.getEan(), currentProduct);
        if (closeAfter) {
            finish();
        }
    }

	public void updateActionBar() {
		runOnUiThread(() -> stopActiveReader());
	}

	/**
	 * Get the main page view, creating it on first use.
	 * 
	 * @return the main view
	 */
	public ReaderMainView getPagerView() {
		// The view is created lazily on first use and kept for the rest of the activity's life.
		if (mPageView == null) {
			mPageView = new ReaderMainView(this);
			if (NookApplication.hasFeature(50)) {
				// The renderer height defaults to the full screen height. On supported EPD models
				// it becomes the reader content height plus the navigation bar height.
				int height = getLayoutPadding();
				if (EpdUtils.isSupportedModel()) {
					height = ReaderCommonUIUtils.getReaderContentHeight() + ViewUtils.getNavigationBarHeight(this);
				}
				mPageRenderer = new ObsaTorManager(this, mPageView, getScreenWidth(), height, this::scheduleToolbarShow);
			}
			mPageView.addOnLayoutChangeListener(new SystemUiController.ReaderLayoutListener(mPageView.getLayout()) {
				@Override
				public boolean shouldReportLayout() {
					ActionBar bar = getSupportActionBar();
					// Layout changes are reported only while the action bar or the viewport helper
					// is visible.
					return (bar != null && bar.isShowing()) || getViewportHelper(ReaderActivity.this).isVisible();
				}
				@Override
				public boolean isForceLayout() {
					return false;
				}

				@Override
				public void onSizeChanged(int width, int height) {
					SearchAddOn searchAddOn = (SearchAddOn) getMenuHelper().getAddOn();
					// Size changes reposition the view unless the search bar is visible on an EPD
					// device.
					if (searchAddOn == null || !searchAddOn.isSearchVisible() || !EpdUtils.isEnabled())
						setViewPosition(ReaderActivity.this, width, height);
				}
			});
		}
		return mPageView;
	}

	public boolean isChapterListVisible() {
        // On EPD devices, DRP and PDF books always report the chapter list as visible, even when
        // no controller exists.
        if (EpdUtils.isEnabled() && (ReadingProgress.getInstance().isDrp() || ReadingProgress.getInstance().isPdf())) {
            return true;
        }

        // Without a controller, the list counts as hidden.
        if (readerController == null) return false;

	    return !readerController.isInlineMode();
	}

	@Override
	public void onToolsToggled(boolean visible)
	{
		if (visible) // if it is visible from invisible
		{
			getMenuHelper().postEvent(11, 1);
            onToolsVisible();
		}
		else // if it is invisible from visible
		{
			setDocumentReady(false);
			setStartupDone(false);
		}
	}

    @Override
    public void onShow() {
        restartIdleTimer();
    }

    public boolean isDataReady() {
        return bookClosed;
    }

    public void startBackgroundLoader() {
        // myPid is also the thread id of the process's main thread, so this raises that thread to
        // nice -1, slightly above the default of 0.
        android.os.Process.setThreadPriority(android.os.Process.myPid(), -1);
        // Only the first call creates the loader thread. Later calls leave the existing handler in
        // place.
        if (handlerProvider == null) {
            handlerProvider = new ReaderLooperThread(this);
            handlerProvider.start();
            // Make sure the call below is only after the handlerThread has started
            messageHandler = handlerProvider.getHandler();
        }
    }

    @Override
    public void onPageBack()
    {
        sendHandlerMessage(23, 1, 2, null);
    }

	@Override
	public void onPageSelected(int page, View view)
	{
		if (view != null)
		{
			ReaderActivity host = fromView(view);
			// When a view is given, the message goes to the activity that owns that view. Message
			// 14 carries page - 1, so page 1 is sent as 0.
			host.sendHandlerMessage(
								 14, page - 1, 0, null);
			getMenuHelper().sendEvent(7);
			host.restorePureReading();
		}
		else
		{
			sendHandlerMessage(14, page - 1, 0, null);

			getMenuHelper().sendEvent(7);

			restorePureReading();

		}
	}

    public void restoreReadingStats(Context context, long profileId) {
        // PDFs keep whatever statistics are already in ReadingProgress.
        if (ReadingProgress.getInstance().isPdf()) {
            return;
        }

        // The keys carry a per-profile prefix, so each profile keeps its own statistics. Keys that
        // are missing load as 0.
        String profilePrefix = NookSystemUtils.getProfilePrefix(profileId);
        SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        long readingElapsedTime = settings.getLong(profilePrefix + PREF_KEY_READING_DURATION, 0L);
        ReadingProgress.getInstance().setReadingElapsedTime(readingElapsedTime);
        int pageTurnCount = settings.getInt(profilePrefix + PREF_KEY_PAGE_TURN_COUNT, 0);
        ReadingProgress.getInstance().setPageTurnCount(pageTurnCount);
        long pageWordCount = settings.getLong(profilePrefix + PREF_KEY_PAGE_WORD_COUNT, 0L);
        ReadingProgress.getInstance().setTotalWordCount(pageWordCount);
    }

	public final boolean isPortrait() {
		// 1 is Configuration.ORIENTATION_PORTRAIT.
		return getResources().getConfiguration().orientation == 1;
	}

    @Override
    public void onBack() {
        mFlagS = true;
        if (annotationPanel.hasErrors()) {
            handleSelection(annotationPanel.getFirstError());
        }
    }

    @Override
    public void onLinkClicked(String uri, int linkId) {
    }

	public void updateDrmState(){
		// This path only ever disables the suspend feature. It never turns it back on.
		if (NookApplication.hasFeature(75)){
			if(!InStoreUtils.isInStoreActive()){
				SuspendFeatureController.setEnabled(false);
			}

		}
	}

	public int getLayoutPadding() {
		return ReaderCommonUIUtils.getScreenHeight();
	}

	public void runSearch(String text)
	{
		restoreSystemUi();
		((SearchAddOn) getMenuHelper().getAddOn()).startSearch(text);
	}

	@Override
	public boolean isProductSample() {
		// A missing product is treated as a sample.
		return currentProduct == null || currentProduct.isPart() || currentProduct.isStandalone();
	}

	/**
	 * Add or remove the bookmark for the current reading position.
	 *
	 * @return true if we removed a bookmark (i.e. there was one), false if one was added
	 */
	public boolean toggleBookmark() {
		final Integer pageIndex = ReadingProgress.getInstance().getCurrentPage();
		// With no current page, nothing is changed and busy is not set.
		if (pageIndex == null) {
			return false;
		}
		boolean hasBookmark = getLookupWordsManager().hasBookmarkOnPage(pageIndex);
		// In double-page mode, a bookmark on either page of the spread counts as present. Removal
		// then clears both pages, while adding marks only the left index.
		if (isDoublePage() && !hasBookmark) {
			hasBookmark = getLookupWordsManager().hasBookmarkOnPage(pageIndex+1);
		}
		setBusy(true);
		getPagerView().clearAllHighlightSelection();
		if (isAudioBookMode()) {
		    annotationHelper.clearSelection();
		}
		if (hasBookmark) {
			getLookupWordsManager().removeBookmark(getBookId(), pageIndex);
			if (isDoublePage()) {
				getLookupWordsManager().removeBookmark(getBookId(), pageIndex+1);
			}
			animatePageTurn(false);
		} else {
			getLookupWordsManager().addBookmark(getBookId(), pageIndex);
			animatePageTurn(true);
		}
		// This is the state before the toggle, so true means a bookmark was removed.
		return hasBookmark;
	}

    public View getScrubber() {
        return findViewById(ViewIds.scrubber);
    }

	public final boolean isFinishing2(){
		return bookLoadedFlag;
	}
}
