/*
 * Wraps a product item view in a frame with a selection mask and move buttons for manual
 * reordering. `bind` records the item's position, the item count, the grid column count and the
 * view mode, then enables only the moves that stay in range. `attach` adds the product view and
 * wires the mask and button clicks to `SortListener`. The click handlers read the stored fields
 * when clicked, so later `bind` calls retarget them without a new `attach`. Selecting the view
 * through `setSelected` highlights the mask and shows either the grid or the list button set.
 */
package com.lorvoro.lib.library.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.resources4.DrawableRes2
import app.resources4.ViewIds
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.productview.ProductItemView

/**
 * Item view with move buttons used to custom sort products (epd).
 */
class EpdCustomSortView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Callbacks receive only positions; the view reorders nothing itself.
     */
    interface SortListener {
        fun onMaskClick(context: Context, position: Int)
        fun onMove(context: Context, oldPosition: Int, newPosition: Int)
    }

    private val productContainer by lazy { findViewById<ViewGroup>(ViewIds.product_container) }
    private val maskView by lazy { findViewById<View>(ViewIds.mask) }
    private val gridButtonsLayout by lazy { findViewById<View>(ViewIds.layout_grid_buttons) }
    private val gridMoveUpButton by lazy { findViewById<View>(ViewIds.button_grid_move_up) }
    private val gridMoveDownButton by lazy { findViewById<View>(ViewIds.button_grid_move_down) }
    private val gridMoveLeftButton by lazy { findViewById<View>(ViewIds.button_grid_move_left) }
    private val gridMoveRightButton by lazy { findViewById<View>(ViewIds.button_grid_move_right) }
    private val listButtonsLayout by lazy { findViewById<View>(ViewIds.layout_list_buttons) }
    private val listMoveUpButton by lazy { findViewById<View>(ViewIds.button_list_move_up) }
    private val listMoveDownButton by lazy { findViewById<View>(ViewIds.button_list_move_down) }

    /**
     * Stays -1 until the first `bind`, so a click before then reports -1 as the old position.
     */
    private var position: Int = -1
    private var totalCount: Int = 0
    private var gridColumnCount: Int = 0
    private var viewMode: LibraryViewType = LibraryViewType.GRID
    /**
     * Mode last drawn by `setSelected`; it is null until the first draw, so the first selection
     * call always redraws.
     */
    private var shownViewMode: LibraryViewType? = null

    fun bind(position: Int, totalCount: Int, gridColumnCount: Int, viewMode: LibraryViewType, isSelected: Boolean) {
        this.position = position
        this.totalCount = totalCount
        this.gridColumnCount = gridColumnCount
        this.viewMode = viewMode
        // This goes through the setSelected override, which relies on viewMode, so viewMode must
        // be assigned first. The override returns early when neither the state nor viewMode changed.
        this.isSelected = isSelected
        // Enable/disable buttons based on index.
        gridMoveUpButton?.isEnabled = position >= gridColumnCount
        // Down is allowed unless the item sits in the last row. With 3 columns and 8 items there
        // are (8+2)/3 = 3 rows: position 5 is in row 1 and enabled, position 6 is in row 2 and
        // disabled. The column check avoids division by zero.
        gridMoveDownButton?.isEnabled =
            gridColumnCount > 0 && position / gridColumnCount < (totalCount + gridColumnCount - 1) / gridColumnCount - 1
        gridMoveLeftButton?.isEnabled = position > 0
        gridMoveRightButton?.isEnabled = position < totalCount - 1
        listMoveUpButton?.isEnabled = position > 0
        listMoveDownButton?.isEnabled = position < totalCount - 1
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attach(productView: ProductItemView, isEditMode: Boolean, listener: SortListener) {
        productContainer?.addView(productView as? View)
        maskView?.visibility = if (isEditMode) View.VISIBLE else View.GONE
        maskView?.setOnClickListener {
            listener.onMaskClick(context, position)
        }
        // Both button sets start hidden, and only `setSelected` makes one visible.
        gridButtonsLayout?.visibility = View.GONE
        listButtonsLayout?.visibility = View.GONE
        gridMoveUpButton?.setOnClickListener {
            listener.onMove(context, position, position - gridColumnCount)
        }
        // Down in an incomplete last row clamps to the final item. With 3 columns and 8 items,
        // position 4 targets 7, and position 5 also targets 7 because 5+3 >= 8.
        gridMoveDownButton?.setOnClickListener {
            listener.onMove(
                context,
                position,
                // Set target to last item if last row incomplete
                if (position + gridColumnCount >= totalCount) totalCount - 1 else position + gridColumnCount
            )
        }
        gridMoveLeftButton?.setOnClickListener {
            listener.onMove(context, position, position - 1)
        }
        gridMoveRightButton?.setOnClickListener {
            listener.onMove(context, position, position + 1)
        }
        listMoveUpButton?.setOnClickListener {
            listener.onMove(context, position, position - 1)
        }
        listMoveDownButton?.setOnClickListener {
            listener.onMove(context, position, position + 1)
        }
    }

    override fun setSelected(selected: Boolean) {
        // The early return skips redundant work, but a change of view mode still forces a redraw.
        // This swaps grid and list buttons even when the selection state is unchanged.
        if (selected == isSelected && viewMode == shownViewMode) return
        shownViewMode = viewMode
        super.setSelected(selected)
        gridButtonsLayout?.visibility = View.GONE
        listButtonsLayout?.visibility = View.GONE
        if (selected) {
            maskView?.setBackgroundResource(DrawableRes2.epd_custom_sort_layout_selected)
            when (viewMode) {
                LibraryViewType.GRID -> gridButtonsLayout?.visibility = View.VISIBLE
                LibraryViewType.LIST, LibraryViewType.LIST_WITHOUT_COVER ->
                    listButtonsLayout?.visibility = View.VISIBLE
                else -> Unit
            }
        } else {
            maskView?.background = null
        }
    }
}
