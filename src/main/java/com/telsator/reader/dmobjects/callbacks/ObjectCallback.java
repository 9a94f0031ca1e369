package com.telsator.reader.dmobjects.callbacks;

/**
 * Told by the ReaderEventDispatcher while an issue downloads: onPageReached with the id of each
 * article that is complete, removeListener once the whole issue is.
 */
public interface ObjectCallback {

    void onPageReached(int articleId);

    void removeListener();
}
