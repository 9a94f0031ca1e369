/*
 * Runs the reader activity for DRP books. Each incoming intent is parsed in onNewIntent into a
 * file path, an EAN, product metadata and a bookDna kind; the book is then opened,
 * LoadProductInfoTask is started, and a BookmarkHandler and a bookmarks observer are set up. Last
 * read positions arrive through readPositionReceiver and are checked against the file version in
 * applyLastReadPosition; the outcome is a handler message, which handleCustomMessage turns into a
 * jump prompt, a direct jump or a version dialog. onPause, onStop and the shutdown receiver save
 * the page on screen when shouldSaveProgress allows, mirroring it for right-to-left books.
 * LastReadPointManager's enabled flag is cleared by onNewIntent, by onResume and, with pages
 * loaded, by onPause and onStop; onArticlesLoaded calls loadOtherLrp only while the flag is clear,
 * then sets it. Receivers registered in onCreate are unregistered in onDestroy, which also reports
 * the session to analytics and deletes a sideloaded book's file.
 */
package com.bn.nook.drpreader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import bookmarks.BookmarkHandler;
import prefs.BytesStringCodec;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.lib.ui.ReaderCommonConfView;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.SyncUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.MediaDrmIdDescription;
import com.lorvoro.view.NookAlertDialog;
import app.provider.contract.BookmarksContract;
import reader.controls.ReaderControls;
import drm.SideLoadingUtils;
import app.adept.epub.AdeptLicense;
import app.adept.epub.TextDirection;
import errors.PasswordIncorrectErrorBody;
import app.support.FileUtils2;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import reader.model.Page2;
import reader2.ContentReader;
import app.readingprogress.LastReadPointManager;
import app.resources6.FontCatalog;
import app.resources6.ReaderSettings;
import app.resources6.ResourceIds;
import app.resources4.StringResources;
import app.settings.ConfigSettings;
import style.NookStyle;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;
import app.drp.DrpTipController;
import config.ReaderParameters;
import config.TipPreferences;

