/*
 * Click listener that keeps a fragment, a details flag, a product and two strings, and on each
 * click passes them, together with the clicked view, to LookupWordDetailFragment.onOpenClick.
 */
package ui;

import android.view.View;

import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.dictionarylookup.LookupWordDetailFragment;

public final class ProductClickListener implements android.view.View.OnClickListener {
    public final LookupWordDetailFragment activity;
    public final boolean showDetails;
    public final ProductModel product;
    public final String name;
    public final String detail;

    public ProductClickListener(LookupWordDetailFragment fragment, boolean showDetails, ProductModel product, String name, String detail) {
        activity = fragment;
        this.showDetails = showDetails;
        this.product = product;
        this.name = name;
        this.detail = detail;
    }

    @Override
    public final void onClick(View view) {
        LookupWordDetailFragment.onOpenClick(activity, showDetails, product, name, detail, view);
    }
}
