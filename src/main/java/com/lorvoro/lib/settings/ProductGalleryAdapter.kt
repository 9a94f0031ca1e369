/*
 * Feeds a horizontal product strip from a list of ProductModel items, capped at fifteen product
 * cells plus one trailing button cell that opens the wishlist. setItems swaps the list and redraws
 * everything. getItemCount and getItemViewType decide which positions are products and which is
 * the button, and onCreateViewHolder and onBindViewHolder follow that type. Product cells are
 * ProductView2 instances sized to the itemWidth given at construction.
 */
package com.lorvoro.lib.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources4.LayoutRes2
import com.bn.nook.model.product.ProductModel
import com.bn.nook.util.CommonLaunchUtils
import com.lorvoro.productview.BadgeInfo
import com.lorvoro.productview.ProductView2
import kotlin.math.min

class ProductGalleryAdapter(private val itemWidth: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ProductModel>? = null

    /**
     * Passing null empties the strip, since getItemCount then reports zero.
     */
    fun setItems(items: List<ProductModel>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Position 15 is only reached when the list holds at least 16 items. With 20 items the
        // count is 16, positions 0 to 14 are products and 15 is the button; with 10 items no
        // button appears.
        return if (position == 15) TYPE_MORE else TYPE_PRODUCT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_PRODUCT) {
            val textScale = ProductView2.textScale
            val productView: ProductView2 = ProductView2(
                parent.context,
                parent,
                ProductView2.ProductMix.AUDIOBOOKS_ONLY,
                13,
                ProductView2.SizeMode.FIX_WIDTH_FIT_COVER,
                itemWidth
            )
            return ProductViewHolder(productView)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val view: View = inflater.inflate(LayoutRes2.product_details_gallery_more_item, parent, false)
            return MoreItemViewHolder(view)
        }
    }

    /**
     * We limit the product gallery by showing 15 products and a "More items" button.
     * Ignore the 16th product if it exists.
     */
    override fun getItemCount(): Int {
        // Never exceeds the list size, so items?.get(position) in onBindViewHolder stays in range.
        return min(items?.size ?: 0, 16)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == TYPE_MORE) {
            // The listener is set again on every bind, replacing any earlier one on a recycled
            // view.
            holder.itemView.setOnClickListener { view: View -> openMoreItems(view) }
        } else if (holder is ProductViewHolder) {
            // Bind the product data to the view
            holder.bind(items?.get(position))
        }
    }

    class ProductViewHolder(private val productView: ProductView2) : RecyclerView.ViewHolder(
        productView
    ) {
        fun bind(product: ProductModel?) {
            // A null product leaves the holder unchanged, so a recycled view keeps whatever it
            // showed before.
            if (product == null) {
                return
            }

            val builder = BadgeInfo.BadgeInfoFactory()
            builder.setSample()
            builder.setPositioned(true)
            if (!product.isSeries || product.childCount != 0) {
                builder.setDimmed()
            }
            val badgeInfos = arrayOf<BadgeInfo?>(builder.forProduct(product))

            badgeInfos[0]!!.setDimmed(true)

            productView.bind(false, *badgeInfos)
            productView.setCheckboxEnabled(false)
            productView.setEnablePressAnimation(false)
        }
    }

    private class MoreItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val TYPE_PRODUCT = 1
        private const val TYPE_MORE = 2

        private fun openMoreItems(view: View) {
            CommonLaunchUtils.openWishlist(view.context)
        }
    }
}
