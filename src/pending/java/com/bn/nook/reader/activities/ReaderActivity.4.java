package com.bn.nook.reader.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.addons.scrub.AddOnScrubber;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.receivers.ReaderReceiver;
import com.bn.nook.reader.ui.FooterView;
import com.bn.nook.reader.ui.ReaderTipsHelper;
import com.bn.nook.reader.util.BookHandler;
import com.bn.nook.reader.util.ReaderLooperThread;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.ReaderErrorRecord;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ErrorInfo;
import com.bn.nook.widget.PopOver;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;

import app.input.ViewUtils;

import app.reader.content.BookLoader;
import render.RenderState;
import reading.Chapter;
import app.reader.ReadingProgress;
import app.reader.listener.ReaderHost;
import dialog.ErrorDialogData;

import engine.EngineListener;
import engine.EngineSession;

import readerlib.Drawables;
import readerlib.GestureState;
import readerlib.Ids;
import readerlib.Strings;

import pool.PriorityThreadPool;
import reader.content.UserPreferences;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import common.ReaderSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Main reader activity that hosts the book-viewing experience.
 */
public class ReaderActivity extends BaseAppCompatActivity implements ReaderHost, ErrorDialogCallback,SensorEventListener, ErrorInterface{

  /**
   * Static, so these values outlive a single activity instance.
   */
  private static int lastOrientation;
  private static int lastPageCount;
  /**
   * Shared by every instance of this activity. Tasks never run in parallel.
   */
  private static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
  private int chapterCount;
  private EngineSession engineSession;
  private EngineListener engineListener;
  private BookLoader bookmarkDialog;
  private boolean isInitialDrawDone;
  private boolean isFixedFormatOverlayVisible;
  private ImageView bookmarkImage;
  private boolean bookmarksLoaded;
  private RelativeLayout contentLayout;
  private boolean isAnimating;
  private View overlayView;
  private boolean isInForeground;
  private ReaderTipsHelper readerController;
  private PopOver bottomTipWindow;
  private boolean isRenderComplete;
  private ProductModel currentProduct;
  private boolean bookLoadedFlag;
  private ProfileManager.ProfileInfo profileInfo;
  SensorManager sensorManager;
  Sensor sensor;
  boolean sensorRegistered;
  private ReaderErrorRecord errorRecord;
  boolean sensorEnabled;
  private ReaderLooperThread looperThread;
  private long lastActivityTime;
  protected boolean bookClosed;
  private BookHandler messageHandler;
  private int currentPage;
  private boolean isCreated = false;
  long lastEventTime = 0L;
  private boolean isPaused = false;
  private boolean isStopped = false;
  private final ReaderReceiver readerReceiver = new ReaderReceiver(this);
  private boolean hiddenFooter = false;
  private boolean isLoadingFinished = false;
  private boolean hasTocPending = false;
  private boolean firstLoad = true;
  private String currentLink = null;
  private RenderState renderState = null;
  private boolean swipeBetweenContent = false;
  private boolean isTwoPageMode = false;
  private boolean resumePending = false;
  private boolean overlayShown = false;
  private boolean isAwaitingPageLoad = false;
  private int mFirstTimeOpenBook = -1;
  private final GestureState gestureState = new GestureState();
  private int keepWaitingCount = 0;
  private boolean isPendingRefresh = false;
  private final ReaderSession session;
  private boolean isRestoring;
  private final Handler handler3;
  private final Runnable showBottomTipRunnable;

  @Override
  public  void onHideAnnotations() {
    Log.d("ReaderActivity", "onHideAnnotations");
    final ReadingProgress status = ReadingProgress.getInstance();
    status.setReflowable(true);
    AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {


      /**
       * Override this method to perform a computation on a background thread. The
       * specified parameters are the parameters passed to {@link #execute}
       * by the caller of this task.
       * <p/>
       * This method can call {@link #publishProgress} to publish updates
       * on the UI thread.
       *
       * @param params The parameters of the task.
       * @return A result, defined by the subclass of this task.
       *
       * @see #onPreExecute()
       * @see #onPostExecute
       * @see #publishProgress
       */
      @Override
      protected String doInBackground(Void... params) {
        return getSettings().getAnnotationText();
      }

      @Override
      protected void onPostExecute(final String s) {
        sendHandlerMessage(9, 1, 0, s);
      }
    };
    // The annotation text is read on the shared reader executor. The result goes to the looper
    // handler as message 9 on the UI thread.
    task.executeOnExecutor(ReaderApplication.getExecutor());
  }

