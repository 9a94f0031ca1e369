/*
 * Builds a library list row that forces sortByAuthor to true on top of LibraryListProductView and
 * adds a more button. The factory inflates the author list layout and sets the row's touch and key
 * listeners. It also wires the more button so that a tap goes through the row's touch listener as
 * a long press.
 */
package com.lorvoro.productview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.library.recent.ProductTouchListener
import app.resources4.LayoutRes2
import app.resources4.ViewIds

class LibraryListAuthorProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LibraryListProductView(context, attrs, defStyleAttr), ProductItemView {
    private val moreButtonView: View? by lazy { findViewById(ViewIds.more) }

    override val sortByAuthor: Boolean
        get() = true

    class LibraryListAuthorProductViewHolder(view: View, productView: ProductItemView) : ProductCardBinder.ProductViewHolder(view, productView) {
        class LibraryListAuthorProductParams(private val editMode: Boolean, val touchListener: View.OnTouchListener?, val keyListener: View.OnKeyListener?)

        companion object LibraryListAuthorProductViewFactory {
            /**
             * Only a ProductTouchListener reacts. It is first pointed at this row's product view,
             * so its long-press handling acts on the right item. With any other listener, or with
             * none, the tap does nothing.
             */
            private fun onMoreButtonClick(params: LibraryListAuthorProductParams, productView: LibraryListAuthorProductView, view: View) {
                val touchListener = params.touchListener
                if (touchListener is ProductTouchListener) {
                    touchListener.setProductView(productView)
                    touchListener.handleLongPress()
                }
            }

            fun create(inflater: LayoutInflater, parent: ViewGroup, params: LibraryListAuthorProductParams): LibraryListAuthorProductViewHolder {
                val view = inflater.inflate(LayoutRes2.library_product_list_author, parent, false)
                view.isClickable = true
                view.setOnTouchListener(params.touchListener)
                view.setOnKeyListener(params.keyListener)
                val productView = view.findViewById<LibraryListAuthorProductView>(ViewIds.product)!!
                // If the layout lacks a more button, no click handler is set. The factory can
                // reach the private field because it is nested inside the view class.
                productView.moreButtonView?.setOnClickListener { clickedView -> onMoreButtonClick(params, productView, clickedView) }

                return LibraryListAuthorProductViewHolder(view, productView)
            }
        }
    }
}
