/*
 * Stores recent library search queries for search suggestions, set up in the constructor with the
 * authority and mode shown.
 */
package com.lorvoro.lib.library.search;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionsProvider extends SearchRecentSuggestionsProvider {
    public SuggestionsProvider() {
        this.setupSuggestions("com.lorvoro.lib.providers.library.suggestions", 3);
    }
}
