/*
 * A RecyclerView that serves as the suggestions host: it keeps the suggestions provider and
 * displays that provider's adapter.
 */
package com.lorvoro.lib.shop.filterbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvoro.lib.search.ui.SuggestionsHost;
import com.lorvoro.lib.search.ui.SuggestionsProvider;

public class SuggestionsRecyclerView extends RecyclerView implements
        SuggestionsHost<RecyclerView.Adapter<?>> {
    private SuggestionsProvider suggestionsProvider;

    public SuggestionsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No selection is tracked, so the id is always 0.
     */
    @Override
    public long getSelectedItemId() {
        return 0;
    }

    @Override
    public SuggestionsProvider<RecyclerView.Adapter<?>> getSuggestionsAdapter() {
        return suggestionsProvider;
    }

    /**
     * A null provider clears the adapter; otherwise the provider's adapter is shown before the
     * provider is stored.
     */
    public void setSuggestionsAdapter(SuggestionsProvider<RecyclerView.Adapter<?>> suggestionsAdapter) {
        super.setAdapter(suggestionsAdapter == null ? null : suggestionsAdapter.getAdapter());
        this.suggestionsProvider = suggestionsAdapter;
    }
}
