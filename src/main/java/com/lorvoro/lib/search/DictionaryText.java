/*
 * Wraps an Android searchable activity as a SearchSource. The constructor looks up the activity's
 * info once. createResults queries the content provider named by the SearchableInfo and wraps the
 * cursor in Results, and each row builds an Intent back to that activity. Label, icon and hint are
 * read through the package manager from the activity's own package.
 */
package com.lorvoro.lib.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bn.nook.model.product.ProductCursor;

import java.util.Map;

/**
 * A search source made from a searchable activity: its results are the rows of the suggestion
 * provider that the activity's searchable info names, and each result opens that activity.
 */
public class DictionaryText extends SearchSource {
    private final SearchableInfo searchable;
    private final ActivityInfo activity;

    public DictionaryText(Context context, SearchableInfo searchable) throws PackageManager.NameNotFoundException {
        super(context);
        this.searchable = searchable;
        // This throws NameNotFoundException when the search activity is not installed, so no
        // source is built for it.
        this.activity = context.getPackageManager().getActivityInfo(searchable.getSearchActivity(), 0);
    }

    @Override
    public SearchResultCursor createResults(String query, Map<String, String> queryArgs, int limit) {
        String authority = searchable.getSuggestAuthority();
        // Without a suggest authority there is no provider to ask. Callers get null rather than an
        // empty cursor and must handle it.
        if (authority == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);
        if (searchable.getSuggestPath() != null) {
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        // queryArgs is iterated directly, so it must not be null. An empty map adds nothing.
        for (Map.Entry<String, String> arg : queryArgs.entrySet()) {
            uri.appendQueryParameter(arg.getKey(), arg.getValue());
        }
        // A limit of zero or below adds no limit parameter, which leaves the row count to the
        // provider.
        if (limit > 0) {
            uri.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(limit));
        }
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        // With a suggest selection, the query is the single selection argument. Without one, it
        // becomes the last path segment, encoded by appendPath.
        if (selection != null) {
            selectionArgs = new String[]{query};
        } else {
            uri.appendPath(query);
        }
        Cursor cursor = getContext().getContentResolver().query(uri.build(), null, selection, selectionArgs, null);
        // A null cursor from the resolver yields null results.
        return cursor == null ? null : new Results(query, cursor);
    }

    @Override
    public String getSearchUri() {
        // Only the scheme and authority are returned; the suggest path is not included.
        return searchable.getSuggestAuthority() == null ? null
                : ContentResolver.SCHEME_CONTENT + "://" + searchable.getSuggestAuthority();
    }

    @Override
    public String getAction() {
        return searchable.getSuggestIntentAction() != null ? searchable.getSuggestIntentAction() : Intent.ACTION_SEARCH;
    }

    @Override
    public ComponentName getComponentName() {
        return searchable.getSearchActivity();
    }

    @Override
    public CharSequence getLabel() {
        return activity.loadLabel(getContext().getPackageManager());
    }

    @Override
    public String getName() {
        return getComponentName().flattenToString();
    }

    @Override
    public CharSequence getHint() {
        // A hint id of 0 means no hint was set. The text is read from the activity's package
        // resources, not from this app's.
        return searchable.getHintId() == 0 ? null : getContext().getPackageManager()
                .getText(activity.packageName, searchable.getHintId(), activity.applicationInfo);
    }

    @Override
    public Drawable getIcon() {
        return activity.loadIcon(getContext().getPackageManager());
    }

    @Override
    public boolean isWebSearch() {
        return Intent.ACTION_WEB_SEARCH.equals(getAction());
    }

    /**
     * The provider's rows, read through the suggestion columns of SearchManager; a library search
     * answers product rows, read by their title, authors and EAN, and handed on whole as the
     * results' products (the results screens' grids, the search screen's covers).
     */
    private class Results extends CurlTexture {
        private final ProductCursor product;

        Results(String query, Cursor cursor) {
            super(query, cursor);
            // The ProductCursor is built once, over the same cursor and all of its column names.
            // getProduct hands out this one object whichever row is current.
            this.product = new ProductCursor(cursor, cursor.getColumnNames());
        }

        @Override
        public String getQuery() {
            // Rows without a query column, such as product rows, use their display name as the
            // query.
            String query = getColumnString(SearchManager.SUGGEST_COLUMN_QUERY);
            return query != null ? query : getDisplayName();
        }

        @Override
        public String getDisplayName() {
            return getColumnString(SearchManager.SUGGEST_COLUMN_TEXT_1, "title");
        }

        @Override
        public String getSuggestionTitle() {
            return getColumnString(SearchManager.SUGGEST_COLUMN_TEXT_2, "authors");
        }

        @Override
        public String getDataUri() {
            return getColumnString(SearchManager.SUGGEST_COLUMN_INTENT_DATA, "ean");
        }

        /** A suggestion column, or on a product row the product's own column. */
        private String getColumnString(String suggestionColumn, String productColumn) {
            // The suggestion column wins, and the product column is read only when that value is
            // null. A row with no text_1 value and title X displays X.
            String value = getColumnString(suggestionColumn);
            return value != null ? value : getColumnString(productColumn);
        }

        @Override
        public ProductCursor getProduct() {
            return product;
        }

        @Override
        public SearchSource getSource() {
            return DictionaryText.this;
        }

        /** Opens the searchable activity with the row's action, data and query. */
        @Override
        public Intent getIntent() {
            // A row's own intent action overrides the source's action.
            String action = getColumnString(SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
            Intent intent = new Intent(action != null ? action : getAction());
            intent.setComponent(getComponentName());
            String data = getDataUri();
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            // The query is always added. The extra data is added only when the row has some.
            intent.putExtra(SearchManager.QUERY, getQuery());
            String extra = getColumnString(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA);
            if (extra != null) {
                intent.putExtra(SearchManager.EXTRA_DATA_KEY, extra);
            }
            return intent;
        }
    }
}
