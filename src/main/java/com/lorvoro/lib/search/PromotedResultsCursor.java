/*
 * Collects results through add, then reads them back as a cursor. The position indexes the list,
 * and every row getter forwards to the result at that position.
 */
package com.lorvoro.lib.search;

import android.content.Intent;

import com.bn.nook.model.product.ProductCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The results a SuggestionPromoter picked from a suggestions set, as one cursor over them. Every
 * row answers with the query it was picked for as its suggestion extra.
 */
public class PromotedResultsCursor implements SearchResultCursor, SuggestionCollector {
    private final String query;
    private final List<SearchResult> results = new ArrayList<>();
    /**
     * The position starts at 0, not -1, so the getters read the first result before any move.
     * moveTo stores any value unchecked.
     */
    private int position;

    public PromotedResultsCursor(String query) {
        this.query = query;
    }

    @Override
    public void add(SearchResult result) {
        results.add(result);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public void moveTo(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean moveToNext() {
        // With 3 results and the position at 2, this returns false and the position stays at 2. An
        // empty list also returns false.
        if (position + 1 >= results.size()) {
            return false;
        }
        position++;
        return true;
    }

    @Override
    public String getSuggestionExtra() {
        return query;
    }

    @Override
    public void close() {
        // Closing empties the list, so any later getter has no row to read.
        results.clear();
    }

    private SearchResult current() {
        // A position outside the list makes List.get throw IndexOutOfBoundsException.
        return results.get(position);
    }

    @Override
    public String getQuery() {
        return current().getQuery();
    }

    @Override
    public String getDisplayName() {
        return current().getDisplayName();
    }

    @Override
    public ProductCursor getProduct() {
        return current().getProduct();
    }

    @Override
    public SearchSource getSource() {
        return current().getSource();
    }

    @Override
    public String getDataUri() {
        return current().getDataUri();
    }

    @Override
    public Intent getIntent() {
        return current().getIntent();
    }

    @Override
    public String getSuggestionTitle() {
        return current().getSuggestionTitle();
    }
}
