package com.lorvoro.lib.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The results of a query, one group per search source, every group open.
 */
public class ClusteredSuggestionsView extends ExpandableListView {

    public ClusteredSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the given suggestions; null shows none. */
    public void setSuggestionsAdapter(SuggestionsProvider<ExpandableListAdapter> suggestions) {
        setAdapter(suggestions == null ? null : suggestions.getAdapter());
    }

    /** Opens every group after the suggestions changed. */
    public void onDataChanged() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }
}
