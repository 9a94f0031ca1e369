/*
 * Finds up to three search sources by asking SearchManager for the searchable info of fixed
 * activities, and wraps each one found in DictionaryText. Each update clears and refills the same
 * two lists in the fixed order library, highlights, shop, so a caller holding a list from an
 * earlier call sees the new contents. Every created source goes into the full list, and the filter
 * decides which of them also go into the enabled list.
 */
package com.lorvoro.lib.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import product.ProductTypes;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds search sources from searchable activities. Both lists stay null until update runs.
 */
public class SearchSourceRegistry {
    private final SearchManager searchManager;
    private final SearchSourceKeys filter;
    private final Context context;
    private ArrayList sources;
    private ArrayList enabledSources;

    public SearchSourceRegistry(Context context, SearchSourceKeys filter) {
        this.context = context;
        this.filter = filter;
        this.searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
    }

    /**
     * Returns null when the activity has no searchable info or its package cannot be found; update
     * skips nulls, so a missing app just leaves its source out.
     */
    private DictionaryText createSource(SearchableInfo searchableInfo) {
        if (searchableInfo == null) return null;

        try {
            return new DictionaryText(context, searchableInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("QSB.Sources", "Source not found: " + e);
            return null;
        }
    }

    private SearchSource sourceFor(final ComponentName componentName) {
        return createSource(searchManager.getSearchableInfo(componentName));
    }

    private SearchSource libraryShopSource() {
        return sourceFor(new ComponentName(packages.AppPackages.LIBRARY_PACKAGE, "com.lorvoro.lib.library.search.SearchLibraryActivity"));
    }

    private SearchSource highlightsSource() {
        return sourceFor(new ComponentName(packages.AppPackages.HIGHLIGHTS_PACKAGE, "com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity"));
    }

    private SearchSource shopSource() {
        // Shop search is looked up only when the shop is enabled for this context; otherwise it
        // counts as absent.
        return ProductTypes.isShopEnabled(context) ? sourceFor(new ComponentName(packages.AppPackages.SHOP_PACKAGE, "com.lorvoro.lib.shop.filterbar.ResultsV2Activity")) : null;
    }

    private void resetLists() {
        // The lists are reused rather than replaced, which keeps references handed out by the
        // getters valid across updates.
        if (sources == null) {
            sources = new ArrayList();
        } else {
            sources.clear();
        }
        if (enabledSources == null) {
            enabledSources = new ArrayList();
        } else {
            enabledSources.clear();
        }
    }

    private void addSource(SearchSource searchSource) {
        Log.d("QSB.Sources", "Created source " + searchSource);
        sources.add(searchSource);
        // A source reaches the enabled list only after it is added to the full list, so the
        // enabled list is a subset of it in the same order.
        if (filter.isEnabled(searchSource)) {
            enabledSources.add(searchSource);
        }
    }

    public List<SearchSource> getEnabledSources() {
        // Returns the live list, which is null before the first update.
        return enabledSources;
    }

    public Collection<SearchSource> getAllSources() {
        return sources;
    }

    public void update() {
        Log.d("QSB.Sources", "update()");
        resetLists();

        SearchSource libraryShop = libraryShopSource();
        if (libraryShop != null) {
            addSource(libraryShop);
        }

        SearchSource highlights = highlightsSource();
        if (highlights != null) {
            addSource(highlights);
        }

        SearchSource shop = shopSource();
        if (shop != null) {
            addSource(shop);
        }
    }

    /**
     * Checks enabled sources only. Returns false before update has run.
     */
    public boolean hasSource(String sourceName) {
        if (enabledSources != null) {
            for (SearchSource source : (ArrayList<SearchSource>) enabledSources) {
                // Matches on the exact source name, the same key that SearchSource equality uses.
                if (source.getName().equals(sourceName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
