/*
 * Declares the callbacks that a product touch listener forwards user gestures to. Each takes the
 * product under the gesture, and implementations decide how to open, preview, queue or show
 * options for it.
 */
package app.library.recent;

import com.bn.nook.model.product.ProductModel;

public interface ProductActionHandler {
    void openProduct(ProductModel product);
    void showInfo(ProductModel product);
    void previewProduct(ProductModel product);
    void openBook(ProductModel product);
    void openProductTitled(ProductModel product, String title, boolean startDownloadImmediately);
    void promptDownloadAction(ProductModel product);
    void openProductOptions(ProductModel product, String lenders, boolean remove, boolean showLendAll);
    void queueProduct(ProductModel product);
}
