/*
 * Builds a cloud request for the product details of a list of EANs and stores the products that
 * come back through the shop provider. A subclass must call setEans before createRequest runs,
 * because the request reads the list's size and contents directly. parseResponse decodes the V2
 * details list response and inserts the products, so later cursor queries see the stored rows.
 * Both overrides are final, so subclasses only supply the result callbacks of the base task.
 */
package app.cloud.tasks;

import android.content.ContentResolver;

import debug.DebugConfig;
import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

/**
 * Download product details from the cloud.
 */
public abstract class AbstractProductDetailsTask extends AbstractCursorQueryTask {
    /**
     * Stays null until setEans is called, and createRequest dereferences it, so setEans is a
     * precondition of every request.
     */
    private List eans;

    public AbstractProductDetailsTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request) {
        super(resolver, app, request);
    }

    @Override
    protected final void parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
        if (DebugConfig.enabled) Log.i("AbstractGetProductDetailsTask", "+binder_parseResponse");

        // A null body is only logged, and nothing is written to the provider.
        if (bytes != null) {
            ProductInfo.ProductDetailsListResponseV2 response = ProductInfo.ProductDetailsListResponseV2.parseFrom(bytes);

            if (DebugConfig.enabled) Log.i("AbstractGetProductDetailsTask", "count = " + response.getProductsCount());

            // Products are inserted only when at least one came back, so an empty response leaves
            // stored products as they were.
            if (response.getProductsCount() > 0) {
                ShopProviderHelper.insertProducts(resolver, response.getProductsList());
            }
        } else {
            if (DebugConfig.enabled) Log.i("AbstractGetProductDetailsTask", "binder_parseResponse null response");
        }

        if (DebugConfig.enabled) Log.i("AbstractGetProductDetailsTask", "-binder_parseResponse");
    }

    /**
     * Builds the GPB request for the details of the EANs set by {@link #setEans(List)}.
     */
    @Override
    protected final BnCloudRequest createRequest() {
        Log.d("AbstractGetProductDetailsTask", "main_createRequest for  PRODUCTDETAILSLIST_COMMAND GPB"
                + eans.size());

        // The EAN list message comes from the non-versioned product info package while the request
        // wrapper is the V2 type, hence the fully qualified name.
        com.bn.gpb.productinfo.ProductInfo.eanList.Builder eanListBuilder = com.bn.gpb.productinfo.ProductInfo.eanList
                .getDefaultInstance().newBuilderForType();
        eanListBuilder.addAllEan(eans);

        ProductInfo.ProductDetailsListRequestV2.Builder builder = ProductInfo.ProductDetailsListRequestV2.newBuilder()
                .setEan(eanListBuilder);
        // Sends the "ProductDetailsList" command, version "2", as a GPB payload with default
        // priority.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "ProductDetailsList", "2",
                builder.build().toByteArray(), 20L, BnCloudRequest.RequestPriority.DEFAULT);
    }

    protected void setEans(List<String> eanList) {
        this.eans = eanList;
    }
}
