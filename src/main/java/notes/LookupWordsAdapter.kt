/*
 * Binds looked-up words to RecyclerView rows. Each row shows the page, an optional added-time
 * label, the word, and its surrounding content with the word highlighted in a theme color. Rows
 * are grouped into fixed pages of itemsPerPage for the EpdPagePositionInterface methods, and
 * scrollToPosition snaps to the start of a page. The list is held by reference, so its contents
 * come from the caller, and itemsPerPage must be nonzero.
 */
package notes

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ColorRes
import app.resources2.LayoutRes2
import app.resources2.ViewIds
import com.bn.nook.widget.EpdGridLayoutManager
import com.lorvoro.lib.epdcommon.view.EpdPagePositionInterface
import model.LookupWord
import reader.theme.ReaderCommonUIUtils

/**
 * The adapter for listing the looked up words.
 */
class LookupWordsAdapter(
    private val context: Context,
    lookupWordsItemData: ArrayList<LookupWord>,
    itemCountPerPage: Int
) : RecyclerView.Adapter<LookupWordsAdapter.LookupWordViewHolder>(), EpdPagePositionInterface {
    private val items: ArrayList<LookupWord>
    private val inflater: LayoutInflater
    private var itemClickListener: AdapterView.OnItemClickListener? = null
    private var selectedPosition = -1
    private val itemsPerPage: Int
    fun getItem(position: Int): LookupWord {
        // Throws IndexOutOfBoundsException when the position is outside the list.
        return items[position]
    }

    override fun onBindViewHolder(holder: LookupWordViewHolder, position: Int) {
        // A position past the end leaves the row INVISIBLE but still occupying its slot.
        val item = if (position < items.size) items[position] else null
        if (item == null) {
            holder.itemView.visibility = View.INVISIBLE
        } else {
            holder.itemView.visibility = View.VISIBLE
            holder.itemView.setOnClickListener(View.OnClickListener {
                // The listener is read at click time, so setting it after binding still takes
                // effect.
                if (itemClickListener != null) {
                    itemClickListener!!.onItemClick(
                        null,
                        holder.itemView,
                        position, position.toLong()
                    )
                }
            })
            // The !! assertions require the row layout to contain all four view ids, or binding
            // throws.
            holder.pageNumberView!!.text = item.getPageNumberText(context)
            val addLabel = item.getLabelAdded(context)
            // TextUtils.isEmpty is true for null as well as "", and GONE removes the time view's
            // space entirely.
            if (TextUtils.isEmpty(addLabel)) {
                holder.timeView!!.visibility = View.GONE
            } else {
                holder.timeView!!.text = addLabel
                holder.timeView.visibility = View.VISIBLE
            }
            val lookupWord = item.lookupWord
            holder.lookupWordView!!.text = lookupWord
            // Highlights occurrences of the word inside the content in the reader's default
            // settings color.
            holder.highlightContentView!!.text = ReaderCommonUIUtils.highlightText(
                item.content, lookupWord,
                context.resources.getColor(ColorRes.reader_settings_default)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LookupWordViewHolder {
        return LookupWordViewHolder.create(inflater, parent)
    }

    fun scrollToPosition(recycler: RecyclerView, position: Int) {
        // With any layout manager other than EpdGridLayoutManager, the cast gives null and no
        // scrolling happens.
        val editLayoutManager = recycler.getLayoutManager() as? EpdGridLayoutManager
        if (editLayoutManager != null) {
            // Scrolls to the first row of the position's page: 13 with 8 per page gives 8.
            val pagePosition = position / itemsPerPage * itemsPerPage
            editLayoutManager.scrollToPosition(pagePosition)
        }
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
        // Returns a 1-based page number: position 13 with 8 per page gives 2.
        return position / itemsPerPage + 1
    }

    override fun getPaginationTotalPage(): Int {
        // Ceiling division: 17 items at 8 per page gives 3.
        return (items.size + itemsPerPage - 1) / itemsPerPage
    }

    override fun getNextPositionByPage(pageNumber: Int): Int {
        var pageNumber = pageNumber
        // pageNumber is the current 1-based page; the result is the next page's first position,
        // clamped to the last page's start.
        if (pageNumber >= getPaginationTotalPage()) {
            pageNumber = getPaginationTotalPage() - 1
        }
        return pageNumber * itemsPerPage
    }

    override fun getPrevPositionByPage(pageNumber: Int): Int {
        // Pages 1 and 2 both go back to position 0; page p otherwise goes to (p-2)*itemsPerPage.
        return if (pageNumber <= 2) {
            0
        } else (pageNumber - 2) * itemsPerPage
    }

    class LookupWordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lookupWordView: TextView?
        val highlightContentView: TextView?
        val pageNumberView: TextView?
        val timeView: TextView?

        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup): LookupWordViewHolder {
                // Unlike chapter rows, no background resource is set here, so the layout's own
                // background is used.
                val view: View = inflater.inflate(LayoutRes2.cnp_lookupwords_listitem, parent, false)
                return LookupWordViewHolder(view)
            }
        }

        init {
            lookupWordView = itemView.findViewById(ViewIds.cnp_lookupword)
            highlightContentView = itemView.findViewById(ViewIds.cnp_note_item_highlight_content)
            pageNumberView = itemView.findViewById(ViewIds.cnp_note_item_pageno)
            timeView = itemView.findViewById(ViewIds.cnp_note_item_time)
        }
    }

    init {
        // Stores the caller's list itself, so later changes to it appear in the adapter.
        this.items = lookupWordsItemData
        inflater = LayoutInflater.from(context)
        this.itemsPerPage = itemCountPerPage
    }

    companion object
}
