package com.bn.nook.downloads.provider;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import downloads.DownloadsContract;

/**
 * One row of the downloads table, as the download threads read it.
 */
public class DownloadInfo {
    public long mId;
    public String mUrl;
    public String mHint;
    public int mDestination;
    public String mStoragePath;
    public String mFileName;
    public String mMimeType;
    public long mTotalBytes;
    public String mNotificationExtras;

    /** Reads the row the cursor stands on; columns the cursor lacks keep their defaults. */
    public static DownloadInfo fromCursor(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        info.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        info.mUrl = readString(cursor, "uri");
        info.mHint = readString(cursor, "hint");
        info.mStoragePath = readString(cursor, "relative_path");
        info.mFileName = readString(cursor, "title");
        info.mMimeType = readString(cursor, "mimetype");
        info.mNotificationExtras = readString(cursor, "notificationextras");
        int destination = cursor.getColumnIndex("destination");
        info.mDestination = destination < 0 ? 0 : cursor.getInt(destination);
        int total = cursor.getColumnIndex("total_bytes");
        info.mTotalBytes = total < 0 ? -1L : cursor.getLong(total);
        return info;
    }

    private static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The row's own URI in the downloads provider. */
    public Uri downloadsUri() {
        return ContentUris.withAppendedId(DownloadsContract.allDownloadsUri, mId);
    }
}
