/*
 * Binds a list of reader notes and highlights into RecyclerView rows and maps item positions to
 * fixed-size pages for paged (EPD) navigation. onCreateViewHolder inflates a row through
 * NoteViewHolder, which looks up its child views once; onBindViewHolder then fills them from the
 * Note at that position, using trimChapterName for the chapter line and bindHighlightColor for the
 * quoted text. Row clicks, note-text taps and menu taps are forwarded to listeners stored through
 * the setters. The listeners are read when a click happens, so they can be set after rows are
 * bound. The pagination methods all divide positions into pages of itemsPerPage items, so
 * itemsPerPage must be positive.
 */
package notes

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reader.ReadingProgress
import com.bn.nook.reader.util.ReaderHelper
import app.reader.listener.SettingChangeListener
import app.reader.listener.ViewStateListener
import app.resources2.LayoutRes2
import app.resources2.ViewIds
import com.bn.nook.cloud.iface.Log
import com.bn.nook.widget.EpdGridLayoutManager
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.epdcommon.view.EpdPagePositionInterface
import java.util.concurrent.CopyOnWriteArrayList
import model.Note
import app.reader.PageLabelFormatter
import reader.theme.ReaderCommonUIUtils
import reader.theme.ReaderThemeUtils

/**
 * items is the list that both the row binding and the paging methods read. fileVersion is compared
 * with each note's own fileVersion to decide whether the version indicator is shown.
 */
