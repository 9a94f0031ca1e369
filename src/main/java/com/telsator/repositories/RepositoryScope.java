package com.telsator.repositories;

import android.app.Activity;

import com.telsator.bookmarks.BookmarkManager;
import com.telsator.bitmap.ExternalResourceManager;
import com.telsator.events.AnalyticsTracker;
import com.telsator.events.ListenerHub;
import com.telsator.events.ReaderEventDispatcher;
import com.telsator.net.DMSettingsLoader;
import com.telsator.reader.issue.IssueScrollListener;
import com.telsator.reader.issue.ReaderHost;
import com.telsator.reader.media.PlaybackController;
import com.telsator.toolbar.ToolbarBase;

import java.lang.ref.WeakReference;

/**
 * Scope object giving access to the repositories of a {@link RepositoryHub}.
 */
public final class RepositoryScope {
    
    /**
     * Settings, reader cache, session and notifier are shared with every scope on the same hub.
     */
    private final RepositoryHub hub;
    /**
     * These three stay null until their setter runs.
     */
    private IssueScrollListener readerModel = null;
    private ToolbarBase pageState = null;
    private ReaderHost readerSettings = null;
    private final ReaderEventDispatcher dataStore;
    private final Activity activity;

    /**
     * Expose activity.
     * @return Activity of activity session being backed by this repository scope.
     */
    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Expose the reader held by a weak reference. When create is set and the
     * reader has been collected, a new one is created.
     * @return the reader, or null when it is not available and create is not set.
     */
    public final PlaybackController obtainReader(boolean create) {

        PlaybackController result = null;

        if(this.readerRef != null) {
            result = this.readerRef.get();
        }

        // With create false a collected reader is not rebuilt, and callers receive null.
        if(result == null && create) {

            if(result == null) {
                ExternalResourceManager resources = this.hub.getReaderCache();
                result = new PlaybackController(resources);
                // Held weakly, so the reader lives only while a caller keeps the returned
                // instance. The next call then builds a new one over the hub's reader cache.
                this.readerRef = new WeakReference<PlaybackController>(result);
            }
        }

        return result;
    }
    
    private WeakReference<PlaybackController> readerRef = null;
    /**
     * Unlike the reader, the tracker is held strongly for the life of the scope.
     */
    private AnalyticsTracker mediaCache = null;

    public final void setPageState( ToolbarBase pState ) {
        this.pageState = pState;
    }
    
    public final void setReaderModel( IssueScrollListener model ) {
        this.readerModel = model;
    }
    
    public final void setReaderSettings( ReaderHost value ) {
        this.readerSettings = value;
    }
    
    /**
     * Create new scope backed by the given hub, data store and activity.
     */
    public RepositoryScope( RepositoryHub repositories, ReaderEventDispatcher store, Activity activity ) {
        this.hub = repositories;
        this.activity = activity;
        this.dataStore = store;
    }
    
    public final DMSettingsLoader getSettingsHub() {
        return this.hub.getSettings();
    }

    /**
     * Get external resource manager.
     */
    public final ExternalResourceManager getReaderCache() {
        return this.hub.getReaderCache();
    }

    /**
     * Get PlaybackController instance, creating it when needed.
     */
    public final PlaybackController getReader() {
        // Never returns null, because create is set.
        return this.obtainReader(true);
    }

    /**
     * Get reader model used.
     */
    public final IssueScrollListener getReaderModel() {
        return readerModel;
    }

    /**
     * Get page state.
     */
    public final ToolbarBase getPageState() {
        return this.pageState;
    }

    /**
     * Return reader settings.
     */
    public final ReaderHost getReaderSettings() {
        return this.readerSettings;
    }

    /**
     * getDataStore and getStore return the same dispatcher.
     */
    public final ReaderEventDispatcher getDataStore() {
        return dataStore;
    }
    
    public final ReaderEventDispatcher getStore() {
        return dataStore;
    }

    public final ListenerHub getEventNotifier() {
        return hub.getEventNotifier();
    }

    public final BookmarkManager getSession() {
        // Goes through the hub, so all scopes of one hub share the session while it is alive.
        return hub.getSession();
    }

    /**
     * Returns the cached media tracker, creating it on first use.
     */
    public final AnalyticsTracker getMediaCache() {

        // Not synchronized, like the hub's lazy getters. The tracker receives the hub, not this
        // scope.
        if(this.mediaCache == null) {
            this.mediaCache = new AnalyticsTracker(hub);
        }

        return this.mediaCache;
    }
}
