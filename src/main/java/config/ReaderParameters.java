package config;

/**
 * How the host of the page reader works, as the base screen asks it.
 */
public interface ReaderParameters {
    /**
     * Whether the bookmark store posts the new bookmark list itself after a bookmark is added or
     * removed, so the screen waits for that list instead of updating its own.
     */
    boolean asyncBookmarksUpdate();
}
