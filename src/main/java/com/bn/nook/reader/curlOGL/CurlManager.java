/*
 * Keeps a small cache of rendered pages around the current position and supplies them to a lazily
 * inflated CurlView for page-curl reading. processGesture and preloadAround request positions
 * through fill or fillHack. These queue a BitWrapper in bitmapLoading, notify one background
 * monitor thread that calls fetchPage, and then wait on bitmapCache for a bounded time. Both maps
 * also serve as the monitors for that wait and notify. onBookOpened runs resetState, saveState and
 * initCache in that order under the manager's lock, while refreshBookView hands orientation resets
 * to a shared single-thread executor.
 */
package com.bn.nook.reader.curlOGL;

import reader.media.MediaPageList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.util.BitWrapper;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.DeviceUtils;

import app.reader.ReadingProgress;
import app.reader.content.NavigationManager;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.support.BitmapRef;
import reader.theme.DebugFlags;
import reader.theme.ReaderThemeUtils;

import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class CurlManager extends NavigationManager
{
  public CurlManager(ReaderActivity activity)
  {
    super(activity);
  }

  /**
   * Runs under the manager's lock and returns early if the activity is gone or finishing, or if no
   * CurlView exists yet; it never inflates one itself. The chapter count i and total j become the
   * initial page and offset on first open, and they are passed to the view on every call.
   */
  private synchronized void initCache(boolean openForFirstTime, boolean reopened, boolean isPdf, boolean highlightRefresh) {
    Log.d("CurlManager", "initCache: synchronized started");

    if ((getReaderActivity() == null) || (getReaderActivity().isFinishing())) {
      Log.d("CurlManager", "initCache: Do nothing because ReaderActivity is finishing...");
      Log.d("CurlManager", "initCache: synchronized finished");
      return;
    }

    int i = getReaderActivity().getChapterCount();
    int j = getReaderActivity().getTotalChapters();

    if (DebugFlags.enabled) {
      Log.d("CurlManager", "initCache: openForFirstTime = " + openForFirstTime + ", reopened = " + reopened + ", highlightRefresh = " + highlightRefresh);
    }

    // A first open posts handler message 20, a reopen or highlight refresh reloads annotations
    // instead, and a plain refresh does neither.
    if (openForFirstTime) {
      getReaderActivity().sendHandlerMessage(20, 0, 0, null);
    } else if ((reopened) || (highlightRefresh)) {
      getReaderActivity().getLookupWordsManager().reloadAnnotations(false);
    }

    CurlView view = this.curlView;
    if (view == null) {
      Log.w("CurlManager", "initCache: Do nothing because getting null CurlView...");
      Log.d("CurlManager", "initCache: synchronized finished");
      return;
    }

    // The default theme uses the first theme's color rather than the stored theme index.
    if (getReaderActivity().getUserPreferences().isDefaultTheme())
    {
      int k = ReaderThemeUtils.getThemeColor(ReaderThemeUtils.getFirstThemeIndex());
      view.setBackgroundColor(k);
    }
    else {
      int k = ReaderThemeUtils.getThemeColor(getReaderActivity().getUserPreferences().getThemeIndex());
      view.setBackgroundColor(k);
    }

    view.setImageProvider(this);

    this.cachedPage = 0;
    this.minCacheRange = 1;

    // On first open only, this stores the initial page and offset and turns scaling off when the
    // font scale is above the activity's threshold. It then applies font weight and family, sizes
    // the pages and resets page state.
    if (openForFirstTime)
    {
      double d = getReaderActivity().getUserPreferences().getFontScale();
      Defaults.initialOffset = j;
      Defaults.initialPage = i;

      ReaderActivity.getSettings().setScaled(!getReaderActivity().isAboveThreshold(d));

      ReaderHelper.applyFontWeightSetting(getReaderActivity().getResources(), getReaderActivity().getUserPreferences());
      ReaderHelper.setFontFamily(getReaderActivity().getUserPreferences().getFontFamily());

      getReaderActivity();
      ReaderActivity.getSettings().setPageSize(i, j);

      getPageState().resetAsync();
    }

    view.onOrientationChanged(i, j, getReaderActivity().isLargeLayout());

    // Three slots, matching the 0..2 ring that nextIndex and previousIndex walk in processGesture.
    setCacheSize(3);
    this.pageEnd = 0;

    getPageState().onInit(this, isPdf);

    // This also preloads positions 0, -1 and 1, and each wait there still holds the manager's
    // lock, so other synchronized methods block until those pages arrive or time out.
    startLoadMonitor();
    view.initCache(openForFirstTime);

    Log.d("CurlManager", "initCache: synchronized finished");
  }

  private void hideBars() {
    ReaderMainView mainView = getVideoFactory();
    if (mainView != null)
      mainView.showSpinner2(false);
  }

  private void hideBarsOnUi()
  {
    ReaderMainView mainView = getVideoFactory();
    if (mainView != null)
      mainView.showSpinner2(false);
  }

  private void showBars()
  {
    ReaderMainView mainView = getVideoFactory();
    if (mainView != null)
      mainView.showSpinner2(true);
  }

  /**
   * Runs on the executor thread. It resets page state and counters, frees the curl pages, re-reads
   * the initial offset and page, and paints the background from the stored theme index, including
   * when the default theme is set.
   */
  private void resetForOrientationChange(boolean openForFirstTime, boolean isPdf, boolean is2Up)
  {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "resetCacheForOrientationChange: openForFirstTime = " + openForFirstTime + ", isPDF = " + isPdf + ", is2Up = " + is2Up);
    }

    getPageState().resetAsync();
    resetState();
    CurlView view = ensureCurlView();
    if (view != null) {
      view.releaseCurlPages();
    }

    Defaults.initialOffset = getReaderActivity().getTotalChapters();
    Defaults.initialPage = getReaderActivity().getChapterCount();

    int i = ReaderThemeUtils.getThemeColor(getReaderActivity().getUserPreferences().getThemeIndex());
    getVideoFactory().setBackgroundThemeColor(i);
  }

  /**
   * Pushes the cached pages into page state under the cache lock, then asks the view for a light
   * refresh; only mode 1 passes true.
   */
  private void lightRefresh(int mode)
  {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "lightRefresh: " + mode);
    }
    getReaderActivity().updateDrmState();

    Log.d("CurlManager", "lightRefresh: before synchronized mBitmapCache");
    synchronized (this.bitmapCache) {
      getPageState().fillPage(this.bitmapCache);
    }
    Log.d("CurlManager", "lightRefresh: after synchronized mBitmapCache");

    CurlView view = ensureCurlView();
    if (view != null)
      view.lightRefresh(mode == 1);
  }

  /**
   * Only one loader thread is created per manager, and later calls just preload again. The thread
   * loops while loadingActive is true. It takes the first pending request, removes it and calls
   * fetchPage while still holding the bitmapLoading lock, so fill and fillHack block on queuing
   * until that fetch returns. When nothing is pending, it waits without a timeout for their
   * notify.
   */
  private void startLoadMonitor()
  {
    if (this.loadingThread != null)
    {
      preloadAround();

      return;
    }

    this.loadingActive = true;
    this.loadingThread = new Thread(new Runnable()
    {
      public void run() {
        while (CurlManager.this.loadingActive) {
          Log.d("CurlManager", "monitorLoads: before synchronized mBitmapLoading");

          synchronized (CurlManager.this.bitmapLoading) {
            if (CurlManager.this.bitmapLoading.size() > 0) {
              int i = CurlManager.this.bitmapLoading.keyAt(0);
              BitWrapper wrapper = (BitWrapper)CurlManager.this.bitmapLoading.get(i);
              CurlManager.this.bitmapLoading.remove(wrapper.getPage());

              CurlManager.this.fetchPage(wrapper);
            } else {
              Log.d("CurlManager", "monitorLoads: BEFORE mBitmapLoading.wait() synchronized");
              try {
                CurlManager.this.bitmapLoading.wait();
              } catch (InterruptedException e) {
                if (DebugFlags.enabled) {
                  Log.d("CurlManager", "MonitorLoadsThread", e);
                }
              }
              Log.d("CurlManager", "monitorLoads: AFTER mBitmapLoading.wait() synchronized");
            }
          }

          Log.d("CurlManager", "monitorLoads: after synchronized mBitmapLoading");
        }
      }
    }
    , "MonitorLoadsThread-[CurlManager@" + hashCode() + "]");

    this.loadingThread.start();

    preloadAround();
  }

  /**
   * A debug walk of the settings' location: from L it steps to L+1 and L+2, back to L, down to L-1
   * and L-2, and forward to L again, so the net position is unchanged.
   */
  private void printLocation() {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "printLoc: current location: " + ReaderActivity.getSettings().getCurrentLocation());
      ReaderActivity.getSettings().nextPage();
      Log.d("CurlManager", "printLoc: current location + 1: " + ReaderActivity.getSettings().getCurrentLocation());
      ReaderActivity.getSettings().nextPage();
      Log.d("CurlManager", "printLoc:  current location + 2: " + ReaderActivity.getSettings().getCurrentLocation());
      ReaderActivity.getSettings().previousPage();
      ReaderActivity.getSettings().previousPage();
      Log.d("CurlManager", "printLoc: current location: " + ReaderActivity.getSettings().getCurrentLocation());
      ReaderActivity.getSettings().previousPage();
      Log.d("CurlManager", "printLoc: current location - 1: " + ReaderActivity.getSettings().getCurrentLocation());
      ReaderActivity.getSettings().previousPage();
      Log.d("CurlManager", "printLoc: current location - 2: " + ReaderActivity.getSettings().getCurrentLocation());
      ReaderActivity.getSettings().nextPage();
      ReaderActivity.getSettings().nextPage();
      Log.d("CurlManager", "printLoc: current location: " + ReaderActivity.getSettings().getCurrentLocation());
    }
  }

  /**
   * Removes the cached wrapper at position so the next fill must load it again. The removed
   * wrapper is first applied to page state, using currentBitmap as scratch and clearing it
   * afterwards.
   */
  private void recycleBitWrapper(int position)
  {
    Log.d("CurlManager", "recycleBitWrapper: before synchronized mBitmapCache");
    synchronized (this.bitmapCache) {
      this.currentBitmap = ((BitWrapper)this.bitmapCache.get(position));
      this.bitmapCache.remove(position);

      if (this.currentBitmap != null) {
        this.currentBitmap.applyTo(getPageState());
        this.currentBitmap = null;
      }
    }

    Log.d("CurlManager", "recycleBitWrapper: after synchronized mBitmapCache");
  }

  /**
   * Redraws title overlays on the cached pages at currentPage-1, currentPage and currentPage+1,
   * for example -1, 0 and 1 when currentPage is 0. The cache lock is held only for the lookup, and
   * the bitmap lock only while checking the bitmap and creating a Canvas.
   */
  private void refreshTitle()
  {
    for (int i = this.currentPage - 1; i < this.currentPage + 2; i++) {
      BitWrapper wrapper;
      synchronized (this.bitmapCache) {
        wrapper = (BitWrapper)this.bitmapCache.get(i);
      }
      BitmapRef bitmapRef = wrapper == null ? null : wrapper.getBitmapRef();

      if (bitmapRef != null) {
        Canvas canvas = null;
        Log.d("CurlManager", "refreshTitle: before synchronized bitmapRef.getLock()");
        synchronized (bitmapRef.getLock()) {
          Bitmap bitmap = bitmapRef.acquire("CurlManager.refreshTitle");
          // A recycled or missing bitmap leaves canvas null, so that page is not drawn but is
          // still released below.
          if ((bitmap != null) && (!bitmap.isRecycled())) {
            canvas = new Canvas(bitmap);
          }
        }
        Log.d("CurlManager", "refreshTitle: after synchronized bitmapRef.getLock()");
        if (canvas != null) {
          getPageState().addTitleBitmap(wrapper, canvas);
          wrapper.syncBitmapToBuffer();
        }
        // Released only after drawing, outside the page lock, which addTitleBitmap takes after the
        // title's lock.
        bitmapRef.release("CurlManager.refreshTitle");
      }

    }

    CurlView view = ensureCurlView();
    if (view != null)
      view.lightRefresh(false);
  }

  /**
   * Moves currentPage only one step toward position: from 3, a position of 5 gives 4. If the page
   * is neither cached nor queued, it queues a request tagged 2, 0 or 1 for after, before or at the
   * updated currentPage, wakes the loader and waits up to 30 seconds. currentBitmap stays null if
   * the page never arrives.
   */
  private void fill(int position)
  {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "fill: position = " + position + ", current position = " + this.currentPage);
    }

    if (position > this.currentPage) {
      this.currentPage += 1;
    }

    if (position < this.currentPage) {
      this.currentPage -= 1;
    }

    Log.d("CurlManager", "fill: before synchronized mBitmapCache 1");
    synchronized (this.bitmapCache) {
      this.currentBitmap = ((BitWrapper)this.bitmapCache.get(position));
    }
    Log.d("CurlManager", "fill: after synchronized mBitmapCache 1");

    if ((this.currentBitmap == null) && (this.bitmapCache.get(position) == null))
    {
      Log.d("CurlManager", "fill: before synchronized mBitmapLoading");
      synchronized (this.bitmapLoading) {
        if (this.bitmapLoading.get(position) == null) {
          if (position > this.currentPage) {
            this.bitmapLoading.put(position, new BitWrapper(null, null, position, 2, this.currentPage));
          }
          if (position < this.currentPage) {
            this.bitmapLoading.put(position, new BitWrapper(null, null, position, 0, this.currentPage));
          }
          if (position == this.currentPage) {
            this.bitmapLoading.put(position, new BitWrapper(null, null, position, 1, this.currentPage));
          }

          this.bitmapLoading.notify();
        }
      }

      Log.d("CurlManager", "fill: after synchronized mBitmapLoading");
      Log.d("CurlManager", "fill: before synchronized mBitmapCache 2");

      synchronized (this.bitmapCache) {
        // The wait happens only if the page is still missing; an entry that arrived between the
        // two locks is read directly.
        if (this.bitmapCache.get(position) == null) {
          try {
            this.bitmapCache.wait(30000L);
          }
          catch (InterruptedException e) {
          }
        }
        this.currentBitmap = ((BitWrapper)this.bitmapCache.get(position));
      }

      Log.d("CurlManager", "fill: after synchronized mBitmapCache 2");
    }
  }

  /**
   * Works like fill but leaves currentPage alone and can first evict position to force a reload.
   * The wait lasts 5 seconds when EpdUtils reports disabled and 30 seconds when it reports
   * enabled.
   */
  private void fillHack(int position, boolean forceReload)
  {
    boolean debug = DebugFlags.enabled;
    if (debug) {
      Log.d("CurlManager", "fillHack: position = " + position + ", forceReload = " + forceReload);
    }

    if (forceReload) {
      recycleBitWrapper(position);
    }

    Log.d("CurlManager", "fillHack: before synchronized mBitmapCache 1");
    synchronized (this.bitmapCache) {
      this.currentBitmap = ((BitWrapper)this.bitmapCache.get(position));
    }
    Log.d("CurlManager", "fillHack: after synchronized mBitmapCache 1");

    if (debug) {
      Log.d("CurlManager", "fillHack: mBitWrapper = " + this.currentBitmap);
    }
    if ((this.currentBitmap == null) && (this.bitmapCache.get(position) == null))
    {
      Log.d("CurlManager", "fillHack: before synchronized mBitmapLoading");
      synchronized (this.bitmapLoading) {
        if (debug) {
          Log.d("CurlManager", "fillHack: mBitmapLoading.containsKey(" + position + ")? " + this.bitmapLoading.get(position));
        }

        // Only one request per position is queued; a second caller skips queuing and just waits on
        // the cache.
        if (this.bitmapLoading.get(position) == null) {
          if (position > this.currentPage) {
            this.bitmapLoading.put(position, new BitWrapper(null, null, position, 2, this.currentPage));
          }
          if (position < this.currentPage) {
            this.bitmapLoading.put(position, new BitWrapper(null, null, position, 0, this.currentPage));
          }
          if (position == this.currentPage) {
            this.bitmapLoading.put(position, new BitWrapper(null, null, position, 1, this.currentPage));
          }

          this.bitmapLoading.notify();
        }
      }

      Log.d("CurlManager", "fillHack: after synchronized mBitmapLoading");
      Log.d("CurlManager", "fillHack: before synchronized mBitmapCache 2");

      synchronized (this.bitmapCache) {
        if (this.bitmapCache.get(position) == null) {
          try {
            Log.d("CurlManager", "wait mBitmapCache position = " + position);
            if (!EpdUtils.isEnabled())
              this.bitmapCache.wait(5000L);
            else
              this.bitmapCache.wait(30000L);
          }
          catch (InterruptedException e) {
            Log.i("CurlManager", " [READER][CURL]     [fillHack] " + e.toString());
          }
        }

        this.currentBitmap = ((BitWrapper)this.bitmapCache.get(position));
        if (DebugFlags.enabled) {
          Log.d("CurlManager", "fillHack: mBitWrapper = " + this.currentBitmap);
        }

      }

      Log.d("CurlManager", "fillHack: after synchronized mBitmapCache 2");
    }
  }

  /**
   * Requests the current page first, then the page before and the page after, and each call may
   * block until its page is cached or the wait times out. With currentPage 0, position -1 is
   * tagged 0 and position 1 is tagged 2.
   */
  private void preloadAround()
  {
    if (Defaults.hasBookmark) {
      printLocation();
    }
    fillHack(0, false);
    fillHack(-1, false);
    fillHack(1, false);

    if (Defaults.hasBookmark)
      printCache();
  }

  /**
   * Inflates the curl layout into the content container on first use and keeps the view it finds.
   * If the lookup returns null, the next call inflates again.
   */
  private CurlView ensureCurlView() {
    if (this.curlView == null) {
      getReaderActivity().getLayoutInflater().inflate(LayoutRes2.curlview, getReaderActivity().getContentContainer());
      this.curlView = ((CurlView)getReaderActivity().findViewById(ResourceIds.curl_ogl_view));
    }
    return this.curlView;
  }

  /**
   * Steps through the ring 0, 1, 2, where 2 wraps to 0; previousIndex reverses this, wrapping 0 to
   * 2.
   */
  private int nextIndex(int index)
  {
    return index == 2 ? 0 : index + 1;
  }

  private int previousIndex(int index)
  {
    return index == 0 ? 2 : index - 1;
  }

  @Override
  public void releaseResources()
  {
  }

  @Override
  public void invalidateView()
  {
    getPageState().resetAsync();
  }

  /**
   * Holds both the manager's monitor and resetLock, which isSyncing reports. If tryLock fails, the
   * rebuild is skipped with only a debug log. Counters are reset first, saveState then clears
   * cached storage and the view, and initCache rebuilds.
   */
  @Override
  public synchronized void onBookOpened(boolean openForFirstTime, boolean reopened, boolean isPdf, boolean highlightRefresh) {
    Log.d("CurlManager", "resetCache: synchronized started");
    if (this.resetLock.tryLock()) {
      try {
        getReaderActivity().dismissOverlay();
        if (DebugFlags.enabled) {
          Log.d("CurlManager", "resetCache: openForFirstTime = " + openForFirstTime + ", wasBookReopened = " + reopened + ", isPDF = " + isPdf + ", highlightRefresh = " + highlightRefresh);
        }

        getReaderActivity().runOnUiThread(new Runnable()
        {
          public void run()
          {
            CurlManager.this.showBars();
          }
        });
        resetState();
        saveState();
        initCache(openForFirstTime, reopened, isPdf, highlightRefresh);

      }
      finally
      {
        this.resetLock.unlock();
      }
    }
    else if (DebugFlags.enabled) {
      Log.d("CurlManager", "resetCache: Cannot get mLock!");
    }
    Log.d("CurlManager", "resetCache: synchronized finished");
  }

  /**
   * Rebuilds without first-open work, using the current PDF flag, then hides the spinner on the UI
   * thread after onBookOpened returns.
   */
  public void resetCacheAndHideBars()
  {
    onBookOpened(false, false, ReadingProgress.getInstance().isPdf(), false);
    getReaderActivity().runOnUiThread(new Runnable()
    {
      public void run() {
        CurlManager.this.hideBars();
      }
    });
  }

  /**
   * Returns at once, and the reset runs later on the static executor, so resets from every manager
   * run one at a time in submission order. highlightRefresh is passed in the is2Up slot.
   */
  @Override
  public synchronized void refreshBookView(final boolean openForFirstTime, final boolean reopened, final boolean isPdf, final boolean highlightRefresh) {
    Log.d("CurlManager", "resetCacheForOrientationChange: synchronized started");
    executor.execute(new Runnable()
    {
      public void run() {
        CurlManager.this.resetForOrientationChange(openForFirstTime, isPdf, highlightRefresh);
      }
    });
    Log.d("CurlManager", "resetCacheForOrientationChange: synchronized finished");
  }

  @Override
  public void closeBook()
  {
    CurlView view = ensureCurlView();
    if (view != null)
      view.resetView();
  }

  /**
   * Direction 0 moves back and 2 moves forward around the 0..2 ring in pageCount; any other value
   * keeps pageCount and pageStart and just refills pageStart. pageEnd is read before it changes:
   * from pageEnd 0, forward sets pageStart to 2 and pageEnd to 1, and back sets pageStart to -2
   * and pageEnd to -1.
   */
  protected void processGesture(int direction)
  {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "processGesture: direction = " + getPageLabel(direction) + ", previous direction = " + getPageLabel(this.minCacheRange) + ", reloaded position = " + this.pageStart + ", current view = " + this.pageCount);
    }

    int j = 0;
    int k = this.pageCount;

    if (direction == 0) {
      k = previousIndex(k);
      j = this.pageEnd-- - 2;
    }

    if (direction == 2) {
      k = nextIndex(this.pageCount);
      j = this.pageEnd++ + 2;
    }

    if (k != this.pageCount) {
      this.pageCount = k;
      this.pageStart = j;
    }

    this.minCacheRange = direction;
    fill(this.pageStart);
  }

  /**
   * Simulates a tap at the left edge (x 1) to go back, or at the view's width to go forward,
   * always at y 0.
   */
  @Override
  public void turnPage(boolean backward)
  {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "tapToPage");
    }
    CurlView view = ensureCurlView();
    if (view == null) {
      return;
    }
    float f;
    if (backward)
      f = 1.0F;
    else {
      f = view.getWidth();
    }

    view.handleTapAt(f, 0.0F);
  }

  /**
   * Uses the same edge taps as turnPage: forward taps at the width, backward at x 1.
   */
  @Override
  public void skipChapter(boolean forward)
  {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "flingToPage");
    }
    CurlView view = ensureCurlView();
    if (view == null) {
      return;
    }
    float f;
    if (forward)
      f = view.getWidth();
    else {
      f = 1.0F;
    }
    view.handleTapAt(f, 0.0F);
  }

  /**
   * Long presses go straight to the view's onTouch; the result is false when there is no view.
   */
  @Override
  public boolean handleLongPress(MotionEvent event)
  {
    boolean handled = false;
    CurlView view = ensureCurlView();
    if (view != null) {
      handled = view.onTouch(view, event);
    }
    return handled;
  }

  @Override
  public boolean onSingleTap(MotionEvent event)
  {
    CurlView view = ensureCurlView();
    return view != null && view.onTouchEdge(event);
  }

  /**
   * True while onBookOpened holds resetLock during a rebuild.
   */
  @Override
  public boolean isSyncing()
  {
    return this.resetLock.isLocked();
  }

  @Override
  public boolean handleTouch(MotionEvent event)
  {
    return false;
  }

  /**
   * Returns early while the activity is finishing or no book is open. Mode 4 redraws titles;
   * otherwise an existing view gets a light refresh, which is full only for mode 1. Because
   * ensureCurlView inflates when needed, the rebuild branch runs only when inflation yields no
   * view, and mode 2 then marks it as a highlight refresh.
   */
  @Override
  public void setDisplayFlags(int mode)
  {
    boolean highlightRefresh = mode == 2;
    boolean bookOpen = getReaderActivity().isBookOpen();
    CurlView view = ensureCurlView();

    if (DebugFlags.enabled) {
      Log.d("CurlManager", "refreshPage: highlightRefresh = " + highlightRefresh + ", isBookOpen? " + bookOpen);
    }

    if (getReaderActivity().isFinishing()) {
      Log.w("CurlManager", "refreshPage: ReaderActivity is finishing. return!");
      return;
    }

    if (!bookOpen) {
      Log.w("CurlManager", "refreshPage: Book is not open yet. return!");
      return;
    }

    getReaderActivity().updateDrmState();

    if (mode == 4)
    {
      refreshTitle();
    } else if (view != null)
    {
      lightRefresh(mode);
    } else {
      onBookOpened(false, false, ReadingProgress.getInstance().isPdf(), highlightRefresh);
      getReaderActivity().runOnUiThread(new Runnable()
      {
        public void run() {
          CurlManager.this.hideBarsOnUi();
        }
      });
    }
  }

  @Override
  public void clearSelection()
  {
  }

  @Override
  public void reloadBook()
  {
  }

  @Override
  public void hideSearch()
  {
  }

  @Override
  public void refresh(boolean enabled)
  {
    if (this.curlView != null)
      this.curlView.updateLayoutForOrientation(enabled);
  }

  @Override
  public int getPagePosition(BitWrapper wrapper)
  {
    return wrapper.getSourceIndex();
  }

  /**
   * Sets the reached positions to the widest int bounds and zeroes the page counters.
   * minCacheRange returns to 1, the direction code that processGesture treats as no move.
   */
  public void resetState() {
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "reset");
    }
    this.maxReachedPosition = 2147483647;
    this.minReachedPosition = -2147483648;
    this.cachedPage = 0;
    this.pendingPosition = 0;
    this.currentPage = 0;
    this.minCacheRange = 1;
    this.pageCount = 0;
    this.pageStart = 0;
    this.pageEnd = 0;
    this.currentBitmap = null;
  }

  /**
   * Clears cached page storage, zeroes currentPage, and resets the view through closeBook, which
   * inflates the view if none exists; onBookOpened runs this between resetState and initCache.
   */
  @Override
  public synchronized void saveState()
  {
    Log.d("CurlManager", "unInitCachePartially: synchronized started");
    if (DebugFlags.enabled) {
      Log.d("CurlManager", "unInitCachePartially");
    }
    getReaderActivity().dismissOverlay();
    clearCacheStorage();
    this.currentPage = 0;
    closeBook();
    Log.d("CurlManager", "unInitCachePartially: synchronized finished");
  }

  /**
   * Returns false regardless of the activity, whereas setDisplayFlags checks the activity's own
   * isBookOpen.
   */
  @Override
  public boolean isBookOpen() {
    return false;
  }

  @Override
  public DebugFlags.ZoomState getRenderState() {
    return DebugFlags.ZoomState.NAVIGATION_CURL_MODE;
  }

  /**
   * Pauses the view while settings are shown, except in Android multi-window mode.
   */
  @Override
  public void showSettings() {
    CurlView view = ensureCurlView();
    if ((view != null) && (!DeviceUtils.isInAndroidMultiWindow(getReaderActivity())))
      view.onPause();
  }

  /**
   * Synchronized on the manager, so it waits for a running onBookOpened, initCache or saveState,
   * including their page waits.
   */
  public synchronized CurlView getCurlView() {
    Log.d("CurlManager", "getCurlViewSynced: synchronized started");

    CurlView view = ensureCurlView();

    Log.d("CurlManager", "getCurlViewSynced: synchronized finished");
    return view;
  }

  /**
   * Resumes the view and clears add-on item 2. It sets item 11 to state 3 only when a book is
   * open, and then to 1 and 2 in every case.
   */
  @Override
  public void dismissSettings()
  {
    CurlView view = ensureCurlView();
    if (view != null) {
      view.onResume();
    }
    getReaderActivity().getAddOnManager().clearItem(2);

    if (getReaderActivity().isBookOpen()) {
      getReaderActivity().getAddOnManager().setItemState(11, 3);
    }
    getReaderActivity().getAddOnManager().setItemState(11, 1);
    getReaderActivity().getAddOnManager().setItemState(11, 2);
  }

  @Override
  public int getPageCount()
  {
    return 0;
  }

  /**
   * Releases the view's surface and drops the reference, so the next ensureCurlView inflates a new
   * view.
   */
  @Override
  public void hideStatusBar() {
    super.hideStatusBar();
    CurlView view = ensureCurlView();
    if (view != null)
      view.releaseSurface();
    this.curlView = null;
  }

  @Override
  public void setTouchEnabled(boolean enabled)
  {
  }

  @Override
  public void setNightMode(boolean enabled)
  {
  }

  /**
   * Static, so a single worker thread serves the orientation resets of every CurlManager.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Locked only inside onBookOpened; isSyncing exposes its state.
   */
  private final ReentrantLock resetLock = new ReentrantLock();

  /**
   * Created lazily by ensureCurlView and set to null by hideStatusBar; initCache and refresh use
   * it only when present.
   */
  private CurlView curlView;

  /** The page on screen holds videos. */
  @Override
  public boolean hasVideos() {
    MediaPageList page = getCurrentPageItem();
    return page != null && page.hasVideos();
  }
}
