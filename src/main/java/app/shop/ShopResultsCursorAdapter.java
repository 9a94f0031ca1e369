/*
 * Drives a RecyclerView of shop results from the inherited products list, search parameters and
 * paging settings. getItemViewType maps each position to one of five item kinds: product 0, more
 * 1, loading 2, footer 3, dummy padding 4. onCreateViewHolder and onBindViewHolder both switch on
 * that code. Product binding fills a ProductViewState kept as each product view's tag, and the
 * click handlers read that tag and forward to ShopListener. The paging math counts the footer as
 * one full row of columnCount cells, and columnCount is taken from the grid layout manager once
 * the adapter is attached. Footer, view style, filter and data-source setters only store values,
 * so they take effect on the next bind or count.
 */
package app.shop;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.widget.CustomGridLayoutManager;
import com.bn.nook.widget.TriBox;
import com.bn.nook.widget.purchase.AbstractPurchaseButton;
import com.bn.nook.widget.purchase.PurchaseFlowButton;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.widget.SwipeRevealLayout;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductItemView;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;

import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.library.recent.ProductActionHandler;
import app.cursor.SearchParams;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

public class ShopResultsCursorAdapter extends ResultsCursorAdapter implements PurchaseFlowButton.PurchaseListener {
    /**
     * Text shown in the footer message. Set only through setFooter.
     */
    private String footerText = null;
    private ShopListener shopListener;
    /**
     * When true, adds one footer item to getItemCount and one full row of cells to the paging
     * sums.
     */
    private boolean showFooter;
    private boolean footerButtonVisible;
    private ProductView2.ProductMix viewStyle;
    /**
     * Stays 1 unless a CustomGridLayoutManager is attached. The span lookup then refreshes it on
     * each call.
     */
    private int columnCount = 1;
    /**
     * Position of the swipe row opened last, so it can be closed when another row opens.
     */
    private int lastPosition;
    /**
     * Assigned only when a wish-list LIST holder is created; updateSwipeLock looks rows up through
     * it.
     */
    private RecyclerView recyclerView;
    /**
     * Store product fetched on the latest long press. It is activated on the next long press if it
     * was never activated.
     */
    private ProductModel pendingProduct;
    /**
     * Holds the list passed to setEanFilter; its entries are compared with each product's
     * getPath().
     */
    private List eanFilter;

    public ShopResultsCursorAdapter(Context context, Cursor cursor, LibraryViewType typeMode, boolean isWishListById, SearchParams product, ShopListener listener) {
        super(context, typeMode, cursor, product, isWishListById);
        shopListener = listener;
        // Builds productState now, so it exists before any row is bound.
        configureGrid(false);
    }

    private void bindProductView(BadgeInfo badgeInfo, View productView) {
        // Binds at once when selection mode is off or delayMode is 0. Otherwise binding goes
        // through a DelayedBindTask.
        if (!active || (delayMode == 0)) {
            badgeInfo.setDimmed(false);
            if (productView instanceof ProductView2) {
                ProductView2 pv = (ProductView2)productView;
                pv.setProductMix(viewStyle);
                pv.bind(false, badgeInfo);
            } else if (productView instanceof ProductItemView) {
                ProductItemView pv = (ProductItemView)productView;
                pv.bindProduct(badgeInfo, TriBox.State.UNCHECKED);
            }
            return;
        }

        // False means the view's pending task already carries this same BadgeInfo, so no second
        // task is started.
        if (cancelStaleTask(badgeInfo, productView)) {
            final DelayedBindTask task = new DelayedBindTask(productView);
            final ProductViewState state = (ProductViewState)productView.getTag();
            // Records the new task on the view's shared state; the weak reference does not keep a
            // finished task alive.
            state.adapterRef = new WeakReference<AsyncTask>(task);
            badgeInfo.setDimmed(false);

            if (productView instanceof ProductView2) {
                ProductView2 pv = (ProductView2)productView;
                pv.setProductMix(viewStyle);
                pv.bind(true, badgeInfo);

            } else if (productView instanceof ProductItemView) {
                ProductItemView pv = (ProductItemView)productView;
                pv.bindProduct(badgeInfo, TriBox.State.UNCHECKED);
            }

            // The purchase button is reset and shown before the task runs, so a reused view does
            // not keep the previous product's button state.
            if (state.purchaseButton != null) {
                state.purchaseButton.resetProduct();
                state.purchaseButton.setVisibility(View.VISIBLE);
            }
            task.execute(badgeInfo);
        }
    }

