/*
 * Vertical character index bar that shows one character per line in its inflated text view and
 * turns a vertical touch position into an item index, which it reports to a CharScrollListener.
 * The listener supplies the item count and each item's character. buildLabelText samples these
 * into a label that fits the height, and it also records itemCount, which the touch mapping then
 * uses. The label is rebuilt by refresh, by setListener when the listener changes, and by the
 * layout hook when the height changes. The bar starts hidden, and refresh shows it only when a
 * listener with items exists and force is false.
 */
package com.bn.nook.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.resources5.Dimens
import app.resources5.LayoutRes2
import app.resources5.ViewIds
import kotlin.math.roundToInt

//用于字母表
class CharFastScrollBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var listener: CharScrollListener? = null
    private var selectedPosition: Int = -1
    private var itemCount: Int = 0

    /**
     * Single outside layout-change listener; the overridden addOnLayoutChangeListener stores it
     * here and the internal hook forwards every layout change to it.
     */
    private var layoutChangeListener: OnLayoutChangeListener? = null

    private val lazyTextView = lazy { findViewById<TextView>(ViewIds.text_fast_scroll) }
    private val textView: TextView? by lazyTextView

    interface CharScrollListener {
        fun getItemCount(): Int
        fun onPositionSelected(position: Int)
        fun charAt(position: Int): Char
    }

    init {
        val inflater = LayoutInflater.from(context)

        inflater.inflate(LayoutRes2.char_fast_scroll_bar, this)

        val res = context.resources
        val padding = res.getDimensionPixelSize(Dimens.library_char_fast_scroll_padding_vertical)

        setPadding(0, padding, 0, padding)

        visibility = View.GONE
        // Setting a click listener makes the view clickable, so super.onTouchEvent returns true
        // and the bar keeps receiving the move and up events of the gesture.
        setOnClickListener {
            ignoreClick(it)
        }

        // Registered through super to bypass this class's override, which would only store the
        // listener instead of registering it.
        super.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(this, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }

    companion object {
        private fun ignoreClick(view: View) {
        }

        private fun requestRelayout(view: CharFastScrollBar) {
            view.textView?.requestLayout()
            view.parent?.requestLayout()
        }

        private fun onLayoutChanged(view: CharFastScrollBar, v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            view.layoutChangeListener?.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)

            if (view.listener != null) {
                // The label count depends on the view's height, so the text is rebuilt only when
                // the height changes.
                if (bottom - top != oldBottom - oldTop) {
                    view.textView?.text = view.buildLabelText()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                // Resetting on down means the first position of a new gesture is always reported,
                // even if it equals the last one.
                selectedPosition = -1
            }

            //下面是滑动选中部分

            val height = height

            val top = textView?.top ?: 0
            val bottom = textView?.bottom ?: 0
            // Touches above the text map to 0, touches below it map to the last index, and others
            // map proportionally: top 10, bottom 110, itemCount 26 and y 60 give 50*26/100 = 13.
            if (height > 0) {
                //选中字母表
                var x = if (it.y < top) 0 else if (it.y >= bottom) {
                    itemCount - 1
                } else {
                    ((it.y - top) * itemCount / (bottom - top)).toInt()
                }
                // Only changes are reported, so moving within one character's band does not repeat
                // the callback.
                if (x != selectedPosition) {
                    selectedPosition = x
                    listener?.onPositionSelected(x)
                }
            }

            if (it.action == MotionEvent.ACTION_UP || it.action == MotionEvent.ACTION_CANCEL) {
                selectedPosition = -1
            }
        }

        return super.onTouchEvent(event)
    }

    private fun buildLabelText(): String {
        listener?.let {
            val sb = StringBuilder()

            if (height > 0) {
                val lineHeight = textView?.lineHeight ?: 0
                // Labels may use 80% of the padded height; height 500 with padding 20 and 20 gives
                // 368.
                val available = ((height - paddingTop - paddingBottom) * 0.8).toDouble()
                val length = it.getItemCount()
                itemCount = length

                val labelCount = if (lineHeight * length > available) {
                    //显示的字母个数（奇数）
                    var shown = (available / lineHeight).roundToInt()
                    // Rounded down to an odd count and capped at the item count: lineHeight 20
                    // gives round(18.4) = 18, then 19; with 26 items fillLabel is about 1.37,
                    // index 2 shows position 3 and index 18 shows position 25.
                    shown = minOf(shown / 2 * 2 + 1, length)
                    shown
                } else length

                val fillLabel = itemCount.toDouble() / labelCount

                for (index in 0 until labelCount) {
                    val position = if (index == labelCount - 1) itemCount - 1 else (index * fillLabel).roundToInt()

                    // When items are skipped, odd indices become bullets, while the last index
                    // always shows the final item's character.
                    val isBullet = fillLabel > 1.0 && index % 2 == 1 && index != labelCount - 1
                    val ch = if (isBullet) {
                        '●'//字母放不下的时候，用这个符号代替被省略的字母
                    } else {
                        it.charAt(position)
                    }
                    sb.append(ch)
                    sb.append('\n')
                }
            }

            // trim drops the newline appended after the last character.
            return sb.toString().trim()
        }

        return ""
    }

    /**
     * Replaces any earlier listener instead of adding another one.
     */
    override fun addOnLayoutChangeListener(listener: OnLayoutChangeListener?) {
        layoutChangeListener = listener
    }

    fun refresh(force: Boolean) {
        val listener = this.listener
        val visible = listener != null && listener.getItemCount() > 0

        // A true force hides the bar even when items exist.
        val visibility = if (visible && !force) View.VISIBLE else View.GONE
        this.visibility = visibility

        this.textView?.text = buildLabelText()

        // Posted with a delay so the text view and the parent lay out again after the new text and
        // visibility.
        postDelayed({ requestRelayout(this) }, 50L)
    }

    /**
     * selector
     */
    fun setListener(listener: CharScrollListener?, force: Boolean) {
        // Passing the current listener again does nothing, so force only takes effect when the
        // listener differs.
        if (this.listener != listener) {
            this.listener = listener
            refresh(force)
        }
    }
}
