package com.bn.nook.reader.activities;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.model.sideloaded.SideLoadedItem;
import com.bn.nook.reader.lib.receiver.ReceiverForLRP;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.receivers.ReaderReceiver;
import com.bn.nook.reader.receivers.ReceiverForBookmarksAndAnnotations;
import com.bn.nook.reader.receivers.ReceiverForHighlightUpdated;
import com.bn.nook.reader.ui.ReaderTipsHelper;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.reader.util.ReaderSettings;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderErrorRecord;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;

import reader.annotation.LrpSyncController;
import reader.annotation.UgcTasks;
import reader.theme.DebugFlags;
import nook.data.DictionaryLookupHistoryContract;
import app.display.SuspendFeatureController;
import app.reader.listener.ReaderHost;
import pool.PriorityThreadPool;
import app.reader.ReadingProgress;
import readerview.PageOverlay;
import readerview.ReaderSettingsProvider;
import obsator.ObsaTorManager;
import app.resources3.ResourceIds;
import drm.SideLoadingUtils;
import app.status.StatusException;

import java.io.File;
import java.util.Timer;

public class ReaderActivity extends BaseAppCompatActivity implements ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {

    /**
     * This is static, so it is shared by every instance of this activity.
     */
    private static DrpReaderEngine audioBookManager;
    private LrpSyncController lookupManager;
    private boolean hasContent;
    private UgcTasks bookmarkManager;
    private boolean bookLoadedFlag;
    private boolean isRefreshing;
    private boolean audioBookMode;
    private ReaderTipsHelper readerController;
    private ProductModel currentProduct;
    private boolean bookmarksLoaded;
    private ProfileManager.ProfileInfo bookRecord;
    private PageOverlay pageState;
    private Runnable pendingRunnable;
    private ReaderErrorRecord annotationPanel;
    private LookupWordsObserver contentObserver;
    private ObsaTorManager mPageRenderer;
    private Timer autoPageTimer;
    private Uri bookUri;
    private long lastActivityTime;
    private Dialog waitingDialog;
    protected boolean bookClosed;
    private Intent currentIntent;
    private boolean isAnimating = false;
    private boolean finishing = false;
    private final ReaderReceiver readerReceiver = new ReaderReceiver(this);
    private ReceiverForHighlightUpdated highlightReceiver = new ReceiverForHighlightUpdated(this);
    /**
     * This runs during field initialization, before any constructor body. getLrpManager() creates
     * lookupManager here, and later calls return that same instance. That holds only while
     * lookupManager has no initializer of its own, because an explicit "= null" on it would run in
     * declaration order.
     */
    private final ReceiverForLRP lrpReceiver = new ReceiverForLRP(this, getLrpManager());
    /**
     * getLookupWordsManager() creates bookmarkManager during field initialization. The bookmarks
     * receiver and later callers therefore share one UgcTasks, as long as bookmarkManager keeps no
     * initializer.
     */
    private final ReceiverForBookmarksAndAnnotations bookmarksReceiver = new ReceiverForBookmarksAndAnnotations(getLookupWordsManager());
    private HeadsetStateBroadcastReceiver headsetReceiver = new HeadsetStateBroadcastReceiver();
    private AudioBookEventReceiver audioBookReceiver = new AudioBookEventReceiver();
    private boolean firstLoad = true;
    private boolean bookClosing = false;
    private boolean loadingInProgress = false;
    private boolean navigationEnabled = true;
    private long lastProfileId = -1000L;
    private final Drawable drawable = null;
    private String currentLink = null;
    private boolean isFirstLoad = false;
    private boolean pendingAction = false;
    private boolean isTwoPageMode = false;
    private boolean mLaunchFromLibrary = false;
    private boolean isBookmarkPending = false;
    private boolean isAwaitingPageLoad = false;
    private int mDpi = 0;
    private boolean sideLoaded;