    /**
     * The click listener is set again on every bind because footer holders are reused.
     */
    private void bindFooter(FooterHolder footerHolder) {
        if (showFooter) {
            footerHolder.container.setVisibility(View.VISIBLE);
            footerHolder.footerMessage.setText(footerText);
            footerHolder.settingsButton.setVisibility(footerButtonVisible ? View.VISIBLE : View.GONE);
            footerHolder.settingsButton.setOnClickListener(v -> onFooterClick(v));
        } else {
            footerHolder.container.setVisibility(View.GONE);
        }
    }

    private void bindProductHolder(SwipeViewHolder swipeHolder, int position) {

        // Returns before touching the holder when no result list is loaded.
        if (products == null)
            return; // safe handling

        View view = (View) swipeHolder.cardView;
        ProductViewState state = (ProductViewState)view.getTag();
        // The row position is saved before the bounds check, because the purchase button and
        // onRemoveClick read it later.
        state.position = position;

        // Show product image and details.
        if (position < products.size()) {
            ProductModel product = products.get(position);
            applyWishState(product);

            AbstractPurchaseButton pb = state.purchaseButton;
            if (pb != null) {
                pb.setListPosition(state.position);
            }

            String title;
            String author;

            state.rating = product.getFormat();

            // For a locally owned product, author comes from getPath() and title from
            // getAlternateTitle(), falling back to getPath() when that is empty. Any other product
            // uses getPath() as title and an empty author.
            if (product.isLocallyOwned()) {
                author = product.getPath();
                title = product.getAlternateTitle();
                if (TextUtils.isEmpty(title)) {
                    title = product.getPath();
                }
            } else {
                title = product.getPath();
                author = "";
            }

            state.title = title;
            state.author = author;
            state.imageUrl = product.getTitle();
            state.ean = product.getBrand();
            state.subscriptionEan = product.getFullTitle();
            state.retailEan = product.getPublisherId();
            // On EPD devices, the right-side area is shown only for the wish list, and the buy_now
            // label depends on purchase status. Other devices cache product info and use the price
            // text view instead.
            if (EpdUtils.isEnabled()) {
                View v = view.findViewById(ViewIds.right_side);
                if (v != null) {
                    v.setVisibility(queryParams.isWishList() ? View.VISIBLE : View.GONE);
                }
                state.titleView = view.findViewById(ViewIds.buy_now);
                if (state.titleView != null) {
                    if (product.getPurchaseStatus() == ProductModel.purchaseStatusActive) {
                        state.titleView.setText(StringResources.btn_view_details);
                    } else {
                        state.titleView.setText(StringResources.buy_now);
                    }
                }
            } else {
                try {
                    // getProductInfo can throw NoSuchElementException; the state then holds null
                    // rather than stale info from a reused view.
                    state.productInfo = product.getProductInfo();
                } catch (NoSuchElementException ignored) {
                    state.productInfo = null;
                }
                state.titleView = view.findViewById(ViewIds.price_info_text);
            }

            // The remove control is hidden for custom recently-viewed lists and shown for the wish
            // list. Other lists leave it untouched.
            if (queryParams.isWishList()
                    || queryParams.isCustomRecentlyViewed()) {
                if ( view.findViewById(ViewIds.remove_item) != null) {
                    if (queryParams.isCustomRecentlyViewed() == true) {
                        view.findViewById(ViewIds.remove_item).setVisibility(View.GONE);
                    } else {
                        view.findViewById(ViewIds.remove_item).setVisibility(View.VISIBLE);
                    }
                }
            }

            // An active purchase routes taps to the details view; any other status routes them to
            // the buy flow.
            if (state.titleView != null) {
                if (product.getPurchaseStatus() == ProductModel.purchaseStatusActive) {
                    state.titleView.setOnClickListener(v -> onViewDetailsClick(state, v));
                } else {
                    state.titleView.setOnClickListener(v -> onBuyClick(state, v));
                }
            }

            // productState is a shared factory, so the archived flag must be set before
            // buildFromProduct on the next line. Otherwise the previous row's flag would leak in.
            productState.setArchived(product.isPart() && product.isArchived());

            BadgeInfo info = productState.buildFromProduct(product, true);
            bindProductView(info, view);

            if (queryParams.isWishList()) {
                // set delete click to the row for list view and delete button for grid
                View deleteView = null;
                // Non-EPD list rows delete through the swipe-revealed bottom wrapper. Grid and EPD
                // rows use the remove_item button, and EPD list rows have dragging locked.
                if (!EpdUtils.isEnabled() && filter == LibraryViewType.LIST) {
                    deleteView = swipeHolder.swipeLayout.findViewById(ViewIds.bottom_wrapper);
                } else {
                    if (filter == LibraryViewType.LIST) {
                        swipeHolder.swipeLayout.setLockDrag(true);
                    }
                    deleteView =  view.findViewById(ViewIds.remove_item);
                }
                if (deleteView != null) {
                    deleteView.setOnClickListener(v -> onRemoveClick(state, v));
                }
                if (filter == LibraryViewType.LIST) {
                    // A recycled row may still be open from earlier, so it is closed without
                    // animation before the new listener is attached.
                    swipeHolder.swipeLayout.close(false);
                    swipeHolder.swipeLayout.setSwipeListener(new SwipeListenerBase() {

                        @Override
                        public void onOpened(SwipeRevealLayout view) {
                            super.onOpened(view);
                            // The lambda captures this bind's position. Opening this row closes
                            // the one opened before it, so only one row stays revealed.
                            updateSwipeLock(lastPosition, position);
                            lastPosition = position;
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the trial flag by whether the product is in the filter list.
     */
    private void applyWishState(ProductModel product) {
        // A null or empty filter leaves the product's trial flag exactly as it was.
        if (eanFilter != null && eanFilter.size() > 0) {
            if (eanFilter.contains(product.getPath())) {
                product.setTrialFlag(true);
            } else {
                product.setTrialFlag(false);
            }
        }
    }

    // cancels a stale bind task of the view before it is reused
    private static boolean cancelStaleTask(BadgeInfo badgeInfo, View productView) {
        // Three cases: no task on the view returns true; a task for the same info returns false; a
        // task for other info is cancelled and returns true.
        final DelayedBindTask oldTask = getAdapterForView(productView);
        boolean retval = true;
        if (oldTask != null) {
            BadgeInfo oldInfo = oldTask.productState;
            retval = false;
            if (oldInfo != badgeInfo) {
                retval = true;
                oldTask.cancel(true);
            }
        }
        return retval;
    }

    private void updateSwipeLock(int lastPosition, int currentPosition) {
        // restart last swipe layout lock
        if (lastPosition != currentPosition) {
            // findViewHolderForLayoutPosition gives null when that row is no longer laid out, and
            // nothing is closed then.
            SwipeViewHolder holder = (SwipeViewHolder)recyclerView.findViewHolderForLayoutPosition(lastPosition);
            if (holder != null) {
                holder.swipeLayout.close(true);
            }
        }
    }

    private View createView(@NonNull ViewGroup parent) {
        ProductView2 view = createProductView(parent);

        // Every product view carries its own ProductViewState tag, which binding and all click
        // handlers read back.
        ProductViewState state = new ProductViewState();
        PurchaseFlowButton purchaseButton = (PurchaseFlowButton)view.findViewById(ViewIds.purchase_flow_button);
        state.purchaseButton = purchaseButton;
        if (purchaseButton != null) {
            purchaseButton.setListener(this);
        }
        view.setTag(state);
        view.setOnClickListener(v -> onProductClick(v));
        view.setOnLongClickListener(v -> onProductLongClick(view, v));
        // The touch handler returns false, so click and long-click handling still run after the
        // press animation.
        view.setOnTouchListener((v, m) -> onProductTouch(v, m));
        if(queryParams != null) {
            view.setWishList(queryParams.isWishList());
        }
        return view;
    }

    private ProductView2 createProductView(@NonNull ViewGroup parent) {
        ProductView2 view;
        final ProductView2.SizeMode sizeMode;
        // Grid uses the SMALL size only on an EPD model1300 wish list; otherwise it fixes width
        // and lets height vary.
        if (filter == LibraryViewType.GRID) {
            sizeMode = EpdUtils.isEnabled() && EpdUtils.isModel1300() && queryParams.isWishList()
                    ? ProductView2.SizeMode.SMALL : ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT;
            view = new ProductView2(parent.getContext(), parent, viewStyle, 3, sizeMode, focusPosition);
        } else if (filter == LibraryViewType.HORIZONTAL_LIST) {
            sizeMode = ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT;
            view = new ProductView2(parent.getContext(), parent, viewStyle, 1, sizeMode, focusPosition);
        } else {
            // For list layouts, EPD devices size by queryOffset when it is positive. Other devices
            // size by focusPosition when it is positive. Each falls back to SMALL.
            if (EpdUtils.isEnabled()) {
                if (queryOffset > 0) {
                    view = new ProductView2(parent.getContext(), parent, viewStyle, 17, ProductView2.SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH, queryOffset);
                } else {
                    view = new ProductView2(parent.getContext(), parent, viewStyle, 17, ProductView2.SizeMode.SMALL);
                }
            } else {
                if (focusPosition > 0) {
                    view = new ProductView2(parent.getContext(), parent, viewStyle, 8, ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT, focusPosition);
                } else {
                    view = new ProductView2(parent.getContext(), parent, viewStyle, 8, ProductView2.SizeMode.SMALL);
                }
            }
        }
        return view;
    }

    private String sectionKeyFor(String selection) {
        // Takes the first character upper-cased in the default locale; an empty string becomes a
        // space. For example, "apple" gives "A" and "42nd" gives "#", while an accented letter or
        // the space falls to the fixed fallback key.
        String key = TextUtils.isEmpty(selection) ? " " : selection.substring(0, 1).toUpperCase(Locale.getDefault());
        if (key.matches("[0-9]")) {
            return "#";
        } else if (key.matches("[A-Z]")) {
            return key;
        }
        return "\u2042";
    }

    private void onFooterClick(View view) {
        shopListener.onFooterTapped();
    }

    private void onViewDetailsClick(ProductViewState state, View v) {
        shopListener.onItemClick(state);
    }

    private void onBuyClick(ProductViewState state, View v) {
        // Taps do nothing while purchasing is disabled on the device.
        if (DeviceUtils.purchaseDisabled()) return;
        shopListener.onBuy(state);
    }

    private void onRemoveClick(ProductViewState state, View v) {
        int pos = state.position;
        // Off EPD the row is removed locally and its removal animated before the listener is told.
        // On EPD the list is left for the listener to change.
        if (!EpdUtils.isEnabled()) {
            if (pos < products.size()) {
                products.remove(pos);
                notifyItemRemoved(pos);
            }
        }
        shopListener.onRemove(state);
    }

    private void onProductClick(View v) {
        if (queryParams.isWishList()) {
            // Tags the analytics shop section for wish-list taps before opening the item.
            AnalyticsManager.getInstance().pdpData.mShopSection = "WS";
        }
        shopListener.onItemClick((ProductViewState)v.getTag());
    }

    private boolean onProductLongClick(ProductView2 view, View v) {
        // The previously fetched product is activated if it never was, and only then replaced by
        // the new fetch.
        if (pendingProduct != null && pendingProduct.isActivated() == false) {
            pendingProduct.activate();
        }

        // Fetches the store product by the bound product's getPath() and shows it through the
        // listener's cart. Returning true consumes the long press.
        pendingProduct = ProductUtils.getStoreProductWithObserver(context,
                view.getBadgeInfo().getProduct().getPath(),
                shopListener.getCloudAccount(),
                null);
        shopListener.getCart().showInfo(pendingProduct);
        return true;
    }

    private static boolean onProductTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The press animation runs only off EPD, while the release animation runs on every
            // device.
            if (!EpdUtils.isEnabled()) {
                if ((v instanceof ProductView2)) {
                    ProductView2 view = (ProductView2)v;
                    view.startPressAnimation();
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if ((v instanceof ProductView2)) {
                ProductView2 view = (ProductView2) v;
                view.startReleaseAnimation();
            }
        }
        return false;
    }

    private void onMoreClick(View view) {
        shopListener.onShowMore();
    }

    public void setEanFilter(List<String> eans) {
        // The list is kept as passed, and applyWishState reads it on every bind.
        this.eanFilter = eans;
    }

    protected void configureGrid(boolean useDynamicHeight) {
        // define the configuration
        productState = new BadgeInfo.BadgeInfoFactory().setLending().setDownloadable(true).setCompact().setNew().setInStore().setCancellable().setFeatureGated().setPurchased().setUnlisted();
        if (filter == LibraryViewType.HORIZONTAL_LIST && !EpdUtils.isEnabled()) {
            productState.setPosition(true, 0);
        } else {
            int margin = context.getResources().getDimensionPixelSize(DimensionIds.bbv_grid_shop_cover_margin);
            productState.setPosition(true, margin);
        }
    }

    /**
     * Paging asks the listener to load the next page.
     */
    @Override
    protected void requestNextPage() {
        shopListener.onLoadMore();
    }

    /**
     * Counts dummy cells that pad the last page, and only once every result is loaded. A wish list
     * with a keyword gets no padding.
     */
    @Override
    protected int getRemainingCount() {
        int remaining = 0;
        if (pageSize != 0) {
            if (!queryParams.isWishList() || TextUtils.isEmpty(queryParams.getKeyword())) {
                // Delta with actual last page count to dummy loading items
                if (products.size() == queryParams.getAbsoluteTotal()) {
                    int numProducts = products.size();
                    if (showFooter) {
                        // round up to a full row and add the footer row
                        numProducts = (numProducts + columnCount - 1) / columnCount * columnCount + columnCount;
                    }
                    int delta = getPaginationPosition(numProducts) * pageSize - numProducts;
                    // A delta that is negative or a whole number of pages adds nothing. With
                    // pageSize 10, a delta of 0 or 10 gives 0, and 3 gives 3.
                    if ((delta >= 0) && (delta % pageSize != 0)) {
                        remaining = delta;
                    }
                }
            }
        }

        return remaining;
    }

    @Override
    public int getItemCount() {
        // No list means no items, so no footer or padding either.
        if (products == null) return 0;
        int size = products.size();
        if (showFooter) {
            size += 1;
            // Off EPD the count is products plus the footer with no padding; EPD also adds padding
            // cells.
            if (!EpdUtils.isEnabled()) {
                return size;
            }

            size += getRemainingCount();
        } else if (spanCount > 0) {
            size = (size < spanCount) ? size : spanCount;
        } else if (filter == LibraryViewType.HORIZONTAL_LIST) {
            // at most 16 products plus the more item
            size = (size < 16) ? size : 17;
        } else {
            // While more results are pending, one loading item follows the products instead of
            // padding cells.
            if (pendingRangeUpdate) {
                size += 1;
            } else {
                size += getRemainingCount();
            }
        }
        return size;
    }

    /**
     * @param position
     * @return item viewType
     */
    @Override
    public int getItemViewType(int position) {
        // Pending when flagged by setHasMore or when fewer products are loaded than the absolute
        // total.
        boolean pendingUpdate = pendingRangeUpdate || (queryParams != null && products.size() < queryParams.getAbsoluteTotal());
        if (filter == LibraryViewType.HORIZONTAL_LIST) {
            // Checked first, so position 16 of a horizontal list is always the more item, even
            // when products sit beyond it.
            if (position == 16) {
                return 1;
            }

            if (pendingUpdate && position == products.size()) {
                return 2; //loading item
            }

            if (position >= products.size()) {
                return showFooter && position == products.size() + (pendingUpdate ? 1 : 0)
                        ? 3  //footer
                        : 4; //dummy item
            } else {
                return 0; //product
            }
        }

        if (pendingUpdate && position == products.size()) {
            return 2; //loading item
        }

        // Example: 10 products loaded of 30, with a footer. Positions 0 to 9 are products, 10 is
        // loading, 11 is the footer, and 12 onward are dummies.
        if (position >= products.size()) {
            return showFooter && position == products.size() + (pendingUpdate ? 1 : 0)
                    ? 3  //footer
                    : 4; //dummy item
        } else {
            return 0; //product
        }
    }

    @Override
    public int getNextPositionByPage(int curPage) {
        super.getNextPositionByPage(curPage);
        int totalPage = getPaginationTotalPage();
        // Clamps to the last page; with zero pages curPage becomes -1.
        curPage = (curPage >= totalPage) ? (totalPage - 1) : curPage;
        int result = (curPage + 1) * pageSize - 1;
        // add dummy pos if have dummy view in current page
        if (result >= queryParams.getAbsoluteTotal()) {
            // Example: pageSize 10, total 25, 3 columns, a footer and so 3 pages. Page 2 first
            // gives 29; that passes the total, and 25 % 3 = 1, so 2 is subtracted, giving 27.
            int remainder = columnCount > 1 ? queryParams.getAbsoluteTotal() % columnCount : 0;
            result -= remainder > 0 ? columnCount - remainder : 0;
        }
        // remove footer pos
        if (showFooter && curPage == getPaginationTotalPage() - 1) {
            // On the last page the footer row is taken off, but one cell remains for the footer
            // item itself; in the same example 27 becomes 25.
            result = result - columnCount + 1;
        }

        return result;
    }

    @Override
    public int getPaginationTotalPage() {
        if (queryParams != null && pageSize > 0) {
            // The footer counts as a full row of columnCount cells, and the page count is rounded
            // up. With 25 results, 3 columns, a footer and pageSize 10: 28 cells gives 3 pages.
            // Returns 0 without queryParams or with a pageSize of zero or less.
            int resultItems = queryParams.getAbsoluteTotal() + (showFooter ? columnCount : 0);
            return (resultItems + pageSize - 1) / pageSize;
        }
        return 0;
    }

    /**
     * Redraws every item before forwarding the purchase state, so all buttons reflect it.
     */
    @Override
    public void onPurchaseRequested(String productId, int productPosition, String productName, int productPrice, String productCurrency, String productPriceText, String errorMessage) {
        notifyDataSetChanged();
        if (shopListener != null) {
            shopListener.onPurchaseStateChanged(productId, productPosition, productName, productPrice, productCurrency, productPriceText, errorMessage);
        }
    }

    /**
     * Only records analytics flags that the buy came from search results.
     */
    @Override
    public void onBuyCompleted(String productId, int position, String name) {
        AnalyticsManager.getInstance().pdpData.mBuySelected = true;
        AnalyticsManager.getInstance().purchaseData.isSearchPurchase = true;
    }

    @Override
    public void onReadRequested(String productId, int position) {
    }

    @Override
    public void onDetailsRequested(String productId, int productPosition, int updateState, String statusCode, String errorMessage, String message) {

        // Logs the request, then opens details through a fresh state whose only field set is
        // title, holding the product id.
        Log.d("ShopResultsCursorAdapter", "RCA view product: ean = " + productId + ", position = " + productPosition + ", productType = " + updateState);

        if (shopListener != null) {
            ProductViewState state = new ProductViewState();
            state.title = productId;
            shopListener.onItemClick(state);
        }

    }

    /**
     * Stores the values without notifying the adapter, so counts and the footer change only at the
     * next refresh.
     */
    public void setFooter(boolean show, String text, boolean settings) {
        showFooter = show;
        footerText = text;
        footerButtonVisible = settings;
    }

    /**
     * Maps section names to the first position of each section.
     * @param sortMode
     * @return
     */
    public Map<String, Integer> getSectionIndex(int sortMode) {
        // Insertion order keeps sections in list order, and only the first index seen for each key
        // is stored.
        Map<String, Integer> sectionMap = new LinkedHashMap<>(); // must to be LinkedHashMap

        String section;
        String author;
        for (int i=0; i < products.size(); i++) {
            // Sort modes 7 and 8 group by getTitle(); every other mode groups by creator name.
            // Empty names get no section.
            if (sortMode == 7 || sortMode == 8) {
                author = products.get(i).getTitle();
            } else {
                author = products.get(i).getCreatorName();
            }

            if (!author.isEmpty()) {
                section = sectionKeyFor(author);
                if (sectionMap.get(section) == null) {
                    sectionMap.put(section, i);
                }
            }
        }
        return sectionMap;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Reset first, so a non-grid layout manager leaves a single column for the paging math.
        columnCount = 1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof CustomGridLayoutManager) {
            CustomGridLayoutManager gridLayoutManager = (CustomGridLayoutManager)layoutManager;
            columnCount = gridLayoutManager.getSpanCount();

            final CustomGridLayoutManager gridManager = (CustomGridLayoutManager)layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    columnCount = gridManager.getSpanCount();
                    // The footer spans the whole row and every other item takes one cell.
                    // columnCount is refreshed here so it follows span changes.
                    return getItemViewType(position) == 3 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The more item only needs its click listener. Loading and dummy items keep their inflated
        // content.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            holder.itemView.setOnClickListener(v -> onMoreClick(v));

        } else if (itemViewType == 2 || itemViewType == 4) {
            // loading and dummy items need no binding
        } else if (itemViewType == 3) {
            bindFooter((FooterHolder)holder);
        } else {
            bindProductHolder((SwipeViewHolder)holder,position);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        if (viewType == 1 /* SWITCH shop fragment product more item*/) {
            View dummyFooter = LayoutInflater.from(context).inflate(LayoutRes2.product_details_gallery_more_item, parent, false);
            return new PlaceholderHolder(dummyFooter);

        } else if (viewType == 3 /* SWITCH template footer item*/) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.shop_results_footer_item, parent, false);
            // A positive queryOffset fixes the footer height to that value.
            if (queryOffset > 0) {
                ViewGroup.LayoutParams lps = view.getLayoutParams();
                lps.height = queryOffset;
                view.setLayoutParams(lps);
            }
            return new FooterHolder(view);

        } else if (viewType == 2 /* SWITCH template loading item*/) {
            View dummyView = LayoutInflater.from(context).inflate(LayoutRes2.product_details_gallery_loading_item, parent, false);

            ViewGroup.LayoutParams lps = dummyView.getLayoutParams();
            // The loading item is as wide as focusPosition; its text is hidden on EPD devices.
            lps.width =  focusPosition;
            dummyView.setLayoutParams(lps);

            if (EpdUtils.isEnabled()) {
                dummyView.findViewById(ViewIds.loading_text).setVisibility(View.GONE);
            }
            return new PlaceholderHolder(dummyView);

        } else {
            View view = createView(parent); /* product item*/

            if (queryParams.isWishList()
                    && filter == LibraryViewType.LIST) {
                // Wish-list rows in LIST mode are wrapped in the swipe layout. The parent is kept
                // so updateSwipeLock can find other rows.
                recyclerView = (RecyclerView)parent;
                View swipeLayout = View.inflate(context, LayoutRes2.swipe_to_reveal_wrapper, null);
                FrameLayout productContainer = (FrameLayout)swipeLayout.findViewById(ViewIds.product_container);
                productContainer.addView(view);
                return new SwipeViewHolder(swipeLayout,(ProductItemView)view);
            } else if (queryOffset > 0) { // calc size by position & queryOffset
                // LIST rows fill the parent width (-1 is MATCH_PARENT), while other layouts use
                // focusPosition as the cell width.
                final int viewWidth = filter == LibraryViewType.LIST ? -1 : focusPosition;
                FrameLayout dummyContainerFrame = new FrameLayout(context);
                dummyContainerFrame.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, queryOffset));
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(focusPosition, queryOffset, Gravity.CENTER_HORIZONTAL);
                // Dummy cells get an empty frame, but the holder still refers to the unattached
                // product view.
                if (viewType != 4)
                dummyContainerFrame.addView(view, flp);
                return new SwipeViewHolder(dummyContainerFrame,(ProductItemView)view);
            } else if (queryParams.isWishList()) { // always set width & height
                FrameLayout dummyContainerFrame = new FrameLayout(context);
                dummyContainerFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                if (viewType != 4)
                dummyContainerFrame.addView(view, flp);
                return new SwipeViewHolder(dummyContainerFrame,(ProductItemView)view);
            } else {
                return new SwipeViewHolder(view,(ProductItemView)view);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof CustomGridLayoutManager) {
            CustomGridLayoutManager gridLayoutManager = (CustomGridLayoutManager)layoutManager;

            // Puts back the default lookup so the grid no longer calls into this adapter after
            // detaching.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams)lp;
            // Both branches set the span flag explicitly, because reused staggered layout params
            // could still hold the footer's full-span setting.
            if (holder.getItemViewType() == 3 /* footerHolder */) {
                sglp.setFullSpan(true);
            } else {
                sglp.setFullSpan(false);
            }
        }

    }

    /**
     * Turning this on, with a nonzero delayMode, makes bindProductView bind through a
     * DelayedBindTask.
     */
    public void setSelectionMode(boolean value) {
        active = value;
    }

    /**
     * Sets the pending flag that adds a loading item, refreshes everything, then tells the
     * inherited listener, not shopListener.
     */
    public void setHasMore(boolean value) {
        pendingRangeUpdate = value;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onResultsCleared();
        }
    }

    /**
     * Holder for the more and loading items, which need no cached views.
     */
    public static class PlaceholderHolder extends RecyclerView.ViewHolder {
        PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the footer views once per holder; container is the whole item view.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView footerMessage;
        public View settingsButton;


        public FooterHolder(View itemView) {
            super(itemView);
            container = itemView;
            footerMessage = (TextView)itemView.findViewById(ViewIds.footer_msg);
            settingsButton = itemView.findViewById(ViewIds.settings_button);
        }
    }

    public void setViewStyleByName(String name, boolean searching) {
        // set to MIXED for All Types & Free Filter
        if (name.equals("All Types") || name.equals("Free") || (searching == true)) {
            viewStyle = ProductView2.ProductMix.MIXED;
        } else {
            for (ProductView2.ProductMix type : ProductView2.ProductMix.values()) {
                if (type.name().contains(name.toUpperCase())) {
                    viewStyle = type;
                    break;
                }
            }
        }
    }

    public void setDataSource(SearchParams params) {
        // Replaces the search parameters without refreshing; counts and bindings read them on next
        // use.
        queryParams = params;
    }

    /**
     * Receives user actions and paging requests from this adapter. getCloudAccount and getCart are
     * used only by the long-press flow.
     */
    public interface ShopListener {
        void onBuy(ProductViewState productModel);
        void onItemClick(ProductViewState productModel);
        void onShowMore();
        void onRemove(ProductViewState productModel);
        BnCloudRequestClient getCloudAccount();
        void onFooterTapped();
        ProductActionHandler getCart();
        void onLoadMore();
        void onPurchaseStateChanged(String productId, int productPosition,
                      String productName, int productPrice, String productCurrency, String productPriceText, String errorMessage);
    }

    /**
     * Empty base that the per-row swipe listener in bindProductHolder extends.
     */
    abstract class SwipeListenerBase extends SwipeRevealLayout.SimpleSwipeListener {

    }
}
