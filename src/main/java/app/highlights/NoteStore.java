package app.highlights;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import nook.data.AnnotationsContract;

/**
 * Queries and updates annotation rows through the annotations
 * ContentProvider.
 */
public abstract class NoteStore {

    /** Convert a filesystem path to a {@code file://} URI. */
    public static String toFileUri(String path) {
        return "file://" + path;
    }

    /** SQL DELETE by _id. Returns the number of rows deleted. */
    public static int deleteNote(Context context, long noteId) {
        // Removes the whole row, so the highlight goes with the note.
        return context.getContentResolver().delete(
                AnnotationsContract.CLIENT_URI,
                "_id=? ",
                new String[]{ String.valueOf(noteId) });
    }

    /** SQL UPDATE that wipes the note text + hasNote flag while leaving
     *  the highlight intact. Bumps lastupdated. */
    public static int clearNote(Context context, long noteId, long lastUpdated) {
        ContentResolver cr = context.getContentResolver();
        String where = "_id=?";
        String[] args = { String.valueOf(noteId) };

        ContentValues values = new ContentValues();
        values.put("note", "");
        values.put("hasNote", 0);
        // Stored as decimal text, as in updateNote.
        values.put("lastupdated",
                Long.toString(lastUpdated));
        return cr.update(AnnotationsContract.CLIENT_URI, values, where, args);
    }

    /** SQL SELECT for a (profileId, ean) page, sorted by numeric page
     *  number. Caller closes the cursor. */
    public static Cursor queryNotes(Context context, String ean, long profileID) {
        // Numeric cast so page "10" sorts after "9" rather than between "1" and "2".
        final String ANNOTATIONS_QUERY_ORDER = "cast(pagenumber as unsigned)";
        ContentResolver cr = context.getContentResolver();
        String selection = "profileId=? AND ean=?";
        String[] selectionArgs = new String[]{ String.valueOf(profileID), ean };
        return cr.query(AnnotationsContract.CLIENT_URI, null, selection,
                selectionArgs, ANNOTATIONS_QUERY_ORDER);
    }

    /** SQL UPDATE of the text + timestamp columns on a single note row. */
    public static int updateNote(Context context, long noteId, String newNoteText,
                                 long mLastUpdated, long created) {
        ContentResolver cr = context.getContentResolver();
        String where = "_id=?";
        String[] args = { String.valueOf(noteId) };

        ContentValues values = new ContentValues();
        // newNoteText must not be null. Trimmed text that ends up empty clears the note and sets
        // hasNote to 0, as clearNote does.
        String text = newNoteText.trim();
        values.put("note", text);
        if (TextUtils.isEmpty(text)) {
            values.put("note", "");
            values.put("hasNote", 0);
        } else {
            values.put("note", text);
            values.put("hasNote", 1);
        }
        values.put("lastupdated",
                Long.toString(mLastUpdated));
        // created is overwritten too, so callers pass the row's existing value to keep it.
        values.put("created",
                Long.toString(created));

        return cr.update(AnnotationsContract.CLIENT_URI, values, where, args);
    }

}
