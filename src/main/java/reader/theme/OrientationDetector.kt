package reader.theme

import android.content.Context
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface

/**
 * The constructor's listener reaches the property only through initialize in the init block.
 */
class OrientationDetector(context: Context, rate: Int, listener: OrientationListener) :
    OrientationEventListener(context, rate) {
    private var listener: OrientationListener? = null
    private val tag = OrientationDetector::class.java.simpleName

    /**
     * 定義屏幕方向
     * 定義屏幕方向 Defining Orientation
     * 手機方向共有四種,横屏 (頂部向左,頂部向右)和豎屏 (頂部向上,頂部向下) Four or orientations - Landscape (top side to the left, top side on the right) or (top to the top, top to the bottom)
     */
    enum class ScreenOrientation {
        /**
         * 横屏頂部向左Top horizontal screen turned to the left
         */
        REVERSED_LANDSCAPE,

        /**
         * 横屏頂部向右Horizontal screen top to the right
         */
        LANDSCAPE,

        /**
         * 豎屏頂部向上Vertical screen top up
         */
        PORTRAIT,

        /**
         * 豎屏頂部向下Portrait screen top to bottom
         */
        REVERSED_PORTRAIT
    }

    /**
     *
     * @return [ScreenOrientation]
     */
    fun getScreenOrientation(): ScreenOrientation {
        Log.d(tag, "getOrientation = $screenOrientation")
        return screenOrientation
    }

    /**
     *
     * @param oldOrientation [ScreenOrientation]
     * @param newOrientation [ScreenOrientation]
     * @return [Boolean]
     */
    fun isLandscapeFlip(oldOrientation: ScreenOrientation, newOrientation: ScreenOrientation): Boolean {
        val screenOrientation = ScreenOrientation.LANDSCAPE
        // True only for a swap between LANDSCAPE and REVERSED_LANDSCAPE; changes to or from
        // portrait never count as a flip.
        return screenOrientation == oldOrientation && ScreenOrientation.REVERSED_LANDSCAPE == newOrientation || ScreenOrientation.REVERSED_LANDSCAPE == oldOrientation && screenOrientation == newOrientation
    }

    /**
     * 指南針屏幕旋轉的接口 The interface for a compass screen rotation
     */
    interface OrientationListener {
        /**
         * 横屏翻轉時(頂部向左與頂部向右互換), 回調該接口.
         * Called when the landscape orientation flips (top to the left and top to the right swap).
         */
        fun onRotated()
    }

    /**
     *
     * @param listener [OrientationListener]
     */
    fun initialize(listener: OrientationListener) {
        // The starting state comes from the current display rotation, so the first sensor reading
        // is compared with the real screen state. Unknown values fall back to PORTRAIT.
        screenOrientation = when (ReaderCommonUIUtils.getRotation2()) {
            Surface.ROTATION_90 -> ScreenOrientation.LANDSCAPE
            Surface.ROTATION_180 -> ScreenOrientation.REVERSED_PORTRAIT
            Surface.ROTATION_270 -> ScreenOrientation.REVERSED_LANDSCAPE
            Surface.ROTATION_0 -> ScreenOrientation.PORTRAIT
            else -> ScreenOrientation.PORTRAIT
        }
        this.listener = listener
    }

    override fun onOrientationChanged(orientation: Int) {
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies flat;
        // the state is kept.
        if (orientation == -1) return
        // Angles strictly inside 45..135 map to REVERSED_LANDSCAPE and inside 225..315 to
        // LANDSCAPE. From 135 to 225, and the exact values 45 and 315, keep the current state.
        // Below 45 or above 315 maps to PORTRAIT. For example, 90 gives REVERSED_LANDSCAPE, 180
        // keeps the state and 350 gives PORTRAIT. REVERSED_PORTRAIT is never chosen here.
        val newScreenOrientation = if (orientation > 45 && orientation < 135) {
            ScreenOrientation.REVERSED_LANDSCAPE
        } else if (orientation > 225 && orientation < 315) {
            ScreenOrientation.LANDSCAPE
        } else if (orientation >= 45 && orientation <= 315) {
            screenOrientation
        } else {
            ScreenOrientation.PORTRAIT
        }

        if (newScreenOrientation != screenOrientation) {
            val oldScreenOrientation = screenOrientation
            // The flip test needs the old value, so it runs before screenOrientation is
            // overwritten.
            val isLandscapeFlip: Boolean = isLandscapeFlip(oldScreenOrientation, newScreenOrientation)
            screenOrientation = newScreenOrientation
            if (isLandscapeFlip) {
                // Only a landscape flip notifies the listener; other changes just update the
                // state.
                listener?.onRotated()
            }
            Log.d(tag, "setOrientation = $screenOrientation")
        }
    }

    /**
     * 屏幕方向
     * Screen orientation
     */
    private lateinit var screenOrientation: ScreenOrientation

    /**
     * Creates a new instance.
     *
     * @param context   the context
     * @param rate      the rate
     */
    init {
        // Here, listener is the constructor parameter, not the still-null property.
        initialize(listener)
    }
}
