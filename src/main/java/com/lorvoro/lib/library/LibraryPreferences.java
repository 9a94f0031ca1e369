/*
 * Declares the settings contract for the library: tab position, plus view type, sort order, media
 * type and last position, each keyed by a caller-supplied string tag. It also covers boolean
 * filters, several with separate archive variants, stacking and author-sorting switches, and sync
 * switches.
 */
package com.lorvoro.lib.library;

/**
 * Stores user preferences on the library.
 *
 */
public interface LibraryPreferences {
    int getLibraryTabPosition();

    void setLibraryTabPosition(int position);

    LibraryViewType getViewType(String tag);

    void setViewType(String tag, LibraryViewType viewType);

    SortOrder getSortType(String tag);

    void setSortType(String tag, SortOrder sortType);

    /**
     * In DefaultLibraryPreferences this reads what setAccountSyncEnabled writes, while
     * isGlobalSyncEnabled reads what setDeviceSyncEnabled writes.
     */
    boolean isGlobalSyncActive();

    boolean isGlobalSyncEnabled();

    void setAccountSyncEnabled(boolean enabled);

    /**
     * DefaultLibraryPreferences returns 0 for a tag with nothing saved.
     */
    int getLastPosition(String tag);

    void setLastPosition(String tag, int position);

    boolean isShelvesStackEnabled();

    void setShelvesStackEnabled(boolean shelvesStackEnabled);

    void setDeviceSyncEnabled(boolean enabled);

    boolean isDownloadedOnly();

    void setDownloadedOnly(boolean downloadedOnly);

    boolean isUnreadOnly();

    void setUnreadOnly(boolean unreadOnly);

    LibrarySection getMediaType(String tag);

    void setMediaType(String tag, LibrarySection mediaType);

    boolean isShowSample();

    void setShowSample(boolean showSample);

    boolean isShowShelvesItem();

    void setShowShelvesItem(boolean showShelvesItem);

    boolean isShowUnsupported();

    void setShowUnsupported(boolean showUnsupported);

    boolean isAnnotatedOnly();

    void setAnnotatedOnly(boolean annotatedOnly);

    boolean isAnnotatedOnlyInArchive();

    void setAnnotatedOnlyInArchive(boolean isAnnotatedOnlyInArchive);

    boolean isUnreadOnlyInArchive();

    void setUnreadOnlyInArchive(boolean unreadOnlyInArchive);

    boolean isShowUnsupportedInArchive();

    void setShowUnsupportedInArchive(boolean showUnsupportedInArchive);

    boolean isShowShelvesItemInArchive();

    void setShowShelvesItemInArchive(boolean showShelvesItemInArchive);

    boolean isShowSampleInArchive();

    void setShowSampleInArchive(boolean showSampleInArchive);

    boolean isAuthorSortingEnabled();

    void setAuthorSorting(boolean enabled);

    void setAuthorSortingInArchive(boolean enabled);

    void setArchiveStacksInArchive(boolean stackInArchiveEnabled);

    boolean isStackEnabled();

    void setStackEnabled(boolean stackEnabled);
}
