/*
 * Fetches a product's synopsis from the cloud service by EAN and converts its HTML to text. The
 * text is stored in the long_synopsis column of the product row whose _id is bookId, then passed
 * to the subclass through setSynopsis. parseResponse does the conversion and the database update
 * and keeps the text in a field that handleResponse later hands on, so the two must run in that
 * order on the same instance.
 */
package app.shop.product;

import com.google.protobuf.InvalidProtocolBufferException;
import android.content.ContentResolver;
import android.content.ContentValues;

import app.cloud2.CloudRequestExecutor;
import contracts.ListProductUri;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.ProductInfo;
import com.bn.nook.util.FormatUtils;

public abstract class SynopsisTask extends CloudRequestExecutor<ProductInfo.ProductSynopsisResponseV1> {

    private final String bookId;
    private final String ean;
    private final ContentResolver resolver;
    /**
     * Null until parseResponse runs.
     */
    private String synopsis;

    public SynopsisTask(ContentResolver resolver, BnCloudRequestClient cloudSession, String bookId, String ean) {
        super(cloudSession);
        this.bookId = bookId;
        this.ean = ean;
        this.resolver = resolver;
    }

    @Override
    protected final BnCloudRequest createRequest() {
        ProductInfo.ProductSynopsisRequestV1 request = ProductInfo.ProductSynopsisRequestV1
                .newBuilder()
                .setEan(ean)
                .build();
        return new BnCloudRequest(
                BnCloudRequest.PayloadFormat.GPB,
                "ProductSynopsis",
                "1",
                request.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected final ProductInfo.ProductSynopsisResponseV1 parseResponse(byte[] buffer) throws InvalidProtocolBufferException {
        ProductInfo.ProductSynopsisResponseV1 response = ProductInfo.ProductSynopsisResponseV1.parseFrom(buffer);
        synopsis = FormatUtils.fromHtmlToText(response.getSynopsis());
        ContentValues values = new ContentValues();
        values.put("long_synopsis", synopsis);
        // The row is updated inside parseResponse, before handleResponse; an update that matches
        // no _id changes nothing.
        resolver.update(ListProductUri.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(bookId)});
        return response;
    }

    @Override
    protected final void handleResponse(ProductInfo.ProductSynopsisResponseV1 response) {
        // Ignores the response argument and passes on the text already converted in parseResponse.
        setSynopsis(synopsis);
    }

    protected abstract void setSynopsis(String synopsis);

}
