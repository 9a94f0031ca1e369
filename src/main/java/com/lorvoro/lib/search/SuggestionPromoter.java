package com.lorvoro.lib.search;

/**
 * Picks results of a suggestions set to show first: appends them to the collector until it holds
 * limit results.
 */
public interface SuggestionPromoter {
    void appendTo(SearchSuggestions promotedSuggestions, int limit, SuggestionCollector suggestions);
}
