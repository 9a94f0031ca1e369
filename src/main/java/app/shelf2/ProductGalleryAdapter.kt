/*
 * Shows up to nine products in a RecyclerView and, when the caller says more exist, adds one extra
 * "more" cell at the end. setItems replaces the list and flag, then redraws everything.
 * getItemCount and getItemViewType work out how many rows there are and which row is the "more"
 * cell. onCreateViewHolder builds a ProductView2 or inflates the "more" layout for each view type,
 * and onBindViewHolder passes products to ProductViewHolder.bind. bind sets up the badges and look
 * of each cell. Touch and Enter-key input on product cells go to the optional
 * ProductTouchListener.
 */
package app.shelf2

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.library.recent.ProductTouchListener
import app.resources4.LayoutRes2
import com.bn.nook.model.product.ProductModel
import com.lorvoro.productview.BadgeInfo
import com.lorvoro.productview.ProductView2

class ProductGalleryAdapter(
    private val mItemHeight: Int,
    private val mOnProductItemClickListener: ProductTouchListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<ProductModel>? = null
    private var hasMore = false

    /**
     * Both fields must be set before notifyDataSetChanged, because the redraw reads them through
     * getItemCount and getItemViewType.
     */
    fun setItems(items: List<ProductModel>?, hasMore: Boolean) {
        this.hasMore = hasMore
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        val maxItems = 9
        // Only the first nine products are shown, however long the list is; for example, 12 items
        // with hasMore gives 9 + 1 = 10 rows, and row 9 is the "more" cell.
        val itemSize = minOf(items?.size ?: 0, maxItems)
        return itemSize + (if (hasMore) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // The "more" cell is always the last row, and only when items is non-null; with a null
        // list and hasMore, the single row counts as a product row.
        return if (hasMore && items != null && position == itemCount - 1) ITEM_VIEW_TYPE_MORE else ITEM_VIEW_TYPE_PRODUCT
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemSize = items?.size ?: 0
        // A position equal to itemSize gets past this check, but it is always the "more" row (a
        // MoreViewHolder), so items.get is called only for ProductViewHolder rows.
        if (position < 0 || position > itemSize) return
        if (holder is ProductViewHolder) {
            holder.bind(
                items?.get(position)
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_VIEW_TYPE_PRODUCT) {
            val productView = ProductView2(
                parent.getContext(),
                parent,
                ProductView2.ProductMix.MIXED,
                8 or 1 or 4, ProductView2.SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH,
                mItemHeight
            )
            // Input handling is set up only when a listener was passed in; without one, product
            // cells get no touch or key handling here.
            mOnProductItemClickListener?.let { listener ->
                productView.isClickable = true
                productView.setOnTouchListener(listener)
                // Lets Enter on a focused cell act like a single tap, so key navigation works as
                // touch does.
                productView.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        listener.setProductView(v)
                        listener.handleSingleTap()
                    }
                    // Returning false leaves the key event unconsumed, so it still passes on to
                    // other handlers.
                    false
                }
            }

            ProductViewHolder(
                productView
            )
        } else {
            val view = LayoutInflater.from(parent.getContext()).inflate(
                LayoutRes2.product_details_gallery_more_item,
                parent,
                false
            )
            // The "more" holder needs no binding; it only shows the inflated layout.
            MoreViewHolder(
                view!!
            )
        }
    }

    // Holder for the trailing "more" item
    private class MoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class ProductViewHolder(private val productView: ProductView2) : RecyclerView.ViewHolder(productView) {

        fun bind(product: ProductModel?) {
            // A null product leaves the view as it was, so a reused cell keeps its old content.
            if (product == null) return
            val badgeInfoFactory = BadgeInfo.BadgeInfoFactory()
            badgeInfoFactory.setSample()
            badgeInfoFactory.setPositioned(true)
            // A series with no children keeps only the sample and positioned badges set above;
            // every other product gets the full chain below.
            if (product.isSeries && product.childCount == 0) {
                // A series without children gets no further badges
            } else {
                badgeInfoFactory
                    .setArchivedFlag()
                    .setLending()
                    .setNew()
                    .setDimmed()
                    .setDownloadable(true)
                    .setCancellable()
                    .setCompact()
            }


            val badgeInfo: BadgeInfo = badgeInfoFactory.forProduct(product)
            // Every cell is shown dimmed, whatever the factory worked out from the product.
            badgeInfo.setDimmed(true)
            productView.bind(false, badgeInfo)
            productView.setCheckboxEnabled(false)
            productView.setEnablePressAnimation(false)
        }
    }

    companion object {
        private const val ITEM_VIEW_TYPE_PRODUCT = 1
        private const val ITEM_VIEW_TYPE_MORE = 2
    }
}
