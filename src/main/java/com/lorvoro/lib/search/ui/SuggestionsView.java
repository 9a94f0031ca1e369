/*
 * An EpdListView that hosts a SuggestionsProvider by showing the provider's ListAdapter. Scrolling
 * is turned on or off once, at construction, from an application feature check.
 */
package com.lorvoro.lib.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.bn.nook.app.NookApplication;
import com.lorvoro.lib.epdcommon.view.EpdListView;

public class SuggestionsView extends EpdListView
    implements SuggestionsHost<ListAdapter>
{

    public SuggestionsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setNoScroll(NookApplication.hasFeature(22));
    }

    public SuggestionsProvider<ListAdapter> getSuggestionsAdapter()
    {
        return suggestionsAdapter;
    }

    public void onFinishInflate()
    {
        super.onFinishInflate();
        // Rows may take focus, so focus listeners that the adapter sets on each row can fire.
        setItemsCanFocus(true);
    }

    public void setSuggestionsAdapter(SuggestionsProvider<ListAdapter> adapter)
    {
        // A null provider clears the displayed adapter; the provider is kept for
        // getSuggestionsAdapter.
        super.setAdapter(adapter != null ? adapter.getAdapter() : null);
        suggestionsAdapter = adapter;
    }

    private SuggestionsProvider suggestionsAdapter;
}
