/*
 * Drives a six-row RecyclerView editor for the colors of a reading theme: background, font, link
 * and three highlight rows. Each row has a detail color, from which its swatch palette is built,
 * and a selected color, shown in its result square. Both live in parallel six-element arrays
 * indexed by row position. Binding a row clears its picker strip, adds tagged swatches, usually
 * appends a picker button that opens a color dialog, and then marks the swatch matching the
 * selected color. Picking a swatch or a dialog color updates the arrays and notifies the two
 * listeners; a new background detail color re-derives every row.
 */
package ui.colors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.reader.ThemeInfo
import app.reader.listener.DetailColorSelectedListener
import app.reader.tips.ColorPaletteDialog
import app.reader.tips.CustomColorDialog
import app.resources2.ColorRes
import app.resources2.DimenIds
import app.resources2.DrawableRes
import app.resources2.LayoutRes2
import app.resources2.StringIds
import app.resources2.ViewIds
import com.bn.nook.cloud.iface.Log
import reader.theme.ReaderThemeUtils

/**
 * The constructor fills both color arrays for all six rows, and every row starts collapsed.
 * themeInfo is passed through ThemeInfo.CREATOR.copyOf before it is stored.
 */
class ThemeEditorAdapter(
    activity: FragmentActivity,
    themeInfo: ThemeInfo,
    fromDialog: Int?,
    onColorItemClicked: OnColorItemClickedListener,
    onColorItemChanged: OnColorItemChangedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Selected color per row, drawn in the result square and reported to onColorSelected for rows
     * 0 and 1. After construction it changes only through updateColorsForPosition and setColorAt.
     */
    @JvmField val colorValues: IntArray
    /**
     * Base color each row's palette is generated from. It is written by updateColorsForPosition
     * and by onColorDetailChanged when a dialog returns a color.
     */
    @JvmField val detailColors: IntArray
    /**
     * Holds View.GONE or View.VISIBLE per row. onBindViewHolder restores the state from here, so a
     * recycled holder shows the expansion of the row it now binds, not of its previous row.
     */
    private val pickerVisibility: IntArray
    private var activity: FragmentActivity? = null
    private var themeInfo: ThemeInfo? = null
    private var fromDialog: Int? = null
    private var onColorClicked: OnColorItemClickedListener? = null
    private var onColorChanged: OnColorItemChangedListener? = null
    /**
     * Null until the first background change. It is true only while onColorDetailChanged runs
     * refreshAllItems and is false afterwards; null and false act the same.
     */
    private var forceUpdate: Boolean? = null

    init {
        colorValues = IntArray(6)
        detailColors = IntArray(6)
        pickerVisibility = IntArray(6)
        this.activity = activity
        // onColorDetailChanged later writes backgroundColor into the stored object, so it must be
        // the copyOf result rather than the caller's instance.
        this.themeInfo = ThemeInfo.CREATOR.copyOf(themeInfo)
        this.fromDialog = fromDialog
        this.onColorClicked = onColorItemClicked
        this.onColorChanged = onColorItemChanged
        // Rows must be filled in ascending order: row 1 is derived from colorValues[0], and rows 2
        // to 5 from colorValues[1].
        for (i in 0..5) {
            updateColorsForPosition(i)
            pickerVisibility[i] = View.GONE
        }
    }

    /**
     * Appends a picker button at slot candidatePosition; the slot only decides the left margin. On
     * click, it passes the row's selected color to ReaderThemeUtils.setThemeColor. It then opens a
     * ColorPaletteDialog or a CustomColorDialog, depending on the request code reported by
     * ReaderThemeUtils. Either dialog feeds the chosen color back into onColorDetailChanged for
     * this holder and row. With no activity, the click opens nothing.
     */
    private fun addColorPickerButton(
        itemViewHolder: ItemViewHolder?,
        position: Int?,
        candidatePosition: Int?
    ) {
        // Null when activity or candidatePosition is null; the calls below then do nothing and no
        // listener is set.
        val colorPickButton = createColorPickerView(itemViewHolder, candidatePosition)
        colorPickButton?.setImageResource(DrawableRes.color_pick_icon)
        colorPickButton?.setOnClickListener {
            position?.let { 
                ReaderThemeUtils.setThemeColor(colorValues[it]) 
            }
            if (1002 == ReaderThemeUtils.getThemeRequestCodeValue()) {
                activity?.let { fragmentActivity ->
                    val dialog = ColorPaletteDialog.newInstance(103)
                    dialog.setDetailColorSelectedListener(
                        object : DetailColorSelectedListener {
                            override fun onDetailColorSelected(detailColor: Int?) {
                                onColorDetailChanged(itemViewHolder, detailColor, position)
                            }
                        })
                    dialog.show(fragmentActivity.supportFragmentManager, "color_palette")
                }
            } else {
                activity?.let { fragmentActivity ->
                    val customColorDialog = CustomColorDialog.create(103)
                    customColorDialog.setDetailColorSelectedListener(
                        object : DetailColorSelectedListener {
                            override fun onDetailColorSelected(detailColor: Int?) {
                                onColorDetailChanged(itemViewHolder, detailColor, position)
                            }
                        })
                    customColorDialog.show(fragmentActivity.supportFragmentManager, "custom_color")
                }
            }
            Log.d(TAG, "Color item button pressed: mFromDialog = FROM_THEME_EDITOR_DIALOG")
        }
    }

    /**
     * Builds a square ImageView at the picker size. Slot 0 gets the first-color left margin and
     * other slots the regular one. Top and bottom margins are equal and the right margin is zero.
     * The view is added to the holder's strip before the caller styles it. With a null holder the
     * view is still returned but never attached.
     */
    private fun createColorPickerView(
        itemViewHolder: ItemViewHolder?,
        candidatePosition: Int?
    ): ImageView? {
        if (activity != null && candidatePosition != null) {
            val colorPickButton = ImageView(activity)
            val widthHeight = activity!!.resources.getDimensionPixelSize(
                DimenIds.custom_theme_item_editor_result_picker_size
            )
            var marginLeft: Int
            if (candidatePosition == 0) {
                marginLeft = activity!!.resources.getDimensionPixelSize(
                    DimenIds.custom_theme_item_first_color_margin_left
                )
            } else {
                marginLeft = activity!!.resources.getDimensionPixelSize(
                    DimenIds.custom_theme_item_editor_margin_left_and_right
                )
            }
            val marginTop = activity!!.resources.getDimensionPixelSize(
                DimenIds.custom_theme_item_editor_margin_top_and_bottom
            )
            val layoutParams = LinearLayout.LayoutParams(widthHeight, widthHeight)
            layoutParams.setMargins(marginLeft, marginTop, 0, marginTop)
            colorPickButton.layoutParams = layoutParams
            itemViewHolder?.pickerLayout?.addView(colorPickButton)
            return colorPickButton
        }
        return null
    }

    /**
     * Swatches carry their color as a decimal string tag. A missing child or a child with no tag,
     * such as the picker button, reads as 0. A tag that is not an integer string would make
     * parseInt throw NumberFormatException.
     */
    private fun readChildColorTag(
        itemViewHolder: ItemViewHolder?,
        count: Int
    ): Int {
        val colorView = itemViewHolder?.pickerLayout?.getChildAt(count)
        val tag = colorView?.tag ?: "0"
        return Integer.parseInt(tag.toString())
    }

    /**
     * Does nothing for a null position or one outside 0..5. On the derived path, row 0 copies the
     * theme background into both arrays. Row 1 takes the contrast color of that, and row 2 the
     * complement of row 1. Rows 3 to 5 get a highlight detail from row 1's color with index 0, 1
     * or 2, and a fixed resource color as the selected color. On the other path, each row reads
     * the pair from the theme's plain and Alt color fields.
     */
    private fun updateColorsForPosition(position: Int?) {
        // forceUpdate makes the colors get derived again instead of read from the theme
        if (position == 0) {
            if (fromDialog == null || FROM_THEME_EDITOR_DIALOG != fromDialog || forceUpdate == true) {
                // With a null themeInfo, detailColors[0] keeps its previous value, which is 0
                // right after construction.
                themeInfo?.let { detailColors[0] = it.backgroundColor }
                colorValues[0] = detailColors[0]
            } else {
                detailColors[0] = themeInfo?.backgroundAltColor ?: 0
                colorValues[0] = themeInfo?.backgroundColor ?: 0
            }
        } else if (position == 1) {
            if (fromDialog == null || FROM_THEME_EDITOR_DIALOG != fromDialog || forceUpdate == true) {
                detailColors[1] = ReaderThemeUtils.getContrastColor(colorValues[0])
                colorValues[1] = detailColors[1]
            } else {
                detailColors[1] = themeInfo?.fontColor ?: 0
                colorValues[1] = themeInfo?.fontAltColor ?: 0
            }
        } else if (position == 2) {
            if (fromDialog == null || FROM_THEME_EDITOR_DIALOG != fromDialog || forceUpdate == true) {
                detailColors[2] = ReaderThemeUtils.getComplementaryColor(colorValues[1])
                colorValues[2] = detailColors[2]
            } else {
                detailColors[2] = themeInfo?.linkColor ?: 0
                colorValues[2] = themeInfo?.linkAltColor ?: 0
            }
        } else if (position == 3) {
            if (fromDialog == null || FROM_THEME_EDITOR_DIALOG != fromDialog || forceUpdate == true) {
                detailColors[3] = ReaderThemeUtils.getHighlightColorValue(colorValues[1], 0)
                // Falls back to 0 when there is no activity to resolve the color resource.
                colorValues[3] = activity?.let {
                    ContextCompat.getColor(it, ColorRes.custom_theme_color_highlight_1)
                } ?: 0
            } else {
                detailColors[3] = themeInfo?.highlight1Color ?: 0
                colorValues[3] = themeInfo?.highlight1AltColor ?: 0
            }
        } else if (position == 4) {
            if (fromDialog == null || FROM_THEME_EDITOR_DIALOG != fromDialog || forceUpdate == true) {
                detailColors[4] = ReaderThemeUtils.getHighlightColorValue(colorValues[1], 1)
                colorValues[4] = activity?.let {
                    ContextCompat.getColor(it, ColorRes.custom_theme_color_highlight_2)
                } ?: 0
            } else {
                detailColors[4] = themeInfo?.highlight2Color ?: 0
                colorValues[4] = themeInfo?.highlight2AltColor ?: 0
            }
        } else if (position == 5) {
            if (fromDialog == null || FROM_THEME_EDITOR_DIALOG != fromDialog || forceUpdate == true) {
                detailColors[5] = ReaderThemeUtils.getHighlightColorValue(colorValues[1], 2)
                colorValues[5] = activity?.let {
                    ContextCompat.getColor(
                        it,
                        ColorRes.custom_theme_color_highlight_3
                    )
                } ?: 0
            } else {
                detailColors[5] = themeInfo?.highlight3Color ?: 0
                colorValues[5] = themeInfo?.highlight3AltColor ?: 0
            }
        }
    }

    /**
     * A null position returns before any view or state is touched.
     */
    private fun collapseColorPicker(
        itemViewHolder: ItemViewHolder?,
        position: Int?
    ) {
        if (position == null) {
            return
        }
        itemViewHolder?.expandIcon?.setImageResource(DrawableRes.reader_theme_dialog_down_arrow)
        itemViewHolder?.pickerLayout?.visibility = View.GONE
        pickerVisibility[position] = View.GONE
    }

    /**
     * A null on either side counts as no match, so no swatch is marked from a null color.
     */
    private fun colorsEqual(
        candidateColor: Int?,
        selectedColor: Int?
    ): Boolean {
        return if (candidateColor == null || selectedColor == null) {
            false
        } else {
            candidateColor == selectedColor
        }
    }

    /**
     * Re-derives each row in ascending order, then binds every row into the single holder passed
     * in. Each bind clears that holder's strip first. With a null holder, as from setThemeInfo,
     * the binds only record colorValues and notify listeners. notifyDataSetChanged then rebinds
     * the visible rows from the updated arrays.
     */
    private fun refreshAllItems(itemViewHolder: ItemViewHolder?) {
        for (i in 0 until itemCount) {
            updateColorsForPosition(i)
            bindItemByPosition(
                itemViewHolder,
                detailColors[i],
                colorValues[i], i
            )
        }
        notifyDataSetChanged()
    }

    /**
     * Fills a four-entry palette from the detail color and adds four swatches. The picker button
     * goes in slot 4 only when fromDialog equals FROM_THEME_EDITOR_DIALOG. The strip therefore has
     * 4 children outside that dialog and 5 inside it, which updateSwatchBackgrounds relies on.
     */
    private fun bindBackgroundItem(
        itemViewHolder: ItemViewHolder?,
        initColor: Int?,
        selectedColor: Int?,
        position: Int?
    ) {
        if (position == null) {
            return
        }
        val backgroundArray = IntArray(4)
        ReaderThemeUtils.fillBackgroundPalette(initColor, backgroundArray)
        for (i in 0..3) {
            bindSwatchItem(itemViewHolder, position, backgroundArray, i)
        }
        if (fromDialog != null && FROM_THEME_EDITOR_DIALOG == fromDialog) {
            addColorPickerButton(itemViewHolder, position, 4)
        }
        bindItemColors(itemViewHolder, position, selectedColor)
    }

    /**
     * Creates one swatch, draws it unselected and tags it with its color so
     * updateSwatchBackgrounds can match it later. A click fires onChanged, then makes the swatch's
     * color the row's selected color. The listener keeps the holder and palette array from this
     * bind.
     */
    private fun bindSwatchItem(
        itemViewHolder: ItemViewHolder?,
        position: Int?,
        colorArray: IntArray?,
        candidatePosition: Int?
    ) {
        colorArray?.let { candidateColors ->
            candidatePosition?.let { candidateIdx ->
                position?.let { swatchPosition ->
                    val colorView = createColorPickerView(itemViewHolder, candidateIdx)
                    val size = activity?.resources?.getDimensionPixelSize(
                        DimenIds.custom_theme_item_editor_result_picker_size
                    )
                    colorView?.background =
                        ReaderThemeUtils.createThemeDrawable(candidateColors[candidateIdx], size, false)
                    colorView?.tag = candidateColors[candidateIdx].toString()
                    colorView?.setOnClickListener {
                        onColorChanged?.onChanged()
                        bindItemColors(itemViewHolder, swatchPosition, candidateColors[candidateIdx])
                    }
                }
            }
        }
    }

    /**
     * A null position or color leaves the array unchanged.
     */
    private fun setColorAt(position: Int?, color: Int?) {
        position?.let {
            color?.let { newColor -> colorValues[it] = newColor }
        }
    }

    /**
     * Receives a color from either picker dialog and ignores null input. The new value becomes the
     * row's detail color. For rows 1 to 5, the row is rebound with that color as both palette base
     * and selected color. The palette is then regenerated around the new color, and that color is
     * selected.
     */
    private fun onColorDetailChanged(
        itemViewHolder: ItemViewHolder?,
        detailColor: Int?,
        position: Int?
    ) {
        if (position == null || detailColor == null) {
            return
        }
        onColorChanged?.onChanged()
        detailColors[position] = detailColor
        if (position == 0) {
            // A new background color changes the derived colors of all items
            themeInfo?.backgroundColor = detailColor
            // Set only for the duration of the refresh. Left true, later binds on the theme editor
            // dialog path would keep ignoring the theme's stored colors.
            forceUpdate = true
            refreshAllItems(itemViewHolder)
            forceUpdate = false
        } else {
            bindItemByPosition(itemViewHolder, detailColor, detailColor, position)
        }
    }

    /**
     * Four palette swatches plus a picker button in slot 4, so the strip has 5 children and
     * updateSwatchBackgrounds scans indices 0..3.
     */
    private fun bindFontItem(
        itemViewHolder: ItemViewHolder?,
        initColor: Int?,
        selectedColor: Int?,
        position: Int?
    ) {
        if (position == null) {
            return
        }
        val fontArray = IntArray(4)
        ReaderThemeUtils.fillTextPalette(initColor, fontArray)
        for (i in 0..3) {
            bindSwatchItem(itemViewHolder, position, fontArray, i)
        }
        addColorPickerButton(itemViewHolder, position, 4)
        bindItemColors(itemViewHolder, position, selectedColor)
    }

    /**
     * All four colors must be non-null, or the row is left with an empty strip. The palette is the
     * contrast of the detail color, the detail color itself, and the resource default. Three
     * swatches plus the picker in slot 3 give 4 children, so indices 0..2 are scanned. Without an
     * activity, the default swatch has color 0.
     */
    private fun bindHighlightItem(
        itemViewHolder: ItemViewHolder?,
        initColor: Int?,
        selectedColor: Int?,
        defaultColor: Int?,
        position: Int?
    ) {
        if (position == null || selectedColor == null || initColor == null || defaultColor == null) {
            return
        }
        val colorsArray = intArrayOf(ReaderThemeUtils.getContrastColor(initColor), initColor, defaultColor)
        for (i in 0..2) {
            bindSwatchItem(itemViewHolder, position, colorsArray, i)
        }
        addColorPickerButton(itemViewHolder, position, 3)
        bindItemColors(itemViewHolder, position, selectedColor)
    }

    /**
     * Clearing the strip first keeps a recycled or rebound holder from stacking a second set of
     * swatches. A position outside 0..5 leaves the strip empty.
     */
    private fun bindItemByPosition(
        holder: ItemViewHolder?,
        primaryColor: Int?,
        selectedColor: Int?,
        position: Int?
    ) {
        holder?.pickerLayout?.removeAllViews()
        if (position == 0) {
            bindBackgroundItem(holder, primaryColor, selectedColor, position)
        } else if (1 == position) {
            bindFontItem(holder, primaryColor, selectedColor, position)
        } else if (2 == position) {
            bindLinkItem(holder, primaryColor, selectedColor, position)
        } else if (3 == position) {
            bindHighlightItem(
                holder, primaryColor, selectedColor,
                activity?.let {
                    ContextCompat.getColor(it, ColorRes.custom_theme_color_highlight_1)
                } ?: 0,
                position
            )
        } else if (4 == position) {
            bindHighlightItem(
                holder, primaryColor, selectedColor,
                activity?.let {
                    ContextCompat.getColor(it, ColorRes.custom_theme_color_highlight_2)
                } ?: 0,
                position
            )
        } else if (5 == position) {
            bindHighlightItem(
                holder, primaryColor, selectedColor,
                activity?.let {
                    ContextCompat.getColor(it, ColorRes.custom_theme_color_highlight_3)
                } ?: 0,
                position
            )
        }
    }

    /**
     * An unknown position or a missing activity leaves the title empty.
     */
    private fun bindTitle(
        itemViewHolder: ItemViewHolder?,
        position: Int?
    ) {
        var title = ""
        if (position == 0) {
            activity?.resources?.getString(StringIds.custom_theme_edit_color_title_background)
                ?.let { title = it }
        } else if (position == 1) {
            activity?.resources?.getString(StringIds.custom_theme_edit_color_title_font)
                ?.let { title = it }
        } else if (position == 2) {
            activity?.resources?.getString(StringIds.custom_theme_edit_color_title_link)
                ?.let { title = it }
        } else if (position == 3) {
            activity?.resources?.getString(StringIds.custom_theme_edit_color_title_highlight_1)
                ?.let { title = it }
        } else if (position == 4) {
            activity?.resources?.getString(StringIds.custom_theme_edit_color_title_highlight_2)
                ?.let { title = it }
        } else if (position == 5) {
            activity?.resources?.getString(StringIds.custom_theme_edit_color_title_highlight_3)
                ?.let { title = it }
        }
        itemViewHolder?.titleText?.text = title
    }

    /**
     * Three palette swatches plus the picker button in slot 3, the same layout as a highlight row.
     */
    private fun bindLinkItem(
        itemViewHolder: ItemViewHolder?,
        initColor: Int?,
        selectedColor: Int?,
        position: Int?
    ) {
        if (position == null) {
            return
        }
        val linkArray = IntArray(3)
        ReaderThemeUtils.fillLinkPalette(initColor, linkArray)
        for (i in 0..2) {
            bindSwatchItem(itemViewHolder, position, linkArray, i)
        }
        addColorPickerButton(itemViewHolder, position, 3)
        bindItemColors(itemViewHolder, position, selectedColor)
    }

    /**
     * Paints the result square at the result-color size. It then records the selected color in
     * colorValues; this is the only caller of setColorAt.
     */
    private fun bindResultColor(
        itemViewHolder: ItemViewHolder?,
        position: Int?,
        selectedColor: Int?
    ) {
        if (position == null || selectedColor == null) {
            return
        }
        val width = activity?.resources?.getDimensionPixelSize(
            DimenIds.custom_theme_item_editor_result_color_size
        )
        itemViewHolder?.resultColor?.background =
            ReaderThemeUtils.createThemeDrawable(selectedColor, width, false)
        setColorAt(position, selectedColor)
    }

    /**
     * The order matters: the color is recorded before the listener reads colorValues. A font pick
     * therefore reports the new font color together with the current background.
     */
    private fun bindItemColors(
        itemViewHolder: ItemViewHolder?,
        position: Int?,
        selectedColor: Int?
    ) {
        updateSwatchBackgrounds(itemViewHolder, position, selectedColor)
        bindResultColor(itemViewHolder, position, selectedColor)
        if (position == 0 || 1 == position) {
            onColorClicked?.onColorSelected(colorValues[0], colorValues[1])
        }
    }

    /**
     * Shows the strip, switches the arrow to up and records VISIBLE so the state survives
     * rebinding. A null position does nothing.
     */
    private fun expandColorPicker(
        itemViewHolder: ItemViewHolder?,
        position: Int?
    ) {
        position?.let {
            itemViewHolder?.expandIcon?.setImageResource(DrawableRes.reader_theme_dialog_up_arrow)
            itemViewHolder?.pickerLayout?.visibility = View.VISIBLE
            pickerVisibility[it] = View.VISIBLE
        }
    }

    /**
     * Finds the last scanned swatch whose tag equals selectedColor and redraws every scanned
     * swatch, with the selection flag on only for that one. If no tag matches, targetBg stays 0
     * and the first swatch is drawn as selected.
     */
    private fun updateSwatchBackgrounds(
        itemViewHolder: ItemViewHolder?,
        position: Int?,
        selectedColor: Int?
    ) {
        if (position == null || selectedColor == null) {
            return
        }
        var amount = itemViewHolder?.pickerLayout?.childCount ?: 0
        var targetBg = 0
        // The last index to scan is childCount - 1 for a background row without a picker button and
        // childCount - 2 for the others, which leaves out the trailing picker button. Example: the
        // font row has 4 swatches plus the picker, so 5 children, amount 3, and indices 0..3 are
        // scanned. A background row built from the theme editor dialog has 5 children and indices
        // 0..3 are scanned.
        amount = if (position == 0 && FROM_THEME_EDITOR_DIALOG != fromDialog) {
            amount - 1
        } else {
            amount - 2
        }
        // amount is negative when the strip has too few children, for example with a null holder
        // (0 children give -1 or -2). Both loops are then skipped.
        if (amount >= 0) {
            for (i in 0..amount) {
                if (colorsEqual(
                        readChildColorTag(itemViewHolder, i),
                        selectedColor
                    )
                ) {
                    targetBg = i
                }
            }
        }
        if (amount >= 0) {
            for (j in 0..amount) {
                val childAt = itemViewHolder?.pickerLayout?.getChildAt(j)
                val colorVal = readChildColorTag(itemViewHolder, j)
                val size = activity?.resources?.getDimensionPixelSize(
                    DimenIds.custom_theme_item_editor_result_picker_size
                )
                childAt?.background =
                    ReaderThemeUtils.createThemeDrawable(colorVal, size, j == targetBg)
            }
        }
    }

    /**
     * Always six rows, the size of the color arrays.
     */
    override fun getItemCount(): Int {
        return colorValues.size
    }

    /**
     * Only ItemViewHolder instances are bound. The title and swatches come from the arrays, then
     * the stored expansion state is applied. A title click flips that state for the position
     * captured at bind time, reading pickerVisibility when the click happens.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder !is ItemViewHolder) {
            return
        }
        val itemViewHolder = holder
        bindTitle(itemViewHolder, position)
        bindItemByPosition(
            itemViewHolder,
            detailColors[position],
            colorValues[position],
            position
        )
        android.util.Log.d(
            TAG,
            "mItemColorPickerVisibility [$position] = " + pickerVisibility[position]
        )
        if (View.GONE == pickerVisibility[position]) {
            collapseColorPicker(itemViewHolder, position)
        } else if (View.VISIBLE == pickerVisibility[position]) {
            expandColorPicker(itemViewHolder, position)
        }
        itemViewHolder.titleLayout?.setOnClickListener {
            var targetVisibility = 0
            if (View.VISIBLE == pickerVisibility[position]) {
                targetVisibility = View.GONE
            } else if (View.GONE == pickerVisibility[position]) {
                targetVisibility = View.VISIBLE
            }
            if (View.VISIBLE == targetVisibility) {
                expandColorPicker(itemViewHolder, position)
            } else if (View.GONE == targetVisibility) {
                collapseColorPicker(itemViewHolder, position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflated against parent for layout params but not attached, since RecyclerView adds the
        // view itself.
        val viewChild = LayoutInflater.from(activity).inflate(
            LayoutRes2.theme_item_editor_layout, parent,
            false
        )
        return ItemViewHolder(viewChild)
    }

    /**
     * Both getters return the live arrays, so changes made by a caller write straight into the
     * adapter's state.
     */
    fun getColorValues(): IntArray = colorValues
    fun getDetailColors(): IntArray = detailColors

    /**
     * Replaces the stored theme with a copy and re-derives all rows. The refresh runs only when
     * copyOf yields a non-null value.
     */
    fun setThemeInfo(themeInfo: ThemeInfo?) {
        this.themeInfo = ThemeInfo.CREATOR.copyOf(themeInfo)
        this.themeInfo?.let { refreshAllItems(null) }
    }

    companion object {
        private const val TAG = "ThemeEditorAdapter"
        /**
         * fromDialog is compared with this value to choose between reading colors from the theme
         * and deriving them, and to decide whether the background row gets a picker button.
         */
        private const val FROM_THEME_EDITOR_DIALOG = 105
    }

    /**
     * Each view may be null if the inflated layout lacks its id; every use in the adapter goes
     * through a safe call.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleLayout: RelativeLayout? = view.findViewById(ViewIds.item_color_title_layout)
        val titleText: TextView? = view.findViewById(ViewIds.item_title)
        val resultColor: ImageView? = view.findViewById(ViewIds.item_result_color)
        val expandIcon: ImageView? = view.findViewById(ViewIds.item_expand_icon)
        val pickerLayout: LinearLayout? = view.findViewById(ViewIds.item_color_picker_layout)
    }

    /**
     * Called with the current background and font selected colors whenever row 0 or row 1 records
     * a selection.
     */
    interface OnColorItemClickedListener {
        fun onColorSelected(backgroundColor: Int?, textColor: Int?)
    }

    /**
     * Fired when a swatch is clicked or a dialog returns a color, before the arrays and views are
     * updated.
     */
    interface OnColorItemChangedListener {
        fun onChanged()
    }
}
