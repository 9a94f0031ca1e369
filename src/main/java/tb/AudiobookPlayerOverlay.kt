/*
 * Shows a collapsed audiobook playback bar as a separate panel window placed just above a library
 * activity's bottom bar, and only while audio is playing. The companion receives activity
 * lifecycle events and keeps one overlay per activity window token: it creates an overlay on the
 * first start of a library activity, looks it up on later calls, and passes resume, pause, stop,
 * layout and enable events to it. Each overlay adds or removes itself from the WindowManager from
 * three inputs: its enabled flag, its resumed flag and AudiobooksManager.isPlaying(). Placement is
 * deferred: the view is hidden first, then a delayed runnable reads where the bottom bar sits and
 * moves the window there.
 */
package tb

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.DeviceUtils

import com.lorvoro.lib.epdcommon.EpdUtils

import app.library.model.AudiobooksManager
import app.library.model.PlaybackController

import app.resources4.DimensionIds
import app.resources4.LayoutRes2
import app.resources4.ViewIds

import java.lang.ref.WeakReference

/**
 * The whole FrameLayout is added to and removed from the WindowManager, so a null parent means the
 * overlay is not showing as a window.
 */
class AudiobookPlayerOverlay(context: Context) : FrameLayout(context) {
    /**
     * Set only by attachTo; while it is null or cleared, the addView, removeViewImmediate and
     * updateViewLayout calls are skipped.
     */
    private var windowManagerRef: WeakReference<WindowManager>? = null
    /**
     * The same params object is handed to addView and later has its y changed in
     * positionOverBottomBar before updateViewLayout, so every move goes through this one instance.
     */
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Filled by attachTo from getBottomBarHeight: the dimension for library activities, 0 for any
     * other.
     */
    private var bottomMargin: Int = 0
    /**
     * Refreshed from the root insets on resume and again on each inset dispatch while the listener
     * is installed.
     */
    private var bottomInset: Int = 0
    /**
     * True from onActivityResumed until onActivityPaused or onActivityStopped, and required by
     * updateVisibility.
     */
    private var activityResumed: Boolean = false
    /**
     * Starts true in init and is cleared through setOverlayEnabled, for example by closePlayer.
     */
    private var overlayEnabled: Boolean = false
    /**
     * Main-looper handler, so the delayed positioning runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Runs with the view's own context, which createAndAttach makes the activity;
     * positionOverBottomBar casts it to Activity.
     */
    private val updateRunnable = Runnable {
        positionOverBottomBar(context, this)
    }
    /**
     * Looked up lazily, so it resolves only after the inflate in init; a layout without
     * ViewIds.collapsed_player makes the non-null cast throw.
     */
    val mCollapsedPlayer: PlaybackController? by lazy {
        findViewById<View>(ViewIds.collapsed_player) as PlaybackController
    }

    init {
        overlayEnabled = true
        // Picks the layout from a NookApplication feature check. Both layouts must provide the
        // collapsed player view.
        val layoutId = if (NookApplication.hasFeature(65)) {
            LayoutRes2.audiobook_player
        } else {
            LayoutRes2.fake_audiobook_player
        }
        LayoutInflater.from(context).inflate(layoutId, this)
        // Playback status changes recompute attachment, so starting audio adds the window and
        // stopping it removes the window.
        mCollapsedPlayer?.setPlaybackStatusListener { updateVisibility() }
    }

    /**
     * Only stores the target; nothing is added until updateAttachment(true) runs with both the
     * manager and the params present.
     */
    fun attachTo(windowManager: WindowManager, layoutParams: WindowManager.LayoutParams, bottomMargin: Int) {
        this.windowManagerRef = WeakReference(windowManager)
        this.layoutParams = layoutParams
        this.bottomMargin = bottomMargin
    }

