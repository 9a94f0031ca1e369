/*
 * Gives access to the selected suggestion's id and the provider that supplies suggestions.
 */
package com.lorvoro.lib.search.ui;

public interface SuggestionsHost<A>
{

    public abstract long getSelectedItemId();

    public abstract SuggestionsProvider<A> getSuggestionsAdapter();
}
