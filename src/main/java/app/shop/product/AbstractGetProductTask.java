/*
 * Loads a product model by EAN on a background thread, starting from a cached ProductResult when
 * one is given, then trying a store lookup, a lookup by EAN and a database query in turn.
 * Depending on the product, it then fills an alternate model, swaps in a part or a playable
 * counterpart, or collects related products sorted by part count. Each model dropped along the way
 * gets activate() called on it, and ProductResult.release and onCancelled do the same for results
 * that are not handed on. doInBackground sets fromFallback and cacheTime, and hasProduct and
 * getCacheTime read them back, so those reads reflect the last run that finished.
 */
package app.shop.product;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import debug.DebugConfig;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class AbstractGetProductTask extends
        AsyncTask<Void, Void, AbstractGetProductTask.ProductResult> {

    protected final Context context;
    /**
     * Prior result to reuse; when null, everything is looked up from ean.
     */
    private final ProductResult cachedResult;
    private final BnCloudRequestClient cloudSession;
    private final String ean;
    /**
     * Set only when the store lookup fails and getProductByEan gives a rentable model; it also
     * keeps the TV show branch from running, and hasProduct returns it.
     */
    private boolean fromFallback;
    /**
     * Volatile because doInBackground writes it on the background thread and getCacheTime may read
     * it from another thread.
     */
    private volatile long cacheTime;

    public AbstractGetProductTask(Context context,
                                  BnCloudRequestClient cloudSession, String ean,
                                  ProductResult cachedResult) {
        this.context = context;
        this.cloudSession = cloudSession;
        this.ean = ean;
        this.cachedResult = cachedResult;
    }

    /**
     * Keeps the store product only if isRentable() holds; a non-rentable model is activated and
     * null is returned, so callers get null both for not found and for not rentable.
     */
    private ProductModel lookupProduct(final String ean) {
        Context context = this.context;
        BnCloudRequestClient cloudSession = this.cloudSession;

        ProductModel product;
        product = ProductUtils.getStoreProductWithObserver(context, ean,
                cloudSession, null);
        if (product != null && !product.isRentable()) {
            product.activate();
            product = null;
        }
        return product;
    }

    @Override
    protected final ProductResult doInBackground(Void... params) {
        if (DebugConfig.DEBUG) Log.d("AbstractGetProductTask", "instance = "
                + this + ", doInBackground+ ean=" + ean);

        ProductModel product;
        ProductModel alternate;
        List<ProductModel> related = null;

        if (cachedResult != null) {
            product = cachedResult.product;
            alternate = cachedResult.alternate;
        } else {
            product = null;
            alternate = null;
        }

        // Cleared before the lookup chain so it is true only when this run took the
        // getProductByEan branch.
        fromFallback = false;

        // A rentable cached product is reused after deactivate(); otherwise, given a non-empty
        // ean, lookupProduct, getProductByEan and getProductFromDatabase are tried in that order.
        if (product != null && product.isRentable()) {
            product.deactivate();
        } else if (!TextUtils.isEmpty(ean)) {
            product = lookupProduct(ean);
            if (product == null) {
                product = ProductUtils.getProductByEan(context, ean);
                if (product != null && product.isRentable()) {
                    fromFallback = true;
                } else {
                    // The non-rentable model from getProductByEan is activated before the database
                    // result replaces it, and that result is kept whether or not it is rentable.
                    if (product != null) {
                        product.activate();
                    }
                    product = ProductUtils.getProductFromDatabase(context, ean);
                }
            }
        }

        // The follow-up branches run only for a rentable product, and at most one applies, checked
        // as locally playable, then TV show, then playable audiobook.
        if (product != null && product.isRentable()) {
            if (product.isLocallyPlayable()) {
                if (alternate != null) {
                    // we already have the alternate
                    alternate.deactivate();
                } else {
                    // this loads the alternate
                    if (product.hasLocalEan()) {
                        alternate = lookupProduct(product.getDownloadEan());
                    } else {
                        // Without a local EAN the roles swap: the current product becomes the
                        // alternate and the main product is looked up by the alternate title, so
                        // product may be null after this.
                        String alternateTitle = product.getAlternateTitle();
                        alternate = product;
                        product = lookupProduct(alternateTitle);
                    }

                }
            } else if (product.isTvShow() && !fromFallback) {
                // With no sample available, the model named by getPartUrl is looked up and, if
                // found, replaces the current product, which is activated first.
                if (!product.isSampleAvailable()) {
                    String downloadEan = product.getPartUrl();
                    ProductModel part = null;
                    if (!TextUtils.isEmpty(downloadEan)) {
                        part = lookupProduct(downloadEan);
                    }
                    if (part != null) {
                        product.activate();
                        product = part;
                    }
                }
                // Checked again because product may now be the part loaded above.
                if (product.isSampleAvailable()) {
                    List<String> relatedEans = product.getRelatedEans();

                    if (relatedEans != null && !relatedEans.isEmpty()) {
                        related = new ArrayList<ProductModel>(relatedEans
                                .size());

                        // sort the list by part count
                        TreeMap<Long, ProductModel> sortedList = new TreeMap<Long, ProductModel>();

                        // Each related model is keyed by part count, so values come out in
                        // ascending order; two with the same part count collide and only the last
                        // one put is kept. The map holds the ParcelableProduct built by
                        // fromProduct, and the looked-up model is activated right after. If no
                        // lookup succeeds, related stays an empty list.
                        for (String relatedEan : relatedEans) {
                            ProductModel relatedProduct = lookupProduct(relatedEan);
                            if (relatedProduct != null) {
                                sortedList
                                        .put(Long.valueOf(relatedProduct.getPartCount()),
                                                ParcelableProduct
                                                        .fromProduct(relatedProduct));
                                relatedProduct.activate();
                            }
                        }

                        for (ProductModel p : sortedList.values()) {
                            related.add(p);
                        }
                    }
                }
            } else if (product.isAudiobook() && product.isPlayable()) {
                ProductModel other;
                // If the requested ean is this product's secondary EAN, the counterpart is looked
                // up by the alternate EAN, otherwise by the secondary EAN; a non-playable
                // counterpart replaces product, and a playable one is only activated.
                if (ean.equals(product.getSecondaryEan())) {
                    other = lookupProduct(product.getAlternateEan());
                } else {
                    other = lookupProduct(product.getSecondaryEan());
                }

                if (other != null && !other.isPlayable()) {
                    product.activate();
                    product = other;
                } else if (other != null) {
                    other.activate();
                }
            }

            // cacheTime changes only for a rentable product that is in the collection or
            // standalone; otherwise it keeps its earlier value, 0 on a new task.
            if (product != null && product.isRentable()
                    && (product.isInCollection() || product.isStandalone())) {
                cacheTime = product.getSize(context);
            }
        }

        // A cancelled run activates and drops product and alternate but still returns a result,
        // which onCancelled receives; related is left as it is.
        if (isCancelled()) {
            if (product != null) {
                product.activate();
                product = null;
            }
            if (alternate != null) {
                alternate.activate();
                alternate = null;
            }
        }

        if (DebugConfig.DEBUG) Log.d("AbstractGetProductTask", "instance = "
                + this + ", doInBackground- ean=" + ean);

        return new ProductResult(product, alternate, related, fromFallback,
                cacheTime);
    }

    public long getCacheTime() {
        return cacheTime;
    }

    /**
     * Runs on the calling thread: true when the ean's product is a rentable part whose parent,
     * found by getParentEan, is rentable too. For a product that is not a rentable part, or is
     * missing, it returns fromFallback from the last doInBackground run. Each model looked up here
     * is activated before returning.
     */
    public boolean hasProduct() {
        ProductModel product = ProductUtils
                .getProductByEan(context, ean);
        if (product != null && product.isRentable() && product.isPart()) {
            String partOfTitle = product.getParentEan();
            product.activate();

            ProductModel partOf = ProductUtils.getProductByEan(
                    context, partOfTitle);
            if (partOf == null) {
                return false;
            }
            boolean hasProduct = partOf.isRentable();
            partOf.activate();
            return hasProduct;
        }
        if (product != null) {
            product.activate();
        }

        return fromFallback;
    }

    @Override
    protected void onCancelled(ProductResult result) {
        super.onCancelled(result);
        if (result != null) {
            result.release();
        }
    }

    /**
     * Carries the outcome of doInBackground to subclasses; release() activates and clears product
     * and alternate but leaves related untouched.
     */
    public static class ProductResult {
        public ProductModel product;
        public ProductModel alternate;
        public List<ProductModel> related;
        public boolean fromFallback;
        public volatile long cacheTime;

        public ProductResult(ProductModel product, ProductModel alternate,
                             List<ProductModel> related, boolean fromFallback,
                             long cacheTime) {
            super();
            this.product = product;
            this.alternate = alternate;
            this.related = related;
            this.fromFallback = fromFallback;
            this.cacheTime = cacheTime;
        }

        public void release() {
            if (product != null) {
                product.activate();
                product = null;
            }
            if (alternate != null) {
                alternate.activate();
                alternate = null;
            }
        }
    }
}
