package reader.theme

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.util.Log
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.display.SuspendFeatureController
import app.reader.DisplayUtil
import com.bn.nook.app.NookApplication
import com.bn.nook.util.InStoreUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import java.lang.ref.WeakReference

/**
 * SystemUI  屏蔽显示
 */
class SystemUiController(activity: Activity?, isReaderActivity: Boolean, mListener: VisibilityListener) {
    private val isReaderActivity: Boolean
    private val listener: VisibilityListener
    /**
     * Held weakly so the controller never keeps the activity alive; hide and show4 do nothing once
     * it is collected.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Stays -1 until setLastEventTime is called; passed to DisplayUtil.isOnScreen.
     */
    private var lastEventTime: Long = -1L
    var isVisible = true
        private set

    /**
     * Companion state is shared by every controller and layout listener, not kept per instance.
     */
    companion object {
        /**
         * Set by [hide] and when the rotation changes; cleared by [show4].
         */
        var isSystemUiHidden: Boolean = false
            set(isSystemUiHidden: Boolean) {
                field = isSystemUiHidden
            }

        /**
         * 是否忽略显示值
         */
        var isVisibilityIgnored: Boolean = false
        /**
         * Starts at 0, so a first layout at rotation 0 is not treated as a rotation change.
         */
        var savedOrientation: Int = 0
            get() = field
            set(savedOrientation) {
                field = savedOrientation
            }
        private var height = 0
        private var width = 0

        /**
         *
         * @param height [Int]
         */
        fun setHeight(height: Int) {
            Companion.height = height
        }

        /**
         *
         * @param width [Int]
         */
        fun setWidth(width: Int) {
            Companion.width = width
        }
    }

    /**
     * handle system ui show/hide
     * SystemUI處理顯示/隱藏 System UI process show / hide
     *
     *
     * Calling this method hides the system bars.
     * 調用此方法隱藏系統欄。
     */
    fun hide() {
        Log.d(tag, "SystemUI hide")
        // Only show4 clears this flag; hide and a rotation change in reportSize set it.
        Companion.isSystemUiHidden = true
        val activity = activityRef.get()
        // Window changes must run on the UI thread, so they are posted there.
        activity?.runOnUiThread { applyHide(activity, this) }
    }

    /**
     * Call this method to tell the controller to ignore visibility changes.
     * 調用此方法告訴控制器忽略可見性變化。
     *
     * @param ignored [Boolean]
     */
    fun setVisibilityIgnored(ignored: Boolean) {
        isVisibilityIgnored = ignored
    }

    /**
     *
     * @return [Boolean]
     */
    fun isHidden(): Boolean {
        return Companion.isSystemUiHidden
    }

    /**
     *
     * @return [Point]
     */
    fun getScreenSize(): Point {
        return Point(Companion.width, Companion.height)
    }

    /**
     * Disables the suspend feature when feature 75 is present and in-store mode is inactive.
     */
    fun updateLcdState() {
        // This method only disables the suspend feature; it never enables it again.
        if (NookApplication.hasFeature(75) && !InStoreUtils.isInStoreActive()) {
            SuspendFeatureController.setEnabled(false)
        }
    }

    /** The bars' layout has settled: the visibility last reported matches the last show or hide asked for. */
    fun isLayoutStable(): Boolean = isVisible != Companion.isSystemUiHidden

    /**
     *
     * @param v [Long]
     */
    fun setLastEventTime(v: Long) {
        lastEventTime = v
    }

    /**
     * handle system ui show/hide
     * SystemUI 處理顯示/隱藏
     *
     * Calling this method shows the system bars.
     * 調用此方法顯示系統欄。
     */
    fun show4() {
        Log.d(tag, "SystemUI show")
        Companion.isSystemUiHidden = false
        val activity = activityRef.get()
        activity?.runOnUiThread { applyShow(activity, this) }
    }

    /**
     *
     * @return [Boolean]
     */
    private val isOnScreen: Boolean
        get() {
            val activity = activityRef.get()
            return activity?.let { DisplayUtil.isOnScreen(it, lastEventTime) } == true
        }

    /**
     *
     * @param value [Boolean]
     */
    private fun setVisible(value: Boolean) {
        // The listener is called only when the value actually changes, so repeated hide or show
        // calls do not notify twice.
        if (isVisible != value) {
            isVisible = value
            Log.d(tag, "isVisible value change : $value")
            listener.onVisibilityChanged(value)
        }
    }

    /**
     * optional callback when SystemUI  visibility changes
     * SystemUI可見性更改時的可選回調 Optional callback when SystemUI visibility changes
     */
    interface VisibilityListener {
        /**
         *
         * @param visible [Boolean]
         */
        fun onVisibilityChanged(visible: Boolean)
    }

