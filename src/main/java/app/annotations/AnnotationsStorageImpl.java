/*
 * Stores and loads a book's annotations through the annotations content provider. Each query and
 * delete is filtered by the current profile id from ProfileManager, and each write stores that id.
 * getAnnotations turns each row for a book into an AnnotationData and sorts the list by the
 * absOffset inside each start location. insertAnnotation writes an Annotation back, updating the
 * row by _id when the id is positive and inserting a new row otherwise. AnnotationData's getters
 * return values loaded from the same columns that addAnnotation writes them to, so a loaded
 * annotation goes back into the same columns. Provider failures are mostly logged and swallowed
 * rather than thrown.
 */
package app.annotations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.entitlements.ProfileManager;

import com.bn.nook.cloud.iface.Log;

import debug.DebugConfig;

import java.util.Collections;
import java.util.Vector;

import nook.data.AnnotationStore;
import nook.data.AnnotationsContract;

import org.json.JSONObject;

public class AnnotationsStorageImpl implements AnnotationStore {
    /**
     * Supplies the ContentResolver for the interface methods; queryAnnotations and
     * searchAnnotations take a resolver from their caller instead.
     */
    private final Context context;

    public AnnotationsStorageImpl(Context context) {
        this.context = context;
    }

    /**
     * Builds one row of ContentValues from the annotation, then either updates or inserts it. Only
     * the insert path sets the returned Uri, so an update returns null. Any exception, including a
     * failed profile lookup, also returns null.
     */
    private Uri addAnnotation(ContentResolver resolver, String bookId, Annotation annotation, int bookDna) {
        Uri result = null;
        try {
            long profileID = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ean", bookId);
            contentValues.put("lastupdated", Long.valueOf(annotation.getSyncTime()));
            contentValues.put("created", Long.valueOf(annotation.getCreated()));
            contentValues.put("color", annotation.getUuid());
            String owner = annotation.getBookId();
            // A null or empty value is stored as the empty string, so this method never writes
            // null into the note column.
            if (TextUtils.isEmpty(owner)) {
                owner = "";
            }
            contentValues.put("note", owner);
            contentValues.put("hasNote", Boolean.valueOf(annotation.isDeleted()));
            // highlighttext is put only when isDirty is true. On the update path a row without
            // highlight text keeps its stored highlighttext, while ishighlighted is still written
            // every time.
            if (annotation.isDirty()) {
                contentValues.put("highlighttext", annotation.getPageRef());
            }
            contentValues.put("ishighlighted", Boolean.valueOf(annotation.isDirty()));
            contentValues.put("pagenumber", annotation.getText());
            contentValues.put("startlocation", annotation.getLocation());
            contentValues.put("enlocation", annotation.getSelectedText());
            contentValues.put("bookdna", Integer.valueOf(bookDna));
            contentValues.put("profileId", Long.valueOf(profileID));
            contentValues.put("fileVersion", Integer.valueOf(annotation.getType()));
            contentValues.put("deviceModel", annotation.getNote());
            // An id of zero or below means the annotation has no row yet. The update matches on
            // _id alone and rewrites profileId with the current profile id.
            if (annotation.getId() > 0L) {
                resolver.update(AnnotationsContract.CLIENT_URI, contentValues, "_id=?", new String[]{Long.toString(annotation.getId())});
            } else {
                result = resolver.insert(AnnotationsContract.CLIENT_URI, contentValues);
            }
            if (DebugConfig.enabled) {
                Log.d("AnnotationsStorageImpl", "addAnnotation: = " + result + ", bookDna = " + bookDna);
            }
        } catch (Exception e) {
            Log.e("AnnotationsStorageImpl", "addAnnotation", e);
        }
        return result;
    }

    /**
     * Orders two annotations by the absOffset number in the JSON string each holds as its
     * location. A location that is null, not JSON, lacks absOffset or holds a non-number counts as
     * 0. For example, {"absOffset":120} compared with an unparseable location compares 120 with 0
     * and returns a positive result, so the unparseable one sorts first.
     */
    private static int compareByOffset(Annotation lnh, Annotation rhs) {
        long lo = 0L;
        long ro = 0L;
        try {
            lo = ((Number) (new JSONObject(lnh.getLocation())).get("absOffset")).longValue();
        } catch (Exception ignored) {
        }
        try {
            ro = ((Number) (new JSONObject(rhs.getLocation())).get("absOffset")).longValue();
        } catch (Exception ignored) {
        }
        return Long.compare(lo, ro);
    }

    private Vector<Annotation> sortByOffset(Vector<Annotation> vector) {
        // Sorts in place and returns the same vector object. Collections.sort is stable, so rows
        // with equal offsets keep the order the provider returned them in.
        Collections.sort(vector, (a, b) -> compareByOffset(a, b));
        return vector;
    }

