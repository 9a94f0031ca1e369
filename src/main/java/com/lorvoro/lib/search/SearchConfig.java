package com.lorvoro.lib.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import app.resources4.DimensionIds;

import com.lorvoro.lib.search.preferences.SearchSourcesPreferenceBinder;
import com.lorvoro.lib.search.ui.SuggestionViewFactory;

import search.settings.SearchSettingsController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * The search's shared parts, one per process: the registry of search sources, the shortcut
 * history, the view factory of the result rows, the promotion of one source's rows, the
 * suggestion sets it starts (until they are cancelled), the height of the result product views,
 * and the state of the search screen.
 */
public class SearchConfig {
    private static SearchConfig instance;

    private final Context context;
    private final SearchSourceRegistry registry;
    private final ShortcutRepository shortcutRepository;
    private final SuggestionViewFactory viewFactory;
    private final List<SearchSuggestions> pending = new ArrayList<>();
    private final SearchState searchState = new SearchState();
    private int productViewHeight;
    private boolean loading;
    private boolean searching;

    private SearchConfig(Context context) {
        this.context = context;
        this.registry = new SearchSourceRegistry(context, new SearchSourceKeys(context));
        this.registry.update();
        this.shortcutRepository = ShortcutRepository.create(context, Executors.newSingleThreadExecutor());
        this.viewFactory = new SuggestionViewFactory(context);
        this.productViewHeight = context.getResources().getDimensionPixelSize(DimensionIds.mixed_results_product_view_height);
    }

    public static synchronized SearchConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SearchConfig(context.getApplicationContext());
        }
        return instance;
    }

    public static SearchConfig from(Context context) {
        return getInstance(context);
    }

    public static SearchConfig get(Context context) {
        return getInstance(context);
    }

    /** The state of the search screen, or null before the search was first set up. */
    static synchronized SearchConfig peek() {
        return instance;
    }

    /** The query with the first place where the user's text stands in it set in bold. */
    public static CharSequence formatSuggestion(String userQuery, String query) {
        if (query == null || TextUtils.isEmpty(userQuery)) {
            return query;
        }
        int start = query.toLowerCase(Locale.getDefault()).indexOf(userQuery.toLowerCase(Locale.getDefault()));
        if (start < 0) {
            return query;
        }
        SpannableString text = new SpannableString(query);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, start + userQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public SearchSourceRegistry getCorpusRegistry() {
        return registry;
    }

    public ShortcutRepository getShortcutRepository() {
        return shortcutRepository;
    }

    public SuggestionViewFactory getSearchDataSource() {
        return viewFactory;
    }

    public SearchSettingsController createSettingsController(Activity activity) {
        return new SearchSourcesPreferenceBinder(registry, activity);
    }

    /** Promotes the rows of the named source. */
    public SuggestionPromoter getPromotion(String sourceName) {
        return new ShortcutSuggestionAppender(sourceName);
    }

    /** Promotes the search history's rows that the suggestion set holds: the search screen's recent searches. */
    public SuggestionPromoter getPromoter() {
        return (suggestions, limit, collector) -> {
            ShortcutResult history = suggestions.getShortcuts();
            for (int i = 0; history != null && i < history.getCount() && collector.getCount() < limit; i++) {
                collector.add(new CursorSearchResult(history, i));
            }
        };
    }

    /** A suggestion set for the query over the sources, pending until it is cancelled. */
    public SearchSuggestions createSuggestions(String query, List<SearchSource> sources) {
        SearchSuggestions suggestions = new SearchSuggestions(query, sources, 0);
        synchronized (pending) {
            pending.add(suggestions);
        }
        return suggestions;
    }

    /** Disposes of every suggestion set started so far. */
    public void cancelPendingQueries() {
        List<SearchSuggestions> started;
        synchronized (pending) {
            started = new ArrayList<>(pending);
            pending.clear();
        }
        for (SearchSuggestions suggestions : started) {
            suggestions.dispose();
        }
    }

    /** Cancels the pending queries and reads the sources again. */
    public void reset() {
        cancelPendingQueries();
        registry.update();
    }

    public boolean isLibraryLayoutEnabled() {
        return true;
    }

    public int getItemHeight() {
        return context.getResources().getDimensionPixelSize(DimensionIds.suggestion_view_height);
    }

    public int getSuggestionThumbHeight() {
        return productViewHeight;
    }

    public int getProductViewHeight() {
        return productViewHeight;
    }

    public void setProductViewHeight(int height) {
        productViewHeight = height;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public SearchState getSearchState() {
        return searchState;
    }

    /** The search screen's state: the source whose page started the search. */
    public static class SearchState {
        private String sourceName;

        public String getSourceName() {
            return sourceName;
        }

        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }
    }
}
