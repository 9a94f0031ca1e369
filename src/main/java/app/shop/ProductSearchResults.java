/*
 * Feeds search suggestions into a ProductGridAdapter that it owns and hands out through
 * getAdapter, so the RecyclerView shows products rather than plain suggestion rows. When
 * suggestions arrive, the cursor's products are pushed into the grid adapter, and an empty or null
 * cursor clears it. The constructors differ only in view type, alwaysOpen and an optional item
 * limit.
 */
package app.shop;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.app.NookApplication;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.search.CursorSearchResult;
import com.lorvoro.lib.search.ui.SuggestionViewFactory;
import com.lorvoro.lib.search.ui.SuggestionsAdapter;
import com.lorvoro.productview.ProductView2;

public class ProductSearchResults extends SuggestionsAdapter<RecyclerView.Adapter<?>> {

    private ProductGridAdapter gridAdapter;

    public ProductSearchResults(Context context, SuggestionViewFactory factory,
                                ProductGridAdapter.ProductActionListener listener) {
        super(factory);

        // The grid layout is used with alwaysOpen left false.
        this.gridAdapter = new ProductGridAdapter(NookApplication.getContext(),
                null,
                LibraryViewType.GRID,
                false, listener);

    }

    public ProductSearchResults(Context context, SuggestionViewFactory factory,
                                LibraryViewType viewType,
                                ProductGridAdapter.ProductActionListener listener) {
        super(factory);

        // This constructor always passes alwaysOpen as true.
        this.gridAdapter = new ProductGridAdapter(NookApplication.getContext(),
                null,
                true, viewType,
                false, listener);

    }


    public ProductSearchResults(Context context, SuggestionViewFactory factory,
                                boolean alwaysOpen,
                                LibraryViewType viewType, int limit,
                                ProductGridAdapter.ProductActionListener listener) {
        super(factory);

        this.gridAdapter = new ProductGridAdapter(NookApplication.getContext(),
                null,
                alwaysOpen, viewType,
                false, listener);
        // Caps the items shown; zero means no cap.
        this.gridAdapter.setLimit(limit);
    }

    @Override
    public CursorSearchResult getSuggestion(long id) {
        // The id is narrowed to int and used as the cursor row.
        return new CursorSearchResult(getCursor(), (int) id);
    }

    @Override
    public void onSuggestionsAvailable() {
         // A null or empty cursor resets the grid with null and returns early.
         if (getCursor() == null || getCursor().getCount() == 0) {
            gridAdapter.setProducts(null);
            return;
        }

        gridAdapter.setProducts(getCursor().getProduct());
    }

    @Override
    public void onSuggestionsUnavailable() {

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return gridAdapter;
    }

    @Override
    public void setLibraryFirst(boolean libraryFirst) {
        // NO-OP
    }

    public void setCoverSize(ProductView2.SizeMode sizeMode, int size) {
        gridAdapter.setFocusPosition(ProductView2.SizeMode.FIX_WIDTH_FIT_COVER, size);
    }

}
