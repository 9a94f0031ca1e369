/*
 * Wraps a platform Toast so that an exception thrown while the toast's window is added is caught
 * instead of reaching the caller. makeText builds the real Toast, and SafeToast forwards each
 * getter, setter and show to it. Whenever the delegate gets a view, attachContext uses reflection
 * to swap that view's context for a SafeContext. Asking that context's application context for
 * WINDOW_SERVICE returns a SafeWindowManager, which forwards to the real manager and swallows
 * exceptions from addView.
 */
package com.lorvoro.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Region
import android.os.Build
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * The superclass is built from the same context only to satisfy Toast's constructor; show() acts
 * on the delegate's state.
 */
class SafeToast private constructor(context: Context?, private val delegate: Toast) : Toast(context) {

    override fun setText(resId: Int) = delegate.setText(resId)

    override fun setText(s: CharSequence) = delegate.setText(s)

    override fun getDuration(): Int = delegate.duration

    override fun getGravity(): Int = delegate.gravity

    override fun getHorizontalMargin(): Float = delegate.horizontalMargin

    override fun getVerticalMargin(): Float = delegate.verticalMargin

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun getView(): View? = delegate.view

    override fun getXOffset(): Int = delegate.xOffset

    override fun getYOffset(): Int = delegate.yOffset

    override fun setDuration(duration: Int) {
        delegate.duration = duration
    }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) =
        delegate.setGravity(gravity, xOffset, yOffset)

    override fun setMargin(horizontalMargin: Float, verticalMargin: Float) =
        delegate.setMargin(horizontalMargin, verticalMargin)

    @Deprecated("Deprecated in Java")
    override fun setView(view: View) {
        delegate.view = view
        attachContext(view, SafeContext(view.context, this))
    }

    override fun show() = delegate.show()

    interface ToastCallback

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private class SafeContext(base: Context?, private val toast: Toast) :
        ContextWrapper(base) {
        override fun getApplicationContext(): Context = WindowContext(baseContext.applicationContext)

        fun getCallback(): ToastCallback? {
            return null
        }

        private inner class WindowContext(base: Context) : ContextWrapper(base) {
            /**
             * Only WINDOW_SERVICE is replaced, and every other name falls through to the wrapped
             * context; if the real service is missing or not a WindowManager, the safe one still
             * wraps null.
             */
            override fun getSystemService(name: String) = when (name) {
                Context.WINDOW_SERVICE -> {
                    SafeWindowManager(baseContext.getSystemService(name) as? WindowManager)
                }

                else -> {
                    super.getSystemService(name)
                }
            }!!
        }

        /**
         * Each method forwards to the real manager when there is one; with null, calls do nothing,
         * getDefaultDisplay returns null and getCurrentImeTouchRegion returns an empty Region.
         */
        private inner class SafeWindowManager(private val windowManager: WindowManager?) :
            WindowManager {
            @Deprecated("Deprecated in Java")
            override fun getDefaultDisplay(): Display? = windowManager?.defaultDisplay

            override fun removeViewImmediate(view: View) {
                windowManager?.removeViewImmediate(view)
            }

            override fun addView(view: View, params: ViewGroup.LayoutParams) {
                // BadTokenException and any other Throwable from adding the window are both caught
                // here, so the failure goes no further.
                try {
                    windowManager?.addView(view, params)
                } catch (e: WindowManager.BadTokenException) {
                    this@SafeContext.getCallback()
                } catch (e: Throwable) {
                    /* no op */
                }
            }

            override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
                windowManager?.updateViewLayout(view, params)
            }

            override fun removeView(view: View) {
                windowManager?.removeView(view)
            }

            override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver, deviceId: Int) {
                windowManager?.requestAppKeyboardShortcuts(receiver, deviceId)
            }

            override fun getCurrentImeTouchRegion(): Region = windowManager?.currentImeTouchRegion ?: Region()
        }
    }

    companion object {

        // Replaces the view's context so window manager calls go through SafeContext.
        @SuppressLint("PrivateApi")
        @TargetApi(Build.VERSION_CODES.N_MR1)
        private fun attachContext(view: View, safeContext: SafeContext) {
            try {
                // View has no setter for its context, so its private mContext field is written
                // directly; if that fails, the error is swallowed and the view keeps its original
                // context.
                with(View::class.java.getDeclaredField("mContext")) {
                    isAccessible = true
                    set(view, safeContext)
                }
            } catch (e: Throwable) {
                /* no op */
            }
        }

        @JvmStatic
        fun makeText(context: Context?, @StringRes resId: Int, duration: Int): SafeToast =
            makeText(context, context?.resources?.getText(resId), duration)

        @JvmStatic
        fun makeText(context: Context?, text: CharSequence?, duration: Int): SafeToast =
            SafeToast(context, Toast.makeText(context, text, duration)!!).also { toast ->
                @Suppress("DEPRECATION")
                toast.delegate.view?.let { attachContext(it, SafeContext(it.context, toast)) }
            }
    }
}