    private class LookupWordsObserver extends ContentObserver {
        public LookupWordsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DebugFlags.DEBUG) {
                Log.v("ReaderActivity", "CONTENT CHANGED - refreshing lookup words list");
            }
            ReaderActivity.this.getLookupWordsManager().refreshLookupWords();
        }
    }

    public void loadBook() {
        Uri mUri = Uri.parse(currentIntent.getDataString());
        String goToLoc = currentIntent.getStringExtra("goto_location");
        String startLoc = currentIntent.getStringExtra("highlight_loc_start");
        String endLoc = currentIntent.getStringExtra("highlight_loc_end");

        String filePath;

        // debug builds without a data uri fall back to the configured one
        if (DebugFlags.DEBUG && currentIntent.getDataString() == null) {
            mUri = Uri.parse(readNereConfig());
        }

        Log.x("ReaderActivity", "load: uri = " + mUri);
        CrashTracker.leaveBreadcrumb("Reader load: " + mUri);

        // The three location extras are already copied into locals. Removing them means a later
        // load with the same intent does not repeat the jump or the highlight.
        currentIntent.removeExtra("goto_location");
        currentIntent.removeExtra("highlight_loc_start");
        currentIntent.removeExtra("highlight_loc_end");

        final boolean reloadContent = shouldReloadContent(mUri);
        sideLoaded = reloadContent;

        final Bundle extras = currentIntent.getExtras();
        // With no extras, no product bytes are read and the path lookup below is used.
        final byte[] marshalledParcelableProduct = extras == null ? null : extras.getByteArray("marshalledParcelableProduct");

        if (marshalledParcelableProduct != null) {
            try {
                currentProduct = (ProductModel) ReaderApplication.getCoreContext().getProductFactory().createFromBytes(marshalledParcelableProduct);
            } catch (final Exception e) {
                Log.w("ReaderActivity", "Cannot create a new Product from marshalled bytes: " + e);
            }
        }
        // Products are resolved in a fixed order: marshalled bytes, then the file path, then a new
        // sideloaded item. If every step fails, currentProduct stays null and the try block below
        // ends at its first getter.
        if (currentProduct == null) {
            currentProduct = ProductUtils.getProductFromPath(this, mUri.getPath());
            if (currentProduct == null) {
                Log.w("ReaderActivity", "Cannot create a new Product from the Uri: " + mUri);

                /*
                 * Maybe this is a newly added sideloaded item.
                 */
                final SideLoadedItem item = SideLoadingUtils.createItem(this,
                        mUri.getPath(), "");

                if (null != item) {
                    openBookWithSource(item.getEan(), DebugFlags.BookType.SIDELOADED_BOOK);
                }

            }
        }

        int page = 1;

        try {

            // A null product or any failure in this block lands in the catch. page then stays 1
            // and currentProduct keeps whatever value it had on entry.
            filePath = currentProduct.getLocalFilePath();
            // The read mark is captured before currentProduct is replaced, so the rebuilt
            // sideloaded product keeps it.
            final boolean isMarkedRead = currentProduct.isMarkedAsRead();
            page = currentProduct.getFormat();
            if (reloadContent && SideLoadingUtils.isInDownloads(filePath)
                    ) {

                Uri srcFileUrl = SideLoadingUtils.contentUri;
                final String path = SideLoadingUtils.getPathByEan(this,
                        srcFileUrl, currentProduct.getPath());
                // if the book has no entry in the db yet, add one
                if (TextUtils.isEmpty(path)) {
                    /*
                     * Create a new product from downloaded item.
                     */
                    final SideLoadedItem item = SideLoadingUtils.copyFileToSideloaded(
                            this,  filePath, Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath());


                    SideLoadingUtils.scanFile(this, item, srcFileUrl, Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath(),
                            item.getFilePath(),
                            null
                    );

                    currentProduct = new ParcelableProduct.ProductBuilder()
                            .setEan(item.getEan())
                            .setLocalFilePathRaw(filePath)
                            .setCoverImageUri(item.getLocalCoverImagePath())
                            .setThumbImageUri(null)
                            .setProductType(1500)
                            .setFormatCode("RU")
                            .setAuthor(item.getAuthor())
                            .setPublisher(item.getPublisher())
                            .setIsSample(false)
                            .setTitle(item.getTitle())
                            .setFileSize((int) new File(filePath).length())
                            .setPublicationDate(0L)
                            .setIsSideloaded(true).setLockerStatus(0)
                            .setDateLastAccessed(System.currentTimeMillis())
                            .setMarkAsRead(isMarkedRead)
                            .build();

                } else {
                    final SideLoadedItem item = SideLoadingUtils.createItem(this, path,
                            Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath());
                    // If no item can be created from the database path, the product loaded earlier
                    // is kept.
                    if (item != null) {
                        currentProduct = new ParcelableProduct.ProductBuilder()
                                .setEan(item.getEan())
                                .setLocalFilePathRaw(path)
                                .setCoverImageUri(item.getLocalCoverImagePath())
                                .setThumbImageUri(null)
                                .setProductType(1500)
                                .setFormatCode("RU")
                                .setAuthor(item.getAuthor())
                                .setPublisher(item.getPublisher())
                                .setIsSample(false).setTitle(item.getTitle())
                                .setFileSize((int) new File(path).length())
                                .setPublicationDate(0L)
                                .setIsSideloaded(true).setLockerStatus(0)
                                .setDateLastAccessed(System.currentTimeMillis())
                                .setMarkAsRead(isMarkedRead)
                                .build();
                    }
                }
            }

        } catch (Exception e) {
            Log.d("ReaderActivity", "load", e);

        }

        ReadingProgress.getInstance().setCurrentPageIndex(page);


        // The panel is reused: it is cleared before the new product is set, so no data from the
        // previous book remains.
        if (annotationPanel != null) {
            annotationPanel.clear();
            annotationPanel.setProduct(currentProduct);
        } else {
            annotationPanel = new ReaderErrorRecord(this, currentProduct);
        }

        if (currentProduct != null) {
            CrashTracker.leaveBreadcrumb("title: " + currentProduct.getTitle() );
            Log.x("ReaderActivity", "load: mProduct.getProductType() = " + page);
            Log.x("ReaderActivity", "load: mProduct.isInStore() = " + currentProduct.hasCopies() + ", !mProduct.isInLocker() = " + !currentProduct.isInCollection());

            Log.x("ReaderActivity", "load: mProduct = " + currentProduct);

            // Read-in-store is skipped when a bookmark is pending, when launched from the library,
            // or for standalone products. Otherwise the feature setting and the locker check
            // decide.
            if (!isBookmarkPending && !mLaunchFromLibrary && !currentProduct.isStandalone()
                    && NookSystemUtils.isReadInStoreEnabled(this)
                    && InStoreUtils.isLockerItemInStore(currentProduct)
                    ) {
                Log.x("ReaderActivity", "load: Read in store");
                requestRisBook();
            } else if (currentProduct.isSpecialPath()) {
                openBookWithSource(ReaderHelper.normalizeFilePath(mUri.toString()),
                        DebugFlags.BookType.DEFERRED_BOOK);
                ReadingProgress.getInstance().setMediaType(currentProduct.getPath());
                ReadingProgress.getInstance().setDisplayName(currentProduct.getParentEan());
                Log.x("ReaderActivity", "load: Deferred sample EAN = " + currentProduct.getPath());

            } else if (currentProduct.isStandalone()) {
                openBookWithSource(currentProduct.getPath(), DebugFlags.BookType.SIDELOADED_BOOK);

            } else {
                // Parts open by their part EAN, other products by getPath().
                final String ean = currentProduct.isPart() ? currentProduct.getPartEan() : currentProduct.getPath();
                Log.x("ReaderActivity", "load: isSample? " + currentProduct.isPart() + ", EAN = " + ean);
                openBookWithSource(ean, DebugFlags.BookType.LOCKER_BOOK);
                ReadingProgress.getInstance().setDisplayName(currentProduct.getParentEan());
            }
        }

        Log.x("ReaderActivity", "load: Last product ID = " + getLastProductId() + " current product ID = " + ReadingProgress.getInstance().getEan());
        Log.x("ReaderActivity", "load: Last profile = " + lastProfileId + ", current profile = " + bookRecord.getProfileId());

        Log.x("ReaderActivity", "load: Last uri = " + (bookUri == null ? "null" : Uri.decode(bookUri.toString())) + ", current uri = " + (mUri != null ? Uri.decode(mUri.toString()) : "null") + ", isBookOpen? " + isBookOpen2() + ", ReceiverForBookmarksAndAnnotations.isDirty() = " + ReceiverForBookmarksAndAnnotations.isDirty());
        getPaymentHelper().save();

        // The presenter state is saved before bookUri and lastProfileId are overwritten and the
        // new book is opened.
        if (reloadContent) {
            if (getReaderPresenter() != null) {
                getReaderPresenter().saveState();
            }
            bookUri = mUri;
            lastProfileId = bookRecord.getProfileId();
            openBookAt(goToLoc, startLoc, endLoc);

        } else {
            Log.x("ReaderActivity", "load: mNeedReformatPage = " + isFirstLoad);
            // isFirstLoad is cleared after this method, so this message is sent at most once per
            // true setting.
            if (isFirstLoad) {
                sendHandlerMessage(24, 0, 0, null);
            }

            // The content is not reopened here, so the captured locations travel to the handler in
            // a bundle instead.
            final Bundle data = new Bundle();
            data.putString("goto_location", goToLoc);
            data.putString("highlight_loc_start", startLoc);
            data.putString("highlight_loc_end", endLoc);

            sendHandlerMessage(39, 0, 0, data);

            readerController.show(getPagerView(),
                    ReadingProgress.getInstance().isRightToLeft(), false);

        }

        // This is cleared on both branches, whichever path was taken.
        isFirstLoad = false;

        if (NookApplication.hasFeature(75)) {
            launchProductPage(true);
        }

        if (mPageRenderer != null){
            // The drag offset follows getStatusBarHeight(): 60 with split view, otherwise 0.
            mPageRenderer.setDragOffset(getStatusBarHeight());
        }
    }

    protected final void registerReceivers() {
        final IntentFilter readerFilter = new IntentFilter("com.bn.nook.reader.intent.action.close.book");
        final IntentFilter thumbnailFilter = new IntentFilter("thumbnailservice_done");
        final IntentFilter lrpFilter = new IntentFilter("com.bn.nook.intent.action.do.get.readposition.done");

        readerFilter.addAction("com.bn.intent.action.FINISH_READER");
        readerFilter.addAction("com.bn.intent.action.FINISH_AND_REMOVE_READER");
        readerFilter.addAction("com.bn.intent.action.STATUS_BAR_MODE_CHANGE");
        readerFilter.addAction("com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE");
        readerFilter.addAction("com.bn.intent.action.BOOK_TYPE_CHANGED_EVENT");
        readerFilter.addAction("com.bn.nook.reader.action.sample_to_full");
        readerFilter.addAction("com.bn.nook.reader.action.borrowed_book_purchased");
        readerFilter.addAction("com.lorvoro.lib.shop.action.mini_pdp_sticky_changed");
        readerFilter.addAction("com.bn.intent.action.VOLUME_BUTTON_PAGE_TURN");
        readerFilter.addAction("com.bn.nook.intent.action.sync.delete");

        thumbnailFilter.addAction("thumbnailservice_pct_done");

        lrpFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        lrpFilter.addAction("com.bn.nook.intent.action.migrate.lrp.success");
        lrpFilter.addAction("com.bn.nook.intent.action.migrate.lrp.failed");

        IntentUtils.register(this, readerReceiver, readerFilter);
        IntentUtils.register(this, lrpReceiver, lrpFilter);
        IntentUtils.register(this, highlightReceiver, new IntentFilter("com.bn.nook.highlightnotes.action.HIGHLIGHT_UPDATED"));
        IntentUtils.register(this, thumbnailReceiver, thumbnailFilter);

        final IntentFilter syncFilter = new IntentFilter("com.bn.nook.intent.action.synced.data");
        syncFilter.addAction("com.bn.nook.intent.action.migrate.bookmarks.complete");
        syncFilter.addAction("com.bn.nook.intent.action.migrate.annotations.complete");
        IntentUtils.register(this, bookmarksReceiver, syncFilter);

        // The headset receiver is registered only when EpdUtils is enabled.
        if (EpdUtils.isEnabled()) {
            // receiver for dealing with a change in the headset state
            final IntentFilter headsetFilter = new IntentFilter();
            // Every headset action goes into one filter for the single receiver.
            for (final String action : HeadsetStateBroadcastReceiver.HEADSET_ACTIONS) {
                headsetFilter.addAction(action);
            }

            IntentUtils.register(this, headsetReceiver, headsetFilter);
        }

        final IntentFilter audioBookFilter = new IntentFilter();
        audioBookFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event");
        IntentUtils.register(this, audioBookReceiver, audioBookFilter);

        // This is set only after every register call has returned.
        isAnimating = true;

    }

    @Override
    public final String getCurrentProductId() {
        return ReadingProgress.getInstance().getEan();
    }

    public ReaderSettingsProvider getReaderUtils() {
        return ReaderSettings.getInstance();
    }

    public final boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    public final void updateBookMetadata() {
        String bookTitle = getSettings().getMetadataValue("DC.title");

        // Only rentable standalone products with a non-empty path get their database row updated.
        if (currentProduct != null && currentProduct.isRentable() && !TextUtils.isEmpty(currentProduct.getPath()) && currentProduct.isStandalone()) {
            final ContentValues pdfValues = new ContentValues();

            if (ReadingProgress.getInstance().isPdf()) {
                final String author = getSettings().getMetadataValue("DC.creator");
                final String description = getSettings().getMetadataValue("DC.description");
                final String oldTitle = currentProduct.getTitle();
                final String oldAuthor = currentProduct.getBrand();
                final String oldDescription;


                String desc;
                try {
                    // Any failure here counts as an empty stored value.
                    desc = currentProduct.getCoverPath();
                } catch (final Exception e) {
                    desc = "";
                }

                oldDescription = desc;

                // try to detect if metadata has been updated
                if (!TextUtils.isEmpty(bookTitle) && !isSameOrBothEmpty(bookTitle, oldTitle)) {
                    pdfValues.put("title", bookTitle);
                }

                if (!TextUtils.isEmpty(author) && !isSameOrBothEmpty(author, oldAuthor)) {
                    pdfValues.put("authors", author);
                }

                if (!TextUtils.isEmpty(description) && !isSameOrBothEmpty(description, oldDescription)) {
                    pdfValues.put("short_synopsis", description);
                }
            }

            int pageNum;

            // A failed read counts as 0 pages, so any nonzero content count is then written.
            try {
                pageNum = currentProduct.getPageCount2();
            } catch (final Exception e) {
                pageNum = 0;
            }

            final int contentPageNum;
            if (ReadingProgress.getInstance().isDrp() && getSharedReader() != null) {
                contentPageNum = getSharedReader().getCurrentPage();
            } else {
                contentPageNum = getSettings().getPageCount();
            }

            if (contentPageNum != pageNum) {
                pdfValues.put("page_count", Integer.valueOf(contentPageNum));
            }

            // The row is matched by "ean" against getPath(), and the update runs only when at
            // least one column changed.
            if (pdfValues.size() > 0) { // we actually have metadata to save
                Log.d("ReaderActivity", "Number of rows updated is: " +
                        getContentResolver().update(SideLoadingUtils.contentUri, pdfValues,
                                "ean=?",
                                new String[] { currentProduct.getPath() }));
            }
        }

        // Title priority is product title, then the metadata title when non-empty, then the file
        // name.
        if (currentProduct != null) {
            bookTitle = currentProduct.getTitle();

            if (DebugFlags.DEBUG) {
                Log.d("ReaderActivity", "loadBookOnOpenForFirstTime: Set title from Product: " + bookTitle);
            }
        } else if (!TextUtils.isEmpty(bookTitle)) {
            if (DebugFlags.DEBUG) {
                Log.d("ReaderActivity", "loadBookOnOpenForFirstTime: Set title from Book: " + bookTitle);
            }
        } else { // resort to title from file name
            // bookUri is dereferenced here, so it must already be set; loadBook only sets it on
            // the reload path. Example: ".../Books/My Novel.epub" gives "My Novel". For
            // "/x.y/file", the last dot is at 2 and the last slash at 4, so no title is generated
            // and the metadata value stands.
            final String path = ReaderHelper.normalizeFilePath(bookUri.toString());
            int pos1 = path.lastIndexOf(".");
            int pos2 = path.lastIndexOf("/");
            if (pos1 > 0 && pos2 < pos1) {

                bookTitle = path.substring(pos2 + 1, pos1);
                Log.i("ReaderActivity", "loadBookOnOpenForFirstTime: Generated title: " + bookTitle);
            }
        }

        ReadingProgress.getInstance().setTitle(bookTitle);

        sendHandlerMessage(23, 0, 4, null);

        // DRP books with a shared reader set the total directly. Other books leave the count to
        // the handler.
        if (ReadingProgress.getInstance().isDrp() && getSharedReader() != null) {
            ReadingProgress.getInstance().setTotalPageCount(getSharedReader().getCurrentPage());
        } else {
            // time to set the page count
            sendHandlerMessage(36, 0, 0, null);
        }

        setBookInfo(true);

        restoreReadingStats(this, getElapsedTime());
    }

    public final void setNeedsReload(final boolean status) {
        // Clearing isRefreshing here keeps it from outliving a reload request.
        firstLoad = status;
        isRefreshing = false;
    }

    @Override
    public double getNumericAttribute(String attribute) {
        return getSettings().getDoubleSetting(attribute);
    }

    public int getStatusBarHeight() {
        return supportsSplitView() ? 60 : 0;
    }

    /**
     * Non-DRP books are always ready. DRP books need the shared static engine with its overlay
     * visible.
     */
    public boolean isBookReadyForDisplay() {
        if (!ReadingProgress.getInstance().isDrp()) {
            return true;
        }

        return audioBookManager != null && audioBookManager.isOverlayVisible();
    }

    public void setSideLoaded(boolean sideLoaded) {
        this.sideLoaded = sideLoaded;
    }

    @Override
    public int getCurrentPage4() {
        return ReadingProgress.getInstance().getTotalPageCount();
    }

    public boolean isSideLoaded() {
        return sideLoaded;
    }

    public RelativeLayout getSlidingSpinnerWrapper() {
        return (RelativeLayout) findViewById(ResourceIds.sliding_spinner_wrapper);
    }

    public boolean isFinishing3() {
        return finishing;
    }

    public final boolean isBookClosing() {
        return bookClosing;
    }

    public final void setLoadingInProgress(boolean loadInProgress) {
        this.loadingInProgress = loadInProgress;
    }

    @Override
    public int getTotalPages() {
        // Returns 0 when there is no product.
        return (currentProduct != null) ? currentProduct.getEndPosition() : 0;
    }

    public boolean isCompactLayoutSupported(ReadingProgress readingProgress) {
        // Needs feature 70 and the range check, and is never true for PDFs.
        return NookApplication.hasFeature(70) && EpdUtils.isValueInRange(1.0f, 35.0f) &&
                !readingProgress.isPdf();
    }

    public LrpSyncController getLrpManager() {
        if (lookupManager == null) {
            lookupManager = new LrpSyncController(this);
        }

        return lookupManager;
    }

    public boolean isAudioBookMode() {
        return audioBookMode;
    }

    public void setPopupController(PageOverlay controller) {
        pageState = controller;
    }

    public void stopTimer() {
        Log.d("ReaderActivity", "stopTimer: " + autoPageTimer);

        // The timer is cancelled, purged and nulled, so a second call skips this block.
        // lastActivityTime is reset only when a timer existed.
        if (autoPageTimer != null) {
            Log.d("ReaderActivity", "Cancelling Timer");
            CrashTracker.leaveBreadcrumb("Reader cancel timer ");

            autoPageTimer.cancel();
            autoPageTimer.purge();
            autoPageTimer = null;
            lastActivityTime = 0L;
        }

        if (waitingDialog != null) {
            Log.d("ReaderActivity", "Dismiss Dialog");
            CrashTracker.leaveBreadcrumb("Reader dismissWaitingDialog");
            // Release the popup.
            waitingDialog.dismiss();
            waitingDialog = null;
        }

        // This is cleared on every call, even when there was no timer or dialog.
        isAwaitingPageLoad = false;
    }

    public void refreshNavigationHints() {

        // Applied only when feature 75 is on and no in-store session is active.
        if (NookApplication.hasFeature(75) && !InStoreUtils.isInStoreActive()) {
            SuspendFeatureController.apply();
        }

    }

    public UgcTasks getLookupWordsManager() {
        if (bookmarkManager == null) {
            bookmarkManager = new UgcTasks(this);
        }

        return bookmarkManager;
    }

    public boolean isFormatting() {
        return mLaunchFromLibrary;
    }

    public void openBookForFirstTime(Bundle data) {

        final boolean debug = DebugFlags.DEBUG;
        if (debug) Log.d("ReaderActivity", " [READER]        [onBookOpenForFirstTime] ");
        // Audio book mode needs both a PDF and feature 66. The thread pool is paused only when it
        // is on.
        audioBookMode = ReadingProgress.getInstance().isPdf() && NookApplication.hasFeature(66);

        if (audioBookMode) {
            PriorityThreadPool.getInstance().pause();
        }

        try {

            if (ReadingProgress.getInstance().isDrp() && getSharedReader() != null) {
                getSharedReader().resumeOverlay();
            }
            setHasContent(false);
            // DRP content is loaded here only in two-page mode.
            if (!ReadingProgress.getInstance().isDrp() || isTwoPageMode) {
                getDialogManager().loadContent();
            }

            // The previous observer is removed before a new one is created. Without this, repeated
            // opens would stack observers and keep refreshing for an earlier EAN.
            if (contentObserver != null) {
                getContentResolver().unregisterContentObserver(contentObserver);
            }

            // The main looper makes onChange run on the UI thread.
            contentObserver = new LookupWordsObserver(new Handler(Looper.getMainLooper()));
            final Uri.Builder builder = DictionaryLookupHistoryContract.CONTENT_URI.buildUpon();
            builder.appendEncodedPath(ReadingProgress.getInstance().getEan());
            final Uri mUri = builder.build();

            if (debug) Log.d("ReaderActivity", "onBookOpenForFirstTime: REGISTERING CONTENT OBSERVER FOR URI: " + mUri.toString());
            // With notifyForDescendants false, only changes to this exact EAN URI are reported.
            getContentResolver().registerContentObserver(mUri, false, contentObserver);

            // clear the cache when the cover file inside the salt path is missing
            try {
                final String coverURL = getParcelableProduct().getImageUrl();
                if (!TextUtils.isEmpty(coverURL) && coverURL.startsWith(NookApplication.getRMSDKSaltFilePath()) && !new File(coverURL).exists()) {
                    getSettings().clearCache();
                }
            } catch (Exception e) {}

            // jump to the linked page?
            if (!TextUtils.isEmpty(currentLink)) {
                data.putString("goto_location", currentLink);
            }

            sendDelayedMessage(data);
        } catch (final StatusException se) {
            bookClosed = true;
            if (getUsageHelper() != null) {
                getUsageHelper().removeCallbacksAndMessages(null);
            }
            getPagerView().setTouchEnabled(false);
            ReaderHelper.handleBookOpenException(this, ReadingProgress.getInstance(), se);
        } catch (final Exception e) {
            // Other failures are logged only in debug builds, and the open continues silently.
            if (DebugFlags.DEBUG) Log.e("ReaderActivity", "onBookOpenForFirstTime", e);
        }
    }

    public final void setHasContent(final boolean hasContent) {
        if (DebugFlags.DEBUG) {
            Log.d("ReaderActivity", "setHasContent: " + hasContent);
        }

        this.hasContent = hasContent;
    }

    public void saveReadingStats(final Context context, final long profileId, final long elapsedTime, final long wordCount, final int pageTurnCount) {
        // PDFs keep no reading stats.
        if(ReadingProgress.getInstance().isPdf()) {
            return;
        }
        // Keys carry a per-profile prefix, so profiles on one device never overwrite each other's
        // stats.
        final String key = NookSystemUtils.getProfilePrefix(profileId);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key + "pref_key_page_word_count", wordCount);
        editor.putInt(key + "pref_key_page_turn_count", pageTurnCount);
        editor.putLong(key + "pref_key_reading_elapsed_time", elapsedTime);
        // apply() writes asynchronously and reports no failure.
        editor.apply();
    }
}
