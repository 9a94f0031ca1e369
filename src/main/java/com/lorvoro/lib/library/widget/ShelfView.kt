/*
 * Shows one shelf as a card with its title, its child count and a horizontal strip of up to nine
 * child products. `setup` must run before `bind`, because `setup` installs the strip's adapter
 * that `bind` fills. The touch listener given to `setup` is cast to `ProductTouchListener` and
 * `ManageItemClickListener`, and whichever cast succeeds drives taps and manage clicks. While a
 * finger is on the strip, the host `LibraryActivity` pager swipe is disabled. It is re-enabled on
 * lift or after a timeout.
 */
package com.lorvoro.lib.library.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.library.recent.ProductTouchListener
import app.resources4.ColorRes
import app.resources4.ViewIds
import app.shelf2.ProductGalleryAdapter
import com.bn.nook.model.product.ProductModel
import com.bn.nook.widget.CustomLinearLayoutManager
import com.lorvoro.lib.library.manage.ManageItemClickListener
import com.lorvoro.lib.library.stack.LibraryActivity
import com.lorvoro.lib.library.view.CircularTextView
import kotlin.math.min

/**
 * Represents a single shelf.
 */
@SuppressLint("ClickableViewAccessibility")
class ShelfView(context: Context, attrs: AttributeSet) : CardView(context, attrs) {

    private val shelfNameView by lazy { findViewById<TextView>(ViewIds.shelf_name_text_view) }
    private val itemCountView by lazy { findViewById<CircularTextView>(ViewIds.item_count_textview) }
    private val shelfItemsView by lazy { findViewById<RecyclerView>(ViewIds.shelf_items_recycler_view) }
    private val checkedView by lazy { findViewById<View>(ViewIds.shelf_checked_image_view) }
    private val manageOverlayView by lazy { findViewById<View>(ViewIds.shelf_manage_overlay_view) }

    /**
     * Null until `bind`; taps before then queue null.
     */
    var product: ProductModel? = null
        private set

    /**
     * `bind` sets the check mark's visibility directly without updating this field.
     */
    var isChecked: Boolean = false
        set(value) {
            field = value
            checkedView?.visibility = if (value) View.VISIBLE else View.GONE
        }

    private var touchListener: ProductTouchListener? = null

    /**
     * A single tap on the strip queues the whole shelf's product rather than the tapped child.
     */
    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                touchListener?.actions?.queueProduct(
                    product
                )
                return super.onSingleTapUp(e)
            }
        })

    private var manageListener: ManageItemClickListener? = null

    /**
     * Despite its name, this runnable re-enables pager swipe.
     */
    private val barHideRunnable =
        Runnable { showBar() }

    /**
     * Read by the strip's touch interceptor, so the swipe blocking is off during custom sort
     * editing.
     */
    private var customSortEditMode: Boolean = false

    /**
     * Removing the pending runnable first makes each event restart the timer. For example, DOWN at
     * 0 ms schedules re-enable at 1500 ms, and a MOVE at 200 ms pushes it to 1200 ms.
     */
    private fun hideBarDelayed(timeout: Long) {
        removeCallbacks(barHideRunnable)
        val activity = context as? LibraryActivity
        activity?.setPagerSwipeEnabled(false)
        postDelayed(barHideRunnable, timeout)
    }

    private fun showBar() {
        val activity = context as? LibraryActivity
        activity?.setPagerSwipeEnabled(true)
    }

    private fun onCheckedClick(v: View) {
        touchListener?.actions?.queueProduct(
            product
        )
    }

    private fun onManageClick(v: View) {
        manageListener?.setSelectedView(this@ShelfView)
        manageListener?.onTap()
    }

    private fun onOverlayTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Returning false leaves the event for the RecyclerView, so scrolling still works.
        return false
    }

    fun bind(product: ProductModel, checked: Boolean, customSortEditMode: Boolean) {
        this.product = product
        this.customSortEditMode = customSortEditMode
        shelfNameView?.text = product.newspaperTitle
        itemCountView?.text = product.childCount.toString()

        // Bind children subviews
        val items = ArrayList<ProductModel>()
        // At most nine children are collected, and null children are skipped, so the list can be
        // shorter than nine. With 12 children, 9 items are passed and the flag below is true.
        for (i in 0 until min(product.childCount, 9)) {
            product.getChildProduct(i)?.let { items.add(it) }
        }
        (shelfItemsView?.adapter as? ProductGalleryAdapter)
            ?.setItems(items, product.childCount > 9)
        checkedView?.visibility = if (checked) View.VISIBLE else View.GONE
    }

    fun setup(tileHeight: Int, l: View.OnTouchListener) {
        // Both casts apply to the same object, and either may yield null.
        touchListener = l as? ProductTouchListener
        manageListener = l as? ManageItemClickListener
        // A click on the card queues the product, the same as a tap on the strip.
        setOnClickListener { onCheckedClick(it) }
        checkedView?.visibility = View.GONE
        manageOverlayView?.visibility =
            if (manageListener != null) View.VISIBLE else View.GONE
        manageOverlayView?.setOnClickListener { onManageClick(it) }

        itemCountView?.setStrokeWidth(1)
        itemCountView?.setTextColor(
            ContextCompat.getColor(
                context,
                ColorRes.shelves_grid_item_count_stroke
            )
        )
        itemCountView?.setStrokeColor(
            ContextCompat.getColor(
                context,
                ColorRes.shelves_grid_item_count_stroke
            )
        )
        itemCountView?.setSolidColor(
            ContextCompat.getColor(
                context,
                ColorRes.shelves_grid_item_count_solid
            )
        )
        shelfItemsView?.layoutManager = CustomLinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        shelfItemsView?.adapter =
            ProductGalleryAdapter(tileHeight, touchListener)
        shelfItemsView?.setOnTouchListener { v, event -> onOverlayTouch(v, event) }

        // The interceptor only observes touches: it always returns false and never takes over the
        // gesture.
        shelfItemsView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (customSortEditMode) {
                    return false
                }
                when (e.action) {
                    // A held finger blocks swipe for 1.5 s and a moving one for 1 s after the last
                    // event. Actions not listed, such as cancel, rely on the pending timeout to
                    // re-enable swipe.
                    MotionEvent.ACTION_DOWN -> hideBarDelayed(1500)
                    MotionEvent.ACTION_MOVE -> hideBarDelayed(1000)
                    MotionEvent.ACTION_UP -> showBar()
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    /**
     * `rid` is a color resource, resolved against the current theme context.
     */
    fun setShelfBackground(rid: Int) {
        setBackgroundColor(ContextCompat.getColor(context, rid))
    }

}
