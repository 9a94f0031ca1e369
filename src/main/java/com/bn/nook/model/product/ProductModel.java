/*
 * Models one product for the library and shop screens. Each product kind supplies raw fields by
 * overriding getters, and this base derives from them the product's kind, its lending and rental
 * state, and whether it is free, removable, downloadable or openable, along with its titles,
 * prices and reader format. A getter that a kind does not override throws the exception from
 * overrideError, so a derived check that reaches such a field fails unless it catches the
 * exception. Download state comes from one shared PurchaseDownloadInstallManager keyed by
 * getDownloadKey. Local files are found through getLocalFilePath and isFileExist, which look in
 * the sideload folder and on external storage. Per-EAN columns such as checksums and download
 * progress are read from content providers, and many getters simply forward to another member.
 */
package com.bn.nook.model.product;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DateUtils2;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NewBookEanCache;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.util.ReaderUtils;

import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksManager;
import app.library.model.ChapterPosition;

import debug.DebugConfig;

import nook.data.DownloadState;

import entitlement.ProductExtraInfoUris;
import entitlement.ProductUris;

import app.support.FileUtils2;

import app.entitlements.ProfileManager;

import app.cursor.PurchaseDownloadInstallManager;

import app.resources5.StringResources;

import storage.AppFolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONObject;

/**
 * Base model of a product, holding the state and business logic used to show and interact with it.
 */
public abstract class ProductModel {

  /**
   * One manager instance is shared by every model. All download state, progress, path and package
   * lookups below go through it, keyed by getDownloadKey, except the audiobook checks, which use
   * the plain EAN.
   */
  private static final PurchaseDownloadInstallManager downloadManager = PurchaseDownloadInstallManager.getInstance();

  /**
   * Subscription subtypes
   */
  public final static String[] subTypeCodesB = new String[] { "B7", "BA" };

  /**
   * comic formats
   */
  public final static String[] comicFormatCodes = new String[] { "KA", "KB", "RV", "RW", "RY", "RZ", "KM", "KN"};

  /**
   * kids formats
   */
  public final static String[] kidsFormatCodes = new String[] { "K1", "K2", "K3", "Q5", "Q6", "Q7", "Q8", "Q9", "QX"};

  /**
   * audiobook formats
   */
  public final static String[] audiobookFormatCodes = new String[] { "A4" };

  /**
   * Ordinal representations of resolved status codes
   */
  public final static int lendStatusNone = SyncGPB.LendStatus.NONE.getNumber();
  /**
   * Each constant is the protobuf wire number of its status, so it compares directly with the int
   * that getLendStatus returns. lendStatusNone, just above, follows the same rule.
   */
  public final static int lendStatusPendingBorrow = SyncGPB.LendStatus.PENDINGBORROW.getNumber();
  public final static int lendStatusPendingLend = SyncGPB.LendStatus.PENDINGLEND.getNumber();
  public final static int lendStatusLent = SyncGPB.LendStatus.LENT.getNumber();
  public final static int lendStatusReturned = SyncGPB.LendStatus.RETURNED.getNumber();
  public final static int lendStatusExpired = SyncGPB.LendStatus.EXPIRED.getNumber();
  public final static int lendStatusLenderHold = SyncGPB.LendStatus.LENDERHOLD.getNumber();
  public final static int lendStatusPendingViewed = SyncGPB.LendStatus.PENDINGVIEWED.getNumber();
  public final static int lendStatusNullified = SyncGPB.LendStatus.NULLIFIED.getNumber();

  /**
   * Ordinal representations of resolved lending roles
   */
  public final static int lendPartyLendee = SyncGPB.LendPartyType.LENDEE.getNumber();
  /**
   * getLendParty returns lendPartyLender for BORROWED, PENDINGBORROW, PENDINGVIEWED and RETURNED.
   * isLendable and isUnavailable treat that value as blocking.
   */
  public final static int lendPartyLender = SyncGPB.LendPartyType.LENDER.getNumber();

  /**
   * Ordinal representations of resolved display status codes
   */
  public final static int displayStatusActive = SyncGPB.DisplaytStatus.ACTIVE.getNumber();
  public final static int displayStatusArchived = SyncGPB.DisplaytStatus.ARCHIVED.getNumber();
  public final static int displayStatusDeleted = SyncGPB.DisplaytStatus.DELETED.getNumber();
  /**
   * Unarchiving returns a product to the active display status, so the two names carry the same
   * number.
   */
  public final static int displayStatusUnarchived = displayStatusActive;

  /**
   * Ordinal representations of resolved purchase status codes
   */
  public final static int purchaseStatusActive = SyncGPB.PurchasetStatus.STATUS_ACTIVE.getNumber();
  public final static int purchaseStatusDisabled = SyncGPB.PurchasetStatus.STATUS_DISABLED.getNumber();
  public final static int purchaseStatusDeclined = SyncGPB.PurchasetStatus.STATUS_DECLINED.getNumber();
  /**
   * Upper-case alias with the same value as purchaseStatusActive, so either name compares equal to
   * getPurchaseStatus.
   */
  public final static int PURCHASE_STATUS_ACTIVE = purchaseStatusActive;

  /**
   * Whether {@link #isNew()} may report a product as new.
   */
  private static boolean newBadgeEnabled = true;

  /**
   * Formatting objects that can be used to avoid repeated allocations
   */
  private NumberFormat currencyFormat;

  /**
   * See {@link #setOverrideCause(RuntimeException)}
   */
  RuntimeException overrideCause;

  /**
   * True if this model has been activated.
   */
  private boolean initialized = false;

  /**
   * See {@link #setPreviewFlag(boolean)}
   */
  private boolean previewFlag = false;

  /**
   * See {@link #setTrialFlag(boolean)}
   */
  private boolean trialFlag = false;


  /**
   * This will throw a super generic runtime exception unless the user provided one
   */
  private RuntimeException overrideError() {
    // Once setOverrideCause has installed an exception, that same instance is returned on every
    // call, instead of a fresh UnsupportedOperationException each time.
    return overrideCause == null ? new UnsupportedOperationException("you must override this method to use it") : overrideCause;
  }

  /**
   * Tests the same nine two-letter codes listed in kidsFormatCodes. A null code matches none and
   * gives false, because each test calls equals on the literal.
   */
  public static boolean isKidsFormat(String ean2) {
    return "K1".equals(ean2)
        || "K2".equals(ean2)
        || "K3".equals(ean2)
        || "Q5".equals(ean2)
        || "Q7".equals(ean2)
        || "Q9".equals(ean2)
        || "Q6".equals(ean2)
        || "Q8".equals(ean2)
        || "QX".equals(ean2);
  }


  /**
   * Assumes that we only really care about the first result and does no column validation
   */
  private String queryProductColumn(Context context, String column) {
    // Reads one column of the extra-info row for this product's EAN. An empty EAN skips the query,
    // and an empty EAN, a null cursor or a missing row all give null. Every checksum getter below
    // shares this and passes only the column name.
    final String ean = this.getEan();
    String value = null;
    if (!TextUtils.isEmpty(ean)) {
      String[] projection = { column };
      String[] selectionArgs = { ean };
      Cursor cursor = context.getContentResolver().query(
          ProductExtraInfoUris.buildUri(),
          projection,
          "ean=?",
          selectionArgs,
          null);
      // Only the first matching row is read; any further rows for the same EAN are ignored.
      if (cursor != null && cursor.moveToFirst()) {
        value = cursor.getString(0);
      }
      // The cursor is closed whether or not a row was found, so no cursor outlives the call.
      if (cursor != null) {
        cursor.close();
      }
    }
    return value;
  }

  private boolean isNkComics() {
    // Product type 9 is the number that getProductTypeName labels NKCOMICS.
    return getProductType() == 9;
  }

  private boolean isPathUnder(String rootPath, String path) {
    // True when path begins with rootPath, or with the form of rootPath that
    // LaunchUtils.swapPackagePrefix returns. An empty path or an empty root is never under
    // anything. The test is a plain prefix match, so a root of /storage/sd also matches
    // /storage/sdcard2/x.
    return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(rootPath)
        && (path.startsWith(rootPath) || path.startsWith(LaunchUtils.swapPackagePrefix(rootPath)));
  }

  /**
   * Picks the deadline that governs the rental: a distinct offer expiry first, then one day after
   * the first play, and otherwise the rental's own expiry. For example, a first play at time T
   * with the clock at T plus 23 hours leaves 3,600,000 ms and gives RENTED_AND_STARTED. With no
   * offer expiry, no play and a rental expiry of 0, the remainder is negative and the state is
   * EXPIRED.
   */
  private VideoRentalInfo computeRentalInfo(long rentalOfferExpirationTime, long videoFirstPlayTime, long rentalExpirationTime) {

    long timeRemaining;
    VideoRentalInfo.RentalState rentalState;

    // An offer expiry equal to the rental expiry is not a separate deadline, so the code falls
    // through to the first-play rule or the rental-expiry rule.
    if (rentalOfferExpirationTime > 0 && rentalOfferExpirationTime != rentalExpirationTime) {
      timeRemaining = rentalOfferExpirationTime - System.currentTimeMillis();
    } else if (videoFirstPlayTime > 0) {
      // one day from the first play
      timeRemaining = videoFirstPlayTime + 86400000L - System.currentTimeMillis();
    } else {
      // MAX_VALUE marks that neither the offer expiry nor the play time applies. The next step
      // turns that into a null state, which is then resolved from the rental expiry.
      timeRemaining = Long.MAX_VALUE;
    }

    // Less than 60000 ms left, including a negative remainder, is treated as already expired.
    // Exactly one minute left still counts as running.
    if (timeRemaining < 60000) {
      rentalState = VideoRentalInfo.RentalState.EXPIRED;
    } else if (timeRemaining < Long.MAX_VALUE) {
      rentalState = VideoRentalInfo.RentalState.RENTED_AND_STARTED;
    } else {
      rentalState = null;
    }
    // Neither earlier deadline applied, so the rental has not been started. Its own expiration
    // time then chooses between EXPIRED and RENTED_NOT_WATCHED, using the same one-minute
    // threshold.
    if (rentalState == null) {
      timeRemaining = rentalExpirationTime - System.currentTimeMillis();
      if (timeRemaining < 60000) {
        rentalState = VideoRentalInfo.RentalState.EXPIRED;
      } else {
        rentalState = VideoRentalInfo.RentalState.RENTED_NOT_WATCHED;
      }
    }

    if (DebugConfig.DEBUG) {
      Log.d("Product", "getVideoRentalInfo ean=" + getEan() + " state=" + rentalState + ", timeRemaining=" + timeRemaining);
    }

    return new VideoRentalInfo(timeRemaining, rentalState);
  }

  /**
   * @return the runtime ("h:mm:ss") in seconds, or -1 if it can't be parsed
   */
  private long parseRuntimeSeconds() {
    // Expects hours, minutes and seconds separated by colons, so "1:02:03" gives 3600 + 120 + 3 =
    // 3723 seconds. A shorter form such as "45:00" throws an index exception, and a non-numeric
    // part throws a parse exception; the catch turns either into -1. Any fields after the third
    // are ignored.
    try {
      if (!TextUtils.isEmpty(getRuntime())) {
        String[] parts = getRuntime().split(":");
        long hours = Long.parseLong(parts[0]) * 3600L;
        long minutes = Long.parseLong(parts[1]) * 60L;
        long seconds = Long.parseLong(parts[2]);
        return hours + minutes + seconds;
      }
    } catch (Exception e) {
      Log.e("Product", " Error calculating duration from runtime " + e);
    }
    return -1L;
  }

