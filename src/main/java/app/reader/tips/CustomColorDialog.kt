/*
 * Shows an HSV color picker as a dialog: hue, saturation and brightness seek bars, each over a
 * gradient background, plus a round preview of the chosen color. onCreateView reads the
 * from_dialog argument and the default theme color, then bindViews finds the views and
 * initColorState paints the gradients and sets the bars from that color. Any bar change runs
 * updateColorFromBars, which repaints the saturation and brightness gradients and the preview. OK
 * and palette save the previewed color as the theme color, then open a follow-up dialog or pass
 * the color to the detail listener, depending on fromDialog.
 */
package app.reader.tips

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.reader.ThemeInfo
import app.reader.listener.ColorSelectedListener
import app.reader.listener.DetailColorSelectedListener
import app.resources2.ColorRes
import app.resources2.LayoutRes2
import app.resources2.ViewIds
import com.bn.nook.cloud.iface.Log
import reader.theme.ReaderThemeUtils

/**
 * Built through create so that from_dialog is set; callers set the listeners before OK or palette
 * is pressed, because only the references held at that moment are passed on.
 */
class CustomColorDialog : DialogFragment() {
	private var brightnessBar: SeekBar? = null
	private var hueBarBackground: ProgressBar? = null
	private var brightnessBarBackground: ProgressBar? = null
	private var saturationBar: SeekBar? = null
	private var saturationBarBackground: ProgressBar? = null
	private var colorPaletteButton: TextView? = null
	private var hueBar: SeekBar? = null
	/**
	 * Two-stop saturation gradient colors, overwritten in place by setSaturationGradient; opaque
	 * white to opaque red until the first update.
	 */
	private val saturationColors: IntArray = intArrayOf(0xFFFFFFFF.toInt(), 0xFFFF0000.toInt())
	/**
	 * Two-stop brightness gradient colors, overwritten in place by setBrightnessGradient; opaque
	 * black to opaque red until the first update.
	 */
	private val brightnessColors: IntArray = intArrayOf(0xFF000000.toInt(), 0xFFFF0000.toInt())
	/**
	 * Color last computed by updatePreview; OK and palette save and forward this value.
	 */
	private var selectedColor: Int = 0
	/**
	 * Seeds the bars and the first gradients; onCreateView sets it from the default theme color
	 * before bindViews runs.
	 */
	private var initialColor: Int = 0
	/**
	 * Holds the from_dialog argument, or 0 when absent. The value 103 selects the back button and
	 * the detail-listener path; OK and palette may overwrite it with 101 before passing it on.
	 */
	private var fromDialog: Int? = null
	private var colorSelectedListener: ColorSelectedListener? = null
	private var detailColorSelectedListener: DetailColorSelectedListener? = null
	private var cancelButton: TextView? = null
	private var backButton: FrameLayout? = null
	private var okButton: TextView? = null
	private var resultColorView: ImageView? = null
	/**
	 * Builds a rectangle with 20-pixel rounded corners whose shader comes from
	 * GradientShaderFactory, so the gradient is rebuilt at each new size; colors and positions
	 * must have the same length, as LinearGradient requires.
	 */
	private fun createGradientShape(colors: IntArray, positions: FloatArray): Drawable {
		val shaderFactory: ShapeDrawable.ShaderFactory = GradientShaderFactory(colors, positions)
		val shape = PaintDrawable()
		shape.setShape(RectShape())
		shape.setCornerRadius(20.0f)
		shape.setShaderFactory(shaderFactory)
		return shape
	}

	/**
	 * All three bars behave the same: any progress change, by the user or through setProgress,
	 * recomputes the gradients and the preview.
	 */
	private fun attachSeekBarListeners() {
		this.hueBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
				this@CustomColorDialog.updateColorFromBars()
			}

			override fun onStartTrackingTouch(seek: SeekBar) {
			}

