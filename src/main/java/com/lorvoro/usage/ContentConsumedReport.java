/*
 * Collects per-title reading analytics. Setters fill in metadata about the opened content, and
 * generateReport combines it with the session counters in an AnalyticsManager.ContentConsumedData
 * into a map of report keys to strings. Durations are converted from milliseconds to seconds, zero
 * or empty values mostly become "NA", and comic flags override the product-type label.
 * generateReport also replaces empty metadata fields on the object itself, so those defaults stick
 * for later calls.
 */
package com.lorvoro.usage;

import android.text.TextUtils;

import com.bn.nook.util.CrashTracker;

import java.util.HashMap;
import java.util.Map;

public class ContentConsumedReport {
    private static final String TAG = "ContentConsumedReport";

    /**
     * Format labels for setFileFormatType; the class copies whatever string it is given into
     * "Format type" without checking it against these.
     */
    public static final String TYPE_WW = "WW";
    public static final String TYPE_EPIB = "EPIB";
    public static final String TYPE_EPUB = "EPUB";
    public static final String TYPE_EPUB3 = "EPUB3";
    public static final String TYPE_AMV = "AMV";
    public static final String TYPE_PDF = "PDF";
    public static final String TYPE_OTHER = "OTHER";
    public static final String TYPE_DRP = "DRP";
    public static final String TYPE_NA = "NA";

    private String mEan;
    private String mTheme;
    private String mAuthor;
    private String mPublisher;
    private String mTitle;
    private String mFileFormatType;
    private boolean mIsSample;
    private boolean mIsCurrentReadClicked;
    /**
     * Holds the already formatted value, "NA" until setConsumedPercentage gets a non-zero
     * percentage.
     */
    private String mConsumedPercentage = "NA";
    private boolean mIsInStore;
    // whether the content is a comic
    private boolean mIsComic;
    private boolean mIsManga;
    private boolean mIsSideloaded;
    /**
     * Index into the AnalyticsUtils product type table; the default 0 maps to "FILE".
     */
    private int     mProductType;
    private String  mPreviousScreen;
    /**
     * Reported as "NA" unless set before generateReport.
     */
    private String  mMediaDrmIdDescription = "NA";