  /**
   * Copies a document from external storage into the app's sideload folder, unless it is already there.
   */
  private void sideloadFile(Context context, String uriString) {
    // The copy's name comes from the document's display name. With no document or no name there is
    // nothing to copy to. A file of that name already in the sideload folder is left alone, so a
    // different document with the same name is not copied.
    DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(uriString));
    final String path = NookApplication.getMainFilePath() + AppFolder.SIDELOAD_FOLDER;
    File localFile = (documentFile == null || documentFile.getName() == null) ? null : new File(path, documentFile.getName());
    if (localFile != null && !localFile.exists()) {
      // try-with-resources closes both streams before the catch runs, so the delete in the catch
      // acts on a closed file.
      try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uriString));
           OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(localFile))) {
        // An IOException is only logged and the partial copy removed, so the caller gets no signal
        // that the copy failed.
        FileUtils2.copyStream(inputStream, outputStream);
        Log.d("Product", "sideload - file copied to " + localFile.getPath());
      } catch (IOException e) {
        Log.d("Product", "sideload - failed to copy file to " + localFile.getPath() + ": " + e);
        // Deletes the partial copy, so a later existence check in getLocalFilePath or isFileExist
        // does not take it for a complete sideloaded file.
        localFile.delete();
      }
    }
  }

  private boolean isContentAvailable(Context context) {
    // An app counts as available when it is installed. getOpenTarget can reach a getter that
    // throws NoSuchElementException, and that is read as not available.
    if (isAppProduct()) {
      try {
        return isAppInstalled(context, getOpenTarget());
      } catch (NoSuchElementException e) {
        return false;
      }
    }
    // A document from the external-storage provider is taken as present without being opened. Any
    // other path goes through isFileExist with no SD card restriction.
    if (getLocalFilePath() != null && isExternalStorageUri(Uri.parse(getLocalFilePath()))) {
      return true;
    }
    return isFileExist(false);
  }

  private ChapterPosition getChapterPosition(long absOffSet) {
    // A product with no chapters maps every offset to part 0, chapter 0 and offset 0.
    if (this.getChapters() == null || this.getChapters().isEmpty()) {
      return new ChapterPosition(0, 0, 0);
    }

    ProductInfo.Chapterv1 chapter = null;
    long absOffSetToChapter = 0;
    // absOffSet is in seconds while chapter durations are in milliseconds, hence the factor of
    // 1000.
    long absOffSetMs = absOffSet * 1000;

    // Adds up chapter durations until the running total passes the offset; the last chapter added
    // is the one that contains the offset. With three chapters of 600000 ms and an offset of 700
    // s, the totals run 600000 and then 1200000, the loop stops before the third chapter, and
    // chapter two is chosen.
    for (ProductInfo.Chapterv1 loopVariable : this.getChapters()) {
      if (absOffSetToChapter > absOffSetMs) {
        break;
      }
      absOffSetToChapter += loopVariable.getDuration();
      chapter = loopVariable;
    }

    if (chapter == null) {
      chapter = this.getChapters().get(0);
    }

    // First finds the seconds from the offset to the end of the chosen chapter, then subtracts
    // that from the chapter's length. In the example this is 1200 − 700 = 500, then 600 − 500 =
    // 100, so the position is 100 s into chapter two. An offset past the last chapter keeps the
    // last chapter and gives a position beyond its length.
    long absOffSetFromChapterSec = (absOffSetToChapter / 1000) - (absOffSetMs / 1000);
    int offsetInChapterSec = (int) ((chapter.getDuration() / 1000) - absOffSetFromChapterSec);
    return new ChapterPosition(chapter.getPartNumber(), chapter.getChapterNumber(), offsetInChapterSec);
  }

  private boolean isExternalStorageUri(Uri uri) {
    // Matches only the authority of the system's external-storage documents provider. A plain file
    // path parses to a URI without that authority and gives false.
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  private boolean isFileExist(boolean checkSdCard) {
    // Looks for the path in the same order as getLocalFilePath: first the path the manager
    // recorded for the download key, then the raw path.
    String localFilePath = downloadManager.getFilePath(getDownloadKey());
    if (localFilePath == null) {
      localFilePath = getRawFilePath();
    }

    if (localFilePath != null) {
      File localFile;
      // For a document URI, the check is made on the copy in the sideload folder. If there is no
      // copy, localFile stays null and the existence test below fails.
      if (isExternalStorageUri(Uri.parse(localFilePath))) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(NookApplication.getContext(), Uri.parse(localFilePath));
        final String path = NookApplication.getMainFilePath() + AppFolder.SIDELOAD_FOLDER;
        localFile = (documentFile == null || documentFile.getName() == null) ? null : new File(path, documentFile.getName());
        if (localFile != null && localFile.exists()) {
          localFilePath = localFile.getAbsolutePath();
        }
      } else {
        localFile = new File(localFilePath);
      }

      Log.e("Product", "isFileExist -  localFilePath " + localFilePath);
      if (localFile != null && localFile.exists()) {
        // With checkSdCard false, any existing file counts. With checkSdCard true, the existing
        // file must also lie under the external storage root.
        if (!checkSdCard) {
          return true;
        }
        return isPathUnder(LaunchUtils.getExternalStoragePath(NookApplication.getContext()), localFilePath);
      } else {
        // A missing file that was recorded under the external storage root is looked for again by
        // its bare name at that root, so /storage/sd/Books/a.epub is retried as
        // /storage/sd/a.epub. A match here returns true whatever checkSdCard says.
        String externalPath = LaunchUtils.getExternalStoragePath(NookApplication.getContext());
        if (isPathUnder(externalPath, localFilePath)) {
          String[] tokens = localFilePath.split("/");
          if (tokens.length > 0) {
            String fileName = tokens[tokens.length - 1];
            String filePath = externalPath + "/" + fileName;
            File file = new File(filePath);
            if (file.exists()) {
              Log.d("Product", "isFileExist: In SD Card path = " + filePath);
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * A non-app product is never installed, and a playable kids app counts as installed without a
   * package lookup. Otherwise PackageManager.getApplicationInfo throws NameNotFoundException for
   * an unknown package, and the catch turns that into false.
   */
  private boolean isAppInstalled(Context context, String packageName) {
    if (!isAppProduct()) {
      return false;
    }
    if (isPlayableApp()) {
      return true;
    }
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getApplicationInfo(packageName, 0);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public String getContentId() {
    // This and every other getter whose body is throw overrideError() fails unless the product
    // kind overrides it.
    throw overrideError();
  }

  public String getInjectionDrmKeyMd5(Context context) {
    // Returns null when the EAN is empty or the extra-info row has no entry for this column.
    return queryProductColumn(context, "injectionDrmKeyMD5");
  }

  public String formatPrice(Context context, float price) {
    // A price above zero is formatted as currency with US number conventions and the product's
    // currency code, falling back to USD when the code is empty. Zero or a negative price gives
    // the localized free string. Currency.getInstance throws IllegalArgumentException for a code
    // it does not recognise.
    Log.d("Product", "getPriceString : price=" + price);
    if (price > 0.0f) {
      // Created once per model and then reused. setCurrency is applied on every call, so the
      // formatter always carries the product's current code.
      if (currencyFormat == null) {
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
      }

      String currencyCode = this.getCurrencyCode();

      if (TextUtils.isEmpty(currencyCode)) {
        currencyCode = "USD";
      }

      Log.d("Product", "getPriceString : currencyCode =" + currencyCode);

      currencyFormat.setCurrency(Currency.getInstance(currencyCode));
      Log.d("Product", "getPriceString : formatPrice =" + currencyFormat.format(price));
      return currencyFormat.format(price);
    } else {
      return context.getString(StringResources.free);
    }
  }

  public String getSku() {
    throw overrideError();
  }

  public String getInjectionLicenseMd5(Context context) {
    return queryProductColumn(context, "injectionLicenseMD5");
  }

  public String getParentEan() {
    throw overrideError();
  }

  /**
   * Trims the category, shows the uncategorized string for a null or blank category, and cuts an
   * app category at its last " - NOOKapps", so "Games - NOOKapps" becomes "Games". A suffix at
   * index 0 is not cut, so a category made only of the suffix is never emptied.
   */
  public final String getDisplayCategory(Context context) {
    String category = getCategoryName();
    if (category != null) {
      category = category.trim();
    }
    if (TextUtils.isEmpty(category)) {
      category = context.getString(StringResources.uncategorized);
    } else {
      int apps = category.lastIndexOf(" - NOOKapps");
      if (apps > 0) {
        category = category.substring(0, apps);
      }
    }
    return category;
  }

  /**
   * A product counts as children's content either by its format code or by a category name that
   * contains "children" in any letter case, such as "Children's Books".
   */
  public final boolean isChildrenContent() {
    return isKidsFormat(getEan2()) ||
        getCategoryName() != null && getCategoryName().toLowerCase().contains("children");
  }

  public int getLocalVersion() {
    throw overrideError();
  }

  public boolean isPreviewFlagSet() {
    return this.previewFlag;
  }

  public String getPublisher() {
    throw overrideError();
  }

  public boolean isSampleAvailable() {
    throw overrideError();
  }

  public String getVendorName() {
    throw overrideError();
  }

  public boolean isDownloadRestricted() {
    throw overrideError();
  }

  public String getSubType() {
    throw overrideError();
  }

  /**
   * Forwards to getFirstPlayTime, which forwards back here; a value comes only from a product kind
   * that overrides one of the two.
   */
  public long getVideoFirstPlayTime() {
    return getFirstPlayTime();
  }

  public final boolean isBorrowPending() {
    return getLendStatus() == lendStatusPendingBorrow;
  }

  public String getPartId() {
    throw overrideError();
  }

  public boolean isStreamable() {
    throw overrideError();
  }

  public String getProductTypeName() {
    // Names the type numbers tested elsewhere in this class. Any number outside 0 to 9 gives
    // "NULL", not "UNKNOWN".
    switch (getProductType()) {
      case 0:
        return "UNKNOWN";
      case 1:
        return "BOOK";
      case 2:
        return "MAGAZINE";
      case 3:
        return "NEWSPAPER";
      case 4:
        return "APP";
      case 5:
        return "MOVIE";
      case 6:
        return "TV";
      case 7:
        return "CATALOG";
      case 8:
        return "AUDIOBOOK";
      case 9:
        return "NKCOMICS";
      default:
        return "NULL";
    }
  }

  public String getCreator() {
    throw overrideError();
  }

  public final boolean isLendingActive() {
    // Covers only the lender-side states, lent and pending lend; isBorrowActive covers the borrow
    // side.
    int lendingStatus = getLendStatus();
    return lendingStatus == lendStatusLent || lendingStatus == lendStatusPendingLend;
  }

  public String getAudiobookId() {
    throw overrideError();
  }

  public String getLinkedEan() {
    throw overrideError();
  }

  public abstract long getDateAdded();

  /** A video's own EAN, its fulfillment EAN, which the product classes hold as getVendorName. */
  public String getVideoEan() {
    return getVendorName();
  }

  public boolean doesDownloadedPartContainLrp() {
    // Finds the chapter that holds the absOffset stored in the content JSON, then asks
    // AudiobooksManager whether that chapter is downloaded. An empty JSON gives offset 0, which is
    // the first chapter. A JSON without absOffset, or any other failure, returns false.
    String content = this.getContentJson();
    try {
      long absOffset = 0L;
      if (!TextUtils.isEmpty(content)) {
        absOffset = new JSONObject(content).getLong("absOffset");
      }
      ChapterPosition chapterPosition = getChapterPosition(absOffset);
      String status = AudiobooksManager.getChapterDownloadState(getAudioBookId(), chapterPosition.getPart(), chapterPosition.getChapter());
      return "DOWNLOADED".equals(status);
    } catch (Exception e) {
      Log.e("Product", " Exception checking doesDownloadedPartContainLrp " + e);
      return false;
    }
  }

  public String getCreatorName() {
    throw overrideError();
  }

  /** The price of one issue (of a subscription, its current issue), which the product classes hold as their issue price. */
  public float getRentalPrice() {
    return getIssuePrice();
  }

  public long getLastAccessed() {
    throw overrideError();
  }

  public List<ProductInfo.RatingInfo> getRatings() {
    throw overrideError();
  }

  public final boolean isMagazine() {
    return getProductType() == 2;
  }

  public int getBitrate() {
    throw overrideError();
  }

  public String getKeyMd5(Context context) {
    return queryProductColumn(context, "keyMD5");
  }

  public String getCollectionTitle() {
    throw overrideError();
  }

  public VideoRentalInfo getVideoRentalInfo() {
    Log.d("Product", "getVideoRentalInfo plain");
    // Passing zero for both times makes getRentalInfo read the offer expiry and first play time
    // from the product itself.
    return getRentalInfo(0L, 0L);
  }

  public boolean hasPreview() {
    throw overrideError();
  }

  public String getSecondaryEan() {
    return null;
  }

  public int getKidsFriendlyEndAge() {
    // Forwards to getKidsEndAge, which forwards back here; a product kind overrides one of the
    // pair to supply the age.
    return getKidsEndAge();
  }

  public abstract List<ProductInfo.PurchaseOption> getPurchaseOptions();

  public VideoRentalInfo getRentalInfo(long offerExpireTime, long videoFirstPlayTime) {
    // Only an in-collection video or TV rental gets a computed state. Anything else returns
    // NOT_RENTED with no time left.
    VideoRentalInfo.RentalState rentalState = VideoRentalInfo.RentalState.NOT_RENTED;
    long rentalExpirationTime = 0L;

    if (isVideoProduct() && isRentalProduct()) {
      // A caller may pass a known offer expiry or first play time, and zero or less means look it
      // up. A lookup that throws is logged and leaves the value as passed, so computeRentalInfo
      // treats it as absent.
      if (offerExpireTime <= 0L) {
        try {
          offerExpireTime = getRentalOfferExpirationDate();
        } catch (Exception e) {
          Log.d("Product", "Unable to determine getRentalOfferExpirationDate()", e);
        }
      }

      if (videoFirstPlayTime <= 0L) {
        try {
          videoFirstPlayTime = getVideoFirstPlayTime();
        } catch (Exception e) {
          Log.d("Product", "Unable to determine getVideoFirstPlayTime()", e);
        }
      }

      try {
        // A failed lookup leaves 0, which computeRentalInfo reads as an expiry in the past when no
        // other deadline applies.
        rentalExpirationTime = getRentalExpirationDate();
      } catch (Exception e) {
        Log.d("Product", "Unable to determine getRentalExpirationDate", e);
      }

      return computeRentalInfo(offerExpireTime, videoFirstPlayTime, rentalExpirationTime);
    }

    return new VideoRentalInfo(0L, rentalState);
  }

  public final boolean isVideo() {
    return getProductType() == 5;
  }

  public String getPublisherName() {
    throw overrideError();
  }

  public int getKidsFriendlyStartAge() {
    // Forwards to getKidsStartAge, which forwards back here, so the same override rule holds as
    // for the end age.
    return getKidsStartAge();
  }

  public abstract int getPurchaseStatus();

  public int getSeasonNumber() {
    throw overrideError();
  }

  public String getRuntime() {
    // Forwards to getRuntime2, which forwards back here; parseRuntimeSeconds relies on a product
    // kind overriding one of the two.
    return getRuntime2();
  }

  public String getLanguage() {
    return getCreator();
  }

  public final String getPlaybackEan() {
    // A part plays under its parent's EAN. A product with a download EAN that is not locally owned
    // plays under that download EAN, and anything else plays under its own EAN.
    if (isPart()) {
      return getParentEan();
    } else if (hasLocalEan()) {
      return getDownloadEan();
    } else {
      return getEan();
    }
  }

  public String getSeriesNumberText() {
    throw overrideError();
  }

  public static void setNewBadgeEnabled(boolean enabled) {
    // The flag is static, so it switches the new badge for every model at once, including models
    // already built.
    newBadgeEnabled = enabled;
  }

  public String getAuthor() {
    throw overrideError();
  }

  public long getFileSizeBytes() {
    // Returns 0 unless a product kind overrides it.
    return 0L;
  }

  public float getRawPrice() {
    throw overrideError();
  }

  // The same flag as isMarkedAsRead, which each product overrides.
  public boolean hasMarkAsRead() {
    return isMarkedAsRead();
  }

  /**
   * @return {@code true} if the product was added within the last 7 days and is still in the new-book cache
   */
  public final boolean isNew() {
    // A model whose row lacks one of the entitlement columns throws NoSuchElementException from a
    // getter. That is logged in debug builds and the badge is not shown; any other exception is
    // printed and also gives false.
    try {
      String ean = getEan();
      if (ean == null) {
        return false;
      }
      // All of these must hold: badges enabled, not sideloaded, not a kids app or bundled book,
      // EAN in the new-book cache, and time added less than 604800000 ms before now. A time added
      // in the future gives a negative difference and still passes.
      if (newBadgeEnabled && !isSideloaded() && !isSampleOrBundled() && NewBookEanCache.getInstance().contains(ean)
          && System.currentTimeMillis() - getTimeAdded() < 604800000L) {
        return true;
      }
      return false;
    } catch (NoSuchElementException e) {
      if (DebugConfig.DEBUG) {
        Log.d("Product", "Unable to determine isNew, engineers please ensure locker_status, time_added, date_added and last_accessed_date (from entitlements) is present in your query projection!!!!!\n" + e.getMessage());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public String getAlternateEan() {
    return null;
  }

  public abstract String getLauncherType();

  public int getEpisodeCount() {
    throw overrideError();
  }

  public final boolean isAppProduct() {
    return getProductType() == 4;
  }

  public final boolean isNewspaper() {
    return getProductType() == 3;
  }

  public long getBookmarkTime() {
    throw overrideError();
  }

  public long getRentalExpiry() {
    throw overrideError();
  }

  /**
   * @return audiobooks as per LRP or else pageNumber and pageCount is used
   */
  public final int getReadingProgress() {
    // Page getters that throw are logged and leave both counts at 0, which gives 0 progress unless
    // the product is marked as read.
    int pageNumber = 0;
    int pageCount = 0;
    try {
      pageCount = getPageCount();
      pageNumber = getPageNumber();
    } catch (Exception e) {
      if (DebugConfig.DEBUG) {
        Log.d("Product", "getReadingProgress(): " + e);
      }
    }
    int readingProgress = 0;
    if (DebugConfig.DEBUG) {
      Log.d("Product", "getReadingProgress: getEan() = "+ getEan() + ", getPageCount() = " + pageCount + ", getPageNumber() = " + pageNumber
          + ", hasMarkAsRead() = " + hasMarkAsRead());
    }
    // Being marked as read overrides any page position. An audiobook returns the bridge's progress
    // for its content JSON, and an empty JSON falls through to the final return of 0.
    if (hasMarkAsRead()) {
      readingProgress = 100;
    } else if (getProductType() == 8) {
      String contentJson = getContentJson();
      if (!TextUtils.isEmpty(contentJson)) {
        return AudiobooksBridge.getBookProgress(contentJson);
      }
    } else if (pageCount != 0 && (pageNumber > 1)) {
      // Page 1 or below counts as not started. Otherwise the integer percentage is kept within 1
      // to 100: page 3 of 400 gives 0 and is raised to 1, page 250 of 400 gives 62, and page 500
      // of 400 gives 125 and is cut to 100.
      readingProgress = pageNumber * 100 / pageCount;
      if (readingProgress >= 1) {
        readingProgress = Math.min(readingProgress, 100);
      } else {
        readingProgress = 1;
      }
    } else {
      readingProgress = 0;
    }
    return readingProgress;
  }

  public final boolean isAppUpdateAvailable() {
    // An update is available when the installed and latest version codes differ and the latest
    // code is positive. Kids apps with subtype B0 never report one. The test is inequality, so a
    // local version above the latest also reports an update.
    int latestAppVer = getLatestVersion();
    return isAppProduct() && getLocalVersion() != latestAppVer && latestAppVer > 0 && !"B0".equals(getSubType());
  }

  public final boolean isSystemApp() {
    // EAN -1008 is always a system app. Otherwise a product is a system app when its display
    // status is non-zero and its subtype is N5. isInCollection and isUpdatable both exclude
    // whatever this accepts.
    String ean = getEan();
    if (ean != null && ean.equals("-1008")) {
      return true;
    }
    return getDisplayStatus() != 0 && "N5".equals(getSubType());
  }

  public String getEdition() {
    throw overrideError();
  }

  public String getSubtitle() {
    throw overrideError();
  }

  public final int getDaysRemaining() {
    // Passes the milliseconds between now and the rental expiry to DateUtils2.toDaysSinceEpoch; an
    // expiry in the past gives a negative input.
    return DateUtils2.toDaysSinceEpoch(getRentalExpiry() - System.currentTimeMillis());
  }

  public boolean isLendable() {
    // The lender side can't lend again. Otherwise the product must not be pending lend, on lender
    // hold or lent, and it must be in the collection, not a kids app, not archived and not locally
    // owned.
    if (getLendParty() == lendPartyLender) {
      return false;
    }
    int lendingStatus = getLendStatus();
    return lendingStatus != lendStatusPendingLend && lendingStatus != lendStatusLenderHold
        && lendingStatus != lendStatusLent && isInCollection() && !isKidsApp()
        && !isArchived() && !isLocallyOwned();
  }

  public final boolean isUpdatable() {
    // Only apps can be updated, and system apps never.
    if (!isAppProduct()) {
      return false;
    }
    return !isSystemApp();
  }

  public int getChapterCount() {
    throw overrideError();
  }

  public long getFileLength() {
    throw overrideError();
  }

  public long getRentalExpirationDate() {
    return getRentalEndTime();
  }

  public boolean isArchived() {
    return displayStatusArchived == getDisplayStatus();
  }

  public boolean isPartDownloaded() {
    throw overrideError();
  }

  public String getCategoryName() {
    throw overrideError();
  }

  public final int getLendParty() {
    // A stored lend-party override other than -1 takes precedence over anything derived from the
    // lend status.
    int override = getLendStatusOverride();
    if (override != -1) {
      return override;
    }
    // For a number with no enum constant, protobuf's valueOf(int) returns null, which is mapped to
    // -1 (no party).
    SyncGPB.LendStatus status = SyncGPB.LendStatus.valueOf(getLendStatus());
    if (status == null) {
      return -1;
    }
    // Borrow-side states map to lendPartyLender and lend-side states to lendPartyLendee, exactly
    // as written. An expired or nullified lend keeps the lendee role only for an owned product,
    // and otherwise gives -1.
    switch (status) {
      case BORROWED:
      case PENDINGBORROW:
      case PENDINGVIEWED:
      case RETURNED:
        return lendPartyLender;
      case PENDINGLEND:
      case LENDERHOLD:
      case LENT:
        return lendPartyLendee;
      case NULLIFIED:
      case EXPIRED:
        if (isOwned()) {
          return lendPartyLendee;
        }
        return -1;
      default:
        return -1;
    }
  }

  public long getRentalOfferExpirationDate() {
    return getRentalOfferExpiry();
  }

  public boolean isAudiobook() {
    // Type 8 or format code A4, so a product of another type with format A4 still counts as an
    // audiobook.
    return getProductType() == 8 || "A4".equals(getEan2());
  }

  public abstract List<ProductInfo.Chapterv1> getChapters();

  protected abstract int getLendStatusOverride();

  public long getLastReadTime() {
    throw overrideError();
  }

  public boolean isDownloadable() {
    throw overrideError();
  }

  public final boolean isLocallyPlayable() {
    // TV shows are never locally playable. Other products are when they are locally owned or carry
    // a download EAN that hasLocalEan accepts.
    return !isTvShow() && (isOwnedLocally() || hasLocalEan());
  }

  public List<ProductInfo.ClosedCaption> getClosedCaptions() {
    throw overrideError();
  }

  public long getDownloadStartTime() {
    throw overrideError();
  }

  public String getRentalType() {
    throw overrideError();
  }

  public final boolean isCollection() {
    // Group kind 5, the same kind for which getGroupTitle shows a collection or book-collection
    // title.
    return getGroupKind() == 5;
  }

  public final boolean isOwnedLocally() {
    return isLocallyOwned();
  }

  public long getPreviewTime() {
    throw overrideError();
  }

  public String getThumbnailUrl() {
    throw overrideError();
  }

  public String getCoverThumbnail() {
    throw overrideError();
  }

  public final boolean isAutoEntitled(int profileAge, ProfileManager.ProfilePermissions permissions) {
    // The product is entitled to a profile only when the profile age and both kids-friendly ages
    // are non-negative and the profile age lies inside the range, ends included. For example, age
    // 7 with a range of 4 to 8 for a book, with entitleBooks granted, gives true, and age 9 gives
    // false. A video is excluded when the profile holds entitleVideos.
    int startAge = getKidsFriendlyStartAge();
    int endAge = getKidsFriendlyEndAge();
    if (DebugConfig.DEBUG) {
      Log.d("Product", "isAutoEntitled, title: " + getTitle() + ", ean: " + getEan() + ", profileAge: " + profileAge
          + ", kidsFriendlyStartAge: " + startAge + ", kidsFriendlyEndAge: " + endAge + ", productType: " + getProductType()
          + ", perms: " + permissions);
    }
    boolean entitled;
    if ((!permissions.hasPermission("entitleVideos") || !isVideoProduct()) && profileAge >= 0 && startAge >= 0 && endAge >= 0
        && profileAge >= startAge && profileAge <= endAge) {
      // Each product kind needs its own permission: books and audiobooks need entitleBooks,
      // magazines entitleMagazines, newspapers entitleNewspapers, and apps entitleExtras. Video
      // and TV products have no clause here, so this never entitles them.
      entitled = (permissions.hasPermission("entitleBooks") && (isBook() || isAudiobook()))
          || (permissions.hasPermission("entitleMagazines") && isMagazine())
          || (permissions.hasPermission("entitleNewspapers") && isNewspaper())
          || (permissions.hasPermission("entitleExtras") && isAppProduct());
    } else {
      entitled = false;
    }
    Log.d("Product", "isAutoEntitled entitled: " + entitled);
    return entitled;
  }

  public final boolean isSpecialK9() {
    return "K9".equals(getEan2());
  }

  public abstract List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> getContributors();

  public String getCoverPath() {
    throw overrideError();
  }

  public long getSizeInBytes() {
    throw overrideError();
  }

  public final boolean isBorrowActive() {
    int lendingStatus = getLendStatus();
    return lendingStatus == lendStatusPendingBorrow || lendingStatus == lendStatusPendingViewed;
  }

  public final boolean isPlayableApp() {
    // A kids app (subtype C0 or B0) with format code AP. isAppInstalled treats these as installed
    // without a package lookup.
    return isKidsApp() && "AP".equals(getEan2());
  }

  public String getDescription() {
    throw overrideError();
  }

  /**
   * The lending checks (isLendable, isReturnable, isRemovable, getLendParty and isBorrowed among
   * them) read this, so a kind that doesn't override it makes them throw.
   */
  public int getLendStatus() {
    throw overrideError();
  }

  public String getPartEan() {
    throw overrideError();
  }

  public final boolean isBook() {
    return getProductType() == 1;
  }

  public final boolean isMissingLocalFile() {
    // Only a product that can't be downloaded again, by default a sideloaded one, can miss its
    // file. For such a product, an empty resolved path counts as missing.
    return requiresLocalFile() && TextUtils.isEmpty(getLocalFilePath());
  }

  public String formatCreditCount(Context context, int numCredits) {
    // Exactly one uses the singular string. Zero, negative and larger counts all use the plural
    // string with the number filled in.
    if (numCredits == 1) {
      return context.getString(StringResources.one_credit, 1);
    } else {
      return context.getString(StringResources.two_or_more_credits, numCredits);
    }
  }

  public String getIssueDate() {
    throw overrideError();
  }

  public abstract String getContentUrl();

  public final boolean isBorrowed() {
    // No constant above holds the BORROWED number, so it is read from the enum here.
    return getLendStatus() == SyncGPB.LendStatus.BORROWED.getNumber();
  }

  /**
   * A sideloaded item exists only as its local file: no download can bring it back.
   */
  protected boolean requiresLocalFile() {
    return isSideloaded();
  }

  public abstract String getCurrencyCode();

  public String getVersionName() {
    throw overrideError();
  }

  public int getSeriesTotal() {
    throw overrideError();
  }

  public final boolean isRentalExpired() {
    // Only borrowed products can expire here, and a row without the expiry column is treated as
    // expired. An expiry equal to now is not yet expired, because only a negative remainder
    // counts.
    if (this.isBorrowed()) {
      long rentalExpiration;
      try {
        rentalExpiration = getRentalExpiry();
      } catch (NoSuchElementException e) {
        e.printStackTrace();
        return true;
      }
      long timeRemaining = rentalExpiration - System.currentTimeMillis();
      return (timeRemaining < 0);
    }

    return false;
  }

  public final boolean isUnavailable() {
    // Sideloaded items and system apps are always available. Any other product is unavailable when
    // it is out of the collection, a part, on the lender side, declined, disabled while locally
    // playable, or a video with an expired rental. Because && binds tighter than ||, the disabled
    // test and the expiry test are each paired only with their own condition.
    return !isSideloaded() && !isSystemApp()
        && (!isInCollection() || isPart() || getLendParty() == lendPartyLender
        || getPurchaseStatus() == purchaseStatusDeclined
        || getPurchaseStatus() == purchaseStatusDisabled && isLocallyPlayable()
        || isVideoProduct() && getVideoRentalInfo().isExpired());
  }

  public int getDownloadProgress() {
    // Reads downloadProgress from the products provider for this EAN through the application
    // context. No context, an empty EAN or no matching row all give 0.
    final Context context = NookApplication.getContext();
    final String ean = this.getEan();
    int progress = 0;
    if (context != null && !TextUtils.isEmpty(ean)) {
      String[] projection = { "downloadProgress" };
      String[] selectionArgs = { ean };
      Cursor cursor = context.getContentResolver().query(
          ProductUris.PRODUCTS_URI,
          projection,
          "ean=?",
          selectionArgs,
          null);
      if (cursor != null && cursor.moveToFirst()) {
        progress = cursor.getInt(0);
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return progress;
  }

  public String getLicenseMd5(Context context) {
    return queryProductColumn(context, "licenseMD5");
  }

  public String getSampleFile() {
    throw overrideError();
  }

  public final boolean isSampleOrBundled() {
    return isKidsApp() || isBundledBook();
  }

  public final boolean isRentalProduct() {
    // Requires an in-collection video or TV product whose rental type is exactly "Rental",
    // compared with case.
    return isInCollection() && isVideoProduct() && "Rental".equals(getRentalType());
  }

  public long getTimeAdded() {
    throw overrideError();
  }

  public ProductInfo.ProductV2 getProductInfo() {
    throw overrideError();
  }

  public int getDisplayOrder() {
    throw overrideError();
  }

  public final boolean isKidsApp() {
    // App products with subtype C0 or B0. B0 is also the subtype that isAppUpdateAvailable skips.
    if (!isAppProduct()) {
      return false;
    }
    String subtype = getSubType();
    return "C0".equals(subtype) || "B0".equals(subtype);
  }

  public final boolean isReturnable() {
    // A returned lend is always returnable. An expired lend is returnable when this side is the
    // lender, or when there is no party, the product is not owned, and it is either not archived
    // or of ownership type 4. Any other status falls back to isRentalExpired, which covers an
    // expired borrow.
    int lendingStatus = getLendStatus();
    if (lendingStatus == lendStatusReturned) {
      return true;
    } else if (lendingStatus == lendStatusExpired) {
      int party = getLendParty();
      if (party == lendPartyLender) {
        return true;
      }
      // For example, an expired lend with no party that is not owned and is archived is returnable
      // with ownership type 4, but not with any other ownership type.
      if (party == -1 && !isOwned() && (!isArchived() || getOwnershipType() == 4)) {
        return true;
      }
    } else if (isRentalExpired()) {
      return true;
    }
    return false;
  }

  public boolean isDownloading() {
    return downloadManager.getState(getDownloadKey()) == DownloadState.DOWNLOADING;
  }

  public long getUpdateTime() {
    throw overrideError();
  }

  public float getPriceValue() {
    throw overrideError();
  }

  public int getProductId() {
    throw overrideError();
  }

  public final boolean isBundledBook() {
    // A book is bundled when its raw path starts with the system books directory or with the app's
    // bundled or preloaded folder. These are prefix tests, unlike isInPreloadedFolder, which finds
    // the folder anywhere in the path.
    String path = getRawFilePath();
    if (DebugConfig.DEBUG) {
      if (path != null) {
        Log.d("Product", "isBundledBook: " + getClass().getName() + " " + path + "  "
            + (path.startsWith("/system/media/books")
            || path.startsWith(NookApplication.getMainFilePath() + AppFolder.BUNDLED_FOLDER)
            || path.startsWith(NookApplication.getMainFilePath() + AppFolder.PRELOADED_FOLDER)));
      } else {
        Log.d("Product", "isBundledBook: " + getClass().getName() + " localFilePath is null");
      }
    }
    return path != null && (path.startsWith("/system/media/books")
        || path.startsWith(NookApplication.getMainFilePath() + AppFolder.BUNDLED_FOLDER)
        || path.startsWith(NookApplication.getMainFilePath() + AppFolder.PRELOADED_FOLDER));
  }

  public final boolean canDownload() {
    // Requires an entitlement, a kind that can be fetched (book, app, audiobook or anything
    // locally playable), and no required local file missing. For an app, isUnavailable must also
    // be false.
    return isEntitled() && (isBook() || isAppProduct() || isLocallyPlayable() || isAudiobook()) &&
        !isMissingLocalFile() && (!isAppProduct() || !isUnavailable());
  }

  public String getEan2() {
    throw overrideError();
  }

  public String getPublisherId() {
    throw overrideError();
  }

  public String getNewspaperTitle() {
    throw overrideError();
  }

  public abstract String getSeriesTitle();

  /** A file recorded under the SD card's root, whether or not the card is in. */
  public boolean isOnSdCard() {
    // Tests the path from getLocalFilePath, so a missing file that was redirected to the SD root
    // also counts.
    return isPathUnder(LaunchUtils.getExternalStoragePath(NookApplication.getContext()), getLocalFilePath());
  }

  public boolean isPart() {
    throw overrideError();
  }

  public boolean isOwned() {
    throw overrideError();
  }

  public String getDrmLicense() {
    throw overrideError();
  }

  public final String getLocalFilePath() {
    // Looks first at the path the download manager recorded for the download key, then at the raw
    // path. If both are empty, the empty or null value is returned as it is.
    String localFilePath = downloadManager.getFilePath(getDownloadKey());
    if (TextUtils.isEmpty(localFilePath)) {
      localFilePath = getRawFilePath();
    }
    if (!TextUtils.isEmpty(localFilePath)) {
      // A document URI is kept when the sideload folder has no copy of that name, so callers may
      // get back either a file path or a content URI.
      if (isExternalStorageUri(Uri.parse(localFilePath))) {
        // prefer the copy in the sideload folder when there is one
        DocumentFile documentFile = DocumentFile.fromSingleUri(NookApplication.getContext(), Uri.parse(localFilePath));
        final String path = NookApplication.getMainFilePath() + AppFolder.SIDELOAD_FOLDER;
        File localFile = (documentFile == null || documentFile.getName() == null) ? null : new File(path, documentFile.getName());
        if (localFile != null && localFile.exists()) {
          localFilePath = localFile.getAbsolutePath();
        }
      } else if (!new File(localFilePath).exists()) {
        // A plain path that no longer exists but was under the external storage root is retried by
        // file name at that root, as isFileExist does. If the retry also fails, the original path
        // is returned.
        String externalPath = LaunchUtils.getExternalStoragePath(NookApplication.getContext());
        if (isPathUnder(externalPath, localFilePath)) {
          String[] tokens = localFilePath.split("/");
          if (tokens.length > 0) {
            String filePath = externalPath + "/" + tokens[tokens.length - 1];
            if (new File(filePath).exists()) {
              Log.d("Product", " localFilePath = " + localFilePath + " new path = " + filePath);
              localFilePath = filePath;
            }
          }
        }
      }
    }
    return localFilePath;
  }

  public String getServerContentMd5(Context context) {
    return queryProductColumn(context, "serverContentMD5");
  }

  public final boolean isCatalog() {
    return getProductType() == 7;
  }

  public final boolean isSupplement() {
    return getGroupKind() == 3;
  }

  public String getFormatLabel() {
    throw overrideError();
  }

  public float getBasePrice() {
    throw overrideError();
  }

  public String getRawFilePath() {
    throw overrideError();
  }

  public String getParentTitle() {
    throw overrideError();
  }

  public final boolean isInitialized() {
    return initialized;
  }

  public boolean isSideloaded() {
    throw overrideError();
  }

  public String getEan() {
    // Forwards to getPath, which forwards back here; a product kind overrides one of them to
    // supply the EAN that most lookups in this class depend on.
    return getPath();
  }

  public float getAverageRating() {
    throw overrideError();
  }

  public String getTrailerEan() {
    throw overrideError();
  }

  public String getSupplementTitle() {
    throw overrideError();
  }

  public final boolean isComicsProduct() {
    // A product is comics if it has the NKCOMICS type, or if its subtype is one of subTypeCodesB
    // and its format is one of comicFormatCodes. Both of the latter must hold, so a comic format
    // sold outside those subtypes does not count.
    if (isNkComics()) {
      return true;
    }
    String subType = getSubType();
    boolean subscriptionSubType = "B7".equals(subType) || "BA".equals(subType);
    String formatCode = getEan2();
    boolean comicFormat = "KA".equals(formatCode) || "KB".equals(formatCode) || "RV".equals(formatCode)
        || "RW".equals(formatCode) || "RY".equals(formatCode) || "RZ".equals(formatCode)
        || "KM".equals(formatCode) || "KN".equals(formatCode);
    return subscriptionSubType && comicFormat;
  }

  public final boolean isSeries() {
    // Group kinds 2 and 3 are series by kind alone. Kinds 1, 4, 5 and 6 need more than one child,
    // so a group of one is not a series, and kind 0 never is.
    int groupKind = getGroupKind();
    return groupKind == 3 || groupKind == 2
        || (groupKind == 1 || groupKind == 4 || groupKind == 5 || groupKind == 6) && getChildCount() > 1;
  }

  public int getProductType() {
    // Forwards to getFormat, which forwards back here; every type test in this class depends on
    // one of the pair being overridden.
    return getFormat();
  }

  public int getDownloadPercent() {
    throw overrideError();
  }

  public long getPurchaseDate() {
    throw overrideError();
  }

  public String getSubscriptionEan() {
    throw overrideError();
  }

  public boolean isEncrypted() {
    throw overrideError();
  }

  public boolean isDownloadingSample() {
    throw overrideError();
  }

  public String getLanguageCode() {
    throw overrideError();
  }

  public int getOwnershipType() {
    throw overrideError();
  }

  public final String getDownloadKey() {
    // A sideloaded item has no download key and returns null. A part downloads under its part EAN,
    // a movie or TV product under getVideoEan, and anything else under its own EAN.
    if (isSideloaded()) {
      return null;
    }
    if (isPart()) {
      return getPartEan();
    }
    return getProductType() != 5 && getProductType() != 6 ? getEan() : getVideoEan();
  }

  public int getChildCount() {
    throw overrideError();
  }

  public boolean isEntitled() {
    throw overrideError();
  }

  public boolean isLocallyOwned() {
    throw overrideError();
  }

  public abstract String getTitle();

  public String[] getAllEans() {
    return getAllIdentifiers().toArray(new String[0]);
  }

  public int getDisplayStatus() {
    // Display status 0 is read as not in the collection by isInCollection, and as no entitlement
    // by isSystemApp and isLocalEntitlement.
    throw overrideError();
  }

  @Nullable
  public ProductModel getChildProduct(int i) {
    throw overrideError();
  }

  public boolean isSpecialPath() {
    String path = getRawFilePath();
    return path != null && path.contains(AppFolder.SPECIAL_FOLDER);
  }

  public final boolean isTvShow() {
    return getProductType() == 6;
  }

  public final void activate() {
    // initialized is set before the hook runs, so onActivated already sees the model as
    // initialized.
    initialized = true;
    onActivated();
  }

  protected List<String> getAllIdentifiers() {
    // Collects every identifier the product may appear under, in this order: EAN, part EAN, linked
    // EAN, then the alternate and secondary EANs for audiobooks and each purchase option's EAN for
    // videos. A sideloaded item gives an empty list, and duplicates are kept.
    List<String> allEans = new ArrayList<>();
    if (!isSideloaded()) {
      allEans.add(getEan());

      String linkedEan = null;
      String partEan = null;
      // A getter that a kind doesn't support throws, and the empty catches let that kind
      // contribute nothing for that identifier.
      try {
        partEan = getPartEan();
      } catch (Exception e) {
      }

      if (!TextUtils.isEmpty(partEan)) {
        allEans.add(partEan);
      } else {
        linkedEan = partEan;
      }

      try {
        linkedEan = getLinkedEan();
      } catch (Exception e) {
      }

      if (!TextUtils.isEmpty(linkedEan)) {
        allEans.add(linkedEan);
      }

      if (isAudiobook()) {
        try {
          String alternateEan = getAlternateEan();
          if (!TextUtils.isEmpty(alternateEan)) {
            allEans.add(alternateEan);
          }
          String secondaryEan = getSecondaryEan();
          if (!TextUtils.isEmpty(secondaryEan)) {
            allEans.add(secondaryEan);
          }
        } catch (Exception e) {
        }
      }

      if (isVideoProduct()) {
        try {
          // A null option list or a failing option getter throws into the catch. EANs added before
          // the failure stay in the list.
          for (ProductInfo.PurchaseOption option : getPurchaseOptions()) {
            String ean = option.getEan();
            if (!TextUtils.isEmpty(ean)) {
              allEans.add(ean);
            }
          }
        } catch (Exception e) {
        }
      }
    }

    return allEans;
  }

  public String getSubscriptionMagazineEan() {
    throw overrideError();
  }

  public final int getAverageProgress() {
    // Averages getReadingProgress over children that are not parts. Null children are skipped, and
    // when no child is counted the result is 0.
    int totalParts = 0;
    int totalProgress = 0;

    for (int i = 0; i < getChildCount(); i++) {
      ProductModel part = getChildProduct(i);
      if (part != null && !part.isPart()) {
        totalProgress += part.getReadingProgress();
        totalParts++;
      }
    }
    double percentage;
    if (totalParts == 0) {
      percentage = 0.0;
    } else {
      percentage = (double) totalProgress / totalParts;
    }
    // A small non-zero average is raised to 1, and any other average is truncated. Children at 0
    // and 1 average 0.5 and give 1; children at 40 and 51 average 45.5 and give 45.
    return (int) (percentage > 0.0 && percentage < 0.99 ? 1.0 : percentage);
  }

  public final boolean isRussian() {
    return "RU".equals(getEan2());
  }

  public final boolean isNumericEan() {
    // Only streamable video products qualify, and then only when the EAN parses as a long, so
    // "9781234567890" gives true and "abc" false. Long.parseLong also accepts a leading minus
    // sign.
    if (isVideoProduct() && isStreamable()) {
      String ean = getEan();
      if (ean != null) {
        try {
          Long.parseLong(ean);
          return true;
        } catch (NumberFormatException nfe) {
          return false;
        }
      }
    }
    return false;
  }

  public final long getFileSize(Context context) {
    // An empty or missing raw path gives 0. For products other than apps, the size comes from
    // FileUtils2.getSize on the raw path.
    String path = getRawFilePath();
    long size = 0L;
    if (TextUtils.isEmpty(path)) {
      return 0L;
    }
    File file = new File(path);
    if (!file.exists()) {
      return 0L;
    }
    if (isAppProduct()) {
      getPackageFilePath();
      context.getPackageManager();
    } else {
      size = FileUtils2.getSize(file);
    }
    return size;
  }

  public String getBookCollectionTitle() {
    throw overrideError();
  }

  public final String getGroupTitle(Context context) {
    // Kind 0 has no group title and returns null. For a book series of kind 1 and for kind 4, the
    // localized series suffix is appended unless the title already ends with the trimmed suffix.
    // Kind 2 shows the category and kind 3 the supplement title. Any kind outside 0 to 5 throws
    // RuntimeException.
    switch (getGroupKind()) {
      case 0:
        return null;
      case 1: {
        if (isSeries() && getProductType() == 1) {
          String seriesTitle = getSeriesTitle();
          String suffix = context.getString(StringResources.series_title_suffix);
          return seriesTitle != null && !seriesTitle.endsWith(suffix.trim()) ? seriesTitle + suffix : seriesTitle;
        }
        return getDisplayTitle();
      }
      case 2:
        return getDisplayCategory(context);
      case 3:
        return getSupplementTitle();
      case 4: {
        String seriesTitle = getSeriesTitle();
        // A kind-4 group with no series title falls back to the display title, with no suffix
        // added.
        if (seriesTitle == null) {
          return getDisplayTitle();
        }
        String suffix = context.getString(StringResources.series_title_suffix);
        return !seriesTitle.endsWith(suffix.trim()) ? seriesTitle + suffix : seriesTitle;
      }
      case 5: {
        int productType = getProductType();
        // Book, audiobook and types 1500 and 4096 use the book-collection title; all other types
        // use the plain collection title.
        if (productType != 1 && productType != 8 && productType != 1500 && productType != 4096) {
          return getCollectionTitle();
        }
        return getBookCollectionTitle();
      }
      default:
        throw new RuntimeException();
    }
  }

  public final boolean isDownloadActive() {
    // Downloading, requested and installing all count as active. Paused and extracting do not.
    DownloadState download = downloadManager.getState(getDownloadKey());
    return download == DownloadState.DOWNLOADING || download == DownloadState.DOWNLOAD_REQUESTED
        || download == DownloadState.APP_INSTALLING;
  }

  public final boolean isUserDeletable(Context context) {
    // Deletable only when the product is in the collection, has no active download, is neither a
    // kids app nor bundled, is not locally owned, and its content is on the device.
    if (!isInCollection()) {
      return false;
    }
    if (isDownloadActive()) {
      return false;
    }

    return !isSampleOrBundled() && !isOwnedLocally() && isContentAvailable(context);
  }

  public String getFullTitle() {
    throw overrideError();
  }

  public String getRawTitle() {
    throw overrideError();
  }

  public final String getGroupTitleWithCount(Context context, boolean showFirstTitle) {
    // Builds the same titles as getGroupTitle and then adds the child count through
    // formatTitleWithCount. Kind 3 always uses the plain count form, whatever showFirstTitle says.
    switch (getGroupKind()) {
      case 0:
        return null;
      case 1: {
        if (isSeries() && getProductType() == 1) {
          String seriesTitle = getSeriesTitle();
          String suffix = context.getString(StringResources.series_title_suffix);
          return formatTitleWithCount(seriesTitle != null && !seriesTitle.endsWith(suffix.trim()) ? seriesTitle + suffix : seriesTitle,
              getChildCount(), showFirstTitle);
        }
        return formatTitleWithCount(getDisplayTitle(), getChildCount(), showFirstTitle);
      }
      case 2:
        return formatTitleWithCount(getDisplayCategory(context), getChildCount(), showFirstTitle);
      case 3:
        return formatTitleWithCount(getGroupTitle(context), getChildCount(), false);
      case 4: {
        String seriesTitle = getSeriesTitle();
        String suffix = context.getString(StringResources.series_title_suffix);
        return formatTitleWithCount(seriesTitle != null && !seriesTitle.endsWith(suffix.trim()) ? seriesTitle + suffix : seriesTitle,
            getChildCount(), showFirstTitle);
      }
      case 5: {
        int productType = getProductType();
        // A series of book, audiobook or type 1500 or 4096 shows its first child's title instead
        // of the collection title.
        if (isSeries() && getChildProduct(0) != null
            && (productType == 1 || productType == 8 || productType == 1500 || productType == 4096)) {
          return formatTitleWithCount(getChildProduct(0).getTitle(), getChildCount(), showFirstTitle);
        }
        return formatTitleWithCount(getCollectionTitle(), getChildCount(), showFirstTitle);
      }
      default:
        throw new RuntimeException();
    }
  }

  public boolean isDownloadPaused() {
    return downloadManager.getState(getDownloadKey()) == DownloadState.DOWNLOAD_PAUSE;
  }

  public final boolean isUserUninstallable(Context context) {
    // Only apps that isSystemApp accepts qualify, and among them only those whose installed
    // package lacks ApplicationInfo.FLAG_SYSTEM. A missing package or a failed lookup is logged
    // and gives false.
    if (isSystemApp()) {
      try {
        if ((context.getPackageManager().getApplicationInfo(getOpenTarget(), 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
          return true;
        }
      } catch (Exception e) {
        Log.d("Product", "isUserAllowedToUninstallApp", e);
      }
    }
    return false;
  }

  public long getLastModified() {
    throw overrideError();
  }

  public String getTrailerUrl() {
    throw overrideError();
  }

  public String getSeriesEan() {
    throw overrideError();
  }

  public final boolean isDownloadRequested() {
    return downloadManager.getState(getDownloadKey()) == DownloadState.DOWNLOAD_REQUESTED;
  }

  public final boolean isRemovable() {
    // Kids apps, bundled books, Russian-format items, system apps and audiobooks are never
    // removable, and neither is anything with an active download.
    boolean removable = false;
    if (!isSampleOrBundled() && !isRussian() && !isSystemApp() && !isAudiobook()) {
      if (isDownloadActive()) {
        return false;
      }
      if (hasRemovableContent()) {
        if (isSideloaded()) {
          return true;
        }
        int lendingStatus = getLendStatus();
        // Lending counts as in progress for every status except none, expired, nullified and
        // returned. So a lent product in the collection stays, while a returned one can be
        // removed.
        boolean lendingInProgress = lendingStatus != lendStatusNone && lendingStatus != lendStatusExpired
            && lendingStatus != lendStatusNullified && lendingStatus != lendStatusReturned;
        if (isInCollection() && !lendingInProgress) {
          removable = true;
        }
      }
    }
    return removable;
  }

  public final boolean isNotDownloading() {
    DownloadState download = downloadManager.getState(getDownloadKey());
    // True for every state except downloading, paused, requested and extracting, so an app being
    // installed counts as not downloading.
    return download != DownloadState.DOWNLOADING && download != DownloadState.DOWNLOAD_PAUSE
        && download != DownloadState.DOWNLOAD_REQUESTED && download != DownloadState.EXTRACTING;
  }

  public List<String> getRelatedEans() {
    throw overrideError();
  }

  public String getNote() {
    throw overrideError();
  }

  public int getGroupKind() {
    throw overrideError();
  }

  public final boolean isDownloadingOrPaused() {
    DownloadState download = downloadManager.getState(getDownloadKey());
    return download == DownloadState.DOWNLOADING || download == DownloadState.DOWNLOAD_PAUSE;
  }

  public final boolean isUserDownloadable(Context context) {
    // Offers a download only for in-collection products that are owned or of ownership type 0 or
    // 3. There must be no download, pause, install or purchase under way, no content on the device
    // yet, nothing to return, and for a video a rental that has not expired.
    DownloadState downloadState = downloadManager.getState(getDownloadKey());
    int ownershipType = this.getOwnershipType();
    boolean ownershipAllowsDownload = ownershipType == 3 || ownershipType == 0;
    return this.isInCollection()
        && (this.isOwned() || ownershipAllowsDownload)
        && downloadState != DownloadState.DOWNLOADING
        && downloadState != DownloadState.DOWNLOAD_REQUESTED
        && downloadState != DownloadState.DOWNLOAD_PAUSE
        && downloadState != DownloadState.APP_INSTALLING
        && downloadState != DownloadState.PURCHASE_REQUESTED
        && !isContentAvailable(context)
        && !isReturnable()
        && (!isVideoProduct() || !getVideoRentalInfo().isExpired());
  }

  public int getStatusCode() {
    throw overrideError();
  }

  public String getTags() {
    throw overrideError();
  }

  public String getSeriesId() {
    throw overrideError();
  }

  public final boolean isInPreloadedFolder() {
    // A contains test, so the preloaded folder name can appear anywhere in the raw path.
    final String path = getRawFilePath();
    return path != null && path.contains(AppFolder.PRELOADED_FOLDER);
  }

  public final boolean isUserDownloadableAudiobook(Context context) {
    // Audiobook progress and state are looked up by EAN, not by getDownloadKey.
    // AudiobooksBridge.setBookFlag runs once in the log line and again below, and its result
    // decides whether part downloads count.
    int progress = getDownloadPercent();
    Log.d("Product", "isUserDownloadableAudiobook --> getDownloadProgress : " + progress + " DownloadingProgress: " + downloadManager.getProgress(getEan())
        + " PDI state: " + downloadManager.getState(getEan()) + " isPartDownloaded : " + isPartDownloaded()
        + " Enable DownloadInPart: " + AudiobooksBridge.setBookFlag(context, "auto_download_audiobooks_in_parts", false));
    // Not fully downloaded means that neither the product's own percent nor the manager's progress
    // is 100.
    boolean isNotFullyDownloaded = (getDownloadPercent() != 100 && downloadManager.getProgress(getEan()) != 100);
    boolean downloadPartial = AudiobooksBridge.setBookFlag(context, "auto_download_audiobooks_in_parts", false);
    boolean isPartNotComplete = downloadManager.getState(getEan()) != DownloadState.DOWNLOAD_PART_COMPLETED && !isPartDownloaded();
    boolean hasLrp = doesDownloadedPartContainLrp();
    // With part downloads off, any entitled, in-collection, unarchived audiobook that is not yet
    // at 100 qualifies. With them on, it also needs an incomplete part, or no downloaded chapter
    // at the stored listening position.
    return isAudiobook() && isEntitled() && !isMissingLocalFile()
        && isInCollection() && !isArchived()
        && isNotFullyDownloaded && (!downloadPartial || isPartNotComplete || !hasLrp);
  }

  public long getFileDownloadTime(Context context) {
    // Same query pattern as getDownloadProgress, but for fileDownloadTime and with the caller's
    // context. A null context, an empty EAN or no row gives 0.
    final String ean = this.getEan();
    long fileDownloadTime = 0;
    if (context != null && !TextUtils.isEmpty(ean)) {
      String[] projection = { "fileDownloadTime" };
      String[] selectionArgs = { ean };
      Cursor cursor = context.getContentResolver().query(
          ProductUris.PRODUCTS_URI,
          projection,
          "ean=?",
          selectionArgs,
          null);
      if (cursor != null && cursor.moveToFirst()) {
        fileDownloadTime = cursor.getLong(0);
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return fileDownloadTime;
  }

  public String getFileFormat() {
    throw overrideError();
  }

  public String getContentHash() {
    throw overrideError();
  }

  public boolean isPreloadedFile() {
    // The same contains test as isInPreloadedFolder, but overridable.
    final String path = getRawFilePath();
    return path != null && path.contains(AppFolder.PRELOADED_FOLDER);
  }

  public String getImprint() {
    throw overrideError();
  }

  public String getFileMd5(Context context) {
    return queryProductColumn(context, "fileMd5");
  }

  public String getDisplayEan() {
    // A supplement answers with its parent title and a series with its series EAN. Only other
    // products give their own EAN.
    return isSupplement() ? this.getParentTitle() : isSeries() ? this.getSeriesEan() : getEan();
  }

  public float getRating() {
    throw overrideError();
  }

  public final boolean isExtracting() {
    return downloadManager.getState(getDownloadKey()) == DownloadState.EXTRACTING;
  }

  public final boolean isUserOpenable(Context context) {
    // Content that is not on the device blocks opening, except for an audiobook when
    // AudiobooksBridge.initialize succeeds.
    boolean contentAvailable = isContentAvailable(context);
    if (!contentAvailable && (!isAudiobook() || !AudiobooksBridge.initialize(context))) {
      return false;
    }

    // Sideloaded items and system apps open without entitlement checks. A document from external
    // storage is first copied into the sideload folder, and the method returns true even if the
    // copy failed.
    if (isSideloaded() || isSystemApp()) {
      if (getLocalFilePath() != null && isExternalStorageUri(Uri.parse(getLocalFilePath()))) {
        sideloadFile(context, getLocalFilePath());
      }
      return true;
    }
    Log.e("Product", " isUserOpenable - File Exists - true");
    boolean readyToOpen = !isDownloadingOrPaused();
    // An audiobook may open while it is still downloading if the manager reports it ready to play.
    if (isAudiobook()) {
      readyToOpen = !isDownloadingOrPaused() || downloadManager.isReadyToPlay(getDownloadKey());
      Log.e("Product", " isUserOpenable - readyToOpen - true");
    }
    // The remaining checks are: in the collection, owned or of ownership type 3, no expired
    // borrow, not extracting, and for a video an unexpired rental.
    return isInCollection() && (this.isOwned() || this.getOwnershipType() == 3) && !this.isRentalExpired()
        && readyToOpen && !isExtracting() && (!isVideoProduct() || !getVideoRentalInfo().isExpired());
  }

  public String getPrimaryEan() {
    throw overrideError();
  }

  public long getFileSizeTotal() {
    throw overrideError();
  }

  public int getVendorId() {
    throw overrideError();
  }

  public String getDownloadEan() {
    throw overrideError();
  }

  public abstract boolean isRentable();

  public String getArchiveEan() {
    throw overrideError();
  }

  /**
   * Estimates the size of an audiobook from its runtime when no usable length is known.
   */
  protected long estimateFileSize(long length) {
    // Only audiobooks with a length of 1 or less are estimated, as runtime seconds times 8012.82.
    // A runtime of 1:02:03 (3723 s) gives about 29.8 million. An unparsable runtime gives -1, and
    // other products keep the length passed in.
    if (isAudiobook() && length <= 1) {
      long duration = parseRuntimeSeconds();
      length = (duration != -1) ? (long) (duration * 8012.82f) : -1;
    }
    return length;
  }

  public String getAdditionalInfo() {
    return "";
  }

  /** A subscription's price, which the product classes hold as their effective price (a subscription row's online price). */
  public float getSubscriptionPrice() {
    return getEffectivePrice();
  }

  public final boolean isFileExistAndValid() {
    // Unlike the file check in isContentAvailable, an existing file must also lie under the
    // external storage root.
    return isFileExist(true);
  }

  public final boolean isVideoProduct() {
    return isVideo() || isTvShow();
  }

  public int getLatestVersion() {
    throw overrideError();
  }

  public int getVersionCode() {
    throw overrideError();
  }

  public String getSubscriptionEans() {
    throw overrideError();
  }

  public String formatMonthlyPrice(Context context, float price) {
    // Appends "/mo" to whatever formatPrice returns, including the free string for a price of
    // zero.
    return formatPrice(context, price) + "/mo";
  }

  public final boolean isFree() {
    // A video is free when none of its purchase options has a price above 0; a null option list
    // counts as free.
    if (isVideoProduct()) {
      List<ProductInfo.PurchaseOption> purchaseOptions = getPurchaseOptions();
      if (purchaseOptions != null) {
        for (ProductInfo.PurchaseOption option : purchaseOptions) {
          if (option.getPrice() > 0.0f) {
            return false;
          }
        }
      }
      return true;
    }
    try {
      // A list price of 0 is free, and so is a locally owned item whose subscription price is 0.
      // Any other product is free only if it has a download EAN and an issue price of 0. A getter
      // that throws makes the product not free.
      if (getListPrice() != 0.0f && (!isLocallyOwned() || getSubscriptionPrice() != 0.0f)) {
        return hasLocalEan() && getRentalPrice() == 0.0f;
      }
      return true;
    } catch (Exception e) {
      Log.e("Product", "Exception checking isFree " + e);
      return false;
    }
  }

  protected abstract void onActivated();

  public String getContentLanguage() {
    throw overrideError();
  }

  /**
   * Maps a product to a reader format name. The ehepubp launcher takes precedence over everything;
   * after that, sideloaded items use their launcher type or "book". Store products are mapped by
   * format code, ignoring case, and an unknown code falls back to the launcher type or "book".
   */
  public String getFormatType() {
    String subType = null;
    String launcherType;
    try {
      // A getter failure is logged and treated as null, so the mapping still produces a format.
      launcherType = getLauncherType();
    } catch (Exception e) {
      Log.w("Product", "getFormatType: Exception in retrieving launcher type. " + e);
      launcherType = null;
    }
    if ("ehepubp".equalsIgnoreCase(launcherType)) {
      return "enhancedEPUB";
    }
    if (isSideloaded()) {
      if (!TextUtils.isEmpty(launcherType)) {
        return launcherType;
      }
      return "book";
    }
    String formatCode;
    try {
      formatCode = getEan2();
    } catch (Exception e) {
      Log.e("Product", "getFormatType: Exception in retrieving format code. " + e);
      formatCode = null;
    }
    try {
      if ("EP".equalsIgnoreCase(formatCode)) {
        return "book";
      }
      if ("KA".equalsIgnoreCase(formatCode) || "KB".equalsIgnoreCase(formatCode)) {
        return "comicsDRP";
      }
      // Newspaper codes D8 and D9 are readable content only with subtype B8. Any other subtype
      // gives subscriptionNonContent.
      if ("D8".equalsIgnoreCase(formatCode) || "D9".equalsIgnoreCase(formatCode)) {
        try {
          subType = getSubType();
        } catch (Exception e) {
          Log.w("Product", "getFormatType: Exception in retrieving newspaper sub-type. " + e);
        }
        if ("B8".equalsIgnoreCase(subType)) {
          if ("drp".equalsIgnoreCase(launcherType)) {
            return "newspaperDRP";
          }
          return "newspaper";
        }
        return "subscriptionNonContent";
      }
      if ("DX".equalsIgnoreCase(formatCode) || "DY".equalsIgnoreCase(formatCode)) {
        try {
          subType = getSubType();
        } catch (Exception e) {
          Log.w("Product", "getFormatType: Exception in retrieving magazine sub-type. " + e);
        }
        // Magazine codes with subtype B9 are chosen by launcher type:
        // ProductInfoUtils.isAfsOrFolioType gives amv, isOfipOrBnwws gives telsator, and anything
        // else gives magazineDRP.
        if ("B9".equalsIgnoreCase(subType)) {
          if (ProductInfoUtils.isAfsOrFolioType(launcherType)) {
            return "amv";
          }
          if (ProductInfoUtils.isOfipOrBnwws(launcherType)) {
            return "telsator";
          }
          return "magazineDRP";
        }
        return "subscriptionNonContent";
      }
      if ("E7".equalsIgnoreCase(formatCode)) {
        return "textbookPDF";
      }
      if ("E8".equalsIgnoreCase(formatCode)) {
        return "textbookEPUB";
      }
      if ("E9".equalsIgnoreCase(formatCode)) {
        return "tradePDF";
      }
      if ("EY".equalsIgnoreCase(formatCode)) {
        return "googleBook";
      }
      if ("QY".equalsIgnoreCase(formatCode)) {
        return "catalogDRP";
      }
      if ("QB".equalsIgnoreCase(formatCode) || "QE".equalsIgnoreCase(formatCode)
          || "QM".equalsIgnoreCase(formatCode) || "QN".equalsIgnoreCase(formatCode)) {
        return "nookExtrasApp";
      }
      // K1–K3 become "epib" only when the local path matches epibPattern.
      if ("K1".equalsIgnoreCase(formatCode) || "K2".equalsIgnoreCase(formatCode)
          || "K3".equalsIgnoreCase(formatCode)) {
        // Matches the resolved local path, not the raw one, so a copy moved to the SD root or the
        // sideload folder is also tested.
        String localFilePath = getLocalFilePath();
        if (!TextUtils.isEmpty(localFilePath) && ReaderUtils.epibPattern.matcher(localFilePath).matches()) {
          return "epib";
        }
        return "kidsEPUB3";
      }
      if ("K4".equalsIgnoreCase(formatCode)) {
        return "epib";
      }
      if ("Q5".equalsIgnoreCase(formatCode) || "Q6".equalsIgnoreCase(formatCode)
          || "Q7".equalsIgnoreCase(formatCode) || "Q8".equalsIgnoreCase(formatCode)
          || "Q9".equalsIgnoreCase(formatCode) || "QX".equalsIgnoreCase(formatCode)) {
        return "kidsEPUB3";
      }
      if ("A4".equalsIgnoreCase(formatCode)) {
        return "AUDIO (A4)";
      }
      if ("A5".equalsIgnoreCase(formatCode)) {
        return "AUDIO (A5)";
      }
      if (!TextUtils.isEmpty(launcherType)) {
        return launcherType;
      }
      return "book";
    } catch (Exception e) {
      // Anything thrown while mapping gives "unsupported" instead of a fallback format.
      Log.w("Product", "getFormatType: " + e);
      return "unsupported";
    }
  }

  public String getEditionName() {
    throw overrideError();
  }

  public final String getDisplayTitle() {
    // Uses the main title when present. Otherwise it takes the full title cut before its first " -
    // ", so "Dune - Deluxe Edition" gives "Dune"; a title that begins with " - " is not cut.
    String title = getMainTitle();
    if (TextUtils.isEmpty(title)) {
      title = getTitle();
      int separator = title.indexOf(" - ");
      if (separator > 0) {
        title = title.substring(0, separator);
      }
    }
    return title.trim();
  }

  public boolean hasRemovableContent() {
    // A sideloaded item has removable content when its path is an external-storage document URI,
    // which is not checked further, or when its plain file exists. A store product counts only
    // when it is archived or a part.
    if (isSideloaded()) {
      String path = getRawFilePath();
      if (!TextUtils.isEmpty(path)) {
        if (isExternalStorageUri(Uri.parse(path))) {
          return true;
        }
        return new File(path).exists();
      }
      return false;
    }
    return isArchived() || isPart();
  }

  public void deactivate() {
    // Clears the flag only; unlike activate, it runs no hook.
    initialized = false;
  }

  public final String getPriceText(Context context) {
    return formatPrice(context, this.getRentalPrice());
  }

  public int getAvailabilityStatus() {
    throw overrideError();
  }

  /** A periodical's own title, its subscription title, which the product classes hold as their raw title. */
  protected String getMainTitle() {
    return getRawTitle();
  }

  public final boolean isInCollection() {
    // Any non-zero display status counts, including archived and deleted, except for system apps.
    return getDisplayStatus() != 0 && !isSystemApp();
  }

  /**
   * Package-private. The cause replaces the default UnsupportedOperationException for every
   * unimplemented getter of this model.
   */
  void setOverrideCause(RuntimeException cause) {
    this.overrideCause = cause;
  }

  public final String getOpenTarget() {
    // When the download manager knows the download key, its recorded package name is used;
    // otherwise the product's package file path. For a sideloaded item the key is null, and the
    // manager is asked about null.
    final String key = getDownloadKey();
    if (downloadManager.getState(key) != DownloadState.STATE_UNKNOWN) {
      return downloadManager.getPackageName(key);
    }
    return getPackageFilePath();
  }

  public final String getSuggestedPriceText(Context context) {
    return formatPrice(context, this.getListPrice());
  }

  public String getContentJson() {
    throw overrideError();
  }

  /**
   * Fills index 0 with the 30-day purchase option and index 1 with the 365-day one.
   */
  public final void fillSubscriptionOptions(float[] prices, String[] eans, String[] savings) {
    // The arrays need at least two slots. Options without days or a price, and periods other than
    // 30 or 365 days, are skipped. When two options share a period the later one overwrites the
    // earlier, and the EAN and savings slots are left untouched when the option lacks them.
    for (ProductInfo.PurchaseOption option : getPurchaseOptions()) {
      if (option.hasAvailableDays() && option.hasPrice()) {
        int index;
        if (option.getAvailableDays() == 30) {
          index = 0;
        } else if (option.getAvailableDays() == 365) {
          index = 1;
        } else {
          index = -1;
        }
        if (index >= 0) {
          prices[index] = option.getPrice();
          if (option.hasEan()) {
            eans[index] = option.getEan();
          }
          if (option.hasPercentageSavings()) {
            savings[index] = option.getPercentageSavings();
          }
        }
      }
    }
  }

  public boolean isPreorder() {
    return false;
  }

  public void setTrialFlag(boolean flag) {
    this.trialFlag = flag;
  }

  protected String getPackageFilePath() {
    throw overrideError();
  }

  public final String getPriceWithMonthly(Context context) {
    return formatMonthlyPrice(context, getSubscriptionPrice());
  }

  public int getPageCount() {
    // Forwards to getPageCount2, which forwards back here; a product kind overrides one of the two
    // to supply the count.
    return getPageCount2();
  }

  public String getOrientationTag() {
    throw overrideError();
  }

  public final boolean hasCopies() {
    // A chapter count above 0 gives true. A kind without a chapter count throws, and that counts
    // as false.
    try {
      if (getChapterCount() > 0) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  public void setPreviewFlag(boolean flag) {
    this.previewFlag = flag;
  }

  public List<String> getSearchTerms() {
    throw overrideError();
  }

  public String getLocalFileName() {
    throw overrideError();
  }

  public int getPageNumber() {
    // Forwards to getPageNumber2, which forwards back here, so the same override rule holds as for
    // getPageCount.
    return getPageNumber2();
  }

  public String formatTitleWithCount(String title, int itemCount, boolean isMulti) {
    // When isMulti is set and a first child exists, the result shows that child's title and how
    // many others there are: a first child "Dune" with 3 items gives "Dune +2 more", and the
    // passed title is ignored. Otherwise the passed title is followed by the count, as in "Series
    // (3)".
    if (isMulti && getChildProduct(0) != null) {
      return getChildProduct(0).getTitle() + " +" + (itemCount - 1) + " more";
    }
    return title + " (" + itemCount + ")";
  }

  public final boolean isTrialFlagSet() {
    return this.trialFlag;
  }

  public final boolean isLocalEntitlement() {
    // For apps this is isUpdatable, which is true for any app except a system one; other products
    // need a non-zero display status.
    if (isAppProduct()) {
      return isUpdatable();
    }
    return getDisplayStatus() != 0;
  }

  public String getSubProductEan() {
    throw overrideError();
  }

  public String getDrmKey() {
    throw overrideError();
  }

  public long getPublicationDate() {
    return getExpirationTime();
  }

  public float getTotalPrice() {
    // The sum of base price and list price; the product kind has to supply both getters.
    return getBasePrice() + getListPrice();
  }

  public String getSampleEan() {
    throw overrideError();
  }

  public String getInjectionFileMd5(Context context) {
    return queryProductColumn(context, "injectionFileMD5");
  }

  public float getListPrice() {
    throw overrideError();
  }

  public List<String> getSeriesEans() {
    throw overrideError();
  }

  public final boolean hasLocalEan() {
    // An empty download EAN or a locally owned product gives false. This result decides
    // getPlaybackEan, isLocallyPlayable and part of isFree.
    return !TextUtils.isEmpty(getDownloadEan()) && !isLocallyOwned();
  }

  /**
   * Pairs the milliseconds left with a rental state. The states built in this class are never
   * null, because computeRentalInfo resolves a null state before returning.
   */
  public static class VideoRentalInfo {
    long timeRemaining;
    VideoRentalInfo.RentalState rentalState;

    public VideoRentalInfo(long timeRemaining, VideoRentalInfo.RentalState rentalState) {
      this.timeRemaining = timeRemaining;
      this.rentalState = rentalState;
    }

    public RentalState getRentalState() {
      return rentalState;
    }

    public long getTimeRemaining() {
      return timeRemaining;
    }

    public boolean isExpired() {
      // Only EXPIRED counts; NOT_RENTED and a null state are not expired.
      return rentalState == RentalState.EXPIRED;
    }

    /**
     * As used in this class: NOT_RENTED for non-rentals, RENTED_NOT_WATCHED before the first play,
     * RENTED_AND_STARTED once a play or offer deadline is running, and EXPIRED with under one
     * minute left.
     */
    public enum RentalState {
      NOT_RENTED,
      EXPIRED,
      RENTED_AND_STARTED,
      RENTED_NOT_WATCHED
    }
  }

  // Fields that only some product kinds hold: each kind overrides the getters of the fields it has.

  public boolean canLend() {
    throw overrideError();
  }

  public String getAgeRange() {
    throw overrideError();
  }

  public String getAlternatePath() {
    throw overrideError();
  }

  public String getAlternateTitle() {
    throw overrideError();
  }

  public String getAnalytics() {
    throw overrideError();
  }

  public String getAppClassName() {
    return getAuthorityName();
  }

  public int getAppInstalledVersionCode() {
    return getLatestVersion();
  }

  public String getAppInstalledVersionString() {
    return getTags();
  }

  public String getAppPackageNameRaw() {
    return getPackageFilePath();
  }

  public List<String> getAppScreenshotUrls() {
    throw overrideError();
  }

  public String getAppSupportEmail() {
    return getAudioFormat();
  }

  public String getAppSupportPhone() {
    throw overrideError();
  }

  public String getAppSupportUrl() {
    return getContentId();
  }

  public String getAppSupportedDeviceVersion() {
    throw overrideError();
  }

  public int getAppVersionCode() {
    return getLocalVersion();
  }

  public String getAppVersionDate() {
    throw overrideError();
  }

  public String getAppVersionName() {
    throw overrideError();
  }

  public String getAppVersionString() {
    throw overrideError();
  }

  public String getAssetId() {
    throw overrideError();
  }

  public String getAudioBookId() {
    throw overrideError();
  }

  public String getAudioCapability() {
    throw overrideError();
  }

  public int getAudioCredits() {
    throw overrideError();
  }

  public String getAudioFormat() {
    throw overrideError();
  }

  public String getAudioRetailEan() {
    throw overrideError();
  }

  public String getAudioRuntime() {
    throw overrideError();
  }

  public String getAudioSampleUrl() {
    return getVersionName();
  }

  public String getAudioSubscriptionEan() {
    throw overrideError();
  }

  public long getAudioSubscriptionPubDate() {
    throw overrideError();
  }

  public long getAudioSubscriptionPublishDate() {
    throw overrideError();
  }

  public String getAuthorityName() {
    throw overrideError();
  }

  public String getBrand() {
    throw overrideError();
  }

  public int getBrowsableMinutes() {
    throw overrideError();
  }

  public int getBrowseableMinutes() {
    throw overrideError();
  }

  public String getCategory() {
    return getCategoryName();
  }

  public long getComputedFileSize() {
    throw overrideError();
  }

  public String getContentType() {
    throw overrideError();
  }

  public String getCoverImage() {
    throw overrideError();
  }

  public String getCoverImageUri() {
    throw overrideError();
  }

  public String getCoverUrl() {
    throw overrideError();
  }

  public String getCurrentIssueDate() {
    throw overrideError();
  }

  public long getDateLastAccessed() {
    throw overrideError();
  }

  public String getDateOfCurrentIssue() {
    return getThumbnailUrl();
  }

  public String getDeliveryFrequency() {
    return getEdition();
  }

  public float getDiscountAmount() {
    throw overrideError();
  }

  /** The discount percentage, which the product classes answer as getRawPrice. */
  public float getDiscountPercentage() {
    return getRawPrice();
  }

  public float getDiscountPrice() {
    throw overrideError();
  }

  public String getDownloadMessage() {
    throw overrideError();
  }

  public int getDownloadRestrictionCause() {
    throw overrideError();
  }

  public String[] getDownloadableEans() {
    throw overrideError();
  }

  public long getDuration() {
    throw overrideError();
  }

  public String getEditionType() {
    throw overrideError();
  }

  public float getEffectivePrice() {
    throw overrideError();
  }

  public int getEndPosition() {
    throw overrideError();
  }

  public String getEndPositionFormatted() {
    throw overrideError();
  }

  public long getEntitlementTimeAdded() {
    return getLastModified();
  }

  public List<String> getEpisodeEans() {
    throw overrideError();
  }

  public int getEpisodeSeqNo() {
    throw overrideError();
  }

  public long getExpirationTime() {
    throw overrideError();
  }

  public String getFileId() {
    throw overrideError();
  }

  public long getFileSize() {
    throw overrideError();
  }

  public int getFileVersion() {
    throw overrideError();
  }

  public long getFirstPlayTime() {
    // Forwards to getVideoFirstPlayTime, completing the pair that one override must break.
    return getVideoFirstPlayTime();
  }

  public int getFormat() {
    // Forwards to getProductType, completing the pair that one override must break.
    return getProductType();
  }

  public String getFormatCode() {
    throw overrideError();
  }

  public String getFulfillmentEan() {
    throw overrideError();
  }

  public String getFulfilmentEan() {
    throw overrideError();
  }

  /** The row's id, which the product classes answer as getEditionName. */
  public String getId() {
    return getEditionName();
  }

  public String getImageUrl() {
    throw overrideError();
  }

  public String getIssueEan() {
    throw overrideError();
  }

  public float getIssuePrice() {
    throw overrideError();
  }

  public int getKidsEndAge() {
    // Forwards to getKidsFriendlyEndAge; isAutoEntitled reads the age through that getter.
    return getKidsFriendlyEndAge();
  }

  public int getKidsStartAge() {
    return getKidsFriendlyStartAge();
  }

  public long getLastAccessedDate() {
    throw overrideError();
  }

  public long getLendEnds() {
    return getRentalExpiry();
  }

  public String getLendMessage() {
    throw overrideError();
  }

  public long getLendOfferExpires() {
    return getUpdateTime();
  }

  public long getLendStarts() {
    return getDownloadStartTime();
  }

  public String getLendee() {
    throw overrideError();
  }

  public String getLender() {
    return getPublisherName();
  }

  public int getLendingState() {
    throw overrideError();
  }

  public String getLibraryItemId() {
    throw overrideError();
  }

  public String getLicenseKey() {
    throw overrideError();
  }

  public ProductInfo.ProductV2 getLinkedProduct() {
    throw overrideError();
  }

  public String getLocalCoverImageUri() {
    return getSubtitle();
  }

  public String getLocalFilePathRaw() {
    throw overrideError();
  }

  public String getLocalThumbImage() {
    throw overrideError();
  }

  public String getLocalThumbImageUri() {
    throw overrideError();
  }

  public long getLockerDeliveryId() {
    throw overrideError();
  }

  public int getLockerStatus() {
    throw overrideError();
  }

  public String getLongSynopsis() {
    throw overrideError();
  }

  public String getMainAuthor() {
    throw overrideError();
  }

  /** The main author's first name, which the product classes answer as getCoverThumbnail. */
  public String getMainAuthorFirstName() {
    return getCoverThumbnail();
  }

  /** The main author's last name, which the product classes answer as getCreatorName. */
  public String getMainAuthorLastName() {
    return getCreatorName();
  }

  public String getMainNarrator() {
    throw overrideError();
  }

  public String getMainNarratorFirstName() {
    return getFileFormat();
  }

  public String getMainNarratorLastName() {
    return getDrmLicense();
  }

  /** The media DRM id, which the product classes answer as getStatusCode. */
  public int getMediaDrmId() {
    return getStatusCode();
  }

  public String getMimeType() {
    return getRentalPeriod();
  }

  public String getMovieRating() {
    throw overrideError();
  }

  public String getNarrator() {
    throw overrideError();
  }

  public int getNumberOfEpisodes() {
    throw overrideError();
  }

  public int getOfferId() {
    throw overrideError();
  }

  /** The offsetRMSDK, which the product classes answer as getContentJson. */
  public String getOffsetRmsdk() {
    return getContentJson();
  }

  public int getOrientation() {
    throw overrideError();
  }

  public int getOrientation2() {
    throw overrideError();
  }

  public int getPageCount2() {
    return getPageCount();
  }

  public int getPageNumber2() {
    return getPageNumber();
  }

  public int getPartCount() {
    throw overrideError();
  }

  public String getPartUrl() {
    throw overrideError();
  }

  public String getPath() {
    // Forwards to getEan, which forwards back here.
    return getEan();
  }

  public String getPhone() {
    throw overrideError();
  }

  public String getPottermoreUrl() {
    throw overrideError();
  }

  public float getPrice() {
    throw overrideError();
  }

  public String getProductEan() {
    throw overrideError();
  }

  public int getProductKind() {
    throw overrideError();
  }

  public String getProductSubTypeCode() {
    return getSubType();
  }

  public long getProfileId() {
    return getLastAccessed();
  }

  public long getPublishDate() {
    throw overrideError();
  }

  public String getPublishedBy() {
    throw overrideError();
  }

  public int getRatingCount() {
    return getEpisodeCount();
  }

  public long getRentalEndTime() {
    // Forwards to getRentalExpirationDate, which forwards back here. getRentalInfo catches
    // whatever the pair throws and keeps 0.
    return getRentalExpirationDate();
  }

  public long getRentalOfferExpiry() {
    // Forwards to getRentalOfferExpirationDate, which forwards back here; getRentalInfo catches a
    // failure and keeps the value passed in.
    return getRentalOfferExpirationDate();
  }

  public String getRentalPeriod() {
    throw overrideError();
  }

  public long getRentalStartDate() {
    throw overrideError();
  }

  public int getResolution() {
    throw overrideError();
  }

  public String getRightType() {
    throw overrideError();
  }

  public String getRuntime2() {
    return getRuntime();
  }

  public long getSalesRank() {
    throw overrideError();
  }

  public long getSampleDuration() {
    throw overrideError();
  }

  public String getSeasonEan() {
    throw overrideError();
  }

  public int getSeasonSeqNo() {
    throw overrideError();
  }

  public String getSeasonTitle() {
    throw overrideError();
  }

  public String getSeriesName() {
    throw overrideError();
  }

  public String getShelfId() {
    throw overrideError();
  }

  public String getShelfName() {
    return getNewspaperTitle();
  }

  public String getShortSynopsis() {
    throw overrideError();
  }

  public String getSoldBy() {
    throw overrideError();
  }

  public String getSortTitle() {
    throw overrideError();
  }

  public String getStackSelector() {
    return getSubProductEan();
  }

  public int getStackType() {
    return getProductKind();
  }

  public int getStartPosition() {
    throw overrideError();
  }

  public String getStartPositionFormatted() {
    throw overrideError();
  }

  public int getStatus() {
    throw overrideError();
  }

  public String getStoreUrl() {
    throw overrideError();
  }

  public String getStudioLegalCopyright() {
    throw overrideError();
  }

  public String getSubAuthDiscType() {
    throw overrideError();
  }

  public float getSubAuthDiscount() {
    throw overrideError();
  }

  public String getSubscriptionDiscountType() {
    throw overrideError();
  }

  public String getSubscriptionTitleRaw() {
    return getRawTitle();
  }

  public String getSupplementalEan() {
    throw overrideError();
  }

  public String getSupplementalUrl() {
    throw overrideError();
  }

  public String getSupportPhone() {
    throw overrideError();
  }

  public String getSupportedDeviceVersion() {
    throw overrideError();
  }

  public String getThumbImageUri() {
    return getSeriesNumberText();
  }

  public int getTrackNumber() {
    throw overrideError();
  }

  public List<String> getTrailers() {
    throw overrideError();
  }

  public String getUCPA2() {
    throw overrideError();
  }

  public String getUrl() {
    throw overrideError();
  }

  public String getVideoFullfillmentEan() {
    throw overrideError();
  }

  public String getVideoPurchaseOptionEan() {
    throw overrideError();
  }

  public List<ProductInfo.RatingInfo> getVideoRatings() {
    throw overrideError();
  }

  public String getVideoTitleId() {
    throw overrideError();
  }

  public String getVideoUrl() {
    throw overrideError();
  }

  public int getWatchedCount() {
    throw overrideError();
  }

  public int getproductId() {
    throw overrideError();
  }

  public boolean hasLocalCopy() {
    throw overrideError();
  }

  public boolean isAudioSubscriptionEanComingSoon() {
    throw overrideError();
  }

  public boolean isAvailableForPurchase() {
    throw overrideError();
  }

  public boolean isCCAvailable() {
    throw overrideError();
  }

  public boolean isConnectivityRequiredForApp() {
    return isSubscriptionItem();
  }

  public boolean isContentSupported() {
    throw overrideError();
  }

  public boolean isDownloadMode() {
    throw overrideError();
  }

  public boolean isInShelf() {
    throw overrideError();
  }

  public boolean isMarkedAsRead() {
    throw overrideError();
  }

  public boolean isMature() {
    throw overrideError();
  }

  /** A title still to come, which the product classes answer as requiresLocalFile. */
  public boolean isPreorderRaw() {
    return requiresLocalFile();
  }

  public boolean isSample() {
    throw overrideError();
  }

  public boolean isSeason() {
    throw overrideError();
  }

  public boolean isStandalone() {
    throw overrideError();
  }

  public boolean isSubscribed() {
    throw overrideError();
  }

  public boolean isSubscription() {
    return isLocallyOwned();
  }

  public boolean isSubscriptionItem() {
    throw overrideError();
  }

  public boolean isUV() {
    throw overrideError();
  }

  public String getSeriesNumber() {
    throw overrideError();
  }

  /**
   * The raw lending party kept with the product; the same value as the lend status override.
   */
  public int getLendPartyTypeRaw() {
    return getLendStatusOverride();
  }

  public int getStackCount() {
    return getChildCount();
  }

  public ProductModel getStackItem(int index) {
    return getChildProduct(index);
  }

  public ProductModel getBundleItem(int index) {
    return getChildProduct(index);
  }

  public int getBundleSize() {
    return getChildCount();
  }

  public boolean isStack() {
    // Any group kind except 0, so a kind-1 group with one child is a stack but not a series.
    return getGroupKind() != 0;
  }

  public boolean isStackLoaded() {
    throw overrideError();
  }

  public boolean isBundle() {
    return isCollection();
  }

  public final boolean isActivated() {
    return isInitialized();
  }

  public final int getReadingProgress2() {
    return getReadingProgress();
  }

  public final boolean isOnSdCardFile() {
    // The same check as isFileExistAndValid: the file must exist under the external storage root,
    // or be found there by its bare name.
    return isFileExist(true);
  }

  public final boolean isFileInSdCard() {
    return isFileExist(true);
  }

  public final void fillPurchaseOptions(float[] prices, String[] eans, String[] savings) {
    fillSubscriptionOptions(prices, eans, savings);
  }

  public final String getFilePath() {
    return getLocalFilePath();
  }

  public final String getStoragePath() {
    return getLocalFilePath();
  }

  public final String getTitleWithCount(Context context, boolean showFirstTitle) {
    return getGroupTitleWithCount(context, showFirstTitle);
  }

  public final long getSize(Context context) {
    return getFileSize(context);
  }

  public String getServerFileMd5(Context context) {
    return getServerContentMd5(context);
  }

  public String getInjectionKeyMd5(Context context) {
    return getInjectionDrmKeyMd5(context);
  }

  public String getInjectionDrmKeyFileMd5(Context context) {
    return getInjectionDrmKeyMd5(context);
  }

  public String getInjectionLicenseFileMd5(Context context) {
    return getInjectionLicenseMd5(context);
  }

  public String getLocalDrmKeyFileMd5(Context context) {
    return getKeyMd5(context);
  }

  public String getLocalLicenseFilePath(Context context) {
    return getLicenseMd5(context);
  }

  public long getDownloadTime(Context context) {
    return getFileDownloadTime(context);
  }

  public String[] getEans() {
    return getAllEans();
  }

  public final boolean isComic() {
    return isComicsProduct();
  }

  public boolean isAudioContent() {
    return isAudiobook();
  }

  public String getFallbackTitle() {
    return getDisplayTitle();
  }

  /**
   * Frees what the model holds: runs the hook in which cursor-backed models close their cursor.
   */
  public void close() {
    onActivated();
  }

  public void release() {
    close();
  }

  public boolean isValid() {
    return isRentable();
  }

  public final boolean isInLibrary() {
    return isInCollection();
  }

  public String getShelfTitle() {
    return getNewspaperTitle();
  }

  public boolean isPlayable() {
    return !isPreorder();
  }

  /** What its callers ask (PurchaseFlowButton logs it as isUserDownloadable): can the user download it now. */
  public boolean canShareProduct(Context context) {
    return isUserDownloadable(context);
  }

  public boolean isPurchasable() {
    return isAvailableForPurchase();
  }

  public String getCreditSubscriptionEan() {
    return getAudioSubscriptionEan();
  }

  public final boolean isSpecialFormat() {
    return isSpecialK9();
  }

  public boolean isRestricted() {
    return isDownloadRestricted();
  }

  public final boolean isRemovableForLoan() {
    return isReturnable();
  }

  public final String getFormattedPrice(Context context) {
    return getPriceText(context);
  }

  public float getCurrentPrice() {
    return getPriceValue();
  }

  public String getCoverImageUrl() {
    return getCoverImageUri();
  }

  public String getLockerEan() {
    return getArchiveEan();
  }

  public String getProductCode() {
    return getEan2();
  }

  public String getSubscriptionId() {
    return getSubscriptionEan();
  }

  public int getSeriesTrack() {
    return getTrackNumber();
  }

  public String getPublishingFrequency() {
    return getDeliveryFrequency();
  }

  public boolean canShowMiniPdp() {
    return !isSideloaded();
  }

  public boolean canPreloadMiniPdp() {
    return !isSideloaded();
  }

  public final boolean isAudiobookDownloadable(android.app.Activity activity) {
    return isUserDownloadableAudiobook(activity);
  }

  public boolean isDownloadEnabled() {
    return isDownloadable();
  }

  public boolean hasFileInfo() {
    return !TextUtils.isEmpty(getRawFilePath());
  }

  public boolean isHidden() {
    // Only the deleted display status counts; archived items are not hidden.
    return getDisplayStatus() == displayStatusDeleted;
  }

  public final boolean needsRedownload() {
    return isMissingLocalFile();
  }

  public final boolean hasLinkedEan() {
    return !TextUtils.isEmpty(getLinkedEan());
  }

  /**
   * Through isUserOpenable, this can copy a sideloaded external document into the sideload folder
   * as a side effect.
   */
  public final boolean isReadable(Context context) {
    return isUserOpenable(context);
  }

  /** A shelf entry: stack type 3. */
  public final boolean isShelf() {
    return getStackType() == 3;
  }

  /** A stack the library opens: a shelf or a series. */
  public final boolean isStackable() {
    return isShelf() || isSeries();
  }

  public boolean isAuthorGroup() {
    throw overrideError();
  }

  public boolean isPublisherStack() {
    throw overrideError();
  }

  public boolean isPublisherSeries() {
    throw overrideError();
  }

  public String getAuthorFirstName() {
    return getMainAuthorFirstName();
  }

  public String getAuthorLastName() {
    return getMainAuthorLastName();
  }

  /** A running rental's badge counts down its time left, so its view is redrawn on each refresh. */
  public boolean needsRefresh() {
    // Compares the rental end time with now, so refreshing stops once the end time passes, and
    // non-rentals never refresh.
    return isRentalProduct() && getRentalEndTime() >= System.currentTimeMillis();
  }

  public long getDownloadId() {
    throw overrideError();
  }

  public boolean isRewardsExcluded() {
    throw overrideError();
  }

  public boolean isRewardsEligible() {
    throw overrideError();
  }

  public boolean hasRewardsRestriction() {
    throw overrideError();
  }

  /** The title a group shows, or the product's own title when it is not a group. */
  public final String getDisplayTitle(Context context) {
    // A null group title, which kind 0 and any empty group getter give, falls back to the
    // product's own display title. A group kind outside 0 to 5 throws, as it does in
    // getGroupTitle.
    String title = getGroupTitle(context);
    return title != null ? title : getDisplayTitle();
  }

  /**
   * The product's entry in the user's locker. A product that is not read from the locker's rows
   * has none: NoSuchElementException, as a locker row without the column gives.
   */
  public String getLockerItem() {
    throw new NoSuchElementException("no locker entry");
  }

  public final boolean isQueued() {
    return isDownloadRequested();
  }

  public final boolean isExternalContent() {
    // Tests the raw path, so a document URI counts as external even when a copy exists in the
    // sideload folder.
    String path = getRawFilePath();
    return path != null && isExternalStorageUri(Uri.parse(path));
  }

  /** Pre-order details the product holds beside its pre-order flag; no row keeps any. */
  public String getPreorderDetails() {
    return null;
  }

  public final boolean needsDownload(Context context) {
    return isUserDownloadable(context);
  }

  public boolean isStreamOnly() {
    return isStreamable();
  }

  public final boolean isPeriodicalIssue() {
    return isMagazine() || isNewspaper();
  }

  // No product kind of the library or shop keeps a cover of its own beside its cover image.
  public boolean hasCustomCover() {
    return false;
  }

  public String getCustomCoverPath() {
    throw overrideError();
  }

  /** The identifiers under which this product's downloads report their states. */
  public final String[] getDownloadIds() {
    return getAllEans();
  }
}