    /**
     * Implementation of View.OnLayoutChangeListener to queue and report layout geometry
     * changes.
     * View.OnLayoutChangeListener 的實現，用於排隊和報告布局幾何尺寸的變化。 View.OnLayoutChangeListener is implemented for queuing and reporting layout geometry changes.
     */
    internal abstract class ReaderLayoutListener(readerContentView: View?) : View.OnLayoutChangeListener {
        private val layoutTask: Runnable
        private val viewRef: WeakReference<View>
        private var lastWidth = 0
        private var lastHeight = 0

        override fun onLayoutChange(
            v: View?, left: Int, top: Int, right: Int,
            bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Removing the pending task first merges a burst of layout changes into one report.
            v?.removeCallbacks(layoutTask)
            if (EpdUtils.isEnabled()) {
                // With EPD on, the report waits 30 ms to merge more changes; otherwise it runs on
                // the next pass of the message loop.
                v?.postDelayed(layoutTask, 30L)
            } else {
                v?.post(layoutTask)
            }
        }

        private fun reportSize() {
            // Sizes fall back to 0 once the view has been collected.
            val w = viewRef.get()?.width ?: 0
            val h = viewRef.get()?.height ?: 0
            val rotation = ReaderCommonUIUtils.getRotation2()
            // A rotation change marks system UI hidden, which forces the report below.
            if (SystemUiController.Companion.savedOrientation != rotation) {
                Companion.isSystemUiHidden = true
                Companion.savedOrientation = rotation
            }

            // 設置寬高 Set width and height
            setWidth(w)
            // Sizes are stored before any early return, so getScreenSize stays current even when
            // no callback is sent.
            setHeight(h)

            // The report is sent when the subclass declines normal reporting, after a rotation
            // change, or when forced.
            if (!shouldReportLayout()
                || isSystemUiHidden || isForceLayout
            ) {
                // Ignoring visibility suppresses only the callback; the stored sizes are already
                // updated.
                if (isVisibilityIgnored) {
                    return
                }
                // notify only when the layout size has changed
                if (lastWidth != w || lastHeight != h) {
                    lastWidth = w
                    lastHeight = h
                    onSizeChanged(lastWidth, lastHeight)
                }
            }
        }

        /**
         * call back for size changed
         * 尺寸更改的回調 Callback for size changes
         *
         * @param width  [Int]  new width
         * @param height [Int]
         */
        abstract fun onSizeChanged(width: Int, height: Int)
        abstract val isForceLayout: Boolean
        abstract fun shouldReportLayout(): Boolean


        /**
         *
         * @param readerContentView [View]
         */
        init {
            viewRef = WeakReference(readerContentView)
            // The task is created once so that removeCallbacks matches the same instance that was
            // posted.
            layoutTask = Runnable { reportSize() }
        }
    }

    private val tag get() = LogTags.tag

    init {
        this.isReaderActivity = isReaderActivity
        this.listener = mListener
    }

    private fun applyHide(activity: Activity, controller: SystemUiController) {
        val window = activity.window
        if (window != null) {
            // Content is laid out edge to edge first, whichever branch follows.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
            // When on screen with EPD off, the bars are not hidden. Instead, decor fitting is
            // restored on API 30 and later, or the hide-navigation layout flag is cleared on older
            // versions.
            if (controller.isOnScreen && !EpdUtils.isEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    @Suppress("DEPRECATION")
                    window.setDecorFitsSystemWindows(true)
                } else {
                    @Suppress("DEPRECATION")
                    window.decorView.apply { systemUiVisibility = systemUiVisibility and
                           View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv() }
                }
            } else {
                // 程式的行為是隱藏系統欄
                Log.d(tag, "SystemUI hide systemBars")
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }
            // 即使系統欄已隱藏，使用者也可以從螢幕邊緣滑動使其顯示。 Even if the system bars are hidden, the user can swipe from the screen edge to show them.
            windowInsetsController.setSystemBarsBehavior(1)
            Log.d(tag, "set isVisible to false")
            // Visibility is reported as false on both branches.
            controller.setVisible(false)
        }
    }

    /**
     *
     * @param activity [Activity]
     * @param controller [SystemUiController]
     */
    private fun applyShow(activity: Activity, controller: SystemUiController) {
        val window = activity.window
        if (window != null) {
            // The LCD state is updated before the bars are shown.
            controller.updateLcdState()
            // A reader activity that is not on screen stays edge to edge; everything else fits the
            // system windows.
            if (controller.isReaderActivity && !controller.isOnScreen) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
            } else {
                WindowCompat.setDecorFitsSystemWindows(window, true)
            }
            Log.d(tag, "SystemUI show systemBars")
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
            Log.d(tag, "set isVisible to true")
            controller.setVisible(true)
        }
    }
}
