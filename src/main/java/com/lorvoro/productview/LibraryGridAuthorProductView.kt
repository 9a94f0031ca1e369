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

/**
 * Library product view for the author grid layout. Based on
 * [LibraryGridProductView], it reports `getSortByAuthor() == true`
 * and adds an author line.
 */
class LibraryGridAuthorProductView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LibraryGridProductView(context, attrs, defStyleAttr), ProductItemView {

    /**
     * This is found in this card's own tree and read only after the base binding has run.
     */
    private val type1ImageView: View? by lazy { findViewById(ViewIds.type1_image) }
    private val typeLayout: View? by lazy { findViewById(ViewIds.type_layout) }
    private val authorView: TextView? by lazy { findViewById(ViewIds.author) }

    /**
     * Delegates to the base view, then hides the type row when the type image
     * is gone, and finally binds the author line.
     */
    override fun bindProduct(badgeInfo: BadgeInfo?, checkBoxState: TriBox.State?) {
        // The base binding must come first, since it decides the type image's visibility that the
        // next line reads.
        super<LibraryGridProductView>.bindProduct(badgeInfo, checkBoxState)
        // Only GONE hides the row. INVISIBLE keeps the row, and so does a missing type image,
        // because null is never equal to GONE.
        typeLayout?.visibility = if (View.GONE == type1ImageView?.visibility) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The author is bound last, on top of the base card's binding.
        mModel.bindAuthor(authorView)
    }

    override fun getSortByAuthor(): Boolean {
        return true
    }

    /** View holder for [LibraryGridAuthorProductView] cards. */
    class ViewHolder2(view: View, productView: ProductItemView) :
        ProductCardBinder.ProductViewHolder(view, productView) {

        companion object Factory {

            /** Inflates the author-grid card and applies the listeners from [params]. */
            fun create(
                inflater: LayoutInflater, parent: ViewGroup, params: Params
            ): ViewHolder2 {
                val view = inflater.inflate(
                    LayoutRes2.library_product_grid_author, parent, false
                )
                view.isClickable = true
                view.setOnTouchListener(params.onTouchListener)
                view.setOnKeyListener(params.onKeyListener)
                // The cast throws ClassCastException if the product id in this layout is another
                // view type.
                return ViewHolder2(
                    view, view.findViewById<View>(ViewIds.product) as LibraryGridAuthorProductView
                )
            }
        }

        /**
         * Factory parameters.
         *
         * @property isEditMode    whether the library is in edit mode.
         * @property onTouchListener touch listener set on the card.
         * @property onKeyListener  key listener set on the card.
         */
        class Params(
            private val isEditMode: Boolean, val onTouchListener: View.OnTouchListener?, val onKeyListener: View.OnKeyListener?
        )
    }
}
