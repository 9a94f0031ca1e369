package nook.data;

public interface AppContext {
    /**
     * getFontStore is typed as BookStore, and getBookmarkStore below returns an AnnotationStore.
     */
    BookStore getFontStore();

    DictionaryManager getLookupManager();

    ReadingProgressStore getProgressStore();

    ChapterStore getChapterStore();

    AnnotationStore getBookmarkStore();

    LookupHistoryStore getLookupHistoryStore();

    BookDownloader getDownloader();

    /** The store that makes products, from their marshalled bytes among others. */
    default BookStore getProductFactory() {
        return getFontStore();
    }

    interface ContextHolder {
        AppContext getNookCoreContext();
    }
}
