/*
 * Binds table-of-contents entries to RecyclerView rows. Each row's text style depends on the
 * entry's indentation, the current chapter is marked, and the page label is formatted differently
 * for PDFs and for other books. highlightPage works out which entry holds a given page, sets the
 * current flag on every entry, and then rebinds all rows so the activated state refreshes. The
 * click listener and selected position are stored here and read only when rows are bound or
 * clicked. The EpdPagePositionInterface methods split the list into fixed pages of itemsPerPage
 * rows, so itemsPerPage must be nonzero or the integer divisions throw.
 */
package notes

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reader.ReadingProgress
import app.resources2.DrawableRes
import app.resources2.LayoutRes2
import app.resources2.StringIds
import app.resources2.ViewIds
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.EpdPagePositionInterface
import model.ContentsItem
import app.reader.PageLabelFormatter
import java.util.concurrent.CopyOnWriteArrayList
import style.NookStyle

class ChapterListAdapter(
    context: Context?,
    mData: CopyOnWriteArrayList<ContentsItem>,
    mItemCountPerPage: Int,
) :
    RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder>(), EpdPagePositionInterface {
    /**
     * Holds the caller's list by reference, not a copy, so getItemCount and binding always see its
     * current contents.
     */
    private val items: CopyOnWriteArrayList<ContentsItem>
    private val inflater: LayoutInflater
    private val jostTypeface: Typeface?
    private val jostLightTypeface: Typeface?
    private var itemClickListener: AdapterView.OnItemClickListener? = null
    /**
     * A value of -1 means no row is selected; setSelectedPosition does not notify the adapter, so
     * a change shows only after rows are rebound.
     */
    private var selectedPosition = -1
    private val itemsPerPage: Int
    private val isEpdEnabled: Boolean
        /**
         * Recomputed on every read, and true only when EPD is enabled and reading progress is in
         * DRP mode.
         */
        private get() = EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp()

    /**
     * 获取当前点击的位置所在页面的第一个位置
     */
    fun getPageStartPosition(position: Int): Int {
        // Integer division rounds down to a page boundary; with 8 per page, position 13 gives
        // 13/8=1, times 8 = 8.
        return position / itemsPerPage * itemsPerPage
    }

    /**
     * Indents the text.
     *
     * @param text the text to indent.
     * @return the indented text.
     */
    private fun indentText(text: String): String {
        var text = text
        val trimText = text.trim()
        // Because trim strips both ends, trailing whitespace counts toward the indentation as well
        // as leading whitespace.
        val spaces = text.length - trimText.length
        text = trimText
        var remainingSpaces = spaces
        // Adds four spaces for each full 10 whitespace characters beyond the first 10: 25 gives
        // two units (8 spaces), 20 gives one, and 10 or fewer gives none.
        while (remainingSpaces > 10) {
            text = "    $text"
            remainingSpaces -= 10
        }
        return text
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
        // An out-of-range position yields null, and the row is made INVISIBLE so it still keeps
        // its slot in the grid.
        val item: ContentsItem? = if (position >= 0 && position < items.size) items[position] else null
        if (item == null) {
            holder.itemView.setVisibility(ViewGroup.INVISIBLE)
        } else {
            holder.itemView.setVisibility(ViewGroup.VISIBLE)
            holder.itemView.setSelected(position == selectedPosition)
            holder.itemView.setOnClickListener(View.OnClickListener {
                // The listener field is read at click time, so a listener set after binding still
                // applies; the parent passed is null and the id is the position.
                itemClickListener?.onItemClick(null, holder.itemView, position, position.toLong())
            })
            val chapterName = item.getChapterName()
            val indentText = indentText(chapterName)
            // True when indentText added no leading spaces, meaning a top-level entry; for
            // example, "  Intro" has only 2 spaces, gets no indent, and counts as raw.
            val rawText = indentText.length == indentText.trim().length
            if (EpdUtils.isEnabled()) {
                val chapterNameView = holder.chapterNameView
                // On EPD, indentation is shown by typeface (regular for top level, light for
                // nested); otherwise it is shown by size, 19dp against 18dp.
                chapterNameView?.typeface = if (rawText) jostTypeface else jostLightTypeface
            } else {
                val chapterNameView = holder.chapterNameView
                chapterNameView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (if (rawText) 19 else 18).toFloat())
            }
            val chapterNameView = holder.chapterNameView
            chapterNameView?.text = indentText
            // The activated state is only written when EPD/DRP mode is off.
            if (!isEpdEnabled) {
                // The activated state mirrors the current flag set by highlightPage.
                holder.itemView.setActivated(item.isCurrent())
            }
            val chapterPageLabel = item.getPageLabel()
            val pageNumberText: String?
            if (ReadingProgress.getInstance().isPdf()) {
                // For PDFs the label is always formatted, even when it is null or "-1".
                pageNumberText = PageLabelFormatter.formatPageLabel(
                    holder.itemView.getContext(), chapterPageLabel,
                    item.getPageNumber()
                )
                val chapterPageView = holder.chapterPageView
                chapterPageView?.text = pageNumberText
            } else if (chapterPageLabel != null && chapterPageLabel != "-1") {
                var tmpPage = -1
                try {
                    // Strips "p." and surrounding spaces or control characters, so "p. 12" gives
                    // 12; a non-numeric label such as "xii" throws and falls back to the item's
                    // page number.
                    tmpPage = chapterPageLabel.replace("p.", "").trim { it <= ' ' }.toInt()
                } catch (e: Exception) {
                    tmpPage = item.getPageNumber()
                }
                pageNumberText = PageLabelFormatter.formatPageLabel(
                    holder.itemView.getContext(),
                    chapterPageLabel, tmpPage
                )
                val chapterPageView = holder.chapterPageView
                chapterPageView?.text = pageNumberText
            } else {
                // Invalid page label, set empty page info string.
                val chapterPageView = holder.chapterPageView
                chapterPageView?.text = ""
            }
            val itemView = holder.itemView
            // The accessibility description uses the raw chapter name and label, not the indented
            // or formatted text.
            itemView
                .setContentDescription(itemView.getContext().getString(StringIds.cnp_content_description_contents_location, item.getChapterName(), item.getPageLabel()))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        return ChapterViewHolder.create(inflater, parent)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun highlightPage(pageNumber: Int): Int {
        if (items.isEmpty()) {
            return -1
        }
        val list: MutableList<ContentsItem> = CopyOnWriteArrayList(items)
        // Sorts a copy so the displayed order of items stays unchanged.
        list.sortWith { p1, p2 -> p1.getPageNumber() - p2.getPageNumber() }
        var posi = -1
        val isSample: Boolean = ReadingProgress.getInstance().isSample()
        var i = list.size - 1
        while (i >= 0) {
            val one: ContentsItem = list[i]
            val position: Int = items.indexOf(one)
            // Walking from the highest page down, the first entry starting at or before pageNumber
            // becomes current. Outside samples, any entry starting exactly on pageNumber is also
            // marked current. For pages [1,5,9] and pageNumber 7, the 9 entry is cleared, the 5
            // entry is marked, and the 1 entry is cleared.
            if (posi < 0 && one.getPageNumber() <= pageNumber || !isSample && one.getPageNumber() == pageNumber) {
                items[position].setCurrent(true)
                // When several entries match, posi ends at the one reached last in the descending
                // walk; it stays -1 if every entry starts after pageNumber.
                posi = position
            } else {
                items[position].setCurrent(false)
            }
            i--
        }
        notifyDataSetChanged()
        return posi
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getPaginationPosition(position: Int): Int {
        // Returns a 1-based page number: position 13 with 8 per page gives page 2.
        return position / itemsPerPage + 1
    }

    override fun getPaginationTotalPage(): Int {
        // Ceiling division: 17 items at 8 per page gives 3 pages.
        return (items.size + itemsPerPage - 1) / itemsPerPage
    }

    override fun getNextPositionByPage(pageNumber: Int): Int {
        var pageNumber = pageNumber
        // Treats pageNumber as the current 1-based page, so pageNumber*itemsPerPage is the start
        // of the next page; with 3 pages of 8, passing 3 is clamped to 2 and returns 16.
        if (pageNumber >= getPaginationTotalPage()) {
            pageNumber = getPaginationTotalPage() - 1
        }
        return pageNumber * itemsPerPage
    }

    override fun getPrevPositionByPage(pageNumber: Int): Int {
        // The previous page of 1-based page p starts at (p-2)*itemsPerPage; p=3 with 8 per page
        // gives 8, and pages 1 and 2 give 0.
        return if (pageNumber <= 2) {
            0
        } else (pageNumber - 2) * itemsPerPage
    }

    class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chapterNameView: TextView?
        val chapterPageView: TextView?

        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup): ChapterViewHolder {
                val chapterListView: View = inflater.inflate(LayoutRes2.cnp_contents_listitem, parent, false)
                chapterListView.setBackgroundResource(DrawableRes.cnp_listitem_bkg_color)
                return ChapterViewHolder(chapterListView)
            }
        }

        init {
            // findViewById returns null when the layout lacks the id, so these fields are nullable
            // and binding uses safe calls.
            chapterNameView = itemView.findViewById(ViewIds.cnp_item_chapter_name)
            chapterPageView = itemView.findViewById(ViewIds.cnp_item_chapter_page)
        }
    }

    init {
        this.items = mData
        inflater = LayoutInflater.from(context)
        // The typefaces are loaded once per adapter and used only by EPD binding.
        jostTypeface = NookStyle.getTypeface("jost", Typeface.NORMAL)
        jostLightTypeface = NookStyle.getTypeface("jost_light", Typeface.NORMAL)
        this.itemsPerPage = mItemCountPerPage
    }
}