  @Override
  public  void onHighlightAllAnnotations(final String start, final String end, final boolean reformatted) {
    Log.d("ReaderActivity", "onHighlightAllAnnotations: start = " + start + ", end = " + end + ", reformated = " + reformatted);
    AsyncTask<Void, Void, double[]> task = new AsyncTask<Void, Void, double[]>(){

      @Override
      protected double[] doInBackground(Void... v) {
        double [] array = null;
        // If start or end is null, the region lookup is skipped. onPostExecute then skips the
        // highlight but still runs the rest.
        if (start !=null && end !=null) {
          array = getSettings().getHighlightRegion(start, end);
        }


        return array;
      }

      @Override
      protected void onPostExecute(final double[] arr) {
        if (arr !=null) {
          getPagerView().setHighlight(arr);
        }
        final ReadingProgress status = ReadingProgress.getInstance();
        status.setReflowable(true);
        // Scrolling is turned off only when the content was not reformatted.
        if (!reformatted) {
          getPagerView().setScrollEnabled(false);
        }
        // The cache thread starts only when feature 51 is on and the activity is not finishing.
        if (NookApplication.hasFeature(51) && !ReaderActivity.this.isFinishing()) {
          ReaderActivity.getRmsdkBridge(ReaderActivity.this).startCacheThread();
        }
        if (ReaderActivity.getMessageHandler(ReaderActivity.this) != null) {
          // The suppress flag is set one second later, and only if a message handler exists.
          ReaderActivity.getMessageHandler(ReaderActivity.this).postDelayed(new Runnable() {
            @Override
            public void run() {
              setSuppressFlag(true);
            }
          }, 1000L);
        }
        // The shared thread pool is resumed only while the activity is in the foreground.
        if (ReaderActivity.isForegroundFlag(ReaderActivity.this)) {
          PriorityThreadPool.getInstance().resume();
        }
      }
    };

    task.executeOnExecutor(ReaderApplication.getExecutor());
  }

  public FrameLayout getMiniPdpView() {
    return (FrameLayout) findViewById(Ids.mini_pdp);
  }

  /**
   * Whether a non-PDF book is rendered in curl navigation mode.
   */
  public boolean isCurlMode() {
    final ReadingProgress status = ReadingProgress.getInstance();
    // PDFs, or a missing render state, never count as curl mode.
    if (status.isPdf() || this.getRenderState() == null) {
      return false;
    }
    return this.getRenderState().getRenderType() == DebugFlags.ZoomState.NAVIGATION_CURL_MODE;
  }

  public RenderState getRenderState() {
    return renderState;
  }

  static RenderState renderStateOf(ReaderActivity activity) {
    return activity.renderState;
  }

  static Runnable bottomTipRunnableOf(ReaderActivity activity) {
    return activity.showBottomTipRunnable;
  }

  static ReaderSession sessionOf(ReaderActivity activity) {
    return activity.session;
  }

  static boolean isForegroundFlag(ReaderActivity activity) {
    return activity.isInForeground;
  }

  public final boolean isReflowed() {
    return hasTocPending;
  }

