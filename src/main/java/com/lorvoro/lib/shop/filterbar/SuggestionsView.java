/*
 * Wraps a RecyclerView that shows search suggestions, forwarding adapter, layout manager, nested
 * scrolling and visibility calls to it and routing a suggestions provider to the matching recycler
 * view subclass.
 */
package com.lorvoro.lib.shop.filterbar;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.search.ui.SuggestionsProvider;

public class SuggestionsView {

    private RecyclerView recyclerView;

    public SuggestionsView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.recyclerView.setLayoutManager(layoutManager);
    }

    public void setNestedScrollingEnabled(boolean state) {
        this.recyclerView.setNestedScrollingEnabled(state);
    }

    /**
     * The provider goes to EpdSuggestionsRecyclerView when the view is one; otherwise the view is
     * cast to SuggestionsRecyclerView, so any other RecyclerView type fails that cast.
     */
    public void setSuggestionsAdapter(SuggestionsProvider<RecyclerView.Adapter<?>> suggestionsProvider) {
        Log.d("SuggestionsView", "suggestions mRecyclerView = " +
                this.recyclerView);
        if (this.recyclerView instanceof EpdSuggestionsRecyclerView) {
            ((EpdSuggestionsRecyclerView) this.recyclerView).setSuggestionsAdapter(suggestionsProvider);
        } else {
            ((SuggestionsRecyclerView) this.recyclerView).setSuggestionsAdapter(suggestionsProvider);
        }
    }

    public void setVisibility(int visibility) {
        this.recyclerView.setVisibility(visibility);
    }
}
