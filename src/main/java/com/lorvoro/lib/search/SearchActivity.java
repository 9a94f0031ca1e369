package com.lorvoro.lib.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import app.cursor.SearchParams;
import app.resources4.IntegerRes;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.search.ui.SearchActivityView;
import com.lorvoro.lib.search.ui.SuggestionsProvider;

import java.util.Collections;

/**
 * The search screen: the query box of its search bar, and the suggestions of the search sources
 * below it (SearchActivityView), asked for again as the query changes. A query opens the shop's
 * results; a suggestion opens its own page. The page that started the search is kept as the search
 * state's source, from the intent's qsb.corpus data (package/class of that page).
 */
public class SearchActivity extends ComponentActivity {
    private static final String TAG = "QSB.SearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getData() != null && "qsb.corpus".equals(intent.getData().getScheme())) {
            SearchConfig.getInstance(this).getSearchState().setSourceName(intent.getData().getHost() + intent.getData().getPath());
        }
        setContentView(com.bn.nook.app.R.layout.search_activity);
        // Inflated once the search bar is on the screen: the view finds its query box there.
        ViewGroup content = (ViewGroup) getSearchBarView().getParent();
        SearchActivityView searchView = (SearchActivityView) getLayoutInflater().inflate(com.bn.nook.app.R.layout.search_activity_view, content, false);
        content.addView(searchView);
        searchView.setupQueryResultAdapter();
        searchView.updateSuggestions();
        searchView.setMaxPromotedSuggestions(getResources().getInteger(IntegerRes.max_promoted_suggestions));
        searchView.setSearchFromType(intent.getIntExtra("search_from_type", 0));
        searchView.setQuery(intent.getStringExtra("editable_query_string"));
        searchView.setQueryListener(() -> showSuggestions(searchView));
        showSuggestions(searchView);
    }

    /**
     * Asks the enabled search sources for the view's query; the view shows their results. An empty
     * query asks no source but the search history, which the view lists as its recent searches.
     */
    private void showSuggestions(SearchActivityView searchView) {
        SearchConfig config = SearchConfig.getInstance(this);
        boolean empty = searchView.isQueryEmpty();
        SearchSuggestions suggestions = config.createSuggestions(searchView.getQuery(),
                empty ? Collections.emptyList() : config.getCorpusRegistry().getEnabledSources());
        suggestions.start();
        if (empty) {
            config.getShortcutRepository().getShortcuts(suggestions::setShortcuts);
        }
        searchView.setSuggestions(suggestions);
        suggestions.release();
    }

    /** Forgets the page that started the last search. */
    public static void clearSearchState() {
        SearchConfig config = SearchConfig.peek();
        if (config != null) {
            config.getSearchState().setSourceName(null);
        }
    }

    public View getSearchBarView() {
        return findViewById(ViewIds.search_bar);
    }

    /** Searching from the wishlist (search_from_type 2) searches the wishlist. */
    public boolean isWishlistMode() {
        return getIntent().getIntExtra("search_from_type", 0) == 2;
    }

    /** Records the query in the search history and opens the shop's results for it. */
    public void submitQuery(String query) {
        SearchConfig.getInstance(this).getShortcutRepository().recordQuery(query);
        SearchParams params = new SearchParams(SearchParams.SearchType.Search).setKeyword(query);
        CommonLaunchUtils.startSearchResultsFrom(this, params, getIntent().getIntExtra("search_from_type", -1));
        finish();
    }

    /** Opens the suggestion with the given id, and records it in the search history. */
    public void launchSuggestion(SuggestionsProvider<?> suggestions, long id) {
        SearchResult result = suggestions.getSuggestion(id);
        if (result == null || result.getIntent() == null) {
            Log.w(TAG, "launchSuggestion: nothing to open for " + id);
            return;
        }
        // A row with no page of its own (a recent search), or that asks for the shop's results (the
        // query's row), searches for its word: the results read it from the search's own extras.
        if (result.getDataUri() == null || "com.lorvoro.lib.shop.action.show.results".equals(result.getIntent().getAction())) {
            submitQuery(result.getQuery());
            return;
        }
        Intent intent = result.getIntent();
        if (result.getSource() != null) {
            SearchConfig.getInstance(this).getShortcutRepository().recordResultClick(this, result);
        }
        startActivity(intent);
        finish();
    }

    /** The suggestions changed: the menu shows the new state. */
    public void onSuggestionsUpdated() {
        invalidateOptionsMenu();
    }
}