  /**
   * Builds a text describing the current book-open wait:
   * <pre>
   * - Book Open Wait Time: seconds since lastActivityTime, or 0 if it is not set.
   * - Ingestion Ticket: 1 if keep waiting was clicked at least once, else 0.
   * - Keep Waiting Button Hit Count: how often keep waiting was clicked.
   * - time: the current system time.
   * </pre>
   * @return the wait data as text
   */
  public String getKeepWaitingErrorData() {
    Log.debugUncached("ReaderActivity", "getKeepWaitingErrorData");
    StringBuilder sb = new StringBuilder();
    long totalTime = 0;
    // A lastActivityTime of 0 means no wait was started, so the reported time stays 0.
    if (this.lastActivityTime != 0) {
      long currentTime  = System.currentTimeMillis();
      // Integer division truncates: a 12 500 ms wait reports 12 seconds.
      totalTime = (currentTime - lastActivityTime) / 1000;
    }

    sb.append("\"");                      sb.append("Book Open Wait Time");
    sb.append("\"");                      sb.append(" = ");
    sb.append(totalTime);                 sb.append(" seconds; ");

    sb.append("\"");                      sb.append("Ingestion Ticket");
    sb.append("\"");                      sb.append(" = ");
    // This is a flag: 1 after any keep-waiting click, 0 otherwise.
    sb.append(keepWaitingCount > 0 ? 1 : 0);   sb.append("; ");

    sb.append("\"");                      sb.append("Keep Waiting Button Hit Count");
    sb.append("\"");                      sb.append(" = ");
    sb.append(keepWaitingCount);          sb.append("; ");

    sb.append("\"");                      sb.append("time");
    sb.append("\"");                      sb.append(" = ");
    sb.append(new Date(System.currentTimeMillis()));

    return sb.toString();
  }
  public final boolean isLoadingFinished() {
    return isLoadingFinished;
  }

  public final boolean isPageTurnAllowed() {
    return firstLoad;
  }
  public void animatePageTurn(boolean turnToPrevious) {

    if (this.isPureReadingMode()) {
      // Exactly one offset is -150 and the other is 0, depending on the turn direction.
      int translateXPrevious = turnToPrevious ? -150 : 0;
      int translateXNext =  !turnToPrevious ? -150 : 0;
      startBookmarkAnimation(translateXPrevious, translateXNext, turnToPrevious, true);
    }
  }

  public boolean isAwaitingPageLoadFlag () {
    return isAwaitingPageLoad;
  }


  public boolean isBookmarkAvailable() {
    return getNavigationHelper().isAccessibilitySettingOn() ? true : false;
  }


  protected void configureActionBar() {
    // A transparent square, as tall as the action bar, is built once and reused as the logo.
    if (this.coverBitmap == null) {
      final int size = ViewUtils.getActionBarHeight(this);
      Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bmp);
      canvas.drawColor(Color.TRANSPARENT);
      this.coverBitmap = bmp;
    }

