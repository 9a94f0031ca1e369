/*
 * A LinearListView that hosts a SuggestionsProvider by showing the provider's ListAdapter. It
 * keeps the provider so callers can read it back later.
 */
package com.lorvoro.lib.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.bn.nook.widget.LinearListView;

public class SuggestionsLinearView extends LinearListView
    implements SuggestionsHost<ListAdapter>
{

    public SuggestionsLinearView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        setOrientation(1);
    }

    public long getSelectedItemId()
    {
        // Reports 0 in every state, because this view keeps no selected item.
        return 0L;
    }

    public SuggestionsProvider<ListAdapter> getSuggestionsAdapter()
    {
        return suggestionsAdapter;
    }

    public void setSuggestionsAdapter(SuggestionsProvider<ListAdapter> adapter)
    {
        // A null provider also clears the displayed adapter.
        super.setAdapter(adapter != null ? adapter.getAdapter() : null);
        suggestionsAdapter = adapter;
    }

    private SuggestionsProvider suggestionsAdapter;
}
