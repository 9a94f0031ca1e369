/*
 * Base class for reader tip overlays that also answers the tip view's callbacks. showTip records
 * right-to-left and end-of-book state. It then either has the subclass show an inline tip or, in
 * fallback mode, shows the fallback tip, but only for right-to-left books whose stored preferences
 * still call for it. Tip preferences are loaded per profile on first use and dropped when a tip
 * container is removed. Navigation callbacks route to open hooks that do nothing unless a subclass
 * overrides them.
 */
package app.reader.tips

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import app.reader.listener.ReaderHost
import app.reader.listener.ReaderTipsListener
import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.lib.util.ReaderApplication
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.usage.model.TutorialAnalyticsData

abstract class TipsHelper(val activity: Activity, readerInterface: ReaderHost) :
    ReaderTipsListener {
	val readerInterface: ReaderHost = readerInterface
	private var endOfBook = false
	protected var tipView: View? = null
	private var rightToLeft = false
	protected var tipContainer: OobeTipView? = null
	private var tipPreferences: SharedPreferences? = null
	/**
	 * Becomes true once showTip takes the non-inline path; nothing here resets it.
	 */
	var isFallbackMode: Boolean = false
		private set
	var isTipDismissed: Boolean = false

	/**
	 * Loads the preferences through getTipPreferences when they are not cached yet. If the
	 * check throws, the tip is shown instead of being silently skipped.
	 */
	private fun shouldShowRtlTip(): Boolean {
		val shouldShow: Boolean
		try {
			shouldShow = ReaderApplication.isNeedShowEpubRTLTip(
				getTipPreferences(),
				readerInterface.getProductId()
			)
			Log.d("TipsHelper", "showRTLTipBubble: isNeedShowEpubRTLTip = $shouldShow")
		} catch (e: Exception) {
			Log.d("TipsHelper", "showRTLTipBubble", e)
			return true
		}

		return shouldShow
	}

	abstract val isInlineMode: Boolean

	override val isRightToLeft: Boolean
		get() = rightToLeft

	/**
	 * The shown flag is written before removeTipContainer, which drops the cached preferences when
	 * a container exists; a later getTipPreferences call loads them again.
	 */
	override fun markTipShown() {
		Log.d("TipsHelper", "setEpubTipShow true")
		ReaderApplication.setEpubTipShow(getTipPreferences(), true)
		removeTipContainer()
		this.readerInterface.onEpubTipShown()
	}

	override fun isEndOfBook(): Boolean {
		return endOfBook
	}

	override fun isReversed(): Boolean = isRightToLeft

	override fun moveForward(next: Boolean) = goToNextPage(next)

	override fun moveBackward(next: Boolean) = goToPreviousPage(next)

	override fun dismiss() = onOobeDone()

	/** The touched overlay is the right-to-left tip: it has been seen. */
	override fun onTipsTouched() {
		onRtlTipShown()
		onRtlTipDone()
	}

	/** The first-run tips are over: they go, and that they were seen is reported. */
	open fun onOobeDone() {
		markTutorialViewed()
	}

	/** The tips' page turns go to the reader as its tutorial messages: a swipe when [next], else a tap. */
	open fun goToNextPage(next: Boolean) = sendTutorialToggle(next)

	open fun goToPreviousPage(next: Boolean) = sendEpubTipEvent(next)

	open fun onRtlTipShown() {
	}

	open fun onRtlTipDone() {
	}

	open fun sendEpubTipEvent(activeTab: Boolean) {
	}

	open fun sendTutorialToggle(updatePref: Boolean) {
	}

	abstract fun showInlineTip(rootView: ViewGroup?)

	abstract fun showFallbackTip(
		rootView: ViewGroup?,
		isCreateEnable: Boolean
	)

	fun showTipIfNeeded(
		rootView: ViewGroup?,
		isCreateEnable: Boolean
	) {
		// Left-to-right books never reach the fallback tip here, and shouldShowRtlTip is not even
		// called for them.
		if (this.isRightToLeft && shouldShowRtlTip()) {
			showFallbackTip(rootView, isCreateEnable)
		}
	}

	abstract fun reportTutorialData(
		data: TutorialAnalyticsData
	)

	/**
	 * removeTipContainer detaches the container but keeps the reference. The check below therefore
	 * still reports analytics for any container that was set, and reports nothing when none was.
	 */
	fun markTutorialViewed() {
		removeTipContainer()
		hideTipOnUiThread()
		if (this.tipContainer != null) {
			val aData = TutorialAnalyticsData("READER_TUTORIAL")
			aData.setViewOpportunity(1)
			aData.setActiveTab("TipsHelper")
			aData.setMaxScene(3f)
			reportTutorialData(aData)
			AnalyticsManager.reportTutorialViewed(aData.genData())
		}
	}

	/**
	 * Loaded once for the current profile and reused until removeTipContainer clears it or
	 * setTipPreferences replaces it; the result can still be null.
	 */
	fun getTipPreferences(): SharedPreferences? {
		if (tipPreferences == null) {
			tipPreferences = ReaderApplication.getEpubTipsSharedPreference(
				activity,
				readerInterface.getProfileInfo().getProfileId()
			)
		}

		return tipPreferences
	}

	/**
	 * Returns only the cached value, which is null if nothing has been loaded yet; it never loads.
	 */
	protected fun getCachedTipPreferences(): SharedPreferences? {
		return tipPreferences
	}

	protected fun setTipPreferences(preferences: SharedPreferences?) {
		tipPreferences = preferences
	}

	fun showTip(
		rootView: ViewGroup, isRtl: Boolean, isEndOfBook: Boolean
	) {
		endOfBook = isEndOfBook
		rightToLeft = isRtl
		// isInlineMode is read on every call, so a subclass can decide per showTip.
		if (isInlineMode) {
			showInlineTip(rootView)
		} else {
			this.isFallbackMode = true
			showTipIfNeeded(rootView, true)
		}
	}

	/**
	 * Removal is posted to the UI thread, so tipView stays set until the posted block runs and
	 * clears it.
	 */
	protected fun hideTipOnUiThread() {
		val view = this.tipView
		if (view != null) {
			this.activity.runOnUiThread {
				removeViewFromParent(view, this@TipsHelper)
			}
		}
	}

	open fun removeTipContainer() {
		val container = this.tipContainer as View?
		if (container != null) {
			val parent = container.getParent() as ViewGroup?
			if (parent != null) {
				parent.removeView(container)
			}

			tipPreferences = null
		}
	}

	companion object {
		private fun removeViewFromParent(
			view: View,
			helper: TipsHelper
		) {
			val parent = view.getParent() as ViewGroup?
			if (parent != null) {
				parent.removeView(view)
			}

			helper.tipView = null
		}
	}
}
