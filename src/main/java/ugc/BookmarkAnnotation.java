package ugc;

import nook.data.AnnotationStore;

/**
 * An audiobook bookmark as a stored annotation: its location in the book, its note, the start and
 * end positions it spans, its row id (replaced once it is stored, through setTimestamp) and the
 * sequence that identifies it until then.
 */
public class BookmarkAnnotation implements AnnotationStore.Annotation {
    private final String location;
    private String note;
    private final long startPosition;
    private final long endPosition;
    private long id;
    private final long sequence;
    private String uuid;
    private int color;
    private int status;
    private boolean dirty = true;

    public BookmarkAnnotation(String location, String note, long startPosition, long endPosition, long id, long sequence) {
        this.location = location;
        this.note = note;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.id = id;
        this.sequence = sequence;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    /** A bookmark carries no highlight type; 0 for all of them. */
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Takes the row id the annotation got when it was stored. */
    @Override
    public void setTimestamp(long timestamp) {
        this.id = timestamp;
    }

    @Override
    public int getColor() {
        return color;
    }

    /** The sequence that identifies the bookmark until it is stored. */
    @Override
    public long getUpdated() {
        return sequence;
    }

    @Override
    public long getCreated() {
        return endPosition;
    }

    @Override
    public long getSyncTime() {
        return startPosition;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isDeleted() {
        return status < 0;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void markSynced() {
        dirty = false;
    }

    /** The bookmark's note, under the name the stored annotations give it. */
    @Override
    public String getBookId() {
        return note;
    }

    @Override
    public String getText() {
        return note;
    }

    @Override
    public String getPageRef() {
        return location;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String getSelectedText() {
        return null;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }
}
