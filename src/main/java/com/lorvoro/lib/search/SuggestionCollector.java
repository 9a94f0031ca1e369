package com.lorvoro.lib.search;

/** The results a SuggestionPromoter has picked so far. */
public interface SuggestionCollector {
    int getCount();

    void add(SearchResult result);
}
