/*
 * Presents each stored shortcut row as a search result whose query and display name are both the
 * saved string, while its product, source and intent are null.
 */
package com.lorvoro.lib.search;

import android.content.Intent;
import android.database.Cursor;

import com.bn.nook.model.product.ProductCursor;

public class ShortcutResult extends CurlTexture {
    public ShortcutResult(String query, Cursor cursor) {
        super(query, cursor);
    }

    @Override
    public String getQuery() {
        // Reads shortcut_id from the current row of the wrapped cursor.
        return getColumnString(ShortcutRepository.ShortcutColumn.shortcut_id.name());
    }

    @Override
    public String getDisplayName() {
        return getColumnString(ShortcutRepository.ShortcutColumn.shortcut_id.name());
    }

    @Override
    public ProductCursor getProduct() {
        return null;
    }

    @Override
    public SearchSource getSource() {
        return null;
    }

    @Override
    public Intent getIntent() {
        return null;
    }
}