			override fun onStopTrackingTouch(seek: SeekBar) {
			}
		})
		this.saturationBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
				this@CustomColorDialog.updateColorFromBars()
			}

			override fun onStartTrackingTouch(seek: SeekBar) {
			}

			override fun onStopTrackingTouch(seek: SeekBar) {
			}
		})
		this.brightnessBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
				this@CustomColorDialog.updateColorFromBars()
			}

			override fun onStartTrackingTouch(seek: SeekBar) {
			}

			override fun onStopTrackingTouch(seek: SeekBar) {
			}
		})
	}

	/**
	 * Maps initialColor onto the bars as percentages. Example: hue 240° gives 240*100/360 = 66.67,
	 * truncated to 66, which reads back as 237.6°. The round trip can therefore lose up to 3.6° of
	 * hue and 1% of saturation or brightness.
	 */
	private fun syncBarsFromColor() {
		val hsv = FloatArray(3)
		Color.colorToHSV(this.initialColor, hsv)
		hueBar?.setProgress((hsv[0] * 100 / 360f).toInt())
		saturationBar?.setProgress((hsv[1] * 100).toInt())
		brightnessBar?.setProgress((hsv[2] * 100).toInt())
	}

	/**
	 * Writes the shared brightnessColors array, then installs a new drawable built from it.
	 */
	private fun setBrightnessGradient(startColor: Int, endColor: Int) {
		this.brightnessColors[0] = startColor
		this.brightnessColors[1] = endColor
		this.brightnessBarBackground?.setBackground(
			this.createGradientShape(
				this.brightnessColors,
				brightnessPositions
			)
		)
	}

	/**
	 * Listeners are attached before syncBarsFromColor, so each setProgress that changes a bar
	 * repaints through updateColorFromBars. The explicit updatePreview then covers bars whose
	 * progress did not change and fires no event, and it sets selectedColor.
	 */
	private fun initColorState() {
		this.setHueBackground()
		// -0x1 is 0xFFFFFFFF, opaque white, which is the zero-saturation end of the ramp.
		this.setSaturationGradient(-0x1, this.initialColor)
		// -0x1000000 is 0xFF000000, opaque black, which is the zero-brightness end of the ramp.
		this.setBrightnessGradient(-0x1000000, this.initialColor)
		this.attachSeekBarListeners()
		this.syncBarsFromColor()
		this.updatePreview()
	}

	private fun setHueBackground() {
		this.hueBarBackground?.setBackground(this.createGradientShape(HUE_COLORS, HUE_POSITIONS))
	}

	/**
	 * Views are found before initColorState runs at the end, because every later step acts only on
	 * the bars found here; a view that is missing is skipped by the safe calls.
	 */
	private fun bindViews(dialogView: View) {
		this.cancelButton = dialogView.findViewById<TextView>(ViewIds.cancel_button)
		this.cancelButton?.setOnClickListener(View.OnClickListener { view -> this@CustomColorDialog.onCancelClicked(view) })
		this.backButton = dialogView.findViewById<FrameLayout>(ViewIds.back_button)
		this.backButton?.setOnClickListener(View.OnClickListener { view -> this@CustomColorDialog.onBackClicked(view) })

		// Only fromDialog 103 shows the back button; any other value, including the default 0,
		// shows cancel. Both buttons just dismiss.
		if ((null != this.fromDialog) && (103 == this.fromDialog)) {
			this.cancelButton?.setVisibility(View.GONE)
			this.backButton?.setVisibility(View.VISIBLE)
		} else {
			this.cancelButton?.setVisibility(View.VISIBLE)
			this.backButton?.setVisibility(View.GONE)
		}

		this.okButton = dialogView.findViewById<TextView>(ViewIds.ok_button)
		this.okButton?.setOnClickListener(View.OnClickListener { view -> this@CustomColorDialog.onOkClicked(view) })
		this.resultColorView = dialogView.findViewById<ImageView>(ViewIds.result_color)
		this.hueBar = dialogView.findViewById<SeekBar>(ViewIds.hue_bar)
		this.hueBarBackground = dialogView.findViewById<ProgressBar>(ViewIds.hue_bar_background)
		this.saturationBar = dialogView.findViewById<SeekBar>(ViewIds.saturation_bar)
		this.saturationBarBackground =
			dialogView.findViewById<ProgressBar>(ViewIds.saturation_bar_background)
		this.brightnessBar = dialogView.findViewById<SeekBar>(ViewIds.brightness_bar)
		this.brightnessBarBackground =
			dialogView.findViewById<ProgressBar>(ViewIds.brightness_bar_background)
		this.colorPaletteButton = dialogView.findViewById<TextView>(ViewIds.color_palette)
		this.colorPaletteButton?.setOnClickListener(View.OnClickListener { view -> this@CustomColorDialog.onPaletteClicked(view) })
		this.initColorState()
	}

	private fun onCancelClicked(view: View?) {
		this.dismiss()
	}

	private fun onBackClicked(view: View?) {
		this.dismiss()
	}

	/**
	 * Saves the theme color first. Unless fromDialog is 103, it becomes 101 and a theme editor
	 * opens with the color as its background and receives the plain listener. With 103, the detail
	 * listener gets the color instead. The dialog closes in either case.
	 */
	private fun onOkClicked(view: View?) {
		ReaderThemeUtils.setThemeColor(this.selectedColor)
		if ((null == this.fromDialog) || (103 != this.fromDialog)) {
			this.fromDialog = Integer.valueOf(101)
			val activity = this.getActivity()
			if (activity != null) {
				val themeInfo = ThemeInfo(backgroundColor = this.selectedColor)
				val dialog: ThemeEditorDialog = ThemeEditorDialog.newInstance(
					themeInfo,
					this.fromDialog
				)
				dialog.setColorSelectedListener(this.colorSelectedListener)
				dialog.show(activity.getSupportFragmentManager(), "theme_editor")
			}
		} else {
			if (this.detailColorSelectedListener != null) {
				this.detailColorSelectedListener!!.onDetailColorSelected(this.selectedColor)
			}
		}

		Log.d(
			"CustomColorDialog",
			"OK button pressed: mFromDialog = ${this.fromDialog}"
		)
		this.dismiss()
	}

	/**
	 * Works like onOkClicked but always opens the color palette. The 103 path keeps fromDialog and
	 * passes the detail listener on; the other path sets fromDialog to 101 only when an activity
	 * is present.
	 */
	private fun onPaletteClicked(view: View?) {
		ReaderThemeUtils.setThemeColor(this.selectedColor)
		if ((null == this.fromDialog) || (103 != this.fromDialog)) {
			val activity = this.getActivity()
			if (activity != null) {
				this.fromDialog = Integer.valueOf(101)
				val dialog: ColorPaletteDialog = ColorPaletteDialog.newInstance(this.fromDialog)
				dialog.setColorSelectedListener(this.colorSelectedListener)
				dialog.show(activity.getSupportFragmentManager(), "color_palette")
			}
		} else {
			val activity = this.getActivity()
			if (activity != null) {
				val dialog: ColorPaletteDialog = ColorPaletteDialog.newInstance(this.fromDialog)
				dialog.setDetailColorSelectedListener(this.detailColorSelectedListener)
				dialog.show(activity.getSupportFragmentManager(), "color_palette")
			}
		}

		Log.d(
			"CustomColorDialog",
			"Color palette button pressed: mFromDialog = ${this.fromDialog}"
		)
		this.dismiss()
	}

	private fun setSaturationGradient(startColor: Int, endColor: Int) {
		this.saturationColors[0] = startColor
		this.saturationColors[1] = endColor
		this.saturationBarBackground?.setBackground(
			this.createGradientShape(
				this.saturationColors,
				saturationPositions
			)
		)
	}

	/**
	 * Repaints the saturation bar as a ramp from gray (S=0) to full color at the current hue and
	 * brightness. Repaints the brightness bar from black (V=0) to V=1 at the current hue and
	 * saturation. Example: hue 0 and brightness 50 give a saturation ramp from mid gray to dark
	 * red. The hue bar's own background never changes.
	 */
	private fun updateColorFromBars() {
		val hsv = FloatArray(3)
		hsv[0] = this.hueBar?.let { it.getProgress() * 360f / 100f } ?: 0.0f
		hsv[2] =
			this.brightnessBar?.let { it.getProgress() / 100f } ?: 0.0f
		hsv[1] = 0.0f
		val startColor = Color.HSVToColor(hsv)
		hsv[1] = 1.0f
		val endColor = Color.HSVToColor(hsv)
		this.setSaturationGradient(startColor, endColor)
		hsv[0] = this.hueBar?.let { it.getProgress() * 360f / 100f } ?: 0.0f
		hsv[1] =
			this.saturationBar?.let { it.getProgress() / 100f } ?: 0.0f
		hsv[2] = 0.0f
		val brightStart = Color.HSVToColor(hsv)
		hsv[2] = 1.0f
		val brightEnd = Color.HSVToColor(hsv)
		this.setBrightnessGradient(brightStart, brightEnd)
		this.updatePreview()
	}

	/**
	 * Progress is read as percent and converted to HSV. Example: hue 50, saturation 100 and
	 * brightness 100 give 180°, which is cyan.
	 */
	private fun updatePreview() {
		val hue = this.hueBar?.let { it.getProgress() * 360f / 100f } ?: 0.0f
		val saturation =
			this.saturationBar?.let { it.getProgress() / 100f } ?: 0.0f
		val brightness =
			this.brightnessBar?.let { it.getProgress() / 100f } ?: 0.0f
		val color = Color.HSVToColor(floatArrayOf(hue, saturation, brightness))
		val bg = GradientDrawable()
		bg.setColor(color)
		bg.setShape(GradientDrawable.OVAL)
		val brightnessNorm: Float =
			this.brightnessBar?.let { it.getProgress().toFloat() / 100 } ?: 0.0f
		val saturationNorm: Float =
			this.saturationBar?.let { it.getProgress().toFloat() / 100 } ?: 0.0f
		// Near-white colors get a border so the preview stays visible
		val isWhite: Boolean = ((brightnessNorm > 0.97) && (saturationNorm < 0.07))
		// Brightness 98 with saturation 6 qualifies (0.98 > 0.97 and 0.06 < 0.07), but brightness
		// 97 does not. The 3-pixel stroke is added only when an activity is present to resolve the
		// border color.
		if (isWhite) {
			val activity = this.getActivity()
			if (activity != null) {
				bg.setStroke(
					3,
					ContextCompat.getColor(activity, ColorRes.custom_theme_color_border)
				)
			}
		}

		this.resultColorView?.setBackground(bg)
		// This is the only place selectedColor is assigned, so it follows the last computed
		// preview color.
		this.selectedColor = color
	}

	fun setColorSelectedListener(listener: ColorSelectedListener?) {
		this.colorSelectedListener = listener
	}

	fun setDetailColorSelectedListener(listener: DetailColorSelectedListener?) {
		this.detailColorSelectedListener = listener
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.setStyle(1, 0)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val dialogView = inflater.inflate(LayoutRes2.custom_color_layout, container)
		val themeUtils = ReaderThemeUtils
		themeUtils.setThemeRequestCode(1001)
		val args = this.getArguments()
		// Without arguments, or without the key, fromDialog is 0, so create(null) ends on the
		// non-103 paths.
		this.fromDialog = (if (null != args) args.getInt("from_dialog") else 0)
		// Must come before bindViews, which seeds the bars from initialColor.
		this.initialColor = themeUtils.getDefaultThemeColor()
		this.bindViews(dialogView)
		return dialogView
	}

	/**
	 * Creates the shader at the drawable's actual size, so the gradient runs diagonally from the
	 * top-left to the bottom-right corner.
	 */
	private class GradientShaderFactory(private val colors: IntArray, private val positions: FloatArray) :
		ShapeDrawable.ShaderFactory() {
		override fun resize(width: Int, height: Int): Shader {
			return LinearGradient(
				0.0f,
				0.0f,
				width.toFloat(),
				height.toFloat(),
				this.colors,
				this.positions,
				Shader.TileMode.REPEAT
			)
		}
	}

	companion object {
		private val brightnessPositions: FloatArray = floatArrayOf(0.0f, 1.0f)
		/**
		 * Seven stops (red, yellow, green, cyan, blue, magenta, red) at sixths of the width follow
		 * the hue circle, so bar position p% lies near hue p*3.6°.
		 */
		private val HUE_COLORS: IntArray = intArrayOf(
			Color.rgb(255, 0, 0),
			Color.rgb(255, 255, 0),
			Color.rgb(0, 255, 0),
			Color.rgb(0, 255, 255),
			Color.rgb(0, 0, 255),
			Color.rgb(255, 0, 255),
			Color.rgb(255, 0, 0)
		)
		private val HUE_POSITIONS: FloatArray =
			floatArrayOf(0.0f, 0.166f, 0.333f, 0.5f, 0.666f, 0.833f, 1.0f)
		private val saturationPositions: FloatArray = floatArrayOf(0.0f, 1.0f)

		@JvmStatic
		fun create(fromDialog: Int?): CustomColorDialog {
			val args = Bundle()
			if (null != fromDialog) {
				args.putInt("from_dialog", fromDialog.toInt())
			}

			val dialog = CustomColorDialog()
			dialog.setArguments(args)
			return dialog
		}
	}
}
