package com.bn.nook.reader.activities;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import reader.annotation.Annotation2;
import annotation.LookupWordsManager;

import app.library.model.AudiobooksManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.reader.ui.FooterView;
import com.bn.nook.reader.ui.ReaderTipsHelper;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.reader.util.ReaderLooperThread;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.ReaderErrorRecord;
import com.draverel.util.AdobeNativeInterface;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;

import pelvodex.PelvoDexController;

import app.display.SuspendFeatureController;

import engine.ReaderEngine;

import obsator.ObsaTorManager;

import java.util.Comparator;
import java.util.List;

import listener.ReaderHost;

import page.MediaPageList;
import page.PageOverlay;

import pool.TileRunnable;

import app.entitlements.ProfileManager;

import app.reader.ReadingProgress;

import app.resources3.IntegerResources;
import app.resources3.ResourceIds;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.SystemUiController;

public class ReaderActivity extends BaseAppCompatActivity implements ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {
    /**
     * Static, so the pending page index and offset are shared by all instances and outlive a
     * recreated activity in the same process.
     */
    private static int pageCountCache;
    private static int fontIndexCache;
    private int mPendingCount;
    private boolean mIsRecreating;
    private LookupWordsManager lookupWordsManager;
    private boolean legacyMode;
    private PelvoDexController annotationController;
    private RelativeLayout overlayLayout;
    private View bottomBarView;
    private boolean mIsResumed;
    private ReaderTipsHelper tipsHelper;
    private ProductModel mCurrentProduct;
    private boolean mIsConfigChanging;
    private ProfileManager.ProfileInfo bookRecord2;
    private PageOverlay pageState;
    private Runnable pendingTask;
    private long lastTimestamp;
    SensorManager sensorManager;
    boolean sensorRegistered;
    private ReaderErrorRecord errorRecord;
    boolean faceUp;
    private String bookTitle;
    private ReaderLooperThread handlerProvider;
    private ObsaTorManager mPageRenderer;
    private DebugFlags.DisplayMode contentObserverHolder;
    private int mLastOrientation;
    private long mLastSyncTime;
    protected View contentView;
    private Bitmap pageBitmap;
    protected boolean pendingReload;
    private Intent newIntent;
    private Intent currentIntent;
    private ReaderEngine readerEngine;
    long touchBlockedAt = 0L;
    private boolean mSpinnerVisible = false;
    private boolean mBlockSaveLrpOnFocusChange = false;
    private HeadsetStateBroadcastReceiver headsetReceiver = new HeadsetStateBroadcastReceiver();
    private boolean mHideOverlay = false;
    private boolean isLoadingFinished = false;
    private boolean mIsFreshLaunch = true;
    private boolean mWasStopped = true;
    private boolean mIsPaused = false;
    private boolean mBackPressed = false;
    private ReaderToolsMode readerMode = ReaderToolsMode.PURE_READING;
    private final Drawable drawableFilterTarget = null;
    private String currentLink = null;
    private boolean mPdpLaunched = false;
    private boolean mIsWaitingBookOpen = false;
    private boolean mIsActionBarReady = false;
    private boolean firstResume = true;
    private boolean pendingAction = false;
    private boolean mLaunchFromLibrary = false;
    private boolean mCurrentReadKeyPressed = false;
    private final SystemUiController brightnessController;
    private boolean loadingFlag;
    private final AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;