    /**
     * With a non-null annotation the filter also matches its _id, so at most that one row is
     * removed. A null annotation removes every row of the book for the current profile.
     */
    private void deleteAnnotation(ContentResolver resolver, String bookId, Annotation annotation) {
        // The profile lookup sits outside the try, so a failure here is thrown to the caller,
        // unlike a failure of the delete itself.
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        // String.valueOf turns a null bookId into the text "null" in the arguments below instead
        // of a null argument.
        String selection = "ean=? AND profileId=?" + (annotation == null ? "" : " AND _id=?");
        String[] selectionArgs = annotation == null
                ? new String[]{String.valueOf(bookId), Long.toString(profileId)}
                : new String[]{String.valueOf(bookId), Long.toString(profileId), Long.toString(annotation.getId())};
        try {
            resolver.delete(AnnotationsContract.CLIENT_URI, selection, selectionArgs);
        } catch (Exception e) {
            Log.e("AnnotationsStorageImpl", "removeAnnotation", e);
        }
    }

    @Override
    public Vector<Annotation> getAnnotations(String bookId) {
        // A failed query gives a null cursor, and the method then returns an empty vector.
        Cursor cursor = queryAnnotations(context.getContentResolver(), bookId);
        Vector<Annotation> result = new Vector<>();
        if (cursor != null && cursor.getCount() > 0) {
            // moveToFirst is reached only when the count is above zero, so the do-while starts on
            // a real row and visits each row once.
            cursor.moveToFirst();
            do {
                // A failure on one row is logged, and only that row is left out. For example, an
                // empty startlocation makes the AnnotationData constructor throw.
                try {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long modifiedTime = cursor.getLong(cursor.getColumnIndex("lastupdated"));
                    long created = cursor.getLong(cursor.getColumnIndex("created"));
                    String color = cursor.getString(cursor.getColumnIndex("color"));
                    String noteText = cursor.getString(cursor.getColumnIndex("note"));
                    String highlightedText = cursor.getString(cursor.getColumnIndex("highlighttext"));
                    String pageNumber = cursor.getString(cursor.getColumnIndex("pagenumber"));
                    String startAbsOffset = cursor.getString(cursor.getColumnIndex("startlocation"));
                    String endAbsOffset = cursor.getString(cursor.getColumnIndex("enlocation"));
                    int fileVersionValue = cursor.getInt(cursor.getColumnIndex("fileVersion"));
                    String deviceModel = cursor.getString(cursor.getColumnIndex("deviceModel"));
                    int lastValidateVersionile = cursor.getInt(cursor.getColumnIndex("lastValidatedVersion"));
                    AnnotationData annotationData = new AnnotationData(id, modifiedTime, created, color, noteText, highlightedText, pageNumber, startAbsOffset, endAbsOffset);
                    // fileVersion, deviceModel and lastValidatedVersion are not constructor
                    // parameters. They are set here through setStatus, setUuid and setColor, which
                    // fill the fields read back by getType, getNote and getColor.
                    annotationData.setStatus(fileVersionValue);
                    annotationData.setUuid(deviceModel);
                    annotationData.setColor(lastValidateVersionile);
                    result.add(annotationData);
                } catch (Exception e) {
                    Log.w("AnnotationsStorageImpl", "load", e);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed here because it is not returned. Cursors from queryAnnotations are
        // otherwise the caller's to close.
        if (cursor != null) {
            cursor.close();
        }
        if (DebugConfig.enabled) {
            Log.d("AnnotationsStorageImpl", "load: " + result);
        }
        try {
            result = sortByOffset(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void saveAnnotation(String bookId, Annotation annotation) {
        // Passes the annotation to deleteAnnotation unchanged, so a null annotation widens the
        // delete to all of the book's rows for the current profile.
        deleteAnnotation(context.getContentResolver(), bookId, annotation);
    }

    @Override
    public Uri insertAnnotation(String bookEan, Annotation annotation, int bookDna) {
        ContentResolver resolver = context.getContentResolver();
        return addAnnotation(resolver, bookEan, annotation, bookDna);
    }

    /**
     * Returns the book's rows for the current profile, or null if the profile lookup or the query
     * throws. The caller owns the returned cursor and must close it.
     */
    public Cursor queryAnnotations(ContentResolver contentResolver, String book) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(AnnotationsContract.CLIENT_URI, null, "ean=? AND profileId=?", new String[]{book, Long.toString(ProfileManager.getCurrentProfileInfo2(contentResolver).getProfileId())}, null);
        } catch (Exception e) {
            Log.e("AnnotationsStorageImpl", "loadAnnotations", e);
        }
        return cursor;
    }

    /**
     * Matches rows of the current profile whose highlighttext or note contains the keyword
     * anywhere, because the keyword is wrapped in % on both sides. For example, "sea" matches
     * "undersea". The cursor is null on failure and is the caller's to close.
     */
    public Cursor searchAnnotations(ContentResolver resolver, String book, String keyword) {
        Cursor cursor = null;
        try {
            long profileID = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
            cursor = resolver.query(AnnotationsContract.CLIENT_URI, null, "(profileId=?) AND (highlighttext LIKE ?  OR note LIKE ?)", new String[]{Long.toString(profileID), "%" + keyword + "%", "%" + keyword + "%"}, null);
        } catch (Exception e) {
            Log.e("AnnotationsStorageImpl", "loadAnnotations", e);
        }
        return cursor;
    }

    /**
     * An Annotation built from one provider row. noteAvailable and highlightAvailable are fixed in
     * the constructor from whether the note and highlight text are empty, and isDeleted and
     * isDirty report them.
     */
    private static class AnnotationData implements Annotation {
        private String deviceModel;
        private String highlightText;
        private String color;
        private String startAbsOffset;
        private String endAbsOffset;
        private String pageNumber;
        private long annotationId;
        private long modifiedTime;
        private int fileVersion;
        private int lastValidatedVersion;
        private long created;
        private String note;
        private boolean noteAvailable;
        private boolean highlightAvailable;

        /**
         * A null or empty start location throws IllegalArgumentException, which getAnnotations
         * catches to skip that row.
         */
        public AnnotationData(long id, long modifiedTime, long created, String color, String noteText, String highlightedText, String pageNumber, String startAbsOffset, String endAbsOffset) {
            if (TextUtils.isEmpty(startAbsOffset)) {
                throw new IllegalArgumentException("Empty startAbsOffset");
            }

            this.annotationId = id;
            this.modifiedTime = modifiedTime;
            this.created = created;
            this.color = color;
            this.note = noteText;
            this.noteAvailable = !TextUtils.isEmpty(noteText);
            this.highlightText = highlightedText;
            this.highlightAvailable = !TextUtils.isEmpty(highlightedText);
            this.pageNumber = pageNumber;
            this.startAbsOffset = startAbsOffset;
            this.endAbsOffset = endAbsOffset;
        }

        @Override
        public int getType() {
            return this.fileVersion;
        }

        @Override
        public String getText() {
            return this.pageNumber;
        }

        @Override
        public int getColor() {
            return this.lastValidatedVersion;
        }

        @Override
        public String getNote() {
            return this.deviceModel;
        }

        @Override
        public String getBookId() {
            return this.note;
        }

        @Override
        public boolean isDeleted() {
            return noteAvailable;
        }

        @Override
        public long getId() {
            return this.annotationId;
        }

        @Override
        public void setColor(int oldColor) {
            this.lastValidatedVersion = oldColor;
        }

        @Override
        public void setTimestamp(long i) {
            this.annotationId = i;
        }

        @Override
        public boolean isDirty() {
            return highlightAvailable;
        }

        /**
         * Changes only what getBookId returns; noteAvailable, which isDeleted reports, keeps the
         * value set in the constructor.
         */
        @Override
        public void setNote(String note) {
            this.note = note;
        }

        @Override
        public String getPageRef() {
            return this.highlightText;
        }

        @Override
        public String getLocation() {
            return this.startAbsOffset;
        }

        @Override
        public void setStatus(int verSion) {
            this.fileVersion = verSion;
        }

        @Override
        public long getCreated() {
            return this.created;
        }

        @Override
        public String getSelectedText() {
            return endAbsOffset;
        }

        @Override
        public void markSynced() {

        }

        @Override
        public String getUuid() {
            return this.color;
        }

        @Override
        public long getUpdated() {
            return -1;
        }

        @Override
        public String toString() {
            return "id=" + this.annotationId + ", modifiedTime=" + this.modifiedTime + ", color=" + this.color + ", noteText=" + this.note + ", noteAvailable=" + this.noteAvailable + ", highlightedText=" + this.highlightText + ", highlightedTextAvailable=" + this.highlightAvailable + ", pageNumber=" + this.pageNumber + ", startAbsOffset=" + this.startAbsOffset + ", endAbsOffset=" + this.endAbsOffset + ", fileVersion=" + this.fileVersion + ", deviceModel=" + this.deviceModel;
        }

        @Override
        public long getSyncTime() {
            return this.modifiedTime;
        }

        @Override
        public void setUuid(String deviceModel) {
            this.deviceModel = deviceModel;
        }
    }
}