    public Map<String, String> generateReport(AnalyticsManager.ContentConsumedData data) {
        CrashTracker.leaveBreadcrumb("Close: " + mEan);

        // The cast applies before the division, and integer division truncates toward zero, so
        // 95400 ms gives 95 s while anything from -999 to 999 ms gives 0.
        int timeReadingInt = (int)data.getTimerDuration() / 1000;
        // The array lists bucket boundaries in seconds that AnalyticsKeys uses to turn the
        // duration into a range label.
        String timeReading = AnalyticsKeys.createRangedAttribute(timeReadingInt,
                new int[]{1, 6, 11, 31, 60, 180, 360, 660, 1260, 1860, 2760, 3600, 5460, 7200});
        String timeReadingRaw = Integer.toString(timeReadingInt);
        // Only durations of -1000 ms or less reach this branch; e.g. -2500 ms gives -2, reported
        // as "NA" with raw "0".
        if (timeReadingInt < 0) {
            timeReading = "NA";
            timeReadingRaw = "0";
        }

        float epubOpenTimeFloat = data.getOpenDuration() / 1000.0F;
        String epubOpenTime;
        // Zero becomes plain "0"; other values are shown in seconds with three decimals, e.g. 1234
        // ms gives "1.234", using the default locale's decimal separator.
        if (epubOpenTimeFloat == 0) {
            epubOpenTime = "0";
        } else {
            epubOpenTime = String.format("%.3f", epubOpenTimeFloat);
        }

        float productOpenTimeFloat = data.getProductOpenDuration() / 1000.0F;
        String productOpenTime;
        if (productOpenTimeFloat == 0) {
            productOpenTime = "0";
        } else {
            productOpenTime = String.format("%.3f", productOpenTimeFloat);
        }

        // Comic flags take priority over the product type; mIsManga matters only when mIsComic is
        // set, and it selects the right-to-left label.
        String contentType = AnalyticsUtils.productTypeToString(mProductType);
        if (mIsComic) {
            if (mIsManga) {
                contentType = "COMIC (RTL)";
            } else {
                contentType = "COMIC (LTR)";
            }

        }
        // Local placeholder "NA", distinct from AnalyticsUtils.UNKNOWN, which is "UNKNOWN".
        final String UNKNOWN = "NA";
        // These assignments change the fields themselves, so later calls see "NA" rather than the
        // original empty value.
        if (TextUtils.isEmpty(mTheme))
            mTheme = UNKNOWN;
        if (TextUtils.isEmpty(mAuthor))
            mAuthor = UNKNOWN;
        if (TextUtils.isEmpty(mPublisher))
            mPublisher = UNKNOWN;
        if (TextUtils.isEmpty(mTitle))
            mTitle = UNKNOWN;
        // An empty EAN is reported as "0" rather than "NA".
        if (TextUtils.isEmpty(mEan))
            mEan = "0";
        Map<String, String> report = new HashMap<String, String>();
        report.put("Previous Screen",              AnalyticsKeys.getActivity2ScreenName(mPreviousScreen));
        report.put("Content ID",                   mEan);
        // The in-store ID is taken from data only when setInStore(true) was called; otherwise
        // "NA".
        report.put("Consumed InStoreId",	       isInStore()?data.mContentCosumentInStoreID:UNKNOWN);
        report.put("Theme",                        mTheme);
        report.put("Content type",                 contentType);
        report.put("Sample",                       mIsSample ? "Yes" : "No");
        report.put("% consumed",                   mConsumedPercentage);
        report.put("# page turns",                 Integer.toString(data.mPageTurns));
        report.put("Search count",                 Integer.toString(data.mSearchCount));
        report.put("Dictionary count",             Integer.toString(data.mDictionaryCount));
        report.put("Annotations count",            Integer.toString(data.mAnnotationsCount));
        report.put("Bookmarks count",              Integer.toString(data.mBookmarksCount));
        report.put("Font face",                    data.mFontFace);
        // Zero means the value was not recorded, so these three report "NA" instead of 0.
        report.put("Font size",                    data.mFontSize == 0 ? "NA" : Double.toString(data.mFontSize));
        report.put("Line spacing",                 data.mLineSpacing == 0 ? "NA" : Integer.toString(data.mLineSpacing));
        report.put("Margin",                       data.mMargin == 0 ? "NA" : Integer.toString(data.mMargin));
        report.put("Info count",                   Integer.toString(data.mInfoCount));
        report.put("Time reading",                 timeReading);
        report.put("Time reading (raw)",           timeReadingRaw);
        report.put("Epub open time (raw)",         epubOpenTime);
        report.put("Product Author",               mAuthor);
        report.put("Product Publisher",            mPublisher);
        report.put("Product Title",                mTitle);
        report.put("Sideloaded",                   mIsSideloaded ? "Yes" : "No");
        report.put("Format type",                  mFileFormatType);
        // Only samples get a Yes or No here, read from the shared AnalyticsManager instance's
        // product-detail data; full titles report "NA".
        report.put("Buy now",                      mIsSample ? (AnalyticsManager.getInstance().pdpData.mBuySelected ? "Yes" : "No") : "NA");
        report.put("TOC count",                    Integer.toString(data.mTOCCount));
        report.put("Orientation",                  data.mOrientation);
        report.put("Open time (raw)",              productOpenTime);
        // -1 stands for the system brightness setting
        report.put("Brightness",                   data.mIsUseSystemChecked ? "-1" : Integer.toString(data.mBrightness));
        report.put("Expand Image Count",           Integer.toString(data.mExpandImageCount));
        report.put("Zoom Page Count",              Integer.toString(data.mZoomPageCount));
        report.put("Article View available",       Boolean.toString(data.mArticleViewAvailable));
        report.put("# ArticleView article views",  Integer.toString(data.mArticleViewCount));
        report.put("ZoomView available",           Boolean.toString(data.mZoomViewAvailable));
        report.put("# ZoomView panel views",       Integer.toString(data.mZoomViewCount));
        report.put("Current read",                 mIsCurrentReadClicked ? "Yes" : "No");
        report.put("ChapterL0 count",              Integer.toString(data.mChapterL0Count));
        report.put("ChapterL1 count",              Integer.toString(data.mChapterL1Count));
        report.put("Always Status Bar",            data.mAlwaysStatusBar ? "Yes" : "No");
        // Null or empty strings for these optional settings become "NA"; ErrorCode and Footer Mode
        // below are copied without that check.
        report.put("Page Turn Effect",             TextUtils.isEmpty(data.mPageTurnEffect) ? "NA" : data.mPageTurnEffect);
        report.put("Volume Paging Used",           TextUtils.isEmpty(data.mVolumePagingUsed) ? "NA" : data.mVolumePagingUsed);
        report.put("Narrated by Publisher",        TextUtils.isEmpty(data.mNarratedByPublisher) ? "NA" : data.mNarratedByPublisher);
        report.put("Narrated by User",             TextUtils.isEmpty(data.mNarratedByUser) ? "NA" : data.mNarratedByUser);
        report.put("Column Mode",                  TextUtils.isEmpty(data.mColumnMode) ? "NA" : data.mColumnMode);
        report.put("ErrorCode",                    data.mErrorCode);
        report.put("Footer Mode",                  data.mFooterMode);
        report.put("MediaDRMID",                   mMediaDrmIdDescription);

        return report;
    }

    public void setEan(String ean) {
        mEan = ean;
    }

    /**
     * Controls whether "Consumed InStoreId" is filled from the report data.
     */
    public void setInStore(boolean isInStore){
    	mIsInStore = isInStore;
    }
    public boolean isInStore(){
    	return mIsInStore;
    }
    
    public void setTheme(String theme) {
        mTheme = theme;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIsSideloaded(boolean isSideloaded) {
        mIsSideloaded = isSideloaded;
    }

    public void setIsSample(boolean isSample) {
        mIsSample = isSample;
    }

    public void setFileFormatType(String formatType){
        mFileFormatType = formatType;
    }

    /**
     * Stores the string form immediately: 42 becomes "42%", and 0 becomes "NA".
     */
    public void setConsumedPercentage(int percentage) {
        mConsumedPercentage = percentage == 0 ? "NA" : percentage + "%";
    }

    public void setCurrentRead(boolean currentRead) {
        mIsCurrentReadClicked = currentRead;
    }

    /**
     * When true, replaces the product type label in the report with a comic label.
     */
    public void setIsComic(boolean isComic) {
        mIsComic = isComic;
    }

    public void setIsManga(boolean isManga){
        mIsManga = isManga;
    }

    public void setProductType(int productType) {
        mProductType = productType;
    }

    /**
     * Raw activity identifier, mapped to a screen name only when the report is generated.
     */
    public void setPreviousScreen(String previousScreen) {
        mPreviousScreen = previousScreen;
    }

    public void setMediaDrmIdDescription(String mediaDrmIdDescription) {
        mMediaDrmIdDescription = mediaDrmIdDescription;
    }
}
