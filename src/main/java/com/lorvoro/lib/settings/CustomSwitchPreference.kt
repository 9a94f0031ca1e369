/*
 * Switch preference row that keeps the switch widget's selected state in step with the checked
 * value and, when EPD is enabled, adds its own touch and click handling. onBindViewHolder stores
 * the row view in holderView, which every helper goes through, so before the first bind they all
 * do nothing.
 */
package com.lorvoro.lib.settings

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import app.resources3.ResourceIds
import com.lorvoro.lib.epdcommon.EpdUtils

class CustomSwitchPreference : SwitchPreferenceCompat {

    private var holderView: View? = null
    /**
     * A single runnable instance, so ACTION_UP can cancel exactly the callback that ACTION_DOWN
     * posted.
     */
    private val pressResetRunnable = Runnable { clearPressed() }
    
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun getSwitchWidget(): View? = 
        holderView?.findViewById(ResourceIds.switchWidget)

    private fun clearPressed() {
        holderView?.isPressed = false
    }

    // Clears the pressed state if the touch is held for longer than a second
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> holderView?.postDelayed(pressResetRunnable, 1000L)
            MotionEvent.ACTION_UP -> holderView?.removeCallbacks(pressResetRunnable)
        }
        // Returning false leaves the event to the row's normal touch handling, so presses and
        // clicks still go through.
        return false
    }

    /**
     * Taps on the switch widget itself are forwarded to the row's click handling.
     */
    private fun handleClick(view: View) {
        holderView?.callOnClick()
    }

    override fun notifyChanged() {
        super.notifyChanged()
        // Re-syncs isSelected after every change so the widget's look follows isChecked.
        getSwitchWidget()?.isSelected = isChecked
        if (EpdUtils.isEnabled()) {
            holderView?.isPressed = false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holderView = holder.itemView
        
        getSwitchWidget()?.contentDescription = title
        getSwitchWidget()?.isSelected = isChecked
        
        if (EpdUtils.isEnabled()) {
            holderView?.setOnTouchListener { view, event -> handleTouch(view, event) }
            getSwitchWidget()?.setOnClickListener { view -> handleClick(view) }
        }
    }
}
