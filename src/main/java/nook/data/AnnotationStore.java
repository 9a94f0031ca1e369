/*
 * Storage contract for annotations grouped by a book id string. getAnnotations returns a book's
 * set as a Vector, while saveAnnotation and insertAnnotation each write one entry, the latter also
 * taking flags and returning a Uri.
 */
package nook.data;

import android.net.Uri;

import java.util.Vector;

public interface AnnotationStore {
    Vector<Annotation> getAnnotations(String bookId);

    void saveAnnotation(String bookId, Annotation annotation);

    Uri insertAnnotation(String bookId, Annotation annotation, int flags);

    /**
     * Besides text, note, colour and location, each entry carries sync fields: dirty, deleted,
     * sync time and markSynced.
     */
    interface Annotation {
        String getLocation();

        long getId();

        String getUuid();

        int getType();

        void setUuid(String uuid);

        void setTimestamp(long timestamp);

        int getColor();

        long getUpdated();

        long getCreated();

        long getSyncTime();

        boolean isDirty();

        boolean isDeleted();

        String getNote();

        void markSynced();

        String getBookId();

        String getText();

        String getPageRef();

        void setColor(int color);

        String getSelectedText();

        void setStatus(int status);

        void setNote(String note);
    }
}
