/*
 * Adapts product records to the BookStore interface, building Book objects from raw bytes, from a
 * dictionary cursor, or from a lookup by ean, with the stored Context giving access to the content
 * resolver.
 */
package app.annotations;

import nook.data.Book;
import nook.data.BookStore;

import android.content.Context;
import android.database.Cursor;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductFactoryImpl implements BookStore {

	private Context context;

	public ProductFactoryImpl(Context context) {
		this.context = context;
	}

	@Override
	public Book findByHash(byte[] hash) {
		return ParcelableProduct.fromBytes(hash);
	}

	@Override
	public List<Book> getAllBooks() {
		// Only rentable products are kept. Any exception stops the scan and is logged, and the
		// products collected up to that point are returned. The cursor is closed either way.
		Cursor cursor = DictionaryLookupStorage.queryDictionaryCursor(context.getContentResolver());
		List<Book> products = new ArrayList<Book>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ProductModel product = ProductUtils.productFromCursor(cursor);
					if (product != null) {
						if (product.isRentable()) {
							products.add((Book) ProductUtils.toParcelable(product));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d("ProductFactoryImpl", "createDictionaryProducts(): " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return products;
	}

	@Override
	public Book findByEan(String delegateID) {
		ProductModel pm = ProductUtils.getProductByEan(context, delegateID);
		if (pm != null) {
			// The parcelable is built before activate is called on the model. An unknown ean
			// returns null.
			ParcelableProduct result = ParcelableProduct.fromProduct(pm);
			pm.activate();
			return result;
		}
		return null;
	}
}
