/*
 * Builds a RecyclerView adapter's product list from a cursor of results, and answers page-position
 * queries for paged navigation. The constructor and swapCursor both fill the list through
 * loadProducts. For shop queries (non-null search params), a purchasable audiobook can be replaced
 * by a related product that is not purchasable, or dropped from the wish list, and a single bundle
 * result is expanded into its items. DelayedBindTask binds badge state to views after an optional
 * background sleep, spacing binds through shared timing fields. Subclasses supply paging through
 * requestNextPage and getRemainingCount.
 */
package app.shop;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cursor.JoinedCursor;
import app.cursor.SearchParams;

import lists.CustomListType;

import app.resources4.ViewIds;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.widget.TriBox;
import com.bn.nook.widget.purchase.PurchaseFlowButton;
import com.lorvoro.lib.epdcommon.view.EpdPagePositionInterface;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.widget.SwipeRevealLayout;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductItemView;
import com.lorvoro.productview.ProductView2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ResultsCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements EpdPagePositionInterface
{
    private final String tag = "ResultsCursorAdapter";

    protected final Context context;
    LibraryViewType filter;
    ResultsCallback listener = null;
    ArrayList<ProductModel> products;

    int queryOffset;
    int pageSize;

    BadgeInfo.BadgeInfoFactory productState;
    boolean pendingRangeUpdate = false;
    int spanCount;

    /**
     * Zero binds with no spacing, any non-zero value spaces binds at least minDelayMillis apart,
     * and 2 also sleeps sleepMillis in the background first.
     */
    int delayMode = 0;
    private int sleepMillis = 25;
    private int minDelayMillis = 16;
    /**
     * Uptime of the most recently scheduled bind, including its delay, shared by every task of
     * this adapter.
     */
    private long lastBindTime = 0;
    /**
     * While false, finished tasks drop their state and bind nothing.
     */
    boolean active = false;

    private final boolean wishListMode;
    SearchParams queryParams;

    /**
     * Starts at -1 until setFocusPosition stores a position.
     */
    int focusPosition  = -1;

    /**
     * queryParams is set before loadProducts runs because loadProducts reads it for the wish-list
     * checks; a non-null params object is what marks the cursor as a shop query.
     */
    ResultsCursorAdapter(Context cxt, LibraryViewType filter, Cursor cr, SearchParams params, boolean wishListMode) {
        super();
        context = cxt;
        this.filter = filter;

        this.wishListMode = wishListMode;
        this.queryParams = params;

        boolean shopQuery = (params != null);
        this.loadProducts(cr, shopQuery);
    }

    /**
     * Kept as a view's tag; getAdapterForView reads adapterRef from it to find the task that last
     * claimed the view.
     */
    public static class ProductViewState {
        public int position;
        public ProductInfo.ProductV2 productInfo;

        public String ean;
        public String retailEan;
        public String subscriptionEan;

        PurchaseFlowButton purchaseButton;
        public String title;
        public String author;
        public String imageUrl;
        public int rating;
        TextView titleView;

        // Where the product was listed, for the analytics of an opened product.
        public String source;
        public String listName;
        public String price;
        public int productType;
        public String subscriptionId;
        public int resultType;
        public String parentId;
        public String sectionName;
        public int sectionPosition;
        public String sectionId;
        public String headerName;

        /**
         * Points at the view's DelayedBindTask, as getAdapterForView casts it; being weak, the tag
         * does not keep the task alive.
         */
        WeakReference adapterRef;
    }

    static int getSleepMillis(ResultsCursorAdapter adapter) { return adapter.sleepMillis; }
    static int getMinDelayMillis(ResultsCursorAdapter adapter) { return adapter.minDelayMillis; }
    static long getLastBindTime(ResultsCursorAdapter adapter) { return adapter.lastBindTime; }
    static void setLastBindTime(ResultsCursorAdapter adapter, long lastT) { adapter.lastBindTime = lastT; }

    /**
     * Returns null for a null view or an empty reference; the tag is cast to ProductViewState, so
     * every view passed here must carry one.
     */
    static DelayedBindTask getAdapterForView(View v) {
        if (v != null) {
            ProductViewState p = (ProductViewState) v.getTag();
            Reference ref = p.adapterRef;
            if (ref != null) {
                return (DelayedBindTask) ref.get();
            }
        }
        return (DelayedBindTask) null;
    }

    /**
     * The view is held weakly, so a task that outlives its view binds nothing once the view is
     * collected.
     */
    class DelayedBindTask extends AsyncTask<BadgeInfo, Void, Boolean> {
        private final WeakReference viewRef;
        BadgeInfo productState = null;

        DelayedBindTask(View v) {
            viewRef = new WeakReference(v);
        }

        /**
         * Binds only while the view's tag still points to this task, so a recycled view claimed by
         * a newer task is not overwritten with stale state; views of neither product type are left
         * unbound.
         */
        private void bindIfCurrent(View v, DelayedBindTask t) {
            if (t == getAdapterForView(v) && v != null) {
                this.productState.setDimmed(true);
                if (v instanceof ProductView2) {
                    ((ProductView2) v).bind(false, this.productState);
                } else if (v instanceof ProductItemView) {
                    ((ProductItemView) v).bindProduct(this.productState, TriBox.State.UNCHECKED);
                }
            }
        }

        @Override
        protected Boolean doInBackground(BadgeInfo... params) {
            if (!this.isCancelled()) {
                // State is stored only when the task is not cancelled, yet the result is true
                // either way.
                this.productState = params[0];
                if (delayMode == 2 && getSleepMillis(ResultsCursorAdapter.this) > 0) {
                    try {
                        Thread.sleep(ResultsCursorAdapter.getSleepMillis(ResultsCursorAdapter.this));
                    } catch (Exception e) {
                        // An interrupted sleep ends early and the bind still goes ahead.
                        e.getLocalizedMessage();
                    }
                }

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.isCancelled()) {
                this.productState = null;
            } else {
                // An inactive adapter discards the result instead of touching views.
                if (!active) {
                    this.productState = null;
                    return;
                }

                if (result) {
                    if ((viewRef != null) && (productState != null)) {
                        final View v = (View) viewRef.get();
                        final DelayedBindTask thisTask = this;
                        long curTime = SystemClock.uptimeMillis();
                        long delayMillis = 0l;

                        if (delayMode != 0) {
                            // With minDelayMillis 16, a last bind at 1000 and now 1010, the delay
                            // is 6 so the bind runs at 1016; at now 1030 the value is -14 and is
                            // clamped to 0.
                            delayMillis = getMinDelayMillis(ResultsCursorAdapter.this) - (curTime - getLastBindTime(ResultsCursorAdapter.this));
                            if (delayMillis < 0) { // Was already long enough, don't delay
                                delayMillis = 0;
                            }
                        }

                        // The scheduled time, not now, is recorded, so the next task spaces from
                        // when this bind will run: a task at 1012 after a bind set for 1016 gets
                        // 16 - (1012 - 1016) = 20 and runs at 1032.
                        setLastBindTime(ResultsCursorAdapter.this, curTime + delayMillis);
                        // The Handler is created in onPostExecute, which AsyncTask runs on the
                        // main thread, so the bind runs there.
                        new Handler().postDelayed(
                                () -> bindIfCurrent(v, thisTask),
                                delayMillis);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            this.productState = null;
        }
    }


    private void loadProducts(Cursor crs, boolean isShopQuery) {
        // The list is always replaced, so a null or closed cursor leaves it empty.
        this.products = new ArrayList();

        if (crs != null && !crs.isClosed()) {
            ProductModel d;
            if (isShopQuery) {
                for(int i = 0; i < crs.getCount(); ++i) {
                    crs.moveToPosition(i);
                    CursorWrapper pcr = this.wrapCursor(crs);
                    // The position passed is read back from the wrapped cursor, which for a
                    // wish-list joined cursor is its primary cursor.
                    d = ProductUtils.fromProductCursor(pcr, pcr.getPosition());

                    if (d.isAudiobook() && d.isPurchasable()) {
                        String p = d.getEan();
                        if (!TextUtils.isEmpty(p)) {
                            Log.d(tag, "Shop Query: Title: " + d.getTitle() + " Ean:" + p + " AudioRetail Ean:" + d.getAudioRetailEan() + " Credit SubscriptionEan:" + d.getCreditSubscriptionEan());
                            // When the EAN is the audio retail EAN, the credit subscription
                            // product is checked; otherwise the retail product is checked if one
                            // is named.
                            if (p.equals(d.getAudioRetailEan())) {
                                if (!TextUtils.isEmpty(d.getCreditSubscriptionEan())) {
                                    Log.d(tag, "Query with Subscription ean");
                                    ProductModel tempD = ProductUtils.getProductByEan(this.context, d.getCreditSubscriptionEan());
                                    if (tempD != null && !tempD.isPurchasable()) {

                                        // queryParams is non-null here because isShopQuery comes
                                        // from it. A related product that cannot be purchased (the
                                        // log treats it as purchased) removes the row from the
                                        // wish list; in other lists it is shown in place of the
                                        // row.
                                        if (queryParams.getId() == CustomListType.WishList.ordinal()) {
                                            Log.d(tag, "Subscription audiobook product is purchased. Do not show in wish list");
                                            continue;
                                        }
                                        d = tempD;
                                    }
                                }
                            } else if (!TextUtils.isEmpty(d.getAudioRetailEan())) {
                                Log.d(tag, "Query with Retail ean");
                                ProductModel tempD = ProductUtils.getProductByEan(this.context, d.getAudioRetailEan());
                                if (tempD != null && !tempD.isPurchasable()) {

                                    if (queryParams.getId() == CustomListType.WishList.ordinal()) {
                                        Log.d(tag, "Retail audiobook product is purchased. Do not show in wish list");
                                        continue;
                                    }
                                    d = tempD;
                                }
                            }
                        }
                    }
                    this.products.add(d);
                }
            } else {
                for(int i = 0; i < crs.getCount(); ++i) {
                    crs.moveToPosition(i);
                    // Non-shop rows are converted with the cursor index as their position.
                    ProductModel product = ProductUtils.fromCursor(crs, i);
                    this.products.add(product);
                }
            }

            // A single bundle result is expanded into its items
            if (this.products.size() == 1 && ((ProductModel)this.products.get(0)).isBundle()) {
                d = (ProductModel)this.products.get(0);
                this.products.clear();

                // A bundle with no items leaves the list empty.
                for(int i = 0; i < d.getBundleSize(); ++i) {
                    this.products.add(d.getBundleItem(i));
                }
            }

            Log.d(tag, "launchResult: mProducts.size() = " + this.products.size() + ", isShopQuery = " + isShopQuery);
        }
    }

    /**
     * With a pending range update and a non-empty list, rows are notified starting at the old size
     * and the listener is not called. Otherwise the whole list is refreshed and the listener gets
     * the new count, for example 0 after a null cursor. The flag is cleared in every case.
     */
    public void swapCursor(Cursor cr) {
        int previousProductSize = this.resetProducts(cr);
        if (this.pendingRangeUpdate && this.products != null && this.products.size() > 0) {
            this.notifyItemRangeChanged(previousProductSize, this.products.size());
        } else {
            this.notifyDataSetChanged();
            if (this.listener != null) {
                int n = this.products.size();
                this.listener.onResultsLoaded(n);
            }
        }
        this.pendingRangeUpdate = false;
    }

    protected abstract void requestNextPage();
    protected abstract int getRemainingCount();

    public int getQueryOffset() {
        return this.queryOffset;
    }

    /**
     * Only in wish-list mode with wish-list params is a non-ProductCursor treated as a
     * JoinedCursor, returning its primary cursor or null on failure. Every other cursor is cast
     * directly, so it must already be a ProductCursor.
     */
    protected ProductCursor wrapCursor(Cursor c) {
        if (this.wishListMode && queryParams != null && queryParams.getId() == CustomListType.WishList.ordinal()) {
            if (!(c instanceof ProductCursor)) {
                // Wish list results arrive in a joined cursor; use its product part
                JoinedCursor joined = (JoinedCursor) c;
                try {
                    ProductCursor cursor = (ProductCursor) joined.getPrimaryCursor();
                    return cursor;
                }
                catch (Exception e) {
                    return null;
                }
            }
        }
        return (ProductCursor) c;
    }

    /**
     * The listener is detached only after swapCursor(null), so it still hears a count of 0.
     */
    public void reset() {
        this.swapCursor(null);
        this.setListener(null);
    }

    public void setListener(ResultsCallback cb) {
        this.listener = cb;
    }

    /**
     * pageSize drives every pagination method below; spanCount and queryOffset are only stored.
     */
    public void setPaging(int size, int sp, int off) {
        this.pageSize = size;
        this.spanCount = sp;
        this.queryOffset = off;
    }

    /**
     * The size mode is ignored; only the position is kept.
     */
    public void setFocusPosition(ProductView2.SizeMode mode, int pos) {
        this.focusPosition = pos;
    }

    public void setFilter(LibraryViewType filter) {
        this.filter = filter;
    }

    /**
     * Returns the old size, which swapCursor uses as the start of its range update. The clear
     * matters when the cursor is null or closed, since loadProducts is then skipped.
     */
    int resetProducts(Cursor cr) {
        int previousProductSize = this.products.size();
        this.products.clear();

        if (cr != null && !cr.isClosed()) {
            boolean shopQuery = (this.queryParams != null);
            this.loadProducts(cr, shopQuery);
        }

        return previousProductSize;
    }

    static class SwipeViewHolder extends RecyclerView.ViewHolder {
        ProductItemView cardView;
        SwipeRevealLayout swipeLayout;

        SwipeViewHolder(View view, ProductItemView card) {
            super(view);
            this.cardView = card;
            this.swipeLayout = (SwipeRevealLayout) view.findViewById(ViewIds.srl_container);
        }
    }

    @Override
    public int getNextPositionByPage(int currentPage) {
        int index = 0;
        if (this.products != null) {
            index = ((currentPage + 1) * this.pageSize) - 1;

            if (index >= (this.products.size() - 1)) {
                index = this.products.size() + getRemainingCount() - 1;
                requestNextPage();
            }
        }
        return index;
    }

    @Override
    public int getPaginationPosition(int firstPos) {
        if (pageSize == 0) {
            return 0;
        }
        return firstPos / pageSize + 1;
    }

    @Override
    public int getPaginationTotalPage() {
        if (queryParams == null || pageSize <= 0) {
            return 0;
        }

        int total = queryParams.getAbsoluteTotal();
        int restPage =  total % pageSize;
        int totalPages = (total / pageSize);
        totalPages = restPage == 0 ? totalPages : (totalPages + 1);

        Log.d(tag, "updateTitle: total = " + total + ", totalPages = " + totalPages + ", currentCount = " + (this.products != null ? this.products.size() : 0));

        return totalPages;
    }

    @Override
    public int getPrevPositionByPage(int currentPage) {
        int index = (currentPage - 2) * pageSize;
        return index < 0 ? 0 : index;
    }

    /**
     * swapCursor calls onResultsLoaded with the new size after a full refresh.
     */
    public interface ResultsCallback {
        void onResultsLoaded(int count);

        void onResultsCleared();
    }
}
