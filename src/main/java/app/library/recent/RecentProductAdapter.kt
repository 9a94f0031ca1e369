/*
 * Feeds products to a RecyclerView as pages of spanCount × gridItemCount cells. Within each page,
 * view positions are transposed to data positions, so the order on screen differs from list order.
 * Cells whose data position lies past the end of the list become blank placeholder views (type 2),
 * and the rest are HomeRecentProductView holders (type 1) bound with badge info. updateItems()
 * swaps the list and the grid shape together and then rebinds everything.
 */
package app.library.recent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import com.bn.nook.util.DeviceUtils
import com.lorvoro.productview.BadgeInfo
import com.lorvoro.productview.HomeRecentProductView

class RecentProductAdapter(
    private val context: Context,
    private var items: ArrayList<ProductModel>,
    width: Int,
    spanCount: Int,
    gridItemCount: Int,
    private val backgroundRes: Int,
    private val touchListener: View.OnTouchListener?,
    private val section: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public to read, but changed only through updateItems().
     */
    var width = width
        private set

    private val tag = "LibraryRecentRecyclerAdapter"

    private var spanCount = spanCount
    private var gridItemCount = gridItemCount

    private val inflater = LayoutInflater.from(context)

    /** Height-to-width ratio of an item, chosen by screen width and orientation. */
    private val scaleFactor: Float by lazy {
        val point = DeviceUtils.getRealScreenSize(context as? Activity, true)
        // Narrow screens take 1.1 before orientation is checked. Otherwise landscape gets 0.8 and
        // portrait gets 1.15.
        if (point.x < 600) 1.1f else if (point.x > point.y) 0.8f else 1.15f
    }

    /**
     * Transposes [position] from a grid [oldSpan] wide into a grid [newSpan] wide,
     * swapping its row and column.
     */
    private fun transposePosition(position: Int, oldSpan: Int, newSpan: Int): Int {
        // For example, position 4 with oldSpan 2 and newSpan 3 gives 4/2 + 0*3 = 2.
        return (position / oldSpan) + ((position % oldSpan) * newSpan)
    }

    private fun toDataPosition(viewPosition: Int): Int {
        val n = spanCount * gridItemCount
        // Whole pages keep their offset and only the index inside a page is transposed. For
        // example, with spanCount 3 and gridItemCount 2, view 7 gives 6 + transposePosition(1, 2,
        // 3) = 6 + 3 = 9.
        return (viewPosition / n) * n + transposePosition(viewPosition % n, gridItemCount, spanCount)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(items: ArrayList<ProductModel>, width: Int, spanCount: Int, gridItemCount: Int) {
        this.items = items
        this.width = width
        this.gridItemCount = gridItemCount
        this.spanCount = spanCount
        // A full refresh is needed because width, span and grid size change the item count, the
        // view types and the cell sizes together.
        notifyDataSetChanged()
    }

    /** Caps the count at 6 or 8 items, else pads it up to whole grids. */
    override fun getItemCount(): Int {
        // Without this, (0 - 1) / n + 1 gives 1, which would show a full page of placeholders.
        if (items.size == 0) return 0

        val n = spanCount * gridItemCount
        // Pages of 6 cap at 6, and any other page size caps at 8. For example, 10 items with n = 6
        // give 6, while 5 items with n = 4 give ((4)/4 + 1)*4 = 8, leaving 3 blank cells.
        val m = if (n == 6) 6 else 8
        return if (m < items.size) m
        else ((items.size - 1) / n + 1) * n
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemWidth = width / spanCount
        // For example, a width of 900 with 3 spans gives 300, and with scale 1.15 that becomes a
        // height of 345.
        val itemHeight = (itemWidth * scaleFactor).toInt()

        return if (viewType == 1) {
            val params = HomeRecentProductView.ViewHolder2.Params(itemWidth, itemHeight, backgroundRes, touchListener)
            HomeRecentProductView.ViewHolder2.create(inflater, parent, params)
        } else {
            GridViewHolder(View(context).apply {
                layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Transposition can map even a low view position past the list end, so the type is decided
        // from the data position.
        return if (items.size <= toDataPosition(position)) 2 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            val i = toDataPosition(position)
            val view = holder.itemView as? HomeRecentProductView
            val product = items[i]
            // Series with no children get only the sample badge, while all other products get the
            // full badge set.
            val isLeafNode = product.isSeries && product.childCount == 0
            val builder = BadgeInfo.BadgeInfoFactory()
            builder.setSample()
            if (!isLeafNode) {
                builder.setLending().setCancellable().setNew().setDownloadable(true).setDimmed().setPosition(true, 0)
            }
            val info = builder.forProduct(product)
            // A failed bind is logged and not rethrown, so one bad product does not stop the rest
            // of the list from binding.
            if (view != null) {
                try {
                    view.bindProduct(info, null)
                } catch (error: Exception) {
                    Log.e(tag, "onBindViewHolder: $error")
                }
            }
        }
    }

    /**
     * Holds the blank View used for padding cells.
     */
    class GridViewHolder(emptyView: View) : RecyclerView.ViewHolder(emptyView)

    companion object
}
