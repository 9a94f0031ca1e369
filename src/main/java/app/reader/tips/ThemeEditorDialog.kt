/*
 * Previews and edits a theme's colours in a dialog, then saves, resets or deletes the theme.
 * newInstance puts "from_dialog" and the ThemeInfo into the arguments, and onCreateView reads both
 * before bindViews wires the views. A value of 105 selects the visible cancel button, the theme's
 * own text colour and the delete action. ThemeEditorAdapter lists the colours and reports edits
 * through two callbacks: one repaints the circular preview through applyResultColors, and the
 * other enables reset. Save copies six colour values and six detail values from the adapter into a
 * new ThemeInfo. Cancel and back use dismissWithResult to reopen the dialog named by fromDialog
 * before this one closes.
 */
package app.reader.tips

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bn.nook.cloud.iface.Log
import com.lorvoro.app.BuilderDialogFragment
import com.lorvoro.view.NookAlertDialog

import app.resources2.ColorIds
import app.resources2.DimenIds
import app.resources2.LayoutRes2
import app.resources2.StringIds
import app.resources2.ViewIds

import app.reader.ThemeInfo
import app.reader.listener.ColorSelectedListener
import reader.theme.ReaderThemeUtils
import ui.colors.ThemeEditorAdapter

/**
 * Modal fragment that shows the colours of a theme and lets the user modify them.
 * 
 * The same GUI is also used to edit a custom theme.
 */
class ThemeEditorDialog : DialogFragment() {

    private var editorRecycler: RecyclerView? = null
    private var colorAdapter: ThemeEditorAdapter? = null
    /**
     * Theme from the arguments; reset reloads the adapter from it, and its name is reused on save
     * and delete.
     */
    private var themeInfo: ThemeInfo? = null
    /**
     * Caller code from the arguments, 0 if none. It decides the buttons, the preview text colour,
     * delete versus plain close, and where dismissWithResult goes back to.
     */
    private var fromDialog: Int? = null

    /**
     * Told about a saved theme, and passed on to the dialog that dismissWithResult reopens.
     */
    private var colorSelectedListener: ColorSelectedListener? = null
    /**
     * Set from outside; only the delete confirmation calls it.
     */
    var themeListener: OnThemeSelectedListener? = null

