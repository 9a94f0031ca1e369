/*
 * Runs as a bound Android service that receives audiobook events as Intents through a binder,
 * turns each action into a handler message code, and processes those messages one at a time on a
 * main-looper Handler. The handlers cover downloads (whole book or part by part, with retries and
 * error dialogs), playback launch, last-read-position and bookmark storage, analytics reporting
 * and product detail screens. Work that needs a session key goes through ensureSession, which
 * queues a copy of the message and posts message 9 to fetch a key. onSessionKey and the cloud
 * client connection callback replay that queue, while onError drops it after showing download
 * errors. Shared state is kept in per-content maps: part-download cursors, retry counts and
 * annotations cached between a bookmark add and a later save.
 */
package com.lorvoro.audiobook;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nook.data.AnnotationStore.Annotation;

import app.library.model.Audiobook;
import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksManager;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.DownloadList;
import app.library.model.DownloadState;

import app.auth.SessionKeyRequest;

import com.bn.cloud.CloudApi.BnCloudServiceException;

import app.cloud2.FailureResult;

import app.collection.BookGroup;
import app.collection.ItemCursor;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.DownloadUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.lib.library.DownloadFailureAttendant;
import com.lorvoro.lib.settings.AudiobookErrorDialogActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.MediaDrmIdDescription;

import packages.AppPackages;

import app.credit.CreditSubscriptionCommand;

import app.entitlements.ProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import entitlement.ProductUris;

import app.cloud.report.ReportEventThread;

import app.resources4.StringResources;

import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;

import ugc.BookmarkAnnotation;
import reader.annotation.LrpSyncController;
import reader.annotation.UgcTasks;

/**
 * Acts as the cloud client listener, the session-key callback and the credit-subscription
 * callback, so the results of those requests come back into this service's own methods.
 */
public class AudioBookEventHandlerService extends Service implements BnCloudRequestClient.ServiceListener, SessionKeyRequest.Callback, CreditSubscriptionCommand.RequestCallback {
   /**
    * Runs every handled message on the main looper; it is created in onCreate, so handleCommand,
    * ensureSession and ensureSessionReady must not run before onCreate.
    */
   private MessageHandler serviceHandler;
   private BnCloudRequestClient cloudRequestService;
   /**
    * Copies of messages waiting for either a cloud client connection or a session key; replayed in
    * order by the connection callback and onSessionKey, and discarded by onError.
    */
   private ArrayList pendingMessages;
   /**
    * Set while a SessionKeyRequest is outstanding so repeated message 9 posts do not start a
    * second request; cleared by both onSessionKey and onError.
    */
   private boolean fetchingSessionKey = false;
   private LrpSyncController lrpManager;
   private UgcTasks annotationManager;
   /**
    * Content id (the resolved book title, or the audiobook's file path) mapped to the ItemCursor
    * over one part's chapters; an entry exists only while a part-by-part download is running.
    */
   private HashMap downloadSessions;
   private HashMap chapterCache;
   /**
    * Product EAN mapped to an inner map of annotations kept after a bookmark add; the inner key is
    * the annotation's getUpdated() value and later lookups use the bookmark's sequence, so the two
    * must match for an entry to be found.
    */
   private HashMap cachedAnnotations;
   /**
    * Content id mapped to how many times a failed download has been retried; the retry path in
    * handleDownloadEvent allows three retries per id.
    */
   private HashMap retryCounts;
   private NetworkMonitor deviceHelper;
   /**
    * Millisecond time of the last unthrottled ready-to-play stop; it starts at 0, so the first
    * check is never throttled.
    */
   private long lastReadyToPlayTime = 0L;
   /**
    * Makes only the first 31051 or 31052 download error since the service was created take the
    * session-reset path; it is never set back to true.
    */
   private boolean firstDownloadError = true;
   /**
    * Binder returned from onBind; sendEvent only converts the Intent into a handler message, so
    * the real work runs later on the main looper rather than on the calling binder thread.
    */
   private final IAudiobooksEventSender.Stub binder = new IAudiobooksEventSender.Stub() {
      @Override
      public void sendEvent(Intent intent) {
         AudioBookEventHandlerService.this.handleCommand(intent);
      }
   };

   /**
    * Stores a copy because the Looper recycles the original Message once handleMessage returns;
    * queueing the original would later replay a recycled and possibly reused object.
    */
   private void queueMessage(Message msg) {
      Message copyMsg = new Message();
      copyMsg.copyFrom(msg);
      this.pendingMessages.add(copyMsg);
   }

   /**
    * Converts stored annotations into Bookmark objects and broadcasts the list; with no new
    * annotation passed, nothing is added to the cache.
    */
   private ArrayList<Bookmark> buildBookmarks(String pid, List<Annotation> annotations) {
      return this.buildAndBroadcastBookmarks(pid, annotations, null, false);
   }

   /**
    * Builds one Bookmark per annotation, positioning each through resolveChapterPosition against
    * the product found by EAN, then broadcasts the complete list. When shouldBroadcastAnnotation
    * is true and an annotation's id equals newAnnotation's id, newAnnotation is cached under its
    * getUpdated() value so a later generateAnnotation for the same bookmark can reuse that object
    * instead of building a new one.
    */
   private ArrayList<Bookmark> buildAndBroadcastBookmarks(String pid, List<Annotation> annotations, Annotation newAnnotation, boolean shouldBroadcastAnnotation) {
      ArrayList<Bookmark> bookmarkList = new ArrayList();
      ProductModel product = ProductUtils.getProductByEan(this, pid);
      Iterator iterator = annotations.iterator();

      while(iterator.hasNext()) {
         Annotation annotation = (Annotation)iterator.next();
         Bookmark bookmark = new Bookmark(annotation.getId(), this.resolveChapterPosition(product, annotation.getLocation()), annotation.getSyncTime(), annotation.getCreated(), annotation.getBookId());
         bookmarkList.add(bookmark);
         if (this.isSameAnnotation(newAnnotation, annotation, shouldBroadcastAnnotation)) {
            // Creates the per-product inner map on first use so removeCachedAnnotation can later
            // find the entry.
            HashMap<Object, Annotation> annotationsMap = (HashMap<Object, Annotation>)this.cachedAnnotations.get(pid);
            if (annotationsMap == null) {
               annotationsMap = new HashMap();
               this.cachedAnnotations.put(pid, annotationsMap);
            }

            Log.d("AudioBookEventHandlerService", "broadcastAnnotationsInfo: Cache Annotation temp ID = " + newAnnotation.getUpdated() + ", ID = " + newAnnotation.getId());
            annotationsMap.put(newAnnotation.getUpdated(), newAnnotation);
         }
      }

      product.activate();
      // The broadcast always carries the whole rebuilt list, so with no annotations an empty list
      // is sent.
      IntentUtils.sendBroadcast(NookApplication.getContext(), (new Intent("com.lorvoro.bnaudiobooksdk.intent.update.bookmark.list")).putParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.list", bookmarkList));
      return bookmarkList;
   }

   private void cancelDownloadNotification() {
      // Runs at the start of every download event in handleDownloadEvent, so each event clears the
      // notification posted under this fixed id.
      NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(1852956382);
   }

   /**
    * Error dialog for callers holding a product or audiobook; the EAN and book id fallbacks are
    * empty strings, so with both objects null the dialog and diagnostics carry empty identifiers.
    */
   private void showDownloadError(@Nullable ProductModel product, @Nullable Audiobook audiobook, int errorType, int errorCode, @Nullable String errorMessage, boolean shouldReportNetworkError) {
      this.showErrorDialog(product, audiobook, "", "", null, errorType, errorCode, errorMessage, shouldReportNetworkError);
   }

   /**
    * Builds and starts the error dialog activity. The EAN and license key come from the product if
    * present, else the audiobook, else the ean and bookId arguments. With a product or audiobook
    * the passed errorCode is replaced by getErrorCode, so a fully populated item ends up with -1
    * and an item missing data with 1001 to 1004; the message likewise comes from
    * getErrorDescription and only falls back to the generic text for errorType when that is empty.
    */
   private void showErrorDialog(@Nullable ProductModel product, @Nullable Audiobook audiobook, @NonNull String ean, @NonNull String bookId, @Nullable DownloadItem chapter, int errorType, int errorCode, @Nullable String errorMessage, boolean shouldReportNetworkError) {
      // errorType 2 selects the playback title; types 1 and 3 both get the download title.
      String title = this.getString(errorType == 2 ? StringResources.audiobook_playback_error_title : StringResources.audiobook_download_error_title);
      // Only errorType 1 counts as a download error for the download-event broadcast below.
      int isDownloadError = errorType == 1 ? 1 : 0;
      boolean isNetworkError = false;
      String bookUrl;
      String licenseKey;
      String message;
      // Checked on the incoming code before the product or audiobook branches can overwrite
      // errorCode, so 31050 still marks the dialog with the is_network_error extra.
      if (errorCode == 31050) {
         isNetworkError = true;
      }

      if (product != null) {
         bookUrl = product.getPath();
         licenseKey = product.getPartId();
         message = this.getErrorDescription(product.getChapters().size(), product.getFileId(), product.getPartId());
         errorCode = this.getErrorCode(product.getChapters().size(), product.getFileId(), product.getPartId());
         if (TextUtils.isEmpty(message)) {
            if (audiobook != null) {
               // The preview track's part and chapter select the file; getBookPath is compared
               // with the literal DOWNLOADED, and any other result switches the message to the
               // not-downloaded text.
               String filePath = AudiobooksManager.getBookPath(audiobook.getFilePath(), audiobook.getPreviewTrack().getPart(), audiobook.getPreviewTrack().getChapter());
               if (!"DOWNLOADED".equals(filePath)) {
                  message = this.getString(StringResources.audiobook_lrp_not_downloaded);
               } else {
                  message = this.getErrorMessage(errorType);
               }
            } else {
               message = this.getErrorMessage(errorType);
            }
         }
      } else if (audiobook != null) {
         // For an audiobook alone the EAN, license and id come from getPublisher, getFilePath and
         // getLanguage, matching how launchPlayback fills those fields from a product's path,
         // resolved part id and file id.
         bookUrl = audiobook.getPublisher();
         licenseKey = audiobook.getFilePath();
         message = this.getErrorDescription(audiobook.getDownloadItems().size(), audiobook.getLanguage(), audiobook.getFilePath());
         errorCode = this.getErrorCode(audiobook.getDownloadItems().size(), audiobook.getLanguage(), audiobook.getFilePath());
         if (TextUtils.isEmpty(message)) {
            message = this.getErrorMessage(errorType);
         }
      } else {
         // With neither object there is no data to check, so the generic message for errorType is
         // always used and the caller's EAN and book id identify the book.
         Log.e("AudioBookEventHandlerService", "displayError: errorCode: " + errorCode + " errorMessage: " + errorMessage);
         message = this.getErrorMessage(errorType);
         bookUrl = ean;
         licenseKey = bookId;
      }

      String downloadDiagnosticMsg = this.generateDownloadDiagnosticInfo(bookUrl, licenseKey, chapter, errorMessage);
      Log.x("AudioBookEventHandlerService", "displayError: downloadDiagnosticMsg: " + downloadDiagnosticMsg);
      // The code 5 download-event broadcast goes out only for errorType 1, a non-empty EAN and a
      // caller asking for it; handleDownloadEvent passes false in most branches and true for
      // repeated 31051 or 31052 errors.
      if (isDownloadError != 0 && !TextUtils.isEmpty(bookUrl) && shouldReportNetworkError) {
         Intent eventIntent = (new Intent("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event")).putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", bookUrl).putExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", 5);
         IntentUtils.sendBroadcast(this, eventIntent);
      }

      String errorCodeString = Integer.toString(errorCode);
      String errorTypeString;
      // Example: errorCode 31051 becomes 31051(2) in the feedback code; every other code is used
      // unchanged.
      if (errorCode != 31052 && errorCode != 31051) {
         errorTypeString = errorCodeString;
      } else {
         errorTypeString = errorCodeString + "(2)";
      }

      Intent dialogIntent = new Intent(this.getApplicationContext(), AudiobookErrorDialogActivity.class);
      // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
      dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The feedback code is the domain from getErrorDomain followed by the code text; for example
      // errorType 1 with code 1004 gives the downloader domain plus 1004, while code -1 keeps the
      // default domain.
      dialogIntent.putExtra("title", title).putExtra("message", message).putExtra("com.bn.intent.extra.book.ean", bookUrl).putExtra("feedback_error_code", this.getErrorDomain(errorType, errorCode) + errorTypeString);
      if (isNetworkError) {
         dialogIntent.putExtra("is_network_error", true);
      }

      // Feedback details put the user-facing message first and then the diagnostic block from
      // generateDownloadDiagnosticInfo.
      dialogIntent.putExtra("feedback_details", "\n" + message + "\n\n" + downloadDiagnosticMsg);
      this.startActivity(dialogIntent);
   }

