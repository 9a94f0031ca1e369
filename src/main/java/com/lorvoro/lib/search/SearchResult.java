/*
 * Accessors for one search hit; ShortcutResult answers the product, source and intent with null.
 */
package com.lorvoro.lib.search;

import android.content.Intent;

import com.bn.nook.model.product.ProductCursor;

public interface SearchResult {
    String getQuery();

    String getDisplayName();

    ProductCursor getProduct();

    SearchSource getSource();

    String getDataUri();

    Intent getIntent();

    String getSuggestionTitle();
}
