/*
 * Extends the library grid card for search results by adding a title, an author and a wrapper
 * around the type icons. Binding runs the parent's full sequence first and then adjusts the extra
 * views, so it relies on the parent having already set the first type icon's visibility. The
 * nested factory inflates the search grid layout and wires the touch and key listeners the same
 * way as the plain grid factory.
 */
package com.lorvoro.productview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.resources4.LayoutRes2
import app.resources4.ViewIds
import com.bn.nook.widget.TriBox

class LibraryGridSearchProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LibraryGridProductView(context, attrs, defStyleAttr), ProductItemView {
    /**
     * Same id as the parent's first type icon; it is looked up again here because the parent's
     * field is private.
     */
    private val searchType1ImageView: View? by lazy { findViewById(ViewIds.type1_image) }
    private val typeLayoutView: View? by lazy { findViewById(ViewIds.type_layout) }
    private val titleView: TextView? by lazy { findViewById(ViewIds.title) }
    private val authorView: TextView? by lazy { findViewById(ViewIds.author) }

    override fun bindProduct(badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?) {
        super.bindProduct(badgeInfo, checkBoxState)
        // The wrapper follows the icon: a VISIBLE or INVISIBLE icon gives a VISIBLE wrapper, and a
        // GONE icon gives GONE. If the layout has no such icon, the wrapper stays VISIBLE.
        this.typeLayoutView?.visibility = if (this.searchType1ImageView != null) {
            if (this.searchType1ImageView!!.visibility != View.GONE) View.VISIBLE else View.GONE
        } else View.VISIBLE
        this.mModel.bindTitle(this.titleView)
        this.mModel.bindAuthor(this.authorView)
    }

    class LibraryGridSearchProductViewHolder(view: View, productView: ProductItemView) : ProductCardBinder.ProductViewHolder(view, productView) {
        class LibraryGridSearchProductParams(val touchListener: View.OnTouchListener?, val keyListener: View.OnKeyListener?)

        companion object LibraryGridSearchProductViewFactory {
            @JvmStatic
            fun create(inflater: LayoutInflater, parent: ViewGroup, params: LibraryGridSearchProductParams): LibraryGridSearchProductViewHolder {
                // attachToRoot is false, as in the grid factory. The inner search card must be
                // present under ViewIds.product, or the !! throws.
                val view = inflater.inflate(LayoutRes2.library_product_grid_search, parent, false)
                view.isClickable = true
                view.setOnTouchListener(params.touchListener)
                view.setOnKeyListener(params.keyListener)
                val productView = view.findViewById<LibraryGridSearchProductView>(ViewIds.product)
                return LibraryGridSearchProductViewHolder(view, productView!!)
            }
        }
    }
}
