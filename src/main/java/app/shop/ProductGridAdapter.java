/*
 * Shows product cards in a RecyclerView as a grid or a list, binding each position to a
 * ProductModel from the inherited products list and building its badges from a BadgeInfo factory
 * that is rebuilt on every bind. Taps on a card are counted in a 200 ms window; when the window
 * ends, two or more taps open the product through the cart handler and a single tap goes to the
 * action listener. A long press, or the list-mode More button, shows product info, and the
 * list-mode status icon either prompts about a paused download or starts a download. setProducts
 * swaps in new data, reports the new count and redraws. When queryOffset is positive, each card is
 * wrapped in a FrameLayout sized from focusPosition and queryOffset.
 */
package app.shop;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.LibraryGridSearchProductView;
import com.lorvoro.productview.LibraryListProductView;
import com.lorvoro.productview.ProductItemView;

import app.library.recent.ProductActionHandler;
import app.resources4.DimensionIds;

public class ProductGridAdapter extends ResultsCursorAdapter {

    /**
     * Callbacks from the host: getCart supplies the handler used to open products, show info and
     * prompt about downloads, and onProductAction receives single taps, always with addToCart
     * false.
     */
    public interface ProductActionListener {
        ProductActionHandler getCart();
        void onProductAction (boolean addToCart, boolean alwaysOpen, int position, ProductModel product);
    }

    /**
     * Each tap restarts a 200 ms timer, and the count of taps decides the action when it fires;
     * for example, taps at 0 and 100 ms leave clickCount at 2, so the product opens at 300 ms.
     */
    class DoubleClickListener implements View.OnClickListener {

        private final Runnable clickRunnable = new Runnable() {
            @Override
            public void run() {
                if (clickCount >= 2) {
                    if (pendingProduct != null) {
                        actionListener.getCart().openProduct(pendingProduct);
                    }
                } else if (clickCount == 1) {
                    if (pendingProduct != null) {
                        actionListener.onProductAction(false, alwaysOpen, clickPosition, pendingProduct);
                    }
                }
                // The count is reset after either branch, so the next burst of taps starts again
                // from one.
                clickCount = 0;
            }
        };

