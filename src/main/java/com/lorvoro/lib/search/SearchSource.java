/*
 * Base for an origin of search results: subclasses build result cursors for a query and describe
 * the origin's label, hint, icon and target activity. Two sources are equal only when they have
 * the same concrete class and report the same name. The hash comes from that name alone, so
 * getName must be stable and non-null for sources kept in sets or maps.
 */
package com.lorvoro.lib.search;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Map;

public abstract class SearchSource {
    /**
     * Each constant is a flattened component name: the package, a slash, then the activity class.
     */
    public static final String SHOP_ACTIVITY = packages.AppPackages.SHOP_PACKAGE + "/com.lorvoro.lib.shop.filterbar.ResultsV2Activity";
    public static final String LIBRARY_ACTIVITY;
    public static final String HIGHLIGHTS_ACTIVITY;

    static {
        String libraryPkg = packages.AppPackages.LIBRARY_PACKAGE;
        LIBRARY_ACTIVITY = libraryPkg + "/com.lorvoro.lib.library.search.SearchLibraryActivity";
        HIGHLIGHTS_ACTIVITY = libraryPkg + "/com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity";
    }

    private final Context context;

    public SearchSource(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public abstract SearchResultCursor createResults(String query, Map<String, String> queryArgs, int limit);

    public abstract String getSearchUri();

    public abstract String getAction();

    public abstract ComponentName getComponentName();

    public abstract CharSequence getLabel();

    public abstract String getName();

    public abstract CharSequence getHint();

    public abstract Drawable getIcon();

    public abstract boolean isWebSearch();

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (!(other instanceof SearchSource)) return false;

        SearchSource source = (SearchSource) other;

        // Requires the exact same class, so a subclass instance never equals its parent even when
        // the names match.
        if (!source.getClass().equals(getClass())) return false;

        return source.getName().equals(getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return "Source{name=" + getName() + "}";
    }
}
