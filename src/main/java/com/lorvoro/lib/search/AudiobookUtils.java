package com.lorvoro.lib.search;

import android.content.Intent;

import com.bn.nook.model.product.ProductCursor;

/**
 * A search result that answers from another result, which getResult hands out each time it is
 * asked (CursorSearchResult moves a shared cursor onto its row first).
 */
public abstract class AudiobookUtils implements SearchResult {
    protected abstract SearchResult getResult();

    @Override
    public String getQuery() {
        return getResult().getQuery();
    }

    @Override
    public String getDisplayName() {
        return getResult().getDisplayName();
    }

    @Override
    public ProductCursor getProduct() {
        return getResult().getProduct();
    }

    @Override
    public SearchSource getSource() {
        return getResult().getSource();
    }

    @Override
    public String getDataUri() {
        return getResult().getDataUri();
    }

    @Override
    public Intent getIntent() {
        return getResult().getIntent();
    }

    @Override
    public String getSuggestionTitle() {
        return getResult().getSuggestionTitle();
    }
}