public class DRPReaderActivity extends DRPCommonActivity
  implements ErrorDialogCallback
{
  /**
   * Prompt that asks whether to jump to a last read position. It is created on the first
   * showLastReadConfirm call and dismissed in onPause and onStop if it is showing.
   */
  private NookAlertDialog lastReadDialog;
  /**
   * Content view of lastReadDialog. Its text, buttons and click listener are set again on each
   * showLastReadConfirm call.
   */
  private ReaderCommonConfView lastReadConfView;
  /**
   * Bookmark handler for the current book, replaced on every onNewIntent. Most callers check it
   * for null before use.
   */
  private BookmarkHandler readingPositionManager;
  private TextView buyTextView;
  /**
   * Taken from the currentRead_keyPressed extra and reset to false for each intent. It is only
   * passed to analytics in onDestroy.
   */
  private boolean currentReadKeyPressed;
  /**
   * Previous screen for the onDestroy report, taken from the prevScreen extra or else from
   * AnalyticsManager.sCurrentScreen. It is not reset per intent, so an intent that supplies
   * neither keeps the earlier value.
   */
  private String prevScreen;
  /**
   * Page count stored for the product, set by LoadProductInfoTask from the product or sideload
   * table. It is reset to 0 per intent and in onDestroy, and updatePageCountForSideload writes
   * getPageCount() back when the two differ.
   */
  private int pageCount;
  private String filePath;
  /**
   * Set by LoadProductInfoTask.onPostExecute. onResume reads it to choose the buy text visibility,
   * and onDestroy reports it.
   */
  private boolean isSample;
  /** Newspapers (product type 3) keep their maximum zoom fixed. */
  boolean maxZoomFixed;
  /**
   * Pass hash from a successful authenticate in onActivityResult. handleInputEvent tries it only
   * after no recent-file hash has decrypted the license.
   */
  private String fallbackKey;
  /**
   * Set only by markClosedAndFinish, after a dialog choice that closes the book, so that onPause
   * and onStop skip saving a position for the book being closed.
   */
  private boolean closeRequested = false;
  /**
   * Stays -1 until an intent carries product_details_type, and is only passed to analytics.
   */
  private int productType;
  private String author;
  private String publisher;
  private String title;
  private long sessionStartTime;
  /**
   * Handles two broadcasts. A read-position reply whose EAN names another book is dropped. A
   * non-empty value is parsed as a page offset and checked. An empty value falls back to the local
   * and sync databases, using the sync position when that database is newer or the local one has
   * no time. When a finished bookmark migration reports failure and a bookmark handler exists, the
   * migration-failed dialog is shown. The reply path sits inside a catch-all that only logs.
   */
  private BroadcastReceiver readPositionReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent) {
      if ("com.bn.nook.intent.action.do.get.readposition.done".equals(intent.getAction())) {
        try {
          if (DrpConstants.debugEnabled)
            Log.w("DRPReaderActivity", "[DRP]     [LRP On Receive] ");
          Bundle extras = intent.getExtras();
          String ean = intent.getExtras().getString("com.bn.intent.extra.getreadposition.ean");
          int fileVersion = 0;
          // pageNumber stays -1 only when the reply has no extras; with extras, a missing page number reads
          // as 0.
          int pageNumber = -1;
          String positionValue = null;
          String deviceModel = null;
          if (extras != null) {
            positionValue = intent.getExtras().getString("com.bn.intent.extra.getreadposition.value");
            fileVersion = extras.getInt("com.bn.intent.extra.getreadposition.file.version", 0);
            deviceModel = extras.getString("com.bn.intent.extra.getreadposition.device.model");
            pageNumber = extras.getInt("com.bn.intent.extra.getreadposition.page.number", 0);
          }
          if (DrpConstants.debugEnabled)
            Log.d("DRPReaderActivity", " [DRP]        EXTRA_BN_GET_READPOSITION_VALUE: " + positionValue + ", EXTRA_BN_GET_READPOSITION_EAN: " + ean);
          // A null EAN is not rejected here. With a value it still reaches the page branch;
          // without one nothing happens, because the database fallback needs an EAN.
          if ((ean != null) && (!ean.equals(DRPReaderActivity.this.productEan))) {
            if (DrpConstants.debugEnabled)
              Log.w("DRPReaderActivity", " [DRP]        This book is already closed... ignore lrp returned from server."); 
          }
          else if (!TextUtils.isEmpty(positionValue))
          {
            // Nothing is done without a handler, since every outcome here is posted as a message.
            if (DRPReaderActivity.this.handler != null) {
              int page = -1;
              // An unparsable value leaves page at -1, which fails the range test below, so no jump
              // is offered.
              try {
                page = Integer.parseInt(positionValue);
              } catch (Exception localException) {
                Log.w("DRPReaderActivity", " [DRP]        e " + localException.getMessage());
              }
              // A page equal to the last page LastReadPointManager already holds was offered
              // before and is skipped; -1 means no page is held. For example, a held 12 and the
              // value "12" end here.
              if ((LastReadPointManager.getInstance().getLastPage() != -1) && (LastReadPointManager.getInstance().getLastPage() == page)) {
                if (DrpConstants.debugEnabled)
                  Log.w("DRPReaderActivity", " [DRP]        [Received old LRP] "); 
              }
              else if ((DRPReaderActivity.applyLastReadPositionFor(DRPReaderActivity.this, ean, page, pageNumber, fileVersion, deviceModel)) && (page >= 0) && (page < DRPReaderActivity.this.getPageCount())) {
                DRPReaderActivity.this.handler.sendMessage(DRPReaderActivity.this.handler.obtainMessage(917, Integer.valueOf(page)));
              }
            }
          } else if (ean != null) {
            if (DrpConstants.debugEnabled) {
              Log.w("DRPReaderActivity", " [DRP]        [DRPReaderActivity, LRPReceiver received null LRP] ");
            }
            LastReadPointManager htLrpManager = LastReadPointManager.getInstance();
            // Both update times are read as strings for this profile and EAN. Below, they decide
            // whether the sync database holds a newer position.
            String localDbTime = htLrpManager.getTimeFromLocalDb(DRPReaderActivity.this, DRPReaderActivity.this.getProfileId(), ean);
            htLrpManager = LastReadPointManager.getInstance();
            String syncDbTime = htLrpManager.getTimeFromSyncDb(DRPReaderActivity.this, DRPReaderActivity.this.getProfileId(), ean);
            Log.d("DRPReaderActivity", "User Stats: getUpdateTimeFromLocalDB = " + localDbTime + ", getUpdateTimeFromSyncDB = " + syncDbTime);
            if ((localDbTime != null) && (syncDbTime != null)) {
              // The times are parsed with Long.valueOf outside the inner try, so a non-numeric
              // time ends in the outer catch. A positive difference means the sync database is
              // newer: sync 900 minus local 700 is 200, so the sync position is tried. Zero or
              // less keeps the current page.
              Long val = Long.valueOf(Long.valueOf(syncDbTime).longValue() - Long.valueOf(localDbTime).longValue());
              if (DrpConstants.debugEnabled) {
                Log.v("DRPReaderActivity", " [DRP]        [LocalDBUpdateTime] " + localDbTime + " [SyncDBUpdateTime] " + syncDbTime + " DIFF " + val);
              }
              if (val.longValue() > 0L)
              {
                BaseBundle lrpFromSyncDB;
                String offsetRMSDK;
                try
                {
                  LastReadPointManager lrpManager = LastReadPointManager.getInstance();
                  lrpFromSyncDB = lrpManager.getLrpFromSyncDb(DRPReaderActivity.this, DRPReaderActivity.this.getProfileId(), ean);
                  // Without a stored sync position the receiver returns and sends no message.
                  if (lrpFromSyncDB == null) {
                    return;
                  }
                  offsetRMSDK = lrpFromSyncDB.getString("offsetrmsdk");
                  // A missing offset counts as page 0. A non-numeric one is caught just below and
                  // dropped.
                  int newLRPOffset = Integer.parseInt(offsetRMSDK != null ? offsetRMSDK : "0");
                  int newLRPFileVersion = lrpFromSyncDB.getInt("fileVersion");
                  String newLRPDeviceModel = lrpFromSyncDB.getString("deviceModel");
                  int newLRPPageNumber = lrpFromSyncDB.getInt("pagenumber");
                  // Here the offset only needs to be 0 or more. A position that passes is posted
                  // as 917, so the user is still asked before the jump.
                  if ((DRPReaderActivity.applyLastReadPositionFor(DRPReaderActivity.this, ean, newLRPOffset, newLRPPageNumber, newLRPFileVersion, newLRPDeviceModel)) && (newLRPOffset >= 0)) {
                    DRPReaderActivity.this.handler.sendMessage(DRPReaderActivity.this.handler.obtainMessage(917, Integer.valueOf(newLRPOffset)));
                  }
                } catch (NumberFormatException localNumberFormatException) {
                }
              } else if (DrpConstants.debugEnabled) {
                Log.v("DRPReaderActivity", " [DRP]        [LOCAL and SYNC db have same values] ");
              }
            } else if (syncDbTime != null) {
              if (DrpConstants.debugEnabled) {
                Log.v("DRPReaderActivity", " [DRP]        [LocalDBUpdateTime is null, use LRP in SYNC db]");
              }
              LastReadPointManager lrpManager = LastReadPointManager.getInstance();
              BaseBundle lrpFromSyncDB = lrpManager.getLrpFromSyncDb(DRPReaderActivity.this, DRPReaderActivity.this.getProfileId(), ean);
              if (lrpFromSyncDB == null) {
                return;
              }
              String offsetRMSDK = lrpFromSyncDB.getString("offsetrmsdk");
              Log.d("DRPReaderActivity", "User Stats: getLRPFromSyncDB offsetRMSDK = " + offsetRMSDK);
              // An empty or missing offset is counted in the usage format statistics before
              // parsing.
              if (TextUtils.isEmpty(offsetRMSDK)) {
                UsageStatisticsUtil.incrementFormatCount(DRPReaderActivity.this, DRPReaderActivity.this.product);
              }
              int lrpFromSyncOffset;
              try {
                // A null offset becomes 0. Any other non-numeric text, an empty one included,
                // makes parseInt throw, and the receiver returns without a message.
                lrpFromSyncOffset = Integer.parseInt(offsetRMSDK != null ? offsetRMSDK : "0");
              } catch (NumberFormatException localNumberFormatException) {
                return;
              }
              DRPReaderActivity.this.handler.sendMessage(DRPReaderActivity.this.handler.obtainMessage(3456001, Integer.valueOf(lrpFromSyncOffset)));
            } else if (DrpConstants.debugEnabled) {
              Log.v("DRPReaderActivity", " [DRP]        [LocalDBUpdateTime OR SyncDBUpdateTime] is NULL ");
            }
          }
        } catch (Exception localException) {
          Log.e("DRPReaderActivity", " [DRP]        [lrpReceiver, failed] ", localException);
        }
      } else if (("com.bn.nook.intent.action.migrate.bookmarks.complete".equals(intent.getAction())) && 
        (DRPReaderActivity.getReadingPositionManager(DRPReaderActivity.this) != null) && 
        (!intent.getBooleanExtra("com.bn.intent.extra.migrate.bookmarks.success", false)))
        DRPReaderActivity.this.showBookmarkMigrationFailedDialog();
    }
  };

  /**
   * Counts every bookmark migration as failed from a higher version by copying the total into the
   * failure field. It only updates the shared record and sends nothing itself.
   */
  private void reportBookmarkMigrationFailure()
  {
    AnalyticsManager.UGCMigratedData bookmarkMigratedData = AnalyticsManager.getBookmarkMigratedData();
    bookmarkMigratedData.mFailedWithHigherVersion = bookmarkMigratedData.mTotalMigrations;
  }

  /**
   * On a shutdown broadcast, saves the page on screen as the last read point with the same checks
   * as onStop, except that closeRequested is not consulted.
   */
  private BroadcastReceiver shutdownReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent) {
      Log.i("DRPReaderActivity", "onReceive: ACTION_SHUTDOWN");
      if ((DRPReaderActivity.this.pages != null) && (DRPReaderActivity.this.curPageIndex >= 0)) {
        // curPageIndex is clamped to the list's last index, so index 10 in an 8-page list reads
        // the page at index 7.
        Page2 page = (Page2)DRPReaderActivity.this.pages.get(Math.min(DRPReaderActivity.this.curPageIndex, DRPReaderActivity.this.pages.size() - 1));
        // The mirrored number decides whether to save and is stored alongside the raw page number.
        // For example, right-to-left with 30 pages turns page 4 into 26.
        int mirroredPageIndex = DRPReaderActivity.getMirroredPageIndex(DRPReaderActivity.this, page.getPageNumber());
        if (DRPReaderActivity.shouldSaveProgressFor(DRPReaderActivity.this, mirroredPageIndex)) {
          int pageNumber = page.getPageNumber();
          int bookDna = DRPReaderActivity.this.bookDna;
          String ean = DRPReaderActivity.this.productEan;
          long profileId = DRPReaderActivity.this.getProfileId().longValue();
          DRPReaderActivity activity = DRPReaderActivity.this;
          // Without a product, an end position of 0 is stored.
          int endPosition = activity.product != null ? DRPReaderActivity.this.product.getEndPosition() : 0;
          LastReadPointManager.saveLastReadPoint(pageNumber, mirroredPageIndex, bookDna, ean, profileId, activity, false, endPosition);
        }
      }
    }
  };
  /**
   * Reopens the book when media is mounted while the configuration is locked. Finishes the reader
   * when media is ejected and the book's path contains "storage".
   */
  private BroadcastReceiver mountReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      if (DrpConstants.debugEnabled) {
        Log.w("DRPReaderActivity", " [DRP]        [unmountReceiver, onReceive] " + intent.getAction());
      }
      if ((intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) && (DRPReaderActivity.this.configurationLocked)) {
        Uri uri = intent.getData();
        if ((uri != null) && (uri.getScheme().equals("file"))) {
          uri.getPath();
        }
        // With no known product path there is nothing to reopen. An OPEN_FAILED_NO_LAST_FILE error
        // is recorded, message 903 carries the unable-to-open text, and the lock stays set.
        if (DRPCommonActivity.sProductPath == null)
        {
          String message = context.getResources().getString(StringResources.unable_to_open) + DRPCommonActivity.sProductPath;
          DRPReaderActivity.this.errorRecord.recordError("com.bn.DRPReader.ErrorDomain #", ContentReader.OpenStatus.OPEN_FAILED_NO_LAST_FILE.ordinal(), message);
          Message handlerMessage = DRPReaderActivity.this.handler.obtainMessage(903, message);
          DRPReaderActivity.this.handler.sendMessage(handlerMessage);
          return;
        }
        // The lock is cleared before openProduct, so later intents pass the configurationLocked
        // test in onNewIntent again.
        DRPReaderActivity.this.configurationLocked = false;
        DRPReaderActivity.this.openProduct(DRPCommonActivity.sProductPath, DRPReaderActivity.this.bookDna, DRPReaderActivity.this.productEan);
      } else if ((intent.getAction().equals("android.intent.action.MEDIA_EJECT")) && (DRPReaderActivity.getFilePath(DRPReaderActivity.this).contains("storage"))) {
        // Finishing goes through the normal close path, so onPause and onStop still run their save
        // checks before onDestroy.
        Log.d("DRPReaderActivity", "sdcard ejected.closing reader"); DRPReaderActivity.this.finish();
      }
    }
  };

  /**
   * Reloads this book's bookmarks whenever the bookmarks table changes. It is registered in each
   * onNewIntent and unregistered in onDestroy. Its Handler is created when the activity object is
   * built, so callbacks run on that thread's looper.
   */
  private final ContentObserver bookmarksObserver = new ContentObserver(new Handler())
  {
    public boolean deliverSelfNotifications()
    {
      // Notifications caused by this observer itself are not delivered back to it.
      return false;
    }

    public void onChange(boolean selfChange)
    {
      if (DrpConstants.debugEnabled) {
        Log.d("DRPReaderActivity", " [DRP]     [Bookmarks changed] ");
      }
      // Locking the overlay here is what lets syncUserDataIfNeeded start a close sync from onStop,
      // since that sync requires isOverlayLocked().
      DRPReaderActivity.this.setOverlayLocked(true);
      if (DRPReaderActivity.this.readingPositionManager != null)
        DRPReaderActivity.this.readingPositionManager.loadBookmarks(DRPReaderActivity.this.productEan, DRPReaderActivity.this.getProfileId());
    }
  };

  /**
   * Returns false in quick read mode or without a product. A book marked as read is saved only
   * when the page differs from the product's page number: marked read at 50, page 50 gives false
   * and page 51 gives true. An unread book always gives true.
   */
  private boolean shouldSaveProgress(int pageNumber)
  {
    return (!inQuickReadMode) && (this.product != null) && ((!this.product.isMarkedAsRead()) || (this.product.getPageNumber() != pageNumber));
  }
  
  // Compares the file version the position was saved with against the current one.
  private boolean applyLastReadPosition(String ean, int pageOffset, int pageNumber, int savedFileVersion, String deviceModel) {
    // If the saved version is higher than the current hash, 955 asks the user with the device model and
    // returns false. Version 0 is treated as unknown: it is migrated and the result is ignored, so
    // it returns true. A lower version is migrated and sends 956 on failure. An equal version
    // applies unchanged. For example, saved 3 with current 5 takes the lower branch.
    boolean applied = true;
    // getProductId() serves as the current file version. The higher test runs first, so a saved 0
    // counts as unknown only when the current value is 0 or more.
    int currentVersion = getProductId();
    if (savedFileVersion > currentVersion) {
      // The arguments are latest then local. In this branch the saved version is passed as the
      // latest; the other two branches pass the current version as the latest.
      recordLrpMigrationVersions(ean, savedFileVersion, currentVersion);
      // 955 carries the device model, which showLrpFromHigherVersionDialog puts into its question.
      this.handler.sendMessage(this.handler.obtainMessage(955, deviceModel));
      applied = false;
    } else if (savedFileVersion == 0) {
      recordLrpMigrationVersions(ean, currentVersion, currentVersion);
      migrateLastReadPosition(ean, pageOffset, pageNumber, true);
    } else if (savedFileVersion < currentVersion) {
      recordLrpMigrationVersions(ean, currentVersion, savedFileVersion);
      applied = migrateLastReadPosition(ean, pageOffset, pageNumber, false);
      if (!applied) {
        this.handler.sendMessage(this.handler.obtainMessage(956, deviceModel));
      }
    }

    return applied;
  }

  /**
   * Starts the background product lookup only for a non-null EAN. With a null EAN the task is
   * built but never run, so isSample and pageCount keep their earlier values.
   */
  private void loadProductInfo(String ean)
  {
    LoadProductInfoTask asyncTask = new LoadProductInfoTask(this, ean);
    if (ean != null)
      asyncTask.execute(new Void[0]);
  }

  /**
   * closeRequested is set before onClose, so onPause and onStop, which run as the activity
   * finishes, do not save the position of the book being closed.
   */
  private void markClosedAndFinish()
  {
    this.closeRequested = true;
    onClose(true);
  }

  /**
   * Index of the first page in reading order: 0 for left-to-right and the last list index
   * otherwise. For example, 30 pages right-to-left gives 29.
   */
  private int getStartPageIndex(ArrayList<Page2> pageList)
  {
    return this.readingDirection == TextDirection.leftToRight ? 0 : pageList.size() - 1;
  }
  
  /**
   * Right-to-left maps index i to getPageCount() - i, so with 30 pages index 0 becomes 30 and
   * index 29 becomes 1. Any other direction returns i unchanged.
   */
  private int mirrorPageIndex(int pageIndex) {
    return this.readingDirection == TextDirection.rightToLeft ? getPageCount() - pageIndex : pageIndex;
  }

  /**
   * Checks that a saved position fits the book. Left-to-right tests the offset and right-to-left
   * tests the page number, both against 0 to getPageCount()-1; any other direction fails. On
   * success the stored position is stamped with the current version. Either way the outcome flags
   * and percentage are set and reported. With 100 pages, offset 99 passes and offset 100 fails.
   */
  private boolean migrateLastReadPosition(String ean, int pageOffset, int pageNumber, boolean unknownVersion)
  {
    AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getLRPMigratedData();
    boolean migrated = true;
    if (((this.readingDirection == TextDirection.leftToRight) && (pageOffset >= 0) && (pageOffset < getPageCount())) || ((this.readingDirection == TextDirection.rightToLeft) && (pageNumber >= 0) && (pageNumber < getPageCount())))
    {
      LastReadPointManager.getInstance().updateFileVersion(this, getProfileId(), ean, getProductId());
      // unknownVersion marks a position whose saved version was unknown (0) rather than lower.
      if (unknownVersion)
        ugcMigratedData.mSucceededWithPageNumberForUnknownVersion = 1;
      else
        ugcMigratedData.mSucceededWithPageNumberForLowerVersion = 1;
      ugcMigratedData.mSucceededPercentage = 100;
    } else {
      if (unknownVersion)
        ugcMigratedData.mFailedWithUnknownVersion = 1;
      else
        ugcMigratedData.mFailedWithLowerVersion = 1;
      migrated = false;
      ugcMigratedData.mSucceededPercentage = 0;
    }
    AnalyticsManager.reportLRPMigratedData();
    return migrated;
  }

  /**
   * One of several static accessors that let the anonymous receivers and LoadProductInfoTask read
   * or set this activity's private fields.
   */
  static BookmarkHandler getReadingPositionManager(DRPReaderActivity drpReaderActivity)
  {
    return drpReaderActivity.readingPositionManager;
  }

  /**
   * Fills the shared LRP migration record with type, EAN, format and both versions. The record is
   * reported later by migrateLastReadPosition or by a higher-version dialog button.
   */
  private void recordLrpMigrationVersions(String ean, int latestVersion, int localVersion)
  {
    AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getLRPMigratedData();
    ugcMigratedData.mUGCType = "LRP";
    ugcMigratedData.mEan = ean;
    ugcMigratedData.mFormatType = "DRP";
    ugcMigratedData.mLatestVersion = latestVersion;
    ugcMigratedData.mLocalVersion = localVersion;
  }

  static TextView getBuyTextView(DRPReaderActivity drpReaderActivity)
  {
    return drpReaderActivity.buyTextView;
  }

  /**
   * Yes on the bookmark upgrade prompt. Without a network it opens the redownload dialog instead;
   * with one it records the upgrade as succeeded and closes the book.
   */
  private void onSyncRetryYes(DialogInterface dialog, int which)
  {
    if (!NetworkMonitor.isNetworkAvailable(this)) {
      showRedownloadDialog();
    } else {
      markBookmarkMigrationSucceeded();
      markClosedAndFinish();
    }
  }

  static String getFilePath(DRPReaderActivity drpReaderActivity)
  {
    return drpReaderActivity.filePath;
  }

  /**
   * No on the bookmark upgrade prompt. It records every migration as failed, then pushes the
   * current bookmarks with the current version and page count.
   */
  private void onBookmarkMigrationSkipped(DialogInterface dialog, int which)
  {
    reportBookmarkMigrationFailure();
    if (this.readingPositionManager != null)
      this.readingPositionManager.syncBookmarks(this.productEan, getBookmarks(), getProductId(), getPageCount());
  }

  static NookAlertDialog getLastReadDialog(DRPReaderActivity drpReaderActivity)
  {
    return drpReaderActivity.lastReadDialog;
  }

  /**
   * Shown for message 957. Yes is placed on the negative button and No on the positive one. The
   * dialog is not cancelable, so one of them must be chosen.
   */
  private Dialog buildBookmarkMigrationDialog(String title, String message, BuilderDialogFragment dialogFragment) {
    return new NookAlertDialog.Builder(this).setTitle4(title).setMessage2(message).setNegativeButton(getResources().getString(StringResources.yes), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        DRPReaderActivity.this.onSyncRetryYes(dialog, which);
      }
    }).setPositiveButton(getResources().getString(StringResources.no), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        DRPReaderActivity.this.onBookmarkMigrationSkipped(dialog, which);
      }
    }).setCancelable(false).create();
  }

  static void setSample(DRPReaderActivity drpReaderActivity, boolean sample)
  {
    drpReaderActivity.isSample = sample;
  }

  /**
   * Yes on the higher-version prompt. It reports the upgrade choice and closes the book without
   * applying the saved position.
   */
  private void onHigherVersionAccepted(DialogInterface dialog, int which) {
    AnalyticsManager.getLRPMigratedData().mSucceededWithUpgradeForHigherVersion = 1;
    AnalyticsManager.reportLRPMigratedData();
    markClosedAndFinish();
  }

  static void setPageCount(DRPReaderActivity drpReaderActivity, int pageCount)
  {
    drpReaderActivity.pageCount = pageCount;
  }

  /**
   * No on the higher-version prompt. It only reports the failure and leaves the reader open at its
   * current page.
   */
  private static void onHigherVersionRejected(DialogInterface dialog, int which)
  {
    AnalyticsManager.getLRPMigratedData().mFailedWithHigherVersion = 1;
    AnalyticsManager.reportLRPMigratedData();
  }

  /**
   * Static bridge that readPositionReceiver uses to reach the private applyLastReadPosition.
   */
  static boolean applyLastReadPositionFor(DRPReaderActivity drpReaderActivity, String ean, int pageOffset, int pageNumber, int savedFileVersion, String deviceModel)
  {
    return drpReaderActivity.applyLastReadPosition(ean, pageOffset,  pageNumber, savedFileVersion, deviceModel);
  }

  /**
   * Cancelable dialog with a single OK button that does nothing further.
   * showBookmarkMigrationFailedDialog uses it.
   */
  private Dialog buildSuccessDialog(String title, String message, BuilderDialogFragment dialogFragment)
  {
    return new NookAlertDialog.Builder(this).setTitle4(title).setMessage2(message).setNegativeButton(getResources().getString(StringResources.ok), null).setCancelable(true).create();
  }

  static int getMirroredPageIndex(DRPReaderActivity drpReaderActivity, int pageIndex)
  {
    return drpReaderActivity.mirrorPageIndex(pageIndex);
  }

  /**
   * Try again on the redownload dialog. It takes the same steps as onSyncRetryYes, so the dialog
   * keeps returning until a network is available or Cancel is chosen.
   */
  private void onSyncRetryTry(DialogInterface dialog, int which)
  {
    if (!NetworkMonitor.isNetworkAvailable(this)) {
      showRedownloadDialog();
    } else {
      markBookmarkMigrationSucceeded();
      markClosedAndFinish();
    }
  }

  static boolean shouldSaveProgressFor(DRPReaderActivity drpReaderActivity, int pageNumber)
  {
    return drpReaderActivity.shouldSaveProgress(pageNumber);
  }

  /**
   * Cancel on the redownload dialog. It makes the same failure record and bookmark push as
   * declining the upgrade.
   */
  private void onBookmarkMigrationCancelled(DialogInterface dialog, int which)
  {
    reportBookmarkMigrationFailure();
    if (this.readingPositionManager != null)
      this.readingPositionManager.syncBookmarks(this.productEan, getBookmarks(), getProductId(), getPageCount());
  }

  /**
   * Dialog for a missing network, reached from the upgrade prompt. It is not cancelable, with Try
   * again on the negative button and Cancel on the positive one.
   */
  private Dialog buildRedownloadDialog(BuilderDialogFragment dialogFragment)
  {
    return new NookAlertDialog.Builder(this).setTitle4(getResources().getString(StringResources.title_lrp_from_higher_version)).setMessage2(getResources().getString(StringResources.msg_no_network_for_redownload)).setNegativeButton(getResources().getString(StringResources.try_again), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        DRPReaderActivity.this.onSyncRetryTry(dialog, which);
      }
    }).setPositiveButton(getResources().getString(StringResources.cancel_label), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        DRPReaderActivity.this.onBookmarkMigrationCancelled(dialog, which);
      }
    }).setCancelable(false).create();
  }

  /**
   * Counts every bookmark migration as an upgrade success at 100 percent and reports the bookmark
   * record.
   */
  private void markBookmarkMigrationSucceeded()
  {
    AnalyticsManager.UGCMigratedData ugcMigratedData = AnalyticsManager.getBookmarkMigratedData();
    ugcMigratedData.mSucceededWithUpgradeForHigherVersion = ugcMigratedData.mTotalMigrations;
    ugcMigratedData.mSucceededPercentage = 100;
    AnalyticsManager.reportBookmarksMigratedData();
  }

  /**
   * Hands errorRecord a subject made of the device feedback subject followed by the bug-report
   * string. Called from onBack.
   */
  private void showErrorFeedback() {
    this.errorRecord.reportError(NookSystemUtils.getFeedbackEmailSubject(this) + getString(StringResources.nook_app_feedback_bugs));
  }

  /**
   * A close sync happens only when called from onStop, the book's bookDna is 0 and the overlay is
   * locked; bookmarksObserver locks the overlay on any bookmark change. onPause passes false and
   * so never syncs here.
   */
  private void syncUserDataIfNeeded(boolean fromOnStop) {
    if ((fromOnStop) && (this.bookDna == 0) && (isOverlayLocked())) {
      if (DrpConstants.debugEnabled) {
        Log.v("DRPReaderActivity", " [DRP] sendIntentToSyncUserData: sending ACTION_BN_DO_SYNC");
      }
      CloudHandler.triggerBookClosedSync(this, -2);
    } else if (DrpConstants.debugEnabled) {
      Log.v("DRPReaderActivity", " [DRP]        [Do not sync] ");
    }
  }

  /**
   * Shown for message 957. Builds the bookmark upgrade prompt through BuilderDialogFragment with
   * the higher-version title and message.
   */
  private void showBookmarkMigrationFromHigherDialog()
  {
    String title = getResources().getString(StringResources.title_lrp_from_higher_version);
    String message = getResources().getString(StringResources.msg_bookmark_migration_failed_from_higher_version);

    BuilderDialogFragment.create(getSupportFragmentManager(), null,
        dialogFragment -> DRPReaderActivity.this.buildBookmarkMigrationDialog(title, message, dialogFragment));
  }

  /**
   * Shown for message 955, and not cancelable. The device model fills the message format. Yes
   * closes the book through onHigherVersionAccepted; No only records the failure.
   */
  private void showLrpFromHigherVersionDialog(String deviceModel)
  {
    NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this);
	String string = getResources().getString(StringResources.title_lrp_from_higher_version);
	builder.setTitle4(string);
    string = String.format(getResources().getString(StringResources.msg_lrp_from_higher_version), new Object[] { deviceModel });
    builder.setMessage2(string);
    string = getResources().getString(StringResources.yes);
    builder.setNegativeButton(string, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        DRPReaderActivity.this.onHigherVersionAccepted(dialog, which);
      }
    });
    string = getResources().getString(StringResources.no);
    builder.setPositiveButton(string, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        DRPReaderActivity.onHigherVersionRejected(dialog, which);
      }
    });
    builder.setCancelable(false).show3();
  }

  /**
   * Shows the redownload dialog through BuilderDialogFragment. Called whenever a retry finds no
   * network.
   */
  private void showRedownloadDialog()
  {
    BuilderDialogFragment.create(getSupportFragmentManager(), null,
        dialogFragment -> DRPReaderActivity.this.buildRedownloadDialog(dialogFragment));
  }

  /**
   * When EpdUtils.isEnabled(), the message goes to a home error dialog activity started with
   * request code 903. Otherwise a password-incorrect dialog is shown, but only if errorRecord has
   * errors, which are cleared first. For a non-standalone product, the stored open-fail count for
   * its path decides the wording and is raised by one. A count of 0 shows no prior attempts and
   * stores 1, so the next failure shows prior attempts.
   */
  protected void showErrorMessage(String message) {
    if (EpdUtils.isEnabled()) {
      Intent intent = new Intent("com.bn.nook.home.action.ERROR_DIALOG");
      intent.putExtra("title", getResources().getString(StringResources.fatal_error));
      intent.putExtra("message", message);
      intent.putExtra("err", -1);
      startActivityForResult(intent, 903);
    } else if (this.errorRecord.hasErrors()) {
      this.errorRecord.clear();
      PasswordIncorrectErrorBody errorBody = new PasswordIncorrectErrorBody();
      if ((this.product == null) || (this.product.isStandalone())) {
        errorBody.setFirstAttempt();
      } else {
        int failCount = ReaderUtils.getOpenFailCount(this, this.product.getPath());
        errorBody.setHasPriorAttempts(failCount > 0);
        ReaderUtils.setOpenFailCount(this, this.product.getPath(), failCount + 1);
      }
      errorBody.buildDialog(this, this).show();
    }
  }

  /**
   * Returns the reader engine's version string as bytes in the platform default charset.
   */
  public byte[] getBookData()
  {
    return NookApplication.getReaderEngine().getVersion().getBytes();
  }

  public Set<String> getEnabledFeatures()
  {
    return ReaderUtils.getImageMimeTypes();
  }

  public void onRetry()
  {
  }

  public String getDecryptKey(String paramString)
  {
    return ReaderUtils.getMimeType(paramString);
  }

  public void onDismiss()
  {
    finish();
  }

  /**
   * Expects a non-null product, which is released whether or not the activity is finished.
   */
  public void onClose(boolean closeActivity)
  {
    this.product.release();
    if (closeActivity)
      finish();
  }

  public void onShow()
  {
  }

  public void onBack()
  {
    showErrorFeedback();
  }

  public ReaderSettings getStorage()
  {
    return ReaderSettings.getInstance();
  }

  /**
   * Tries each recent-files entry as a pass hash. The first entry that decrypts the license is
   * also set as the engine hash and ends the loop; each failing entry logs an error. Only if none
   * works is fallbackKey tried, and that key is not set on the engine. For example, with three
   * entries where the second works, one failure is logged and setHash runs once.
   */
  public boolean handleInputEvent(AdeptLicense paramAdeptLicense) {
    boolean decrypt = false;

    for (String book : ReaderUtils.getRecentFiles(this)) {
      decrypt = paramAdeptLicense.decryptWithPassHash(BytesStringCodec.stringToBytes(book));
      if (decrypt) {
        int ret = NookApplication.getReaderEngine().setHash(book);
        if (DrpConstants.debugEnabled)
          Log.d("DRPReaderActivity", "DRP Setting teltavia");
        // A non-zero setHash result is only logged; the license still counts as decrypted.
        if (ret != 0)
          Log.e("DRPReaderActivity", "DRP NookApplication.getReaderEngine().setHash failed!");
        break;
      }
      Log.e("DRPReaderActivity", "DRP Unable to decrypt key bytes");
    }

    if ((!decrypt) && (this.fallbackKey != null) && (this.fallbackKey.length() > 0)) {
      decrypt = paramAdeptLicense.decryptWithPassHash(BytesStringCodec.stringToBytes(this.fallbackKey));
    }

    return decrypt;
  }

  protected void updateLayout() {
    super.updateLayout();
  }

  /**
   * For a sideloaded book outside quick read mode, writes getPageCount() to the sideload table,
   * keyed by EAN, when it differs from the stored pageCount. Called from onPause.
   */
  public void updatePageCountForSideload() {
    if ((!isInQuickReadMode()) && (isFixedLayout()) && (this.pageCount != getPageCount())) {
      Log.d("DRPReaderActivity", " Updating page count for side load content");
      int totalPageCount = getPageCount();
      ContentValues values = new ContentValues();
      values.put("page_count", Integer.valueOf(totalPageCount));
      getContentResolver().update(SideLoadingUtils.contentUri, values, "ean=?", new String[] { String.valueOf(this.productEan) });
    }
  }

  /**
   * Shows the jump prompt for lastPageNum; -1 means no position, and nothing is shown.
   * handleCustomMessage calls it for message 917, passing the previously held last page as
   * curPageNum.
   */
  public void showLastReadConfirm(int curPageNum, int lastPageNum, Context ctx) {
    if (lastPageNum == -1) {
      return;
    }

    // The dialog and its view are built with ctx on the first call and reused afterwards.
    if (this.lastReadConfView == null) {
      if (this.lastReadDialog == null) {
        this.lastReadDialog = new NookAlertDialog.Builder(ctx).create();
      }

      if (this.lastReadConfView == null)
        this.lastReadConfView = new ReaderCommonConfView(ctx, "");
    }
    // When pages are loaded, the page on screen, clamped to the list's end, replaces the
    // curPageNum argument. A null page in the list gives 0.
    if ((this.pages != null) && (this.curPageIndex >= 0)) {
      Page2 curPage = (Page2)this.pages.get(Math.min(this.curPageIndex, this.pages.size() - 1));
      curPageNum = curPage != null ? curPage.getPageNumber() : 0;
    }

    // For any direction other than left-to-right, both numbers are flipped as size()-1-n within
    // the page list. With 20 pages, last page 3 shows as 16 and current page 0 as 19.
    if (this.readingDirection != TextDirection.leftToRight)
    {
      lastPageNum = this.pages.size() - 1 - lastPageNum;
    }

    if (this.readingDirection != TextDirection.leftToRight)
    {
      curPageNum = this.pages.size() - 1 - curPageNum;
    }

    // Page 0 selects the cover wording for its half of the body. Each half formats its own page
    // number into its string.
    String curPageText = ctx.getResources().getString(curPageNum == 0 ? StringResources.last_read_conf_text_1_cover : StringResources.last_read_conf_text_1);

    String lastPageText = ctx.getResources().getString(lastPageNum == 0 ? StringResources.last_read_conf_text_2_cover : StringResources.last_read_conf_text_2);

    String bodyText = String.format(curPageText, new Object[] { Integer.valueOf(curPageNum) });

    bodyText = bodyText + String.format(lastPageText, new Object[] { Integer.valueOf(lastPageNum) });

    String buttonText = ctx.getResources().getString(StringResources.last_read_yes_button_label_int);

    buttonText = String.format(buttonText, new Object[] { Integer.valueOf(lastPageNum) });

    this.lastReadConfView.getGoButton().setText(buttonText);

    this.lastReadConfView.getCancelButton().setText(ctx.getResources().getString(StringResources.last_read_no_button_label));

    this.lastReadConfView.setButtonOnclickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        LastReadPointManager lastReadManager = null;
        if (view.getId() == ResourceIds.common_conf_button_go) {
          if (DRPReaderActivity.this.handler != null) {
            lastReadManager = LastReadPointManager.getInstance();
            // Go posts 906 with the page LastReadPointManager now holds, which handleCustomMessage
            // stored from the 917 message before calling this method. The raw value is sent, not
            // the flipped one shown. Both buttons dismiss the dialog.
            DRPReaderActivity.this.handler.sendMessage(DRPReaderActivity.this.handler.obtainMessage(906, Integer.valueOf(lastReadManager.getLastPage())));
          }
        }
        DRPReaderActivity.getLastReadDialog(DRPReaderActivity.this).dismiss();
      }
    });
    this.lastReadConfView.setBodyText(bodyText);

    this.lastReadDialog.setTitle(ctx.getResources().getString(StringResources.last_read_conf_title));
    this.lastReadDialog.setView(this.lastReadConfView);

    this.lastReadDialog.show();
  }
  /**
   * Down, up and cancel events (actions 0, 1 and 3) renew keep-screen-on. Every event is still
   * passed to super, but false is returned whatever super returned.
   */
  public boolean dispatchTouchEvent(MotionEvent event) {
    int action = event.getAction();

    if ((action == 0) || (action == 3) || (action == 1))
      ReaderCommonUIUtils.keepScreenOn(getWindow());

    super.dispatchTouchEvent(event);
    return false;
  }

  public FontCatalog getFontCatalog()
  {
    return FontCatalog.getInstance();
  }

  public TipPreferences getTipPreferences()
  {
    return new TipPreferences(this);
  }

  /**
   * The bookmark handler posts the bookmark list (935) itself once an insert or delete is done.
   */
  public ReaderParameters getParameters()
  {
    return () -> true;
  }

  /**
   * Sideloaded content: it is listed in the sideload table rather than among the products, and the
   * reader reads its own copy of the file.
   */
  public boolean isFixedLayout()
  {
    return (this.product != null) && (this.product.isSideloaded());
  }

  public String getProductTitle()
  {
    return this.title;
  }

  public String getProductAuthor()
  {
    return this.author;
  }

  protected void handleCustomMessage(Message message)
  {
    switch (message.what) {
    // last read position from the server: ask before jumping to it
    case 917:
      int newPage = ((Integer)message.obj).intValue();
      // -1 means no position and is ignored.
      if (newPage == -1) {
        return;
      }
      int currentPage = -1;
      if ((this.pages != null) && (this.curPageIndex >= 0))
      {
        currentPage = ((Page2)this.pages.get(Math.min(this.curPageIndex, this.pages.size() - 1))).getPageNumber();
      }

      // A prompt appears only when the new page differs from the page on screen or no page is on
      // screen yet. The old held last page is passed as the current one, and showLastReadConfirm
      // replaces it when pages are loaded. The new page is stored first so that the Go button
      // reads it back. For example, held 12 and message 40 asks about 12 against 40 and then holds
      // 40.
      if ((currentPage != newPage) || (currentPage == -1))
      {
        currentPage = LastReadPointManager.getInstance().getLastPage();
        LastReadPointManager.getInstance().setLastPage(newPage);
        showLastReadConfirm(currentPage, newPage, this);
        DrpTipController htController = DrpTipController.getInstance();
        if (htController != null) {
          htController.markTipShown();
        }
      }
      break;
    // last read position from the sync database: go there directly
    case 3456001:
      int pageIndex = ((Integer)message.obj).intValue();
      // Negative pages are clamped to 0. The page is held in LastReadPointManager and, if a
      // handler exists, forwarded as 911 without a prompt.
      if (pageIndex < 0) {
        pageIndex = 0;
      }
      LastReadPointManager lastReadManager = LastReadPointManager.getInstance();
      lastReadManager.setLastPage(pageIndex);
      if (this.handler != null)
        this.handler.sendMessage(this.handler.obtainMessage(911, Integer.valueOf(pageIndex)));
      break;
    case 958:
      // 958 pushes the current bookmarks with the current version and page count, as declining the
      // upgrade does.
      if (this.readingPositionManager != null) {
        this.readingPositionManager.syncBookmarks(this.productEan, getBookmarks(), getProductId(), getPageCount());
      }
      break;
    case 957:
      showBookmarkMigrationFromHigherDialog();
      break;
    case 956:
      showLrpFromLowerVersionDialog((String)message.obj);
      break;
    case 955:
      showLrpFromHigherVersionDialog((String)message.obj);
    }
  }

  /**
   * Calls loadOtherLrp only while the enabled flag is clear, then sets the flag either way.
   * Fixed-layout books and books without a product pass a max page count of 0; other products pass
   * their own page count. Fixed-layout books, books without a product and parts pass syncLRP true.
   * The handler gets codes 3456001 and 3456002, and handleCustomMessage treats 3456001 as a direct
   * jump.
   */
  public void onArticlesLoaded(ArrayList<Page2> pageList)
  {
    Log.d("DRPReaderActivity", "DRP readLastReadingPoint: bookDna = " + this.bookDna + ", isLRPChecked = " + LastReadPointManager.getInstance().isEnabled());
    if (!LastReadPointManager.getInstance().isEnabled()) {
      Log.d("DRPReaderActivity", "DRP loadOtherLRP");

      int maxPageCount = 0;
      if ((!isFixedLayout()) && (this.product != null)) {
        maxPageCount = this.product.getPageCount();
      }

      boolean syncLRP = false;
      if ((isFixedLayout()) || (this.product == null) || (this.product.isPart())) {
        syncLRP = true;
      }

      // Along with the current index go the start page index (0 or the last index, depending on
      // direction) and the file version read from filePath.
      LastReadPointManager.getInstance().loadOtherLrp(this.curPageIndex, this.productEan, getProfileId(), this, this.handler, 3456001, 3456002, getStartPageIndex(pageList), maxPageCount, getPageCount(), FileUtils2.getVersionNumber(this.filePath), syncLRP);
    }

    LastReadPointManager.getInstance().setEnabled(true);
  }

  /**
   * Handles request 1001 only. An OK result (-1, Activity.RESULT_OK) authenticates with the
   * user_name and credit_card extras when both exist, and only a 0 result from authenticate stores
   * the pass hash as fallbackKey. The current intent is relaunched in both cases. A cancelled
   * result (0) posts 903 with the unable-to-open text; other codes do nothing.
   */
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if (paramInt1 == 1001) {
      int i = -1;
      if (paramInt2 == -1) {
        String str1 = paramIntent.getStringExtra("user_name");
        String str2 = paramIntent.getStringExtra("credit_card");
        if ((str1 != null) && (str2 != null)) {
          i = NookApplication.getReaderEngine().authenticate(str1, str2);
        }
        if (i == 0) {
          this.fallbackKey = NookApplication.getReaderEngine().getUserPassHash();
        }
        Intent intent = getIntent();
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        intent.addFlags(536870912);
        startActivity(intent);
      } else if (paramInt2 == 0) {
        String str1 = getResources().getString(StringResources.unable_to_open_book);
        Message localMessage = this.handler.obtainMessage(903, str1);
        this.handler.sendMessage(localMessage);
      }
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    if (DrpConstants.debugEnabled) {
      Log.d("DRPReaderActivity", " [DRP][LIFE]      [ON CREATE] ");
    }
    super.onCreate(savedInstanceState);

    // Settings are loaded and the engine initialized before the handler is given to settings, and
    // all of this happens before onNewIntent opens the first book.
    ReaderSettings.getInstance().loadSettings(this);
    NookApplication.getReaderEngine().initializeEngine();
    ReaderSettings.getInstance().setHandler(this.handler);

    NookStyle.apply(this);

    IntentFilter mountFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
    mountFilter.addAction("android.intent.action.MEDIA_EJECT");
    mountFilter.addDataScheme("file");
    // Media mount and eject broadcasts carry a file URI, so the filter needs the file scheme to
    // match them. All three receivers are registered once here and unregistered in onDestroy.
    IntentUtils.registerReceiver(this, this.mountReceiver, mountFilter);

    IntentFilter shutdownFilter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
    IntentUtils.registerReceiver(this, this.shutdownReceiver, shutdownFilter);

    IntentFilter readPositionFilter = new IntentFilter("com.bn.nook.intent.action.do.get.readposition.done");
    readPositionFilter.addAction("com.bn.nook.intent.action.migrate.bookmarks.complete");
    IntentUtils.registerReceiver(this, this.readPositionReceiver, readPositionFilter);

    // The launch intent takes the same path as later intents, so opening the book and setting up
    // its EAN and product happen only in onNewIntent.
    onNewIntent(getIntent());

    ConfigSettings.incrementBooksRead(this);

    // The buy view is looked up after onNewIntent has started LoadProductInfoTask. The task
    // touches the view only in onPostExecute, which runs on this thread after onCreate returns.
    this.buyTextView = ((TextView)findViewById(ResourceIds.reader_buy_text));

    this.animationPending = getIntent().getBooleanExtra("launch_from_library", false);

    UsageStatisticsUtil.startCountReadingTime();
    UsageStatisticsUtil.updateStreak(this, true);
  }

  protected void onDestroy() {
    super.onDestroy();

    getContentResolver().unregisterContentObserver(this.bookmarksObserver);

    String themeName = "";
    int productEndPercent = 0;
    // Without loaded pages the index stays 0. For example, index 45 of 200 pages gives 22 percent
    // (integer division).
    int currentPageIndex = ((this.pages != null) && (this.pages.size() > 0)) ? mirrorPageIndex(Math.min(this.curPageIndex, this.pages.size() - 1)) : 0;

    themeName = ReaderThemeUtils.getThemeName(getNavigationPanel().getDefaultTheme());

    if (getPageCount() > 0) {
      productEndPercent = currentPageIndex * 100 / getPageCount();
    }
    // The flag bookDna == 2 marks in-store reading, the value onNewIntent passes to openProduct
    // when the in-store seconds extra is present. The right-to-left flag and the percentage above
    // are reported as well.
    AnalyticsManager.reportContentConsumed(this.productEan, this.productType, this.isSample, themeName, this.author, this.publisher, this.title, this.currentReadKeyPressed, this.prevScreen, false, this.bookDna == 2, "DRP", productEndPercent, MediaDrmIdDescription.from(this.product), (this.product != null) && this.product.isSpecialFormat(), this.readingDirection == TextDirection.rightToLeft);

    // Clearing after the report keeps this session's data out of the next one.
    AnalyticsManager.clearContentConsumed();

    if (DrpConstants.debugEnabled) {
      Log.d("DRPReaderActivity", " [DRP][LIFE]      [ON DESTROY] ");
    }

    if (this.mountReceiver != null) {
      unregisterReceiver(this.mountReceiver);
    }
    if (this.shutdownReceiver != null) {
      unregisterReceiver(this.shutdownReceiver);
    }
    if (this.readPositionReceiver != null) {
      unregisterReceiver(this.readPositionReceiver);
    }

    Log.d("DRPReaderActivity", "Deleting Content if it is sideloaded " + isFixedLayout());

    // The sideloaded file is deleted here, which must happen before filePath is set to null below.
    if (isFixedLayout()) {
      Log.d("DRPReaderActivity", "Deleting sideloaded file " + this.filePath);
      FileUtils2.deleteFile(new File(this.filePath));
    }

    ReaderSettings.getInstance().refresh();
    NookApplication.getReaderEngine().releaseResources();
    this.pageCount = 0;
    this.filePath = null;

    UsageStatisticsUtil.calculateTimeInfo(this, true);
  }

  public void onNewIntent(Intent intent) {
    if (DrpConstants.debugEnabled) {
      Log.d("DRPReaderActivity", " [DRP]        [onNewIntent ignoreNewIntents] " + this.configurationLocked);
    }

    DRPCommonActivity.trace("------ on new intent ------");

    // Quick read state and the enabled flag are reset before the lock check. So even an intent
    // ignored under the lock turns quick read off and lets the next page load fetch positions
    // again.
    this.inQuickReadMode = false;
    this.quickReadArticleEan = null;
    this.quickReadArticlePath = null;

    LastReadPointManager.getInstance().setEnabled(false);

    super.onNewIntent(intent);
    setIntent(intent);

    // While the configuration is locked, only setIntent has taken effect. mountReceiver clears the
    // lock when media is mounted again.
    if (this.configurationLocked) {
      return;
    }

    if (intent != null) {
      String action = intent.getAction();
      // Actions such as com.bn.nook.drpcommon.next_button.clicked are forwarded as message 948
      // with the action text, and nothing is opened.
      if (action.matches("^com\\.bn\\.nook\\.drpcommon\\..+_button\\.clicked")) {
        this.handler.obtainMessage(948, action).sendToTarget();
        return;
      }
    }

    String dataString = intent.getDataString();
    String oldBookId = this.productEan;

    if ((dataString != null) && (dataString.startsWith("file:///")))
    {
      dataString = dataString.replace("file:///", "/");
    }

    this.filePath = dataString;

    // Per-book fields are cleared so that a missing extra never carries a value over from the
    // previous book.
    this.productEan = null;

    this.quickReadArticleEan = null;
    this.productType = -1;
    this.author = "";
    this.publisher = "";
    this.title = "";
    this.currentReadKeyPressed = false;

    this.pageCount = 0;
    Uri data = dataString != null ? Uri.parse(dataString) : null;

    // bookDna is 1 for a quick read article, which the later checks override: 2 for in-store
    // reading, 0 for a product with an EAN, and 1 for a sideloaded product or one without an EAN.
    // It is also 1 when there are no extras or no data. With extras and data but no
    // product_details_type and no quick read article, it stays -1.
    int bookDna = -1;

    if ((intent.getExtras() != null) && (data != null)) {
      if (intent.getExtras().containsKey("drp_quick_read_mode")) {
        this.inQuickReadMode = intent.getExtras().getBoolean("drp_quick_read_mode");

        if (intent.getExtras().containsKey("drp_qr_article_ean")) {
          this.quickReadArticleEan = intent.getExtras().getString("drp_qr_article_ean");
          this.quickReadArticlePath = dataString;
          bookDna = 1;
        }
      }
      if (intent.getExtras().containsKey("product_details_type")) {
        if (intent.getExtras().containsKey("com.bn.intent.extra.instore.read.seconds")) {
          String instoreEan = intent.getExtras().getString("product_details_ean");
          long instoreReadSeconds = intent.getExtras().getLong("com.bn.intent.extra.instore.read.seconds");
          // The millisecond delay is computed only for the log; for example, 30 seconds gives
          // 30000.
          long instoreReadMillis = instoreReadSeconds * 1000L;
          bookDna = 2;
          if (DrpConstants.debugEnabled) {
            Log.v("DRPReaderActivity", " [DRP]        [ACTION_BN_READ_IN_STORE] [ProductID]" + instoreEan + " [BOOKDNA] " + bookDna + " [DELAY] " + instoreReadMillis);
          }
        }
        else if (intent.getExtras().containsKey("product_details_ean")) {
          this.productEan = intent.getExtras().getString("product_details_ean");
          if ((intent.getExtras().containsKey("product_details_is_sideloaded")) && (intent.getExtras().getBoolean("product_details_is_sideloaded"))) {
            data.toString();
            bookDna = 1;
          } else {
            intent.getExtras().getString("product_details_ean");
            bookDna = 0;
          }
        }
        else
        {
          bookDna = 1;
          data.toString();
        }
      }
    } else {
      bookDna = 1;
      if (data != null) {
        data.toString();
      }
    }

    // An EAN extra wins. Otherwise the EAN is the decimal hashCode of the data string, so a
    // hashCode of -4821 gives "-4821" and the same path always maps to the same key. That fallback
    // requires a data string.
    if ((intent.getExtras() != null) && (intent.getExtras().getString("product_details_ean") != null)) {
      this.productEan = intent.getExtras().getString("product_details_ean");
    }
    else
    {
      this.productEan = String.format("%d", new Object[] { Integer.valueOf(dataString.hashCode()) });
    }

    if ((oldBookId != null) && (this.productEan != null) && (!this.productEan.equals(oldBookId)) && (this.curPageIndex > -1) && (DrpConstants.debugEnabled))
    {
      Log.d("DRPReaderActivity", " [DRP]        [CLOSE PRODUCT]  ean: " + oldBookId + " pageIndex: " + this.curPageIndex);
    }

    if (intent.getExtras() != null) {
      if (intent.getExtras().containsKey("product_details_type"))
      {
        this.productType = intent.getExtras().getInt("product_details_type");
      }
      if (intent.getExtras().containsKey("product_details_author"))
      {
        this.author = intent.getExtras().getString("product_details_author");
      }
      if (intent.getExtras().containsKey("product_details_publisher"))
      {
        this.publisher = intent.getExtras().getString("product_details_publisher");
      }
      if (intent.getExtras().containsKey("product_details_title"))
      {
        this.title = intent.getExtras().getString("product_details_title");
      }
      if (intent.getExtras().containsKey("currentRead_keyPressed"))
      {
        this.currentReadKeyPressed = intent.getExtras().getBoolean("currentRead_keyPressed");
      }
      if (intent.getExtras().containsKey("prevScreen"))
      {
        this.prevScreen = intent.getExtras().getString("prevScreen");
      }
      else {
        String currentScreen = AnalyticsManager.sCurrentScreen;
        if (currentScreen != null) {
          this.prevScreen = currentScreen;
        }
      }
      // The product comes only from this extra. Without it the product stays null and is treated
      // as standalone.
      if (intent.getExtras().containsKey("marshalledParcelableProduct")) {
        this.product = ParcelableProduct.fromBytes(intent.getExtras().getByteArray("marshalledParcelableProduct"));
        this.errorRecord.setProduct(this.product);
      }
    }

    // openProduct receives the bookDna chosen above, and loadProductInfo queries with the same EAN
    // in the background.
    openProduct(dataString, bookDna, this.productEan);
    loadProductInfo(this.productEan);

    this.launchLibraryOnBack = intent.getBooleanExtra("launch_from_widget", false);
    Log.d("DRPReaderActivity", "mLaunchFromWidget = " + this.launchLibraryOnBack);

    this.animationPending = getIntent().getBooleanExtra("launch_from_library", false);

    ContentResolver resolver = getContentResolver();
    // A new BookmarkHandler is made for every intent, built with the current product id. It is
    // marked standalone when there is no product or the product says so.
    this.readingPositionManager = new BookmarkHandler(this.handler, resolver, getProductId(), (this.product == null) || this.product.isStandalone());
    try
    {
      // The observer also watches descendant URIs. A failure is only logged, and bookmarks are
      // then not reloaded on change.
      resolver.registerContentObserver(BookmarksContract.bookmarks, true, this.bookmarksObserver);
    } catch (Exception ex) {
      Log.e("DRPReaderActivity", " [DRP]     failed to register content observer", ex);
    }
  }

  protected void onPause() {
    super.onPause();
    Log.d("DRPReaderActivity", " [DRP][LIFE]      [ON PAUSE] ");

    // Releases keep-screen-on, passing whether the activity is finishing.
    ReaderCommonUIUtils.releaseKeepScreenOn(isFinishing());

    int currentPageIndex = 0;

    if ((this.lastReadDialog != null) && (this.lastReadDialog.isShowing())) {
      this.lastReadDialog.dismiss();
    }
    // Skipped after markClosedAndFinish or when no pages are loaded. Here the clamped list index
    // is mirrored and saved as the page, whereas onStop and the shutdown receiver use the page's
    // own page number. For example, right-to-left with 30 pages, index 4 saves 26.
    if ((!this.closeRequested) && (this.pages != null) && (this.pages.size() > 0) && (this.curPageIndex >= 0))
    {
      int listIndex = Math.min(this.curPageIndex, this.pages.size() - 1);

      currentPageIndex = mirrorPageIndex(listIndex);

      if (shouldSaveProgress(currentPageIndex))
      {
        LastReadPointManager.saveLastReadPoint(listIndex, currentPageIndex, this.bookDna, this.productEan, getProfileId().longValue(), this, false, this.product != null ? this.product.getEndPosition() : 0);
      }

      // The flag is cleared only when a page was on screen, so the next page load fetches
      // positions again.
      LastReadPointManager.getInstance().setEnabled(false);
    }

    // Every pause triggers a cloud sync and the sideload page count update. syncOnStop(false)
    // never syncs user data.
    SyncUtils.triggerCloudSync();
    updatePageCountForSideload();
    syncOnStop(false);

    String themeName = ReaderThemeUtils.getThemeName(getNavigationPanel().getDefaultTheme());

    int percentRead = 0;

    if (getPageCount() > 0)
      percentRead = currentPageIndex * 100 / getPageCount();
  }

  protected void onResume()
  {
    // Consumed-content data is cleared before super.onResume, and its start time is set after the
    // screen is tagged, so each resume starts a fresh measurement.
    AnalyticsManager.getInstance().contentConsumedData.clear();
    super.onResume();
    ReaderSettings.getInstance().setHandler(this.handler);

    AnalyticsManager.getInstance().tagActiveComponent("READER");
    AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.DRP_READER);
    AnalyticsManager.getInstance().contentConsumedData.setStartTime();

    ReaderCommonUIUtils.keepScreenOn(getWindow());

    if (DrpConstants.debugEnabled) {
      Log.d("DRPReaderActivity", " [DRP][LIFE]      [ON RESUME] ");
    }

    // The buy text is VISIBLE only for samples and INVISIBLE otherwise. isSample comes
    // from LoadProductInfoTask, which updates the view itself when it finishes.
    if (this.buyTextView != null)
      if (this.isSample) {
        this.buyTextView.setVisibility(View.VISIBLE);
      }
      else {
        this.buyTextView.setVisibility(View.INVISIBLE);
      }
    // Clearing the flag here makes the next onArticlesLoaded call loadOtherLrp again after every
    // resume.
    LastReadPointManager.getInstance().setEnabled(false);

    AnalyticsManager.getInstance().contentConsumedData.stopOpenTimer();
    AnalyticsManager.getInstance().contentConsumedData.stopProductOpenTimer();
    AnalyticsManager.getInstance().contentConsumedData.mAlwaysStatusBar = isStatusBarShown();
    // Animation mode 1 is reported as Curl and any other mode as Slide.
    AnalyticsManager.getInstance().contentConsumedData.mPageTurnEffect = (getAnimationMode() == 1 ? "Curl" : "Slide");
    AnalyticsManager.getInstance().contentConsumedData.mVolumePagingUsed = (this.volumePagingEnabled ? "No" : "Disabled");
    AnalyticsManager.getInstance().contentConsumedData.setOrientation(getWindowManager().getDefaultDisplay().getRotation());

    ReaderUtils.verifyIngestionMd5(this, this.product);
  }

  protected void onStop()
  {
    super.onStop();

    if (DrpConstants.debugEnabled) {
      Log.d("DRPReaderActivity", " [DRP][LIFE]      [ON STOP] ");
    }

    if ((this.lastReadDialog != null) && (this.lastReadDialog.isShowing())) {
      this.lastReadDialog.dismiss();
    }
    if ((this.pages != null) && (this.pages.size() > 0) && (this.curPageIndex >= 0))
    {
      Page2 page = (Page2)this.pages.get(Math.min(this.curPageIndex, this.pages.size() - 1));
      // Unlike in onPause, closeRequested only gates the save, so the enabled flag is still
      // cleared after a close request. The Page2 page number, not the list index, is mirrored
      // here.
      int currentPageIndex = mirrorPageIndex(page.getPageNumber());

      if ((!this.closeRequested) &&
        (shouldSaveProgress(currentPageIndex))) {
        int listIndex = page.getPageNumber();
        LastReadPointManager.saveLastReadPoint(listIndex, currentPageIndex, this.bookDna, this.productEan, getProfileId().longValue(), this, false, this.product != null ? this.product.getEndPosition() : 0);
      }

      LastReadPointManager.getInstance().setEnabled(false);
    }

    // The handler is detached here and reattached in onResume.
    ReaderSettings.getInstance().setHandler(null);
    // This is the only call in the class that passes true, so it is the only place a close sync
    // can start.
    syncOnStop(true);
  }

  public String getActivationLocation()
  {
    return NookApplication.getActivationLocation();
  }

  protected BookmarkHandler getBookmarkStore()
  {
    return this.readingPositionManager;
  }

  /**
   * Shown for message 956 when a lower-version position no longer fits. The argument is the device
   * model from applyLastReadPosition, formatted into the message; OK only closes the dialog.
   */
  public void showLrpFromLowerVersionDialog(String prodName) {
    new NookAlertDialog.Builder(this).setMessage2(String.format(getResources().getString(StringResources.msg_lrp_from_lower_version), new Object[] { prodName })).setNegativeButton(getResources().getString(StringResources.ok), null).setCancelable(true).show3();
  }

  public String getProfileName()
  {
    return ReaderUtils.getCbzMimeType();
  }

  /**
   * Shown by readPositionReceiver when a bookmark migration reports failure. It builds an OK-only
   * dialog with the lower-version failure text.
   */
  public void showBookmarkMigrationFailedDialog() {
    String title = getResources().getString(StringResources.title_bookmark_migration_failed);
    String message = getResources().getString(StringResources.msg_bookmark_migration_failed_from_lower_version);

    BuilderDialogFragment.create(getSupportFragmentManager(), null,
        dialogFragment -> DRPReaderActivity.this.buildSuccessDialog(title, message, dialogFragment));
  }

  /**
   * Logs, then delegates. The flag is true only from onStop and false from onPause.
   */
  public void syncOnStop(boolean fromOnStop) {
    if (DrpConstants.debugEnabled) {
      Log.v("DRPReaderActivity", "DRP Stop drp reader, sync" + fromOnStop);
    }
    syncUserDataIfNeeded(fromOnStop);
  }
}
