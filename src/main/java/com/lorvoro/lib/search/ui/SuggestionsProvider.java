/*
 * Contract that suggestion hosts use to drive an adapter. They pass in suggestions, a promoter, a
 * promoted limit, a decorator and a focus listener. They get back the list adapter of type A, and
 * single results looked up by id.
 */
package com.lorvoro.lib.search.ui;

import com.lorvoro.lib.search.SearchResult;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.search.SuggestionPromoter;

public interface SuggestionsProvider<A>
{

    public abstract void setOnFocusChangeListener(android.view.View.OnFocusChangeListener onfocuschangelistener);

    public abstract SearchSuggestions getSuggestions();

    public abstract void setSuggestions(SearchSuggestions searchsuggestions);

    public abstract void setMaxPromoted(int i);

    public abstract void setPromotion(SuggestionPromoter suggestionpromoter);

    public abstract void setDecorator(SuggestionsDecorator suggestionsdecorator);

    public abstract A getAdapter();

    public abstract SearchResult getSuggestion(long l);
}
