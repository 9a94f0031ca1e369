/*
 * Persists library display and filter settings in a private SharedPreferences file, one key per
 * setting. Each key is prefixed with the profile prefix for the account's profile id, so profiles
 * keep separate values. Sort and view types are saved as enum ordinals and the media type as an
 * enum name, with fallbacks when nothing is stored. Sync switches go through NookSystemUtils
 * instead of this file: setAccountSyncEnabled and isGlobalSyncActive use the EPUB download
 * setting, while setDeviceSyncEnabled and isGlobalSyncEnabled use the PDF one. Most setters commit
 * synchronously, but several archive setters use apply and return before the write reaches disk.
 */
package com.lorvoro.lib.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.library.common.dao.LibraryDao;

import app.library.ui.LibraryUtils;
import app.library.LibraryViewModel2;

/**
 * Default {@link LibraryPreferences} implementation backed by SharedPreferences,
 * with keys prefixed per user profile.
 */
public class DefaultLibraryPreferences implements LibraryPreferences {

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Supplies the profile id from which every key prefix and every sync call is derived.
     */
    private final LibraryDao account;

    public DefaultLibraryPreferences(Context context, LibraryDao account) {
        this.context = context;
        // The file is opened once, and keys are prefixed on each call, so one file holds the
        // values for all profiles.
        this.preferences = context.getSharedPreferences("LibraryPreferences", Context.MODE_PRIVATE);
        this.account = account;
    }

    /**
     * Only the SHELVES view-model tag defaults to GRID. Every other tag defaults to LIST,
     * including null, which TextUtils.equals accepts.
     */
    private LibraryViewType getDefaultViewType(String tag) {
        if (TextUtils.equals(tag, LibraryViewModel2.ViewType.SHELVES.name()))
            return LibraryViewType.GRID;

        return LibraryViewType.LIST;
    }

    /**
     * TITLE maps to SHELF_NAME and every other order maps to MOST_RECENT. getSortType uses this to
     * seed the SHELVES tag.
     */
    private SortOrder getDefaultSortType(SortOrder order) {
        if (order == SortOrder.TITLE)
            return SortOrder.SHELF_NAME;

        return SortOrder.MOST_RECENT;
    }

    /**
     * Each key builder returns the prefix, a setting name and the suffix. For example,
     * viewTypeKey("SHELVES") gives the prefix followed by view_type_SHELVES.
     */
    private String lastPositionKey(String suffix) {
        return userKeyPrefix() + "last_position_" + suffix;
    }

    private String mediaTypeKey(String suffix) {
        return userKeyPrefix() + "media_type_" + suffix;
    }

    private String sortTypeKey(String suffix) {
        return userKeyPrefix() + "sort_type_" + suffix;
    }

    private String viewTypeKey(String suffix) {
        return userKeyPrefix() + "view_type_" + suffix;
    }

    /**
     * Recomputed on every access from account.getProfileId() rather than cached.
     */
    private String userKeyPrefix() {
        return NookSystemUtils.getProfilePrefix(account.getProfileId());
    }

    /**
     * A key with no suffix. getSortTypeFor uses it as one shared sort slot for every non-archive
     * section except MY_SHELVES and SHELF_ITEM_SET.
     */
    private String sortTypeKeyPrefix() {
        return userKeyPrefix() + "sort_type_";
    }

    /**
     * Uses the same format as sortTypeKey with the section's string form, so a tag equal to that
     * string reads and writes the same key.
     */
    private String sortTypeKeyFor(LibrarySection librarySection) {
        return userKeyPrefix() + "sort_type_" + librarySection;
    }

    @Override
    public void setAccountSyncEnabled(boolean enabled) {
        NookSystemUtils.setEpubDownloadsEnabled(context, account.getProfileId(), String.valueOf(enabled));
    }

    @Override
    public int getLibraryTabPosition() {
        // Falls back to LibraryUtils.defaultRows() when no position has been saved.
        return preferences.getInt(userKeyPrefix() + "library_tab_position", LibraryUtils.defaultRows());
    }

    @Override
    public boolean isUnreadOnlyInArchive() {
        return preferences.getBoolean(userKeyPrefix() + "library_unread_only_in_archive", false);
    }