   /**
    * Error dialog for download events that only carry an EAN and content id; with no product or
    * audiobook the dialog always shows the generic message for errorType.
    */
   private void showErrorDialogForEan(@NonNull String ean, @NonNull String bookId, @Nullable DownloadItem chapter, int errorType, int errorCode, @Nullable String errorMessage, boolean shouldReportNetworkError) {
      this.showErrorDialog(null, null, ean, bookId, chapter, errorType, errorCode, errorMessage, shouldReportNetworkError);
   }

   /**
    * Advances the part-download cursor for contentId. The next chapter is queued through
    * AudiobooksManager.addBookmark with its track index, track count and the part; when the cursor
    * is exhausted the product row is marked part-downloaded, a download event with code 7 is
    * broadcast, the session is dropped and downloadBook is called. A null or unknown content id
    * does nothing, so chapter-done events arriving after a cancel are ignored.
    */
   private void downloadNextChapter(String contentId, int part) {
      if (contentId != null) {
         ItemCursor itemCursor = (ItemCursor)this.downloadSessions.get(contentId);
         if (itemCursor != null) {
            Log.d("AudioBookEventHandlerService", "downloadNextChapter " + itemCursor.getPosition() + " in part " + part + " for content id " + contentId);
            DownloadItem item = itemCursor.next();
            if (item != null) {
               AudiobooksManager.addBookmark(itemCursor.getTitle(), itemCursor.getSubtitle(), itemCursor.getSortKey(), item.getTrackIndex(), item.getTrackCount(), part);
            } else {
               // The whole part has been downloaded.
               ContentValues values = new ContentValues();
               values.put("isPartDownloaded", true);
               // The ItemCursor title holds the product EAN (set in handleDownloadByParts), which
               // is why it serves as the selection argument here.
               int numRowsUpdated = this.getContentResolver().update(ProductUris.PRODUCTS_URI, values, "ean = ?", new String[]{String.valueOf(itemCursor.getTitle())});
               Log.d("AudioBookEventHandlerService", "downloadNextChapter Part Download Done numRowsUpdated " + numRowsUpdated);
               Intent readyToPlayIntent = (new Intent("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event")).putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", itemCursor.getTitle()).putExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", 7);
               IntentUtils.sendBroadcast(this, readyToPlayIntent);
               // The session is removed before downloadBook, so any further chapter-done event for
               // this id finds no cursor.
               this.downloadSessions.remove(contentId);
               AudiobooksBridge.downloadBook(this.getApplicationContext(), contentId, false);
            }
         }
      }

   }

   /**
    * Non-blocking session check: opens the engine with the stored key if it is not initialized,
    * and if the stored expiry is missing or past, posts message 9 to fetch a new key in the
    * background. Unlike ensureSession it never queues the caller's work, so callers carry on even
    * without a valid key.
    */
   private void ensureSessionReady() {
      if (!AudiobooksManager.isInitialized()) {
         this.refreshSessionKey();
      }

      if (!this.isSessionKeyValid()) {
         Log.d("AudioBookEventHandlerService", "Engine Initialized. Refreshing session key in the background");
         this.serviceHandler.sendEmptyMessage(9);
      }

   }

   /**
    * Builds a BookmarkAnnotation whose location is the JSON from getAudiobookJson for the current
    * offset. If an annotation was cached for this bookmark's sequence, that cached object is used
    * instead: it is marked synced, given the bookmark's note and removed from the cache, and the
    * freshly computed location is discarded.
    */
   private Annotation generateAnnotation(String productEan, Bookmark bookmark, long totalDuration, long currentPlaybackOffset) {
      String location = AudiobooksBridge.getAudiobookJson(totalDuration, currentPlaybackOffset);
      Annotation newAnnotation = new BookmarkAnnotation(location, bookmark.getNote(), bookmark.getStartPosition(), bookmark.getEndPosition(), bookmark.getLocalId(), bookmark.getSequence());
      Annotation cachedAnnotation = this.removeCachedAnnotation(productEan, bookmark);
      if (cachedAnnotation != null) {
         Log.d("AudioBookEventHandlerService", "generateAnnotation: Retrieve Annotation temp ID = " + cachedAnnotation.getUpdated() + ", ID = " + cachedAnnotation.getId());
         cachedAnnotation.markSynced();
         cachedAnnotation.setNote(bookmark.getNote());
         newAnnotation = cachedAnnotation;
      }

      return newAnnotation;
   }

   /**
    * Turns a stored location string into a part, chapter and offset. An empty location, or a
    * negative value from getBookDuration, falls back to the product's first chapter at offset 0,
    * or 0/0/0 without a product. Otherwise the seconds value is mapped by getChapterPositionAt and
    * checked by syncDownloads against the product's chapter list; if that returns false the first
    * chapter is used.
    */
   private ChapterPosition resolveChapterPosition(ProductModel product, String location) {
      ChapterPosition result;
      if (TextUtils.isEmpty(location)) {
         ProductInfo.Chapterv1 chapter0;
         if (product != null) {
            // Requires the product to have at least one chapter; get(0) on an empty list throws.
            chapter0 = (ProductInfo.Chapterv1)product.getChapters().get(0);
            result = new ChapterPosition(chapter0.getPartNumber(), chapter0.getChapterNumber(), 0);
         } else {
            result = new ChapterPosition(0, 0, 0);
         }
      } else {
         long timeInSeconds = AudiobooksBridge.getBookDuration(location);
         if (timeInSeconds >= 0L) {
            result = this.getChapterPositionAt(timeInSeconds, product);
            boolean chapterFound = AudiobooksBridge.syncDownloads(result, this.toChapterList(product.getChapters()));
            if (!chapterFound) {
               ProductInfo.Chapterv1 firstChapter = (ProductInfo.Chapterv1)product.getChapters().get(0);
               result = new ChapterPosition(firstChapter.getPartNumber(), firstChapter.getChapterNumber(), 0);
            }
         } else if (product != null) {
            ProductInfo.Chapterv1 chapter0 = (ProductInfo.Chapterv1)product.getChapters().get(0);
            result = new ChapterPosition(chapter0.getPartNumber(), chapter0.getChapterNumber(), 0);
         } else {
            result = new ChapterPosition(0, 0, 0);
         }
      }

      return result;
   }

   @SuppressLint({"StringFormatMatches"})
   private String generateDownloadDiagnosticInfo(@NonNull String productCode, @NonNull String title, @Nullable DownloadItem chapter, @Nullable String errorMsg) {
      int numberOfRetries = 0;
      long lastRequestTime = 0L;
      Cursor bookCursor = AudiobooksBridge.queryBooks(this, productCode);
      HashMap chapterMap = AudiobooksManager.getTrackSizes(title);
      int downloadPercent = AudiobooksManager.getDownloadStatus(title);
      boolean isDownloadByParts = AudiobooksBridge.setBookFlag(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false);
      ProductModel product = ProductUtils.getParcelableProductByEan(this, productCode);
      Log.x("AudioBookEventHandlerService", "generateDownloadDiagnosticInfo: chapterCount = " + downloadPercent + ", chaptersMap.size() = " + chapterMap.size());
      if (bookCursor != null) {
         try {
            if (bookCursor.moveToFirst()) {
               do {
                  int retries = bookCursor.getInt(bookCursor.getColumnIndex("number_of_retry"));
                  numberOfRetries += retries;
                  Log.x("AudioBookEventHandlerService", "generateDownloadDiagnosticInfo: retry = " + retries);
               } while(bookCursor.moveToNext());

               bookCursor.moveToLast();
               lastRequestTime = bookCursor.getLong(bookCursor.getColumnIndex("last_request_time"));
            }
         } finally {
            // The finally closes the cursor even when a column lookup throws.
            bookCursor.close();
         }
      }

      String whatFailed;
      // Part-level wording needs a chapter and either: not by parts with getDownloadStatus above
      // 0, or by parts with more than one entry from getTrackSizes. Example: by parts with a
      // single track-size entry reports a whole-book failure.
      if ((isDownloadByParts || downloadPercent > 0) && (!isDownloadByParts || chapterMap.size() > 1) && chapter != null) {
         whatFailed = "Partition " + chapter.getTrackIndex() + ", Chapter " + chapter.getTrackCount() + " failure";
      } else {
         whatFailed = "Whole book failure";
      }

      // Without a recorded request time (0) the text shows NA instead of a date.
      String downloadTime = this.getString(StringResources.feedback_category_problems_data_download_time, lastRequestTime != 0L ? new Date(lastRequestTime) : "NA");
      String retries = String.format(this.getString(StringResources.dialog_error_download_num_retry), numberOfRetries);
      String productInfo = "";
      if (product != null) {
         productInfo = productInfo + "\n" + product.getTitle();
         productInfo = productInfo + "\n" + this.getString(StringResources.by_author_, product.getBrand());
         productInfo = productInfo + "\n" + this.getString(StringResources.feedback_category_problems_data_series, product.getSeriesTitle());
         productInfo = productInfo + "\n" + this.getString(StringResources.feedback_category_problems_data_ean, product.getPath());
         productInfo = productInfo + "\n" + this.getString(StringResources.feedback_category_problems_data_sid, product.getSeriesId(), product.getSeriesNumber());
         productInfo = productInfo + "\n" + this.getString(StringResources.feedback_category_problems_data_fileVersion, product.getEndPosition());
         String fileChecksums = ProductInfoUtils.getFileChecksums(this, product);
         if (fileChecksums != null) {
            productInfo = productInfo + "\n" + fileChecksums;
         }
      }

      // Each productInfo line starts with a newline and downloadTime is appended straight after
      // the last one; with no product, downloadTime follows the retries line directly.
      String diagnosticInfo = (!TextUtils.isEmpty(errorMsg) ? errorMsg + "\n" : "") + whatFailed + "\n" + retries + "\n" + productInfo + downloadTime;
      return diagnosticInfo;
   }

   /**
    * Walks the chapters in list order, summing their durations in milliseconds until the sum
    * reaches the position, which is given in seconds. Example: chapters of 60000 and 90000 ms with
    * position 100 give 100000 ms; the first sum 60000 falls short, the second sum 150000 reaches
    * it, so that chapter is the match.
    */
   private ChapterPosition getChapterPositionAt(long position, ProductModel product) {
      long startTime = 0L;
      long durationSum = 0L;
      long offset = 0L;
      int part = 0;
      int chapter = 0;
      ProductInfo.Chapterv1 match = null;
      long timeInMilis = position * 1000L;
      Iterator iterator = product.getChapters().iterator();

      while(iterator.hasNext()) {
         ProductInfo.Chapterv1 chapterInfo = (ProductInfo.Chapterv1)iterator.next();
         startTime = durationSum;
         durationSum += chapterInfo.getDuration();
         if (durationSum >= timeInMilis) {
            match = chapterInfo;
            break;
         }
      }

      // Past the end of the book: the offset is measured from the total duration.
      if (match == null) {
         startTime = durationSum;
      }

      // Offset is whole seconds from the chapter start, both terms truncated to seconds first: the
      // example above gives 100 - 60 = 40. Past the end, 200 s in the same book gives part 0,
      // chapter 0 and offset 200 - 150 = 50.
      offset = (int)(timeInMilis / 1000L - startTime / 1000L);
      if (match != null) {
         part = match.getPartNumber();
         chapter = match.getChapterNumber();
      }

      ChapterPosition result = new ChapterPosition(part, chapter, (int)offset);
      return result;
   }

   /**
    * Returns the index of the first group holding an item with that track index and track count,
    * or 0 when none matches, so an unknown part and chapter downloads the first group.
    */
   private int findPartIndex(ArrayList<DownloadList> groupedDownloads, int partNumber, int chapterNumber) {
      for(int i = 0; i < groupedDownloads.size(); ++i) {
         Iterator iterator = ((DownloadList)groupedDownloads.get(i)).getItems().iterator();

         while(iterator.hasNext()) {
            DownloadItem item = (DownloadItem)iterator.next();
            if (item.getTrackIndex() == partNumber && item.getTrackCount() == chapterNumber) {
               return i;
            }
         }
      }

      return 0;
   }

   /**
    * Chooses external storage when it is requested and writable, otherwise internal storage. A
    * given downloadLocation selects external storage only if it equals getExternalStoragePath;
    * with null, isSdCardEnabled decides. The directory is created if missing before canWrite is
    * checked, and an empty storage path falls back to internal storage.
    */
   private String resolveDownloadPath(String downloadLocation) {
      String storagePath = LaunchUtils.getExternalStoragePath(this);
      boolean writeEnabled = false;
      boolean sdCardEnabled;
      if (downloadLocation != null) {
         sdCardEnabled = TextUtils.equals(storagePath, downloadLocation);
      } else {
         sdCardEnabled = LaunchUtils.isSdCardEnabled(this);
      }

      if (sdCardEnabled) {
         File sdCard = new File(storagePath);
         if (!sdCard.exists()) {
            sdCard.mkdirs();
         }

         writeEnabled = !TextUtils.isEmpty(storagePath) && sdCard.canWrite();
      }

      String downloadPath = sdCardEnabled && writeEnabled ? LaunchUtils.getExternalStoragePath(this) : NookApplication.getMainFilePath() + DownloadUtils.getDownloadPath(8);
      return downloadPath;
   }

   /**
    * Checks in order and reports only the first missing item: no chapters 1004, empty license
    * 1002, empty book id 1001, otherwise -1. The conditions and order match getErrorDescription,
    * so code and message describe the same problem.
    */
   private int getErrorCode(int chapterCount, @Nullable String license, @Nullable String bookId) {
      int code = -1;
      if (chapterCount == 0) {
         code = 1004;
      } else if (TextUtils.isEmpty(license)) {
         code = 1002;
      } else if (TextUtils.isEmpty(bookId)) {
         code = 1001;
      }

      return code;
   }

   /**
    * Type 1 gives the download message, 2 the playback message and 3 the network download message;
    * any other type yields an empty string.
    */
   private String getErrorMessage(int errorType) {
      String msg;
      switch (errorType) {
         case 1:
            msg = this.getString(StringResources.audiobook_download_error_msg);
            break;
         case 2:
            msg = this.getString(StringResources.audiobook_playback_error_msg);
            break;
         case 3:
            msg = this.getString(StringResources.audiobook_download_network_error_msg);
            break;
         default:
            msg = "";
      }

      return msg;
   }

   private String getErrorDescription(int chapterCount, @Nullable String licenseKey, @Nullable String bookUrl) {
      String msg = "";
      if (chapterCount == 0) {
         msg = this.getString(StringResources.audiobook_error_chapters_msg);
      } else if (TextUtils.isEmpty(licenseKey)) {
         msg = this.getString(StringResources.audiobook_error_license_msg);
      } else if (TextUtils.isEmpty(bookUrl)) {
         msg = this.getString(StringResources.audiobook_error_id_msg);
      }

      return msg;
   }

   /**
    * Codes 1001 to 1004, the ones getErrorCode produces, get the player domain for errorType 2 and
    * the downloader domain otherwise; every other code, including -1 and codes from download
    * events, keeps the default domain.
    */
   private String getErrorDomain(int errorType, int errorCode) {
      String domain = "com.bn.com.findaway.audiobook.ErrorDomain #";
      boolean isErrorCodeRange = errorCode == 1001 || errorCode == 1002 || errorCode == 1003 || errorCode == 1004;
      if (isErrorCodeRange) {
         domain = errorType == 2 ? "com.bn.BNAudioBookPlayer.ErrorDomain #" : "com.bn.BNAudioBookDownloader.ErrorDomain #";
      }

      return domain;
   }

   /**
    * Central handler for download progress and failure events. Codes other than 4 and 8 are
    * progress or state events: analytics events are posted and the product row's progress and file
    * path are updated. Codes 4 and 8 are failures, handled by retrying, prompting or showing
    * errors depending on the error code, the network state and the per-content retry count.
    */
   private void handleDownloadEvent(Intent data, Message msg) {
      this.cancelDownloadNotification();
      int downloadEventCode = data.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", -1);
      String message = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.download.message");
      String userEan = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
      if (downloadEventCode != 4 && downloadEventCode != 8) {
         // The playback-ready flag takes precedence over codes 6 and 2 when choosing which
         // analytics event to post.
         if (data.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.playback.ready.event", false)) {
            this.postDownloadEvent(this, userEan, 0L, 43, message);
         } else if (downloadEventCode == 6) {
            this.postDownloadEvent(this, userEan, 0L, 45, message);
         } else if (downloadEventCode == 2) {
            this.postDownloadEvent(this, userEan, 0L, 44, message);
            // Code 2 also stops all engine work after its event is posted.
            AudiobooksManager.stopAll();
         }

         if (downloadEventCode > 0) {
            int progress = data.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", -1);
            String absFilePath = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.download.file.path");
            boolean isReadyToPlay = data.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.download.ready.to.play", false);
            boolean isDownloadByParts = AudiobooksBridge.setBookFlag(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false);
            // Progress is written only when positive and either downloading by parts, on a
            // multiple of 5, or with event code 3. Example: progress 37 with code 1 outside
            // by-parts mode is skipped, while 40 is written.
            if (progress > 0 && (isDownloadByParts || progress % 5 == 0 || downloadEventCode == 3)) {
               ContentValues values = new ContentValues();
               if (!TextUtils.isEmpty(absFilePath)) {
                  values.put("_data", absFilePath);
               }

               values.put("downloadProgress", progress);
               this.getContentResolver().update(ProductUris.PRODUCTS_URI, values, "ean = ?", new String[]{String.valueOf(userEan)});
               // Ready-to-play is acted on only together with a written progress update; the
               // broadcast always goes out, but stopAll runs at most once per 30-second window
               // through isRetryThrottled.
               if (isReadyToPlay) {
                  IntentUtils.sendBroadcast(this, new Intent("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.ready_to_play"));
                  if (!this.isRetryThrottled()) {
                     AudiobooksManager.stopAll();
                  }
               }
            }
         }

      } else {
         int errorCode = data.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.error.code", 0);
         String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
         if (!TextUtils.isEmpty(userEan)) {
            // The failure event carries the current session key appended to the message.
            this.postDownloadEvent(this, userEan, 0L, 6, message + " SessionID = " + DeviceManager.getSessionKey(this));
         }

         // A content id with no entry yet counts as zero retries.
         int retryCount = 0;
         if (this.retryCounts.containsKey(contentId)) {
            retryCount = (Integer)this.retryCounts.get(contentId);
         }

         Log.d("AudioBookEventHandlerService", "MSG_AUDIOBOOK_DOWNLOAD_EVENT: " + userEan + ", message: " + message);
         Log.d("AudioBookEventHandlerService", "errorCode = " + errorCode + ", retries = " + retryCount);
         // Codes 31051 and 31052 skip retries entirely and go to the session-reset branch at the
         // end.
         if (errorCode != 31052 && errorCode != 31051) {
            // Codes 41021 and 31050 are retried up to three times per content id: counts 0, 1 and
            // 2 retry, and at 3 the failure falls through to the error branch below.
            if ((errorCode == 41021 || errorCode == 31050) && retryCount < 3) {
               ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
               // Network type 1 is ConnectivityManager.TYPE_WIFI, so a retry happens only over a
               // connected Wi-Fi network.
               NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
               if (networkInfo != null && networkInfo.isConnected()) {
                  // The count is raised before retrying so a failure of the retry counts against
                  // the same limit.
                  this.retryCounts.put(contentId, retryCount + 1);
                  ParcelableProduct product = ProductUtils.getParcelableProductByEan(this, userEan);
                  // handleDownloadContent reads the product and part number from these extras, so
                  // they are added before the event intent is reused as a download request.
                  data.putExtra("extra_product", product);
                  DownloadItem chapter = (DownloadItem)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter");
                  if (chapter != null) {
                     data.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", chapter.getTrackIndex());
                  }

                  this.handleDownloadContent(data, msg);
                  product.activate();
               } else if (DeviceUtils.isCellularSupportedDevice(this) && NookSystemUtils.isCellularNetworkActive()) {
                  Log.d("AudioBookEventHandlerService", "No wifi network but Cellular available. Show confirmation dialog");
                  ParcelableProduct product = ProductUtils.getParcelableProductByEan(this, userEan);
                  Intent downloadDialog = new Intent(this.getApplicationContext(), AudioBookEventDialogActivity.class);
                  downloadDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  downloadDialog.putExtra("extra_product", product);
                  this.startActivity(downloadDialog);
               } else {
                  // Error type: 41021 uses the network message (3); otherwise code 4 is a download
                  // error (1) and code 8 a playback error (2).
                  int eventType = errorCode == 41021 ? 3 : (downloadEventCode == 4 ? 1 : 2);
                  this.showErrorDialogForEan(userEan, contentId, (DownloadItem)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter"), eventType, errorCode, message, false);
                  // Only code 4 ends the part session and retry count; code 8 keeps both.
                  if (downloadEventCode == 4) {
                     this.downloadSessions.remove(contentId);
                     this.retryCounts.remove(contentId);
                  }
               }
            } else {
               // Out-of-space failures skip this dialog because the out-of-space dialog below
               // takes its place.
               if (message == null || !message.contains("No space left on device")) {
                  this.showErrorDialogForEan(userEan, contentId, (DownloadItem)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter"), downloadEventCode == 4 ? 1 : 2, errorCode, message, false);
               }

               if (downloadEventCode == 4) {
                  this.downloadSessions.remove(contentId);
                  this.retryCounts.remove(contentId);
               }

               // The product's file id is put on the intent as the license so handleDeleteDownload
               // can restore it after resetting the book.
               ParcelableProduct failedProduct = ProductUtils.getParcelableProductByEan(this, userEan);
               data.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.license", failedProduct.getFileId());
               if (message != null) {
                  Log.d("AudioBookEventHandlerService", "message = " + message);
               }

               // The message text decides the recovery: directory-creation failures reset the
               // download through handleDeleteDownload, out-of-space failures open the storage
               // dialog, and any other message gets only the error dialog.
               if (message != null && message.contains("Unable to create directory")) {
                  this.handleDeleteDownload(data, msg);
               } else if (message != null && message.contains("No space left on device")) {
                  this.showDownloadFailureAttendant(failedProduct);
               }
            }
         } else if (this.firstDownloadError) {
            ParcelableProduct product = ProductUtils.getParcelableProductByEan(this, userEan);
            DeviceManager.clearSessionExpiry(this);
            ProductUtils.showDownloadErrorDialog(this, product, null);
            this.firstDownloadError = false;
            this.reportDownloadError(product, errorCode, message);
         } else {
            // Later 31051 or 31052 errors show the standard download error dialog and ask it to
            // broadcast the code 5 event.
            this.showErrorDialogForEan(userEan, contentId, (DownloadItem)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter"), 1, errorCode, message, true);
         }

      }
   }

   /**
    * Maps each known action string to a handler message code carrying the Intent and enqueues it;
    * unknown actions are logged and dropped. Only dispatch happens here, so the binder call
    * returns without waiting for the work.
    */
   private void handleCommand(Intent data) {
      Log.d("AudioBookEventHandlerService", "handleCommand : " + data.getAction());
      Message msg;
      switch(data.getAction()) {
         case "com.lorvoro.bnaudiobooksdk.intent.download.audiobook":
            msg = this.serviceHandler.obtainMessage(6, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.download.cancelled":
            msg = this.serviceHandler.obtainMessage(25, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.audiobook.chapter.downloaded":
            msg = this.serviceHandler.obtainMessage(14, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.move.complete":
            msg = this.serviceHandler.obtainMessage(18, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.tag.screen":
            msg = this.serviceHandler.obtainMessage(12, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.add.bookmark":
            msg = this.serviceHandler.obtainMessage(2, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.remove.pending_annotation":
            msg = this.serviceHandler.obtainMessage(4, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.load.bookmark.list":
            msg = this.serviceHandler.obtainMessage(5, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.hard_stop":
            msg = this.serviceHandler.obtainMessage(21, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.localytics.audiobook.consumed":
            msg = this.serviceHandler.obtainMessage(13, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.remove.bookmark":
            msg = this.serviceHandler.obtainMessage(3, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.store.lrp.data":
            msg = this.serviceHandler.obtainMessage(1, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event":
            msg = this.serviceHandler.obtainMessage(11, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.bad.product.data.error":
            msg = this.serviceHandler.obtainMessage(23, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.delete.part":
            msg = this.serviceHandler.obtainMessage(19, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.view.details":
            msg = this.serviceHandler.obtainMessage(17, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.store.markasread.data":
            msg = this.serviceHandler.obtainMessage(27, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.view.review":
            msg = this.serviceHandler.obtainMessage(15, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.play.audiobook":
            msg = this.serviceHandler.obtainMessage(10, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.bookmark.data":
            msg = this.serviceHandler.obtainMessage(16, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.download.kickoff.lrp":
            msg = this.serviceHandler.obtainMessage(26, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.move.audiobook":
            msg = this.serviceHandler.obtainMessage(8, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.turn.on.download.by.parts":
            msg = this.serviceHandler.obtainMessage(22, data);
            break;
         case "com.lorvoro.bnaudiobooksdk.intent.delete.audiobook":
            msg = this.serviceHandler.obtainMessage(7, data);
            break;
         default:
            Log.e("AudioBookEventHandlerService", " Unknown Audiobook Event" + data.getAction());
            return;
      }

      this.serviceHandler.sendMessage(msg);
   }

   /**
    * Resets a book's download in the engine, used for delete requests and after directory-creation
    * failures. It acts only when the product exists with chapters, a file id and a part id
    * (getErrorDescription empty). The retry count is dropped, the book reset, its license restored
    * when given, and stopAll ends all engine work; without a content id only stopAll runs.
    */
   private void handleDeleteDownload(Intent data, Message msg) {
      this.ensureSessionReady();
      String productCode = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
      ProductModel parcelableProduct = ProductUtils.getParcelableProductByEan(this, productCode);
      if (parcelableProduct != null) {
         String errorMessage = this.getErrorDescription(parcelableProduct.getChapters().size(), parcelableProduct.getFileId(), parcelableProduct.getPartId());
         Log.d("AudioBookEventHandlerService", "handleDeleteDownload ean = " + productCode + ", TextUtils.isEmpty(errorDescription) = " + TextUtils.isEmpty(errorMessage));
         if (TextUtils.isEmpty(errorMessage)) {
            String contentBookPath = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
            String license = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.license");
            if (contentBookPath != null) {
               this.retryCounts.remove(contentBookPath);
               AudiobooksManager.resetBook(contentBookPath);
               if (license != null) {
                  AudiobooksManager.updateBookInfo(contentBookPath, license);
               }
            }

            AudiobooksManager.stopAll();
         }
      }

   }

   /**
    * Saves the remaining chapter list after parts are deleted and updates the product row. The
    * stored progress becomes the engine's last position, or 0 when all parts were deleted; at 0
    * the file path and part-downloaded flag are cleared and a delete-product broadcast follows, so
    * a getLastPosition result of 0 is treated the same as deleting everything.
    */
   private void handleDeletePart(Intent data, Message msg) {
      this.ensureSessionReady();
      String contentBookPath = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
      String productCode = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
      String license = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.license");
      boolean deletedAllParts = data.getBooleanExtra("all_parts_deleted", false);
      ArrayList<DownloadItem> items = data.getParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.chapter.list");
      AudiobooksManager.saveDownloadItems(contentBookPath, items, license);
      int lastPosition = 0;
      if (!deletedAllParts) {
         lastPosition = AudiobooksManager.getLastPosition(contentBookPath);
      }

      Uri uri = ProductUris.PRODUCTS_URI;
      String selection = "ean=?";
      String[] selectionArgs = new String[]{productCode};
      ContentValues values = new ContentValues();
      values.put("downloadProgress", lastPosition);
      if (lastPosition == 0) {
         values.put("_data", (String)null);
         values.put("isPartDownloaded", false);
      }

      NookApplication.getContext().getContentResolver().update(uri, values, selection, selectionArgs);
      if (lastPosition == 0) {
         Intent deleteProductIntent = new Intent("com.lorvoro.lib.library.action.DELETE_PRODUCT");
         deleteProductIntent.putExtra("com.lorvoro.lib.library.action.delete.product.ean", productCode);
         IntentUtils.sendBroadcast(this, deleteProductIntent);
      }

   }

   /**
    * Starts a download for a product or an audiobook. Without a session the message is queued and
    * replayed once a key arrives. The start position comes from the part and chapter extras; when
    * both are 0 the last-read position is used. In by-parts mode one part's chapters are fed
    * through an ItemCursor, otherwise the whole book is added through addAudiobook; either way a
    * zero retry count is seeded under the resolved title.
    */
   private void handleDownloadContent(Intent data, Message msg) {
      ProductModel product = (ProductModel)data.getParcelableExtra("extra_product");
      Audiobook audiobook = (Audiobook)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");
      String productCode;
      if (product != null) {
         productCode = product.getPath();
      } else {
         productCode = audiobook.getPublisher();
      }

      if (!this.ensureSession(msg)) {
         Log.e("AudioBookEventHandlerService", "Download requested without session key. Fetching from cloud");
      } else if (product == null || product.isMissingLocalFile() || !TextUtils.isEmpty(product.getFileId())) {
         int partIndex = data.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", -1);
         String downloadLocation = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.content.path");
         String downloadDirPath = this.resolveDownloadPath(downloadLocation);
         boolean isDownloadByParts = AudiobooksBridge.setBookFlag(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false);
         Log.d("AudioBookEventHandlerService", "ean = " + productCode + ", isDownloadByParts = " + isDownloadByParts + ", downloadPath = " + downloadDirPath);
         int partNumber = data.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part", 0);
         int chapterNumber = data.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter", 0);

         try {
            String formattedLocation;
            if (partNumber == 0 && chapterNumber == 0) {
               // No position given: resume from the last read position.
               formattedLocation = this.lrpManager.getAudioBookLrpFromSyncDb(productCode);
               if (TextUtils.isEmpty(formattedLocation)) {
                  formattedLocation = this.lrpManager.getAudioBookLrpFromLocalDb(productCode);
               }

               // The stored location becomes part and chapter only with a product; for an
               // audiobook-only request the values stay 0 and are filled from its first download
               // item below, or, by parts, replaced by partIndex.
               if (!TextUtils.isEmpty(formattedLocation) && product != null) {
                  ChapterPosition pos = this.resolveChapterPosition(product, formattedLocation);
                  partNumber = pos.getPart();
                  chapterNumber = pos.getChapter();
               }
            }

            // From here formattedLocation holds the resolved book title that keys retryCounts; it
            // stays empty if neither a product nor an audiobook is present.
            formattedLocation = "";
            if (isDownloadByParts) {
               if (product != null) {
                  this.handleDownloadByParts(product, partNumber, chapterNumber, downloadDirPath);
                  formattedLocation = AudiobooksBridge.resolveBookTitle(product.getPartId());
               } else if (audiobook != null) {
                  this.handleDownloadByPartsLrp(audiobook, partIndex, downloadDirPath);
                  formattedLocation = AudiobooksBridge.resolveBookTitle(audiobook.getFilePath());
               }
            } else if (product != null) {
               // Whole-book downloads default to the product's first chapter when no position was
               // found.
               if (partNumber == 0 && chapterNumber == 0) {
                  partNumber = ((ProductInfo.Chapterv1)product.getChapters().get(0)).getPartNumber();
                  chapterNumber = ((ProductInfo.Chapterv1)product.getChapters().get(0)).getChapterNumber();
               }

               formattedLocation = AudiobooksBridge.resolveBookTitle(product.getPartId());
               AudiobooksManager.addAudiobook(product.getPath(), formattedLocation, product.getFileId(), partNumber, chapterNumber, downloadDirPath);
            } else if (audiobook != null) {
               if (partNumber == 0 && chapterNumber == 0) {
                  partNumber = ((DownloadItem)audiobook.getDownloadItems().get(0)).getTrackIndex();
                  chapterNumber = ((DownloadItem)audiobook.getDownloadItems().get(0)).getTrackCount();
               }

               formattedLocation = AudiobooksBridge.resolveBookTitle(audiobook.getFilePath());
               AudiobooksManager.addAudiobook(audiobook.getPublisher(), formattedLocation, audiobook.getLanguage(), partNumber, chapterNumber, downloadDirPath);
            }

            // Seeding only when absent keeps the count across the retries in handleDownloadEvent,
            // which call back into this method.
            if (!this.retryCounts.containsKey(formattedLocation)) {
               this.retryCounts.put(formattedLocation, 0);
            }
         } catch (Exception e) {
            Log.e("AudioBookEventHandlerService", "MSG_DOWNLOAD_CONTENT", e);
            // Any failure while starting is shown as a download error with the exception text, and
            // the code 5 download event may be broadcast.
            this.showDownloadError(product, audiobook, 1, -1, e.getMessage(), true);
         }
      } else {
         // A product with a local file but no file id cannot be downloaded, so the error is shown
         // at once.
         this.showDownloadError(product, audiobook, 1, -1, "", true);
         Log.e("AudioBookEventHandlerService", "Download requested without license key.");
      }
   }

   /**
    * Groups the product's chapters with groupDownloads, picks the group containing the requested
    * part and chapter (the first group if none), and stores an ItemCursor over it in
    * downloadSessions under the resolved title. After resumeDownload, downloadNextChapter queues
    * the first chapter; each chapter-downloaded event (message 14) then queues the next until the
    * group is finished.
    */
   private void handleDownloadByParts(ProductModel product, int part, int chapter, String downloadLocation) {
      try {
         ArrayList<DownloadItem> chaptersList = new ArrayList();
         Iterator iterator = product.getChapters().iterator();

         while(iterator.hasNext()) {
            ProductInfo.Chapterv1 chapterInfo = (ProductInfo.Chapterv1)iterator.next();
            chaptersList.add(new DownloadItem(chapterInfo.getPartNumber(), chapterInfo.getChapterNumber(), chapterInfo.getDuration(), chapterInfo.getChapterName()));
         }

         ArrayList<DownloadList> groupedDownloads = AudiobooksBridge.groupDownloads(chaptersList);
         int position = this.findPartIndex(groupedDownloads, part, chapter);
         DownloadList partDownloads = (DownloadList)groupedDownloads.get(position);
         ItemCursor itemCursor = new ItemCursor();
         String title = AudiobooksBridge.resolveBookTitle(product.getPartId());
         itemCursor.setTitle(product.getPath());
         itemCursor.setItems(partDownloads.getItems());
         itemCursor.setSubtitle(title);
         itemCursor.setSortKey(product.getFileId());
         itemCursor.selectItem(part, chapter);
         this.downloadSessions.put(title, itemCursor);
         Log.d("AudioBookEventHandlerService", "handleDownloadByParts: Part number " + position + " chapter list size " + itemCursor.getItems().size());
         AudiobooksManager.resumeDownload(downloadLocation);
         // The group index is passed as the part number for this first chapter request.
         this.downloadNextChapter(title, position);
      } catch (Exception e) {
         Log.e("AudioBookEventHandlerService", "handleDownloadByParts", e);
         this.showDownloadError(product, null, 1, -1, e.getMessage(), true);
      }

   }

   /**
    * Variant for an audiobook without a product: the part index selects the group directly, so an
    * index outside the grouped list, such as the default -1, throws and is reported as a download
    * error by the catch. The session is keyed by the audiobook's file path as it is, while the
    * product variant uses the title resolved from the part id.
    */
   private void handleDownloadByPartsLrp(Audiobook audiobook, int part, String downloadLocation) {
      try {
         ArrayList<DownloadList> groupedChapters = AudiobooksBridge.groupDownloads(audiobook.getDownloadItems());
         DownloadList partChaptersList = (DownloadList)groupedChapters.get(part);
         ItemCursor itemCursor = new ItemCursor();
         itemCursor.setTitle(audiobook.getPublisher());
         itemCursor.setItems(partChaptersList.getItems());
         itemCursor.setSubtitle(audiobook.getFilePath());
         itemCursor.setSortKey(audiobook.getLanguage());
         itemCursor.selectItem(0, part);
         this.downloadSessions.put(audiobook.getFilePath(), itemCursor);
         Log.d("AudioBookEventHandlerService", "handleDownloadByParts: Part number " + part + " chapter list size " + itemCursor.getItems().size());
         AudiobooksManager.resumeDownload(downloadLocation);
         this.downloadNextChapter(audiobook.getFilePath(), part);
      } catch (Exception e) {
         Log.e("AudioBookEventHandlerService", "handleDownloadByParts", e);
         this.showDownloadError(null, audiobook, 1, -1, e.getMessage(), true);
      }

   }

   /**
    * Hard stop: resetAll on the engine and every cached annotation dropped; download sessions and
    * retry counts are left as they are.
    */
   private void handleClearCache(Message msg) {
      this.ensureSessionReady();
      AudiobooksManager.resetAll();
      this.cachedAnnotations.clear();
   }

   /**
    * Deletes the download from its old location through deleteDownload with the EAN, content id
    * and source path. Without a session the request is queued for replay and a move-error
    * broadcast is sent at once, so a later replay can still carry out the move after the error was
    * reported.
    */
   private void handleMove(Intent data, Message msg) {
      if (!this.ensureSession(msg)) {
         Log.e("AudioBookEventHandlerService", "Move requested without session key. Fetching from cloud");
         Intent dialogIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.move.error");
         IntentUtils.sendBroadcast(NookApplication.getContext(), dialogIntent);
      } else {
         String productCode = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
         String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
         String fromPath = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.content.path");
         AudiobooksManager.deleteDownload(productCode, contentId, fromPath);
      }

   }

   /**
    * Resets the engine's book and drops every cached annotation for the EAN; each step is skipped
    * when its id is empty.
    */
   private void handleRemovePendingAnnotation(Intent data, Message msg) {
      this.ensureSessionReady();
      String contentBookPath = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
      String productCode = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
      if (!TextUtils.isEmpty(contentBookPath)) {
         AudiobooksManager.resetBook(contentBookPath);
      }

      if (!TextUtils.isEmpty(productCode)) {
         this.cachedAnnotations.remove(productCode);
      }

   }

   /**
    * Passes the by-parts key with true to playBook, then broadcasts a download request for the
    * same product starting at part 0.
    */
   private void handleTurnOnDownloadByParts(Intent data) {
      AudiobooksBridge.playBook(NookApplication.getContext(), "auto_download_audiobooks_in_parts", true);
      Intent audiobookDownloadIntent = (new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook")).putExtra("extra_product", (ParcelableProduct)data.getParcelableExtra("extra_product")).putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", 0);
      IntentUtils.sendBroadcast(this, audiobookDownloadIntent);
   }

   // Returns true when called again within 30 seconds of the last unthrottled call.
   private boolean isRetryThrottled() {
      // Example: a call at time T records T; a call at T+10 s returns true without moving the
      // mark; a call at T+31 s returns false and records the new time.
      long now = System.currentTimeMillis();
      boolean isThrottledRetry = now < this.lastReadyToPlayTime + 30000L;
      if (!isThrottledRetry) {
         this.lastReadyToPlayTime = now;
      }

      return isThrottledRetry;
   }

   /**
    * Opens the engine with the session key currently stored by DeviceManager; expiry is not
    * checked here.
    */
   private void refreshSessionKey() {
      String sessionKey = DeviceManager.getSessionKey(this);
      AudiobooksManager.openBook(NookApplication.getContext(), sessionKey);
   }

   // Queues the message and requests a new session key when no valid session is available.
   private boolean ensureSession(Message msg) {
      // Three cases: an uninitialized engine with a valid expiry is opened and the caller
      // proceeds; an initialized engine with a present, unexpired expiry proceeds; anything else
      // queues a copy of msg, posts message 9 and returns false so the caller stops.
      boolean hasSession = false;
      if (!AudiobooksManager.isInitialized()) {
         Log.e("AudioBookEventHandlerService", "Audio Engine not initialized");
         if (this.isSessionKeyValid()) {
            Log.e("AudioBookEventHandlerService", "Audio Engine Session is Valid");
            this.refreshSessionKey();
            hasSession = true;
         } else {
            this.queueMessage(msg);
            this.serviceHandler.sendEmptyMessage(9);
            Log.e("AudioBookEventHandlerService", "Session key not valid. Fetching from cloud");
         }
      } else if (this.hasSessionKey() && this.isSessionKeyValid()) {
         hasSession = true;
      } else {
         this.queueMessage(msg);
         this.serviceHandler.sendEmptyMessage(9);
         Log.e("AudioBookEventHandlerService", "Manager initialized but session key not valid. Fetching from cloud");
      }

      return hasSession;
   }

   /**
    * Only checks that an expiry value is stored, not that it lies in the future; onCreate uses it
    * to decide whether to set up the engine.
    */
   private boolean hasSessionKey() {
      String expiry = DeviceManager.getSessionExpiry(this);
      return !TextUtils.isEmpty(expiry);
   }

   /**
    * Expiry is stored as a millisecond timestamp string; valid means it is present and later than
    * now. A non-numeric value makes parseLong throw NumberFormatException.
    */
   private boolean isSessionKeyValid() {
      String expiry = DeviceManager.getSessionExpiry(this);
      return !TextUtils.isEmpty(expiry) && Long.parseLong(expiry) > System.currentTimeMillis();
   }

   /**
    * Builds an Audiobook from the product and then resumes, downloads or plays it. The preview
    * track comes from currentLTCFromBook when given; otherwise from the local last-read position,
    * then the synced one, and with neither the first chapter via resolveChapterPosition. Bookmarks
    * are loaded from the database, which also broadcasts the bookmark list. Any exception shows a
    * playback error dialog.
    */
   private void launchPlayback(ProductModel product, boolean playOnly, boolean launchFromWidget, String currentLTCFromBook) {
      try {
         Audiobook audiobook = new Audiobook();
         audiobook.setProductCode(product.getTitle());
         audiobook.setAuthor(product.getBrand());
         audiobook.setNarrator(product.getPublisherId());
         audiobook.setCoverPath(product.getImageUrl());
         audiobook.setPublisher(product.getPath());
         audiobook.setFilePath(AudiobooksBridge.resolveBookTitle(product.getPartId()));
         audiobook.setLanguage(product.getFileId());
         audiobook.setDownloadItems(this.toChapterList(product.getChapters()));
         audiobook.setDurationMs(product.getFileLength());
         audiobook.setPurchased(launchFromWidget);
         String lrp;
         // A local position takes priority for the preview track; when both stores hold one, the
         // synced position is kept separately as the main track.
         if (!TextUtils.isEmpty(currentLTCFromBook)) {
            audiobook.setPreviewTrack(this.resolveChapterPosition(product, currentLTCFromBook));
         } else {
            lrp = this.lrpManager.getAudioBookLrpFromLocalDb(product.getPath());
            Log.d("AudioBookEventHandlerService", "User Stats: getAudioBookLRPFromLocalDB = " + lrp);
            if (TextUtils.isEmpty(lrp)) {
               lrp = this.lrpManager.getAudioBookLrpFromSyncDb(product.getPath());
               Log.d("AudioBookEventHandlerService", "User Stats: getAudioBookLRPFromSyncDB = " + lrp);
               if (TextUtils.isEmpty(lrp)) {
                  // incrementFormatCount is called only when neither store has a position for the
                  // product.
                  UsageStatisticsUtil.incrementFormatCount(this, product);
               }
            } else {
               String nookLrp = this.lrpManager.getAudioBookLrpFromSyncDb(product.getPath());
               if (!TextUtils.isEmpty(nookLrp)) {
                  audiobook.setMainTrack(this.resolveChapterPosition(product, nookLrp));
               }
            }

            // An empty lrp still yields a position because resolveChapterPosition falls back to
            // the first chapter.
            audiobook.setPreviewTrack(this.resolveChapterPosition(product, lrp));
         }

         audiobook.setBookmarks(this.buildBookmarks(product.getPath(), this.annotationManager.getAnnotationsFromDb(product.getPath())));
         long profileId = ProfileManager.getCurrentProfileIdOrDefault(this);
         boolean lrpIncluded = !TextUtils.isEmpty(currentLTCFromBook);
         // Decision order: playOnly resumes; otherwise initialize returning true starts a
         // download; otherwise a book that is not DOWNLOADED but PAUSED plays, one not DOWNLOADED
         // in any other state gets a playback error, and a DOWNLOADED book starts a download.
         if (playOnly) {
            AudiobooksManager.resumePlayback(this, audiobook, profileId);
         } else if (AudiobooksBridge.initialize(this)) {
            AudiobooksManager.startDownload(this, audiobook, profileId, lrpIncluded);
         } else {
            String bookPath = AudiobooksManager.getBookPath(audiobook.getFilePath(), audiobook.getPreviewTrack().getPart(), audiobook.getPreviewTrack().getChapter());
            String downloadState = AudiobooksManager.getDownloadStateName(audiobook.getFilePath());
            if (!"DOWNLOADED".equals(bookPath) && "PAUSED".equals(downloadState)) {
               AudiobooksManager.startPlayback(this, audiobook, profileId, false, lrpIncluded);
            } else if (!"DOWNLOADED".equals(bookPath)) {
               this.showDownloadError(product, audiobook, 2, -1, "", false);
            } else {
               AudiobooksManager.startDownload(this, audiobook, profileId, lrpIncluded);
            }
         }
      } catch (Exception e) {
         Log.e("AudioBookEventHandlerService", "launchPlayback", e);
         this.showDownloadError(product, null, 2, -1, e.getMessage(), false);
      }

   }

   /**
    * Releases the cloud client and always clears the field, even if release throws, so messages 9
    * and 24 afterwards see no client; message 9 then queues itself.
    */
   private void releaseCloudService() {
      if (this.cloudRequestService != null) {
         try {
            this.cloudRequestService.release();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            this.cloudRequestService = null;
         }
      }

   }

   /**
    * Removes and returns the cached annotation whose key equals the bookmark's sequence, or null.
    * An inner map left empty is removed as well, so cachedAnnotations keeps no empty entries.
    */
   private Annotation removeCachedAnnotation(String productEan, Bookmark bookmark) {
      Annotation annotation = null;
      HashMap<Object, Annotation> annotationsMap = (HashMap)this.cachedAnnotations.get(productEan);
      if (annotationsMap != null) {
         annotation = (Annotation)annotationsMap.remove(bookmark.getSequence());
         boolean isEmpty = annotationsMap.isEmpty();
         if (isEmpty) {
            this.cachedAnnotations.remove(productEan);
         }

         if (annotation != null) {
            Log.d("AudioBookEventHandlerService", "removeCachedAnnotation: temp ID = " + annotation.getUpdated() + ", ID = " + annotation.getId());
         }
      }

      return annotation;
   }

   /**
    * Copies the player's stats bundle into the shared audioConsumedData of AnalyticsManager,
    * applying defaults for missing keys, then reports for the bundle's ean. A missing bundle
    * reports nothing and leaves the previous values in place.
    */
   private void reportAudioConsumedData(Intent data) {
      Bundle analyticsConsumedBundle = (Bundle)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.data");
      AnalyticsManager.AudioContentConsumedData analyticsConsumedData = AnalyticsManager.getInstance().audioConsumedData;
      if (analyticsConsumedBundle != null) {
         analyticsConsumedData.mAudiobookStopTime = analyticsConsumedBundle.getLong("stopTime", 0L);
         analyticsConsumedData.mBookmarksCount = analyticsConsumedBundle.getInt("bookmarksCount", 0);
         analyticsConsumedData.mChapterCount = analyticsConsumedBundle.getInt("chapterCount", 0);
         analyticsConsumedData.mContentID = analyticsConsumedBundle.getString("contentID", "0");
         analyticsConsumedData.mErrorCode = analyticsConsumedBundle.getString("errorCode", "NA");
         analyticsConsumedData.mOrientation = analyticsConsumedBundle.getString("orientation", "NA");
         analyticsConsumedData.mPlaybackSpeed = analyticsConsumedBundle.getString("playbackSpeed", "100%");
         analyticsConsumedData.mSleepTimerSelected = analyticsConsumedBundle.getString("sleepTimerSelected", "0");
         analyticsConsumedData.mSleepTimerTime = analyticsConsumedBundle.getString("sleepTimerTime", "0");
         analyticsConsumedData.mTOCCount = analyticsConsumedBundle.getInt("TOCCount", 0);
         analyticsConsumedData.mTimeListening = analyticsConsumedBundle.getString("timeListening", "Less than 1");
         analyticsConsumedData.mTimeListeningRaw = analyticsConsumedBundle.getInt("timeListeningRaw", 0);
         analyticsConsumedData.mConsumed = analyticsConsumedBundle.getString("consumed", "0%");
         analyticsConsumedData.mChaptersStreamed = analyticsConsumedBundle.getInt("chaptersStreamed", 0);
         analyticsConsumedData.mChaptersLocal = analyticsConsumedBundle.getInt("chaptersLocal", 0);
         AnalyticsManager.reportAudioContentConsumed(analyticsConsumedBundle.getString("ean", ""));
      }

   }

   /**
    * Reports a download event on a new ReportEventThread. A fileSize of 0 means the size is looked
    * up as the product's total file size by EAN; any other value is passed unchanged, and the ean
    * serves only that lookup.
    */
   private void postDownloadEvent(Context context, String ean, long fileSize, int downloadEvent, String message) {
      long size = fileSize;
      if (fileSize == 0L) {
         ParcelableProduct product = ProductUtils.getParcelableProductByEan(context, ean);
         size = product.getFileSizeTotal();
      }

      ReportEventThread reportEventThread = new ReportEventThread(this.cloudRequestService, size, downloadEvent, message);
      reportEventThread.start();
   }

   /**
    * Sends an error-occurred analytics event whose domain is the fixed prefix followed by the code
    * and (1), for example 31051(1).
    */
   private void reportDownloadError(ParcelableProduct product, int errorCode, String message) {
      String errorDomain = "com.bn.com.findaway.audiobook.ErrorDomain #" + errorCode + "(1)";
      String errorTitle = this.getString(StringResources.audiobook_download_error_title);
      AnalyticsManager.ErrorOccurredInfo errorInfo = new AnalyticsManager.ErrorOccurredInfo(errorDomain, errorTitle, message, product.getPath(), MediaDrmIdDescription.from(product));
      errorInfo.setProductType("AUDIOBOOK");
      errorInfo.setProductType(product.getFormatType());
      AnalyticsManager.reportErrorOccurredEvent(errorInfo);
   }

   /**
    * Posts one download event 6 per BookGroup with a message naming its title and joined names;
    * the group's timestamp is passed as the file size, so a 0 timestamp triggers a product size
    * lookup by title.
    */
   private void reportMissingData(Context context, ArrayList<BookGroup> missingDataList) {
      Log.d("AudioBookEventHandlerService", "reportToCustomerService");
      Iterator iterator = missingDataList.iterator();

      while(iterator.hasNext()) {
         BookGroup badItem = (BookGroup)iterator.next();
         StringBuilder errorMessageBuilder = (new StringBuilder("com.bn.CatalogMetadata.ErrorDomain #1")).append(String.format(": Details: MissingDataItems = { %s = \"%s data\".;}", badItem.getTitle(), badItem.joinedNames()));
         Log.d("AudioBookEventHandlerService", "reportToCustomerService # Error Message: " + errorMessageBuilder.toString());
         this.postDownloadEvent(context, badItem.getTitle(), badItem.getTimestamp(), 6, errorMessageBuilder.toString());
      }

   }

   /**
    * Maps four player screen names to analytics screen types; null and any other name are ignored.
    */
   private void tagAudioScreen(String audiobookScreen) {
      if (audiobookScreen != null) {
         switch(audiobookScreen) {
            case "audiobookPlayer":
               AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.AUDIOBOOK_PLAYER);
               break;
            case "addNote":
               AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.AUDIOBOOK_ADD_NOTE);
               break;
            case "audiobookContents":
               AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.AUDIOBOOK_CONTENTS);
               break;
            case "audiobookBookmarks":
               AnalyticsManager.getInstance().tagScreen(AnalyticsTypes.ScreenType.AUDIOBOOK_BOOKMARKS);
               break;
            default:
               break;
         }
      }

   }

   /**
    * True only when broadcasting is requested, a new annotation exists and both ids compare equal
    * with ==.
    */
   private boolean isSameAnnotation(Annotation newAnnotation, Annotation currentAnnotation, boolean shouldBroadcastAnnotation) {
      boolean isSameAnnotation = false;
      if (newAnnotation != null && newAnnotation.getId() == currentAnnotation.getId() && shouldBroadcastAnnotation) {
         isSameAnnotation = true;
      }

      return isSameAnnotation;
   }

   /**
    * Opens the out-of-space dialog. The current save location is the product's local file path or,
    * when that is empty, the external path if the SD card is enabled and present, else the data
    * directory; it counts as the SD location only when it equals the external storage path
    * exactly.
    */
   private void showDownloadFailureAttendant(ParcelableProduct product) {
      boolean isSdPresent = LaunchUtils.isSdCardEnabled(this) && LaunchUtils.hasExternalStoragePath(this);
      String sdCardPath = LaunchUtils.getExternalStoragePath(this);
      String curDrmPath = product.getLocalFilePath();
      if (TextUtils.isEmpty(curDrmPath)) {
         if (isSdPresent) {
            curDrmPath = sdCardPath;
         } else {
            curDrmPath = Environment.getDataDirectory().getPath();
         }
      }

      boolean drmSaveLocationSelected = curDrmPath.equals(sdCardPath);
      DownloadFailureAttendant.showOutOfSpaceDialog(product, new ArrayList<>(), product.getFileLength(), false, isSdPresent, drmSaveLocationSelected, this);
   }

   /**
    * Converts product chapters to download items in the same order, each marked NOT_DOWNLOADED.
    */
   public ArrayList<DownloadItem> toChapterList(List<ProductInfo.Chapterv1> chapterList) {
      ArrayList<DownloadItem> downloadItems = new ArrayList();
      Iterator iterator = chapterList.iterator();

      while(iterator.hasNext()) {
         ProductInfo.Chapterv1 chapterInfo = (ProductInfo.Chapterv1)iterator.next();
         downloadItems.add(new DownloadItem(chapterInfo.getPartNumber(), chapterInfo.getChapterNumber(), chapterInfo.getDuration(), chapterInfo.getChapterName(), DownloadState.NOT_DOWNLOADED));
      }

      return downloadItems;
   }

   /**
    * Session key arrived: opens the engine with the key stored by DeviceManager, replays every
    * queued message in order, then clears the queue and the fetch flag.
    */
   @Override
   public void onSessionKey(String key) {
      Log.d("AudioBookEventHandlerService", "setSessionKey: Session key received from Cloud.");
      this.refreshSessionKey();
      Iterator iterator = this.pendingMessages.iterator();

      while(iterator.hasNext()) {
         Message pendingMessage = (Message)iterator.next();
         this.serviceHandler.sendMessage(pendingMessage);
      }

      this.pendingMessages.clear();
      this.fetchingSessionKey = false;
   }

   /**
    * Key fetch failed: queued download requests (message 6) each get a download error dialog, and
    * every queued message, of any kind, is dropped.
    */
   @Override
   public void onError(FailureResult failure) {
      Log.e("AudioBookEventHandlerService", "Error fetching session key " + failure.toString());
      Iterator iterator = this.pendingMessages.iterator();

      while(iterator.hasNext()) {
         Message pendingMessage = (Message)iterator.next();
         Intent pendingIntent = (Intent)pendingMessage.obj;
         if (pendingMessage.what == 6) {
            this.showDownloadError((ProductModel)pendingIntent.getParcelableExtra("extra_product"), (Audiobook)pendingIntent.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product"), 1, -1, "", true);
         }
      }

      this.pendingMessages.clear();
      this.fetchingSessionKey = false;
   }

   /**
    * Subscription lookup failures are only logged; no stored details change.
    */
   @Override
   public void handleCreditSubscriptionDetailsError(FailureResult failureResult) {
      Log.e("AudioBookEventHandlerService", "handleCreditSubscriptionDetailsError: " + failureResult);
   }

   /**
    * Stores subscription details only when not free-trial eligible: ACTIVE copies the response,
    * and any other status is saved as INACTIVE with the expiry set to now.
    */
   @Override
   public void handleCreditSubscriptionDetailsResponse(GpbAccount.CreditSubscriptionResponseV1 creditSubscriptionResponseV1) {
      Log.d("AudioBookEventHandlerService", "handleCreditSubscriptionDetailsResponse: Successful Call");
      if (!creditSubscriptionResponseV1.getIsFreeTrialEligible()) {
         SubscriptionDetails subscriptionDetails = new SubscriptionDetails();
         if ("ACTIVE".equals(creditSubscriptionResponseV1.getSubscriptionStatus())) {
            subscriptionDetails.applyResponse(creditSubscriptionResponseV1);
         } else {
            long subscriptionExpiryDate = System.currentTimeMillis();
            subscriptionDetails.updateWithExpiry("INACTIVE", creditSubscriptionResponseV1.getTotalAvailableCredit(), creditSubscriptionResponseV1.getCanceledSubscriptionDate(), subscriptionExpiryDate, creditSubscriptionResponseV1.getExpiryDays());
         }

         SubscriptionUtil.setSubscriptionDetails(this, subscriptionDetails);
      }

   }

   /**
    * Every bind returns the same binder, so all clients feed the same handler queue.
    */
   @Override
   public IBinder onBind(Intent intent) {
      Log.d("AudioBookEventHandlerService", "onBind");
      return this.binder;
   }

   /**
    * Collections are created before connecting the cloud client because the connection callback
    * replays pendingMessages. If an expiry is already stored, ensureSessionReady opens the engine
    * and requests a fresh key when it has expired.
    */
   @Override
   public void onCreate() {
      super.onCreate();
      this.serviceHandler = new MessageHandler(Looper.getMainLooper());
      this.serviceHandler.setContext(this);
      this.lrpManager = new LrpSyncController(this);
      this.annotationManager = new UgcTasks(this);
      this.pendingMessages = new ArrayList();
      this.downloadSessions = new HashMap();
      this.chapterCache = new HashMap();
      this.cachedAnnotations = new HashMap();
      this.retryCounts = new HashMap();

      try {
         BnCloudRequestClient.connect(this, this);
      } catch (BnCloudServiceException e) {
         // A failed connect is only logged; cloudRequestService stays null until a connection
         // callback arrives, so message 9 keeps queuing itself meanwhile.
         Log.e("AudioBookEventHandlerService", "onCreate", e);
      }

      if (this.hasSessionKey()) {
         Log.d("AudioBookEventHandlerService", "Audio Session Available");
         this.ensureSessionReady();
      }

      this.deviceHelper = new NetworkMonitor(this);
   }

   /**
    * Releasing the cloud client before the superclass call clears the field used by messages 9 and
    * 24.
    */
   @Override
   public void onDestroy() {
      this.releaseCloudService();
      super.onDestroy();
   }

   /**
    * Stores the client and replays queued messages, including message 9 posts that were waiting
    * for a client.
    */
   @Override
   public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestClient) {
      this.cloudRequestService = bnCloudRequestClient;
      Iterator iterator = this.pendingMessages.iterator();

      while(iterator.hasNext()) {
         Message pendingMessage = (Message)iterator.next();
         this.serviceHandler.sendMessage(pendingMessage);
      }

      this.pendingMessages.clear();
   }

   @Override
   public void onServiceDisconnectedBnCloudRequestSvc() {
      Log.d("AudioBookEventHandlerService", "onServiceDisconnectedBnCloudRequestSvc");
   }

   /**
    * Runs on the main looper and handles one message code per case; msg.obj is the Intent from
    * handleCommand, except for message 9, which is sent empty.
    */
   private class MessageHandler extends Handler {
      /**
       * The service itself, set by onCreate right after construction; cases that open screens or
       * run commands use it.
       */
      private Context hostContext;

      MessageHandler(Looper looper) {
         super(looper);
      }

      private void setContext(Context context) {
         this.hostContext = context;
      }

      @Override
      public void handleMessage(Message msg) {
         int what = msg.what;
         // data is null for the empty message 9, so only cases that read extras may dereference
         // it.
         Intent data = (Intent)msg.obj;
         Log.e("AudioBookEventHandlerService", " handleMessage: what = " + msg.what);
         switch(what) {
            // Saves the last-read position as JSON built from total duration and absolute offset,
            // with the mark-as-read flag and the profile id (-1 when absent).
            case 1: {
               String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               boolean markAsRead = data.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.mark.as.read", false);
               long totalDuration = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", 0L);
               long currentPlaybackOffset = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", 0L);
               String lrpLocation = AudiobooksBridge.getAudiobookJson(totalDuration, currentPlaybackOffset);
               long profileId = data.getLongExtra("com.bn.intent.extra.profile.id", -1L);
               AudioBookEventHandlerService.this.lrpManager.saveAudioBookLrp(contentId, lrpLocation, markAsRead, profileId);
               break;
            }
            // Add bookmark: builds or reuses an annotation, inserts it, reads every annotation
            // back, then rebuilds and broadcasts the bookmark list; with the pending flag set, the
            // new annotation is cached for reuse.
            case 2: {
               String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               Bookmark bookmark = (Bookmark)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.data");
               boolean shouldBroadcastAnnotation = data.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.should.add.to.pending.annotation", false);
               long totalDuration = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", 0L);
               long currentPlaybackOffset = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", 0L);
               Annotation newAnnotation = AudioBookEventHandlerService.this.generateAnnotation(contentId, bookmark, totalDuration, currentPlaybackOffset);
               Uri lastInsertedUri = AudioBookEventHandlerService.this.annotationManager.insertLockerAnnotation(contentId, newAnnotation);
               // Annotations are read after the insert so the rebuilt list contains the new one.
               List<Annotation> annotationsFromDb = AudioBookEventHandlerService.this.annotationManager.getAnnotationsFromDb(contentId);
               long newId = -1L;
               if (lastInsertedUri != null) {
                  try {
                     // The inserted row id comes from the URI's last path segment; a non-numeric
                     // segment leaves -1 and the annotation's timestamp unchanged.
                     newId = Long.parseLong(lastInsertedUri.getLastPathSegment());
                  } catch (NumberFormatException e) {
                     Log.w("AudioBookEventHandlerService", "MSG_ADD_BOOKMARK: " + e);
                  }
               }

               if (newId != -1L) {
                  Log.d("AudioBookEventHandlerService", "MSG_ADD_BOOKMARK: Replace from ID '" + newAnnotation.getId() + "' to '" + newId + "'");
                  newAnnotation.setTimestamp(newId);
               }

               AudioBookEventHandlerService.this.buildAndBroadcastBookmarks(contentId, annotationsFromDb, newAnnotation, shouldBroadcastAnnotation);
               break;
            }
            // Remove bookmark: the annotation (the cached one if present) is deleted, then the
            // list is reloaded and broadcast without caching anything.
            case 3: {
               String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               Bookmark bookmark = (Bookmark)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.data");
               long totalDuration = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", 0L);
               long currentPlaybackOffset = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", 0L);
               Annotation newAnnotation = AudioBookEventHandlerService.this.generateAnnotation(contentId, bookmark, totalDuration, currentPlaybackOffset);
               AudioBookEventHandlerService.this.annotationManager.deleteAnnotation(contentId, newAnnotation);
               List<Annotation> currentAnnotations = AudioBookEventHandlerService.this.annotationManager.getAnnotationsFromDb(contentId);
               AudioBookEventHandlerService.this.buildBookmarks(contentId, currentAnnotations);
               break;
            }
            // Drops the cached annotation for this bookmark without touching the database.
            case 4: {
               String ean = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               Bookmark bookmark = (Bookmark)data.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.data");
               AudioBookEventHandlerService.this.removeCachedAnnotation(ean, bookmark);
               break;
            }
            // Reloads the bookmark list from the database and broadcasts it.
            case 5: {
               String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               List<Annotation> annotationsFromDb = AudioBookEventHandlerService.this.annotationManager.getAnnotationsFromDb(contentId);
               AudioBookEventHandlerService.this.buildBookmarks(contentId, annotationsFromDb);
               break;
            }
            case 6:
               AudioBookEventHandlerService.this.handleDownloadContent(data, msg);
               break;
            case 7:
               AudioBookEventHandlerService.this.handleDeleteDownload(data, msg);
               break;
            case 8:
               AudioBookEventHandlerService.this.handleMove(data, msg);
               break;
            case 9:
               // Fetch a new session key unless one is valid or already being fetched.
               if (!AudioBookEventHandlerService.this.isSessionKeyValid() && !AudioBookEventHandlerService.this.fetchingSessionKey) {
                  // Without a connected client the message is queued so the connection callback
                  // can replay it; the flag is set before execute5 so repeated posts are ignored
                  // until a callback clears it.
                  if (AudioBookEventHandlerService.this.cloudRequestService != null) {
                     AudioBookEventHandlerService.this.fetchingSessionKey = true;
                     (new SessionKeyRequest(AudioBookEventHandlerService.this, AudioBookEventHandlerService.this.cloudRequestService, AudioBookEventHandlerService.this)).execute5();
                  } else {
                     AudioBookEventHandlerService.this.queueMessage(msg);
                  }
               }
               break;
            // Playback needs a session; without one the message is queued and replayed once a key
            // arrives.
            case 10:
               if (!AudioBookEventHandlerService.this.ensureSession(msg)) {
                  Log.e("AudioBookEventHandlerService", "Playback requested without session key. Fetching from cloud");
               } else {
                  ProductModel product = (ProductModel)data.getParcelableExtra("product_details_product");
                  boolean playOnly = data.getBooleanExtra("extra_play_only", false);
                  boolean launchFromWidget = data.getBooleanExtra("launch_from_widget", false);
                  String currentLTCFromBook = data.getStringExtra("extra_bookmark_abs_offset");
                  AudioBookEventHandlerService.this.launchPlayback(product, playOnly, launchFromWidget, currentLTCFromBook);
               }
               break;
            case 11:
               AudioBookEventHandlerService.this.handleDownloadEvent(data, msg);
               break;
            case 12: {
               String screen = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.tag.screen");
               AudioBookEventHandlerService.this.tagAudioScreen(screen);
               break;
            }
            case 13:
               AudioBookEventHandlerService.this.reportAudioConsumedData(data);
               break;
            // Chapter finished: the next chapter is queued only in by-parts mode and when the
            // event names both a content id and a part.
            case 14: {
               String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
               int partIndex = data.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part", -1);
               boolean isDownloadByParts = AudiobooksBridge.setBookFlag(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false);
               if (isDownloadByParts && contentId != null && partIndex != -1) {
                  AudioBookEventHandlerService.this.downloadNextChapter(contentId, partIndex);
               }
               break;
            }
            // Opens details through openEobDetails for the EAN, using the product looked up by
            // that EAN.
            case 15: {
               String ean = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               ParcelableProduct product = ProductUtils.getParcelableProductByEan(this.hostContext, ean);
               LaunchUtils.openEobDetails(this.hostContext, ean, product);
               product.activate();
               break;
            }
            // Triggers a book-closed sync through CloudHandler for this app's package.
            case 16:
               Log.d("AudioBookEventHandlerService", "sendIntentToSync Audiobooks UGC data: sending ACTION_BN_DO_SYNC");
               CloudHandler.triggerBookClosedSyncWithId(this.hostContext, -2, AppPackages.PACKAGE_NAME);
               break;
            // Opens product details: sample or bundled items are ignored, standalone items open by
            // path, and others open by EAN with the edition name as a URI unless the item is a
            // preorder or has a parent title. Analytics are updated in every case, ignored items
            // included.
            case 17: {
               String ean = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               ProductModel audiobook = ProductUtils.getProductByEan(this.hostContext, ean);
               if (audiobook.isSampleOrBundled()) {
                  Log.d("AudioBookEventHandlerService", "Ignoring Show Details request for sideloaded/bundled item.");
               } else if (audiobook.isStandalone()) {
                  LaunchUtils.openProductDetailsHideTabs(this.hostContext, audiobook.getPath(), null, true);
               } else {
                  Uri editionNameUri = null;
                  if (audiobook.getEditionName() != null) {
                     editionNameUri = Uri.parse(audiobook.getEditionName());
                  }

                  try {
                     if (audiobook.isPreorder() || audiobook.getParentTitle() != null) {
                        editionNameUri = null;
                     }
                  } catch (Exception e) {
                  }

                  LaunchUtils.openProductDetailsHideTabs(this.hostContext, ean, editionNameUri, true);
               }

               AnalyticsManager.getInstance().pdpData.mShopSection = "AB";
               AnalyticsManager.getInstance().audioConsumedData.incrementInfoCount();
               audiobook.activate();
               break;
            }
            // After a move, stores the new file path on the product row.
            case 18: {
               String ean = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               String absFilePath = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.download.file.path");
               ContentValues values = new ContentValues();
               values.put("_data", absFilePath);
               AudioBookEventHandlerService.this.getContentResolver().update(ProductUris.PRODUCTS_URI, values, "ean = ?", new String[]{String.valueOf(ean)});
               break;
            }
            case 19:
               AudioBookEventHandlerService.this.handleDeletePart(data, msg);
               break;
            // Resets the engine's book and drops cached annotations for the EAN through
            // handleRemovePendingAnnotation.
            case 20:
               AudioBookEventHandlerService.this.handleRemovePendingAnnotation(data, msg);
               break;
            // Hard stop through handleClearCache.
            case 21:
               AudioBookEventHandlerService.this.handleClearCache(msg);
               break;
            case 22:
               AudioBookEventHandlerService.this.handleTurnOnDownloadByParts(data);
               break;
            // Bad product data: shows one feedback dialog, naming the item for a single group or
            // listing every group, then reports each group. The list must hold at least one group
            // because the dialog uses the first group's title.
            case 23: {
               ArrayList<BookGroup> badBookGroups = data.getParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.bad.products");
               StringBuilder displayTextBuilder = new StringBuilder();
               String errorDescription;
               String displayText;
               if (badBookGroups.size() == 1) {
                  BookGroup singleBookGroup = (BookGroup)badBookGroups.get(0);
                  errorDescription = AudioBookEventHandlerService.this.getString(StringResources.audiobook_sync_adapter_single_error, singleBookGroup.getSubtitle(), singleBookGroup.joinedNames());
                  displayText = errorDescription;
                  displayTextBuilder.append(String.format("\nError Description = %s\n", errorDescription));
                  displayTextBuilder.append(String.format("Error Code = %s\n", "com.bn.CatalogMetadata.ErrorDomain #1"));
                  displayTextBuilder.append("Error Details = {\n");
                  displayTextBuilder.append(String.format("MissingDataItems = {\n%s = \"%s data\".;\n};\n}", singleBookGroup.getTitle(), singleBookGroup.joinedNames()));
               } else {
                  errorDescription = AudioBookEventHandlerService.this.getString(StringResources.audiobook_sync_adapter_multiple_errors);
                  displayText = errorDescription;
                  displayTextBuilder.append(String.format("\nError Description = %s\n", errorDescription));
                  displayTextBuilder.append(String.format("Error Code = %s\n", "com.bn.CatalogMetadata.ErrorDomain #1"));
                  displayTextBuilder.append("Error Details = {\n");
                  displayTextBuilder.append("MissingDataItems = {\n");
                  Iterator iterator = badBookGroups.iterator();

                  while(iterator.hasNext()) {
                     BookGroup badItem = (BookGroup)iterator.next();
                     displayTextBuilder.append(String.format("%s = \"%s data\".;\n", badItem.getTitle(), badItem.joinedNames()));
                  }

                  displayTextBuilder.append("};\n}");
               }

               LaunchUtils.showErrorDialogWithFeedback(AudioBookEventHandlerService.this.getApplicationContext(), ((BookGroup)badBookGroups.get(0)).getTitle(), AudioBookEventHandlerService.this.getString(StringResources.audiobook_sync_adapter_error_title), displayText, 0, "com.bn.CatalogMetadata.ErrorDomain #1", displayTextBuilder.toString(), true);
               AudioBookEventHandlerService.this.reportMissingData(this.hostContext, badBookGroups);
               break;
            }
            // Fetches credit subscription details; results arrive in this service's response and
            // error methods because hostContext is the service. Nothing happens without a client.
            case 24:
               if (AudioBookEventHandlerService.this.cloudRequestService != null) {
                  (new CreditSubscriptionCommand(AudioBookEventHandlerService.this.cloudRequestService, (AudioBookEventHandlerService)this.hostContext)).execute5();
               }
               break;
            // Cancel: drops the part cursor and retry count for the content id, then stops all
            // engine work even when no id is given.
            case 25: {
               String contentId = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.content.id");
               if (contentId != null) {
                  if (AudioBookEventHandlerService.this.downloadSessions != null) {
                     AudioBookEventHandlerService.this.downloadSessions.remove(contentId);
                  }

                  AudioBookEventHandlerService.this.retryCounts.remove(contentId);
               }

               AudiobooksManager.stopAll();
               break;
            }
            // Starts the last-read-position kickoff for the EAN.
            case 26: {
               String ean = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               AudioBookEventHandlerService.this.lrpManager.kickOffAudioBookLrp(ean);
               break;
            }
            // Same inputs as message 1, but passed to markAudioBookRead instead of
            // saveAudioBookLrp.
            case 27: {
               String ean = data.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
               boolean markAsRead = data.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.mark.as.read", false);
               long totalDuration = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", 0L);
               long currentPlaybackOffset = data.getLongExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", 0L);
               String lrp = AudiobooksBridge.getAudiobookJson(totalDuration, currentPlaybackOffset);
               long profileId = data.getLongExtra("com.bn.intent.extra.profile.id", -1L);
               AudioBookEventHandlerService.this.lrpManager.markAudioBookRead(ean, lrp, markAsRead, profileId);
               break;
            }
            default:
               break;
         }

      }
   }
}
