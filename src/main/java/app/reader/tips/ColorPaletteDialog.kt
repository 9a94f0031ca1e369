/*
 * Shows a grid of colours, three per row, in a dialog and passes the chosen colour on. The value
 * given to newInstance is stored under "from_dialog" and read back in onCreateView. It decides
 * whether the cancel or the back button shows, and where a picked colour goes. With 103 the colour
 * goes to the detail listener; otherwise a ThemeEditorDialog opens with that colour as its
 * background. The palette button hands off to a CustomColorDialog in the same way, and each colour
 * or palette click ends by dismissing this dialog.
 */
package app.reader.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bn.nook.cloud.iface.Log

import ui.colors.ColorPickerAdapter

import app.reader.listener.ColorSelectedListener
import app.reader.listener.DetailColorSelectedListener

import app.resources2.LayoutRes2
import app.resources2.ViewIds

import app.reader.ThemeInfo
import reader.theme.ReaderThemeUtils

class ColorPaletteDialog : DialogFragment() {

    private var cancelButton : TextView? = null
    private var backButton : FrameLayout? = null
    private var colorRecycler : RecyclerView? = null
    private var colorAdapter : ColorPickerAdapter? = null
    private var paletteButton : TextView? = null

    /**
     * Caller code from the arguments, 0 when none was given; the click handlers overwrite it with
     * 102 on the non-103 paths before passing it on.
     */
    private var fromDialog: Int? = null

    /**
     * Never called here; it is only forwarded to the ThemeEditorDialog or CustomColorDialog opened
     * on the non-103 paths.
     */
    private var colorListener: ColorSelectedListener? = null
    /**
     * Used only when fromDialog is 103: called directly on a colour click, or handed to
     * CustomColorDialog from the palette button.
     */
    private var detailListener: DetailColorSelectedListener? = null

    companion object {

        /**
         * Creates a new dialog.
         */
        @JvmStatic
        fun newInstance(fromDialog: Int?): ColorPaletteDialog {
            val args = Bundle()
            // With null the key is left out, so onCreateView reads 0 from getInt's default and the
            // non-103 layout and routing apply.
            if (fromDialog != null) {
                args.putInt("from_dialog", fromDialog)
            }
            val fragment = ColorPaletteDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Let the user pick a color from the palette.
     */
    private fun bindViews(containerView: View) {
        // findViewById may return null here, so the click listener is attached only when the view
        // exists; the cancel and back buttons both just dismiss.
        cancelButton = containerView.findViewById<TextView>(ViewIds.cancel_button).also { tv ->
            tv?.setOnClickListener { dismiss() }
        }

        backButton = containerView.findViewById<FrameLayout>(ViewIds.back_button).also { btn ->
            btn?.setOnClickListener { dismiss() }
        }

        // 103: show the back button instead of the cancel button
        when (fromDialog) {
            103 ->
                {
                    cancelButton?.visibility = View.GONE
                    backButton?.visibility = View.VISIBLE
                }
            else ->
                {
                    cancelButton?.visibility = View.VISIBLE
                    backButton?.visibility = View.GONE
                }
        }

        colorRecycler = containerView.findViewById<RecyclerView>(ViewIds.color_items_recyclerview)?.apply {
            // Span count 3 lays the colour items out three per row.
            layoutManager = GridLayoutManager(activity, 3)
        }

        colorAdapter = ColorPickerAdapter(
            activity,
            object : ColorPickerAdapter.OnColorItemClickListener {
                override fun onColorClicked(color: Int) {

                    // The colour is handed to ReaderThemeUtils before either branch runs,
                    // whichever listener or dialog follows.
                    ReaderThemeUtils.setThemeColor(color)

                    if (fromDialog == 103) {
                        detailListener?.onDetailColorSelected(color)
                    } else {
                        activity?.let { am ->
                            fromDialog = 102
                            // fromDialog was just set to 102, so the editor's cancel and back
                            // buttons reopen a ColorPaletteDialog. The editor uses the picked
                            // colour as background and derives the text colour by contrast, since
                            // 102 is not 105.
                            val themeEditor = ThemeEditorDialog.newInstance(ThemeInfo(backgroundColor = color), fromDialog)
                            themeEditor.setColorSelectedListener(colorListener)
                            themeEditor.show(am.supportFragmentManager, "theme_editor")
                        }
                    }
                    Log.d("ColorPaletteDialog", "Color item button pressed: mFromDialog = $fromDialog")
                    // Dismisses only after the next dialog has been shown; after a non-103 click
                    // the log line above reports 102.
                    this@ColorPaletteDialog.dismiss()
                }

            }
        )
        colorRecycler?.adapter = colorAdapter

        paletteButton = containerView.findViewById<TextView>(ViewIds.color_palette).also { tv ->
            tv?.setOnClickListener { onPaletteClicked() }
        }
    }

    /**
     * Handle the user pressing the color palette button.
     */
    private fun onPaletteClicked() {
        // Mirrors the colour-click routing: outside 103 the custom dialog gets 102 and the plain
        // listener, while with 103 it keeps 103 and gets the detail listener.
        if (fromDialog != 103) {
            activity?.let { am ->
                fromDialog = 102
                val customColorDialog = CustomColorDialog.create(fromDialog)
                customColorDialog.setColorSelectedListener(colorListener)
                customColorDialog.show(am.supportFragmentManager, "custom_color")
            }
        } else {
            activity?.let { am ->
                val customColorDialog = CustomColorDialog.create(fromDialog)
                customColorDialog.setDetailColorSelectedListener(detailListener)
                customColorDialog.show(am.supportFragmentManager, "custom_color")
            }
        }
        Log.d("ColorPaletteDialog", "Custom color button pressed: mFromDialog = $fromDialog")
        dismiss()
    }

    fun setColorSelectedListener(onColorSelectedListener: ColorSelectedListener?) {
        colorListener = onColorSelectedListener
    }

    fun setDetailColorSelectedListener(onDetailColorSelectedListener: DetailColorSelectedListener?) {
        detailListener = onDetailColorSelectedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar; theme 0 leaves the dialog theme at its default for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val containerView = inflater.inflate(LayoutRes2.color_palette_layout, container)

        // Runs on every view creation, before the arguments are read.
        ReaderThemeUtils.saveTipsStatus(1002)

        // Must be set before bindViews, which uses it for button visibility and click routing.
        fromDialog = arguments?.getInt("from_dialog") ?: 0

        bindViews(containerView)
        return containerView

    }
}
