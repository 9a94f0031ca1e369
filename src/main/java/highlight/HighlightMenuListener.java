package highlight;

import reader.annotation.Annotation2;

/**
 * What the reader's highlight menu asks of the page it stands on: act on the selection or on the
 * annotation the menu was opened for.
 */
public interface HighlightMenuListener {
    /** The annotation's remove button: it goes, once confirmed where it holds a note. */
    void onAnnotationSelected(Annotation2 annotation);

    void onCopyText(String text);

    void onShareText(String text);

    /** A note for the selection, or for the highlight that covers it. */
    void onNoteRequested();

    void onNoteEdit(Annotation2 annotation);

    void onLookupWordSet(String word);

    void onAnnotationTextUpdated(Annotation2 annotation, String text);

    void onCopySelection();

    void onShareSelection();

    void onHighlightMenuDismissed(boolean reDraw);

    void onLookupRequested();

    /** Highlights the selection in the given colour ("0xRRGGBB"). */
    void onAddHighlightNote(String color);

    void onHighlightColorChanged(Annotation2 annotation, String color);

    void onFindSelection();

    void onFindText(String text);

    void onLookupWordUpdated();

    void onDictionaryLookup(String word, String startLoc, String endLoc, String contextString);
}
