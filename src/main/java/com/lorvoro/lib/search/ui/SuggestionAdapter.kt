/*
 * Turns search results into groups for an expandable list. The update method rebuilds the group
 * list from an optional promoted cursor and the per-source cursors of a SearchSuggestions. The
 * list then reads groups, children, ids and views through the BaseExpandableListAdapter overrides.
 * Each group copies its rows into SearchSuggestion objects while update runs. A promoted group,
 * when present, is placed first, reports no children and has its header hidden. Child rows come
 * from the SuggestionViewFactory and are then resized or hidden according to e-paper mode and the
 * current profile's permissions.
 */
package com.lorvoro.lib.search.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.entitlements.ProfileManager
import app.resources4.DimensionIds
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.lib.search.SearchResult
import com.lorvoro.lib.search.SearchResultCursor
import com.lorvoro.lib.search.SearchSuggestion
import com.lorvoro.lib.search.SearchSuggestions

/**
 * An expandable list adapter that shows search suggestions grouped by their source.
 */
class SuggestionAdapter(
    context: Context,
    private val viewFactory: SuggestionViewFactory,
    private val focusListener: View.OnFocusChangeListener?
) : BaseExpandableListAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Rebuilt by update; a group's index in this list is both its position and its id.
     */
    private var groups: MutableList<SuggestionGroup> = ArrayList()
    /**
     * Either 0 or 1: the number of leading groups that hold promoted suggestions.
     */
    private var promotedCount = 0
    /**
     * When true, every group header is hidden, and in e-paper mode each row's first text line
     * loses its left margin.
     */
    var indented = false
    /**
     * Caps the children reported per group; zero or negative means no cap.
     */
    var childLimit = 0

    class SuggestionGroup(
        val suggestions: List<SearchSuggestion>,
        val userQuery: String?,
        val label: String,
        private val name: String
    ) {
        /**
         * Bounds-checked, so an out-of-range position gives null instead of an exception.
         */
        fun getItem(pos: Int): SearchResult? {
            return if (pos < 0 || pos >= this.suggestions.size) {
                null
            } else {
                this.suggestions[pos]
            }
        }
    }

    /**
     * Clears everything first, so each call replaces the previous contents; a null argument just
     * adds no groups.
     */
    fun update(suggestions: SearchSuggestions?, promotedSugs: SearchResultCursor?) {
        groups.clear()
        promotedCount = 0
        if (promotedSugs != null) {
            val promoted = mutableListOf<SearchSuggestion>()
            for (idx in 0 until promotedSugs.count) {
                // The cursor must be positioned before create, because create reads the current
                // row.
                promotedSugs.moveTo(idx)
                promoted.add(SearchSuggestion.FACTORY.create(promotedSugs))
            }
            if (promoted.isNotEmpty()) {
                // The promoted group has an empty label and no user query.
                promotedCount = 1
                groups.add(SuggestionGroup(promoted, null, "", ""))
            }
        }
        if (suggestions != null) {
            // A cursor with no rows adds no group, so group positions count only non-empty
            // sources.
            suggestions.getCursors()?.forEach { c ->
                val list = mutableListOf<SearchSuggestion>()
                for (idx in 0 until c.count) {
                    c.moveTo(idx)
                    list.add(SearchSuggestion.FACTORY.create(c))
                }
                if (list.isNotEmpty()) {
                    // Keeps the first suggestion per query, so queries a, b, a become a, b; unlike
                    // the promoted group, the cursor's suggestionExtra becomes the user query.
                    groups.add(
                        SuggestionGroup(
                            list.distinctBy { it.query }.toMutableList(), c.suggestionExtra,
                            c.source?.label?.toString() ?: "",
                            c.source?.name ?: ""
                        )
                    )
                }
            }
        }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): SearchResult? {
        val group = getGroup(groupPosition)
        return group?.getItem(childPosition)
    }

    /**
     * Inverts getCombinedChildId. For example, group 2, child 3 is (2 shl 32)+1+3; shifting right
     * by 32 gives 2, and subtracting 1 and 2 shl 32 gives 3.
     */
    fun getChildForCombinedId(combinedChildId: Long): SearchResult? {
        val groupId = (combinedChildId shr 32).toInt()
        val childId = (combinedChildId - 1 - getCombinedGroupId(getGroupId(groupId))).toInt()
        return getChild(groupId, childId)
    }

    override fun getGroup(groupPosition: Int): SuggestionGroup? {
        return if (groupPosition >= 0 && groupPosition < groups.size) groups[groupPosition] else null
    }

    /**
     * A child's id is its position, which is why hasStableIds returns false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * The factory picks the view type per result, and the result may be null for an out-of-range
     * position.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        return viewFactory.getViewType(getChild(groupPosition, childPosition))
    }

    override fun getChildTypeCount(): Int {
        return viewFactory.viewTypeCount
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        // Returns null instead of a view when there is no parent or when the group or row is out
        // of range.
        val context = parent?.context ?: return null
        val group = getGroup(groupPosition) ?: return null
        val result = group.getItem(childPosition) ?: return null
        val child = viewFactory.getView(result, group.userQuery, convertView, parent)
        // The current profile and its permissions are looked up again on every bind.
        val profileInfo = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
        val profileSettings = ProfileManager.loadPermissionsAndPreferences(context, profileInfo.profileId)


        if (focusListener != null) {
            child.onFocusChangeListener = focusListener
        }
        // In e-paper mode, a two-line row gets a fixed height, the first row loses its top divider
        // and every row loses its bottom divider.
        if (EpdUtils.isEnabled()) {
            if (child.findViewById<View>(ViewIds.text2).visibility == View.VISIBLE) {
                val lParams = child.layoutParams
                lParams.height =
                    context.resources.getDimensionPixelSize(DimensionIds.suggestion_view_two_line_height)
                child.setLayoutParams(lParams)
            }

            val topDivider = child.findViewById<View>(ViewIds.top_divider)
            if (childPosition == 0 && topDivider != null) {
                topDivider.visibility = View.GONE
            }
            val bottomDivider = child.findViewById<View>(ViewIds.bottom_divider)
            if (bottomDivider != null) {
                bottomDivider.visibility = View.GONE
            }

            if (indented) {
                val text1 = child.findViewById<TextView>(ViewIds.text1)
                val layout = text1?.layoutParams as? LinearLayout.LayoutParams
                if (layout != null) {
                    layout.leftMargin = 0
                    text1?.setLayoutParams(layout)
                }
            }
        }

        // For a child profile without entitleBooks, rows in the Library group are hidden and set
        // to a height of 1. The else branch makes the row visible and resets its height, undoing a
        // collapse left on a recycled view.
        if (profileInfo.isChild() &&
            !profileSettings.hasPermission("entitleBooks") &&
            getGroup(groupPosition)?.label == context.getString(StringResources.app_label_library)
        ) {
            child.visibility = View.GONE
            var lParams = child.layoutParams
            lParams.height = 1
            child.setLayoutParams(lParams)
        } else {
            child.visibility = View.VISIBLE
            var lParams = child.layoutParams
            // Repeats the e-paper two-line height, so the reset in this branch does not discard
            // the height set above.
            lParams.height = if (EpdUtils.isEnabled() &&
                child.findViewById<View>(ViewIds.text2)?.visibility == View.VISIBLE
            ) {
                context.resources.getDimensionPixelSize(DimensionIds.suggestion_view_two_line_height)
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
            child.setLayoutParams(lParams)
        }
        return child
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Promoted groups report zero children, so their suggestions are not shown as child rows.
        if (groupPosition < promotedCount) {
            return 0
        }
        val group = getGroup(groupPosition)
        if (group == null) {
            return 0
        }
        // For example, childLimit 5 with 8 suggestions gives 5, while childLimit 0 gives 8.
        return if (childLimit <= 0) group.suggestions.size else Math.min(
            childLimit,
            group.suggestions.size
        )
    }

    override fun getCombinedChildId(groupId: Long, childId: Long): Long {
        // The +1 keeps child 0 from sharing the group's own combined id, which is groupId shl 32.
        return getCombinedGroupId(groupId) + 1 + childId
    }

    override fun getCombinedGroupId(groupId: Long): Long {
        return groupId shl 32
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        recycled: View?,
        parent: ViewGroup?
    ): View? {
        val context = parent?.context ?: return null
        // Reuses the recycled header view when one is given; otherwise inflates one without
        // attaching it to the parent.
        val view = recycled ?: inflater.inflate(LayoutRes2.suggestion_group, parent, false)
        val profileInfo = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
        val profileSettings = ProfileManager.loadPermissionsAndPreferences(context, profileInfo.profileId)

        // The header is hidden at height 1 when indented, for the promoted group, or for the
        // Library group of a restricted child profile; otherwise it is restored to the fixed group
        // height.
        if (indented || groupPosition < promotedCount ||
            (profileInfo.isChild() &&
                    !profileSettings.hasPermission("entitleBooks") &&
                    getGroup(groupPosition)?.label == context.getString(StringResources.app_label_library))
        ) {
            view.visibility = View.GONE
            val params = view.layoutParams
            params.height = 1
            view.setLayoutParams(params)
        } else {
            view.visibility = View.VISIBLE
            val params = view.layoutParams
            params.height =
                context.resources.getDimensionPixelSize(DimensionIds.suggestion_group_height)
            view.layoutParams = params
        }

        // The label is set even on a hidden header, so a recycled view always shows its current
        // group.
        val labelView = view.findViewById<TextView>(ViewIds.group_label)
        if (labelView != null) {
            val groupLabel = getGroup(groupPosition)?.label ?: ""
            labelView.setText(groupLabel)
        }
        view.requestLayout()
        return view
    }

    override fun hasStableIds(): Boolean {
        // Ids are plain positions, and their meaning shifts whenever update rebuilds the groups.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
