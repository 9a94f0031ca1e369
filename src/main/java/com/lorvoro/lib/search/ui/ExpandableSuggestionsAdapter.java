/*
 * Exposes suggestions as an ExpandableListAdapter. A SuggestionAdapter, built with the same view
 * factory, receives the current suggestions and cursor each time the base class reports a change.
 * It then tells its observers to refresh or to invalidate.
 */
package com.lorvoro.lib.search.ui;

import android.content.Context;
import android.widget.ExpandableListAdapter;

import com.lorvoro.lib.search.SearchResult;

public class ExpandableSuggestionsAdapter extends SuggestionsAdapter<ExpandableListAdapter>
{

    public ExpandableSuggestionsAdapter(SuggestionViewFactory viewFactory, Context context, boolean libraryFirst)
    {
        super(viewFactory);
        // The focus listener value is passed now, at construction; setting a listener on this
        // object later does not reach the inner adapter.
        expandableAdapter = new SuggestionAdapter(context, viewFactory, focusChangeListener);
        expandableAdapter.setIndented(libraryFirst);
    }

    public SearchResult getSuggestion(long id)
    {
        // The id is resolved by the inner adapter as a combined group and child id.
        return expandableAdapter.getChildForCombinedId(id);
    }

    public boolean hasStableIds()
    {
        return true;
    }

    public void onSuggestionsAvailable()
    {
        expandableAdapter.update(getSuggestions(), getCursor());
        expandableAdapter.notifyDataSetChanged();
    }

    public void onSuggestionsUnavailable()
    {
        expandableAdapter.update(getSuggestions(), getCursor());
        expandableAdapter.notifyDataSetInvalidated();
    }

    public ExpandableListAdapter getAdapter()
    {
        return expandableAdapter;
    }

    public void setGroupPosition(int position)
    {
        // The position value is passed on as the inner adapter's child limit.
        expandableAdapter.setChildLimit(position);
    }

    public void setLibraryFirst(boolean libraryFirst)
    {
        expandableAdapter.setIndented(libraryFirst);
    }

    private final SuggestionAdapter expandableAdapter;
}