    /**
     * The y position depends on the overlay's height, so a size change must trigger a reposition.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePosition()
    }

    /**
     * Clears the resumed flag and the inset listener but does not recompute visibility, so an
     * attached window stays until the stop or the next recompute.
     */
    fun onActivityPaused(activity: Activity?) {
        // As in most entry points, nothing happens when EPD is enabled or the activity is
        // finishing or destroyed.
        if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing) {
            Log.d("AudiobooksPlayerOverlay", "onActivityPaused " + activity)
            this.activityResumed = false
            activity.window?.decorView?.let {
                ViewCompat.setOnApplyWindowInsetsListener(it, null)
            }
            // Deferred through the view's message queue so it runs after the current lifecycle
            // callback.
            post { mCollapsedPlayer?.play() }
        }
    }

    /**
     * Order matters here: take the current insets, place the view, install the inset listener,
     * then recompute visibility. This last step can add the window, and the add itself triggers a
     * reposition.
     */
    fun onActivityResumed(activity: Activity?) {
        if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing) {
            Log.d("AudiobooksPlayerOverlay", "onActivityResumed " + activity)
            this.activityResumed = true

            // rootWindowInsets is null before the decor view is attached, in which case the
            // previous bottomInset is kept.
            activity.window?.decorView?.rootWindowInsets?.let {
                this.bottomInset = it.systemWindowInsetBottom
            }
            updatePosition()

            activity.window?.decorView?.let {
                ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                    this.bottomInset = insets.systemWindowInsetBottom
                    updatePosition()
                    // Returns the default dispatch so the decor view's children still receive the
                    // insets.
                    ViewCompat.onApplyWindowInsets(view, insets)
                }
            }
            updateVisibility()

            if (AudiobooksManager.isPlaying()) {
                mCollapsedPlayer?.stop()
            } else {
                mCollapsedPlayer?.play()
            }
        }
    }

    fun setOverlayEnabled(value: Boolean) {
        this.overlayEnabled = value
        updateVisibility()
    }

    /**
     * Unlike the other entry points, this one does not check isFinishing, so a finishing activity
     * still has its overlay removed. The log line runs before any checks.
     */
    fun onActivityStopped(activity: Activity?) {
        Log.d("AudiobooksPlayerOverlay", "onActivityStopped " + activity)
        if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed) {
            this.activityResumed = false
            updateAttachment(false)
        }
    }

    /**
     * The parent check makes repeated calls harmless: it never adds the view twice and never
     * removes a view that is not attached. removeViewImmediate detaches synchronously, so the
     * parent is null right after it.
     */
    private fun updateAttachment(visible: Boolean) {
        if (visible) {
            if (this.parent == null) {
                layoutParams?.let { lp ->
                    windowManagerRef?.get()?.addView(this, lp)
                }
                // A freshly added window still has y = 0 from createAndAttach, so it needs
                // positioning.
                updatePosition()
            }
        } else if (this.parent != null) {
            windowManagerRef?.get()?.removeViewImmediate(this)
        }
    }

    /**
     * Returns early when the view is not attached. Otherwise it hides the view and schedules
     * positionOverBottomBar 100 ms later, or 200 ms later in split-window mode.
     */
    private fun updatePosition() {
        val activity = context as? Activity
        if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing) {
            if (parent == null) {
                return
            }
            // Hidden until positionOverBottomBar sets VISIBLE or GONE, so the bar never shows at a
            // stale y.
            visibility = View.GONE
            if (DeviceUtils.isInSSplitWindow(context)) {
                handler.postDelayed(updateRunnable, 200L)
            } else {
                handler.postDelayed(updateRunnable, 100L)
            }
        }
    }

    /**
     * Attaches only when all three flags hold. For example, enabled true, resumed true and playing
     * false removes the window.
     */
    private fun updateVisibility() {
        val activity = context as Activity?
        if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing) {
            updateAttachment(overlayEnabled && activityResumed && AudiobooksManager.isPlaying())
        }
    }

    companion object {
        // Overlays keyed by the window token of the activity they were attached to.
        private val overlaysByToken: MutableMap<String?, WeakReference<AudiobookPlayerOverlay?>?> = LinkedHashMap<String?, WeakReference<AudiobookPlayerOverlay?>?>()
        /**
         * Points to the most recently created overlay and is replaced on each createAndAttach.
         */
        var instance: AudiobookPlayerOverlay? = null
        /**
         * Matched by exact componentName.className. On start, these activities reset
         * AudiobooksManager instead of getting an overlay.
         */
        private val readerActivities: Set<String?> = setOf(
            "com.bn.nook.reader.activities.ReaderActivity",
            "com.bn.nook.reader.epub3.EPub3ReaderActivity",
            "com.bn.nook.drpreader.DRPReaderActivity",
            "com.lorvoro.app.wwreader.WWReaderActivity",
            "com.lorvoro.lib.newspaper.SectionListActivity",
            "com.lorvoro.lib.newspaper.EpdSectionListActivity"
        )
        /**
         * Only these activities get an overlay, and they also get a non-zero bottomMargin.
         */
        private val libraryActivities: Set<String?> = setOf(
            "com.lorvoro.lib.library.MainActivity",
            "com.lorvoro.lib.shop.filterbar.MixedResultsV2Activity",
            "com.lorvoro.lib.shop.filterbar.ResultsV2Activity",
            "com.lorvoro.lib.shop.WebStorefrontActivity",
            "com.lorvoro.lib.shop.filterbar.ShopMainV2Activity",
            "com.bn.nook.nookreads.QuickReadsActivity",
            "com.lorvoro.lib.shop.AudiobookStoreActivity",
            "com.lorvoro.app.profiles.ProfileV5Activity"
        )

        /**
         * Builds a panel window tied to the activity's window token, registers it under that
         * token, then runs the resume path to set insets, visibility and position.
         */
        @SuppressLint("InflateParams")
        private fun createAndAttach(activity: Activity) {
            if (!EpdUtils.isEnabled() && !activity.isDestroyed && !activity.isFinishing) {
                Log.d("AudiobooksPlayerOverlay", "createAndAttachTo " + activity.componentName?.className)
                instance = AudiobookPlayerOverlay(activity)
                val activityToken: IBinder = (activity.window?.decorView?.applicationWindowToken ?: return)
                val windowManager = (activity.windowManager ?: return)
                // Full width and content height at x = 0 and y = 0. FLAG_NOT_FOCUSABLE leaves key
                // focus with the activity.
                val params = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888)
                // TOP|START makes y count from the top of the window, matching getLocationInWindow
                // on the bottom bar.
                params.gravity = Gravity.TOP or Gravity.START
                params.token = activityToken
                instance?.let {
                    it.attachTo(windowManager, params, getBottomBarHeight(activity))
                }
                // The key is the token's toString(), the same conversion that findOverlay uses.
                overlaysByToken[activityToken.toString()] = WeakReference<AudiobookPlayerOverlay?>(instance)
                instance?.onActivityResumed(activity)
            }
        }

        /**
         * With remove set, it also drops the map entry. It returns null for a destroyed activity,
         * a missing token, an unknown key or a cleared reference.
         */
        private fun findOverlay(activity: Activity, remove: Boolean = false): AudiobookPlayerOverlay? {
            if (!EpdUtils.isEnabled() && !activity.isDestroyed) {
                val activityToken = (activity.window?.decorView?.applicationWindowToken) ?: return null
                val ref = if (remove) overlaysByToken.remove(activityToken.toString()) else overlaysByToken[activityToken.toString()]
                return ref?.get()
            }
            return null
        }

        /**
         * Places the overlay's bottom edge on the bottom bar's top edge. For example, a bar top at
         * 1700 and an overlay height of 120 give y = 1580.
         */
        private fun positionOverBottomBar(context: Context, overlay: AudiobookPlayerOverlay) {
            val activity = context as Activity
            if (!EpdUtils.isEnabled() && !activity.isDestroyed() && !activity.isFinishing()) {
                val windowManager: WindowManager? = overlay.windowManagerRef?.get()
                val layoutParams = overlay.layoutParams
                val metrics = DisplayMetrics()
                if (windowManager != null) {
                    windowManager.defaultDisplay?.getMetrics(metrics)
                }

                val bottomBar: View? = activity.findViewById<View?>(ViewIds.bottom_bar)
                val location = IntArray(2)
                // With no bottom bar, or a bar that is not VISIBLE, the overlay stays attached but
                // is set to GONE.
                if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                    overlay.setVisibility(View.VISIBLE)
                    bottomBar.getLocationInWindow(location)
                    if (layoutParams != null) {
                        layoutParams.y = location[1] - overlay.height
                    }
                    if (layoutParams != null) {
                        layoutParams.y = location[1] - overlay.height
                    }

                    Log.d("AudiobooksPlayerOverlay", location[1].toString())
                    try {
                        // runOnUiThread runs the update at once when already on the UI thread,
                        // which is where the handler delivers it.
                        activity.runOnUiThread {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(overlay, layoutParams)
                            }
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    overlay.setVisibility(View.GONE)
                }
            }
        }

        private fun getBottomBarHeight(activity: Activity): Int {
            if (!EpdUtils.isEnabled() && !activity.isDestroyed && !activity.isFinishing) {
                return if (libraryActivities.contains(activity.componentName?.className)) {
                    activity.resources.getDimensionPixelSize(DimensionIds.nook_v5_bottom_bar_height)
                } else 0
            }
            return 0
        }

        /**
         * Posting to the decor view defers the work until that view is attached, because both
         * findOverlay and createAndAttach need its applicationWindowToken.
         */
        fun onActivityStarted(activity: Activity?) {
            if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing) {
                if (readerActivities.contains(activity.componentName?.className)) {
                    AudiobooksManager.resetAll()
                } else if (libraryActivities.contains(activity.componentName?.className)) {
                    activity.window?.decorView?.post {
                        val overlay = findOverlay(activity)
                        if (overlay != null) {
                            overlay.onActivityResumed(activity)
                        } else {
                            createAndAttach(activity)
                        }
                    }
                }
            }
        }

        /**
         * Removes the map entry before detaching, so the next start of this activity creates a new
         * overlay.
         */
        fun onActivityStopped(activity: Activity?) {
            if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && (findOverlay(activity, true)?.also {
                    it.onActivityStopped(activity)
                } != null)) {
            }
        }

        /**
         * Repositions the overlay after the activity's layout pass, deferred through the decor
         * view.
         */
        fun onActivityLayout(activity: Activity?) {
            if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing) {
                activity.window?.decorView?.post {
                    findOverlay(activity)?.also { ov -> ov.updatePosition() }
                }
            }
        }

        /**
         * Changes only an overlay that is already registered for this activity, and the change
         * takes effect at once through updateVisibility.
         */
        fun setEnabledFor(activity: Activity?, enabled: Boolean) {
            if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing && (findOverlay(activity)?.also {
                    it.setOverlayEnabled(enabled)
                } != null)) {
            }
        }

        /**
         * Stops the collapsed player over this activity and takes its overlay off the window,
         * fading it out first when [animate] is set.
         */
        fun closePlayer(activity: Activity?, animate: Boolean) {
            if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing) {
                findOverlay(activity)?.let { overlay ->
                    overlay.mCollapsedPlayer?.stop()
                    if (animate) {
                        // Alpha is reset to 1 after disabling, so a later re-add starts opaque.
                        overlay.animate().alpha(0f).withEndAction {
                            overlay.setOverlayEnabled(false)
                            overlay.alpha = 1f
                        }
                    } else {
                        overlay.setOverlayEnabled(false)
                    }
                }
            }
        }

        /**
         * Sends the pause to this activity's overlay but keeps its map entry, so a later start
         * finds and resumes it.
         */
        fun pauseOverlay(activity: Activity?) {
            if (!EpdUtils.isEnabled() && activity != null && !activity.isDestroyed && !activity.isFinishing && (findOverlay(activity)?.also {
                    it.onActivityPaused(activity)
                } != null)) {
            }
        }
    }
}