        private int clickCount = 0;
        private int clickPosition = 0;
        private ProductModel pendingProduct;

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only views that carry a ProductViewState tag count; createProductView sets that tag
            // on every card it builds.
            if (v instanceof ProductItemView && tag instanceof ProductViewState) {
                // Position and product are overwritten on each tap, so the runnable acts on the
                // most recent tap.
                clickPosition = ((ProductViewState)tag).position;
                pendingProduct = ((ProductItemView)v).getProduct();

                clickCount++;
                // Cancelling the pending runnable before posting it again means one burst of taps
                // runs it only once.
                v.removeCallbacks(clickRunnable);
                v.postDelayed(clickRunnable, 200);
            }
        }

    }

    private ProductActionListener actionListener;
    /**
     * A limit of zero or less means getItemCount shows every product.
     */
    private int limit = 0;
    /**
     * Passed through to onProductAction on single taps.
     */
    private boolean alwaysOpen = false;
    /**
     * Read once in the constructor; applyLayoutOptions uses it as the badge position and sets the
     * flag beside it only when the margin is zero or more.
     */
    private int coverMargin;

    /**
     * This constructor leaves alwaysOpen false.
     */
    public ProductGridAdapter(Context context, Cursor cursor,
                              LibraryViewType viewType,
                              boolean wishlist, ProductActionListener listener) {
        super(context, viewType, cursor, null, wishlist);
        actionListener = listener;
        coverMargin = this.context.getResources().getDimensionPixelSize(DimensionIds.library_grid_cover_margin);
        // Stable ids hold because getItemId returns the position itself.
        this.setHasStableIds(true);
    }

    public ProductGridAdapter(Context context, Cursor cursor, boolean alwaysOpen,
                              LibraryViewType viewType,
                              boolean wishlist, ProductActionListener listener) {
        super(context, viewType, cursor, null, wishlist);
        actionListener = listener;
        coverMargin = this.context.getResources().getDimensionPixelSize(DimensionIds.library_grid_cover_margin);
        this.alwaysOpen = alwaysOpen;

        this.setHasStableIds(true);
    }

    private void bindProduct(SwipeViewHolder holder, int position) {
        // Check for preconditions
        if (products == null) {
            return;
        }

        // Save that we have bound this view as of position for downstream processing
        ProductViewState state = (ProductViewState)((View) holder.cardView).getTag();
        // The position is stored before the range check, so DoubleClickListener reports it as
        // clickPosition even when nothing is bound.
        state.position = position;

        // A position past the end of the list leaves the card's content as it was.
        if (position < products.size()) {
            ProductModel product = (ProductModel) products.get(position);
            if (product == null) {
                return;
            }

            boolean isSeries = product.isSeries();
            // Only a series with zero children hides the extra badges; a product that is not a
            // series counts as zero children but still shows them.
            int numChildren = isSeries?product.getChildCount():0;

            // A series without children gets only the basic badges
            applyLayoutOptions(isSeries && numChildren == 0);

            try {
                BadgeInfo badgeInfo = productState.forProduct(product);
                ((ProductItemView)holder.cardView).bindProduct(badgeInfo, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handle Long-press on a card
     */
    private boolean onProductLongClicked(final ProductItemView childView, View view) {
        // Returning true consumes the long press, so the card's click listener does not also run
        // for it.
        final ProductActionHandler actionHandler = actionListener.getCart();
        actionHandler.showInfo(childView.getProduct());
        return true;
    }

    private void onStatusIconClicked(final ProductItemView childView,ViewGroup parent, View view) {
        if(childView.getProduct() != null){
            // A paused download goes to the handler for a prompt; anything else starts a download
            // straight away, using the parent's context.
            if(childView.getProduct().isDownloadPaused()) {
                final ProductActionHandler actionHandler = actionListener.getCart();
                actionHandler.promptDownloadAction(childView.getProduct());
            }else {
                ArchiveTaskExecutor.Companion.getInstance().download(parent.getContext(), childView.getProduct(), null,true,null);
            }
        }
    }

    private void onMoreClicked(final ProductItemView childView, View view) {
        final ProductActionHandler actionHandler = actionListener.getCart();
        actionHandler.showInfo(childView.getProduct());
    }

    private ProductItemView createProductView(@NonNull ViewGroup parent) {
        ProductItemView productItem;
        // Only the LIST type builds a list card with More and status-icon listeners; any other
        // type builds a grid search card with no extra buttons.
        if (filter== LibraryViewType.LIST) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            productItem = LibraryListProductView.ProductViewHolder.create(inflater,
                    parent,
                    new LibraryListProductView.ProductViewHolder.BindParams(false,null,null)).getProductView();
            LibraryListProductView view = (LibraryListProductView) productItem;
            if(view.getMoreButton() != null){
                view.getMoreButton().setOnClickListener((navview) -> {
                    onMoreClicked(productItem, navview);
                });
            }
            if(view.getStatusIconView() != null){
                view.getStatusIconView().setOnClickListener((v) -> {
                    onStatusIconClicked(productItem, parent, v);
                });
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            productItem = LibraryGridSearchProductView.LibraryGridSearchProductViewHolder.create(inflater,
                    parent,
                    new LibraryGridSearchProductView.LibraryGridSearchProductViewHolder.
                            LibraryGridSearchProductParams(null,null)).getProductView();
        }

        // Each card gets its own state tag and its own DoubleClickListener, so tap counts are
        // never shared between cards.
        ProductViewState state = new ProductViewState();
        ((View)productItem).setTag(state);

        ((View) productItem).setOnClickListener(new DoubleClickListener());

        ((View)productItem).setOnLongClickListener((v) -> {
            return onProductLongClicked(productItem, v);
        });
        return productItem;
    }

    @Override
    protected void requestNextPage() {
    }

    @Override
    protected int getRemainingCount() {
        return 0;
    }

    public void setProducts(ProductCursor cursor) {
        this.resetProducts(cursor);

        // The results listener learns the new count before the view is redrawn.
        if(listener != null) {
            int size = this.products.size();
            listener.onResultsLoaded(size);

        }

        this.notifyDataSetChanged();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * The factory starts with lending and sample badges and the cover position, and is stored in
     * productState; when badges are not hidden, more flags are set on that stored factory and
     * their return values are discarded.
     */
    protected void applyLayoutOptions(boolean hideBadges) {
        BadgeInfo.BadgeInfoFactory factory =
                new BadgeInfo.BadgeInfoFactory().setLending().setSample();
        factory = productState = factory.setPosition(coverMargin >= 0, coverMargin);
        if(!hideBadges){
            factory.setLending().setCancellable().setNew().
                    setArchivedFlag().setFeatureGated().setDownloadable(true).setDimmed();
        }
    }

    // Total number of things in the dataset
    @Override
    public int getItemCount() {
        if (products == null) {
            return 0;
        }
        // For example, 25 products with a limit of 10 gives 10 items, and with a limit of 0 gives
        // 25.
        return limit>0?Math.min(products.size(), limit):products.size();
    }

    /* Show stable row Ids */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for GRID and 1 for anything else; onCreateViewHolder picks the layout from
        // filter, not from this value.
        return (filter== LibraryViewType.GRID?0:1);
    }

    // Replace the contents of a view: (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // - get element from dataset at given position
        // - replace the contents of the view with the element
        bindProduct((SwipeViewHolder)holder, position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ProductItemView productItem = createProductView(parent);
        View returnView = (View) productItem;
        // With no query offset, the card itself is the holder's root view.
        if (queryOffset > 0) {
            int focusPos = focusPosition;
            if (filter== LibraryViewType.LIST)
                focusPos = ViewGroup.LayoutParams.MATCH_PARENT;
            FrameLayout focusLayout;
            returnView =  focusLayout = new FrameLayout(context);
            focusLayout.setLayoutParams(new ViewGroup.LayoutParams(focusPos, queryOffset));
            // When EpdUtils reports enabled, the card is centred on both axes; otherwise it is
            // centred horizontally only.
            int gravity = EpdUtils.isEnabled()?Gravity.CENTER:Gravity.CENTER_HORIZONTAL;

            int contentHeight = queryOffset;
            if (EpdUtils.isEnabled()) {
                ViewGroup.LayoutParams layoutParams = ((View)productItem).getLayoutParams(); // we should already have layout params set in products views,
                if (layoutParams != null) {
                    // With EpdUtils enabled, the card keeps its own height if it has layout
                    // params; otherwise it fills the whole queryOffset.
                    contentHeight = layoutParams.height;
                }
            }
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(focusPos, contentHeight, gravity);
            focusLayout.addView((View) productItem, layoutParams);
        }
        // The holder keeps both the outer view and the card, and bindProduct reads the card
        // through cardView.
        return new SwipeViewHolder(returnView, productItem);
    }

}