    private var cancelButton: TextView? = null
    private var backButton: FrameLayout? = null
    private var saveButton: TextView? = null
    private var resetButton: TextView? = null
    private var dismissButton: TextView? = null
    private var resultBackground: ImageView? = null
    private var resultText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?   ): View {

        val root: View = inflater.inflate(LayoutRes2.theme_editor_layout, container)

        // getInt yields 0 for an absent key, so the ?: 0 only covers a missing arguments bundle.
        fromDialog = arguments?.getInt("from_dialog") ?: 0
        // Null when newInstance got a null fromDialog, because then nothing was stored; in that
        // case bindViews creates no adapter.
        themeInfo = arguments?.getParcelable<ThemeInfo?>("theme_info")

        bindViews(root, themeInfo?.backgroundColor)
        return root
    }

    private fun bindViews(root: View, mainColor: Int?) {
        // Cancel and back buttons
        cancelButton = root.findViewById<TextView>(ViewIds.cancel_button).also { tv ->
            tv?.setOnClickListener {
                // Unlike back, cancel does not pass the theme colour to ReaderThemeUtils before
                // returning.
                dismissWithResult()
            }
        }

        backButton = root.findViewById<FrameLayout>(ViewIds.back_button).also { btn ->
            btn?.setOnClickListener {
                // first, let the ReaderThemeUtils remember the theme's main colour
                themeInfo?.let {
                    ReaderThemeUtils.setThemeColor(it.backgroundColor)
                }
                dismissWithResult()
            }
        }

        // Swap cancel_button and back_button depending on the dialog that opened this one
        // (105: the custom theme view).
        when (fromDialog) {
            105 -> {
                cancelButton?.visibility = View.VISIBLE
                backButton?.visibility   = View.GONE
            }
            else -> {
                cancelButton?.visibility = View.GONE
                backButton?.visibility   = View.VISIBLE
            }
        }

        // set the preview text size from the custom theme dimension
        resultBackground = root.findViewById<ImageView>(ViewIds.result_background_color)
        resultText = root.findViewById<TextView>(ViewIds.result_text)?.apply {
            activity?.let {
                // The dimension is read in pixels, so COMPLEX_UNIT_PX applies it unscaled; without
                // an activity the layout's text size stays.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.resources.getDimensionPixelSize(DimenIds.custom_theme_result_theme_text_size).toFloat())
            }
        }

        // compute contrast, preview, etc.
        val textColor = if (fromDialog == 105) {
            // if it's already a custom theme, use its own textColor
            themeInfo?.textColor
        } else {
            // otherwise pick contrast
            ReaderThemeUtils.getContrastColor(mainColor)
        }
        // Paints the first preview before the adapter exists; later edits repaint it through
        // onColorSelected.
        applyResultColors(mainColor, textColor)

        // recycler + adapter setup
        editorRecycler = root.findViewById<RecyclerView>(ViewIds.theme_editor)
        editorRecycler?.run { layoutManager = LinearLayoutManager(activity) }
        // Needs both an activity and themeInfo. Without either, the adapter stays null, the list
        // shows nothing and saveClicked returns at once.
        colorAdapter = if (activity != null && themeInfo != null) {
            ThemeEditorAdapter(
                activity!!,
                themeInfo!!,
                fromDialog,
                object : ThemeEditorAdapter.OnColorItemClickedListener {
                    override fun onColorSelected(
                        backgroundColor: Int?,
                        textColor: Int?
                    ) {
                        // Either colour may be null; applyResultColors then skips that part of the
                        // preview.
                        applyResultColors(backgroundColor, textColor)
                    }
                },
                object : ThemeEditorAdapter.OnColorItemChangedListener {
                    override fun onChanged() {
                        // Any edit enables reset, and resetClicked disables it again.
                        resetButton?.isEnabled = true
                    }
                }
            )
        } else {
            null
        }
        editorRecycler?.adapter = colorAdapter

        // save/reset/dismiss buttons
        saveButton  = root.findViewById<TextView>(ViewIds.save_button)
            .also { b -> b?.setOnClickListener { saveClicked() } }
        resetButton = root.findViewById<TextView>(ViewIds.reset_button)
            .also { b -> b?.setOnClickListener { resetClicked() } }
        dismissButton = root.findViewById<TextView>(ViewIds.dismiss_button)?.apply {
            // For 105 this button asks for confirmation and removes the theme; otherwise it just
            // closes, without reopening a previous dialog.
            if (fromDialog == 105) {
                text = activity?.resources?.getString(StringIds.custom_theme_delete)
                setOnClickListener { deleteClicked() }
            } else {
                text = activity?.resources?.getString(StringIds.custom_theme_cancel)
                setOnClickListener { dismiss() }
            }
        }
    }


    /**
     * Handle the user saving the new theme.
     */
    private fun saveClicked() {
        // Returns without saving when there is no adapter, or when either colour list has fewer
        // than six entries, since buildThemeInfo reads indices 0 to 5 of both. A null list counts
        // as size 0.
        val adapter = colorAdapter ?: return

        // must have full set
        if ((adapter.colorValues?.size ?: 0) < 6 || (adapter.detailColors?.size ?: 0) < 6) return

        // use existing name or default
        val name = themeInfo?.name
            ?.takeIf { it.isNotEmpty() }
            ?: ReaderThemeUtils.getNextCustomThemeName()

        // A missing or empty theme name falls back to getNextCustomThemeName; if that is null as
        // well, nothing is saved and the dialog stays open.
        if (name != null)
        {
            // build the final ThemeInfo
            val newTheme = buildThemeInfo(name)
            // Saves first, then gives the listener the same ThemeInfo, then closes.
            ReaderThemeUtils.saveCustomTheme(newTheme)
            colorSelectedListener?.onColorSelected(newTheme)
            dismiss()
        }


    }

    /**
     * Maps the adapter lists by position. colorValues fill backgroundColor and the Alt colours,
     * and detailColors fill backgroundAltColor and the plain colours; for example, colorValues[1]
     * becomes fontAltColor and detailColors[1] becomes fontColor. The !! calls rely on
     * saveClicked's size check, and the background image is always ColorIds.bn_theme_white_nav.
     */
    private fun buildThemeInfo(themeNameToChange:String): ThemeInfo {
        val adapter = colorAdapter!!
        return ThemeInfo(
            name = themeNameToChange,
            backgroundImageId  = ColorIds.bn_theme_white_nav,
            // core colors
            backgroundColor    = adapter.colorValues!![0],
            fontAltColor       = adapter.colorValues!![1],
            linkAltColor       = adapter.colorValues!![2],
            highlight1AltColor = adapter.colorValues!![3],
            highlight2AltColor = adapter.colorValues!![4],
            highlight3AltColor = adapter.colorValues!![5],
            // detail colors
            backgroundAltColor = adapter.detailColors!![0],
            fontColor          = adapter.detailColors!![1],
            linkColor          = adapter.detailColors!![2],
            highlight1Color    = adapter.detailColors!![3],
            highlight2Color    = adapter.detailColors!![4],
            highlight3Color    = adapter.detailColors!![5]
        )
    }

    /**
     * Handle the user pressing the reset button.
     */
    private fun resetClicked() {
        // Disables reset until the next edit and reloads the adapter from the theme passed in,
        // dropping unsaved edits; with no themeInfo only the button changes.
        resetButton?.isEnabled = false
        themeInfo?.let { colorAdapter?.setThemeInfo(it) }
    }

    /**
     * Handle the user deleting the selected custom theme.
     */
    private fun deleteClicked() {

        // An activity is needed for both the fragment manager and the alert builder, so without
        // one the click does nothing.
        val am = activity
        if (am != null) {
            val supportFragmentManager = am.supportFragmentManager
            // Receives the fragment manager and a lambda that builds the confirmation alert with
            // remove and cancel buttons.
            BuilderDialogFragment.createWithFunction(
                supportFragmentManager,
                "",
                { _: BuilderDialogFragment ->
                    val builder = NookAlertDialog.Builder(
                        am
                    )
                    builder.setTitle5(StringIds.custom_theme_delete_theme_title)
                        .setMessageResource(StringIds.custom_theme_delete_theme_message)
                        .setNegativeButton(
                            StringIds.custom_theme_remove,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(
                                    dialogInterface: DialogInterface,
                                    which: Int
                                ) {
                                    // Remove sends themeListener a ThemeInfo holding only the
                                    // name, and only for a non-empty name; this dialog removes
                                    // nothing itself. Then both the alert and the editor close.
                                    val name = themeInfo?.name
                                    if (name != null) {
                                        val selectedTheme = name.takeIf { it.isNotEmpty() }?.let { ThemeInfo(it) }
                                        if (selectedTheme != null) { themeListener?.onThemeSelected(selectedTheme) }
                                    }
                                    dialogInterface.dismiss()
                                    dismiss()
                                }
                            })
                        .setPositiveButton(
                            StringIds.custom_theme_cancel,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(
                                    dialogInterface: DialogInterface,
                                    which: Int
                                ) {
                                    // Cancel closes only the alert, so the editor stays open.
                                    dialogInterface.dismiss()
                                }
                            }).create()
                }
            )
        }
    }

    /**
     * Show the new text colour and background colour.
     */
    private fun applyResultColors(backgroundColor: Int?, textColor: Int?) {
        // A new oval drawable is built on every call, so nothing from an earlier preview carries
        // over.
        val resultBackgroundDrawable = GradientDrawable()
        if (backgroundColor != null) {
            resultBackgroundDrawable.setColor(backgroundColor)
        }
        resultBackgroundDrawable.shape = GradientDrawable.OVAL
        // Stroke width and circle size come from dimensions. Without an activity the oval gets
        // neither, and a null text colour also leaves out the stroke.
        if (activity != null) {
            val tmpStroke =
                activity!!.resources.getDimensionPixelSize(DimenIds.custom_theme_result_stroke_thick)
            if (textColor != null) {
                resultBackgroundDrawable.setStroke(tmpStroke, textColor)
            }
            val tmpSizeOfCircle =
                activity!!.resources.getDimensionPixelSize(DimenIds.custom_theme_result_theme_size)
            resultBackgroundDrawable.setSize(tmpSizeOfCircle, tmpSizeOfCircle)
        }
        resultBackground?.background = resultBackgroundDrawable
        // A null text colour keeps the text's previous colour.
        if (textColor != null) {
            resultText?.setTextColor(textColor)
        }
    }

    /**
     * Handle the user pressing the cancel button, go back to the previous dialog.
     */
    private fun dismissWithResult() {
        // Only 102 and 101 reopen a dialog; 105, 0 or any other value just closes this one.
        if (fromDialog != null) {
            // 102: opened from the colour palette, 101: opened from the custom colour dialog
            if (fromDialog == 102) {
                if (activity != null) {
                    // The palette gets 102 again, so its next colour click opens an editor with
                    // the same return path.
                    val colorPaletteDialog = ColorPaletteDialog.newInstance(fromDialog)
                    colorPaletteDialog.setColorSelectedListener(colorSelectedListener)
                    colorPaletteDialog.show(activity!!.supportFragmentManager, "color_palette")
                }
            } else if (fromDialog == 101) {
                val am = activity
                if (am != null) {
                    // The custom colour dialog receives 101 together with the same listener.
                    val customColorDialog = CustomColorDialog.create(fromDialog)
                    customColorDialog.setColorSelectedListener(colorSelectedListener)
                    customColorDialog.show(am.supportFragmentManager, "custom_color")
                }
            }
        }

        Log.d("ThemeEditorDialog", "Cancel button pressed: mFromDialog = $fromDialog")
        this.dismiss()
    }

    fun setColorSelectedListener(onColorSelectedListener: ColorSelectedListener?) {
        colorSelectedListener = onColorSelectedListener
    }


    /**
     * Notified when the user removes a custom theme.
     */
    interface OnThemeSelectedListener {
        fun onThemeSelected(themeInfo: ThemeInfo)
    }

    companion object {

        /**
         * Creates a new dialog.
         */
        @JvmStatic
        fun newInstance(themeInfo: ThemeInfo?, fromDialog: Int?): ThemeEditorDialog {
            val args = Bundle()
            // theme_info is stored only together with from_dialog; with a null fromDialog both
            // keys are left out, and the editor opens with no theme and no adapter.
            if (fromDialog != null) {
                args.putInt("from_dialog", fromDialog)
                args.putParcelable("theme_info", themeInfo)
            }
            val fragment = ThemeEditorDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
