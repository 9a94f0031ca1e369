/*
 * Builds a flat string map of audiobook listening analytics from an
 * AnalyticsManager.AudioContentConsumedData snapshot. Callers set the EAN and media DRM
 * description first, then call generateReport, which also leaves a "Close:" crash breadcrumb.
 */
package com.lorvoro.usage;

import com.bn.nook.util.CrashTracker;

import java.util.HashMap;
import java.util.Map;

public class AudioContentConsumedReport {
    private static final String TAG = "AudioContentConsumedReport";

    /**
     * Used only in the crash breadcrumb; the reported content ID comes from data.mContentID
     * instead.
     */
    private String mEan;
    /**
     * Stays "NA" unless setMediaDrmIdDescription is called before generateReport.
     */
    private String mMediaDrmIdDescription = "NA";

    /**
     * Copies each field of data under its report key, with ints through Integer.toString, booleans
     * as "Yes" or "No" and strings as they are, so a null string field is stored as a null value
     * in the HashMap.
     */
    public Map<String, String> generateReport(AnalyticsManager.AudioContentConsumedData data) {
        CrashTracker.leaveBreadcrumb("Close: " + mEan);

        Map<String, String> report = new HashMap<String, String>();
        report.put("Audiobook Open Time (raw)",    Integer.toString(data.mAudiobookOpenTime));
        report.put("Bookmarks count",              Integer.toString(data.mBookmarksCount));
        report.put("Chapter Count",                Integer.toString(data.mChapterCount));
        report.put("Consumed InStoreId",           data.mInStoreId);
        report.put("Content ID",                   data.mContentID);
        report.put("Content type",                 data.mContentType);
        report.put("Current read",                 data.mCurrentRead ? "Yes" : "No");
        report.put("ErrorCode",                    data.mErrorCode);
        report.put("Info count",                   Integer.toString(data.mInfoCount));
        // Float.toString keeps the float's own digits, e.g. 1.5f gives "1.5", unlike the
        // three-decimal format used by ContentConsumedReport.
        report.put("Open Time",                    Float.toString(data.mOpenTime));
        report.put("Playback Speed",               data.mPlaybackSpeed);
        report.put("Orientation",                  data.mOrientation);
        report.put("Output Device",                data.mOutputDevice);
        // The stored activity identifier is translated to a screen name by AnalyticsKeys rather
        // than reported raw.
        report.put("Previous Screen",              AnalyticsKeys.getActivity2ScreenName(data.mPreviousScreen));
        report.put("Product Author",               data.mProductAuthor);
        report.put("Product Narrator",             data.mProductNarrator);
        report.put("Product Publisher",            data.mProductPublisher);
        report.put("Product Title",                 data.mProductTitle);
        report.put("Sample",                       data.mIsSample ? "Yes" : "No");
        report.put("Sleep Timer (Selected)",       data.mSleepTimerSelected);
        report.put("Sleep Timer (Time)",           data.mSleepTimerTime);
        report.put("TOC count",                    Integer.toString(data.mTOCCount));
        report.put("Time Listening",               data.mTimeListening);
        report.put("Time Listening (raw)",         Integer.toString(data.mTimeListeningRaw));
        report.put("% consumed",                   data.mConsumed);
        report.put("Chapters Streamed",            Integer.toString(data.mChaptersStreamed));
        report.put("Chapters Local",               Integer.toString(data.mChaptersLocal));
        report.put("MediaDRMID",                   mMediaDrmIdDescription);

        return report;
    }

    public void setEan(String ean) {
        mEan = ean;
    }

    public void setMediaDrmIdDescription(String mediaDrmIdDescription) {
        mMediaDrmIdDescription = mediaDrmIdDescription;
    }
}
