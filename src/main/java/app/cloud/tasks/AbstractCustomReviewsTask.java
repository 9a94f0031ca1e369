/*
 * Loads customer reviews for one product: pages are requested from the cloud, stored as rows in
 * the review content provider, and read back as a cursor. The page counter drives both halves.
 * While it is 0, queryCursor returns null (first deleting this EAN's stored reviews when a
 * customer id is set), which makes the base task issue the first remote request. Each non-empty
 * response inserts its reviews, adds to fetchedCount and advances page, and queryCursor then reads
 * the stored rows in _id order. fetchMore stops once fetchedCount reaches the server total. The
 * useV1Format flag picks both the request version and which response message is parsed, and it
 * starts false.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.cursor.SearchParams;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.ProductInfo;
import com.bn.gpb.util.GPBAppConstants;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.FormatUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import contracts.ReviewContract;
import debug.DebugConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCustomReviewsTask extends AbstractCursorQueryTask {

    /**
     * ean is written into every stored row and used in provider selections. reviewEan is the
     * comma-joined list sent to the cloud.
     */
    private final String ean;
    private final String reviewEan;
    private final GPBAppConstants.ReviewSortOrder sortOrder;
    private final ProductInfo.ProductTypeV1 productType;
    protected final String customerId;
    /**
     * A review whose id equals this value is left out when V2 responses are stored.
     */
    protected final int ownReviewId;
    /**
     * Starts at 0, is sent as the request page and grows by one per non-empty response, so an
     * empty response makes the next request repeat the same page.
     */
    private int page;
    /**
     * Counts every review received, including a skipped own review, so it tracks the server's
     * count rather than the stored rows.
     */
    private int fetchedCount;
    private int cursorCount = 0;
    /**
     * -1 until the first response; getTotalReviews reports it as 0.
     */
    private int totalReviews = -1;
    private boolean useV1Format = false;

    public static final String[] REVIEW_COLUMNS = new String[] {
            "_id",
            "review_id",
            "header",
            "review",
            "rating",
            "author",
            "date",
            "is_nook_friend",
            "image_url",
            "account_id",
            "product_type"
    };

    protected AbstractCustomReviewsTask(ContentResolver contentResolver, BnCloudRequestClient service,
                                        ProductModel product, ProductInfo.ProductTypeV1 productType,
                                        GPBAppConstants.ReviewSortOrder sortOrder,
                                        String customerId, int ownReviewId) {
        super(contentResolver, service, new SearchParams());
        // No product gives a null ean, a rentable product uses its playback EAN, and any other
        // product uses its path.
        this.ean = product == null ? null : !product.isRentable()?product.getPath():product.getPlaybackEan();
        reviewEan = buildEanList(this.ean, product, productType);
        this.productType = productType;
        this.sortOrder = sortOrder;
        this.customerId = customerId;
        this.ownReviewId = ownReviewId;
    }

    protected AbstractCustomReviewsTask(ContentResolver contentResolver, BnCloudRequestClient service,
                                        String ean, GPBAppConstants.ReviewSortOrder sortOrder, String customerId,
                                        int ownReviewId) {
        super(contentResolver, service, new SearchParams());
        this.ean = ean;
        // This constructor sends exactly the one EAN and uses NULLPTYPE, so queryReviews filters
        // by EAN alone.
        this.reviewEan = ean;
        this.productType = ProductInfo.ProductTypeV1.NULLPTYPE;
        this.sortOrder = sortOrder;
        this.customerId = customerId;
        this.ownReviewId = ownReviewId;
    }

    /**
     * Skips null, empty and duplicate values and keeps first-insertion order.
     */
    private static void addIfAbsent(ArrayList<String> list, String ean) {
        if (!TextUtils.isEmpty(ean) && !list.contains(ean)) {
            list.add(ean);
        }
    }

    /**
     * For example, "Ann" and "Lee" give "Ann Lee", only "Ann" gives "Ann" because the trailing
     * space is trimmed, and neither gives "".
     */
    private String buildAuthorName(ProductInfo.CustomerReviewV2 review) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(review.getFirstName())) {
            builder.append(review.getFirstName());
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(review.getLastName())) {
            builder.append(review.getLastName());
        }
        return builder.toString().trim();
    }

    /**
     * Returns "" when there is no product or EAN. NULLPTYPE collects every related EAN. EBOOK
     * sends a single EAN, taken from productInfo for a rentable audiobook and otherwise the given
     * ean. AUDIO sends the given ean with the secondary and alternate EANs for a rentable
     * audiobook, and otherwise the productInfo EAN with the audio retail and subscription EANs.
     * Any other type sends only ean.
     */
    private static String buildEanList(String ean, ProductModel product, ProductInfo.ProductTypeV1 productType) {
        if (product == null) {
            return "";
        }
        if (TextUtils.isEmpty(ean)) {
            return "";
        }
        ArrayList<String> eanList = new ArrayList<String>();
        boolean isRentableAudiobook = product.isRentable() && product.isAudiobook();

        com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 productInfo = product.getProductInfo();
        if (productType == ProductInfo.ProductTypeV1.NULLPTYPE) {
            addIfAbsent(eanList, ean);
            addIfAbsent(eanList, isRentableAudiobook ? product.getSecondaryEan() : null);
            addIfAbsent(eanList, isRentableAudiobook ? product.getAlternateEan() : null);
            addIfAbsent(eanList, productInfo != null?productInfo.getEan():null);
            addIfAbsent(eanList, productInfo != null?productInfo.getAudioRetailEan(): null);
            addIfAbsent(eanList, productInfo != null?productInfo.getAudioSubscriptionEan():null);
        } else if (productType == ProductInfo.ProductTypeV1.EBOOK) {
            if (isRentableAudiobook) {
                addIfAbsent(eanList, productInfo != null?productInfo.getEan():null);
            } else {
                addIfAbsent(eanList, ean);
            }
        } else if (productType == ProductInfo.ProductTypeV1.AUDIO) {
            if (isRentableAudiobook) {
                addIfAbsent(eanList, ean);
                addIfAbsent(eanList, product.getSecondaryEan());
                addIfAbsent(eanList, product.getAlternateEan());
            } else {
                addIfAbsent(eanList, productInfo != null?productInfo.getEan():null);
                addIfAbsent(eanList, productInfo != null?productInfo.getAudioRetailEan():null);
                addIfAbsent(eanList, productInfo != null?productInfo.getAudioSubscriptionEan():null);
            }
        } else {
            addIfAbsent(eanList, ean);
        }
        return FormatUtils.joinCommaSeparated(eanList);
    }

    /**
     * Page 0 means nothing has been fetched yet. Returning null makes the base task request page
     * 0, and the optional delete stops reviews from an earlier session mixing with new ones.
     */
    private Cursor queryReviews() {
        if (page == 0) {
            if (!TextUtils.isEmpty(customerId)) {
                resolver.delete(
                        ReviewContract.CONTENT_URI,
                        "ean=?",
                        new String[] { ean }
                );
            }
            return null;
        }
        String selection;
        String[] selectionArgs;
        // Only EBOOK and AUDIO add a product_type filter, matched against the number stored from
        // each review's own product type.
        if (productType == ProductInfo.ProductTypeV1.EBOOK || productType == ProductInfo.ProductTypeV1.AUDIO) {
            selection = "ean=? AND product_type=?";
            selectionArgs = new String[] { ean, String.valueOf(productType.getNumber()) };
        } else {
            selection = "ean=?";
            selectionArgs = new String[] { ean };
        }
        Cursor cursor = resolver.query(
                ReviewContract.CONTENT_URI,
                REVIEW_COLUMNS,
                selection,
                selectionArgs,
                "_id ASC"
        );
        // Recorded for getCursorCount; a null cursor counts as 0.
        cursorCount = (cursor != null) ?cursor.getCount() : 0;
        return cursor;
    }

    /**
     * Runs in the background task after a response. The total is set even when the list is empty,
     * but page and fetchedCount only move when reviews arrive.
     */
    @Override
    protected final void parseResponse(byte[] rawResponse) throws InvalidProtocolBufferException {
        if(DebugConfig.DEBUG) {
            Log.i("AbstractGetCustomReviewsTask","+binder_parseResponseAndStore");
        }
        if (useV1Format) {
            ProductInfo.CustomerReviewResponseV1 response = ProductInfo.CustomerReviewResponseV1.parseFrom(rawResponse);
            List<ProductInfo.CustomerReviewV1> reviewList = response.getReviews().getReviewsList();
            totalReviews = response.getTotal();
            query.setAbsoluteTotal(totalReviews);

            if (!reviewList.isEmpty()) {
                List<ContentValues> values = new ArrayList<ContentValues>(reviewList.size());
                for (ProductInfo.CustomerReviewV1 review : reviewList) {
                    if (DebugConfig.DEBUG) {
                        Log.d("AbstractGetCustomReviewsTask", "inserting review: " + review.getPenName() + ", " + review.getReviewDate() + ", " + review.getRating());
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("ean", ean);
                    cv.put("header", review.getHeader());
                    cv.put("date", review.getReviewDate());
                    cv.put("rating", review.getRating());
                    cv.put("review", review.getText());
                    cv.put("author", review.getPenName());
                    values.add(cv);
                }
                // One bulk insert per page; each row is keyed by the product's ean rather than by
                // reviewEan.
                resolver.bulkInsert(ReviewContract.CONTENT_URI, values.toArray(new ContentValues[values.size()]));
                fetchedCount += reviewList.size();
                page++;
            }
        } else {
            ProductInfo.CustomerReviewResponseV2 response = ProductInfo.CustomerReviewResponseV2.parseFrom(rawResponse);
            List<ProductInfo.CustomerReviewV2> reviewList = response.getReviews().getReviewsList();
            totalReviews = response.getTotal();
            query.setAbsoluteTotal(totalReviews);

            if (!reviewList.isEmpty()) {
                List<ContentValues> values = new ArrayList<ContentValues>(reviewList.size());
                for (ProductInfo.CustomerReviewV2 review : reviewList) {
                    if (DebugConfig.DEBUG) {
                        Log.d("AbstractGetCustomReviewsTask", "inserting review: " + review.getReviewId()+ ", " + review.getPenName() + ", " + review.getReviewDate() + ", " + review.getRating() + "," + review.getIsNookFriend() + "," + review.getFirstName() + " " + review.getLastName());
                    }
                    /* Skip the review identified by ownReviewId. */
                    if (review.getReviewId() != ownReviewId) {
                        ContentValues cv = new ContentValues();
                        cv.put("ean", ean);
                        cv.put("header", review.getHeader());
                        cv.put("date", review.getReviewDate());
                        cv.put("rating", review.getRating());
                        cv.put("review", review.getText());
                        cv.put("review_id", review.getReviewId());
                        cv.put("is_nook_friend", review.getIsNookFriend());

                        // Friend reviews store account id, image URL and a first-plus-last name as
                        // author; all others use the pen name.
                        if (review.getIsNookFriend()) {
                            cv.put("account_id", review.getAccountId());
                            cv.put("image_url", review.getImageUrl());
                            cv.put("author", buildAuthorName(review));
                        } else {
                            cv.put("author", review.getPenName());
                        }
                        // product_type is written only when the message has the field, so queries
                        // filtered by type skip rows without it.
                        if (review.hasProductType()) {
                            ProductInfo.ProductTypeV1 tempProductType = review.getProductType();
                            if (tempProductType != null) {
                                cv.put("product_type", tempProductType.getNumber());
                            }
                        }
                        values.add(cv);
                    }
                }
                resolver.bulkInsert(ReviewContract.CONTENT_URI, values.toArray(new ContentValues[values.size()]));
                // Adds the full page size, so with ownReviewId on this page the stored rows are
                // one fewer than the count.
                fetchedCount += reviewList.size();
                page++;
            }
        }
        if(DebugConfig.DEBUG) {
            Log.i("AbstractGetCustomReviewsTask","-binder_parseResponseAndStore");
        }
    }

    /**
     * With a total of 23, 20 fetched requests more, while 23 returns quietly without calling
     * onError. The offset passed only gates fetchMoreResults, because createRequest sends page
     * instead.
     */
    @Override
    public void fetchMore() {
        if (fetchedCount >= query.getAbsoluteTotal()) {
            return;
        }
        fetchMoreResults(fetchedCount);
    }

    /**
     * Page size is fixed at 10, and the page comes from the counter that parseResponse advances.
     */
    @Override
    protected final BnCloudRequest createRequest() {
        if(DebugConfig.DEBUG) {
            Log.i("AbstractGetCustomReviewsTask","+main_createRequest query ="+query);
        }
        ProductInfo.CustomerReviewRequestV1.Builder builder = ProductInfo.CustomerReviewRequestV1.newBuilder()
                .setEan(reviewEan)
                .setPage(page)
                .setPageSize(10)
                .setSortOrder(sortOrder.getNumber());

        // The customer id is sent only when set, matching the delete in queryReviews.
        if (!TextUtils.isEmpty(customerId)) {
            builder.addCustomerIds(customerId);
        }

        String version = useV1Format ? "1" : "2";
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "CustomerReviews",
                version,
                builder.build().toByteArray(),
                20L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    /**
     * listFetched is ignored; the page counter alone decides between returning null and reading
     * stored rows.
     */
    @Override
    protected final Cursor queryCursor(boolean listFetched) {
        return queryReviews();
    }

    public int getCursorCount() {
        return cursorCount;
    }

    public int getTotalReviews(){
        // Clamps the initial -1 to 0 for callers.
        return Math.max(totalReviews, 0);
    }
}
