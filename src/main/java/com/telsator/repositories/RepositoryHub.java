package com.telsator.repositories;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;

import com.telsator.analytics.AnalyticsManager2;
import com.telsator.apis.dmsettings.DMSettingsEditorInterface;
import com.telsator.apis.repositories.CoreInterface;
import com.telsator.bookmarks.BookmarkManager;
import com.telsator.bitmap.ExternalResourceManager;
import com.telsator.events.ListenerHub;
import com.telsator.net.DMSettingsEditor;
import com.telsator.net.DMSettingsLoader;

import java.lang.ref.WeakReference;

/**
 * Use this class to access common repositories.
 */
public final class RepositoryHub implements CoreInterface {
    
    /**
     * Both caches are held weakly. Once collected, the next getter call builds a fresh instance
     * with fresh state.
     */
    private WeakReference<ExternalResourceManager> readerCache = null;
    private WeakReference<BookmarkManager> sessionCache = null;
    /**
     * Created by getSession on first need and held strongly, so every recreated session gets the
     * same storage.
     */
    private PersistentStorage storage = null;

    private DMSettingsLoader settings = null;

    private final Activity activity;
    private AnalyticsManager2 analytics = null;

    private ListenerHub eventNotifier = null;

    public RepositoryHub( Activity act ) {
        this.activity = act;
        // The hub is passed out before eventNotifier is assigned, so getEventNotifier returns null
        // while AnalyticsManager is being built.
        analytics = new AnalyticsManager2(this);
        eventNotifier = new ListenerHub();
    }
    
    /**
     * Get access to the reader cache provided by an external resource manager.
     * The cache is recreated once it has been collected.
     * @return {@link ExternalResourceManager} instance.
     */
    public final ExternalResourceManager getReaderCache() {
        ExternalResourceManager readerCache = null;

        if(this.readerCache != null) {
            // get() returns null once the instance is collected, which leads to a new instance
            // below.
            readerCache = this.readerCache.get();
        }
        
        if(readerCache == null) {
            Activity act = this.activity;

            AssetManager assMan = null;
            Handler handler = null;

            assMan = act.getAssets();
            // The handler comes from the window's decor view. View.getHandler returns null when
            // the view is not attached, and that null is passed on.
            handler = act.getWindow().getDecorView().getHandler();
            readerCache = new ExternalResourceManager(assMan, handler);

            // Only a weak reference is kept, so the returned instance stays alive only while a
            // caller holds it.
            this.readerCache = new WeakReference<ExternalResourceManager>(readerCache);
        }
        
        return readerCache;
    }
    
    /**
     * Access object capable of loading settings.
     * @return {@link DMSettingsLoader} instance.
     */
    public final DMSettingsLoader getSettings() {
        
        // Created once and then kept for the hub's lifetime; not synchronized.
        if(this.settings == null) {
            this.settings = new DMSettingsLoader(this.getReaderCache());
        }
        
        return this.settings;
    }
    
    @Override
    public final DMSettingsEditorInterface getDMSettingsEditor() {
        // Every call returns a new editor, all over the same settings loader.
        return new DMSettingsEditor(getSettings());
    }
    
    /**
     * Return the bookmark session, creating it with the shared persistent storage
     * once the cached one has been collected.
     *
     * Method is not thread safe.
     *
     * @return {@link BookmarkManager} instance.
     */
    public final BookmarkManager getSession() {

        BookmarkManager result = null;

        if (this.sessionCache != null) {
            result = this.sessionCache.get();
        }

        if(result == null) {
            Activity context = this.activity;
            // Storage outlives collected sessions, so a new session sees the objects stored while
            // the old one existed.
            if (this.storage == null) {
                this.storage = new PersistentStorage();
            }
            PersistentStorage stor = this.storage;
            result = new BookmarkManager(context, stor);
            this.sessionCache = new WeakReference<BookmarkManager>(result);
        }

        return result;
    }

    /**
     * Get access to the Analytics manager
     * @return {@link AnalyticsManager2} instance.
     */
    public final AnalyticsManager2 getAnalytics() {
        return this.analytics;
    }

    /**
     * Get access to eventNotifier
     */
    public final ListenerHub getNotifier() {
        return eventNotifier;
    }

    /**
     * Returns the same notifier as getNotifier.
     */
    public final ListenerHub getEventNotifier() {
        return eventNotifier;
    }

    /**
     * Expose activity.
     * @return {@link Activity} instance assigned to hub.
     */
    public final Activity getActivity() {
        return this.activity;
    }
}