    /**
     * The product bytes come from the current product when one is set. Otherwise they are copied
     * from the launch intent's extras. currentIntent must be non-null here because it is
     * dereferenced without a check.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        CrashTracker.leaveBreadcrumb("Reader onSaveInstanceState " + this);
        Log.d("ReaderActivity", "onSaveInstanceState");
        if (mCurrentProduct != null) {
            bundle.putByteArray("marshalledParcelableProduct", ((ParcelableProduct) mCurrentProduct).marshall());
        } else if (currentIntent.getExtras() != null
                && currentIntent.getExtras().getByteArray("marshalledParcelableProduct") != null) {
            bundle.putByteArray("marshalledParcelableProduct",
                    currentIntent.getExtras().getByteArray("marshalledParcelableProduct"));
        }
        if (currentIntent.getExtras() != null && !TextUtils.isEmpty(currentIntent.getExtras().getString("prevScreen"))) {
            bundle.putString("prevScreen", currentIntent.getExtras().getString("prevScreen"));
        }
        bundle.putBoolean("currentRead_keyPressed", mCurrentReadKeyPressed);
        if (!TextUtils.isEmpty(currentLink)) {
            bundle.putString("goto_location", currentLink);
        }
        // Reader state is written last, after the launch-related keys.
        saveReaderState(bundle);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A non-negative z value means the device lies face up
        boolean isFaceUp = event.values[2] >= 0.0F;
        // Only a change between face up and face down is acted on, so repeated events with the
        // same sign do nothing.
        if (faceUp == isFaceUp) {
            return;
        }
        faceUp = isFaceUp;
        // Turning face up applies the orientation only while this product is the current book.
        // Turning face down always applies it.
        if (isFaceUp) {
            if (ReadingProgress.getInstance().isCurrentBook(getProductId())) {
                applySensorOrientation();
            }
        } else {
            applySensorOrientation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DebugFlags.enabled) {
            Log.d("ReaderActivity", "onStart: " + this);
        }
        tipsHelper.refresh();
        initOnStart();
        getLifecycleHelper().onStart();
        getMenuHelper().onMenuEvent(23);
        // The listener is called at once with the current state so that the UI matches
        // accessibility settings before any change event arrives. It is removed again in onStop.
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationListener);
            touchExplorationListener.onTouchExplorationStateChanged(accessibilityManager.isTouchExplorationEnabled());
        }
        if (isOverlayEnabled()) {
            DrpReaderEngine.prepare();
            setupOverlay();
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.INVISIBLE);
                overlayLayout.setOnClickListener(clicked -> onOverlayClick(clicked));
            }
        } else if (mHideOverlay) {
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.GONE);
            }
        }
        scheduleDelayedUpdate(200L);
    }

    @Override
    protected void onStop() {
        CrashTracker.leaveBreadcrumb("Reader onStop start " + this);
        if (DebugFlags.enabled) {
            Log.d("ReaderActivity", "onStop: " + this);
        }
        super.onStop();
        cancelPendingWork();
        getMenuHelper().onMenuEvent(19);
        stopPdpService();
        releaseOnStop();
        mWasStopped = true;
        // In-store books keep mIsFreshLaunch true across stops.
        if (ReadingProgress.getInstance().getCurrentBookType() != DebugFlags.BookType.INSTORE_BOOK) {
            mIsFreshLaunch = false;
        }
        if (isBookOpen2()) {
            notifyAnnotationListeners(false);
        }
        getLifecycleHelper().onStop();
        CrashTracker.leaveBreadcrumb("Reader onStop finish " + this);
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
        }
        // The sensor listener is unregistered only when it was registered.
        if (sensorRegistered) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches over the visible bottom bar are rejected
        if (bottomBarView != null && bottomBarView.isShown()
                && event.getY() > ReaderCommonUIUtils.getRealScreenHeight() - bottomBarView.getMeasuredHeight()) {
            if (DebugFlags.enabled) {
                Log.d("ReaderActivity", " [READER]        [// REJECT //] ");
            }
        } else if (isTouchEnabled() && getReaderPresenter() != null && System.currentTimeMillis() - touchBlockedAt > 5000L) {
            return getReaderPresenter().onTouchEvent(event);
        }
        if (DebugFlags.enabled) {
            Log.d("ReaderActivity", " [READER]        [/// REJECT TOUCH///]");
        }
        // Rejected touches still return true, so they are consumed and not passed on.
        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        CrashTracker.leaveBreadcrumb("ReaderActivity.onTrimMemory: " + level);
        Log.d("ReaderActivity", "onTrimMemory: " + level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("ReaderActivity", "onWindowFocusChanged: hasFocus? " + hasFocus + ", mReadingMode = " + readerMode);
        if (isPureReadingMode()) {
            hideSystemUI();
        } else if (isMinToolsMode()) {
            if (!hasFocus) {
                stopPdpService();
                mIsWaitingBookOpen = true;
            } else if (shouldRelaunchPdp()) {
                launchPdpService();
                mIsWaitingBookOpen = false;
            }
        }
        Log.d("ReaderActivity", "onWindowFocusChanged check mBlockSaveLrpOnFocusChange = " + mBlockSaveLrpOnFocusChange);
        // On EPD devices, losing focus saves the last reading position unless that is blocked or a
        // dialog is open.
        if (!hasFocus && EpdUtils.isEpdDevice() && !mBlockSaveLrpOnFocusChange) {
            boolean dialogShowing = getDialogManager().isDialogShowing();
            Log.d("ReaderActivity", "saveLrp !isDialogShowing = " + !dialogShowing);
            if (!dialogShowing) {
                saveLrp(true);
            }
        }
    }

    @Override
    public void onSetAnnotation() {
        if (DebugFlags.enabled) {
            Log.d("ReaderActivity", "onSetAnnotation: isShowHighlightsSetting? " + getPaymentHelper().isShowHighlightsSetting());
        }

        // Turning highlights off also marks the reading progress as reflowable. Turning them on
        // leaves that flag untouched.
        if (getPaymentHelper().isShowHighlightsSetting()) {
            getLookupWordsManager().setHighlightEnabled(true);
        } else {
            getLookupWordsManager().setHighlightEnabled(false);
            ReadingProgress.getInstance().setReflowable(true);
        }
    }

    public View getContentView2() {
        return contentView;
    }

    /**
     * Only playable or sideloaded products use the PDP service. startService can throw
     * IllegalStateException when the app may not start services. In that case the exception is
     * ignored and mPdpLaunched keeps its value.
     */
    public void stopPdpService() {
        if (mCurrentProduct != null) {
            if(mCurrentProduct.isPlayable() || isSideloadedBook()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this.getPackageName(), "com.lorvoro.lib.shop.common.MiniPDPService"));
                intent.putExtra("show_pdp", false);
                try {
                    startService(intent);
                    mPdpLaunched = false;
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    public void clearPendingReload() {
        pendingReload = false;
    }

    public void setLoadingFlag(boolean loading) {
        loadingFlag = loading;
    }

    @Override
    public String getCurrentPosition() {
        // For DRP content, the position is the current page as text, or an empty string when no
        // page is known.
        if (ReadingProgress.getInstance().isDrp()) {
            Integer page = ReadingProgress.getInstance().getCurrentPage();
            return (page == null) ? "" :  String.valueOf(page);
        } else {
            return getSettings().getLastError();
        }
    }

    /**
     * The controller is created on first use and reused afterwards.
     */
    public PelvoDexController getPageHelper() {
        if (annotationController == null) {
            annotationController = new PelvoDexController(this);
        }
        return annotationController;
    }

    protected void clearDrawableFilter() {
        if (drawableFilterTarget != null) {
            drawableFilterTarget.setColorFilter(null);
        }
    }

    public void setPendingPageIndex(int targetPageIndex) {
        pageCountCache = targetPageIndex;
    }

    /**
     * Reports no more pages only when the product's page number equals the 1-based page of the
     * position stored under the last-error key. For example, a stored 41.0 maps to 42. Any
     * exception, or a missing product, leaves the answer true.
     */
    @Override
    public boolean hasMorePages() {
        boolean flag = true;

        if (mCurrentProduct != null) {
            String lastError = getSettings().getLastError();
            try {
                if (mCurrentProduct.getPageNumber2() == (int)(getSettings().getDoubleSetting(lastError) + 1.0)) {
                    flag = false;
                }
            } catch (Exception e) {
            }
        }

        return flag;
    }

    @Override
    public void requestPageRefresh() {
        sendHandlerMessage(24, 0, 0, null);
    }

    public Intent getLaunchIntent() {
        return currentIntent;
    }

    public void hideSystemUI() {
        if (mBackPressed) {
            Log.d("ReaderActivity", "hideSystemUI return");
            return;
        }

        Log.d("ReaderActivity", "hideSystemUI");

        brightnessController.hide();
    }

    /**
     * Does nothing when there is no presenter or the listener list is null or empty.
     */
    public final void notifyAnnotationListeners(boolean movedAnnotationUri) {
        if (getReaderPresenter() != null) {
            List<MediaPageList> annotationListeners = getReaderPresenter().getPageListeners();
            if (annotationListeners != null && annotationListeners.size() > 0) {
                for (MediaPageList annotationListener : annotationListeners) {
                    annotationListener.onPageStateChanged(movedAnnotationUri);
                }
            }
        }
    }

    public void setPendingPageOffset(int encodedOffset) {
        fontIndexCache = encodedOffset;
    }

    /**
     * Reads and clears the flag in one call, so a pending action is reported once.
     */
    public boolean consumePendingAction() {
        boolean pending = pendingAction;
        pendingAction = false;
        return pending;
    }

    @Override
    public void updateHighlightsMenu(boolean x) {
        if (x) {
            getMenuHelper().onMenuEvent(18);
        } else {
            getMenuHelper().onMenuEvent(7);
        }
    }

    @Override
    public final String getBookTitle() {
        return bookTitle;
    }

    public void setDisplayMode(DebugFlags.DisplayMode displayMode) {
        contentObserverHolder = displayMode;
    }

    @Override
    public boolean isPreviewMode() {
        return false;
    }

    @Override
    public final DebugFlags.BookType getBookType() {
        return ReadingProgress.getInstance().getCurrentBookType();
    }

    public void setSpinnerVisibility(boolean x) {
        Log.d("ReaderActivity", "setSpinnerVisibility : " + x);
        if (x) {
            getSlidingSpinnerWrapper().setVisibility(View.VISIBLE);
        } else {
            getSlidingSpinnerWrapper().setVisibility(View.GONE);
            // Hiding the spinner is one of the points where suspend scheduling is retried.
            scheduleDirectSuspend();
        }
        mSpinnerVisible = x;
    }

    /**
     * Returns a 1-based page for a stored position by truncating position + 1; for example, 4.7
     * gives 5 and 0.0 gives 1. A negative position falls back to the href lookup. If that is also
     * negative, the original negative position comes back, truncated, for example -1.0 gives -1.
     */
    @Override
    public int getPageNumber(String r) {
        int res;
        double position = getSettings().getDoubleSetting(r);
        if (position < 0) {
            double hrefPosition = ReaderHelper.getPositionForHref(r, getSettings());
            if (hrefPosition < 0) {
                res = (int)position;
            } else {
                res = (int)hrefPosition;
            }

        } else {
            res = (int)(position + 1);
        }

        return res;
    }

    public ObsaTorManager getNotesManager() {
        return mPageRenderer;
    }

    public void showTextBoxes(AdobeNativeInterface.TextBox[] results) {
        runOnUiThread(() -> applyTalkBackLines(results));
    }

    @Override
    public String getOebpsPath(String href) {
        return ReaderHelper.toOebpsPath(href);
    }

    /**
     * Uses the platform default charset, which is UTF-8 on Android.
     */
    public byte[] getContentBytes() {
        return getSettings().getVersion().getBytes();
    }

    public void setViewport() {
        if (DebugFlags.enabled) {
            Log.d("ReaderActivity", "setViewport: real screen height = " + ReaderCommonUIUtils.getRealScreenHeight() + ", reader content height = " + ReaderCommonUIUtils.getReaderContentHeight());
        }

        ReaderHelper.refreshNativeMargins(this);

        setViewportSize2();

        // The fit mode is updated on its own thread. Pending tiles are cleared right after that
        // thread starts, without waiting for it.
        new Thread(() -> updateFitMode()).start();

        TileRunnable.clearPending();
    }

    @Override
    public ProfileManager.ProfileInfo getProfileInfo() {
        return bookRecord2;
    }

    public FooterView getFooterView() {
        // Returns null when the footer view is missing or is not a FooterView.
        return (!(findViewById(ResourceIds.footer) instanceof FooterView)) ? null : (FooterView) findViewById(ResourceIds.footer);
    }

    public RelativeLayout getFooterInfoLayout() {
        return (RelativeLayout) findViewById(ResourceIds.footer_info_layout);
    }

    /**
     * Sets the second flag to match isLargeLayout and returns it. The first flag is only ever set
     * here, never cleared.
     */
    public boolean toggleDisplayMode() {
        boolean r4 = isLargeLayout();

        // The first flag is raised whenever the second flag disagrees with the layout
        if (ReadingProgress.getInstance() != null) {
            if ((ReaderStateFlags.isSecondFlagSet() && !r4) || (!ReaderStateFlags.isSecondFlagSet() && r4)) {
                ReaderStateFlags.setFirstFlag();
            }
        }

        if (r4) {
            ReaderStateFlags.setSecondFlag();
        } else {
            ReaderStateFlags.clearSecondFlag();
        }

        return ReaderStateFlags.isSecondFlagSet();
    }

    @Override
    public void onReaderReady(boolean z) {
        if (z) {
            getMenuHelper().setMenuState(11, 2);
            getMenuHelper().setMenuState(11, 4);
            // A ready reader retries suspend scheduling. A reader that is not ready clears both
            // the page-ready and startup-done states.
            scheduleDirectSuspend();
        } else {
            setPageReady(false);
            setStartupDone(false);
        }
    }

    public PageOverlay getReaderView() {
        return pageState;
    }

    public boolean isUgcReady() {
        return legacyMode;
    }

    /**
     * Every guard below must pass before suspend is scheduled: the reader is not paused, the book
     * is open, the lookup words are ready, isFinishing3 is false, at least 30 s have passed since
     * lastTimestamp, the window is full screen, and AudiobooksManager.isAvailable() is false. Each
     * failed guard only logs and returns.
     */
    public void scheduleDirectSuspend() {
        Log.i("ReaderActivity", "Try to scheduleDirectSuspend");
        if (NookApplication.hasFeature(75) && !InStoreUtils.isInStoreActive()) {
            if (mIsPaused) {
                Log.i("ReaderActivity", "Reader paused");
                return;
            }

            if (!isBookOpen2()) {
                Log.i("ReaderActivity", "Book not open");
                return;
            }

            if (!getLookupWordsManager().isReady()) {
                Log.i("ReaderActivity", "UGC not loaded");
                return;
            }

            if (isFinishing3()) {
                Log.i("ReaderActivity", "Spinner showing");
                return;
            }

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTimestamp < 30000L) {
                Log.i("ReaderActivity", "Cancel schedule direct suspend for first 30 seconds");
                return;
            }
            Log.i("ReaderActivity", "Start to scheduleDirectSuspend");
            int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            // Suspend is only scheduled while the reader is in full screen
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) > 0) {
                // Suspend is held off while this reports true.
                if(AudiobooksManager.isAvailable()){
                    Log.i("ReaderActivity", "scheduleDirectSuspend canceled: AudioBooks isDownloading...");
                    return;
                }
                Log.i("ReaderActivity", "Start EpdPowerManager scheduleDirectSuspend");
                SuspendFeatureController.scheduleDirectSuspend();
                return;
            }
            Log.i("ReaderActivity", "Not in FullScreen! scheduleDirectSuspend cancelled");
        }
    }

    public void setupOrientationInAdobe() {
        // The orientation is read on the calling thread before the worker thread applies the page
        // layout.
        int orientation = getResources().getConfiguration().orientation;

        if (DebugFlags.enabled) {
            Log.d("ReaderActivity", "setupOrientationInAdobe: Screen size = " + ReaderCommonUIUtils.getRealScreenWidth() + "x" + ReaderCommonUIUtils.getReaderContentHeight() + ", orientation = " + orientation);
        }

        new Thread(() -> applyPageLayout(orientation)).start();
    }

    public class HeadsetStateBroadcastReceiver extends BroadcastReceiver {

        public static final String[] HEADSET_ACTIONS = new String[] {
                AudioManager.ACTION_HEADSET_PLUG,
                BluetoothDevice.ACTION_ACL_DISCONNECTED,
                BluetoothAdapter.ACTION_STATE_CHANGED
        };

        private final String KEY_STATE = "state";

        private final int OFF = 0;

        private final int ON = 1;

        public HeadsetStateBroadcastReceiver() {
        }

        /**
         * Counts A2DP and SCO outputs as a Bluetooth headset. Without an AudioManager, the answer
         * is false.
         */
        private boolean isBluetoothHeadsetOn2(Context context) {
            boolean result = false;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null)
                return false;

            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver isBluetoothHeadsetOn device.getType() = " + device.getType());
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    result = true;
                    break;
                }
            }

            return result;
        }

        private boolean isWiredHeadsetOn2(Context context) {
            boolean result = false;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null)
                return false;

            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver isWiredHeadsetOn device.getType() = " + device.getType());
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    result = true;
                    break;
                }
            }

            return result;
        }

        @Override
        public void onReceive(Context context, Intent i) {
            Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver intent.getAction() = " + i.getAction());
            String action = i.getAction();
            if (action.equals(HEADSET_ACTIONS[0])) {
                // A missing state extra defaults to OFF and is handled as an unplug.
                int state = i.getIntExtra(KEY_STATE, OFF);
                Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver state = " + state);
                if (state == OFF) {
                    Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver !isBluetoothHeadsetOn(context) = " + !isBluetoothHeadsetOn2(context));
                    // A wired unplug toggles the toolbar only when no Bluetooth output remains. A
                    // Bluetooth disconnect, or the adapter turning off, toggles it only when no
                    // wired output remains.
                    if (!isBluetoothHeadsetOn2(context)) {
                        ReaderActivity.getReaderModel(ReaderActivity.this).toggleToolbar();
                    }
                }
            } else if (i.getAction().equals(HEADSET_ACTIONS[1])) {
                Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver !isWiredHeadsetOn(context) = " + !isWiredHeadsetOn2(context));
                if (!isWiredHeadsetOn2(context)) {
                    ReaderActivity.getReaderModel(ReaderActivity.this).toggleToolbar();
                }
            } else if (i.getAction().equals(HEADSET_ACTIONS[2])) {
                int state = i.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver state = " + state);
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    Log.d("ReaderActivity", "HeadsetStateBroadcastReceiver !isWiredHeadsetOn(context) = " + !isWiredHeadsetOn2(context));
                    if (!isWiredHeadsetOn2(context)) {
                        ReaderActivity.getReaderModel(ReaderActivity.this).toggleToolbar();
                    }
                }
            }
        }
    }

    public class AudioBookEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            Log.d("ReaderActivity", "AudioBookEventReceiver action = " + action);
            int eventCode = i.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", -1);
            Log.d("ReaderActivity", "AudioBookEventReceiver eventCode = " + eventCode);
            // Only event code 7 on the download-event action retries suspend. A missing code reads
            // as -1 and is ignored.
            if ("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event".equals(action) && eventCode == 7) {
                ReaderActivity.this.scheduleDirectSuspend();
            }
        }
    }

    private enum ReaderToolsMode {
        MIN_TOOLS, PURE_READING, SEARCH_BAR;
    }

    private class LookupWordsObserver extends ContentObserver {
        public LookupWordsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DebugFlags.enabled) {
                Log.v("ReaderActivity", "CONTENT CHANGED - refreshing lookup words list");
            }

            ReaderActivity.this.getLookupWordsManager().reloadLookupWords();
        }
    }

    private class MultiWindowHandler extends Handler {
        /**
         * The delay is read once, when the handler is built.
         */
        final int multiWindowDelay = ReaderActivity.this.getResources().getInteger(IntegerResources.s_multi_window_change_size_delay);

        public MultiWindowHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.debugUncached("SMultiWindowHandler", "handleMessage: " + msg.what);
            // Only message 1 is handled, and it resets the page index to 0.
            if (msg.what == 1) {
                ReaderActivity.this.setPageIndex(0);
            }
        }
    }

    /**
     * Orders PDF annotations by their comma-separated location. Field 0 is ignored, field 1 (the
     * page) is compared first, and fields 2 to 7 break ties in turn. Fields are compared as
     * integers, so page "3" sorts before page "12".
     */
    private static class PdfAnnotationComparator implements Comparator<Annotation2> {
        private int compareNumericField(String a, String b) {
            return Integer.valueOf(a).compareTo(Integer.valueOf(b));
        }

        @Override
        public int compare(Annotation2 o1, Annotation2 o2) {
            int result = 0;

            try {
                String[] split1 = o1.getLocation().split(",");
                String[] split2 = o2.getLocation().split(",");

                // Get page
                result = compareNumericField(split1[1], split2[1]);
                if (result == 0) {
                    int end = 8;
                    for (int i = 2; i < end; ++i) {
                        result = compareNumericField(split1[i], split2[i]);
                        if (result != 0) {
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d("ReaderActivity", "PDFAnnotationComparator", ex);
            }

            return result;
        }
    }

    /**
     * Annotations whose start offsets are both plain digit strings are ordered by offset. All
     * others are ordered by the page derived from their location. In both cases, ties are broken
     * by comparing the locations through the settings.
     */
    private class AnnotationComparator implements Comparator<Annotation2> {
        private boolean isDigitsOnly(String s) {
            return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
        }

        @Override
        public int compare(Annotation2 o1, Annotation2 o2) {
            boolean isStart1 = isDigitsOnly(o1.getStartOffset());
            boolean isStart2 = isDigitsOnly(o2.getStartOffset());

            if (isStart1 && isStart2) {
                try {
                    int start1 = Integer.parseInt(o1.getStartOffset());
                    int start2 = Integer.parseInt(o2.getStartOffset());
                    int compare = Integer.compare(start1, start2);

                    if (compare == 0 && start1 >= 0) {
                        compare = getSettings().compareValues(o1.getLocation(), o2.getLocation());
                    }

                    return compare;
                } catch (Exception ex) {
                    Log.e("ReaderActivity", "AnnotationComparator compare error: " + ex.getMessage());
                    return 0;
                }
            } else {
                double location1 = getPageForLocation(o1.getLocation());
                double location2 = getPageForLocation(o2.getLocation());
                int compare = Double.compare(location1, location2);

                // Ties on a negative page are not broken, so such annotations stay equal.
                if (compare == 0 && location1 >= 0) {
                    compare = getSettings().compareValues(o1.getLocation(), o2.getLocation());
                }

                return compare;
            }
        }
    }

}