    @Override
    public void setStackEnabled(boolean stackEnabled) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_enable_stack", stackEnabled).commit();
    }

    @Override
    public void setShelvesStackEnabled(boolean stackEnabled) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_enable_shelves_stack", stackEnabled).commit();
    }

    @Override
    public void setDeviceSyncEnabled(boolean enabled) {
        NookSystemUtils.setPdfDownloadsEnabled(context, account.getProfileId(), String.valueOf(enabled));
    }

    @Override
    public boolean isDownloadedOnly() {
        return preferences.getBoolean(userKeyPrefix() + "library_downloaded_only", false);
    }

    @Override
    public void setAnnotatedOnlyInArchive(boolean isAnnotatedOnlyInArchive) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_annotated_only_in_archive", isAnnotatedOnlyInArchive).apply();
    }

    @Override
    public void setDownloadedOnly(boolean downloadedOnly) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_downloaded_only", downloadedOnly).commit();
    }

    @Override
    public boolean isUnreadOnly() {
        return preferences.getBoolean(userKeyPrefix() + "library_unread_only", false);
    }

    @Override
    public void setArchiveStacksInArchive(boolean stackInArchiveEnabled) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_enable_archive_stacks_in_archive", stackInArchiveEnabled).apply();
    }

    @Override
    public void setSortType(String tag, SortOrder sortType) {
        // Stored as an ordinal that the getters use to index SortOrder.values(). Reordering the
        // constants changes what saved values mean, and an out-of-range value throws.
        preferences.edit().putInt(sortTypeKey(tag), sortType.ordinal()).commit();
    }

    @Override
    public void setViewType(String tag, LibraryViewType sortType) {
        preferences.edit().putInt(viewTypeKey(tag), sortType.ordinal()).commit();
    }

    @Override
    public boolean isGlobalSyncEnabled() {
        return NookSystemUtils.getPdfDownloadsSetting(context, account.getProfileId());
    }

    @Override
    public void setLastPosition(String tag, int position) {
        Log.d("DefaultLibraryPreferences", "DefaultLibraryPreferences setLastPosition position = " + position);
        preferences.edit().putInt(lastPositionKey(tag), position).commit();
    }

    @Override
    public boolean isGlobalSyncActive() {
        return NookSystemUtils.getEpubDownloadsSetting(context, account.getProfileId());
    }

    @Override
    public void setShowUnsupportedInArchive(boolean showUnsupportedInArchive) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_show_unsupported_in_archive", showUnsupportedInArchive).commit();
    }

    @Override
    public boolean isShowShelvesItemInArchive() {
        return preferences.getBoolean(userKeyPrefix() + "library_show_shelves_item_in_archive", true);
    }

    public LibrarySection getDefaultCategory() {
        return LibrarySection.ALL;
    }

    /**
     * SHELF_ITEM_SET reads the MY_SHELVES key but falls back to its own default sort. Archive
     * views and MY_SHELVES use per-section keys, and every other section reads the shared key
     * without a suffix.
     */
    public SortOrder getSortTypeFor(LibrarySection librarySection, boolean isInArchive) {
        if (librarySection == LibrarySection.SHELF_ITEM_SET) {
            return SortOrder.values()[preferences.getInt(sortTypeKeyFor(LibrarySection.MY_SHELVES), librarySection.getDefaultSortType().ordinal())];
        }

        if (isInArchive || librarySection == LibrarySection.MY_SHELVES) {
            return SortOrder.values()[preferences.getInt(sortTypeKeyFor(librarySection), librarySection.getDefaultSortType().ordinal())];
        }

        return SortOrder.values()[preferences.getInt(sortTypeKeyPrefix(), librarySection.getDefaultSortType().ordinal())];
    }

    @Override
    public boolean isAnnotatedOnlyInArchive() {
        return preferences.getBoolean(userKeyPrefix() + "library_annotated_only_in_archive", false);
    }

    @Override
    public boolean isAuthorSortingEnabled() {
        return preferences.getBoolean(userKeyPrefix() + "library_enable_author_sorting", true);
    }

    @Override
    public boolean isShowSampleInArchive() {
        return preferences.getBoolean(userKeyPrefix() + "library_show_sample_in_archive", true);
    }

    @Override
    public void setAuthorSorting(boolean enabled) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_enable_author_sorting", enabled).commit();
    }

    @Override
    public boolean isShowSample() {
        return preferences.getBoolean(userKeyPrefix() + "library_show_sample", true);
    }

    @Override
    public boolean isShowShelvesItem() {
        return preferences.getBoolean(userKeyPrefix() + "library_show_shelves_item", true);
    }

    @Override
    public boolean isShowUnsupported() {
        // Defaults to the negation of EpdUtils.isBnrvDevice(), so the flag starts false wherever
        // that check returns true.
        return preferences.getBoolean(userKeyPrefix() + "library_show_unsupported", !EpdUtils.isBnrvDevice());
    }

    @Override
    public LibraryViewType getViewType(String tag) {
        // An unset tag falls back to getDefaultViewType, so SHELVES starts as GRID and every other
        // tag as LIST.
        return LibraryViewType.values()[preferences.getInt(viewTypeKey(tag),
                getDefaultViewType(tag).ordinal())];
    }

    @Override
    public void setShowUnsupported(boolean showUnsupported) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_show_unsupported", showUnsupported).commit();
    }

    @Override
    public int getLastPosition(String tag) {
        // Returns 0 when no position was saved for the tag.
        int position = preferences.getInt(lastPositionKey(tag), 0);
        Log.d("DefaultLibraryPreferences", "DefaultLibraryPreferences getLastPosition position = " + position);
        return position;
    }

    @Override
    public boolean isShelvesStackEnabled() {
        return preferences.getBoolean(userKeyPrefix() + "library_enable_shelves_stack", false);
    }

    @Override
    public void setUnreadOnly(boolean unreadOnly) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_unread_only", unreadOnly).commit();
    }

    @Override
    public void setShowShelvesItemInArchive(boolean showShelvesItemInArchive) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_show_shelves_item_in_archive", showShelvesItemInArchive).apply();
    }

    @Override
    public boolean isShowUnsupportedInArchive() {
        return preferences.getBoolean(userKeyPrefix() + "library_show_unsupported_in_archive", !EpdUtils.isBnrvDevice());
    }

    @Override
    public LibrarySection getMediaType(String tag) {
        String mediaTypeName;
        // A value stored under another type falls back to the default category
        try {
            mediaTypeName = preferences.getString(mediaTypeKey(tag), getDefaultCategory().name());
        } catch (Exception e) {
            mediaTypeName = getDefaultCategory().name();
        }
        // Matches names one by one, so an unknown or renamed stored name falls through to the
        // default category, ALL.
        for (LibrarySection section : LibrarySection.values()) {
            if (section.name().equals(mediaTypeName)) return section;
        }

        return getDefaultCategory();
    }

    @Override
    public void setShowShelvesItem(boolean showShelvesItem) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_show_shelves_item", showShelvesItem).commit();
    }

    @Override
    public boolean isAnnotatedOnly() {
        return preferences.getBoolean(userKeyPrefix() + "library_annotated_only", false);
    }

    @Override
    public void setAuthorSortingInArchive(boolean enabled) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_enable_author_sorting_in_archive", enabled).apply();
    }

    @Override
    public SortOrder getSortType(String tag) {
        // The tag must be non-null here. For SHELVES only, a missing value, read as -1, is seeded
        // once and committed: a MY_SHELVES sort of TITLE gives SHELF_NAME, and anything else gives
        // MOST_RECENT.
        if (tag.equals(LibraryViewModel2.ViewType.SHELVES.name())) {
            int tagSortType = preferences.getInt(sortTypeKey(tag), -1);
            if (tagSortType < 0) {
                setSortType(tag, getDefaultSortType(getSortTypeFor(LibrarySection.MY_SHELVES, false)));
            }
        }

        // Other tags with nothing saved fall back to MOST_RECENT.
        return SortOrder.values()[preferences.getInt(sortTypeKey(tag), SortOrder.MOST_RECENT.ordinal())];
    }

    @Override
    public void setUnreadOnlyInArchive(boolean unreadOnlyInArchive) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_unread_only_in_archive", unreadOnlyInArchive).apply();
    }

    @Override
    public void setShowSampleInArchive(boolean showSampleInArchive) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_show_sample_in_archive", showSampleInArchive).apply();
    }

    @Override
    public void setShowSample(boolean showSample) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_show_sample", showSample).commit();
    }

    @Override
    public void setMediaType(String tag, LibrarySection mediaType) {
        // Sections whose isPersistable() returns false are not saved, so getMediaType keeps
        // returning the previously stored section.
        if (mediaType.isPersistable()) {
            preferences.edit().putString(mediaTypeKey(tag), mediaType.name()).commit();
        }
    }

    @Override
    public void setAnnotatedOnly(boolean annotatedOnly) {
        preferences.edit().putBoolean(userKeyPrefix() + "library_annotated_only", annotatedOnly).commit();
    }

    @Override
    public void setLibraryTabPosition(int tabPosition) {
        preferences.edit().putInt(userKeyPrefix() + "library_tab_position", tabPosition).commit();
    }

    @Override
    public boolean isStackEnabled() {
        return preferences.getBoolean(userKeyPrefix() + "library_enable_stack", true);
    }
}
