/*
 * Extends ProductCursor with an optional lookup from product key to ProductModel. Both
 * setProductMap and close clear the previously held map in place. Because the map is stored by
 * reference, this also empties the caller's own map object. getProduct returns null when no map is
 * set or the key is absent.
 */
package app.product.cursor;

import android.database.Cursor;

import com.bn.nook.model.product.ProductModel;

import java.util.HashMap;

public class ProductMapCursor extends com.bn.nook.model.product.ProductCursor {
	private HashMap productsByKey; // <String (productKey),ProductModel>

    public ProductMapCursor(Cursor cursor, String[] st) {
        super(cursor, st);
    }

    private void clearProducts() {
        if (this.productsByKey != null) {
            this.productsByKey.clear();
            this.productsByKey = null;
        }
    }
    
    @Override
    public void close() {
        super.close();
        clearProducts();
    }

    public ProductModel getProduct(String key) {
        if (this.productsByKey == null) return null;
        return (ProductModel)this.productsByKey.get(key);
    }

    public void setProductMap(HashMap<String, ProductModel> map) {
        clearProducts();
        this.productsByKey = map;
    }
}
