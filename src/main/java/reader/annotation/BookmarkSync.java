package reader.annotation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.entitlements.ProfileManager;
import app.reader.listener.ReaderHost;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;

import java.util.List;

import nook.data.AnnotationsContract;
import nook.data.BookmarksContract;

/**
 * Keeps the reader's bookmarks, annotations and last reading position in step with the book file's
 * version. Validating stamps each item made on another file version with the open file's version
 * (lastValidatedVersion), so that the migration check asks about it only once; applying a reading
 * position from the cloud or the sync store moves the open reader there.
 */
public final class BookmarkSync {
    private static final String TAG = "BookmarkSync";
    private static final String EXTRA_VALUE = "com.bn.intent.extra.getreadposition.value";
    private static final String EXTRA_PAGE_NUMBER = "com.bn.intent.extra.getreadposition.page.number";
    private static final String EXTRA_FILE_VERSION = "com.bn.intent.extra.getreadposition.file.version";

    private BookmarkSync() {
    }

    /** Stamps the annotations made on another file version and not yet validated against this one. */
    public static void validateAnnotations(Context context, String ean, List<Annotation2> annotations, int fileVersion) {
        if (context == null || annotations == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (Annotation2 annotation : annotations) {
            if (annotation.getFileVersion() != fileVersion && annotation.getLastValidatedVersion() != fileVersion) {
                ContentValues values = new ContentValues();
                values.put("lastValidatedVersion", fileVersion);
                resolver.update(AnnotationsContract.CLIENT_URI, values, "_id=?", new String[]{Long.toString(annotation.getId())});
                annotation.setLastValidatedVersion(fileVersion);
            }
        }
        Log.d(TAG, "validateAnnotations: " + ean + " against file version " + fileVersion);
    }

    /** Stamps the current profile's bookmarks made on another file version, as for annotations. */
    public static void validateBookmarks(Context context, String ean, List<BookmarkData> bookmarks, int fileVersion) {
        if (context == null || bookmarks == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String selection = "ean=? AND profileId=? AND offsetrmsdk=?";
        String profileId = Long.toString(ProfileManager.getCurrentProfileInfo2(resolver).getProfileId());
        for (BookmarkData bookmark : bookmarks) {
            if (bookmark.getFileVersion() != fileVersion && bookmark.getLastValidatedVersion() != fileVersion) {
                ContentValues values = new ContentValues();
                values.put("lastValidatedVersion", fileVersion);
                try {
                    resolver.update(BookmarksContract.CLIENT_URI, values, selection, new String[]{ean, profileId, bookmark.getLocation()});
                } catch (Exception e) {
                    Log.e(TAG, "validateBookmarks", e);
                }
            }
        }
    }

    /**
     * EPUB 3 bookmarks are validated by version as EPUB ones; the book's EPUB 3 info (its package
     * as the reader holds it) locates them by their own positions, which a new file keeps.
     */
    public static void validateEpub3Bookmarks(Context context, String ean, List<BookmarkData> bookmarks, Object epub3Info, int fileVersion) {
        validateBookmarks(context, ean, bookmarks, fileVersion);
    }

    /**
     * Bookmarks flushed by the bookmark handler: when the open file's version (localVersion)
     * differs from the one they were loaded with (handlerVersion), they are validated against it,
     * and a bookmark sync sends the change.
     */
    public static void sync(Context context, String ean, List<BookmarkData> bookmarks, int handlerVersion, int localVersion) {
        if (handlerVersion != localVersion) {
            validateBookmarks(context, ean, bookmarks, localVersion);
        }
        CloudHandler.triggerAppSync(context, SyncGPB.SyncCategoryType.BOOKMARK.getNumber());
    }

    /** Moves the open EPUB to the position, an anchor within the book ("#" in it). */
    public static void applyEpubLrp(Context context, Bundle lrp, int fileVersion) {
        String location = readLocation(lrp, fileVersion);
        if (location == null || location.indexOf('#') < 0) {
            Log.d(TAG, "applyEpubLrp: no valid position in " + lrp);
            return;
        }
        goToLocation(context, location);
    }

    /** Moves the open EPUB 3 book to the position, when its page lies within the book. */
    public static void applyEpub3Lrp(Context context, Bundle lrp, int pageCount, int fileVersion) {
        String location = readLocation(lrp, fileVersion);
        int page = lrp != null ? lrp.getInt(EXTRA_PAGE_NUMBER, -1) : -1;
        if (location == null || page < 0 || (pageCount > 0 && page >= pageCount)) {
            Log.d(TAG, "applyEpub3Lrp: no valid position (page " + page + " of " + pageCount + ")");
            return;
        }
        goToLocation(context, location);
    }

    /** The position, or null when there is none or it was made on a newer file version. */
    private static String readLocation(Bundle lrp, int fileVersion) {
        if (lrp == null || lrp.getInt(EXTRA_FILE_VERSION, 0) > fileVersion) {
            return null;
        }
        String location = lrp.getString(EXTRA_VALUE);
        return TextUtils.isEmpty(location) ? null : location;
    }

    private static void goToLocation(Context context, final String location) {
        if (!(context instanceof ReaderHost)) {
            Log.d(TAG, "goToLocation: no reader to move to " + location);
            return;
        }
        final ReaderHost reader = (ReaderHost) context;
        new Handler(Looper.getMainLooper()).post(() -> reader.goToLocation(location));
    }
}
