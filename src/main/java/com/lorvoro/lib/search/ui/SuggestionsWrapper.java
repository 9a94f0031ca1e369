package com.lorvoro.lib.search.ui;

import android.view.View;

import com.lorvoro.lib.search.SearchResult;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.search.SuggestionPromoter;

/**
 * Hands a results screen's suggestions adapter on as a SuggestionsProvider, and lets the screen
 * empty it (clearSuggestions) or close it for good (release).
 */
public class SuggestionsWrapper<A> implements SuggestionsProvider<A> {
    private final SuggestionsAdapter<A> adapter;

    public SuggestionsWrapper(SuggestionsAdapter<A> adapter) {
        this.adapter = adapter;
    }

    /** Releases the current suggestions; the adapter takes new ones. */
    public void clearSuggestions() {
        adapter.setSuggestions(null);
    }

    /** Releases the current suggestions and refuses any later ones. */
    public void release() {
        adapter.close();
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        adapter.setOnFocusChangeListener(listener);
    }

    @Override
    public SearchSuggestions getSuggestions() {
        return adapter.getSuggestions();
    }

    @Override
    public void setSuggestions(SearchSuggestions suggestions) {
        adapter.setSuggestions(suggestions);
    }

    @Override
    public void setMaxPromoted(int maxPromoted) {
        adapter.setMaxPromoted(maxPromoted);
    }

    @Override
    public void setPromotion(SuggestionPromoter promotion) {
        adapter.setPromotion(promotion);
    }

    @Override
    public void setDecorator(SuggestionsDecorator decorator) {
        adapter.setDecorator(decorator);
    }

    @Override
    public A getAdapter() {
        return adapter.getAdapter();
    }

    @Override
    public SearchResult getSuggestion(long id) {
        return adapter.getSuggestion(id);
    }
}
