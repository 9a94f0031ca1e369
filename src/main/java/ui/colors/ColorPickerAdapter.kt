/*
 * Supplies a RecyclerView with a fixed palette of theme colors, each drawn as a swatch, and
 * reports the tapped color to a listener. The palette is resolved from color resources once, at
 * construction, through the activity. onCreateViewHolder inflates a swatch item, and
 * onBindViewHolder sizes and paints it and wires its click to report that swatch's color. The
 * colors list is the single source for both the item count and the value reported on click.
 */
package ui.colors

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ColorRes
import app.resources2.DimenIds
import app.resources2.LayoutRes2
import app.resources2.ViewIds
import reader.theme.ReaderThemeUtils

/**
 * Adapter for the RecyclerView that displays the custom theme color choices.
 */
class ColorPickerAdapter(
    private var activity: Activity?,
    onColorItemClicked: OnColorItemClickListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Resolved color ints in display order, where the index equals the adapter position.
     */
    private val colors: MutableList<Int> = ArrayList()
    private var listener: OnColorItemClickListener? = onColorItemClicked

    inner class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val colorView: ImageView? = itemView.findViewById<ImageView?>(ViewIds.color_item)
        fun getColorView(): ImageView? = colorView
    }

    /**
     * Runs after colors is initialized, because properties and init blocks run in declaration
     * order and loadColors writes into colors.
     */
    init {
        loadColors()
    }

    private fun loadColors() {
        colors.clear()
        // Fifteen colors are added when an activity is present, giving an item count of 15. With a
        // null activity the list stays empty and the adapter shows no items.
        activity?.let {
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_blue))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_purple))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_light_purple))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_pink))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_read_orange))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_brown))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_orange))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_yellow))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_light_yellow))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_green))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_light_green))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_glue))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_white))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_light_gray))
            colors.add(ContextCompat.getColor(it, ColorRes.custom_theme_color_black))
        }
    }

    private fun notifyColorClicked(position: Int, view: View?) {
        // Looks the color up by the position captured at bind time.
        listener?.onColorClicked(colors[position])
    }

    override fun getItemCount(): Int = colors.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ColorViewHolder items are painted; other holder types are left untouched.
        if (holder !is ColorViewHolder) return

        // Evaluates to null when activity is null, and that null size is passed straight to
        // createThemeDrawable.
        val shapeSide = activity?.resources?.getDimensionPixelSize(
            DimenIds.custom_theme_item_editor_result_picker_size)

        val view = holder.getColorView()
        view?.background = ReaderThemeUtils.createThemeDrawable(colors[position], shapeSide, false)
        // The click lambda captures the bound position, so a tap reports colors at that index.
        view?.setOnClickListener {
            notifyColorClicked(position, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(activity)
        // Passing parent supplies layout params while false leaves attaching to RecyclerView, as
        // the adapter contract requires.
        val view: View = inflater.inflate(
            LayoutRes2.color_item_layout,
            parent,
            false)
        return ColorViewHolder(view)
    }

    /**
     * Receives the resolved color int, not its resource id or list position.
     */
    interface OnColorItemClickListener {
        fun onColorClicked(color: Int)
    }
}