class NotesRecyclerAdapter(
    context: Context,
    private val items: CopyOnWriteArrayList<Note>,
    private val fileVersion: Int,
    private val itemsPerPage: Int
) : RecyclerView.Adapter<NotesRecyclerAdapter.NoteViewHolder>(), EpdPagePositionInterface {
    private val inflater: LayoutInflater
    private var itemClickListener: AdapterView.OnItemClickListener? = null
    private var selectedPosition = -1
    private var menuListener: ViewStateListener? = null
    private var toggleListener: SettingChangeListener? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    fun getItem(position: Int): Note {
        return items[position]
    }

    /**
     * Looks up the chapter name through ReadingProgress, mapping the page to its page-list index
     * first. It then trims characters up to and including ' ', which covers spaces and control
     * characters. A negative page returns "" without any lookup. Example: "  Ch 1 " ends with
     * start=2, end=5 and returns "Ch 1". An all-whitespace name moves start past end, so
     * subSequence(start, start) returns "".
     */
    private fun trimChapterName(pageNum: Int): String {
        if (pageNum >= 0) {
            val chapterName: CharSequence =
                ReadingProgress.getInstance().getChapterName(
                    ReadingProgress.getInstance().getPageListIndexForPage(pageNum)
                )
            val length = chapterName.length
            var start = 0
            var end = length - 1
            var isStart = false

            // Trim leading and trailing whitespace from the chapter name
            while (start <= end) {
                // In the first phase it tests the character at start, walking forward; once a
                // non-space is found it tests the character at end, walking backward.
                val startChar = chapterName[if (!isStart) start else end]
                val isWhitespace = startChar <= ' '
                if (!isStart) {
                    if (!isWhitespace) {
                        isStart = true
                    } else {
                        start++
                    }
                } else if (!isWhitespace) {
                    break
                } else {
                    end--
                }
            }
            return chapterName.subSequence(start, end + 1).toString()
        }
        return ""
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        // Positions past the end of items are hidden as INVISIBLE rather than removed, so the row
        // keeps its slot in the layout.
        val itemData = if (position < items.size) items[position] else null
        if (itemData == null) {
            holder.itemView.visibility = View.INVISIBLE
            return
        }

        holder.itemView.visibility = View.VISIBLE
        // position is captured when the row is bound, and the parent argument passed to the
        // listener is null.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(
                null, holder.itemView, position, position.toLong()
            )
        }

        // Determine note type and content
        val isBookmarkOnly = TextUtils.isEmpty(itemData.noteText)
        // An empty result hides the chapter line below.
        val chapterInfo = trimChapterName(itemData.pageNumber)

        // Set chapter information if available
        if (!TextUtils.isEmpty(chapterInfo)) {
            holder.chapterInfoView?.text = chapterInfo
            holder.chapterInfoView?.visibility = View.VISIBLE
        } else {
            // On EPD screens INVISIBLE keeps the view's space in the layout; elsewhere GONE
            // collapses it. The time and note-content views follow the same rule.
            holder.chapterInfoView?.visibility = if (EpdUtils.isEnabled()) View.INVISIBLE else View.GONE
        }

        // Set page number
        val context = holder.itemView.context
        holder.pageNumberView?.text =
            PageLabelFormatter.formatPageLabel(holder.itemView.context, itemData.getPageLabel(context), itemData.pageNumber)

        // Set time information
        val timeDisplay = if (isBookmarkOnly) itemData.getHighlightTimeText(context) else itemData.getNoteTimeText(context)
        if (!TextUtils.isEmpty(timeDisplay)) {
            holder.timeView?.text = timeDisplay
            holder.timeView?.visibility = View.VISIBLE
        } else {
            holder.timeView?.visibility = if (EpdUtils.isEnabled()) View.INVISIBLE else View.GONE
        }

        // Set highlight color
        bindHighlightColor(holder, itemData)

        // Handle note content visibility
        if (isBookmarkOnly) {
            holder.noteContentView?.visibility = if (EpdUtils.isEnabled()) View.INVISIBLE else View.GONE
        } else {
            holder.noteContentView?.visibility = View.VISIBLE
            holder.noteContentView?.text = itemData.noteText
            // Tells the toggle listener whether this row's version indicator is currently visible.
            holder.noteContentView?.setOnClickListener {
                val isVisible = holder.versionView?.visibility == View.VISIBLE
                toggleListener?.onSettingChanged(position, isVisible)
            }
        }

        // Set version indicator
        holder.versionView?.let { versionView ->
            val currentFileVersion = itemData.fileVersion
            // Example: with adapter fileVersion 3, a note saved at version 2 shows the indicator,
            // and a note at version 3 hides it.
            if (currentFileVersion != fileVersion) {
                versionView.visibility = View.VISIBLE
                versionView.setOnClickListener {
                    // Version warning dialogs
                    if (itemData.fileVersion < fileVersion && itemData.targetVersion == fileVersion) {
                        ReaderCommonUIUtils.showLowerVersionError(context, itemData.annotationId, false)
                    } else if (itemData.fileVersion > fileVersion && itemData.targetVersion == fileVersion) {
                        ReaderCommonUIUtils.showHigherVersionError(context, itemData.annotationId, false)
                    }
                }
            } else {
                versionView.visibility = View.GONE
            }
        }

        // Set menu click listener
        holder.menuView?.setOnClickListener { view ->
            menuListener?.onViewState(view, position, isBookmarkOnly)
        }
    }

    /**
     * Applies the note's highlight color to the highlight text: as the view background on EPD
     * screens, otherwise as a background span over the text.
     */
    private fun bindHighlightColor(holder: NoteViewHolder, itemData: Note) {
        val color = ReaderThemeUtils.getHighlightColorOf(itemData.highlightColor)
        if (EpdUtils.isEnabled()) {
            holder.highlightView?.text = itemData.highlightText
            holder.highlightView?.setBackgroundColor(color)
        } else {
            val highlightContent = SpannableStringBuilder(itemData.highlightText)
            // The span covers the whole highlight text, from 0 to its length.
            highlightContent.setSpan(BackgroundColorSpan(color), 0, highlightContent.length, 0)
            holder.highlightView?.text = highlightContent
            // Clears any background colour so that only the span colours the text.
            holder.highlightView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        return NoteViewHolder.create(inflater, parent)
    }

    /**
     * Treats pageNumber as a zero-based page and returns the first position on it, clamped to the
     * last page. Example: with 14 items and 6 per page there are 3 pages; pageNumber 5 clamps to 2
     * and returns 12.
     */
    override fun getNextPositionByPage(pageNumber: Int): Int {
        val totalPage = getPaginationTotalPage()
        val targetPage = if (pageNumber >= totalPage) {
            totalPage - 1
        } else {
            pageNumber
        }
        return itemsPerPage * targetPage
    }

    override fun getPaginationPosition(position: Int): Int {
        // Returns a one-based page number. Example: position 13 with 6 per page gives 13/6+1 = 3.
        return (position / itemsPerPage) + 1
    }

    override fun getPaginationTotalPage(): Int {
        val totalItems = items.size
        // Ceiling division: 14 items at 6 per page gives (14+5)/6 = 3, and 0 items gives 0.
        return (totalItems + itemsPerPage - 1) / itemsPerPage
    }

    override fun getPrevPositionByPage(pageNumber: Int): Int {
        // pageNumber is the one-based current page, and the result is the first position of the
        // page before it. Example: page 3 with 6 per page returns 6; pages 1 and 2 both return 0.
        return if (pageNumber <= 2) 0 else itemsPerPage * (pageNumber - 2)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun scrollToPage(recyclerView: RecyclerView, targetItemIndex: Int) {
        val layoutManager = recyclerView.layoutManager
        val gridLayoutManager = layoutManager as? EpdGridLayoutManager
        // Scrolls to the first item of the page that holds targetItemIndex, for example index 14
        // with 6 per page goes to 12. If the layout manager is not an EpdGridLayoutManager,
        // nothing happens.
        gridLayoutManager?.scrollToPosition((targetItemIndex / itemsPerPage) * itemsPerPage)
    }

    /**
     * Scans the notes from last to first and returns the index just after the first note found
     * whose page is before currentReadingMaxPage. It returns 0 when no note matches or the list is
     * empty. Example: pages [2, 5, 9] with a maximum of 6 match at index 1 and return 2.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun findCurrentNotePosition(currentReadingMaxPage: Int): Int {
        var targetPosition = 0
        if (items.isNotEmpty()) {
            for (i in items.indices.reversed()) {
                val noteItem: Note = items[i]
                val pageValueStr = noteItem.pageString
                val isDigitPageValue = ReaderHelper.isNumericString(pageValueStr)
                // PDFs compare the numeric pageNumber directly. Other books compare the parsed
                // pageString, and a non-numeric page string never matches.
                val isPdfAndCompliant =
                    ReadingProgress.getInstance().isPdf && noteItem.pageNumber < currentReadingMaxPage
                val isNoPdfButCompliant =
                    !ReadingProgress.getInstance().isPdf && isDigitPageValue && pageValueStr!!.toInt() < currentReadingMaxPage
                if (isPdfAndCompliant || isNoPdfButCompliant) {
                    targetPosition = i + 1
                    break
                }
            }
            // Rebinds every row after the scan whenever the list is not empty.
            notifyDataSetChanged()
        } else {
            Log.w("CNPNotesEpdRecyclerAdapter", "setCurrentNote: No note in this book!")
        }
        return targetPosition
    }

    fun setItemClickListener(itemClickListener: AdapterView.OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    fun setMenuListener(menuListener: ViewStateListener?) {
        this.menuListener = menuListener
    }

    fun setToggleListener(toggleListener: SettingChangeListener?) {
        this.toggleListener = toggleListener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Holds the row's child views, looked up once per inflated row. Any of them may be null if the
     * layout lacks that id, which is why binding uses safe calls throughout.
     */
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val menuView: ImageView?
        val chapterInfoView: TextView?
        val highlightView: TextView?
        val noteContentView: TextView?
        val pageNumberView: TextView?
        val timeView: TextView?
        val versionView: ImageView?

        init {
            pageNumberView = itemView.findViewById(ViewIds.cnp_note_item_pageno)
            chapterInfoView = itemView.findViewById(ViewIds.cnp_note_chapter_info)
            timeView = itemView.findViewById(ViewIds.cnp_note_item_time)
            highlightView = itemView.findViewById(ViewIds.cnp_note_item_highlight_content)
            noteContentView = itemView.findViewById(ViewIds.cnp_note_item_note_content)
            versionView = itemView.findViewById(ViewIds.cnp_bookmark_item_version_info)
            menuView = itemView.findViewById(ViewIds.hl_menu)
        }

        companion object {
            /**
             * Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
             */
            fun create(inflater: LayoutInflater, parent: ViewGroup): NoteViewHolder {
                return NoteViewHolder(
                    inflater.inflate(
                        LayoutRes2.cnp_notes_listitem, parent, false
                    )
                )
            }
        }
    }
}