    //noinspection ConstantConditions
    getSupportActionBar().setHomeActionContentDescription(getString(Strings.content_descriptor_navigation_up));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    setNavigateUpButtonId();
    if (EpdUtils.isEnabled()) {
      try {
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(Drawables.bn_actionbar_bg_secondary));
        // The animation switch is reached through reflection. If the method is missing or fails,
        // the action bar keeps its animation and the error is only logged when logging is on.
        Method m = getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
        m.invoke(getSupportActionBar(), false);
      } catch (IllegalAccessException e) {
        if (DebugFlags.ENABLE_LOGGING) {
          Log.d("ReaderActivity", "setupToolbar", e);
        }
      } catch (InvocationTargetException e) {
        if (DebugFlags.ENABLE_LOGGING) {
          Log.d("ReaderActivity", "setupToolbar", e);
        }
      } catch (NoSuchMethodException e) {
        if (DebugFlags.ENABLE_LOGGING) {
          Log.d("ReaderActivity", "setupToolbar", e);
        }
      }
    }
    // Transparent logo and a blank title
    getSupportActionBar().setLogo(new BitmapDrawable(getResources(), coverBitmap));
    getSupportActionBar().setTitle("     ");
  }
  @Override
  public boolean hasMarkRead() {
    // With no product, or when the read state throws NoSuchElementException, the book counts as
    // not marked read.
    if (this.currentProduct != null) {
      try {

        return currentProduct.isMarkedAsRead();

      } catch (NoSuchElementException e) {
        Log.e("ReaderActivity", "hasMarkRead: " + e);
      }
    }
    return false;
  }

  public int getLastOrientation(){
    return  lastOrientation;
  }
  public int getLastPageCount(){
    return  lastPageCount;
  }

  public void submitErrorFeedback(ErrorInfo errorInfo) {
    // Requires currentProduct and errorRecord to be set.
    AnalyticsManager.getSendFeedbackData().mEAN = currentProduct.getEan();
    errorInfo.setKeepWaitingData(getKeepWaitingErrorData());
    // Clearing first means only this error is reported.
    errorRecord.clear();
    errorRecord.addError(errorInfo);
    final String details = formatErrorDetails(errorInfo.getDetails());
    errorRecord.reportError(details);
    if (errorInfo.shouldRefreshProduct()) {
      ProductUtils.refreshProduct(this, currentProduct.getEan(), currentProduct);
    }
  }

  public void showActionBar() {
    Log.d("ReaderActivity", "showActionBar");
    showSystemUi();

  }

  public final void sendHandlerMessage(int what, int arg1, int arg2, Object obj) {
    final ReaderLooperThread thread = looperThread;
    if (thread != null) {
      final BookHandler handler = thread.getHandler();
      this.messageHandler = handler;
      if (handler != null) {
        // Any message with the same what still queued is dropped first, so only the newest one of
        // each kind stays pending. Without a looper thread or handler, nothing is sent.
        handler.removeMessages(what);
        final Handler target = this.messageHandler;
        target.sendMessage(target.obtainMessage(what, arg1, arg2, obj));
      }
    }
  }

  @Override
  public final void setAnimating(boolean animating) {
    isAnimating = animating;
  }

  public String getHelperText() {
    return getResources().getString(Strings.helper);
  }

  public final void sendDelayedHandlerMessage(int what, String obj, long delayMillis) {
    final ReaderLooperThread thread = looperThread;
    if (thread != null) {
      final BookHandler handler = thread.getHandler();
      messageHandler = handler;
      if (handler != null) {
        // Unlike sendHandlerMessage, earlier messages with the same what are not removed, so
        // several delayed messages can be queued at once.
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
      }
    }
  }

  public void sendReadingSpeedAnalytics(String mEventType, int chapterIndex) {
    if (ReadingProgress.getInstance().isPdf()) {
      Log.d("ReaderActivity", "sendReadingSpeedAnalytics : return from here as it is a PDF");
      return;
    }
    Log.d("ReaderActivity", "sendReadingSpeedAnalytics : " + mEventType);
    AnalyticsManager.ReadingSpeedData readingSpeedData = AnalyticsManager.getReadingSpeedData();
    int formatType = ReadingProgress.getInstance().getFormatType();
    // Only format type 1 sets a label. Any other type leaves mFormatType as it already was.
    if (formatType == 1) {
      readingSpeedData.mFormatType = "EPUB";
    } else {
      Log.d("ReaderActivity", "sendReadingSpeedAnalytics : " + formatType);
    }
    readingSpeedData.mContentID = ReadingProgress.getInstance().getEan();
    readingSpeedData.mContentVersion = currentProduct.getContentVersion();
    readingSpeedData.mEventType = mEventType;
    if ("Chapter".equals(mEventType)) {
      readingSpeedData.mChapterNumber = Integer.toString(chapterIndex);
      final Chapter chapter = ReadingProgress.getInstance().getChapter(chapterIndex);
      int mStartingPageNumberForChapter = readingSpeedData.mStartingPageNumberForChapter;
      // A stored starting page of 0 or less falls back to the chapter's own start page.
      int startPage = mStartingPageNumberForChapter <= 0 ? chapter.getStartPage() : mStartingPageNumberForChapter;
      String predicted = ReadingProgress.getInstance().getPredictedChapterTime(chapterIndex, startPage);
      // Without a prediction, the values are reset and nothing is reported. The chapter start page
      // is also cleared so the next chapter starts fresh.
      if (predicted == null) {
        readingSpeedData.mPredictedTime = -1L;
        readingSpeedData.mActualTime = 0L;
        readingSpeedData.mStartingPageNumberForChapter = 0;
        return;
      }
      // Long.parseLong throws NumberFormatException if the prediction is not a plain number.
      readingSpeedData.mPredictedTime = Long.parseLong(predicted);
      // Converting to seconds truncates: 90 500 ms becomes 90.
      readingSpeedData.mActualTime = TimeUnit.MILLISECONDS.toSeconds(readingSpeedData.getTimerDuration());
    } else {
      String predicted = ReadingProgress.getInstance().getPredictedBookTime(readingSpeedData.mStartingPageNumberForBook);
      if (predicted == null) {
        readingSpeedData.mPredictedTime = -1L;
        readingSpeedData.mActualTime = 0L;
        return;
      }
      readingSpeedData.mPredictedTime = Long.parseLong(predicted);
      readingSpeedData.mActualTime = TimeUnit.MILLISECONDS.toSeconds(readingSpeedData.getBookTimerDuration());
    }
    AnalyticsManager.reportReadingSpeedEvent(readingSpeedData);
  }

  @Override
  public void onRefreshRequested() {
    refreshViews();
  }

  public Set<String> getAllowedFonts() {
    return ReaderUtils.getImageMimeTypes();
  }

  private void refreshNonPdfViews() {
    final ReadingProgress status = ReadingProgress.getInstance();
    if (!status.isPdf()) {
      updateReadingSpeedInChapter();
      updateReadingSpeedInBook();
    }
  }

  private void clearPendingRefresh() {
    isPendingRefresh = false;
  }

  @Override
  public void onReloadRequested() {
    final ReaderActivity activity = this;
    // Reloading runs on a new thread instead of the calling thread.
    new Thread(() -> activity.reloadContent()).start();
  }

  @Override
  public boolean canOpenNewspaper() {
    Log.d("ReaderActivity", "mIsNewspaper = " + hiddenFooter + ", mIsFirstTimeOpenNewsPaper = " + mFirstTimeOpenBook);
    // This is false only for a hidden footer combined with mFirstTimeOpenBook of 0. The initial -1
    // always allows opening.
    return !(hiddenFooter && mFirstTimeOpenBook == 0);
  }

  private void setupReader() {
    getSettings().load();

    setDpi(ReaderCommonUIUtils.getScreenDensityDpi());

    // Force color and navigation mode are set only when testAndSetInitialized returns false.
    // finishSetup runs in every case, after these values.
    if (!ReaderApplication.testAndSetInitialized()) {
      getSettings().setForceColor(ReaderUtils.isForceColorOff());

      getSettings().setNavigationMode(3);
    }
    getSettings().finishSetup();
  }

  /**
   * Copies the saved product, screen, key and location values into the intent
   * extras where the intent does not have them yet.
   */
  private void restoreIntentExtras(Intent intent, Bundle savedState) {
    if (savedState == null) {
      return;
    }
    Bundle extras = intent.getExtras();
    if (extras == null) {
      extras = new Bundle();
      // With no extras on the intent, the whole saved state is copied in. The checks below then
      // see an empty bundle, so all four keys are copied again with the same values.
      intent.putExtras(savedState);
    }
    // A key is only filled from the saved state when the intent lacks it, so values already in the
    // intent win.
    if (savedState.containsKey("marshalledParcelableProduct") && !extras.containsKey("marshalledParcelableProduct")) {
      extras.putByteArray("marshalledParcelableProduct", savedState.getByteArray("marshalledParcelableProduct"));
    }
    if (savedState.containsKey("prevScreen") && !extras.containsKey("prevScreen")) {
      extras.putString("prevScreen", savedState.getString("prevScreen"));
    }
    if (savedState.containsKey("currentRead_keyPressed") && !extras.containsKey("currentRead_keyPressed")) {
      extras.putBoolean("currentRead_keyPressed", savedState.getBoolean("currentRead_keyPressed"));
    }
    if (savedState.containsKey("goto_location") && !extras.containsKey("goto_location")) {
      extras.putString("goto_location", savedState.getString("goto_location"));
    }
    // getExtras() returns a copy, so the merged values have to be written back
    intent.putExtras(extras);
  }

  private void saveHistoryState(@NonNull final Bundle outState) {
    final ReadingProgress status = ReadingProgress.getInstance();
    // PDFs keep history in the footer and other books in the scrubber. Both use the same keys, so
    // the saved state has one format.
    if (status.isPdf()) {
      final FooterView footerView = getFooterView();
      if (footerView != null) {
        outState.putStringArrayList("history", footerView.getHistory());
        outState.putStringArrayList("page_number_history", footerView.getPageNumberHistory());
      }
    } else {
      final AddOnScrubber scrubber = (AddOnScrubber) getScrubber();
      if (scrubber != null) {
        outState.putStringArrayList("history", scrubber.getHistory());
        outState.putStringArrayList("page_number_history", scrubber.getPageNumberHistory());
      }
    }
  }


  private void setViewportSize() {
    chapterCount = ReaderCommonUIUtils.getRealScreenWidth();
    currentPage = ReaderCommonUIUtils.getReaderContentHeight();
    // Odd widths lose one pixel, e.g. 1083 becomes 1082.
    if (chapterCount % 2 != 0) {
      // Keep the width even
      chapterCount--;
    }
    if(isCurlMode() && isLargeLayout()){
      // In curl mode on a large layout, half the width must also be even. For example, 1082 halves
      // to 541, so the width drops to 1080 (half 540).
      if((chapterCount/2) %2 !=0){
        // Keep each page's half of the width even
        chapterCount -= 2;
        Log.d("ReaderActivity","setViewportSize: Adjust width to "+chapterCount );
      }
    }
    Log.d("ReaderActivity", "setViewportSize: " + chapterCount + "x" + currentPage);
    if (this.isBookOpen2() && (!ReadingProgress.getInstance().isDrp() || isTwoPageMode)) {
      // The brightness level is read on the calling thread. Only applying it runs on the new
      // thread.
      double screenLevel = this.getPaymentHelper().getBrightnessLevel();
      new Thread(() -> {
        ReaderActivity.this.applyBrightnessLevel(screenLevel);
      }).start();
      notifyListener(false);

    }
  }


  @Override
  public void onAnnotationAdded() {
    final UserPreferences helper = getPaymentHelper();
    if (!helper.isReady()) {
      NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this)
          .setCancelable(true)
          .setTitle(Strings.annotation_added)
          .setMessage(Strings.annotation_hiding)
          .setPositiveButton(android.R.string.ok,
              (dialog, which)
                  -> { ReaderActivity.dismissDialog(dialog, which); });
      builder.create().show();
    }
  }

  private void exitReader() {
    onBackPressed();
    // finish is also called in case onBackPressed did not end the activity.
    finish();
  }

  private void updateAnnotationsAsync(boolean isAnimation) {
    final ReaderActivity activity = this;
    // The executor is static and single-threaded. Position saves from all instances run one at a
    // time, in submission order.
    backgroundExecutor.execute(
        () -> { activity.saveLastReadingPosition(isAnimation); }
    );
  }

  public void showBottomTipDelayed(long delay) {
    final ReadingProgress status = ReadingProgress.getInstance();
    if (status.isSampleMode() || status.isDrp() || status.isPdf())
      return;
    if (hiddenFooter)
      return;
    if (!canShowBottomTip()) {
      return;
    }
    if (contentLayout == null) {
      return;
    }

    if (readerController.isDismissed())
      return;
    int tipTimes = PreferenceStore.getTutorialInt("pref_epub_reader_bottom_tip",0);
    // The tip is scheduled only when the stored count is exactly 1 and the activity is not
    // restoring.
    if (tipTimes == 1 && !isRestoring) {
      if (bottomTipWindow != null) {
        try {
          // The listener is cleared before dismissing so the old window's dismiss handling does
          // not run.
          bottomTipWindow.setOnDismissListener(null);
          bottomTipWindow.dismiss();
        } catch (Exception ignore) {

        }
        bottomTipWindow = null;
      }
      try {
        findViewById(Ids.empty_view).setVisibility(View.VISIBLE);
        // The pending runnable is removed before posting, so at most one delayed tip is queued.
        handler3.removeCallbacks(showBottomTipRunnable);
      } catch (Exception ignore) {
      }
      handler3.postDelayed(showBottomTipRunnable, delay);
    }

  }


  public final void showOpenBookError(String error, ErrorInfo errorInfo) {
    showErrorDialog(getString(Strings.error_open_book_title), error, true, errorInfo);
  }


  private void applyPageOffset(int offsetNext, int offsetCurrent) {
    // Sanity check
    if (offsetNext != 0 && offsetCurrent != 0) {
      final int statusBarHeight = getStatusBarHeight();
      ReaderCommonUIUtils.updateScreenMetrics(this, offsetNext, offsetCurrent - statusBarHeight);
    }
  }

  private void setNavigateUpButtonId() {
    Toolbar toolbar = (Toolbar) findViewById(Ids.toolbar);
    // Only the first AppCompatImageButton child gets the id and loses its tooltip. The loop stops
    // there.
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View child = toolbar.getChildAt(i);
      if (child instanceof AppCompatImageButton) {
        child.setId(Ids.navigate_up);
        TooltipCompat.setTooltipText(child, null);
        return;
      }
    }
  }

  private void updateCurrentPage(int current, boolean awaitingPageLoad) {
    getPagerView().setCurrentPage(current);
    if(awaitingPageLoad) getPagerView().setScrollEnabled(false);
    stopTimer();
    if(this.isCompactLayoutSupported(ReadingProgress.getInstance())){
      // Gesture tracking starts only when it is not already active and the activity is still
      // alive. Layouts without compact support stop it.
      if (!gestureState.isGestureActive() && !isDestroyed() && !isFinishing()) {
       gestureState.start(this);
      }
    }else{
      gestureState.stop();
    }
  }


  private Bitmap coverBitmap;

  private void readCurrentLink(Intent intent) {
    currentLink = intent.getStringExtra("ArticleLink");
    if (DebugFlags.ENABLE_LOGGING) {
      Log.d("ReaderActivity", "retrieveCurrentLink: mCurrentLink = " + currentLink);
    }
    // A null link leaves newspaper mode unchanged. An empty link turns it off and adds no
    // goto_location.
    if (currentLink == null) {
      // nothing to do here
      return;
    }
    setNewspaperMode(!TextUtils.isEmpty(currentLink));
    if (!TextUtils.isEmpty(currentLink)) {
      intent.putExtra("goto_location", currentLink);
    }
  }

  public final void showErrorDialog(String title, String text, boolean isRetryable, ErrorInfo errorInfo) {
    // reset error record before adding new ones
    if (errorRecord != null) {
      errorRecord.clear();
      errorRecord.addError(errorInfo);
      errorRecord.reportErrorOccurred();
    }
    // The book is marked closed even when there is no error record.
    bookClosed = true;

    ErrorDialogData item = new ErrorDialogData();
    item.setTitle(title);
    item.setMessage(text);
    item.setRetryEnabled(isRetryable);

    // Forced errors give a dialog that cannot be cancelled.
    boolean isDialogCancelable = !errorInfo.shouldForce();
    item.setCancelable(isDialogCancelable);

    ReaderActivity activity = this;
    // Showing the dialog is posted to the UI thread, so this method can be called from any thread.
    activity.runOnUiThread(() -> {
      activity.displayErrorDialog(item);
    });
  }

  public void setRenderComplete(boolean isRenderComplete) {
    this.isRenderComplete = isRenderComplete;
  }

  public boolean supportsSplitView() {
    return EpdUtils.isEnabled() && getParcelableProduct() != null && getParcelableProduct().isSplitSupported();
  }


  public BookLoader getDialogManager() {
    // Created on first use and then reused.
    if (bookmarkDialog == null) {
      bookmarkDialog = new BookLoader(this);
    }
    return bookmarkDialog;
  }
}
